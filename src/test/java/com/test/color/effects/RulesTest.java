/*
 * Checks editor and home-screen rules with Robolectric-built activities that are never started:
 * the decode sample size for a quarter turn, the power-of-two check, how ad texts are cut, the
 * shape of file names, and that the filter called with -1 returns the photo and leaves the source
 * untouched.
 */
package com.test.color.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    /**
     * Fills outWidth and outHeight by hand, as a bounds-only decode would, so
     * calculateInSampleSize weighs that size against a fixed 1080 by 1920 target with no image
     * data.
     */
    static int sampleSize(int width, int height, float angle) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return EditorActivity.calculateInSampleSize(options, 1080, 1920, angle);
    }

    @Test
    public void sampleSizeComparesTheSidesAsTheyWillStand() {
        // Turned a quarter either way, 4000 by 3000 stands 3000 wide and 4000 tall and is expected
        // to sample by 2; unturned it expects 3; 1000 by 1900 already fits, so 1.
        assertEquals(2, sampleSize(4000, 3000, 90));
        assertEquals(2, sampleSize(4000, 3000, 270));
        assertEquals(3, sampleSize(4000, 3000, 0));
        assertEquals(3, sampleSize(3000, 6000, 90));
        assertEquals(1, sampleSize(1000, 1900, 0));
    }

    @Test
    public void onlyPowersOfTwoPass() {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).get();
        for (int x : new int[]{1, 2, 4, 1024}) assertTrue(x + "", editor.isPowerOfTwo(x));
        // Zero and negative values must fail as well as non-powers such as 6 and 12.
        for (int x : new int[]{0, 3, 6, 12, -4}) assertFalse(x + "", editor.isPowerOfTwo(x));
    }

    @Test
    public void adTextsAreCutWithDots() {
        Main main = Robolectric.buildActivity(Main.class).get();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).get();
        assertEquals("Hello...", main.reformatText("Hello world", 5).toString());
        assertEquals("Hello...", editor.reformatText("Hello world", 5).toString());
        assertEquals("Hello", main.reformatText("Hello", 5).toString());
        assertEquals("Hello", editor.reformatText("Hello", 5).toString());
        // Null yields an empty string, so the result is compared directly, not through toString.
        assertEquals("", main.reformatText(null, 5));
        assertEquals("", editor.reformatText(null, 5));
    }

    @Test
    public void fileNamesCarryTheTime() {
        assertTrue(Main.createFileName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void identityTableGivesThePhotoBackAndLeavesTheSource() {
        int[] colours = {0xFF000000, 0xFFFFFFFF, 0x80123456, 0xFFFF8000, 0xFF3C9DE1};
        Bitmap source = Bitmap.createBitmap(colours, colours.length, 1, Bitmap.Config.ARGB_8888);
        int[] before = new int[colours.length];
        source.getPixels(before, 0, colours.length, 0, 0, colours.length, 1);
        Bitmap result = Robolectric.buildActivity(EditorActivity.class).get().doAmatorkaFilter(source, -1);
        for (int i = 0; i < colours.length; i++) {
            int out = result.getPixel(i, 0);
            // The source must keep its pixels, alpha must match exactly, and each channel at
            // shifts 0, 8 and 16 may drift by up to 3, with the output pixel in hex as the
            // message.
            assertEquals(before[i], source.getPixel(i, 0));
            assertEquals(before[i] >>> 24, out >>> 24);
            for (int shift = 0; shift < 24; shift += 8)
                assertEquals(Integer.toHexString(out), (before[i] >> shift) & 0xFF, (out >> shift) & 0xFF, 3);
        }
    }
}
