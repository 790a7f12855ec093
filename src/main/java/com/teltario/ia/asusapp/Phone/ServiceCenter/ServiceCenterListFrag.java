/*
 * Shows the given service-centre locations as rows of name and address. A tap pops the back stack
 * and then sends the tapped position to the handler passed in. The receiver can then look up that
 * same index in its own locations list.
 */
package com.teltario.ia.asusapp.Phone.ServiceCenter;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter.ServiceCenterListAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The service centres as a list over the map. A tap closes the list and sends the chosen index to
 * the map fragment's handler in Message.arg1.
 */
public class ServiceCenterListFrag extends Fragment {
    private final String logTag = "ServiceCenterListFrag";
    /**
     * Set only by the two-argument constructor. The no-argument one leaves it null and the list
     * empty.
     */
    private Handler markerHandler;
    /**
     * Kept by reference, so row positions match the caller's list as it stands when the view is
     * created.
     */
    private ArrayList<ServiceCenterLocation> locations = new ArrayList<ServiceCenterLocation>();

    public ServiceCenterListFrag() {
    }

    public ServiceCenterListFrag(Handler markerHandler, ArrayList<ServiceCenterLocation> locations) {
        this.markerHandler = markerHandler;
        this.locations = locations;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.log(logTag, "onCreateView", LogTool.InAndOut.In);
        View view = inflater.inflate(R.layout.sc_list_frag, container, false);
        // Built once per onCreateView, with keys title and summary holding each centre's name and
        // address.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (ServiceCenterLocation location : locations) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("title", location.name);
            row.put("summary", location.address);
            rows.add(row);
        }
        ListView list = (ListView) view.findViewById(R.id.sc_list);
        list.setAdapter(new ServiceCenterListAdapter(getActivity(), rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list is closed before the message is sent. The handler processes the message
                // on a later pass of its looper.
                getFragmentManager().popBackStack();
                Message message = markerHandler.obtainMessage();
                // The position equals the index in locations because rows were added in the same
                // order, so the third row sends 2.
                message.arg1 = position;
                markerHandler.sendMessage(message);
            }
        });
        return view;
    }
}
