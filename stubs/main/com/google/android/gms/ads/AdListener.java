/*
 * Stand-in for the ads SDK's AdListener: each callback does nothing until overridden.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
