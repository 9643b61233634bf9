/*
 * Shows a help page in a full-screen WebView with an up button, using CertWebViewClient so that
 * client-certificate requests open the system certificate picker.
 */
package com.landeto.tray.activities;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.common.Logger.ZLogger;

import java.util.Objects;

public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("WebviewActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_full_screen_webview);

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        setSupportActionBar(toolbar);

        // Throws if the toolbar did not yield an action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(ViewIds.webview);
        // Pages use the certificate-aware client, which also clears the cache after each page
        // load.
        webView.setWebViewClient(new CertWebViewClient(this));
        webView.loadUrl("https://help.vendor.example/zia/documentation-knowledgebase/forwarding-your-traffic/client-app");
    }
}
