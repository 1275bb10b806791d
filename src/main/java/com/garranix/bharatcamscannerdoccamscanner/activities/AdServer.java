/*
 * Holds ad settings in two forms: static string fields shared by the whole process, and
 * per-instance fields read and written through getter and setter pairs. The no-argument
 * constructor lets an object be created empty and then filled one property at a time. Nothing in
 * this class copies instance values into the static fields.
 */
package com.garranix.bharatcamscannerdoccamscanner.activities;

public class AdServer {
    /**
     * Static ids start as empty strings, not null, so reading them before any assignment gives a
     * non-null value.
     */
    public static String fBanner = "", aBanner = "";
    public static String fInt = "", aInt = "";
    public static String fReward = "", aReward = "";
    public static String ad_image = "", ad_url = "", ad_text = "";
    /**
     * Starts at zero; nothing in this class changes it.
     */
    public static int networkCount = 0;

    public AdServer() {
    }

    public static String aId = "";
    /**
     * Instance fields have no initializer, so each getter returns null until its setter is called.
     */
    private String appId;
    private String admobBanner;
    private String admobInt;
    private String admobReward;
    private String fbBanner;
    private String fbInt;
    private String fbReward;
    /**
     * Stored as a String, not a boolean, and never read or checked inside this class.
     */
    private String testAdsStatus;


    public String getappId() {
        return appId;
    }

    public void setappId(String appId) {
        this.appId = appId;
    }


    public String getadmobBanner() {
        return admobBanner;
    }

    public void setadmobBanner(String admobBanner) {
        this.admobBanner = admobBanner;
    }


    public String getadmobInt() {
        return admobInt;
    }

    public void setadmobInt(String admobInt) {
        this.admobInt = admobInt;
    }


    public String getadmobReward() {
        return admobReward;
    }

    public void setadmobReward(String admobReward) {
        this.admobReward = admobReward;
    }

    public String getfbBanner() {
        return fbBanner;
    }

    public void setfbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }


    public String getfbInt() {
        return fbInt;
    }

    public void setfbInt(String fbInt) {
        this.fbInt = fbInt;
    }


    public String getfbReward() {
        return fbReward;
    }

    public void setfbReward(String fbReward) {
        this.fbReward = fbReward;
    }

    public String getTestAdsStatus() {
        return testAdsStatus;
    }

    public void setTestAdsStatus(String testAdsStatus) {
        this.testAdsStatus = testAdsStatus;
    }

}
