/*
 * Renders the horizontal carousel of related items. For a loading entry, getView returns the
 * inherited loadingRow. For any other entry it inflates a row or reuses a recycled one, keeps the
 * row's child views in a ViewHolder stored as the row's tag, and then calls bindItem. bindItem
 * fills in the thumbnail, the title and a price text picked by a three-way rule.
 */
package com.quanerex.activities.vip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.adapters.MLBaseAdapter;
import com.quanerex.components.widgets.MLImageView;
import com.quanerex.dto.generic.BuyingMode;
import com.quanerex.dto.generic.ListItem;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CurrenciesService;

import it.sephiroth.android.library.widget.AbsHListView;

import org.springframework.util.StringUtils;

/**
 * Adapter for the carousel related-items list. Creates views for every item and renders their info.
 */
public class CarouselItemsListAdapter extends MLBaseAdapter<Item> {

    public CarouselItemsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createLoadingRow() {
        // The loading row is inflated from its own layout with no parent and marked not clickable,
        // so it can sit at the end of the carousel without acting as an item.
        View loadingRow = inflater.inflate(R.layout.item_carousel_more_items, null);
        loadingRow.setClickable(Boolean.FALSE);
        return loadingRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItem i = listItems.get(position);

        // A loading entry at any position gets the single inherited loadingRow view as it is. That
        // view carries no ViewHolder tag.
        if (i.isLoadingRow()) {
            return loadingRow;
        } else {

            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_carousel_row, null);
                // The value -2 is WRAP_CONTENT for both width and height. The row is inflated
                // without a parent, so its layout params are set here using the horizontal list's
                // own params type.
                convertView.setLayoutParams(new AbsHListView.LayoutParams(-2, -2));
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row reuses the holder attached as its tag when it was first inflated,
                // so the child lookups in createViewHolder run once per row view.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            bindItem(viewHolder, i);
            return convertView;
        }
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.holder = (RelativeLayout) convertView.findViewById(R.id.holder);
        holder.image = (MLImageView) convertView.findViewById(R.id.row_item_image);
        holder.title = (TextView) convertView.findViewById(R.id.row_item_title);
        holder.price = (TextView) convertView.findViewById(R.id.row_item_price);
        convertView.setTag(holder);
        return holder;
    }

    protected void bindItem(ViewHolder holder, ListItem listItem) {
        Item i = (Item) listItem;
        holder.image.loadImage(i.getThumbnail(), context);
        holder.title.setText(i.getTitle());

        String formattedPrice;

        // The price needs both a non-blank currency id and a non-null price to be formatted.
        // Failing that, a classified listing (buying mode compared case-insensitively) shows the
        // "price not defined" text. Anything else gets an empty string, which also clears any
        // price left over from a recycled row. For example, currency "" with price 100 falls
        // through to the classified check.
        if (StringUtils.hasText(i.getCurrencyId()) && i.getPrice() != null) {
            formattedPrice = CurrenciesService.formatPrice(i);
        } else if (BuyingMode.CLASSIFIED.toString().equalsIgnoreCase(i.getBuyingMode())) {
            formattedPrice = context.getString(R.string.item_list_price_not_defined);
        } else {
            formattedPrice = "";
        }

        holder.price.setText(formattedPrice);
    }

    static class ViewHolder {
        RelativeLayout holder;
        MLImageView image;
        TextView price;
        TextView title;
    }
}
