/*
 * Shows the user's registered products as a list inside an alert dialog, one row per product with
 * its image, type, model, purchase day and serial number. The caller builds the dialog, passes the
 * product maps and a click listener through setMyProdcutsListView, then calls show. The list view
 * has no adapter until that call. Each product is a map read by the keys model, type,
 * purchase_date, serial_no and ProductHashedId. The inner adapter owns an image loader, and its
 * cache is cleared whenever the dialog is dismissed.
 */
package com.teltario.ia.asusapp.support.MyProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The AlertDialog is built once in the constructor and reused across show and dismiss calls; only
 * its adapter is replaced later.
 */
public class MyProductsDialog {

    private Activity act;
    private AlertDialog productDialog;
    private ListView lv;
    /**
     * Stays null until setMyProdcutsListView runs, which is why the dismiss listener checks it
     * before clearing the image cache.
     */
    private myproductAdapter adapter;
    private final String className = this.getClass().getSimpleName();

    public MyProductsDialog(Activity act) {
        LogTool.FunctionInAndOut(className, "MyProductsDialog", LogTool.InAndOut.In);
        this.act = act;
        LayoutInflater inflater = LayoutInflater.from(act);
        AlertDialog.Builder productDialogBuilder = new AlertDialog.Builder(act);
        // The layout is inflated with a null parent because the builder attaches it as the
        // dialog's custom view; the list view is found in this layout afterwards.
        final View productDialogLayout = inflater.inflate(R.layout.myproduct_support, null);
        productDialogBuilder.setView(productDialogLayout);
        productDialogBuilder.setTitle(act.getResources().getString(R.string.support_myProduct));
        // With a null listener, the cancel button only closes the dialog, and that closing still
        // reaches the dismiss listener below.
        productDialogBuilder.setNegativeButton(act.getResources().getString(R.string.cancel), null);
        productDialog = productDialogBuilder.create();
        // This runs on each dismissal, whether by the cancel button, a back press or dismiss(), so
        // the images cached for the rows are dropped each time the list closes.
        productDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(adapter!=null)
                    adapter.clearCache();
            }
        });

        lv = (ListView) productDialogLayout.findViewById(R.id.myproduct_lv);
        LogTool.FunctionInAndOut(className, "MyProductsDialog", LogTool.InAndOut.Out);
    }

    /**
     * Each call creates a fresh adapter, and with it a fresh image loader, replacing any earlier
     * one. The list is kept by reference, so the row position given to the listener indexes the
     * caller's own list.
     */
    public void setMyProdcutsListView(ArrayList<HashMap<String, String>> myProducts, AdapterView.OnItemClickListener listener) {
        LogTool.FunctionInAndOut(className, "setGridView", LogTool.InAndOut.In);
        adapter = new myproductAdapter(act, myProducts);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);
        LogTool.FunctionInAndOut(className, "setGridView", LogTool.InAndOut.Out);
    }

    public void show() {
        LogTool.FunctionInAndOut(className, "show", LogTool.InAndOut.In);
        productDialog.show();
        LogTool.FunctionInAndOut(className, "show", LogTool.InAndOut.Out);
    }

    public void dismiss() {
        LogTool.FunctionInAndOut(className, "dismiss", LogTool.InAndOut.In);
        productDialog.dismiss();
        LogTool.FunctionInAndOut(className, "dismiss", LogTool.InAndOut.Out);
    }

    public boolean isShown() {
        LogTool.FunctionInAndOut(className, "isShown", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "isShown");
        return productDialog.isShowing();
    }

    /**
     * Position is the only identity this adapter exposes: getItem and getItemId both return the
     * row index rather than the product map.
     */
    class myproductAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> myProducts = new ArrayList<HashMap<String, String>>();
        Context mContext;
        private ImageLoader imageLoader;
        private final String className = this.getClass().getSimpleName();

        public myproductAdapter(Context mContext, ArrayList<HashMap<String, String>> myProducts) {
            LogTool.FunctionInAndOut(className, "myproductAdapter", LogTool.InAndOut.In);
            this.mContext = mContext;
            this.myProducts = myProducts;
            imageLoader = new ImageLoader(mContext);
            LogTool.FunctionInAndOut(className, "myproductAdapter", LogTool.InAndOut.Out);
        }

        /**
         * This only replaces the list reference; the list view is not told of the change here.
         */
        public void setlistData(ArrayList<HashMap<String, String>> listData) {
            LogTool.FunctionInAndOut(className, "setlistData", LogTool.InAndOut.In);
            this.myProducts = listData;
            LogTool.FunctionInAndOut(className, "setlistData", LogTool.InAndOut.Out);
        }

        private void clearCache() {
            LogTool.FunctionInAndOut(className, "clearCache", LogTool.InAndOut.In);
            imageLoader.clearCache();
            LogTool.FunctionInAndOut(className, "clearCache", LogTool.InAndOut.Out);
        }

        @Override
        public int getCount() {
            LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return myProducts.size();
        }

        @Override
        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className, "getItem(int", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem(int");
            return position;
        }

        @Override
        public long getItemId(int position) {
            LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogTool.FunctionInAndOut(className, "myproductAdapter><getView", LogTool.InAndOut.In);
            ViewHolder holder;
            // Rows are recycled. A row is inflated, and its child views are cached in a ViewHolder
            // tag, only when no recycled view is offered; otherwise the holder is read back from
            // the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.myproductitem, null);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.model = (TextView) convertView.findViewById(R.id.type_model);
                holder.buy = (TextView) convertView.findViewById(R.id.buy_date);
                holder.sn = (TextView) convertView.findViewById(R.id.sn);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // old image location, new image location and a per-type fallback image
            String imgPathOld = "http://www.vendor.example/websites/global/products/" + myProducts.get(position).get("ProductHashedId") + "/P_150.jpg";
            String imagePath = "http://www.vendor.example/media/global/products/" + myProducts.get(position).get("ProductHashedId") + "/P_150.png";
            // The fallback folder comes from the global per-type table, keyed by this product's
            // type, so that table must already be filled; a missing entry puts the text null into
            // the path.
            String backurl = "http://www.vendor.example/support/images/products/" + MyGlobalVars.ProdcutAlternativeImage.get(myProducts.get(position).get("type")) + "/304.jpg";
            ImageView line= (ImageView) convertView.findViewById(R.id.bot_line);
            // Only the last row hides its bottom separator: with three products, position 2 hides
            // it and positions 0 and 1 show it. Both branches are needed because a recycled view
            // may carry the other state.
            if(position==myProducts.size()-1)
                line.setVisibility(View.GONE);
            else
                line.setVisibility(View.VISIBLE);
            // All three locations are handed to the loader together with this row's image and
            // progress views, so the loader can fill in the image for the row.
            imageLoader.DisplayImageWithBackupURL(imgPathOld,imagePath, backurl, holder.img, holder.pb);

            LogTool.Message(Log.DEBUG, "Kim", "<InquiryPage2Fragment><getView><Model>"+myProducts.get(position).get("model"));
            holder.model.setText(myProducts.get(position).get("model"));
            holder.type.setText(myProducts.get(position).get("type"));
            // The resource labels are prefixed to the values, and the purchase date is cut down to
            // the part before its first T.
            holder.buy.setText(act.getResources().getString(R.string.myproductList_2)+parseTime(myProducts.get(position).get("purchase_date")));
            holder.sn.setText(act.getResources().getString(R.string.myproductList_3)+myProducts.get(position).get("serial_no"));

            RelativeLayout text_layout = (RelativeLayout) convertView.findViewById(R.id.text_layout);
            // Vertical padding is converted from dp to pixels by dpi/160. At 320 dpi, portrait
            // gives 13*2 = 26 px and landscape 16*2 = 32 px. The int cast drops fractions, so
            // 13*240/160 = 19.5 becomes 19.
            if(MyGlobalVars.ifPortrait)
                text_layout.setPadding(0, (int)(13.0*MyGlobalVars.dpi/160.0), 0, (int)(13.0*MyGlobalVars.dpi/160.0));
            else
                text_layout.setPadding(0, (int)(16.0*MyGlobalVars.dpi/160.0), 0, (int)(16.0*MyGlobalVars.dpi/160.0));
            // The row was inflated without a parent, so its XML root's layout params were dropped;
            // list-compatible params are set here instead.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }

        /**
         * Returns the text before the first T, so a value shaped like dayTtime gives day; text
         * without any T comes back whole.
         */
        private String parseTime(String ori){
            LogTool.FunctionInAndOut(className, "parseTime", LogTool.InAndOut.In);
            String[] tmp= ori.split("T");
            LogTool.FunctionReturn(className, "parseTime");
            return tmp[0];
        }

        /**
         * Holds a row's child views in its tag so that recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            ImageView img;
            TextView type;
            TextView model;
            TextView buy;
            TextView sn;
            ProgressBar pb;
        }
    }
}
