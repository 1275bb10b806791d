/*
 * Tests camscannerPdfReader_activity, the list of PDFs found anywhere under external storage.
 * Files get fixed sizes and modification days, so the size and date columns and every sort order
 * are predictable. list() pauses Robolectric's AsyncTask executor, so the storage walk can be
 * counted and run by hand, and rows() reads what the ListView then shows. Deletion goes through
 * multi-select, a delete view and a confirmation dialog.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.bharatcamscannerdoccamscanner.activities.MainActivity;
import com.garranix.bharatcamscannerdoccamscanner.pdfreader.camscannerPdfReader_activity;
import com.garranix.bharatcamscannerdoccamscanner.pdfreader.camscannerShowpdf_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The PDF list finds, sorts, opens and deletes the PDFs in external storage. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    /** A file of the given size, modified at noon on the given day of March 2024. */
    private static File pdf(String path, int bytes, int day) throws Exception {
        // Paths may nest, so parent directories are made first; the content is zero bytes and only
        // its length matters.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, day, 12, 0);
        // Midday keeps the shown day the same under any time zone offset up to twelve hours.
        file.setLastModified(date.getTimeInMillis());
        return file;
    }

    /** Opens the list, waits for its delayed storage scan and runs the walk it hands off. */
    private static camscannerPdfReader_activity list() {
        List<Runnable> walks = new ArrayList<>();
        // Tasks sent to the AsyncTask executor are collected instead of run, so the test decides
        // when the walk happens.
        ShadowPausedAsyncTask.overrideExecutor(walks::add);
        camscannerPdfReader_activity list = start(camscannerPdfReader_activity.class, new Intent());
        // Advancing 600 ms of main looper time lets the delayed scan start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The walk leaves the main thread, which stays free while storage is searched.
        assertEquals(1, walks.size());
        walks.forEach(Runnable::run);
        return list;
    }

    /** The rows shown, each as "name size date". */
    private static List<String> rows(Activity activity) {
        // Lets the adapter's update reach the ListView before its children are read.
        idle();
        ListView view = activity.findViewById(R.id.pdflist);
        List<String> rows = new ArrayList<>();
        // Only child views are read, which covers the few rows these tests create.
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.pdfname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.size)).getText() + " "
                    + ((TextView) row.findViewById(R.id.date)).getText());
        }
        return rows;
    }

    @Test
    public void listShowsNestedPdfsAndTapOpensViewer() throws Exception {
        File a = pdf("Download/Work/a.pdf", 1000000, 5);
        // An upper-case extension in the storage root and a nested lower-case one must both be
        // found; the .txt must not.
        pdf("b.PDF", 1048576, 6);
        pdf("notes.txt", 10, 6);
        camscannerPdfReader_activity list = list();
        List<String> rows = rows(list);
        rows.sort(null);
        // Size is in units of 1048576 bytes, unrounded: 1000000 / 1048576 = 0.95367431640625 and
        // 1048576 / 1048576 = 1.0; the date reads day, month, year.
        assertEquals(Arrays.asList("a.pdf 0.95367431640625 05/03/2024", "b.PDF 1.0 06/03/2024"), rows);

        ListView view = list.findViewById(R.id.pdflist);
        // Order after the walk is not assumed, so the row holding a is located first.
        int position = view.getItemAtPosition(0).equals(a) ? 0 : 1;
        view.performItemClick(view.getChildAt(position), position, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(camscannerShowpdf_activity.class.getName(), open.getComponent().getClassName());
        assertEquals(a.getPath(), open.getStringExtra("PATH"));
        // Besides the path, the viewer gets an "extra" extra whose value is "extra".
        assertEquals("extra", open.getStringExtra("extra"));

        list.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void sortsByNameSizeAndNewestDay() throws Exception {
        pdf("a.pdf", 200, 1);
        pdf("x/B.pdf", 300, 3);
        pdf("c.pdf", 100, 2);
        camscannerPdfReader_activity list = list();
        // Whatever their names, these options sort by name ignoring case, by size ascending (100,
        // 200, 300 gives c, a, B) and by newest day first (days 3, 2, 1 give B, c, a).
        int[] options = {R.id.llSetting, R.id.llRate, R.id.llMore};
        String[] expected = {"a.pdf,B.pdf,c.pdf", "c.pdf,a.pdf,B.pdf", "B.pdf,c.pdf,a.pdf"};
        for (int i = 0; i < options.length; i++) {
            list.findViewById(R.id.sort).performClick();
            // Each pass reopens the popup and finds the option in the application's latest popup
            // window.
            shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(options[i]).performClick();
            List<String> names = new ArrayList<>();
            for (String row : rows(list)) {
                names.add(row.split(" ")[0]);
            }
            assertEquals(expected[i], String.join(",", names));
        }
    }

    /** Selects all rows but kept, taps delete and answers with the given dialog button. */
    private static void delete(Activity list, File kept, int answer) {
        ListView view = list.findViewById(R.id.pdflist);
        // getCount covers every item, not only visible children; every item except kept is
        // checked.
        for (int i = 0; i < view.getCount(); i++) {
            if (!view.getItemAtPosition(i).equals(kept)) {
                view.setItemChecked(i, true);
            }
        }
        idle();
        list.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        idle();
    }

    @Test
    public void deleteRemovesSelectedFilesOnlyAfterYes() throws Exception {
        File a = pdf("a.pdf", 10, 1);
        File b = pdf("b.pdf", 10, 1);
        File c = pdf("c.pdf", 10, 1);
        camscannerPdfReader_activity list = list();
        // tvOk is the answer that keeps files: all three remain after it.
        delete(list, c, R.id.tvOk);
        assertTrue(a.exists() && b.exists() && c.exists());
        // tvOk2 confirms; delete() rebuilds the selection, so a and b go and c stays.
        delete(list, c, R.id.tvOk2);
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
    }
}
