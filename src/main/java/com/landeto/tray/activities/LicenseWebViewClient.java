/*
 * Web view client for the license page that keeps every link inside the same WebView and, each
 * time a page finishes loading, hides the loading view and shows the WebView.
 */
package com.landeto.tray.activities;

import android.app.Activity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.landeto.common.Logger.ZLogger;

class LicenseWebViewClient extends CertWebViewClient {

        final View loadingView;
        final WebView webView;

        LicenseWebViewClient(BaseActivity baseActivity, Activity activity, View loadingView, WebView webView) {
            super(activity);
            this.loadingView = loadingView;
            this.webView = webView;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            ZLogger.d("BaseActivity", "showLicenses: webView: loading ZCC License page url as usual");
            return false; // load link in webview
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ZLogger.d("BaseActivity", "showLicenses: webView: ZCC License page has finished loading..");
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
