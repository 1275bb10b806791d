/*
 * Drives HomeActivity end to end under Robolectric with native graphics, so bitmaps really decode
 * and draw. Each test builds folders under documents() and ids through DBHelper, starts the
 * activity, then clicks views and reads the intents it fires through the activity shadow. The list
 * shows a folder only when its number is recorded in the database. The floating button opens a
 * chooser dialog whose gallery and camera entries lead, through a pick or capture result, to
 * PolygonViewScreen. The preference "count" numbers new documents, and the tests pin when it
 * advances and when it is kept.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static com.garranix.bharatcamscannerdoccamscanner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garranix.bharatcamscannerdoccamscanner.activities.DetailActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.HomeActivity;
import com.garranix.bharatcamscannerdoccamscanner.activities.PolygonViewScreen;
import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.garranix.bharatcamscannerdoccamscanner.models.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Set;

import device.media.MediaStoreProvider;

/** The document list, and new scans from the gallery and the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
    /**
     * Application context and the "Prefs" preferences that hold the document count; both are
     * fetched again before every test.
     */
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        directTasks();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void listsRecordedDocumentsWithThumbnailsAndOpensOne() throws Exception {
        // All three folders exist on disk; what appears is decided by the ids recorded below, not
        // by the directory listing.
        for (String name : new String[]{"Doc Scanner1", "Doc Scanner2", "Doc Scanner12"}) {
            new File(documents(), name).mkdirs();
        }
        // Only Doc Scanner2 gets a thumbnail file, stored under thumbnails/ by folder name, so
        // only its row should show a bitmap.
        image(new File(documents(), "thumbnails/Doc Scanner2.jpg"), 20, 20, 0xFF336699);
        DBHelper db = new DBHelper(context);
        db.insertId(1);
        db.insertId(2);

        HomeActivity home = start(HomeActivity.class, new Intent());
        RecyclerView list = home.findViewById(R.id.rvDocs);
        assertEquals(View.GONE, home.findViewById(R.id.lay_empty).getVisibility());
        // "Doc Scanner12" has no recorded id 12, so only the two recorded folders show.
        assertEquals(2, list.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 320x480 before findViewHolderForAdapterPosition is asked for rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        String[] names = new String[2];
        // Row order is not assumed: names are compared as a set, and each row checks its own
        // thumbnail against its own name.
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names[i] = ((TextView) row.findViewById(R.id.tvDocName)).getText().toString();
            Drawable thumb = ((ImageView) row.findViewById(R.id.ivThumb)).getDrawable();
            // Rows with no thumbnail file must still hold a BitmapDrawable, just with no bitmap,
            // or this cast fails.
            boolean hasThumb = ((BitmapDrawable) thumb).getBitmap() != null;
            assertEquals(names[i].equals("Doc Scanner2"), hasThumb);
        }
        assertEquals(Set.of("Doc Scanner1", "Doc Scanner2"), Set.of(names));

        // Whichever folder the first row holds, tapping it must open DetailActivity with that name
        // in the "folder" extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(names[0], open.getStringExtra("folder"));
    }

    @Test
    public void showsEmptyStateUntilADocumentIsRecorded() {
        new File(documents(), "Doc Scanner1").mkdirs();
        // A controller is kept so the same activity can be paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        HomeActivity home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rvDocs).getVisibility());
        // A document saved by the other screens shows when the list comes back.
        new DBHelper(context).insertId(1);
        // Pause then resume must reload the list, which is how the id inserted above is picked up
        // without recreating the activity.
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.lay_empty).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rvDocs).getVisibility());
    }

    @Test
    public void galleryPickGoesToCropAndStartsDocumentOne() throws Exception {
        // A 300x200 picture in app storage plays the user's gallery choice; its width is checked
        // again on the crop screen.
        File picked = image(new File(context.getFilesDir(), "picked-by-user.jpg"), 300, 200, 0xFF808080);
        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.fab).performClick();
        // The chooser is the latest dialog; its gallery entry must fire ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result arrives as the gallery would send it, with the picture's file Uri as data.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // With no count stored, the first document takes number 1, so the count moves from 0 to 1.
        assertEquals(1, prefs.getInt("count", 0));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(PolygonViewScreen.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets a file path in "imageTest1"; decoding it back to width 300 shows
        // the whole picture arrived.
        assertEquals(300, BitmapFactory.decodeFile(crop.getStringExtra("imageTest1")).getWidth());
    }

    @Test
    public void cameraCaptureGoesThroughMediaStoreToCrop() throws Exception {
        // A MediaStore provider is registered for its authority, and a camera activity is added so
        // ACTION_IMAGE_CAPTURE has something to resolve to.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Count starts at 1 while the intent carries no "count" extra.
        prefs.edit().putInt("count", 1).apply();

        HomeActivity home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes its photo to the file it was handed.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 240x160, so the width read back on the crop screen ties the crop input to this capture.
        image(new File(output.getPath()), 240, 160, 0xFF204060);
        // Null data, so the activity must rely on the EXTRA_OUTPUT Uri it handed out.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        // A stored count with no matching extra advances.
        assertEquals(2, prefs.getInt("count", 0));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(PolygonViewScreen.class.getName(), crop.getComponent().getClassName());
        // Unlike the gallery path, the crop screen gets a Uri in "imageTest" rather than a path in
        // "imageTest1"; Utils.getBitmap reads it back.
        Uri stored = crop.getParcelableExtra("imageTest");
        Bitmap back = Utils.getBitmap(context, stored);
        assertEquals(240, back.getWidth());
    }

    @Test
    public void storedCountMatchingTheExtraOpensChooserAndIsKept() throws Exception {
        // Stored count 3 equals the extra count 3, and this match makes the chooser show at start
        // with no fab tap.
        prefs.edit().putInt("count", 3).apply();
        File picked = image(new File(context.getFilesDir(), "p.jpg"), 50, 50, 0xFF808080);
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("count", 3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The matching count is kept after a successful pick, where the cases above advanced it.
        assertEquals(3, prefs.getInt("count", 0));
        // A cancelled pick leaves the count alone too.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(3, prefs.getInt("count", 0));
    }
}
