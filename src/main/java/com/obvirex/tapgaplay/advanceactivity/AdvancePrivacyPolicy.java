/*
 * Lays out the policy screen, binds its toolbar and web view, and loads one HTML file, with the
 * toolbar's navigation icon acting as Back.
 */
package com.obvirex.tapgaplay.advanceactivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvirex.tapgaplay.R;

/**
 * Shows the privacy policy bundled in the app's assets.
 */
public class AdvancePrivacyPolicy extends AppCompatActivity {
    /**
     * Both views are filled by ButterKnife.bind, which must run after setContentView so that the
     * ids exist.
     */
    @BindView(R.id.layoutActionBar)
    Toolbar toolbar;
    @BindView(R.id.web_view)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_activity_privacy_policy);
        ButterKnife.bind(this);
        toolbarSetup();
        webview.loadUrl("file:///android_asset/privacy_policy.html");
    }

    private void toolbarSetup() {
        // Must come first, because this call is what sets getSupportActionBar.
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
}
