/*
 * Shows the notifications screen: sets up the toolbar with an up arrow, then places a fresh
 * NotificationFragment into the layout's fragment container.
 */
package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landeto.common.Logger.ZLogger;

import app.resources.StringIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.screens.NotificationFragment;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("NotificationActivity","onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.ACTIVITY_NOTIFICATION);

        Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = NotificationFragment.newInstance();
        // The fragment is added only when newInstance returns non-null; otherwise the container
        // stays empty.
        if (fragment != null) {
            ZLogger.d("NotificationActivity", "comitted fragment: Notifications");
            FragmentTransaction transaction = fm.beginTransaction();
            // replace removes any fragment the container already holds before adding this one, and
            // tags it with the notifications title string so it can be looked up by that tag.
            transaction.replace(ViewIds.FRAGMENT_CONTAINER, fragment, getString(StringIds.NOTIFICATIONS_TITLE));
            transaction.commit();
        }

    }
}
