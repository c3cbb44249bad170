/*
 * Binds the privacy policy activity's toolbar and WebView from a view tree, by default the
 * window's decor view, and nulls both on unbind. Each lookup throws if its id is missing or the
 * view has another type. Calling unbind a second time throws an IllegalStateException because the
 * first call clears the target reference.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvirex.tapgaplay.R;

public class AdvancePrivacyPolicy_ViewBinding implements Unbinder {
  private AdvancePrivacyPolicy target;

  @UiThread
  public AdvancePrivacyPolicy_ViewBinding(AdvancePrivacyPolicy target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdvancePrivacyPolicy_ViewBinding(AdvancePrivacyPolicy target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.layoutActionBar, "field 'toolbar'", Toolbar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvancePrivacyPolicy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webview = null;
  }
}
