/*
 * Walks the reward list through its three tabs, its used/unused filter, the reward detail page and
 * a transfer to another member, all against the stub server. The default tab shows one gas-station
 * reward, the game-prize tab two, and the filter narrows that to one used item. The detail page
 * must draw a barcode bitmap and hide its use and transfer buttons once the reward is used. A
 * partner-channel reward is then sent to another stub member, and the list, resumed, shows its
 * empty view. NATIVE graphics mode makes colours and bitmaps come from real drawing, which
 * drawsColour and the BitmapDrawable check read.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.drawsColour;
import static tw.com.calvador.stub.SmileServerRule.nextStarted;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.R;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.reward.RewardDetailActivity;
import tw.com.calvador.app.reward.RewardTransferActivity;
import tw.com.calvador.app.reward.RewardTransferedActivity;
import tw.com.calvador.app.view.SmileSpinner;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserRewardListActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /**
     * row is an index among the children laid out now, not an adapter position.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.usr_rew_listitem_title)).getText().toString();
    }

    private static AlertDialog tapForDialog(View button) {
        // Clearing the latest dialog first means the await only succeeds on a dialog created by
        // this tap, not one left from an earlier step.
        ShadowAlertDialog.reset();
        tap(button);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void tabsFilterDetailUseAndTransferToAnotherMember() {
        stub.signInAndStartUp();
        ActivityController<UserRewardListActivity> controller = Robolectric.buildActivity(UserRewardListActivity.class).setup();
        UserRewardListActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.usr_rew_list);
        await(() -> list.getChildCount() == 1);
        assertEquals("洗車券", title(list, 0));
        // Each of the three tab buttons must draw the red3 colour.
        for (int id : new int[]{R.id.rew_tab_smile, R.id.rew_tab_coper_channel, R.id.rew_tab_game_prize}) {
            assertTrue(drawsColour(screen.findViewById(id), ContextCompat.getColor(screen, R.color.red3)));
        }

        SegmentedButtonGroup tabs = screen.findViewById(R.id.usr_rew_btn_tabs);
        // Button index 2 is the tab whose list holds two rewards, the first titled "集章好禮".
        tap(tabs.getButton(2));
        await(() -> list.getChildCount() == 2 && title(list, 0).equals("集章好禮"));
        SmileSpinner filter = screen.findViewById(R.id.usr_rew_spinner);
        // taken out and put back, the filter still switches
        ViewGroup bar = (ViewGroup) filter.getParent();
        int at = bar.indexOfChild(filter);
        bar.removeView(filter);
        bar.addView(filter, at);
        // One tap switches the filter; the list then holds a single reward whose status reads as
        // used.
        tap(filter);
        await(() -> list.getChildCount() == 1 && title(list, 0).equals("遊樂場代幣"));
        assertEquals(screen.getString(R.string.usr_rew_status_used),
                ((TextView) list.getChildAt(0).findViewById(R.id.usr_rew_listitem_status)).getText().toString());

        // the gas-station reward: its barcode and its use button
        tap(tabs.getButton(0));
        await(() -> list.getChildCount() == 1 && title(list, 0).equals("洗車券"));
        tap(list.getChildAt(0));
        // Robolectric does not launch started activities, so the detail screen is built from the
        // intent the list recorded.
        RewardDetailActivity detail = Robolectric.buildActivity(RewardDetailActivity.class, nextStarted()).setup().get();
        assertTrue(((ImageView) detail.findViewById(R.id.rw_detail_code_img)).getDrawable() instanceof BitmapDrawable);
        // tapForDialog returns the use confirmation; its positive button confirms, and afterwards
        // both the use and transfer buttons are gone.
        tap(tapForDialog(detail.findViewById(R.id.rw_detail_btn_use)).getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> detail.findViewById(R.id.rw_detail_btn_use).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.rw_detail_btn_transfer).getVisibility());

        // the partner-channel reward goes to another member
        tap(tabs.getButton(1));
        await(() -> list.getChildCount() == 1 && title(list, 0).equals("星巴克大杯拿鐵"));
        tap(list.getChildAt(0));
        RewardDetailActivity second = Robolectric.buildActivity(RewardDetailActivity.class, nextStarted()).setup().get();
        tap(second.findViewById(R.id.rw_detail_btn_transfer));
        Intent transferIntent = nextStarted();
        RewardTransferActivity transfer = Robolectric.buildActivity(RewardTransferActivity.class, transferIntent).setup().get();
        ((EditText) transfer.findViewById(R.id.rew_input_receiver)).setText("0812");
        assertEquals(transfer.getString(R.string.usr_rew_err_invalid_account),
                shadowOf(tapForDialog(transfer.findViewById(R.id.rew_trans_confirm))).getMessage());
        ((EditText) transfer.findViewById(R.id.rew_input_receiver)).setText("0933111222");
        tap(tapForDialog(transfer.findViewById(R.id.rew_trans_confirm)).getButton(AlertDialog.BUTTON_POSITIVE));
        // The transfer reply is asynchronous, so the test waits until the next activity has been
        // started.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RewardTransferedActivity done = Robolectric.buildActivity(RewardTransferedActivity.class, nextStarted()).setup().get();
        // The recipient's name in the result comes from the stub's record for "0933111222".
        assertEquals("已成功轉贈給 林小華", ((TextView) done.findViewById(R.id.rdts_result_msg)).getText().toString());

        // The recipient must now hold the latte reward marked with the transfer tab code; any one
        // matching entry is enough.
        boolean received = false;
        for (JsonElement r : stub.server.member("0933111222").getAsJsonArray("rewards")) {
            received |= r.getAsJsonObject().get("productName").getAsString().equals("星巴克大杯拿鐵")
                    && r.getAsJsonObject().get("tabType").getAsString().equals(UserReward.TAP_CODE_TRANSFER);
        }
        assertTrue(received);
        // On resume the list reloads, and the partner-channel tab, still selected, has nothing
        // left.
        controller.pause().resume();
        await(() -> screen.findViewById(R.id.usr_rew_empty).getVisibility() == View.VISIBLE);
    }
}
