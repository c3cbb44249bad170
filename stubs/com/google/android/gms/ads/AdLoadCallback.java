// Stand-in for the Google Mobile Ads class of this name; not the real library.
package com.google.android.gms.ads;

/** Load result of a full-screen ad; both methods do nothing unless overridden. */
public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
