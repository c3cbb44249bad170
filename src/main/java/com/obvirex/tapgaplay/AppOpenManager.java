/*
 * Activity callbacks keep currentActivity at the latest started or resumed activity. The process
 * ON_START observer, added by AdvanceApplication, takes appOpenAd and shows it on that activity.
 * The full-screen callback calls fetchAd after a dismissal or a failed show, and the load callback
 * stores the result in appOpenAd for a later start.
 */
package com.obvirex.tapgaplay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground. The ad is loaded ahead of time;
 * when none is ready on start, one is requested for the next time.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";

    /**
     * Used as the load context and, in the constructor, to register this object for the lifecycle
     * of every activity.
     */
    private final Application myApplication;
    /**
     * Null while nothing is loaded or after the ad was taken for showing; only the load callback
     * sets it.
     */
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Called through AppOpenManager_LifecycleAdapter when the process comes to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // No ad was loaded yet, or the last load failed, so nothing is shown on this start.
        if (appOpenAd == null) {
            fetchAd();
            return;
        }

        // The ad is taken before it is shown, so a return while it is up cannot show it again.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(LOG_TAG, adError.getMessage());
                fetchAd();
            }
        });
        ad.show(currentActivity);
    }

    public void fetchAd() {
        AdRequest request = new AdRequest.Builder().build();
        // Each call starts a new load of the unit named by the app_open string; whichever load
        // completes last leaves its ad in appOpenAd.
        AppOpenAd.load(myApplication, myApplication.getString(R.string.app_open), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load is only logged; the next attempt comes with the next start
                        // that finds no ad.
                        Log.d(LOG_TAG, loadAdError.getMessage());
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the activity being destroyed is the one held, so destroying an older
        // activity keeps the newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
