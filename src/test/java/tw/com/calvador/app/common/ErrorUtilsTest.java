/*
 * Drives ErrorUtils through real screens against the stub server and checks which dialog each
 * failure produces and where its positive button leads. The cases are a session lost on the
 * server, a failed internet check, server maintenance, an API error with its own message wrapped
 * in a CompositeException, and a timeout. SmileServerRule supplies the running stub server and the
 * await polling helper.
 */
package tw.com.calvador.app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.net.SocketTimeoutException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.member.UserMainActivity;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.stub.SmileServerRule;
import tw.com.calvador.stub.SmileStubServer;
import tw.net.zalratec.android.lib.java.api.PicApiException;

@RunWith(RobolectricTestRunner.class)
public class ErrorUtilsTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /**
     * Errors are reported after asynchronous calls, so the dialog is polled for rather than read
     * at once.
     */
    private static AlertDialog awaitDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aLostSessionAsksToSignInAgainAndOkOpensSignIn() throws Exception {
        stub.signInAndStartUp();
        // the server restarts: every session is gone
        stub.server.stop();
        // A new stub on the same port, read from smile.stub.port with 18080 as the default, keeps
        // the app's address valid while holding none of the earlier sign-in.
        stub.server = SmileStubServer.start(Integer.getInteger("smile.stub.port", 18080));
        Activity screen = Robolectric.buildActivity(UserMainActivity.class).setup().get();

        AlertDialog dialog = awaitDialog();
        // The message asks the user to sign in again, and OK must then open the sign-in screen,
        // read as the next activity started on the application.
        assertEquals(screen.getString(R.string.usr_profile_message_not_login), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(UserSignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailingInternetCheckShowsTheNetworkDialogWithItsSettingsButton() {
        // The previous value is kept so the finally block can put it back for later tests.
        String ping = System.getProperty("smile.ping.command");
        // With the ping command set to false, the internet check reports no connection.
        System.setProperty("smile.ping.command", "false");
        try {
            Activity screen = Robolectric.buildActivity(SmileStatusActivity.class).setup().get();
            AlertDialog dialog = awaitDialog();
            assertEquals(screen.getString(R.string.api_message_network_error), shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button opens the system settings screen.
            assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        } finally {
            System.setProperty("smile.ping.command", ping);
        }
    }

    @Test
    public void maintenanceShowsTheMaintenanceDialog() {
        // The stub answers in maintenance mode, which must surface as the maintenance message.
        stub.server.setMaintenance(true);
        Activity screen = Robolectric.buildActivity(SmileStatusActivity.class).setup().get();

        assertEquals(screen.getString(R.string.api_message_system_maintenance), shadowOf(awaitDialog()).getMessage());
    }

    @Test
    public void otherErrorsShowTheirMessageAndTimeoutsTheGeneralOne() {
        // A bare Activity is enough, since the handler is called directly here.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PicApiException notFound = new PicApiException("查無此商品");
        notFound.setErrorCode(201);

        // The API error, with code 201, sits inside a CompositeException next to an unrelated
        // exception, so the handler must find it there and show its server text.
        ErrorUtils.handleApiErrorFromReLoginCheck(screen, new CompositeException(notFound, new RuntimeException()));
        assertEquals("查無此商品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A timeout carries no server message and falls back to the general error text; the
        // assertion reads the newest dialog, which replaces the one above.
        ErrorUtils.handleApiErrorFromReLoginCheck(screen, new SocketTimeoutException("timeout"));
        assertEquals(screen.getString(R.string.api_message_general_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
