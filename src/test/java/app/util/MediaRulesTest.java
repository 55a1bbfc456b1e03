/*
 * Checks the fixed rules in StorageUtil and MediaUtils. It covers how a reminder index maps to a
 * byte threshold and a label, how each class writes a size as text, and how a saved file name
 * joins a capture time to an item name and splits apart again. A session reset runs first so the
 * reminder index starts from its default.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quarero.app.common.medialist.beans.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Before
    public void setUp() {
        StandInHost.resetSession();
    }

    @Test
    public void storageThresholdsAndLabels() {
        // Index 2 maps to 5 × 1024³ = 5368709120 bytes. Index 0 has no threshold and gives -1.
        assertEquals(5L * 1024 * 1024 * 1024, StorageUtil.thresholdBytes(2));
        assertEquals(-1L, StorageUtil.thresholdBytes(0));
        assertEquals(2, StorageUtil.getNotifyIndex());
        assertEquals("5GB", StorageUtil.getNotifyLabel());
        // An index outside the table reads back as -1, which is labelled "Close".
        StorageUtil.setNotifyIndex(9);
        assertEquals(-1, StorageUtil.getNotifyIndex());
        assertEquals("Close", StorageUtil.getNotifyLabel());
    }

    @Test
    public void byteTexts() {
        // StorageUtil shows anything under a whole kilobyte as "0KB", so 1023 bytes gives "0KB",
        // and 1536 / 1024 gives "1.50KB". MediaUtils uses the units "B" and "M" instead, so
        // 5242880 / 1024² gives "5.00M".
        assertEquals("0KB", StorageUtil.formatBytes(1023));
        assertEquals("1.50KB", StorageUtil.formatBytes(1536));
        assertEquals("5.00GB", StorageUtil.formatBytes(5368709120D));
        assertEquals("0KB", MediaUtils.formatSize(0));
        assertEquals("512.00B", MediaUtils.formatSize(512));
        assertEquals("5.00M", MediaUtils.formatSize(5242880));
    }

    @Test
    public void savedNamesJoinAndSplit() {
        MediaItem item = new MediaItem();
        item.name = "a_F.MP4";
        item.time = 123L;
        item.url = "http://dvr/a_F.MP4";
        // The path is the directory, then the time, then "_tima_", then the name. splitName
        // reverses that or splits on "#", and an empty name gives null.
        assertEquals("/d/123_tima_a_F.MP4", MediaUtils.getFilePath("/d/", item));
        assertArrayEquals(new String[]{"123", "a_F.MP4"}, MediaUtils.splitName("123_tima_a_F.MP4"));
        assertArrayEquals(new String[]{"x", "y"}, MediaUtils.splitName("x#y"));
        assertNull(MediaUtils.splitName(""));
    }
}
