/*
 * Lists one product's specifications as grouped text rows. onCreate caches the hosting activity's
 * parent as a TabGroupActivity. onCreateView sets mContext, binds the row container and loading
 * dialog, and reads "productHashedId". It then calls getData, which shows the dialog and runs
 * getProductSpec on a new thread. That runnable fetches a map of group name to (item name to
 * value), then on the UI thread inflates a header per group and a row per item into specsLin. It
 * dismisses the dialog when the rows are done, or on failure along with a connection toast.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.HashMap;

public class ProductsSpecsFragment extends Fragment {
	
	/**
	 * The outer key is a group title, and the key "spec_item" holds items with no header. Groups
	 * and items are shown in HashMap iteration order, not in the order the API returned them.
	 */
	private HashMap<String, HashMap<String, String>> SpecHash = new HashMap<String, HashMap<String, String>>();
	private LinearLayout specsLin;
	private LoadingProgressDialog loadingDialog;
	private HashMap<String, String> HotProductHash;
	private Context mContext;
	private TabGroupActivity parentActivity;
	private String productHashedId;
	private final String className = ProductsSpecsFragment.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        
        // parentActivity is set here but mContext only in onCreateView; both refer to the same
        // parent activity.
        parentActivity=(TabGroupActivity)getActivity().getParent();
        
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.productspecs, container, false);
        
        mContext=getActivity().getParent();
        
		findView(v);
		getBundle();
        getData();
		
        LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onDestroyView() {
		// loadingDialog is created in findView, so this relies on onCreateView having run;
		// dismissing it keeps the dialog from outliving the view.
		loadingDialog.dismiss();
		super.onDestroyView();
	}
	
	/**
	 * 初始化元件
	 * 
	 * @return void
	 */	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		specsLin = (LinearLayout)v.findViewById(R.id.specsLin);
		loadingDialog=new LoadingProgressDialog(mContext);
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	private void getBundle(){
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);
		productHashedId=getArguments().getString("productHashedId");
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
	}
	
	/**
	 * 取得顯示的資料
	 * 
	 * @return void
	 */	
	private void getData() {
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.In);
		Thread DataThread = new Thread(getProductSpec);
		// Shown before the thread starts, so it is visible for the whole fetch; only the UI
		// runnables below dismiss it.
		loadingDialog.show();
		DataThread.start();
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.Out);
	}

	/**
	 * Field-initialized runnable that reads productHashedId when it runs, so getBundle must come
	 * before getData.
	 */
	private Runnable getProductSpec = new Runnable() {	
		public void run() {
			LogTool.FunctionInAndOut(className, "getProductSpec", LogTool.InAndOut.In);
			try {
				SpecHash = MyGlobalVars.Api.getProductSpec(productHashedId);
				if(ProductsSpecsFragment.this.isAdded()){
					parentActivity.runOnUiThread(new Runnable() {
						public void run() {
							LogTool.FunctionInAndOut(className, "run><runOnUiThread><run", LogTool.InAndOut.In);
							boolean groupFlag=false;
							int titleColor=mContext.getResources().getColor(R.color.setting_main_text);
							int grayColor=mContext.getResources().getColor(R.color.setting_secondary_text);							
							for (int i = 0; i < SpecHash.size(); i++) {
								// keySet().toArray() is rebuilt on each pass, and index i picks
								// the i-th key in the map's iteration order.
								String Speckey = SpecHash.keySet().toArray()[i].toString();
								HashMap<String, String> SpecItem =SpecHash.get(Speckey);
								groupFlag=false;
								if(!Speckey.equals("spec_item")){
									// Set for each key, so only items under a header are
									// indented and "spec_item" items never are.
									groupFlag=true;
									LayoutInflater myInflater = LayoutInflater.from(mContext);
									View convertView = myInflater.inflate(R.layout.specsgrout, null);
									TextView groupText = (TextView) convertView.findViewById(R.id.specsTitle);
									groupText.setText(Speckey);
									groupText.setTextColor(titleColor);
									specsLin.addView(convertView);
								}
								for (int j = 0; j < SpecItem.size(); j++) {
									String itemkey = SpecItem.keySet().toArray()[j].toString();
									String itemValue =SpecItem.get(itemkey);
									LayoutInflater myItem = LayoutInflater.from(mContext);
									View convertViewItem;
									// Values containing a newline use the specschild layout, and
									// single-line values use specschild_2. For example,
									// "8GB\n16GB" gets specschild.
									if(itemValue.indexOf("\n")!=-1){
										convertViewItem=myItem.inflate(R.layout.specschild, null);
									}
									else{
										convertViewItem=myItem.inflate(R.layout.specschild_2, null);
									}
									TextView itemText = (TextView) convertViewItem.findViewById(R.id.specsTitle);
									TextView specsData = (TextView) convertViewItem.findViewById(R.id.specsData);	
									TextView underLine = (TextView) convertViewItem.findViewById(R.id.underLine);
									itemText.setText(itemkey+ " : ");
									itemText.setTextColor(titleColor);
									specsData.setText(itemValue);
									specsData.setTextColor(grayColor);
									// Replaces itemText's layout params with WRAP_CONTENT ones and
									// a 50-pixel left margin.
									if(groupFlag){
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										params.leftMargin=50;
										itemText.setLayoutParams(params);
									} 
									specsLin.addView(convertViewItem);
									// Every row except the group's last gets its underline made
									// visible; with 3 items, rows 0 and 1 are underlined and row 2
									// is not.
									if(j!=SpecItem.size()-1)
										underLine.setVisibility(View.VISIBLE);
								}
							}	
							// Dismissed only after all rows are added.
							loadingDialog.dismiss();
						}
					});
				}
			} catch (Exception e) {
				// If the fragment is no longer added, neither dismiss nor toast runs here, and the
				// dialog is left for onDestroyView.
				if(ProductsSpecsFragment.this.isAdded()){
					parentActivity.runOnUiThread(new Runnable() {
					    public void run() {
					    	loadingDialog.dismiss();
					    	Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
					    }
					});
				}
				e.printStackTrace();
				LogTool.FunctionException(className, "getProductSpec", e);
			}
			LogTool.FunctionInAndOut(className, "run", LogTool.InAndOut.Out);
		}
	};
}
