/*
 * Looks up the main activity's imgMore ImageView in the given view tree, by default the window's
 * decor view, and nulls it again on unbind. The lookup throws if the view is missing or is not an
 * ImageView, and a second unbind throws because the target is already cleared.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvirex.tapgaplay.R;

public class AdvanceMainActivity_ViewBinding implements Unbinder {
  private AdvanceMainActivity target;

  @UiThread
  public AdvanceMainActivity_ViewBinding(AdvanceMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdvanceMainActivity_ViewBinding(AdvanceMainActivity target, View source) {
    this.target = target;

    target.imgMore = Utils.findRequiredViewAsType(source, R.id.imgMore, "field 'imgMore'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvanceMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMore = null;
  }
}
