/*
 * Runs as an Android service that can be both started and bound, and starts itself again when it
 * goes away. onStartCommand always returns START_STICKY, onDestroy calls startService on its own
 * class, and onTaskRemoved schedules a repeating alarm that starts it. Each bind increments a
 * counter in the default shared preferences and returns a binder that gives clients this service
 * instance.
 */
package com.obvirex.tapgaplay.advanceservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;

public class AdvanceMainService extends Service {

    private boolean BLINK_FLAG = true;

    /**
     * Null until the first onStartCommand, after which it holds the application context to mark
     * that a start has been seen.
     */
    private Context checkFlag = null;

    private Thread widgetUpdateThread;
    private Thread widgetListUpdateThread;

    private final IBinder mBinder = new ExampleBinder();

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        AdvanceApplication.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts skip the assignment below, and both paths return the same value.
        if (checkFlag != null)
            return START_STICKY;

        checkFlag = mContext;

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(AdvanceApplication.contextOfApplication);
        // Read-increment-write on "countServiceStart": a stored 4 becomes 5, and a missing key
        // reads as 0, so the first bind stores 1.
        int countServiceStart = sp.getInt("countServiceStart", 0);
        countServiceStart++;
        sp.edit().putInt("countServiceStart", countServiceStart).apply();

        return mBinder;
    }

    @Override
    public void onDestroy() {
        try {
            Intent intent = new Intent(mContext, AdvanceMainService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ExampleBinder extends Binder {
        public AdvanceMainService getService() {
            return AdvanceMainService.this;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AlarmManager alarmService =
                (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Fires first at the current time and then every 1000 ms, each time sending a start intent
        // for this service.
        alarmService.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                1000,
                PendingIntent.getService(mContext, 0, new Intent(mContext, AdvanceMainService.class), 0));
    }
}
