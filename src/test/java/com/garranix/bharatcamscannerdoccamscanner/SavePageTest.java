/*
 * Drives the filter screen's submit button with each kind of intent it handles, and checks where
 * the page is written, what DBHelper records, which screen starts next and which working files are
 * removed. Setup runs AsyncTasks inline, loads OpenCV and stores an 80x60 cropped page with
 * Utils.storeImage, and submit hands that page over in the "image" extra. The "count" and
 * "folderName" preferences, together with the "edit", "file_name" and "directory" extras, decide
 * the target folder.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.garranix.bharatcamscannerdoccamscanner.activities.ColorImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.DetailActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.ShowImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.garranix.bharatcamscannerdoccamscanner.models.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Saving a filtered page as a new page, into the edited document, or over a page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavePageTest {
    private Context context;
    private SharedPreferences prefs;
    /**
     * The 80x60 page the filter screen starts from; its folder must be empty once a save finishes.
     */
    private File cropped;

    @Before
    public void setUp() throws Exception {
        // Must come before any screen starts, so the save task finishes inside performClick.
        directTasks();
        // The filter screen works on the image with OpenCV, which HomeActivity would otherwise
        // have loaded.
        loadOpenCv();
        context = RuntimeEnvironment.getApplication();
        // The same preferences file the screens read "count" and "folderName" from.
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // The crop screen hands over a page stored by Utils.storeImage.
        cropped = Utils.storeImage(context, BitmapFactory.decodeFile(
                image(new File(context.getFilesDir(), "in.jpg"), 80, 60, Color.LTGRAY).getPath()));
    }

    private ColorImageActivity submit(Intent intent) {
        ColorImageActivity filters = start(ColorImageActivity.class, intent.putExtra("image", cropped.getPath()));
        filters.findViewById(R.id.submit).performClick();
        // The task's result reaches the screen through the main looper, so the looper is drained
        // before any check.
        idle();
        return filters;
    }

    @Test
    public void newPageGoesIntoTheCountedDocumentAndIsRecorded() {
        // With no edit or target extras, count 2 names the new document "Doc Scanner2" and gives
        // its database id.
        prefs.edit().putInt("count", 2).apply();
        ColorImageActivity filters = submit(new Intent());

        File[] pages = new File(documents(), "Doc Scanner2").listFiles();
        assertEquals(1, pages.length);
        // The saved page keeps the full 80-pixel width, not a sampled-down copy.
        assertEquals(80, BitmapFactory.decodeFile(pages[0].getPath()).getWidth());
        // Recorded once under id 2, by absolute path.
        assertEquals(Arrays.asList(pages[0].getAbsolutePath()), new DBHelper(context).getAllPath(2));
        Intent next = shadowOf(filters).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Doc Scanner2", next.getStringExtra("directory_name"));
        // The working copies are gone once the page is saved.
        assertEquals(0, cropped.getParentFile().list().length);
        assertFalse(new File(context.getExternalCacheDir(), "ImageCompressor").exists());
        // A second tap doesn't save twice.
        filters.findViewById(R.id.submit).performClick();
        assertEquals(1, new File(documents(), "Doc Scanner2").list().length);
    }

    @Test
    public void editedDocumentGetsThePageAndReopens() {
        new File(documents(), "Doc Scanner5").mkdirs();
        prefs.edit().putInt("count", 7).putString("folderName", "Doc Scanner5").apply();
        // With "edit", the folderName preference picks the folder and count 7 is ignored.
        ColorImageActivity filters = submit(new Intent().putExtra("edit", "edit"));

        assertEquals(1, new File(documents(), "Doc Scanner5").list().length);
        assertFalse(new File(documents(), "Doc Scanner7").exists());
        Intent next = shadowOf(filters).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Doc Scanner5", next.getStringExtra("folder"));
    }

    @Test
    public void existingPageIsOverwrittenInPlace() throws Exception {
        // A 10x10 red page that the save must replace without adding a second file.
        File page = image(new File(documents(), "Doc Scanner3/100.jpg"), 10, 10, Color.RED);
        ColorImageActivity filters = submit(new Intent().putExtra("file_name", "100.jpg").putExtra("directory", "Doc Scanner3"));

        List<String> names = Arrays.asList(page.getParentFile().list());
        assertEquals(Arrays.asList("100.jpg"), names);
        assertEquals(80, BitmapFactory.decodeFile(page.getPath()).getWidth());
        Intent next = shadowOf(filters).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Doc Scanner3", next.getStringExtra("directory_name"));
    }
}
