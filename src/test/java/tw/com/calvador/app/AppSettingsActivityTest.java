/*
 * Tests the settings screen. With a signed-in start-up, it shows the app version, OS release and
 * device name, and its terms row opens UseTermActivity loading the terms page from the stub
 * server. Without start-up, the terms row starts nothing.
 */
package tw.com.calvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void showsVersionDeviceAndOsAndTheTermsRowOpensTheTermsPage() {
        // Signing in and running start-up first saves the CDN links that the terms row reads its
        // URL from.
        stub.signInAndStartUp();
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();

        // 1.0.0 is the version this test build reports. The OS value must match Robolectric's
        // Build.VERSION.RELEASE.
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.set_data_app_ver)).getText().toString());
        assertEquals(Build.VERSION.RELEASE, ((TextView) settings.findViewById(R.id.set_data_device_os)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.set_data_device_name)).getText().length() > 0);

        settings.findViewById(R.id.set_item_term).performClick();
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UseTermActivity.ACTION_USE_TERM, terms.getAction());
        UseTermActivity page = Robolectric.buildActivity(UseTermActivity.class, terms).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://127.0.0.1:") && url.endsWith("/pages/terms.html"));
    }

    @Test
    public void beforeStartUpSavedTheLinksTheTermsRowOpensNothing() {
        // No start-up runs here, so no links have been saved, and tapping terms must start no
        // activity.
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();

        settings.findViewById(R.id.set_item_term).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
