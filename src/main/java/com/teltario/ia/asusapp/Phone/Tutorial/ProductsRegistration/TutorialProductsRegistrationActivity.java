/*
 * Shows the first product from a device-info JSON passed in by the caller and lets the user
 * register it to their account during the tutorial. The JSON arrives as an intent extra and is
 * parsed when the layout is set. That parse fills the views and stores the serial number in mSN.
 * Registration goes through ProductRegistrationPresenter, which reports back through the
 * ProductRegistrationView callbacks; success or any error shows a dialog and then moves to the
 * home screen. A user who is not logged in is sent to the login tutorial instead. startFresh can
 * bring back an existing instance, whose onNewIntent then registers the stored serial.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.ProductsRegistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.member.LoginState;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.Component.PageBottomButton;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductRegistrationPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductRegistrationView;
import com.teltario.ia.asusapp.Phone.Tutorial.Login.TutorialLoginActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.SignUp.TutorialSignUpActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import core.base.app.model.product.ProductItem;

public class TutorialProductsRegistrationActivity extends BaseActivity implements ProductRegistrationView, View.OnClickListener
{
    private final String tag = "TutorialProductsRegistrationActivity";
    /**
     * Attached in onCreate and detached in onDestroy; while attached it drives showLoadingView,
     * dismissLoadingView, showRegisterError and showRegisterSuccess.
     */
    private ProductRegistrationPresenter productRegistrationPresenter = new ProductRegistrationPresenter();
    private String deviceInfoJsonStr;
    /**
     * Filled in onContentChanged from the first ownership entry, then read by the register button
     * and by onNewIntent.
     */
    private String mSN;
    private ImageLoader imageLoader;

    public TutorialProductsRegistrationActivity(){}  //保留空的建構子，這是要給系統使用的。

    /**
     * The extra is required, because onContentChanged parses it as soon as the layout is set.
     */
    public static void start(Activity activity, String deviceInfoJsonStr){
        Intent intent = new Intent(activity, TutorialProductsRegistrationActivity.class);
        intent.putExtra("deviceInfoJsonStr", deviceInfoJsonStr);
        activity.startActivity(intent);
    }

    /**
     * No JSON extra is passed here. With CLEAR_TOP and SINGLE_TOP, an instance already in the task
     * is reused: it gets onNewIntent instead of onCreate, so it keeps the deviceInfoJsonStr and
     * mSN from its first start.
     */
    public static void startFresh(Activity activity) {
        Intent intent = new Intent(activity, TutorialProductsRegistrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        productRegistrationPresenter.attachView(this);
        imageLoader = new ImageLoader(this);
        // Must be read before setContentView, which triggers onContentChanged, and that method
        // parses this string straight away.
        deviceInfoJsonStr = getIntent().getStringExtra("deviceInfoJsonStr");

        setContentView(R.layout.tutorial_productregistration_activity);
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onDestroy(){
        productRegistrationPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Registers the serial parsed at creation, since the incoming intent carries no device
        // data; this is the path taken when startFresh returns to this screen.
        productRegistrationPresenter.registerProduct(mSN);
    }

    @Override
    public void onContentChanged(){
        ImageView product_img = (ImageView) findViewById(R.id.img);
        TextView model_name = (TextView) findViewById(R.id.model_name);
        TextView type_name = (TextView) findViewById(R.id.type_name);
        TextView SN = (TextView) findViewById(R.id.sn);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
        Button register_btn = (Button) findViewById(R.id.register_btn);
        PageBottomButton startSignUp_btn = (PageBottomButton) findViewById(R.id.start_signup_btn);

        register_btn.setOnClickListener(this);
        startSignUp_btn.setOnClickListener(this);

        // Expects an object whose "OwnerShip_List" is a non-empty array. Only element 0 is shown
        // and registered; any further entries are ignored.
        JsonObject dataJO = JsonParser.parseString(deviceInfoJsonStr).getAsJsonObject();
        JsonArray deviceInfoJArr = dataJO.get("OwnerShip_List").getAsJsonArray();
        ProductItem productItem = new ProductItem(deviceInfoJArr.get(0).getAsJsonObject());
        mSN = productItem.serialNumber;

        imageLoader.load(productItem.imageUrl, product_img, progressBar);
        model_name.setText(productItem.modelName);
        type_name.setText(productItem.typeName);
        SN.setText(String.format(getString(R.string.account_sn_txt), mSN));
    }

    @Override
    public void showLoadingView() {
        LoadingProgressDialog.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        LoadingProgressDialog.dismissLoading();
    }

    @Override
    public void showRegisterError(int statusCode) {
        // Status codes 3 and 6 each get their own message, and every other code gets the generic
        // one; in all cases the screen then leaves for home.
        switch (statusCode) {
            case 3:
                DialogUtil.showMessageDialog(this, R.string.myproduct_reg_9);
                break;
            case 6:
                DialogUtil.showMessageDialog(this, R.string.invalidSN);
                break;
            default:
                DialogUtil.showMessageDialog(this, R.string.myproduct_reg_10);
                break;
        }
        goHome();
    }

    @Override
    public void showRegisterSuccess() {
        DialogUtil.showMessageDialog(this, R.string.myproduct_reg_11);
        goHome();
    }

    /**
     * Marking the tutorial as shown before starting home, then finishing, means neither back
     * navigation nor the next launch returns to this tutorial step.
     */
    public void goHome(){
        TutorialPageActivity.markTutorialShown();
        HomeActivity.start(this);
        finish();
    }

    public void goLogin(){
        TutorialLoginActivity.startForRegistration(this);
    }

    public void goSignUp(){
        TutorialSignUpActivity.startFromHome(this);
    }

    // press back button -----------------------------------------------------
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does whatever initPhoneInit does rather than
        // simply finishing this screen.
        initPhoneInit();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.register_btn:
                // A logged-in user registers right away. Otherwise the login tutorial is opened
                // for registration; that flow can come back through startFresh, whose onNewIntent
                // then registers.
                if(LoginState.isLoggedIn())
                    productRegistrationPresenter.registerProduct(mSN);
                else
                    goLogin();
                break;
            case R.id.start_signup_btn:
                goSignUp();
                break;
        }
    }
}
