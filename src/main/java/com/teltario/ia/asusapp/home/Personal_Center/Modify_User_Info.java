/*
 * Lets a signed-in user view and edit their profile fields and send them to the server. When the
 * view is first built, it fills the text fields and the country, province and city spinners from
 * the shared MyGlobalVars.loginData map and attaches listeners. A worker thread then loads the
 * education and profession lists, which are applied on the UI thread. The spinner listeners and
 * the init flag work together so that the stored selections survive the first round of selection
 * callbacks. On submit, checkData copies and checks the inputs, a JSON body is sent on a worker
 * thread, and on success submit_success writes the values back into loginData and saves them.
 */
package com.teltario.ia.asusapp.home.Personal_Center;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an activity whose parent is a TabGroupActivity, because onAttach casts that
 * parent and every toast, dialog, adapter and runOnUiThread call here uses it.
 */
public class Modify_User_Info extends Fragment {
    private EditText e_lastname, e_firstname, e_nickname, e_bir, e_tel, e_zip, e_city, e_addr;
    private RadioGroup r_gender;
    private TextView provinces_text;
    private Button changePWD;
    /**
     * country_spinner and country_china_spinner share one adapter and mirror each other's
     * position; only one of their layouts is visible at a time.
     */
    private Spinner country_spinner, country_china_spinner, provinces_spinner,city_china_spinner,edu_spinner, prof_spinner;
    private Button submit;
    private RelativeLayout country_Layout,country_china_Layout,provinces_Layout;
    /**
     * Country labels in the order of MyGlobalVars.countryCodeArray, so one spinner position
     * indexes both this array and that list.
     */
    private String[] country_list;
    private ArrayAdapter<String> city_china_adapter;
    /**
     * City names for the current province in the current language, index-aligned with
     * city_china_hash.
     */
    private String[] city_china_list;
    /**
     * Built by setFromApi on the worker thread and bound to the spinners by setDataFromApi on the
     * UI thread.
     */
    private String[] edu_list, prof_list;
    /**
     * Copies of the form inputs taken by checkData and reused by the submit handler and
     * submit_success. sex holds the Title code "1" or "0" and defaults to "1".
     */
    private String firstname, lastname, nickname, bir, country, city, zip, addr, tel, sex = "1";
    private String education, professional;
    /**
     * locale is the display name of the configured locale and locale2 its three-letter ISO 639-2
     * language code; together they choose between the tw, cn and en name columns.
     */
    private String locale,locale2;
    private String provinces;
    /**
     * Request body for the update call; it is rebuilt on each submit and read by the worker
     * thread.
     */
    private JSONObject modifyData = new JSONObject();
    /**
     * Each map holds at least the keys id, tw, cn and en as read here, and list order matches
     * spinner positions.
     */
    private ArrayList<HashMap<String,String>> provinces_hash = new ArrayList<HashMap<String,String>>();
    private ArrayList<HashMap<String,String>> city_china_hash = new ArrayList<HashMap<String,String>>();
    /**
     * -1 means no position has been recorded yet. For provinces, -1 makes the province listener
     * fall back to the first province.
     */
    private int country_selection=-1, provinces_selection=-1,city_china_selection=-1,prof_selection=-1,edu_selection=-1;
    /**
     * True from setLocalData until the first city spinner callback. While it is set, listeners
     * keep the prefilled selections instead of taking the positions the spinners report, and the
     * country listeners leave the city text alone.
     */
    private boolean init = false;
    private LoadingProgressDialog loadingDialog;
    /**
     * Kept across onCreateView calls, so the form is built and loaded only once per fragment
     * instance, for example when coming back from the password screen.
     */
    private View fragView;
    /**
     * mContext is the parent TabGroupActivity, used as context and for runOnUiThread; activity is
     * the direct host whose fragment manager runs the password transaction.
     */
    private TabGroupActivity mContext;
    private Activity activity;

