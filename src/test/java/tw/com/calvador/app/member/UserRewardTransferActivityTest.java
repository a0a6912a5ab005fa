package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.nextStarted;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserRewardTransferActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void selectedRewardsGoToACheckedRecipientShownMasked() {
        stub.signInAndStartUp();
        UserRewardTransferActivity select = Robolectric.buildActivity(UserRewardTransferActivity.class,
                new Intent().putExtra("type_description", "加油站")).setup().get();
        assertEquals("加油站", ((TextView) select.findViewById(R.id.usr_rew_tsf_type_desc)).getText().toString());
        RecyclerView list = select.findViewById(R.id.usr_rew_list);
        await(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 1);
        tap(select.findViewById(android.R.id.button3));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        tap(list.getChildAt(1));
        tap(select.findViewById(android.R.id.button3));

        UserRewardTransferToActivity to = Robolectric.buildActivity(UserRewardTransferToActivity.class, nextStarted()).setup().get();
        ((EditText) to.findViewById(R.id.usr_rew_tsf_confirmto_name)).setText("");
        tap(to.findViewById(android.R.id.button3));
        assertEquals(to.getString(R.string.usr_sign_in_err_empty_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) to.findViewById(R.id.usr_rew_tsf_confirmto_name)).setText("0933111222");
        tap(to.findViewById(android.R.id.button3));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(to.getString(R.string.usr_rew_transfer_msg, "0933111222"), shadowOf(confirm).getMessage());
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        UserRewardTransferredActivity done = Robolectric.buildActivity(UserRewardTransferredActivity.class, nextStarted()).setup().get();
        assertEquals(done.getString(R.string.usr_reward_transferred_desc, "0933***222"),
                ((TextView) done.findViewById(R.id.usr_rew_transferred_desc)).getText().toString());
    }
}
