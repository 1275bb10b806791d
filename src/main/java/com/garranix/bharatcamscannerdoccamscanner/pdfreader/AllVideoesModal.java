/*
 * Plain holder for one file's name, path, date text and size.
 */
package com.garranix.bharatcamscannerdoccamscanner.pdfreader;

public class AllVideoesModal {
    public String name = "";
    public String path = "";
    public String date = "";
    public double size;

}
