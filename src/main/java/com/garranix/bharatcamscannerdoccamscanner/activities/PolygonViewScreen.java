/*
 * Loads a photo, lets the user drag four corner handles over it, then warps the enclosed
 * quadrilateral into an upright rectangle with OpenCV, stores it as a JPEG and hands the file path
 * on to ColorImageActivity. The nested PolygonView keeps its corners in view coordinates over a
 * fitted image rectangle, and crop asks it for the same corners mapped back into bitmap pixels.
 * The bitmap must be loaded before the view is built, since the view sizes itself from it. The
 * edit, file_name and directory extras pass through unchanged, so the next screen knows whether
 * and where an existing page is being replaced.
 */
package com.garranix.bharatcamscannerdoccamscanner.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garranix.bharatcamscannerdoccamscanner.R;
import com.garranix.bharatcamscannerdoccamscanner.models.Utils;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.IOException;

/**
 * The crop screen: shows the image with four corner points that the user drags, and straightens
 * the chosen quadrilateral into a rectangle before the filters.
 */
public class PolygonViewScreen extends AppCompatActivity {

    private Bitmap bitmap;
    private PolygonView polygonView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polygon_view);

        // Camera flows hand a Uri under "imageTest", gallery flows a file path under "imageTest1".
        Uri uri = getIntent().getParcelableExtra("imageTest");
        try {
            // A Uri takes precedence; the imageTest1 path is decoded only when no Uri was sent.
            bitmap = uri != null ? Utils.getBitmap(this, uri) : BitmapFactory.decodeFile(getIntent().getStringExtra("imageTest1"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        polygonView = new PolygonView(this, bitmap);
        ((FrameLayout) findViewById(R.id.polygonHolder)).addView(polygonView);

        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    private void crop() {
        // Corners arrive in the order top left, top right, bottom right, bottom left, already in
        // bitmap pixels.
        PointF[] c = polygonView.getBitmapCorners();
        // Output width is the longer of the top and bottom edges, so neither edge is squeezed; a
        // top edge of 300 and a bottom edge of 280 give a width of 300.
        double width = Math.max(Math.hypot(c[1].x - c[0].x, c[1].y - c[0].y), Math.hypot(c[2].x - c[3].x, c[2].y - c[3].y));
        // Height is likewise the longer of the left and right edges.
        double height = Math.max(Math.hypot(c[3].x - c[0].x, c[3].y - c[0].y), Math.hypot(c[2].x - c[1].x, c[2].y - c[1].y));
        // Rounding and a floor of 1 keep both sizes valid Mat and Bitmap dimensions even when
        // corners were dragged onto each other; 299.6 becomes 300 and 0.2 becomes 1.
        int w = Math.max(1, (int) Math.round(width)), h = Math.max(1, (int) Math.round(height));

        Mat source = new Mat();
        // The same flag is passed back to matToBitmap below, so alpha is handled the same way in
        // both directions.
        org.opencv.android.Utils.bitmapToMat(bitmap, source, true);
        // Source and target points share one order, so each corner maps to its matching output
        // corner: top left to (0,0), top right to (w,0), bottom right to (w,h), bottom left to
        // (0,h).
        MatOfPoint2f from = new MatOfPoint2f(new Point(c[0].x, c[0].y), new Point(c[1].x, c[1].y),
                new Point(c[2].x, c[2].y), new Point(c[3].x, c[3].y));
        MatOfPoint2f to = new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h));
        Mat straightened = new Mat();
        // getPerspectiveTransform solves the 3x3 homography from the four point pairs, and
        // warpPerspective samples the source through it into a w by h image.
        Imgproc.warpPerspective(source, straightened, Imgproc.getPerspectiveTransform(from, to), new Size(w, h));
        // matToBitmap needs a target bitmap that already has the Mat's size.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        org.opencv.android.Utils.matToBitmap(straightened, result, true);
        // The straightened image is saved under a timestamp name in the StoredImages cache folder;
        // only its path travels in the intent.
        File stored = Utils.storeImage(this, result);

        Intent intent = new Intent(this, ColorImageActivity.class);
        intent.putExtra("image", stored.getAbsolutePath());
        // Only extras the caller actually set are copied, so a fresh scan carries none of them and
        // ColorImageActivity can tell a new page from an edit.
        for (String key : new String[]{"edit", "file_name", "directory"}) {
            if (getIntent().getStringExtra(key) != null) {
                intent.putExtra(key, getIntent().getStringExtra(key));
            }
        }
        startActivity(intent);
        // finish takes the crop screen off the back stack, so Back from the filters does not
        // return here.
        finish();
    }

    /**
     * Draws the image fitted into the view and four draggable corners, which start at the image's
     * corners: top left, top right, bottom right, bottom left.
     */
    static class PolygonView extends View {
        /**
         * Hit radius around a corner for starting a drag; handles are drawn with half this radius.
         */
        private static final float TOUCH_RADIUS = 48f;
        private final Bitmap bitmap;
        /**
         * Where the bitmap is drawn inside the view, letterboxed; recomputed on every size change.
         */
        private final RectF imageRect = new RectF();
        /**
         * Corner handles in view coordinates, in a fixed index order: 0 top left, 1 top right, 2
         * bottom right, 3 bottom left.
         */
        private final PointF[] points = {new PointF(), new PointF(), new PointF(), new PointF()};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The corner being dragged from DOWN until the gesture ends, or null.
         */
        private PointF dragged;

        PolygonView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            paint.setColor(Color.parseColor("#27BDFF"));
            paint.setStrokeWidth(4f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The scale fits the whole bitmap inside the view at its aspect ratio: a 2000x1000
            // bitmap in a 1000x1000 view gives 0.5, a 1000x500 image centred with top = 250.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float left = (w - bitmap.getWidth() * scale) / 2, top = (h - bitmap.getHeight() * scale) / 2;
            imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            // Every size change resets the corners to the image bounds, dropping any earlier drag.
            points[0].set(imageRect.left, imageRect.top);
            points[1].set(imageRect.right, imageRect.top);
            points[2].set(imageRect.right, imageRect.bottom);
            points[3].set(imageRect.left, imageRect.bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            for (int i = 0; i < 4; i++) {
                // The modulo closes the outline by joining corner 3 back to corner 0.
                PointF a = points[i], b = points[(i + 1) % 4];
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                canvas.drawCircle(a.x, a.y, TOUCH_RADIUS / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = null;
                    // Every corner within reach is checked, so when handles overlap the last one
                    // in index order is taken.
                    for (PointF p : points) {
                        if (Math.hypot(p.x - event.getX(), p.y - event.getY()) <= TOUCH_RADIUS) {
                            dragged = p;
                        }
                    }
                    // Returning false for a touch outside all handles means the view gets no MOVE
                    // events for that gesture.
                    return dragged != null;
                case MotionEvent.ACTION_MOVE:
                    if (dragged != null) {
                        // The clamp keeps a dragged corner inside imageRect, so getBitmapCorners
                        // only yields points within the bitmap's bounds.
                        dragged.set(Math.max(imageRect.left, Math.min(imageRect.right, event.getX())),
                                Math.max(imageRect.top, Math.min(imageRect.bottom, event.getY())));
                        invalidate();
                    }
                    return true;
                default:
                    // UP, CANCEL and any other action end the drag.
                    dragged = null;
                    return true;
            }
        }

        /** The corners in the bitmap's pixels. */
        PointF[] getBitmapCorners() {
            // One factor serves both axes because onSizeChanged scaled the bitmap uniformly; a
            // 2000-pixel-wide bitmap shown 1000 wide gives 2, so a corner 100 view pixels right of
            // imageRect.left maps to x = 200.
            float scale = bitmap.getWidth() / imageRect.width();
            PointF[] corners = new PointF[4];
            for (int i = 0; i < 4; i++) {
                corners[i] = new PointF((points[i].x - imageRect.left) * scale, (points[i].y - imageRect.top) * scale);
            }
            return corners;
        }
    }
}
