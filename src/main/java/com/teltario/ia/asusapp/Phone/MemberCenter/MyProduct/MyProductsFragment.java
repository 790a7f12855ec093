/*
 * Inflates the my-products layout, wires its RecyclerView to a ProductListAdapter and starts
 * MyProductPresenter's load as soon as the view is built. The presenter calls back through
 * MyProductView to fill the adapter, show a no-network dialog or toggle the loading overlay. A row
 * tap opens ProductInfoActivity for the item at that position. The presenter is detached in
 * onDestroyView so results that come late do not reach a destroyed view.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Component.ActivityComponent;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductsRegistrationActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.ItemClickHelper;

import core.base.app.model.product.ProductItem;

import java.util.ArrayList;

/**
 * The member's registered products on the drawer's my-products screen, as MyProductPresenter loads
 * them: a row opens the product, and the register button opens product registration (request 23,
 * after which MyProductsActivityOnDrawer builds this list again).
 */
public class MyProductsFragment extends Fragment implements MyProductView {
    private final String TAG = "MyProductsFragment";
    /**
     * Built once per fragment instance, so both survive a destroyed and recreated view. Each
     * onCreateView attaches the presenter and loads again.
     */
    private final ProductListAdapter adapter = new ProductListAdapter();
    private final MyProductPresenter presenter = new MyProductPresenter();
    private ActivityComponent loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.log(TAG, "onCreateView", LogTool.InAndOut.In);
        View view = inflater.inflate(R.layout.myproducts_fragment, container, false);
        // Created before the presenter is attached, because findMyProducts calls showLoadingView
        // straight away and that uses this object.
        loading = new ActivityComponent(getActivity());
        RecyclerView list = (RecyclerView) view.findViewById(R.id.myproduct_rv);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        ItemClickHelper.attach(list).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View v) {
                // The product is looked up by the tapped position in the adapter's item list. The
                // cast requires the host activity to be a FragmentActivity.
                ProductInfoActivity.start((FragmentActivity) getActivity(), adapter.getItems().get(position));
            }
        });
        view.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the activity rather than the fragment, so the result for request code
                // 23 goes to the activity's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), ProductsRegistrationActivity.class), 23);
            }
        });
        // attachView must come before findMyProducts, which calls the view at once.
        presenter.attachView(this);
        presenter.findMyProducts();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached before super so the presenter drops any result that arrives after the view is
        // gone.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void FindNoProduct(int currentPage) {
        // Any failed load, not only a lost connection, shows the no-network dialog; currentPage is
        // not used.
        DialogUtil.showNoNetworkDialog(getActivity());
    }

    @Override
    public void onFindMyProductSuccess(ArrayList<ProductItem> list) {
        // An empty list is passed on too, and the list is left empty.
        adapter.setItems(list);
    }

    @Override
    public void showLoadingView() {
        loading.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        loading.hideLoading();
    }
}
