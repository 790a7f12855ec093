package com.teltario.ia.asusapp.Phone.Products.ProductView;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The product's gallery: its pictures, one under another.
 */
public class ProductExtraFragment extends Fragment {
    private final String tag = "ProductExtraFragment";
    LinearLayout gallery;
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.product_gallery, container, false);
        gallery = (LinearLayout) v.findViewById(R.id.gallery_lin);
        imageLoader = new ImageLoader(getActivity());
        final String hashId = getArguments().getString("productHashedId");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> images = new ArrayList<HashMap<String, String>>();
                try {
                    synchronized (MyGlobalVars.class) {
                        MyGlobalVars.productInformationArray = new ArrayList<HashMap<String, String>>();
                        MyGlobalVars.Api.getProductInformation(hashId, "0");
                        images.addAll(MyGlobalVars.productInformationArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                show(images);
            }
        }).start();
        return v;
    }

    private void show(final ArrayList<HashMap<String, String>> images) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gallery == null || !isAdded()) {
                    return;
                }
                for (HashMap<String, String> image : images) {
                    ImageView view = new ImageView(getActivity());
                    view.setAdjustViewBounds(true);
                    gallery.addView(view);
                    imageLoader.load(image.get("Image"), view);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        gallery = null;
        imageLoader.release();
        super.onDestroyView();
    }
}
