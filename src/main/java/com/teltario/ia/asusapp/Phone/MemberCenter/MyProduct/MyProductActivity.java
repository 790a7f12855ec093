/*
 * Lists the member's registered products, taken either from an ArrayList passed to start or, when
 * none was passed, fetched by the presenter. onContentChanged fills the adapter with whatever the
 * extra held. Only when the extra is absent does it attach the presenter and fetch, and
 * onFindMyProductSuccess then replaces the adapter items. Tapping a row opens ProductInfoActivity
 * for that row's item, and the register button opens the registration flow.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.base.app.model.product.ProductItem;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductsRegistrationActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.ItemClickHelper;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;

public class MyProductActivity extends BaseAppbarActivity implements MyProductView {
    private ProductListAdapter productAdapter = new ProductListAdapter();
    private MyProductPresenter presenter = new MyProductPresenter();

    public static void start(FragmentActivity fragmentActivity, ArrayList<ProductItem> list) {
        Intent intent = new Intent(fragmentActivity, MyProductActivity.class);
        // The list travels as a Serializable extra, and onContentChanged reads it back under the
        // same key.
        intent.putExtra("myproduct", list);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragmentActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myproduct_activity_layout);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a RESULT_OK for request code 32 closes this screen; any other code, or a cancelled
        // result, leaves it open.
        if (requestCode == 32) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void FindNoProduct(int currentPage) {
        DialogUtil.showNoNetworkDialog(this);
    }

    @Override
    public void onFindMyProductSuccess(ArrayList<ProductItem> list) {
        productAdapter.setItems(list);
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    //標題
    @Override
    protected int getTitleResId() {
        return R.string.accounttab_myproduct_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onContentChanged() {
        // The cast is unchecked and the value is null when start was called without a list; that
        // null is what triggers the presenter fetch below.
        ArrayList<ProductItem> myproducts = (ArrayList<ProductItem>) getIntent().getSerializableExtra("myproduct");

        //註冊按鈕
        Button registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductsRegistrationActivity.start(MyProductActivity.this);
            }
        });

        //產品序號清單
        RecyclerView myProductRV = (RecyclerView) findViewById(R.id.myproduct_rv);
        myProductRV.setNestedScrollingEnabled(false);
        // Tells the RecyclerView that adapter changes do not alter its own size, so item updates
        // skip a full relayout of the list view.
        myProductRV.setHasFixedSize(true);
        myProductRV.setLayoutManager(new LinearLayoutManager(this));
        myProductRV.setAdapter(productAdapter);

        productAdapter.setItems(myproducts);
        // Started without a list (register-this-device, the account page): load it.
        if (myproducts == null) {
            // The presenter is attached only on this path, just before fetching, so its results
            // reach this view.
            presenter.attachView(this);
            presenter.findMyProducts();
        }

        ItemClickHelper.attach(myProductRV).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(final RecyclerView parent, final int position, View v) {
                AnalyticsTracker.logEvent("AccountTab_MyPD_clicked_button", "AccountTab/MyProduct");
                // The item is read from the adapter's current list, so after a fetch the tapped
                // position maps to the fetched products, not the intent extra.
                ProductInfoActivity.start((FragmentActivity) MyProductActivity.this.getActivity(), productAdapter.getItems().get(position));
            }
        });
    }
}
