/*
 * Shows notification rows in a list, drawing each row in one of three looks picked by the index
 * field. Each row is a string map: "Message", "CreateTime", "actionMode" and "isCheck" are read in
 * every look, and "nick_name" is read when index is 0 or -1. getView inflates or reuses a
 * message_title view, shows one of its three sub-layouts, fills it from the row map and sizes the
 * row. setIndex swaps both the list and the look at once and then redraws.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Notice;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListAdapter extends BaseAdapter{
	
	/**
	 * The caller's list itself is kept, not a copy, so later changes to it show after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> mListData;
	
	private Context mContext;
	/**
	 * 0 selects personal_layout, -1 selects personal_detail_layout, and any other value selects
	 * message_layout.
	 */
	private int index;
	
	public MessageListAdapter(Context context,ArrayList<HashMap<String, String>> listData, int _index){
		Log.d("myasus","<MessageListAdapter><MessageListAdapter><In>");
		mContext = context;
		mListData = listData;
		index = _index;
		Log.d("myasus","<MessageListAdapter><MessageListAdapter><Out>");
	}
	@Override
	public int getCount() {
		Log.d("myasus","<MessageListAdapter><getCount><In>");
		Log.d("myasus","<MessageListAdapter><getCount><Return>");
		// Row count comes straight from the map list, so an empty list gives an empty view.
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		Log.d("myasus","<MessageListAdapter><getItem><In>");
		Log.d("myasus","<MessageListAdapter><getItem><Return>");
		return null;
	}

	@Override
	public long getItemId(int position) {
		Log.d("myasus","<MessageListAdapter><getItemId><In>");
		Log.d("myasus","<MessageListAdapter><getItemId><Return>");
		// Ids are just positions, so they change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("myasus","<MessageListAdapter><getView><In>");
		View v = convertView;
		
		
		// A reused view may have been drawn in another look, so every branch below sets all three
		// sub-layouts and the checkbox state again.
		if (v ==null){
			LayoutInflater myInflater = LayoutInflater.from(mContext);
			v = myInflater.inflate(R.layout.message_title, null);
		}
		
		// Each branch finds its widgets inside its own sub-layout, because the three sub-layouts
		// reuse the same child ids (cate_title, date, check).
		if (index ==0){
			RelativeLayout person_layout = (RelativeLayout) v.findViewById(R.id.personal_layout);
			person_layout.setVisibility(View.VISIBLE);
			
			RelativeLayout person_detail_layout = (RelativeLayout) v.findViewById(R.id.personal_detail_layout);
			person_detail_layout.setVisibility(View.GONE);
			
			RelativeLayout message_layout = (RelativeLayout) v.findViewById(R.id.message_layout);
			message_layout.setVisibility(View.GONE);
			
			
			TextView title = (TextView) person_layout.findViewById(R.id.cate_title);
			title.setText(mListData.get(position).get("nick_name")+" : ");
			
			TextView date = (TextView) person_layout.findViewById(R.id.date);
			date.setText(parseTime(mListData.get(position).get("CreateTime")));
			
			TextView dd = (TextView) person_layout.findViewById(R.id.cate_msg);
			dd.setText(Html.fromHtml(mListData.get(position).get("Message")));
			
			CheckBox cb = (CheckBox) person_layout.findViewById(R.id.check);
			// A missing "actionMode" or "isCheck" key throws here, so every row map must carry
			// both, as the string "1" or any other value.
			if (mListData.get(position).get("actionMode").equals("1")){
				cb.setVisibility(View.VISIBLE);
			}else{
				cb.setVisibility(View.GONE);
			}
			
			if (mListData.get(position).get("isCheck").equals("1")){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}
			
			// Vertical padding is 13 dp turned into pixels: at dpi 320 this is 13*320/160 = 26 px
			// at top and bottom.
			person_layout.setPadding(0, (int)(13*MyGlobalVars.dpi/160),0,(int)(13*MyGlobalVars.dpi/160));
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			 
		}else if(index ==-1){
			// Same filling as look 0, but inside personal_detail_layout.
			RelativeLayout person_layout = (RelativeLayout) v.findViewById(R.id.personal_layout);
			person_layout.setVisibility(View.GONE);
			
			RelativeLayout person_detail_layout = (RelativeLayout) v.findViewById(R.id.personal_detail_layout);
			person_detail_layout.setVisibility(View.VISIBLE);
			
			RelativeLayout message_layout = (RelativeLayout) v.findViewById(R.id.message_layout);
			message_layout.setVisibility(View.GONE);
			
			
			TextView title = (TextView) person_detail_layout.findViewById(R.id.cate_title);
			title.setText(mListData.get(position).get("nick_name")+" : ");
			
			TextView date = (TextView) person_detail_layout.findViewById(R.id.date);
			date.setText(parseTime(mListData.get(position).get("CreateTime")));
			
			TextView dd = (TextView) person_detail_layout.findViewById(R.id.cate_msg);
			dd.setText(Html.fromHtml(mListData.get(position).get("Message")));
			
			CheckBox cb = (CheckBox) person_detail_layout.findViewById(R.id.check);
			if (mListData.get(position).get("actionMode").equals("1")){
				cb.setVisibility(View.VISIBLE);
			}else{
				cb.setVisibility(View.GONE);
			}
			
			if (mListData.get(position).get("isCheck").equals("1")){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}
			
			person_detail_layout.setPadding(0, (int)(13*MyGlobalVars.dpi/160),0,(int)(13*MyGlobalVars.dpi/160));
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		}else{
			// Plain message look: the nickname is not shown, and the message text goes into
			// cate_title.
			RelativeLayout person_layout = (RelativeLayout) v.findViewById(R.id.personal_layout);
			person_layout.setVisibility(View.GONE);
			
			RelativeLayout person_detail_layout = (RelativeLayout) v.findViewById(R.id.personal_detail_layout);
			person_detail_layout.setVisibility(View.GONE);
			
			RelativeLayout message_layout = (RelativeLayout) v.findViewById(R.id.message_layout);
			message_layout.setVisibility(View.VISIBLE);
			
			// The width is measured on the raw string at 15 dp, so any HTML tags count toward the
			// width here.
			String msg = mListData.get(position).get("Message");
			Rect bounds = new Rect();
	        Paint paint = new Paint();
	        int line;
	        paint.setTextSize((float)(15*MyGlobalVars.dpi/160));
	        paint.getTextBounds(msg, 0, msg.length(), bounds);
	        
	        // Estimate how many lines the text wraps to, to choose between a fixed and a wrapping row height
	        line = bounds.width()/(MyGlobalVars.screenWidth-(int)(26*MyGlobalVars.dpi/160)-15)+1;
	        
			TextView dd = (TextView) message_layout.findViewById(R.id.cate_title);
			dd.setText(Html.fromHtml(msg));
			
			TextView date = (TextView) message_layout.findViewById(R.id.date);
			date.setText(parseTime(mListData.get(position).get("CreateTime")));
			
			CheckBox cb = (CheckBox) message_layout.findViewById(R.id.check);
			if (mListData.get(position).get("actionMode").equals("1")){
				cb.setVisibility(View.VISIBLE);
			}else{
				cb.setVisibility(View.GONE);
			}
			
			if (mListData.get(position).get("isCheck").equals("1")){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}
			// Example at dpi 320 and screenWidth 720: usable width is 720-52-15 = 653; a 500 px
			// text gives 0+1 = 1 line and a fixed 120 px row, while a 1300 px text gives 2 lines
			// and a wrapping row with 26 px padding.
			if (line<2){				message_layout.setPadding(0, 0,0,0);
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(60*(MyGlobalVars.dpi/160))));
			}else{				
				message_layout.setPadding(0, (int)(13*MyGlobalVars.dpi/160),0,(int)(13*MyGlobalVars.dpi/160));
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
		}
		Log.d("myasus","<MessageListAdapter><getView><Return>");
		return v;
	}
	/**
	 * Turns a "dateTtime" string into "date hh:mm", e.g. "YYYY-MM-DDThh:mm:ss" gives "YYYY-MM-DD
	 * hh:mm".
	 */
	private String parseTime(String ori){
		Log.d("myasus","<Category_Detail_Fragment><deleteItem><In>");
		
		// Input without a "T", or a time part without a ":", throws an
		// ArrayIndexOutOfBoundsException.
		String[] tmp = ori.split("T");
		String[] tmp2 = tmp[1].split(":");
		
		return tmp[0]+" "+tmp2[0]+":"+tmp2[1];
	}
	/**
	 * Replaces the list and the look together so that no row is drawn with a list that does not
	 * match its look.
	 */
	public void setIndex(ArrayList<HashMap<String, String>> _mListData, int index2){
		mListData=_mListData;
		index = index2;
		
		notifyDataSetChanged();
	}
}
