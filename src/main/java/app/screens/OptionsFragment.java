/*
 * Builds the options list shown in a RecyclerView from a "services" boolean array and a
 * "selectedOption" id passed as fragment arguments. onCreateView reads the arguments and picks a
 * layout: a grid in portrait, with one column per enabled service plus two, or a vertical list
 * otherwise. It then hands the items from buildOptions to an OptionsAdapter. buildOptions adds one
 * item per enabled service, then the off and report items, and marks at most one of them as
 * selected. Without a services array the adapter gets an empty list.
 */
package app.screens;

import app.resources.LayoutIds;
import app.resources.DrawableIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.adapters.OptionsAdapter;

import com.landeto.tray.modelobjects.OptionItemObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OptionsFragment extends Fragment {

    /**
     * Chosen per orientation in onCreateView and kept on the fragment; it is assigned only on the
     * branch where a services array exists.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Returns a fragment with no arguments. The caller must set a Bundle with "services", and
     * optionally "selectedOption", before the view is created, or the list stays empty.
     */
    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_options, container, false);
        RecyclerView rv = v.findViewById(ViewIds.options_list);
        // Without arguments the array stays null. With arguments but no "services" entry, the
        // null from getBooleanArray selects the empty-list branch below.
        boolean[] srvBooleanArray = null;

        if (getArguments() != null) {
            srvBooleanArray = getArguments().getBooleanArray("services");
        }
        List<OptionItemObject> data;
        if (srvBooleanArray != null) {
            // Portrait uses a grid. Landscape, or no attached activity, falls back to a vertical
            // list.
            if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager = new GridLayoutManager(getActivity(), getSpanCount(srvBooleanArray));
            } else {
                layoutManager = new LinearLayoutManager(getActivity());
            }
            // A missing "selectedOption" key reads as 0, which is the default of Bundle.getInt.
            data = buildOptions(srvBooleanArray, getArguments().getInt("selectedOption"));
        } else {
            data = new ArrayList<>();
        }

        rv.setLayoutManager(layoutManager);
        OptionsAdapter mAdapter = new OptionsAdapter(getActivity(), data);
        rv.setAdapter(mAdapter);
        return v;
    }

    /**
     * Counts the true entries and adds two for the off and report items that buildOptions always
     * adds. For {true, false, true} this gives 2 + 2 = 4 spans. With a three-entry array that
     * equals the number of items, so every option sits in one grid row.
     */
    private int getSpanCount(@NonNull boolean[] enabledServices){
        int spans = 0;
        for (boolean enabledService : enabledServices) {
            if (enabledService) {
                spans++;
            }
        }
        spans+=2;
        return spans;
    }

    /**
     * Needs at least three entries: index 0 enables option_z_app, 1 option_z_inspect and 2
     * option_pa_tunnel; a shorter array throws ArrayIndexOutOfBoundsException. Items are keyed by
     * their string id, so each option appears at most once.
     */
    private List<OptionItemObject> buildOptions(@NonNull boolean[] enabledServices, int defaultOption) {
        boolean zApp        = enabledServices[0];
        boolean zInspect    = enabledServices[1];
        boolean paTunnel    = enabledServices[2];

        // LinkedHashMap keeps insertion order, so the list always runs z inspect, z app, pa
        // tunnel, off, report, whatever the order of the array entries.
        Map<Integer, OptionItemObject> optionsMap = new LinkedHashMap<>();

        // Add enabled services
        if (zInspect) {
            optionsMap.put(StringIds.option_z_inspect, new OptionItemObject(StringIds.option_z_inspect, getString(StringIds.option_z_inspect), DrawableIds.z_inspect_icon, DrawableIds.z_inspect_icon_alt, false));
        }
        if (zApp) {
            optionsMap.put(StringIds.option_z_app, new OptionItemObject(StringIds.option_z_app, getString(StringIds.option_z_app), DrawableIds.z_app_icon, DrawableIds.z_app_icon_alt, false));
        }
        if (paTunnel) {
            optionsMap.put(StringIds.option_pa_tunnel, new OptionItemObject(StringIds.option_pa_tunnel, getString(StringIds.option_pa_tunnel), DrawableIds.pa_tunnel_icon, DrawableIds.pa_tunnel_icon_alt, false));
        }

        // Add always-on options
        optionsMap.put(StringIds.option_off, new OptionItemObject(StringIds.option_off, getString(StringIds.option_off), DrawableIds.off_icon, DrawableIds.off_icon_alt, false));
        optionsMap.put(StringIds.option_report, new OptionItemObject(StringIds.option_report, getString(StringIds.option_report), DrawableIds.report_icon, DrawableIds.report_icon_alt, false));

        // Set default selected option
        if (defaultOption == StringIds.option_z_app) {
            if (zApp) {
                OptionItemObject zAppOption = optionsMap.get(StringIds.option_z_app);
                if (zAppOption != null) zAppOption.setSelected(true);
                optionsMap.put(StringIds.option_z_app, zAppOption);
            }
        } else if (defaultOption == StringIds.option_z_inspect) {
            if (zInspect) {
                OptionItemObject zInspectOption = optionsMap.get(StringIds.option_z_inspect);
                if (zInspectOption != null) zInspectOption.setSelected(true);
                optionsMap.put(StringIds.option_z_inspect, zInspectOption);
            }
        } else if (defaultOption == StringIds.option_pa_tunnel) {
            if (paTunnel) {
                OptionItemObject paTunnelOption = optionsMap.get(StringIds.option_pa_tunnel);
                if (paTunnelOption != null) paTunnelOption.setSelected(true);
                optionsMap.put(StringIds.option_pa_tunnel, paTunnelOption);
            }
        } else if (defaultOption == StringIds.option_off) {
            OptionItemObject offOption = optionsMap.get(StringIds.option_off);
            if (offOption != null) offOption.setSelected(true);
            optionsMap.put(StringIds.option_off, offOption);
        } else if (defaultOption == StringIds.option_report) {
            OptionItemObject reportOption = optionsMap.get(StringIds.option_report);
            if (reportOption != null) reportOption.setSelected(true);
            optionsMap.put(StringIds.option_report, reportOption);
        }

        // Copies the values in insertion order. For {false, true, false} the result is z inspect,
        // off, report, with span count 1 + 2 = 3.
        return new ArrayList<>(optionsMap.values());
    }
}
