/*
 * Opens the reward catalogue through its psmileapp deep link and checks the default order of the
 * three seeded rewards. It then switches to the second sort tab and expects the opposite order.
 * Finally it opens the top row's detail screen from the intent the tap recorded and checks the
 * detail screen's name, description and flag.
 */
package tw.com.calvador.app.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.tap;

import android.content.Intent;
import android.net.Uri;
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
public class RewardListActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    private static String firstTitle(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.rew_list_title)).getText().toString();
    }

    @Test
    public void theCatalogueIsSortedByPointsBothWaysAndARowOpensItsDetail() {
        stub.signInAndStartUp();
        // An ACTION_VIEW intent with the rewardlist URI starts the screen the way a link would.
        RewardListActivity screen = Robolectric.buildActivity(RewardListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("psmileapp://rewardlist"))).setup().get();
        RecyclerView list = screen.findViewById(R.id.rew_list);
        await(() -> list.getChildCount() == 3);
        // In the default order, the coffee voucher comes first.
        assertEquals("咖啡券", firstTitle(list));

        SegmentedButtonGroup tabs = screen.findViewById(R.id.rew_btn_tabs);
        tap(tabs.getButton(1));
        // The second tab sorts the other way, so the fuel credit moves to the top while the row
        // count stays three.
        await(() -> list.getChildCount() == 3 && firstTitle(list).equals("加油金 100 元"));

        tap(list.getChildAt(0));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The detail screen is built from the recorded intent, because Robolectric does not launch
        // it.
        RewardIntrolActivity intro = Robolectric.buildActivity(RewardIntrolActivity.class, detail).setup().get();
        await(() -> ((TextView) intro.findViewById(R.id.rew_detail_name)).getText().toString().equals("加油金 100 元"));
        // trim() allows for surrounding whitespace in the rendered description.
        assertEquals("加油折抵 100 元", ((TextView) intro.findViewById(R.id.rew_detail_desc)).getText().toString().trim());
        TextView booking = intro.findViewById(R.id.rew_detail_flag);
        // The flag must be both shown and non-empty.
        assertTrue(booking.isShown() && booking.getText().length() > 0);
    }
}
