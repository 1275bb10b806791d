/*
 * Holds the path of one page image; Serializable so a list of pages can travel as an Intent extra.
 */
package com.garranix.bharatcamscannerdoccamscanner.models;

import java.io.Serializable;

/**
 * One page of a document: the path of its image file.
 */
public class DetailItem implements Serializable {
    private final String path;

    public DetailItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
