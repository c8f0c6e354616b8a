/*
 * Lets the user pick a category from the tree held by CategoriesTreeHandler, shown as an indented
 * list with one checkbox row per node. Tapping a row selects it. A SearchItemsAsyncTask for that
 * category then starts, unless a request is pending, the same category was tapped again, or
 * isCategoryParentOf(initialCategory, tapped) holds. The task reports back through the
 * SearchItemsAsyncTaskInterface methods: setSearchResult merges the result into the tree, then
 * loadSearchResults or onSearchFailed clears the pending request and redraws.
 * subcatRequestCategory is the shared state: it blocks new requests and marks the row that shows a
 * progress bar. Apply returns OK with the search information and the tree; back restores the
 * initial selection and returns CANCELED with the tree.
 */
package com.quanerex.activities.filters;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.search.SearchItemsAsyncTask;
import com.quanerex.business.search.CategoriesTreeHandler;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.tasks.shared.SearchItemsAsyncTaskInterface;

import java.util.ArrayList;

public class SearchFiltersCategoriesActivity extends AbstractActivity implements
        SearchItemsAsyncTaskInterface {

    /**
     * The filter id that isFromOfficialStore compares against.
     */
    public static final String OFFICIAL_STORE_ID = "official_store_id";
    private CategoriesTreeHandler treeHandler;
    private SearchInformation searchInformation;
    private Category initialCategory; // the one passed on searchInformation
    /**
     * One node per category from treeHandler.getAllNodes, in that order; list positions in the
     * adapter and the click listener index into it.
     */
    private ArrayList<SearchCategoryNode> nodes;
    private SearchCategoriesAdapter listAdapter;
    /**
     * Set in requestSubcategories and cleared in loadSearchResults and onSearchFailed. While it is
     * non-null, taps start no other request.
     */
    private Category subcatRequestCategory; // request for subcategories in
                                            // progress

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.apply_only_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case R.id.apply_only_menu_ok:
            Intent i = new Intent();
            // The current category is taken from the tree at apply time, so every tap made since
            // is in the result.
            searchInformation.setCurrentCategory(treeHandler
                    .getSelectedNode());
            i.putExtra("EXTRA_SEARCH_INFORMATION",
                    searchInformation);
            i.putExtra("EXTRA_TREE_HANDLER", treeHandler);
            setResult(RESULT_OK, i);

            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * Replaces the list instead of editing it, keeping each category's depth for indenting. It
     * runs again after a successful search, once the tree may hold more nodes.
     */
    private void updateCategoriesNodeList() {
        nodes = new ArrayList<SearchCategoryNode>();
        Category nodesArray[] = treeHandler.getAllNodes();
        for (int i = 0; i < nodesArray.length; i++) {
            Category current = nodesArray[i];
            SearchCategoryNode auxNode = new SearchCategoryNode(
                    current.getDepth(), current);
            nodes.add(auxNode);
        }
    }

    private void setupListView() {
        // Nodes must exist before the adapter is set, because getCount reads nodes.size().
        updateCategoriesNodeList();
        ListView filtersListView = (ListView) findViewById(R.id.search_filters_filter_values_listview);
        filtersListView.setOnItemClickListener(new SearchCategoryItemClickListener());
        listAdapter = new SearchCategoriesAdapter();
        filtersListView.setAdapter(listAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_filters_filter_values);
        setActionBarTitle(R.string.search_filters_category_text);
        setSideNavigationStatus(false);

        Intent i = getIntent();
        searchInformation = (SearchInformation) i
                .getSerializableExtra("EXTRA_SEARCH_INFORMATION");
        treeHandler = (CategoriesTreeHandler) i
                .getSerializableExtra("EXTRA_TREE_HANDLER");
        // Read once from the intent, then used by back and by the request guard in the click
        // listener.
        initialCategory = searchInformation.getCurrentCategory();
        setupListView();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // Back discards the taps by resetting the tree's selection to the initial category. The
        // handler is still returned because the caller reads it on cancel too.
        treeHandler.setSelectedNode(initialCategory);
        i.putExtra("EXTRA_TREE_HANDLER", treeHandler);
        setResult(RESULT_CANCELED, i);
        super.onBackPressed();
    }

    /**
     * The new search carries only the query, the tapped category and, if the first search had one,
     * the official store filter; no other filter is kept. The pending category is set before
     * execute, so rows redrawn at once show the progress bar and further taps are blocked.
     */
    private void requestSubcategories(Category category) {
        // Create a search
        SearchInformation newSearchInformation = new SearchInformation();
        newSearchInformation.setQuery(searchInformation.getQuery()); // maintain
                                                                     // query
        newSearchInformation.setCurrentCategory(category);
        // If the initial search contains a select official store filter, we
        // maintain it
        Filter officialStoreFilter = getOfficialStoreFilterFromSearch();
        if (officialStoreFilter != null) {
            Filter[] newFilters = new Filter[1];
            newFilters[0] = officialStoreFilter;
            newSearchInformation.setFilters(newFilters);
        }
        subcatRequestCategory = category;
        // Perform the search and have this activity handle the result
        SearchItemsAsyncTask task = new SearchItemsAsyncTask(this,
                newSearchInformation);
        task.execute(new Bundle[0]);
    }

    /**
     * Obtain the filter from the initial search that selects an official store.
     * 
     * @return if found, the official store filter, null otherwise
     */
    private Filter getOfficialStoreFilterFromSearch() {
        // Returns the first match; null when the search has no filters or none matches.
        Filter officialStoreFilter = null;
        if (searchInformation.getFilters() != null) {
            for (Filter filter : searchInformation.getFilters()) {
                if (isFromOfficialStore(filter)) {
                    officialStoreFilter = filter;
                    break;
                }
            }
        }
        return officialStoreFilter;
    }

    private boolean isFromOfficialStore(Filter filter) {
        // Matches on id alone, whatever the filter's selected value is.
        return filter.getId().equals(OFFICIAL_STORE_ID);
    }

    /** SearchItemsAsyncTaskInterface */
    @Override
    public void setSearchResult(SearchInformation searchInformation) {
        // The selection is read before fillWithSearchInformation and written back to both the tree
        // and the new search information afterwards, so the category the user last tapped stays
        // selected. The activity's searchInformation becomes the task's result, and apply returns
        // that object, not the one from the intent.
        Category lastCategorySelected = treeHandler.getSelectedNode(); // maintain
                                                                       // selected
                                                                       // category
        this.searchInformation = searchInformation;
        treeHandler.fillWithSearchInformation(searchInformation,
                this.searchInformation.getCurrentCategory());
        this.searchInformation.setCurrentCategory(lastCategorySelected);
        treeHandler.setSelectedNode(lastCategorySelected);
    }

    @Override
    public void loadSearchResults() {
        // Nodes are rebuilt and the pending request cleared before the redraw, so getView sees the
        // new rows and no progress bar.
        updateCategoriesNodeList();
        subcatRequestCategory = null;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchFailed() {
        // Clears the pending request so that a later tap can ask again; the nodes stay as they
        // were.
        subcatRequestCategory = null;
        listAdapter.notifyDataSetChanged();
    }

    /** Listeners */
    private class SearchCategoryItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            // The selection always moves to the tapped row, even when no request starts. Example:
            // while A is loading, tapping B selects B without a request; when A's result arrives,
            // setSearchResult reads B as the selection and keeps it.
            SearchCategoryNode clickedNode = nodes.get(position);
            Category newSelectedCat = clickedNode.getCategory();
            boolean sameSelectedCategory = false;
            CategoriesTreeHandler tree = treeHandler;
            Category oldSelectedCategory = tree.getSelectedNode();
            // Categories are compared by id here. A null old selection counts as a different
            // category.
            if (oldSelectedCategory != null
                    && newSelectedCat.getId().equals(
                            oldSelectedCategory.getId())) {
                sameSelectedCategory = true;
            }
            tree.setSelectedNode(newSelectedCat);
            if (subcatRequestCategory == null
                    && sameSelectedCategory == false
                    && !CategoriesTreeHandler.isCategoryParentOf(
                            initialCategory, newSelectedCat)) {
                requestSubcategories(newSelectedCat);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /** List adapter */

    private class SearchCategoriesAdapter extends BaseAdapter {
        /**
         * Indent per depth level. The code passes it as dp to applyDimension: depth 2 gives 40 dp,
         * which is 60 px at density 1.5.
         */
        private static final int CATEGORY_ROW_INDENT_MULTIPLIER_IN_PX = 20;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view; // to return this view
            SearchCategoryNode currentNode = nodes.get(position);
            Category currentCategory = currentNode.getCategory();
            final ViewHolder holder;
            if (convertView == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(
                        R.layout.filters_async_checked_row, null);
                holder = new ViewHolder();
                holder.textview = (TextView) view
                        .findViewById(R.id.filters_async_checked_row_name);
                holder.checkbox = (CheckBox) view
                        .findViewById(R.id.filters_async_checked_row_checkbox);
                holder.progressbar = (ProgressBar) view
                        .findViewById(R.id.filters_async_checked_row_progressbar);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CategoriesTreeHandler tree = treeHandler;
            String selectedCategoryId = tree.getSelectedNode().getId();
            holder.textview.setText(currentCategory.getName());
            // The listener is cleared before setChecked, so checking a recycled row cannot fire a
            // listener its checkbox may still carry.
            holder.checkbox.setOnCheckedChangeListener(null);
            // A row is checked when its id equals the id of the tree's selected node.
            boolean isSelectedCategory = (selectedCategoryId
                    .equals(currentCategory.getId()));
            holder.checkbox.setChecked(isSelectedCategory);
            // progress is only shown for the category whose subcategories
            // are being requested
            holder.progressbar.setVisibility(View.GONE);
            if (subcatRequestCategory != null
                    && subcatRequestCategory.equals(currentCategory)) {
                holder.progressbar.setVisibility(View.VISIBLE);
            }
            // We change leftMargin of the text so as it is indented with
            // respect other categories
            int categoryIdentationInPixels = currentNode.getDepth()
                    * CATEGORY_ROW_INDENT_MULTIPLIER_IN_PX;
            float pixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, categoryIdentationInPixels,
                    getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.textview
                    .getLayoutParams();
            // The dp value is rounded to whole pixels for the margin.
            lp.leftMargin = Math.round(pixels);
            holder.textview.setLayoutParams(lp);
            return view;
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item id.
            return position;
        }

        private class ViewHolder {
            protected TextView textview;
            protected CheckBox checkbox;
            protected ProgressBar progressbar;
        }
    }

    /**
     * Pairs a category with its depth, copied from getDepth when the node list was built.
     */
    private class SearchCategoryNode {
        private Category category;
        private int depth;

        public SearchCategoryNode(int depth, Category category) {
            this.depth = depth;
            this.category = category;
        }

        public int getDepth() {
            return this.depth;
        }

        public Category getCategory() {
            return this.category;
        }
    }

}
