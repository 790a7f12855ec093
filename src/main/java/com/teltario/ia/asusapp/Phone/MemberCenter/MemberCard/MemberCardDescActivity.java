/*
 * Explains a member card's progress toward upgrade or extension. The screen is started with a JSON
 * snapshot of the card, serialized into an intent extra. onContentChanged parses it back, fills
 * the experience, date, title and description, and draws a progress ring by loading a bundled HTML
 * page into a WebView with the card colour and percentage as query parameters. It then asks the
 * presenter for comparison details keyed by cardCircleCode. showCardInfo fills the two card names
 * and images and hands both detail arrays to the adapter. The buttons open the benefits web page
 * or the experience history screen.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

public class MemberCardDescActivity extends BaseAppbarActivity implements
        View.OnClickListener, MemberCardDescContract {

    private MemberCardDescPresenter presenter = new MemberCardDescPresenter();
    private ImageView leftCardImage;
    private TextView leftCardName;
    private ImageView rightCardImage;
    private TextView rightCardName;
    private RecyclerView recyclerView;
    private MemberCardDescAdapter adapter = new MemberCardDescAdapter();
    private WebView circleWebView;


    public static void start(FragmentActivity activity, JsonObject jsonObject) {
        Intent intent = new Intent(activity, MemberCardDescActivity.class);
        // Intent extras cannot hold a Gson JsonObject, so the card travels as a JSON string and is
        // parsed again in onContentChanged.
        intent.putExtra("memberCardDescJobj", jsonObject.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onAuthFailed() {
        DialogUtil.showError(this);
        finish();
    }

    @Override
    public void onSessionFailed() {
        DialogUtil.showSessionError(this);
        finish();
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
    public void onClick(View view) {

        int id = view.getId();
        // One listener serves both buttons, so the view id picks the action; any other id does
        // nothing.
        if (id == R.id.membercard_ship_btn) {
            AnalyticsTracker.trackClick("AccountTab_ExUp_Benefit_clicked_button", "AccountTab/EXPUpgrade/MemberBenefitSite");
            String Benefit = AnalyticsTracker.tagUrl("https://account.vendor.example/benefitsandpoint.aspx", "MyVendor-AccountTab-EXPUpgradeInfo-MemberBenefit-WebPage");
            LaunchBrowser.loadFromURL(this, Benefit);
        } else if (id == R.id.membercard_explog_btn) {
            AnalyticsTracker.trackClick("AccountTab_ExUp_ExHist_clicked_button", "AccountTab/EXPUpgrade/EXPHistory");
            // Because of CLEAR_TOP, an existing history screen further up the stack is reused
            // rather than duplicated.
            ExpLogActivity.start(this);
        }
    }

    /**
     * A case-sensitive substring match, checked in order. For example, "upgradeDiamond" gives
     * "diamond", a name containing both words gives "gold", and one with neither gives an empty
     * string.
     */
    private String circleColorCode(String cardName) {
        String colorCode = "";
        if (cardName.contains("Gold")) {
            colorCode = "gold";
        } else if (cardName.contains("Diamond")) {
            colorCode = "diamond";
        }

        return colorCode;
    }

    @Override
    public void onContentChanged() {

        // The extra is required here; start is the only method shown that puts it.
        JsonObject memberCardDescJobj = JsonParser.parseString((getIntent().getStringExtra("memberCardDescJobj"))).getAsJsonObject();
        TextView circleName = findViewById(R.id.circle_name);
        TextView expText = findViewById(R.id.exp_tv);
        TextView dateText = findViewById(R.id.date_tv);
        TextView noteText = findViewById(R.id.note_tv);
        this.leftCardImage = findViewById(R.id.left_card_img);
        this.leftCardName = findViewById(R.id.left_card_name);
        this.rightCardImage = findViewById(R.id.right_card_img);
        this.rightCardName = findViewById(R.id.right_card_name);

        // Shown as "cardMemberExp / cardMaxExp", e.g. "300 / 1000".
        expText.setText(memberCardDescJobj.get("cardMemberExp").getAsString() + " / " +
                memberCardDescJobj.get("cardMaxExp").getAsString());
        circleName.setText(memberCardDescJobj.get("cardNameTitle").getAsString());
        dateText.setText(memberCardDescJobj.get("cardExpirationDate").getAsString());
        noteText.setText(memberCardDescJobj.get("cardNameDescription").getAsString());

        recyclerView = findViewById(R.id.rv);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        recyclerView.setAdapter(adapter);

        Button btn = findViewById(R.id.membercard_ship_btn);
        Button explog_btn = findViewById(R.id.membercard_explog_btn);
        btn.setOnClickListener(this);
        explog_btn.setOnClickListener(this);

        this.circleWebView = findViewById(R.id.circle_view);
        this.circleWebView.getSettings().setJavaScriptEnabled(true);
        this.circleWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.circleWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // With cardCircleCode "extendGold" and cardPercentExp "75", this loads
        // circle_progress.html?card=gold&val=75. The values are appended without URL encoding.
        this.circleWebView.loadUrl("file:///android_asset/account_card/circle_progress.html"
                + "?card=" + circleColorCode(memberCardDescJobj.get("cardCircleCode").getAsString()) + "&val=" + memberCardDescJobj.get("cardPercentExp").getAsString());

        // Called after all views are bound, because showCardInfo writes to the card name and image
        // fields set above.
        presenter.loadCardInfo(memberCardDescJobj.get("cardCircleCode").getAsString());

    }

    @Override
    public void showCardInfo(JsonObject cardInfo) {

        // The names and detail arrays come from the nested "CA" object, while the image choice
        // reads cardCircleName from the top level.
        JsonObject ca = cardInfo.getAsJsonObject("CA");

        this.leftCardName.setText(ca.get("cardCircleNameLeft").getAsString());
        this.rightCardName.setText(ca.get("cardCircleNameRight").getAsString());
        // The upgrade and extend variants of a tier share images. The gold ones show the normal
        // card beside the gold card, and the diamond ones show gold beside diamond. Any other name
        // leaves both images as the layout sets them.
        switch (cardInfo.get("cardCircleName").getAsString()) {
            case "upgradeGold":
            case "extendGold":
                this.leftCardImage.setImageResource(R.drawable.account_pic_card_m_normal);
                this.rightCardImage.setImageResource(R.drawable.account_pic_card_m_gold);
                break;
            case "upgradeDiamond":
            case "extendDiamond":
                this.leftCardImage.setImageResource(R.drawable.account_pic_card_m_gold);
                this.rightCardImage.setImageResource(R.drawable.account_pic_card_m_diamond);
                break;
        }

        // The left and right detail arrays go to the adapter together in one call.
        adapter.setCardDetails(ca.getAsJsonArray("LeftCAD"), ca.getAsJsonArray("RightCAD"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before setContentView, because that call triggers onContentChanged, which
        // already uses the presenter.
        presenter.attachView(this);
        setContentView(R.layout.membercard_desc_activity);
    }


    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the presenter stops holding this activity.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.membercard_desc_txt;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "AccountTab-EXPUpgradeInfo");
    }
}
