/*
 * Adapts a list of video maps to a four-column GridView, one cell per entry. getView inflates or
 * reuses a cell through ViewHolder, sizes its thumbnail from the screen width and pads it by row
 * and column. It then loads the "youtubePic" image through ImageLoader, with a fallback drawable
 * and a progress bar, and fills the text from "youtubeTitle". gvRawNum, the row count, is
 * recomputed whenever the list is replaced, because the padding rules find the last row from it.
 */
package com.teltario.ia.asusapp.Video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoGridAdapter extends BaseAdapter
{
	private Context mContext;
	public ImageLoader imageLoader;
	private ArrayList<HashMap<String,String>> mVideoData;

	private final int gvColumnNum = 4;
	/**
	 * Set from the list given to the constructor or to dataUpdate. With 0, (0 - 1) * 4 = -4, so
	 * every cell after the first row gets last-row padding.
	 */
	private int gvRawNum;
	private final String className = VideoGridAdapter.class.getSimpleName();

	public VideoGridAdapter(Context context,ArrayList<HashMap<String,String>> listdata)
	{
		LogTool.FunctionInAndOut(className, "VideoGridAdapter", LogTool.InAndOut.In);

		mContext = context;
		mVideoData = listdata;
		if(listdata != null)
		{
			// Rounds up to whole rows: 10 entries give (10 - 1) / 4 + 1 = 3 rows, and an empty
			// list gives -1 / 4 + 1 = 1, since Java integer division truncates toward zero.
			gvRawNum = (listdata.size() - 1) / gvColumnNum + 1;
		}
		imageLoader = new ImageLoader(mContext);

		LogTool.FunctionInAndOut(className, "VideoGridAdapter", LogTool.InAndOut.Out);
	}
	public void dataUpdate(ArrayList<HashMap<String,String>> listdata)
	{
		LogTool.FunctionInAndOut(className, "dataUpdate", LogTool.InAndOut.In);

		// The list is kept by reference, not copied, so later changes to the caller's list show up
		// on the next redraw.
		mVideoData = listdata;
		notifyDataSetChanged();
		gvRawNum = (listdata.size() - 1) / gvColumnNum + 1;

		LogTool.FunctionInAndOut(className, "dataUpdate", LogTool.InAndOut.Out);
	}

	public class ViewHolder
	{
		ProgressBar pBar;
		ImageView image;
		TextView title;
		RelativeLayout imageLayout;
	}
	
	//設置GridView的item間距
	private void setGvItemSpace(View convertView , int position)
	{
		LogTool.FunctionInAndOut(className, "setGvItemSpace", LogTool.InAndOut.In);
		
		// Outer cells get 16dp on their outer side and 8dp toward their neighbours, so every gap
		// between cells is 16dp, the same as the margin around the grid. Rows are told apart by
		// position: below 4 is the first row, and at or past (gvRawNum - 1) * 4 is the last. With
		// 10 entries the last row starts at 8, so position 8 gets 16, 8, 8, 16 (left, top, right,
		// bottom), and position 9, a middle column, gets 8, 8, 8, 16.
		if(position % gvColumnNum == 0)
		{
			if(position < gvColumnNum)
			{
				convertView.setPadding(dpToPixel(16), dpToPixel(16), dpToPixel(8) , dpToPixel(8));
			}else if(position >= (gvRawNum - 1) * gvColumnNum)
			{
				convertView.setPadding(dpToPixel(16), dpToPixel(8), dpToPixel(8) , dpToPixel(16));
			}else
			{
				convertView.setPadding(dpToPixel(16), dpToPixel(8), dpToPixel(8) , dpToPixel(8));
			}
		}else if(position % gvColumnNum == gvColumnNum - 1)
		{
			if(position < gvColumnNum)
			{
				convertView.setPadding(dpToPixel(8), dpToPixel(16), dpToPixel(16) , dpToPixel(8));
			}else if(position >= (gvRawNum - 1) * gvColumnNum)
			{
				convertView.setPadding(dpToPixel(8), dpToPixel(8), dpToPixel(16) , dpToPixel(16));
			}else
			{
				convertView.setPadding(dpToPixel(8), dpToPixel(8), dpToPixel(16) , dpToPixel(8));
			}
		}
		else
		{
			if(position < gvColumnNum)
			{
				// Same value as dpToPixel(16), computed inline.
				convertView.setPadding(dpToPixel(8), (int)(16.0 * (MyGlobalVars.dpi / 160.0)), dpToPixel(8) , dpToPixel(8));
			}else if(position >= (gvRawNum - 1) * gvColumnNum)
			{
				convertView.setPadding(dpToPixel(8), dpToPixel(8), dpToPixel(8) , dpToPixel(16));
			}else
			{
				convertView.setPadding(dpToPixel(8), dpToPixel(8), dpToPixel(8) , dpToPixel(8));
			}
		}
		
		LogTool.FunctionInAndOut(className, "setGvItemSpace", LogTool.InAndOut.Out);
	}

	private int dpToPixel(int dp)
	{
		LogTool.FunctionInAndOut(className, "dpToPixel", LogTool.InAndOut.In);
		
		// Scales dp by dpi / 160 and truncates: at 240 dpi, 8dp gives 12 px and 16dp gives 24 px.
		int pixel = (int) (dp * MyGlobalVars.dpi / 160.0);
		
		LogTool.FunctionReturn(className, "dpToPixel");
		return pixel;
	}
	@Override
	public int getCount() 
	{
		LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getCount");
		return mVideoData.size();
	}
	@Override
	public Object getItem(int position)
	{
		LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getItem");
		// Returns the position itself rather than the row map; VideoActivity's click handler looks
		// the row up in its own list instead.
		return position;
	}
	@Override
	public long getItemId(int position)
	{		
		LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
	
		LogTool.FunctionReturn(className, "getItem");
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
		
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pad_video_gridview, null);
			holder.pBar = (ProgressBar)convertView.findViewById(R.id.video_pb);
			holder.image = (ImageView)convertView.findViewById(R.id.video_image);
			holder.title = (TextView)convertView.findViewById(R.id.video_title);
			holder.imageLayout = (RelativeLayout)convertView.findViewById(R.id.video_layout);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Each cell is a quarter of MyGlobalVars.screenWidth wide, and the thumbnail height is
		// that width / 1.95, truncated: a 1600 px screen gives 400 by 205.
		int width = MyGlobalVars.screenWidth / gvColumnNum;
		int imgHeight = (int) (width / 1.95);
		holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,imgHeight));
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width,imgHeight));
		setGvItemSpace(convertView , position);
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.DisplayImageWithBackupImg(mVideoData.get(position).get("youtubePic"), holder.image, mContext.getResources().getDrawable(R.drawable.homecio), holder.pBar);
		holder.title.setText(mVideoData.get(position).get("youtubeTitle"));

		LogTool.FunctionReturn(className, "getView");
		return convertView;
	}
}
