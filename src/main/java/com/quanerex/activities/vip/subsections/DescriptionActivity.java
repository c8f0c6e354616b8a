/*
 * Hosts the item description screen and picks its layout from the item's vertical. For the estate
 * and motors verticals it shows a two-tab pager, with attributes at position 0 and description at
 * 1. If the item from "EXTRA_ITEM" is not fully loaded, it requests the item through ItemService,
 * and the success callback replaces mItem and hands it to the attributes fragment. Other verticals
 * get a single DescriptionFragment placed in a plain content container. On back, the current item
 * is returned to the caller as the activity result.
 */
package com.quanerex.activities.vip.subsections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.api.ServiceManager;
import com.quanerex.api.items.ItemService;
import com.quanerex.api.items.ItemServiceInterface;
import com.quanerex.components.widgets.PagerSlidingTabStrip;
import com.quanerex.dto.item.Item;
import com.quanerex.util.ItemUtils;

public class DescriptionActivity extends AbstractActivity implements ItemServiceInterface {

	/**
	 * Number of pages
	 */
	private static final int NUM_PAGES = 2;

	/**
	 * Page of Description
	 */
	private static final int DESCRIPTION_PAGE = 1;

	/**
	 * Page of Attributes
	 */
	private static final int ATTRIBUTES_PAGE = 0;

	/**
	 * Tag for non-ViewPager fragment
	 */
	private static final String DESCRIPTION_FRAGMENT = "DESCRIPTION_FRAGMENT";

	/**
	 * The item.
	 */
	private Item mItem;

	/**
	 * The view pager
	 */
	private ViewPager mPager;

	/**
	 * The view pager adapter.
	 */
	private DescriptionPagerAdapter mAdapter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_description_viewpager);

		View content = getWindow().getDecorView().findViewById(
				android.R.id.content);
		content.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		setSideNavigationStatus(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(R.string.vip_description_title);

		// The item must be present in the intent, since its vertical decides the layout and a null
		// item would fail here.
		mItem = (Item) getIntent().getSerializableExtra("EXTRA_ITEM");
		setUpLayout(ItemUtils.getVerticalType(mItem.getVertical()));
	}

	private void setUpLayout(ItemUtils.VerticalType vertical) {
		// Both layouts live in the same content view, so each branch hides the parts that belong
		// to the other one.
		if (vertical == ItemUtils.VerticalType.VERTICAL_TYPE_ESTATE
				|| vertical == ItemUtils.VerticalType.VERTICAL_TYPE_MOTORS) {
			// set up view pager
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setVisibility(View.VISIBLE);
			mAdapter = new DescriptionPagerAdapter(getSupportFragmentManager());
			mPager.setAdapter(mAdapter);

			PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			tabs.setVisibility(View.VISIBLE);
			tabs.setViewPager(mPager);
			tabs.setIndicatorColor(getResources().getColor(
					R.color.drawer_select));

			findViewById(R.id.vip_description_content).setVisibility(View.GONE);

			// The pending check keeps a second ItemService request from starting while one for
			// this activity is still running.
			if (!mItem.isLoaded()
					&& !ServiceManager.getInstance().isServiceCallPendingForClass(
							this, ItemService.class)) {
				new ItemService().get(this,mItem);
			}

		} else {
			// set up fragment with just the description
			findViewById(R.id.pager).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.GONE);
			findViewById(R.id.vip_description_content).setVisibility(View.VISIBLE);
			replaceFragment(R.id.vip_description_content,
					getFragment(DescriptionFragment.class, DESCRIPTION_FRAGMENT),
					DESCRIPTION_FRAGMENT,
					null);
		}
	}
	
		

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// returning the item, which may have been reloaded here.
		Intent intent = new Intent(getApplicationContext(),DescriptionActivity.class);
		// The result carries mItem, which onItemLoaderSuccess may have replaced with the freshly
		// loaded copy, so the caller gets the newest item.
		intent.putExtra("EXTRA_ITEM", mItem);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quanerex.api.items.ItemServiceInterface#onItemLoaderSuccess(
	 * com.quanerex.dto.item.Item[])
	 */
	@Override
	public void onItemLoaderSuccess(Item[] items) {
		// Only the first element of the returned array is used.
		mItem = items[0];
		
		// For a FragmentStatePagerAdapter, instantiateItem returns the fragment already held for
		// position 0, or creates it through getItem. This is how the loaded item reaches the
		// attributes tab.
		AttrDescriptionFragment aFragment = (AttrDescriptionFragment) mAdapter.instantiateItem(mPager, ATTRIBUTES_PAGE);
		if (aFragment != null){
			aFragment.itemLoadedCallback(mItem);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quanerex.api.items.ItemServiceInterface#onItemLoaderFailure()
	 */
	@Override
	public void onItemLoaderFailure() {
		// A load failure puts the full-screen server error in place of the content.
		super.showFullscreenError(R.string.exception_server_error_reload, true);
	}
	
	@Override
	protected Runnable getErrorCallback() {

		// The returned action clears the error view and requests the item again with the current
		// mItem, so a retry goes through the same success and failure callbacks.
		return new Runnable() {

			@Override
			public void run() {
				
				removeErrorView();
				new ItemService().get(DescriptionActivity.this, mItem);				
			}

		};
	}

	/**
	 * Fragment Adapter
	 * 
	 */
	private class DescriptionPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Constructor
		 * 
		 * @param fm
		 *            the fragment manager.
		 */
		public DescriptionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int page) {
			AbstractFragment f;
			// Positions map to fragments through the same constants used for the titles. The null
			// default is not reached while getCount returns NUM_PAGES (2), because the pager then
			// asks only for positions 0 and 1.
			switch (page) {
			
			case ATTRIBUTES_PAGE:
				f = new AttrDescriptionFragment();
				break;
			case DESCRIPTION_PAGE:
				f = new DescriptionFragment();
				break;
			default:
				f = null;
				break;
				
			}
			return f;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// Fixed at two pages, matching the two cases handled in getItem and getPageTitle.
			return NUM_PAGES;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.support.v4.view.PagerAdapter#getPageTitle(int)
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title;
			// Titles come from string resources, and any other position falls back to the base
			// adapter's title.
			switch (position) {
			
			case ATTRIBUTES_PAGE:
				title = getString(R.string.vip_description_attributes);
				break;
			case DESCRIPTION_PAGE:
				title = getString(R.string.vip_description_description);
				break;
			default:
				title = super.getPageTitle(position);
				break;
			}

			return title;
		}
	}
}
