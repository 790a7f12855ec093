/*
 * Binds the profile form's widgets and moves data both ways. setData turns the loaded key-value
 * items and the education and profession options into widget contents, and getModifiedData turns
 * widget state back into a JSONObject. The call order is attachView, then initView (finds widgets,
 * sets adapters and listeners, then asks the activity to reload), then setData for each load,
 * getModifiedData on submit, and detachView last. educations and professions hold entries in the
 * same order as their spinners' names. countries, states and cities are likewise read by spinner
 * position.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.api.model.CountryItem;
import com.teltario.api.model.RegionData;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import core.base.app.api.model.ProfileItem;
import core.base.app.api.model.ProfileOption;

/**
 * The profile form of MyProfileActivity: fills it from the loaded profile and reads the changed
 * fields back. State and city lists are shown for China only; elsewhere the city is typed.
 */
public class ProfileHelper {
    private MyProfileActivity activity;
    private EditText lastName, firstName, nickName, phone, zipCode, city, address;
    private TextView birthday;
    private Spinner gender, country, state, cnCity, education, profession;
    /**
     * Filled by initView from RegionData and indexed by the country spinner's position.
     */
    private List<CountryItem> countries = new ArrayList<CountryItem>();
    /**
     * states is indexed by the state spinner's position. cities belongs to the state last passed
     * to showCities and is indexed by the city spinner's position.
     */
    private ArrayList<HashMap<String, String>> states = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> cities = new ArrayList<HashMap<String, String>>();
    /**
     * Rebuilt by each setData and indexed by the education and profession spinners' positions.
     */
    private final ArrayList<ProfileOption> educations = new ArrayList<ProfileOption>();
    private final ArrayList<ProfileOption> professions = new ArrayList<ProfileOption>();
    /**
     * City value from the last setData, kept so showCities can reselect it when the state list
     * changes.
     */
    private String savedCity = "";
    /**
     * Kept so detachView can dismiss an open dialog before the activity goes away.
     */
    private MyDatePicker datePicker;

    public void attachView(MyProfileActivity activity) {
        this.activity = activity;
    }

    public void detachView() {
        // Only the latest picker can be dismissed, since each birthday tap creates a new one.
        if (datePicker != null) {
            datePicker.dismiss();
        }
        activity = null;
    }

