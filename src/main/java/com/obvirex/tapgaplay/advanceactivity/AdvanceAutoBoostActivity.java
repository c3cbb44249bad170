/*
 * Runs a timed boost screen. Two seconds after creation, a background task collects other apps:
 * games seen in recent usage stats on Android N and later, otherwise running processes. Their
 * package names are then passed to AdvanceCleanUtil.killAppProcesses on a worker thread. The two
 * lists are shared and used in a fixed order: onPreExecute clears both, doInBackground fills
 * batteryInfoMain, onPostExecute copies names into batteryInfoMain2, then BoostAndLauch starts the
 * kill thread. When the Lottie animation ends, the screen launches the requested package, returns
 * RESULT_OK to its caller, or closes the task.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advancemodel.AdvanceBatteryinfo;
import com.obvirex.tapgaplay.advanceutils.AdvanceCleanUtil;
import com.obvirex.tapgaplay.advanceutils.AdvanceConstants;
import com.obvirex.tapgaplay.advanceutils.AdvancePrefManager;
import com.airbnb.lottie.LottieAnimationView;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class AdvanceAutoBoostActivity extends AppCompatActivity {

    /**
     * Entries built by doInBackground and by the package-size callbacks; read in onPostExecute,
     * then zeroed and emptied by checkCleanFinish.
     */
    private ArrayList<AdvanceBatteryinfo> batteryInfoMain = new ArrayList<>();
    /**
     * Package names copied from batteryInfoMain in onPostExecute; this is the list allClear
     * iterates.
     */
    private ArrayList<String> batteryInfoMain2 = new ArrayList<>();
    private String TAG = "advanced";
    /**
     * Package from the intent; when non-null, the end of the animation launches it instead of
     * returning a result.
     */
    private String packageName = null;
    /**
     * When true, the animation end calls setResult(RESULT_OK) and finish(), so only this screen
     * closes rather than the whole task.
     */
    private boolean isBoosting = false;
    @BindView(R.id.animation_view)
    LottieAnimationView lottieAnimationView;

    @BindView(R.id.txtInfo)
    TextView txtInfo;

    String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.advance_activity_auto_boost);
        // Binding must come before any use of txtInfo or lottieAnimationView, which stay null
        // until the generated binding assigns them.
        ButterKnife.bind(this);

        //getting appname and checking if game is boosted or not
        appName = getIntent().getStringExtra("name");

        if (getIntent() != null) {
            packageName = getIntent().getStringExtra(AdvanceConstants.BOOST_AND_LAUNCH_PACKAGE);
            isBoosting = getIntent().getBooleanExtra(AdvanceConstants.BOOST_AND_SET_RESULT, false);
            if (isBoosting) {
                txtInfo.setText("Your device is being Boosted..");
            }
        }

        // Resets the per-app flag stored under the app-name key in "PREFS": only a stored "yes" is
        // rewritten to "no", and a missing key reads as "no" and is left alone.
        SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String restoredText = prefs.getString(appName, "no");

        if (restoredText.equals("yes")) {
            editor.putString(appName, "no");
            editor.apply();
        }

        // The Handler is created on the main thread, which is where AsyncTask.execute has to be
        // called; collection starts 2000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new BackgroundProceesapp().execute();
            }
        }, 2000);

        // Animation end is the only way out of this screen (back is ignored): launch the package,
        // return a result, or close the task.
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (packageName != null) {
                    // Auto boosting is paused for the launched package only if it is currently on.
                    if (AdvancePrefManager.getInstance(AdvanceAutoBoostActivity.this.getApplication()).isAutoBoosting()) {
                        AdvancePrefManager.getInstance(AdvanceAutoBoostActivity.this.getApplication()).pauseAutoBoosting(packageName);
                    }
                    launchApp(packageName);
                    finishAffinity();
                } else {
                    if (isBoosting) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        finishAffinity();
                    }
                }
            }
        });
    }

    /**
     * On O and later compares the manifest category with CATEGORY_GAME; earlier versions test the
     * FLAG_IS_GAME bit; an unknown package is logged and counts as not a game.
     */
    public static boolean isPackageGame(Context context, String packageNameToCheck) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageNameToCheck, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return appInfo.category == ApplicationInfo.CATEGORY_GAME;
            } else {
                return (appInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Util", "Package info not found for name: " + packageNameToCheck, e);
            return false;
        }
    }

    /**
     * On O and later, an entry is added only when StorageStats for the app's uid is non-null; the
     * size itself is not stored. Below O, the hidden getPackageSizeInfo is invoked by reflection,
     * and its observer fires on a binder thread, possibly after doInBackground has returned. Any
     * reflection failure is swallowed, and no entry is added.
     */
    private void getPackageSizeInformation(final Context context, final String packageName, final ApplicationInfo applicationInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            try {
                ApplicationInfo applicationInfo1 = context.getPackageManager().getApplicationInfo(packageName, 0);
                StorageStats storageStats = storageStatsManager.queryStatsForUid(applicationInfo1.storageUuid, applicationInfo1.uid);
                if (storageStats != null) {
                    AdvanceBatteryinfo batteryinfo = new AdvanceBatteryinfo();
                    batteryinfo.setmPackageName(packageName);
                    try {
                        batteryinfo.setDrawable(context.getPackageManager().getApplicationIcon(packageName));
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                        batteryinfo.setDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
                    }
                    // The label comes from the ApplicationInfo passed in, not from
                    // applicationInfo1.
                    batteryinfo.setName(context.getPackageManager().getApplicationLabel(applicationInfo).toString());
                    batteryInfoMain.add(batteryinfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                context.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, Class.forName("android.content.pm.IPackageStatsObserver")).invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {
                        if (packageStats != null && succeeded) {
                            AdvanceBatteryinfo batteryinfo = new AdvanceBatteryinfo();
                            // The name comes from the stats object, while the icon lookup uses the
                            // method's packageName parameter.
                            batteryinfo.setmPackageName(packageStats.packageName);
                            try {
                                batteryinfo.setDrawable(context.getPackageManager().getApplicationIcon(packageName));
                            } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                                batteryinfo.setDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
                            }
                            batteryinfo.setName(context.getPackageManager().getApplicationLabel(applicationInfo).toString());
                            // Binder thread: waits while onPostExecute copies the list.
                            synchronized (batteryInfoMain) {
                                batteryInfoMain.add(batteryinfo);
                            }
                        }
                    }
                });
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Checks installation first; if the package is absent, a toast is shown and nothing is
     * started.
     */
    private void launchApp(String packageName) {
        if (isAppInstalled(this, packageName)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(launchIntent);
        } else {
            Toast.makeText(this, "App not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method returns true if given package name exists in the
     * device
     */
    public static boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            // Only NameNotFoundException signals a missing package; the fetched activities are
            // discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * doInBackground only calls allClear, which starts its own thread, so onPostExecute can run
     * before any process has been handled.
     */
    private class BoostAndLauch extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            allClear();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

        }
    }

    private void allClear() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the name snapshot taken in onPostExecute, so entries added to
                // batteryInfoMain afterwards are not processed here.
                for (String clearInfo : batteryInfoMain2) {
                    AdvanceCleanUtil.killAppProcesses(clearInfo);
                }
                checkCleanFinish();
            }
        }).start();

    }

    /**
     * Runs on allClear's worker thread after every name has been handled; each entry's size is set
     * to 0 before the list is cleared.
     */
    private void checkCleanFinish() {
        for (AdvanceBatteryinfo info : batteryInfoMain) {
            info.setmSize(0);
        }
        batteryInfoMain.clear();
    }


    /**
     * Back presses do nothing, so the screen closes only through the animation listener.
     */
    @Override
    public void onBackPressed() {
    }

    class BackgroundProceesapp extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Both lists are emptied before collection so that a repeated run starts fresh.
            if (batteryInfoMain.size() != 0) {
                batteryInfoMain.clear();
            }
            if (batteryInfoMain2.size() != 0) {
                batteryInfoMain2.clear();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void voidss) {

            // Takes the same lock as the binder callback in getPackageSizeInformation so that the
            // copy does not interleave with its adds; callbacks arriving after this copy never
            // reach batteryInfoMain2.
            synchronized (batteryInfoMain) {
                for (AdvanceBatteryinfo model : batteryInfoMain) {
                    batteryInfoMain2.add(model.getmPackageName());
                }
            }
            super.onPostExecute(voidss);
            // Started from onPostExecute on the UI thread, after the name list is complete.
            new BoostAndLauch().execute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // usage stats for the last 200 milliseconds
                List<UsageStats> stats = null;
                if (mUsageStatsManager != null) {
                    // INTERVAL_BEST lets the system choose the bucket; a null or empty result
                    // leads to a second query covering the last 3000 ms.
                    stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 200, time);
                }
                if (stats == null || stats.isEmpty()) {
                    // usage stats for the last 3 seconds
                    long time2 = System.currentTimeMillis();
                    List<UsageStats> stats2 = null;
                    if (mUsageStatsManager != null) {
                        stats2 = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time2 - 3000, time2);
                    }
                    // An empty second result still replaces stats, so the size check below sends
                    // an empty list to the installed-apps fallback.
                    if (stats2 != null) {
                        stats = stats2;
                    }
                }
                PackageManager pm = getPackageManager();
                if (stats != null && stats.size() != 0) {
                    for (UsageStats usageStats : stats) {
                        if (usageStats != null) {
                            String packName = usageStats.getPackageName();
                            // The game check runs first; empty names, this app itself and
                            // FLAG_SYSTEM apps are then excluded.
                            boolean isGame = AdvanceAutoBoostActivity.isPackageGame(AdvanceAutoBoostActivity.this, packName);
                            if (isGame) {
                                if (!TextUtils.isEmpty(packName) && !packName.equalsIgnoreCase(getPackageName())) {
                                    ApplicationInfo appInfo;
                                    try {
                                        appInfo = pm.getApplicationInfo(packName, 0);
                                        if (appInfo != null && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) && !packName.equalsIgnoreCase(getPackageName())) {

                                            // fetching app name and adding in list
                                            String applicationName = pm.getApplicationLabel(appInfo).toString();
                                            AdvanceBatteryinfo batteryinfo = new AdvanceBatteryinfo();
                                            batteryinfo.setmPackageName(packName);
                                            try {
                                                batteryinfo.setDrawable(getPackageManager().getApplicationIcon(packName));
                                            } catch (PackageManager.NameNotFoundException e1) {
                                                e1.printStackTrace();
                                                batteryinfo.setDrawable(ContextCompat.getDrawable(AdvanceAutoBoostActivity.this, R.mipmap.ic_launcher));
                                            }
                                            batteryinfo.setName(applicationName);
                                            batteryInfoMain.add(batteryinfo);
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                    }
                                }
                            }

                        }
                    }
                } else {
                    PackageManager packageManager = getPackageManager();
                    // no usage stats: fall back to the first installed, launchable, non-system apps
                    List<ApplicationInfo> mAppsList = packageManager.getInstalledApplications(PackageManager.GET_GIDS);
                    // i indexes the full installed list, so only positions 0 to 10 can qualify;
                    // for example, a launchable user app at index 14 is never added, even if no
                    // earlier app matched.
                    for (int i = 0; i < mAppsList.size(); i++) {
                        ApplicationInfo appInfo = mAppsList.get(i);

                        Intent launchIntent = packageManager.getLaunchIntentForPackage(appInfo.packageName);

                        // Keeps apps that have a launch intent, that are neither system nor
                        // updated-system apps, and that are not this app.
                        if (launchIntent != null && ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && !appInfo.packageName.equalsIgnoreCase(getPackageName())) {
                            if (i <= 10) {
                                getPackageSizeInformation(AdvanceAutoBoostActivity.this, appInfo.packageName, appInfo);
                            }
                        }
                    }
                }
            } else {
                // Before N, running processes are used, and this app is excluded; a failed icon
                // lookup falls back to the launcher icon, while a failed label lookup drops the
                // entry.
                for (AndroidAppProcess process : ProcessManager.getRunningAppProcesses()) {
                    if (!process.getPackageName().equalsIgnoreCase(getPackageName())) {
                        AdvanceBatteryinfo batteryinfo = new AdvanceBatteryinfo();
                        batteryinfo.setmPackageName(process.getPackageName());
                        try {
                            batteryinfo.setDrawable(getPackageManager().getApplicationIcon(process.getPackageName()));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            batteryinfo.setDrawable(ContextCompat.getDrawable(AdvanceAutoBoostActivity.this, R.mipmap.ic_launcher));
                        }
                        try {
                            final PackageManager pm = getPackageManager();

                            String packname = process.getPackageInfo(AdvanceAutoBoostActivity.this, 0).applicationInfo.loadLabel(pm).toString();
                            batteryinfo.setName(packname);
                            batteryInfoMain.add(batteryinfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;

        }
    }
}
