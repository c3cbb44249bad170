// Stand-in for the Google Mobile Ads class of this name; not the real library.
package com.google.android.gms.ads;

/** Full-screen ad events; every method does nothing unless overridden. */
public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
