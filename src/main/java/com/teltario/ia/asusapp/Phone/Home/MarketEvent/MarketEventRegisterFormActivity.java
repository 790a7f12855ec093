/*
 * Builds a registration form at runtime from a JSON array passed in the launch intent, with one
 * row per entry and a final submit row, and posts the filled values to the server. Rows are
 * inflated in array order, so child i of the layout matches entry i. Every later pass (address
 * setup, validation, parameter building) walks both by the same index and stops before the submit
 * row. Each row keeps its field name as its plain tag and its required flag under R.id.title, and
 * an image row also keeps its uploaded picture URL under the thumbnail's id. Network calls run on
 * plain threads behind a shared loading dialog and hand results back through the parent activity's
 * UI thread; address rows get city, district and road lists that cascade on selection.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyASUSDirUtility;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.CheckRuntimePermissionUtils;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.UIComponent.TabHomeActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneHomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketEventRegisterFormActivity extends TabGroupChildActivity{

    /**
     * Request codes passed with the gallery and camera intents started on the parent activity; the
     * two values differ so a result can be matched to its source.
     */
    public static final int imagePick = 0xFF10;
    public static final int Camera = 0xFF11;
    /**
     * Constant names must equal the form's "input_type" strings exactly, because each string is
     * mapped with valueOf, which throws IllegalArgumentException on any other value; in onCreate
     * that exception leaves the screen.
     */
    private enum Input_Type {
        text, date, address, image_url, checkbox
    }
    private final String className =  MarketEventRegisterFormActivity.class.getSimpleName();


    /**
     * Tab host that owns this child screen; dialogs, adapters, toasts and activity starts use it
     * as their context.
     */
    private TabGroupActivity parentActivity;
    /**
     * Form definition from the intent; entry i describes layout child i, with keys input_type,
     * title, description, hidden, required and name, plus value and disabled for text rows.
     */
    private JSONArray registerForm;
    private String activityID, imagePath;
    private LinearLayout ll;
    private MyDatePicker myDatePicker;
    /**
     * Layout index of the image row whose add button was tapped last; handleFile writes the
     * uploaded picture into that row. Stays -1 until a button is tapped.
     */
    private int callActivityResultIndex = -1;
    private LoadingProgressDialog loadingDialog;
    private ImageLoader imageLoader;
    private AlertDialog afDialog;
    /**
     * City-to-district table from the server: each element is an object whose first key is a city
     * name and whose value is that city's district array. Written on a background thread, then
     * read by the city spinner listener.
     */
    private JSONArray city_dis;
    /**
     * Spinner backing lists. city keeps the server's order, so a city position is also an index
     * into city_dis. district is refilled in place on each city choice, and road is replaced on
     * each district choice.
     */
    private List<String> city = new ArrayList<String>();
    private List<String> district = new ArrayList<String>();
    private List<String> road = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        setContentView(R.layout.marketeventregisterform_activity);

        // The cast assumes the host is a TabGroupActivity; it sits outside the try, so any other
        // host fails before the form is built.
        parentActivity = (TabGroupActivity)getParent();
        try{
            LogTool.Message(Log.DEBUG, "Mira" ,"FORM: "+getIntent().getStringExtra("form"));
            // A missing or malformed "form" extra throws here and lands in the catch, which backs
            // out of the screen.
            registerForm = new JSONArray(getIntent().getStringExtra("form"));
            activityID = getIntent().getStringExtra("activityID");
            // Order matters: findView creates ll and the dialogs the later steps use, and addView
            // must fill ll before initAddressData scans it for address rows.
            findView();
            addView();
            initAddressData();
        }catch(Exception e){
            // Any failure while building the form leaves the screen through the parent's back
            // handling instead of staying on it.
            parentActivity.onBackPressed();
            e.printStackTrace();
            LogTool.FunctionException(className, "onCreate", e);
        }
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onPause(){
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        // Hides the soft keyboard from whatever view has focus in the host window, so it doesn't
        // stay open when the form leaves the screen.
        InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = parentActivity.getCurrentFocus();
        if(focus != null){
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        super.onPause();
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }

    /**
     * Loads the address lists on a worker thread only when the form has an address row, then wires
     * the spinners on the UI thread. Only the first city's districts, and the roads of that city's
     * first district, are fetched up front; later choices are fetched by the spinner listeners.
     */
    private void initAddressData()throws Exception{
        LogTool.FunctionInAndOut(className, "initAddressData", LogTool.InAndOut.In);
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try{

                    // Blocking network call, so it runs off the UI thread.
                    city_dis = MyGlobalVars.Api.RegProduct_getTWCity_District();

                    //init city & district
                    for(int i = 0; i < city_dis.length(); i++){
                        Iterator<String> city_key = city_dis.getJSONObject(i).keys();
                        // Only the first key of each object is read, so each element is expected
                        // to hold a single city.
                        String key = city_key.next();
                        city.add(key);
                    }

                    // Preloads the lists for the default selection, position 0, so the three
                    // spinners show matching data when first displayed. An empty city table makes
                    // getJSONObject(0) throw, and the catch closes the dialog and logs it.
                    JSONObject jobj = city_dis.getJSONObject(0);
                    Iterator<String> keys = jobj.keys();
                    String key = keys.next();

                    JSONArray jar = jobj.getJSONArray(key);
                    for(int i = 0;i <jar.length();i++){
                        district.add(jar.getString(i));
                    }

                    String firstDis = jar.getString(0);

                    road = MyGlobalVars.Api.RegProduct_getCityArea(key,  firstDis);

                    // Skips the UI update once the screen is finishing.
                    if(!isFinishing()){
                        parentActivity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // Spinner setup touches views, so it runs on the UI thread
                                    // through the parent.
                                    initAddressSpinner();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogTool.FunctionException(className, "initAddressData", e, 0);
                                }
                            }
                        });
                    }

                    // Dismissed on the worker once the lists are loaded; the catch below also
                    // dismisses it on failure.
                    loadingDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    LogTool.FunctionException(className, "initAddressData", e, 1);
                }
            }
        });

        // Forms without an address row never fetch the lists and never show the loading dialog.
        if(ifRegisterFormhasAddress()){
            thread.start();
            loadingDialog.show();
        }
        LogTool.FunctionInAndOut(className, "initAddressData", LogTool.InAndOut.Out);
    }

    /**
     * When a city is picked, rebuilds the district list from city_dis at the same position and
     * gives the district spinner a fresh adapter. Roads are loaded only by the district listener.
     */
    private void initCitySpinnerListener(final Spinner city_s, final Spinner district_s){
        LogTool.FunctionInAndOut(className, "initCitySpinnerListener", LogTool.InAndOut.In);
        city_s.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                    int position, long id) {
                try{
                    JSONObject jobj = city_dis.getJSONObject(position);
                    Iterator<String> keys = jobj.keys();
                    String key = keys.next();

                    JSONArray jar = jobj.getJSONArray(key);
                    // district is cleared and refilled in place, so the old adapter, which is
                    // backed by the same list, sees the new contents until it is replaced.
                    district.clear();
                    for(int i = 0;i <jar.length();i++){
                        district.add(jar.getString(i));
                    }

                    setSpinnerAdapter(district_s, district);
                }catch(JSONException e){
                    e.printStackTrace();
                    LogTool.FunctionException(className, "initCitySpinnerListener", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        LogTool.FunctionInAndOut(className, "initCitySpinnerListener", LogTool.InAndOut.Out);
    }

    /**
     * On each district choice, reads the current city and the chosen district on the UI thread,
     * then fetches the roads for that pair on a worker thread and gives the road spinner a new
     * adapter.
     */
    private void initDistrictSpinnerListener(final Spinner city_s,final Spinner district_s,final Spinner road_s){
        LogTool.FunctionInAndOut(className, "initDistrictSpinnerListener", LogTool.InAndOut.In);
        district_s.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Both names are read before the thread starts, so the worker doesn't touch the
                // spinners.
                final String currentCity = (String)city_s.getItemAtPosition(city_s.getSelectedItemPosition());
                final String currentDistrict = parent.getItemAtPosition(position).toString();

                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Replaces the road field with the server's list; the adapter built
                            // next wraps this new list.
                            road = MyGlobalVars.Api.RegProduct_getCityArea(currentCity,  currentDistrict);
                            loadingDialog.dismiss();
                            if(!isFinishing()){
                                parentActivity.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        setSpinnerAdapter(road_s, road);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                            LogTool.FunctionException(className, "initDistrictSpinnerListener", e);
                        }
                    }
                }).start();
                // Shown after the thread starts; the worker dismisses it on success or failure.
                loadingDialog.show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        LogTool.FunctionInAndOut(className, "initDistrictSpinnerListener", LogTool.InAndOut.Out);
    }

    /**
     * Gives every address row the shared lists and attaches the cascading listeners; it runs after
     * initAddressData's fetch.
     */
    private void initAddressSpinner()throws JSONException{
        LogTool.FunctionInAndOut(className, "initAddressSpinner", LogTool.InAndOut.In);
        for(int i = 0;i <ll.getChildCount()-1;i++){
            Input_Type input_type = Input_Type.valueOf(registerForm.getJSONObject(i).getString("input_type"));

            switch(input_type){
                case address:
                    final Spinner city_s = (Spinner)ll.getChildAt(i).findViewById(R.id.city);
                    Spinner district_s = (Spinner)ll.getChildAt(i).findViewById(R.id.district);
                    Spinner road_s = (Spinner)ll.getChildAt(i).findViewById(R.id.road);

                    setSpinnerAdapter(city_s, city);
                    setSpinnerAdapter(district_s, district);
                    setSpinnerAdapter(road_s, road);
                    // With animate false, each spinner is put on its first item, which matches the
                    // data preloaded for city 0 and its first district.
                    city_s.setSelection(0, false);
                    district_s.setSelection(0, false);
                    road_s.setSelection(0, false);

                    // Listeners are attached only after the adapters and the first selections are
                    // in place.
                    initCitySpinnerListener(city_s, district_s);
                    initDistrictSpinnerListener(city_s, district_s, road_s);
                    break;
            }
        }
        LogTool.FunctionInAndOut(className, "initAddressSpinner", LogTool.InAndOut.Out);
    }

    /**
     * Wraps the given list in a new ArrayAdapter, which uses that list as its backing data, with
     * the app's item layout and the platform's dropdown row.
     */
    private void setSpinnerAdapter(Spinner s, List<String>list){
        LogTool.FunctionInAndOut(className, "setSpinnerAdapter", LogTool.InAndOut.In);
        ArrayAdapter<String>type_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, list);
        type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(type_adapter);
        LogTool.FunctionInAndOut(className, "setSpinnerAdapter", LogTool.InAndOut.Out);
    }

    /**
     * Returns true at the first row whose form entry is an address. It checks only the form rows
     * and leaves out the trailing submit row.
     */
    private boolean ifRegisterFormhasAddress()throws JSONException{
        LogTool.FunctionInAndOut(className, "ifRegisterFormhasAddress", LogTool.InAndOut.In);
        for(int i = 0; i < ll.getChildCount() - 1; i++){
            Input_Type input_type = Input_Type.valueOf(registerForm.getJSONObject(i).getString("input_type"));

            switch(input_type){
                case address:
                    LogTool.FunctionReturn(className, "ifRegisterFormhasAddress", 0);
                    return true;
            }
        }
        LogTool.FunctionReturn(className, "ifRegisterFormhasAddress", 1);
        return false;
    }

    /**
     * Rebuilds the whole layout from registerForm: one row per entry, in order, then the submit
     * row last. Every other pass relies on this order, reading child i with entry i and stopping
     * at getChildCount()-1.
     */
    private void addView()throws JSONException{
        LogTool.FunctionInAndOut(className, "addView", LogTool.InAndOut.In);
        ll.removeAllViews();

        for(int i = 0; i < registerForm.length(); i++){
            String type = registerForm.getJSONObject(i).getString("input_type");
            // An unknown type throws IllegalArgumentException here, which stops the build.
            Input_Type input_type = Input_Type.valueOf(type);

            switch(input_type){
                case address:
                    ll.addView(generate_address_layout(i));
                    break;
                case text:
                    ll.addView(generate_text_layout(i));
                    break;
                case date:
                    ll.addView(generate_date_layout(i));
                    break;
                case image_url:
                    ll.addView(generate_image_url_layout(i));
                    break;
                case checkbox:
                    ll.addView(generate_checkbox_layout(i));
                    break;
            }
        }
        // Must stay the last child, since the other loops skip it by stopping one short of the
        // child count.
        ll.addView(generate_Submit_layout());
        LogTool.FunctionInAndOut(className, "addView", LogTool.InAndOut.Out);
    }

    /**
     * Required rows, and optional rows that hold something (text typed, a photo uploaded, a box
     * ticked), are put into the request, keyed by the row's "name" tag.
     */
    private HashMap<String, String> generateParams()throws JSONException{
        LogTool.FunctionInAndOut(className, "generateParams", LogTool.InAndOut.In);
        HashMap<String, String> Params = new HashMap<String, String>();
        for(int i = 0;i <ll.getChildCount()-1;i++){
            Input_Type input_type = Input_Type.valueOf(registerForm.getJSONObject(i).getString("input_type"));

            switch(input_type){
                case address:
                    // The address value is the city, district and road names followed by the typed
                    // text, with no separator: for city "A", district "B", road "C" and text "12"
                    // the value is "ABC12". Whether it is sent depends only on the required flag
                    // and the typed text, not on the spinners.
                    if((Integer)(ll.getChildAt(i)).getTag(R.id.title) == 1 || ((EditText)ll.getChildAt(i).findViewById(R.id.input)).length() > 0){
                        EditText input = (EditText)ll.getChildAt(i).findViewById(R.id.input);
                        Spinner city_s = (Spinner)ll.getChildAt(i).findViewById(R.id.city);
                        Spinner district_s = (Spinner)ll.getChildAt(i).findViewById(R.id.district);
                        Spinner road_s = (Spinner)ll.getChildAt(i).findViewById(R.id.road);

                        Params.put((String)ll.getChildAt(i).getTag(),
                                (String)city_s.getItemAtPosition(city_s.getSelectedItemPosition()) +
                                (String)district_s.getItemAtPosition(district_s.getSelectedItemPosition()) +
                                (String)road_s.getItemAtPosition(road_s.getSelectedItemPosition()) +
                                input.getText().toString());
                    }
                    break;
                case text:
                case date:
                    // Date rows share the text rows' layout, so both send the EditText's text as
                    // it stands.
                    if((Integer)(ll.getChildAt(i)).getTag(R.id.title) == 1 || ((EditText)ll.getChildAt(i).findViewById(R.id.input)).length() > 0){
                        EditText input = (EditText)ll.getChildAt(i).findViewById(R.id.input);
                        Params.put((String)ll.getChildAt(i).getTag(), input.getText().toString());
                    }
                    break;
                case image_url:
                    // The value is the uploaded picture URL that handleFile stores under the
                    // thumbnail's id.
                    if((Integer)(ll.getChildAt(i)).getTag(R.id.title) == 1 || ll.getChildAt(i).getTag(R.id.thumbnail) != null){
                        Params.put((String)ll.getChildAt(i).getTag(), (String)ll.getChildAt(i).getTag(R.id.thumbnail));
                    }
                    break;
                case checkbox:
                    if((Integer)(ll.getChildAt(i)).getTag(R.id.title) == 1 || ((CheckBox)ll.getChildAt(i).findViewById(R.id.checkbox)).isChecked()){
                        // CheckTag has already required a required box to be ticked, and an
                        // optional one is sent only when ticked, so "1" is the only value sent.
                        Params.put((String)ll.getChildAt(i).getTag(), "1");
                    }
                    break;
            }
        }
        // Added after the rows, so it replaces any row value whose name is also "ActivityId".
        Params.put("ActivityId", activityID);
        LogTool.FunctionInAndOut(className, "generateParams", LogTool.InAndOut.Out);
        return Params;
    }

    /**
     * Walks the form rows in order and stops at the first required row left empty, showing a toast
     * and returning false; true means every required row has content. Address rows are checked on
     * their typed text only, and hidden rows are checked the same way as visible ones.
     */
    private boolean CheckTag()throws Exception{
        LogTool.FunctionInAndOut(className, "CheckTag", LogTool.InAndOut.In);
        for(int i = 0;i <ll.getChildCount()-1;i++){
            Input_Type input_type = Input_Type.valueOf(registerForm.getJSONObject(i).getString("input_type"));

            switch(input_type){
                case address:
                case text:
                case date:
                    if((Integer)(ll.getChildAt(i)).getTag(R.id.title) == 1){
                        EditText input = (EditText)ll.getChildAt(i).findViewById(R.id.input);
                        if(input.getText().toString().length() == 0){
                            // A required text, date or address row with no text gets the shared
                            // empty-field message.
                            Toast.makeText(parentActivity, R.string.setting_null, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                case image_url:
                    if((Integer)(ll.getChildAt(i)).getTag(R.id.title) == 1){
                        if(ll.getChildAt(i).getTag(R.id.thumbnail) == null){
                            Toast.makeText(parentActivity, R.string.setting_null, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                case checkbox:
                    if((Integer)(ll.getChildAt(i)).getTag(R.id.title) == 1){
                        CheckBox cb = (CheckBox)ll.getChildAt(i).findViewById(R.id.checkbox);

                        if(!cb.isChecked()){
                            // An unticked required checkbox gets its own message, different from
                            // the empty-field one.
                            Toast.makeText(parentActivity, R.string.myrepair_13, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
            }
        }
        LogTool.FunctionReturn(className, "CheckTag");
        return true;
    }

    /**
     * Builds the trailing submit row. Validation runs on the UI thread and the register call runs
     * on a worker thread; the "data" text from the JSON reply is shown whether the call succeeds
     * or not.
     */
    private View generate_Submit_layout(){
        LogTool.FunctionInAndOut(className, "generate_Submit_layout", LogTool.InAndOut.In);
        View v = LayoutInflater.from(parentActivity).inflate(R.layout.marketeventregisterform_submit, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button submit = (Button)v.findViewById(R.id.submit);

        submit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    if(CheckTag()){
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // Blocking request built from the form's current values.
                                    JSONObject jobj = MyGlobalVars.Api.RegProduct_Register(generateParams());
                                    loadingDialog.dismiss();

                                    int statusCode = jobj.getInt("status");
                                    final String responseMsg = jobj.getString("data");

                                    // Status 0 means success: the message is shown and
                                    // MyMarketEventActivity is opened. Any other status only shows
                                    // the server's message and keeps the form open so it can be
                                    // corrected.
                                    if(statusCode == 0){
                                        parentActivity.runOnUiThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Toast.makeText(parentActivity, responseMsg, Toast.LENGTH_SHORT).show();
                                                goToMyMarketEvent();
                                            }
                                        });
                                    }else{
                                        if(!isFinishing()){
                                            parentActivity.runOnUiThread(new Runnable(){
                                                @Override
                                                public void run() {
                                                    Toast.makeText(parentActivity, responseMsg, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogTool.Message(Log.ERROR, "JSP", "EXCEPTION E =" + e.toString());
                                    LogTool.FunctionException(className, "generate_Submit_layout", e, 0);
                                    loadingDialog.dismiss();
                                }
                            }
                        }).start();
                        loadingDialog.show();
                    }
                } catch (Exception e) {
                    LogTool.Message(Log.ERROR,"JSP","EXCEPTION E = " + e.toString());
                    e.printStackTrace();
                    LogTool.FunctionException(className, "generate_Submit_layout", e, 1);
                }
            }
        });
        LogTool.FunctionReturn(className, "generate_Submit_layout");
        return v;
    }

    /**
     * Replaces this child with MyMarketEventActivity inside the same tab group, using the class
     * string as its id.
     */
    private void goToMyMarketEvent(){
        LogTool.FunctionInAndOut(className, "goToMyMarketEvent", LogTool.InAndOut.In);
        parentActivity.startChildActivity(
                MyMarketEventActivity.class.toString(),
                new Intent(parentActivity,MyMarketEventActivity.class));
        LogTool.FunctionInAndOut(className, "goToMyMarketEvent", LogTool.InAndOut.Out);
    }

    /**
     * Builds a text row. The prefill order matters: the form's value is set first, then a "cusid"
     * name overwrites it with the login customer id and an "ip" name with the device IP, so those
     * two always carry the app's own values.
     */
    private View generate_text_layout(int index)throws JSONException{
        LogTool.FunctionInAndOut(className, "generate_text_layout", LogTool.InAndOut.In);
        View v = LayoutInflater.from(parentActivity).inflate(R.layout.marketeventregisterform_text, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(registerForm.getJSONObject(index).getString("title"));

        TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
        EditText input = (EditText)v.findViewById(R.id.input);
        if(registerForm.getJSONObject(index).getString("value").length() != 0){
            input.setText(registerForm.getJSONObject(index).getString("value"));
        }
        if(registerForm.getJSONObject(index).getInt("disabled") == 1){
            input.setEnabled(false);
        }

        if(registerForm.getJSONObject(index).getString("description").length() == 0){
            subtitle.setVisibility(View.GONE);
        }else{
            // The description is rendered as HTML, and LinkMovementMethod makes any links in it
            // tappable.
            subtitle.setText(Html.fromHtml(registerForm.getJSONObject(index).getString("description")));
            subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if(registerForm.getJSONObject(index).getString("name").equals("cusid")){
            input.setText(MyGlobalVars.loginData.get("Cus_id"));
        }
        if(registerForm.getJSONObject(index).getString("name").equals("ip")){
            input.setText(MyGlobalVars.Api.getMobileIP());
        }
        // Hidden rows stay in the layout, so CheckTag and generateParams still handle them; only
        // the view is gone.
        if(registerForm.getJSONObject(index).getInt("hidden") == 1){
            v.setVisibility(View.GONE);
        }

        // The plain tag holds the request key and R.id.title holds the required flag, where 1
        // means required; generateParams and CheckTag read both back.
        v.setTag(registerForm.getJSONObject(index).getString("name"));
        v.setTag(R.id.title, registerForm.getJSONObject(index).getInt("required"));
        LogTool.FunctionReturn(className, "generate_text_layout");
        return v;
    }

    /**
     * Builds a date row from the text layout. Unlike a text row it ignores value and disabled, and
     * its field changes only through the date picker.
     */
    private View generate_date_layout(int index)throws JSONException{
        LogTool.FunctionInAndOut(className, "generate_date_layout", LogTool.InAndOut.In);
        View v = LayoutInflater.from(parentActivity).inflate(R.layout.marketeventregisterform_text, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(registerForm.getJSONObject(index).getString("title"));

        final TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
        final EditText input = (EditText)v.findViewById(R.id.input);
        // Not focusable, so taps don't raise the keyboard and go straight to the click listener.
        input.setFocusable(false);

        input.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // A new picker is made on each tap and kept in the field, so onStop can dismiss
                // the latest one.
                myDatePicker = new MyDatePicker(parentActivity);
                myDatePicker.datePicker(input);
            }
        });

        if(registerForm.getJSONObject(index).getString("description").length() == 0){
            subtitle.setVisibility(View.GONE);
        }else{
            subtitle.setText(Html.fromHtml(registerForm.getJSONObject(index).getString("description")));
            subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if(registerForm.getJSONObject(index).getInt("hidden") == 1){
            v.setVisibility(View.GONE);
        }

        v.setTag(R.id.title, registerForm.getJSONObject(index).getInt("required"));
        v.setTag(registerForm.getJSONObject(index).getString("name"));
        LogTool.FunctionReturn(className, "generate_date_layout");
        return v;
    }

    /**
     * Builds an address row; its spinners stay empty until initAddressSpinner gives them adapters
     * after the background fetch.
     */
    private View generate_address_layout(int index)throws JSONException{
        LogTool.FunctionInAndOut(className, "generate_address_layout", LogTool.InAndOut.In);
        View v = LayoutInflater.from(parentActivity).inflate(R.layout.marketeventregisterform_address, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(registerForm.getJSONObject(index).getString("title"));

        TextView subtitle = (TextView)v.findViewById(R.id.subtitle);

        if(registerForm.getJSONObject(index).getString("description").length() == 0){
            subtitle.setVisibility(View.GONE);
        }else{
            subtitle.setText(Html.fromHtml(registerForm.getJSONObject(index).getString("description")));
            subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if(registerForm.getJSONObject(index).getInt("hidden") == 1){
            v.setVisibility(View.GONE);
        }

        v.setTag(R.id.title, registerForm.getJSONObject(index).getInt("required"));
        v.setTag(registerForm.getJSONObject(index).getString("name"));
        LogTool.FunctionReturn(className, "generate_address_layout");
        return v;
    }

    /**
     * Builds an image row. Tapping add remembers this row's index and opens the gallery-or-camera
     * dialog, and handleFile later fills the row at that index.
     */
    private View generate_image_url_layout(final int index)throws JSONException{
        LogTool.FunctionInAndOut(className, "generate_image_url_layout", LogTool.InAndOut.In);
        View v = LayoutInflater.from(parentActivity).inflate(R.layout.marketeventregisterform_image_url, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(registerForm.getJSONObject(index).getString("title"));

        TextView subtitle = (TextView)v.findViewById(R.id.subtitle);

        if(registerForm.getJSONObject(index).getString("description").length() == 0){
            subtitle.setVisibility(View.GONE);
        }else{
            subtitle.setText(Html.fromHtml(registerForm.getJSONObject(index).getString("description")));
            subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        ImageButton add = (ImageButton)v.findViewById(R.id.add);
        add.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // index is the form position, which equals the layout child position because
                // addView adds rows in form order.
                callActivityResultIndex = index;
                LogTool.Message(Log.DEBUG, className, "callActivityResultIndex>"+callActivityResultIndex);
                afDialog.show();
            }
        });

        if(registerForm.getJSONObject(index).getInt("hidden") == 1){
            v.setVisibility(View.GONE);
        }

        v.setTag(R.id.title, registerForm.getJSONObject(index).getInt("required"));
        v.setTag(registerForm.getJSONObject(index).getString("name"));
        LogTool.FunctionReturn(className, "generate_image_url_layout");
        return v;
    }

    /**
     * Builds a checkbox row; its ticked state is read only at validation and submit time.
     */
    private View generate_checkbox_layout(int index)throws JSONException{
        LogTool.FunctionInAndOut(className, "generate_checkbox_layout", LogTool.InAndOut.In);
        View v = LayoutInflater.from(parentActivity).inflate(R.layout.marketeventregisterform_checkbox, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(registerForm.getJSONObject(index).getString("title"));

        TextView subtitle = (TextView)v.findViewById(R.id.subtitle);

        if(registerForm.getJSONObject(index).getString("description").length() == 0){
            subtitle.setVisibility(View.GONE);
        }else{
            subtitle.setText(Html.fromHtml(registerForm.getJSONObject(index).getString("description")));
            subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if(registerForm.getJSONObject(index).getInt("hidden") == 1){
            v.setVisibility(View.GONE);
        }

        v.setTag(R.id.title, registerForm.getJSONObject(index).getInt("required"));
        v.setTag(registerForm.getJSONObject(index).getString("name"));
        LogTool.FunctionReturn(className, "generate_checkbox_layout");
        return v;
    }

    /**
     * Each time the screen comes back, resets the shared action bar: hides all buttons, sets the
     * settings entry's flag and rebuilds the menu, sets the title with no subtitle, and turns off
     * the drawer indicator with the drawer locked closed.
     */
    @Override
    public void onResume(){
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();

        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.home_market_activity));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    /**
     * Closes the date picker and the image-source dialog when the screen stops, so neither stays
     * up after it.
     */
    @Override
    public void onStop(){
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        if(myDatePicker !=null){
            myDatePicker.dismiss();
        }
        if(afDialog != null && afDialog.isShowing()){
            afDialog.dismiss();
        }
        super.onStop();
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
    }

    /**
     * Clears the image loader's cache when the screen is destroyed.
     */
    @Override
    public void onDestroy(){
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        if(imageLoader !=null){
            imageLoader.clearCache();
        }
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    /**
     * Creates the loading dialog, the image loader and the image-source dialog and finds the form
     * container; it must run before addView, whose image rows open afDialog.
     */
    private void findView(){
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        imageLoader = new ImageLoader(parentActivity);

        ll = (LinearLayout)findViewById(R.id.event_register_form_linearlayout);

        ArrayList<String> addFileList = new ArrayList<String>();
        addFileList.add(parentActivity.getResources().getString(R.string.chooseimage_title));
        addFileList.add(parentActivity.getResources().getString(R.string.registCamera));

        AlertDialog.Builder addFileDialog = new AlertDialog.Builder(parentActivity);
        // which is the tapped item's position, so case 0 and case 1 follow the order the labels
        // were added: gallery first, then camera.
        addFileDialog.setItems(addFileList.toArray(new CharSequence[addFileList.size()]), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        chooseFile();
                        break;
                    case 1:
                        camera();
                        break;
                }
            }
        });
        afDialog = addFileDialog.create();
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    /**
     * Starts capture at once below Android 6.0, where permissions are granted at install. On newer
     * versions it starts only if the camera permission is already held; otherwise it asks for it
     * with request code 112 and returns without capturing.
     */
    private void camera(){
        LogTool.FunctionInAndOut(className, "camera", LogTool.InAndOut.In);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startCapturePicture();
        } else if (ContextCompat.checkSelfPermission(MyGlobalVars.mMain, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            CheckRuntimePermissionUtils.checkCameraPermission(MyGlobalVars.mMain, 112);
        }else{
            startCapturePicture();
        }
        LogTool.FunctionInAndOut(className, "camera", LogTool.InAndOut.Out);
    }

    public void startCapturePicture(){

        LogTool.FunctionInAndOut(className, "startCapturePicture", LogTool.InAndOut.In);
        // flag that the camera is in use
        if (MyGlobalVars.ifPortrait) {
            TabPhoneHomeActivity.cameraON = true;
        } else {
            TabHomeActivity.cameraON = true;
        }

        // The name runs from a two-digit year down to seconds, so two shots in the same second map
        // to the same path; any file already there is deleted first.
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        String currentDateandTime = sdf.format(new Date());
        imagePath = MyASUSDirUtility.returnMyASUSFolderPath() + "MarketEvent" + currentDateandTime + ".jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        // With EXTRA_OUTPUT the camera app writes the full image to this file instead of returning
        // a small one, and handleCameraResult later reads it back from imagePath.
        Uri output = Uri.fromFile(file);

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);

        parentActivity.startActivityForResult(cameraIntent, Camera);
        LogTool.FunctionInAndOut(className, "startCapturePicture", LogTool.InAndOut.Out);
    }

    /**
     * Clears the camera flag set in startCapturePicture, decodes the saved file at full size,
     * rotates it by its EXIF orientation and uploads it. If the EXIF data can't be read, the
     * picture is uploaded unrotated.
     */
    public void handleCameraResult() {
        LogTool.FunctionInAndOut(className, "handleCameraResult", LogTool.InAndOut.In);
        if (MyGlobalVars.ifPortrait) {
            TabPhoneHomeActivity.cameraON = false;
        } else {
            TabHomeActivity.cameraON = false;
        }
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            bm = ImageLoader.rotate(bm,orientation);
        } catch (IOException e1) {
            e1.printStackTrace();
            LogTool.FunctionException(className, "handleCameraResult", e1);
        }
        handleFile(bm);
        LogTool.FunctionInAndOut(className, "handleCameraResult", LogTool.InAndOut.Out);
    }

    /**
     * Opens a chooser over the gallery pick intent; the result goes to the parent activity with
     * request code imagePick.
     */
    private void chooseFile(){
        LogTool.FunctionInAndOut(className, "chooseFile", LogTool.InAndOut.In);
        Intent choose = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        choose.setType("image/*");
        parentActivity.startActivityForResult(Intent.createChooser(choose, getResources().getString(R.string.chooseimage_title)), imagePick);
        LogTool.FunctionInAndOut(className, "chooseFile", LogTool.InAndOut.Out);
    }

    /**
     * Compresses the bitmap to JPEG at quality 30, Base64-encodes it and uploads it on a worker
     * thread. On status 0 the reply's "data" is the picture URL, which the row at
     * callActivityResultIndex shows as a thumbnail and stores for CheckTag and generateParams, and
     * the row swaps its add button for a delete button. Any other status shows the reply's text.
     */
    public void handleFile(final Bitmap bm){
        LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.In);
        new Thread(new Runnable(){
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                byte[] b = baos.toByteArray();
                // The bitmap is recycled once its bytes are in the array, since nothing else here
                // draws it.
                bm.recycle();

                try {
                    // Base64.DEFAULT breaks the output into lines, so the string sent contains
                    // newlines.
                    final JSONObject result = MyGlobalVars.Api.RegProduct_UploadImage(Base64.encodeToString(b, Base64.DEFAULT));
                    loadingDialog.dismiss();
                    if(result.getInt("status") == 0){
                        if(!isFinishing()){
                            final String url = result.getString("data");
                            parentActivity.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // callActivityResultIndex is read when this UI task runs, so
                                    // it names the row whose add button was tapped last.
                                    final ImageView thumbnail = (ImageView)ll.getChildAt(callActivityResultIndex).findViewById(R.id.thumbnail);
                                    thumbnail.setVisibility(View.VISIBLE);
                                    final ProgressBar pb = (ProgressBar)ll.getChildAt(callActivityResultIndex).findViewById(R.id.pb);

                                    thumbnail.setOnClickListener(new OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            LogTool.FunctionInAndOut(className, "handleFile><thumbnail.setOnClickListener", LogTool.InAndOut.In);
                                            // Tapping the thumbnail opens the uploaded URL in
                                            // whatever app handles ACTION_VIEW for it.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            LogTool.FunctionInAndOut(className, "handleFile><thumbnail.setOnClickListener", LogTool.InAndOut.Out);
                                        }
                                    });

                                    imageLoader.DisplayImage(url, thumbnail, pb, 8);
                                    // thumbnail.getId() is R.id.thumbnail, since the view was
                                    // found by that id, so this is the key CheckTag and
                                    // generateParams read.
                                    ll.getChildAt(callActivityResultIndex).setTag(thumbnail.getId(), url);

                                    final ImageButton btn = (ImageButton)ll.getChildAt(callActivityResultIndex).findViewById(R.id.add);
                                    final ImageButton del = (ImageButton)ll.getChildAt(callActivityResultIndex).findViewById(R.id.del);

                                    btn.setVisibility(View.GONE);
                                    del.setVisibility(View.VISIBLE);

                                    // Delete restores the buttons, hides the thumbnail and clears the stored URL.
                                    final View row = ll.getChildAt(callActivityResultIndex);
                                    // row is captured above, so delete acts on this row even after
                                    // callActivityResultIndex moves to another one.
                                    del.setOnClickListener(new OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            LogTool.FunctionInAndOut(className, "handleFile><del.setOnClickListener", LogTool.InAndOut.In);
                                            thumbnail.setVisibility(View.GONE);
                                            // Clearing the URL makes a required image row fail
                                            // CheckTag again and drops an optional one from the
                                            // request.
                                            row.setTag(thumbnail.getId(), null);
                                            btn.setVisibility(View.VISIBLE);
                                            del.setVisibility(View.GONE);
                                            LogTool.FunctionInAndOut(className, "handleFile><del.setOnClickListener", LogTool.InAndOut.Out);
                                        }
                                    });
                                }
                            });
                        }
                    }else{
                        if(!isFinishing()){
                            parentActivity.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(parentActivity, result.getString("data"), Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogTool.FunctionException(className, "handleFile", e, 0);
                                    }
                                }
                            });

                        }
                    }
                }catch (Exception e) {
                    // Any exception from the upload or from reading the reply closes the loading
                    // dialog and leaves the row unchanged.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    LogTool.FunctionException(className, "handleFile", e, 1);
                }
            }
        }).start();
        // Shown after the worker starts; the worker dismisses it when the upload ends.
        loadingDialog.show();
        LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.Out);
    }
}
