/*
 * Covers transferring several rewards at once, starting from the reward list's tab at index 2,
 * which holds two unused rewards. The selection screen names that tab's type and lists both
 * rewards; tapping each selects it. The recipient screen lists them again, refuses a short
 * account, then confirms with the full number. The result screen shows the number masked. The stub
 * recipient must end up holding exactly the chosen titles, and the list tab must then be empty.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserRewardTransferActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void theTabsUnusedRewardsArePickedAndTransferredToACheckedRecipientShownMasked() {
        stub.signInAndStartUp();
        ActivityController<UserRewardListActivity> rewards = Robolectric.buildActivity(UserRewardListActivity.class).setup();
        RecyclerView tabList = rewards.get().findViewById(R.id.usr_rew_list);
        tap(((SegmentedButtonGroup) rewards.get().findViewById(R.id.usr_rew_btn_tabs)).getButton(2));
        await(() -> tabList.getChildCount() == 2);
        // The transfer button starts the selection screen; its intent is taken with nextStarted
        // and built by hand.
        tap(rewards.get().findViewById(R.id.usr_rew_btn_transfer));

        UserRewardTransferActivity select = Robolectric.buildActivity(UserRewardTransferActivity.class, nextStarted()).setup().get();
        assertEquals(rewards.get().getString(R.string.usr_coup_btn_playground),
                ((TextView) select.findViewById(R.id.usr_rew_tsf_type_desc)).getText().toString());
        RecyclerView list = select.findViewById(R.id.usr_rew_list);
        await(() -> list.getChildCount() == 2);
        // Titles are gathered into a set while each row is tapped to select it, so the check does
        // not depend on row order.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.usr_rew_listitem_title)).getText().toString());
            tap(list.getChildAt(i));
        }
        assertEquals(Set.of("集章好禮", "遊樂場暢玩券"), shown);
        // android.R.id.button3 serves as the next action on both the selection and recipient
        // screens.
        tap(select.findViewById(android.R.id.button3));

        UserRewardTransferToActivity to = Robolectric.buildActivity(UserRewardTransferToActivity.class, nextStarted()).setup().get();
        for (String title : shown) {
            assertTrue(viewWithText(to.getWindow().getDecorView(), title) != null);
        }
        ((EditText) to.findViewById(R.id.usr_rew_tsf_confirmto_name)).setText("0812");
        tap(to.findViewById(android.R.id.button3));
        // The recipient screen reuses the sign-in invalid-account string for "0812".
        assertEquals(to.getString(R.string.usr_sign_in_err_invalid_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) to.findViewById(R.id.usr_rew_tsf_confirmto_name)).setText("0933111222");
        tap(to.findViewById(android.R.id.button3));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is formatted with the full, unmasked number.
        assertEquals(to.getString(R.string.usr_rew_transfer_msg, "0933111222"), shadowOf(confirm).getMessage());
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> shadowOf(to).peekNextStartedActivity() != null);

        UserRewardTransferredActivity done = Robolectric.buildActivity(UserRewardTransferredActivity.class, nextStarted()).setup().get();
        // The result masks the middle of the number: "0933111222" shows as "0933***222", keeping
        // the first four and last three digits.
        assertEquals(done.getString(R.string.usr_reward_transferred_desc, "0933***222"),
                ((TextView) done.findViewById(R.id.usr_rew_transferred_desc)).getText().toString());
        Set<String> received = new HashSet<>();
        for (JsonElement r : stub.server.member("0933111222").getAsJsonArray("rewards")) {
            received.add(r.getAsJsonObject().get("productName").getAsString());
        }
        // Comparing sets means the recipient holds each selected title and nothing else.
        assertEquals(shown, received);

        // back on the list, the tab has no unused reward left
        rewards.pause().resume();
        await(() -> rewards.get().findViewById(R.id.usr_rew_empty).getVisibility() == View.VISIBLE);
    }
}
