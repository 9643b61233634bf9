/*
 * Sets up the preferences screen: inflates its layout and makes the layout's toolbar the action
 * bar with the up arrow enabled.
 */
package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.common.Logger.ZLogger;

import app.resources.ViewIds;
import app.resources.LayoutIds;

public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("PreferenceActivity", "onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.ACTIVITY_PREFERENCE);

        Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
