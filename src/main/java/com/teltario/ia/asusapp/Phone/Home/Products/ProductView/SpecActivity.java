/*
 * Shows a product's specifications as group headers and key : value rows inside a tab of the
 * product view. onCreate takes the host activity as a PhoneProductView, whose SpecHash map caches
 * the specs, and that activity's parent as the TabGroupActivity used for context and for posting
 * to the UI thread. onCreateView runs findView, getBundle and loadApi in that order, because the
 * fetch needs the product id and setView needs the container and the dialog. loadApi either
 * renders the cached map at once or fetches it on a worker thread that hands the result back to
 * the UI thread. isLoading is shared by that thread, the visibility hint and onDestroy.
 */
package com.teltario.ia.asusapp.Phone.Home.Products.ProductView;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.HashMap;

public class SpecActivity extends Fragment {
    private final String className = SpecActivity.class.getSimpleName();
    /**
     * Set by getBundle from the fragment arguments and passed to the spec request.
     */
    private String productHashedId;
    private LoadingProgressDialog loadingDialog;
    /**
     * True from the moment a fetch starts until its result or failure is handled; it blocks a
     * second fetch and tells setUserVisibleHint whether the dialog belongs on screen.
     */
    private boolean isLoading = false;
    /**
     * Container that setView appends header and row views to.
     */
    public LinearLayout ll;
    /**
     * Host activity; its SpecHash outlives this fragment's view, so a recreated view reuses specs
     * already fetched.
     */
    private PhoneProductView ppv;

    TabGroupActivity parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate",
                LogTool.InAndOut.In);
        // Both casts throw ClassCastException unless the host is a PhoneProductView whose parent
        // is a TabGroupActivity.
        ppv = (PhoneProductView) getActivity();
        parentActivity = (TabGroupActivity) getActivity().getParent();

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser); // Call parent function

        LogTool.FunctionInAndOut(className, "setUserVisibleHint",
                LogTool.InAndOut.In);
        // The dialog is shown only here, so a fetch that starts while this page is hidden shows no
        // dialog until the user swipes to it; the null check covers hint calls made before
        // findView has created the dialog.
        if (isVisibleToUser && loadingDialog != null) {
            if (isLoading) {
                LogTool.FunctionInAndOut(className, "isLoading",
                        LogTool.InAndOut.In);
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
            } else {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        }
        LogTool.FunctionInAndOut(className, "setUserVisibleHint",
                LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // Inflates with the TabGroupActivity as context instead of the supplied inflater, and
        // leaves the view unattached so the container's owner adds it.
        View v = LayoutInflater.from(getActivity().getParent()).inflate(
                R.layout.productspecs, container, false);
        findView(v);
        getBundle();
        loadApi();
        LogTool.FunctionReturn(className, "onDestroy");
        return v;
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        isLoading = false;
        // Closes the dialog so it isn't left on screen after the fragment is destroyed.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
        super.onDestroy();
    }

    /**
     * Fetches only when the host's cache is empty and no fetch is running. For example, the first
     * view creation finds size 0 and starts the thread, while a later recreation finds the filled
     * map and goes straight to setView. With an empty map and a fetch already running it does
     * nothing, leaving rendering to that fetch.
     */
    private void loadApi() {
        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.In);
        if (ppv.SpecHash.size() == 0 && !isLoading) {
            isLoading = true;
            final Thread DataThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The request runs off the UI thread, and its result replaces the host's
                        // map so it stays cached for later view recreations.
                        ppv.SpecHash = MyGlobalVars.Api
                                .getProductSpec(productHashedId);
                        // If the fragment was detached during the request, only the flag is reset
                        // and no UI is touched.
                        if (!isAdded()) {
                            isLoading = false;
                            return;
                        }

                        // Views and the dialog are changed only on the UI thread, so the result is
                        // handled in a posted runnable; an empty map gives a short No_more_data
                        // toast instead of rows.
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                loadingDialog.dismiss();
                                if (ppv.SpecHash.size() != 0) {
                                    setView();
                                } else
                                    Toast.makeText(
                                            parentActivity,
                                            parentActivity.getResources().getString(
                                                    R.string.No_more_data),
                                            Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        // A failure ends the load like an empty result: flag reset, dialog closed
                        // and the toast shown, or only the flag reset if the fragment is detached.
                        if (isAdded()) {
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    loadingDialog.dismiss();
                                    Toast.makeText(
                                            parentActivity,
                                            parentActivity.getResources().getString(
                                                    R.string.No_more_data),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else
                            isLoading = false;
                        e.printStackTrace();
                        LogTool.FunctionException(className, "loadApi", e);
                    }

                }
            });
            DataThread.start();
        } else if (!isLoading) {
            setView();
        }

        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.Out);
    }

    /**
     * Turns the two-level map into views. Each top-level key other than spec_item adds a header,
     * then each of its entries adds a row. Example: keys spec_item and Display give spec_item's
     * rows with no header, then a Display header followed by its rows, in whatever order the key
     * sets yield.
     */
    private void setView() {
        LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.In);

        LayoutInflater myInflater = LayoutInflater.from(parentActivity);
        boolean groupFlag = false;

        // Colors are read once and reused for every header and row.
        int titleColor = parentActivity.getResources().getColor(
                R.color.setting_main_text);
        int grayColor = parentActivity.getResources().getColor(
                R.color.setting_secondary_text);

        for (int i = 0; i < ppv.SpecHash.size(); i++) {
            String Speckey = ppv.SpecHash.keySet().toArray()[i].toString();
            HashMap<String, String> SpecItem = ppv.SpecHash.get(Speckey);

            if (!Speckey.equals("spec_item")) {
                groupFlag = true;
                View convertView = myInflater.inflate(R.layout.specsgrout, null);
                TextView groupText = (TextView) convertView
                        .findViewById(R.id.specsTitle);
                groupText.setText(Speckey);
                groupText.setTextColor(titleColor);
                ll.addView(convertView);

            }

            for (int j = 0; j < SpecItem.size(); j++) {
                LayoutInflater myItem = LayoutInflater.from(parentActivity);

                View convertViewItem = myItem.inflate(R.layout.specschild, null);

                TextView itemText = (TextView) convertViewItem
                        .findViewById(R.id.specsTitle);

                TextView specsData = (TextView) convertViewItem
                        .findViewById(R.id.specsData);

                String itemkey = SpecItem.keySet().toArray()[j].toString();
                String itemValue = SpecItem.get(itemkey);

                itemText.setText(itemkey + " : ");
                itemText.setTextColor(titleColor);

                specsData.setText(itemValue);
                specsData.setTextColor(grayColor);
                // groupFlag stays true once any header has been added. Every row after the first
                // header, in any group, therefore gets wrap-content params on its title, while
                // rows before it keep the layout's own params.
                if (groupFlag) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemText.setLayoutParams(params); // causes layout update
                }
                ll.addView(convertViewItem);

            }
        }

        LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.Out);
    }

    private void getBundle() {
        LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);

        // Throws NullPointerException if the fragment has no arguments; a missing key leaves the
        // id null.
        productHashedId = getArguments().getString("productHashedId");
        LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
    }

    private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        // The dialog uses the TabGroupActivity as context, the same activity that results are
        // posted to.
        loadingDialog = new LoadingProgressDialog(parentActivity);


        ll = (LinearLayout) v.findViewById(R.id.specsLin);
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {

        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        // Resets the shared action bar. Every button is hidden, then search, list and setting are
        // flagged 1, and invalidateOptionsMenu makes the host rebuild its menu with these flags.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
                .getString(R.string.phone_home_products));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onPause() {

        super.onPause();
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);

        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }

}
