/*
 * Shows a list of repair-request results passed in at construction, one row per map of named
 * fields. The fragment inflates its layout once and keeps it, and every onCreateView builds a
 * fresh adapter over the same list. The adapter groups rows by repair number by showing that
 * number only on the first of a run of equal numbers. It also uses the first row's "RepairTag" to
 * decide whether a date column is shown and which date fills it.
 */
package com.teltario.ia.asusapp.support.MyRepair;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;
import java.util.HashMap;

public class RepairResultFrag extends Fragment {
	private final String className = RepairResultFrag.class.getSimpleName();
	private View fragView ;
	private Activity parentActivity;
	/**
	 * Starts as an empty list, so a fragment made through the no-argument constructor, as the
	 * framework does when it recreates fragments, shows no rows.
	 */
	private ArrayList<HashMap<String, String>> repairResultList = new ArrayList<HashMap<String, String>>();
	private ListView lv;	
	public RepairResultFrag(ArrayList<HashMap<String,String>> get){
		LogTool.FunctionInAndOut(className, "RepairResultFrag", InAndOut.In);
		// The caller's list is held by reference, not copied, so later changes to it show after
		// the adapter is next notified or rebuilt.
		repairResultList = get;
		LogTool.FunctionInAndOut(className, "RepairResultFrag", InAndOut.Out);
	}
	public RepairResultFrag(){
		
	}
	public void onAttach(Activity activity) {	
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);
		// The adapter's Context is the tab group parent in the old hub, else the host itself.
		parentActivity = activity.getParent() != null ? activity.getParent() : activity;
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
			// The inflated view is kept across view destruction, so findView runs only once and lv
			// always refers to that first layout.
			if(fragView == null){
				fragView = inflater.inflate(R.layout.repair_result, container, false);
				findView(fragView);
			}
			// Runs on every onCreateView, after findView, because it needs lv to be set.
			setAdapter();
		LogTool.FunctionReturn(className, "onCreateView");
		return fragView;
	}
	
	@Override
	public void onResume() { 
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		super.onResume();

		 
		
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	
	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.In);
		super.onDestroyView();

		
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.Out);
	}
	
	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		lv = (ListView)v.findViewById(R.id.rma_result_lv);		
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	private void setAdapter(){
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
		// Uses parentActivity from onAttach as the context, so onAttach must have run first, which
		// the fragment lifecycle ensures.
		resultAdapter result_adapter = new resultAdapter(parentActivity,repairResultList);
		lv.setAdapter(result_adapter);	
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
	}
	private class resultAdapter extends BaseAdapter{
		Context mContext;
		
		ArrayList<HashMap<String, String>> result;
		public resultAdapter(Context _mContext, ArrayList<HashMap<String, String>> _result) {
			LogTool.FunctionInAndOut(className, "resultAdapter", InAndOut.In);
			mContext = _mContext;
			result = _result;		
			LogTool.FunctionInAndOut(className, "resultAdapter", InAndOut.Out);
		}
		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return result.size();
		}
		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			// Gives no item or stable id, so callers of the list must read rows from
			// repairResultList by position.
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
			LogTool.FunctionInAndOut(className, "resultAdapter><getView", InAndOut.In);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.repair_success_form, null);

				holder.rl=(RelativeLayout)convertView.findViewById(R.id.rma_no_layout);
				holder.rmaNo = (TextView)convertView.findViewById(R.id.rma_no);
				holder.CD_txt = (TextView)convertView.findViewById(R.id.closedate_txt);
				holder.RN = (TextView)convertView.findViewById(R.id.rn);
				holder.RD = (TextView)convertView.findViewById(R.id.receivedate);
				holder.ST = (TextView)convertView.findViewById(R.id.status);
				holder.CD = (TextView)convertView.findViewById(R.id.closedate);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row shows a localized label, a space and the repair number, so a label "RMA" and
			// number 123 give "RMA 123".
			holder.rmaNo.setText( mContext.getResources().getString(R.string.myrepair_16) + " " + result.get(position).get("rmaNo"));
			// Hides the repair-number header when this row's number equals the one before it; for
			// numbers A, A, B the headers are shown, hidden, shown, so rows of one repair must be
			// adjacent. A row with no "rmaNo" key makes equals throw.
			if(position > 0){
				if(result.get(position).get("rmaNo").equals(result.get(position-1).get("rmaNo"))){
					holder.rl.setVisibility(View.GONE);
				}else{
					holder.rl.setVisibility(View.VISIBLE);
				}
			}else{
				holder.rl.setVisibility(View.VISIBLE);
			}
			holder.RN.setText(mContext.getResources().getString(R.string.myproduct_reg_2) + " # " +result.get(position).get("productSn"));
			holder.RD.setText(result.get(position).get("receiveDate"));
			holder.ST.setText(result.get(position).get("status"));
			
			// The tag is read from row 0 for every position, so all rows share one mode.
			String RepairTag = result.get(0).get("RepairTag");
			// "apply" hides the date column; "repair" shows the estimated date and "closed" shows
			// the closed date. Any other tag leaves both views as the recycled row had them.
			if(RepairTag.equals("apply")){
				holder.CD_txt.setVisibility(View.GONE);
				holder.CD.setVisibility(View.GONE);
			}else if(RepairTag.equals("repair")){
				holder.CD_txt.setVisibility(View.VISIBLE);
				holder.CD.setVisibility(View.VISIBLE);
				holder.CD.setText(result.get(position).get("estimatedDate"));
				
			}else if(RepairTag.equals("closed")){
				holder.CD_txt.setVisibility(View.VISIBLE);
				holder.CD.setVisibility(View.VISIBLE);
				holder.CD.setText(result.get(position).get("closedDate"));
					
			}
		LogTool.FunctionReturn(className, "getView");	
		return convertView;
		}
		/**
		 * Caches the row's views in the tag so a recycled convertView skips the findViewById
		 * calls.
		 */
		class ViewHolder{
			TextView rmaNo, CD_txt, RN, RD, ST, CD;
			RelativeLayout rl;
		}
	}
}
