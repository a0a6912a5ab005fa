/*
 * Exercises redeeming brand-zone products against the server: the amount limits on the detail
 * screen, the confirmation dialog, the points spent, the server's refusal when points fall short,
 * and a zone list that loads empty once and filled the next time. Robolectric records started
 * activities instead of launching them, so the detail and result screens are built from the
 * recorded intents. The server's member balance and product lists are read and changed directly
 * through stub.server, which lets each test set its case and check the effect.
 */
package tw.com.calvador.app.reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.nextStarted;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class BrandZoneRedeemTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /**
     * Waits for at least one row, taps the last child currently laid out, and builds the detail
     * screen from the intent that tap started.
     */
    private static StarBucksDetailActivity openFirst(RecyclerView list) {
        await(() -> list.getChildCount() > 0);
        tap(list.getChildAt(list.getChildCount() - 1));
        return Robolectric.buildActivity(StarBucksDetailActivity.class, nextStarted()).setup().get();
    }

    private static AlertDialog redeem(StarBucksDetailActivity detail) {
        // Clearing the shadow first means the await below can only succeed on a dialog raised by
        // this tap.
        ShadowAlertDialog.reset();
        tap(detail.findViewById(R.id.stbks_btn_redeem));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aProductIsRedeemedWithinItsLimitsAndSpendsThePoints() {
        stub.signInAndStartUp();
        ActivityController<StarbucksMainActivity> zone = Robolectric.buildActivity(StarbucksMainActivity.class).setup();
        RecyclerView list = zone.get().findViewById(android.R.id.list);
        StarBucksDetailActivity detail = openFirst(list);
        TextView amount = detail.findViewById(R.id.stbks_amount);
        // Three taps on plus leave the amount at 2, so the third tap is refused at this product's
        // upper limit.
        for (int i = 0; i < 3; i++) {
            tap(detail.findViewById(R.id.stbks_btn_plus));
        }
        assertEquals("2", amount.getText().toString());
        tap(detail.findViewById(R.id.stbks_btn_minus));
        // Two taps on minus from 2 stop at 1, the lower limit.
        tap(detail.findViewById(R.id.stbks_btn_minus));
        assertEquals("1", amount.getText().toString());
        tap(detail.findViewById(R.id.stbks_btn_plus));
        // Back at an amount of 2, the detail screen shows a cost of 300 points.
        assertEquals("300", ((TextView) detail.findViewById(R.id.stbks_point_count)).getText().toString());

        AlertDialog confirm = redeem(detail);
        // The confirmation shows the member's balance of 1000 before the spend.
        assertEquals("1000", ((TextView) confirm.findViewById(R.id.stbks_dialog_op_total)).getText().toString());
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // A successful redeem finishes the detail screen and starts the result screen.
        await(detail::isFinishing);

        RedeemedActivity result = Robolectric.buildActivity(RedeemedActivity.class, nextStarted()).setup().get();
        assertEquals("兌換成功", ((TextView) result.findViewById(R.id.rded_result_msg)).getText().toString());
        // The result screen shows the new balance, 1000 - 300 = 700, with two decimals; the server
        // stores the same value as "700".
        assertEquals("700.00", ((TextView) result.findViewById(R.id.rded_op_total)).getText().toString());
        assertEquals("700", stub.server.member(SmileServerRule.MEMBER).get("opPointT").getAsString());

        // the zone's list, loaded again, shows what the member may still redeem
        zone.pause().resume();
        await(() -> ((TextView) list.getChildAt(0).findViewById(R.id.rew_list_flag)).getText().toString().equals("3"));
    }

    @Test
    public void aMemberWithoutEnoughPointsGetsTheServersRefusal() {
        stub.signInAndStartUp();
        OthersMainActivity zone = Robolectric.buildActivity(OthersMainActivity.class).setup().get();
        RecyclerView list = zone.findViewById(android.R.id.list);
        // The Others zone is expected to list exactly two products.
        await(() -> list.getChildCount() == 2);
        StarBucksDetailActivity detail = openFirst(list);

        // Confirms straight away at the default amount.
        tap(redeem(detail).getButton(AlertDialog.BUTTON_POSITIVE));
        // The confirmation dialog is still the latest one, so the wait checks the message text and
        // not merely that a dialog exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "OPEN POINT 點數不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // After the refusal the balance on the server is still 1000.
        assertEquals("1000", stub.server.member(SmileServerRule.MEMBER).get("opPointT").getAsString());
    }

    @Test
    public void aZoneListThatWasEmptyShowsItsItemsOnTheNextLoad() {
        // Signing in alone is enough here; start-up is skipped.
        stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        // Each pair holds a zone screen and the name under which the server keeps that zone's
        // product list.
        Object[][] zones = {{UniPresidentMainActivity.class, "getPecosProdList"},
                {StarbucksMainActivity.class, "getSmileProdList"}, {OthersMainActivity.class, "getOthProdList"}};
        for (Object[] each : zones) {
            JsonArray products = stub.server.zoneProducts((String) each[1]);
            // The server's array itself is emptied below, so a deep copy keeps its items for
            // refilling afterwards.
            JsonArray saved = products.deepCopy();
            while (products.size() > 0) {
                products.remove(0);
            }
            ActivityController<? extends Activity> zone = Robolectric.buildActivity((Class<? extends Activity>) each[0]).setup();
            // With no products, the zone shows its no-data view.
            await(() -> zone.get().findViewById(R.id.mission_no_data).getVisibility() == View.VISIBLE);

            products.addAll(saved);
            zone.pause().resume();
            RecyclerView list = zone.get().findViewById(android.R.id.list);
            // Checks the adapter's item count rather than laid-out children, which may not exist
            // yet when the wait starts.
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }
}
