/*
 * Supplies rows for a category list from string maps. Each row shows the element's "title" in one
 * of two colours chosen by its "isCheck" flag, and a bottom divider appears on every row but the
 * last. Row height comes from the screen density held in MyGlobalVars, and recycled row views are
 * reused.
 */
package com.teltario.ia.asusapp.Phone.Home.HOMECIO;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Category_Adapter extends BaseAdapter {
    private Context                      mContext;
    private ArrayList<HashMap<String, String>> mListData;
    /**
     * Fixed at construction and used both as the row count and to find the last row, which hides
     * its divider.
     */
    private int                                listCount;
    
    public Category_Adapter(Context context, ArrayList<HashMap<String, String>> listData) {
        Log.d("myasus", "<Category_Adapter><Category_Adapter><In>");
        
        mContext  = context;
        mListData = listData;
        listCount = listData.size();
        
        
        Log.d("myasus", "<Category_Adapter><Category_Adapter><Out>");
    }
    
        @Override
        public int getCount() {
            Log.d("myasus", "<Category_Adapter><getCount><In>");
            Log.d("myasus", "<Category_Adapter><getCount><Return>");
            return listCount;
        }
        
        @Override
        public Object getItem(int position) {
            Log.d("myasus", "<Category_Adapter><getItem><In>");
            Log.d("myasus", "<Category_Adapter><getItem><Return>");
            // Returns null for every position; getItemId returns the position itself.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            Log.d("myasus", "<Category_Adapter><getItemId><In>");
            Log.d("myasus", "<Category_Adapter><getItemId><Return>");
            return position;
        }
        
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Log.d("myasus", "<Category_Adapter><getView><In>");
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Reuses the recycled view when one is passed and inflates the row layout otherwise.
            // Text, colour and divider visibility are all set on every call, so a reused row never
            // keeps the previous row's state.
            if (v==null)
                v=inflater.inflate(R.layout.phone_cio_catelist, null);

            TextView t= (TextView)v.findViewById(R.id.title);
            t.setText(mListData.get(position).get("title") );
            
            // An "isCheck" of exactly "1" gives the phone_base colour and any other value gives
            // white. The key must be present, because a missing key yields null and calling equals
            // on it throws NullPointerException.
            if(mListData.get(position).get("isCheck").equals("1")){
                t.setTextColor(mContext.getResources().getColor(R.color.phone_base));
            }
            else{
                t.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            
            ImageView bline = (ImageView)v.findViewById(R.id.bottom_line);
            // Only the last row hides its divider: in a list of 5 rows, position 4 has none.
            if(position == listCount-1)
                bline.setVisibility(android.view.View.GONE);
            else
                bline.setVisibility(android.view.View.VISIBLE);
            
            // Converts 48 dp to pixels with the standard dpi/160 scale: at 320 dpi the row is
            // (320/160)*48 = 96 pixels tall, and the cast drops any fraction.
            AbsListView.LayoutParams trparams=new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,(int)((MyGlobalVars.dpi/160.0)*48.0));
            v.setLayoutParams(trparams);
            
            Log.d("myasus", "<Category_Adapter><getItemId><Return>");
            return v;
            
        }
        
}
