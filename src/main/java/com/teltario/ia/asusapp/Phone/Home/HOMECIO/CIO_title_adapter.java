/*
 * Supplies list rows from a list of string maps. Position 0 becomes a tall header row with a
 * category name looked up from string resources, plus element 0's excerpt and thumbnail. Every
 * later position becomes a short row with that element's "Title" and "date". The constructor fixes
 * the row count and the category number, and getView reads both together with the list.
 */
package com.teltario.ia.asusapp.Phone.Home.HOMECIO;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoaderImageView;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CIO_title_adapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
    private TabGroupActivity   mContext;
    /**
     * Taken once from the list's size in the constructor, so rows added to or removed from that
     * list later are not reflected in getCount.
     */
    private int                listCount;
    private int                pos;

    public CIO_title_adapter(TabGroupActivity context, ArrayList<HashMap<String, String>> listData, int position) {
        Log.d("myasus", "<CIO_title_adapter><CIO_title_adapter><In>");
        mContext = context;
        listViewData = listData;
        listCount = listViewData.size();
        // Stored one higher than the given position, so position 2 selects the string resource
        // named "category3".
        pos = position+1;
        Log.d("myasus", "<CIO_title_adapter><CIO_title_adapter><Out>");
    }
    
        @Override
        public int getCount() {
            Log.d("myasus", "<CIO_title_adapter><getCount><In>");
            Log.d("myasus", "<CIO_title_adapter><getCount><Return>");
            return listCount;
        }
        
        @Override
        public Object getItem(int position) {
            Log.d("myasus", "<CIO_title_adapter><getItem><In>");
            Log.d("myasus", "<CIO_title_adapter><getItem><Return>");
            // Returns null for every position, so row data cannot be read back through the
            // adapter, and getItemId reports 0 for every row.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            Log.d("myasus", "<CIO_title_adapter><getItemId><In>");
            Log.d("myasus", "<CIO_title_adapter><getItemId><Return>");
            return 0;
        }
        
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Log.d("myasus", "<CIO_title_adapter><getView><In>");
            // The recycled view v is ignored, so each call inflates a fresh layout.
            LayoutInflater inflater=LayoutInflater.from(mContext);
            View view;
            
            if(position==0){
            
                String catStr = "category"+pos;
                // Looks the resource up by name; if no string called "category"+pos exists,
                // getIdentifier gives 0 and getString then throws Resources.NotFoundException.
                int catInt = mContext.getResources().getIdentifier(catStr, "string",mContext.getPackageName());
                String categoryNameItem = mContext.getResources().getString(catInt); 
                view = inflater.inflate(R.layout.phone_cio_first_title,null);
                
                TextView title = (TextView)view.findViewById(R.id.phone_home_cio_first_title);
                title.setText(categoryNameItem);
                
                TextView excert = (TextView)view.findViewById(R.id.phone_home_cio_first_excerpt);
                // The header row uses only element 0's "excerpt" and "thumbnail"; that element's
                // "Title" and "date" are never shown.
                excert.setText(listViewData.get(0).get("excerpt"));
                
                LoaderImageView FirstImage = (LoaderImageView)view.findViewById(R.id.phone_home_cio_first_img);
                FirstImage.setImageFitXYStyle();
                FirstImage.setImageDrawable(listViewData.get(0).get("thumbnail"), null);

            
                // The header row is a fixed 270*3 = 810 pixels tall, while other rows get 100*3 =
                // 300 pixels.
                AbsListView.LayoutParams trparams=new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,(int)(270*3));
                view.setLayoutParams(trparams);
            }
            else {
                view = inflater.inflate(R.layout.phone_cio_title,null);
                TextView title = (TextView)view.findViewById(R.id.phone_home_cio_title);
                TextView date = (TextView)view.findViewById(R.id.phone_home_cio_date);
             
                // Rows from 1 on read the element at the same index, so position 1 shows element
                // 1's title and date.
                title.setText(listViewData.get(position).get("Title"));
                date.setText(listViewData.get(position).get("date"));
            
                AbsListView.LayoutParams trparams=new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,(int)(100*3));
                view.setLayoutParams(trparams);
            }
            
            Log.d("myasus", "<CIO_title_adapter><getView><Return>");
            return view;
        }
}
