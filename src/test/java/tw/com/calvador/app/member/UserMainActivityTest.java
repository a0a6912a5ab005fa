/*
 * Drives the member centre screen end to end under Robolectric against the SmileServerRule stub
 * server. It signs in, waits for the points summary, picks a recommending station through nested
 * dialogs and checks the stub's member record, opens the account-deletion page, then logs out. The
 * single test carries the whole flow, so each step relies on the signed-in user and the one
 * activity instance left by the steps before it.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.nextStarted;
import static tw.com.calvador.stub.SmileServerRule.tap;
import static tw.com.calvador.stub.SmileServerRule.viewWithText;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.UseTermActivity;
import tw.com.calvador.app.main.AppMainActivity;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserMainActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void pointsSummaryRecommendingStationOnceDeletionPageAndLogOut() {
        stub.signInAndStartUp();
        // setup() runs create, start and resume, so the screen sends its requests at once; the
        // replies arrive later, hence the await on the total-point text before any assertion.
        UserMainActivity centre = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        await(() -> centre.findViewById(R.id.usr_main_total_point) != null
                && ((TextView) centre.findViewById(R.id.usr_main_total_point)).getText().toString().equals("1000"));
        assertEquals("2026/12/31 到期", ((TextView) centre.findViewById(R.id.usr_main_last_expiration)).getText().toString());
        assertEquals("800", ((TextView) centre.findViewById(R.id.usr_main_curr_points)).getText().toString());

        // the recommending station: county, then station, then send
        tap(centre.findViewById(R.id.usr_main_station));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog stationDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the select view opens a second dialog, so after this the latest dialog is no
        // longer stationDialog; item 0 is taken from that list and item 1 from the one that
        // follows, which the stub maps to station "TP002".
        stationDialog.findViewById(R.id.station_select_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The negative button is the send action on this dialog, and it is still reached through
        // the saved stationDialog reference.
        tap(stationDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        // The station row hiding after sending shows that a recommending station can be set only
        // once.
        await(() -> centre.findViewById(R.id.usr_main_station).getVisibility() == View.GONE);
        assertEquals("TP002", stub.server.member(SmileServerRule.MEMBER).get("promoStnID").getAsString());

        ((androidx.recyclerview.widget.RecyclerView) centre.findViewById(R.id.usr_main_content_list)).scrollToPosition(5);
        await(() -> viewWithText(centre.getWindow().getDecorView(), "刪除會員帳號") != null);
        tap(((View) viewWithText(centre.getWindow().getDecorView(), "刪除會員帳號").getParent()));
        Intent page = nextStarted();
        assertEquals(UseTermActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(UseTermActivity.KEY_CONTENT).endsWith("/pages/delmember.html"));

        // A non-zero unused-reward count is set first so that the later check for 0 proves logout
        // clears it.
        AppSharedPreferences.shared().setRewardUnusedCount(3);
        tap(centre.findViewById(R.id.usr_main_logout));
        // The positive button confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppSharedPreferences.shared().getUser().isGuest());
        assertEquals(0, AppSharedPreferences.shared().getRewardUnusedCount());
        Intent home = nextStarted();
        assertEquals(AppMainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the home intent, together with this screen finishing, shows
        // that logout drops the back stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(centre.isFinishing());
    }
}
