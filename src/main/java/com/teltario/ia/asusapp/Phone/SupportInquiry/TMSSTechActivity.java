/*
 * Collects a technical-support request (name, email, country, serial number, purchase date, OS,
 * problem text and an optional attachment) and submits it through ApiClient. The Next button is
 * enabled only while isFormValid passes; the shared textWatcher and both spinner listeners
 * re-check it after every edit or selection. On submit, if the product type or model is still
 * unknown, FetchTypeModelTask looks them up by serial with option 1 and then calls sendRequest;
 * otherwise sendRequest runs directly. sendRequest posts the form on a worker thread and, on
 * StatusCode "1", either finishes or chains uploadFile with the returned Message when a file was
 * picked. Listeners, the lookup task and the worker threads share state through fields such as
 * productType, modelName, customerName, country, osName and selectedFile.
 */
package com.teltario.ia.asusapp.Phone.SupportInquiry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fileutil.FilePathResolver;
import com.teltario.api.ApiClient;
import com.teltario.api.member.ProductListRequest;
import com.teltario.api.tmss.CountryList;
import com.teltario.api.tmss.FetchTypeModelRequest;
import com.teltario.api.tmss.FileUploadRequest;
import com.teltario.api.tmss.SubmitRequest;
import com.teltario.ia.asusapp.GetCountryParameter;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.ProductAdapter;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter.OnItemClickListener;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TMSSTechActivity extends BaseSupportActivity {
    private final String TAG = "TMSSTechActivity";

    private Button nextButton;

    /**
     * Set only by isFormValid on its success path; sendRequest reads these, so isFormValid must
     * have passed before a submit.
     */
    private String customerName;
    private String customerEmail;
    /**
     * Shows the picked file's name; its text decides whether the upload icon or the delete icon is
     * visible.
     */
    private TextView uploadEdit;

    private EditText snEdit;

    private TextView typeText;
    private TextView modelText;

    /**
     * Entries copied from MyGlobalVars.myProducts for productAdapter; a click position indexes
     * straight into this list.
     */
    private final ArrayList<HashMap<String, String>> productList = new ArrayList<>();
    private ProductAdapter productAdapter;

    /**
     * osIndex is a position in this array and osName is the entry at that position, which is sent
     * as the "OS" field.
     */
    private final String[] osNames = new String[]{
            "Android", "Chrome OS", "DOS", "Linux", "MAC OS", "Netware",
            "OMS", "OS2", "Others", "Sco Unix", "Sun Solaris", "Ubuntu",
            "Unixware", "Vista 32bit", "Vista 64bit", "Win2003",
            "Win2003 64bit", "Win2008", "Win2008 64bit", "Win2008 R2",
            "Win2012", "Win2012 R2", "Win2K", "Win3.x", "Win95", "Win98SE",
            "Win9x", "WinCE", "Windows 10 32bit", "Windows 10 64bit", "Windows 7 32bit",
            "Windows 7 64bit", "Windows 8 32bit", "Windows 8 64bit", "Windows 8.1 32bit", "Windows 8.1 64bit",
            "Windows Mobile", "Windows RT", "WinME", "WinNT", "WinXP",
            "WinXP 64bit"
    };
    /**
     * Country name taken from CountryList.getCountries() at countryIndex when isFormValid
     * succeeds.
     */
    private String country;
    private EditText nameEdit;
    private EditText emailEdit;
    private TextView purchaseDateEdit;
    /**
     * -1 means no country chosen, which isFormValid rejects; initViews sets it from
     * findCountryIndex and the spinner listener updates it.
     */
    private int countryIndex = -1;
    private EditText contentEdit;
    private ImageButton uploadIcon;
    /**
     * null means no attachment, so sendRequest finishes after the submit instead of chaining
     * uploadFile.
     */
    private File selectedFile = null;
    /**
     * Clearing the text also fires uploadEdit's watcher, which swaps the delete icon back to the
     * upload icon.
     */
    private final View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            uploadEdit.setText("");
            selectedFile = null;
        }
    };
    /**
     * Picking a file needs a login; otherwise the login prompt is shown.
     */
    private final View.OnClickListener uploadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (LoginManager.isLoggedIn()) {
                AnalyticsTracker.track("text", "clicked", analyticsPrefix + "/Upload");
                // Drops any earlier choice before the chooser opens; request code 7259 is the one
                // onActivityResult matches.
                selectedFile = null;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                Intent i = Intent.createChooser(intent, null);
                activity.startActivityForResult(i, 7259);
            } else {
                loginPrompt.show();
            }
        }
    };
    private ImageButton deleteIcon;
    /**
     * Written on sendRequest's worker thread and read by the runnable it posts to the UI thread.
     */
    private HashMap<String, String> submitResult = null;

    /**
     * productType and modelName come either from FetchTypeModelTask or from a picked product;
     * while either is null or empty, a submit triggers a lookup first.
     */
    private String modelName, productType, osName;

    /**
     * Sends selectedFile together with the Message value returned by a successful submit, on its
     * own thread. A response of exactly "1" counts as success and closes the screen; any other
     * response shows the upload error. The progress dialog left open by sendRequest is dismissed
     * here on both paths.
     */
    private void uploadFile(final String message) {
        LogTool.trace(TAG, "uploadFile", InAndOut.In);

        new Thread(new Runnable() {
            public void run() {
                try {
                    final String response = ApiClient.uploadFile(new FileUploadRequest(selectedFile, message));

                    progressDialog.dismiss();

                    // If the screen is already closing, no result dialog is posted.
                    if (isFinishing()) return;

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (response.equals("1")) {
                                DialogUtil.showMessage(activity, R.string.upload_ok, analyticsPrefix + "/Upload/Success");
                                activity.finish();
                            } else {
                                DialogUtil.showMessage(activity, R.string.upload_error, analyticsPrefix + "/Upload/Fail");
                            }
                        }
                    });
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    DialogUtil.showMessage(activity, R.string.upload_error, analyticsPrefix + "/Upload/Fail");
                    LogTool.error("TMSSTechActivity", "uploadFile", e);
                }

            }
        }).start();

        LogTool.trace(TAG, "uploadFile", InAndOut.Out);
    }

    /**
     * -1 until the OS spinner reports a selection; isFormValid rejects -1.
     */
    private int osIndex = -1;

    /**
     * Binds every view and listener. The uploadEdit watcher uses uploadIcon and deleteIcon, which
     * are only assigned near the end of this method, so it relies on no upload text being set
     * before then.
     */
    private void initViews() {
        nextButton = (Button) findViewById(R.id.next);
        // Starts disabled; every watcher and spinner callback re-runs isFormValid to toggle it.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(sendListener);

        nameEdit = (EditText) findViewById(R.id.nameedit);
        nameEdit.addTextChangedListener(textWatcher);

        emailEdit = (EditText) findViewById(R.id.emailedit);
        emailEdit.addTextChangedListener(textWatcher);

        findViewById(R.id.selectfromproduct).setOnClickListener(selectFromProductListener);

        searchBtnLayout = (FrameLayout)findViewById(R.id.search_btn_layout);
        searchBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Option 0 fills in type and model only and does not submit.
                new FetchTypeModelTask().execute(0);
            }
        });
        snEdit = (EditText) findViewById(R.id.snedit);
        snEdit.addTextChangedListener(textWatcher);
        snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search button is shown only while the serial field has focus.
                searchBtnLayout.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        snEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean res = false;
                // Enter starts the same lookup as the search button, and returning true consumes
                // the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    res = true;
                    new FetchTypeModelTask().execute(0);
                }
                return res;
            }
        });

        Spinner countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        ArrayList<String> countryList = CountryList.getCountries();
        ArrayAdapter<String> cA = new ArrayAdapter<String>(activity,
                R.layout.spinner_layout, countryList);
        cA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(cA);
        // Preselects the country so countryIndex is not -1 from the start.
        countryIndex = findCountryIndex();
        countrySpinner.setSelection(countryIndex);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // The newly chosen position replaces countryIndex before the form is re-checked.
                countryIndex = position;
                nextButton.setEnabled(isFormValid());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Prefills from the member profile as "LastName FirstName"; if both are empty the field
        // stays blank. If only FirstName is empty, a last name "Chen" gives "Chen " with a
        // trailing space, which still counts as non-empty.
        if (LoginManager.isLoggedIn()) {
            if (MyGlobalVars.memberInfo.get("LastName").isEmpty() && MyGlobalVars.memberInfo.get("FirstName").isEmpty()) {
                nameEdit.setText("");
            } else
                nameEdit.setText(MyGlobalVars.memberInfo.get("LastName")
                        + " " + MyGlobalVars.memberInfo.get("FirstName"));
            emailEdit.setText(LoginManager.getInstance()
                    .getEmail());
        }

        typeText = (TextView) findViewById(R.id.type);
        // Type label is hidden while empty and shown once a lookup or product pick fills it; the
        // model label below works the same way.
        typeText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.toString()
                        .isEmpty()) {
                    typeText.setVisibility(View.GONE);
                } else
                    typeText.setVisibility(View.VISIBLE);
            }
        });
        modelText = (TextView) findViewById(R.id.model);
        modelText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.toString()
                        .isEmpty()) {
                    modelText.setVisibility(View.GONE);
                } else
                    modelText.setVisibility(View.VISIBLE);
            }
        });
        purchaseDateEdit = (TextView) findViewById(R.id.purchase_date_edit);
        purchaseDateEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no date yet, the picker opens on its default. Otherwise the current text is
                // split on "/" and its three parts are passed in order, so the text must hold
                // three slash-separated parts, as written by the picker or by a product pick.
                MyDatePicker dph = new MyDatePicker(activity);
                if (purchaseDateEdit.getText().toString()
                        .isEmpty()) {
                    dph.datePicker(purchaseDateEdit);
                } else {
                    String[] items = purchaseDateEdit.getText()
                            .toString().split("/");
                    dph.datePicker(purchaseDateEdit, items[0],
                            items[1], items[2]);
                }
            }
        });
        // Purchase date takes part in the validity check through the shared watcher.
        purchaseDateEdit.addTextChangedListener(textWatcher);
        uploadEdit = (TextView) findViewById(R.id.upload_edit);
        uploadEdit.setHint(R.string.service_15);
        uploadEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Non-empty text means a file is attached, so delete is offered instead of upload.
            @Override
            public void afterTextChanged(Editable s) {
                if (!uploadEdit.getText().toString().isEmpty()) {
                    uploadIcon.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    uploadIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });
        // Problem description is required by isFormValid, so it also uses the shared watcher.
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(textWatcher);
        contentEdit.setHint(R.string.service_14);
        ArrayAdapter<String> osAdapter = new ArrayAdapter<String>(
                activity, R.layout.spinner_layout, osNames);
        osAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner osSpinner = (Spinner) findViewById(R.id.os_spinner);
        osSpinner.setAdapter(osAdapter);
        osSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Both the index and the name are kept: isFormValid checks osIndex and sendRequest
                // sends osName.
                osIndex = position;
                osName = osNames[osIndex];
                nextButton.setEnabled(isFormValid());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        uploadIcon = (ImageButton) findViewById(R.id.upload_icon);
        uploadIcon.setOnClickListener(uploadListener);

        deleteIcon = (ImageButton) findViewById(R.id.delete_icon);
        deleteIcon.setOnClickListener(deleteListener);

        TextView agreementSentense = (TextView) findViewById(R.id.agreementSentense);
        // The agreement text is set as spannable with LinkMovementMethod so the links inside it
        // respond to taps.
        agreementSentense.setText(LocalizedText.format(GetCountryParameter.getInstance().getAgreementText()), TextView.BufferType.SPANNABLE);
        agreementSentense.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks the required fields in a fixed order and logs a checkpoint number for the first one
     * that is missing. The lookup-filled type and model and the attachment are not checked here.
     * On success it also copies name, email and country into fields, a side effect sendRequest
     * depends on.
     */
    private boolean isFormValid() {
        boolean result = false;

        LogTool.trace(TAG, "checkNull", InAndOut.In);
        if (nameEdit == null || nameEdit.getText().toString().isEmpty()) {
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 1);
        } else if (emailEdit == null || emailEdit.getText().toString().isEmpty()) {
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 2);
        } else if (countryIndex == -1) {
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 3);
        } else if (snEdit == null || snEdit.getText().toString().isEmpty()) {
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 4);
        } else if (purchaseDateEdit == null || purchaseDateEdit.getText().toString().isEmpty()) {
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 5);
        } else if (osIndex == -1) {
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 6);
        } else if (contentEdit == null || contentEdit.getText().toString().isEmpty()) {
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 7);
        } else {
            customerName = nameEdit.getText().toString();
            customerEmail = emailEdit.getText().toString();
            // Re-reads the country list and takes the entry at countryIndex, the same list the
            // country spinner was built from.
            country = CountryList.getCountries().get(countryIndex);
            LogTool.checkpoint("TMSSTechActivity", "checkNull", 4);
            result = true;
        }
        return result;
    }

    /**
     * Supplies the hardware-detail keys of the submit form, all with empty values; sendRequest
     * merges them into its parameters.
     */
    private HashMap<String, String> buildOtherFields() {
        LogTool.trace(TAG, "addOther", InAndOut.In);

        HashMap<String, String> params = new HashMap<>();
        params.put("mbverbox", "");
        params.put("mbbiosbox", "");
        params.put("mbvendorbox1", "");
        params.put("mbverbox1", "");
        params.put("mbbiosbox1", "");
        params.put("vgavendorbox", "");
        params.put("vganamebox", "");
        params.put("vgachipbox", "");
        params.put("vgadriverbox", "");
        params.put("cpuvendorbox", "");
        params.put("cputypebox", "");
        params.put("cpuspeedbox", "");
        params.put("ramvendorbox", "");
        params.put("ramtypebox", "");
        params.put("ramsizebox", "");
        params.put("hdvendorbox", "");
        params.put("hdnamebox", "");
        params.put("hdsizebox", "");
        params.put("addonvendorbox", "");
        params.put("addontypebox", "");
        params.put("addonnamebox", "");

        LogTool.end("TMSSTechActivity", "addOther");

        return params;
    }

    /**
     * Looks up product type and model by serial. Option 0 only fills the labels; option 1 also
     * calls sendRequest once both values are found.
     */
    private class FetchTypeModelTask extends AsyncTask<Integer, Void, Boolean> {
        private final String TAG = "FetchTypeModelBySN";

        private int option;
        /**
         * The serial is read when the task is created on the UI thread, so edits made after
         * execute() do not change the query.
         */
        private final String sn = snEdit.getText().toString();
        private HashMap<String, String> productTypeModelMap = new HashMap<>();

        @Override
        protected void onPreExecute() {
            LogTool.trace(TAG, "onPreExecute", InAndOut.In);

            progressDialog.show();

            LogTool.trace(TAG, "onPreExecute", InAndOut.Out);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            option = params[0];
            LogTool.trace(TAG, "doInBackground option: " + option, InAndOut.In);
            Boolean result = null;
            try {
                // The response map is expected to hold "ProductType" and "ModelName"; a thrown
                // exception maps to a false result.
                productTypeModelMap = ApiClient.sendRequest(new FetchTypeModelRequest(sn));
                LogTool.checkpoint("FetchTypeModelBySN", "doInBackground", 0);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.error("FetchTypeModelBySN", "doInBackground", e);
                LogTool.checkpoint("FetchTypeModelBySN", "doInBackground", 1);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogTool.trace(TAG, "onPostExecute", InAndOut.In);
            // Nothing is touched once the screen is closing, including the progress dialog.
            if (!isFinishing()) {
                progressDialog.dismiss();

                if (result) {
                    productType = productTypeModelMap.get("ProductType");
                    modelName = productTypeModelMap.get("ModelName");
                    LogTool.log(Log.DEBUG, "jdoe", "productTypeModelMap = " + productTypeModelMap.toString());
                    LogTool.log(Log.DEBUG, "jdoe", "typeName = " + productType);
                    LogTool.log(Log.DEBUG, "jdoe", "modelName = " + modelName);
                    // A missing type or model means the serial was not recognised; the fields stay
                    // null or empty, so the next submit repeats the lookup.
                    if (productType == null
                            || productType.isEmpty() || modelName == null || modelName.isEmpty()) {
                        snEdit.clearComposingText();
                        DialogUtil.showMessage(activity,
                                R.string.invalidSN, analyticsPrefix + "/Next/WrongSerial");
                    } else {
                        // Writes the serial back in upper case, which also fires the shared
                        // watcher and re-checks the form.
                        snEdit.setText(sn.toUpperCase());
                        typeText.setText(getResources().getString(
                                R.string.service_9) + " : " + productType);
                        modelText.setText(getResources().getString(
                                R.string.service_10) + " : " + modelName);
                        // Only the submit path (option 1) continues into sendRequest.
                        if (option == 1) {
                            sendRequest();
                        }
                    }
                } else {
                    DialogUtil.showDefaultError(activity);
                }
            }
            LogTool.trace(TAG, "onPostExecute", InAndOut.Out);
        }
    }

    /**
     * Builds the submit parameters from the form and from the shared fields, then posts them on a
     * worker thread. The caller must have run isFormValid successfully and must have set
     * productType and modelName. The progress dialog shown here stays up through a chained upload
     * and is dismissed by whichever step ends the flow.
     */
    private void sendRequest() {
        LogTool.trace(TAG, "sendTask", InAndOut.In);
        AnalyticsTracker.track(analyticsPrefix + "/Submit");

        final String sn = snEdit.getText().toString();
        final String purchaseDate = purchaseDateEdit.getText().toString();
        final String problemDescription = contentEdit.getText().toString();

        final HashMap<String, String> params = new HashMap<>();
        params.put("SN", sn);
        params.put("ProductType", productType);
        params.put("Name", customerName);
        params.put("Email", customerEmail);
        params.put("ModelName", modelName);
        params.put("Country", country);
        params.put("PurchaseDate", purchaseDate);
        params.put("OS", osName);
        params.put("ProblemDescription", problemDescription);
        // City and phone come from the member profile when logged in; otherwise they are sent
        // empty.
        if (LoginManager.isLoggedIn()) {
            params.put("City", MyGlobalVars.memberInfo.get("City"));
            params.put("Tel", MyGlobalVars.memberInfo.get("Phone"));
        } else {
            params.put("City", "");
            params.put("Tel", "");
        }
        params.put("PurchaseLocation", "");
        HashMap<String, String> otherParams = buildOtherFields();
        // None of the hardware-detail keys match the base keys above, so merging overwrites
        // nothing.
        params.putAll(otherParams);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    submitResult = ApiClient.sendRequest(new SubmitRequest(params));


                    if (isFinishing()) return;

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // "1" is success. The Message value is then passed to uploadFile when
                            // a file is attached; on failure it is shown to the user as the error
                            // text.
                            if (submitResult.get("StatusCode").equals("1")) {
                                if (selectedFile == null) {
                                    progressDialog.dismiss();
                                    DialogUtil.showMessage(activity, R.string.service_success, analyticsPrefix + "/Submit/Success");
                                    activity.finish();
                                } else {
                                    uploadFile(submitResult.get("Message"));
                                }
                            } else {
                                DialogUtil.showMessage(activity, submitResult.get("Message"));
                                progressDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error dialog is posted only while the screen is still open.
                    if (!isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                DialogUtil.showDefaultError(activity);
                            }
                        });
                    }
                    LogTool.error("TMSSTechActivity", "findView", e, 1);
                }

            }
        }).start();
        LogTool.trace(TAG, "sendTask", InAndOut.Out);
    }

    /**
     * Handles the file picked under request code 7259. Only the presence of data is checked. The
     * extension is taken from the text after the last "."; for example, "/storage/report.pdf"
     * splits into "/storage/report" and "pdf", and "pdf" is what gets checked. A file that passes
     * but makes toFile return null gets the file-range message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7259) {
            if (data != null) {
                String filePath = data.getData().getPath();
                String[] filePathParts = filePath.split("\\.");
                // A path with no dot has no readable extension, so the URI is resolved to a file
                // path with FilePathResolver and split again.
                if (filePathParts.length == 1) {
                    filePath = FilePathResolver.resolve(this, data.getData());
                    filePathParts = filePath.split("\\.");
                }
                if (isAllowedExtension(filePathParts[filePathParts.length - 1])) {
                    selectedFile = toFile(filePath);
                    if (selectedFile != null)
                        uploadEdit.setText(selectedFile.getName());
                    else {
                        selectedFile = null;
                        DialogUtil.showMessage(activity, R.string.upload_fileRange);
                    }
                } else {
                    DialogUtil.showMessage(activity,
                            R.string.invalid_upload_file);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submits only a valid form. If type or model is still unknown, it runs the lookup with option
     * 1, which then calls sendRequest; otherwise it submits directly.
     */
    private final View.OnClickListener sendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogTool.trace(TAG, "sendListener", InAndOut.In);

            if (isFormValid()) {
                if (productType == null || productType.isEmpty() || modelName == null || modelName.isEmpty()) {
                    new FetchTypeModelTask().execute(1);
                } else {
                    sendRequest();
                }
            }

            LogTool.trace(TAG, "sendListener", InAndOut.Out);
        }
    };

    // Listeners
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit to a watched field re-runs the full validity check.
            nextButton.setEnabled(isFormValid());
        }
    };

    /**
     * Copies a registered product's serial, type, model and purchase date into the form, so no
     * lookup is needed at submit. The date keeps the part before "T", then "-0" becomes "-" and
     * "-" becomes "/"; for example "YYYY-0M-0DT…" becomes "YYYY/M/D", the three-part form the date
     * picker click handler splits.
     */
    private final OnItemClickListener productItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            LogTool.trace(TAG, "lv_listener", InAndOut.In);
            String SN = productList.get(position).get("serial_no");
            productType = productList.get(position).get("type");
            modelName = productList.get(position).get("model");
            String purchase_date = parseDate(productList.get(position).get("purchase_date")).replace("-0", "-").replace("-", "/");
            snEdit.setText(SN);
            typeText.setText(getResources().getString(
                    R.string.service_9) + " : " + productType);
            modelText.setText(getResources().getString(
                    R.string.service_10) + " : " + modelName);
            purchaseDateEdit.setText(purchase_date);
            // Tells the adapter its data changed after the fields are updated.
            productAdapter.notifyChanged();
            LogTool.trace(TAG, "lv_listener", InAndOut.Out);
        }

        // Returns everything before the first "T", or the whole string if there is no "T".
        private String parseDate(String rawTime) {
            LogTool.trace(TAG, "parseTime", InAndOut.In);
            String[] dateElements = rawTime.split("T");
            LogTool.end(TAG, "parseTime");
            return dateElements[0];
        }
    };

    /**
     * Shows the member's registered products for selection, which needs a login. It uses the
     * products already held in MyGlobalVars.myProducts. When that list is empty, it calls
     * loadMyProducts on a worker thread and reads MyGlobalVars.myProducts again afterwards.
     */
    private final View.OnClickListener selectFromProductListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsTracker.track("text", "clicked", analyticsPrefix + "/FromMyProduct");

            if (!LoginManager.isLoggedIn()) {
                loginPrompt.show();
                return;
            }
            // Cleared first so repeated clicks do not duplicate entries.
            productList.clear();
            if (MyGlobalVars.myProducts.size() > 0) {
                productList.addAll(MyGlobalVars.myProducts);
                if (!isFinishing())
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productAdapter.setData(productList, productItemListener);
                            productAdapter.refresh();
                        }
                    });
            } else {
                progressDialog.show();
                new Thread() {
                    public void run() {
                        try {
                            ApiClient.loadMyProducts(new ProductListRequest());

                            if (isFinishing()) return;

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    // An empty list after loading means the member has no
                                    // registered products, which is reported with a message.
                                    if (MyGlobalVars.myProducts.size() > 0) {
                                        productList.addAll(MyGlobalVars.myProducts);
                                        productAdapter.setData(productList, productItemListener);
                                        productAdapter.refresh();
                                    } else {
                                        DialogUtil.showMessage(activity, R.string.no_register_product);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // The dialog is dismissed here on the worker thread, before the error
                            // dialog is posted.
                            progressDialog.dismiss();
                            if (!isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        DialogUtil.showDefaultError(activity);
                                    }
                                });
                            }
                            e.printStackTrace();
                            LogTool.error(TAG, "findView", e, 1);
                        }
                    }
                }.start();
            }
        }
    };
    private FrameLayout searchBtnLayout;

    /**
     * setContentView must run before initViews, since initViews finds every view by id.
     * productAdapter and analyticsPrefix are set first so that the listeners it installs can use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(TAG, "onCreate", InAndOut.In);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tmss_tech_activity);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.support_techSupport);

        productAdapter = new ProductAdapter(this);
        // Base for the event names built throughout the screen, such as analyticsPrefix +
        // "/Upload" or analyticsPrefix + "/Submit/Success".
        analyticsPrefix = AnalyticsTracker.build("TMSS") + "-Product";
        initViews();

        LogTool.trace(TAG, "onCreate", InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.trace(TAG, "onPause", InAndOut.In);
        // Hands the activity to KeyboardHelper before the base pause runs.
        KeyboardHelper.onPaused(this);
        super.onPause();
        LogTool.trace(TAG, "onPause", InAndOut.Out);
    }

    @Override
    public void onStart() {
        // The page name is assigned before super.onStart() runs.
        analyticsPage = "EmailSupport-Product";
        super.onStart();
    }

    @Override
    public void onStop() {
        LogTool.trace(TAG, "onStop", InAndOut.In);

        LogTool.trace(TAG, "onStop", InAndOut.Out);
        super.onStop();
    }
}
