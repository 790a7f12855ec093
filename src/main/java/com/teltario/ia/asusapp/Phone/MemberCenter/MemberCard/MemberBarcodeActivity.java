/*
 * Displays the logged-in member's name, card level and member code, and also renders the code as a
 * QR code and a Code 128 barcode. All data comes from the session cached in LoginState. It is read
 * in onContentChanged, which the setContentView call in onCreate triggers, and nothing is loaded
 * over the network. If encoding fails, that image view stays as the layout defines it.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.DensityUtil;
import core.base.app.api.member.LoginState;
import core.base.app.api.member.MemberInfo;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class MemberBarcodeActivity extends BaseAppbarActivity {

    private final String TAG = "MemberBarcodeActivity";

    /**
     * Encodes the code as a 158 dp square QR image, with the size converted through
     * DensityUtil.dip2px. Any exception during encoding returns null.
     */
    private Bitmap createQrCode(String code) {
        try {

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.encodeBitmap(code, BarcodeFormat.QR_CODE,
                    DensityUtil.dip2px(this, 158), DensityUtil.dip2px(this, 158));
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like createQrCode, but produces a 260 by 62 dp Code 128 strip that fits a
     * one-dimensional barcode's wide shape.
     */
    private Bitmap createBarcode(String code) {
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.encodeBitmap(code, BarcodeFormat.CODE_128,
                    DensityUtil.dip2px(this, 260), DensityUtil.dip2px(this, 62));
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, MemberBarcodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_barcode_activity);
        LogTool.trace(TAG, "onCreate", LogTool.InAndOut.In);
    }

    @Override
    public void onContentChanged() {
        // Both lookups are used without checks, so this screen needs a logged-in session whose
        // card info is already cached.
        MemberInfo memberInfo = LoginState.getInstance().getMemberInfo();
        JsonObject memberObj = LoginState.getInstance().getMemberCardInfo();

        TextView accountName = findViewById(R.id.account_name);
        // Inserts the member name into a localized format string.
        accountName.setText(String.format(getString(R.string.setting_membername_txt), memberInfo.name));

        TextView accountCategory = findViewById(R.id.account_card_category);
        accountCategory.setText(memberObj.get("memberLevelName").getAsString());

        TextView memberCode = findViewById(R.id.member_code);
        memberCode.setText(String.format(getString(R.string.memberbarcode_mcode_txt), memberInfo.memberCode));

        ImageView qrCodeImg = findViewById(R.id.qrcode_img);
        ImageView barCodeImg = findViewById(R.id.barcode_img);

        // Both images encode the same memberCode that is printed as text above.
        Bitmap qrCodeBitmap = createQrCode(LoginState.getInstance().getMemberInfo().memberCode);
        Bitmap barCodeBitmap = createBarcode(LoginState.getInstance().getMemberInfo().memberCode);

        // A null bitmap from a failed encode is skipped rather than set on the view.
        if (qrCodeBitmap != null) {
            qrCodeImg.setImageBitmap(qrCodeBitmap);
        }
        if (barCodeBitmap != null) {
            barCodeImg.setImageBitmap(barCodeBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.memberbarcode_title_txt;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so each return to the screen counts again.
        AnalyticsTracker.trackScreen(this, "AccountTab-MemberBarcode");
    }
}
