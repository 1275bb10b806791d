package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.garranix.bharatcamscannerdoccamscanner.activities.ColorImageActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.HomeActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.PolygonViewScreen;
import com.garranix.bharatcamscannerdoccamscanner.activities.ShowImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {

    @Before
    public void setUp() {
        directTasks();
    }

    @Test
    public void galleryPickIsCroppedFilteredSavedAndListed() throws Exception {
        File picked = image(new File(documents().getParentFile(), "Pictures/page.jpg"), 400, 600, 0xFF808080);
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        PolygonViewScreen crop = follow(home, PolygonViewScreen.class);
        crop.findViewById(R.id.crop).performClick();
        ColorImageActivity filters = follow(crop, ColorImageActivity.class);
        filters.findViewById(R.id.submit).performClick();
        idle();
        ShowImageActivity pages = follow(filters, ShowImageActivity.class);
        RecyclerView grid = pages.findViewById(R.id.rvPics);
        assertEquals(1, grid.getAdapter().getItemCount());
        File folder = new File(documents(), "Doc Scanner1");
        System.out.println(java.util.Arrays.toString(folder.list()));
    }
}
