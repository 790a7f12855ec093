/*
 * Shows details for one registered product and uses a single presenter to load three sets of
 * related data keyed by its serial number: repair status, market events and extended-warranty
 * information. onCreate creates the image loader and attaches the presenter before setContentView.
 * onContentChanged can then bind the views, fill the static fields from the ProductItem extra and
 * start all three loads. Results come back through the ProductInfoView callbacks, which switch
 * sections between loading, empty and filled states. Taps on the barcode, the repair case, event
 * rows and the warranty button each open another screen; the warranty screen receives the JSON
 * kept by showWepInfo.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.app.data.model.HotItem;
import common.base.app.data.model.MarketEvent;
import core.base.app.model.product.ProductItem;
import core.base.app.api.repair.RepairRecord;
import core.base.app.AppFlags;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.DensityUtil;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.MarketEvent.MarketEventDetailActivity;
import com.teltario.ia.asusapp.Phone.MarketEvent.MarketEventListActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.Warranty.PurchaseAgreeWarrantyActivity;
import com.teltario.ia.asusapp.Phone.RepairStatus.RepairStatusResultActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.util.ItemClickHelper;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;

public class ProductInfoActivity extends BaseAppbarActivity implements ProductInfoView {

    /**
     * Despite its name, this presenter also drives event and warranty loading and event-detail
     * fetches, not only repair queries.
     */
    private RepairPresenter repairPresenter = new RepairPresenter();

    private ProductItem productItem;
    /**
     * Holds the event rows; a row whose view type is 2 stands for the whole list rather than one
     * event.
     */
    private HotItemAdapter hotAdapter = new HotItemAdapterImpl();

    private RelativeLayout marketEventLayout;
    private LinearLayout eventListLayout;
    private RelativeLayout eventLoadingPanel;

    //保固契約編號
    private TextView contractNoText;

    //購買日期
    private TextView buyDateText;


    private RelativeLayout warrantyContractLayout;
    private RelativeLayout warrantyBuyDateLayout;
    private RecyclerView eventRecycler;
    private FrameLayout repairDetailLayout;
    private TextView eventEmptyText;
    private TextView warrantyDateText;
    private TextView caseNoText;
    private TextView statusText;
    private TextView noRepairHistoryText;
    private TextView repairLoadingText;
    private ImageLoader imageLoader;
    private Button warrantyButton;

    /**
     * Set only in showWepInfo, which is also the only place that enables the warranty button, so a
     * click on that button always passes the value set here.
     */
    private JsonObject wepJson = null;

    public static void start(FragmentActivity fragmentActivity, ProductItem item) {
        Intent intent = new Intent(fragmentActivity, ProductInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("productItem", item);
        fragmentActivity.startActivity(intent);
    }

    /**
     * Encodes the serial the same way ProductBarcodeActivity does; tapping the image opens that
     * screen with the whole product item. An encoding failure hides the image, which also removes
     * the tap target.
     */
    private void showBarcode(String sn) {
        ImageView barcodeImg = (ImageView) findViewById(R.id.barcode_img);
        barcodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("AccountTab_PD_PDBarCode_clicked_button", "AccountTab/MyProduct/PDBarCode");
                ProductBarcodeActivity.start(ProductInfoActivity.this, productItem);
            }
        });

        try {
            BarcodeEncoder writer = new BarcodeEncoder();

            Bitmap bitmap = writer.encodeBitmap(sn, BarcodeFormat.CODE_128, DensityUtil.dip2px(this, 228), DensityUtil.dip2px(this, 53));
            barcodeImg.setImageBitmap(bitmap);
            barcodeImg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            barcodeImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(this);
        // Attached before setContentView, because onContentChanged runs from it and starts the
        // presenter's loads at once.
        repairPresenter.attachView(this);
        setContentView(R.layout.productinfo_activity_layout);
    }

    @Override
    protected void onDestroy() {
        repairPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showNoNetwork() {
        DialogUtil.showNoNetworkDialog(this);
    }

    @Override
    public void showNoDataAndExit() {
        DialogUtil.showNoDataDialog(this);
    }

    @Override
    public void onContentChanged() {
        // Every later step dereferences productItem without a check, so this screen requires the
        // extra to be present.
        productItem = (ProductItem) getIntent().getSerializableExtra("productItem");

        marketEventLayout = (RelativeLayout) findViewById(R.id.marketevent_layout);
        eventListLayout = (LinearLayout) findViewById(R.id.productevent_lv_layout);
        eventLoadingPanel = (RelativeLayout) findViewById(R.id.productevent_pb_layout);

        //產品圖
        ImageView productImg = (ImageView) findViewById(R.id.product_img);
        ProgressBar productImgPb = (ProgressBar) findViewById(R.id.product_img_pb);

        //產品名稱
        TextView productName = (TextView) findViewById(R.id.product_name);

        //產品序號
        TextView productSn = (TextView) findViewById(R.id.sn_tv);

        //產品註冊日期
        TextView productRegisterDate = (TextView) findViewById(R.id.register_date_tv);

        //購買日期
        warrantyBuyDateLayout = (RelativeLayout) findViewById(R.id.warranty_buy_date_layout);
        buyDateText = (TextView) findViewById(R.id.warranty_buy_date_tv);

        //保固契約編號
        warrantyContractLayout = (RelativeLayout) findViewById(R.id.warranty_contract_no_layout);
        contractNoText = (TextView) findViewById(R.id.warranty_contract_no_tv);

        //保固到期日
        warrantyDateText = (TextView) findViewById(R.id.warranty_date_tv);

        //活動列表
        eventRecycler = (RecyclerView) findViewById(R.id.event_rv);

        //無活動
        eventEmptyText = (TextView) findViewById(R.id.event_tv);

        //產品維修紀錄
        repairDetailLayout = (FrameLayout) findViewById(R.id.repair_detail_btn);
        // The listener reads caseNoText at click time, after it has been assigned below. An empty
        // case number, the state when no repair record was shown, sends no query.
        repairDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("AccountTab_PD_RepairHist_clicked_button", "AccountTab/MyProduct/RepairHistory");
                String caseNo = caseNoText.getText().toString();
                if (!caseNo.isEmpty()) {
                    repairPresenter.queryRepairStatus("", caseNo);
                }
            }
        });
        // The repair views start in whatever state the layout gives them; showCaseInfo or
        // hideRepairDetail picks one of the two states once the repair load answers.
        caseNoText = (TextView) findViewById(R.id.caseno_tv);
        statusText = (TextView) findViewById(R.id.status_tv);
        noRepairHistoryText = (TextView) findViewById(R.id.no_repair_history_tv);

        repairLoadingText = (TextView) findViewById(R.id.repair_loading_tv);

        eventRecycler.setNestedScrollingEnabled(false);
        eventRecycler.setHasFixedSize(true);
        eventRecycler.setLayoutManager(new LinearLayoutManager(this));
        eventRecycler.setAdapter(hotAdapter);

        //產品圖
        imageLoader.loadWithProgress(productItem.imageUrl, productImg, productImgPb);

        //產品名稱
        productName.setText(productItem.productName);

        //產品序號
        productSn.setText(productItem.serialNumber);

        //產品註冊日期
        productRegisterDate.setText(productItem.registerDate);

        ItemClickHelper.attach(eventRecycler).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(final RecyclerView parent, final int position, View v) {
                // The LogTool call records the tapped row's view type, which is the value that
                // decides the branch below.
                LogTool.log("Casey", "adapter.getItemViewType(position): " + hotAdapter.getViewTypeAt(position));
                // Rows of view type 2 open the full list with all adapter items. Every other row
                // opens the event at its own position.
                if (hotAdapter.getViewTypeAt(position) == 2){
                    AnalyticsTracker.logEvent("AccountTab_PD_HotMore_clicked_text", "AccountTab/MyProduct/WhatsHotMore");

                    MarketEventListActivity.start(ProductInfoActivity.this, hotAdapter.getItems(), productItem);
                }else {
                    AnalyticsTracker.logEvent("AccountTab_PD_WhatsHot_clicked_button", "AccountTab/MyProduct/WhatsHot");

                    // The presenter fetches the event by id and answers through openMarketEvent,
                    // which opens the detail screen.
                    repairPresenter.fetchEventDetail(hotAdapter.getItems().get(position).eventId);
                }

            }
        });

        warrantyButton = (Button) findViewById(R.id.warranty_btn);
        // Disabled until showWepInfo has the warranty data and decides whether a purchase is
        // allowed.
        warrantyButton.setEnabled(false);
        warrantyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("AccountTab_PD_Warranty_clicked_button", "AccountTab/MyProduct/PurchaseWarranty");

                PurchaseAgreeWarrantyActivity.start(ProductInfoActivity.this, wepJson);
            }
        });

        // Visibility follows the "enable" flag of the remote-config "WEP" object; showWepInfo
        // checks the same flag again once data arrives.
        if (AppSettings.getRemoteConfig().getAsJsonObject("WEP").get("enable").getAsBoolean()) {
            warrantyButton.setVisibility(View.VISIBLE);
        } else {
            warrantyButton.setVisibility(View.GONE);
        }

        if(AppSettings.isMarketEventEnabled()) {
            marketEventLayout.setVisibility(View.VISIBLE);
        } else {
            marketEventLayout.setVisibility(View.GONE);
        }

        //產品序號條碼
        showBarcode(productItem.serialNumber);

        // The three loads start in this order but answer independently through the view callbacks,
        // so their sections may fill in any order.
        repairPresenter.loadRepairStatus(productItem.serialNumber);

        repairPresenter.loadEvents(productItem.serialNumber);

        repairPresenter.loadWarrantyInfo(productItem.serialNumber);
    }


    /**
     * Hides the list and shows the spinner; showEventList does the reverse, while showEventEmpty
     * swaps the recycler for the empty text inside the list layout.
     */
    @Override
    public void showEventLoading() {
        eventListLayout.setVisibility(View.GONE);
        eventLoadingPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoData() {
        // Only the warranty end-date text changes; the other sections keep their own states.
        warrantyDateText.setText(R.string.server_nodata);
    }

    @Override
    public void showCaseInfo(String caseNo, String status) {
        repairDetailLayout.setVisibility(View.VISIBLE);

        noRepairHistoryText.setVisibility(View.GONE);
        caseNoText.setText(caseNo);
        statusText.setText(status);
    }


    @Override
    public void showWepInfo(JsonObject jsonObject) {
        LogTool.info("ProductInfoActivity", "showWepInfo", "jsonObject: " + jsonObject.toString());
        wepJson = jsonObject;

        // The end date is optional; when it is absent the text keeps its current value.
        if (jsonObject.has("warrantyEndDate")){
            warrantyDateText.setText(jsonObject.get("warrantyEndDate").getAsString());
        }

        if(!AppSettings.getRemoteConfig().getAsJsonObject("WEP").get("enable").getAsBoolean()){
            warrantyButton.setVisibility(View.GONE);
            warrantyContractLayout.setVisibility(View.GONE);
            warrantyBuyDateLayout.setVisibility(View.GONE);
            return;
        }

        if (jsonObject.get("hasWep").getAsString().equals("Y")){
            warrantyButton.setVisibility(View.GONE);
            warrantyContractLayout.setVisibility(View.VISIBLE);
            warrantyBuyDateLayout.setVisibility(View.VISIBLE);
            try {
                // Only the first contract is shown. A missing list or field is logged and leaves
                // the two texts unchanged, while the rows stay visible.
                JsonObject contractListObject = jsonObject.getAsJsonArray("contractList").get(0).getAsJsonObject();
                String activeDate = contractListObject.get("activeDate").getAsString();
                String contractNo = contractListObject.get("contractNo").getAsString();

                buyDateText.setText(activeDate);
                contractNoText.setText(contractNo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            warrantyButton.setVisibility(View.VISIBLE);
            warrantyContractLayout.setVisibility(View.GONE);
            warrantyBuyDateLayout.setVisibility(View.GONE);
        }

        // Enabling requires both checkWarranty "Y" and no existing warranty; otherwise the button
        // keeps the disabled state set in onContentChanged.
        if (jsonObject.get("checkWarranty").getAsString().equals("Y") && jsonObject.get("hasWep").getAsString().equals("N")){
            warrantyButton.setEnabled(true);
        }

        // In debug mode the button is enabled whatever the two flags say, though only when the
        // config flag let execution get this far.
        if (AppFlags.isDebugMode()) {
            warrantyButton.setEnabled(true);
        }

    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();

    }

    @Override
    public void showHotItems(ArrayList<HotItem> list) {
        // Replaces the adapter items, so positions used by the row click refer to this latest
        // list.
        hotAdapter.setItems(list);
    }

    @Override
    public void openMarketEvent(MarketEvent marketEvent) {

        MarketEventDetailActivity.startWithProduct(ProductInfoActivity.this, marketEvent, productItem);

    }

    @Override
    public void showEventEmpty() {
        eventListLayout.setVisibility(View.VISIBLE);
        eventRecycler.setVisibility(View.GONE);
        eventEmptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEventList() {
        eventLoadingPanel.setVisibility(View.GONE);
        eventListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openRepairStatus(ArrayList<RepairRecord> datalist) {

        RepairStatusResultActivity.start(ProductInfoActivity.this, datalist);
    }

    @Override
    public void hideRepairDetail() {
        repairDetailLayout.setVisibility(View.GONE);
        noRepairHistoryText.setVisibility(View.VISIBLE);
    }

    //標題
    @Override
    protected int getTitleResId() {
        return R.string.account_productinfo_title_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, "AccountTab-MyProduct");
    }
}
