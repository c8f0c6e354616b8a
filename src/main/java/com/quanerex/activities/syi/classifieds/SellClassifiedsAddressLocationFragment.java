/*
 * Lets the user pick one of the located addresses, or "none", from a list shown next to a map, and
 * writes the chosen coordinates onto the listing. mAddresses is shared by the table data source,
 * the delegate and the map code. The choice is kept in each AddressLocation's selected flag, and
 * row taps rewrite the flags so that at most one is set. The map arrives asynchronously:
 * onMapReady stores it, adds the markers and positions the camera. The MapView receives the
 * fragment's lifecycle callbacks. Continue copies the selected coordinates, or 0.0 when nothing is
 * selected, and advances the flow.
 */
package com.quanerex.activities.syi.classifieds;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanerex.R;
import com.quanerex.activities.syi.cross.AbstractCrossSellFragment;
import com.quanerex.dto.syi.classifieds.AddressLocation;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

public class SellClassifiedsAddressLocationFragment extends AbstractCrossSellFragment implements View.OnClickListener, OnMapReadyCallback {

    MapView mMapView;
    GoogleMap mMap;
    
    /**
     * Each entry gets a row, followed by one trailing "none" row. A row index equal to the array
     * length means "none".
     */
    AddressLocation[] mAddresses;

    TextView mNoMapShown;
    
