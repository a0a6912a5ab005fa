/*
 * Checks that a signed-in, started member sees the stub's single coupon in UserCouponListActivity,
 * marked as not yet redeemed. Tapping it must start UserCouponDetailActivity, which loads that
 * coupon's code and description.
 */
package tw.com.calvador.app.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserCouponListActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void theCouponListOpensACouponsDetail() {
        stub.signInAndStartUp();
        UserCouponListActivity screen = Robolectric.buildActivity(UserCouponListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.usr_coup_list);
        // Rows come from an asynchronous load, so the test waits for the one row.
        await(() -> list.getChildCount() == 1);
        assertEquals("開幕優惠券", ((TextView) list.getChildAt(0).findViewById(R.id.usr_coup_title)).getText().toString());
        assertEquals(screen.getString(R.string.usr_coup_item_txt_unredeem),
                ((TextView) list.getChildAt(0).findViewById(R.id.usr_coup_flag)).getText().toString());

        tap(list.getChildAt(0));
        // The detail is built from the started intent, so it shows the coupon that was tapped.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserCouponDetailActivity detail = Robolectric.buildActivity(UserCouponDetailActivity.class, detailIntent).setup().get();
        // The code arrives asynchronously, and the description is read only once the code is
        // present.
        await(() -> ((TextView) detail.findViewById(R.id.usr_coup_detail_code)).getText().toString().equals("CP0100001"));
        assertEquals("加油滿 500 元折 20 元", ((TextView) detail.findViewById(R.id.usr_coup_detail_desc)).getText().toString());
    }
}
