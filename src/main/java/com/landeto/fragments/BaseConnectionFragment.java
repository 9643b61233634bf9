/*
 * Shows the connection status screen for one of two sections, chosen by the section number that
 * newInstance stores in the arguments and onCreateView reads back. onCreateView binds every view
 * field, fills a two-row info list and applies the section's disconnected look. Each button click
 * flips connectionState and sends section 1 to connectDisconnectZIA and section 2 to
 * connectDisconnectZPA. Each of those repaints the same shared views into a connected or
 * disconnected set, so they only work after onCreateView has assigned the fields.
 */
package com.landeto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.adapters.ListItemInfoObjectAdapter;
import com.landeto.enums.ListItemEnum;
import com.landeto.tray.modelobjects.ListItemInfoObject;

import java.util.ArrayList;
import java.util.List;

import landeto.com.landeto.R;

/**
 * A fragment container for single service
 */
public class BaseConnectionFragment extends Fragment {
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * List of extra info rows; its adapter is built in onCreateView from a fixed two-item list.
     */
    private RecyclerView infoRecyclerView;
    private ListItemInfoObjectAdapter listItemInfoObjectAdapter;

    /**
     * View fields stay null until onCreateView binds them, and both toggle methods rely on them
     * being bound.
     */
    private Button connectionControl;
    private ImageView connectionStatusImage;
    private TextView connectionStatusText;

    private ImageView bytesSentImage;
    private ImageView bytesReceivedImage;
    private TextView bytesSent;
    private TextView bytesReceived;

    private LinearLayoutManager layoutManager;

    /**
     * True means the connected look is shown; onCreateView resets it to false each time the view
     * is created.
     */
    private boolean connectionState;
    /**
     * Only 1 and 2 have styling and toggle behaviour; any other value keeps the common defaults,
     * and clicks just flip connectionState.
     */
    private int sectionNumber;


    /**
     * Empty public constructor, which the framework needs to re-create the fragment; arguments
     * come only through newInstance.
     */
    public BaseConnectionFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static BaseConnectionFragment newInstance(int sectionNumber) {
        BaseConnectionFragment fragment = new BaseConnectionFragment();
        Bundle args = new Bundle();
        // Storing the section in the arguments bundle lets it survive re-creation, unlike a
        // constructor parameter.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connection, container, false);
        // Needs the fragment to have been built by newInstance, since getArguments() is
        // dereferenced without a null check.
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // Starts disconnected to match the texts and images set further down, so the first click
        // always shows the connected state.
        connectionState = false;

        //Views
        connectionStatusImage = (ImageView) rootView.findViewById(R.id.connectionStatusImage);
        connectionStatusText = (TextView) rootView.findViewById(R.id.connectionStatusText);
        connectionControl = (Button) rootView.findViewById(R.id.connectionControl);

        bytesReceivedImage = (ImageView) rootView.findViewById(R.id.bytesReceivedImage);
        bytesSentImage = (ImageView) rootView.findViewById(R.id.bytesSentImage);
        bytesSent = (TextView) rootView.findViewById(R.id.bytesSent);
        bytesReceived = (TextView) rootView.findViewById(R.id.bytesReceived);

        connectionControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip happens before dispatch, so the called method sees the new state: false
                // becomes true on the first click, which paints the connected look.
                connectionState = !connectionState;
                // Any section other than 1 or 2 has no case, so the state flips with no visible
                // change.
                switch (sectionNumber) {
                    case 1:
                        connectDisconnectZIA();
                        break;
                    case 2:
                        connectDisconnectZPA();
                        break;
                }
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        //RecyclerView containing the rest of infos
        infoRecyclerView = (RecyclerView) rootView.findViewById(R.id.infoRecyclerView);
        infoRecyclerView.setLayoutManager(layoutManager);
        List<ListItemInfoObject> listItemInfoObjectList = new ArrayList<>();
        // Two rows are added, network activity and notification, in that order.
        listItemInfoObjectList.add(new ListItemInfoObject(ListItemEnum.NETWORK_ACTIVITY));
        listItemInfoObjectList.add(new ListItemInfoObject(ListItemEnum.NOTIFICATION));
        listItemInfoObjectAdapter = new ListItemInfoObjectAdapter(getActivity(), listItemInfoObjectList);
        infoRecyclerView.setAdapter(listItemInfoObjectAdapter);
        infoRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        //Common initializations
        connectionControl.setText(R.string.connect);
        // Placeholder byte values, which stay until a toggle to the connected state.
        bytesSent.setText(R.string.dotted_value);
        bytesReceived.setText(R.string.dotted_value);

        // Each case sets the same text and image as the else branch of its toggle method, so
        // toggling back restores the first look; the button background is set only here and never
        // changes.
        switch (sectionNumber) {
            case 1:
                connectionControl.setBackground(getActivity().getDrawable(R.drawable.button_blue));
                connectionStatusImage.setImageResource(R.drawable.icon_secureaccess_disabled);
                connectionStatusText.setText(R.string.unprotected_text);
                break;
            case 2:
                connectionControl.setBackground(getActivity().getDrawable(R.drawable.button_green));
                connectionStatusImage.setImageResource(R.drawable.icon_shield_disabled);
                connectionStatusText.setText(R.string.unconnected_text);
                break;
        }

        return rootView;
    }

