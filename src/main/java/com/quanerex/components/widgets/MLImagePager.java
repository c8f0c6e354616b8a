package com.quanerex.components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quanerex.R;
import com.quanerex.util.BitmapUtils;

/**
 * Swipeable pictures, one MLImageView per page, with a loading state. Without pictures a single
 * placeholder page is shown. A click listener set on the pager is called with the pager itself
 * when a page is tapped.
 */
public class MLImagePager extends FrameLayout {

    private final ViewPager mPager;
    private final ProgressBar mProgressBar;
    /**
     * Styleable MLImagePager index 1, as MLImageView reads it: size from the screen.
     */
    private final boolean mScreenSize;
    private String[] mPictures;
    private OnClickListener mOnClickListener;

    private final OnClickListener mPageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(MLImagePager.this);
            }
        }
    };

    public MLImagePager(Context context) {
        this(context, null);
    }

    public MLImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray customAttributes = context.obtainStyledAttributes(attrs, R.styleable.MLImagePager);
        mScreenSize = customAttributes.getBoolean(1, false);
        customAttributes.recycle();
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Loading until the first setUpGallery.
        showLoading();
    }

    /**
     * Shows the pictures starting at selectedPicture. A null or empty array shows the placeholder.
     * The pages are plain views, so the fragment manager is not used.
     */
    public void setUpGallery(FragmentManager fragmentManager, String[] pictures, int selectedPicture) {
        mPictures = pictures;
        mPager.setAdapter(new PicturesAdapter());
        mPager.setCurrentItem(selectedPicture, false);
        mProgressBar.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the pictures, keeping their space, and shows a progress bar until the next
     * setUpGallery.
     */
    public void showLoading() {
        mPager.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public int getCurrentPicture() {
        return mPager.getCurrentItem();
    }

    public void setCurrentPicture(int position) {
        mPager.setCurrentItem(position, false);
    }

    /**
     * The pages take the clicks, so the listener is kept here and called from them.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Sized from the screen when asked to, and also when the height is not exact, because a
     * ViewPager has no height of its own: 3/4 of the width in portrait, half the height in
     * landscape.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScreenSize || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            Point size = BitmapUtils.getDisplaySize(getContext());
            int height = size.y > size.x ? (int) (size.x * 0.75f) : (int) (size.y * 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class PicturesAdapter extends PagerAdapter {

        private boolean hasPictures() {
            return mPictures != null && mPictures.length > 0;
        }

        @Override
        public int getCount() {
            return hasPictures() ? mPictures.length : 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MLImageView image = new MLImageView(getContext());
            // A null picture loads the no-picture placeholder.
            image.loadImage(hasPictures() ? mPictures[position] : null, getContext());
            image.setOnClickListener(mPageClickListener);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
