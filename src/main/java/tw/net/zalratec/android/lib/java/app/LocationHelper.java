/*
 * Runs a host Activity or Fragment through getting the device location with Google Play services:
 * permission check, then a location settings check, then the last known location, then location
 * updates. Lifecycle callbacks drive it: create stores the host, start calls startLocating, stop
 * removes updates and destroy drops the references. The host must also forward onActivityResult to
 * onForResult and permission results to onRequestPermissionsResult. Results and decisions reach
 * the app through OnLocationEventsListener. Whether locationClient exists and the flags
 * settingsEnabled and locationPermissionDeny decide which step startLocating resumes from.
 */
package tw.net.zalratec.android.lib.java.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class LocationHelper
    implements OnCompleteListener<LocationSettingsResponse>,
    UIComponentHelper.ActivityLifecycleObserver, UIComponentHelper.FragmentLifecycleObserver {
  /**
   * Request codes used for the permission dialog and the settings resolution; the two forwarding
   * methods return true only for their own code.
   */
  private static final short REQ_LOCATION_PERMISSION = 200;
  private static final short REQ_LOCATION_SETTINGS_CHECK = 201;

  /**
   * False by default: the updates stop after the first location delivered.
   */
  private boolean alwaysLocationUpdate;

  private Activity activity;
  private Fragment fragment;

  /**
   * Set once permission is refused; nothing in this class clears it, so later start callbacks no
   * longer call startLocating.
   */
  private boolean locationPermissionDeny;
  /**
   * Keeps the settings resolution dialog from being launched again while one is open; onForResult
   * clears it.
   */
  private boolean isResolvableShowing;
  /**
   * Stays null until the settings check has passed and doRequestTheLastLocation has run;
   * startLocating uses null to restart from the permission check.
   */
  private FusedLocationProviderClient locationClient;
  /**
   * Starts true; set false when the settings cannot be satisfied or the user cancels the
   * resolution, which blocks doRequestCurrentLocation and keeps removeLocationUpdateCallback from
   * running.
   */
  private boolean settingsEnabled = true;
  private Location currentLocation;
  private OnLocationEventsListener eventsListener;
  private LocationSettingsStates locSettingsStates;

  /**
   * The same callback instance serves every update request, so retryCount carries over between
   * requests until a location arrives or the limit is reached.
   */
  private LocationCallback locUpdateCallback = new LocationCallback() {
    private int retryCount;
    @Override
    public void onLocationResult(LocationResult locResult) {
      if (locResult != null) {
        List<Location> locList = locResult.getLocations();
        if (!(locList == null || locList.isEmpty())) {
          currentLocation = locList.get(0);
          // In one-shot mode the updates are removed after the first location, so they must be
          // requested again to get a new one.
          if (!alwaysLocationUpdate) {
            locationClient.removeLocationUpdates(this);
          }
          if (eventsListener != null) {
            eventsListener.onCurrentLocation(currentLocation);
          }
          retryCount = 0;
        } else {
          // An empty location list also counts as a retry and requests updates again.
          ++retryCount;
          doRequestCurrentLocation();
        }
        return;
      }

      // 無法取得位置時，在重試次數內重新要求
      if (retryCount < 3) {
        // Example: three null results in a row raise retryCount to 1, 2 and 3 with a new request
        // each time; the fourth resets it to 0 and no further request is made.
        ++retryCount;
        doRequestCurrentLocation();
      } else {
        retryCount = 0;
      }
    }
  };

  /**
   * Instances come only from obtain.
   */
  private LocationHelper () { }

  public static final LocationHelper obtain () {
    return new LocationHelper();
  }

  /**
   * 設定是否要持續不斷的更新位置資訊，預設為僅更新一次。
   * @param isALAU 是否持續更新
   */
  public void setAlwaysLocationUpdate(boolean isALAU) {
    alwaysLocationUpdate = isALAU;
  }

  public final void setOnLocationEventsListener(OnLocationEventsListener listener) {
    eventsListener = listener;
  }

  public final Location getCurrentLocation() {
    return currentLocation;
  }

  /**
   * Stores the host used for permission checks and dialogs; where both an Activity and a Fragment
   * are set, the Activity is used. One of them must be set before startLocating, or
   * fragment.getActivity() is called on null.
   */
  @Override
  public final void onFragmentCreate(@NonNull Fragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onActivityCreate(@NonNull Activity activity) {
    this.activity = activity;
  }

  /**
   * Restarts locating on each start unless permission was refused.
   */
  @Override
  public final void onActivityStart(@NonNull Activity activity) {
    if (!locationPermissionDeny) {
      startLocating();
    }
  }

  @Override
  public final void onFragmentStart(@NonNull Fragment fragment) {
    if (!locationPermissionDeny) {
      startLocating();
    }
  }

  @Override
  public void onActivityPause(@NonNull Activity activity) {
  }

  @Override
  public void onActivityResume(@NonNull Activity activity) {
  }

  /**
   * Stops updates while the host is not visible; the next start requests them again if needed.
   */
  @Override
  public void onActivityStop(@NonNull Activity activity) {
    removeLocationUpdateCallback();
  }

  /**
   * After this the helper holds no host, so a create callback must run again before it is started.
   */
  @Override
  public void onActivityDestory(@NonNull Activity activity) {
    destoryResource();
  }

  @Override
  public void onFragmentPause(@NonNull Fragment fragment) {
  }

  @Override
  public void onFragmentResume(@NonNull Fragment fragment) {
  }

  @Override
  public void onFragmentStop(@NonNull Fragment fragment) {
    removeLocationUpdateCallback();
  }

  @Override
  public void onFragmentDestory(@NonNull Fragment fragment) {
    destoryResource();
  }

  /**
   * Handles the result of the settings resolution dialog launched in onComplete and returns true
   * only for that request.
   */
  public final boolean onForResult(int requestCode, int resultCode, Intent data) {
    boolean result = false;

    // The returned states are discarded; a result without data carries none.
    if (data != null) {
      LocationSettingsStates.fromIntent(data);
    }
    switch (requestCode) {
      case REQ_LOCATION_SETTINGS_CHECK:
        result = true;
      {
        // On OK the system location settings screen is opened; settingsEnabled stays false, so the
        // next startLocating, for instance on the host's next start, runs the settings check again
        // and sets it true on success.
        if (resultCode == Activity.RESULT_OK) {
          if (eventsListener != null) {
            eventsListener.onForwardToLocationSettings();
          }
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

          if (activity != null) {
            activity.startActivity(intent);
          } else if (fragment != null) {
            fragment.startActivity(intent);
          }
        } else if (resultCode == Activity.RESULT_CANCELED) {
          // On cancel, locating continues with the last known location only;
          // doRequestCurrentLocation then does nothing while settingsEnabled is false.
          settingsEnabled = false;
          if (eventsListener != null) {
            eventsListener.onCancelToLocationSettings();
          }
          doRequestTheLastLocation();
        }
      }
        // Cleared for any result code, so a later settings failure can show the dialog again.
        isResolvableShowing = false;
      break;
    }

    return result;
  }

  /**
   * Handles the answer to the permission request from doLocationPermissionDetect and returns true
   * only for that request code.
   */
  public final boolean onRequestPermissionsResult(int reqCode, @NonNull String[] perms,
      @NonNull int[] grantResults) {
    boolean result = false;
    switch (reqCode) {
      case REQ_LOCATION_PERMISSION:
        result = true;
        // Length 2 matches the two permissions requested; an empty array, as from a cancelled
        // dialog, takes the deny branch.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
          if (eventsListener != null) {
            eventsListener.onLocationPermissionAllow();
          }
          doLocationSettingsDetect();
        } else {
          // From here on the start callbacks skip locating; the host must call startLocating
          // itself to try again.
          locationPermissionDeny = true;
          if (eventsListener != null) {
            eventsListener.onLocationPermissionDeny();
          }
        }
        break;
    }
    return result;
  }

  /**
   * Runs only when settings are enabled, as no updates are requested otherwise.
   */
  private void removeLocationUpdateCallback() {
    if (locationClient != null && settingsEnabled) {
      locationClient.removeLocationUpdates(locUpdateCallback);
    }
  }

  private void destoryResource () {
    locationClient = null;
    activity = null;
    fragment = null;
  }

  public boolean isSettingsEnabled() {
    return settingsEnabled;
  }

  /**
   * 手動啟動直接取得當前的 location。
   */
  public void startLocating() {
    // No client yet means the settings check has not passed, so the whole path restarts from the
    // permission check; with a client, updates are requested only if there is no location yet or
    // continuous updates are on, and settings allow it.
    if (locationClient == null) {
      doLocationPermissionDetect();
    } else if ((currentLocation == null || alwaysLocationUpdate) && settingsEnabled) {
      doRequestCurrentLocation();
    }
  }

  /**
   * Receives the result of the settings check started in doLocationSettingsDetect.
   */
  @Override
  public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
    try {
      LocationSettingsResponse response = task.getResult(ApiException.class);
      locSettingsStates = response.getLocationSettingsStates();
      settingsEnabled = true;
      // 開啟位置要求
      doRequestTheLastLocation();
    } catch (ApiException e) {
      switch (e.getStatusCode()) {
        case CommonStatusCodes.RESOLUTION_REQUIRED:
          // Example: a second RESOLUTION_REQUIRED arriving while the dialog is still open only
          // sets settingsEnabled false.
          if (!isResolvableShowing) {
            try {
              ResolvableApiException resolvableApiException = (ResolvableApiException) e;
              if (activity != null) {
                resolvableApiException.startResolutionForResult(activity, REQ_LOCATION_SETTINGS_CHECK);
              } else if (fragment != null) {
                resolvableApiException.startResolutionForResult(fragment.getActivity(),
                    REQ_LOCATION_SETTINGS_CHECK);
              }
              // 只會觸發一次
              isResolvableShowing = true;
            } catch (IntentSender.SendIntentException ex) {
            } catch (ClassCastException ex) {
            }
            // Set false whether or not the dialog could be launched; it becomes true again only
            // when a later settings check succeeds.
            settingsEnabled = false;
          }
          break;
        // The device cannot meet the settings, so locating stops until another check passes; any
        // other status code leaves the state as it is.
        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
          settingsEnabled = false;
          break;
      }
    }
  }

  /**
   * Asks for both fine and coarse permission when neither is held; otherwise goes straight to the
   * settings check.
   */
  private void doLocationPermissionDetect() {
    Activity liveActivity = (activity != null) ? activity : fragment.getActivity();
    boolean finepermission = ActivityCompat.checkSelfPermission(liveActivity,
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean networkpermission = ActivityCompat.checkSelfPermission(liveActivity,
        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    // Either permission is enough to go on to the settings check, and to request locations
    // later: an approximate one only gives coarser fixes.
    if (!(finepermission || networkpermission)) {
      ActivityCompat.requestPermissions(liveActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_LOCATION_PERMISSION);
    } else {
      doLocationSettingsDetect();
    }
  }

  private LocationRequest createRequest(int priority) {
    LocationRequest request = LocationRequest.create();
    // Updates every 10000 ms, and no more often than every 5000 ms.
    request.setInterval(10000).setFastestInterval(5000).setPriority(priority);

    return request;
  }

  /**
   * Checks that the device settings allow both a balanced and a low power request; the result
   * comes back to onComplete.
   */
  private void doLocationSettingsDetect() {
    LocationRequest netLocRequest = createRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    LocationRequest lowPowerLocRequest = createRequest(LocationRequest.PRIORITY_LOW_POWER);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
        .addLocationRequest(netLocRequest).addLocationRequest(lowPowerLocRequest);

    SettingsClient client = LocationServices.getSettingsClient(
        activity != null ? activity : fragment.getActivity());
    Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
    task.addOnCompleteListener(this);
  }

  @SuppressLint("MissingPermission")
  private void doRequestCurrentLocation() {
    if (settingsEnabled) {
      Activity liveActivity = (activity != null) ? activity : fragment.getActivity();
      boolean finepermission = ActivityCompat.checkSelfPermission(liveActivity,
          Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      boolean networkpermission = ActivityCompat.checkSelfPermission(liveActivity,
          Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      // Without either permission, this goes back to the permission check instead of requesting
      // updates.
      if (locationClient != null && (finepermission || networkpermission)) {
        LocationRequest request = createRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are delivered on the main looper to locUpdateCallback.
        locationClient.requestLocationUpdates(request, locUpdateCallback, Looper.getMainLooper());
      } else {
        doLocationPermissionDetect();
      }
    }
  }

  /**
   * The only place locationClient is created; without either permission nothing happens and the
   * client stays null.
   */
  @SuppressLint("MissingPermission")
  private void doRequestTheLastLocation() {
    Activity liveActivity = (activity != null) ? activity : fragment.getActivity();
    boolean finepermission = ActivityCompat.checkSelfPermission(liveActivity,
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean networkpermission = ActivityCompat.checkSelfPermission(liveActivity,
        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    if (finepermission || networkpermission) {
      locationClient = LocationServices.getFusedLocationProviderClient(liveActivity);
      TheLastLocationHandler handler = new TheLastLocationHandler();
      // The same handler gets either outcome, and both lead on to live updates.
      locationClient.getLastLocation().addOnSuccessListener(handler).addOnFailureListener(handler);
    }
  }

  private class TheLastLocationHandler
      implements OnSuccessListener<Location>, OnFailureListener {
    /**
     * The location may be null when the device has none cached; it is passed on as is.
     */
    @Override
    public void onSuccess(Location location) {
      if (eventsListener != null) {
        eventsListener.onTheLastKnownLocation(location);
      }
      doRequestCurrentLocation();
    }

    @Override
    public void onFailure(@NonNull Exception e) {
      if (eventsListener != null) {
        // 將資訊告訴監聽器，讓 app 決定要傳出預設的位置或不提供任何位置訊息
        eventsListener.onTheLastKnownLocation(null);
      }
      doRequestCurrentLocation();
    }
  }

  public interface OnLocationEventsListener {
    /**
     * 使用者不開啟定位，或硬體無法使用此定位方式者，進行 app 關閉等動作。
     */
    void onCancelToLocationSettings();

    /**
     * 即將前往系統的定位設定畫面。
     */
    void onForwardToLocationSettings();

    /**
     * Called after both permissions were granted from the dialog, just before the settings check
     * starts.
     */
    void onLocationPermissionAllow();

    /**
     * 調整 UI，告知使用者已拒絕定位，可能因此無法提供相關功能。
     */
    void onLocationPermissionDeny();

    /**
     * 多半第一時間會觸發以 OS 發出的最後一次 location data，
     * 準確度與解析度取決於被使用的 device。
     *
     * @param location 當下的位置資訊
     */
    void onTheLastKnownLocation(Location location);

    /**
     * 由位置更新取得的即時定位位置資訊
     *
     * @param location 當下的位置資訊
     */
    void onCurrentLocation(Location location);
  }
}
