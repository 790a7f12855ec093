/*
 * Renders search result rows from a list of string maps using the search_list_item layout. Type 0
 * shows NewsTitle and any other type shows ProductMarketName, with slightly different vertical
 * padding. The adapter reads the caller's list by reference, and updateData swaps that reference
 * and redraws.
 */
package com.teltario.ia.asusapp.Phone.Search;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchListAdapter extends BaseAdapter {

	/**
	 * Caches row views in the row's tag so recycled rows skip findViewById; only text and addr are
	 * assigned.
	 */
	public class ViewHolder {
		TextView text;
		TextView addr;
		ProgressBar pb;
		TextView foot_text;
	}

	private Context mContext;
	private ArrayList<HashMap<String, String>> mListData;
	/**
	 * 0 selects news rows; every other value selects product rows.
	 */
	private int type;
	private final String className = SearchListAdapter.class.getSimpleName() ;

	public SearchListAdapter(Context context,
			ArrayList<HashMap<String, String>> listData, int _type) {
		LogTool.FunctionInAndOut(className, "SearchListAdapter", LogTool.InAndOut.In);
		this.mContext = context;
		// Stores the caller's list itself, so rows the caller appends appear after
		// notifyDataSetChanged.
		this.mListData = listData;
		type = _type;
		LogTool.FunctionInAndOut(className, "SearchListAdapter", LogTool.InAndOut.Out);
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
		// getItem returns null, so row data has to be read from the backing list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getItemId");
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the XML root layout params, which is why getView
			// sets AbsListView params explicitly.
			v = LayoutInflater.from(mContext).inflate(
					R.layout.search_list_item, null);
			holder.text = (TextView) v.findViewById(R.id.title);
			holder.addr = (TextView) v.findViewById(R.id.addr);
			holder.addr.setVisibility(View.GONE);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Reapplied on every bind because recycled views keep whatever state was set on them.
		holder.text.setMaxLines(2);
		holder.text.setEllipsize(TextUtils.TruncateAt.END);
		holder.text.setGravity(Gravity.CENTER_VERTICAL);
		if (type == 0) {
			holder.text.setText(mListData.get(position).get("NewsTitle"));
			RelativeLayout text_layout = (RelativeLayout) v
					.findViewById(R.id.text_layout);
			// Converts dp to px with dpi/160 and truncates, e.g. at 320 dpi 13dp becomes 26px and
			// 14dp becomes 28px.
			text_layout.setPadding(0,
					(int) (13.0 * MyGlobalVars.dpi / 160.0), 0,
					(int) (14.0 * MyGlobalVars.dpi / 160.0));
			v.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			holder.text.setText(mListData.get(position).get(
					"ProductMarketName"));
			RelativeLayout text_layout = (RelativeLayout) v
					.findViewById(R.id.text_layout);
			text_layout.setPadding(0,
					(int) (13.0 * MyGlobalVars.dpi / 160.0), 0,
					(int) (13.0 * MyGlobalVars.dpi / 160.0));
			v.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		LogTool.FunctionReturn(className, "getView");
		return v;
	}

	public void updateData(ArrayList<HashMap<String, String>> newData) {
		LogTool.FunctionInAndOut(className, "updateData", LogTool.InAndOut.In);
		// Passing the list already held only triggers a redraw.
		mListData = newData;
		notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "updateData", LogTool.InAndOut.Out);
	}
}
