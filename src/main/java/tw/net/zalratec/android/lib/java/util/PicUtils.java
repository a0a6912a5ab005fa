/*
 * Static helpers for app and device facts and for Gson builders used to parse and send API data.
 * getAppInfo combines the version name from getAppVersion with the OS release and a display name
 * built from the manufacturer and model. The sender builders register a serializer for one class:
 * PicDataEncodeSerializer when field names to encode are given, and DefaultDataSerializer
 * otherwise. Every builder limits Gson to fields marked with @Expose.
 */
package tw.net.zalratec.android.lib.java.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import tw.net.zalratec.android.lib.java.api.DefaultDataSerializer;
import tw.net.zalratec.android.lib.java.api.PicDataEncodeSerializer;
import tw.net.zalratec.android.lib.java.app.AppUpdateHelper;
import tw.net.zalratec.android.lib.java.data.AppInformation;

public class PicUtils {

    private PicUtils() {
    }

    public static final boolean detectDeviceConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected, counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static final AppInformation getAppInfo(Context context) {
        AppInformation info = new AppInformation();
        info.setAppVersion(getAppVersion(context));
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        info.setOsVersion(Build.VERSION.RELEASE);
        // A model that already starts with the manufacturer name, ignoring case, is used alone so
        // the name is not repeated. For example, manufacturer "acme" with model "acme X1" gives
        // "Acme X1", and with model "X1" also gives "Acme X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            info.setDeviceName(deviceNameCapitalize(model));
        } else {
            String name = deviceNameCapitalize(manufacturer);
            // An empty manufacturer yields an empty device name rather than the model alone.
            info.setDeviceName(TextUtils.isEmpty(name) ? "" : name + " " + model);
        }
        return info;
    }

    /**
     * Upper-cases only the first character; null or empty input gives an empty string.
     */
    private static String deviceNameCapitalize(final String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    public static final String getAppVersion(Context context) {
        // Returns null for a null context or a failed package lookup. The version name itself can
        // also be null.
        if (context == null) {
            return null;
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (info != null) ? info.versionName : null;
    }

    public static final boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the FLAG_DEBUGGABLE bit of the application's flags.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static final AppUpdateHelper obtainAppUpdateHelper(String comparableVersion, String compareVersion) {
        return new AppUpdateHelper(comparableVersion, compareVersion);
    }

    // default parser
    public static final GsonBuilder obtainDefaultGsonParserBuilder() {
        // Gson built from this reads only fields annotated with @Expose.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation();
    }

    //default sender
    public static final <T> GsonBuilder obtainDefaultGsonSenderBuilder(Class<T> clazz) {
        return new GsonBuilder()
                .registerTypeAdapter(clazz, new DefaultDataSerializer())
                .excludeFieldsWithoutExposeAnnotation();
    }

    /**
     * 註冊特定欄位給予Base64 encoder
     *
     * @param clazz    指定的class
     * @param encoder
     * @param rawField 被標記數據轉換的field欄位,若沒有指定,則使用預設sender
     * @return
     */
    public static final <T> GsonBuilder obtainBaseEncodeGsonSenderBuilder(Class<T> clazz,
                                                                    PicDataEncodeSerializer.SerializeEncoder encoder,
                                                                    String... rawField) {
        // A null or empty field list falls back to the default sender. Blank names inside the list
        // are skipped, so a list holding only blanks still registers an encoding serializer with
        // no field names.
        if (rawField != null && rawField.length != 0) {
            PicDataEncodeSerializer ads = new PicDataEncodeSerializer(encoder);
            for (String name : rawField) {
                if (!TextUtils.isEmpty(name)) {
                    ads.addEncodeFieldName(name);
                }
            }
            return new GsonBuilder()
                    .registerTypeAdapter(clazz, ads)
                    .excludeFieldsWithoutExposeAnnotation();
        } else {
            return obtainDefaultGsonSenderBuilder(clazz);
        }
    }
}
