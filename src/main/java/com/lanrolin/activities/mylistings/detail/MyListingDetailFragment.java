/*
 * Renders one listing into the layout it inflates: show picks a panel from the listing status and
 * then fills title, picture, price, publication number and end time from the Item. mInfoWindow
 * holds the inflated root and every helper looks its views up there, so show relies on
 * onCreateView having run first. Each of the four panel methods leaves exactly one of item_info,
 * item_info_no_free and item_info_no_item visible.
 */
package com.lanrolin.activities.mylistings.detail;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autoplaza.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.components.widgets.MLImageView;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CurrenciesService;
import com.quanerex.util.DateUtils;

import org.springframework.util.StringUtils;

public class MyListingDetailFragment extends AbstractFragment implements MyListingDetailListener{

    private static final String TAG = MyListingDetailFragment.class.getSimpleName();
    /**
     * Root view from onCreateView; null before inflation.
     */
    private View mInfoWindow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInfoWindow = inflater.inflate(R.layout.my_listing_detail_fragment, container, false);
        return mInfoWindow;
    }

    @Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void show(Item item) {
        // A status outside the four checked changes nothing on screen.
        if(item != null){
            // Both pre-publication statuses share the pending panel, but only pending_approval
            // shows a publication number.
            if("not_yet_active".equals(item.getStatus()) || "pending_approval".equals(item.getStatus())) {
                setItemPendingLayout();
                setItemInfoLayout(item);
            } else if ("active".equals(item.getStatus())){
                setItemActiveLayout();
                setItemInfoLayout(item);
            } else if ("closed".equals(item.getStatus())){
                setItemClosedLayout();
            }
        }else{
            // A null Item, as sent for an empty result or a missing saved state, shows the no-item
            // panel.
            setNoItemLayout();
        }
    }


    private void setItemInfoLayout(Item item){
        setUpTitle(item);
        setupPicture(item);
        setUpPrice(item);
        setNumberPrePublication(item);

        // The end time is set only when a stop time exists; otherwise the field keeps its previous
        // text.
        if(item.getStopTime() != null)
            setUpDuration(item);
    }

    private void setNumberPrePublication(Item item) {
        TextView title = (TextView) mInfoWindow.findViewById(R.id.row_item_id);
        if("pending_approval".equals(item.getStatus())) {
            // With id 42 the text is the publication string followed by " #42".
            title.setText(getActivity().getApplicationContext().getString(R.string.publication) + " #" + item.getId());
            title.setVisibility(View.VISIBLE);
        }else{
            title.setVisibility(View.GONE);
        }
    }

    private void setUpTitle(Item item){
        TextView title = (TextView) mInfoWindow.findViewById(R.id.row_item_title);
        title.setText(item.getTitle());
    }

    private void setUpDuration(Item item){
        TextView finish = (TextView) mInfoWindow.findViewById(R.id.row_item_status_finish);
        // The stop time goes in as epoch milliseconds and DateUtils formats it with the "active"
        // key.
        DateUtils dateUtils = new DateUtils(item.getStopTime().getTime(), getActivity());
        String dateText = dateUtils.getTime("active");
        finish.setText(dateText);
    }

    private void setupPicture(Item item){
        MLImageView itemImage = (MLImageView) mInfoWindow.findViewById(R.id.row_item_image);
        itemImage.loadImage(getPicture(item), getActivity());
    }

    private String getPicture(Item item){
        // First picture, or null when the array is empty; loadImage receives that value as is.
        return item.getPictures().length > 0 ? item.getPictures()[0] : null;
    }

    protected void setUpPrice(Item item){
        TextView price = (TextView) mInfoWindow.findViewById(R.id.row_item_price);

        // hasText rejects null, empty and whitespace-only ids, so a currency of " " with a price
        // still gets the not-defined text.
        if (StringUtils.hasText(item.getCurrencyId()) && item.getPrice() != null) {
            String formatedPrice = CurrenciesService.formatPrice(item);
            price.setText(formatedPrice);
        }else{
            price.setText(R.string.item_list_price_not_defined_motors);
            // Visibility is forced on only in this branch; the formatted branch keeps whatever
            // visibility the view already had.
            price.setVisibility(View.VISIBLE);
        }
    }

    private void setItemPendingLayout(){
        mInfoWindow.findViewById(R.id.item_info).setVisibility(View.VISIBLE);
        mInfoWindow.findViewById(R.id.holder).setClickable(false);
        mInfoWindow.findViewById(R.id.status_layout_pending).setVisibility(View.VISIBLE);
        mInfoWindow.findViewById(R.id.status_layout_active).setVisibility(View.GONE);
        mInfoWindow.findViewById(R.id.item_info_no_free).setVisibility(View.GONE);
        mInfoWindow.findViewById(R.id.item_info_no_item).setVisibility(View.GONE);
    }

    private void setItemActiveLayout(){
        mInfoWindow.findViewById(R.id.item_info).setVisibility(View.VISIBLE);
        mInfoWindow.findViewById(R.id.holder).setClickable(true);
        mInfoWindow.findViewById(R.id.status_layout_active).setVisibility(View.VISIBLE);
        mInfoWindow.findViewById(R.id.status_layout_pending).setVisibility(View.GONE);
        mInfoWindow.findViewById(R.id.item_info_no_free).setVisibility(View.GONE);
        mInfoWindow.findViewById(R.id.item_info_no_item).setVisibility(View.GONE);
    }

    private void setItemClosedLayout(){
        // Holder and the status_layout views are left untouched here and in setNoItemLayout.
        mInfoWindow.findViewById(R.id.item_info_no_free).setVisibility(View.VISIBLE);
        mInfoWindow.findViewById(R.id.item_info).setVisibility(View.GONE);
        mInfoWindow.findViewById(R.id.item_info_no_item).setVisibility(View.GONE);
    }

    private void setNoItemLayout(){
        mInfoWindow.findViewById(R.id.item_info_no_item).setVisibility(View.VISIBLE);
        mInfoWindow.findViewById(R.id.item_info).setVisibility(View.GONE);
        mInfoWindow.findViewById(R.id.item_info_no_free).setVisibility(View.GONE);
    }
}
