/*
 * Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt
 * here: it loads no ads and makes no network calls, so every screen takes its no-ad branch.
 */
package com.facebook.ads;

public interface Ad {
}
