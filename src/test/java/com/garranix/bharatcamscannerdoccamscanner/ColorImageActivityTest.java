/*
 * Drives ColorImageActivity with a generated page and checks the main image view after each filter
 * tap. The page is a flat colour with one dark vertical bar, saved as PNG so its pixels reach the
 * screen without JPEG loss, and its path goes in under the image extra. Each tap waits until img11
 * shows a new drawable, then samples a pixel in the flat region, away from the bar. After every
 * tap exactly one filter thumbnail must carry a colour filter, the one just tapped.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.garranix.bharatcamscannerdoccamscanner.activities.ColorImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The filters, checked on the pixels shown, and the highlighted thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorImageActivityTest {
    /**
     * A mid-tone colour, so gray, lighten and normal each give a value that can be told apart from
     * the others.
     */
    private static final int SOURCE = Color.rgb(0x40, 0x80, 0xC0);
    private ColorImageActivity filters;

    @Before
    public void setUp() throws Exception {
        loadOpenCv();
        // A flat colour with a dark stroke, so black and white has something to threshold.
        Bitmap source = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // Every pixel starts as the source colour before the bar is drawn over it.
        source.eraseColor(SOURCE);
        Paint ink = new Paint();
        ink.setColor(Color.rgb(10, 10, 10));
        // The bar covers x 50 to 60 of 120, clear of the sample point at x = 24.
        new Canvas(source).drawRect(50, 10, 60, 110, ink);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        filters = start(ColorImageActivity.class, new Intent().putExtra("image", file.getAbsolutePath()));
    }

    @Test
    public void opensOnBlackAndWhiteAndEachFilterChangesThePixels() throws Exception {
        // With null as before, the wait ends at the first drawable, which must already be black
        // and white.
        Bitmap shown = shown(null);
        boolean black = false, white = false;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                int p = shown.getPixel(x, y);
                // Black and white must be pure: each pixel exactly black or exactly white, with
                // both present.
                assertTrue(p == Color.BLACK || p == Color.WHITE);
                black |= p == Color.BLACK;
                white |= p == Color.WHITE;
            }
        }
        assertTrue(black && white);
        assertHighlighted(R.id.myImageViewBW);

        int gray = click(R.id.myImageViewGray);
        // Gray must have three equal channels and a red value other than the source's 0x40.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        assertNotEquals(Color.red(SOURCE), Color.red(gray));
        assertHighlighted(R.id.myImageViewGray);

        // Lighten raises each channel of the source by 0x33: 0x40, 0x80, 0xC0 become 0x73, 0xB3,
        // 0xF3.
        assertEquals(Color.rgb(0x73, 0xB3, 0xF3), click(R.id.myImageViewLighten));
        assertHighlighted(R.id.myImageViewLighten);

        // Enhance runs on RenderScript, which the test host carries as a no-op: only its thumbnail is checked.
        click(R.id.myImageViewEnhance);
        assertHighlighted(R.id.myImageViewEnhance);

        // Normal must give back the source pixel exactly, which the lossless PNG source allows.
        assertEquals(SOURCE, click(R.id.myImageViewNormal));
        assertHighlighted(R.id.myImageViewNormal);
    }

    /** Taps a filter and gives a pixel of the flat area of the picture it shows. */
    private int click(int id) throws Exception {
        Drawable before = ((ImageView) filters.findViewById(R.id.img11)).getDrawable();
        filters.findViewById(id).performClick();
        Bitmap shown = shown(before);
        // On the 120-pixel page this samples x 24, y 60, inside the flat colour.
        return shown.getPixel(shown.getWidth() / 5, shown.getHeight() / 2);
    }

    /** The picture shown once it differs from the one before (the screen loads it with Glide). */
    private Bitmap shown(Drawable before) throws Exception {
        ImageView image = filters.findViewById(R.id.img11);
        // Polls up to 2000 times, 10 ms apart, about 20 seconds, until the drawable is set and
        // differs from before, then returns whatever is shown.
        for (int i = 0; i < 2000 && (image.getDrawable() == before || image.getDrawable() == null); i++) {
            idle();
            Thread.sleep(10);
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void assertHighlighted(int id) {
        // All five filter thumbnails are checked, not only the tapped one.
        for (int other : new int[]{R.id.myImageViewBW, R.id.myImageViewGray, R.id.myImageViewLighten,
                R.id.myImageViewNormal, R.id.myImageViewEnhance}) {
            Drawable thumbnail = ((ImageView) filters.findViewById(other)).getDrawable();
            // The tapped thumbnail must have a colour filter and every other one none.
            assertEquals(other == id, thumbnail.getColorFilter() != null);
        }
    }
}