    /**
     * Repaints every status view from connectionState: true shows protected text, enabled icon, a
     * disconnect label, blue and purple transfer icons and byte counts, and false restores the
     * placeholders and the section-1 starting look.
     */
    private void connectDisconnectZIA() {
        //Determine if it is connected or disconnected
        if (connectionState) {
            connectionStatusText.setText(R.string.protected_text);
            connectionStatusImage.setImageResource(R.drawable.icon_secureaccess_enabled);
            connectionControl.setText(R.string.disconnect);
            bytesReceivedImage.setImageResource(R.mipmap.icon_download_blue);
            bytesSentImage.setImageResource(R.mipmap.icon_upload_purple);
            // Byte counts are fixed literals rather than measured traffic.
            bytesSent.setText("9.2 MB");
            bytesReceived.setText("1.1 GB");
        } else {
            connectionStatusText.setText(R.string.unprotected_text);
            connectionStatusImage.setImageResource(R.drawable.icon_secureaccess_disabled);
            connectionControl.setText(R.string.connect);
            bytesReceivedImage.setImageResource(R.mipmap.icon_download);
            bytesSentImage.setImageResource(R.mipmap.icon_upload);
            bytesSent.setText(R.string.dotted_value);
            bytesReceived.setText(R.string.dotted_value);
        }
    }

    /**
     * Same toggle pattern for section 2, with connected texts, a private-access icon and green
     * transfer icons.
     */
    private void connectDisconnectZPA(){
        if (connectionState) {
            connectionStatusText.setText(R.string.connected_text);
            connectionStatusImage.setImageResource(R.mipmap.icon_private_access);
            connectionControl.setText(R.string.disconnect);
            bytesReceivedImage.setImageResource(R.mipmap.icon_download_green);
            bytesSentImage.setImageResource(R.mipmap.icon_upload_green);
            bytesSent.setText("9.2 MB");
            bytesReceived.setText("1.1 GB");
        } else {
            // Matches the section 2 starting state from onCreateView, so a second click returns
            // exactly to the first look.
            connectionStatusText.setText(R.string.unconnected_text);
            connectionStatusImage.setImageResource(R.drawable.icon_shield_disabled);
            connectionControl.setText(R.string.connect);
            bytesReceivedImage.setImageResource(R.mipmap.icon_download);
            bytesSentImage.setImageResource(R.mipmap.icon_upload);
            bytesSent.setText(R.string.dotted_value);
            bytesReceived.setText(R.string.dotted_value);
        }
    }
}
