/*
 * Shows the results of an RMA query as a list. The list of string maps comes in through the
 * constructor, is saved into the fragment arguments, read back in onCreateView and drawn by an
 * inner BaseAdapter. Each row shows its rmaNo header only where the value differs from the row
 * above. The first row's RepairTag decides, for every row, whether the date line is hidden or
 * filled from estimatedDate or closedDate.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Repair;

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

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductRepairFrag2 extends Fragment{
	/**
	 * Starts empty; the constructor argument replaces it, and so does the arguments bundle read in
	 * onCreateView.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>(); 
	private Context mContext;
	private final String className = ProductRepairFrag2.class.getSimpleName();
	/** For the framework, which recreates the fragment after rotation or a restore; the list comes back from the arguments. */
	public ProductRepairFrag2() {
	}
	public ProductRepairFrag2(ArrayList<HashMap<String, String>> listData) {
		LogTool.FunctionInAndOut(className, "ProductRepairFrag2", LogTool.InAndOut.In);
		// Keeps the caller's list itself, so later changes to it show up here until the fragment
		// is recreated; the arguments carry it into the new instance.
		this.listData = listData;
		Bundle args = new Bundle();
		// The key "listData" must match the one read back in onCreateView.
		args.putSerializable("listData", listData);
		setArguments(args);
		LogTool.FunctionInAndOut(className, "ProductRepairFrag2", LogTool.InAndOut.Out);
	}
	@Override     
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		// Rows are inflated and their strings loaded through the host activity's parent, so that
		// parent must be present when the view is created.
		mContext = getActivity().getParent();
		// With no arguments set, listData keeps its current value, which is empty for the
		// no-argument constructor, and the list shows no rows.
		if (getArguments() != null)
			listData = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("listData");
    	View v = inflater.inflate(R.layout.repair_result, container, false);
    	findView(v);
    	LogTool.FunctionReturn(className, "onCreateView");
		return v;
    }
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
		//GA tracker
		MyGlobalVars application = (MyGlobalVars) getActivity().getApplicationContext();
		application.setGATrack("RepairProgressResult"); 
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
	}
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		ListView lv = (ListView) v.findViewById(R.id.rma_result_lv);
		// The adapter holds the same list object as listData, so no copy is made.
		resultAdapter adapter = new resultAdapter(mContext, listData);
        lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }
	private class resultAdapter extends BaseAdapter {
		private final String className = resultAdapter.class.getSimpleName();
		Context mContext;
		ArrayList<HashMap<String, String>> result;
		public resultAdapter(Context _mContext, ArrayList<HashMap<String, String>> _result) {
			LogTool.FunctionInAndOut(className, "resultAdapter", LogTool.InAndOut.In);
			mContext = _mContext;
			result = _result;
			LogTool.FunctionInAndOut(className, "resultAdapter", LogTool.InAndOut.Out);
		}

		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return result.size();
		}
		@Override
		public Object getItem(int arg0) {
			LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return 0;
		}
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			ViewHolder holder;
			// A recycled row keeps its old state, so rl's visibility is set on every path below,
			// and the holder stored in the tag is reused instead of looking up the views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.repair_success_form,null);
				holder.rl=(RelativeLayout)convertView.findViewById(R.id.rma_no_layout);
				holder.rmaNo=(TextView)convertView.findViewById(R.id.rma_no);
				holder.CD_txt=(TextView)convertView.findViewById(R.id.closedate_txt);
				holder.RN=(TextView)convertView.findViewById(R.id.rn);
				holder.RD=(TextView)convertView.findViewById(R.id.receivedate);
				holder.ST=(TextView)convertView.findViewById(R.id.status);
				holder.CD=(TextView)convertView.findViewById(R.id.closedate);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rmaNo.setText(mContext.getResources().getString(R.string.myrepair_16)+" "+result.get(arg0).get("rmaNo"));
			// the RMA header is shown only where the RMA number changes
			if(arg0 > 0){
				// For rmaNo values A, A, B, rows 0 and 2 show the header and row 1 hides it.
				if (result.get(arg0).get("rmaNo").equals(result.get(arg0-1).get("rmaNo"))) {
					holder.rl.setVisibility(View.GONE);
				}
				else{
					holder.rl.setVisibility(View.VISIBLE);
				}
			}
			else{
				holder.rl.setVisibility(View.VISIBLE);
			}
			holder.RN.setText(mContext.getResources().getString(R.string.myproduct_reg_2)+" # "+result.get(arg0).get("productSn"));
			holder.RD.setText(result.get(arg0).get("receiveDate"));
			holder.ST.setText(result.get(arg0).get("status"));
			// The tag comes from row 0 for every row, so one tag applies to the whole list:
			// "apply" hides the date line, "repair" shows estimatedDate and "closed" shows
			// closedDate. Any other value leaves the date views as inflated or recycled.
			String RepairTag = result.get(0).get("RepairTag");
			if(RepairTag.equals("apply")){
				holder.CD_txt.setVisibility(View.GONE);
				holder.CD.setVisibility(View.GONE);
			}else if(RepairTag.equals("repair")){
				holder.CD_txt.setVisibility(View.VISIBLE);
				holder.CD.setVisibility(View.VISIBLE);
				holder.CD.setText(result.get(arg0).get("estimatedDate"));
			}else if(RepairTag.equals("closed")){
				holder.CD_txt.setVisibility(View.VISIBLE);
				holder.CD.setVisibility(View.VISIBLE);
				holder.CD.setText(result.get(arg0).get("closedDate"));
			}
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}
		/**
		 * Holds the row's views, found once when the row is inflated and stored in its tag.
		 */
		class ViewHolder {
	        RelativeLayout rl; 
	        TextView rmaNo;			
	        TextView CD_txt;					
	        TextView RN; 					
	        TextView RD;					
	        TextView ST;
	        TextView CD;
	    }
	}
}
