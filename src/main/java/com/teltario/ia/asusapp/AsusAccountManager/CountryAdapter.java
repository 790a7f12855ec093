package com.teltario.ia.asusapp.AsusAccountManager;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.teltario.ia.asusapp.R;

/**
 * The country names of the account-manager sign-up forms' spinners.
 */
public class CountryAdapter extends ArrayAdapter<String> {
    public CountryAdapter(Context context) {
        super(context, R.layout.spinner_layout);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
