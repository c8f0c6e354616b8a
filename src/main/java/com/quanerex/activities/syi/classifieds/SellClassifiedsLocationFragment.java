/*
 * Runs a step-by-step location picker for a classified listing. Each level is fetched from the
 * server through the spice manager. The first level is requested by country id. Each later level
 * is requested for the location that the selection strategy reports on the top of the flow
 * listener's location stack. A fetched location that has children is pushed onto that stack and
 * gets its own page in mView stack order (mLocationViews). A location with no children ends the
 * step instead. Back presses pop one entry from both stacks, so the code relies on the two staying
 * the same depth.
 */
package com.quanerex.activities.syi.classifieds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quanerex.R;
import com.quanerex.activities.syi.AbstractBackFragment;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.syi.classified.ClassifiedRequests;
import com.quanerex.business.syi.motors.ClassifiedLocationsSelectionStrategy;
import com.quanerex.components.widgets.ClassifiedLocationSelectionView;
import com.quanerex.dto.syi.classifieds.ClassifiedLocation;
import com.quanerex.services.CountryConfig;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Stack;

public class SellClassifiedsLocationFragment extends AbstractClassifiedsSellFragment implements View.OnClickListener,
        ClassifiedLocationSelectionView.LocationViewListener {

    /**
     * Handles the result of every location request, both the first one and the later ones, so one
     * class serves both runnables.
     */
    public class ClassifiedLocationsRequestListener extends AbstractRequestListener<ClassifiedLocation> {

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            hideProgressBarFadingContent();
            // A cancelled request, for example one dropped when the fragment goes away, shows no
            // error. Any other failure offers a retry. The retry runs the country-level request
            // while the location stack is still empty, and the child request otherwise.
            if (!(spiceException instanceof RequestCancelledException)) {
                Runnable retry = isFirstCall() ? isFirstRequest : requestNewLocation;
                getAbstractActivity().showFullscreenError(null, true, retry);
            }
        }

        @Override
        public void onClientRequestSuccess(ClassifiedLocation location) {
            hideProgressBarFadingContent();
            // A location with zero children means the chosen location is a leaf. The item takes
            // the classifieds list's temporal location and the flow moves on. Otherwise the
            // location becomes a new level, and passing null tells createCurrentLocationsView to
            // read it back from the top of the stack and animate it in.
            if (location.getChildrenSettings().getChilds().length == 0) {
                mSellClassifiedsFlowListener.getItemToList().setLocation(mSellClassifiedsFlowListener.getClassifiedsList().getTemporalLocation());
                mSellClassifiedsFlowListener.onShowNextStep();
            } else {
                mSellClassifiedsFlowListener.addClassifiedLocation(location);
                createCurrentLocationsView(null);
            }
        }

        @Override
        public void onRequestNotFound() {
        }
    }

    /**
     * Direction codes for updateFlow. NONE shows the page without animation, LEFT_WAY is used for
     * back navigation and RIGHT_WAY for going deeper.
     */
    private static final int NONE = 0;
    private static final int LEFT_WAY = 1;
    private static final int RIGHT_WAY = 2;

    /**
     * Prefix of the spice cache key. The location id is appended, so each id gets its own cached
     * response.
     */
    private static final String REQUEST_CLASSIFIED_LOCATIONS = "REQUEST_CLASSIFIED_LOCATIONS";
    private ViewGroup mContainer;
    /**
     * One inflated page per level, in the same order as the flow listener's location stack. The
     * top is the visible page.
     */
    private Stack<ViewGroup> mLocationViews = new Stack<ViewGroup>();

    protected Animation mSlideInRight;
    protected Animation mSlideInLeft;
    protected Animation mSlideOutRight;
    protected Animation mSlideOutLeft;

    protected ClassifiedLocationsSelectionStrategy mSelectedLocations;

    /**
     * Requests the children of the current selection. It peeks the top location, asks the strategy
     * for the id to query and uses that location's child type. With id "42" the cache key is
     * "REQUEST_CLASSIFIED_LOCATIONS42", and results stay cached for 15 minutes (900000 ms).
     */
    private Runnable requestNewLocation = new Runnable() {

        @Override
        public void run() {
            getAbstractActivity().removeErrorView();
            showProgressBarFadingContent();
            ClassifiedLocationsRequestListener classifiedLocationsRequestListener = new ClassifiedLocationsRequestListener();
            
            ClassifiedLocation loc = mSellClassifiedsFlowListener.getClassifiedLocations().peek();
            String locId = mSelectedLocations.getCurrentLocationId(loc);
            String cacheKey = REQUEST_CLASSIFIED_LOCATIONS + locId;
            getSpiceManager().execute(new ClassifiedRequests.ClassifiedLocationsRequest(loc.getChildrenSettings().getType(), locId), cacheKey,
                    15 * android.text.format.DateUtils.MINUTE_IN_MILLIS, classifiedLocationsRequestListener);
        }
    };

    /**
     * Requests the top level for the configured country, using the default location type, and
     * caches it under the prefix plus the country id for 15 minutes.
     */
    private Runnable isFirstRequest = new Runnable() {
        @Override
        public void run() {
            getAbstractActivity().removeErrorView();
            showProgressBarFadingContent();
            ClassifiedLocationsRequestListener classifiedLocationsRequestListener = new ClassifiedLocationsRequestListener();

            getSpiceManager().execute(
                    new ClassifiedRequests.ClassifiedLocationsRequest(ClassifiedRequests.ClassifiedLocationsRequest.DEFAULT_LOCATION_TYPE,
                            CountryConfig.getInstance().getCountryId()),
                    REQUEST_CLASSIFIED_LOCATIONS + CountryConfig.getInstance().getCountryId(), 15 * android.text.format.DateUtils.MINUTE_IN_MILLIS,
                    classifiedLocationsRequestListener);
        }
    };

    public SellClassifiedsLocationFragment() {
    }

    @Override
    protected void initAnimations() {
        mSlideInRight = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_in_right);
        mSlideInLeft = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_in_left);
        mSlideOutRight = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_out_right);
        mSlideOutLeft = AnimationUtils.loadAnimation(getAbstractActivity(), R.anim.slide_out_left);
    }

    /**
     * Forward transition. The current page slides out to the left while the new one slides in from
     * the right, and the old page is then set to GONE.
     */
    @Override
    protected void rightAnimation(View enteringView, View exitingView) {
        if (exitingView != null) {
            exitingView.startAnimation(mSlideOutLeft);
        }

        enteringView.setVisibility(View.VISIBLE);
        enteringView.startAnimation(mSlideInRight);
        exitingView.setVisibility(View.GONE);
    }

    /**
     * Backward transition, the mirror of rightAnimation. The current page slides out to the right
     * and the previous page slides in from the left.
     */
    @Override
    protected void leftAnimation(View enteringView, View exitingView) {
        if (exitingView != null) {
            exitingView.startAnimation(mSlideOutRight);
        }
        enteringView.setVisibility(View.VISIBLE);
        enteringView.startAnimation(mSlideInLeft);
        exitingView.setVisibility(View.GONE);
    }

    /**
     * The root is an empty full-size FrameLayout. Level pages are added to it later by
     * createCurrentLocationsView, which is why mContainer must be set here before any request
     * returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initAnimations();
        ViewGroup content = new FrameLayout(getActivity());
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mContainer = content;
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The strategy must exist before either branch, because requests and restored views both
        // read the current selection from it.
        mSelectedLocations = new ClassifiedLocationsSelectionStrategy(mSellClassifiedsFlowListener.getClassifiedsList());
        // An empty or null stack means no level has been loaded yet, so the country level is
        // fetched. Otherwise the pages are rebuilt from the stack that the flow listener kept.
        if (isFirstCall()) {
            isFirstRequest.run();
        } else {
            restoreViews();
        }
    }

    private boolean isFirstCall() {
        return mSellClassifiedsFlowListener.getClassifiedLocations() == null || mSellClassifiedsFlowListener.getClassifiedLocations().size() == 0;
    }

    /**
     * Iterating a Stack goes from bottom to top, so pages are pushed in the same order as the
     * locations. The deepest one ends up on top and is shown without animation.
     */
    private void restoreViews() {
        mLocationViews.clear();
        for (ClassifiedLocation loc : mSellClassifiedsFlowListener.getClassifiedLocations()) {
            createCurrentLocationsView(loc);
        }

        updateFlow(mLocationViews.peek(), null, NONE);
    }

    private void hideAllViews() {
        for (ViewGroup group : mLocationViews) {
            group.setVisibility(View.GONE);
        }
    }

    /**
     * A null argument means the top of the location stack is checked. When the stack is empty the
     * result is false, which keeps the button disabled.
     */
    private boolean isContinueButtonEnabled(ClassifiedLocation location) {

        Stack<ClassifiedLocation> locationStack = mSellClassifiedsFlowListener.getClassifiedLocations();
        if (location == null) {
            if (!locationStack.isEmpty()) {
                location = locationStack.peek();
            }
        }

        return location != null ? mSelectedLocations.hasLocation(location) : false;
    }

    /**
     * A null specifiedLoc marks a freshly fetched level, which is taken from the top of the stack
     * and animated in. A non-null value marks a rebuild from restoreViews, which adds the page
     * without changing visibility.
     */
    private void createCurrentLocationsView(ClassifiedLocation specifiedLoc) {
        ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.syi_attribute, null);
        View buttonContainer = layout.findViewById(R.id.syi_attribute_button_container);

        ClassifiedLocation location = specifiedLoc == null ? mSellClassifiedsFlowListener.getClassifiedLocations().peek() : specifiedLoc;
        ClassifiedLocationSelectionView locationsView = new ClassifiedLocationSelectionView(location, layout);
        locationsView.setId(R.id.attribute_view);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Keeps the selection list above the continue-button bar in the inflated RelativeLayout.
        params.addRule(RelativeLayout.ABOVE, buttonContainer.getId());
        locationsView.setLayoutParams(params);
        locationsView.setSelectionStrategy(mSelectedLocations);
        locationsView.setLocationViewListener(this);

        // The previous page is captured before the push, so that it becomes the exiting view of
        // the transition.
        View lastLocationView = null;
        if (mLocationViews.size() > 0) {
            lastLocationView = mLocationViews.peek();
        }

        layout.addView(locationsView);
        mLocationViews.push(layout);

        mContainer.addView(layout);
        if (specifiedLoc == null) {

            // The very first level just appears. Deeper levels slide in from the right.
            if (mLocationViews.size() == 1) {
                updateFlow(layout, lastLocationView, NONE);
            } else {
                updateFlow(layout, lastLocationView, RIGHT_WAY);
            }
        }
    }

    @Override
    protected void updateFlow(View enteringView, View actualView, int way) {

        // Everything is hidden first, so only the entering page ends up visible. The exiting page
        // is still animated by the left or right transition.
        hideAllViews();
        switch (way) {
            case NONE:
                enteringView.setVisibility(View.VISIBLE);
                break;
            case LEFT_WAY:
                leftAnimation(enteringView, actualView);
                break;

            case RIGHT_WAY:
                rightAnimation(enteringView, actualView);
                break;
        }
    }

    @Override
    public AbstractBackFragment.BackResult onBackPressed() {
        AbstractBackFragment.BackResult result;
        if (mLocationViews != null) {
            // With more than one level, back removes the top location and its page and slides the
            // previous page back in. At the first level the stack is cleared, so a later return
            // starts again from the country request, and the parent handles the back press.
            if (mLocationViews.size() > 1) {
                mSellClassifiedsFlowListener.getClassifiedLocations().pop();
                View exitingView = mLocationViews.pop();
                View enteringView = mLocationViews.peek();
                updateFlow(enteringView, exitingView, LEFT_WAY);
                result = AbstractBackFragment.BackResult.HANDLED;

            } else {
                mSellClassifiedsFlowListener.getClassifiedLocations().clear();
                result = super.onBackPressed();
            }
        } else {
            mSellClassifiedsFlowListener.getClassifiedLocations().clear();
            result = super.onBackPressed();
        }

        return result;
    }

    /**
     * The continue button loads the next level for the current selection.
     */
    @Override
    public void onClick(View v) {
        requestNewLocation.run();
    }

    /**
     * When this returns true, a valid selection fires the continue button right away, and the
     * button bar stays hidden until a selection exists.
     */
    protected boolean isAutoContinue() {
        return true;
    }

    /**
     * Re-evaluates the top page's button on each selection change. With auto-continue, a valid
     * selection immediately triggers onClick and therefore the next request.
     */
    @Override
    public void onLocationSelectionChanged() {
        Button button = (Button) mLocationViews.peek().findViewById(android.R.id.button1);
        button.setEnabled(isContinueButtonEnabled(null));
        if (isContinueButtonEnabled(null) && isAutoContinue()) {
            button.performClick();
        }
    }

    @Override
    public void onLocationViewAttached(ViewGroup parent, Button continueButton, boolean fitsOnScreen) {
        // This is ignored when the fragment is detached or has no pages yet, because the button
        // state reads the location stack and the top page.
        if (isAttachedToActivity() && !mLocationViews.isEmpty()) {
            // When the list fits on screen, the button bar is removed from the page entirely.
            if (fitsOnScreen) {
                View container = parent.findViewById(R.id.syi_attribute_button_container);
                parent.removeView(container);
            }
            continueButton.setEnabled(isContinueButtonEnabled(null));
            continueButton.setText(getString(R.string.payment_method_selection_continue));
            continueButton.setOnClickListener(this);
            if (isAutoContinue()) {
                View view = (View) continueButton.getParent();
                if (isContinueButtonEnabled(null)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

}
