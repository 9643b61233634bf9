/*
 * Shows a static about screen: inflates its layout, makes the layout's toolbar the action bar and
 * turns on the up arrow so the user can go back to the parent screen.
 */
package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.common.Logger.ZLogger;

import app.resources.ViewIds;
import app.resources.LayoutIds;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("AboutActivity","onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.ACTIVITY_ABOUT);

        Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
