/*
 * Exercises the home screen AppMainActivity against the stub server. It covers a signed-in
 * member's dashboard data, the once-a-day announcement dialog, shortcut buttons and partner links,
 * and a deep link that waits through sign-in. Each test launches the activity with the same
 * launcher intent and reads views by id or by text, using await for data that arrives
 * asynchronously. Started activities are read from the application's shadow in the order they were
 * started.
 */
package tw.com.calvador.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.nextStarted;
import static tw.com.calvador.stub.SmileServerRule.viewWithText;
import static tw.com.calvador.stub.SmileServerRule.wholly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.calvador.app.AppInitStatusManager;
import tw.com.calvador.app.R;
import tw.com.calvador.app.UseTermActivity;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.app.reward.RewardIntrolActivity;
import tw.com.calvador.app.reward.RewardListActivity;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /**
     * Explicit launcher intent for AppMainActivity, built anew for each launch.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AppMainActivity.class);
    }

    /**
     * Text of a TextView on the home screen by id; it throws if the id is missing or is not a
     * TextView.
     */
    private static String text(AppMainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void aSignedInMemberLandsOnTheDashboardAndSeesTheAnnouncementOnceADay() {
        stub.signInAndStartUp();
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, launcher()).setup().get();
        // The wait covers the member's name, the coupon badge and the announcement dialog, since
        // each may appear at a different time.
        await(() -> text(home, R.id.main_welcome_username).equals("王小明")
                && text(home, R.id.main_mycompon_badge).equals("4") && announcement() != null);

        // A signed-in member stays on the home screen, so nothing else has started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1000", text(home, R.id.main_welcome_oilvalue));
        assertEquals("3", ((TextView) home.findViewById(R.id.badge_number)).getText().toString());
        assertEquals("33.3", text(home, R.id.main_price_oil_98));
        assertEquals("27.9", text(home, R.id.main_price_diesel));
        // Two banners from the stub give two indicators, and clicking the first opens its page in
        // UseTermActivity.
        assertEquals(2, ((com.asksira.loopingviewpager.LoopingViewPager) home.findViewById(R.id.main_banner_view)).getIndicatorCount());
        ((android.view.ViewGroup) home.findViewById(R.id.main_banner_view)).getChildAt(0).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UseTermActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(UseTermActivity.KEY_CONTENT).endsWith("/pages/terms.html"));

        announcement().findViewById(R.id.ansmt_btn_close).performClick();
        // Clearing the recorded dialogs makes announcement() look only at the second launch, so a
        // null result there shows the announcement is not repeated the same day.
        ShadowDialog.reset();
        AppMainActivity again = Robolectric.buildActivity(AppMainActivity.class, launcher()).setup().get();
        await(() -> text(again, R.id.main_welcome_username).equals("王小明"));
        assertNull(announcement());
    }

    /** The shown dialog holding the announcement image, or null. */
    private static Dialog announcement() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shadow's list, so only one that is still showing
            // counts.
            if (dialog.isShowing() && dialog.findViewById(R.id.ansmt_img) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void shortcutsOpenTheRewardListsAndOtherAppsAfterAConfirmation() {
        stub.signInAndStartUp();
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class, launcher()).setup().get();
        View root = home.getWindow().getDecorView();
        // Waits until the partner links are built before any click.
        await(() -> viewWithText(root, home.getString(R.string.main_friend_links_official_web)) != null);

        viewWithText(root, home.getString(R.string.main_func_btn_reward)).performClick();
        Intent reward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The reward shortcut fires an implicit intent by URI, and resolving it through the
        // package manager shows that the manifest routes it to RewardListActivity.
        assertEquals(Uri.parse("psmileapp://rewardlist"), reward.getData());
        assertEquals(RewardListActivity.class.getName(),
                home.getPackageManager().resolveActivity(reward, 0).activityInfo.name);

        ((View) viewWithText(root, home.getString(R.string.main_friend_links_official_web)).getParent()).performClick();
        // The tap lands on the link's container; leaving the app needs a confirmation first, so
        // nothing has started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.dialog_msg_go_2_other_app), shadowOf(confirm).getMessage());
        // Only the positive button opens the external site with ACTION_VIEW.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://www.fuel-rewards.example/", other.getDataString());

        // the last link of the second row
        assertTrue(wholly((View) viewWithText(root, home.getString(R.string.main_friend_links_t_life)).getParent()));
    }

    @Test
    public void aDeepLinkHeldOverSignInIsDispatchedToItsScreenWhichConsumesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("psmileapp://app/rewards/gas-stations/R002"));
        ActivityController<AppMainActivity> home = Robolectric.buildActivity(AppMainActivity.class, link).setup();
        // As a guest, the link is held and the sign-in screen opens first.
        assertEquals(UserSignInActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The home screen is paused and stopped as if covered by sign-in, then it receives the
        // sign-in result as a new intent and comes back.
        home.pause().stop();
        home.newIntent(stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD)).restart().resume();
        // The held link is dispatched once start-up finishes, so the test waits for
        // initialisation.
        await(() -> AppInitStatusManager.shared().isAppInitialized());
        Intent started = nextStarted();
        assertEquals(RewardListActivity.class.getName(), started.getComponent().getClassName());

        // Building the list from the dispatched intent makes it consume the pending action and
        // open the detail for R002 from the link.
        RewardListActivity list = Robolectric.buildActivity(RewardListActivity.class, started).setup().get();
        // peek waits without removing the intent, so the following get still returns the detail
        // intent.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardIntrolActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R002", detail.getStringExtra("rew_intro_id"));
    }
}
