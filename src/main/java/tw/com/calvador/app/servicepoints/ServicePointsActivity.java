/*
 * Shows fuel stations as markers on a Google Map and lets the user search them by keyword and by
 * selected service and oil options. onCreate builds the toolbar page, wires the option buttons and
 * search view, prepares the shared PointsDataHolder and asks for the map. onMapReady then sets the
 * map listeners, draws any stations already held and sends the first station request, whose
 * StationInitHandler fills the option lists and the holder and redraws the markers. A search sends
 * the keyword and option names to the API, sorts the answer by distance when a location is known
 * and lists it; picking a row makes that result the holder's stations and redraws the map with the
 * chosen station selected. Each marker's tag is its station's index in the holder's list, and
 * marker clicks and info-window closes use that index to find the station.
 */
package tw.com.calvador.app.servicepoints;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.model.SmileDatabase;
import tw.com.calvador.app.model.api.ApiSmileDataObserver;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.OilStation;
import tw.com.calvador.app.model.entity.ServicePointDataSet;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.StationService;
import tw.com.calvador.app.view.DashlineDivider;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.api.PicApiException;
import tw.net.zalratec.android.lib.java.app.LocationHelper;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * Registers itself for map readiness, location events, the my-location button, data-holder
 * condition changes, search requests and info-window closes, so all of these callbacks run on this
 * one instance and share its fields.
 */
