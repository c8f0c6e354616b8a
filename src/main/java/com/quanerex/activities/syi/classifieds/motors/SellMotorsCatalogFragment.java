/*
 * Runs the motors catalog step of the sell flow: it fetches the years available for the selected
 * category and shows them as a selectable attribute screen, then fetches and shows the versions
 * for the chosen year. Each screen is inflated, pushed on a stack and mapped by its attribute, and
 * the top of the stack is the screen in view; back navigation pops it. The step field records
 * progress, so a recreated view can rebuild its screens from the catalog held by the flow
 * listener. Failures and empty results pass control to the flow's next step.
 */
package com.quanerex.activities.syi.classifieds.motors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quanerex.R;
import com.quanerex.activities.syi.AbstractBackFragment;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.catalog.VersionsAvailableRequest;
import com.quanerex.api.catalog.YearsAvailableRequest;
import com.quanerex.business.CatalogAttributeSelection;
import com.quanerex.components.widgets.AttributeSelectionView;
import com.quanerex.components.widgets.AttributeSelectionViewFactory;
import com.quanerex.dto.catalog.Catalog;
import com.quanerex.dto.generic.Attribute;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.HashMap;
import java.util.Stack;

public class SellMotorsCatalogFragment extends AbstractMotorsSellFragment implements View.OnClickListener,
        AttributeSelectionView.AttributeViewListener
{
	private static final String REQUEST_CATALOG_VERSIONS = "REQUEST_CATALOG_VERSIONS";
	private static final String REQUEST_CATALOG_YEARS = "REQUEST_CATALOGS_YEARS";

    private ViewGroup mContainer;
	private Catalog mCatalog;

    /**
     * Screens in the order they were shown; the top is the current one. restoreViews clears and
     * refills it.
     */
    private Stack<ViewGroup> mCatalogViews = new Stack<ViewGroup>();
    /**
     * Finds the screen for an attribute when its view reports that it is attached; createView adds
     * entries and nothing here removes them.
     */
    private HashMap<Attribute, ViewGroup> mCatalogMapViews = new HashMap<Attribute, ViewGroup>();

    protected CatalogAttributeSelection mSelectedAttributes;

    enum Step {
        INITIAL,
        YEAR,
        YEAR_ERROR,
        VERSION,
        VERSION_ERROR
    };

	/**
	 * INITIAL means no years have been fetched yet. onViewCreated uses it to choose between
	 * fetching and restoring, and onBackPressed resets to it when leaving the fragment.
	 */
	private Step step = Step.INITIAL;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initAnimations();
        ViewGroup view = new FrameLayout(getActivity());
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer = view;
        return view;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// After a years failure the catalog was set to null and onResume leaves the fragment, so
		// no screen is built here.
		if (step != Step.YEAR_ERROR) {
            mCatalog = sellMotorsFlowListener.getCatalog();
            // This selection object is given to every attribute view that createView builds later.
            mSelectedAttributes = new CatalogAttributeSelection(mCatalog);
			if (isFirstCall()) {
				catalogYearsRunnable.run();
			} else {
				restoreViews();
			}
		}
	}

	private boolean isFirstCall() {
		return step == Step.INITIAL;
	}

	/**
	 * Rebuilds the screens without animation from the years and versions stored on the catalog.
	 * VERSION_ERROR rebuilds only the years screen, because the versions were cleaned on failure.
	 */
	private void restoreViews() {
        mCatalogViews.clear();
        switch (step) {
            case VERSION_ERROR:
            case YEAR:
                createView(mCatalog.getYearsAvailable(), Step.YEAR, false);
                break;
            case VERSION:
                createView(mCatalog.getYearsAvailable(), Step.YEAR, false);
                createView(mCatalog.getVersionsAvailable(), Step.VERSION, false);
                break;
        }
        // Direction 0 with no exiting view shows the top screen, the same call createView makes
        // for a first screen.
        updateFlow(mCatalogViews.peek(), null, 0);
	}

    private void hideAllViews() {
        for (ViewGroup viewGroup : mCatalogViews) {
            viewGroup.setVisibility(View.GONE);
        }
    }

	/**
	 * On the years screen the button needs a selected year; on any other step it needs a selected
	 * version.
	 */
	private boolean isContinueButtonEnabled() {
		return (step == Step.YEAR) ? (mCatalog.getSelectedYear() != null) : (mCatalog.getSelectedVersion() != null);
	}

	Runnable catalogYearsRunnable = new Runnable() {
		@Override
		public void run() {
			getAbstractActivity().removeErrorView();
			showProgressBarFadingContent();
			String categoryId = sellMotorsFlowListener.getSelectedCategory().getId();
            CatalogYearsRequestListener catalogYearsRequestListener = new CatalogYearsRequestListener();
            YearsAvailableRequest currentRequest = new YearsAvailableRequest(categoryId);
            // Caching is per category for one minute; for example, category id C gives the key
            // REQUEST_CATALOGS_YEARS_C.
            String cacheKey = String.format("%s_%s", REQUEST_CATALOG_YEARS, categoryId);
			getSpiceManager().execute(currentRequest, cacheKey,
					DurationInMillis.ONE_MINUTE, catalogYearsRequestListener);
		}
	};

	Runnable catalogVersionsRunnable = new Runnable() {
		@Override
		public void run() {
			getAbstractActivity().removeErrorView();
			showProgressBarFadingContent();
			String categoryId = sellMotorsFlowListener.getSelectedCategory().getId();
            CatalogVersionsRequestListener catalogVersionsRequestListener = new CatalogVersionsRequestListener();
            // Needs a selected year. The key combines the category id and the year's value name,
            // so category C with year value Y gives REQUEST_CATALOG_VERSIONS_C_Y.
            VersionsAvailableRequest currentRequest = new VersionsAvailableRequest(categoryId, mCatalog.getSelectedYear().getValueName());
            String cacheKey = String.format("%s_%s_%s", REQUEST_CATALOG_VERSIONS, categoryId, mCatalog.getSelectedYear().getValueName());
			getSpiceManager().execute(currentRequest, cacheKey,
					DurationInMillis.ONE_MINUTE, catalogVersionsRequestListener);
		}
	};

    /**
     * Sets the step first, inflates a catalog screen and places the attribute view above the
     * button container, and also below the disclaimer, which is shown only for versions. It then
     * pushes the screen and adds it to the container. When animated, a first screen enters with
     * direction 0 and later ones enter with direction 2 over the previous top.
     */
    private void createView(Attribute catalogAttribute, Step step, boolean animate) {
        this.step = step;
        ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.syi_catalog, null);
        View syiAttributeButtonContainer = view.findViewById(R.id.syi_attribute_button_container);

        AttributeSelectionView attributeView = AttributeSelectionViewFactory.get(catalogAttribute,
                getActivity());
        attributeView.setId(R.id.attribute_view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, syiAttributeButtonContainer.getId());
        if (step == Step.VERSION) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.syi_catalog_disclaimer);
            view.findViewById(R.id.syi_catalog_disclaimer).setVisibility(View.VISIBLE);
        }
        attributeView.setLayoutParams(layoutParams);
        attributeView.setSelectionStrategy(mSelectedAttributes);
        attributeView.setAttributeViewListener(this);

        // Read before the push, so it holds the screen being replaced rather than the new one.
        View previousView = null;
        if (mCatalogViews.size() > 0) {
            previousView = mCatalogViews.peek();
        }
        view.addView(attributeView);
        mCatalogMapViews.put(catalogAttribute, view);
        mCatalogViews.push(view);
        mContainer.addView(view);
        if (animate) {
            if (mCatalogViews.size() == 1) {
                updateFlow(view, previousView, 0);
            } else {
                updateFlow(view, previousView, 2);
            }
        }
    }

    @Override
    protected void updateFlow(View enteringView, View exitingView, int direction){
        hideAllViews();
        super.updateFlow(enteringView, exitingView, direction);
    }

	@Override
	public void onResume() {
		super.onResume();
		// A years failure leaves the catalog null, so when this fragment resumes in that state it
		// goes back at once.
		if (step != null && step == Step.YEAR_ERROR) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public AbstractBackFragment.BackResult onBackPressed() {
		// With the versions screen on top, back returns to the years screen with direction 1. With
		// one screen or none, the step resets to INITIAL, so the next view creation fetches years
		// again, and the superclass handles back.
		if (mCatalogViews.size() > 1) {
			step = Step.YEAR;
			View leavingView =  mCatalogViews.pop();
			View currentView =  mCatalogViews.peek();
            updateFlow(currentView, leavingView, 1);
			return AbstractBackFragment.BackResult.HANDLED;
		}
		step = Step.INITIAL;
		return super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		nextStep();
	}

	/**
	 * From the years screen, continuing fetches versions; from any other step it hands over to the
	 * flow's next step.
	 */
	private void nextStep() {
		if (step == Step.YEAR) {
			catalogVersionsRunnable.run();
		} else {
			sellMotorsFlowListener.onShowNextStep();
		}
	}

	private ViewGroup getAttributeView(Attribute attribute) {
		return mCatalogMapViews.get(attribute);
	}

    @Override
    public void onAttributeSelectionChanged() {
        // Refreshes the button on the top screen and then advances straight away, so picking a
        // year starts the versions request.
        Button button = (Button) mCatalogViews.peek().findViewById(android.R.id.button1);
        button.setEnabled(isContinueButtonEnabled());
        nextStep();
    }

    protected boolean isAutoContinue() {
		return true;
	}

	@Override
	public void onAttributeViewAttached(Attribute attribute, Button continueButton, boolean fitsOnScreen) {
		// Runs once the attribute view knows whether it fits. If it fits on screen, the separate
		// button container is removed. The continue button is wired to this fragment, and for
		// list-type attributes its container is shown only once a value is selected.
		if (isAttachedToActivity() && !mCatalogViews.isEmpty()) {
			ViewGroup attributeView = getAttributeView(attribute);
			if (fitsOnScreen) {
				View buttonParent = attributeView.findViewById(R.id.syi_attribute_button_container);
				attributeView.removeView(buttonParent);
			}
			continueButton.setEnabled(isContinueButtonEnabled());
			continueButton.setText(getString(R.string.syi_continue));
			continueButton.setOnClickListener(this);
			if (isAutoContinue() && attribute.isListValueType()) {
                View continueButtonContainer = (View) continueButton.getParent();
                if (isContinueButtonEnabled()) {
                    continueButtonContainer.setVisibility(View.VISIBLE);
                } else {
                    continueButtonContainer.setVisibility(View.GONE);
                }
            }
		}
	}

	public class CatalogYearsRequestListener extends AbstractRequestListener<Attribute> {

		@Override
		public void onClientRequestFailure(SpiceException spiceException) {
            hideProgressBarFadingContent();
			// Cancelled requests are ignored. Any other failure marks YEAR_ERROR, drops the
			// catalog and moves to the next step.
			if (!(spiceException instanceof RequestCancelledException)) {
				step = Step.YEAR_ERROR;
                sellMotorsFlowListener.setCatalog(null);
				sellMotorsFlowListener.onShowNextStep();
			}
		}

		@Override
		public void onClientRequestSuccess(Attribute year) {
            hideProgressBarFadingContent();
            // The category has no years, so the catalog step is skipped.
            if (year.getValues().size() == 0) {
                sellMotorsFlowListener.onShowNextStep();
            } else {
                // Stored on the catalog so restoreViews can rebuild this screen later.
                mCatalog.setYearsAvailable(year);
                createView(year, Step.YEAR, true);
            }
		}

		@Override
		public void onRequestNotFound() {
		}
	}

	public class CatalogVersionsRequestListener extends AbstractRequestListener<Attribute> {

		@Override
		public void onClientRequestFailure(SpiceException spiceException) {
            hideProgressBarFadingContent();
			// Cancelled requests are ignored. Otherwise the versions are cleared, so a restore
			// rebuilds only the years screen.
			if (!(spiceException instanceof RequestCancelledException)) {
				step = Step.VERSION_ERROR;
                mCatalog.cleanVersions();
				sellMotorsFlowListener.onShowNextStep();
			}
		}

		@Override
		public void onClientRequestSuccess(Attribute version) {
            hideProgressBarFadingContent();
            if (version.getValues().size() == 0) {
                sellMotorsFlowListener.onShowNextStep();
            } else {
                // Stored so that restoring in the VERSION step can rebuild this screen.
                mCatalog.setVersionsAvailable(version);
                createView(version, Step.VERSION, true);
            }
		}

		@Override
		public void onRequestNotFound() {
		}
	}

}
