/*
 * Lets the user look up repair status by RMA number or by serial number, with a button that
 * switches which of the two input fields is shown. Send stays disabled until either field has
 * text, then both strings go to RepairStatusPresenter, which answers through the RepairStatusView
 * callbacks here. Found records open RepairStatusResultActivity. The "from my products" path loads
 * the user's products into a MyProductList, and the chosen item comes back through ProductHandler
 * to fill the serial field. The constructor creates the presenter and handler, onCreate attaches
 * the view and builds the prompt and product list, and setContentView then runs onContentChanged,
 * which binds every widget.
 */
package com.teltario.ia.asusapp.Phone.RepairStatus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.member.LoginState;
import core.base.app.model.product.ProductItem;
import core.base.app.api.repair.RepairRecord;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.Component.TextButton;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.MyProductList;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class RepairStatusLobbyActivity extends BaseAppbarActivity implements
        RepairStatusView, View.OnClickListener {

    private FrameLayout rmaSearchButton;
    private FrameLayout snSearchButton;
    private TextInputLayout rmaLayout;
    private LinearLayout snLayout;
    private int searchMode = 0;
    private EditText snInput;
    private EditText rmaInput;

    private Button sendButton;

    private RequestLogin_alert loginPrompt;
    private MyProductList myProductList;
    private ProductHandler handler;

    private RepairStatusPresenter presenter;

    /**
     * Only zero-length text counts as empty, so a field holding just spaces counts as input.
     */
    private boolean isFieldEmpty(TextView textView) {
        return textView.getText().toString().isEmpty();
    }

    /**
     * True when at least one field has text, e.g. serial "" and RMA "R12" gives true; drives both
     * the send button's enabled state and the send guard.
     */
    private boolean isInputValid() {
        return !isFieldEmpty(snInput) || !isFieldEmpty(rmaInput);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing lobby instance to the front and clears the
     * activities above it, instead of stacking a second copy.
     */
    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, RepairStatusLobbyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which for an
     * activity is the main thread, so handleMessage can touch views.
     */
    public RepairStatusLobbyActivity() {
        handler = new ProductHandler();
        presenter = new RepairStatusPresenter();
    }

    /**
     * Shows one input and hides the other, and shows the button that switches to the hidden mode.
     * It must run after onContentChanged has bound the views, or the fields are null.
     */
    private void setSearchMode(int mode) {
        this.searchMode = mode;
        if (mode == SearchByRMA) {
            rmaLayout.setVisibility(View.VISIBLE);
            snLayout.setVisibility(View.GONE);
            snSearchButton.setVisibility(View.VISIBLE);
            rmaSearchButton.setVisibility(View.GONE);
            // Clearing the hidden field leaves only the visible field's value in the query; the
            // text watcher then recomputes the send button's state.
            snInput.setText("");
            rmaInput.requestFocus();
        } else {
            rmaLayout.setVisibility(View.GONE);
            snLayout.setVisibility(View.VISIBLE);
            snSearchButton.setVisibility(View.GONE);
            rmaSearchButton.setVisibility(View.VISIBLE);
            rmaInput.setText("");
            snInput.requestFocus();
        }
    }

    @Override
    public void onRepairStatusFound(ArrayList<RepairRecord> data) {
        RepairStatusResultActivity.start(this, data);
    }

    @Override
    public void onClick(View view) {
        // Every click first dismisses the soft keyboard, before the id switch.
        KeyboardHelper.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.selectfromproduct:
                AnalyticsTracker.logEvent("RepairStatus_FromProduct_clicked_text",
                        "ServiceTab/RepairStatus/FromMyProduct");
                // Product lookup needs a signed-in member; otherwise the login prompt is shown and
                // the presenter is not called.
                if (LoginState.isLoggedIn()) {
                    presenter.findMyProducts();
                } else {
                    loginPrompt.show();
                }
                break;
            case R.id.search_by_rma_btn:
                setSearchMode(SearchByRMA);
                break;
            case R.id.search_by_sn_btn:
                setSearchMode(SearchBySN);
                break;
            case R.id.sendtext:
                // Repeats the button's enabled check at click time, so an empty query never
                // reaches the presenter.
                if (isInputValid()) {
                    presenter.queryRepairStatus(
                            snInput.getText().toString(),
                            rmaInput.getText().toString());
                    // An empty serial field means the query ran on the RMA value, because
                    // switching modes clears the hidden field; that picks which analytics event is
                    // logged.
                    if (snInput.getText().toString().isEmpty()) {
                        AnalyticsTracker.logEvent("RepairStatus_RMA_Submit_clicked_button",
                                "ServiceTab/RepairStatus/RMA_Submit");
                    } else {
                        AnalyticsTracker.logEvent("RepairStatus_SN_Submit_clicked_button",
                                "ServiceTab/RepairStatus/SN_Submit");
                    }
                }
                break;
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int
                count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit of either field, so the send button tracks isInputValid as the
            // user types or a field is cleared.
            sendButton.setEnabled(isInputValid());
        }
    };

    @Override
    public void onContentChanged() {
        // sendButton is found before the watchers are attached, because setText calls later in
        // this method fire the watcher, which calls setEnabled on it.
        sendButton = (Button) findViewById(R.id.sendtext);
        rmaLayout = (TextInputLayout) findViewById(R.id.rma_layout);
        snLayout = (LinearLayout) findViewById(R.id.sn_layout);
        snSearchButton = (FrameLayout) findViewById(R.id.search_by_sn_btn);
        rmaSearchButton = (FrameLayout) findViewById(R.id.search_by_rma_btn);

        snInput = (EditText) findViewById(R.id.myrepair_sn);
        snInput.addTextChangedListener(textWatcher);
        rmaInput = (EditText) findViewById(R.id.myrepair_rma);
        rmaInput.addTextChangedListener(textWatcher);

        TextButton mSelectFromProduct =
                (TextButton) findViewById(R.id.selectfromproduct);
        mSelectFromProduct.setOnClickListener(this);
        rmaSearchButton.setOnClickListener(this);
        snSearchButton.setOnClickListener(this);
        // Sets the initial state, since the watcher fires only on later edits.
        sendButton.setEnabled(isInputValid());
        sendButton.setOnClickListener(this);

        // Starts in RMA mode; this also clears the serial field and gives focus to the RMA input.
        setSearchMode(SearchByRMA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is attached before any UI exists, so presenter callbacks must not arrive before
        // onContentChanged has bound the widgets.
        presenter.attachView(this);
        loginPrompt = new RequestLogin_alert(this);
        myProductList = new MyProductList(this);
        // The product list posts the picked item to this handler, which converts it into a
        // serial-number search.
        myProductList.setHandler(handler);
        // setContentView triggers onContentChanged, where the views are looked up and listeners
        // set.
        setContentView(R.layout.repairstatus_lobby_activity);
    }

    @Override
    protected void onDestroy() {
        // Detaching first keeps late presenter results from calling into a destroyed activity.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onFindMyProductSuccess(ArrayList<ProductItem> list) {
        // The products are set before show, so the list opens already filled.
        myProductList.setProducts(list);
        myProductList.show();
    }

    @Override
    public void showError() {
        DialogUtil.showErrorDialog(this);
    }

    @Override
    public void FindNoProduct(int responseCode) {
        // The response code is not read; every no-product result gives the same toast.
        DialogUtil.showToast(this, R.string.no_register_product);
    }

    @Override
    protected void onPause() {
        KeyboardHelper.hideKeyboard(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, "ServiceTab-RepairStatus");
    }

    @Override
    public void showLoadingView() {
        componentManager.show();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.dismiss();
    }

    @Override
    public void showAlert() {
        DialogUtil.showAlertDialog(this);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.pc_fix_progress;
    }

    // Receives the product picked from the "my products" list and searches by its serial number.
    private class ProductHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Switching to SN mode first clears the RMA field and shows the serial layout; writing
            // the serial afterwards leaves only the serial as the query and enables send.
            setSearchMode(SearchBySN);
            // msg.obj must be a ProductItem; any other object fails the cast with
            // ClassCastException.
            ProductItem selectData = (ProductItem) msg.obj;
            snInput.setText(selectData.serialNumber);
        }
    }

    /**
     * 0 equals searchMode's initial value, so the field starts in RMA mode even before
     * setSearchMode runs.
     */
    private static final int SearchByRMA = 0;
    private static final int SearchBySN = 1;
}
