/*
 * Shows a draggable overlay bubble and, on each tap, collects other third-party apps and then
 * kills their processes. A touch on the container either moves the window by updating the shared
 * layout params, or, if the finger moved less than 5 px, plays the Lottie animation and starts
 * BacgroundProceesapp. That task empties both lists on the main thread and fills batteryinfosMain
 * in doInBackground. Its onPostExecute copies the package names into batteryinfosMain2 and starts
 * BoostAndLauch. BoostAndLauch's clearAll then kills each listed package on a new thread and
 * empties batteryinfosMain. The completion toast comes from the animation's end listener, not from
 * the kill thread.
 */
package com.obvirex.tapgaplay.advanceservice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Service;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advancemodel.AdvanceBatteryinfo;
import com.obvirex.tapgaplay.advanceutils.AdvanceCleanUtil;
import com.airbnb.lottie.LottieAnimationView;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Started service: onStartCommand returns START_STICKY, so after the process is killed the system
 * recreates it and onCreate builds the overlay again.
 */
public class AdvanceFloatingViewService extends Service {
    Context context;
    /**
     * Arraylist That Keeps Tracks of All running processes. Its lock also guards batteryinfosMain2,
     * since the size callback, the kill thread and the next tap's tasks use both lists at once.
     */
    private List<AdvanceBatteryinfo> batteryinfosMain = Collections.synchronizedList(new ArrayList<AdvanceBatteryinfo>());
    /**
     * Package names copied from batteryinfosMain in onPostExecute. The kill thread reads them, and
     * they are cleared only at the start of the next tap, not after killing.
     */
    private ArrayList<String> batteryinfosMain2 = new ArrayList<>();
    private WindowManager mWindowManager;
    private View mFloatingView;
    private View collapsedView;
    private ImageView collapsed_iv;
    private String TAG = "Advanced";

    private LottieAnimationView animation_view;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Inflated with a null root, so the layout's root params are not used; the window gets the
        // params built below.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating, null);

