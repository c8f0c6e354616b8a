/*
 * Base for table-based attribute views. It builds a grouped table from the subclass's data source
 * and delegate, adds a footer that holds a continue button, and registers a layout listener that
 * reports whether the table fits on screen. Depending on that, the attribute listener is given
 * either the footer button or a button with the same id found in the parent. Selected values are
 * stored as combinations keyed by this view's attribute.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quanerex.R;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;

public abstract class AttributeTableView extends AttributeSelectionView {

    private ViewGroup mFooterView;
    protected ATableView mTableView;

    public abstract ATableViewDataSource getDataSource();
    public abstract ATableViewDelegate getDelegate();

    /**
     * Runs from the constructor, so getDataSource and getDelegate are called before any subclass
     * constructor body has run. They must not rely on fields set in that body.
     */
    private void setupLayout() {
        mTableView = new ATableView(ATableView.ATableViewStyle.Grouped, getContext());
        mTableView.setId(getAttribute().hashCode());
        mTableView.setDataSource(getDataSource());
        mTableView.setDelegate(getDelegate());
        mTableView.addFooterView(getFooterView());
        addView(mTableView);

        // The listener calls onAttributeViewAttached after layouts, with whether the table's last
        // row is fully shown.
        getViewTreeObserver().addOnGlobalLayoutListener(new AttributeSelectionViewGlobalLayoutListener(this, mTableView));
    }

    private View getFooterView() {
        // The footer is built once and cached, so later lookups find the same continue button.
        if (mFooterView == null) {
            // Ten dp in pixels, for example 20 px at density 2.0.
            int padding = (int) (10 * getResources().getDisplayMetrics().density);

            mFooterView = new FrameLayout(getContext());
            mFooterView.setPadding(padding, 0, padding, padding);
            mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            Button continueButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.blue_button, null);
            continueButton.setId(android.R.id.button1);

            mFooterView.addView(continueButton);
        }

        return mFooterView;
    }

    private Button getContinueButton(boolean fitsOnScreen) {
        // The parent must be a ViewGroup. When the table does not fit, the parent's button1 is
        // returned and the footer button is hidden. When it fits, the footer button is shown and
        // returned.
        Button continueButton = (Button)((ViewGroup) getParent()).findViewById(android.R.id.button1);
        Button footerButton = (Button) getFooterView().findViewById(android.R.id.button1);

        if (fitsOnScreen) {
            continueButton = footerButton;
        }

        footerButton.setVisibility(fitsOnScreen ? VISIBLE : GONE);

        return continueButton;
    }

    public AttributeTableView(Attribute attribute, Context context) {
        super(attribute, context);
        setupLayout();
    }

    @Override
    protected void onAttributeViewAttached(boolean fitsOnScreen) {
        mListener.onAttributeViewAttached(getAttribute(), getContinueButton(fitsOnScreen), fitsOnScreen);
    }

    protected void setValue(Attribute attribute) {
        AttributeCombination combination = new AttributeCombination();
        // The combination is keyed by this view's attribute and holds the chosen value's id and
        // name. The one-argument setValue then stores it and notifies the listener.
        combination.setId(getAttribute().getId());
        combination.setValueId(attribute.getId());
        combination.setValueName(attribute.getName());

        setValue(combination);
    }

}
