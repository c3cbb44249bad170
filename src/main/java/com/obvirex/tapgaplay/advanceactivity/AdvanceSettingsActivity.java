/*
 * Each switch drives one overlay through bindSwitch. Switching on runs that overlay's turn method
 * only when overlays may be drawn; otherwise it opens the system permission screen with the
 * switch's request code and flips the switch back off. onActivityResult maps that code back to its
 * switch and checks it, which re-enters the listener. Each turn method starts or stops its overlay
 * and stores the state in AdvancePrefManager, which onCreate reads back into the switches.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advanceservice.AdvanceCrosshairService;
import com.obvirex.tapgaplay.advanceservice.AdvanceFloatingViewService;
import com.obvirex.tapgaplay.advanceutils.AdvanceConstants;
import com.obvirex.tapgaplay.advanceutils.AdvancePrefManager;

import jp.wasabeef.takt.Takt;

/**
 * Switches for the three overlays: floating boost button, FPS meter and crosshair. Each needs the
 * draw-over-apps permission, asked for when it is missing.
 */
public class AdvanceSettingsActivity extends AppCompatActivity {
    Toolbar toolbar;
    SwitchCompat switchFloating;
    SwitchCompat switchFps;
    SwitchCompat switchCrosshair;
    AdvancePrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_activity_settings);

        toolbar = findViewById(R.id.layoutActionBar);
        switchFloating = findViewById(R.id.switchFloating);
        switchFps = findViewById(R.id.switchFps);
        switchCrosshair = findViewById(R.id.switchCrosshair);
        prefManager = AdvancePrefManager.getInstance(getApplication());
        toolbarSetup();

        // The stored states are shown before the listeners are attached, so nothing is started
        // again on open.
        switchFloating.setChecked(prefManager.iswidgetenabled());
        switchFps.setChecked(prefManager.isfpsenabled());
        switchCrosshair.setChecked(prefManager.iscrosshairenabled());

        // Each switch has its own request code, so onActivityResult can tell which switch asked.
        bindSwitch(switchFloating, AdvanceConstants.FLOATING_OVERLAY_PERMISSION_RESULT, this::turnFloating);
        bindSwitch(switchFps, AdvanceConstants.FPS_OVERLAY_PERMISSION_RESULT, this::turnFps);
        bindSwitch(switchCrosshair, AdvanceConstants.CROSS_HAIR_OVERLAY_PERMISSION_RESULT, this::turnCrosshair);
    }

    /**
     * One of turnFloating, turnFps or turnCrosshair, passed as a method reference.
     */
    private interface Overlay {
        void turn(boolean on);
    }

    /**
     * While the permission is asked for, the switch is put back off with its listener detached, so
     * nothing is turned off that was never on.
     */
    private void bindSwitch(SwitchCompat switchView, int requestCode, Overlay overlay) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning off never needs the permission; turning on needs it only from API 23.
                if (!isChecked || canDrawOverlays()) {
                    overlay.turn(isChecked);
                } else {
                    // The permission screen is opened before the switch is flipped back, and the
                    // same listener object is attached again afterwards.
                    requestOverlayPermission(requestCode);
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(false);
                    buttonView.setOnCheckedChangeListener(this);
                }
            }
        });
    }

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
     * Below API 23 the permission is granted at install.
     */
    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    /**
     * Opens the system overlay-permission screen for this app's package; the answer arrives in
     * onActivityResult with requestCode.
     */
    private void requestOverlayPermission(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Called only from the switch listener, and with on true only after the permission check has
     * passed.
     */
    private void turnFloating(boolean on) {
        Intent intent = new Intent(this, AdvanceFloatingViewService.class);
        if (on) {
            // The service start and the stored flag change together, so the switch shows the
            // stored state the next time the screen opens.
            startService(intent);
            prefManager.turnonwidget();
        } else {
            stopService(intent);
            prefManager.turnoffwidget();
        }
    }

    private void turnFps(boolean on) {
        if (on) {
            // Unlike the other two overlays, the FPS meter is started through Takt with the
            // Application rather than through a service.
            Takt.stock(getApplication()).play();
            prefManager.turnonfps();
        } else {
            // Takt.finish is static and ends the meter started above.
            Takt.finish();
            prefManager.turnofffps();
        }
    }

    private void turnCrosshair(boolean on) {
        Intent intent = new Intent(this, AdvanceCrosshairService.class);
        if (on) {
            startService(intent);
            prefManager.turnoncrosshair();
        } else {
            stopService(intent);
            prefManager.turnOffCrosshair();
        }
    }

    /**
     * Checking the switch runs its listener, which now finds the permission and turns the overlay
     * on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; the permission itself is checked, and while it is missing
        // the switch stays off.
        if (!canDrawOverlays()) {
            return;
        }
        if (requestCode == AdvanceConstants.FLOATING_OVERLAY_PERMISSION_RESULT) {
            // The switch was put back off when the permission was asked for, so checking it
            // changes its state and fires the bindSwitch listener, which calls turnFloating(true).
            switchFloating.setChecked(true);
        } else if (requestCode == AdvanceConstants.FPS_OVERLAY_PERMISSION_RESULT) {
            switchFps.setChecked(true);
        } else if (requestCode == AdvanceConstants.CROSS_HAIR_OVERLAY_PERMISSION_RESULT) {
            switchCrosshair.setChecked(true);
        }
    }
}