    /**
     * Needs attachView first; every later field read depends on the lookups done here.
     */
    public void initView() {
        lastName = (EditText) activity.findViewById(R.id.last_name);
        firstName = (EditText) activity.findViewById(R.id.first_name);
        nickName = (EditText) activity.findViewById(R.id.nick_name);
        birthday = (TextView) activity.findViewById(R.id.bir);
        gender = (Spinner) activity.findViewById(R.id.gender_spinner);
        country = (Spinner) activity.findViewById(R.id.country_spinner);
        state = (Spinner) activity.findViewById(R.id.cn_state_spinner);
        cnCity = (Spinner) activity.findViewById(R.id.cn_city_spinner);
        phone = (EditText) activity.findViewById(R.id.tel);
        zipCode = (EditText) activity.findViewById(R.id.zip);
        city = (EditText) activity.findViewById(R.id.city);
        address = (EditText) activity.findViewById(R.id.addr);
        education = (Spinner) activity.findViewById(R.id.edu_spinner);
        profession = (Spinner) activity.findViewById(R.id.prof_spinner);

        countries = RegionData.getCountries();
        states = RegionData.getStates();
        gender.setAdapter(adapter(activity.getResources().getStringArray(R.array.gender)));
        country.setAdapter(adapter(RegionData.getCountryNames().toArray(new String[0])));
        state.setAdapter(adapter(RegionData.getStateNames().toArray(new String[0])));
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // CHN shows the state and city spinners; any other country shows the free-text
                // city field instead.
                boolean china = countries.get(position).code.equals("CHN");
                activity.findViewById(R.id.cn_state_spinnerRelativeLayout).setVisibility(china ? View.VISIBLE : View.GONE);
                activity.findViewById(R.id.cn_city_spinnerRelativeLayout).setVisibility(china ? View.VISIBLE : View.GONE);
                activity.findViewById(R.id.cityRelativeLayout).setVisibility(china ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCities(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker = new MyDatePicker(activity);
                // Parses the shown yyyy/MM/dd text back into year, month and day for the picker.
                // Text without exactly three parts, such as an empty field, opens the picker with
                // no preset date.
                String[] date = birthday.getText().toString().split("/");
                if (date.length == 3) {
                    datePicker.datePicker(birthday, Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                } else {
                    datePicker.datePicker(birthday);
                }
            }
        });
        activity.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.saveProfile();
            }
        });
        // Called last, once every widget, adapter and listener is in place.
        activity.reloadProfile();
    }

    /**
     * Rebuilds the city list for the state at that position and selects savedCity by id, else the
     * first city. indexOf gives -1 when there is no match, and Math.max turns that into 0.
     */
    private void showCities(int statePosition) {
        String stateId = states.get(statePosition).get("id");
        cities = RegionData.getCities(stateId);
        cnCity.setAdapter(adapter(RegionData.getCityNames(stateId).toArray(new String[0])));
        cnCity.setSelection(Math.max(0, indexOf(cities, savedCity)));
    }

    /**
     * Every spinner shares this item layout and the platform's drop-down row.
     */
    private ArrayAdapter<String> adapter(String[] names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Linear search on each map's id entry; returns -1 when none matches, a null id included.
     */
    private static int indexOf(ArrayList<HashMap<String, String>> places, String id) {
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).get("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Items are flattened into a map, so a repeated key keeps its last value. Missing keys give
     * null, which setText shows as empty.
     */
    public void setData(ArrayList<ProfileItem> items, ArrayList<ProfileOption> options) {
        HashMap<String, String> profile = new HashMap<String, String>();
        for (ProfileItem item : items) {
            profile.put(item.key, item.value);
        }
        educations.clear();
        professions.clear();
        ArrayList<String> educationNames = new ArrayList<String>(), professionNames = new ArrayList<String>();
        for (ProfileOption option : options) {
            // Any type other than education is treated as a profession.
            boolean isEducation = option.type.equals("education");
            (isEducation ? educations : professions).add(option);
            (isEducation ? educationNames : professionNames).add(option.name);
        }
        education.setAdapter(adapter(educationNames.toArray(new String[0])));
        profession.setAdapter(adapter(professionNames.toArray(new String[0])));
        // An id with no matching option leaves the spinner where the new adapter put it.
        select(education, educations, profile.get("education"));
        select(profession, professions, profile.get("professional"));

        firstName.setText(profile.get("first_name"));
        lastName.setText(profile.get("last_name"));
        nickName.setText(profile.get("nick_name"));
        phone.setText(profile.get("home_voice"));
        zipCode.setText(profile.get("zipcode"));
        address.setText(profile.get("addr1"));
        // title 0 selects the second gender entry, and anything else, null included, selects the
        // first; getModifiedData maps it back the other way.
        gender.setSelection("0".equals(profile.get("title")) ? 1 : 0);
        // The service answers "yyyy-MM-ddT00:00:00"; the form shows "yyyy/MM/dd".
        String date = String.valueOf(profile.get("birthdate")).split("T")[0];
        birthday.setText(date.contains("-") ? date.replace('-', '/') : "");
        // No break, so the last matching code wins; with no match the country spinner keeps its
        // position.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).code.equals(profile.get("country"))) {
                country.setSelection(i);
            }
        }
        // A missing city becomes the text null, which matches no city id, so showCities falls back
        // to the first city.
        savedCity = String.valueOf(profile.get("city"));
        if ("CHN".equals(profile.get("country"))) {
            // showCities is called directly with the new position, so the city list is built for
            // this state without waiting for the listener.
            state.setSelection(Math.max(0, indexOf(states, profile.get("state"))));
            showCities(state.getSelectedItemPosition());
        } else {
            city.setText(savedCity);
        }
    }

    /**
     * Matches like the country loop: the last match wins, and no match leaves the selection as it
     * is.
     */
    private static void select(Spinner spinner, ArrayList<ProfileOption> options, String id) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).id.equals(id)) {
                spinner.setSelection(i);
            }
        }
    }

    /** The form in the member service's field names. */
    public JSONObject getModifiedData() {
        JSONObject data = new JSONObject();
        try {
            // Read first because it decides whether state and city come from the spinners or from
            // the text field.
            String countryCode = countries.get(country.getSelectedItemPosition()).code;
            data.put("first_name", firstName.getText().toString());
            data.put("last_name", lastName.getText().toString());
            data.put("nick_name", nickName.getText().toString());
            data.put("birthdate", birthday.getText().toString());
            data.put("Country", countryCode);
            if (countryCode.equals("CHN")) {
                // Sends ids, not names, for state and city. The keys here are Country and State,
                // while setData reads country and state.
                data.put("State", states.get(state.getSelectedItemPosition()).get("id"));
                data.put("city", cities.get(cnCity.getSelectedItemPosition()).get("id"));
            } else {
                data.put("city", city.getText().toString());
            }
            // A spinner with no entries reports -1, and its key is left out.
            if (education.getSelectedItemPosition() >= 0) {
                data.put("education", educations.get(education.getSelectedItemPosition()).id);
            }
            if (profession.getSelectedItemPosition() >= 0) {
                data.put("professional", professions.get(profession.getSelectedItemPosition()).id);
            }
            data.put("sso_flag", "1");
            data.put("addr1", address.getText().toString());
            data.put("zipcode", zipCode.getText().toString());
            data.put("home_voice", phone.getText().toString());
            // Position 0 sends title 1, the inverse of setData.
            data.put("title", gender.getSelectedItemPosition() == 0 ? "1" : "0");
        } catch (JSONException e) {
            android.util.Log.d("myasus", "<ProfileHelper><getModifiedData> " + e);
        }
        return data;
    }
}
