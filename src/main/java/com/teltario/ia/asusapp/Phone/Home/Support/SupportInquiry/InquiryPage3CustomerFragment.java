/*
 * Builds the customer inquiry form: a subject, a description, a question type from a spinner, an
 * agreement checkbox and one optional attachment. Each edit, selection or check re-runs checkNull,
 * which turns the send button on only when all four are filled. Pressing send copies the form into
 * the underscore fields, which already hold the contact details from getData, and runs the request
 * on a worker thread behind a loading dialog. With an attachment, the file is uploaded only after
 * the inquiry succeeds, using the Message from that reply. Results come back from
 * MyGlobalVars.customerData and are shown on the UI thread only while the fragment is attached.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.io.File;

public class InquiryPage3CustomerFragment extends Fragment {
    private final String className = InquiryPage3CustomerFragment.class.getSimpleName();
    private TabGroupActivity parentActivity;
    /**
     * These fields are public, so code outside this class can reach the views.
     */
    public EditText uploadEdit, subject, content;
    private ImageButton upload;
    /**
     * Null means no attachment, and the send listener uses that to choose between its two request
     * paths.
     */
    public File uploadFile = null;
    /** The file browser that picks the attachment, when one is open. */
    public SupportFileManager sfm;
    private LoadingProgressDialog loadingDialog;
    private AlertDialog RequestLoginDialog;

    private Button Send;
    private boolean agree_check = false;
    /**
     * Stays -1 until the spinner reports a position; checkNull treats -1 as no question type
     * chosen.
     */
    private int question_selection = -1; //選擇的問題類別

    /**
     * Shared by the subject and content fields, so typing in either one recomputes whether sending
     * is allowed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Send.setEnabled(checkNull());
        }
    };


    /**
     * Attaching needs a login; otherwise a login prompt is shown, and onStop dismisses it later.
     */
    private View.OnClickListener add = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MyGlobalVars.checkLogin) {
                // Clears any earlier file before the chooser opens, so a cancelled pick leaves no
                // attachment behind.
                uploadFile = null;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");

                intent = Intent.createChooser(intent, null);
                // Started from the parent activity, so the picked result is delivered to that
                // activity under request code 9527, not to this fragment.
                parentActivity.startActivityForResult(intent, 9527);
            } else {
                RequestLoginDialog = new RequestLogin_alert(parentActivity).create();
                RequestLoginDialog.show();
            }
        }
    };


    private View.OnClickListener delete = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Emptying the text fires uploadEdit's watcher, which swaps the button back to the add
            // icon and listener.
            uploadEdit.setText("");
            uploadFile = null;
        }
    };


    /**
     * Name, email, phone and country come from getData; subject, topic and description are filled
     * at send time. The worker threads read all of them.
     */
    private String _Name, _CountryName, _Email, _CountryCode, _Tel, _Topic, _Subject, _Desc;

    private View.OnClickListener sendLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checked again here because the button state may lag behind the fields.
            if (checkNull()) {
                _Subject = subject.getText().toString();
                // The topic is the spinner position as a decimal string; for example, the third
                // entry sends "2".
                _Topic = Integer.toString(question_selection);
                _Desc = content.getText().toString();

                MyGlobalVars mApp = (MyGlobalVars) getActivity().getApplicationContext();
                mApp.sendEventTracker("MainPage/SupportQuery/SendOut");

                if (uploadFile == null) {
                    // Network work runs off the UI thread. creSuggestURL gives no result to this
                    // code; the outcome is read from the first row of MyGlobalVars.customerData.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //asus support Api
                                MyGlobalVars.Api.creSuggestURL(_Name, _Email,
                                        _Tel, _CountryCode, _CountryName, _Subject, _Topic, _Desc,
                                        parentActivity.getResources().getString(R.string.lang));

                                loadingDialog.dismiss();

                                // Skips the UI update if the fragment was detached while the
                                // request ran, since parentActivity and its resources are then
                                // used for a page that is gone.
                                if (isAdded()) {
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (MyGlobalVars.customerData.get(0).get("StatusCode").equals("1")) {
                                                Toast.makeText(parentActivity, parentActivity
                                                        .getResources().getString(R.string.service_success), Toast.LENGTH_SHORT).show();
                                                //完成後直接回到inquiryMain
                                                MyGlobalVars.tabphoneHome.finishAllChild();

                                            } else {
                                                Toast.makeText(parentActivity, MyGlobalVars.customerData.get(0).
                                                        get("Message"), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // The trailing number tells the log entries of the two send paths
                                // apart: 1 here, 2 in the attachment path.
                                LogTool.FunctionException(className, "findView", ex, 1);
                            }
                        }
                    }).start();
                    //開啟dialog
                    loadingDialog.show();
                } else {
                    // Attachment path: the inquiry has to succeed first, and only then is the file
                    // sent.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //asus support Api
                                MyGlobalVars.Api.creSuggestURL(_Name, _Email, _Tel, _CountryCode, _CountryName,
                                        _Subject, _Topic, _Desc,
                                        parentActivity.getResources().getString(R.string.lang));

                                //客訴回應
                                //先判斷是否成功再上傳檔案
                                if (MyGlobalVars.customerData.get(0).get("StatusCode").equals("1")) {
                                    // The Message of a successful reply becomes the last argument
                                    // of Upload_InForm.
                                    String _message = MyGlobalVars.customerData.get(0).get("Message");
                                    //上傳檔案
                                    uploadFile(_message);
                                } else {
                                    if (isAdded()) {
                                        //客訴送出錯誤提示
                                        parentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                Toast.makeText(parentActivity, MyGlobalVars.customerData.get(0).
                                                        get("Message"), Toast.LENGTH_SHORT).show();

                                            }
                                        });

                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                LogTool.FunctionException(className, "findView", ex, 2);
                                // Dismissed here as well, so a failed request does not leave the
                                // loading dialog up.
                                loadingDialog.dismiss();
                            }
                        }
                    }).start();
                    //開啟dialog
                    loadingDialog.show();
                }

            }

        }
    };

    //上傳檔案
    private void uploadFile(final String _message) {
        // Runs on the send listener's worker thread and blocks until Upload_InForm returns a
        // status string.
        LogTool.FunctionInAndOut(className, "uploadFile", LogTool.InAndOut.In);
        try {
            // The file goes up with the stored account and password from MyGlobalVars.
            final String statusCode = MyGlobalVars.Api.Upload_InForm(uploadFile, MyGlobalVars.account
                    , MyGlobalVars.pwd, _message);
            loadingDialog.dismiss();

            if (isAdded()) {
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "1" counts as success, as in the inquiry reply; any other status shows
                        // the generic upload error.
                        if (statusCode.equals("1")) {
                            Toast.makeText(parentActivity, parentActivity
                                    .getResources().getString(R.string.upload_ok), Toast.LENGTH_SHORT).show();
                            //完成後直接回到inquiryMain
                            MyGlobalVars.tabphoneHome.finishAllChild();
                        } else { //檔案上傳錯誤提示
                            Toast.makeText(parentActivity, parentActivity
                                    .getResources().
                                    getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // On any exception the dialog is closed; no toast is shown in this case.
            loadingDialog.dismiss();
            ex.printStackTrace();
            LogTool.FunctionException(className, "uploadFile", ex);
        }
        LogTool.FunctionInAndOut(className, "uploadFile", LogTool.InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        // A window token from any view in the window is enough to hide the keyboard; the subject
        // field provides it.
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(parentActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(subject.getWindowToken(), 0);
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
        super.onPause();
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        //dismiss 回帳號登入dialog
        if (RequestLoginDialog != null) {
            if (RequestLoginDialog.isShowing()) {
                RequestLoginDialog.dismiss();
            }
        }
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }

    //確認是否null
    private boolean checkNull() {
        LogTool.FunctionInAndOut(className, "checkNull", LogTool.InAndOut.In);
        // The checks run in order, and the logged number names the first one that fails. For
        // example, a filled subject with empty content logs 1 and returns false; only all four
        // passing logs 4 and returns true.
        boolean isFilled = false;
        if (subject.getText().toString().equals("")) {
            LogTool.FunctionReturn(className, "checkNull", 0);
        } else if
                (content.getText().toString().equals("")) {
            LogTool.FunctionReturn(className, "checkNull", 1);
        } else if (question_selection == -1) {
            LogTool.FunctionReturn(className, "checkNull", 2);
        } else if ((!agree_check)) {
            LogTool.FunctionReturn(className, "checkNull", 3);
        } else {
            LogTool.FunctionReturn(className, "checkNull", 4);
            isFilled = true;
        }

        return isFilled;
    }

    /*
    虛擬鍵盤彈出時平移視窗內容
  */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        // Pan mode shifts the window up when the keyboard opens, so the focused field stays
        // visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.inquiry_page3customer, container, false);
        // findView has to run first because it sets parentActivity, which the rest of the page
        // uses.
        findView(v);
        getData();
        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }


    //get arguments data
    private void getData() {
        LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.In);
        // The fragment must be created with arguments carrying these keys; a null bundle would
        // throw here.
        Bundle b = getArguments();
        _Name = b.getString("name");
        _Email = b.getString("email");
        _Tel = b.getString("mobile");
        _CountryName = b.getString("country");
        if (MyGlobalVars.countryCodeArray.size() > 0) {
            // The stored int is an index into countryCodeArray, and the code is the first value of
            // the map at that index. For example, index 3 reads the fourth map. If the array is
            // empty, _CountryCode stays null.
            _CountryCode = MyGlobalVars.countryCodeArray.get(b.getInt("countrycode")).values().toArray()[0].toString();
        }
        LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        // The action bar is shared with other pages, so the title is set again on each resume and
        // any subtitle is cleared.
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.support_customerService));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        // The hosting activity's parent, not the host itself, is cast to TabGroupActivity;
        // dialogs, toasts and resources all go through it.
        parentActivity = (TabGroupActivity) getActivity().getParent();
        upload = (ImageButton) v.findViewById(R.id.upload_icon);
        uploadEdit = (EditText) v.findViewById(R.id.upload_edit);
        // Hints are passed through Html so the italic tags render instead of showing as text.
        uploadEdit.setHint(Html.fromHtml("<i>" + parentActivity.getResources().getString(R.string.service_15) + "</i>"));
        upload.setOnClickListener(add);
        // Toggles the single button between add and delete, based on whether a file name is shown.
        uploadEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (uploadEdit.getText().length() > 0) {
                    upload.setImageResource(R.drawable.cancel_n);
                    upload.setOnClickListener(delete);
                } else {
                    upload.setImageResource(R.drawable.add_n);
                    upload.setOnClickListener(add);
                }
            }
        });
        subject = (EditText) v.findViewById(R.id.subject_edit);
        subject.addTextChangedListener(textWatcher);
        subject.setHint(Html.fromHtml("<i>" + parentActivity.getResources().getString(R.string.service_11) + "</i>"));
        content = (EditText) v.findViewById(R.id.content_edit);
        content.addTextChangedListener(textWatcher);
        content.setHint(Html.fromHtml("<i>" + parentActivity.getResources().getString(R.string.service_14) + "</i>"));
        Send = (Button) v.findViewById(R.id.next);
        // The fields start empty, so this normally leaves sending disabled.
        Send.setEnabled(checkNull());

        WebView temp = (WebView) v.findViewById(R.id.agreementSentense);

        temp.getSettings();
        // Zero is a fully transparent color, so the page background shows through the agreement
        // text.
        temp.setBackgroundColor(0);
        temp.setWebViewClient(new WebViewClient() {
                                  @Override
                                  public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                      boolean result = false;
                                      // http and https links open in an outside app through
                                      // ACTION_VIEW and are consumed by returning true; other
                                      // links return false and load inside the WebView.
                                      if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                          try {
                                              view.getContext().startActivity(
                                                      new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                              LogTool.FunctionException(className, "findView", e, 0);
                                          }
                                          result = true;
                                      }
                                      return result;
                                  }
                              }
        );
        String mHtml = MyGlobalVars.Api.getUserAndPrivacyTerm();
        // The text is loaded with a base URL so that "#" and "%" in it are kept as they are.
        temp.loadDataWithBaseURL(null, mHtml, "text/html", "UTF-8", null);
        // Created after parentActivity is set, because it is built on that activity.
        loadingDialog = new LoadingProgressDialog(parentActivity);

        //問題類別
        String question[] = parentActivity.getResources().getStringArray(R.array.question_type);
        Spinner question_spin = (Spinner) v.findViewById(R.id.question_button);
        ArrayAdapter<String> question_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, question);

        question_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        question_spin.setAdapter(question_adapter);

        // Spinners report their first item through this listener as well, so question_selection
        // can leave -1 without the user touching it.
        question_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                question_selection = i;
                Send.setEnabled(checkNull());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CheckBox check = (CheckBox) v.findViewById(R.id.agreement_check);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checkbox is the only writer of agree_check, which checkNull reads.
                agree_check = b;
                Send.setEnabled(checkNull());
            }
        });

        // Send is looked up again from the same layout before its click listener is set; the
        // upload button is reset to the add action.
        Send = (Button) v.findViewById(R.id.next);
        Send.setOnClickListener(sendLinstener);
        upload.setOnClickListener(add);

        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    /**
     * Takes a file path, keeps it as the attachment when it is small enough, and shows its name in
     * uploadEdit.
     */
    public void handleFile(String FilePath) {
        LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.In);
        uploadFile = new File(FilePath);
        // Whole-kilobyte division happens on the long before the cast, so partial kilobytes are
        // dropped. For example, 1,049,599 bytes gives 1024 and passes, while 1,049,600 bytes gives
        // 1025 and is rejected.
        Double fileLength_KB = (double) (uploadFile.length() / 1024);
        //檔案大於1MB
        if (fileLength_KB > 1024) {
            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.upload_fileRange), Toast.LENGTH_SHORT).show();
            //清空
            uploadFile = null;
        } else { //檔案大小小於1MB
            // Setting the name fires uploadEdit's watcher, which switches the button to delete.
            uploadEdit.setText(uploadFile.getName());
        }
        LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.Out);
    }
}
