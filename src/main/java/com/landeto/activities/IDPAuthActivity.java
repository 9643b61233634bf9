/*
 * Runs the identity-provider sign-in step of device registration. It either consumes a token deep
 * link from the intent data or shows the sign-in page in an embedded WebView. When the WebView is
 * about to load a URL containing the redirect URL, that URL goes to the server through
 * samlUrlRedirect or zpaUrlRedirect, chosen by service type. Their callbacks pass a successful
 * reply to registerDevice with PROXY or ZPA respectively. When the proxy registration reply
 * arrives, handleProxyRegistrationResponse either opens the main screen or starts a second sign-in
 * for ZPA, in a custom tab or the WebView.
 */
package com.landeto.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.InputType;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.ServerResponseObject;

import api.ApiRequest;
import appinfo.AppInfoHolder;
import callback.ApiCallback;
import dialogs.ProgressDialogs;
import enums.DeviceErrorCode;
import enums.ErrorCode;
import enums.ServiceType;
import res.AppStrings;
import res.IdRes;
import res.LayoutRes;

public class IDPAuthActivity extends BaseNavDrawerActivity
{
	/**
	 * Handles the server reply to a SAML token redirect. Success moves on to proxy device
	 * registration. A maintenance error shows the server's own message, and any other failure
	 * shows the generic redirect-failed text instead.
	 */
	private void onSamlUrlRedirectResponse(ServerResponseObject samlUrlRedirectResponse)
	{
		super.hideKeyboard();

		if (samlUrlRedirectResponse.isSuccess())
		{
			ZLogger.d("IDPAuthActivity", "samlUrlRedirect was successful");

			registerDevice(ServiceType.PROXY);
		}
		else
		{
			ZLogger.e("IDPAuthActivity", "samlUrlRedirect failed");
			if (samlUrlRedirectResponse.getErrorCode() == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode())
			{
				showErrorDialogSafe(samlUrlRedirectResponse.getErrorCode(), samlUrlRedirectResponse.getErrorMessage());
			}
			else
			{
				showErrorDialogSafe(samlUrlRedirectResponse.getErrorCode(), getResources().getString(AppStrings.redirectFailed));
			}
		}
	}

	/**
	 * Handles the server reply to a ZPA token redirect; progress is cleared first so it ends on
	 * every branch.
	 */
	private void onZpaUrlRedirectResponse(final ServerResponseObject zpaUrlRedirectResponse)
	{
		setProgressState(false);

		if (zpaUrlRedirectResponse.isSuccess())
		{
			ZLogger.d("IDPAuthActivity", "zpaUrlRedirect was successful");

			// Resetting the counter on success means a later signing failure again gets its single
			// custom-tab retry.
			Application.setNumOfZpnRetries(0);

			registerDevice(ServiceType.ZPA);
		}
		else
		{
			ZLogger.e("IDPAuthActivity", "zpaUrlRedirect failed with errorCode: " + zpaUrlRedirectResponse.getErrorCode());
			// Allows one retry only. A signing failure reopens the sign-in URL in a custom tab
			// when custom tabs are enabled and the counter is still 0. The counter is set to 1
			// first, so a second signing failure falls through to the error dialog. It is held
			// through Application rather than this activity, which finishes right after the
			// launch.
			if (zpaUrlRedirectResponse.getErrorCode() == ErrorCode.ZPN_SIGNING_FAILED.getCode() && deviceManager.isCustomTabEnabled() && Application.getNumOfZpnRetries() == 0)
			{
				Application.setNumOfZpnRetries(1);
				launchCustomTab(buildAuthUrl());
				finish();
			}
			else if (zpaUrlRedirectResponse.getErrorCode() == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode())
			{
				showErrorDialogSafe(zpaUrlRedirectResponse.getErrorCode(), zpaUrlRedirectResponse.getErrorMessage());
			}
			else
			{
				showErrorDialogSafe(zpaUrlRedirectResponse.getErrorCode(), getResources().getString(AppStrings.redirectFailed));
			}
		}
	}

