/*
 * Two tests of the member barcode screen. The first checks full brightness after a restart, then
 * the personal barcode: a "PB" number with a QR image and countdown, a new code after five minutes
 * of looper time, another on refresh, and a full-screen dialog with the same number. It then
 * checks the member-card tab's card number and barcode and the group tab's collapsible coupon row.
 * The second turns on maintenance on the stub and expects each page's empty message.
 */
package tw.com.calvador.app.memberbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.findView;
import static tw.com.calvador.stub.SmileServerRule.tap;
import static tw.com.calvador.stub.SmileServerRule.wholly;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.calvador.app.R;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserBarcodeActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void personalMemberAndGroupBarcodesWithTheirTimerRefreshAndFullScreen() {
        stub.signInAndStartUp();
        ActivityController<UserBarcodeActivity> controller = Robolectric.buildActivity(UserBarcodeActivity.class).setup();
        UserBarcodeActivity screen = controller.get();

        // the host lets the app write settings, so the screen goes to full brightness, again on return
        controller.pause().stop().restart().resume();
        // screenBrightness of 1f is full brightness; the check follows a pause-to-resume cycle so
        // the value must be applied again on return.
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0.001f);

        // the personal barcode, its 5-minute countdown that fetches a new one, and refresh
        View root = screen.getWindow().getDecorView();
        // The page's views appear only after it is inflated and its reply lands, so the lookup
        // itself is awaited.
        await(() -> root.findViewById(R.id.barcode_number) != null && text(root, R.id.barcode_number).startsWith("PB"));
        String first = text(root, R.id.barcode_number);
        assertNotNull(((ImageView) root.findViewById(R.id.qrcode)).getDrawable());
        assertTrue(text(root, R.id.count_down).matches("0[45]:\\d\\d"));
        // idleFor advances the main looper clock five minutes, letting the countdown run out and
        // fetch a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> !text(root, R.id.barcode_number).equals(first));
        String second = text(root, R.id.barcode_number);
        // Refresh must produce a third code, different from the one the timer fetched.
        tap(root.findViewById(R.id.refresh));
        await(() -> !text(root, R.id.barcode_number).equals(second));

        tap(root.findViewById(R.id.iv_bigger));
        // The dialog is a child fragment of the activity's first fragment, found by its
        // "FullBarcodeDialog" tag.
        await(() -> screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("FullBarcodeDialog") != null);
        DialogFragment full = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("FullBarcodeDialog");
        View fullScreen = full.getDialog().getWindow().getDecorView();
        assertEquals(text(root, R.id.barcode_number), text(fullScreen, R.id.barcode_text));
        assertTrue(wholly(fullScreen.findViewById(R.id.title)) && wholly(fullScreen.findViewById(R.id.close)));
        fullScreen.findViewById(R.id.close).performClick();

        // the member card as CODE_128
        SegmentedButtonGroup tabs = screen.findViewById(R.id.barcode_type_tabs);
        // setPosition with animation off switches the page at once.
        tabs.setPosition(0, false);
        await(() -> screen.findViewById(R.id.bc_gid_text) != null && text(root, R.id.bc_gid_text).equals("8800000000001"));
        assertNotNull(((ImageView) screen.findViewById(R.id.bc_bar_code_gid)).getDrawable());

        // the group coupons as an accordion
        tabs.setPosition(1, false);
        await(() -> screen.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildCount() == 1);
        View group = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("車隊加油優惠", text(group, R.id.group_title));
        // The group row starts expanded, and tapping its title block collapses it.
        assertEquals(View.VISIBLE, group.findViewById(R.id.content).getVisibility());
        assertNotNull(((ImageView) group.findViewById(R.id.barcode)).getDrawable());
        tap(group.findViewById(R.id.title_block));
        // The row is looked up again rather than reusing group.
        await(() -> ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0)
                .findViewById(R.id.content).getVisibility() == View.GONE);
    }

    @Test
    public void aRefusedRequestShowsThePagesEmptyMessage() {
        stub.signInAndStartUp();
        // With maintenance on, the stub refuses the screen's requests.
        stub.server.setMaintenance(true);
        UserBarcodeActivity screen = Robolectric.buildActivity(UserBarcodeActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // isShown singles out the none_data view on the visible page, since each page has its own.
        await(() -> findView(root, v -> v.getId() == R.id.none_data && v.isShown()) != null);

        ((SegmentedButtonGroup) screen.findViewById(R.id.barcode_type_tabs)).setPosition(1, false);
        // The parent check picks the none_data that sits beside a recycler_view, the group page's
        // one.
        await(() -> findView(root, v -> v.getId() == R.id.none_data && v.isShown()
                && ((View) v.getParent()).findViewById(R.id.recycler_view) != null) != null);
    }
}
