/*
 * Shows a modal checkbox list that lets the user pick FAQ filters, then returns the keys of the
 * checked ones. Each row is a map with "FILTER_KEY", "DISP_NAME" and a "state" of "0" or "1". The
 * constructor builds the dialog and its adapter, and setFilterListData loads the rows. Each show
 * copies the committed rows into the adapter, and checkbox clicks change only the adapter's copy.
 * getFilterKeys writes that copy back and pulls out the checked keys. The positive button runs the
 * caller's listener, and toggles reach listData only when getFilterKeys is called.
 */
package com.teltario.ia.asusapp.home.FAQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqFilterDialog {
    
    // ================ Constant : Final ================
    private final String className = FaqFilterDialog.class.getSimpleName();

    // ================ Widgets ================
    private AlertDialog filterDialog;
    
    // ================ Variables ================
    private Activity parentActivity;
    /**
     * Run when the positive button is pressed; findView hands it straight to the builder, so it
     * must be assigned before findView runs.
     */
    private DialogInterface.OnClickListener checkListener;
    private FaqFilterListAdapter mFaqFilterListAdapter;
    /**
     * Rows last committed by setFilterListData or getFilterKeys. The adapter is built around the
     * list held here at construction, so after setFilterListData swaps in the caller's list the
     * two are separate objects and are kept in step only by copying.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();;
    
    public FaqFilterDialog(Activity activity,
            DialogInterface.OnClickListener checkListener) {
        LogTool.FunctionInAndOut(className, "FaqFilterDialog", LogTool.InAndOut.In);
        this.parentActivity = activity;
        this.checkListener = checkListener;
        // findView reads parentActivity and checkListener, so both are assigned first.
        findView();
        LogTool.FunctionInAndOut(className, "FaqFilterDialog", LogTool.InAndOut.Out);
    }

    // //////////////////////////////////////////////////////////////
    // Public Member Methods
    // //////////////////////////////////////////////////////////////
    
    public void setFilterListData(ArrayList<HashMap<String, String>> listData){
        LogTool.FunctionInAndOut(className, "setFilterListData", LogTool.InAndOut.In);
        // Keeps the caller's list object itself, and faqFilterStateInit may replace its entries in
        // place.
        this.listData = listData;
        // Must run before listUpdate so the adapter receives rows that already carry a state.
        faqFilterStateInit();
        mFaqFilterListAdapter.listUpdate(this.listData);
        LogTool.FunctionInAndOut(className, "setFilterListData", LogTool.InAndOut.Out);
    }
    
    // //////////////////////////////////////////////////////////////
    // Private Member Methods
    // //////////////////////////////////////////////////////////////
    /**
     * Method Name : findView() Description : find and initial all views.
     */
    private void findView() {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        /******************** filterDialog ********************/
        AlertDialog.Builder filterDialogBuilder = new AlertDialog.Builder(
                parentActivity);
        View filterDialogLayout = LayoutInflater.from(parentActivity).inflate(
                R.layout.faqfilter_dialog_layout, null);
        filterDialogBuilder.setView(filterDialogLayout);
        filterDialogBuilder.setTitle(parentActivity.getResources().getString(
                R.string.faq_filter_title));
        filterDialogBuilder
                .setPositiveButton(
                        parentActivity.getResources().getString(R.string.check),
                        checkListener);// 確認
        filterDialogBuilder.setNegativeButton(parentActivity.getResources()
                .getString(R.string.cancel), null);// 取消
        filterDialog = filterDialogBuilder.create();
        ListView lv = (ListView)filterDialogLayout.findViewById(R.id.faqfilter_lv);
        // Passes the still-empty listData; the adapter keeps this list object and later fills it
        // through listUpdate.
        mFaqFilterListAdapter = new FaqFilterListAdapter(listData);
        lv.setAdapter(mFaqFilterListAdapter);
        
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }
    
    private void faqFilterStateInit(){
        LogTool.FunctionInAndOut(className, "faqFilterStateInit", LogTool.InAndOut.In);
        // Only the first row is checked. If it has no "state", every row is rebuilt with state
        // "0", so a fresh list starts fully unchecked, and keys other than FILTER_KEY and
        // DISP_NAME are dropped.
        if(listData != null && listData.size() != 0){
            String mState = listData.get(0).get("state");
            if( mState == null){
                for(int i = 0; i < listData.size(); i++){
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("state", "0");
                    hash.put("FILTER_KEY", listData.get(i).get("FILTER_KEY"));
                    hash.put("DISP_NAME", listData.get(i).get("DISP_NAME"));
                    // Stores a new map in the slot, so the caller's list holds new map objects
                    // afterwards.
                    listData.set(i, hash);
                }
            }
        }
        LogTool.FunctionInAndOut(className, "faqFilterStateInit", LogTool.InAndOut.Out);
    }
    
    public void show(){
        LogTool.FunctionInAndOut(className, "show", LogTool.InAndOut.In);
        // Refills the adapter from the committed rows, so boxes toggled during an earlier showing
        // that was not followed by getFilterKeys are reset.
        mFaqFilterListAdapter.listUpdate(listData);
        filterDialog.show();
        LogTool.FunctionInAndOut(className, "show", LogTool.InAndOut.Out);
    }
    
    public void dismiss(){
        filterDialog.dismiss();
    }
    
    public ArrayList<String> getFilterKeys(){
        // Copies the adapter's edited rows back into listData, so the next show starts from these
        // choices.
        listData.clear();
        listData.addAll(mFaqFilterListAdapter.getListData());
        return parseFilterKeys(listData);
    }
    
    private ArrayList<String> parseFilterKeys(ArrayList<HashMap<String, String>> list){
        LogTool.FunctionInAndOut(className, "parseFilterKeys", LogTool.InAndOut.In);
        ArrayList<String> array = new ArrayList<String>();
        
        // An empty list, or a first row with no state, gives an empty result. Example: rows {state
        // "1", key A} and {state "0", key B} give [A].
        if(list.size() > 0 && list.get(0).get("state") != null){
            for(int i = 0; i < list.size(); i++){
                if(list.get(i).get("state").equals("1")){
                    array.add(list.get(i).get("FILTER_KEY"));
                }
            }
        }
        LogTool.FunctionInAndOut(className, "parseFilterKeys", LogTool.InAndOut.Out);
        return array;
    }

    // //////////////////////////////////////////////////////////////
    // Inner Class
    // //////////////////////////////////////////////////////////////
    class FaqFilterListAdapter extends BaseAdapter {
        
        private final String className = FaqFilterListAdapter.class.getSimpleName();
        private ArrayList<HashMap<String, String>> mlistData = new ArrayList<HashMap<String, String>>();
        
        public FaqFilterListAdapter(ArrayList<HashMap<String, String>> listData) {
            LogTool.FunctionInAndOut(className, "FaqFilterListAdapter",
                    LogTool.InAndOut.In);
            // Keeps the given list object itself; listUpdate clears and refills it rather than
            // replacing it.
            this.mlistData = listData;
            LogTool.FunctionInAndOut(className, "FaqFilterListAdapter",
                    LogTool.InAndOut.Out);
        }
        
        public void listUpdate(ArrayList<HashMap<String, String>> listData){
            LogTool.FunctionInAndOut(className, "listUpdate",
                    LogTool.InAndOut.In);
            // Clears and then copies into the held list, so later clicks change this list and not
            // the argument.
            this.mlistData.clear();
            this.mlistData.addAll(listData);
            this.notifyDataSetChanged();
            LogTool.FunctionInAndOut(className, "listUpdate",
                    LogTool.InAndOut.Out);
        }
        
        public ArrayList<HashMap<String, String>> getListData(){
            LogTool.FunctionInAndOut(className, "getListData",
                    LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getListData");
            return this.mlistData;
        }

        @Override
        public int getCount() {
            LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return mlistData.size();
        }

        @Override
        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            return mlistData.get(position);
        }

        @Override
        public long getItemId(int position) {
            LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
            ViewHolder holder = null;
            // A recycled row keeps its ViewHolder in the tag, so the CheckBox lookup happens only
            // when a row is first inflated.
            if(convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parentActivity).inflate(R.layout.faqfilter_lv_item, null);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.checkBox.setText(mlistData.get(position).get("DISP_NAME"));
            // State "0" unchecks the box and any other non-null value checks it.
            if(mlistData.get(position).get("state") != null){
                if(mlistData.get(position).get("state").equals("0")){
                    holder.checkBox.setChecked(false);
                }else{
                    holder.checkBox.setChecked(true);
                }
            }
            // A new listener is attached on every bind so that it carries this row's position,
            // since recycled views move between positions.
            holder.checkBox.setOnClickListener(new mOnClickListener(position, holder.checkBox));
            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }
        
        /**
         * Records one checkbox toggle into the adapter's row list at the bound position.
         */
        public class mOnClickListener implements View.OnClickListener {
            
            private int index;
            private CheckBox cb;
            
            public mOnClickListener(int position,CheckBox cb) {
                index = position;
                this.cb = cb;
            }
            
            @Override
            public void onClick(View v) {
                LogTool.Message(Log.DEBUG, "FaqDebug", "i:" + index);
                LogTool.Message(Log.DEBUG, "FaqDebug", "isCheck:" + cb.isChecked());
                HashMap<String, String> hash = new HashMap<String,String>();
                // By the time onClick runs the CheckBox has already toggled, so isChecked gives
                // the new state, stored as "1" or "0".
                hash.put("state", (cb.isChecked())? "1":"0" );
                hash.put("FILTER_KEY", mlistData.get(index).get("FILTER_KEY"));
                hash.put("DISP_NAME", mlistData.get(index).get("DISP_NAME"));
                // After listUpdate the adapter's list shares map objects with listData. Storing a
                // fresh map leaves listData's map untouched until getFilterKeys copies the rows
                // back.
                mlistData.set(index, hash);
            }
        }
        
        class ViewHolder {
            CheckBox checkBox;
        }
    }

}
