package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landeto.common.Logger.ZLogger;

import res.AppStrings;
import res.IdRes;
import res.LayoutRes;
import fragments.NotificationFragment;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("NotificationActivity","onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.ACTIVITY_NOTIFICATION);

        Toolbar toolbar = findViewById(IdRes.TOOLBAR);
        setSupportActionBar(toolbar);
        // Requires setSupportActionBar first; otherwise getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = NotificationFragment.newInstance();
        if (fragment != null) {
            ZLogger.d("NotificationActivity", "comitted fragment: Notifications");
            // replace() clears anything already in the container, so a recreated activity keeps a
            // single notifications fragment.
            FragmentTransaction transaction = fm.beginTransaction();
            // The fragment is tagged with the localized notifications title, so a lookup by tag
            // needs that same string.
            transaction.replace(IdRes.FRAGMENT_CONTAINER, fragment, getString(AppStrings.NOTIFICATIONS_TITLE));
            transaction.commit();
        }

    }
}
