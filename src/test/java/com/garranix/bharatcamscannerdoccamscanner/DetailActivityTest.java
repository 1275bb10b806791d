/*
 * Builds a document folder named Doc Scanner1 holding gray JPEG pages and an empty My.Doc.pdf,
 * then opens DetailActivity by folder name as the home list does. The tests check the grid and
 * title, that opening and saving each rebuild the PDF with one page per image, renaming through
 * the dialog, the twenty-entry limit on adding pages, and the intents a tile and its Edit control
 * send. Page counts are read back from the PDF with PDFBox. The gallery test follows the whole
 * add-a-page chain from the pick result through cropping and filters back into the document.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garranix.bharatcamscannerdoccamscanner.activities.ColorImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.DetailActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.HomeActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.ImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.PolygonViewScreen;
import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A saved document's pages, title, PDF, rename and added pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {
    /**
     * Every test works in this one folder under documents().
     */
    private final File folder = new File(documents(), "Doc Scanner1");
    /**
     * The name holds a second dot, so the title check shows that only the part before the first
     * dot is displayed: My.
     */
    private final File pdf = new File(folder, "My.Doc.pdf");

    @Before
    public void setUp() {
        directTasks();
    }

    /** Opens the document as the home list does, with the given pages and an empty PDF. */
    private DetailActivity open(int pages) throws Exception {
        for (int i = 0; i < pages; i++) {
            // Numbered file names from 1000 upward keep the pages distinct.
            image(new File(folder, (1000 + i) + ".jpg"), 30, 40, 0xFF808080);
        }
        // The PDF starts empty, so any pages it has later were written by DetailActivity.
        new FileOutputStream(pdf).close();
        return start(DetailActivity.class, new Intent().putExtra("folder", folder.getName()));
    }

    private static int pdfPages(File file) throws Exception {
        try (PDDocument doc = PDDocument.load(file)) {
            return doc.getNumberOfPages();
        }
    }

    @Test
    public void documentListsPagesAndRebuildsItsPdf() throws Exception {
        DetailActivity detail = open(2);
        RecyclerView grid = detail.findViewById(R.id.rvPics);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("My", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // Opening alone rebuilds the PDF: two images give two pages.
        assertEquals(2, pdfPages(pdf));
        // Opening also records the folder name under folderName in the Prefs preferences.
        assertEquals("Doc Scanner1", detail.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("folderName", null));
        // Save rebuilds the PDF again and goes home.
        new FileOutputStream(pdf).close();
        // The PDF was emptied again just above, so the two pages checked next come from the save.
        detail.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(2, pdfPages(pdf));
        assertEquals(HomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void renameRenamesThePdfAndTitle() throws Exception {
        DetailActivity detail = open(1);
        detail.findViewById(R.id.rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etPDFName);
        // The rename dialog starts with the current title.
        assertEquals("My", name.getText().toString());
        name.setText("Invoice");
        dialog.findViewById(R.id.ok).performClick();
        // The old file must be gone, so the rename moves the PDF rather than copying it.
        assertTrue(new File(folder, "Invoice.pdf").exists());
        assertFalse(pdf.exists());
        assertEquals("Invoice", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void galleryPickAtTwentyEntriesIsCroppedIntoTheDocument() throws Exception {
        // 19 images plus the PDF make 20 entries, the highest count at which adding a page is
        // still allowed.
        DetailActivity detail = open(19);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gallery_cam_layout).getVisibility());
        detail.findViewById(R.id.fab_gallery).performClick();
        IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        // The gallery pick goes out with request code 1 and ACTION_PICK.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file lies outside the document folder, in a Pictures folder beside the
        // documents directory.
        File picked = image(new File(documents().getParentFile(), "Pictures/p.jpg"), 60, 80, 0xFF808080);
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The page is cropped and saved into this document, which then reopens.
        loadOpenCv();
        // The pick result leads straight to the crop screen, marked as an edit so the result is
        // saved into this document.
        PolygonViewScreen crop = follow(detail, PolygonViewScreen.class);
        assertEquals("edit", crop.getIntent().getStringExtra("edit"));
        crop.findViewById(R.id.crop).performClick();
        ColorImageActivity filters = follow(crop, ColorImageActivity.class);
        filters.findViewById(R.id.submit).performClick();
        idle();
        // 19 pages, the PDF and the new page make 21 entries.
        assertEquals(21, folder.list().length);
        // After saving, the document reopens by its folder name.
        assertEquals("Doc Scanner1", follow(filters, DetailActivity.class).getIntent().getStringExtra("folder"));
    }

    @Test
    public void overTwentyEntriesAddingPagesIsRefused() throws Exception {
        // 20 images plus the PDF make 21 entries: the add controls are hidden, and the gallery
        // button only shows a toast and starts nothing.
        DetailActivity detail = open(20);
        assertEquals(View.GONE, detail.findViewById(R.id.gallery_cam_layout).getVisibility());
        detail.findViewById(R.id.fab_gallery).performClick();
        assertEquals("Can't save image,You reach at end of limit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void tileOpensViewerAndEditOpensCrop() throws Exception {
        DetailActivity detail = open(2);
        // Position 1, the second page, shows that the tapped position rather than 0 reaches the
        // viewer.
        View tile = ((RecyclerView) detail.findViewById(R.id.rvPics)).findViewHolderForAdapterPosition(1).itemView;
        tile.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets the full page list, not only the tapped page.
        ArrayList<DetailItem> items = (ArrayList<DetailItem>) view.getSerializableExtra("mItems");
        assertEquals(2, items.size());
        assertEquals(1, view.getIntExtra("position", -1));
        assertEquals("Doc Scanner1", view.getStringExtra("folder"));
        // The Edit control inside the same tile opens the crop screen for that page alone, with
        // its path, file name and folder.
        tile.findViewById(R.id.tvEdit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        File page = new File(items.get(1).getPath());
        assertEquals(PolygonViewScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(page.getAbsolutePath(), edit.getStringExtra("imageTest1"));
        assertEquals(page.getName(), edit.getStringExtra("file_name"));
        assertEquals("Doc Scanner1", edit.getStringExtra("directory"));
    }
}