        int LAYOUT_FLAG;
        // From Android O, overlays over other apps must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE
        // is only used on older releases. Either way, addView below needs the draw-over-other-apps
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;

        } else {

            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // WRAP_CONTENT sizes the window to the bubble. FLAG_NOT_FOCUSABLE leaves key input with
        // the app underneath.
        final WindowManager.LayoutParams params = new
                WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);


        // With TOP|LEFT gravity, x and y are plain offsets from the screen's top-left corner,
        // which the drag arithmetic relies on. The bubble starts at (0, 100).
        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.x = 0;
        params.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        mWindowManager.addView(mFloatingView, params);
        collapsedView = mFloatingView.findViewById(R.id.collapsing_view);
        collapsed_iv = mFloatingView.findViewById(R.id.imgCollapsed);
        animation_view = mFloatingView.findViewById(R.id.animation_view);
        // When the animation ends it is rewound to frame 0, so the next tap plays it from the
        // start.
        animation_view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation_view.pauseAnimation();
                animation_view.setFrame(0);
                Toast.makeText(AdvanceFloatingViewService.this, "Boosting Completed", Toast.LENGTH_SHORT).show();

            }
        });

        // The four fields keep the window position and finger position from ACTION_DOWN; MOVE and
        // UP measure against them.
        mFloatingView.findViewById(R.id.main_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view moves with the finger,
                        // so view-relative coordinates would shift during the drag.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // 拖动还是点击的判断

                        int x = (int) (event.getRawX() - initialTouchX);
                        // Deltas are truncated to int. A press at raw (300.0, 100.0) released at
                        // (303.7, 98.2) gives x=3 and y=-1, so it counts as a tap.
                        int y = (int) (event.getRawY() - initialTouchY);

                        // Moves below 5 px on both axes, in any direction, count as a tap, which
                        // starts a boost; anything else is treated as the end of a drag.
                        if (Math.abs(x) < 5 && Math.abs(y) < 5) {


                            animation_view.playAnimation();
                            Toast.makeText(AdvanceFloatingViewService.this, "Boosting...", Toast.LENGTH_SHORT).show();
                            // Each tap creates a new task instance, since an AsyncTask can be
                            // executed only once.
                            new BacgroundProceesapp().execute();

                        }


                        // The release is consumed whether it was a tap or the end of a drag.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.


                        //Update the layout with new X & Y coordinate
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        // Example: the window is at x=0 and the press is at rawX 50; moving to
                        // rawX 170 gives params.x = 0 + 120 = 120.
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mFloatingView, params);

                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Detect if the floating view is collapsed or expanded.
     *
     * @return true if the floating view is collapsed.
     */
    private boolean isViewCollapsed() {
        // Treats a missing overlay as collapsed.
        return mFloatingView == null || mFloatingView.findViewById(R.id.collapsing_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the window added in onCreate; the null check skips this when no overlay was
        // inflated.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
    }

    /**
     * Despite the name, no size is stored. The app's package name, icon and label go into
     * batteryinfosMain only when the size query succeeds. On O and later the query is synchronous.
     * Earlier releases call PackageManager's hidden getPackageSizeInfo by reflection, and the
     * observer is called back later on a binder thread, so that add can happen after
     * doInBackground has returned.
     */
    private void getPackageSizeInfo(final Context Cx, final String packagename, ApplicationInfo applicationInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) Cx.getSystemService(Context.STORAGE_STATS_SERVICE);

            try {
                ApplicationInfo ai = Cx.getPackageManager().getApplicationInfo(packagename, 0);
                // Querying another app's uid needs usage access; without it a SecurityException is
                // thrown, caught below, and the package is skipped.
                StorageStats storageStats = storageStatsManager.queryStatsForUid(ai.storageUuid, ai.uid);

                if (storageStats != null) {
                    AdvanceBatteryinfo info = new AdvanceBatteryinfo();
                    info.setmPackageName(packagename);
                    try {
                        // get Icon of application by package name
                        Drawable drawable = Cx.getPackageManager().getApplicationIcon(packagename);
                        info.setDrawable(drawable);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // Falls back to this app's launcher icon when the package has no icon or
                        // has disappeared.
                        info.setDrawable(ContextCompat.getDrawable(Cx, R.mipmap.ic_launcher));

                    }
                    // The label comes from the ApplicationInfo passed in, not from the freshly
                    // fetched ai.
                    info.setName(Cx.getPackageManager().getApplicationLabel(applicationInfo).toString());

                    batteryinfosMain.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                PackageManager packageManager = Cx.getPackageManager();
                // Any reflection failure, such as a missing method or a failed invoke, lands in
                // the empty catch, so the package is silently left out.
                Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, Class.forName("android.content.pm.IPackageStatsObserver"));
                method.invoke(packageManager, packagename, new IPackageStatsObserver.Stub() {


                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
                        if (stats != null && succeeded) {
                            AdvanceBatteryinfo info = new AdvanceBatteryinfo();
                            info.setmPackageName(stats.packageName);
                            try {
                                // get Icon of application by package name
                                Drawable drawable = Cx.getPackageManager().getApplicationIcon(packagename);
                                info.setDrawable(drawable);

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                info.setDrawable(ContextCompat.getDrawable(Cx, R.mipmap.ic_launcher));
                            }
                            info.setName(Cx.getPackageManager().getApplicationLabel(applicationInfo).toString());
                            batteryinfosMain.add(info);
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Its background step only starts the kill thread, so doInBackground returns at once and the
     * killing continues after the task is done.
     */
    private class BoostAndLauch extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            clearAll();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

        }
    }

    /**
     * Collects the candidate apps in doInBackground; onPostExecute, running on the main thread,
     * hands their names to the kill step.
     */
    class BacgroundProceesapp extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Clearing on the main thread before doInBackground starts means each tap builds its
            // lists from scratch, once a previous tap's kill thread has finished with them.
            synchronized (batteryinfosMain) {
                if (batteryinfosMain.size() != 0)
                    batteryinfosMain.clear();

                if (batteryinfosMain2.size() != 0)
                    batteryinfosMain2.clear();
            }
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Copying under the shared lock keeps this iteration from running while the kill
            // thread or a size callback changes the list.
            synchronized (batteryinfosMain) {
                for (AdvanceBatteryinfo batteryinfo : batteryinfosMain) {
                    Log.i("onResume123", "batteryinfo.getmPackageName() " + batteryinfo.getmPackageName());
                    batteryinfosMain2.add(batteryinfo.getmPackageName());
                }
            }

            super.onPostExecute(aVoid);


            // Killing starts only after the copy above, so batteryinfosMain2 holds this tap's
            // packages.
            new BoostAndLauch().execute();

        }

        @Override
        protected Void doInBackground(Void... voids) {


            // From Android N, recently used apps come from usage stats. Older releases use the
            // library's list of running app processes instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.i(TAG, " iffff ++++ " );
                UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);

                long time = System.currentTimeMillis();
                List<UsageStats> appList = null;
                if (usm != null) {
                    // Asks for usage buckets covering the last 200 ms. Without usage access the
                    // result is empty, which leads to the retry and then to the installed-apps
                    // fallback.
                    appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 200, time);
                }
                Log.i(TAG, " queryUsageStats ++++ " + (appList == null ? 0 : appList.size()));
                if (appList == null || appList.isEmpty()) {


                    // Retries with a 3000 ms window, and replaces appList only if the retry
                    // actually returned entries.
                    time = System.currentTimeMillis();
                    List<UsageStats> retryList = null;
                    if (usm != null) {
                        retryList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 3000, time);
                    }
                    if (retryList != null && !retryList.isEmpty()) {
                        appList = retryList;

                    }
                }


                PackageManager pm = getPackageManager();
                Log.i(TAG, " queryUsageStats2 ++++ " + (appList == null ? 0 : appList.size()));
                // With no usage entries at all, the list is filled from installed apps instead.
                if (appList != null && appList.size() != 0) {
                    for (UsageStats usageStats : appList) {
                        Log.i(TAG, " usageStats ++++ " + usageStats );

                        if (usageStats != null) {
                            String packageName = usageStats.getPackageName();
                            Log.i(TAG, " TextUtils " + (TextUtils.isEmpty(packageName) || packageName.equalsIgnoreCase(AdvanceFloatingViewService.this.getPackageName())) );

                            // Skips entries with an empty package name and this app's own package.
                            if (!(TextUtils.isEmpty(packageName) || packageName.equalsIgnoreCase(AdvanceFloatingViewService.this.getPackageName()))) {
                                ApplicationInfo ai = null;
                                try {
                                    ai = pm.getApplicationInfo(packageName, 0);
                                    if (ai != null) {
                                        // Preinstalled system apps are excluded by FLAG_SYSTEM.
                                        boolean isSystemApp = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
                                        if (!isSystemApp && !(packageName.equalsIgnoreCase(getPackageName()))) {
                                            String appTitle = pm.getApplicationLabel(ai).toString();

                                            AdvanceBatteryinfo info = new AdvanceBatteryinfo();
                                            Log.i(TAG, " setmPackageName " + packageName );
                                            info.setmPackageName(packageName);
                                            try {
                                                // get Icon of application by package name
                                                Drawable drawable = getPackageManager().getApplicationIcon(packageName);
                                                info.setDrawable(drawable);

                                            } catch (PackageManager.NameNotFoundException e) {
                                                // Unlike getPackageSizeInfo, a missing icon here
                                                // leaves the drawable unset rather than using the
                                                // launcher icon.
                                                e.printStackTrace();

                                            }
                                            info.setName(appTitle);
                                            batteryinfosMain.add(info);
                                        }
                                    }

                                } catch (PackageManager.NameNotFoundException ex) {
                                    // App not found!
                                }
                            }
                        }
                    }
                }else {


                    final PackageManager pm2 = AdvanceFloatingViewService.this.getPackageManager();
                    //get a list of installed apps.
                    List<ApplicationInfo> packages = pm2.getInstalledApplications(PackageManager.GET_GIDS);

                    // The i <= 10 test limits the scan to indices 0 to 10 of the installed list. A
                    // filtered-out entry is not replaced, so at most 11 apps are added. For
                    // example, if index 3 is a system app, only 10 can be added.
                    for (int i=0;i<packages.size();i++){
                        ApplicationInfo packageInfo = packages.get(i);
                        // An app qualifies only if it has a launch intent, is not a system app or
                        // an updated system app, and is not this app.
                        if (pm2.getLaunchIntentForPackage(packageInfo.packageName) != null    // we get all the launchable apps, so some of we got in list are system related. so we need to exclude them manually.
                                && ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                                && ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                                && !(packageInfo.packageName.equalsIgnoreCase(getPackageName())) && i <= 10) {

                            // Adds the app only if its size lookup succeeds; below O the add
                            // happens later, in the callback.
                            getPackageSizeInfo(context, packageInfo.packageName, packageInfo);

                        }
                    }
                }


            } else {
                Log.i(TAG, " elsee ++++ " );
                // Every running process except this app's is added. These entries have no label
                // and are not filtered for system apps.
                List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
                for (AndroidAppProcess processInfo : processes) {
                    if (!processInfo.getPackageName().equalsIgnoreCase(AdvanceFloatingViewService.this.getPackageName())) {
                        AdvanceBatteryinfo info = new AdvanceBatteryinfo();
                        info.setmPackageName(processInfo.getPackageName());
                        try {
                            // get Icon of application by package name
                            Drawable drawable = getPackageManager().getApplicationIcon(processInfo.getPackageName());
                            info.setDrawable(drawable);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        batteryinfosMain.add(info);
                    }


                }
            }

            return null;
        }
    }

    /**
     * Kills the processes of the collected packages
     */
    private void clearAll() {

        // The lock is held across all kills and the final reset, so none of the other list users
        // can interleave with them.
        Thread th = new Thread(new Runnable() {
            public void run() {
                synchronized (batteryinfosMain) {

                    for (String info : batteryinfosMain2)

                    {
                        // Kills by package name, once for each entry; the entries in
                        // batteryinfosMain2 are package names.
                        AdvanceCleanUtil.killAppProcesses(info);
                    }

                    // Called while the lock is still held, so the reset does not overlap with a
                    // size callback or with the next tap's clearing.
                    checkCleanFinish();
                }
            }
        });
        th.start();
    }

    /**
     * Resets the collected app entries after the processes are killed
     */
    private void checkCleanFinish() {

        // Zeroes each entry's size and then empties the list, leaving batteryinfosMain empty until
        // the next tap collects again.
        for (AdvanceBatteryinfo info : batteryinfosMain) {
            info.setmSize(0);
        }

        batteryinfosMain.clear();


    }
}
