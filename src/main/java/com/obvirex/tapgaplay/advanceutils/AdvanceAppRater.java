/*
 * Keeps counters in the app_rater preferences and shows a rate dialog built from the layout and
 * view ids the caller passes in. app_launched updates the launch count and timestamps, then calls
 * the private showRateDialog. showRateDialogExclusive calls the same method with theme 0 and
 * writes no launch data. Each dialog button increments its own counter before it dismisses the
 * dialog, and the rate button also opens the app's store listing.
 */
package com.obvirex.tapgaplay.advanceutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * The rate dialog and its counters, kept in the "app_rater" preferences that
 * AdvanceMainActivity.rateAppDialog reads.
 */
public class AdvanceAppRater {
    private static final String PREFS_NAME = "app_rater";

    /**
     * Counts a launch, records its time and shows the dialog. A themeId of 0 gives the default
     * dialog theme.
     */
    public static void app_launched(Context context, int layoutId, int themeId, int laterId, int rateId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        // A missing counter reads as 0, so the first launch stores 1.
        editor.putInt("total_launch_count", prefs.getInt("total_launch_count", 0) + 1);
        // The first-launch time is written only while the stored value is still the default 0.
        // Later launches only move launch_date_time.
        if (prefs.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        // apply writes to disk asynchronously, but the values are visible to reads of these
        // preferences at once.
        editor.apply();

        showRateDialog(context, layoutId, themeId, laterId, rateId);
    }

    /**
     * Shows the dialog without counting a launch.
     */
    public static void showRateDialogExclusive(Activity activity, int layoutId, int laterId, int rateId) {
        showRateDialog(activity, layoutId, 0, laterId, rateId);
    }

    private static void showRateDialog(final Context context, int layoutId, int themeId, int laterId, int rateId) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(context, themeId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(view);

        // The inflated layout must contain views with rateId and laterId. Otherwise findViewById
        // returns null and setting the listener throws.
        view.findViewById(rateId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putInt("rate_count", prefs.getInt("rate_count", 0) + 1).apply();
                String packageName = context.getPackageName();
                // The market scheme opens a store app. If no activity handles it, the same package
                // id is opened through the store's web page instead.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                dialog.dismiss();
            }
        });

        view.findViewById(laterId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The later button only bumps never_count and closes the dialog.
                prefs.edit().putInt("never_count", prefs.getInt("never_count", 0) + 1).apply();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
