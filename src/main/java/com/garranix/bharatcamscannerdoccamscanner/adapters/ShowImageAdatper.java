/*
 * Reuses DetailAdapter unchanged except for the extra key, so the page viewer receives the folder
 * name under directory when opened from this grid.
 */
package com.garranix.bharatcamscannerdoccamscanner.adapters;

import android.content.Context;

import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;

import java.util.ArrayList;

/**
 * The page grid of a new document: DetailAdapter's grid, naming the folder to the page viewer
 * as "directory".
 */
public class ShowImageAdatper extends DetailAdapter {
    public ShowImageAdatper(Context context, ArrayList<DetailItem> items, String directoryName) {
        super(context, items, directoryName, "directory");
    }
}
