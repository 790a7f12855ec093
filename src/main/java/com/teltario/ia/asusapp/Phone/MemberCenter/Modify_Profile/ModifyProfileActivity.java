/*
 * Shows and edits the signed-in user's profile. The form is pre-filled from the shared SSO map,
 * the login manager and the region data. Laying out the content binds the views, fills the
 * country, gender, state and city spinners, and restores saved values. onCreate then starts a
 * background load of the education and profession lists. Only when that load succeeds are those
 * spinners filled and the click and selection listeners attached. A failed load closes the screen.
 * On submit, the form is posted as JSON, then a new ticket and profile are fetched and merged back
 * into the SSO map.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Modify_Profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.error.ApiException;
import com.teltario.api.model.CountryItem;
import com.teltario.api.model.RegionData;
import com.teltario.api.model.EducationItem;
import com.teltario.api.model.EducationListRequest;
import com.teltario.api.model.ProfessionListRequest;
import com.teltario.api.model.ParseProfileRequest;
import com.teltario.api.model.ProfessionItem;
import com.teltario.api.model.GetTicketRequest;
import com.teltario.api.model.UpdateProfileRequest;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyProfileActivity extends BaseActivity {
	private final String logTag = "ModifyProfileActivity";

	/**
	 * Compared against country display names, not codes; picking this name switches the form to
	 * state and city spinners.
	 */
	private final String defaultCountry = "China";
	/**
	 * Each entry is a map whose "id" key holds the region id sent to the server; the position
	 * matches the spinner position.
	 */
	private ArrayList<HashMap<String, String>> stateList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	private ArrayList<EducationItem> educationList = new ArrayList<EducationItem>();
	private ArrayList<ProfessionItem> professionList = new ArrayList<ProfessionItem>();

    /**
     * Filled in the same order as their item lists, so a spinner position indexes both the name
     * and the item.
     */
    private ArrayList<String> countryNames = new ArrayList<String>();	/* for spinner */
    private ArrayList<String> educationNames = new ArrayList<String>();
    private ArrayList<String> professionNames = new ArrayList<String>();

	private LinearLayout stateLayout, cityLayout;
    private FrameLayout foreignCityLayout;
    private EditText lastNameInput, firstNameInput, nickNameInput, phoneInput, zipCodeInput, cityInput, addressInput;
	private TextView birthdayView;

	private Spinner genderSpinner, countrySpinner, stateSpinner, citySpinner, educationSpinner, professionSpinner;

	private MyDatePicker datePicker;
	private Button submitButton;

    private ArrayAdapter<String> cityAdapter;
	/**
	 * cityNames is the list cityAdapter was built on. It is cleared and refilled in place, then
	 * the adapter is notified, so the spinner sees the new cities.
	 */
	private ArrayList<String> cityNames = new ArrayList<String>(), stateNames = new ArrayList<String>();

	/**
	 * Convert index of gender spinner to API code
	 * @param index index of gender spinner
	 * @return gender code
	 */
	private String toTitleCode(int index){
		// The first gender entry maps to "1" and any other entry maps to "0". Together with
		// titleToIndex this round-trips: code "1" gives index 0, which gives "1" again.
		return index == 0 ? "1" : "0";
	}

	/**
	 * Convert gender code from API server to index
	 * @param title gender code
	 * @return index of gender spinner
	 */
	private int titleToIndex(String title){
		// Only "0" maps to the second entry; every other code, "1" included, maps to index 0.
		return title.equals("0") ? 1 : 0;
	}

	/**
	 * Kept so onDestroy can cancel the load if the activity goes away mid-request.
	 */
	private AsyncTask loadTask;
	/**
	 *  Load data for spinners
	 */
	private void loadData(){
		LogTool.trace(logTag, "loadData", LogTool.InAndOut.In);
		// Both lists are fetched in one try, so a failure on either one fails the whole load.
		loadTask = new AsyncTask<Void, Void, Exception>() {
			@Override
			protected void onPreExecute() {
				LoadingProgressDialog.getInstance().show(activity);
			}

			@Override
			protected Exception doInBackground(Void... params) {
				try {
					educationList = ApiClient.fetchList(new EducationListRequest());
					professionList = ApiClient.fetchList(new ProfessionListRequest());

					// The name lists are filled in the background before any adapter is built on
					// them.
					for (int i = 0; i < educationList.size(); i++) {
						educationNames.add(educationList.get(i).name);
					}
					for (int i = 0; i < professionList.size(); i++) {
						professionNames.add(professionList.get(i).name);
					}
				}catch (Exception e){
					e.printStackTrace();
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception error) {
				LoadingProgressDialog.getInstance().hide(activity);

				// Listeners are attached only here. Until the load succeeds, the birthday field,
				// the country and state spinners and the submit button do not respond to the user.
				if (error == null){
					setupEducationSpinners();
					bindListeners();
					return;
				}

				// An ApiException is treated as an expired session; any other error gets the
				// generic error dialog. Either way the screen closes.
				if (error instanceof ApiException){
					DialogUtil.showSessionExpired(activity);
				}
				else {
					DialogUtil.showError(activity);
				}

				activity.finish();
			}
		}.execute();
		LogTool.trace(logTag, "loadData", LogTool.InAndOut.Out);
	}

	/**
	 * Check whether form is filled
	 * @return check result
	 */
	private boolean isFormValid(){
		LogTool.trace(logTag, "checkData", LogTool.InAndOut.In);
		boolean formValid = true;

		// This is the only check. getSelectedItemPosition returns -1 when no country is selected,
		// and the other fields are not inspected.
		if(countrySpinner.getSelectedItemPosition() < 0) formValid = false;

		LogTool.traceResult(logTag, "checkData", formValid ? 1 : 0);
		return formValid;
	}

	private void restoreLocation() {
		// Get user location
		String countryCode = LoginManager.getInstance().getCountryCode();
		// With no saved country code, the selection is cleared to -1, which makes isFormValid
		// false.
		if (countryCode == null || countryCode.isEmpty()) {
			countrySpinner.setSelection(-1);
		}
		else {
			// The loop has no break, so if several countries share the code the last one is
			// selected; with no match the selection is left unchanged.
			for (int i = 0; i < RegionData.getCountries().size(); i++){
				CountryItem country = RegionData.getCountries().get(i);
				if (country.code.equals(countryCode)) {
					countrySpinner.setSelection(i);
				}
			}
		}

		// Show state and city spinners if user is from China
		if (countryCode != null && countryCode.equals("CHN")) {
			stateLayout.setVisibility(View.VISIBLE);
			cityLayout.setVisibility(View.VISIBLE);
			foreignCityLayout.setVisibility(View.GONE);

			// Restore state and city spinners
			stateSpinner.setSelection(0);
			if (!stateList.isEmpty()) {
				String firstStateId = stateList.get(0).get("id");
				cityList = RegionData.getCities(firstStateId);
				cityNames.clear();
				cityNames.addAll(RegionData.getCityNames(firstStateId));
				cityAdapter.notifyDataSetChanged();
				citySpinner.setSelection(0);
			}
			// When a saved state is found, its cities replace the defaults. The city selection is
			// reset to 0 before searching for the saved city.
			for(int i = 0; i < stateList.size(); ++i){
				String stateId = stateList.get(i).get("id");
				if(stateId.equals(MyGlobalVars.ssoData.get("State"))){
					stateSpinner.setSelection(i);

					cityList = RegionData.getCities(stateId);
					cityNames.clear();
					cityNames.addAll(RegionData.getCityNames(stateId));
					cityAdapter.notifyDataSetChanged();

					citySpinner.setSelection(0);
					for(int j = 0; j < cityList.size(); ++j){
						if(cityList.get(j).get("id").equals(MyGlobalVars.ssoData.get("City"))){
							citySpinner.setSelection(j);
							// Returning here skips the break below; when no city matches, the
							// break leaves the first city of the found state selected.
							return;
						}
					}
					break;
				}
			}
		}
		// Show EditText for city
		else {
			stateLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			foreignCityLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set data into spinners for education and profession
	 */
	private void setupEducationSpinners() {
		LogTool.trace(logTag, "setDataFromApi", LogTool.InAndOut.In);
		ArrayAdapter<String> educationAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout, educationNames);
		educationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		educationSpinner.setAdapter(educationAdapter);

		ArrayAdapter<String> professionAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout, professionNames);
		professionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		professionSpinner.setAdapter(professionAdapter);

		// Restore education spinner
		String education = MyGlobalVars.ssoData.get("Education");
		// Restore by id rather than position. With several matching ids the last one wins; with
		// none, the adapter's default selection stays.
		if (education.isEmpty()){
			educationSpinner.setSelection(0);
		}
		else {
			for (int i = 0; i < educationList.size(); i++) {
				EducationItem item = educationList.get(i);
				if (item.id.equals(education)) {
					educationSpinner.setSelection(i);
				}
			}
		}

		// Restore profession spinner
		String professional = MyGlobalVars.ssoData.get("Professional");
		if (professional.isEmpty()){
			professionSpinner.setSelection(0);
		}
		else {
			for (int i = 0; i < professionList.size(); i++) {
				ProfessionItem item = professionList.get(i);
				if (item.id.equals(professional)) {
					professionSpinner.setSelection(i);
				}
			}
		}
		LogTool.trace(logTag, "setDataFromApi", LogTool.InAndOut.Out);
	}

	/**
	 * Bind view with its variable
	 */
	private void bindViews(){
        // Bind views
        lastNameInput = (EditText) findViewById(R.id.last_name);
        firstNameInput = (EditText) findViewById(R.id.first_name);
        nickNameInput = (EditText) findViewById(R.id.nick_name);
        birthdayView = (TextView) findViewById(R.id.bir);
        genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        phoneInput = (EditText) findViewById(R.id.tel);
        zipCodeInput = (EditText) findViewById(R.id.zip);
        foreignCityLayout   = (FrameLayout) findViewById(R.id.cityRelativeLayout);
        cityInput = (EditText) findViewById(R.id.city);
        addressInput = (EditText) findViewById(R.id.addr);
        stateLayout = (LinearLayout) findViewById(R.id.cn_state_spinnerRelativeLayout);
        stateSpinner = (Spinner) findViewById(R.id.cn_state_spinner);
        cityLayout = (LinearLayout) findViewById(R.id.cn_city_spinnerRelativeLayout);
        citySpinner = (Spinner) findViewById(R.id.cn_city_spinner);
        educationSpinner = (Spinner) findViewById(R.id.edu_spinner);
        professionSpinner = (Spinner) findViewById(R.id.prof_spinner);
        submitButton = (Button) findViewById(R.id.submit);
        // Disabled until onContentChanged re-evaluates it once the form has been filled.
        submitButton.setEnabled(false);
	}

	/**
	 * Set all data into views
	 */
	private void fillProfileData(){
		LogTool.trace(logTag, "setInit", LogTool.InAndOut.In);

		// Restore location
		restoreLocation();
		firstNameInput.setText(MyGlobalVars.ssoData.get("FirstName"));
		lastNameInput.setText(MyGlobalVars.ssoData.get("LastName"));
		nickNameInput.setText(LoginManager.getInstance().getNickName());
		cityInput.setText(MyGlobalVars.ssoData.get("City"));
		zipCodeInput.setText(MyGlobalVars.ssoData.get("Zipcode"));
		phoneInput.setText(MyGlobalVars.ssoData.get("Phone"));
		addressInput.setText(MyGlobalVars.ssoData.get("Addr1"));
		genderSpinner.setSelection(titleToIndex(MyGlobalVars.ssoData.get("Title")));// spinner
		// The date part is taken before "T" and its dashes are turned into slashes. For example,
		// "1990-05-12T00:00:00" becomes "1990/05/12", the format the birthday click handler parses
		// back.
		String birthdate = MyGlobalVars.ssoData.get("Birthdate").split("T")[0];
		String[] birthdateArray = birthdate.split("-");
		birthdayView.setText(birthdateArray[0] + "/" + birthdateArray[1] + "/" + birthdateArray[2]);
		LogTool.trace(logTag, "setInit", LogTool.InAndOut.Out);
	}

	/**
	 * Setup country, gender, state spinners
	 */
	private void setupSpinners(){
		// Content of spinners
        countryNames = RegionData.getCountryNames();
		stateList = RegionData.getStates();
		stateNames = RegionData.getStateNames();

		// Bind gender spinner
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout, getResources().getStringArray(R.array.gender));
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genderAdapter);

		// Bind country spinner
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout, countryNames);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);

		// Bind state spinner
		ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout, stateNames);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);

		// Bind city spinner
		cityAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_layout, cityNames);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.pc_modify);

        loadData();
	}

	@Override
	public void onContentChanged() {
		// The order matters: views must exist before the spinners get adapters, and adapters must
		// exist before saved values are selected.
		bindViews();
		setupSpinners();
		fillProfileData();
		submitButton.setEnabled(isFormValid());
	}

	private AdapterView.OnItemSelectedListener stateSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reloads the cities of the chosen state and moves the city spinner back to its first
            // entry, so the old city index is not carried into a different list.
            String stateId = stateList.get(position).get("id");
            cityList = RegionData.getCities(stateId);

            cityNames.clear();
            cityNames.addAll(RegionData.getCityNames(stateId));
            cityAdapter.notifyDataSetChanged();
            citySpinner.setSelection(0);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
	};

	private AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Toggles between the state and city spinners and the free-text city field, then
			// re-enables submit according to isFormValid.
			if(countryNames.get(position).equals(defaultCountry)){
				stateLayout.setVisibility(View.VISIBLE);
				cityLayout.setVisibility(View.VISIBLE);
				foreignCityLayout.setVisibility(View.GONE);
			}else{
				stateLayout.setVisibility(View.GONE);
				cityLayout.setVisibility(View.GONE);
				foreignCityLayout.setVisibility(View.VISIBLE);
			}
			submitButton.setEnabled(isFormValid());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			submitButton.setEnabled(isFormValid());
		}
	};

	private View.OnClickListener birthdayClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			datePicker = new MyDatePicker(activity);

			String birthdayText = birthdayView.getText().toString();
			// Expects "year/month/day" as written by fillProfileData; the three parts become the
			// picker's initial date.
			String[] birthdayArray = birthdayText.split("/");
			try {
				datePicker.datePicker(birthdayView, Integer.valueOf(birthdayArray[0]), Integer.valueOf(birthdayArray[1]), Integer.valueOf(birthdayArray[2]));
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				LogTool.traceError(logTag, "findView", e, 0);
				datePicker.datePicker(birthdayView);
			}
		}
	};

	private JSONObject buildProfileJson() {
		// Get country code of selected country
		String countryName = countryNames.get(countrySpinner.getSelectedItemPosition());
		String countryCode = RegionData.getCountryCode(countryName);

		// Get current value of education and profession
		String educationCode = educationList.get(educationSpinner.getSelectedItemPosition()).id;
		String professionCode = professionList.get(professionSpinner.getSelectedItemPosition()).id;

		JSONObject jPostData = new JSONObject();
		try {
			jPostData.put("first_name", firstNameInput.getText().toString());
			jPostData.put("last_name", lastNameInput.getText().toString());
			jPostData.put("nick_name", nickNameInput.getText().toString());

			jPostData.put("birthdate", birthdayView.getText().toString());
			jPostData.put("Country", countryCode);

			// Outside defaultCountry, the typed city text is sent and no state is included. Inside
			// it, the state and city ids come from the lists behind the spinners.
			if(!countrySpinner.getSelectedItem().toString().equals(defaultCountry)){
				jPostData.put("city", cityInput.getText().toString());
			}else{
				jPostData.put("State", stateList.get(stateSpinner.getSelectedItemPosition()).get("id"));
				jPostData.put("city", cityList.get(citySpinner.getSelectedItemPosition()).get("id"));
			}

			jPostData.put("education", educationCode);
			jPostData.put("professional", professionCode);
			jPostData.put("sso_flag", "1");
			jPostData.put("addr1", addressInput.getText().toString());
			jPostData.put("zipcode", zipCodeInput.getText().toString());
			jPostData.put("home_voice", phoneInput.getText().toString());
			jPostData.put("title", toTitleCode(genderSpinner.getSelectedItemPosition()));

			// Logged before the ticket is added so the session ticket stays out of the log
			LogTool.log(Log.VERBOSE, "JSP", "MODIFY DATA = " + jPostData);

			// The ticket is added last so it is sent with the request but left out of the verbose
			// log above.
			jPostData.put("Ticket", LoginManager.getInstance().getTicket());

			return jPostData;
		}catch (JSONException e){
			e.printStackTrace();
			LogTool.traceError(logTag, "findView", e, 1);
			// A JSON failure yields null instead of a partial object.
			return null;
		}
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (!isFormValid()) return; // Return immediately if format is invalid

			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					componentManager.showLoading();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// Update, then fetch a new ticket, then parse the profile with it; any
						// exception along the chain reports failure.
						ApiClient.send(new UpdateProfileRequest(buildProfileJson()));
						String ticket = ApiClient.fetchString(new GetTicketRequest());

						// Refresh session
						Map<String, String> newSsoData = ApiClient.fetchMap(new ParseProfileRequest(ticket));
						// Server values overwrite matching keys in the shared SSO map; keys the
						// server does not return keep their old values.
						for(Map.Entry<String, String> item : newSsoData.entrySet()) {
							MyGlobalVars.ssoData.put(item.getKey(), item.getValue());
						}
						LoginManager.getInstance().refreshSession();

						return true;
					} catch (Exception e) {
						e.printStackTrace();
						LogTool.traceError(logTag, "submit_listener", e, 2);
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean success) {
					componentManager.hideLoading();

					if (success) {
						DialogUtil.showMessage(activity, R.string.setting_success);
						activity.finish();
					} else {
						DialogUtil.showMessage(activity, R.string.setting_fail);
					}
				}
			}.execute();
		}
	};

	/**
	 * Bind listeners with their views
	 */
	private void bindListeners(){
		birthdayView.setOnClickListener(birthdayClickListener);
		countrySpinner.setOnItemSelectedListener(countrySelectedListener);
		stateSpinner.setOnItemSelectedListener(stateSelectedListener);
		submitButton.setOnClickListener(submitClickListener);
	}

	@Override
	protected void onDestroy() {
		// Cancels the spinner load only if it is still pending or running.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		LogTool.trace(logTag, "onStop", LogTool.InAndOut.In);
		// Dismisses an open birthday picker so it does not outlive the visible screen.
		if(datePicker != null){
			datePicker.dismiss();
		}
		LogTool.trace(logTag, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}

	@Override
	public void onPause() {
		LogTool.trace(logTag, "onPause", LogTool.InAndOut.In);
		// Closes the soft keyboard so it does not stay open over the next screen.
		KeyboardHelper.hideSoftInput(activity);
		LogTool.trace(logTag, "onPause", LogTool.InAndOut.Out);
		super.onPause();
	}
}
