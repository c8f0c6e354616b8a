/*
 * Shows category lists in a grouped table of up to two sections and reports the tapped category to
 * the host activity. The host pushes data through onResultsCallback, which stores both lists and
 * the two flags, builds or reloads the table and hides the progress bar. Until that happens,
 * onActivityCreated shows progress, unless restored lists let it build the table at once. The
 * inner data source derives sections, headers, rows and cell text from the shared lists and flags.
 * The inner delegate forwards a selection to the OnCategorySelectedListener that onAttach requires
 * the activity to be.
 */
package com.quanerex.activities.categories;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.dto.generic.Category;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import java.util.ArrayList;

public class CategoryListingFragment extends AbstractFragment implements
        CategoryListingListener {
    /**
     * Section indices read by the data source; in every single-section layout, section 0 is filled
     * from the second list.
     */
    private static final int FIRST_SECTION = 0;
    private static final int SECOND_SECTION = 1;

    /**
     * Both lists stay null until onResultsCallback or a restored state sets them; the second list
     * feeds every single-section layout.
     */
    private ArrayList<Category> mFirstSectionCategories = null;
    private ArrayList<Category> mSecondSectionCategories = null;
    /**
     * Bundle keys under which onSaveInstanceState stores the lists and flags and onCreate reads
     * them back.
     */
    private static final String FIRST_SECTION_CATEGORIES = "FIRST_SECTION_CATEGORIES";
    private static final String SECOND_SECTION_CATEGORIES = "SECOND_SECTION_CATEGORIES";
    private static final String IS_TOP_SEARCH_CATEGORY = "IS_TOP_SEARCH_CATEGORY";
    private static final String FROM_SYI = "FROM_SYI";
    /**
     * Together with fromSYI, this selects which layout the data source builds; both flags are
     * replaced on every onResultsCallback.
     */
    private Boolean isTopCategorySearch = false;
    private boolean fromSYI = false;

    /**
     * Null until createTable runs, so leftAnimation and the reload path in onResultsCallback test
     * it first.
     */
    private ATableView mTableView;
    private CategoriesListingDataSource mCategoriesListingDataSource;
    private CategoriesListingDelegate mCategoriesListingDelegate;
    private OnCategorySelectedListener mListener;
    /**
     * Loaded in onActivityCreated; before then leftAnimation does nothing.
     */
    private Animation mSlideInRight;
    private Animation mSlideInLeft;

    public CategoryListingFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast checks that the host implements OnCategorySelectedListener; a failure is
            // rethrown with the activity named in the message.
            mListener = (OnCategorySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCategorySelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the second list is tested, because it backs every layout. Restored data builds the
        // table now, while a fresh fragment shows progress until onResultsCallback arrives.
        if (mSecondSectionCategories != null) {
            createTable((ViewGroup) getView());
        } else if (!isRecreatingFragment()) {
            showProgressBarFadingContent();
        }
        mSlideInRight = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_right);
        mSlideInLeft = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_left);
    }

    public void leftAnimation() {
        if (mTableView != null && mSlideInLeft != null) {
            mTableView.startAnimation(mSlideInLeft);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a restored state repopulates the lists and flags; a fresh instance keeps null lists
        // and both flags false.
        if (savedInstanceState != null) {
            mFirstSectionCategories = (ArrayList<Category>) savedInstanceState
                    .getSerializable(FIRST_SECTION_CATEGORIES);

            mSecondSectionCategories = (ArrayList<Category>) savedInstanceState
                    .getSerializable(SECOND_SECTION_CATEGORIES);

            isTopCategorySearch = savedInstanceState
                    .getBoolean(IS_TOP_SEARCH_CATEGORY);

            fromSYI = savedInstanceState.getBoolean(FROM_SYI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false; createTable later adds the table as a child of this
        // root.
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.atv_fragment_template, container, false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(FIRST_SECTION_CATEGORIES,
                mFirstSectionCategories);
        outState.putSerializable(SECOND_SECTION_CATEGORIES,
                mSecondSectionCategories);
        outState.putBoolean(IS_TOP_SEARCH_CATEGORY, isTopCategorySearch);
        outState.putBoolean(FROM_SYI, fromSYI);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reuses any existing data source and delegate but builds a new ATableView each time and adds
     * it to the given view, which must be the fragment's created root.
     */
    private void createTable(ViewGroup view) {
        if (mCategoriesListingDataSource == null) {
            mCategoriesListingDataSource = new CategoriesListingDataSource();
        }
        if (mCategoriesListingDelegate == null) {
            mCategoriesListingDelegate = new CategoriesListingDelegate();
        }

        mTableView = new ATableView(ATableView.ATableViewStyle.Grouped, getActivity());
        mTableView.setDataSource(mCategoriesListingDataSource);
        mTableView.setDelegate(mCategoriesListingDelegate);

        view.addView(mTableView);
    }

    @Override
    public void onResultsCallback(
            ArrayList<Category> firstSectionCategoriesList,
            ArrayList<Category> secondSectionCategoriesList,
            Boolean isTopCategorySearch, boolean fromSYI) {
        this.fromSYI = fromSYI;
        mFirstSectionCategories = firstSectionCategoriesList;
        mSecondSectionCategories = secondSectionCategoriesList;
        this.isTopCategorySearch = isTopCategorySearch;

        // A table that already has an adapter only needs reloadData to read the new lists;
        // otherwise the table is built here for the first time.
        if (mTableView != null && mTableView.getAdapter() != null) {
            mTableView.reloadData();
        } else {
            createTable((ViewGroup) getView());
        }

        // Runs on both paths and ends the progress shown in onActivityCreated or after a row
        // selection.
        hideProgressBarFadingContent();
    }

    private class CategoriesListingDataSource extends ATableViewDataSource {

        public CategoriesListingDataSource() {
        }

        /**
         * Uses the same row lookup as cellForRowAtIndexPath, so a selection yields the category
         * that the tapped cell shows.
         */
        public Category getCategoryAtIndexPath(NSIndexPath indexPath) {
            Category category = null;
            if (fromSYI
                    && (!isTopCategorySearch || mFirstSectionCategories == null)) {
                category = mSecondSectionCategories.get(indexPath.getRow());
            } else {
                switch (indexPath.getSection()) {
                case FIRST_SECTION:
                    if (mFirstSectionCategories != null
                            && mFirstSectionCategories.size() > 0) {
                        category = mFirstSectionCategories.get(indexPath
                                .getRow());
                    } else {
                        category = mSecondSectionCategories.get(indexPath
                                .getRow());

                    }
                    break;
                case SECOND_SECTION:
                    category = mSecondSectionCategories.get(indexPath.getRow());
                    break;
                default:
                    break;
                }
            }

            return category;
        }

        @Override
        public ATableViewCell cellForRowAtIndexPath(ATableView tableView,
                NSIndexPath indexPath) {
            // A new cell is built for every row; the identifier is a fixed string.
            final ATableViewCell cell = new ATableViewCell(
                    ATableViewCell.ATableViewCellStyle.Default, "CellIdentifier",
                    getActivity());
            cell.setSelectionStyle(ATableViewCell.ATableViewCellSelectionStyle.Blue);

            Category category = null;

            // This condition marks the SYI single-section layout: SYI with no top search or no
            // first list. Example: fromSYI true, top search false and a second list of 4 give rows
            // 0 to 3 taken from the second list.
            if (fromSYI
                    && (!isTopCategorySearch || mFirstSectionCategories == null)) {
                if (mSecondSectionCategories != null
                        && mSecondSectionCategories.size() > 0) {
                    category = mSecondSectionCategories.get(indexPath.getRow());
                }
            } else {

                switch (indexPath.getSection()) {
                case FIRST_SECTION:
                    if (mFirstSectionCategories != null
                            && mFirstSectionCategories.size() > 0) {
                        category = mFirstSectionCategories.get(indexPath
                                .getRow());
                    } else {
                        category = mSecondSectionCategories.get(indexPath
                                .getRow());
                    }
                    break;
                case SECOND_SECTION:
                    if (mSecondSectionCategories != null
                            && mSecondSectionCategories.size() > 0) {
                        category = mSecondSectionCategories.get(indexPath
                                .getRow());
                    }
                    break;
                }
            }

            // Outside SYI the label uses getNameWithQuantityIfExists; the SYI flow shows the bare
            // name.
            if (!fromSYI) {
                cell.getTextLabel()
                        .setText(category.getNameWithQuantityIfExists());
            } else {
                cell.getTextLabel().setText(category.getName());
            }

            cell.setAccessoryType(ATableViewCellAccessoryView.ATableViewCellAccessoryType.DisclosureIndicator);

            return cell;
        }

        @Override
        public int numberOfSectionsInTableView(ATableView tableView) {
            // SYI top search gives two sections only when a first list exists. Example: a null
            // first list gives 1 section, and a first list of 2 items gives 2.
            if (fromSYI && isTopCategorySearch) {
                return mFirstSectionCategories != null ? 2 : 1;
            }

            // Outside SYI, a null or empty first list collapses the table to one section. Example:
            // first list 3 and second list 5 give 2 sections, while an empty first list gives 1.
            // The fromSYI test makes SYI without top search one section.
            return (mFirstSectionCategories == null
                    || mFirstSectionCategories.size() == 0 || fromSYI) ? 1 : 2;
        }

        @Override
        public String titleForHeaderInSection(ATableView tableView, int section) {
            String title = null;
            // In SYI only the single-section top search, where the first list is null, has a
            // header; the two-section SYI layout has none.
            if (fromSYI) {
                if (isTopCategorySearch && mFirstSectionCategories == null) {
                    title = getString(R.string.category_list_categories_section_title);
                }
            } else if (isTopCategorySearch) {
                switch (section) {
                case FIRST_SECTION:
                    title = (mFirstSectionCategories != null && mFirstSectionCategories
                            .size() > 0) ? getString(R.string.category_list_classifieds_section_title)
                            : getString(R.string.category_list_categories_section_title);
                    break;
                case SECOND_SECTION:
                    title = (mSecondSectionCategories != null && mSecondSectionCategories
                            .size() > 0) ? getString(R.string.category_list_categories_section_title)
                            : null;
                    break;
                }
            }

            return title;
        }

        @Override
        public int numberOfRowsInSection(ATableView tableView, int section) {
            if (fromSYI) {
                // SYI top search with a first list maps section 0 to the first list and section 1
                // to the second; any other section drops to the single-section count below.
                if (isTopCategorySearch && mFirstSectionCategories != null) {
                    switch (section) {
                    case FIRST_SECTION:
                        return mFirstSectionCategories.size();
                    case SECOND_SECTION:
                        return mSecondSectionCategories != null ? mSecondSectionCategories
                                .size() : 0;
                    }
                }
                // Every other SYI case is one section sized by the second list, or 0 when that
                // list is null or empty.
                return (mSecondSectionCategories != null && mSecondSectionCategories.size() > 0) ? mSecondSectionCategories
                        .size() : 0;
            } else {
                switch (section) {
                case FIRST_SECTION:
                    if (mFirstSectionCategories != null
                            && mFirstSectionCategories.size() > 0) {
                        return mFirstSectionCategories.size();
                    }
                    // an empty first section shows the second section's rows
                case SECOND_SECTION:
                    return (mSecondSectionCategories != null && mSecondSectionCategories
                            .size() > 0) ? mSecondSectionCategories.size() : 0;
                }
                // Reached only for a section index other than 0 or 1.
                return 0;
            }
        }
    }


    private class CategoriesListingDelegate extends ATableViewDelegate {
        @Override
        public void didSelectRowAtIndexPath(ATableView tableView,
                NSIndexPath indexPath) {
            // The animation and progress start before the host hears of the choice; the progress
            // is hidden again only by onResultsCallback.
            mTableView.startAnimation(mSlideInRight);
            showProgressBarFadingContent();
            mListener.onCategorySelected(mCategoriesListingDataSource
                    .getCategoryAtIndexPath(indexPath));
            // Posted so it runs after the current UI pass: the list scrolls back to row 0 and its
            // first child, if any, takes focus.
            mTableView.post(new Runnable() {
                @Override
                public void run() {
                    mTableView.setSelection(0);
                    View v = mTableView.getChildAt(0);
                    if (v != null) {
                        v.requestFocus();
                    }

                }
            });
        }
    }
}
