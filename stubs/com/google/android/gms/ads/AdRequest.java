// Stand-in for the Google Mobile Ads class of this name; not the real library. It carries nothing.
package com.google.android.gms.ads;

/** An empty ad request: this stand-in has no ads to ask for. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
