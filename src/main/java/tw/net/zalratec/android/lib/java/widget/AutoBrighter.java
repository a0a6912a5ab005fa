/*
 * Raises an activity's window to full brightness and restores it later, once the app may write
 * system settings. checkingWriteSettingsPermission initialises at once if that right is held,
 * otherwise it hands control to a listener or starts the request. The activity must forward
 * onActivityResult or onRequestPermissionsResult so that initialisation runs after the user
 * answers. Initialisation records the system brightness; maxBrightness and resetBrightness then
 * change the window, and release drops the activity references.
 */
package tw.net.zalratec.android.lib.java.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AutoBrighter {

    private Window window;
    private ContentResolver contentResolver;
    private WindowManager.LayoutParams layoutParams;
    private int requestCode;
    /**
     * System SCREEN_BRIGHTNESS read at initialisation on the 0 to 255 scale, or -1 when the
     * setting is absent.
     */
    private int orgBrightness;
    /**
     * True from initialisation until resetBrightness or release.
     */
    private boolean brighterReady;

    public AutoBrighter(int requestCode) {
        this.requestCode = requestCode;
    }

    public void onActivityResult(Activity activity) {
        // The settings screen's result code is not used. Instead the right is read again with
        // Settings.System.canWrite, an API 23 call.
        if (Settings.System.canWrite(activity)) {
            initSysSettings(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // Results carrying another request code are ignored.
        if (requestCode == this.requestCode) {
            // grantResults is empty when the request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initSysSettings(activity);
            }
        }
    }

    public void checkingWriteSettingsPermission(@NonNull Activity activity, @Nullable OnCheckPermissionListener listener) {
        // From API 23, WRITE_SETTINGS is granted through a system settings screen rather than a
        // runtime prompt, so canWrite is checked there. Older versions use the ordinary permission
        // check.
        boolean granted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? Settings.System.canWrite(activity.getApplicationContext())
                : (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED);

        if (granted) {
            initSysSettings(activity);
        } else if (listener != null) {
            // With a listener, nothing is requested here. The listener receives this instance and
            // can call doRequestPermissions itself.
            listener.onBeforeRequestPermission(this);
        } else {
            doRequestPermissions(activity);
        }
    }

    public void doRequestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system screen for this app's write-settings access. The answer returns
            // through onActivityResult under requestCode.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_SETTINGS},
                    requestCode);
        }
    }

    private void initSysSettings(Activity activity) {
        contentResolver = activity.getContentResolver();
        window = activity.getWindow();
        // Any negative value is treated as unknown by maxBrightness and resetBrightness.
        orgBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1);
        brighterReady = true;
    }

    public void maxBrightness() {
        if (contentResolver != null) {
            // The system setting is written with the recorded value, or 255 when none was read.
            // The window itself is set to 255 / 255.0f, which is 1.0f, the maximum.
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS,
                    (orgBrightness < 0) ? 255 : orgBrightness);
            // Keeps the window attributes for resetBrightness. Before initialisation,
            // contentResolver is null, the stored attributes are dropped, and resetBrightness then
            // skips the window.
            layoutParams = window.getAttributes();
            layoutParams.screenBrightness = 255 / 255.0f;
            window.setAttributes(layoutParams);
        } else {
            layoutParams = null;
        }
    }

    public boolean isReady() {
        return brighterReady;
    }

    public void resetBrightness() {
        if (layoutParams != null) {
            // For example, an original of 128 gives 128 / 255.0f, about 0.5. An unknown original
            // gives -1.0f, which makes the window follow the system brightness again.
            layoutParams.screenBrightness = (orgBrightness >= 0) ? orgBrightness / 255.0f : -1.0f;
            window.setAttributes(layoutParams);
        }
        brighterReady = false;
    }

    public void release() {
        // After this call, maxBrightness does nothing until initialisation runs again.
        contentResolver = null;
        window = null;
        layoutParams = null;
        brighterReady = false;
    }

    /***********************
     * Listener
     ************************/

    public interface OnCheckPermissionListener {
        void onBeforeRequestPermission(AutoBrighter brighter);
    }
}
