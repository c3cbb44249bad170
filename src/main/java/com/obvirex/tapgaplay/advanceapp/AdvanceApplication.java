package com.obvirex.tapgaplay.advanceapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.Room;

import com.obvirex.tapgaplay.AppOpenManager;
import com.obvirex.tapgaplay.advancedatabase.AdvanceAppDatabase;
import com.obvirex.tapgaplay.advanceservice.AdvanceMainService;

public class AdvanceApplication extends Application {

    public static Context contextOfApplication;

    private static AdvanceApplication instance;

    private AdvanceAppDatabase database;

    private AppOpenManager appOpenManager;

    public static AdvanceApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        contextOfApplication = getApplicationContext();
        // Built once; every query runs off the main thread, from the callers' tasks.
        database = Room.databaseBuilder(this, AdvanceAppDatabase.class, "advance_game_db").build();

        // Keep-alive service: it restarts itself when destroyed or when the task is removed. From
        // Android 8 a process started in the background may not start it, as in its onDestroy.
        try {
            startService(new Intent(this, AdvanceMainService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        appOpenManager = new AppOpenManager(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appOpenManager);
    }

    public AdvanceAppDatabase getDatabase() {
        return database;
    }
}
