/*
 * Renders language names as single-choice rows: each row is a CheckedTextView inflated from
 * language_item, checked only when its position equals the stored index. The caller sets the
 * starting index through the constructor's resource argument and moves it later with setIndex,
 * which makes the list redraw its visible rows.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class LanguageAdapter extends ArrayAdapter<String> {
    private String[] mListData;
    private Context mContext;
    /**
     * Position of the checked row, compared with each row's position in getView.
     */
    private int index;
    private final String className = LanguageAdapter.class.getSimpleName();


    public LanguageAdapter(Context context, int resource, String[] objects,int _dpi) {
        super(context, resource, objects);

        LogTool.FunctionInAndOut(className, "LanguageAdapter", LogTool.InAndOut.In);
        mContext = context;
        mListData = objects;
        index = resource;

        LogTool.FunctionInAndOut(className, "LanguageAdapter",LogTool.InAndOut.Out);
    }

    @Override
    public int getCount() {
        LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getCount");
        return mListData.length;
    }

    @Override
    public String getItem(int position) {
        LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getItem");
        return null;
    }

    @Override
    public long getItemId(int position) {
        LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getItemId");
        return position;
    }

    /**
     * Replaces the checked position and calls notifyDataSetChanged so the list runs getView again;
     * for example, after setIndex(2) only row 2 shows as checked.
     */
    public void setIndex(int new_index) {
        index = new_index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);

        // A recycled row from the list is reused, and a new one is inflated only when v is null.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            v = inflater.inflate(R.layout.language_item, null);
        }

        CheckedTextView title = (CheckedTextView) v.findViewById(R.id.text);


        title.setText(mListData[position]);
        // Every row sets its checked state explicitly, so a recycled row never keeps the state of
        // the row it last showed.
        if (index == position) {
            title.setChecked(true);
        } else {
            title.setChecked(false);
        }
        LogTool.FunctionReturn(className, "getView");
        return v;
    }
}
