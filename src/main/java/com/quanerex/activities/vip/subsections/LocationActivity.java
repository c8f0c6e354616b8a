package com.quanerex.activities.vip.subsections;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.quanerex.R;
import com.quanerex.dto.item.Item;
import com.quanerex.tracking.GAWrapper;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a map centred on the item's location with one marker and a directions option.
 */
public class LocationActivity extends MapActivity {

	/**
	 * The item.
	 */
	private Item mItem;

	/**
	 * The map view.
	 */
	private MapView mapView;

	/**
	 * The itemized overlay.
	 */
	private ItemizedOverlay mItemizedOverlay;

	/**
	 * The current location zoom.
	 */
	private static final int MAP_ZOOM_LEVEL = 18;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_location);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		mItem = (Item) getIntent().getSerializableExtra(
				"EXTRA_ITEM");

		// used to display map.
		mapView = (MapView) findViewById(R.id.mapview);
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable marker = getResources().getDrawable(R.drawable.vip_map);
		mItemizedOverlay = new ItemizedOverlay(marker, mapView);
		mapOverlays.add(mItemizedOverlay);

		// Add a location marker
		int latMicroDegrees = (int) ((double) mItem.getLocation().getLatitude() * 1e6);
		int longMicroDegrees = (int) ((double) mItem.getLocation()
				.getLongitude() * 1e6);

		GeoPoint geoPoint = new GeoPoint(latMicroDegrees, longMicroDegrees);
		// The marker title is the address line and the subtitle is the city name.
		centerLocation(geoPoint, mItem.getLocation().getAddressLine(), mItem
				.getLocation().getCity().getName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics
		GAWrapper.sendScreenHit("/VIP/ITEM/MAP/", null);
	}

	/**
	 * Function to determine if the class must show routes.
	 * 
	 * @return true if routes must be shown, false otherwise.
	 */
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is drawn on this map.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.location_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Directions open an external maps URL with the item's coordinates as destination. Every
		// other item, including home/up, goes back.
		case R.id.location_menu_route:
			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?f=d&daddr="
							+ mItem.getLocation().getLatitude() + ","
							+ mItem.getLocation().getLongitude()));
			startActivity(intent);
			break;
		default:
			onBackPressed();
			break;
		}

		return true;
	}

	/**
	 * Center location.
	 * 
	 * @param centerGeoPoint
	 *            the center of the map.
	 * @param title
	 *            the title for the location.
	 * @param subTitle
	 *            the subtitle for the location
	 */
	private void centerLocation(GeoPoint centerGeoPoint, String title,
			String subTitle) {
		mapView.getController().setCenter(centerGeoPoint);
		// Zoom level 18 is a close street-level view.
		mapView.getController().setZoom(MAP_ZOOM_LEVEL);

		OverlayItem overlayItem = new OverlayItem(centerGeoPoint, title,
				subTitle);
		mItemizedOverlay.addOverlay(overlayItem);
	}

	private final class ItemizedOverlay extends
			BalloonItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
			// boundCenter anchors the marker's centre on the point.
			super(boundCenter(defaultMarker), mapView);
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate() must run after each change to the list so the overlay re-reads size() and
			// createItem().
			populate();

			// Ensure we show the balloon for just-added
			// items.
			onTap(mOverlays.size() - 1);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
	}
}
