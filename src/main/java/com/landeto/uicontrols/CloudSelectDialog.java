package com.landeto.uicontrols;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cloud.CloudAppEntry;

import com.landeto.common.Logger.ZLogger;
import com.landeto.interfaces.CloudSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import landeto.com.landeto.R;

/**
 * Progress-style dialog that lists clouds by name and reports the chosen entry to the listener. It
 * cannot be cancelled; Back goes to the back key listener, when one is set.
 */
public class CloudSelectDialog extends ProgressDialog {

	private AbsListView cloudListView;
	private List<CloudAppEntry> cloudObjectList;
	private ArrayAdapter<String> cloudObjectAdapter;
	private CloudSelectListener cloudSelectListener;
	private BooleanSupplier onBackKeyListener;

	public CloudSelectDialog(Context context, List<CloudAppEntry> cloudObjectList, CloudSelectListener cloudSelectListener) {
		super(context);
		this.cloudObjectList = cloudObjectList;
		List<String> cloudNames = new ArrayList<>();
		for (CloudAppEntry entry : cloudObjectList) {
			cloudNames.add(entry.name);
		}
		cloudObjectAdapter = new ArrayAdapter<>(context, R.layout.cloud_select_row,
				R.id.cloudName, cloudNames);
		this.cloudSelectListener = cloudSelectListener;
	}

	/**
	 * Lists the host names themselves, and hands the chosen host name to the listener.
	 */
	public static CloudSelectDialog create(Context context, List<String> hostNames, Consumer<String> onHostSelected) {
		List<CloudAppEntry> entries = new ArrayList<>();
		for (String hostName : hostNames) {
			CloudAppEntry entry = new CloudAppEntry();
			entry.name = hostName;
			entry.hostname = hostName;
			entries.add(entry);
		}
		return createWithEntries(context, entries, entry -> onHostSelected.accept(entry.hostname));
	}

	public static CloudSelectDialog createWithEntries(Context context, List<CloudAppEntry> cloudObjectList, CloudSelectListener cloudSelectListener) {
		CloudSelectDialog cloudSelectDialog = new CloudSelectDialog(
				context, cloudObjectList, cloudSelectListener);
		// Not cancelable, so back presses don't close it by themselves. Picking a row, or a back
		// key listener that dismisses it, is the way out.
		cloudSelectDialog.setIndeterminate(true);
		cloudSelectDialog.setCancelable(false);
		return cloudSelectDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_cloud_select_progress);
		cloudListView = (AbsListView) findViewById(R.id.cloudListView);
		// The adapter lists the names of cloudObjectList in its order, so a row position maps
		// straight to cloudObjectList.
		cloudListView.setAdapter(cloudObjectAdapter);

		cloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
									long id) {
				// Dismissed before the listener runs, so the listener always sees the dialog
				// already closed.
				CloudSelectDialog.this.dismiss();
				cloudSelectListener.onCloudSelected(cloudObjectList.get(pos));
				ZLogger.v("cloud select dialog", cloudObjectList.get(pos).name);
			}
		});
	}

	/**
	 * Back asks the listener, which returns true when it handled the press.
	 */
	public void setOnBackKeyListener(BooleanSupplier onBackKeyListener) {
		this.onBackKeyListener = onBackKeyListener;
	}

	@Override
	public void onBackPressed() {
		if (onBackKeyListener == null || !onBackKeyListener.getAsBoolean()) {
			super.onBackPressed();
		}
	}

}
