// Part of the Google Mobile Ads stand-in; not in the real library. The shared "no ad" answer.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Every load in the stand-in ends here: there is never an ad to give. */
public final class NoFill {

    /** The no-fill error code. */
    private static final int NO_FILL = 3;

    private NoFill() {
    }

    /** Posts a no-fill failure to the callback on the main thread, after the load call returns. */
    public static void report(final AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }
}
