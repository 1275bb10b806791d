/*
 * Walks one scan through every screen in the order the app starts them: home, gallery pick, crop,
 * filters, the page list and the PDF name dialog. Each step starts the next screen from the intent
 * the previous one fired, so a changed extra or a changed screen order breaks the chain. The end
 * checks the PDF on disk, the recorded id and the refreshed document list.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garranix.bharatcamscannerdoccamscanner.activities.ColorImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.HomeActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.PolygonViewScreen;
import com.garranix.bharatcamscannerdoccamscanner.activities.ShowImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The whole scan: a picked image becomes a page, a PDF under a typed name, and a listed document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {

    @Test
    public void pickedPageIsSavedAsNamedPdfAndListed() throws Exception {
        directTasks();
        // A 400x600 gray picture in the Pictures folder under external storage, beside the
        // DocumentScanner folder.
        File picked = image(new File(documents().getParentFile(), "Pictures/page.jpg"), 400, 600, 0xFF808080);
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // Answers the gallery request as a picker would, with the picked file's Uri as data.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        idle();
        PolygonViewScreen crop = follow(home, PolygonViewScreen.class);
        crop.findViewById(R.id.crop).performClick();
        ColorImageActivity filters = follow(crop, ColorImageActivity.class);
        filters.findViewById(R.id.submit).performClick();
        idle();

        ShowImageActivity pages = follow(filters, ShowImageActivity.class);
        assertEquals(1, ((RecyclerView) pages.findViewById(R.id.rvPics)).getAdapter().getItemCount());
        pages.findViewById(R.id.fab).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPDFName)).setText("Receipt");
        // Confirming the typed name "Receipt" makes it the PDF's file name.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();

        // With no count preference set, the first document is "Doc Scanner1", holding one page.
        assertEquals(1, new PdfReader(new File(documents(), "Doc Scanner1/Receipt.pdf").getPath()).getNumberOfPages());
        assertTrue(new DBHelper(RuntimeEnvironment.getApplication()).getAllIds().contains(1));
        // The page list closes itself and starts home again, which now lists the one document.
        assertTrue(pages.isFinishing());
        HomeActivity list = follow(pages, HomeActivity.class);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rvDocs)).getAdapter().getItemCount());
    }
}
