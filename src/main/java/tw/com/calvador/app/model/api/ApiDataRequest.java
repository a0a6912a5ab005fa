/*
 * Request data whose headers carry the device id, app and OS versions, manufacturer and model on
 * every call, plus the stored access token and user id for a signed-in user.
 */
package tw.com.calvador.app.model.api;

import android.content.Context;
import android.os.Build;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.model.entity.User;
import tw.net.zalratec.android.lib.java.api.AbstractApiRequestData;
import tw.net.zalratec.android.lib.java.util.PicUtils;

public class ApiDataRequest extends AbstractApiRequestData {
    public ApiDataRequest(Context appCtx) {
        AppSharedPreferences preferences = AppSharedPreferences.shared();
        User user = preferences.getUser();
        // A null or guest user sends no Authorization or User-Id header, so those calls go out
        // unauthenticated.
        if (user != null && !user.isGuest()) {
            putHeader("Authorization", user.getAccessToken());
            putHeader("User-Id", user.getId());
        }
        putHeader("Device-Type", "01");
        putHeader("Device-Id", preferences.getDeviceId());
        putHeader("App-Ver", PicUtils.getAppVersion(appCtx.getApplicationContext()));
        putHeader("OS-Ver", Build.VERSION.RELEASE);
        putHeader("Brand", Build.MANUFACTURER);
        putHeader("Model", Build.MODEL);
    }
}
