/*
 * Checks UserHistoryActivity. The first tab lists the stub's purchase with station and amount, and
 * tapping it starts a detail carrying the trade number. The second tab lists a redeem with its
 * points. The saved detail intent then opens UserPurchaseDetailActivity, whose line item, discount
 * and point fields are checked.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.viewWithText;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserHistoryActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void listsPurchasesAndRedeemsAndAPurchaseOpensItsDetail() {
        stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        UserHistoryActivity history = Robolectric.buildActivity(UserHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.usr_hst_list);
        await(() -> list.getChildCount() == 1);
        assertEquals("信義站", ((TextView) list.getChildAt(0).findViewById(R.id.usr_hst_item_title)).getText().toString());
        assertEquals("$1200", ((TextView) list.getChildAt(0).findViewById(R.id.usr_hst_item_amount)).getText().toString());

        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The detail is keyed by the trade number, passed as key_trade_no.
        assertEquals("P20261120001", detailIntent.getStringExtra("key_trade_no"));

        ((SegmentedButtonGroup) history.findViewById(R.id.usr_hst_tabs)).setPosition(1, true);
        // Position 1 switches to the redeem list; the wait needs the new points text as well as
        // one row, since the purchase row alone would also count as one.
        await(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0).findViewById(R.id.usr_hst_item_points))
                .getText().toString().contains("300"));

        // The intent taken before the tab switch still opens the purchase's detail.
        UserPurchaseDetailActivity detail = Robolectric.buildActivity(UserPurchaseDetailActivity.class, detailIntent).setup().get();
        View root = detail.getWindow().getDecorView();
        // Line items are found by their text, and the price is read from the same row through the
        // text view's parent.
        await(() -> viewWithText(root, "95 無鉛 x 38") != null);
        assertEquals("$1189", ((TextView) ((View) viewWithText(root, "95 無鉛 x 38").getParent())
                .findViewById(R.id.usr_phsd_item_price)).getText().toString());
        assertEquals("$50", ((TextView) detail.findViewById(R.id.usr_phsd_discount)).getText().toString());
        assertEquals("12", ((TextView) detail.findViewById(R.id.usr_phsd_openpoint)).getText().toString());
    }
}
