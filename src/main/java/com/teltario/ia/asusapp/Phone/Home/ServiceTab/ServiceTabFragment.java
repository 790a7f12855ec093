/*
 * Wires the service buttons of home_service_page to open the activity class held in each button's
 * tag. A button that is missing from the layout, or has no tag, gets no listener and does nothing.
 */
package com.teltario.ia.asusapp.Phone.Home.ServiceTab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltario.ia.asusapp.R;

/** Home's Service tab: a button for each service; a tap opens the screen named by the button's tag. */
public class ServiceTabFragment extends Fragment implements View.OnClickListener {
    private static final int[] BUTTONS = {R.id.servicetab_first_btn, R.id.servicetab_second_btn,
            R.id.servicetab_third_btn, R.id.servicetab_fourth_btn};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_service_page, container, false);
        for (int id : BUTTONS) {
            View button = view.findViewById(id);
            // The tag must be a Class; onClick casts it, so a tag of any other type throws
            // ClassCastException on tap.
            if (button != null && button.getTag() != null) {
                button.setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(requireActivity(), (Class<?>) view.getTag()));
    }
}
