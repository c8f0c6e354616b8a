package com.quanerex.components.widgets;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quanerex.business.AttributeSelectionStrategy;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;

/**
 * Base view for selecting one attribute's value. The listener and the selection strategy must both
 * be set before any value is set, because setValue uses both without null checks.
 */
public abstract class AttributeSelectionView extends FrameLayout {

    private Attribute mAttribute;
    protected AttributeViewListener mListener;
    protected AttributeSelectionStrategy mSelectedAttributes;

    /**
     * Used to get notified about user input
     */
    public interface AttributeViewListener {

        /**
         * Called when {@link AttributeSelectionView} value changes
         */
        void onAttributeSelectionChanged();

        /**
         * Called when {@link AttributeSelectionView} is attached to its container
         */
        void onAttributeViewAttached(Attribute attribute, Button continueButton, boolean fitsOnScreen);
    }

    public AttributeSelectionView(Attribute attribute, Context context) {
        super(context);
        mAttribute = attribute;
    }

    /**
     * Sets the listener that will be notified about changes on the view.
     *
     * @param listener the listener to notify.
     */
    public void setAttributeViewListener(AttributeViewListener listener) {
        mListener = listener;
    }

    public void setSelectionStrategy(AttributeSelectionStrategy selectedAttributes) {
        mSelectedAttributes = selectedAttributes;
    }

    /**
     * Called once it is known whether the content fits on screen. Subclasses hand the continue
     * button to the listener.
     */
    protected abstract void onAttributeViewAttached(boolean fitsOnScreen);

    protected Attribute getAttribute() {
        return mAttribute;
    }

    /**
     * The value is stored before the listener is notified, so the listener already sees the new
     * selection.
     */
    protected void setValue(Attribute attribute, AttributeCombination value) {
        mSelectedAttributes.add(attribute, value);
        mListener.onAttributeSelectionChanged();
    }

    protected void setValue(AttributeCombination value) {
        setValue(mAttribute, value);
    }

}
