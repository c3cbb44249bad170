/*
 * Foreground service that watches which app comes to the foreground and opens
 * AdvanceAutoBoostActivity when a package from the saved game list is launched. onCreate starts a
 * one-second Handler loop and loads GAME_APP_LIST from the database on a background task; the loop
 * skips its check until that list is loaded and non-empty, and while the auto-boost preference is
 * off. Each tick takes the latest MOVE_TO_FOREGROUND event of the past 10 seconds and passes it to
 * checkIfGameLaunched. That method uses the static isBoostStarted and gamePackage pair so that a
 * game triggers one launch while it stays in front. onStartCommand posts the notification the
 * service needs to stay in the foreground.
 */
package com.obvirex.tapgaplay.advanceservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advanceactivity.AdvanceAutoBoostActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;
import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;
import com.obvirex.tapgaplay.advanceutils.AdvancePrefManager;

import java.util.ArrayList;
import java.util.List;

public class AdvanceForegroundService extends Service {

    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    /**
     * Static list, written by GetDBList on a background thread and read by the main-thread loop;
     * it stays null until that load finishes.
     */
    public static List<AdvanceGameAppModel> GAME_APP_LIST;
    /**
     * Together with gamePackage, this marks that a launch has already fired for the current game.
     * Both are reset when a different package comes to the front.
     */
    public static boolean isBoostStarted = false;
    public static String gamePackage;
    private Context context;
    ArrayList<String> boostedApps = new ArrayList<>();
    int count;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // The no-argument Handler binds to the Looper of the calling thread, which for a service's
        // onCreate is the main thread, so every check runs there.
        handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (GAME_APP_LIST != null && GAME_APP_LIST.size() > 0 && AdvancePrefManager.getInstance(getApplication()).isAutoBoosting()) {
                        checkIfGameLaunched(getForegroundPackageNameClassNameByUsageStats());

                    }
                } catch (Exception e) {
                }
                // Runs again every 1000 ms on the creating thread's Looper until onDestroy.
                // Exceptions are swallowed, so one failed check never stops the loop.
                handler.postDelayed(this, 1000);
            }
        };

        // The first check runs synchronously right here and schedules the following ones.
        runnable.run();


        // The database read runs off the main thread; until it completes, GAME_APP_LIST is null
        // and the loop does nothing.
        new GetDBList().execute();


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process died passes a null intent.
        String input = intent != null ? intent.getStringExtra("inputExtra") : null;
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, AdvanceMainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("auto boost is on")
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .build();
        // The channel must exist before this on O and later, so createNotificationChannel runs
        // first on every start command. Creating the same channel id again does not make a
        // duplicate.
        startForeground(1, notification);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID, "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void checkIfGameLaunched(String[] foregroundApp) {

        // Holds the package of the last foreground event, or null when no such event happened in
        // the past 10 seconds.
        String s = foregroundApp[0];

        // Returning early while this app is in front keeps the boost state, so opening
        // AdvanceAutoBoostActivity does not reset it and relaunch it.
        if (s != null && s.equalsIgnoreCase(getPackageName())) {
            return;
        }

        if (s != null) {
            // if this is a game and we haven't started boosting, start it
            for (int i = 0; i < GAME_APP_LIST.size(); i++) {
                AdvanceGameAppModel item = GAME_APP_LIST.get(i);

                // Example: a game comes to the front while isBoostStarted is false, so the flag is
                // set and the activity opens once. Later ticks for the same package match but are
                // skipped until the flag is reset.
                if (item.getAppPackage().equalsIgnoreCase(s) && !isBoostStarted) {
                    isBoostStarted = true;
                    gamePackage = s;

                    handleGameLaunch(item, s, item.getAppName());
                }
            }
        }

        // A different, non-null foreground package ends the game session, so returning to the game
        // later triggers a new launch. A null result, meaning no recent event, leaves the state
        // unchanged.
        if (s != null && gamePackage != null && !gamePackage.equalsIgnoreCase(s)) {
            isBoostStarted = false;
            gamePackage = null;
        }
    }

    private void handleGameLaunch(AdvanceGameAppModel game, String packageName, String appName) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        Intent resultIntent = new Intent(this, AdvanceAutoBoostActivity.class).putExtra("name", appName);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(resultIntent);
    }

    private class GetDBList extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The whole saved game list is replaced in one assignment, so the loop sees either
            // null or the full list.
            GAME_APP_LIST = AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().getAll();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }


    public String[] getForegroundPackageNameClassNameByUsageStats() {
        String[] strArray = new String[2];

        String packageNameByUsageStats = null;
        String classByUsageStats = null;
        Log.d("sacac", "Started");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager usageStatsManager = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            // When several foreground events fall in the 10-second window, the loop keeps the last
            // one. A game opened 15 seconds ago and still in front gives nulls.
            long beginTime = endTime - 10000;    // 10 seconds
            UsageEvents.Event event = new UsageEvents.Event();
            // Without usage access the query yields no events, so both results stay null and no
            // launch is detected.
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageNameByUsageStats = event.getPackageName();
                    classByUsageStats = event.getClassName();
                    Log.d("sacac", "packageNameByUsageStats is" + packageNameByUsageStats + ", " +
                            "classByUsageStats is " + classByUsageStats);
                }
            }
        }

        Log.d("sacac", "At end");
        strArray[0] = packageNameByUsageStats;
        strArray[1] = classByUsageStats;
        return strArray;
    }
}
