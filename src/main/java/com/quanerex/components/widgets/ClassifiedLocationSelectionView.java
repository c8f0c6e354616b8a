/*
 * Shows a grouped table for one location: row 0 is a bold title, and each further row is one child
 * of that location, checked when the selection strategy already holds it. Tapping a child row adds
 * that child to the strategy under the parent location, notifies the listener and reloads the
 * table so the checkmarks follow. After global layout the view checks whether the last row fits
 * inside the table. It then hands the listener a continue button: the footer's own button when the
 * last row fits, otherwise the one found in the parent. The strategy and the listener must both be
 * set before rows are built or layout runs, since neither is null-checked.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quanerex.R;
import com.quanerex.business.syi.motors.ClassifiedLocationsSelectionStrategy;
import com.quanerex.dto.syi.classifieds.ClassifiedLocation;
import com.quanerex.services.CountryConfig;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

public class ClassifiedLocationSelectionView extends FrameLayout {
    /**
     * Called on every global layout pass and on each selection without a null check, so it must be
     * set before the view is laid out.
     */
    private LocationViewListener mListener;
    private ClassifiedLocation mLocation;
    /**
     * Holds the chosen child locations under mLocation. The title row and every child row read it,
     * so set it before the table asks for cells.
     */
    private ClassifiedLocationsSelectionStrategy mSelectedAttributes;
    private ATableView mTableView;
    private ViewGroup mFooterView;
    private Context ctx;

    public ClassifiedLocationSelectionView(ClassifiedLocation location, ViewGroup viewGroup) {
        super(viewGroup.getContext());
        ctx = viewGroup.getContext();
        mLocation = location;
        setupLayout(viewGroup);
    }

    public void setLocationViewListener(LocationViewListener viewListener) {
        mListener = viewListener;
    }

    public void setSelectionStrategy(ClassifiedLocationsSelectionStrategy selectedAttributes) {
        mSelectedAttributes = selectedAttributes;
    }

    /**
     * Records the tapped child first and then notifies, so the listener already sees the updated
     * strategy.
     */
    private void setValue(ClassifiedLocation value) {
        mSelectedAttributes.add(mLocation, value);
        mListener.onLocationSelectionChanged();
    }

    private void setupLayout(ViewGroup listView) {
        mTableView = new ATableView(ATableView.ATableViewStyle.Grouped, getContext());
        mTableView.setDataSource(getDataSource());
        mTableView.setDelegate(getDelegate());
        mTableView.addFooterView(getFooterView());
        addView(mTableView);

        // The listener removes itself while it runs and registers itself again at the end. The fit
        // check and the listener call therefore repeat after every later global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int lastPosition = mTableView.getLastVisiblePosition();
                // A position of -1 means no row is visible yet, so nothing is reported. The flag
                // is true only when the last visible position is the final item and that child's
                // bottom edge lies within the table height.
                if (lastPosition > -1)
                    onLocationViewAttached(lastPosition == mTableView.getCount() - 1 && mTableView.getChildAt(lastPosition) != null && mTableView.getChildAt(lastPosition).getBottom() <= mTableView.getHeight());
                
                getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        });
    }

    private View getFooterView() {
        if (mFooterView == null) {
            // Converts 10 density-independent pixels to physical pixels, for example 20 at density
            // 2.0. The top padding is zero so the button sits right under the last row.
            int footerPadding = (int) (10 * getResources().getDisplayMetrics().density);

            mFooterView = new FrameLayout(getContext());
            mFooterView.setPadding(footerPadding, 0, footerPadding, footerPadding);
            mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            Button footerButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.blue_button, null);
            // This id is the one getContinueButton looks up, both in this footer and in the
            // parent.
            footerButton.setId(android.R.id.button1);

            mFooterView.addView(footerButton);
        }
        return mFooterView;
    }

    /**
     * The view must be attached to a ViewGroup parent. When the list fits, the footer button is
     * shown and returned; otherwise it is hidden and the parent's button1 lookup result is
     * returned instead.
     */
    private Button getContinueButton(boolean atTableViewBottom) {
        Button returnedButton = (Button) ((ViewGroup)getParent()).findViewById(android.R.id.button1);
        Button footerButton = (Button) getFooterView().findViewById(android.R.id.button1);

        if (atTableViewBottom) returnedButton = footerButton;

        footerButton.setVisibility(atTableViewBottom ? VISIBLE : GONE);

        return returnedButton;
    }

    private void onLocationViewAttached(boolean atTableViewBottom) {
        mListener.onLocationViewAttached((ViewGroup) getParent(), getContinueButton(atTableViewBottom), atTableViewBottom);
    }

    /**
     * Returns a new instance on each call; setupLayout calls it once.
     */
    public ATableViewDataSource getDataSource() {
        return new AttributeListDataSource();
    }

    public ATableViewDelegate getDelegate() {
        return new AttributeListDelegate();
    }

    protected boolean isChildLocationSelected(ClassifiedLocation location) {
        return mSelectedAttributes.hasLocation(mLocation, location);
    }

    private class AttributeListDataSource extends ATableViewDataSource {

        /**
         * Resolves the strategy's title for mLocation through the country configuration, using the
         * stored context.
         */
        private String getSectionTitle() {
            return CountryConfig.getInstance().getStringByCountry(mSelectedAttributes.getLocationTitle(mLocation), ctx);
        }

        @Override
        public ATableViewCell cellForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
            String identifier;
            ATableViewCell cell;

            // Row 0 is the title. Its style is applied only when the cell is first created, but
            // its text is set on every call because a dequeued cell keeps its old text.
            if (indexPath.getRow() == 0) {
                identifier = "DEFAULT_CELL";

                cell = dequeueReusableCellWithIdentifier(identifier);
                if (cell == null) {
                    cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, identifier, ClassifiedLocationSelectionView.this.getContext());
                    cell.setSelectionStyle(ATableViewCell.ATableViewCellSelectionStyle.None);
                    cell.getTextLabel().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                }
                cell.getTextLabel().setText(getSectionTitle());
            } else {
                identifier = "CHECKMARK_CELL";
                cell = dequeueReusableCellWithIdentifier(identifier);
                if (cell == null) {
                    cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, identifier, ClassifiedLocationSelectionView.this.getContext());
                }
                // Rows are shifted by one for the title; for example, row 2 shows child index 1.
                ClassifiedLocation location = mLocation.getChildrenSettings().getChilds()[indexPath.getRow() - 1];
                cell.getTextLabel().setText(location.getName());

                // The accessory is set on every bind, None included, so a reused cell never keeps
                // another child's checkmark.
                ATableViewCellAccessoryView.ATableViewCellAccessoryType accessoryType =
                        ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;
                if (isChildLocationSelected(location)) {
                    accessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.Checkmark;
                }
                cell.setAccessoryType(accessoryType);
            }
            return cell;
        }

        @Override
        public int numberOfRowsInSection(ATableView tableView, int section) {
            // Adds one row for the title, so three children give four rows.
            return mLocation.getChildrenSettings().getChilds().length + 1;
        }
    }

    private class AttributeListDelegate extends ATableViewDelegate {
        @Override
        public void didSelectRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
            // Taps on the title row are ignored. Reloading rebinds every cell so the checkmarks
            // reflect the strategy after the add.
            if (indexPath.getRow() > 0) {
                setValue(mLocation.getChildrenSettings().getChilds()[indexPath.getRow() - 1]);
                ClassifiedLocationSelectionView.this.mTableView.reloadData();
            }
        }
    }

    public interface LocationViewListener {
        /**
         * contentView is this view's parent. addButtonAtTheBottom is true exactly when the footer
         * button is the one passed.
         */
        void onLocationViewAttached(ViewGroup contentView, Button continueButton, boolean addButtonAtTheBottom);
        void onLocationSelectionChanged();
    }
}
