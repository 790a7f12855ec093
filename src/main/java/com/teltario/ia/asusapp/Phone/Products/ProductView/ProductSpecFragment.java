package com.teltario.ia.asusapp.Phone.Products.ProductView;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.HashMap;
import java.util.Map;

/**
 * The product's specifications: each group's name, then its rows "name : value"; rows outside
 * any group ("spec_item") have no heading.
 */
public class ProductSpecFragment extends Fragment {
    private final String tag = "ProductSpecFragment";
    LinearLayout specs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.productspecs, container, false);
        specs = (LinearLayout) v.findViewById(R.id.specsLin);
        final String hashId = getArguments().getString("productHashedId");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, HashMap<String, String>> groups = null;
                try {
                    groups = MyGlobalVars.Api.getProductSpec(hashId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                show(groups);
            }
        }).start();
        return v;
    }

    private void show(final HashMap<String, HashMap<String, String>> groups) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (specs == null || !isAdded()) {
                    return;
                }
                if (groups == null || groups.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.No_more_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                for (Map.Entry<String, HashMap<String, String>> group : groups.entrySet()) {
                    if (!group.getKey().equals("spec_item")) {
                        TextView title = new TextView(getActivity());
                        title.setTypeface(Typeface.DEFAULT_BOLD);
                        title.setText(group.getKey());
                        specs.addView(title);
                    }
                    for (Map.Entry<String, String> item : group.getValue().entrySet()) {
                        TextView row = new TextView(getActivity());
                        row.setText(item.getKey() + " : " + item.getValue());
                        specs.addView(row);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        specs = null;
        super.onDestroyView();
    }
}
