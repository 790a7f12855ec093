/*
 * Shows the current user's support inquiries as a list and opens one inquiry's detail page on tap.
 * The list comes from the shared MyGlobalVars.techData cache. When that cache is empty, a
 * background thread calls the API to fill it while a loading dialog shows, then handles the result
 * on the UI thread. A tap calls qryTechservByID on another thread, reads the content from
 * MyGlobalVars.techRightTextData, and replaces this page with InquiryHistoryFragment2 carrying the
 * fields as arguments. UI work goes through parentActivity, which onCreate sets before
 * onCreateView starts loading.
 */
package com.teltario.ia.asusapp.support.SupportInquiry;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class InquiryHistoryFragment1 extends Fragment{
	private final String className = InquiryHistoryFragment1.class.getSimpleName();
	
	/**
	 * The activity that shows the dialog and toasts and receives UI-thread posts; it is set in
	 * onCreate before any other use.
	 */
	private Activity parentActivity;
	
	private ListView  lv;
	private LoadingProgressDialog loadingDialog;
	private InquiryListAdapter adapter;
	/**
	 * volatile because it is written on the loader thread and read in the UI-thread runnable that
	 * thread posts.
	 */
	private volatile boolean loadFailed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		// In the old hub the hosting activity is a tab child and its TabGroupActivity parent takes
		// the dialog, toasts and UI-thread posts; on its own screen the host itself does.
		parentActivity = getActivity().getParent() != null ? getActivity().getParent() : getActivity();
		// Built on parentActivity so the dialog appears on whichever activity was chosen above.
		loadingDialog = new LoadingProgressDialog(parentActivity);
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
        //set title
        if (parentActivity != getActivity()) {
            MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.record));
        } else {
            getActivity().setTitle(R.string.record);
        }
        
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.inquiry_history_frag1, container, false);
		findView(v);
		// findView must run first so lv exists when the cached-data branch sets the adapter at
		// once.
		getListData();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onStart() {	
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.In);
        ((MyGlobalVars) getActivity().getApplicationContext()).setGATrack("InquiryHistoryList");

		LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.Out);
	}	
	
	// use the cached list data; if it is empty, get data from api
	private void getListData() {
		LogTool.FunctionInAndOut(className, "getListData", InAndOut.In);
		// Only an empty cache triggers a network load; a non-empty cache is shown as it is and is
		// not refreshed here.
		if (MyGlobalVars.techData.size() == 0) {
			loadingDialog.show();
			// Reset before the thread starts so a failure from an earlier load does not carry over
			// into this load's result.
			loadFailed = false;
		    Thread DataThread = new Thread(new Runnable(){
		    	public void run(){
		    		if(MyGlobalVars.techData.size()==0 || MyGlobalVars.techData == null){
		    			// Results are read back from MyGlobalVars.techData, not from a return
		    			// value. getFromApi marks a failed request, or one that throws, in
		    			// loadFailed.
		    			getFromApi();
		    		}

		    		loadingDialog.dismiss();

		    		// If the fragment was detached while loading, nothing is shown, though the
		    		// cache keeps whatever the API stored.
		    		if (isAdded())
		    			parentActivity.runOnUiThread(new Runnable() {	    		
		    				@Override
		    				public void run() {    		

		    					// Three outcomes: a failed request shows a connection toast and
		    					// stays on this page, success with no rows shows a no-record toast
		    					// and goes back, and otherwise the rows are bound to the list.
		    					if (loadFailed) {
		    						Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
		    					} else if (MyGlobalVars.techData.size() == 0){
		    						Toast.makeText(parentActivity, R.string.no_record, Toast.LENGTH_SHORT).show();
		    						parentActivity.onBackPressed();
		    					}else{
		    						adapter = new InquiryListAdapter(parentActivity, MyGlobalVars.techData);
		    						lv.setAdapter(adapter);
		    					}
		    				}
		    			});
		    	}
		    });
		    DataThread.start();
		} else {
			// Cached rows are bound directly on the calling UI thread, with no dialog and no
			// thread.
			adapter = new InquiryListAdapter(parentActivity, MyGlobalVars.techData);
			lv.setAdapter(adapter);
		}
		LogTool.FunctionInAndOut(className, "getListData", InAndOut.Out);
	}
	
	// keeps the part before the first space and replaces "-" with "."
	private String parseTime(String ori) {
		LogTool.FunctionInAndOut(className, "parseTime", InAndOut.In);
		// For a value shaped "YYYY-MM-DD hh:mm:ss", the split keeps "YYYY-MM-DD" and the
		// replacement gives "YYYY.MM.DD"; a string with no space is kept whole before the
		// replacement.
		String tmp[] = ori.split(" ");
		LogTool.FunctionReturn(className, "parseTime");
		return tmp[0].replaceAll("-", ".");
	}

	// get data from api
	private void getFromApi(){
		LogTool.FunctionInAndOut(className, "getFromApi", InAndOut.In);
		
    	try {
			// The call's boolean success is negated into loadFailed, while the rows themselves
			// land in MyGlobalVars.techData; the user is identified by the LoginID entry of
			// loginData.
			loadFailed = !MyGlobalVars.Api.qryTechservByNURL("6" ,MyGlobalVars.loginData.get("LoginID"));
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "getFromApi", e);
			// Any exception counts as a failed load, so the UI thread shows the connection toast
			// instead of the list or the no-record branch.
			loadFailed = true;
		}
    	LogTool.FunctionInAndOut(className, "getFromApi", InAndOut.Out);
	}
	
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		
		lv = (ListView) v.findViewById(R.id.history_lv);
		// Each tap shows the dialog and starts a new thread for that row's detail request.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				loadingDialog.show();
    			Thread thread = new Thread(){ 
    			    @Override 
    			    public void run() {
    					try {
							// position indexes MyGlobalVars.techData directly, which lines up with
							// the rows because the adapter was built on that same list.
							MyGlobalVars.Api.qryTechservByID(MyGlobalVars.techData.get(position).get("id"),MyGlobalVars.loginData.get("LoginID"));

							parentActivity.runOnUiThread(new Runnable() {
	    						@Override
	    						public void run() {
	    							// Dismissed before the isAdded check so the dialog closes even
	    							// when the fragment has gone.
	    							loadingDialog.dismiss();
	    							if (isAdded()) {
	    								Bundle args = new Bundle();
										args.putString("fromaddress", MyGlobalVars.techData.get(position).get("fromaddress"));
										args.putString("indate", MyGlobalVars.techData.get(position).get("indate"));
										args.putString("sendername", MyGlobalVars.techData.get(position).get("sendername"));
										// The id shown on the detail page is the tech_1 string
										// followed by the raw id.
										args.putString("id",parentActivity.getResources().getString(R.string.tech_1)+MyGlobalVars.techData.get(position).get("id"));
										args.putString("subject", MyGlobalVars.techData.get(position).get("subject"));
										// Only the first row of techRightTextData supplies the
										// body; with no rows the detail page gets an empty content
										// string.
										if (MyGlobalVars.techRightTextData.size() > 0)
											args.putString("content", MyGlobalVars.techRightTextData.get(0).get("Content"));
										else
											args.putString("content", "");
	    								FragmentTransaction ft = getFragmentManager().beginTransaction();
	    					            Fragment history2 = new InquiryHistoryFragment2();
	    					            history2.setArguments(args);
	    					            // Replacing in the same container with a back stack entry
	    					            // lets back return to this list, which then reads the
	    					            // still-cached techData.
	    					            ft.replace(R.id.inquiry_history_frag, history2);
	    					    		ft.addToBackStack(null);    					            
	    					            ft.commit();
	    					            ((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/EmailUs/InquiryHistoryList/Click");
	    							}
	    						}
	    					});
						} catch (Exception e) {
							loadingDialog.dismiss();
							// toasts must be shown from the UI thread
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
								}
							});
							e.printStackTrace();
							LogTool.FunctionException(className, "findView", e);
						}
    			   }
    			}; 
    			thread.start();				
			}
		});
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	// listview adapter
    public class InquiryListAdapter extends BaseAdapter {
    	private final String className = InquiryListAdapter.class.getSimpleName();
        private Context mContext;
        /**
         * Keeps the caller's list reference, not a copy, so row positions match
         * MyGlobalVars.techData as the click handler expects.
         */
        private ArrayList<HashMap<String, String>> listViewData;    
        
        public InquiryListAdapter(Context mContext,ArrayList<HashMap<String, String>> listViewData) {
        	LogTool.FunctionInAndOut(className, "InquiryListAdapter", InAndOut.In);
            this.mContext = mContext;
            this.listViewData = listViewData;
            LogTool.FunctionInAndOut(className, "InquiryListAdapter", InAndOut.Out);
        }
 
        @Override
        public int getCount() {
        	LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
        	LogTool.FunctionReturn(className, "getCount");
            return listViewData.size();
        }
 
        @Override
        public Object getItem(int position) {
        	LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
        	LogTool.FunctionReturn(className, "getItem");
            // Returns the position itself rather than the row map; the click handler reaches the
            // data by indexing techData with position instead.
            return position;
        }
 
        @Override
        public long getItemId(int position) {
        	LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
        	LogTool.FunctionReturn(className, "getItemId");
            return position;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
        	ViewHolder holder;
            // A recycled row already carries its ViewHolder in the tag, so the three TextView
            // lookups happen only when a row is first inflated.
            if (convertView == null) {
            	holder = new ViewHolder();
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.inquiry_history_list, null);
            	holder.name = (TextView) convertView.findViewById(R.id.phone_home_cio_name);
            	holder.title = (TextView) convertView.findViewById(R.id.phone_home_cio_title);
            	holder.date = (TextView) convertView.findViewById(R.id.phone_home_cio_date);
            	convertView.setTag(holder);
            }else{
            	holder = (ViewHolder)convertView.getTag();
            }
            holder.title.setText(listViewData.get(position).get("subject"));
            holder.name.setText(listViewData.get(position).get("sendername"));
            // The date column shows only the date part, with dots, through parseTime.
            holder.date.setText(parseTime(listViewData.get(position).get("indate")));
            
            LogTool.FunctionReturn(className, "getView");
			return convertView;
        }
        public class ViewHolder{    	
        	TextView title;
        	TextView name;
        	TextView date;
        }
    }
	
}
