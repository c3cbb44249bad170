// Small replacement for the FPS meter library of this name; not the real library.
// It shows this app's frames per second in a small label over other apps.
package jp.wasabeef.takt;

import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * FPS meter. Call on the main thread. The app needs the overlay permission (Settings.canDrawOverlays
 * on Android 6 and later); without it play() shows nothing.
 */
public final class Takt {

    private static final String TAG = "Takt";

    /** The meter made by the last stock call; finish stops it. */
    private static Program program;

    private Takt() {
    }

    /** Prepares a meter for the application; a meter already shown is stopped first. */
    public static Program stock(Application application) {
        finish();
        program = new Program(application);
        return program;
    }

    /** Stops counting and removes the label. Does nothing when no meter is shown. */
    public static void finish() {
        if (program != null) {
            program.stop();
            program = null;
        }
    }

    /** One meter: a label added to the window manager and a frame callback counting frames. */
    public static final class Program implements Choreographer.FrameCallback {

        private static final long ONE_SECOND_NANOS = 1_000_000_000L;

        private final Application application;
        private WindowManager windowManager;
        private View stage;
        private TextView fpsText;
        private boolean running;
        private long windowStartNanos;
        private int frames;

        private Program(Application application) {
            this.application = application;
        }

        /** Shows the label at the top right over other apps and starts counting. */
        public void play() {
            if (running) {
                return;
            }
            windowManager = (WindowManager) application.getSystemService(Application.WINDOW_SERVICE);
            stage = LayoutInflater.from(application).inflate(R.layout.stage, null);
            fpsText = stage.findViewById(R.id.takt_fps);

            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;

            try {
                windowManager.addView(stage, params);
            } catch (RuntimeException e) {
                // No overlay permission, or the window was refused.
                Log.w(TAG, "Cannot show the FPS meter", e);
                stage = null;
                fpsText = null;
                return;
            }
            running = true;
            windowStartNanos = 0;
            frames = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }

        /** Counts one frame; about once a second writes the rate into the label. */
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                return;
            }
            if (windowStartNanos == 0) {
                windowStartNanos = frameTimeNanos;
            } else {
                frames++;
                long elapsed = frameTimeNanos - windowStartNanos;
                if (elapsed >= ONE_SECOND_NANOS) {
                    long fps = Math.round(frames * (double) ONE_SECOND_NANOS / elapsed);
                    fpsText.setText(fps + " fps");
                    windowStartNanos = frameTimeNanos;
                    frames = 0;
                }
            }
            Choreographer.getInstance().postFrameCallback(this);
        }

        private void stop() {
            if (!running) {
                return;
            }
            running = false;
            Choreographer.getInstance().removeFrameCallback(this);
            try {
                windowManager.removeView(stage);
            } catch (RuntimeException e) {
                // Already gone.
            }
            stage = null;
            fpsText = null;
        }
    }
}
