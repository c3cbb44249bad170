// Stand-in for the Google Mobile Ads class of this name; not the real library.
package com.google.android.gms.ads;

/** The error given to a load callback. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
