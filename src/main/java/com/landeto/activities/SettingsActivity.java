/*
 * Shows a settings screen. onCreate inflates the layout and installs the layout's toolbar as the
 * action bar with an up arrow. It then fills a vertical RecyclerView with four fixed entries
 * (preference, troubleshoot, help, about) through ListItemInfoObjectAdapter and separates the rows
 * with dividers. The layout manager is kept in a field because the divider decoration reads its
 * orientation after the adapter is attached.
 */
package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.modelobjects.ListItemInfoObject;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.landeto.adapters.ListItemInfoObjectAdapter;
import com.landeto.enums.ListItemEnum;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Only onCreate assigns these three fields, and they hold their views and objects for the life
     * of the activity.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ListItemInfoObjectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("SettingsActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_settings);
        Toolbar actionBarToolBar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(actionBarToolBar);
        // Must come after setSupportActionBar so that the up arrow is enabled on this toolbar, not
        // on a default action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A LinearLayoutManager built from only a context lays items out vertically, so the
        // dividers added below are horizontal lines between rows.
        layoutManager = new LinearLayoutManager(this);

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // The order of the adds is the on-screen order: row 0 is the preference entry and row 3 is
        // the about entry.
        List<ListItemInfoObject> itemInfoObjectList = new ArrayList<>();
        itemInfoObjectList.add(new ListItemInfoObject(ListItemEnum.PREFERENCE));
        itemInfoObjectList.add(new ListItemInfoObject(ListItemEnum.TROUBLESHOOT));
        itemInfoObjectList.add(new ListItemInfoObject(ListItemEnum.HELP));
        itemInfoObjectList.add(new ListItemInfoObject(ListItemEnum.ABOUT));
        adapter = new ListItemInfoObjectAdapter(this, itemInfoObjectList);
        recyclerView.setAdapter(adapter);
        // Divider orientation follows the list's orientation.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
    }

}
