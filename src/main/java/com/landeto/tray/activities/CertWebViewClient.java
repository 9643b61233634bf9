package com.landeto.tray.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeto.common.Logger.ZLogger;

import errors.ExceptionUtils;

import java.util.Objects;

/**
 * Answers WebView client certificate requests through the system KeyChain picker. The held
 * Activity hosts the picker and serves the key lookups.
 */
public class CertWebViewClient extends WebViewClient {
    private final Activity activity;

    CertWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks up the private key and certificate chain for the alias and answers the request.
     * Runs on a background thread.
     *
     * @param context Context to use for KeyChain lookups (passed from the Activity).
     * @param alias   Alias of the certificate to lookup.
     * @param request The client certificate request for this operation.
     */
    private void proceedWithCertificate(Context context, String alias, ClientCertRequest request) {
        // KeyChain key and chain lookups block and must not run on the main thread. Each handled
        // exception ends the request with ignore().
        try {
            // Proceed with the SSL handshake using the retrieved key and chain
            request.proceed(KeyChain.getPrivateKey(context, alias),
                    KeyChain.getCertificateChain(context, alias));
        } catch (InterruptedException e) {
            request.ignore();
            ZLogger.e("ZBaseWebViewClient", "Interrupted Exception " + e.getLocalizedMessage());
            Log.e("ZBaseWebViewClient", "Exception: " + ExceptionUtils.getStackTraceString(e));
        } catch (KeyChainException e) {
            String errorMessage = " Error in (KeyChainLookup:run): " + e.getLocalizedMessage();
            ZLogger.e("ZBaseWebViewClient", errorMessage);
            Log.e("ZBaseWebViewClient", "Exception: " + ExceptionUtils.getStackTraceString(e));
            request.ignore();
        }
    }

    /**
     * Callback from the system's certificate picker.
     *
     * @param request The client certificate request from onReceivedClientCertRequest.
     * @param alias   The alias chosen by the user. Null if the user cancelled the picker.
     */
    private void onCertificateChosen(ClientCertRequest request, String alias) {
        // A null alias cancels the request, so the page is not left waiting.
        if (alias == null) {
            // User cancelled the certificate selection dialog.
            ZLogger.w("ZBaseWebViewClient", "User cancelled certificate selection or no alias was chosen. Cancelling request.");
            request.cancel();
            return;
        }

        ZLogger.v("ZBaseWebViewClient", "User selected certificate with alias: [" + alias + "]");

        // Run the KeyChain lookups (getPrivateKey, getCertificateChain) on a background thread.
        lookupKeyChain(activity, request, alias);
    }

    /**
     * Starts a new thread per request. The lookup answers the request from that thread.
     */
    public void lookupKeyChain(Context context, final ClientCertRequest request, String alias) {
        ZLogger.v("ZBaseWebViewClient", "executeKeyChainLookup: Attempting to retrieve details for alias: [" + alias + "]");

        // Start the slow KeyChain operations in a separate background thread.
        new Thread(() -> proceedWithCertificate(context, alias, request)).start();
    }

    /**
     * Convenience method to manage URLs and can be overridden
     *
     * @param view the WebView that is initiating the callback.
     * @param url  the URL to be loaded.
     * @return boolean consumed
     */
    protected boolean handleUrl(WebView view, final String url) {
        // "market" URIs go to ACTION_VIEW. The method returns true only when no activity can open
        // them. A URL with no scheme makes requireNonNull throw. The WebView's context must be an
        // Activity for the cast.
        Uri uri = Uri.parse(url);
        if (Objects.requireNonNull(uri.getScheme()).equalsIgnoreCase("market")) {
                ZLogger.i("ZBaseWebViewClient", "Got the play store URL we need to open it in playstore");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    ((Activity) view.getContext()).startActivity(intent);
                    return false;
                } catch (ActivityNotFoundException e) {
                    ZLogger.logErrorWithTrace("ZBaseWebViewClient", "ActivityNotFoundException launching google play URL during SAML Login", e);
                    return true;
                }
        }
                // The change is made on the WebView settings, so the stripped user agent stays for
                // every later load in this view.
                if (url.contains("accounts.google.com")) {
                    try {
                        // Strip the Version/x and "; wv" markers from the user agent for accounts.google.com
                        String userAgent = view.getSettings().getUserAgentString();
                        userAgent = userAgent.replaceAll("Version/[.0-9]* ", "");
                        view.getSettings().setUserAgentString(userAgent.replace("; wv", ""));
                    } catch (Exception e) {
                        ZLogger.e("ZBaseWebViewClient", "Failed to modify user-agent: " + e.getLocalizedMessage());
                        Log.e("ZBaseWebViewClient", "Exception: " + ExceptionUtils.getStackTraceString(e));
                    }
                }
                return false;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        // Clears the cache, including disk files, after every finished page.
        view.clearCache(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        // Always false, so the WebView loads every link itself and handleUrl is not reached from
        // here.
        return false;
    }

    /**
     * Asks the user to choose a client certificate for the requesting host.
     */
    @Override
    public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
        ZLogger.d("ZBaseWebViewClient", "onReceivedClientCertRequest called");
        ZLogger.v("ZBaseWebViewClient", "Invoking system UI for certificate selection");

        // The final null means no alias is preselected in the picker.
        KeyChain.choosePrivateKeyAlias(
                activity, // Use the activity for the picker UI
                alias -> onCertificateChosen(request, alias),
                request.getKeyTypes(),
                request.getPrincipals(),
                request.getHost(),
                request.getPort(),
                null
        );
    }
}
