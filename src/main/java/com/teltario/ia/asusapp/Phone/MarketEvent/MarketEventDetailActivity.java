/*
 * Shows one market event, chosen by its menu type. Some types are handed straight to an external
 * browser and the activity finishes. The others render the event's HTML head and body in a
 * WebView, with one or two action buttons underneath. Each button path ends in a join form request
 * through MarketEventDetailPresenter, using one of three products: the product passed in the
 * intent, a product the user picks from a MyProductList dialog (returned through
 * ProductInfoHandler), or a serial number arriving in onActivityResult. When the presenter returns
 * the form fields, onJoinFormLoaded opens MarketEventJoinFormActivity with the event, the current
 * product and those fields.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.member.LoginState;
import common.base.app.data.model.FormField;
import common.base.app.data.model.MarketEvent;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.MyProductList;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductsRegistrationActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;

import java.util.ArrayList;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import core.base.app.model.product.ProductItem;

public class MarketEventDetailActivity  extends BaseAppbarActivity implements MarketEventDetailView {
    /**
     * The presenter is attached in onCreate before setContentView and detached in onDestroy; its
     * requests report back through the MarketEventDetailView methods of this activity.
     */
    private MarketEventDetailPresenter presenter=new MarketEventDetailPresenter();
    /**
     * Optional product from the intent; it is null when the activity was launched through start.
     * Whether it is present decides which buttons showMenu builds, and ProductInfoHandler
     * overwrites it when the user picks a product.
     */
    private ProductItem productInfo;
    private Button joinButton;
    private Button secondButton;
    private WebView webView;
    private LinearLayout buttonLayout;
    private RelativeLayout contentLayout;
    private RequestLogin_alert dialogHelper;
    private MarketEvent eventItem;
    /**
     * List dialog of the user's products. It gets its data in onFindMyProductSuccess and hands the
     * chosen product to handler.
     */
    private MyProductList myProductPresenter;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage runs on the UI thread.
     */
    private ProductInfoHandler handler=new ProductInfoHandler();

    /**
     * Launches the detail with only the event, so productInfo stays null and product-type events
     * offer the two add-product buttons instead of a direct join.
     */
    public static void start(FragmentActivity superActivity, MarketEvent eventItem){
        Intent intent = new Intent(superActivity, MarketEventDetailActivity.class);

        // The extra keys used here must match the ones read in onContentChanged.
        intent.putExtra("MarketEventDetailItem", eventItem);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this activity in the task
        // rather than stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        superActivity.startActivity(intent);
    }

    /**
     * Same as start, but also passes the product, so showMenu can offer a single join button named
     * after it.
     */
    public static void startWithProduct(FragmentActivity superActivity, MarketEvent eventItem,ProductItem productInfo){
        Intent intent = new Intent(superActivity, MarketEventDetailActivity.class);

        intent.putExtra("MarketEventDetailItem", eventItem);
        intent.putExtra("ProductInfo", productInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        superActivity.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_market_activity;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }



    /**
     * Runs when setContentView in onCreate installs the layout, so findViewById already finds the
     * event views here; all view setup depends on onCreate calling setContentView.
     */
    @Override
    public void onContentChanged() {
        // Both extras are read here; productInfo is null when the activity was started without a
        // product.
        eventItem=(MarketEvent)getIntent().getSerializableExtra("MarketEventDetailItem");
        productInfo=(ProductItem)getIntent().getSerializableExtra("ProductInfo");

        contentLayout=findViewById(R.id.content_layout);
        buttonLayout=findViewById(R.id.btnlayout);
        webView=findViewById(R.id.web);
        joinButton=findViewById(R.id.btn1);
        secondButton=findViewById(R.id.btn2);

        // The WebView is configured before showMenu loads HTML into it. JavaScript, script-opened
        // windows and DOM storage are on, and the cache is bypassed. On API 21 and up, mixed
        // content follows the compatibility mode.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        showMenu(eventItem);
    }

    /**
     * Picks the layout from event.menuType, which must not be null, because a switch on a null
     * String throws NullPointerException. Type 1 and any unknown type open event.url externally
     * and finish. Type 2 shows the HTML with an optional link button. Types 3, 4, 5 and 7 show the
     * HTML with product join buttons.
     */
    private void showMenu(final MarketEvent event) {
        LogTool.info("DeviceApp","menu: "+event.menuType);
        switch(event.menuType){
            case "1":
                // Hiding the content keeps the detail layout blank between opening the browser and
                // finish() taking effect.
                contentLayout.setVisibility(View.INVISIBLE);
                LaunchBrowser.loadFromURL(MarketEventDetailActivity.this,event.url);
                finish();
                break;
            case "2":
                contentLayout.setVisibility(View.VISIBLE);
                // The join button appears only when there is a URL to open; with a null or empty
                // url, both the button and its bar are set to GONE.
                if(event.url!=null&&!event.url.isEmpty()) {
                    joinButton.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    joinButton.setText(R.string.join_marketevent);
                    joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LaunchBrowser.loadFromURL(MarketEventDetailActivity.this, event.url);
                        }
                    });
                }
                else{
                    joinButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                }
                secondButton.setVisibility(View.GONE);
                // The page is the event's HTML head followed by its body. It is loaded against a
                // fixed base URL so that relative links and resources in the markup resolve; no
                // history URL is kept.
                String  VPage = event.htmlHead + event.htmlBody;
                webView.loadDataWithBaseURL("https://www.vendor.example",VPage, "text/html", "utf-8", null);
                break;
            // Product-related event types; their buttons depend on whether a product came with the
            // intent.
            case "7":
            case "3":
            case "4":
            case "5":
                contentLayout.setVisibility(View.VISIBLE);
                // With a known product, one button joins directly. Its label is the join string
                // followed by the product name in parentheses.
                if(productInfo!=null) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.GONE);
                    String btnText=getResources().getString(R.string.join)+" ("+productInfo.productName+")";
                    joinButton.setText(btnText);
                    joinButton.setOnClickListener(joinListener);
                }
                else {
                    // Without a product, the user must supply one: the first button picks from
                    // registered products, and the second starts serial-number registration.
                    buttonLayout.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);
                    joinButton.setText(R.string.market_fromproduct);
                    secondButton.setText(R.string.market_fromSN);

                    joinButton.setOnClickListener(productAddListener);
                    secondButton.setOnClickListener(snAddListener);
                }
                // VPage is the variable declared under case 2, since all cases of a switch share
                // one scope; it is assigned again here before use.
                VPage = event.htmlHead + event.htmlBody;
                webView.loadDataWithBaseURL("https://www.vendor.example",VPage, "text/html", "utf-8", null);
                break;
            // Unlike type 1, this branch does not hide the content before leaving.
            default:
                LaunchBrowser.loadFromURL(MarketEventDetailActivity.this,event.url);
                finish();
                break;
        }
    }

    /**
     * setContentView comes last because it triggers onContentChanged. The presenter, the login
     * dialog and the product list therefore exist before the buttons wired there can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        dialogHelper=new RequestLogin_alert(this);
        myProductPresenter = new MyProductList(this);
        // Connects the product list to ProductInfoHandler, which is how a picked product comes
        // back to this activity.
        myProductPresenter.setHandler(handler);
        setContentView(R.layout.marketevent_detail_layout);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Last step of every join path: the form fields fetched by the presenter go to the form
     * activity, together with the current eventItem and productInfo.
     */
    @Override
    public void onJoinFormLoaded(ArrayList<FormField> formList) {
        MarketEventJoinFormActivity.start(this, eventItem,productInfo,formList);
    }

    /**
     * The error code is ignored; every no-product result shows the same message.
     */
    @Override
    public void FindNoProduct(int ErrorCode) {

        DialogUtil.showMessage(this, R.string.no_register_product);
    }

    @Override
    public void onRequestError() {

        DialogUtil.showRequestError(MarketEventDetailActivity.this);
    }

    @Override
    public void onRequestFailed() {

        DialogUtil.showRequestFailed(MarketEventDetailActivity.this);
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
    public void showErrorMessage(String s) {
        DialogUtil.showTextMessage(MarketEventDetailActivity.this,s);
    }

    /**
     * Attached only when productInfo is non-null. It sends the product's serial number and the
     * event's activity id to the presenter, whose answer arrives in onJoinFormLoaded.
     */
    private final View.OnClickListener joinListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.requestJoinForm(productInfo.serialNumber,eventItem.activityId);
        }
    };

    /**
     * Reports the screen view on every resume, including returns from the browser or from the join
     * form.
     */
    @Override
    protected void onResume() {

        super.onResume();
        AnalyticsTracker.trackScreen(MarketEventDetailActivity.this, "WhatshotTab-detail");
    }

    /**
     * Requires login. For a logged-in user, the product list is fetched and the answer arrives in
     * onFindMyProductSuccess; anyone else sees the login prompt and nothing more happens.
     */
    private View.OnClickListener productAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsTracker.trackClick("WhatshotTab_PDAdd_clicked_button","WhatshotTab/EventList/Detail/ProductAdd");
            if(LoginState.isLoggedIn()){
                presenter.findMyProducts();
            }
            else{

                dialogHelper.show();
            }
        }
    };

    /**
     * Also gated on login; for a logged-in user it opens product registration, and a serial number
     * can later arrive through onActivityResult.
     */
    private View.OnClickListener snAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsTracker.trackClick("WhatshotTab_SNAdd_clicked_button","WhatshotTab/EventList/Detail/SNAdd");
            if(LoginState.isLoggedIn()){ProductsRegistrationActivity.start(MarketEventDetailActivity.this);}
            else{dialogHelper.show();}
               }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 32 with RESULT_OK and a non-null data intent is handled. The "sn"
        // extra goes straight into the join form request, together with the event's activity id.
        if(requestCode == 32 &&
                resultCode == RESULT_OK && data != null){
            String sn = data.getStringExtra("sn");
            presenter.requestJoinForm(sn,eventItem.activityId);
        }
    }

    /**
     * Fills the product list dialog and shows it; the user's choice comes back to handler as a
     * Message.
     */
    @Override
    public void onFindMyProductSuccess(ArrayList<ProductItem> products) {
        myProductPresenter.setProducts(products);
        myProductPresenter.show();
    }

    /**
     * Receives the product chosen in myProductPresenter, on the main looper.
     */
    private class ProductInfoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a ProductItem. It replaces productInfo, so a later join button
            // click also uses this product.
            productInfo=(ProductItem)msg.obj;
            // Requests the join form for the chosen product right away.
            presenter.requestJoinForm(productInfo.serialNumber,eventItem.activityId);
        }
    }
}
