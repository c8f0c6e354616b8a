package com.quanerex.components.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quanerex.R;
import com.quanerex.util.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * View that loads images
 * attr forceDimension, set to true to force a 3:4 height for portrait screens or half the height otherwise
 *
 */
public class MLImageView extends ImageView {
	private boolean forceDimension = false;

    public MLImageView(Context context) {
        super(context, null);
    }

    public MLImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// forceDimension is read from the MLImagePager styleable, index 1. The one-argument
		// constructor always leaves it false.
		TypedArray customAttributes = context.obtainStyledAttributes(attrs, R.styleable.MLImagePager);
		forceDimension = customAttributes.getBoolean(1, false);
		customAttributes.recycle();
    }

	public MLImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray customAttributes = context.obtainStyledAttributes(attrs, R.styleable.MLImagePager);
		forceDimension = customAttributes.getBoolean(1, false);
		customAttributes.recycle();
	}

    /**
     * Load images from an http url or a local file path
     */
    public void loadImage(String image, Context context) {
        // A null or empty string loads the no_pic_p placeholder.
        if (!StringUtils.isEmpty(image)) {
        	String scheme = Uri.parse(image).getScheme();
        	// Only the schemes "http" and "https" are loaded as a URL. Any other string is opened as
        	// a local file.
        	if("http".equals(scheme) || "https".equals(scheme)) {
        		Picasso.with(context).load(image).into(this);
        	} else {
        		int width = getResources().getDisplayMetrics().widthPixels;
        		int height = getResources().getDisplayMetrics().heightPixels;
        		// Local files are scaled to fit a square of the shorter screen side. For example,
        		// 1080x1920 gives a 1080x1080 bound, and centerInside keeps the aspect ratio.
        		int size = Math.min(width, height);
        		Picasso.with(context).load(new File(image)).resize(size, size).centerInside().noFade().into(this);
        	}
        } else {
            Picasso.with(context).load(R.drawable.no_pic_p).into(this);
        }
    }

	/**
	 * Load images from an http url or a local file path, skipping the memory cache
	 */
	public void loadImageSkippingCache(String image, Context context) {
        // With a null context nothing is loaded and the current image stays.
        if (context != null) {
            if (!StringUtils.isEmpty(image)) {
                String scheme = Uri.parse(image).getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    Picasso.with(context).load(image).skipMemoryCache().into(this);
                } else {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int size = Math.min(width, height);
                    Picasso.with(context).load(new File(image)).resize(size, size).centerInside().skipMemoryCache().into(this);
                }
            } else {
                Picasso.with(context).load(R.drawable.no_pic_p).skipMemoryCache().into(this);
            }
        }
	}

	/**
	 * Allow to load and use a custom transformation
	 * @param image the url or the path of the image
	 */
	public void loadImage(String image, Context context, Transformation transformation) {
		if (!StringUtils.isEmpty(image)) {
			// Here the string goes to Picasso unchanged, whatever its scheme.
			Picasso.with(context).load(image).transform(transformation).into(this);
		} else {
			Picasso.with(context).load(R.drawable.no_pic_p).into(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (forceDimension) {
			Point windowsSize = BitmapUtils.getDisplaySize(getContext());

			int windowsWidth = windowsSize.x;
			int windowsHeight = windowsSize.y;

			// Portrait uses height = width * 3/4, so 1080 wide gives 810. Landscape uses half the
			// height, so 1080 high gives 540.
			if (windowsHeight > windowsWidth) {
				windowsHeight = (int) (windowsWidth / (4f/3f));
			} else {
				windowsHeight = (int) (windowsHeight * 0.5f);
			}

			// EXACTLY overrides whatever height the parent offered. The width spec is passed
			// through unchanged.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(windowsHeight, MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
