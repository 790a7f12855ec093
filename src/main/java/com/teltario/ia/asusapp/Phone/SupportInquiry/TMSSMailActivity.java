/*
 * Builds and submits a customer-service mail form, with an optional file attachment. initViews
 * wires the name, email, subject and content fields plus the country and question-type spinners to
 * isInputValid. isInputValid both enables the submit button and copies the form values into
 * fields. On submit, a background thread sends a SupportMailRequest. If a file is attached and the
 * mail succeeds, the id returned in the response is passed to uploadFile on that same thread. The
 * file is picked through a system chooser, and onActivityResult stores it in attachment.
 */
package com.teltario.ia.asusapp.Phone.SupportInquiry;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.model.CountryList;
import com.teltario.api.model.FileUploadRequest;
import com.teltario.api.model.SupportMailRequest;
import com.fileutil.FilePathResolver;
import com.teltario.ia.asusapp.GetCountryParameter;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TMSSMailActivity extends BaseSupportActivity {
    private final String tag = "TMSSMailActivity";

    private EditText nameEdit;
    private EditText emailEdit;
    private Button nextButton;
    private Spinner countrySpinner;

    private ImageButton uploadIcon;
    private ImageButton deleteIcon;
    private TextView uploadNameView;

    private EditText subjectEdit;
    private EditText contentEdit;

    /**
     * Filled from R.array.question_type in initViews. questionIndex is a position in this array.
     */
    private String[] questionTypes;

    /**
     * These values are written only when isInputValid succeeds, and the submit threads read them.
     * So they always reflect the form as it was at the most recent successful validation. phone is
     * always set to "".
     */
    private String name;
    private String email;
    private String phone;
    private String countryCode;
    private String countryName;
    private String subject;
    private String questionType;
    private String content;

    /**
     * A null value means no file is attached. It is set by onActivityResult and cleared by the
     * delete button and by each new upload click.
     */
    private File attachment = null;

    /**
     * Clearing the name view also fires its TextWatcher in initViews, which shows the upload icon
     * again and hides the delete icon.
     */
    private final View.OnClickListener clearUploadListener = new View.OnClickListener() {
        public void onClick(View v) {
            uploadNameView.setText("");
            attachment = null;
        }
    };

    /**
     * Only logged-in users can attach a file. Everyone else sees loginPrompt instead. Any earlier
     * attachment is dropped before the chooser opens.
     */
    private final View.OnClickListener uploadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            AnalyticsTracker.track("text", "clicked", trackingPrefix + "/Upload");
            if (LoginManager.isLoggedIn())
            {
                attachment = null;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                Intent destIntent = Intent.createChooser(intent, null);
                // This request code must match the check in onActivityResult, or the chosen file
                // is ignored.
                activity.startActivityForResult(destIntent, 9527);
            } else {
                loginPrompt.show();
            }
        }
    };

    /**
     * -1 means "no selection yet", and isInputValid rejects it. Each spinner's onItemSelected
     * overwrites the matching value with the chosen position.
     */
    private int questionIndex = -1;
    private int countryIndex = -1;

    /**
     * Runs validation after every edit of the name, email, subject and content fields. As a side
     * effect, a successful check refreshes the cached form values.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {
            nextButton.setEnabled(isInputValid());
        }
    };

    /**
     * Runs on the submit worker thread and blocks on ApiClient.upload. The upload counts as
     * successful only when the returned string equals "1". On success the activity shows upload_ok
     * and finishes. Any other result, or an exception, shows upload_error. The progress dialog is
     * dismissed in every path.
     */
    private void uploadFile(final String fileId) {
        LogTool.log(tag, "uploadFile", LogTool.InAndOut.In);
        try {
            final FileUploadRequest data = new FileUploadRequest(attachment, fileId);
            final String result = ApiClient.upload(data);

            progressDialog.dismiss();
            // Skips the UI update when the activity is already finishing, so no dialog is shown on
            // a closing screen.
            if (!isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.equals("1")) {
                            DialogUtil.show(activity, R.string.upload_ok, trackingPrefix + "/Upload/Success");
                            activity.finish();
                        } else {
                            DialogUtil.show(activity, R.string.upload_error, trackingPrefix + "/Upload/Fail");
                        }
                    }
                });
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            DialogUtil.show(activity, R.string.upload_error, trackingPrefix + "/Upload/Fail");
            LogTool.log(tag, "uploadFile", e);
        }
        LogTool.log(tag, "uploadFile", LogTool.InAndOut.Out);
    }

    private final View.OnClickListener submitListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Re-validating here also refreshes name, email and the other cached fields just
            // before the worker thread reads them.
            if (isInputValid())
            {
                AnalyticsTracker.track(trackingPrefix + "/Submit");
                // Without an attachment, the whole submission is one request. With an attachment,
                // the mail request runs first and the upload is chained after it.
                if (attachment == null)
                {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final SupportMailRequest data = new SupportMailRequest(name, email, phone, countryCode, countryName, subject, questionType, content);
                                final ArrayList<HashMap<String, String>> result = ApiClient.sendSupportMail(data);
                                progressDialog.dismiss();
                                if (!isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Success is judged only from the first row of the
                                            // response. On failure, the server's Message text is
                                            // shown to the user as it is.
                                            if (result.get(0).get("StatusCode").equals("1")) {
                                                DialogUtil.show(activity, R.string.service_success, trackingPrefix + "/Submit/Success");
                                                activity.finish();
                                            } else {
                                                DialogUtil.show(activity, result.get(0).get("Message"));
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                LogTool.log(tag, "findView", e, 1);
                                if (!isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            DialogUtil.showDefaultError(activity);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    // The network call runs off the UI thread. The progress dialog is shown right
                    // after the thread starts, and the worker dismisses it.
                    t.start();
                    progressDialog.show();
                } else {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final SupportMailRequest data = new SupportMailRequest(name, email, phone, countryCode, countryName, subject, questionType, content);
                                final ArrayList<HashMap<String, String>> result = ApiClient.sendSupportMail(data);
                                // When an attachment is present and the status is "1", the Message
                                // field carries the file id that links the upload to this mail.
                                // For example, a response row with StatusCode "1" and Message
                                // "123" leads to uploadFile("123").
                                if (result.get(0).get("StatusCode").equals("1")) {
                                    final String fileId = result.get(0).get("Message");
                                    // uploadFile dismisses the progress dialog itself, so this
                                    // branch leaves it open.
                                    uploadFile(fileId);
                                } else {
                                    if (!isFinishing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                progressDialog.dismiss();
                                                DialogUtil.show(activity, result.get(0).get("Message"));
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                LogTool.log(tag, "findView", e, 2);
                                if (!isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            DialogUtil.showDefaultError(activity);
                                        }
                                    });
                                }
                            }

                        }
                    });
                    t.start();
                    progressDialog.show();
                }
            }
        }
    };

    /**
     * The checks run in this order: name, email, country, subject, content, question type. The
     * first failing check logs its code (0 to 5) and the method returns false. Only when every
     * check passes are the form values copied into fields, and it logs 7. A null view counts as
     * empty, which keeps early calls from initViews from failing.
     */
    private boolean isInputValid() {
        LogTool.log(tag, "checkNull", LogTool.InAndOut.In);
        if (nameEdit == null || nameEdit.getText().toString().isEmpty())
            LogTool.log(tag, "checkNull", 0);
        else if (emailEdit == null || emailEdit.getText().toString().isEmpty())
            LogTool.log(tag, "checkNull", 1);
        else if (countryIndex == -1)
            LogTool.log(tag, "checkNull", 2);
        else if (subjectEdit == null || subjectEdit.getText().toString().isEmpty())
            LogTool.log(tag, "checkNull", 3);
        else if (contentEdit == null || contentEdit.getText().toString().isEmpty())
            LogTool.log(tag, "checkNull", 4);
        else if (questionIndex == -1)
            LogTool.log(tag, "checkNull", 5);
        else {
            name = nameEdit.getText().toString();
            email = emailEdit.getText().toString();
            phone = "";
            // countryIndex is a position in the spinner built from CountryList.getNames(). Here it
            // is used as an index into CountryList.getCountries().
            countryName = CountryList.getCountries().get(countryIndex).countryName;
            countryCode = CountryList.getCountries().get(countryIndex).countryCode;
            subject = subjectEdit.getText().toString();
            // If the question-type array is null or empty, the type is sent as "".
            questionType = questionTypes == null || questionTypes.length <= 0 ? "" : questionTypes[questionIndex];
            content = contentEdit.getText().toString();
            LogTool.log(tag, "checkNull", 7);

            return true;
        }

        return  false;
    }

    /**
     * Finds the form views and attaches the watchers and spinner listeners. It also fills in the
     * name and email for logged-in members and sets up the attachment controls and the agreement
     * text. onCreate calls it once, after setContentView.
     */
    private void initViews() {
        LogTool.log(tag, "findView", LogTool.InAndOut.In);

        nameEdit = (EditText) findViewById(R.id.nameedit);
        emailEdit = (EditText) findViewById(R.id.emailedit);
        nextButton = (Button) findViewById(R.id.next);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        nameEdit.addTextChangedListener(inputWatcher);
        emailEdit.addTextChangedListener(inputWatcher);

        // countryIndex is still -1 here and subjectEdit has not been looked up yet, so this call
        // always disables the button at first.
        nextButton.setEnabled(isInputValid());

        ArrayList<String> countryNames = CountryList.getNames();
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity,
                R.layout.spinner_layout, countryNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter1);

        // The spinner starts on the position returned by getCountryIndex(), and countryIndex is
        // set to match so validation sees that choice.
        countryIndex = getCountryIndex();
        countrySpinner.setSelection(countryIndex);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                countryIndex = i;
                nextButton.setEnabled(isInputValid());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // For members, the name is filled as last name, a space, then first name, unless both
        // parts are empty. The email comes from the login session. Setting this text fires
        // inputWatcher.
        if (LoginManager.isLoggedIn()) {
            if (!(MyGlobalVars.memberInfo.get("LastName").isEmpty() && MyGlobalVars.memberInfo.get("FirstName").isEmpty()))
                nameEdit.setText(MyGlobalVars.memberInfo.get("LastName") + " " + MyGlobalVars.memberInfo.get("FirstName"));
            else
                nameEdit.setText("");
            emailEdit.setText(LoginManager.getInstance().getEmail());
        }

        uploadIcon = (ImageButton) findViewById(R.id.upload_icon);
        deleteIcon = (ImageButton) findViewById(R.id.delete_icon);
        deleteIcon.setOnClickListener(clearUploadListener);
        uploadNameView = (TextView) findViewById(R.id.upload_edit);
        uploadIcon.setOnClickListener(uploadClickListener);

        // Toggles between the upload icon and the delete icon, so exactly one of them is visible
        // depending on whether a file name is shown.
        uploadNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (uploadNameView.getText().toString().isEmpty()) {
                    uploadIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    uploadIcon.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        subjectEdit = (EditText) findViewById(R.id.subject_edit);
        subjectEdit.addTextChangedListener(inputWatcher);
        subjectEdit.setHint(R.string.service_11);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(inputWatcher);
        contentEdit.setHint(R.string.service_14);

        TextView agreement = (TextView) findViewById(R.id.agreementSentense);
        String agreementText = GetCountryParameter.getInstance().getText();
        // The agreement text is formatted into a spannable string. With LinkMovementMethod, the
        // links in it can be clicked.
        agreement.setText(LocalizedText.format(agreementText), TextView.BufferType.SPANNABLE);
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        questionTypes = getResources().getStringArray(R.array.question_type);
        Spinner spinner2 = (Spinner) findViewById(R.id.question_button);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,
                R.layout.spinner_layout, questionTypes);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                questionIndex = i;
                nextButton.setEnabled(isInputValid());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Both listeners are set here, after all the views the submit path reads have been looked
        // up.
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(submitListener);
        uploadIcon.setOnClickListener(uploadClickListener);
        LogTool.log(tag, "findView", LogTool.InAndOut.Out);
    }

    /**
     * Handles the result from the file chooser. It reads the path from the returned URI and takes
     * the text after the last dot as the extension. If isAllowedExtension accepts it, the file is
     * stored through toFile. A null result from toFile shows upload_fileRange. A rejected
     * extension shows invalid_upload_file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.log(tag, "onActivityResult", LogTool.InAndOut.In);
        if(requestCode == 9527 && data != null){
            String filePath = data.getData().getPath();
            // For example, the path "/docs/report.v2.pdf" splits into "/docs/report", "v2" and
            // "pdf", so the extension is "pdf".
            String[] split = filePath.split("\\.");
            // No extension in the URI path: resolve the real file path first
            if(split.length == 1){
                filePath = FilePathResolver.resolve(this, data.getData());
                split = filePath.split("\\.");
            }
            String fileType = split[split.length-1];
            if(isAllowedExtension(fileType)) {
                attachment = toFile(filePath);
                if (attachment != null) {
                    // Showing the file name triggers the name view's watcher, which hides the
                    // upload icon and shows the delete icon.
                    uploadNameView.setText(attachment.getName());
                } else {
                    attachment = null;
                    DialogUtil.show(activity, R.string.upload_fileRange);
                }
            } else {
                DialogUtil.show(this, R.string.invalid_upload_file);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmss_mail_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.support_customerService);

        // Every analytics event on this screen is tracked under the "TMSS" path with "-CS"
        // appended.
        trackingPrefix = AnalyticsTracker.getPath("TMSS") + "-CS";

        initViews();
        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        // Assigned ahead of super.onStart(), so the value is already in place when the base
        // class's onStart runs.
        screenName = "EmailSupport-CS";
        super.onStart();
    }

    @Override
    public void onPause() {
        LogTool.log(tag, "onPause", LogTool.InAndOut.In);
        // Hides the soft keyboard whenever the screen loses focus, for example when the file
        // chooser opens.
        KeyboardHelper.dismissKeyboard(this);
        LogTool.log(tag, "onPause", LogTool.InAndOut.Out);
        super.onPause();
    }

}
