package com.quanerex.components.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quanerex.R;

/**
 * ListView class
 * 
 * This is a ListView that holds the progress bar and "no results" elements
 * 
 */
public abstract class ListView extends RelativeLayout {

    protected ViewGroup progressBarContainer;
    protected ViewGroup emptyResultsContainer;

    public ListView(Context context) {
        super(context);
        initView();
    }
    
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inits the view
     */
    protected void initView() {

        // Add custom item list
        addView((View)LayoutInflater.from(getContext()).inflate(getMainLayoutId(), null));

        // Get progress bar container
        progressBarContainer = (ViewGroup)findViewById(R.id.progress_bar_container);

        // Get empty results container
        emptyResultsContainer = (ViewGroup)findViewById(R.id.empty_results_container);
        
        // Every list supplies its own zero results view
        emptyResultsContainer.addView(getZeroResultsView());
    }

    /**
     * @return the container layout id
     */
    protected int getMainLayoutId() {
    	// Overriding layouts must still contain progress_bar_container and
    	// empty_results_container, because initView looks both up and adds the zero results view
    	// to the latter.
    	return R.layout.list_template;
    }
    
    /**
     * Called from the constructor through initView, before subclass field initializers run, so
     * implementations must not rely on their own instance fields.
     */
    protected abstract View getZeroResultsView();
}
