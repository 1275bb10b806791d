/*
 * Static helpers that move images between Uris, files and bitmaps. Fixed file names are reused on
 * every call: camera.jpg for the camera, picked.jpg for copied picks and scaled.jpg for getUri,
 * while storeImage names each file by timestamp so every crop result gets its own file. Compressed
 * copies use the quality from getCompreesion; storeImage and getUri write at quality 100.
 */
package com.garranix.bharatcamscannerdoccamscanner.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.garranix.bharatcamscannerdoccamscanner.helper.ImageCompressTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and bitmap helpers shared by the scanning screens.
 */
public class Utils {

    /** The file the camera app writes its picture to; the same file on every call. */
    public static File getCameraFilePath(Context context) {
        // Pictures directory under the app's external files folder.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
    }

    /** Copies what a content: or file: Uri holds into a file of the app's and returns its path. */
    public static String getContents(Context context, Uri uri) {
        // The fixed name means each call overwrites the previous copy, so a caller must be done
        // with one copy before making the next.
        File file = new File(context.getCacheDir(), "picked.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream; each chunk of up to 8192 bytes is written as it is
            // read.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** The JPEG quality that pages are compressed with. */
    public static int getCompreesion() {
        return 80;
    }

    /** JPEG bytes of the image at path. */
    public static byte[] compressImage(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decodes the file in full, then re-encodes it in memory at the shared quality.
        BitmapFactory.decodeFile(path).compress(Bitmap.CompressFormat.JPEG, getCompreesion(), out);
        return out.toByteArray();
    }

    /** Writes the bitmap into a folder that holds nothing else, and returns the file. */
    public static File storeImage(Context context, Bitmap bitmap) {
        File folder = new File(context.getCacheDir(), "StoredImages");
        folder.mkdirs();
        // The current time in milliseconds names the file.
        return writeJpeg(bitmap, new File(folder, System.currentTimeMillis() + ".jpg"));
    }

    private static File writeJpeg(Bitmap bitmap, File file) {
        // A write error is only printed; the file is returned either way.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** A compressed copy of the image at path, in the ImageCompressor folder. */
    public static File getCompressed(Context context, String path) throws IOException {
        // ImageCompressTask does its work in its constructor, so the path can be read straight
        // after.
        return new File(new ImageCompressTask(context, path, getCompreesion()).getCompressPath());
    }

    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The largest power of two that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Halves are compared so the size doubles only while the sampled image stays at least the
        // requested size: 4000x3000 with a 1000x1000 request gives halves 2000x1500, size 1
        // passes, then 1500/2 = 750 is below 1000, so the result is 2 and the image decodes at
        // 2000x1500.
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Both halves must still meet the request for another doubling.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Stores the bitmap where getContents can read it back, and returns its Uri. */
    public static Uri getUri(Context context, Bitmap bitmap) {
        // Written to the fixed scaled.jpg, replaced on each call, and returned as a file Uri.
        return Uri.fromFile(writeJpeg(bitmap, new File(context.getCacheDir(), "scaled.jpg")));
    }

    public static Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        // The filter flag asks for smoothed rather than nearest-pixel scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
