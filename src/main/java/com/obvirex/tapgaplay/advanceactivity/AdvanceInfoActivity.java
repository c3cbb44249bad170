/*
 * Shows a one-screen snapshot of the device: model, Android version, board, core count, display
 * size and density, RAM, internal storage and battery, each written once into a bound TextView
 * during onCreate. Memory figures come from ActivityManager and from StatFs on the data directory,
 * and are turned into gibibyte strings cut to four characters. The screen also hosts an adaptive
 * banner, loaded once the container has been laid out, and an interstitial that is requested at
 * creation and shown only when the user leaves. Leaving by the back key, the toolbar arrow or the
 * home menu item goes through onBackPressed, which shows a brief transparent dialog, then the
 * interstitial if one is ready, then finishes.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvirex.tapgaplay.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdvanceInfoActivity extends AppCompatActivity {
    /**
     * ButterKnife.bind in onCreate fills this field and the TextView fields below by their ids;
     * they stay null before that call and after unbinding.
     */
    @BindView(R.id.layoutActionBar)
    Toolbar toolbar;
    Context context;
    @BindView(R.id.device_item1_value)
    TextView txtdeviceModel;
    @BindView(R.id.device_item2_value)
    TextView txtandroidVersion;
    @BindView(R.id.cpu_item1_value)
    TextView txtcpuModel;
    @BindView(R.id.cpu_item2_value)
    TextView txtcpuCore;
    @BindView(R.id.display_item1_value)
    TextView txtdisplayResolution;
    @BindView(R.id.display_item2_value)
    TextView txtdisplayDensity;
    @BindView(R.id.ram_item1_value)
    TextView txtfreeRAM;
    @BindView(R.id.ram_item2_value)
    TextView txtramUsage;
    @BindView(R.id.ram_item3_value)
    TextView txttotalRAM;
    @BindView(R.id.storage_item1_value)
    TextView txtfreeStorage;
    @BindView(R.id.storage_item2_value)
    TextView txtstorageUsage;
    @BindView(R.id.storage_item3_value)
    TextView txttotalStorage;
    @BindView(R.id.battery_item1_value)
    TextView txtbatteryTemperature;
    @BindView(R.id.battery_item2_value)
    TextView txtbatteryLevel;

    /**
     * Log tag used by the interstitial load callbacks and by the not-ready message.
     */
    String TAG = "adsLog";

    /**
     * Space that apps may use on the data partition: available blocks times block size, in bytes,
     * passed to formatSize.
     */
    public static String getAvailableInternalMemory() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = fs.getBlockSizeLong();
        long availableBlocks = fs.getAvailableBlocksLong();

        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Used space is total blocks minus available blocks, so blocks held back from apps count as
     * used.
     */
    public static String getUsedInternalMemory() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = fs.getBlockSizeLong();
        long available = fs.getAvailableBlocksLong();
        long total = fs.getBlockCountLong();

        return formatSize((total - available) * blockSize);
    }

    /**
     * Whole capacity of the data partition, as block count times block size.
     */
    public static String getTotalInternalMemory() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = fs.getBlockSizeLong();
        long totalBlocks = fs.getBlockCountLong();

        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Converts bytes to GiB and keeps at most the first four characters of the float text,
     * truncating rather than rounding, without a trailing dot. For example, 4,026,531,840 bytes gives
     * 3.75, shown as "3.75 GB", and 150 GiB shows as "150 GB".
     */
    public static String formatSize(long size) {
        float bytes = size;
        float kib = bytes / 1024;
        // Two more divisions by 1024 turn KiB into GiB, and the float keeps the fraction; for
        // example, 1,073,741,824 bytes gives exactly 1.0, shown as "1.0 GB".
        float gib = kib / 1024 / 1024;

        String text = String.valueOf(gib);
        text = text.substring(0, Math.min(4, text.length()));
        if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
        return text + " GB";
    }

    @Override
    public void onPause() {
        // adView stays null until the posted loadBanner has run, so pause, resume and destroy each
        // check it first.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Banner view created by loadBanner; null until the first layout pass has run it.
     */
    private AdView adView;

    /**
     * Puts a fresh AdView in the container, sizes it from getAdSize and starts loading. It must
     * run after layout so that the container width is known.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_info));

        // Clearing first keeps only one banner in the container if this runs again.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner; for example,
     * 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // A width of 0 means the container has not been measured yet, so the full display width is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Holds a loaded interstitial; null until a load succeeds, after a failed load, and once an ad
     * has been shown.
     */
    private InterstitialAd mInterstitialAd;
    private FrameLayout adContainerView;

    /**
     * Requests one interstitial asynchronously. Within this class it is called only from onCreate,
     * so an activity instance shows at most one interstitial.
     */
    void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstitial_info), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the interstitial over this activity if one has loaded; otherwise it only logs and
     * returns, so finishing does not wait for an ad.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Order matters here: setContentView must come before findViewById and ButterKnife.bind, and
     * binding must come before toolbarSetup and setParameters, which use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_activity_info);

        // Gather a reference to our AdView and add our adaptive size AdView to the app.
        adContainerView = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(this::loadBanner);

        // Requested early so an ad has time to load before the user leaves.
        loadInterstitialAd();

        this.context = this;
        ButterKnife.bind(this);
        toolbarSetup();
        setParameters();
    }

    /**
     * Makes the bound toolbar the action bar, with a back arrow and no title; its navigation click
     * runs the same exit flow as the back key.
     */
    private void toolbarSetup() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The home/up item also goes through onBackPressed; any other item falls through to the
     * default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    /**
     * Fills every value once; nothing refreshes them while the screen stays open.
     */
    private void setParameters() {
        txtdeviceModel.setText(Build.MODEL);
        txtandroidVersion.setText(Build.VERSION.RELEASE);
        txtcpuModel.setText(Build.BOARD);
        txtcpuCore.setText(getCores());
        txtdisplayResolution.setText(getScreenResolution(this));
        txtdisplayDensity.setText(getTextdisplayDensity());
        txtfreeRAM.setText(getFreeRam());
        txtramUsage.setText(getUsedRam());
        txttotalRAM.setText(getTotalRam());
        txtfreeStorage.setText(getAvailableInternalMemory());
        txtstorageUsage.setText(getUsedInternalMemory());
        txttotalStorage.setText(getTotalInternalMemory());
        txtbatteryTemperature.setText(getBatteryTemperature(this));
        txtbatteryLevel.setText(getBatteryPercentage());
    }

    /**
     * Width and height of the default display in pixels, joined as, for example, "1080x2220".
     */
    private String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + "x" + height;
    }

    /**
     * Logical density times the 160 dpi baseline, truncated; for example, density 2.75 gives "440
     * dpi".
     */
    private String getTextdisplayDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = (int) (metrics.density * 160f);

        return String.valueOf(dpi) + " dpi";
    }

    /**
     * Number of processors the runtime can use, as a plain number string.
     */
    private String getCores() {
        int noOfCores = Runtime.getRuntime().availableProcessors();
        return "" + noOfCores;
    }

    /**
     * Used RAM is totalMem minus availMem. The first two divisions are on longs, so the bytes drop
     * to whole MiB before the float division; for example, 2,000,000,000 bytes gives 1907 MiB,
     * then 1.8623047, cut to "1.86 GB". Unlike formatSize, no trailing dot is removed.
     */
    public String getUsedRam() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        long used = info.totalMem - info.availMem;

        float m = used / 1024 / 1024 / 1024.0F;
        String str = String.valueOf(m);
        str = str.substring(0, Math.min(4, str.length()));

        str += " GB";
        return str;
    }

    /**
     * Applies the same conversion to availMem, the memory the system reports as available.
     */
    public String getFreeRam() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        long free = info.availMem;
        float m = free / 1024 / 1024 / 1024.0F;
        String str = String.valueOf(m);
        str = str.substring(0, Math.min(4, str.length()));

        str += " GB";
        return str;
    }

    /**
     * Applies the same conversion to totalMem.
     */
    public String getTotalRam() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        long total = info.totalMem;

        float m = total / 1024 / 1024 / 1024.0F;
        String str = String.valueOf(m);
        str = str.substring(0, Math.min(4, str.length()));

        str += " GB";
        return str;
    }

    /**
     * A null receiver returns the last sticky battery-changed broadcast without registering
     * anything. The percentage is level times 100 over scale, truncated; for example, level 57 on
     * scale 100 gives "57%".
     */
    private String getBatteryPercentage() {

        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int percentage = (int) ((float) (level * 100) / scale);
        return percentage + "%";
    }

    /**
     * Reads the same sticky broadcast; if the temperature extra is missing, it defaults to 0.
     */
    private String getBatteryTemperature(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        // Reported in tenths of a degree Celsius.
        float celsius = temp / 10f;

        // The cast truncates toward zero; for example, 315 becomes 31.5 and then "31℃".
        String text = String.valueOf((int) celsius);
        text += "℃";
        return text;
    }

    /**
     * Replaces the default back behaviour entirely: super is not called, and the activity finishes
     * from the delayed runnable instead.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialogTransparent = new Dialog(this, android.R.style.Theme_Black);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.layout_remove_border, null);
        dialogTransparent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialogTransparent.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent1);
        dialogTransparent.setContentView(dialogView);
        // Not cancelable, so further back presses cannot close it during the delay.
        dialogTransparent.setCancelable(false);
        dialogTransparent.show();
        // After 500 ms on the main thread, the dialog is dismissed, the interstitial is shown if
        // ready, and the activity finishes.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                dialogTransparent.dismiss();
                showInterstitialAd();
                AdvanceInfoActivity.this.finish();
            }
        }, 500L);
    }
}
