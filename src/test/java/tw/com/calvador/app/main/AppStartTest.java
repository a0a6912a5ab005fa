/*
 * Checks the first launch with no stored user. The application class must be SmileApplication and
 * the stored user a guest. AppMainActivity must send the guest straight to UserSignInActivity,
 * which must then set up without error.
 */
package tw.com.calvador.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.SmileApplication;
import tw.com.calvador.app.member.UserSignInActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void aFreshInstallStartsAsGuestAndGoesToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmileApplication);
        assertTrue(AppSharedPreferences.shared().getUser().isGuest());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AppMainActivity.class);
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, launcher).setup().get();
        // Runs the work posted to the main thread, so any start-up step it holds has run before
        // the next activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserSignInActivity.class.getName(), next.getComponent().getClassName());
        // Setting up the sign-in screen from the very intent it was started with fails the test if
        // the screen throws on that intent.
        Robolectric.buildActivity(UserSignInActivity.class, next).setup();
    }
}
