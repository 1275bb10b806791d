/*
 * Immutable pair of a document folder name and its thumbnail, bound row by row in DocsAdapter,
 * which opens the document by this name.
 */
package com.garranix.bharatcamscannerdoccamscanner.models;

import android.graphics.Bitmap;

/**
 * A row of the document list: the document's folder name and its thumbnail, which may be null.
 */
public class DocItem {
    private final String name;
    private final Bitmap bitmap;

    public DocItem(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
