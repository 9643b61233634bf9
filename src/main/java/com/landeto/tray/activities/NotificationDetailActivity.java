/*
 * Shows the date and text of one notification handed over as a parcelable "notification" extra.
 * The toolbar's up button goes back to MainActivity and asks it to open its notifications section.
 */
package com.landeto.tray.activities;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.landeto.common.Logger.ZLogger;
import com.landeto.common.modelobjects.NotificationObject;

public class NotificationDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("NotificationDetailActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_notification_detail);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            ZLogger.e("NotificationDetailActivity", "getSupportActionBar() is null");
        }

        NotificationObject notification = null;
        // API 33 and later use the type-checked getParcelableExtra overload, and older releases
        // fall back to the untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notification = getIntent().getParcelableExtra("notification", NotificationObject.class);
        } else {
            notification = getIntent().getParcelableExtra("notification");
        }

        TextView notificationDateTextView = findViewById(ViewIds.notification_date);
        TextView notificationTextView = findViewById(ViewIds.notification_text);

        // If the extra is missing or cannot be read, both text views keep whatever the layout
        // defines.
        if (notification != null) {
            notificationDateTextView.setText(notification.getNotificationDate());
            notificationTextView.setText(notification.getNotificationText());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ZLogger.d("NotificationDetailActivity", "Navigating to Main Activity");
            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            // The notifications string resource ID is sent as the option tag, inside a nested
            // Bundle that is stored under the same "OPTION_TAG" key.
            bundle.putInt("OPTION_TAG", StringIds.notifications);
            intent.putExtra("OPTION_TAG", bundle);
            NavUtils.navigateUpTo(this, intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
