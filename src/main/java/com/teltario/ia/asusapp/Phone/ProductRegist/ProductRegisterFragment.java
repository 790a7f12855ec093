package com.teltario.ia.asusapp.Phone.ProductRegist;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.teltario.ia.asusapp.Component.ActivityComponent;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductRegistrationPresenter;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductRegistrationView;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;

/**
 * Registers a serial number, typed or scanned, for ProductsRegiActivity. The scan goes through the
 * host with request code 32, which hands the result back through handleActivityResult. Opened for
 * a market event (action MarketEventDetailFrag), a registration returns the serial to the event
 * screen; otherwise it goes on to Home.
 */
public class ProductRegisterFragment extends Fragment implements ProductRegistrationView {
    private final ProductRegistrationPresenter presenter = new ProductRegistrationPresenter();
    private ActivityComponent loading;
    private EditText snEditText;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_register_frag, container, false);
        loading = new ActivityComponent(getActivity());
        snEditText = (EditText) view.findViewById(R.id.sn_input);
        submitButton = (Button) view.findViewById(R.id.submit_btn);
        submitButton.setEnabled(false);
        snEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(s.length() > 0);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.registerProduct(snEditText.getText().toString());
            }
        });
        view.findViewById(R.id.barcode_scanner_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                } else {
                    PermissionUtil.requestCameraPermission(getActivity(), 110);
                }
            }
        });
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    public void onCameraPermissionGranted() {
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setRequestCode(32);
        integrator.setPrompt("");
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /** The scan's result (request 32 of the host). */
    public void handleActivityResult(int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        if (result != null && result.getContents() != null) {
            snEditText.setText(result.getContents());
        }
    }

    @Override
    public void showRegisterError(int statusCode) {
        DialogUtil.showToast(getActivity(), statusCode == 3 ? R.string.myproduct_reg_9
                : statusCode == 6 ? R.string.invalidSN : R.string.myproduct_reg_10);
    }

    @Override
    public void showRegisterSuccess() {
        Activity host = getActivity();
        DialogUtil.showToast(host, R.string.myproduct_reg_11);
        if ("MarketEventDetailFrag".equals(host.getIntent().getAction())) {
            host.setResult(Activity.RESULT_OK, new Intent().putExtra("sn", snEditText.getText().toString())
                    .putExtra("ActivityId", host.getIntent().getStringExtra("ActivityId")));
        } else {
            HomeActivity.start(host, "PRODUCT_REGISTERED");
        }
        host.finish();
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
