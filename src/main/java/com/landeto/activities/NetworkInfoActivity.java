package com.landeto.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jjoe64.graphview.GraphView;
import com.landeto.Logger.ZLogger;

import d7.b_2;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

import java.util.Random;

/**
 * Shows two graph series of 30 random, sine-shaped points each.
 */
public class NetworkInfoActivity extends AppCompatActivity
{
    private d7.d_2<b_2> primarySeries;
    private d7.d_2<b_2> secondarySeries;
    private double sineScale = 2.0;
    private Random random = new Random();
    private static Handler handler;

    private b_2[] generateRandomPoints()
    {
        // Points run in increasing x order, from 0 to 29.
        b_2[] points = new b_2[30];

        for (int i = 0; i < 30; i++)
        {
            // y = sin(f*i + 2.0) + noise, with f drawn per point from [0.3, 0.45) and noise from
            // [0, 0.3). Example: i = 10, f = 0.3, no noise gives sin(5.0) ≈ -0.959.
            double y = Math.sin(((random.nextDouble() * 0.15) + 0.3) * i + sineScale) + (0.3 * random.nextDouble());
            b_2 v = new b_2(i, y);
            points[i] = v;
        }

        return points;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ZLogger.d("NetworkInfoActivity", "onCreate called");

        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.networkInfoLayout);

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().s(true);

        GraphView graph = (GraphView) findViewById(IdRes.graph);
        primarySeries = new d7.d_2<b_2>(generateRandomPoints());
        graph.a(primarySeries);
        secondarySeries = new d7.d_2<b_2>(generateRandomPoints());
        secondarySeries.s(getResources().getColor(ColorRes.secondaryGraph, getTheme()));
        graph.a(secondarySeries);

        // Bound to the main looper, so each message regenerates both series on the UI thread.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                primarySeries.q(generateRandomPoints());
                secondarySeries.q(generateRandomPoints());
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        ZLogger.d("NetworkInfoActivity", "onDestroy called");
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == IdRes.actionSettings)
        {
            ZLogger.d("NetworkInfoActivity", "Settings selected");
            // The settings item is consumed with only a log entry.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
