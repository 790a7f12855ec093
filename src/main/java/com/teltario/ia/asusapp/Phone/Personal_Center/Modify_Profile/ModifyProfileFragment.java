/*
 * Shows an edit form for the signed-in user's profile, fills it from the shared login map in
 * MyGlobalVars, and sends the edited values back through the API. onCreateView first wires every
 * view and listener in findView, then fills the country, state and city spinners and the text
 * fields in setLocalData on the calling thread. It then loads the education and profession lists
 * on a worker thread (setFromApi) and binds them on the UI thread (setDataFromApi). The spinner
 * listeners mirror positions into the *_selection fields, and the init flag tells the first
 * population apart from later user changes. On submit, checkData validates, a JSON body is posted
 * off the UI thread, and submit_success writes the same values back into loginData and saves it.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Modify_Profile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneLiveChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import static com.teltario.ia.asusapp.MainActivity.menu_setting;
import static com.teltario.ia.asusapp.UIComponent.LogTool.FunctionException;
import static com.teltario.ia.asusapp.UIComponent.LogTool.FunctionInAndOut;
import static com.teltario.ia.asusapp.UIComponent.LogTool.FunctionReturn;
import static com.teltario.ia.asusapp.UIComponent.LogTool.Message;

public class ModifyProfileFragment extends Fragment {

    /**
     * Tag passed to every LogTool call so log lines can be traced to this fragment.
     */
    private final String className = ModifyProfileFragment.class.getSimpleName();
    /**
     * Parent of the hosting activity, cast to the tab group activity; it serves as the Context for
     * toasts, resources, adapters and runOnUiThread.
     */
    private TabGroupActivity mContext;
    private Spinner prof_spin, edu_spin, country_spin, cn_city_spin, cn_state_spin;
    private RelativeLayout cn_state_spinRel, cn_city_spinRel, e_cityRel;
    private EditText e_firstname, e_lastname, e_nickname, e_addr, e_bir, e_city, e_tel, e_zip;
    private RadioGroup gender_RbtnGroup;
    /**
     * Filled by checkData from the text fields and by the submit handler (country, education,
     * professional), then read again by submit_success. sex starts as "1" and the radio listener
     * sets it to "0" for the female button.
     */
    private String tel, zip, city, addr, firstname, lastname, nickname, sex = "1", bir, country, education, professional;
    /**
     * Rebuilt on every submit before the worker thread that posts it is started.
     */
    private JSONObject modifyData = new JSONObject();
    /**
     * Spinner labels. country_list and prof_list follow the order of the matching MyGlobalVars
     * arrays, so a spinner position indexes those arrays directly; edu_list is ordered by code
     * value (see setFromApi).
     */
    private String[] edu_list, prof_list, country_list, cn_city_list;
    private ArrayAdapter<String> cn_city_adapter;
    /**
     * Each entry is a map with "id", "tw", "cn" and "en" keys; the id is stored and sent, and one
     * of the other three is shown.
     */
    private ArrayList<HashMap<String, String>> cn_state_hash = new ArrayList<>();
    /**
     * Replaced every time the chosen state changes, so its indices always match the labels
     * currently in the city spinner.
     */
    private ArrayList<HashMap<String, String>> cn_city_hash = new ArrayList<>();
    /**
     * locale is the display name of the resource locale and locale2 the ISO 639-2 code of the
     * default locale. Together they pick the label column: "zho" plus a display name containing
     * the literal checked in the code gives "tw", any other "zho" gives "cn", and anything else
     * gives "en".
     */
    private String locale, locale2;
    private MyDatePicker myDatePicker;
    /**
     * Current spinner positions, where -1 means nothing chosen. The listeners keep them current,
     * and submit uses them to index the label lists and code arrays.
     */
    private int country_selection = -1,
            cn_state_selection = -1,
            cn_city_selection = -1,
            edu_selection = -1,
            prof_selection = -1;
    private LoadingProgressDialog loadingDialog;
    /**
     * Set by setLocalData and cleared by the first state spinner callback. While it is true the
     * country listener keeps the loaded city text, and the state listener keeps the city selection
     * found during loading instead of resetting it to 0.
     */
    private boolean init = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunctionInAndOut(className, "onCreate", InAndOut.In);
        // getActivity() is itself nested inside a tab group activity, so the outer activity is
        // taken here once and reused for all later UI work.
        mContext = (TabGroupActivity) getActivity().getParent();
        FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FunctionInAndOut(className, "onCreateView", InAndOut.In);
        View v = inflater.inflate(R.layout.pc_info_modify, container, false);
        // findView must come first: it creates loadingDialog and assigns every view that
        // setLocalData writes into.
        findView(v);
        setLocalData();
        loadingDialog.show();
        // setFromApi may call the API, and a failure is reported to the user as a connection
        // problem, so it runs off the UI thread while the loading dialog is shown.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setFromApi();
                    // Skips the UI update if the fragment was detached while the lists were
                    // loading, since getResources and the views would no longer belong to a live
                    // screen.
                    if (isAdded()) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Binding adapters touches views, so it must run on the UI thread
                                // after setFromApi has filled edu_list and prof_list.
                                setDataFromApi();
                                loadingDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FunctionException(className, "onCreateView", e);
                    // On any failure the dialog is closed, a connection toast is shown, and the
                    // home tab's back action leaves this screen because the form cannot be
                    // completed without the lists.
                    loadingDialog.dismiss();
                    if (isAdded()) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                                MyGlobalVars.tabphoneHome.onBackPressed();
                            }
                        });
                    }
                }
            }
        });
        initThread.start();
        FunctionReturn(className, "onCreateView");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionInAndOut(className, "onResume", InAndOut.In);
        // Inside the live chat tab the drawer toggle indicator is turned off; in every other
        // parent it is turned on.
        if (mContext.getLocalClassName().contains(TabPhoneLiveChat.class.getSimpleName())) {
            MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
        // Resets the shared action bar for this screen: the drawer stays unlocked, all buttons are
        // hidden, only the setting entry is flagged on, and invalidateOptionsMenu makes the main
        // activity rebuild its menu with that flag.
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(mContext.getResources().getString(R.string.pc_modify));
        FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        FunctionInAndOut(className, "<onStart>", InAndOut.In);
        ((MyGlobalVars) getActivity().getApplicationContext()).setGATrack("ProfileUpdate");
        FunctionInAndOut(className, "<onStart>", InAndOut.Out);
    }

    @Override
    public void onPause() {
        FunctionInAndOut(className, "onPause", InAndOut.In);
        // Hides the soft keyboard before the screen goes away; the first name field's token
        // identifies the window, and any view in this form would work the same.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(e_firstname.getWindowToken(), 0);
        FunctionInAndOut(className, "onPause", InAndOut.Out);
        super.onPause();
    }

    @Override
    public void onStop() {
        FunctionInAndOut(className, "onStop", InAndOut.In);
        // Closes a birthday picker that is still open so its dialog does not outlive the screen;
        // myDatePicker stays null until the birthday field is first tapped.
        if (null != myDatePicker) {
            myDatePicker.dismiss();
        }
        FunctionInAndOut(className, "onStop", InAndOut.Out);
        super.onStop();
    }

    private OnFocusChangeListener birChange;

    /**
     * Copies every text field into its string field first, so submit and submit_success work with
     * the same snapshot. Then it checks, in order, first name, last name, nickname and country;
     * the first one missing shows its own toast and the method returns false. Birthday, phone,
     * zip, city and address may be empty. The number passed to FunctionReturn logs which branch
     * was taken (0 to 4).
     */
    private boolean checkData() {
        boolean valid = false;
        FunctionInAndOut(className, "checkData", InAndOut.In);
        firstname = e_firstname.getText().toString();
        lastname = e_lastname.getText().toString();
        nickname = e_nickname.getText().toString();
        bir = e_bir.getText().toString();
        tel = e_tel.getText().toString();
        zip = e_zip.getText().toString();
        city = e_city.getText().toString();
        addr = e_addr.getText().toString();
        if (firstname == null || firstname.equals("")) {
            Toast.makeText(mContext, R.string.setting_modify_2, Toast.LENGTH_SHORT).show();
            FunctionReturn(className, "checkData", 0);
        } else if (lastname == null || lastname.equals("")) {
            Toast.makeText(mContext, R.string.setting_modify_1, Toast.LENGTH_SHORT).show();
            FunctionReturn(className, "checkData", 1);
        } else if (nickname == null || nickname.equals("")) {
            Toast.makeText(mContext, R.string.setting_modify_3, Toast.LENGTH_SHORT).show();
            FunctionReturn(className, "checkData", 2);
        } else if (country_selection == -1) {
            Toast.makeText(mContext, R.string.setting_modify_5, Toast.LENGTH_SHORT).show();
            FunctionReturn(className, "checkData", 3);
        } else {
            valid = true;
            FunctionReturn(className, "checkData", 4);
        }
        return valid;
    }

    /**
     * Logged under the name "setInit".
     */
    private void setLocalData() {
        FunctionInAndOut(className, "setInit", InAndOut.In);
        // Set before any spinner is touched, so that the listener callbacks caused by the
        // population below are treated as initial loading rather than user edits.
        init = true;
        locale = getResources().getConfiguration().locale.getDisplayName();
        locale2 = Locale.getDefault().getISO3Language();
        // Fetches the country table on the calling thread (the UI thread here) only when the
        // shared cache is still empty.
        if (MyGlobalVars.countryCodeArray.size() == 0) {
            MyGlobalVars.Api.getCountryCode();
        }
        country_list = new String[MyGlobalVars.countryCodeArray.size()];
        for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++) {
            // Each countryCodeArray entry is a single-entry map from display label to country
            // code; the label becomes the spinner text, and the code is matched later in
            // searchSpinnerSelection.
            country_list[i] = MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString();
        }
        // Everything below, including setting all three address spinner adapters, runs only when
        // login data exists; otherwise the form stays empty.
        if (MyGlobalVars.loginData.size() >= 1) {
            // Loads all states, then the cities of the first state as the default city list; this
            // requires at least one state to be returned.
            cn_state_hash = MyGlobalVars.Api.getCNstate();
            String[] cn_state_list = new String[cn_state_hash.size()];
            ArrayList<String> cn_state_arraylist = new ArrayList<>();
            cn_city_hash = MyGlobalVars.Api.getCNcity(cn_state_hash.get(0).get("id"));
            cn_city_list = new String[cn_city_hash.size()];
            for (int i = 0; i < cn_state_hash.size(); i++) {
                if (locale2.equals("zho")) {
                    if (locale.contains("台灣")) {
                        cn_state_arraylist.add(cn_state_hash.get(i).get("tw"));
                        cn_state_list[i] = cn_state_hash.get(i).get("tw");
                    } else {
                        cn_state_arraylist.add(cn_state_hash.get(i).get("cn"));
                        cn_state_list[i] = cn_state_hash.get(i).get("cn");
                    }
                } else {
                    cn_state_arraylist.add(cn_state_hash.get(i).get("en"));
                    cn_state_list[i] = cn_state_hash.get(i).get("en");
                }
                // While the first state is handled, the default city labels are also built in the
                // same locale column, and the login city is located by id among the first state's
                // cities.
                if (i == 0) {
                    cn_state_selection = 0;
                    cn_state_spin.setSelection(0);

                    for (int k = 0; k < cn_city_hash.size(); k++) {
                        if (locale2.equals("zho")) {
                            if (locale.contains("台灣")) {
                                cn_city_list[k] = cn_city_hash.get(k).get("tw");
                            } else {
                                cn_city_list[k] = cn_city_hash.get(k).get("cn");
                            }
                        } else {
                            cn_city_list[k] = cn_city_hash.get(k).get("en");
                        }
                    }
                    for (int j = 0; j < cn_city_hash.size(); j++) {
                        if (cn_city_hash.get(j).get("id").equals(MyGlobalVars.loginData.get("City"))) {
                            cn_city_selection = j;
                            cn_city_spin.setSelection(j);
                            break;
                        }
                    }
                }
            }
            e_firstname.setText(MyGlobalVars.loginData.get("FirstName"));
            e_lastname.setText(MyGlobalVars.loginData.get("LastName"));
            e_nickname.setText(MyGlobalVars.loginData.get("NickName"));
            // City may hold free text or a city id; in the id case the text field is hidden
            // further down and the spinners show the value instead.
            e_city.setText(MyGlobalVars.loginData.get("City"));
            e_zip.setText(MyGlobalVars.loginData.get("Zipcode"));
            e_tel.setText(MyGlobalVars.loginData.get("Phone"));
            e_addr.setText(MyGlobalVars.loginData.get("Addr1"));
            // Title "0" means female and any other value means male, which matches the mapping
            // used by the radio listener.
            if (MyGlobalVars.loginData.get("Title").equals("0")) {
                sex = "0";
                gender_RbtnGroup.check(R.id.femaleRbtn);
            } else {
                sex = "1";
                gender_RbtnGroup.check(R.id.maleRbtn);
            }
            // the stored birthdate looks like "yyyy-MM-ddT...", shown as "yyyy/MM/dd"
            String birthdate = MyGlobalVars.loginData.get("Birthdate");
            String result[] = birthdate.split("T");
            String birthdateArray[] = result[0].split("-");
            // The slash form, for example "1990/05/07", is what the birthday click handler splits
            // to seed the date picker and what submit sends; submit_success converts it back into
            // the dashed form.
            e_bir.setText(birthdateArray[0] + "/" + birthdateArray[1] + "/" + birthdateArray[2]);

            cn_city_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, cn_city_list);
            cn_city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cn_city_spin.setAdapter(cn_city_adapter);

            ArrayAdapter<String> country_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, country_list);
            country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            country_spin.setAdapter(country_adapter);

            ArrayAdapter<String> cn_state_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, cn_state_list);
            cn_state_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cn_state_spin.setAdapter(cn_state_adapter);
            // For the "CHN" login country, the state and city spinners replace the free-text city.
            // The saved state is found by id, its cities are reloaded and labelled, and the saved
            // city is selected. Setting a new adapter resets the spinner position, so the
            // selection is applied again after the adapter is set.
            if (MyGlobalVars.loginData.get("Country").equals("CHN")) {
                cn_state_spinRel.setVisibility(View.VISIBLE);
                cn_city_spinRel.setVisibility(View.VISIBLE);
                e_cityRel.setVisibility(View.GONE);
                for (int i = 0; i < cn_state_hash.size(); i++) {
                    if (cn_state_hash.get(i).get("id").equals(MyGlobalVars.loginData.get("State"))) {
                        cn_state_selection = i;
                        cn_state_spin.setSelection(i);
                        cn_city_hash = MyGlobalVars.Api.getCNcity(cn_state_hash.get(i).get("id"));
                        cn_city_list = new String[cn_city_hash.size()];
                        for (int k = 0; k < cn_city_hash.size(); k++) {
                            if (locale2.equals("zho")) {
                                if (locale.contains("台灣")) {
                                    cn_city_list[k] = cn_city_hash.get(k).get("tw");
                                } else {
                                    cn_city_list[k] = cn_city_hash.get(k).get("cn");
                                }
                            } else {
                                cn_city_list[k] = cn_city_hash.get(k).get("en");
                            }
                        }

                        for (int k = 0; k < cn_city_hash.size(); k++) {
                            if (cn_city_hash.get(k).get("id").equals(MyGlobalVars.loginData.get("City"))) {
                                cn_city_selection = k;
                                cn_city_spin.setSelection(k);
                                break;
                            }
                        }
                        cn_city_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, cn_city_list);
                        cn_city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        cn_city_spin.setAdapter(cn_city_adapter);
                        cn_city_spin.setSelection(cn_city_selection);
                        break;
                    }
                }
            } else {
                cn_state_spinRel.setVisibility(View.GONE);
                cn_city_spinRel.setVisibility(View.GONE);
                e_cityRel.setVisibility(View.VISIBLE);
            }
            // Runs last so that the country listener, which also switches the visibility of the
            // state and city rows by position, sees the loaded country.
            searchSpinnerSelection();
        }
        FunctionInAndOut(className, "setInit", InAndOut.Out);
    }

    /**
     * Runs on the UI thread after setFromApi. It binds both spinners and then selects the saved
     * education and professional codes. An empty code gives -1. Otherwise the index is the
     * position in educationCodeArray or professionCodeArray whose value equals the code; the loop
     * does not stop, so the last match wins, and a code that is not found leaves the field as it
     * was.
     */
    private void setDataFromApi() {
        FunctionInAndOut(className, "setDataFromApi", InAndOut.In);
        ArrayAdapter<String> edu_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, edu_list);
        edu_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edu_spin.setAdapter(edu_adapter);
        ArrayAdapter<String> prof_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, prof_list);
        prof_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prof_spin.setAdapter(prof_adapter);
        String EducationCode = MyGlobalVars.loginData.get("Education");
        if (EducationCode.equals("")) {
            edu_selection = -1;
            edu_spin.setSelection(edu_selection);
        } else {
            for (int i = 0; i < MyGlobalVars.educationCodeArray.size(); i++) {
                if (MyGlobalVars.educationCodeArray.get(i).values().toArray()[0].toString().equals(EducationCode)) {
                    edu_selection = i;
                    edu_spin.setSelection(edu_selection);
                }
            }
        }
        String ProfessionalCode = MyGlobalVars.loginData.get("Professional");
        if (ProfessionalCode.equals("")) {
            prof_selection = -1;
            prof_spin.setSelection(prof_selection);
        } else {
            for (int i = 0; i < MyGlobalVars.professionCodeArray.size(); i++) {
                if (MyGlobalVars.professionCodeArray.get(i).values().toArray()[0].toString().equals(ProfessionalCode)) {
                    prof_selection = i;
                    prof_spin.setSelection(prof_selection);
                }
            }
        }
        FunctionInAndOut(className, "setDataFromApi", InAndOut.Out);
    }

    private void setEditTextItalic(EditText obj, String text) {
        FunctionInAndOut(className, "setEditTextItalic", InAndOut.In);
        // The hint is parsed as HTML wrapped in an <i> element, so it shows in italics while the
        // field is empty.
        obj.setHint(Html.fromHtml("<i>" + text + "</i>"));
        FunctionInAndOut(className, "setEditTextItalic", InAndOut.Out);
    }

    private void findView(View v) {
        FunctionInAndOut(className, "findView", InAndOut.In);
        // Created here because onCreateView shows it right after findView returns.
        loadingDialog = new LoadingProgressDialog(mContext);
        gender_RbtnGroup = (RadioGroup) v.findViewById(R.id.genderRbtnGroup);
        gender_RbtnGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.maleRbtn:
                        sex = "1";
                        break;
                    case R.id.femaleRbtn:
                        sex = "0";
                        break;
                    // Any checked id other than the two buttons, including -1 when the group is
                    // cleared, falls back to "1".
                    default:
                        sex = "1";
                        break;
                }
            }
        });
        RelativeLayout pwd_change_layout = (RelativeLayout) v.findViewById(R.id.change_pwd_layout);
        Button changePWD = (Button) v.findViewById(R.id.change_pwd);
        // Opens the change-password screen in place of the shared frame container and adds the
        // transaction to the back stack, so back returns to this form. When the fragment is no
        // longer added it only logs.
        changePWD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    Fragment ChangePWD1 = new ChangePWD();
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.frame_container, ChangePWD1).commit();
                } else {
                    Log.d("myasus", "ModifyProfileFragment not added");
                }
            }
        });
        // The change-password row is shown only when a stored password exists that is non-empty
        // and is not the literal text "null".
        if (MyGlobalVars.loginData.get("Password") != null) {
            if (MyGlobalVars.loginData.get("Password").length() != 0 && !MyGlobalVars.loginData.get("Password").equals("null")) {
                pwd_change_layout.setVisibility(View.VISIBLE);
            } else {
                pwd_change_layout.setVisibility(View.GONE);
            }
        } else {
            pwd_change_layout.setVisibility(View.GONE);
        }
        e_lastname = (EditText) v.findViewById(R.id.last_name);
        setEditTextItalic(e_lastname, mContext.getResources().getString(R.string.setting_lastname));
        e_firstname = (EditText) v.findViewById(R.id.first_name);
        setEditTextItalic(e_firstname, mContext.getResources().getString(R.string.setting_firstname));
        e_nickname = (EditText) v.findViewById(R.id.nick_name);
        setEditTextItalic(e_nickname, mContext.getResources().getString(R.string.setting_nikename));
        e_bir = (EditText) v.findViewById(R.id.bir);
        setEditTextItalic(e_bir, mContext.getResources().getString(R.string.setting_bir));
        e_bir.setOnFocusChangeListener(birChange);
        // Seeds the picker from the field's "yyyy/MM/dd" text; for example "1990/05/07" opens at
        // 1990, 5, 7. An empty field splits to one empty string, Integer.valueOf throws
        // NumberFormatException, and the picker opens with no preset date instead.
        e_bir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker = new MyDatePicker(mContext);
                String bir[] = e_bir.getText().toString().split("/");
                try {
                    myDatePicker.datePicker(e_bir, Integer.valueOf(bir[0]), Integer.valueOf(bir[1]), Integer.valueOf(bir[2]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    FunctionException(className, "findView", e, 0);
                    myDatePicker.datePicker(e_bir);
                }
            }
        });
        e_tel = (EditText) v.findViewById(R.id.tel);
        setEditTextItalic(e_tel, mContext.getResources().getString(R.string.setting_phone));
        e_zip = (EditText) v.findViewById(R.id.zip);
        setEditTextItalic(e_zip, mContext.getResources().getString(R.string.setting_zipCode));
        e_cityRel = (RelativeLayout) v.findViewById(R.id.cityRelativeLayout);
        e_city = (EditText) v.findViewById(R.id.city);
        setEditTextItalic(e_city, mContext.getResources().getString(R.string.setting_city));
        e_addr = (EditText) v.findViewById(R.id.addr);
        setEditTextItalic(e_addr, mContext.getResources().getString(R.string.setting_addr));
        Button submit = (Button) v.findViewById(R.id.submit);

        country_spin = (Spinner) v.findViewById(R.id.country_spinner);
        // Reads cn_state_spinRel, cn_city_spinRel and e_cityRel, which are assigned further down
        // in findView, so it relies on not being called before findView returns.
        country_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country_selection = position;
                // position 44 uses the state/city spinners instead of the free-text city field
                if (country_selection == 44) {
                    cn_state_spinRel.setVisibility(View.VISIBLE);
                    cn_city_spinRel.setVisibility(View.VISIBLE);
                    e_cityRel.setVisibility(View.GONE);
                } else {
                    cn_state_spinRel.setVisibility(View.GONE);
                    cn_city_spinRel.setVisibility(View.GONE);
                    // During initial loading the city text from loginData is kept; after init is
                    // cleared, switching to any other country empties the city field.
                    if (!init) {
                        e_city.setText("");
                    }
                    e_cityRel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cn_state_spinRel = (RelativeLayout) v.findViewById(R.id.cn_state_spinnerRelativeLayout);
        cn_state_spin = (Spinner) v.findViewById(R.id.cn_state_spinner);
        // Reloads the city list whenever the state changes, using the state's id from
        // cn_state_hash at the new position.
        cn_state_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cn_state_selection = position;
                // With no valid position, the spinner falls back to the first state and its
                // cities, and both selections are reset to 0.
                if (cn_state_selection == AdapterView.INVALID_POSITION) {
                    cn_state_selection = 0;
                    cn_state_spin.setSelection(0);
                    cn_city_selection = 0;
                    cn_city_spin.setSelection(0);
                    cn_city_hash = MyGlobalVars.Api.getCNcity(cn_state_hash.get(0).get("id"));
                    cn_city_list = new String[cn_city_hash.size()];
                    for (int i = 0; i < cn_city_hash.size(); i++) {
                        if (locale2.equals("zho")) {
                            if (locale.contains("台灣")) {
                                cn_city_list[i] = cn_city_hash.get(i).get("tw");
                            } else {
                                cn_city_list[i] = cn_city_hash.get(i).get("cn");
                            }
                        } else {
                            cn_city_list[i] = cn_city_hash.get(i).get("en");
                        }
                    }
                    for (int i = 0; i < cn_city_hash.size(); i++) {
                        if (cn_city_hash.get(i).get("id").equals(MyGlobalVars.loginData.get("City"))) {
                            cn_city_selection = 0;
                            cn_city_spin.setSelection(0);
                            break;
                        }
                    }
                    cn_city_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, cn_city_list);
                    cn_city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    cn_city_spin.setAdapter(cn_city_adapter);
                    cn_city_spin.setSelection(cn_city_selection);
                } else {
                    // For example, picking the state at position 3 loads the cities for
                    // cn_state_hash.get(3)'s id and rebuilds the labels in the same locale column
                    // as everywhere else.
                    cn_city_hash = MyGlobalVars.Api.getCNcity(cn_state_hash.get(cn_state_selection).get("id"));
                    cn_city_list = new String[cn_city_hash.size()];

                    for (int i = 0; i < cn_city_hash.size(); i++) {
                        if (locale2.equals("zho")) {
                            if (locale.contains("台灣")) {
                                cn_city_list[i] = cn_city_hash.get(i).get("tw");
                            } else {
                                cn_city_list[i] = cn_city_hash.get(i).get("cn");
                            }
                        } else {
                            cn_city_list[i] = cn_city_hash.get(i).get("en");
                        }
                    }
                }

                cn_city_adapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, cn_city_list);
                cn_city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // On the first callback after setLocalData, the city found from loginData is kept.
                // Any later state change resets the city to position 0 because the list is new.
                // Clearing init afterwards makes every later callback count as a user edit.
                if (init) {
                    cn_city_spin.setAdapter(cn_city_adapter);
                    cn_city_spin.setSelection(cn_city_selection);
                } else {
                    cn_city_selection = 0;
                    cn_city_spin.setAdapter(cn_city_adapter);
                    cn_city_spin.setSelection(0);
                }
                init = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cn_city_spinRel = (RelativeLayout) v.findViewById(R.id.cn_city_spinnerRelativeLayout);
        cn_city_spin = (Spinner) v.findViewById(R.id.cn_city_spinner);
        cn_city_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city, education and profession listeners only mirror the position into the
                // field that submit reads.
                cn_city_selection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edu_spin = (Spinner) v.findViewById(R.id.edu_spinner);
        edu_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                edu_selection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        prof_spin = (Spinner) v.findViewById(R.id.prof_spinner);
        prof_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prof_selection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless checkData passes; checkData also refreshes the string
                // fields used below.
                if (checkData()) {
                    ((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberCenter/ProfileUpdate/Confirm");
                    // Converts the chosen label back to its country code through the label-to-code
                    // map. The education and professional lookups need edu_selection and
                    // prof_selection to be valid indices into their arrays.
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
                        // Position 44 sends the state id and city id taken from the current hashes
                        // at the chosen positions. Every other position sends the free-text city
                        // and no State key.
                        if (country_selection != 44) {
                            modifyData.put("city", city);
                        } else {
                            modifyData.put("State", cn_state_hash.get(cn_state_selection).get("id"));
                            modifyData.put("city", cn_city_hash.get(cn_city_selection).get("id"));
                        }
                        modifyData.put("education", education);
                        modifyData.put("professional", professional);
                        // sso_flag is always sent as "1", and the session ticket comes from the
                        // stored login data.
                        modifyData.put("sso_flag", "1");
                        modifyData.put("addr1", addr);
                        modifyData.put("zipcode", zip);
                        modifyData.put("home_voice", tel);
                        modifyData.put("title", sex);
                        modifyData.put("Ticket", MyGlobalVars.loginData.get("Ticket"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FunctionException(className, "findView", e, 1);
                    }
                    // the session ticket is kept out of the log
                    HashMap<String, Object> logData = new HashMap<>();
                    // Copies every key except Ticket into a separate map, so the logged data
                    // matches the request body without the ticket.
                    Iterator<String> keys = modifyData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!key.equals("Ticket")) {
                            logData.put(key, modifyData.opt(key));
                        }
                    }
                    Message(3, "JSP", "MODIFY DATA = " + logData);
                    loadingDialog.show();
                    // The update call runs off the UI thread behind the loading dialog. Success
                    // closes the dialog, shows a toast and updates the local copy; any exception
                    // shows the failure toast instead. If the fragment is detached before success
                    // is handled, nothing runs on the UI thread, and loginData keeps its old
                    // values.
                    Thread initThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                MyGlobalVars.Api.updateCustomerinfo(modifyData);

                                if (isAdded()) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            Toast.makeText(mContext, R.string.setting_success, Toast.LENGTH_SHORT).show();
                                            submit_success();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                FunctionException(className, "findView", e, 2);
                                loadingDialog.dismiss();
                                if (isAdded()) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                    initThread.start();
                }
            }
        });
        FunctionInAndOut(className, "findView", InAndOut.Out);
    }

    /**
     * Writes the submitted values into loginData under the same keys that setLocalData reads, so
     * reopening the form shows them, then persists the map and refreshes the action bar subtitle
     * with the new nickname.
     */
    private void submit_success() {
        FunctionInAndOut(className, "submit_success", InAndOut.In);
        MyGlobalVars.loginData.put("FirstName", firstname);
        MyGlobalVars.loginData.put("LastName", lastname);
        MyGlobalVars.loginData.put("NickName", nickname);
        String b = bir.replaceAll("/", "-");
        // For example "1990/05/07" becomes "1990-05-07T0:00+8:00"; setLocalData splits it at "T"
        // and "-" to get "1990/05/07" again.
        b = b + "T0:00+8:00";
        MyGlobalVars.loginData.put("Birthdate", b);
        MyGlobalVars.loginData.put("Title", sex);
        MyGlobalVars.loginData.put("Country", country);
        MyGlobalVars.loginData.put("Zipcode", zip);
        MyGlobalVars.loginData.put("Phone", tel);
        MyGlobalVars.loginData.put("Addr1", addr);
        MyGlobalVars.loginData.put("Education", education);
        MyGlobalVars.loginData.put("Professional", professional);
        MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData.get("NickName"));
        // State is written only for position 44; for other countries only the free-text City is
        // stored, and any earlier State value is kept.
        if (country_selection != 44) {
            MyGlobalVars.loginData.put("City", city);
        } else {
            MyGlobalVars.loginData.put("State", cn_state_hash.get(cn_state_selection).get("id"));
            MyGlobalVars.loginData.put("City", cn_city_hash.get(cn_city_selection).get("id"));
        }
        MyGlobalVars.mMain.saveLoginData();
        FunctionInAndOut(className, "submit_success", InAndOut.Out);
    }

    /**
     * Runs on the worker thread started in onCreateView; exceptions propagate there and end the
     * screen with a connection toast. The education and profession tables are fetched only when
     * their caches are empty.
     */
    private void setFromApi() throws Exception {
        FunctionInAndOut(className, "setFromApi", InAndOut.In);
        if (MyGlobalVars.educationCode.size() == 0) {
            MyGlobalVars.Api.getEducation();
        }
        if (MyGlobalVars.professionCode.size() == 0) {
            MyGlobalVars.Api.getProfession();
        }
        edu_list = new String[MyGlobalVars.educationCode.size()];
        // Orders education labels by code: slot i gets the key whose numeric value minus one
        // equals i. For example {"B":"1","A":"2"} gives ["B","A"]. A non-numeric value throws
        // NumberFormatException, and a value outside 1..size leaves some slot null.
        for (int i = 0; i < MyGlobalVars.educationCode.keySet().toArray().length; i++) {
            for (int j = 0; j < MyGlobalVars.educationCode.keySet().toArray().length; j++) {
                if (Integer.valueOf(MyGlobalVars.educationCode.get(MyGlobalVars.educationCode.keySet().toArray()[j].toString())) - 1 == i) {
                    edu_list[i] = MyGlobalVars.educationCode.keySet().toArray()[j].toString();
                }
            }
        }
        prof_list = new String[MyGlobalVars.professionCode.size()];
        prof_list[0] = getResources().getString(R.string.setting_professional);
        // Labels come from the first key of each professionCodeArray entry in array order, so
        // professionCodeArray must have at least as many entries as the professionCode map.
        for (int i = 0; i < MyGlobalVars.professionCode.keySet().toArray().length; i++) {
            prof_list[i] = MyGlobalVars.professionCodeArray.get(i).keySet().toArray()[0].toString();
        }
        FunctionInAndOut(className, "setFromApi", InAndOut.Out);
    }

    /**
     * Finds the country position whose code equals the saved one; the loop has no break, so the
     * last match wins. An empty code gives -1, which later makes checkData reject the submit, and
     * a code that is not found leaves country_selection unchanged.
     */
    private void searchSpinnerSelection() {
        FunctionInAndOut(className, "searchSpinnerSelection", InAndOut.In);
        String CountryCode = MyGlobalVars.loginData.get("Country");
        if (CountryCode.equals("")) {
            country_selection = -1;
            country_spin.setSelection(country_selection);
        } else {
            for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++) {
                if (MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(CountryCode)) {
                    country_selection = i;
                    country_spin.setSelection(country_selection);
                }
            }
        }
        FunctionInAndOut(className, "searchSpinnerSelection", InAndOut.Out);
    }
}
