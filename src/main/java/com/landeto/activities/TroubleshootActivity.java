/*
 * Shows the troubleshoot screen. onCreate inflates its layout and installs the layout's toolbar as
 * the action bar with an up arrow, and adds no other state or behaviour.
 */
package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.common.Logger.ZLogger;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class TroubleshootActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("TroubleshootActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_troubleshoot);
        Toolbar actionBarToolBar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(actionBarToolBar);
        // Only valid after setSupportActionBar above has installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