    ATableView mTableView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syi_address_location, null);
        
        mNoMapShown = (TextView) view.findViewById(R.id.no_map_shown);
        
        // Read once per view creation. Row taps set the selected flags on these objects.
        mAddresses = mSellClassifiedsFlowListener.getLocatedAddresses();

        mMapView = (MapView) view.findViewById(R.id.address_location_map);
        // MapView needs the fragment's lifecycle calls forwarded to it, starting with onCreate and
        // the saved state, so it can restore its own state.
        mMapView.onCreate(savedInstanceState);
        // The map is delivered later to onMapReady, and mMap stays null until then.
        mMapView.getMapAsync(this);

        Button button = (Button) view.findViewById(android.R.id.button1);
        button.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Initializes the Maps SDK before map helpers such as CameraUpdateFactory are used.
        MapsInitializer.initialize(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself, mirroring onResume, which resumes the
        // fragment first.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the address container already exists in the inflated layout.
        setupTableView();
    }
    
    private void setupMap() {
        // Called from onMapReady, so mMap is already set when the markers and camera are applied.
        if (mMapView != null) {
            addMapMarkers();
            updateMap();
        }
    }

    private void setupTableView() {
        mTableView = new ATableView(ATableView.ATableViewStyle.Plain, getActivity());
        mTableView.setSeparatorColor(getResources().getColor(R.color.light_background_gray));
        mTableView.setSeparatorStyle(ATableViewCell.ATableViewCellSeparatorStyle.None);

        AddressLocationDataSource controlDataSource = new AddressLocationDataSource();
        mTableView.setDataSource(controlDataSource);

        AddressLocationDelegate controlDelegate = new AddressLocationDelegate();
        mTableView.setDelegate(controlDelegate);

        FrameLayout container = (FrameLayout) findViewById(R.id.address_locations_container);

        container.addView(mTableView);
    }

    @Override
    public void onClick(View v) {
        // When several entries are flagged, the last one wins. With none flagged, 0.0/0.0 is
        // written, the same values the address line step uses to mean "not located".
        boolean isLocationSelected = false;
        AddressLocation selectedLocation = null;
        double latitude;
        double longitude;
        for (AddressLocation location : mAddresses) {
            if(location.isSelected()) {
                selectedLocation = location;
            }
        }
        if(selectedLocation != null) {
            isLocationSelected = true;
        }
        
        latitude = isLocationSelected ? selectedLocation.getLatitude() : 0.0;
        longitude = isLocationSelected ? selectedLocation.getLongitude() : 0.0;
        mSellClassifiedsFlowListener.getItemToList().getLocation().setLatitude(latitude);
        mSellClassifiedsFlowListener.getItemToList().getLocation().setLongitude(longitude);
        
        mSellClassifiedsFlowListener.onShowNextStep();
    }

    private class AddressLocationDelegate extends ATableViewDelegate {

        @Override
        public void didSelectRowAtIndexPath(ATableView atableView, NSIndexPath nsIndexPath) {
            // With 3 addresses, rows 0 to 2 are addresses and row 3 is "none". Tapping row 3
            // clears every flag, while tapping row 1 sets index 1 and clears all others.
            if (nsIndexPath.getRow() == mAddresses.length) { 
                //if last row clicked, interpret users choice as "None of them"
                clearSelections();
            }else{
                //select clicked row
                mAddresses[nsIndexPath.getRow()].setSelected(true);
                for (int i = 0; i < mAddresses.length; i++) {
                    if (i != nsIndexPath.getRow()) {
                        //clear other rows
                        mAddresses[i].setSelected(false);
                    }
                }
            }
            // Re-centres the map on the new choice; reloadData then redraws the checkmarks.
            updateMap();
            mTableView.reloadData();
        }
    }

    private class AddressLocationDataSource extends ATableViewDataSource {

        @Override
        public ATableViewCell cellForRowAtIndexPath(ATableView atableView, NSIndexPath nsIndexPath) {
            // A new cell is built on every call; no dequeued cells are reused.
            ATableViewCell cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, "ADDRESS_CELL", getActivity());
            ATableViewCellAccessoryView.ATableViewCellAccessoryType accessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;
            if(nsIndexPath.getRow() == mAddresses.length) {
                //last row, append none selected option
                String noneText = getResources().getQuantityString(R.plurals.syi_classifieds_no_location_found, mAddresses.length);
                cell.getTextLabel().setText(noneText);
                // The "none" row is checked exactly when no address is flagged, so a single
                // checkmark shows while at most one flag is set.
                if(!isLocationSelected()) {
                    accessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.Checkmark;
                }
            }else{
                AddressLocation location = mAddresses[nsIndexPath.getRow()];

                cell.getTextLabel().setText(location.getAddressLine());
                if(location.isSelected()) {
                    accessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.Checkmark;
                }
            }

            cell.setAccessoryType(accessoryType);

            return cell;
        }

        @Override
        public int numberOfRowsInSection(ATableView atableView, int i) {
            // The extra row is the "none" option. An empty array still produces that one row.
            return mAddresses.length + 1;
        }
    }

    private void addMapMarkers() {
        for (AddressLocation location : mAddresses) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            // One marker per address, added once when the map is ready. A later selection moves
            // the camera but leaves the markers unchanged.
            mMap.addMarker(new MarkerOptions().position(latLng));
        }
    }
    
    private void updateMap() {
        //map starts on first address, unless one of the found is selected
        LatLng latLng = null;
        // Centres on the selected address when there is one, otherwise on the first address. With
        // no addresses the camera is not moved. The zoom level is 16.
        if(isLocationSelected()) {
            for (AddressLocation location : mAddresses) {
                if(location.isSelected()) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        }else if (mAddresses.length > 0){
            latLng = new LatLng(mAddresses[0].getLatitude(), mAddresses[0].getLongitude());
        }

        if (latLng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
        
        // Gestures and zoom controls are enabled and the "no map" notice is hidden only while an
        // address is selected; otherwise the map stays a static preview.
        mMap.getUiSettings().setAllGesturesEnabled(isLocationSelected());
        mMap.getUiSettings().setZoomControlsEnabled(isLocationSelected());
        
        mNoMapShown.setVisibility(isLocationSelected() ? View.GONE : View.VISIBLE);
    }
    
    private void clearSelections() {
        for (AddressLocation location : mAddresses) {
            location.setSelected(false);
        }
    }
    
    /**
     * Scans every entry and returns true if any selected flag is set.
     */
    private boolean isLocationSelected() {
        boolean locationSelected = false;
        for (AddressLocation location : mAddresses) {
            if(location.isSelected()) {
                locationSelected = true;
            }
        }
        return locationSelected;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setupMap();
    }
}
