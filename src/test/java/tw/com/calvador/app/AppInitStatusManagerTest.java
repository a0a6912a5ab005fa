/*
 * Robolectric tests of app start-up against the stub server from SmileServerRule. Each test builds
 * SmileStatusActivity, optionally after publishing a newer version, and then polls until start-up
 * finishes or a dialog appears. The tests check what start-up saved into the preferences and the
 * database, and how the optional and forced update dialogs behave.
 */
package tw.com.calvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import java.util.concurrent.Executors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.model.SmileDatabase;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppInitStatusManagerTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    @Test
    public void startUpChecksTheVersionThenDownloadsTheCdnFilesIntoTheDatabaseAndPreferences() throws Exception {
        Robolectric.buildActivity(SmileStatusActivity.class).setup();
        // Start-up runs asynchronously, so the test polls isAppInitialized through
        // SmileServerRule.await before reading anything it saved.
        SmileServerRule.await(() -> AppInitStatusManager.shared().isAppInitialized());

        AppSharedPreferences prefs = AppSharedPreferences.shared();
        assertTrue(prefs.getLocalCdnLinks().getTermsURL().endsWith("/pages/terms.html"));
        // Expected counts such as 4 services, 2 counties and the 31.3 price come from the data the
        // stub server serves.
        assertEquals(4, prefs.getStationServices().size());
        assertEquals(2, prefs.getCountiesStations().size());
        assertEquals("31.3", prefs.getOilPrice().getPrice95());
        SmileDatabase db = SmileDatabase.shared();
        // The DAO reads are submitted to a single-thread executor and awaited with get(), so they
        // run off the test's main thread. The presence of the app description row is turned into 1
        // or 0 so that all four checks fit in one int array.
        int[] rows = Executors.newSingleThreadExecutor().submit(() -> new int[]{
                db.oilDao().getAll().size(), db.adBannerDao().getAllBySorting().size(),
                db.rewardItemDao().getOpenPointAscendingList().size(),
                db.appDescDao().getAllById("1") != null ? 1 : 0}).get();
        assertEquals(4, rows[0]);
        assertEquals(2, rows[1]);
        assertEquals(3, rows[2]);
        assertEquals(1, rows[3]);
    }

    @Test
    public void aNewerVersionAsksToUpdateAndDenyingLetsStartUpGoOn() {
        // The stub publishes 1.1.0 with the forced flag off, which is newer than the app's 1.0.0,
        // so an optional update dialog is expected.
        stub.server.publishVersion("1.1.0", false);
        Robolectric.buildActivity(SmileStatusActivity.class).setup();
        SmileServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        // A visible negative button marks the dialog as optional, and start-up must not finish
        // while the dialog is open.
        assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(AppInitStatusManager.shared().isAppInitialized());

        // Denying the update records a deny date first, and only after that does start-up go on to
        // finish.
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(AppSharedPreferences.shared().getAppUpdateDenyDate());
        SmileServerRule.await(() -> AppInitStatusManager.shared().isAppInitialized());
    }

    @Test
    public void aDenialTodayKeepsTheOptionalUpdateAway() {
        // A deny date saved today, before the activity starts, suppresses the optional dialog, so
        // start-up finishes without any dialog.
        AppSharedPreferences.shared().saveAppUpdateDenyDate();
        stub.server.publishVersion("1.1.0", false);
        Robolectric.buildActivity(SmileStatusActivity.class).setup();

        SmileServerRule.await(() -> AppInitStatusManager.shared().isAppInitialized());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aForcedUpdateOffersOnlyAccept() {
        // Publishing 2.0.0 with the forced flag on should give a dialog with only the accept
        // button. It must also not be cancelable, so the user cannot dismiss it and carry on.
        stub.server.publishVersion("2.0.0", true);
        Robolectric.buildActivity(SmileStatusActivity.class).setup();
        SmileServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals(View.VISIBLE, forced.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(org.robolectric.Shadows.shadowOf(forced).isCancelable());
    }
}
