/*
 * Shows a fixed help page inside a WebView, under a toolbar with an up arrow.
 */
package com.landeto.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.Logger.ZLogger;

import res.IdRes;
import res.LayoutRes;

public class WebviewActivity extends AppCompatActivity {

    /**
     * Kept as a field once onCreate has found it in the layout.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("WebviewActivity", "onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.ACTIVITY_WEBVIEW);

        Toolbar toolbar = (Toolbar) findViewById(IdRes.TOOLBAR);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(IdRes.WEB_VIEW);
        // The client is set before loadUrl, so it receives callbacks for the first load and for
        // any later navigation.
        webView.setWebViewClient(new BaseWebViewClient(this));

        webView.loadUrl("https://help.vendor.example/documentation-knowledgebase/forwarding-your-traffic/client-app");
    }
}
