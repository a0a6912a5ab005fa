/*
 * Checks that DeepLinkRouter ignores a link whose path it does not know: dispatching from an
 * activity opened by such a link starts no screen and leaves no pending action.
 */
package tw.com.calvador.app.common;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    @Test
    public void unknownLinksStartNothingAndMissingSegmentsGiveNoId() {
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("psmileapp://app/unknown/x"))).setup().get();

        DeepLinkRouter.dispatch(activity);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(DeepLinkRouter.consumePendingAction());
        // extractItemId gives null when the path ends at the named segment, and also when the
        // segment is not in the path at all.
        assertNull(DeepLinkRouter.extractItemId("gas-stations", "gas-stations"));
        assertNull(DeepLinkRouter.extractItemId("featured/F1", "offers"));
    }
}
