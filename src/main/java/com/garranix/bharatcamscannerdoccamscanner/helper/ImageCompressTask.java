/*
 * Decodes the image at path, re-encodes it as JPEG at the given quality into a uniquely named
 * temporary file in the cache folder, and keeps that file's absolute path for getCompressPath.
 */
package com.garranix.bharatcamscannerdoccamscanner.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a JPEG copy of an image, at the given quality, into the ImageCompressor cache folder.
 * The work is done in the constructor, on the caller's thread.
 */
public class ImageCompressTask {

    private String compressPath;

    public ImageCompressTask(Context context, String path, int quality) {
        // External cache is preferred; the internal cache is used when the external one is
        // unavailable.
        File cacheDir = context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir();
        File folder = new File(cacheDir, "ImageCompressor");
        folder.mkdirs();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            // createTempFile puts a unique part between IMG_ and .jpg, so separate calls do not
            // overwrite each other's output.
            File compressed = File.createTempFile("IMG_", ".jpg", folder);
            FileOutputStream out = new FileOutputStream(compressed);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            compressPath = compressed.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getCompressPath() {
        // Null when the write failed, since the path is set only after the file is closed.
        return compressPath;
    }
}
