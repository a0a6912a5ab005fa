/*
 * Checks AppUpdateHelper's verdict from appNeedToUpdate for pairs of installed and server
 * versions. Dotted versions are compared number by number, and missing trailing parts count as
 * zero. A skipped version holds back only server versions up to it.
 */
package tw.net.zalratec.android.lib.java.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateHelperTest {

    /**
     * Passing null as the skipped version tests the plain comparison with nothing skipped.
     */
    private static int compare(String installed, String server) {
        return new AppUpdateHelper(installed, server).appNeedToUpdate(null);
    }

    @Test
    public void comparesVersionsPartByPart() {
        // A numeric comparison, not a text one: 10 > 2 at the second part, although "1.10" sorts
        // before "1.2" as a string.
        assertEquals(AppUpdateHelper.INFO_NEED_TO_UPGRADE, compare("1.2.3", "1.10.0"));
        assertEquals(AppUpdateHelper.INFO_NO_NEWER_VERSION, compare("2.0.0", "1.9.9"));
        assertEquals(AppUpdateHelper.INFO_NO_NEWER_VERSION, compare("1.2.3", "1.2.3"));
    }

    @Test
    public void missingPartsCountAsZero() {
        assertEquals(AppUpdateHelper.INFO_NO_NEWER_VERSION, compare("1.2", "1.2.0"));
        assertEquals(AppUpdateHelper.INFO_NEED_TO_UPGRADE, compare("1.2", "1.2.1"));
        assertEquals(AppUpdateHelper.INFO_NO_NEWER_VERSION, compare("1.2.1", "1.2"));
    }

    @Test
    public void skippedVersionHoldsBackOnlyVersionsUpToIt() {
        // An installed version that has reached the skipped one lets the skip be cleared. A server
        // version past the skipped one (1.4 > 1.3) still asks for an upgrade.
        assertEquals(AppUpdateHelper.INFO_CAN_CLEAN_SKIPPED_VERSION,
                new AppUpdateHelper("1.3", "1.3").appNeedToUpdate("1.3"));
        assertEquals(AppUpdateHelper.INFO_NEED_TO_UPGRADE,
                new AppUpdateHelper("1.2", "1.4").appNeedToUpdate("1.3"));
    }
}
