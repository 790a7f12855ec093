/*
 * Shows the support categories for one product as a vertical list and opens the detail screen for
 * the tapped category. The product arrives as a serializable extra set by start. onCreate reads
 * it, inflates the layout and asks the presenter to load categories, which come back through the
 * SupportTypeView callbacks. setContentView triggers onContentChanged, which wires the
 * RecyclerView to the shared adapter and reads productItem.modelName, so productItem must be read
 * before the layout is set.
 */
package com.teltario.ia.asusapp.Phone.CustomerSupport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;

import androidx.annotation.Nullable;

import core.base.app.model.product.ProductItem;
import com.teltario.ia.asusapp.Phone.CustomerSupport.model.SupportType;

import java.util.ArrayList;

import com.teltario.ia.asusapp.Phone.CustomerSupport.adapter.SupportTypeAdapter;
import com.teltario.ia.asusapp.Phone.CustomerSupport.presenter.SupportTypePresenter;
import com.teltario.ia.asusapp.Phone.CustomerSupport.contract.SupportTypeView;
import com.teltario.ia.asusapp.util.ItemClickHelper;
import com.teltario.ia.asusapp.util.ToastUtil;

public class CSSupportTypeActivity extends BaseAppbarActivity implements SupportTypeView {
    private ProductItem productItem;
    private final SupportTypeAdapter adapter = new SupportTypeAdapter();
    private final SupportTypePresenter presenter = new SupportTypePresenter();

    /**
     * Passes the product under the "product_item" key that onCreate reads back. With CLEAR_TOP
     * plus SINGLE_TOP, if this screen is already in the task, the activities above it are cleared
     * and that instance comes to the front instead of a new one being created.
     */
    public static void start(Activity activity, ProductItem productItem) {
        Intent intent = new Intent(activity, CSSupportTypeActivity.class);
        intent.putExtra("product_item", productItem);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
    }

    @Override
    public void showLoadingView() {
        loadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        loadingView.dismiss();
    }

    @Override
    public void showList(ArrayList<SupportType> list) {
        adapter.setItems(list);
    }

    @Override
    public void showNoData() {
        ToastUtil.showNoDataToast(this);
    }

    @Override
    public void showNoResponse() {
        ToastUtil.showNoResponseToast(this);
    }

    @Override
    protected String getTitleText() {
        // The app bar title is the product name taken from the launching intent.
        return productItem.productName;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is attached before loadSupportTypes so the presenter has a target for its
        // loading and result callbacks.
        presenter.attachView(this);

        // This must come before setContentView, because onContentChanged runs from it and
        // dereferences productItem.
        productItem = (ProductItem) getIntent().getSerializableExtra("product_item");

        setContentView(R.layout.cs_support_type_activity);

        presenter.loadSupportTypes(productItem);
    }

    @Override
    protected void onDestroy() {
        // Detaching pairs with attachView in onCreate and happens before the superclass tears the
        // activity down.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        TextView modelTitleLabel = findViewById(R.id.label_model_title);
        // An empty model name hides the label entirely (GONE), so it takes no space; any other
        // value shows it.
        modelTitleLabel.setVisibility(productItem.modelName.isEmpty() ? View.GONE : View.VISIBLE);
        modelTitleLabel.setText(productItem.modelName);

        RecyclerView recyclerView = findViewById(R.id.rv);
        // Row count changes do not resize the RecyclerView itself, which lets it skip full
        // relayouts on setItems.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // A vertical divider is drawn between every pair of rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Taps on any row are routed to onItemClicked with the adapter position.
        ItemClickHelper.attach(recyclerView)
                .setOnItemClickListener((parent, position, view) -> onItemClicked(parent, position, view));
    }

    private void onItemClicked(RecyclerView parent, int position, View v) {
        // position indexes adapter.getItems(), so the rows must come from the last showList call.
        SupportType supportType = adapter.getItems().get(position);
        // The same product is passed on together with the chosen category, so the detail screen
        // keeps the product context.
        CSSupportDetailActivity.start(getActivity(),this.productItem, supportType);
    }

}
