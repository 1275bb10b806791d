/*
 * Shared helpers that make the tests run the app's screens in a fixed order: AsyncTasks run
 * inline, the paused main looper is drained on demand, and each screen is started from the exact
 * intent the previous one fired. The helpers also write solid-colour JPEG inputs and name the
 * DocumentScanner folder under external storage where the tests look for saved documents.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.garranix.bharatcamscannerdoccamscanner.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shared steps of the tests: files the tests make, screens started as the app starts them. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs AsyncTask work on the calling thread, so each screen's tasks finish in order. */
    public static void directTasks() {
        // Only doInBackground moves to the caller; the results that AsyncTask posts to the main
        // looper still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        // Runs every task already queued on the paused main looper, but not tasks delayed into the
        // future.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app does before any screen that filters or crops: HomeActivity loads OpenCV. */
    public static void loadOpenCv() throws ClassNotFoundException {
        // initialize=true runs the static initializer without starting the screen, and it runs
        // only once per class loader.
        Class.forName(HomeActivity.class.getName(), true, TestSupport.class.getClassLoader());
    }

    public static File documents() {
        return new File(Environment.getExternalStorageDirectory(), "DocumentScanner");
    }

    public static File image(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume until it is visible, and
        // idle() then runs whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the given screen started last, with the intent it was given. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the started intent, so a later call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return start(type, next);
    }
}
