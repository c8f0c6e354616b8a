package com.quanerex.adapters.syi;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanerex.activities.syi.CustomGallery;
import com.quanerex.activities.syi.MultipleSelectionGalleryActivity;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Square picture cells of the device gallery with an optional multiple selection. It is
 * Serializable so the activity can keep the selection across recreation; for that reason it holds
 * no context and takes it from the parent view.
 */
public class MultipleSelectionGalleryAdapter extends BaseAdapter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<CustomGallery> mItems = new ArrayList<CustomGallery>();
    /**
     * Kept in selection order, which is the order the pictures are returned in.
     */
    private final ArrayList<CustomGallery> mSelected = new ArrayList<CustomGallery>();
    private boolean mMultiplePick;
    /**
     * 0 or less means no limit.
     */
    private int mMaxQuantitySelection;

    public MultipleSelectionGalleryAdapter(MultipleSelectionGalleryActivity activity) {
        super();
    }

    public void addAll(ArrayList<CustomGallery> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setMultiplePick(boolean multiplePick) {
        mMultiplePick = multiplePick;
    }

    public void setMaxQuantitySelection(int maxQuantitySelection) {
        mMaxQuantitySelection = maxQuantitySelection;
    }

    public ArrayList<CustomGallery> getSelected() {
        return new ArrayList<CustomGallery>(mSelected);
    }

    /**
     * Toggles the selection of the picture at position and updates its cell. A new selection is
     * ignored once the limit is reached.
     */
    public void changeSelection(View view, int position) {
        CustomGallery item = mItems.get(position);
        if (mSelected.contains(item)) {
            mSelected.remove(item);
        } else if (mMaxQuantitySelection <= 0 || mSelected.size() < mMaxQuantitySelection) {
            mSelected.add(item);
        }
        ((CheckBox) view.getTag()).setChecked(mSelected.contains(item));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CustomGallery getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            Context context = parent.getContext();
            cell = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Square cells: the height follows the column width.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Clicks belong to the grid, so the check box only shows the state.
            CheckBox check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            cell.setTag(check);
        }
        CustomGallery item = mItems.get(position);
        Picasso.with(parent.getContext()).load(Uri.parse(item.sdcardPath)).fit().centerCrop()
                .into((ImageView) cell.getChildAt(0));
        CheckBox check = (CheckBox) cell.getTag();
        check.setVisibility(mMultiplePick ? View.VISIBLE : View.GONE);
        check.setChecked(mSelected.contains(item));
        return cell;
    }
}
