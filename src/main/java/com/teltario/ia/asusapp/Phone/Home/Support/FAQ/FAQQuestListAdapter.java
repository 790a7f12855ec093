/*
 * Adapter that shows one question row per map, using the row's "Title" value in the
 * faq_detail_quest_item layout and hiding the bottom line under the last row. listUpdate can swap
 * the whole list and refreshes the view at the same time.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.FAQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class FAQQuestListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> mListData;

    private final String className = FAQQuestListAdapter.class.getSimpleName();

    public FAQQuestListAdapter(Context context, ArrayList<HashMap<String, String>> listData){
        LogTool.FunctionInAndOut(className, "ServiceCenterListAdapter" , LogTool.InAndOut.In);
        mContext = context;
        mListData = listData;
        LogTool.FunctionInAndOut(className, "ServiceCenterListAdapter" , LogTool.InAndOut.Out);
    }

    public void listUpdate(ArrayList<HashMap<String, String>> listData) {
        LogTool.FunctionInAndOut(className, "listUpdate", LogTool.InAndOut.In);
        // Replaces the reference rather than copying it, so later changes to the caller's list
        // show up after the next notifyDataSetChanged.
        mListData = listData;
        notifyDataSetChanged();
        LogTool.FunctionInAndOut(className, "listUpdate", LogTool.InAndOut.Out);
    }

    @Override
    public int getCount() {
        LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getCount");
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getItem");
        // Always null, so click handlers must look up the row in their own list by position.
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
        ViewHolder holder = null;
        if(v == null) {
            holder = new ViewHolder();
            // Rows are inflated and their views cached in the holder only when no recycled view is
            // given.
            v = LayoutInflater.from(mContext).inflate(R.layout.faq_detail_quest_item, null);
            holder.text = (TextView)v.findViewById(R.id.faq_quest_text);
            holder.layout = (RelativeLayout) v.findViewById(R.id.faq_quest_text_layout);
            v.setTag(holder);
        }
        else
            holder = (ViewHolder)v.getTag();

        holder.text.setText(mListData.get(position).get("Title"));

        // Both branches set the line's visibility, because a recycled view may still hold the
        // state from another position. With three rows, only position 2 hides the line.
        if(position == mListData.size()-1){
            v.findViewById(R.id.bottom_line).setVisibility(View.GONE);

        }else{
            v.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        }

        LogTool.FunctionReturn(className, "getView");
        return v;
    }

    public class ViewHolder{
        TextView text;
        RelativeLayout layout;
    }
}
