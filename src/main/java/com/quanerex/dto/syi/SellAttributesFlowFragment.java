/*
 * Shows one screen per attribute as the steps of a sell sub-flow; the user picks a value on each
 * screen and moves on with a continue button. Unless the attributes come back from saved state,
 * setAttributes must run before onActivityCreated, which restores or creates the shared selection,
 * builds one container per attribute inside the FrameLayout from onCreateView, and shows the
 * current step. Every attribute view gets the same selection object, so all steps write into it,
 * and continue buttons are enabled from it. The attributes and the selection are saved to the
 * bundle so both survive recreation.
 */
package com.quanerex.dto.syi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quanerex.R;
import com.quanerex.activities.syi.SellSubFlowFragment;
import com.quanerex.activities.syi.cross.SellCrossSubFlowFragment;
import com.quanerex.business.AttributeSelectionStrategy;
import com.quanerex.business.GenericAttributeSelection;
import com.quanerex.components.widgets.AttributeInputView;
import com.quanerex.components.widgets.AttributeSelectionView;
import com.quanerex.components.widgets.AttributeSelectionViewFactory;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class SellAttributesFlowFragment extends
		SellCrossSubFlowFragment<Attribute> implements View.OnClickListener, AttributeSelectionView.AttributeViewListener  {

	/**
	 * Bundle keys. onSaveInstanceState writes under the same pair of keys that onActivityCreated
	 * reads.
	 */
	private static final String ATTRIBUTES_KEY = "ATTRIBUTES";
	private static final String SELECTED_ATTRS_KEY = "SELECTED_ATTRS_KEY";
	private Attribute[] mAttributes;
	/**
	 * Maps each attribute to its inflated step container. Only createViews fills it, so a lookup
	 * before that returns null.
	 */
	private HashMap<Attribute, ViewGroup> mAttributeViews = new HashMap<Attribute, ViewGroup>();
	protected AttributeSelectionStrategy mSelectedAttributes;

	/**
	 * Copies the list into an array, so later changes to the list do not alter the step order. A
	 * null list throws.
	 */
	public void setAttributes(ArrayList<Attribute> attrs) {
		mAttributes = attrs.toArray(new Attribute[attrs.size()]);
	}
	
	private boolean isContinueButtonEnabled() {
		return isContinueButtonEnabled(mActualStep);
	}

	/**
	 * A step can continue when its attribute is not required, or when the selection already holds
	 * that attribute. An optional attribute always passes; a required one with nothing chosen
	 * keeps the button disabled.
	 */
	private boolean isContinueButtonEnabled(Attribute attr) {
		return !attr.getTags().isRequired() || mSelectedAttributes.hasAttribute(attr);
	}
	
	/**
	 * Returning true lets a list-value attribute advance as soon as its selection makes the step
	 * valid. This default of false leaves the continue button as the only way forward.
	 */
	protected boolean isAutoContinue(){
		return false;
	}

	/**
	 * Hides every step container. createViews must have run first, or a lookup returns null.
	 */
	private void hideAllViews() {

		Attribute[] attributes = getStepOrder();
		for (Attribute bogusAttribute : attributes) {
			mAttributeViews.get(bogusAttribute).setVisibility(View.GONE);
		}

	}
	
	
	private ViewGroup getAttributeView(Attribute attr) {
		return mAttributeViews.get(attr);
	}

	private ViewGroup getCurrentAttributeView() {
		return this.getAttributeView(mActualStep);
	}

	/**
	 * For each step, inflates the attribute layout, places the attribute's selection view above
	 * the button container, wires the view to the shared selection and to this listener, and adds
	 * the container to the parent. mSelectedAttributes must already be set, since each view
	 * receives it here.
	 */
	private void createViews(ViewGroup parent) {
		Attribute[] attributes = getStepOrder();
		for (Attribute attribute : attributes) {
			ViewGroup av = (ViewGroup) getActivity().getLayoutInflater()
					.inflate(R.layout.syi_attribute, null);
			View buttonContainerView = av.findViewById(R.id.syi_attribute_button_container);
			AttributeSelectionView attrSelectionView = AttributeSelectionViewFactory.get(attribute, getActivity());
			// All selection views share the id attribute_view, so onClick looks it up only inside
			// the current step's container.
			attrSelectionView.setId(R.id.attribute_view);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ABOVE, buttonContainerView.getId());
			attrSelectionView.setLayoutParams(params);
			attrSelectionView.setSelectionStrategy(mSelectedAttributes);
			attrSelectionView.setAttributeViewListener(this);
			
			av.addView(attrSelectionView);
			mAttributeViews.put(attribute, av);
			parent.addView(av);
		}
	}

	@Override
	protected Attribute[] getStepOrder() {
		return mAttributes;
	}

	/**
	 * Hides all steps, then shows the current one. On LEFT_WAY the exit view is the next step; any
	 * other way uses the previous step. NONE skips the animation and only makes the current step
	 * visible. In apparel categories, size and color steps also record a tracking view.
	 */
	@Override
	protected void updateFlow(SellSubFlowFragment.WAY way) {
		hideAllViews();

		View attributeView = getCurrentAttributeView();
		View exitView;

		if (way == SellSubFlowFragment.WAY.LEFT_WAY) {
			exitView = getAttributeView(getNextStep());
		} else {
			exitView = getAttributeView(getPreviousStep());
		}

		Category category = getCategory();
		if (category != null) {
			if (category.isApparelCategory()) {
				if (mActualStep.isSizeAttribute()) {
					trackSYIView("/SELL/LIST/APPAREL_SIZE_SELECTION/");
				} else if (mActualStep.isColorAttribute()) {
					trackSYIView("/SELL/LIST/APPAREL_COLOR_SELECTION/");
				}
			}
		}

		switch (way) {

			case RIGHT_WAY:

				rightAnimation(attributeView, exitView);

				break;

			case LEFT_WAY:
				leftAnimation(attributeView, exitView);
				break;

			case NONE:
				attributeView.setVisibility(View.VISIBLE);
				break;
			}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On recreation, the selection is replaced only when the bundle holds a
		// GenericAttributeSelection, and it is then rebound to the current item. On first
		// creation, a new selection is built only when none has been set yet.
		if (savedInstanceState != null) {
			if(savedInstanceState.getSerializable(SELECTED_ATTRS_KEY) instanceof GenericAttributeSelection) {
				mSelectedAttributes = (GenericAttributeSelection)savedInstanceState.getSerializable(SELECTED_ATTRS_KEY);
			}
			mSelectedAttributes.setItemToList(getItemToList());
			Serializable savedAttrs = savedInstanceState.getSerializable(ATTRIBUTES_KEY);
			// When the saved value is not an Attribute[], restoreFromObjectArray casts it to
			// Object[] and casts each element to Attribute. A null value leaves mAttributes as it
			// was.
			if (savedAttrs instanceof Attribute[]) {
				mAttributes = (Attribute[]) savedAttrs;
			} else {
				if (savedAttrs != null) {
					restoreFromObjectArray(savedAttrs);
				}
			}
		} else if (mSelectedAttributes == null) {
			mSelectedAttributes = new GenericAttributeSelection(getItemToList(), getItemAttributes());
		}

        // Views are built only after the selection and attributes are in place, then the current
        // step is shown without animation.
        ViewGroup parent = (ViewGroup) getView();
        createViews(parent);
        updateFlow(SellSubFlowFragment.WAY.NONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(ATTRIBUTES_KEY, mAttributes);
		outState.putSerializable(SELECTED_ATTRS_KEY, mSelectedAttributes);
		super.onSaveInstanceState(outState);
	}

	private void restoreFromObjectArray(Object obj) {
		Object[] is = (Object[]) obj;
		ArrayList<Attribute> attrs = new ArrayList<Attribute>(is.length);
		for (Object attribute : is) {
			attrs.add((Attribute) attribute);
		}
		mAttributes = new Attribute[attrs.size()];
		attrs.toArray(mAttributes);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = new FrameLayout(getActivity());
		parent.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return parent;
	}

	/**
	 * On the modify flow, an input-type step must pass checkModifyValidations, otherwise the click
	 * is ignored. The final step hands control to the sell-flow listener, and every earlier step
	 * advances within this fragment.
	 */
	@Override
	public void onClick(View v) {
		View attributeView = getCurrentAttributeView().findViewById(R.id.attribute_view);
		
		if (attributeView instanceof AttributeInputView){
			
			AttributeInputView inputView = (AttributeInputView) attributeView;
			
			if(isOnModifyFlow() && !checkModifyValidations(inputView.getEditableField()))
				return;
		}
		
		if (this.isFinalStep()) {
			mSellFlowListener.onShowNextStep();
		} else {
			this.showNextStep();
		}
	}

	protected abstract Category getCategory();

	/**
	 * Re-evaluates the current step's continue button after each selection change. With
	 * auto-continue on, a list-value step that has just become valid is clicked through at once.
	 */
	@Override
	public void onAttributeSelectionChanged() {
		Button button = (Button) getAttributeView(mActualStep).findViewById(android.R.id.button1);

		button.setEnabled(isContinueButtonEnabled());
		
		if (isContinueButtonEnabled() && isAutoContinue() && mActualStep.isListValueType())
			onClick(button);
	}

	/**
	 * Does nothing once the fragment is detached. When the view fits on screen, the layout's own
	 * button container is removed from the step. The passed button then gets its enabled state,
	 * its label and this click listener. With auto-continue on, a list-value step shows the
	 * button's parent only while the step can already continue.
	 */
	@Override
	public void onAttributeViewAttached(Attribute attribute, Button continueButton, boolean fitsOnScreen) {
		if (!isAttachedToActivity())
			return;

		ViewGroup attributeViewContainer = getAttributeView(attribute);
		View buttonContainer;
		if (fitsOnScreen) {
			buttonContainer = attributeViewContainer.findViewById(R.id.syi_attribute_button_container);
			attributeViewContainer.removeView(buttonContainer);
		}

		continueButton.setEnabled(isContinueButtonEnabled(attribute));
		continueButton.setText(getString(R.string.payment_method_selection_continue));
		continueButton.setOnClickListener(this);

		if (this.isAutoContinue() && attribute.isListValueType()) {
			View container = (View) continueButton.getParent();
			if (isContinueButtonEnabled(attribute)) {
				container.setVisibility(View.VISIBLE);
			} else {
				container.setVisibility(View.GONE);
			}
		}
	}
}
