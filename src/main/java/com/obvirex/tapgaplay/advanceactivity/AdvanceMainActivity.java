/*
 * Runs the main screen of a game booster. It lists the user's games from a local database in a
 * horizontal list, shows the percentage of RAM in use, and has an auto-boost toggle that starts or
 * stops a foreground service. On first boot it scans installed, launchable, non-system packages
 * that are flagged as games and stores them. On later resumes it compares a saved count of
 * launchable user apps with the current count and rebuilds the table when the two differ. Each
 * database job runs as an AsyncTask and ends by reloading the list through GetDBAppList, which
 * also hands the game list to the service's static field. Permission dialogs for usage access,
 * overlay drawing, battery optimisation and auto-start are chained through onCreate, onResume and
 * the toggle listener, while banner and interstitial ads follow the activity lifecycle.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advanceadapter.AdvanceGameAppAdapter;
import com.obvirex.tapgaplay.advanceanterfaces.AdvanceCallback;
import com.obvirex.tapgaplay.advanceanterfaces.AdvanceOnGameIconClick;
import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;
import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;
import com.obvirex.tapgaplay.advanceservice.AdvanceForegroundService;
import com.obvirex.tapgaplay.advanceutils.AdvanceAppRater;
import com.obvirex.tapgaplay.advanceutils.AdvanceConstants;
import com.obvirex.tapgaplay.advanceutils.AdvancePrefManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.judemanutd.autostarter.AutoStartPermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdvanceMainActivity extends AppCompatActivity implements AdvanceOnGameIconClick {

    /**
     * Built once in setPopupWindow and shown under the more button; each item in it dismisses it
     * before acting.
     */
    PopupWindow mypopupWindow;
    RecyclerView rcApps;
    private AdvanceGameAppAdapter gamesAppsAdapter;
    @BindView(R.id.imgMore)
    ImageView imgMore;
    ImageView imgAdd;
    ImageView imgBoost;
    ImageView imgBg;
    TextView ramProgressText;
    ToggleButton toggleAutoBoost;
    Toolbar toolbar;
    Context context;
    SharedPreferences preferences;
    /**
     * Copied from the default preference "isshown" in onCreate, where 1 (the default) means the
     * battery-optimisation dialog has not been shown yet.
     */
    int showDialog;
    /**
     * Becomes 1 once the overlay dialog has opened, or at creation when usage access is already
     * granted; onResume opens the overlay dialog only while this is 0, so that path shows it at
     * most once per activity instance.
     */
    int isShown = 0;
    /**
     * Shared by the add and more buttons, so a tap on either one blocks taps on both for the next
     * 1000 ms.
     */
    long mLastClickTime = 0;
    /**
     * Set when the user leaves for the battery-optimisation settings. The next onResume clears it
     * and, if the exemption was granted, continues to the auto-start check.
     */
    private boolean resumeAfterBG = false;

    /**
     * Static and reassigned in every onCreate, so it always points at the most recently created
     * instance. A non-null model passed through it makes the reload delete games with that name;
     * null only reloads.
     */
    public static AdvanceCallback callback;

    private ActionBarDrawerToggle toggle;


    /**
     * The lookup throws NameNotFoundException for a package that is not installed, which maps to
     * false. The returned PackageInfo itself is discarded, so the GET_ACTIVITIES flag only affects
     * what the call collects.
     */
    public static boolean isAppInstalled(Activity context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * With a null mask the ripple is clipped to the content layer, so it follows the shape of
     * backgroundDrawable.
     */
    public static RippleDrawable getBackgroundDrawable(final int color, Drawable backgroundDrawable) {
        return new RippleDrawable(getPressedState(color), backgroundDrawable, null);
    }

    /**
     * A single empty state set matches every view state, so the ripple uses rippleColor whether
     * the view is pressed, focused or idle.
     */
    public static ColorStateList getPressedState(final int rippleColor) {
        return new ColorStateList(new int[][]{new int[]{}},
                new int[]{
                        rippleColor
                });
    }

    /**
     * Decides whether to hand over to AdvanceAppRater, using the "app_rater" preferences (counts
     * default to 1, times to 0). With no stored first-launch time it calls app_launched at once.
     * Otherwise it waits until a day has passed since launch_date_time and then still requires at
     * most 5 launches, a never count of at most 1 and a rate count of at most 2. For example, with
     * launch_date_time at T, a call at T plus 23 hours does nothing, while one at T plus 25 hours
     * with counts 3, 1 and 0 calls app_launched.
     */
    public static void rateAppDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        int totalLaunchCount = prefs.getInt("total_launch_count", 1);
        int neverCount = prefs.getInt("never_count", 1);
        int rateCount = prefs.getInt("rate_count", 1);
        long first_launch_date_time = prefs.getLong("first_launch_date_time",0);
        long launch_date_time = prefs.getLong("launch_date_time", 0);

        if (first_launch_date_time == 0) {
            AdvanceAppRater.app_launched(context,R.layout.advance_rate_dialog, 0,R.id.txtLater, R.id.txtRate);
        }else if (System.currentTimeMillis() >= launch_date_time + (1000 * 60 * 60 * 24)) { // 1 days passed
            if (totalLaunchCount <= 5 && neverCount <= 1 && rateCount <= 2)
              AdvanceAppRater.app_launched(context,R.layout.advance_rate_dialog, 0,R.id.txtLater, R.id.txtRate);
        }

    }


    /**
     * Null until a load succeeds and cleared again once the ad is shown. loadInterstitialAd is
     * called only from onCreate, so after one display later add taps just log that no ad is ready.
     */
    private InterstitialAd mInterstitialAd;
    String TAG = "adsLog";
    private AdView adView;
    private FrameLayout adContainerView;
    /**
     * The banner is paused before the superclass pause and resumed in onResume; both are skipped
     * while loadBanner has not run yet.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Creates a fresh AdView on every call, and removeAllViews drops any earlier one from the
     * container first. It must run after layout so that getAdSize can read the container width,
     * which is why onCreate posts it.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_main));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Create an ad request.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        adView.loadAd(adRequest);
    }
    /**
     * Converts the container width from pixels to dp for an adaptive anchored banner. For example,
     * a 1080 px container at density 2.75 gives 392.7, which truncates to 392 dp. A container that
     * has not been laid out reports 0, so the full screen width is used instead.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loading is asynchronous: the callback stores the ad on success and leaves the field null on
     * failure, and nothing shows it until the next add tap.
     */
    void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.interstitial_main), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * When an ad is ready it is shown and its callbacks are attached, and
     * onAdShowedFullScreenContent clears the field so the same ad is not shown twice. Otherwise
     * the method only logs, and the add-games screen opens without an ad.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(AdvanceMainActivity.this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");

        }
    }

    /**
     * Views are bound first, then the popup, preferences and the static callback. The game list is
     * then loaded or populated, and finally the permission chain starts; the click handlers depend
     * on initiView having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_activity_main);

        // banner
        adContainerView = findViewById(R.id.ad_view_container);

        // Posting defers loadBanner until after the first layout pass, so the container width is
        // known.
        adContainerView.post(this::loadBanner);

        //interstitial
        loadInterstitialAd();
        initiView();
        // Assigned after initiView but before setPopupWindow, checkForAutoStart and the database
        // tasks, all of which read it.
        context = this;
        setPopupWindow();

        // When usage access is already granted at creation, the overlay dialog is marked as shown,
        // so onResume does not open it for this instance.
        if (isAccessGranted()) {
            isShown = 1;

        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        showDialog = preferences.getInt("isshown", 1);
        Glide.with(this).load(R.drawable.main_bg).into(imgBg);
        // Reloads the list, passing the game's name so GetDBAppList deletes matching rows, or null
        // for a plain reload.
        callback = new AdvanceCallback() {
            @Override
            public void Callback(AdvanceGameAppModel gameApp) {

                if (gameApp != null)

                    showGameAppRecyclerView(gameApp.getAppName());
                else
                    showGameAppRecyclerView(null);
            }
        };

        // On first boot PopulateDB fills the table in the background and reloads the list when it
        // finishes. The first-boot flag is cleared right after the task starts, not after it
        // completes.
        if (AdvancePrefManager.getInstance(getApplication()).isfirstboot()) {
            fetchDatabase();
            AdvancePrefManager.getInstance(getApplication()).setfirstboot();
        }else {

            showGameAppRecyclerView(null);
        }

        setUserInerface();
        // Battery-optimisation exemption exists from API 23. If it is already granted the
        // auto-start check runs at once; otherwise the dialog runs, and the check follows on the
        // return through resumeAfterBG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                batteryOptimizationDialog();
            } else {
                checkForAutoStart();
            }
        }

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The add-games screen starts first and the interstitial, if one is loaded, is
                // shown on top of it.
                onGameAddClick();
                showInterstitialAd();
            }
        });

        // Gives the add button a white ripple drawn over the rounded background.
        imgAdd.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_no_padding)));
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                mypopupWindow.showAsDropDown(v, 0, mypopupWindow.getHeight());
            }
        });

    }

    /**
     * Looks up every view the activity uses; this must run before setUserInerface and before the
     * listeners in onCreate touch these fields.
     */
    private void initiView() {

        imgMore = findViewById(R.id.imgMore);
        imgAdd = findViewById(R.id.imgAdd);
        rcApps = findViewById(R.id.rcvApps);
        imgBoost = findViewById(R.id.imgBoost);
        ramProgressText = findViewById(R.id.txtRam);
        toggleAutoBoost = findViewById(R.id.toggleAutoBoost);
        toolbar = findViewById(R.id.layoutActionBar);
        imgBg = findViewById(R.id.imgBg);


    }

    /**
     * Resumes the banner, repeats the overlay and battery checks, rebuilds the database when the
     * app count changed, and then schedules a list reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // The overlay dialog opens only when usage access is granted, overlay drawing is not, and
        // the dialog has not yet been shown for this instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAccessGranted()) {
            if (!Settings.canDrawOverlays(context)) {
                if (isShown == 0) {
                    overlayPermissionPopup();
                }
            }
        }
        if (resumeAfterBG) {
            resumeAfterBG = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(packageName)) {
                    checkForAutoStart();
                }

            }
        }
        // The first-boot branch is left empty because PopulateDB is already filling the table.
        // Otherwise a count mismatch, for example 42 saved against 43 now after an install,
        // rebuilds the table through UpdateDB. The count includes every launchable user app, so
        // installing a non-game also triggers a rebuild.
        if(AdvancePrefManager.getInstance(getApplication()).isfirstboot()){
        }else {
            if (AdvancePrefManager.getInstance(getApplication()).getAppCount() != AdvancedGetInstalledAppCount()) {
                updateNewGames();
            }
        }
        // Reloads 100 ms later on every resume; this is in addition to any reload that a database
        // task triggers when it finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameAppRecyclerView(null);
            }
        }, 100);

    }

    /**
     * Wires the boost button, fills the RAM text and connects the toggle to the saved auto-boost
     * state.
     */
    private void setUserInerface() {
        imgBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdvanceMainActivity.this, AdvanceAutoBoostActivity.class);
                intent.putExtra(AdvanceConstants.BOOST_AND_SET_RESULT, true);
                // Started for a result so that onActivityResult can refresh the RAM text and
                // possibly prompt for a rating when the boost returns RESULT_OK.
                startActivityForResult(intent, AdvanceConstants.BOOST_AND_SET_RESULT_INT);

            }
        });
        setArchProgressWheel();

        // Turning auto-boost on or off needs usage access, and from API 23 also overlay
        // permission. When either is missing the toggle is reset and the matching dialog opens
        // instead of changing the service.
        toggleAutoBoost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isAccessGranted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(context)) {
                            // CompoundButton does not call the listener again while it is still
                            // notifying, so unchecking here opens no second dialog.
                            toggleAutoBoost.setChecked(false);
                            overlayPermissionPopup();
                        } else
                            toggleAutoBoosting(isChecked);
                    } else
                        toggleAutoBoosting(isChecked);
                } else {
                    // Resetting the toggle here does not re-enter this listener, so only the
                    // dialog below opens.
                    toggleAutoBoost.setChecked(false);
                        usageAccessPermissionPopup();

                }
            }
        });

        // This runs after the listener is attached, so restoring a saved true state fires it. That
        // repeats the permission checks and, when they pass, starts the service again. Setting
        // false on an unchecked toggle fires nothing.
        if (AdvancePrefManager.getInstance(getApplication()).isAutoBoosting())
            toggleAutoBoost.setChecked(true);
        else
            toggleAutoBoost.setChecked(false);
    }

    @Override
    public void onGameAddClick() {
        // ADD_APP_RESULT with RESULT_OK reloads the list in onActivityResult.
        startActivityForResult(new Intent(this, AdvanceAddGamesActivity.class), AdvanceConstants.ADD_APP_RESULT);
    }

    @Override
    public void onGameIconClick(AdvanceGameAppModel gameAppModel) {
        // Hands the package and display name to the boost screen under the boost-and-launch key;
        // no result is expected back.
        Intent intent = new Intent(this, AdvanceAutoBoostActivity.class);
            intent.putExtra(AdvanceConstants.BOOST_AND_LAUNCH_PACKAGE, gameAppModel.getAppPackage());
            intent.putExtra("name", gameAppModel.getAppName());
            startActivity(intent);


    }

    /**
     * The preference is saved before the service is started or stopped. ContextCompat uses
     * startForegroundService on API 26 and later and startService below that.
     */
    private void toggleAutoBoosting(boolean isAutoBoosting) {
        AdvancePrefManager.getInstance(getApplication()).setAutoBoosting(isAutoBoosting);
        if (isAutoBoosting) {
            Intent serviceIntent = new Intent(this, AdvanceForegroundService.class);
            serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            stopService(new Intent(this, AdvanceForegroundService.class));
        }
    }



    private void setArchProgressWheel() {
        setRamProgressBars();
    }

    /**
     * availMem is in bytes, and dividing by 1048576 gives whole MiB, truncated.
     */
    private long freeRamMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long freeRam = mi.availMem / 1048576L;
        return freeRam;
    }

    private long totalRamMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long totalRam = mi.totalMem / 1048576L;
        return totalRam;
    }

    /**
     * Uses integer arithmetic throughout. For example, 1536 MiB free of 5632 gives 153600 / 5632 =
     * 27, so the text shows 73% used. When less than 1% is free, the percentage truncates to 0,
     * the text reads 100% and the toast appears.
     */
    private void setRamProgressBars() {
        long free = freeRamMemory();
        long total = totalRamMemory();
        long percentage = free * 100 / total;

        ramProgressText.setText(String.valueOf(100 - percentage) + "% RAM\nUsed");
        if (100 - percentage == 100) {
            Toast.makeText(getApplicationContext(), "Phone already boosted", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the usage-stats app-op for this app's uid. Only MODE_ALLOWED counts as granted, so
     * MODE_DEFAULT or MODE_IGNORED returns false, as does a failed lookup of the app's own
     * package.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            }
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Starts a new task on every call and never cancels earlier ones, so several reloads can queue
     * up one after another.
     */
    private void showGameAppRecyclerView(String appname) {
        new GetDBAppList(appname).execute();

    }

    /**
     * Loads all rows off the main thread, then rebuilds the adapter on the main thread and
     * optionally deletes rows whose name matches appName.
     */
    private class GetDBAppList extends AsyncTask {
        List<AdvanceGameAppModel> gameAppModels = new ArrayList<>();
        String appName;

        public GetDBAppList(String appName) {
            this.appName = appName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            gameAppModels = AdvanceApplication.getInstance().getDatabase()
                    .getGameAppModelDao().getAll();
            // Reversing only affects the order shown on screen, which becomes the DAO's order
            // backwards.
            Collections.reverse(gameAppModels);
            // A second query, so the service's static list is a separate list that keeps the DAO's
            // original order.
            AdvanceForegroundService.GAME_APP_LIST = AdvanceApplication.getInstance().getDatabase()
                    .getGameAppModelDao().getAll();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Each match starts its own delete task, and each of those reloads again when done.
            // Until then, the adapter built below still shows the deleted entries.
            if (appName != null) {
                for (int i = 0; i < gameAppModels.size(); i++) {
                    if (gameAppModels.get(i).getAppName().equals(appName)) {
                        new DeleteGameFromDB(gameAppModels.get(i)).execute();
                    }
                }
            }

            // A new layout manager and adapter are built on every reload, so the scroll position
            // returns to the start.
            rcApps.setLayoutManager(new LinearLayoutManager(AdvanceMainActivity.this, LinearLayoutManager.HORIZONTAL, false));
            gamesAppsAdapter = new AdvanceGameAppAdapter(context, gameAppModels);
            gamesAppsAdapter.setAdapter(AdvanceMainActivity.this);
            rcApps.setAdapter(gamesAppsAdapter);


            // An empty list hides the RecyclerView entirely rather than showing an empty row.
            if (gameAppModels.size() < 1)

                rcApps.setVisibility(View.GONE);

            else
                rcApps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps packages that have a launch intent, are neither system apps nor updated system apps,
     * are not this app, and pass isPackageGame. Each kept package becomes a model whose id is the
     * current time in milliseconds.
     */
    private ArrayList<AdvanceGameAppModel> getInstalledGameList() {
        ArrayList<AdvanceGameAppModel> appList = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_GIDS);

        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            }
            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                // System application
                continue;
            } else if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (packageInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                continue;
            }

            if (isPackageGame(context, packageInfo.packageName)) {
                // app is game
                AdvanceGameAppModel gameAppModel = new AdvanceGameAppModel();
                gameAppModel.setId(System.currentTimeMillis());
                gameAppModel.setAppName(pm.getApplicationLabel(packageInfo).toString());
                gameAppModel.setAppPackage(packageInfo.packageName);
                appList.add(gameAppModel);
            }
        }
        return appList;
    }

    /**
     * Applies the same filters as getInstalledGameList except the game check. The result is a
     * count of launchable user apps, used only to detect installs and removals.
     */
    private int AdvancedGetInstalledAppCount() {
        int appCount = 0;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_GIDS);

        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            }
            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                // System application
                continue;
            } else if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            if (packageInfo.packageName.equalsIgnoreCase(getPackageName())) {
                continue;
            }

            appCount += 1;

        }

        return appCount;

    }


    /**
     * The count is saved before population starts, and PopulateDB saves it again when it finishes.
     */
    private void fetchDatabase() {
        AdvancePrefManager.getInstance(getApplication()).setAppCount(AdvancedGetInstalledAppCount());
        new PopulateDB().execute();
    }

    /**
     * Saves the new count first, then UpdateDB clears the table and refills it from a fresh scan.
     */
    private void updateNewGames() {
        AdvancePrefManager.getInstance(getApplication()).setAppCount(AdvancedGetInstalledAppCount());
        new UpdateDB().execute();
    }

    /**
     * From API 26 the manifest category decides; below that the FLAG_IS_GAME bit does. An unknown
     * package falls through to false.
     */
    public boolean isPackageGame(Context context, String packageName) {
        boolean isGame = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return applicationInfo.category == ApplicationInfo.CATEGORY_GAME;
            return (applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isGame;
    }

    /**********************************************************************************
     * DATABASE FETCHING
     */

    private class PopulateDB extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Inserts the scanned games one row at a time on the background thread.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            ArrayList<AdvanceGameAppModel> apps = getInstalledGameList();

            for (int i = 0; i < apps.size(); i++) {
                AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().insert(apps.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            showGameAppRecyclerView(null);
            // The count is recomputed after the scan, so apps installed while it ran are included
            // in the saved value.
            AdvancePrefManager.getInstance(getApplication()).setAppCount(AdvancedGetInstalledAppCount());
        }
    }


    /**
     * Rebuilds the table from scratch, then reloads the list.
     */
    private class UpdateDB extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Clearing first makes the table hold exactly the current scan. A game deleted earlier
            // returns if it is still installed and still counts as a game.
            AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().deleteAll();
            ArrayList<AdvanceGameAppModel> apps = getInstalledGameList();

            for (int i = 0; i < apps.size(); i++) {
                AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().insert(apps.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            showGameAppRecyclerView(null);

        }
    }

    /**
     * Deletes one game row, resetting its per-name flag first, then reloads the list.
     */
    public class DeleteGameFromDB extends AsyncTask {
        AdvanceGameAppModel gameAppModel;

        public DeleteGameFromDB(AdvanceGameAppModel gameAppModel) {
            this.gameAppModel = gameAppModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // A "yes" stored under the game's name in the "PREFS" file is set back to "no" before
            // the row is removed; any other value is left as it is.
            SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.getString(gameAppModel.getAppName(), "no").equals("yes")) {
                editor.putString(gameAppModel.getAppName(), "no");
                editor.apply();
            }
            AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().delete(gameAppModel);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            showGameAppRecyclerView(null);
        }
    }

    /********************************************************************************************
     * PERMISSIONS HANDLING
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings request has no branch here; its outcome is picked up by the checks
        // in onResume.
        if (requestCode == AdvanceConstants.ADD_APP_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                showGameAppRecyclerView(null);
            }
        } else if (requestCode == AdvanceConstants.BOOST_AND_SET_RESULT_INT) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful boost may trigger the rating prompt, and the RAM text is then
                // refreshed.
                rateAppDialog(this);

                setArchProgressWheel();

            }
        }
    }


    /**
     * The dialog cannot be cancelled by tapping outside, so only its buttons close it. OK opens
     * the system usage-access settings, and the result is picked up by the checks in onResume.
     */
    private void usageAccessPermissionPopup() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Permission Required")
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.advance_advance_usage_access_auto_boost_message))
                .setPositiveButton("OK", (dialog, which) -> {
                    toggleAutoBoost.setChecked(false);
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * isShown is set before the dialog opens, so a resume does not stack a second copy. OK sends
     * the user to this package's overlay-permission settings page.
     */
    private void overlayPermissionPopup() {
        isShown = 1;
        new MaterialAlertDialogBuilder(this)
                .setTitle("Permission Required")
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.advance_overlay_auto_boost_message))
                .setPositiveButton("OK", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, AdvanceConstants.AUTO_BOOST_OVERLAY_PERMISSION_RESULT);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The dialog needs three things: the helper library must report an auto-start screen, the
     * manufacturer must not match the excluded one, and the stored auto-start flag must still be
     * set. Because only OK clears that flag, the dialog keeps returning until the user picks OK.
     */
    private void checkForAutoStart() {
        if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(context)) {
            if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (AdvancePrefManager.getInstance(getApplication()).isAutoStart()) {
                    autoStartPopup();
                }
            }
        }
    }

    /**
     * OK clears the flag before opening the manufacturer's auto-start screen through the helper
     * library; Cancel leaves the flag set.
     */
    private void autoStartPopup() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle("Auto Start Permission");
        builder.setMessage("Allow permission to enable app if system kills it");
        builder.setPositiveButton("OK", (dialog, which) -> {
            AdvancePrefManager.getInstance(getApplication()).disableAutoStart();
            dialog.dismiss();
            AutoStartPermissionHelper.getInstance().getAutoStartPermission(context);
        });
        builder.setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Shown only when showDialog is 1. The stored value is set to 0 as soon as the dialog opens,
     * whichever button is chosen, so later launches skip the dialog.
     */
    private void batteryOptimizationDialog() {
        if (showDialog == 1) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Background Running Permission")
                    .setMessage("Allow permission to run app in background")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // The flag is set before leaving, so the next onResume continues with the
                        // auto-start check once the exemption is in place.
                        resumeAfterBG = true;
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .show();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("isshown", 0);
            editor.apply();
        }
    }

    /**
     * super is not called, so back opens the exit screen instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, AdvanceExitActivity.class));
    }

    /**
     * The final PopupWindow is built with WRAP_CONTENT size and focusable set to true, so a tap
     * outside or the back key dismisses it.
     */
    private void setPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.advance_popup_layout, null);

        mypopupWindow = new PopupWindow(AdvanceMainActivity.this);
        mypopupWindow.setFocusable(true);
        mypopupWindow.setContentView(popupView);
        mypopupWindow = new PopupWindow(
                popupView,
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                true
        );

        LinearLayout layoutSetting = popupView.findViewById(R.id.layoutSetting);
        LinearLayout layoutDeviceInfo = popupView.findViewById(R.id.layoutDeviceInfo);
        LinearLayout layoutRate = popupView.findViewById(R.id.layoutRate);
        LinearLayout layoutShare = popupView.findViewById(R.id.layoutShare);
        LinearLayout layoutPrivacy = popupView.findViewById(R.id.layoutPrivacy);

        layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdvanceSettingsActivity.class);
                startActivity(intent);
                mypopupWindow.dismiss();
            }
        });

        layoutDeviceInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdvanceInfoActivity.class);
                startActivity(intent);
                mypopupWindow.dismiss();
            }


        });

        layoutRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
                AdvanceAppRater.showRateDialogExclusive(AdvanceMainActivity.this, R.layout.advance_rate_dialog, R.id.txtLater, R.id.txtRate);
            }


        });
        layoutShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
                shareApp();
            }


        });
        layoutPrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
                startActivity(new Intent(getApplicationContext(), AdvancePrivacyPolicy.class));
            }


        });
        // All five items get the same white ripple and the same popup background tint.
        layoutDeviceInfo.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_no_padding)));
        layoutDeviceInfo.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_popupbg)));
        layoutSetting.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_no_padding)));
        layoutSetting.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_popupbg)));
        layoutRate.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_no_padding)));
        layoutRate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_popupbg)));
        layoutShare.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_no_padding)));
        layoutShare.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_popupbg)));
        layoutPrivacy.setBackground(getBackgroundDrawable(Color.WHITE, getResources().getDrawable(R.drawable.rounded_no_padding)));
        layoutPrivacy.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_popupbg)));

    }

    /**
     * Sends a plain-text share intent holding the store link directly through startActivity,
     * without wrapping it in a chooser.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this awesome app : " + "https://play.google.com/store/apps/details?id=com.obvirex.tapgaplay");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }




}
