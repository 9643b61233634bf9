/*
 * Shows the title and message of the notification passed in the "notification" extra. The
 * toolbar's up action returns to MainActivity with the notifications option selected.
 */
package com.landeto.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.i_2;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.NotificationObject;

import res.AppStrings;
import res.IdRes;
import res.LayoutRes;

public class NotificationDetailActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ZLogger.d("NotificationDetailActivity", "onCreate called");

        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.notificationDetailLayout);

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().s(true);

        NotificationObject notificationObject;

        // API 33 and later use the typed getParcelableExtra overload, older releases the untyped
        // one. When the result is null, the text views keep whatever text they already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationObject = getIntent().getParcelableExtra("notification", NotificationObject.class);
        } else {
            notificationObject = getIntent().getParcelableExtra("notification");
        }

        TextView title = findViewById(IdRes.notificationTitle);
        TextView message = findViewById(IdRes.notificationMessage);

        if (notificationObject != null)
        {
            title.setText(notificationObject.getTitle());
            message.setText(notificationObject.getMessage());
        }
    }

    /**
     * Up navigation builds a MainActivity intent carrying a bundle under OPTION_TAG, whose own
     * OPTION_TAG int holds the notifications option string id.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            ZLogger.d("NotificationDetailActivity", "Navigating to Main Activity");

            Intent intent = new Intent(this, MainActivity.class);
            Bundle loginBundle = new Bundle();
            loginBundle.putInt("OPTION_TAG", AppStrings.notificationsOption);
            intent.putExtra("OPTION_TAG", loginBundle);
            i_2.e(this, intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
