/*
 * Stand-in for OpenCV's Android glue (org.opencv.android): converts between Android bitmaps and
 * org.openpnp:opencv Mats pixel for pixel, in RGBA order as the Android library does.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Gives an RGBA CV_8UC4 Mat of the bitmap's pixels (getPixels is never premultiplied). */
    public static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
        // unPremultiplyAlpha is ignored, unlike the real call, which honours it.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            data[i * 4] = (byte) (p >> 16);
            data[i * 4 + 1] = (byte) (p >> 8);
            data[i * 4 + 2] = (byte) p;
            data[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /** Writes a 1-channel (gray), 3-channel (RGB) or 4-channel (RGBA) 8-bit Mat into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bitmap, boolean premultiplyAlpha) {
        int width = mat.cols(), height = mat.rows(), channels = mat.channels();
        // A size mismatch throws IllegalArgumentException here, where the real call raises a
        // CvException; premultiplyAlpha is ignored too.
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r, g, b, a = 255;
            if (channels == 1) {
                r = g = b = data[i] & 0xFF;
            } else {
                r = data[i * channels] & 0xFF;
                g = data[i * channels + 1] & 0xFF;
                b = data[i * channels + 2] & 0xFF;
                if (channels == 4) {
                    a = data[i * channels + 3] & 0xFF;
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
