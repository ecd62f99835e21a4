package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener: each callback does nothing until overridden.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
