/*
 * Wires the Store page's four buttons to the screens they open, with the fragment itself as the
 * single click listener. onCreateView registers each id in BUTTONS, and onClick tells the taps
 * apart by view id.
 */
package com.teltario.ia.asusapp.Phone.Home.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.AppointmentListActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.ChatView.ChatListWebView;
import com.teltario.ia.asusapp.Phone.StoreManager.MapView.NearestStoreActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.MapView.RegionStoreActivity2;
import com.teltario.ia.asusapp.R;

/**
 * Home's Store page: the dealer stores near the user or in the app's country (the region screen adds the country
 * and searches by name), the chats with store clerks and the member's bookings.
 */
public class StoreTabFragment extends Fragment implements View.OnClickListener {
    /**
     * Each id here must exist in home_store_page, because findViewById's result is used without a
     * check. An id added here also needs a branch in onClick, or its tap does nothing.
     */
    private static final int[] BUTTONS = {R.id.store_nearest_btn, R.id.store_region_btn, R.id.store_chatlist_btn,
            R.id.store_booking_btn};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_store_page, container, false);
        for (int id : BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        if (view.getId() == R.id.store_nearest_btn) {
            NearestStoreActivity.launch(requireActivity());
        } else if (view.getId() == R.id.store_region_btn) {
            // The region screen gets a new, empty JsonObject as its argument.
            RegionStoreActivity2.launch(requireActivity(), new JsonObject());
        } else if (view.getId() == R.id.store_chatlist_btn) {
            ChatListWebView.launch(requireActivity());
        } else if (view.getId() == R.id.store_booking_btn) {
            AppointmentListActivity.launch(requireActivity());
        }
    }
}
