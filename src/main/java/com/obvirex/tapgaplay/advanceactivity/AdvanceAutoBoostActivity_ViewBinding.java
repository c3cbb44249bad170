/*
 * Assigns the activity's animation view and info text from the window's decor view, failing if
 * either ID is missing, and nulls both on unbind.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvirex.tapgaplay.R;
import com.airbnb.lottie.LottieAnimationView;

public class AdvanceAutoBoostActivity_ViewBinding implements Unbinder {
  private AdvanceAutoBoostActivity target;

  public AdvanceAutoBoostActivity_ViewBinding(AdvanceAutoBoostActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AdvanceAutoBoostActivity_ViewBinding(AdvanceAutoBoostActivity target, View source) {
    this.target = target;

    target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'lottieAnimationView'", LottieAnimationView.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    AdvanceAutoBoostActivity target = this.target;
    // A second unbind call throws, because the target is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lottieAnimationView = null;
    target.txtInfo = null;
  }
}
