/*
 * Shows the currently selected category above a one-row grouped table, and lets the user either
 * accept that category or start browsing the category tree again. onCreateView calls createTable,
 * which inflates the header, binds its views and wires the data source and delegate.
 * onActivityCreated then loads the separator string and fills the header through updateLeaf, so
 * the header views must be bound before updateLeaf runs. Pressing the header button stores the
 * selected category id on the item being listed and advances the flow. Tapping the single table
 * row starts the category tree flow from either the country root or the flow's top category.
 */
package com.quanerex.activities.syi.classifieds;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.components.ApplicationController;
import com.quanerex.dto.generic.Category;
import com.quanerex.services.CountryConfig;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import org.apache.commons.lang3.StringUtils;

public class SellCategoryPreviewFragment extends AbstractClassifiedsSellFragment {

    /**
     * Returned as both the row count and the section count, so the table shows exactly one cell.
     */
    private static final int TABLE_DEFAULT_SETTING = 1;

    private ATableView mTableView;
    private ViewGroup mContainer;

    private LeafTableViewDataSource mLeafTableViewDataSource;
    private LeafTableViewDelegate mLeafTableViewDelegate;

    private View header;
    private TextView syiLeafTv;
    private TextView syiLeafPathTv;
    private Button syiSelectLeaf;
    /**
     * Set in onActivityCreated before updateLeaf first runs, and used by getCategoryPath to join
     * the path segments.
     */
    private String separator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The table is added in code into this template container, which is also the view returned
        // to the fragment.
        mContainer = (ViewGroup) inflater.inflate(R.layout.atv_fragment_template, null);
        createTable(mContainer);

        return mContainer;
    }

    private void createDataSourceAndDelegate() {
        mLeafTableViewDataSource = new LeafTableViewDataSource();
        mLeafTableViewDelegate = new LeafTableViewDelegate();
    }

    private void createTable(ViewGroup view) {
        // The existing delegate and data source are reused when present, so creating the view
        // again keeps the same instances for as long as the fragment object lives.
        if (mLeafTableViewDelegate == null || mLeafTableViewDataSource == null) {
            createDataSourceAndDelegate();
        }

        mTableView = new ATableView(ATableView.ATableViewStyle.Grouped, getActivity());
        // getHeaderView also binds the header TextViews that updateLeaf writes to later.
        mTableView.addHeaderView(getHeaderView());
        mTableView.setDataSource(mLeafTableViewDataSource);
        mTableView.setDelegate(mLeafTableViewDelegate);
        view.addView(mTableView);
    }

    private View getHeaderView() {
        header = getActivity().getLayoutInflater().inflate(R.layout.syi_category_leaf, null);
        syiLeafTv = (TextView) header.findViewById(R.id.syi_leaf);
        syiLeafPathTv = (TextView) header.findViewById(R.id.syi_leaf_path);
        syiSelectLeaf = (Button) header.findViewById(R.id.syi_select_leaf);

        syiSelectLeaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the id of the currently selected category into the listing before moving
                // to the next step.
                getItemToList().setCategoryId(getSelectedCategory().getId());
                mSellFlowListener.onShowNextStep();
            }
        });

        return header;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        separator = getAbstractActivity().getString(R.string.syi_leaf_separator);

        // Runs after onCreateView has built the header. updateLeaf is public, so it can be called
        // again later to refresh the header.
        updateLeaf();
    }

    public void updateLeaf() {
        // When no category is selected, the header keeps whatever text its layout defines.
        Category leaf = getSelectedCategory();
        if (leaf != null) {
            syiLeafPathTv.setText(getCategoryPath(leaf));
            syiLeafTv.setText(leaf.getName());
        }
    }
    
    /**
     * Joins every entry of getPathFromRoot except the last one, then appends the category's own
     * name formatted with bold_str. For a path [Motors, Cars, Sedan] with cat Sedan, this gives
     * "Motors", separator, "Cars", separator, then bold "Sedan". Html.fromHtml turns that markup
     * into styled spans.
     */
    private Spanned getCategoryPath(Category cat){
        StringBuilder builder = new StringBuilder();

        Category parent;
        for(int i=0; i<cat.getPathFromRoot().length -1; i++){
            parent = cat.getPathFromRoot()[i];
            // The separator goes only between segments, so the text never starts with a separator.
            if(!StringUtils.isEmpty(builder.toString())){
                builder.append(separator);
            }
            builder.append(parent.getName());
        }
        // With a path of one element the builder is still empty here, so only the bold name is
        // produced.
        if(!StringUtils.isEmpty(builder.toString())){
            builder.append(separator);
        }
        
        builder.append(getString(R.string.bold_str, cat.getName()));
        
        return Html.fromHtml(builder.toString());
    }

    private class LeafTableViewDelegate extends ATableViewDelegate {
        @Override
        public void didSelectRowAtIndexPath(ATableView atableView, NSIndexPath nsIndexPath) {

            // Uses the country root category when the full motors flow is enabled, and the flow
            // listener's top category otherwise.
            String category = CountryConfig.getInstance().getRootCategoryId();
            if(!ApplicationController.getInstance().useFullSellMotorsFlow()) {
                category = mSellClassifiedsFlowListener.getTopCategoryId();
            }
            mSellFlowListener.onStartCategoryTreeFlow(category, (SellClassifiedsFlowActivity) getAbstractActivity());
        }
    }

    private class LeafTableViewDataSource extends ATableViewDataSource {
        private final String cellIdentifier = "cellIdentifier";

        /**
         * Reuses a dequeued cell when one is available. The disclosure indicator is set only on
         * new cells, while the label text is set on every call.
         */
        private ATableViewCell getOtherCell() {
            ATableViewCell cell = dequeueReusableCellWithIdentifier(cellIdentifier);
            if (cell == null) {
                cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, cellIdentifier, getActivity());
                cell.setAccessoryType(ATableViewCellAccessoryView.ATableViewCellAccessoryType.DisclosureIndicator);
            }

            cell.getTextLabel().setText(getString(R.string.syi_categories_other));

            return cell;
        }

        @Override
        public ATableViewCell cellForRowAtIndexPath(ATableView ATableView, NSIndexPath nsIndexPath) {
            return getOtherCell();
        }

        @Override
        public String titleForHeaderInSection(ATableView ATableView, int i) {
            // A null title means the single section has no header text.
            return null;
        }

        @Override
        public int numberOfRowsInSection(ATableView ATableView, int i) {
            return TABLE_DEFAULT_SETTING;
        }

        @Override
        public int numberOfSectionsInTableView(ATableView ATableView) {
            return TABLE_DEFAULT_SETTING;
        }
    }
}
