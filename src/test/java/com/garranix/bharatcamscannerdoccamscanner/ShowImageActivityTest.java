/*
 * Checks how the page list screen picks its folder and title, which files count as pages, the PDF
 * it writes on each load, and the gallery button's 20-entry limit. Setup builds two documents: Doc
 * Scanner8 exists on disk only, with two .jpg pages and a text file, and Doc Scanner9 has one .jpg
 * on disk but two paths recorded under id 9, one of them for a file that is missing.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garranix.bharatcamscannerdoccamscanner.activities.ShowImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The new document's folder, its pages, and the 20-entry limit on adding more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowImageActivityTest {
    private SharedPreferences prefs;
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        directTasks();
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DBHelper(context);
        image(new File(documents(), "Doc Scanner8/1.jpg"), 10, 10, Color.RED);
        image(new File(documents(), "Doc Scanner8/2.jpg"), 10, 10, Color.RED);
        // Not a .jpg, so it must not be listed as a page.
        new File(documents(), "Doc Scanner8/notes.txt").createNewFile();
        File recorded = image(new File(documents(), "Doc Scanner9/3.jpg"), 10, 10, Color.RED);
        db.insertId1(9, recorded.getPath());
        // Recorded but never written, so the database listing must drop it.
        db.insertId1(9, new File(documents(), "Doc Scanner9/gone.jpg").getPath());
        prefs.edit().putInt("count", 9).apply();
    }

    private static ShowImageActivity open(Intent intent) {
        return start(ShowImageActivity.class, intent);
    }

    private static String title(ShowImageActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_name)).getText().toString();
    }

    private static int pages(ShowImageActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rvPics)).getAdapter().getItemCount();
    }

    @Test
    public void folderPreferenceWinsThenDirectoryExtraThenPathExtra() throws Exception {
        // The folder preference lists the .jpg files on disk.
        prefs.edit().putString("folderName", "Doc Scanner8").apply();
        // The directory extra names Doc Scanner9, yet the preference still decides.
        ShowImageActivity screen = open(new Intent().putExtra("directory_name", "Doc Scanner9"));
        assertEquals("Doc Scanner8", title(screen));
        assertEquals(2, pages(screen));
        // Each load rewrites the document's PDF, named after the title, with a page per image.
        assertEquals(2, new PdfReader(new File(documents(), "Doc Scanner8/Doc Scanner8.pdf").getPath()).getNumberOfPages());
        // Without it, the directory extra names the folder and the database lists the pages that still exist.
        prefs.edit().putString("folderName", "").apply();
        // An empty folderName counts as unset.
        screen = open(new Intent().putExtra("directory_name", "Doc Scanner9"));
        assertEquals("Doc Scanner9", title(screen));
        // Only 3.jpg is listed; the recorded gone.jpg is skipped.
        assertEquals(1, pages(screen));
        // Without both, the title is the "name" extra.
        screen = open(new Intent().putExtra("path", new File(documents(), "Doc Scanner9/a.pdf").getPath()).putExtra("name", "Mine"));
        // a.pdf was never written; only the title is checked here.
        assertEquals("Mine", title(screen));
    }

    @Test
    public void morePagesOnlyWhileTheFolderHoldsAtMostTwentyEntries() throws Exception {
        ShowImageActivity screen = open(new Intent().putExtra("directory_name", "Doc Scanner9"));
        File folder = new File(documents(), "Doc Scanner9");
        // Every entry counts whatever its type, so padding starts from what the folder already
        // holds, including anything loading wrote, and stops at exactly 20, the last count at
        // which picking is still allowed.
        for (int i = folder.list().length; i < 20; i++) {
            new File(folder, "more" + i + ".jpg").createNewFile();
        }
        screen.findViewById(R.id.fab_gallery).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivity().getAction());

        // The 21st entry crosses the limit.
        new File(folder, "last.jpg").createNewFile();
        screen.findViewById(R.id.fab_gallery).performClick();
        // Nothing was started: the picker is not opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Can't save image,You reach at end of limit", ShadowToast.getTextOfLatestToast());
    }
}
