/*
 * Robolectric tests of AppUtils.stripExtension, the tap debounce isRapidRepeat, and SpUtils'
 * shared default preferences file.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void stripExtensionCutsAtTheLastDot() {
        assertEquals("clip.front", AppUtils.stripExtension("clip.front.mp4"));
        // A leading dot leaves an empty name, and the cut is made at the last dot anywhere, even
        // inside a path.
        assertEquals("", AppUtils.stripExtension(".nomedia"));
        assertEquals("dir", AppUtils.stripExtension("dir.v2/file"));
        assertEquals("noext", AppUtils.stripExtension("noext"));
    }

    @Test
    public void rapidRepeatWindowRunsFromTheFirstAcceptedTap() throws InterruptedException {
        // Zero lets the first tap through and stamps lastClickTime. A tap 20 ms later is a repeat
        // and keeps that stamp, while a tap 600 ms after it passes.
        AppUtils.lastClickTime = 0L;
        assertFalse(AppUtils.isRapidRepeat());
        long accepted = AppUtils.lastClickTime;
        Thread.sleep(20);
        assertTrue(AppUtils.isRapidRepeat());
        assertEquals(accepted, AppUtils.lastClickTime);
        AppUtils.lastClickTime = System.currentTimeMillis() - 600;
        assertFalse(AppUtils.isRapidRepeat());
    }

    @Test
    public void blankPreferenceNamesShareTheDefaultFile() {
        SpUtils.getDefault().putInt("k", 7);
        // A blank name gets the default instance, whose values land in the spUtils preferences
        // file.
        assertSame(SpUtils.getDefault(), SpUtils.get(" "));
        assertEquals(7, AppHolder.getApplication().getSharedPreferences("spUtils", 0).getInt("k", 0));
    }
}
