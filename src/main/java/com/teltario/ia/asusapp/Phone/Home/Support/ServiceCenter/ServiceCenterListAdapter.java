/*
 * Binds service-center rows to a ListView. Each item shows a row's "title" and "summary" values,
 * the keys ServiceCenter.getFromApi adds after loading. The row count is read once in the
 * constructor, so a list whose size changes needs a new adapter. getView reuses recycled item
 * views through a ViewHolder stored in each view's tag.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceCenterListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Set from listData.size() at construction and never updated, so getCount always reports the
     * size the list had then.
     */
    private int listCount;
    private ArrayList<HashMap<String, String>> mListData;

    private final String className = ServiceCenterListAdapter.class.getSimpleName();

    /**
     * Holds the two TextViews of an inflated item, so a recycled view does not need findViewById
     * again.
     */
    public class ViewHolder {
        TextView addr;
        TextView title;
    }

    /**
     * Construct
     * This is the constructor that by passing in Context , the BaseListAdapter
     * Hashmap List Data , and set the data shows
     *
     * @param context  {@link Context}
     * @param listData it is a {@link ArrayList} data, store listview data.
     */
    public ServiceCenterListAdapter(Context context,
                                    ArrayList<HashMap<String, String>> listData) {
        LogTool.FunctionInAndOut(className, "ServiceCenterListAdapter", LogTool.InAndOut.In);
        mContext = context;
        mListData = listData;
        listCount = mListData.size();
        LogTool.FunctionInAndOut(className, "ServiceCenterListAdapter", LogTool.InAndOut.Out);
    }

    @Override
    public int getCount() {
        LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getCount");
        return listCount;
    }

    @Override
    public Object getItem(int position) {
        LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getItem");
        // Rows are not returned through this method. getItemId gives the position, which
        // ServiceCenter passes on as the row index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getItemId");
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);

        ViewHolder holder;
        // A null view means nothing can be recycled, so a new item is inflated and its holder is
        // stored in the tag. Otherwise the holder from an earlier inflate is reused.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.servicecenter_list_item, null);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.addr = (TextView) v.findViewById(R.id.addr);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The "title" and "summary" keys exist only after ServiceCenter.getFromApi has walked the
        // rows. A row without them shows empty text.
        holder.title.setText(mListData.get(position).get("title"));
        holder.addr.setText(mListData.get(position).get("summary"));
        LogTool.FunctionReturn(className, "getView");
        return v;
    }

}
