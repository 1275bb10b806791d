/*
 * Exercises ImageActivity, the pager over one document's pages, reached from DetailActivity or
 * started directly with an "mItems" list of DetailItem. Pages are small pictures in the Doc
 * Scanner1 folder. The viewer toasts "position / total" as pages change, and its delete button
 * asks through an AlertDialog before removing the shown file and finishing.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garranix.bharatcamscannerdoccamscanner.activities.DetailActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.ImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The page viewer counts pages and deletes the shown one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {
    /**
     * Pages and the PDF all go in this folder, whose name is what the screens receive in the
     * "folder" extra.
     */
    private final File folder = new File(documents(), "Doc Scanner1");

    @Before
    public void setUp() {
        directTasks();
    }

    private File page(String name) throws Exception {
        return image(new File(folder, name), 30, 40, 0xFF808080);
    }

    /**
     * Opens the delete confirmation, presses the given AlertDialog button and lets posted work run
     * before the caller checks files.
     */
    private static void press(ImageActivity viewer, int button) {
        viewer.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void tappedPageIsCountedAndOkDeletesTheShownPage() throws Exception {
        File first = page("1000.jpg");
        File second = page("2000.jpg");
        // An empty PDF beside the two pictures; the total of 2 shows it is not taken as a page.
        new FileOutputStream(new File(folder, "Doc.pdf")).close();
        DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("folder", folder.getName()));
        ((RecyclerView) detail.findViewById(R.id.rvPics)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageActivity viewer = follow(detail, ImageActivity.class);
        assertEquals("1 / 2", ShadowToast.getTextOfLatestToast());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        assertEquals("2 / 2", ShadowToast.getTextOfLatestToast());
        // The path of page index 1 is read from the intent, since the order DetailActivity passes
        // pages in is not assumed; the other page must survive.
        String shown = ((ArrayList<DetailItem>) viewer.getIntent().getSerializableExtra("mItems")).get(1).getPath();
        press(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(shown).exists());
        assertTrue((shown.equals(first.getPath()) ? second : first).exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void cancelKeepsThePage() throws Exception {
        ArrayList<DetailItem> items = new ArrayList<>();
        items.add(new DetailItem(page("1000.jpg").getPath()));
        // Started directly with a one-item list, skipping DetailActivity.
        ImageActivity viewer = start(ImageActivity.class, new Intent().putExtra("mItems", items).putExtra("folder", folder.getName()));
        press(viewer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(items.get(0).getPath()).exists());
        // The negative button keeps the viewer open as well as the file.
        assertFalse(viewer.isFinishing());
    }
}
