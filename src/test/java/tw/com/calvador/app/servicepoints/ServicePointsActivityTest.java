/*
 * Tests the service-points screen against a mocked GoogleMap, because Robolectric cannot render a
 * real map. The first test covers station markers, the fallback when location is denied, the fuel
 * filter and its tags, a marker tap opening the station card, the keyword length rule, the card's
 * details and the navigation intent. The second covers edge cases: a refused station request, a
 * service option keeping its check when its row is bound again, a search view detached and
 * reattached, and a fuel with no colour. renderer() collects every marker the screen adds into the
 * markers field, so the tests can count and tap them.
 */
package tw.com.calvador.app.servicepoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.findView;
import static tw.com.calvador.stub.SmileServerRule.tap;
import static tw.com.calvador.stub.SmileServerRule.viewWithText;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.mockito.ArgumentCaptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.OilStation;
import tw.com.calvador.app.model.entity.StationService;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class ServicePointsActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /**
     * Filled by the addMarker answer in renderer(); JUnit makes a new instance for each test, so
     * the list starts empty each time.
     */
    private final List<Marker> markers = new ArrayList<>();

    /** The map, its markers and the camera, as the maps renderer would hand them over. */
    private GoogleMap renderer() {
        // Both factories get mocks built with RETURNS_MOCKS, whose methods return further mocks
        // instead of null, so the screen's icon and camera calls get usable objects.
        BitmapDescriptorFactory.zza(mock(zzi.class, RETURNS_MOCKS));
        CameraUpdateFactory.zza(mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS));
        GoogleMap map = mock(GoogleMap.class);
        // Every addMarker call builds a Marker mock that reports the title and position from its
        // MarkerOptions and is recorded in markers.
        when(map.addMarker(any())).thenAnswer(add -> {
            MarkerOptions options = add.getArgument(0);
            Marker marker = mock(Marker.class);
            // A one-element array lets the two lambdas share the tag, so a value passed to setTag
            // comes back from getTag.
            Object[] tag = {null};
            doAnswer(set -> tag[0] = set.getArgument(0)).when(marker).setTag(any());
            when(marker.getTag()).thenAnswer(get -> tag[0]);
            when(marker.getTitle()).thenReturn(options.getTitle());
            when(marker.getPosition()).thenReturn(options.getPosition());
            markers.add(marker);
            return marker;
        });
        return map;
    }

    private static RecyclerView results(ServicePointsActivity screen) {
        return screen.findViewById(R.id.srv_point_result_list);
    }

    @Test
    public void stationsOnTheMapFiltersKeywordSearchAndTheStationCard() {
        stub.signInAndStartUp();
        ServicePointsActivity screen = Robolectric.buildActivity(ServicePointsActivity.class).setup().get();
        GoogleMap map = renderer();
        screen.onMapReady(map);
        // The screen adds one marker for each of the four stations the server returns.
        await(() -> markers.size() == 4);

        // no location permission: the map falls back to the default place
        screen.onRequestPermissionsResult(200, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Even with both permissions denied, the camera must be moved at least once, to the
        // default place.
        verify(map, atLeastOnce()).animateCamera(any());

        // fuel filter: 98, then OK searches
        tap(screen.findViewById(R.id.srv_point_btn_oil_opt));
        // The tap opens the fuel dialog, which is then the latest alert dialog.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> viewWithText(options.getWindow().getDecorView(), "98 無鉛") != null);
        ((CheckBox) viewWithText(options.getWindow().getDecorView(), "98 無鉛")).setChecked(true);
        tap(options.getButton(AlertDialog.BUTTON_POSITIVE));
        // The results list and its adapter may not exist until a search has run, hence the null
        // checks; two stations match 98.
        await(() -> results(screen) != null && results(screen).getAdapter() != null && results(screen).getAdapter().getItemCount() == 2);
        // One chosen fuel gives one tag on the screen.
        assertEquals(1, ((TagContainerLayout) screen.findViewById(R.id.srv_point_tags)).getChildCount());

        // an open station's marker, tapped: its card names its services
        ArgumentCaptor<GoogleMap.OnMarkerClickListener> tapMarker = ArgumentCaptor.forClass(GoogleMap.OnMarkerClickListener.class);
        // verify with no count requires exactly one registration, and the captor holds the
        // listener the screen set.
        verify(map).setOnMarkerClickListener(tapMarker.capture());
        // The first marker added is taken to be an open station offering a car wash.
        tapMarker.getValue().onMarkerClick(markers.get(0));
        await(() -> viewWithText(screen.findViewById(R.id.srv_point_station_info),
                screen.getString(R.string.srv_point_txt_service_item, "洗車")) != null);

        // 'clear all' keeps the dialog open with nothing checked
        tap(screen.findViewById(R.id.srv_point_btn_oil_opt));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> viewWithText(again.getWindow().getDecorView(), "98 無鉛") != null);
        // Reopening the dialog keeps the earlier choice checked.
        assertTrue(((CheckBox) viewWithText(again.getWindow().getDecorView(), "98 無鉛")).isChecked());
        tap(again.getButton(AlertDialog.BUTTON_NEGATIVE));
        // Clearing unchecks the box while the dialog stays up.
        await(() -> !((CheckBox) viewWithText(again.getWindow().getDecorView(), "98 無鉛")).isChecked());
        assertTrue(again.isShowing());
        // Dismissed so that later lookups of the latest dialog do not find this one.
        again.dismiss();

        // keyword search, at least two characters
        EditText keyword = (EditText) findView(screen.findViewById(R.id.srv_point_searchview), v -> v instanceof EditText);
        // One character is below the two-character minimum.
        keyword.setText("淡");
        // button3 is the search button inside the search view.
        tap(screen.findViewById(R.id.srv_point_searchview).findViewById(android.R.id.button3));
        // Too short a keyword shows the error text in a dialog instead of searching.
        assertEquals(screen.getString(R.string.srv_point_err_keyword), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        keyword.setText("淡水");
        tap(screen.findViewById(R.id.srv_point_searchview).findViewById(android.R.id.button3));
        // Waits for the adapter count and the laid-out children to agree on one result.
        await(() -> results(screen).getAdapter().getItemCount() == 1 && results(screen).getChildCount() == 1);
        assertEquals("淡水站", ((TextView) results(screen).getChildAt(0).findViewById(R.id.srv_sch_rs_station_name)).getText().toString());

        // the picked station's card and its navigation
        tap(results(screen).getChildAt(0));
        StationInfoView card = screen.findViewById(R.id.srv_point_station_info);
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("淡水站", ((TextView) card.findViewById(R.id.srv_stat_name)).getText().toString());
        // contains allows the phone number to be shown with other text around it.
        assertTrue(((TextView) card.findViewById(R.id.srv_stat_telephone)).getText().toString().contains("02-2620-0004"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.srv_stat_summary).getVisibility());
        Locale language = Locale.getDefault();
        // Under the German locale a formatted decimal would use a comma, so the tap checks that
        // the navigation URI is built with a dot.
        Locale.setDefault(Locale.GERMANY);
        tap(card.findViewById(R.id.srv_stat_address));
        // The previous default locale is restored right after the tap.
        Locale.setDefault(language);
        Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The navigation URI carries the station's coordinates and starts with latitude 25.1.
        assertTrue(navigate.getDataString().startsWith("google.navigation:q=25.1"));

        // no navigation app installed, then a card without a station: the taps start nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // test passes only if the card copes with a missing app.
        tap(card.findViewById(R.id.srv_stat_address));
        // A card cleared of its station is tapped again; it must not throw or start anything.
        card.setData(null);
        card.notifyDataChanged();
        tap(card.findViewById(R.id.srv_stat_address));
    }

    @Test
    public void aSingleServiceOptionGetsItsRowAndAFuelWithoutColourGetsThePlainTag() {
        stub.signInAndStartUp();
        // the station request refused: the filter opens empty
        stub.server.setMaintenance(true);
        // This screen is built while the server is in maintenance, so its station request is
        // refused.
        ServicePointsActivity refused = Robolectric.buildActivity(ServicePointsActivity.class).setup().get();
        tap(refused.findViewById(R.id.srv_point_btn_srv_opt));
        // The service dialog opens even with no options loaded.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Maintenance is switched off before the next screen is built.
        stub.server.setMaintenance(false);
        // another screen's result, with no data, passes by the location helper
        refused.onActivityResult(1, Activity.RESULT_CANCELED, null);

        // A single saved service gives the dialog exactly one option row.
        StationService wash = new StationService();
        wash.setId("洗車");
        wash.setName("洗車");
        // Saved before the screen is built, so the screen reads it from preferences.
        AppSharedPreferences.shared().saveStationServices(Collections.singletonList(wash));
        ServicePointsActivity screen = Robolectric.buildActivity(ServicePointsActivity.class).setup().get();
        screen.onMapReady(renderer());
        await(() -> markers.size() == 4);

        tap(screen.findViewById(R.id.srv_point_btn_srv_opt));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> viewWithText(options.getWindow().getDecorView(), "洗車") != null);
        // a checked option stays chosen when its row is bound again
        ((CheckBox) viewWithText(options.getWindow().getDecorView(), "洗車")).setChecked(true);
        ((RecyclerView) findView(options.getWindow().getDecorView(), v -> v instanceof RecyclerView)).getAdapter().notifyDataSetChanged();
        // After the rows are bound again, the option is still checked.
        await(() -> ((CheckBox) viewWithText(options.getWindow().getDecorView(), "洗車")).isChecked());
        // The choice is also recorded in the shared PointsDataHolder.
        assertTrue(PointsDataHolder.dataHolder().getServiceOptions().contains("洗車"));
        options.dismiss();

        // the search field, taken out of the screen and put back, still types and clears
        View search = screen.findViewById(R.id.srv_point_searchview);
        // The view is removed and added back at the same index, which detaches it from the window
        // and attaches it again.
        ViewGroup row = (ViewGroup) search.getParent();
        int at = row.indexOfChild(search);
        row.removeView(search);
        row.addView(search, at);
        EditText keyword = (EditText) findView(search, v -> v instanceof EditText);
        keyword.setText("淡水");
        // button2 of the search view clears the typed text.
        tap(search.findViewById(android.R.id.button2));
        assertEquals("", keyword.getText().toString());

        // A fuel given only an id and a name, with no colour, is set as the only fuel the holder
        // knows.
        OilInfo urea = new OilInfo();
        urea.setId("尿素");
        urea.setName("尿素");
        PointsDataHolder.dataHolder().setOilInfoSet(Collections.singletonList(urea));
        // A minimal station carrying just a name, one fuel type and its two coordinate fields.
        OilStation station = AppUtils.obtainDefaultGsonParser().fromJson(
                "{\"stnName\":\"測試站\",\"oilType\":[\"尿素\"],\"gpS_N\":\"25\",\"gpS_E\":\"121\"}", OilStation.class);
        // The card is built on its own, outside the screen's layout.
        StationInfoView card = new StationInfoView(screen);
        card.setData(station);
        card.notifyDataChanged();
        // The fuel with no colour still gets exactly one tag.
        assertEquals(1, ((TagContainerLayout) card.findViewById(R.id.srv_stat_oil_tags)).getChildCount());
    }
}
