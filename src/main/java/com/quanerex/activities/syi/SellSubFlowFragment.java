/*
 * Runs a multi-step form inside one fragment, where the steps are values of type T listed in order
 * by getStepOrder(). mActualStep holds the current step: onCreate sets it from saved state or from
 * the first entry of the order, and onSaveInstanceState writes it back. The show and goTo methods
 * change the step and then call updateFlow with a direction. Subclasses use that direction to pick
 * the left or right slide animations loaded in onCreate.
 */
package com.quanerex.activities.syi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.quanerex.R;

import java.io.Serializable;

public abstract class SellSubFlowFragment<T extends Serializable> extends AbstractSellFragment {

    /**
     * Bundle key for the current step; T is bounded by Serializable so the step can be stored with
     * putSerializable.
     */
    private static final String SAVED_STEP = "SAVED_STEP";

    /**
     * Loaded once in onCreate; the same Animation objects are reused for every step change.
     */
    protected Animation mSlideInRight, mSlideOutLeft, mSlideInLeft, mSlideOutRight;

    protected T mActualStep;

    public enum WAY {NONE, LEFT_WAY, RIGHT_WAY};

    @Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored state takes precedence over any step a subclass set before onCreate.
            this.mActualStep = (T) savedInstanceState.get(SAVED_STEP);
        } else {
            // A step already assigned, for example by a subclass before this point, is kept;
            // otherwise the flow starts at the first entry of the order.
            if (mActualStep == null && getStepOrder() != null) {
                mActualStep = getStepOrder()[0];
            }
        }
        initAnimations();
    }
	
	@Override
    public BackResult onBackPressed() {
        // On the first step, NOT_HANDLED lets the host handle back; on any later step, back moves
        // one step left instead.
        if (isFirstStep()) {
            return BackResult.NOT_HANDLED;
        }
        showPreviousStep();
        return BackResult.HANDLED;
    }

	@Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(SAVED_STEP, this.mActualStep);
        super.onSaveInstanceState(outState);
    }

    private void initAnimations() {
        mSlideInRight = AnimationUtils.loadAnimation(this.getAbstractActivity(), R.anim.slide_in_right);
        mSlideInLeft = AnimationUtils.loadAnimation(this.getAbstractActivity(), R.anim.slide_in_left);
        mSlideOutRight = AnimationUtils.loadAnimation(this.getAbstractActivity(), R.anim.slide_out_right);
        mSlideOutLeft = AnimationUtils.loadAnimation(this.getAbstractActivity(), R.anim.slide_out_left);
    }

    /**
     * Forward transition: the old view slides out to the left and the new one slides in from the
     * right. exitingView may be null, for example on the first step shown, but enteringView must
     * not be.
     */
    protected void rightAnimation(final View enteringView, final View exitingView) {
        if(exitingView != null) {
            exitingView.startAnimation(mSlideOutLeft);
        }
        enteringView.setVisibility(View.VISIBLE);
        enteringView.startAnimation(mSlideInRight);
    }

    protected void leftAnimation(final View enteringView, final View exitingView) {
        if(exitingView != null) {
            exitingView.startAnimation(mSlideOutRight);
        }
        enteringView.setVisibility(View.VISIBLE);
        enteringView.startAnimation(mSlideInLeft);
    }

    protected abstract void updateFlow(WAY way);

    /**
     * The order of the steps.
     * @return Array with the T order.
     */
    protected abstract T[] getStepOrder();

    /**
     * Linear search for the current step in the order, returning the entry before it. Because
     * isFirstStep was false, the match is at index 1 or above, so i - 1 stays in range. Example:
     * order {A, B, C} with current B gives A. If the current step is first or is not in the order,
     * the current step is returned.
     */
    protected T getPreviousStep() {
        T previousStep = this.mActualStep;
        if (!this.isFirstStep()) {
            for (int i = 0; i < this.getStepOrder().length; i++) {
                if (this.mActualStep.equals(this.getStepOrder()[i])) {
                    previousStep = this.getStepOrder()[i - 1];
                    break;
                }
            }
        }
        return previousStep;
    }

    /**
     * Mirror of getPreviousStep: with order {A, B, C} and current B it returns C. On the final
     * step it returns the current step unchanged, so i + 1 cannot pass the end.
     */
    protected T getNextStep() {
        T nextStep = this.mActualStep;
        if (!this.isFinalStep()) {
            for (int i = 0; i < this.getStepOrder().length; i++) {
                if (this.mActualStep.equals(this.getStepOrder()[i])) {
                    nextStep = this.getStepOrder()[i + 1];
                    break;
                }
            }
        }
        return nextStep;
    }

    protected boolean isFinalStep() {
        return this.mActualStep.equals(this.getStepOrder()[getStepOrder().length-1]);
    }

    protected boolean isFirstStep() {
        // A null step order counts as the first step, so onBackPressed passes back to the host.
        return getStepOrder() == null ? true : this.mActualStep.equals(this.getStepOrder()[0]);
    }

    protected void showNextStep() {
        // Hides the soft keyboard before moving forward, only when some view holds focus, because
        // the window token is taken from that view.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        this.mActualStep = this.getNextStep();
        updateFlow(WAY.RIGHT_WAY);
    }

    protected void showPreviousStep() {
        this.mActualStep = this.getPreviousStep();
        updateFlow(WAY.LEFT_WAY);
    }

    /**
     * Jumps to any step and always uses the backward (LEFT_WAY) direction.
     */
    protected void goToStep(T step) {
        this.mActualStep = step;
        updateFlow(WAY.LEFT_WAY);
    }
}
