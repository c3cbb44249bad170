/*
 * Looks up the info activity's toolbar and fourteen TextViews by id in a view tree and assigns
 * them to its fields, then clears them again on unbind. The one-argument constructor uses the
 * window's decor view as that tree, so the content view must already be set. Each lookup throws if
 * the id is missing or the view has another type, so a layout change that drops or retypes one of
 * these views breaks binding at once.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvirex.tapgaplay.R;

public class AdvanceInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared in unbind; null marks that the bindings are already
   * released.
   */
  private AdvanceInfoActivity target;

  @UiThread
  public AdvanceInfoActivity_ViewBinding(AdvanceInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdvanceInfoActivity_ViewBinding(AdvanceInfoActivity target, View source) {
    this.target = target;

    // The description string names the field in the exception message when the lookup fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.layoutActionBar, "field 'toolbar'", Toolbar.class);
    target.txtdeviceModel = Utils.findRequiredViewAsType(source, R.id.device_item1_value, "field 'txtdeviceModel'", TextView.class);
    target.txtandroidVersion = Utils.findRequiredViewAsType(source, R.id.device_item2_value, "field 'txtandroidVersion'", TextView.class);
    target.txtcpuModel = Utils.findRequiredViewAsType(source, R.id.cpu_item1_value, "field 'txtcpuModel'", TextView.class);
    target.txtcpuCore = Utils.findRequiredViewAsType(source, R.id.cpu_item2_value, "field 'txtcpuCore'", TextView.class);
    target.txtdisplayResolution = Utils.findRequiredViewAsType(source, R.id.display_item1_value, "field 'txtdisplayResolution'", TextView.class);
    target.txtdisplayDensity = Utils.findRequiredViewAsType(source, R.id.display_item2_value, "field 'txtdisplayDensity'", TextView.class);
    target.txtfreeRAM = Utils.findRequiredViewAsType(source, R.id.ram_item1_value, "field 'txtfreeRAM'", TextView.class);
    target.txtramUsage = Utils.findRequiredViewAsType(source, R.id.ram_item2_value, "field 'txtramUsage'", TextView.class);
    target.txttotalRAM = Utils.findRequiredViewAsType(source, R.id.ram_item3_value, "field 'txttotalRAM'", TextView.class);
    target.txtfreeStorage = Utils.findRequiredViewAsType(source, R.id.storage_item1_value, "field 'txtfreeStorage'", TextView.class);
    target.txtstorageUsage = Utils.findRequiredViewAsType(source, R.id.storage_item2_value, "field 'txtstorageUsage'", TextView.class);
    target.txttotalStorage = Utils.findRequiredViewAsType(source, R.id.storage_item3_value, "field 'txttotalStorage'", TextView.class);
    target.txtbatteryTemperature = Utils.findRequiredViewAsType(source, R.id.battery_item1_value, "field 'txtbatteryTemperature'", TextView.class);
    target.txtbatteryLevel = Utils.findRequiredViewAsType(source, R.id.battery_item2_value, "field 'txtbatteryLevel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvanceInfoActivity target = this.target;
    // A second unbind throws instead of doing nothing, because target was cleared by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity no longer holds these views after unbinding.
    target.toolbar = null;
    target.txtdeviceModel = null;
    target.txtandroidVersion = null;
    target.txtcpuModel = null;
    target.txtcpuCore = null;
    target.txtdisplayResolution = null;
    target.txtdisplayDensity = null;
    target.txtfreeRAM = null;
    target.txtramUsage = null;
    target.txttotalRAM = null;
    target.txtfreeStorage = null;
    target.txtstorageUsage = null;
    target.txttotalStorage = null;
    target.txtbatteryTemperature = null;
    target.txtbatteryLevel = null;
  }
}
