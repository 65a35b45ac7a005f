package com.teltario.LiveWallpaperHex;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The three branches of cropAndResizeImage, with the sizes its comments give. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResizerTest {

    /** Red first half, blue second half: side by side, or one above the other. */
    private static Bitmap halves(int width, int height, boolean sideBySide) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(sideBySide ? width / 2f : 0, sideBySide ? 0 : height / 2f, width, height, blue);
        return bitmap;
    }

    /** The crop is 1080x1920 and the two halves still meet in its middle. */
    private static void assertCentredCrop(Bitmap crop, boolean sideBySide) {
        assertEquals(1080, crop.getWidth());
        assertEquals(1920, crop.getHeight());
        int x = crop.getWidth() / 2, y = crop.getHeight() / 2;
        assertEquals(Color.RED, crop.getPixel(sideBySide ? x - 4 : x, sideBySide ? y : y - 4));
        assertEquals(Color.BLUE, crop.getPixel(sideBySide ? x + 4 : x, sideBySide ? y : y + 4));
    }

    @Test
    public void cropsToTheRequestedSizeAroundTheCentre() {
        ImageResizer resizer = ImageResizer.getInstance();
        // wider than tall: resized to 2560x1920, cut at the sides
        assertCentredCrop(resizer.cropAndResizeImage(halves(4000, 3000, true), 1080, 1920), true);
        // taller: resized to 1080x3240, cut at top and bottom
        assertCentredCrop(resizer.cropAndResizeImage(halves(1000, 3000, false), 1080, 1920), false);
        // taller but too short: resized to 1600x1920, cut at the sides
        assertCentredCrop(resizer.cropAndResizeImage(halves(1000, 1200, true), 1080, 1920), true);
    }
}
