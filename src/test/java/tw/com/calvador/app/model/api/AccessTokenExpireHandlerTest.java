/*
 * Signs in, has the stub expire all access tokens, then calls getSmilePoints. The call must still
 * deliver the points, "1000", and the stored access token must have changed, showing the expired
 * token was refreshed, saved and the call repeated.
 */
package tw.com.calvador.app.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static tw.com.calvador.stub.SmileServerRule.await;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.stub.SmileServerRule;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenExpireHandlerTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void anExpiredTokenIsRefreshedSavedAndTheCallRepeated() {
        stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        String before = AppSharedPreferences.shared().getUser().getAccessToken();
        stub.server.expireAccessTokens();
        // A one-element array lets the anonymous observer hand its result back to the test.
        User[] points = {null};

        SmileApiManager.shared().getSmilePoints(new SimpleRxObserver2<User>() {
            @Override
            protected void onResult(User data) {
                points[0] = data;
            }

            @Override
            public void onError(Throwable e) {
                // Any error reaching the observer becomes an assertion failure.
                throw new AssertionError(e);
            }
        });
        await(() -> points[0] != null);

        assertEquals("1000", points[0].getTotalPoints());
        assertNotEquals(before, AppSharedPreferences.shared().getUser().getAccessToken());
    }
}
