/*
 * Drives PicToolBarLayout's toolbar builder, from startToolBarSetup through setup(activity),
 * inside a Robolectric AppCompatActivity and checks the views it leaves. It checks the title text
 * in android.R.id.text1, the visibility of the home views, and whether the home icon finishes the
 * activity. It also checks that a layout removed from its screen wraps newly set content when it
 * is set up again.
 */
package tw.net.zalratec.android.lib.java.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.net.zalratec.android.lib.java.widget.PicToolBarLayout;

@RunWith(RobolectricTestRunner.class)
public class ToolBarConfigTest {

    @Test
    public void setupShowsTheTitleAndHomeAsBackFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PicToolBarLayout layout = new PicToolBarLayout(activity);
        activity.setContentView(layout);

        // setEnableHomeAsBack(true) is expected to make the home icon finish the activity, which
        // the click below checks.
        layout.startToolBarSetup().setTitle("設定").setEnableHomeAsBack(true).setup(activity);

        TextView title = layout.getToolbar().findViewById(android.R.id.text1);
        assertEquals("設定", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // This is asserted before the click, so a later isFinishing of true can only come from the
        // click.
        assertFalse(activity.isFinishing());
        layout.getToolbar().findViewById(android.R.id.icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTitleOrHomeIconBothAreHidden() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PicToolBarLayout layout = new PicToolBarLayout(activity);

        // With no title and no home setting, the builder's defaults apply; this layout is never
        // attached to the activity.
        layout.startToolBarSetup().setup(activity);

        // The title is GONE and takes no space, while the home views are INVISIBLE and keep their
        // space in the toolbar.
        assertEquals(View.GONE, layout.getToolbar().findViewById(android.R.id.text1).getVisibility());
        assertEquals(View.INVISIBLE, layout.getToolbar().findViewById(
                tw.net.zalratec.android.lib.java.R.id.actionbar_home_views).getVisibility());
    }

    @Test
    public void aLayoutTakenFromItsScreenIsSetUpAgainBeforeItIsAttached() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PicToolBarLayout layout = new PicToolBarLayout(activity);
        activity.setContentView(layout);
        ((ViewGroup) layout.getParent()).removeView(layout);

        // Once the layout has been removed from the activity's content, new content is set and
        // setup runs again.
        View content = new View(activity);
        layout.setContentView(content);
        layout.startToolBarSetup().setTitle("設定").setup(activity);

        // The content sits two levels below the layout: its parent is a container inside the
        // layout, and that container's parent is the layout itself.
        assertEquals(layout, content.getParent().getParent());
        TextView title = layout.getToolbar().findViewById(android.R.id.text1);
        assertEquals("設定", title.getText().toString());
    }
}
