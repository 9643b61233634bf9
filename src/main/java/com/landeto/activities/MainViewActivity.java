/*
 * Hosts the main screen, which has a toolbar with an options menu and a two-page swipeable pager
 * whose tabs stay in step with it. onCreate inflates the layout and colors the toolbar title. It
 * then gives the pager an adapter that builds a PageFragment for each page, and links the tab
 * strip through TabLayoutMediator, which calls configureTab to title each tab. Choosing the
 * settings menu entry opens SettingsActivity.
 */
package com.landeto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.landeto.common.Logger.ZLogger;

import app.resources.StringIds;
import app.resources.ColorIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.MenuResources;
import fragments.PageFragment;

public class MainViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("MainViewActivity","onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.ACTIVITY_MAIN_VIEW);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.TOOLBAR);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setToolbarTitleColor(toolbar, ColorIds.ACCENT);

        ViewPager2 viewPager2 = findViewById(ViewIds.VIEW_PAGER);

        FragmentStateAdapter adapter =
                new FragmentStateAdapter(this) {

                    // Positions are zero-based but PageFragment gets a one-based number, so the
                    // first page is built with 1 and the second with 2.
                    @Override
                    public Fragment createFragment(int position) {
                        // Return a NEW fragment instance in createFragment(int)
                        return PageFragment.newInstance(1 + position);
                    }

                    @Override
                    public int getItemCount() {
                        // Fixed at two pages, matching the two titled cases in configureTab.
                        return 2;
                    }
                };
        viewPager2.setAdapter(adapter);
        TabLayout tabLayout = findViewById(ViewIds.TAB_LAYOUT);
        // The first color is for unselected tabs and the second for the selected tab, both
        // resolved against the current theme.
        tabLayout.setTabTextColors(getResources().getColor(ColorIds.TAB_TEXT_UNSELECTED, getTheme()),
                getResources().getColor(ColorIds.ACCENT, getTheme()));
        // attach() needs the adapter already set on the pager, which is why it follows setAdapter;
        // it then creates one tab per adapter item and calls the lambda for each.
        new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> configureTab(viewPager2, tab, position)
        ).attach();
    }

    /**
     * Titles tabs 0 and 1 from string resources; any other position is left without text.
     */
    private static void configureTab(ViewPager2 viewPager2, TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText(viewPager2.getContext().getString(StringIds.TAB_FIRST_TITLE));
                break;
            case 1:
                tab.setText(viewPager2.getContext().getString(StringIds.TAB_SECOND_TITLE));
                break;
            default:
                break;
        }
    }

    private void setToolbarTitleColor(Toolbar toolbar, int colorRes) {

        int color = getResources().getColor(colorRes, getTheme());
        toolbar.setTitleTextColor(color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.MAIN_MENU, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The settings item launches SettingsActivity and still passes the selection on to the
        // superclass; every other item goes straight to the superclass.
        if (itemId == ViewIds.SETTINGS_MENU_ITEM) {
            ZLogger.d("MainViewActivity","Starting Activity to open settings");
            Intent settings = new Intent(this, SettingsActivity.class);
            startActivity(settings);
        }

        return super.onOptionsItemSelected(item);
    }
}
