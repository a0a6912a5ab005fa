/*
 * Drives the message centre against the server run by SmileServerRule, from a pushed message to
 * all messages read. It opens the screen with a pushed message id and checks that the screen
 * selects that message's tab and highlights its row. It then reads the row by tapping it, follows
 * a link from another tab, and finally uses read-all. Unread badges are judged from the rendered
 * pixels of each tab, so the class needs native graphics mode. Every check first waits through
 * await, because the app loads and updates data on io threads.
 */
package tw.com.calvador.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;
import static tw.com.calvador.stub.SmileServerRule.drawsColour;
import static tw.com.calvador.stub.SmileServerRule.tap;
import static tw.com.calvador.stub.SmileServerRule.viewWithText;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.UseTermActivity;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageCenterActivityTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    private static SegmentedButton tab(MessageCenterActivity screen, int id) {
        return screen.findViewById(id);
    }

    /** Whether the tab shows its unread badge. */
    private static boolean shows(MessageCenterActivity screen, SegmentedButton tab) {
        // True if any one pixel of the drawn tab equals red3 exactly; a badge drawn only in a
        // blended or tinted shade of red3 would not count.
        return drawsColour(tab, ContextCompat.getColor(screen, R.color.red3));
    }

    @Test
    public void aPushedMessageIsShownInItsTabThenReadOneByOneOrAllAndLinksOpen() {
        stub.signInAndStartUp();
        // The msg_id extra is what a notification tap carries; the screen is expected to open on
        // the tab holding that message.
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent().putExtra("msg_id", "M301")).setup().get();
        SegmentedButtonGroup tabs = screen.findViewById(R.id.msg_btn_tabs);
        RecyclerView list = screen.findViewById(R.id.msg_list);
        // Waits for two things together: the third tab (position 2) selected and exactly one row
        // laid out.
        await(() -> tabs.getPosition() == 2 && list.getChildCount() == 1);
        View pushed = list.getChildAt(0);
        // The cast assumes the row's background is a plain ColorDrawable; any other drawable ends
        // the test with a ClassCastException.
        assertEquals(ContextCompat.getColor(screen, R.color.yellow3), ((ColorDrawable) pushed.getBackground()).getColor());
        // Before anything is read, every one of the three tabs still shows its badge.
        for (int id : new int[]{R.id.msg_btn_activities, R.id.msg_btn_announcements, R.id.msg_btn_personal}) {
            assertTrue(shows(screen, tab(screen, id)));
        }

        tap(pushed);
        // Reading the pushed message is expected to clear the personal tab's badge.
        await(() -> !shows(screen, tab(screen, R.id.msg_btn_personal)));
        // The row's unread icon becomes INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(android.R.id.icon1).getVisibility());

        tap(tabs.getButton(0));
        // Only rows with a link show the go-forward arrow, so the test waits for that arrow to be
        // visible.
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.msg_go_forward).getVisibility() == View.VISIBLE);
        tap(list.getChildAt(0).findViewById(R.id.msg_go_forward));
        // Robolectric records the started activity instead of launching it; the link is expected
        // to open UseTermActivity with the page URL in KEY_CONTENT.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UseTermActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(UseTermActivity.KEY_CONTENT).endsWith("/pages/terms.html"));

        // The read-all control is found by its label text under the window's decor view.
        tap(viewWithText(screen.getWindow().getDecorView(), screen.getString(R.string.msg_btn_read_all)));
        await(() -> !shows(screen, tab(screen, R.id.msg_btn_announcements)));
        assertFalse(shows(screen, tab(screen, R.id.msg_btn_activities)));
        // Read-all also resets the unread count kept in shared preferences, as well as the badges.
        assertEquals(0, AppSharedPreferences.shared().getNotificationUnreadCount());
    }
}