	/**
	 * Posts the redirect URL with the company cookie blob to the server and keeps the returned
	 * subscription in disposables. The callback clears the request-in-progress flag on completion
	 * and hands the reply to onSamlUrlRedirectResponse.
	 */
	private void samlUrlRedirect(String samlUrl)
	{
		ZLogger.d("IDPAuthActivity", "samlUrlRedirect Called");

		super.hideKeyboard();

		// companyObject must already be populated in the app info, since its cookie blob is read
		// when the request is built.
		CompanyObject companyObject = AppInfoHolder.getInstance().getAppInfo().companyObject;

		ApiCallback<ServerResponseObject> samlUrlCallback = new ApiCallback<ServerResponseObject>()
		{
			@Override
			public void onComplete()
			{
				deviceManager.setRequestInProgress(false);
			}

			@Override
			public void onSuccess(ServerResponseObject samlUrlRedirectResponse)
			{
				onSamlUrlRedirectResponse(samlUrlRedirectResponse);
			}

			@Override
			public void onError(Throwable e)
			{
				// A failed request only logs and shows a toast here; no dialog appears and the
				// activity stays open.
				ZLogger.e("IDPAuthActivity", "Error Occurred while samlUrlRedirect : " + e.getLocalizedMessage());
				e.printStackTrace();
				Toast.makeText(IDPAuthActivity.this, getString(AppStrings.samlRedirectError), Toast.LENGTH_SHORT).show();
				ZLogger.logToast("IDPAuthActivity",getString(AppStrings.samlRedirectError));
			}

		};

		disposables.add(new ApiRequest(samlUrlCallback).redirectSaml(samlUrl, companyObject.getCookieBlob()));

	}

	/**
	 * Sets up the WebView for the sign-in page and intercepts navigation to the redirect URL.
	 * serviceType decides which server redirect receives the intercepted URL.
	 */
	private void showSamlLayout(String samlUrl, ServiceType serviceType)
	{
		ZLogger.d("IDPAuthActivity", "Showing SamlLayout for samlUrl : " + samlUrl);

		WebView webView = findViewById(IdRes.samlWebView);


		//  Enable algorithmic darkening for WebView in night mode
		if (k1.d_2.a("ALGORITHMIC_DARKENING")) {
		     // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night-mode bits, so the
		     // comparison ignores the other mode flags.
		     final int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		     if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
		         k1.b_2.b(webView.getSettings(), true);
		     }
		 }