    private final String className = Modify_User_Info.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
        super.onAttach(activity);
        this.activity = activity;
        // getActivity() returns the host just passed in, so mContext becomes its parent; a host
        // without a TabGroupActivity parent makes this cast throw.
        mContext = (TabGroupActivity) getActivity().getParent();

        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);

        // Depends on mContext from onAttach, which the fragment lifecycle calls before onCreate.
        loadingDialog = new LoadingProgressDialog(mContext);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);

        // Only the first call builds and loads the view; later calls return the cached view as it
        // is.
        if(fragView == null){
            fragView = inflater.inflate(R.layout.pc_info_modify, container, false);
            // findView must run first because setLocalData and setListener both use the view
            // fields. setLocalData prefills the spinners and sets init before any listener is
            // attached.
            findView(fragView);
            setLocalData();
            setListener();
            loadingDialog.show();
            // Education and profession tables may need a server call, so they are fetched off the
            // UI thread. The spinners are only filled if the fragment is still added when the call
            // returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setFromApi();
                        if(isAdded()) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    setDataFromApi();

                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        if(isAdded()) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, R.string.check_connection, Toast.LENGTH_SHORT).show();
                                    // On failure the user is told to check the connection and the
                                    // tab's back action leaves this screen, since the education
                                    // and profession spinners have no data to show.
                                    MyGlobalVars.tabHomeActivity.onBackPressed();
                                }
                            });
                        }
                        LogTool.FunctionException(className, "onCreateView", e);
                    }
                }
            }).start();
        }

        LogTool.FunctionReturn(className, "onCreateView");
        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        // Sets up the shared action bar each time the screen is shown: drawer icon, no extra
        // buttons, the setting menu slot flagged on, and this screen's title.
        // invalidateOptionsMenu makes Android rebuild the menu so the flag takes effect.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(mContext.getResources().getString(R.string.pc_modify));

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);

        // Hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token belongs to the whole window, so the first-name field's token hides the
        // keyboard whichever field had focus.
        imm.hideSoftInputFromWindow(e_firstname.getWindowToken(), 0);

        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
        super.onPause();
    }

    private void setFromApi() throws Exception {
        LogTool.FunctionInAndOut(className, "setFromApi", LogTool.InAndOut.In);

        // The education and profession tables are fetched only while the shared maps are empty, so
        // they load once and are then reused.
        if (MyGlobalVars.educationCode.size() == 0) {
            MyGlobalVars.Api.getEducation();
        }
        if (MyGlobalVars.professionCode.size() == 0) {
            MyGlobalVars.Api.getProfession();
        }

        // Orders edu_list by numeric code: each key goes to index code minus one, so a key whose
        // code is "3" lands in slot 2. A slot whose number matches no code stays null.
        edu_list = new String[MyGlobalVars.educationCode.size()];
        for (int i = 0; i < MyGlobalVars.educationCode.keySet().toArray().length; i++) {
            for (int j = 0; j < MyGlobalVars.educationCode.keySet().toArray().length; j++) {
                if (Integer.valueOf(MyGlobalVars.educationCode.get(MyGlobalVars.educationCode.keySet().toArray()[j])) - 1 == i) {
                    edu_list[i] = MyGlobalVars.educationCode.keySet().toArray()[j].toString();
                }
            }
        }
        // prof_list is sized by professionCode but filled from the first key of each
        // professionCodeArray entry in list order.
        prof_list = new String[MyGlobalVars.professionCode.size()];
        for (int i = 0; i < MyGlobalVars.professionCode.keySet().toArray().length; i++) {
            prof_list[i] = MyGlobalVars.professionCodeArray.get(i).keySet().toArray()[0].toString();
        }

        LogTool.FunctionInAndOut(className, "setFromApi", LogTool.InAndOut.Out);
    }

    private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findViews", LogTool.InAndOut.In);

        e_lastname = (EditText) v.findViewById(R.id.lastname_edit);
        e_firstname = (EditText) v.findViewById(R.id.firstname_edit);
        e_nickname = (EditText) v.findViewById(R.id.nikename_edit);
        r_gender = (RadioGroup) v.findViewById(R.id.gender_group);
        e_bir = (EditText) v.findViewById(R.id.bir_edit);
        RelativeLayout PWD_Layout = (RelativeLayout) v.findViewById(R.id.pwd_layout);
        changePWD = (Button) v.findViewById(R.id.pwd_text);

        country_Layout = (RelativeLayout) v.findViewById(R.id.country_layout);
        country_spinner = (Spinner) v.findViewById(R.id.country_spinner);

        country_china_Layout = (RelativeLayout) v.findViewById(R.id.country2_layout);
        country_china_spinner = (Spinner) v.findViewById(R.id.country_china_spinner);

        provinces_text = (TextView) v.findViewById(R.id.provinces_text);
        provinces_spinner = (Spinner) v.findViewById(R.id.provinces_spinner);
        provinces_Layout = (RelativeLayout) v.findViewById(R.id.provinces_layout);
        e_city = (EditText) v.findViewById(R.id.city_edit);
        city_china_spinner = (Spinner) v.findViewById(R.id.china_city);

        e_zip = (EditText) v.findViewById(R.id.zipCode_edit);
        e_addr = (EditText) v.findViewById(R.id.addr_edit);
        e_tel = (EditText) v.findViewById(R.id.phone_edit);
        edu_spinner = (Spinner) v.findViewById(R.id.edu_spinner);
        prof_spinner = (Spinner) v.findViewById(R.id.prof_spinner);
        submit = (Button) v.findViewById(R.id.send_button);

        // The change-password row shows only when loginData holds a non-empty Password that is not
        // the literal text "null"; a missing key, an empty value or "null" all hide it.
        if (MyGlobalVars.loginData.get("Password") != null) {
            if (MyGlobalVars.loginData.get("Password").length() == 0 || MyGlobalVars.loginData.get("Password").equals("null")) {
                PWD_Layout.setVisibility(View.GONE);
            } else {
                PWD_Layout.setVisibility(View.VISIBLE);
            }
        } else {
            PWD_Layout.setVisibility(View.GONE);
        }

        LogTool.FunctionInAndOut(className, "findViews", LogTool.InAndOut.Out);
    }

    private void setListener(){
        LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);

        // Pick Birthdate Date
        e_bir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTool.FunctionInAndOut(className, "e_bir.setOnClickListener", LogTool.InAndOut.In);

                // The field holds year/month/day separated by slashes, as written by setLocalData.
                // For "1990/05/12", the numbers 1990, 5 and 12 are passed to the picker. Text that
                // doesn't parse as numbers opens the picker with its own default date instead.
                MyDatePicker myDatePicker = new MyDatePicker(mContext);
                String[] array1 = e_bir.getText().toString().split("/");
                try {
                    myDatePicker.datePicker(e_bir, Integer.valueOf(array1[0]), Integer.valueOf(array1[1]), Integer.valueOf(array1[2]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    myDatePicker.datePicker(e_bir);
                    LogTool.FunctionException(className, "e_bir.setOnClickListener", e);
                }

                LogTool.FunctionInAndOut(className, "e_bir.setOnClickListener", LogTool.InAndOut.Out);
            }
        });

        // Gender Choosing event
        r_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogTool.FunctionInAndOut(className, "r_gender.setOnCheckedChangeListener", LogTool.InAndOut.In);

                // Maps the checked button to the Title code that is sent: woman2 gives "0", and
                // man2 or any other id gives "1".
                switch (checkedId) {
                    case R.id.man2:
                        sex = "1";
                        break;
                    case R.id.woman2:
                        sex = "0";
                        break;
                    default:
                        sex = "1";
                        break;
                }

                LogTool.FunctionInAndOut(className, "r_gender.setOnCheckedChangeListener", LogTool.InAndOut.Out);
            }
        });

        // Country Chooing event
        country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogTool.FunctionInAndOut(className, "country_spinner.setOnItemSelectedListener", LogTool.InAndOut.In);

                // Position 44 switches to the alternate layout, with country_china_spinner plus
                // the province and city spinners. Every other position shows the plain country
                // spinner and the free-text city field.
                country_selection = position;
                if (country_selection == 44) {
                    country_Layout.setVisibility(View.GONE);
                    country_china_Layout.setVisibility(View.VISIBLE);
                    provinces_text.setVisibility(View.VISIBLE);
                    provinces_Layout.setVisibility(View.VISIBLE);
                    e_city.setVisibility(View.GONE);
                    provinces_spinner.setVisibility(View.VISIBLE);
                    city_china_spinner.setVisibility(View.VISIBLE);
                    // Copies the position into the other country spinner, which shares the
                    // adapter, so both show the same country.
                    country_china_spinner.setSelection(country_selection);
                } else {
                    country_china_Layout.setVisibility(View.GONE);
                    provinces_text.setVisibility(View.GONE);
                    provinces_spinner.setVisibility(View.GONE);
                    country_Layout.setVisibility(View.VISIBLE);
                    provinces_spinner.setVisibility(View.GONE);
                    city_china_spinner.setVisibility(View.GONE);
                    e_city.setVisibility(View.VISIBLE);
                    country_spinner.setSelection(country_selection);
                    // After the prefill phase, choosing another country clears the city text so
                    // the previous value isn't sent. During prefill the stored city stays.
                    if (!init)
                        e_city.setText("");
                }

                LogTool.FunctionInAndOut(className, "country_spinner.setOnItemSelectedListener", LogTool.InAndOut.Out);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Same switching as the country_spinner listener, for the spinner shown in the alternate
        // layout. Choosing a position other than 44 here switches back and sets country_spinner to
        // that position.
        country_china_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogTool.FunctionInAndOut(className, "country_china_spinner.setOnItemSelectedListener", LogTool.InAndOut.In);

                country_selection = position;
                if (country_selection == 44) {
                    country_Layout.setVisibility(View.GONE);
                    country_china_Layout.setVisibility(View.VISIBLE);
                    provinces_text.setVisibility(View.VISIBLE);
                    provinces_Layout.setVisibility(View.VISIBLE);
                    e_city.setVisibility(View.GONE);
                    city_china_spinner.setVisibility(View.VISIBLE);
                    provinces_spinner.setVisibility(View.VISIBLE);
                    country_china_spinner.setSelection(country_selection);
                } else {
                    country_china_Layout.setVisibility(View.GONE);
                    provinces_text.setVisibility(View.GONE);
                    provinces_spinner.setVisibility(View.GONE);
                    country_Layout.setVisibility(View.VISIBLE);
                    city_china_spinner.setVisibility(View.GONE);
                    provinces_spinner.setVisibility(View.GONE);
                    e_city.setVisibility(View.VISIBLE);
                    country_spinner.setSelection(country_selection);
                    if (!init)
                        e_city.setText("");
                }

                LogTool.FunctionInAndOut(className, "country_china_spinner.setOnItemSelectedListener", LogTool.InAndOut.Out);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // CN Provinces Choosing event
        provinces_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogTool.FunctionInAndOut(className, "provinces_spinner.setOnItemSelectedListener", LogTool.InAndOut.In);

                // provinces_selection is -1 when no State was stored. The first callback then
                // selects province 0 and loads its cities. A stored State that matched the third
                // province would take the else branch instead, with index 2.
                if (provinces_selection == -1) {
                    provinces_selection = 0;
                    provinces_spinner.setSelection(provinces_selection);
                    city_china_hash = MyGlobalVars.Api.getCNcity(provinces_hash.get(0).get("id"));
                    city_china_list = new String[city_china_hash.size()];
                    for (int j = 0; j < city_china_hash.size(); j++) {
                        // Language code zho picks Chinese names: the tw column when the locale's
                        // display name contains 台灣, otherwise cn. Any other language uses en.
                        if (locale2.equals("zho")) {
                            if (locale.contains("台灣")) {
                                city_china_list[j] = city_china_hash.get(j).get("tw");
                            } else {
                                city_china_list[j] = city_china_hash.get(j).get("cn");
                            }
                        } else {
                            city_china_list[j] = city_china_hash.get(j).get("en");
                        }
                    }

                    city_china_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, city_china_list);
                    city_china_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    city_china_spinner.setAdapter(city_china_adapter);
                    city_china_spinner.setSelection(0);
                } else {
                    // During prefill the stored province index overrides the position the spinner
                    // reports; afterwards the reported position becomes the selection.
                    if (init) {
                        provinces_spinner.setSelection(provinces_selection);
                    } else {
                        provinces_selection = position;
                        provinces_spinner.setSelection(provinces_selection);
                    }
                    // Loading the chosen province's cities and binding a new adapter resets the
                    // city spinner to its first entry.
                    city_china_hash = MyGlobalVars.Api.getCNcity(provinces_hash.get(provinces_selection).get("id"));
                    city_china_list = new String[city_china_hash.size()];
                    for (int j = 0; j < city_china_hash.size(); j++) {
                        if (locale2.equals("zho")) {
                            if (locale.contains("台灣")) {
                                city_china_list[j] = city_china_hash.get(j).get("tw");
                            } else {
                                city_china_list[j] = city_china_hash.get(j).get("cn");
                            }
                        } else {
                            city_china_list[j] = city_china_hash.get(j).get("en");
                        }
                    }

                    city_china_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, city_china_list);
                    city_china_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    city_china_spinner.setAdapter(city_china_adapter);
                    city_china_spinner.setSelection(0);
                }

                LogTool.FunctionInAndOut(className, "provinces_spinner.setOnItemSelectedListener", LogTool.InAndOut.Out);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        city_china_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogTool.FunctionInAndOut(className, "city_china_spinner.setOnItemSelectedListener", LogTool.InAndOut.In);

                // During prefill, a stored city index overrides the reported position. Any
                // callback here then clears init, which ends the prefill phase for all the
                // listeners.
                if (init && city_china_selection != -1) {
                    city_china_spinner.setSelection(city_china_selection);
                } else {
                    city_china_selection = position;
                    city_china_spinner.setSelection(city_china_selection);
                }
                init = false;

                LogTool.FunctionInAndOut(className, "city_china_spinner.setOnItemSelectedListener", LogTool.InAndOut.Out);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Education Choosing event
        edu_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogTool.FunctionInAndOut(className, "edu_spinner.setOnItemSelectedListener", LogTool.InAndOut.In);

                // Only the position is kept; the education code is looked up from
                // educationCodeArray at submit time.
                edu_selection = position;

                LogTool.FunctionInAndOut(className, "edu_spinner.setOnItemSelectedListener", LogTool.InAndOut.Out);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Professional Choosing
        prof_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogTool.FunctionInAndOut(className, "prof_spinner.setOnItemSelectedListener", LogTool.InAndOut.In);

                prof_selection = position;

                LogTool.FunctionInAndOut(className, "prof_spinner.setOnItemSelectedListener", LogTool.InAndOut.Out);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Submit Button
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTool.FunctionInAndOut(className, "submit.setOnClickListener", LogTool.InAndOut.In);

                // checkData also copies the text fields into the string fields used below and in
                // submit_success.
                if (checkData()) {
                    // Turns positions into codes: the label at country_selection is looked up in
                    // countryCode, and the first value of the educationCodeArray and
                    // professionCodeArray entries at the chosen positions gives the education and
                    // profession codes.
                    country = MyGlobalVars.countryCode.get(country_list[country_selection]);
                    education = MyGlobalVars.educationCodeArray.get(edu_selection).values().toArray()[0].toString();
                    professional = MyGlobalVars.professionCodeArray.get(prof_selection).values().toArray()[0].toString();

                    modifyData = new JSONObject();
                    try {
                        modifyData.put("first_name", firstname);
                        modifyData.put("last_name", lastname);
                        modifyData.put("nick_name", nickname);
                        modifyData.put("birthdate", bir);
                        modifyData.put("Country", country);
                        // For any position other than 44, the free-text city is sent with an empty
                        // State. At 44, State and city carry ids from the province and city tables
                        // at the current selections.
                        if (country_selection != 44) {
                            modifyData.put("State", "");
                            modifyData.put("city", city);
                        } else {
                            modifyData.put("State", provinces_hash.get(provinces_selection).get("id"));
                            modifyData.put("city", city_china_hash.get(city_china_selection).get("id"));
                        }
                        modifyData.put("education", education);
                        modifyData.put("professional", professional);
                        modifyData.put("sso_flag", "1");
                        modifyData.put("addr1", addr);
                        modifyData.put("zipcode", zip);
                        modifyData.put("home_voice", tel);
                        modifyData.put("title", sex);
                        modifyData.put("Ticket", MyGlobalVars.loginData.get("Ticket"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    loadingDialog.show();

                    // The update call runs off the UI thread. Success and failure feedback is
                    // posted back through runOnUiThread and skipped if the fragment is no longer
                    // added.
                    Thread initThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MyGlobalVars.Api.updateCustomerinfo(modifyData);
                                if(isAdded()) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            Toast.makeText(mContext, R.string.setting_success, Toast.LENGTH_SHORT).show();
                                            // Local login data changes only after the server call
                                            // returns without throwing.
                                            submit_success();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingDialog.dismiss();

                                if(isAdded()) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the form keeps its contents, so the user
                                            // can submit again.
                                            Toast.makeText(mContext, R.string.setting_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                LogTool.FunctionException(className, "submit.setOnClickListener", e);
                            }
                        }
                    });
                    initThread.start();


                    LogTool.FunctionInAndOut(className, "submit.setOnClickListener", LogTool.InAndOut.Out);
                }
            }
        });

        // Change Password
        changePWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTool.FunctionInAndOut(className, "changePWD.setOnClickListener", LogTool.InAndOut.In);

                // Replaces this fragment in frame_container and adds the transaction to the back
                // stack, so Back returns here; the cached fragView then shows the form again
                // without reloading.
                Fragment changePwdFragment = new Change_Pwd();
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, changePwdFragment, "Change_Pwd");
                ft.addToBackStack(null);
                ft.commit();

                LogTool.FunctionInAndOut(className, "changePWD.setOnClickListener", LogTool.InAndOut.Out);
            }
        });

        LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
    }

    /**
     * Runs on the UI thread after setFromApi has filled edu_list and prof_list. Binds the lists to
     * the spinners, then selects the stored Education and Professional codes by matching the first
     * value of each educationCodeArray or professionCodeArray entry. An empty stored code selects
     * position 0.
     */
    private void setDataFromApi() {
        LogTool.FunctionInAndOut(className, "setDataFromApi", LogTool.InAndOut.In);

        // education adapter
        ArrayAdapter<String> edu_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, edu_list);
        edu_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edu_spinner.setAdapter(edu_adapter);
        // professional adapter
        ArrayAdapter<String> prof_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, prof_list);
        prof_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prof_spinner.setAdapter(prof_adapter);

        education = MyGlobalVars.loginData.get("Education");
        if (education.equals("")) {
            edu_selection = 0;
            edu_spinner.setSelection(0);
        } else {
            // The loop doesn't stop at a match, so if a code appears twice the last matching index
            // is selected.
            for (int i = 0; i < MyGlobalVars.educationCodeArray.size(); i++) {
                if (MyGlobalVars.educationCodeArray.get(i).values().toArray()[0].equals(education)) {
                    edu_selection = i;
                    edu_spinner.setSelection(edu_selection);
                }
            }
        }
        professional = MyGlobalVars.loginData.get("Professional");
        if (professional.equals("")) {
            prof_selection = 0;
            prof_spinner.setSelection(0);
        } else {
            for (int i = 0; i < MyGlobalVars.professionCodeArray.size(); i++) {
                if (MyGlobalVars.professionCodeArray.get(i).values().toArray()[0].equals(professional)) {
                    prof_selection = i;
                    prof_spinner.setSelection(prof_selection);
                }
            }
        }

        LogTool.FunctionInAndOut(className, "setDataFromApi", LogTool.InAndOut.Out);
    }

    // Fill the form from the stored login data
    private void setLocalData() {
        LogTool.FunctionInAndOut(className, "setLocalData", LogTool.InAndOut.In);

        // Starts the prefill phase. The spinner listeners check init to keep the selections made
        // here and in searchSpinnerSelection.
        init = true;
        // display name of the current locale
        locale = getResources().getConfiguration().locale.getDisplayName();
        // for example, the locale2 of English is "eng"
        locale2 = Locale.getDefault().getISO3Language();

        // Loads the country table only if the shared list is still empty.
        if (MyGlobalVars.countryCodeArray.size() == 0) {
            MyGlobalVars.Api.getCountryCode();
        }
        // The key of each entry's single pair is the label shown in the spinner;
        // searchSpinnerSelection compares the value with the stored Country code.
        country_list = new String[MyGlobalVars.countryCodeArray.size()];
        for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++)
            country_list[i] = MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString();

        // When loginData is empty, only the country labels are prepared and the form stays blank.
        if(MyGlobalVars.loginData.size() >= 1) {
            // Loads the province table and the first province's cities, so the city spinner has
            // entries even when no stored province matches.
            provinces_hash = MyGlobalVars.Api.getCNstate();
            String[] provinces_list = new String[provinces_hash.size()];
            city_china_hash = MyGlobalVars.Api.getCNcity(provinces_hash.get(0).get("id"));
            city_china_list = new String[city_china_hash.size()];
            for (int i = 0; i < provinces_hash.size(); i++) {
                if (locale2.equals("zho")) {
                    if (locale.contains("台灣")) {
                        provinces_list[i] = provinces_hash.get(i).get("tw");
                    } else {
                        provinces_list[i] = provinces_hash.get(i).get("cn");
                    }
                } else {
                    provinces_list[i] = provinces_hash.get(i).get("en");
                }
                // First-province pass: records province 0 as the current selection and fills
                // city_china_list with that province's city names.
                if (i == 0) {
                    provinces_selection = 0;
                    provinces_spinner.setSelection(0);
                    for (int j = 0; j < city_china_hash.size(); j++) {
                        if (locale2.equals("zho")) {
                            if (locale.contains("台灣")) {
                                city_china_list[j] = city_china_hash.get(j).get("tw");
                            } else {
                                city_china_list[j] = city_china_hash.get(j).get("cn");
                            }
                        } else {
                            city_china_list[j] = city_china_hash.get(j).get("en");
                        }
                    }
                    for (int j = 0; j < city_china_hash.size(); j++) {
                        if (city_china_hash.get(j).get("id").equals(MyGlobalVars.loginData.get("City"))) {
                            city_china_selection = 0;
                            city_china_spinner.setSelection(0);
                            break;
                        }
                    }
                }
            }

            e_lastname.setText(MyGlobalVars.loginData.get("LastName"));
            e_firstname.setText(MyGlobalVars.loginData.get("FirstName"));
            e_nickname.setText(MyGlobalVars.loginData.get("NickName"));
            // The stored City fills the free-text field in every case. In the alternate layout
            // that field is hidden and the city spinner is used instead.
            e_city.setText(MyGlobalVars.loginData.get("City"));
            e_zip.setText(MyGlobalVars.loginData.get("Zipcode"));
            e_tel.setText(MyGlobalVars.loginData.get("Phone"));
            e_addr.setText(MyGlobalVars.loginData.get("Addr1"));

            // Title "0" checks woman2 and any other value checks man2. The gender listener isn't
            // attached yet at this point, so sex is set directly alongside.
            if (MyGlobalVars.loginData.get("Title").equals("0")) { // Female
                sex = "0";
                r_gender.check(R.id.woman2);
            } else { // Male
                sex = "1";
                r_gender.check(R.id.man2);
            }

            // The stored Birthdate is split at T and then at dashes, so "1990-05-12T00:00:00"
            // becomes "1990/05/12", the form the date picker handler parses.
            String[] array = MyGlobalVars.loginData.get("Birthdate").split("T");
            String[] array1 = array[0].split("-");
            e_bir.setText(array1[0] + "/" + array1[1] + "/" + array1[2]);

            city_china_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, city_china_list);
            city_china_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            city_china_spinner.setAdapter(city_china_adapter);

            // country adapter
            ArrayAdapter<String> country_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, country_list);
            country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            country_spinner.setAdapter(country_adapter);
            country_china_spinner.setAdapter(country_adapter);

            ArrayAdapter<String> provinces_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, provinces_list);
            provinces_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            provinces_spinner.setAdapter(provinces_adapter);

            // A stored country code of CHN selects the alternate layout. The province whose id
            // equals the stored State is selected, its cities are loaded, and the stored City id
            // picks the city position.
            if (MyGlobalVars.loginData.get("Country").equals("CHN")) {
                country_Layout.setVisibility(View.GONE);
                country_china_Layout.setVisibility(View.VISIBLE);
                provinces_text.setVisibility(View.VISIBLE);
                provinces_Layout.setVisibility(View.VISIBLE);
                e_city.setVisibility(View.GONE);
                city_china_spinner.setVisibility(View.VISIBLE);
                provinces_spinner.setVisibility(View.VISIBLE);
                for (int i = 0; i < provinces_hash.size(); i++) {
                    if (provinces_hash.get(i).get("id").equals(MyGlobalVars.loginData.get("State"))) {
                        provinces_selection = i;
                        provinces_spinner.setSelection(i);
                        city_china_hash = MyGlobalVars.Api.getCNcity(provinces_hash.get(i).get("id"));
                        city_china_list = new String[city_china_hash.size()];
                        for (int j = 0; j < city_china_hash.size(); j++) {
                            if (locale2.equals("zho")) {
                                if (locale.contains("台灣")) {
                                    city_china_list[j] = city_china_hash.get(j).get("tw");
                                } else {
                                    city_china_list[j] = city_china_hash.get(j).get("cn");
                                }
                            } else {
                                city_china_list[j] = city_china_hash.get(j).get("en");
                            }
                        }
                        for (int j = 0; j < city_china_hash.size(); j++) {
                            if (city_china_hash.get(j).get("id").equals(MyGlobalVars.loginData.get("City"))) {
                                city_china_selection = j;
                                city_china_spinner.setSelection(j);
                                break;
                            }
                        }
                        // The adapter is created after the city search, so the selection is
                        // applied again once the new list is bound.
                        city_china_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, city_china_list);
                        city_china_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        city_china_spinner.setAdapter(city_china_adapter);
                        city_china_spinner.setSelection(city_china_selection);
                        break;
                    }
                }
            } else {
                country_china_Layout.setVisibility(View.GONE);
                provinces_text.setVisibility(View.GONE);
                provinces_Layout.setVisibility(View.GONE);
                provinces_spinner.setVisibility(View.GONE);
                country_Layout.setVisibility(View.VISIBLE);
                city_china_spinner.setVisibility(View.GONE);
                e_city.setVisibility(View.VISIBLE);
            }
            // Runs after every adapter is bound, so the positions it selects refer to the final
            // lists.
            searchSpinnerSelection();
        }

        LogTool.FunctionInAndOut(className, "setLocalData", LogTool.InAndOut.Out);
    }

    /**
     * Selects the country whose countryCodeArray value equals the stored Country, in the spinner
     * that is visible for it; an empty code selects position 0. The stored State id then picks the
     * province, or leaves provinces_selection at -1 when State is empty. The stored City id picks
     * a position among that province's cities.
     */
    private void searchSpinnerSelection() {
        LogTool.FunctionInAndOut(className, "searchSpinnerSelection", LogTool.InAndOut.In);

        country = MyGlobalVars.loginData.get("Country");
        if (country.equals("")) {
            country_selection = 0;
            country_Layout.setVisibility(View.VISIBLE);
            country_spinner.setSelection(0);
        } else {
            // There is no break, so the last matching entry wins.
            for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++) {
                if (MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].equals(country)) {
                    country_selection = i;
                    if (country_selection == 44) {
                        country_Layout.setVisibility(View.GONE);
                        country_china_Layout.setVisibility(View.VISIBLE);
                        provinces_Layout.setVisibility(View.VISIBLE);
                        provinces_spinner.setVisibility(View.VISIBLE);
                        country_china_spinner.setSelection(country_selection);
                    } else {
                        country_Layout.setVisibility(View.VISIBLE);
                        country_china_Layout.setVisibility(View.GONE);
                        provinces_Layout.setVisibility(View.GONE);
                        provinces_spinner.setVisibility(View.GONE);
                        country_spinner.setSelection(country_selection);
                    }
                }
            }
        }

        provinces = MyGlobalVars.loginData.get("State");
        if (provinces.equals("")) {
            // -1 lets the province listener fall back to province 0 when its first callback
            // arrives.
            provinces_selection = -1;
            provinces_spinner.setSelection(0);
        } else {
            for (int i = 0; i < provinces_hash.size(); i++) {
                if (provinces_hash.get(i).get("id").equals(provinces)) {
                    provinces_selection = i;
                    provinces_spinner.setSelection(i);
                }
            }
        }

        city = MyGlobalVars.loginData.get("City");

        // Cities are looked up only when a State is stored. If no province id matched, the index
        // set earlier in setLocalData is used.
        if (!provinces.equals("")) {
            city_china_hash = MyGlobalVars.Api.getCNcity(provinces_hash.get(provinces_selection).get("id"));
            city_china_list = new String[city_china_hash.size()];
            for (int j = 0; j < city_china_hash.size(); j++) {
                if (locale2.equals("zho")) {
                    if (locale.contains("台灣")) {
                        city_china_list[j] = city_china_hash.get(j).get("tw");
                    } else {
                        city_china_list[j] = city_china_hash.get(j).get("cn");
                    }
                } else {
                    city_china_list[j] = city_china_hash.get(j).get("en");
                }
            }
            for (int i = 0; i < city_china_hash.size(); i++) {
                if (city_china_hash.get(i).get("id").equals(city)) {
                    city_china_selection = i;
                    city_china_spinner.setSelection(i);
                }
            }
        }

        LogTool.FunctionInAndOut(className, "searchSpinnerSelection", LogTool.InAndOut.Out);
    }

    /**
     * Copies every text field into the string fields, then requires first name, last name,
     * nickname and a chosen country, in that order. The first one missing shows its message and
     * returns false; birthdate, phone, zip code and address are not checked. A blank first name
     * together with a blank nickname reports only the first-name message.
     */
    private boolean checkData() {
        LogTool.FunctionInAndOut(className, "checkData", LogTool.InAndOut.In);

        lastname = e_lastname.getText().toString();
        firstname = e_firstname.getText().toString();
        nickname = e_nickname.getText().toString();
        bir = e_bir.getText().toString();
        tel = e_tel.getText().toString();
        zip = e_zip.getText().toString();
        city = e_city.getText().toString();
        addr = e_addr.getText().toString();
        if (firstname == null || firstname.equals("")) {
            Toast.makeText(mContext, R.string.setting_modify_2, Toast.LENGTH_SHORT).show();

            LogTool.FunctionReturn(className, "checkData", 0);
            return false;
        } else if (lastname == null || lastname.equals("")) {
            Toast.makeText(mContext, R.string.setting_modify_1, Toast.LENGTH_SHORT).show();

            LogTool.FunctionReturn(className, "checkData", 1);
            return false;
        } else if (nickname == null || nickname.equals("")) {
            Toast.makeText(mContext, R.string.setting_modify_3, Toast.LENGTH_SHORT).show();

            LogTool.FunctionReturn(className, "checkData", 2);
            return false;
        } else if (country_selection == -1) {
            Toast.makeText(mContext, R.string.setting_modify_5, Toast.LENGTH_SHORT).show();

            LogTool.FunctionReturn(className, "checkData", 3);
            return false;
        }

        LogTool.FunctionReturn(className, "checkData", 4);
        return true;
    }

    /**
     * Called on the UI thread after a successful update. Copies the sent values into loginData,
     * shows the new nickname as the action bar subtitle, and persists the map through
     * saveLoginData.
     */
    private void submit_success() {
        LogTool.FunctionInAndOut(className, "submit_success", LogTool.InAndOut.In);

        MyGlobalVars.loginData.put("FirstName", firstname);
        MyGlobalVars.loginData.put("LastName", lastname);
        MyGlobalVars.loginData.put("NickName", nickname);
        MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData.get("NickName"));
        // Birthdate goes back to dashed form with a fixed time suffix: "1990/05/12" becomes
        // "1990-05-12T0:00+8:00", which setLocalData later splits at T.
        String b = bir.replaceAll("/", "-");
        b += "T0:00+8:00";
        MyGlobalVars.loginData.put("Birthdate", b);
        MyGlobalVars.loginData.put("Title", sex);
        MyGlobalVars.loginData.put("Country", country);
        MyGlobalVars.loginData.put("Zipcode", zip);
        MyGlobalVars.loginData.put("Phone", tel);
        MyGlobalVars.loginData.put("Addr1", addr);
        MyGlobalVars.loginData.put("Education", education);
        MyGlobalVars.loginData.put("Professional", professional);
        // Uses the same branch as the submit body: the free-text city with an empty State, or the
        // province and city ids from the current selections at position 44.
        if (country_selection != 44) {
            MyGlobalVars.loginData.put("City", city);
            MyGlobalVars.loginData.put("State", "");
        }else{
            MyGlobalVars.loginData.put("State",provinces_hash.get(provinces_selection).get("id"));
            MyGlobalVars.loginData.put("City",city_china_hash.get(city_china_selection).get("id"));
        }

        MyGlobalVars.mMain.saveLoginData();

        LogTool.FunctionInAndOut(className, "submit_success", LogTool.InAndOut.Out);
    }
}
