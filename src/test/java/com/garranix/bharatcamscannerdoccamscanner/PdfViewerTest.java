/*
 * Tests camscannerShowpdf_activity, which renders a PDF opened from the list, from another app's
 * content Uri, or by path with an optional password. Real PDFs are built with PdfBox and locked
 * with a user password when one is given, so page counts and the password check come from real
 * files. The tests follow the title, which ends in the name and "page/ count". They check that the
 * file is not left open, that sharing sends the file's Uri, and what going back does to the user's
 * file or to the copy made of incoming content.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.bharatcamscannerdoccamscanner.pdfreader.camscannerPdfReader_activity;
import com.garranix.bharatcamscannerdoccamscanner.pdfreader.camscannerShowpdf_activity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** The viewer opens a PDF from the list or another app, asks for a password, shares. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    /** A PDF of the given pages, locked with the password unless it is null. */
    private static File pdf(String path, int pages, String password) throws Exception {
        // Written under external storage, where the list activity searches.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            if (password != null) {
                // The owner password is fixed; the given one is the user password the viewer must
                // ask for, with default permissions.
                doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            doc.save(file);
        }
        return file;
    }

    /** Whether this process still holds the file open. */
    private static boolean heldOpen(File file) throws Exception {
        // Each /proc/self/fd entry links to something this process holds open, so this needs a
        // host with /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Compared with the canonical path because the links name resolved paths.
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    @Test
    public void listRowOpensViewerWithPagesAndShares() throws Exception {
        File file = pdf("Download/report.pdf", 3, null);
        directTasks();
        camscannerPdfReader_activity list = start(camscannerPdfReader_activity.class, new Intent());
        // The list's delayed scan runs once 600 ms of main looper time pass; the only PDF here is
        // row 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView rows = list.findViewById(R.id.pdflist);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        camscannerShowpdf_activity viewer = follow(list, camscannerShowpdf_activity.class);
        assertEquals("report.pdf", ((TextView) viewer.findViewById(R.id.txtFileName)).getText().toString());
        // "1/ 3" in the title shows all three pages were counted.
        assertTrue(viewer.getTitle().toString().endsWith("report.pdf 1/ 3"));
        // The file must be closed once its pages are loaded.
        assertFalse(heldOpen(file));

        viewer.findViewById(R.id.share).performClick();
        // Share starts a chooser whose EXTRA_INTENT carries the ACTION_SEND, with the PDF type and
        // the file's own Uri as stream.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Leaving must not delete the user's own file.
        viewer.onBackPressed();
        assertTrue(file.exists());
    }

    @Test
    public void viewIntentFromAnotherAppOpensACopyDroppedOnBack() throws Exception {
        File source = pdf("Download/sent.pdf", 2, null);
        // This Uri is no file, so the viewer has to read it through the content resolver.
        Uri uri = Uri.parse("content://mail/attachment/7");
        // The sending app serves the bytes and the display name.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(uri, new FileInputStream(source));
        // The cursor answers any column with the display name, which is enough for a name query.
        resolver.setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return "Invoice.pdf"; }
            public void close() { }
        });
        // No PATH extra: only ACTION_VIEW and the data Uri.
        camscannerShowpdf_activity viewer = start(camscannerShowpdf_activity.class, new Intent(Intent.ACTION_VIEW, uri));
        assertEquals("Invoice.pdf", ((TextView) viewer.findViewById(R.id.txtFileName)).getText().toString());
        assertTrue(viewer.getTitle().toString().endsWith(" 1/ 2"));
        // The copy is kept in the app's own cache, not in shared storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".shared").exists());
        // The copy is the only file in cache/.shared; equal bytes show the whole stream was saved.
        File copy = new File(viewer.getCacheDir(), ".shared").listFiles()[0];
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));

        // Back from an incoming file deletes the copy, finishes the viewer and opens the PDF list.
        viewer.onBackPressed();
        assertFalse(copy.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(camscannerPdfReader_activity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockedPdfAsksForPasswordUntilRight() throws Exception {
        File file = pdf("locked.pdf", 2, "secret");
        // Opened by path with the "extra" extra, as the list sends it.
        camscannerShowpdf_activity viewer = start(camscannerShowpdf_activity.class,
                new Intent().putExtra("PATH", file.getPath()).putExtra("extra", "extra"));
        View prompt = viewer.findViewById(R.id.linear);
        View pdfView = viewer.findViewById(R.id.pdfView);
        View incorrect = viewer.findViewById(R.id.incorrectpwd);
        EditText password = viewer.findViewById(R.id.edittext);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, pdfView.getVisibility());

        viewer.findViewById(R.id.open).performClick();
        // An empty field gives a toast and no attempt to open.
        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        viewer.findViewById(R.id.open).performClick();
        // A wrong password keeps the prompt up and shows the incorrect label.
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, incorrect.getVisibility());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, pdfView.getVisibility());

        password.setText("secret");
        // Editing the field hides the incorrect label before the next try.
        assertEquals(View.GONE, incorrect.getVisibility());
        viewer.findViewById(R.id.open).performClick();
        assertEquals(View.VISIBLE, pdfView.getVisibility());
        assertEquals(View.GONE, prompt.getVisibility());
        // The right password swaps the prompt for the PDF view, and the title shows page 1 of 2.
        assertTrue(viewer.getTitle().toString().endsWith("locked.pdf 1/ 2"));
    }
}
