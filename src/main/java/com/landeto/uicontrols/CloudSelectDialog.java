package com.landeto.uicontrols;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.landeto.Logger.ZLogger;
import com.landeto.adapters.CloudObjectAdapter;
import com.landeto.interfaces.CloudSelectListener;
import com.landeto.modelobjects.CloudObject;

import java.util.List;

import landeto.com.landeto.R;

/**
 * Progress-style dialog that lists clouds and reports the chosen cloud's name to the listener. It
 * cannot be cancelled.
 */
public class CloudSelectDialog extends ProgressDialog {

	private AbsListView cloudListView;
	private List<CloudObject> cloudObjectList;
	private CloudObjectAdapter cloudObjectAdapter;
	private CloudSelectListener cloudSelectListener;

	public CloudSelectDialog(Context context, List<CloudObject> cloudObjectList, CloudSelectListener cloudSelectListener) {
		super(context);
		this.cloudObjectList = cloudObjectList;
		cloudObjectAdapter = new CloudObjectAdapter(context, R.layout.cloud_select_row,
				R.id.cloudName, cloudObjectList);
		this.cloudSelectListener = cloudSelectListener;
	}

	public static ProgressDialog create(Context context, List<CloudObject> cloudObjectList, CloudSelectListener cloudSelectListener) {
		ProgressDialog cloudSelectDialog = new CloudSelectDialog(
				context, cloudObjectList, cloudSelectListener);
		// Not cancelable, so back presses don't close it. Picking a row is the only way out that
		// this class provides.
		cloudSelectDialog.setIndeterminate(true);
		cloudSelectDialog.setCancelable(false);
		return cloudSelectDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_cloud_select_progress);
		cloudListView = (AbsListView) findViewById(R.id.cloudListView);
		// The adapter wraps the same list that onItemClick indexes, so a row position maps
		// straight to cloudObjectList.
		cloudListView.setAdapter(cloudObjectAdapter);

		cloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
									long id) {
				// Dismissed before the listener runs, so the listener always sees the dialog
				// already closed.
				CloudSelectDialog.this.dismiss();
				cloudSelectListener.onCloudSelected(cloudObjectList.get(pos).getCloudName());
				ZLogger.v("cloud select dialog", cloudObjectList.get(pos).getCloudName());
			}
		});
	}

}
