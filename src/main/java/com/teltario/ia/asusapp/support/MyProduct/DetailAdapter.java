/*
 * Binds a list of strings to rows inflated from the product detail list item layout, for use by an
 * AdapterView. The row count comes from the constructor's count argument, not from the list, and
 * getView writes the string at each position into both title views.
 */
package com.teltario.ia.asusapp.support.MyProduct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;

public class DetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<String> listArray = new ArrayList<String>();
	/**
	 * Row count reported by getCount; it must not exceed listArray's size, since getView reads
	 * listArray at every position below it.
	 */
	private int mCount;
	private final String className = DetailAdapter.class.getSimpleName();
	
	public DetailAdapter(Context context,ArrayList<String> _listArray,int count,String fromPage) {
		LogTool.FunctionInAndOut(className, "DetailAdapter", InAndOut.In);
		mContext =context;
		listArray = _listArray;
		mCount = count;
		LogTool.FunctionInAndOut(className, "DetailAdapter", InAndOut.Out);
	}

	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
		LogTool.FunctionReturn(className, "getItem");
		return null;
	}

	@Override
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
		LogTool.FunctionReturn(className, "getItemId");
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
		
		// A new row is inflated only when no recycled view is passed in; a recycled row already
		// holds both TextViews and just gets new text.
		if(convertView == null){
			LinearLayout ll = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.product_detail_list_item, null);
			convertView = ll;
		}
		TextView t1 = (TextView)convertView.findViewById(R.id.Title1);
		TextView t2 = (TextView)convertView.findViewById(R.id.Title2);
		// Both titles receive the same string from listArray.
		t1.setText(listArray.get(position));
		t2.setText(listArray.get(position));
		LogTool.FunctionReturn(className, "getView");
		return convertView;
	}

}
