/*
 * Binds the list of news maps to a four-column grid, showing an image and a title in each cell.
 * Each cell is a quarter of the screen width with a fixed aspect ratio. Its padding is chosen from
 * the cell's column and row, and the last row is found from gvRawNum. gvRawNum is recomputed
 * whenever the list is set, so callers must pass new or changed data through setNewsData or
 * dataUpdate.
 */
package com.teltario.ia.asusapp.more.NewNews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsGridAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<HashMap<String,String>> mNewsData;
    /**
     * Fixed column count used both for cell width and for the padding logic.
     */
    private final int gvColumnNum = 4;
    /**
     * Number of grid rows, the item count divided by four and rounded up. For example, 10 items
     * give ceil(2.5) = 3.
     */
    private int gvRawNum;
    private final String className = NewsGridAdapter.class.getSimpleName();
    /**
     * Public so the activity can clear its cache on destroy.
     */
    public ImageLoader imageLoader;

    public NewsGridAdapter(Context context,ArrayList<HashMap<String,String>> listdata){
        LogTool.FunctionInAndOut(className, "NewsGridAdapter", InAndOut.In);
        this.mContext=context;
        this.mNewsData=listdata;

        imageLoader = new ImageLoader(mContext);

        gvRawNum =(int) Math.ceil(listdata.size() * 1.0 / gvColumnNum);
        LogTool.FunctionInAndOut(className, "NewsGridAdapter", InAndOut.Out);
    }

    public void setNewsData(ArrayList<HashMap<String,String>> listdata){
        LogTool.FunctionInAndOut(className, "setNewsData", InAndOut.In);
        this.mNewsData=listdata;
        // Unlike dataUpdate, this does not notify the grid; the caller calls notifyDataSetChanged
        // itself.
        gvRawNum =(int) Math.ceil(listdata.size() * 1.0 / gvColumnNum);
        LogTool.FunctionInAndOut(className, "setNewsData", InAndOut.Out);
    }

    public void dataUpdate(ArrayList<HashMap<String, String>> listdata)
    {
        LogTool.FunctionInAndOut(className, "dataUpdate", InAndOut.In);
        // Row count is recomputed here, as in the constructor and setNewsData.
        mNewsData = listdata;
        gvRawNum =(int) Math.ceil(listdata.size() * 1.0 / gvColumnNum);
        // Notifies the grid only after the row count is updated, so the redraw pads the last row
        // correctly.
        this.notifyDataSetChanged();
        LogTool.FunctionInAndOut(className, "dataUpdate", InAndOut.Out);

    }

    @Override
    public int getCount() {
        LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
        LogTool.FunctionReturn(className,"getCount");
        return mNewsData.size();
    }

    @Override
    public Object getItem(int position) {
        LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
        LogTool.FunctionReturn(className,"getItem");
        return mNewsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
        LogTool.FunctionReturn(className,"getItemId");
        // Every item reports id 0; the activity's click listener uses position, not the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
        ViewHolder holder = null;
        // New cells are inflated once and their views cached in a ViewHolder tag; recycled cells
        // reuse that holder.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.pad_news_gridview, null);
            holder.pBar = (ProgressBar) convertView.findViewById(R.id.news_pb);
            holder.image = (ImageView)convertView.findViewById(R.id.news_image);
            holder.title = (TextView)convertView.findViewById(R.id.news_title);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A quarter of the screen width, with height at width / 1.22. For example, 1280 px gives
        // cells of 320 by 262 (320 / 1.22 = 262.3, truncated).
        int width=MyGlobalVars.screenWidth/gvColumnNum ;
        int height=(int)(width /1.22);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(width,height);
        convertView.setLayoutParams(param);
        // Padding is reset on every bind because a recycled view may have belonged to a different
        // row or column.
        setGvItemSpace(convertView, position);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loads the item's NewsImage into the cell, passing the homecio drawable as the backup
        // image and the cell's progress bar.
        imageLoader.DisplayImageWithBackupImg(mNewsData.get(position).get("NewsImage"),
                holder.image,mContext.getResources().getDrawable(R.drawable.homecio),
                holder.pBar);
        holder.title.setText(mNewsData.get(position).get("NewsTitle"));
        LogTool.FunctionReturn(className, "getView");
        return convertView;
    }


    ////init view
    public class ViewHolder{
        ProgressBar pBar;
        ImageView image;
        TextView title;
    }

    //set grid item gap
    private void setGvItemSpace(View convertView,int position) {
        LogTool.FunctionInAndOut(className, "setGvItemSpace", InAndOut.In);
        int gvItemSpace = 16;
        // Outer edges get 16 dp and inner edges 8 dp. For example, with 10 items (3 rows),
        // position 8 is in the left column and 8 >= (3 - 1) * 4, so it gets 16 dp left and bottom
        // and 8 dp top and right.
        if(position%gvColumnNum==0){
            // The first-row check comes before the last-row check, so in a single-row grid the
            // cells get the first-row padding and only 8 dp at the bottom.
            if(position<gvColumnNum){
                convertView.setPadding(
                        dpToPixel(gvItemSpace),
                        dpToPixel(gvItemSpace),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)));
            }else if(position>=(gvRawNum-1)*gvColumnNum){
                convertView.setPadding(
                        dpToPixel(gvItemSpace),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel(gvItemSpace));
            }else{
                convertView.setPadding(
                        dpToPixel(gvItemSpace),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)));
            }
        }else if(position%gvColumnNum==gvColumnNum-1){
            if(position<gvColumnNum){
                convertView.setPadding(
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel(gvItemSpace),
                        dpToPixel(gvItemSpace),
                        dpToPixel((int)(gvItemSpace*0.5))
                );
            }else if(position>=(gvRawNum-1)*gvColumnNum){
                convertView.setPadding(
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel(gvItemSpace),
                        dpToPixel(gvItemSpace)
                );
            }else{
                convertView.setPadding(
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel(gvItemSpace),
                        dpToPixel((int)(gvItemSpace*0.5))
                );
            }

        }else{
            if(position<gvColumnNum){
                // Computes 16 dp inline with the same formula dpToPixel uses.
                convertView.setPadding(
                        dpToPixel((int)(gvItemSpace*0.5)),
                        (int)(16.0*(MyGlobalVars.dpi/ 160.0)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5))
                );
            }else if(position>=(gvRawNum-1)*gvColumnNum){
                convertView.setPadding(
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel(gvItemSpace));
            }else{
                convertView.setPadding(
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)),
                        dpToPixel((int)(gvItemSpace*0.5)));
            }
        }
        LogTool.FunctionInAndOut(className, "setGvItemSpace", InAndOut.Out);
    }

    private int dpToPixel(int dp){
        LogTool.FunctionInAndOut(className, "dpToPixel", InAndOut.In);
        LogTool.FunctionReturn(className,"dpToPixel");
        // Scales by dpi relative to the 160 baseline and truncates, e.g. 8 dp at 240 dpi gives 8 *
        // 240 / 160 = 12 px.
        return (int)((dp) * MyGlobalVars.dpi / 160.0);
    }



}
