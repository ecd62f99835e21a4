/*
 * Stand-in for the ads SDK's AdRequest: no ads are fetched, a request only exists to be loaded.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
