package com.teltario.ia.asusapp.Phone.Products.ProductView;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.HashMap;

/**
 * The product's overview page: the product, special or business overview HTML, whichever is
 * given, the first of them first.
 */
public class ProductInfoFragment extends Fragment {
    private final String tag = "ProductInfoFragment";
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.productsoverview, container, false);
        webView = (WebView) v.findViewById(R.id.overviewWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        final String hashId = getArguments().getString("productHashedId");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> overview = null;
                try {
                    overview = MyGlobalVars.Api.GetProductOverviewApi(hashId, "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String content = "";
                for (String key : new String[] {"BusinessProductOverviewContent", "SpecialProductOverviewContent", "ProductOverviewContent"}) {
                    if (overview != null && overview.get(key) != null && overview.get(key).length() != 0) {
                        content = overview.get(key);
                    }
                }
                show(content);
            }
        }).start();
        return v;
    }

    private void show(final String content) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null || !isAdded()) {
                    return;
                }
                if (content.length() == 0) {
                    Toast.makeText(getActivity(), R.string.No_more_data, Toast.LENGTH_SHORT).show();
                }
                webView.loadDataWithBaseURL("http://www.vendor.example", content, "text/html", "utf-8", null);
            }
        });
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }
}
