/*
 * Stand-in for OpenCV's Android glue (org.opencv.android), whose native library is built for
 * Android only: it loads the desktop native library that org.openpnp:opencv carries.
 */
package org.opencv.android;

public class OpenCVLoader {
    /** Loads OpenCV's native library and tells whether it loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