public class ServicePointsActivity extends SmileStatusActivity implements OnMapReadyCallback
        , LocationHelper.OnLocationEventsListener, GoogleMap.OnMyLocationButtonClickListener
        , GoogleMap.OnMyLocationClickListener, PointsDataHolder.OnConditionChangedListener
        , OnRequestSearchListener, GoogleMap.OnInfoWindowCloseListener {

    private static final String SCREEN_NAME = "服務據點";
    /**
     * Fallback position as {latitude, longitude}; onCreate copies it into defaultLocation, which
     * distance and camera code use whenever loc is null.
     */
    private static final double[] DEFAULT_LOCATION = new double[] { 23.043639
            , 120.267886 };

    /**
     * Bundle keys for the title and address extras attached to defaultLocation and to each
     * reported device location.
     */
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_ADDRESS = "key_address";

    private SearchView searchView;
    private LinearLayout searchResultView;
    private StationInfoView stationInfoView;
    private Location defaultLocation;

    private FirebaseAnalytics analytics;
    private GoogleMap mMap;
    private List<Marker> mapMarkers = new CopyOnWriteArrayList<>();
    /**
     * The marker currently drawn with a selected icon, so the next click or info-window close
     * knows which icon to restore; set to null whenever markers are redrawn.
     */
    private Marker selectedMarker;

    // Empty until the station request answers, so the option buttons open an empty dialog before.
    private List<StationService> serviceOptions = new ArrayList<>();
    /**
     * Comes from the local oil database in the background step of the first station request, and
     * the same list is handed to PointsDataHolder.
     */
    private List<OilInfo> oilInofOptions = new ArrayList<>();
    /**
     * Rows of the result list; set by onSearched, set to null by dismissSearchResultView, and read
     * by position in SearchResultAdapter.
     */
    private List<OilStation> searchResult;

    /**
     * Latest device location, or null until LocationHelper reports one.
     */
    private Location loc;
    /**
     * Set once either location callback has fired, so onMapReady can repeat the camera move if the
     * location arrived before the map.
     */
    private boolean readyToLocate;
    /**
     * Extras attached to every reported location, replacing whatever extras that Location carried.
     */
    private Bundle myLocationInfo;
    private LocationHelper locationHelper = LocationHelper.obtain();
    /**
     * Serves both option buttons. Each click inflates a new dialog view, groups the current
     * options into rows of two, and shows the dialog with this activity as its
     * OnRequestSearchListener, so search requests from the dialog come back to this class.
     */
    private View.OnClickListener singleClickHandler = new OnView1ClickListener() {
        @Override
        public void on1Click(View v) {
            switch (v.getId()) {
                case R.id.srv_point_btn_srv_opt:
                    OptionsDialogView optionsDialogView1 = (OptionsDialogView) getLayoutInflater()
                            .inflate(R.layout.app_service_search_option_content, null);
                    List<StationService[]> dataSet1 = new ArrayList<>();
                    StationService[] s = null;

                    // pair the options two per row
                    for (StationService service : serviceOptions) {
                        // indexOf returns the first equal element, so the pairing assumes no
                        // duplicates in the list. Every even index after 0 reuses the array that
                        // was created when the last pair was closed. For 5 options the rows are
                        // [0,1], [2,3], [4,null]. For 4 options they are [0,1], [2,3], and the
                        // spare array is never added. One option is a row of its own; an empty
                        // list yields no rows.
                        int index = serviceOptions.indexOf(service);

                        // The first option opens a row; when it is the only option the row is
                        // added at once, because no odd index follows to close it.
                        if (index == 0) {
                            s = new StationService[2];
                            s[0] = service;
                            if (serviceOptions.size() == 1)
                                dataSet1.add(s);
                            continue;
                        }

                        // An odd index fills the second slot, closes the row and prepares an empty
                        // array for the next even index.
                        if (index % 2 != 0) {
                            s[1] = service;
                            dataSet1.add(s);
                            s = new StationService[2];
                            continue;
                        }

                        // An even index after 0 starts a row in the prepared array, and only the
                        // last option of an odd count adds this half-filled row, since nothing
                        // follows to close it.
                        if (index < serviceOptions.size()) {
                            s[0] = service;
                            if (index == serviceOptions.size() - 1)
                                dataSet1.add(s);
                        }
                    }

                    // The rows are set and the view refreshed before the dialog is shown, so it
                    // opens with the grouped options.
                    optionsDialogView1.setData(dataSet1);
                    optionsDialogView1.notifyDataChanged();
                    optionsDialogView1.setOnRequestSearchListener(ServicePointsActivity.this);
                    optionsDialogView1.showDialog(ServicePointsActivity.this, OptionsDialogView.TYPE_SERVICE);
                    break;
                case R.id.srv_point_btn_oil_opt:
                    OptionsDialogView optionsDialogView2 = (OptionsDialogView) getLayoutInflater()
                            .inflate(R.layout.app_service_search_option_content, null);
                    // Oil options are grouped the same way as the service options above: 3 options
                    // give rows [0,1] and [2,null], and a single option gives one row.
                    List<OilInfo[]> dataSet2 = new ArrayList<>();
                    OilInfo[] os = null;

                    // pair the options two per row
                    for (OilInfo oilInfo : oilInofOptions) {
                        int index = oilInofOptions.indexOf(oilInfo);

                        if (index == 0) {
                            os = new OilInfo[2];
                            os[0] = oilInfo;
                            if (oilInofOptions.size() == 1)
                                dataSet2.add(os);
                            continue;
                        }

                        if (index % 2 != 0) {
                            os[1] = oilInfo;
                            dataSet2.add(os);
                            os = new OilInfo[2];
                            continue;
                        }

                        if (index < oilInofOptions.size()) {
                            os[0] = oilInfo;
                            if (index == oilInofOptions.size() - 1)
                                dataSet2.add(os);
                        }
                    }

                    optionsDialogView2.setData(dataSet2);
                    optionsDialogView2.notifyDataChanged();
                    optionsDialogView2.setOnRequestSearchListener(ServicePointsActivity.this);
                    optionsDialogView2.showDialog(ServicePointsActivity.this, OptionsDialogView.TYPE_OIL_INFO);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics screen is recorded before super.onCreate, using the shared
        // FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);

        super.onCreate(savedInstanceState);

        // Registering the helper as a lifecycle observer lets it follow this activity's lifecycle;
        // onDestroy removes it again.
        getActivityHelper().addActivityLifecycleObserver(locationHelper);

        readyToLocate = false;

        // defaultLocation gets the fallback coordinates plus title and address extras under
        // KEY_TITLE and KEY_ADDRESS.
        defaultLocation = new Location("PIC");
        defaultLocation.setLatitude(DEFAULT_LOCATION[0]);
        defaultLocation.setLongitude(DEFAULT_LOCATION[1]);
        Bundle props = new Bundle();
        props.putString(KEY_TITLE, "範例公司");
        props.putString(KEY_ADDRESS, "範例市範例區範例路1號");
        defaultLocation.setExtras(props);

        // Only a title is stored; the location callbacks attach this bundle to each location they
        // receive.
        myLocationInfo = new Bundle();
        myLocationInfo.putString(KEY_TITLE, "我的位置");

        // Size and padding are taken from the action-bar button dimensions, and the padding is
        // applied to all four sides of the back icon.
        int size = AppUtils.getActionBarButtonSize(getApplicationContext());
        int padding = AppUtils.getActionBarButtonPadding(getApplicationContext());
        ToolBarLayout toolBarLayout = (ToolBarLayout)getLayoutInflater()
                .inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(toolBarLayout.getToolbar());
        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.srv_point_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(size)
                .setHomeIconPadding(new int[] { padding, padding, padding, padding })
                .setup(this);
        // The page layout is placed inside the toolbar layout, which becomes the content view, so
        // the findViewById calls below only find their views after this step.
        toolBarLayout.setContentView(R.layout.app_service_points_layout);
        setContentView(toolBarLayout);

        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the map
        // keeps its size while the user types in the search view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViewById(R.id.srv_point_btn_srv_opt).setOnClickListener(singleClickHandler);
        findViewById(R.id.srv_point_btn_oil_opt).setOnClickListener(singleClickHandler);
        searchResultView = findViewById(R.id.srv_point_result);
        searchView = findViewById(R.id.srv_point_searchview);
        searchView.setOnrequestSearchListener(this);
        stationInfoView = findViewById(R.id.srv_point_station_info);
        // init runs before dataHolder() is first used here and in later callbacks; onDestroy
        // removes the listener and calls destory.
        PointsDataHolder.init();
        PointsDataHolder.dataHolder().setOnConditionChangedListener(this);
        // The map arrives asynchronously; setup continues in onMapReady, including the first
        // station request.
        ensureMapFragment(R.id.srv_point_map).getMapAsync(this);
        // The location listener is set last; until one of its callbacks fires, loc stays null.
        locationHelper.setOnLocationEventsListener(this);
    }

    /**
     * 初始化 MapFragment
     *
     * @param containerId 套用的view id.
     */
    private SupportMapFragment ensureMapFragment(@IdRes int containerId) {
        // Reuses a SupportMapFragment already in the container, as after a configuration change,
        // and otherwise adds a new one with commitNow so it is attached before getMapAsync is
        // called on it.
        FragmentManager fm = getSupportFragmentManager();
        @SuppressWarnings("all")
        Fragment mapFragment = fm.findFragmentById(containerId);
        if(mapFragment instanceof SupportMapFragment) {
            return (SupportMapFragment) mapFragment;
        } else {
            SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction()
                    .replace(containerId, supportMapFragment)
                    .commitNow();
            return supportMapFragment;
        }
    }

    /**
     * Runs once the map is ready; every later map operation in this class checks mMap for null
     * because it is unset until then.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The my-location layer is enabled here only if both permissions are already granted;
        // otherwise onLocationPermissionAllow enables it later.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            setupMyLocationView();
        }
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        mMap.setOnMarkerClickListener(new MarkerClickHandler());
        mMap.setOnInfoWindowCloseListener(this);
        // Draws stations already held in the holder with nothing selected; updateMap does nothing
        // while the holder's list is empty.
        updateMap(null);

        // A location callback that came before the map had its camera move skipped because mMap
        // was null, so the move is repeated here, using defaultLocation when no fix was found.
        if(readyToLocate) moveMap(loc == null ? defaultLocation : loc);

        // The first, unfiltered station request; the progress bar is dismissed in
        // StationInitHandler's onResult or onError.
        SmileApiManager.shared().stationSearch(new StationInitHandler());
        showDataLoadingProgressBar();
    }

    private void setupMyLocationView() {
        // Does nothing until the map is ready and both permissions are granted; called from
        // onMapReady, onLocationPermissionAllow and onForwardToLocationSettings.
        if(mMap == null) return;

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Locating starts only while no location has been received; returning false lets the map
        // apply its default behaviour of moving to the user's position.
        if(loc == null) {
            locationHelper.startLocating();
        }

        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) { }

    @Override
    protected void onStart() {
        // The info-window close listener is detached in onStop and attached again here, so closes
        // while the activity is stopped do not reach onInfoWindowClose.
        super.onStart();

        if(mMap != null) mMap.setOnInfoWindowCloseListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true for results it handled itself; everything else goes to the
        // superclass.
        if(!locationHelper.onForResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        if(!locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        if(mMap != null) mMap.setOnInfoWindowCloseListener(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible search result list; only when nothing was hidden does the
        // activity close.
        if(!dismissSearchResultView())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The listeners set in onCreate are cleared and the shared holder destroyed, so these
        // sources stop calling into this activity once it is gone.
        findViewById(R.id.srv_point_btn_srv_opt).setOnClickListener(null);
        findViewById(R.id.srv_point_btn_oil_opt).setOnClickListener(null);
        searchView.setOnrequestSearchListener(null);
        locationHelper.setOnLocationEventsListener(null);
        getActivityHelper().removeActivityLifecycleObserver(locationHelper);
        PointsDataHolder.dataHolder().setOnConditionChangedListener(null);
        PointsDataHolder.destory();
        super.onDestroy();
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        // Only the selected marker gets its normal or suspended icon back; its tag is the station
        // index in the holder, set in updateMap.
        if(marker != null && selectedMarker != null
                && marker.getId().equals(selectedMarker.getId())) {
            int tag = (int)marker.getTag();
            OilStation station = PointsDataHolder.dataHolder().getOilStations().get(tag);

            if(station.isSuspending()) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_suspend_normal));

            } else {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_normal));
            }
        }

        // The selection is cleared for any marker's close, and an open station info panel
        // collapses.
        selectedMarker = null;

        if(stationInfoView != null && stationInfoView.isExpanding()) {
            stationInfoView.infoCollapse();
        }
    }

    @Override
    public void onKeywordClean() { /* do nothing */ }

    @Override
    public void onConditionChanged(PointsDataHolder holder) {
        // Rebuilds the tag strip from the holder's selected service names followed by its oil
        // names, e.g. two services and one oil give three tags in that order, and hides the strip
        // when both lists are empty.
        if(searchResultView == null) return;
        TagContainerLayout tagContainerLayout = searchResultView
                .findViewById(R.id.srv_point_tags);
        List<String> tags;
        List<String> srvOptNames = holder.getServiceOptions();
        List<String> oilOptNames = holder.getOilOptions();

        if(srvOptNames.isEmpty() && oilOptNames.isEmpty()) {
            tagContainerLayout.removeAllTags();
            tagContainerLayout.setVisibility(View.GONE);
        } else {
            tags = new ArrayList<>(srvOptNames.size() + oilOptNames.size());

            for(String opt : srvOptNames) {
                tags.add(opt);
            }

            for(String opt : oilOptNames) {
                tags.add(opt);
            }

            tagContainerLayout.removeAllTags();
            tagContainerLayout.setTags(tags);

            if(tagContainerLayout.getVisibility() != View.VISIBLE) {
                tagContainerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the first station request: the background step checks the response, fills distances
     * when a location is known and gathers the option lists from preferences and the local
     * database; onResult then installs them.
     */
    private class StationInitHandler extends ApiSmileDataObserver<SmileApiData<List<OilStation>>
            , ServicePointDataSet> {

        @Override
        protected ServicePointDataSet processApiDataInBackground(SmileApiData apiData)
                throws Exception {
            ServicePointDataSet dataSet = new ServicePointDataSet();

            // A null response and an unsuccessful one both end as PicApiException, the latter
            // carrying the API's return code and description, so both reach onError.
            if(apiData == null) {
                throw new PicApiException("No data of api response.");
            } else if(!apiData.isSuccessful()) {
                PicApiException exception = new PicApiException(apiData.getRetrunDesc());
                exception.setErrorCode(apiData.getReturnCode());
                throw exception;
            }

            List<OilStation> list = (List<OilStation>) apiData.getData();

            // Distances are filled only if loc is already known; otherwise a marker click computes
            // a station's distance once a location exists.
            if(loc != null) countDistancesOfStations(list);

            dataSet.setStationList(list);
            dataSet.setServiceOptList(AppSharedPreferences.shared().getStationServices());
            dataSet.setOilInfoList(SmileDatabase.shared().oilDao().getAll());
            return dataSet;
        }

        @Override
        public void onError(Throwable t) {
            dismissDataLoadingProgressBar();
            ErrorUtils.handleApiErrorFromReLoginCheck(ServicePointsActivity.this, t);
        }

        @Override
        protected void onResult(ServicePointDataSet dataSet) {
            if(dataSet != null) {
                // The option lists are replaced even when no stations came back; the map is
                // redrawn only for a non-empty station list, so an empty answer keeps the current
                // markers.
                serviceOptions = dataSet.getServiceOptList();
                oilInofOptions = dataSet.getOilInfoList();
                PointsDataHolder.dataHolder().setOilInfoSet(oilInofOptions);

                if(dataSet.getStationList() != null && !dataSet.getStationList().isEmpty()) {
                    PointsDataHolder.dataHolder().setOilStations(dataSet.getStationList());
                    updateMap(null);
                }
            }

            dismissDataLoadingProgressBar();
        }
    }

    /**
     * Highlights the clicked marker, restores the previous one, centres the camera and fills the
     * station info panel. Any exception thrown on the way makes it return false, so the map falls
     * back to its default click handling.
     */
    private class MarkerClickHandler implements GoogleMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            try {
                int tag;

                // The previous selection loses its info window and gets its normal icon back
                // before the new marker is highlighted.
                if(selectedMarker != null) {

                    if(selectedMarker.isInfoWindowShown()) {
                        selectedMarker.hideInfoWindow();
                    }

                    tag = (int) selectedMarker.getTag();
                    if (isPointSuspending(tag)) {
                        selectedMarker.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_map_mark_suspend_normal));
                    } else {
                        selectedMarker.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_map_mark_normal));
                    }
                }

                tag = (int) marker.getTag();

                if(isPointSuspending(tag)) {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_map_mark_suspend_selected));
                } else {
                    marker.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_map_mark_selected));
                }

                selectedMarker = marker;
                tag = (int) selectedMarker.getTag();
                // A LatLng move keeps the current zoom and animates over 400 ms.
                moveMap(selectedMarker.getPosition());

                if(!selectedMarker.isInfoWindowShown()) selectedMarker.showInfoWindow();

                List<OilStation> stations = PointsDataHolder.dataHolder().getOilStations();

                // The panel is filled only when the tag is a valid index into the holder's current
                // list.
                if(stationInfoView != null && stations != null && !stations.isEmpty()
                        && tag >= 0 && tag < stations.size()) {
                    OilStation station = stations.get(tag);

                    // A distance of zero or less counts as not yet computed and is filled on
                    // demand once a location exists.
                    if(station.getDistance() <= 0 && loc != null) {
                        countDistancesOfStation(station);
                    }

                    stationInfoView.setData(station);
                    stationInfoView.notifyDataChanged();
                    stationInfoView.infoExpand();
                }

                // Returning true consumes the click, so the map does not run its own centring and
                // info window; both were done above.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Looks up the station by the index that updateMap stored as the marker's tag.
         */
        private boolean isPointSuspending(int tag) {
            return PointsDataHolder.dataHolder()
                    .getOilStations().get(tag).isSuspending();
        }

    }

    /**
     * Moves to a Location always use zoom level 12.
     */
    private void moveMap(Location loc) {
        moveMap(new LatLng(loc.getLatitude(), loc.getLongitude()), 12);
    }

    /**
     * Passes -0.1 so the three-argument form keeps the current zoom.
     */
    private void moveMap(LatLng location) {
        moveMap(location, -0.1f);
    }

    /**
     * A zoom above -0.1 animates to that zoom; -0.1 or below animates only the position over 400
     * ms. A null map or position is ignored, which covers calls made before the map is ready.
     */
    private void moveMap(LatLng latLng, float zoom) {
        if(mMap != null && latLng != null) {

            if(zoom > -0.1f)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            else
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 400, null);
        }
    }

    /**
     * Redraws every station in the holder as a marker; with no map or an empty holder the map is
     * left as it is. When selectableLocation equals a station's coordinates, that marker is
     * selected through the click handler.
     */
    private void updateMap(double[] selectableLocation) {
        List<OilStation> list;

        if(mMap != null
                && !(list = PointsDataHolder.dataHolder().getOilStations()).isEmpty()) {
            // Clearing the map removes every marker, so the old selection reference is dropped
            // too.
            mMap.clear();
            mapMarkers.clear();
            selectedMarker = null;

            final int size = list.size();
            for(int i = 0; i < size; i++) {
                final OilStation info = list.get(i);
                double latitude = info.getLatitude();
                double longitude = info.getLongitude();

                // isAvailableGeo passes anything within ±180, so a latitude, and its missing
                // marker 91, is held to ±90.
                if(Math.abs(latitude) > 90 || !OilStation.isAvailableGeo(longitude))
                    continue;

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(latitude, longitude))
                        .title(info.getStationName());

                if(info.isSuspending())
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_map_mark_suspend_normal));
                else
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_map_mark_normal));

                Marker marker = mMap.addMarker(markerOptions);
                // The tag is the index in the full holder list, counting skipped stations, so
                // get(tag) on the holder finds the right station.
                marker.setTag(i);

                // Exact double comparison works here because onSelectSearchResultItem passes the
                // coordinates of an item from the same list now held by the holder.
                if(selectableLocation != null && selectableLocation[0] == latitude
                        && selectableLocation[1] == longitude) {
                    // A new handler instance is enough since it keeps no state of its own; it
                    // reads and sets selectedMarker on the activity.
                    new MarkerClickHandler().onMarkerClick(marker);
                }
            }
        }
    }

    /**
     * Searches with the selected options and whatever words are in the search view; the
     * two-character rule of keyword searches is not applied here.
     */
    @Override
    public void onRequestOptionSearch() {
        doSearching(PointsDataHolder.dataHolder().getServiceOptions()
                , PointsDataHolder.dataHolder().getOilOptions()
                , searchView.getSearchWords()
        );
    }

    @Override
    public void onRequestKeywordSearch(String keyword) {
        // An empty keyword or one shorter than two characters shows an error dialog instead of
        // searching.
        if(!TextUtils.isEmpty(keyword) && keyword.length() >= 2) {
            doSearching(PointsDataHolder.dataHolder().getServiceOptions()
                    , PointsDataHolder.dataHolder().getOilOptions()
                    , searchView.getSearchWords()
            );

        } else {
            AlertDialogUtils.showErrorDialog(this, getString(R.string.srv_point_err_keyword));
        }

    }

    /**
     * Shows the progress bar and sends the search; the background step returns null when the
     * payload is missing, which onSearched reports as no results.
     */
    private void doSearching(List<String> srvOptNames, List<String> oilOptNames, String kws) {
        showDataLoadingProgressBar();
        SmileApiManager.shared().stationSearch(kws, srvOptNames, oilOptNames
                , new SimpleRxObserver<SmileApiData<List<OilStation>>, List<OilStation>>() {

                    @Override
                    protected List<OilStation> processApiDataInBackground(SmileApiData<List<OilStation>> data)
                            throws Exception {
                        if(data == null || data.getData() == null) return null;

                        List<OilStation> list = data.getData();

                        // With a known location each station gets a distance and the list is
                        // sorted nearest first, e.g. 3.2, 0.8, 1.5 becomes 0.8, 1.5, 3.2; without
                        // one the API order is kept.
                        if(loc != null) {
                            countDistancesOfStations(list);
                            Collections.sort(list, new Comparator<OilStation>() {
                                @Override
                                public int compare(OilStation o1, OilStation o2) {
                                    return o1.getDistance() < o2.getDistance()
                                            ? -1
                                            : o1.getDistance() > o2.getDistance()
                                                ? 1
                                                : 0;
                                }
                            });
                        }

                        return list;
                    }

                    @Override
                    public void onError(Throwable t) {
                        dismissDataLoadingProgressBar();
                        ErrorUtils.handleApiErrorFromReLoginCheck(ServicePointsActivity.this, t);
                    }

                    @Override
                    protected void onResult(List<OilStation> oilStations) {
                        dismissDataLoadingProgressBar();
                        onSearched(oilStations);
                    }
                });
    }

    /**
     * A null list is skipped; each station's distance is set in place.
     */
    private void countDistancesOfStations(List<OilStation> list) {
        if(list != null) {
            for (OilStation station : list) {
                countDistancesOfStation(station);
            }
        }
    }

    /**
     * Uses defaultLocation when loc is null, though both callers in this class check loc first.
     */
    private void countDistancesOfStation(OilStation station) {
        Location location = loc == null ? defaultLocation : loc;
        station.setDistance(AppUtils.getDistanceBetween2Points(location.getLatitude()
                , location.getLongitude(), station.getLatitude(), station.getLongitude()));
    }

    /**
     * Empties the result list and hides the panel; returns true only if the panel was visible,
     * which onBackPressed uses to decide whether to close the activity.
     */
    private boolean dismissSearchResultView() {
        if(searchResultView != null) {
            RecyclerView recyclerView = searchResultView
                    .findViewById(R.id.srv_point_result_list);

            if(recyclerView != null) {
                // searchResult is set to null before the refresh so the adapter reports zero rows.
                searchResult = null;

                if(recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
            }

            if(searchResultView.getVisibility() == View.VISIBLE) {
                searchResultView.setVisibility(View.GONE);
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the result for the adapter, then either reports no results or sets up and shows the
     * list.
     */
    private void onSearched(List<OilStation> result) {
        searchResult = result;
        // A null or empty result hides the panel and shows a not-found error dialog.
        if(result == null || result.isEmpty()) {

            if(searchResultView != null) searchResultView.setVisibility(View.GONE);
            AlertDialogUtils.showErrorDialog(this, "查無任何服務據點！");
        } else if(searchResultView != null) {
            RecyclerView recyclerView = searchResultView
                    .findViewById(R.id.srv_point_result_list);

            if(recyclerView.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
            }

            if(recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new SearchResultAdapter());
                int color = ContextCompat.getColor(getApplicationContext(), R.color.gray7);
                // The divider is 5 dp converted to pixels, e.g. 15 px on a screen with density 3.
                int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5
                        , getResources().getDisplayMetrics());
                recyclerView.addItemDecoration(new DashlineDivider(color, height));
            }

            searchResultView.setVisibility(View.VISIBLE);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Ignores a null item; otherwise the chosen station is selected on a map that now shows only
     * the search result.
     */
    private void onSelectSearchResultItem(OilStation item) {
        if(item != null) {
            // The holder takes the full search result, so marker tags index into that list; this
            // must happen before dismissSearchResultView sets searchResult to null.
            PointsDataHolder.dataHolder().clearOilStations();
            PointsDataHolder.dataHolder().setOilStations(searchResult);
            updateMap(new double[] { item.getLatitude(), item.getLongitude() });
            // Hides the list before the camera moves to the chosen station, keeping the current
            // zoom.
            dismissSearchResultView();
            moveMap(new LatLng(item.getLatitude(), item.getLongitude()));
        }
    }

    @Override
    public void onLocationPermissionAllow() {
        setupMyLocationView();
    }

    /**
     * Without permission the camera shows the fallback point at zoom 12.
     */
    @Override
    public void onLocationPermissionDeny() {
        moveMap(defaultLocation);
    }

    /**
     * Locating starts, and the my-location layer is enabled, only when the helper reports location
     * settings enabled.
     */
    @Override
    public void onForwardToLocationSettings() {
        if(locationHelper != null && locationHelper.isSettingsEnabled()) {
            locationHelper.startLocating();

            if (mMap != null) {
                setupMyLocationView();
            }
        }
    }

    @Override
    public void onCancelToLocationSettings() {
        moveMap(defaultLocation);
    }

    /**
     * Stores the cached fix and centres on it, or on the fallback point when there is none.
     */
    @Override
    public void onTheLastKnownLocation(Location theLastLocation) {
        readyToLocate = true;
        loc = theLastLocation;

        if(loc == null)
            moveMap(defaultLocation);
        else {
            loc.setExtras(myLocationInfo);
            moveMap(loc);
        }

    }

    /**
     * Stores the fresh fix; readyToLocate lets onMapReady repeat the camera move if the map was
     * not yet ready.
     */
    @Override
    public void onCurrentLocation(Location currentLocation) {
        readyToLocate = true;
        loc = currentLocation;

        // With no fix an error dialog is shown and the markers are redrawn; with a fix the camera
        // centres on it and an open info panel is refreshed.
        if(loc == null) {
            AlertDialogUtils.showErrorDialog(this, getString(R.string.srv_point_err_locating));
            updateMap(null);
        } else {
            loc.setExtras(myLocationInfo);
            moveMap(loc);

            if(stationInfoView != null && stationInfoView.isExpanding())
                stationInfoView.notifyDataChanged();
        }
    }

    /**
     * Holds the name, suspended flag, address and distance views of one result row.
     */
    private static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView flagView;
        private TextView addressView;
        private TextView distanceView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.srv_sch_rs_station_name);
            flagView = itemView.findViewById(R.id.srv_sch_rs_suspend_flag);
            addressView = itemView.findViewById(R.id.srv_sch_rs_address);
            distanceView = itemView.findViewById(R.id.srv_sch_rs_distance);
        }
    }

    /**
     * Binds searchResult rows and handles row clicks itself; each row's position is stored under
     * R.id.tag_id for onClick.
     */
    private class SearchResultAdapter
            extends RecyclerView.Adapter<SearchResultViewHolder>
            implements View.OnClickListener {

        @Override
        public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = getLayoutInflater().inflate(R.layout.app_service_search_rs_item
                    , parent, false);
            return new SearchResultViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(SearchResultViewHolder holder, int position) {
            OilStation station = searchResult.get(position);
            boolean isSuspending = station.isSuspending();
            int color;

            // Suspended stations are greyed out and show the flag, others use the normal colours;
            // both branches set every view because rows are recycled.
            if(isSuspending) {
                color = ContextCompat.getColor(getApplicationContext(), R.color.gray8);
                holder.nameView.setTextColor(color);
                holder.addressView.setTextColor(color);
                holder.distanceView.setTextColor(color);
                holder.flagView.setVisibility(View.VISIBLE);

            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(getApplicationContext()
                        , R.color.green2));
                holder.addressView.setTextColor(ContextCompat.getColor(getApplicationContext()
                        , R.color.gray3));
                holder.distanceView.setTextColor(ContextCompat.getColor(getApplicationContext()
                        , R.color.yellow2));
                holder.flagView.setVisibility(View.GONE);
            }

            String formatedDistance = null;
            // Distance is shown only when positive; otherwise the view is emptied and hidden so a
            // recycled row does not keep an old value.
            if(station.getDistance() > 0) {
                formatedDistance = AppUtils.formatDistance(station.getDistance());
            }

            holder.nameView.setText(station.getStationName());
            holder.addressView.setText(station.getAddress());

            if(formatedDistance != null) {
                holder.distanceView.setText(formatedDistance);
                holder.distanceView.setVisibility(View.VISIBLE);
            } else {
                holder.distanceView.setText("");
                holder.distanceView.setVisibility(View.GONE);
            }

            // The listener and position tag are set on every bind, so a recycled row points at its
            // current position.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(R.id.tag_id, position);
        }

        @Override
        public int getItemCount() {
            return searchResult == null ? 0 : searchResult.size();
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored at bind time, selects that station, then removes this
            // row's listener until the row is bound again.
            int position = (int) v.getTag(R.id.tag_id);
            onSelectSearchResultItem(searchResult.get(position));
            v.setOnClickListener(null);
        }

    }
}
