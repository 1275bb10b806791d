/*
 * Runs PolygonViewScreen with OpenCV loaded and a real drawn picture, drags the four corner
 * handles of its polygon view onto a known page, and checks the perspective crop it hands to
 * ColorImageActivity. Screen points come from picture points through the fit-and-centre mapping
 * worked out in the test.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garranix.bharatcamscannerdoccamscanner.activities.ColorImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.PolygonViewScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The crop screen straightens the quadrilateral the user drags its corners to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolygonViewScreenTest {

    @Test
    public void cropsToTheDraggedCornersAndPassesEditExtrasOn() throws Exception {
        // OpenCV must be loaded before the screen starts.
        loadOpenCv();
        // A black 400x300 picture with a white page from (100, 50) to (300, 250).
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(picture).drawRect(100, 50, 300, 250, white);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PolygonViewScreen crop = start(PolygonViewScreen.class, new Intent()
                .putExtra("imageTest1", file.getAbsolutePath()).putExtra("edit", "edit"));
        View polygon = ((ViewGroup) crop.findViewById(R.id.polygonHolder)).getChildAt(0);
        // The picture is taken to be fitted whole and centred; for example an 800x450 view gives
        // scale min(2, 1.5) = 1.5, left (800 - 600) / 2 = 100 and top (450 - 450) / 2 = 0.
        float scale = Math.min(polygon.getWidth() / 400f, polygon.getHeight() / 300f);
        float left = (polygon.getWidth() - 400 * scale) / 2, top = (polygon.getHeight() - 300 * scale) / 2;
        // Each corner starts at the picture's corner and is dragged onto the page's corner.
        float[][] drags = {{0, 0, 100, 50}, {400, 0, 300, 50}, {400, 300, 300, 250}, {0, 300, 100, 250}};
        for (float[] d : drags) {
            touch(polygon, MotionEvent.ACTION_DOWN, left + d[0] * scale, top + d[1] * scale);
            touch(polygon, MotionEvent.ACTION_MOVE, left + d[2] * scale, top + d[3] * scale);
            touch(polygon, MotionEvent.ACTION_UP, left + d[2] * scale, top + d[3] * scale);
        }
        crop.findViewById(R.id.crop).performClick();

        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(ColorImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("edit", next.getStringExtra("edit"));
        Bitmap page = BitmapFactory.decodeFile(next.getStringExtra("image"));
        // The page is 200x200 picture pixels; 2 px of tolerance allows for scaling round-off.
        assertEquals(200, page.getWidth(), 2);
        assertEquals(200, page.getHeight(), 2);
        // Points 5 px inside each corner and the centre must be white, so no black border was
        // kept; red above 200 separates white from black.
        for (int[] p : new int[][]{{5, 5}, {194, 5}, {100, 100}, {5, 194}, {194, 194}}) {
            assertTrue(Color.red(page.getPixel(p[0], p[1])) > 200);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are equal, for one pointer with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
