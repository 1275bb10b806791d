/*
 * Checks the helpers the screens build on, outside any screen: DBHelper's recorded ids and per-id
 * page paths, Utils.calculateInSampleSize, and the Utils calls that copy, decode, compress and
 * store images. Native graphics mode makes bitmaps really encode to and decode from files, so each
 * check reads back what landed on disk.
 */
package com.garranix.bharatcamscannerdoccamscanner;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garranix.bharatcamscannerdoccamscanner.helper.DBHelper;
import com.garranix.bharatcamscannerdoccamscanner.models.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules the screens rest on: recorded ids and page paths, sample sizes, and copies of images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseKeepsEachIdOnceAndPagesPerIdInOrder() {
        DBHelper db = new DBHelper(context);
        db.insertId(2);
        db.insertId(1);
        db.insertId(2);
        // Inserting 2, 1 and 2 again lists each id once, as [1, 2], not in the order 2, 1 in which
        // they were first inserted.
        assertEquals(Arrays.asList(1, 2), db.getAllIds());
        db.insertId1(1, "/b.jpg");
        db.insertId1(2, "/other.jpg");
        db.insertId1(1, "/a.jpg");
        // A second DBHelper reads the same rows, so paths outlive the helper; they come back in
        // insertion order and only for the asked id, leaving out /other.jpg.
        assertEquals(Arrays.asList("/b.jpg", "/a.jpg"), new DBHelper(context).getAllPath(1));
        // An id with no pages gives an empty list, not null.
        assertTrue(db.getAllPath(3).isEmpty());
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(2, Utils.calculateInSampleSize(options, 1000, 1000));
        // Sampling 4000x3000 by 4 gives 1000x750, which still covers 600x300, while 8 gives
        // 500x375, which is too small; for 1000x1000, 4 already leaves 750 on one side, so 2 is
        // kept.
        assertEquals(4, Utils.calculateInSampleSize(options, 600, 300));
        // A request as large as the image keeps the factor at 1, with no sampling down.
        assertEquals(1, Utils.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void imagesAreCopiedAndStoredWhereTheirReadersLook() throws Exception {
        // Two calls give the same camera path, so a later call finds the file an earlier one
        // named.
        assertEquals(Utils.getCameraFilePath(context), Utils.getCameraFilePath(context));

        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        Uri uri = Utils.getUri(context, bitmap);
        String copy = Utils.getContents(context, uri);
        // The copy matches the source byte for byte; the Uri from getUri is a file Uri, since its
        // path opens directly.
        assertArrayEquals(Files.readAllBytes(new File(uri.getPath()).toPath()), Files.readAllBytes(new File(copy).toPath()));
        // getBitmap decodes the copy at full size: 30 wide, not sampled down.
        assertEquals(30, Utils.getBitmap(context, Uri.fromFile(new File(copy))).getWidth());

        File compressed = Utils.getCompressed(context, copy);
        assertEquals(new File(context.getExternalCacheDir(), "ImageCompressor"), compressed.getParentFile());
        // Compression writes into the ImageCompressor cache folder and keeps the height of 20.
        assertEquals(20, BitmapFactory.decodeFile(compressed.getPath()).getHeight());
        // Stored images keep a folder to themselves, which the filter screen empties after a save.
        File stored = Utils.storeImage(context, bitmap);
        assertEquals(Arrays.asList(stored.getName()), Arrays.asList(stored.getParentFile().list()));
    }
}
