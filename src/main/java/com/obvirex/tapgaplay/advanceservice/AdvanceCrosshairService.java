/*
 * Shows one view in its own system window for as long as the service exists. onCreate inflates
 * layout_crosshair, builds the window parameters and adds the view. onDestroy removes that same
 * view. The view and the window manager are set only in onCreate and read in onDestroy, so removal
 * depends on onCreate having run. onBind returns null, so the service can only be started, never
 * bound.
 */
package com.obvirex.tapgaplay.advanceservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.obvirex.tapgaplay.R;

/**
 * Overlay service that draws a crosshair in the middle of the screen. The window takes neither
 * focus nor touches, so the app underneath plays on as usual.
 */
public class AdvanceCrosshairService extends Service {
    private WindowManager mWindowManager;
    private View mCrosshairView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCrosshairView = LayoutInflater.from(this).inflate(R.layout.layout_crosshair, null);

        int LAYOUT_FLAG;
        // Before Android O overlays use TYPE_PHONE, which apps can no longer use for overlays from
        // O on. From O the type must be TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // With WRAP_CONTENT on both axes, CENTER keeps the view in the middle of the screen
        // whatever its size.
        params.gravity = Gravity.CENTER;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mCrosshairView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCrosshairView != null) mWindowManager.removeView(mCrosshairView);
    }
}
