/*
 * Shows a toolbar and a graph holding two line series filled with random sine-shaped points. The
 * main-looper handler created in onCreate replaces both series with fresh points for each message
 * it handles. onDestroy drops its queued work and clears it.
 */
package com.landeto.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jjoe64.graphview.GraphView;
import com.landeto.common.Logger.ZLogger;

import com.jjoe64.graphview.series.DataPoint;

import app.resources.ColorIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;

import java.util.Random;

public class NetworkInfoActivity extends AppCompatActivity
{
    private com.jjoe64.graphview.series.LineGraphSeries<DataPoint> primarySeries;
    private com.jjoe64.graphview.series.LineGraphSeries<DataPoint> secondarySeries;
    private double sineScale = 2.0;
    private Random random = new Random();
    private static Handler handler;

    /**
     * Builds 30 points at x = 0..29, each y = sin(f*i + sineScale) + noise. Both f in [0.3, 0.45)
     * and noise in [0, 0.3) are drawn anew per point. At i = 0, y is sin(2.0) plus noise, roughly
     * 0.91 to 1.21.
     */
    private DataPoint[] generateRandomPoints()
    {
        DataPoint[] points = new DataPoint[30];

        for (int i = 0; i < 30; i++)
        {
            double y = Math.sin(((random.nextDouble() * 0.15) + 0.3) * i + sineScale) + (0.3 * random.nextDouble());
            DataPoint v = new DataPoint(i, y);
            points[i] = v;
        }

        return points;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ZLogger.d("NetworkInfoActivity", "onCreate called");

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.networkInfoLayout);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GraphView graph = (GraphView) findViewById(ViewIds.graph);
        primarySeries = new com.jjoe64.graphview.series.LineGraphSeries<DataPoint>(generateRandomPoints());
        graph.addSeries(primarySeries);
        secondarySeries = new com.jjoe64.graphview.series.LineGraphSeries<DataPoint>(generateRandomPoints());
        // The second line takes its colour from resources so the two series can be told apart.
        secondarySeries.setColor(getResources().getColor(ColorIds.secondaryGraph, getTheme()));
        graph.addSeries(secondarySeries);

        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                primarySeries.resetData(generateRandomPoints());
                secondarySeries.resetData(generateRandomPoints());
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        ZLogger.d("NetworkInfoActivity", "onDestroy called");
        // A null token removes every queued callback and message, so no refresh runs after the
        // screen is destroyed.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed with only a log entry.
        if (id == ViewIds.actionSettings)
        {
            ZLogger.d("NetworkInfoActivity", "Settings selected");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