		// JavaScript must be on for the sign-in page and for the autofill script evaluated in
		// onPageFinished.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true); // Enable DOM storage
		webView.setVerticalScrollBarEnabled(true);
		webView.loadUrl(samlUrl);

		
		webView.setWebViewClient(new BaseWebViewClient(this)
		{
			// Answers an HTTP auth challenge with a dialog holding username and password fields.
			// OK passes both strings to handler.proceed; Cancel cancels the handler and stops the
			// page load. The dialog is only shown when view is non-null.
			@Override
			public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm)
			{
				final EditText usernameEditText = new EditText(IDPAuthActivity.this);
				usernameEditText.setHint(AppStrings.usernameHint);
				usernameEditText.setSingleLine(true);

				final EditText passwordEditText = new EditText(IDPAuthActivity.this);
				passwordEditText.setHint(AppStrings.passwordHint);
				// Combining the text class with the password variation masks the typed characters.
				passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				LinearLayout linearLayout = new LinearLayout(IDPAuthActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.addView(usernameEditText);
				linearLayout.addView(passwordEditText);

				AlertDialog.Builder authRequestDialogBuilder = new AlertDialog.Builder(IDPAuthActivity.this)
						.n(AppStrings.authenticationRequired)
						.p(linearLayout)
						.d(false)
						.l("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ZLogger.d("IDPAuthActivity", "Accepted Authentication Required AlertDialog...");

								dialog.dismiss();
								handler.proceed(usernameEditText.getText().toString(), passwordEditText.getText().toString());
							}
						}).i("Cancel", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								ZLogger.d("IDPAuthActivity", "Dismissing Authentication Required AlertDialog...");

								dialog.dismiss();
								handler.cancel();
								view.stopLoading();
							}
						});

				if (view != null)
				{
					ZLogger.d("IDPAuthActivity", "Showing Dialog for Authentication Required");

					authRequestDialogBuilder.q();
				}
			}

			// On any certificate error the load is cancelled rather than continued, and an error
			// dialog with code 0 is shown.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				ZLogger.e("IDPAuthActivity", " onReceivedSslError");

				//Cancel the ssl error activity
				handler.cancel();

				showErrorDialogSafe(0, getString(AppStrings.sslErrorMessage));
			}

			// Only URLs not containing getRedirectUrl() are handed to openExternalUrl, whose
			// result is returned as is. A URL containing it returns true, so the WebView never
			// loads it, and is sent to the server redirect matching serviceType. Service types
			// other than PROXY and ZPA are swallowed without a request. The test is a plain
			// substring match.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				String url = request.getUrl().toString();

				if (!url.contains(getRedirectUrl())) {
						ZLogger.d("IDPAuthActivity", "URl doesn't contain RedirectUrl, trying on PlayStore");
						return openExternalUrl(view, url);
				}

				switch (serviceType)
				{
					case PROXY:
						samlUrlRedirect(url);
						break;
					case ZPA:
						zpaUrlRedirect(url, deviceManager.getDeviceId(), configManager.getZpnEnabled());
						break;
				}

				return true;
			}

			// Clears progress after each page load and runs the getAutoFillScript script only when
			// the company enables username autofill; the script's result is ignored.
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				setProgressState(false);

				ZLogger.d("IDPAuthActivity", " onPageFinished");

				if (AppInfoHolder.getInstance().getAppInfo().companyObject.getAutofillIDPUsername())
				{
					String autofillScript = getAutoFillScript();

					webView.evaluateJavascript(autofillScript, new ValueCallback<String>()
					{
						@Override
						public void onReceiveValue(String s)
						{

						}
					});
				}
			}
		});
	}

	/**
	 * Sends the ZPA redirect URL, device id and loginName to the server. Unlike the SAML path, an
	 * error here also clears progress and shows a redirect-failed dialog with code 0.
	 */
	private void zpaUrlRedirect(String zpaRedirectUrl, String deviceId, String loginName)
	{
		ZLogger.d("IDPAuthActivity", "zpaUrlRedirect Called");

		ApiCallback<ServerResponseObject> zpaUrlCallback = new ApiCallback<ServerResponseObject>()
		{
			@Override
			public void onComplete()
			{
				deviceManager.setRequestInProgress(false);
			}

			@Override
			public void onSuccess(ServerResponseObject zpaUrlRedirectResponse)
			{
				onZpaUrlRedirectResponse(zpaUrlRedirectResponse);
			}

			@Override
			public void onError(Throwable e)
			{
				ZLogger.e("IDPAuthActivity", "Error Occurred while zpaUrlRedirect : " + e.getLocalizedMessage());
				e.printStackTrace();
				setProgressState(false);
				showErrorDialogSafe(0, getString(AppStrings.redirectFailed));
			}

		};

		disposables.add(new ApiRequest(zpaUrlCallback).redirectZpa(zpaRedirectUrl, deviceId, loginName));
	}

	/**
	 * Interprets the proxy registration reply and sets showSamlLayout whenever a ZPA sign-in must
	 * still follow.
	 */
	@Override
	protected void handleProxyRegistrationResponse(ServerResponseObject serverResponse)
	{
		ApplicationInfoObject appInfo = AppInfoHolder.getInstance().getAppInfo();

		boolean showSamlLayout = false;

		if (serverResponse.isSuccess())
		{
			ZLogger.d("IDPAuthActivity", "deviceRegistration (ZIA) successful");

			// An empty string clears any earlier error message once registration succeeds.
			deviceManager.setLastErrorMessage("");

			PolicyInfoObject policy = (PolicyInfoObject) serverResponse.getData();

			configManager.setLoginName(policy.getLoginName());

			ZLogger.d("IDPAuthActivity", "ZPAEnabledForUser : " + appInfo.companyObject.getZpaEnabledForUser());

			// The service counts as registered only when ZIA or ZDX is enabled for the user; both
			// flags are copied to the device manager unchanged.
			if (appInfo.companyObject.getZiaEnabledForUser() || appInfo.companyObject.getZdxEnabledForUser())
			{
				configManager.setServiceRegistered(true);

				deviceManager.setZiaEnabled(appInfo.companyObject.getZiaEnabledForUser());
				deviceManager.setZdxEnabled(appInfo.companyObject.getZdxEnabledForUser());
			}

			// Without ZPA, the policy's device id is saved and the flow ends at the main screen.
			// With ZPA, the device id is not saved here and a second sign-in follows.
			if (!appInfo.companyObject.getZpaEnabledForUser())
			{
                configManager.setDeviceId(policy.getDeviceId());

                resetSessionAndOpenMain();
            }
            else {
				showSamlLayout = true; // ZPA registration is still required
		   }
		}
		else
		{
			ZLogger.e("IDPAuthActivity", "ZIA registration error");

			int errorCode = serverResponse.getErrorCode();

			// No-device and maintenance errors show the server message verbatim; the other codes
			// prefix it with a localized label.
			if (errorCode == DeviceErrorCode.ZSA_NODEVICE.getCode() || errorCode == ErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode())
			{
                showErrorDialogSafe(serverResponse.getErrorCode(), serverResponse.getErrorMessage());
			}
			//	Service disabled
			else if (errorCode == ErrorCode.SERVICE_DISABLED_FOR_USER.getCode())
			{
				// Turns ZIA and ZDX off locally before deciding whether ZPA can still carry on.
				ZLogger.e("IDPAuthActivity", "ZIA and ZDX are disabled for user");

				deviceManager.setZiaEnabled(false);
				deviceManager.setZdxEnabled(false);
                // if ZPA disabled, show ZIA registration error , else ZPA registration flow.
                if (!appInfo.companyObject.getZpaEnabledForUser()) {
                    showErrorDialogSafe(serverResponse.getErrorCode(), getResources().getString(AppStrings.servicesDisabled) + ": " + serverResponse.getErrorMessage());
                }
                else {
                    showSamlLayout = true;     // cont. with ZPA reg,
                }
            }
            else
            {
				showErrorDialogSafe(serverResponse.getErrorCode(), getResources().getString(AppStrings.registrationError) + ": " + serverResponse.getErrorMessage());
			}
		}

		// Uses a custom tab when enabled and a browser is installed, then finishes. Otherwise the
		// page loads here with ZPA as the service type, so the intercepted redirect reaches
		// zpaUrlRedirect.
		if (showSamlLayout)
		{
			String samlUrl = buildAuthUrl();

			if (deviceManager.isCustomTabEnabled() && isBrowserInstalled())
			{
				launchCustomTab(samlUrl);
				finish();
			}
			else
			{
				ZLogger.i("IDPAuthActivity", "onRegisterWithZiaResponse: showSamlLayout");
				showSamlLayout(samlUrl, ServiceType.ZPA);
			}
		}

	}
	/**
	 * Every dismissed error dialog takes the same exit as the back button.
	 */
	@Override
	protected void onErrorDismissed()
	{
		ZLogger.d("IDPAuthActivity", "errorDialogDismissed");
		onBackPressed();
	}

	/**
	 * Back always goes to login; when a deregistration token is held, proxy deregistration is
	 * requested first.
	 */
	@Override
	public void onBackPressed()
	{
		ZLogger.i("IDPAuthActivity", "onBackPressed called");

		if (BaseActivity.deregistrationToken != null)
		{
			deregisterDevice(ServiceType.PROXY, BaseActivity.deregistrationToken);
		}
		ZLogger.d("IDPAuthActivity", "Calling login activity");
		goToLogin(true, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ZLogger.d("IDPAuthActivity", "onCreate called");

		super.onCreate(savedInstanceState);

		// The layout is inflated into the drawer container rather than set as the whole content
		// view.
		getLayoutInflater().inflate(LayoutRes.idpAuthLayout, navDrawerContainer);

		hideCloudNameEntry();

		//	Incoming intent with URL to generate token & register ZIA/ZPA
		Intent intent = getIntent();

		if (getIntent() != null && getIntent().getData() != null)
		{
			String data = getIntent().getDataString();

			if (data.startsWith("zsa://token?zpatoken="))
			{
				progressDialog = ProgressDialogs.show(this, getString(AppStrings.progressMessage));

				setProgressState(true);

				zpaUrlRedirect(data, deviceManager.getDeviceId(), configManager.getZpnEnabled());
			}
			else if (data.startsWith("zsa://token?token="))
			{
				samlUrlRedirect(data);
			}
		}
		else
		{
			ServiceType serviceType = ServiceType.fromValue(intent.getIntExtra("serviceType", 0));
			String samlUrl = intent.getStringExtra("samlUrl");
			ZLogger.d("IDPAuthActivity", "Service type: " + serviceType.getValue() + ", saml URL: " + samlUrl);

			showSamlLayout(samlUrl, serviceType);
		}
	}
}
