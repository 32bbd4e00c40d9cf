/*
 * Exercises the Capture library directly, with no activity. One test turns an NV21 camera frame
 * into a bitmap through a filter preset, with and without mirroring. The others save a camera JPEG
 * as a photo plus a scaled preview, with and without a frame and the free-version mark. setUp
 * points Capture at the app's assets and cache directory before the presets are loaded. Each test
 * sets the JPEG, preset, frame and full flag before calling save, because Capture keeps them
 * between calls.
 */
package com.pelvavio.tooncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvavio.lib.Capture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Filled in setUp by FilterPreset.getPresets. The tests use index 0 and index 2, which is a
     * preset that is not free.
     */
    List<FilterPreset> presets = new ArrayList<FilterPreset>();
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        Capture.onCreate(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getAssets(), dir.getPath());
        FilterPreset.getPresets(presets);
    }

    @Test
    public void frameIsFilteredAndMirroredWhenAsked() {
        // 16x8 NV21: left half light, right half mid grey, neutral colour
        byte[] nv21 = new byte[16 * 8 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // NV21 here is 16*8 = 128 luma bytes followed by 64 chroma bytes, 192 in all. Indexes
            // from 128 up are chroma, set to 128. A luma byte in a column below 8 is 200,
            // otherwise 100. For example, i = 21 is row 1, column 5, so it gets 200.
            nv21[i] = (byte) (i >= 16 * 8 ? 128 : i % 16 < 8 ? 200 : 100);
        }
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        // The preset set here applies to every following frame call.
        Capture.setParams(presets.get(0));

        // The last argument is false, so the light half stays on the left. Luma 200 comes out
        // white at column 2, and luma 100 comes out as 0xFF555555 at column 13.
        Capture.frame(16, 8, 0, nv21, bitmap, false);
        assertEquals(0xFFFFFFFF, bitmap.getPixel(2, 4));
        assertEquals(0xFF000000, bitmap.getPixel(7, 4)); // outline where brightness changes
        assertEquals(0xFF555555, bitmap.getPixel(13, 4));

        // With mirroring, column x shows source column 15 - x. Pixel 2 now reads the grey half and
        // pixel 13 reads the light half.
        Capture.frame(16, 8, 0, nv21, bitmap, true);
        assertEquals(0xFF555555, bitmap.getPixel(2, 4));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(13, 4));
    }

    @Test
    public void saveWritesPhotoAndPreviewWithFrameAndFreeVersionMark() {
        Capture.setJpeg(greyJpeg(96, 64), false);
        Capture.setParams(presets.get(2)); // not free
        Capture.setFrame(1);
        String path = new File(dir, "photo.jpg").getPath();
        String previewPath = new File(dir, "preview.jpg").getPath();

        // setFull(false) saves as the free version, so the red mark is drawn near the bottom right
        // of the 96x64 photo, which is probed at (86, 54).
        Capture.setFull(false);
        // save returns 0 on success. The last argument is the preview width: 96x64 scaled to a
        // width of 48 gives 48x32, which keeps the 3:2 shape.
        assertEquals(0, Capture.save(path, false, previewPath, 48));
        Bitmap photo = BitmapFactory.decodeFile(path);
        assertEquals(96, photo.getWidth());
        assertTrue(isNear(photo.getPixel(1, 1), 0xFFFFFFFF)); // white frame
        assertTrue(isNear(photo.getPixel(86, 54), 0xFFFF0000)); // mark
        Bitmap preview = BitmapFactory.decodeFile(previewPath);
        assertEquals(48, preview.getWidth());
        assertEquals(32, preview.getHeight());

        // With the full flag set and frame 0, neither border nor mark is drawn, so both probed
        // pixels keep the same tone as the rest of the photo.
        Capture.setFull(true);
        Capture.setFrame(0);
        assertEquals(0, Capture.save(path, false, previewPath, 48));
        photo = BitmapFactory.decodeFile(path);
        assertTrue(isNear(photo.getPixel(1, 1), 0xFFAAAAAA));
        assertTrue(isNear(photo.getPixel(86, 54), 0xFFAAAAAA));
    }

    @Test
    public void saveFailsWithoutJpeg() {
        // An empty JPEG makes save return a non-zero code. Only "not zero" is checked, not which
        // code.
        Capture.setJpeg(new byte[0], false);
        assertNotEquals(0, Capture.save(new File(dir, "none.jpg").getPath(), false,
                new File(dir, "none_preview.jpg").getPath(), 48));
    }

    /** A camera's JPEG of a plain grey picture. */
    static byte[] greyJpeg(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 is lossy, so the decoded colours drift a little, and callers compare them
        // with isNear rather than exact equality.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /**
     * Compares blue, green and red (shifts 0, 8 and 16) and ignores alpha, allowing each channel
     * to differ by up to 24. For example, 0xFFF00000 against 0xFFFF0000 differs by 15 in red only,
     * so it counts as near.
     */
    static boolean isNear(int color, int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((color >> shift) & 255) - ((expected >> shift) & 255)) > 24)
                return false;
        }
        return true;
    }
}
