/*
 * Checks that the mission screen of a signed-in member posts an AES-encrypted login form to the
 * event page, and that the server accepts that form. PostingWebView replaces Robolectric's WebView
 * shadow through @Config, so postUrl records the URL and body instead of loading anything. The
 * test decrypts the form's first field with the key and IV taken from system properties and checks
 * the fields split on "|". It then replays the same bytes over HTTP.
 */
package tw.com.calvador.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.calvador.stub.SmileServerRule.await;

import android.util.Base64;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissionMainActivityTest.PostingWebView.class)
public class MissionMainActivityTest {

    /** Robolectric's WebView, keeping what was posted to it as the web engine would receive it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until the page calls postUrl; the test polls it with await.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Nothing is passed on to the parent shadow, so the page is only recorded, never loaded.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void afterTheTokenCheckTheEncryptedLoginIsPostedToTheEventPage() throws Exception {
        // Only signs in; start-up is not needed for this screen.
        stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        MissionMainActivity page = Robolectric.buildActivity(MissionMainActivity.class).setup().get();
        PostingWebView web = Shadow.extract(page.findViewById(R.id.mission_web));
        await(() -> web.postedUrl != null);

        assertEquals(System.getProperty("smile.mission.baseUrl") + "appapi/appLogin.aspx", web.postedUrl);
        String form = new String(web.postedData, StandardCharsets.UTF_8);
        assertTrue(form.endsWith("&version=1.0.0"));
        // substring(2) skips the two-character "name=" prefix of the first field and keeps the
        // text up to the first '&', then URL-decodes it; for example "v=QUJD%3D&version=1.0.0"
        // gives "QUJD=".
        String v = URLDecoder.decode(form.substring(2, form.indexOf('&')), "UTF-8");
        // The key and IV are the UTF-8 bytes of the properties, so their lengths must suit AES (a
        // 16, 24 or 32 byte key and a 16 byte IV), or init throws.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(System.getProperty("smile.mission.aesKey").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(System.getProperty("smile.mission.aesIv").getBytes(StandardCharsets.UTF_8)));
        // The pipe is escaped because split takes a regular expression; only fields 2 to 4 are
        // checked below.
        String[] parts = new String(cipher.doFinal(Base64.decode(v, Base64.DEFAULT)), StandardCharsets.UTF_8).split("\\|");
        assertEquals("U0001", parts[2]);
        assertEquals(AppSharedPreferences.shared().getDeviceId(), parts[3]);
        assertEquals("8800000000001", parts[4]);

        // the event page reads the login as the web engine posts it
        HttpURLConnection event = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        // setDoOutput turns the request into a POST, carrying the body exactly as the WebView
        // would have sent it.
        event.setDoOutput(true);
        event.getOutputStream().write(web.postedData);
        // The event page's response must name the member id from the decrypted login.
        assertTrue(new String(event.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("U0001"));
    }
}
