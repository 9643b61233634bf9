/*
 * Shows the navigation options as a grid in portrait and as a vertical list otherwise. It works
 * from two arguments: a boolean array telling which services are on, and the resource id of the
 * option to mark selected. loadOptionsByServices adds secure access and internet access only when
 * their flags are set, then always adds notifications and more. getMaxGridOptionCount sets the
 * portrait column count so every option fits in one row.
 */
package com.landeto.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.adapters.OptionsAdapter;
import com.landeto.modelobjects.OptionItemObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import landeto.com.landeto.R;

public class OptionsFragment extends Fragment {
    // Argument keys.
    public static final String SERVICES = "services";
    /**
     * SERVICES must hold a boolean array of at least two entries: index 0 for the shield service,
     * index 1 for secure access. SELECTED_OPTION holds a string resource id such as R.string.more.
     */
    public static final String SELECTED_OPTION = "selectedOption";

    // Local variables
    private RecyclerView optionGridRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private OptionsAdapter optionsAdapter;

    // Numbered constants.
    private static final int MAX_OPTION_COUNT = 4;
    /**
     * Three columns when at most one service is on: one service gives three options, none gives
     * two.
     */
    private static final int MIN_OPTION_COUNT = MAX_OPTION_COUNT - 1;

    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);

        optionGridRecyclerView = (RecyclerView) view.findViewById(R.id.optionsGridRecyclerView);

        // Both helpers read this array at indexes 0 and 1.
        boolean[] services = getArguments().getBooleanArray(SERVICES);

        int curOrientation = getActivity().getResources().getConfiguration().orientation;

        if (curOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), getMaxGridOptionCount(services));
        } else{
            layoutManager = new LinearLayoutManager(getActivity());
        }
        List<OptionItemObject> options =
                loadOptionsByServices(services, getArguments().getInt(SELECTED_OPTION));

        optionGridRecyclerView.setLayoutManager(layoutManager);
        optionsAdapter = new OptionsAdapter(getActivity(), options);
        optionGridRecyclerView.setAdapter(optionsAdapter);

        return view;
    }

    private List<OptionItemObject> loadOptionsByServices(boolean[] services, int preSelectedOption) {

        boolean hasShieldService = services[0];
        boolean hasSecureAccessService = services[1];

        // Keys are string resource ids. LinkedHashMap keeps insertion order, so secure access
        // comes before internet access, then notifications, then more.
        LinkedHashMap<Integer, OptionItemObject> optionsMap = new LinkedHashMap<>();

        if (hasSecureAccessService) {
            optionsMap.put(R.string.secure_access, new OptionItemObject(R.string.secure_access,
                    getString(R.string.secure_access), R.drawable.icon_secureaccess_enabled,
                    R.drawable.icon_secureaccess_disabled, false));
        }

        if (hasShieldService) {
            optionsMap.put(R.string.internet_access, new OptionItemObject(R.string.internet_access,
                    getString(R.string.internet_access), R.drawable.icon_shield_enabled,
                    R.drawable.icon_shield_disabled, false));
        }

        optionsMap.put(R.string.notifications, new OptionItemObject(R.string.notifications,
                getString(R.string.notifications), R.drawable.icon_notifications_selected,
                R.drawable.icon_notifications_unselected, false));

        optionsMap.put(R.string.more, new OptionItemObject(R.string.more, getString(R.string.more),
                R.drawable.icon_more_selected, R.drawable.icon_more_unselected, false));

        // Mark the preselected option, if it is shown.
        switch (preSelectedOption) {
            case R.string.internet_access:
                if(hasShieldService) {
                    OptionItemObject optionItemObject = optionsMap.get(R.string.internet_access);
                    optionItemObject.setSelected(true);
                    optionsMap.put(R.string.internet_access, optionItemObject);
                }
                break;
            case R.string.secure_access:
                if(hasSecureAccessService) {
                    OptionItemObject optionItemObject = optionsMap.get(R.string.secure_access);

                    optionItemObject.setSelected(true);
                    optionsMap.put(R.string.secure_access, optionItemObject);
                }
                break;
            case R.string.notifications:
                // Notifications and more are always in the map, so these cases need no service
                // check.
                OptionItemObject optionItemObject = optionsMap.get(R.string.notifications);

                optionItemObject.setSelected(true);
                optionsMap.put(R.string.notifications, optionItemObject);
                break;
            case R.string.more:
                optionItemObject = optionsMap.get(R.string.more);

                optionItemObject.setSelected(true);
                optionsMap.put(R.string.more, optionItemObject);
                break;
        }

        // Copies the values, in insertion order, into a new list for the adapter.
        return new ArrayList<>(optionsMap.values());
    }

    /**
     * Example: {true, false} yields internet access, notifications and more with 3 columns; {true,
     * true} yields four options with 4 columns.
     */
    private int getMaxGridOptionCount(boolean[] services) {
        boolean hasShieldService = services[0];
        boolean hasSecureAccessService = services[1];
        int maxOptionCount;

        if (hasShieldService && hasSecureAccessService) {
            maxOptionCount = MAX_OPTION_COUNT;
        } else {
            maxOptionCount = MIN_OPTION_COUNT;
        }

        return maxOptionCount;
    }


}
