package com.landeto.uicontrols;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import landeto.com.landeto.R;

/**
 * ProgressDialog whose default layout is replaced by dialog_zapp_progess, showing the text passed
 * to create().
 */
public class ZappProgressDialog extends ProgressDialog {
	private String progressText;
	public ZappProgressDialog(Context context) {
		super(context);
	}

	public static ProgressDialog create(Context context, String progressString) {
		ProgressDialog progressDialog = new ZappProgressDialog(
				context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		((ZappProgressDialog) progressDialog).progressText = progressString;
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_zapp_progess);
		TextView progressTextView = (TextView) findViewById(R.id.progress_text);
		progressTextView.setText(progressText);
	}

}
