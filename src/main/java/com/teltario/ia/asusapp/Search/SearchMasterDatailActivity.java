/*
 * Shows search results as an expandable list of three groups, labelled News, Products and Home CIO
 * Blog, next to a detail pane that MasterDetailData fills for the chosen child. onCreate reads the
 * intent extras and builds the views, then fetches the first results into the shared
 * MyGlobalVars.search4Data on a worker thread; back on the UI thread it attaches the adapter and
 * opens group 0. Expanding a group may fetch more data for it. A group found empty is marked in
 * item0, item1 or item2, the marks go to the adapter's setHideGroup, and the next group is
 * clicked. When all three are marked, an alert appears whose button goes back.
 */
package com.teltario.ia.asusapp.Search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.MasterDetailData;
import com.teltario.ia.asusapp.UIComponent.MyListAdapter;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabProductActivity;
import com.teltario.ia.asusapp.UIComponent.TabSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchMasterDatailActivity extends Activity {
	private int mSelectedBgColorResid;
	private ListView mMasterView;
	private ExpandableListView contorllerMasterView;
	private LinearLayout mDetailView;
	private MasterDetailData mDataObject;
	private int mTag;
	private int mItemLayoutID;
	private TabGroupActivity parentActivity;
	private Context mContext;
	private String mFrom;
	private String ProductLevel2Id;
	

	/**
	 * Built by setAdapter and reused by reSetAdapter, so it keeps the hide flags last passed to
	 * it.
	 */
	private SearchExpandableAdapter searchAdapter;
	private MyListAdapter adapter;
	private ArrayList<HashMap<String,String>> controllerArray = new ArrayList<HashMap<String,String>>();
	private ArrayList<ArrayList<HashMap<String,String>>> controllerItemArray = new ArrayList<ArrayList<HashMap<String,String>>>();
	private ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String,String>> homeciosearchData = new ArrayList<HashMap<String,String>>();
	private int defaultClickItem=0;
	
	private Object hashMap;
	/**
	 * Set to true before each group expansion and to false when a fetch throws; childClick renders
	 * a detail only while it is true.
	 */
	private Boolean apiStatus=true;
	private String searchKey;
	
	/**
	 * loadingDialog covers the first fetch and each Home CIO fetch, while loadingIcon is created
	 * anew for each Products fetch.
	 */
	private ProgressDialog loadingDialog,loadingIcon;
	
	private Button problem;
	
	private Boolean GroupHiddle0 = false;
	private Boolean GroupHiddle1 = false;
	private Boolean GroupHiddle2 = false;
	/**
	 * Each of item0, item1 and item2 holds 0 or 1, one per group, and is set to 1 when that
	 * group's data is found empty; this class never sets one back to 0.
	 */
	private int item0=0;
	private int item1=0;
	private int item2=0;
	
	/**
	 * Assigned in setListener after the group listener is registered; the alerts that use it show
	 * only on later clicks, so it is set by then.
	 */
	private DialogInterface.OnClickListener nullEvent;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		Log.d("myasus", "<SearchMasterDatailActivity><onCreate><In>");
        super.onCreate(savedInstanceState);
        setUseContentView();
        // The activity must be hosted inside a TabGroupActivity, or this cast throws; that parent
        // is the context for every dialog here.
        parentActivity = (TabGroupActivity) getParent();
        mContext = this;
        // Must run before MasterDetailData is built, because the constructor takes mTag and
        // mItemLayoutID from the extras.
        getBundleData();
        mDataObject = new MasterDetailData(mTag,mItemLayoutID);
        // Creates loadingDialog, which has to exist before it is shown below and before the worker
        // thread can dismiss it.
        findViews();

        Thread DataThread = new Thread(new Runnable(){

			@Override
			public void run() {
				Log.d("myasus", "<SearchMasterDatailActivity><onCreate><DataThread><Runnable><run><In>");
        		try {
        			getFromApi();
        			
        		} catch (Exception e) {
  					// The UI runnable below is skipped after a failure, since search4Data then
  					// holds no results.
  					loadingDialog.dismiss();
        			e.printStackTrace();
        			return;
        		}
        		
        		// setAdapter and initWithSearch touch views, so they are posted to the UI thread
        		// once the fetch has returned.
        		runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Log.d("myasus", "<SearchMasterDatailActivity><onCreate><DataThread><Runnable><run><runOnUiThread><run><In>");
						
						setAdapter();
						initWithSearch();
						loadingDialog.dismiss();
						Log.d("myasus", "<SearchMasterDatailActivity><onCreate><DataThread><Runnable><run><runOnUiThread><run><Out>");
					}        			
        		});	
				Log.d("myasus", "<SearchMasterDatailActivity><onCreate><DataThread><Runnable><run><Out>");
			}        	
        });
        
		// Shown before the thread starts, so the worker's dismiss can never come before the show.
		loadingDialog.show();
        DataThread.start();
		// The listeners are attached at once on the UI thread, while the first fetch may still be
		// running.
		setListener();
		initWithSet();
		Log.d("myasus", "<SearchMasterDatailActivity><onCreate><Out>");
	}
    
	private void initWithSearch() {
		Log.d("myasus", "<SearchMasterDatailActivity><initWithSearch><In>");
		// Flat position 0 is group 0, so this runs onGroupClick for group 0. That either expands
		// it or marks it empty and moves on to group 1.
		contorllerMasterView.performItemClick(contorllerMasterView,0,0);
		// Only when group 0 has results is its first child drawn into the detail pane; get(0)
		// needs search4Data to hold at least one group list.
		if(MyGlobalVars.search4Data.get(0).size()!=0){
			childClick(0,0);
		}

		Log.d("myasus", "<SearchMasterDatailActivity><initWithSearch><Out>");
	}
    
    private void setUseContentView(){
    	Log.d("myasus", "<SearchMasterDatailActivity><setUseContentView><In>");
		// The intent must carry extras, or getExtras returns null and this throws; mFrom later
		// picks the parent type in onKeyUp.
		mFrom = getIntent().getExtras().getString("from");
		hashMap = getIntent().getExtras().get("hashMap");
		setContentView(R.layout.master_detail_products);
		Log.d("myasus", "<SearchMasterDatailActivity><setUseContentView><Out>");
	}
    
    private void initWithSet() {
	}
    
	private void findViews(){
		Log.d("myasus", "<SearchMasterDatailActivity><findViews><In>");
		loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setCanceledOnTouchOutside(false);
	    loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
		contorllerMasterView = (ExpandableListView)findViewById(R.id.masterview).findViewById(R.id.controller_ExpandableListView);
		mDetailView = (LinearLayout)findViewById(R.id.detailView);
		Log.d("myasus", "<SearchMasterDatailActivity><findViews><Out>");
	}
    private void getBundleData()
    {
		Log.d("myasus", "<SearchMasterDatailActivity><getBundleData><In>");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        ProductLevel2Id = intent.getStringExtra("ProductLevel2Id");
        // Bundle.getInt returns 0 for a missing key, so absent Tag, ItemLayoutID or
        // SelectedBgColor extras become 0.
        mTag = bundle.getInt("Tag");
        mItemLayoutID = bundle.getInt("ItemLayoutID");
        mSelectedBgColorResid = bundle.getInt("SelectedBgColor");
        Log.d("myasus", "<SearchMasterDatailActivity><getBundleData><Out>");
    }
    
    private void getFromApi() throws Exception{
    	Log.d("myasus", "<SearchMasterDatailActivity><getFromApi><In>");
		searchKey = getIntent().getExtras().getString("searchKey");
    	// The shared list is replaced before the API call. controllerItemArray below takes
    	// whatever list search4Data refers to after the call, so later set() calls on that same
    	// list show through the adapter.
    	MyGlobalVars.search4Data = new ArrayList<ArrayList<HashMap<String,String>>>();
    	MyGlobalVars.Api.getSearchResult(searchKey, "1","0");
    	Log.d("selderio","getSearchResult_00000 = "+MyGlobalVars.search4Data);
    	
    	ArrayList<HashMap<String,String>> array = new ArrayList<HashMap<String,String>>();
    	// One map with three keys makes up the group headers, and the array holds just that one
    	// element.
    	HashMap<String, String> parm = new HashMap<String, String>();
		parm.put("search1", "News");
  		parm.put("search2", "Products");
  		parm.put("search3", "Home CIO Blog");
		array.add(parm);
		controllerArray = array;
		controllerItemArray = MyGlobalVars.search4Data;
		Log.d("myasus", "<SearchMasterDatailActivity><getFromApi><Out>");
    }

    private void setAdapter()
    {
		Log.d("myasus", "<SearchMasterDatailActivity><setAdapter><In>");
		searchAdapter = new SearchExpandableAdapter(this,controllerArray,controllerItemArray);
		// Passing the current flags means a rebuilt adapter keeps already emptied groups hidden.
		searchAdapter.setHideGroup(item0,item1,item2);
		contorllerMasterView.setAdapter(searchAdapter);
        Log.d("selderio","contorllerMasterView");
        contorllerMasterView.setItemsCanFocus(false);
        contorllerMasterView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        Log.d("myasus", "<SearchMasterDatailActivity><setAdapter><Out>");
    }
    
    private void setListener()
    {
		Log.d("myasus", "<SearchMasterDatailActivity><setListener><In>");
    	contorllerMasterView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
    		private int myGroupPosition;

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// An open group is collapsed here, and because the method returns true the list's
				// own toggle never runs, so every expand is done by the code below.
				if(contorllerMasterView.isGroupExpanded(groupPosition)){
					contorllerMasterView.collapseGroup(groupPosition);
				}
				else{
					apiStatus = true;
					if(groupPosition==0){
						myGroupPosition = groupPosition;
						Log.d("QS2", "groupPosition0 = "+MyGlobalVars.search4Data.get(0));
						// For an empty group 0: set its flag, rebuild the adapter with it hidden,
						// then simulate a click at flat position 1 to try the next group.
						if(MyGlobalVars.search4Data.get(0).size()==0)
						{
							// Hide the empty group and move on to the next one
							item0=1;
							reSetAdapter();
							contorllerMasterView.performItemClick(contorllerMasterView,1,1);
						}
						else{
				            contorllerMasterView.expandGroup(myGroupPosition);
				            contorllerMasterView.smoothScrollToPosition(myGroupPosition);
						}
					}
					else if(groupPosition==1){
						// Products already loaded: rebuild the adapter from the current data, then
						// expand and scroll to it.
						if(MyGlobalVars.search4Data.get(1).size()!=0){
							myGroupPosition = groupPosition;
							setAdapter();
				            contorllerMasterView.expandGroup(myGroupPosition);
				            contorllerMasterView.smoothScrollToPosition(myGroupPosition);
						}
						else{
							
							// Products not yet loaded: fetch them on a worker thread behind a new
							// loadingIcon, then decide on the UI thread.
							myGroupPosition = groupPosition;
							loadingIcon = new ProgressDialog(parentActivity);
							loadingIcon.setCanceledOnTouchOutside(false);
					        loadingIcon.setMessage(mContext.getResources().getString(R.string.loading));
					        
					        Thread DataThread = new Thread(new Runnable(){
								@Override
								public void run() {
									Log.d("myasus", "<SearchMasterDatailActivity><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><In>");
					        		try {
					        			MyGlobalVars.Api.getSearchResult(searchKey, "1","1");
					        		} catch (Exception e) {
					        			// After a failure the UI runnable still runs, but
					        			// apiStatus stays false, so child clicks render nothing.
					        			apiStatus = false;
					        			Log.d("selderio","loadingIcon = "+String.valueOf(apiStatus));
					        			e.printStackTrace();
					        			}
					        		runOnUiThread(new Runnable(){
		
										@Override
										public void run() {
											Log.d("myasus", "<SearchMasterDatailActivity><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><runOnUiThread><run><In>");
											setAdapter();
											{
												// If it is still empty after the fetch, set item1
												// and chain to flat position 2, the Home CIO group.
												if(MyGlobalVars.search4Data.get(1).size()==0){
													item1 = 1;
													reSetAdapter();
													contorllerMasterView.performItemClick(contorllerMasterView,2,2);
												}
												else{
										            contorllerMasterView.expandGroup(myGroupPosition);
										            contorllerMasterView.smoothScrollToPosition(myGroupPosition);
												}
											}
											Log.d("myasus", "<SearchMasterDatailActivity><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><runOnUiThread><run><Out>");
										}        			
					        		});
				
					        		// This runs on the worker right after posting, so the icon can
					        		// close before or after the UI runnable has run.
					        		loadingIcon.dismiss();
									Log.d("myasus", "<SearchMasterDatailActivity><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><Out>");
								}        	
					        });

				            Log.d("selderio","loadingIcon1111 = "+String.valueOf(apiStatus));

			            	loadingIcon.show();

							DataThread.start();
						}
			            
					}
					else if(groupPosition==2){
		                	// The Home CIO fetch runs off the UI thread and is repeated on every
		                	// expansion.
		                	final HashMap<String, String> _Params = new HashMap<String, String>();
		                    // The search key is sent under the "st" parameter.
		                    _Params.put("st", searchKey);
		                    // A final copy of the position, so the anonymous runnables can read
		                    // it.
		                    final int homeCioGroup = groupPosition;
		                    loadingDialog.show();
		                    new Thread(new Runnable(){
								@Override
								public void run() {
					                try {
					                	// categoryData is reset, then read after getHomeCIO. Its
					                	// list replaces slot 2 of search4Data, so search4Data must
					                	// already hold three lists or set(2, ...) throws.
					                	MyGlobalVars.categoryData= new ArrayList<HashMap<String,String>>();
										MyGlobalVars.Api.getHomeCIO(_Params);
										homeciosearchData = MyGlobalVars.categoryData;
										MyGlobalVars.search4Data.set(2, homeciosearchData);
										Log.d("selderio","getSearchResult2_2 = "+MyGlobalVars.search4Data);
									} catch (Exception e) {
										apiStatus = false;
										e.printStackTrace();
									}
					                runOnUiThread(new Runnable(){
										@Override
										public void run() {
											loadingDialog.dismiss();
											// Redraws the visible rows so the new group 2 data
											// shows before any expand.
											contorllerMasterView.invalidateViews();
			                
			                if(MyGlobalVars.search4Data.get(2).size()!=0){
					            contorllerMasterView.expandGroup(homeCioGroup);
					            contorllerMasterView.smoothScrollToPosition(homeCioGroup);

			                }
			                else{
								// This alert covers the case where group 2 is the last one found
								// empty: the check after the listener ran before this fetch
								// finished.
								item2 = 1;
								reSetAdapter();
								if(item0==1&&item1==1&&item2==1){
									new AlertDialog.Builder(parentActivity)
						            .setMessage("各分類均無資料，請重新搜尋。")
									.setPositiveButton(mContext.getResources().getString(R.string.check), nullEvent).show();
								}
			                }
										}
									});
								}
							}).start();
				}
			            
				
				}
				// This check runs at once after each click. For example, item1 and item2 set
				// earlier plus group 0 marked empty just now gives 1, 1, 1 and shows the alert.
				if(item0==1&&item1==1&&item2==1){
					new AlertDialog.Builder(parentActivity)
		            .setMessage("各分類均無資料，請重新搜尋。")
					.setPositiveButton(mContext.getResources().getString(R.string.check), nullEvent).show();	
				}
                // Returning true tells the list the click is handled, so it does not expand or
                // collapse the group itself.
                return true;
			}

    	});
    	nullEvent = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The alert's button backs out of this activity, so the user can search again.
			SearchMasterDatailActivity.this.onBackPressed();
		}
	};
		
    	contorllerMasterView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// false lets the list go on with its own child click handling after the detail is
				// drawn.
				childClick(groupPosition,childPosition);
    			Log.d("QS2","getCount = "+parent.getCount());
				return false;
			}
    		
    	});

		Log.d("myasus", "<SearchMasterDatailActivity><setListener><Out>");
    }
    
    public void reSetAdapter()
    {
		Log.d("myasus", "<SearchMasterDatailActivity><reSetAdapter><In>");
		searchAdapter.setHideGroup(item0,item1,item2);
    	contorllerMasterView.setAdapter(searchAdapter);
		Log.d("myasus", "<SearchMasterDatailActivity><reSetAdapter><Out>");
    }
    
    public void childClick(int groupPosition,int childPosition)
    {
		Log.d("myasus", "<SearchMasterDatailActivity><childClick><In>");
		if(apiStatus){				
			// Old detail views are removed first, so the new detail does not stack under the
			// previous one.
			mDetailView.removeAllViews();
			mDataObject.setDetailView(parentActivity, mDetailView,groupPosition,childPosition);
		}
		Log.d("myasus", "<SearchMasterDatailActivity><childClick><Out>");
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("myasus", "<SearchMasterDatailActivity><onKeyDown><In>");
		// The back press is consumed on key down so the default handling does not run; the
		// navigation happens in onKeyUp.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.d("QS2", "SearchData onKeyDown");
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyDown><Out>");
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyDown><Return0>");
			return true;
		}else{
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyDown><Out>");
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyDown><Return1>");
    		return super.onKeyDown(keyCode, event);
		}
	}
	
	// onKeyUp接管點返回鈕手勢，使系統呼叫正確的TabGroupActivity
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("myasus", "<SearchMasterDatailActivity><onKeyUp><In>");
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.d("QS2", "SearchData onKeyUp");
			// mFrom must be non-null; "search" means the parent is a TabSearchActivity, and
			// anything else means a TabProductActivity.
			if(mFrom.equals("search"))
			{
			TabSearchActivity parentActivity = (TabSearchActivity) getParent();
			parentActivity.onBackPressed();
			}
			else
			{
				TabProductActivity parentActivity = (TabProductActivity) getParent();
				parentActivity.onBackPressed();
			}
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyUp><Out>");
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyUp><Return0>");
			return true;
		}else{
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyUp><Out>");
			Log.d("myasus", "<SearchMasterDatailActivity><onKeyUp><Return1>");
    		return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * mMasterView is set only through setMasterView, so this returns null until that has been
	 * called.
	 */
	public ListView getMasterView() {
		Log.d("myasus", "<SearchMasterDatailActivity><getMasterView><In>");
		Log.d("myasus", "<SearchMasterDatailActivity><getMasterView><Out>");
		Log.d("myasus", "<SearchMasterDatailActivity><getMasterView><Return>");
		return mMasterView;
	}
	
	public void setMasterView(ListView mMasterView) {
		Log.d("myasus", "<SearchMasterDatailActivity><setMasterView><In>");
		this.mMasterView = mMasterView;
		Log.d("myasus", "<SearchMasterDatailActivity><setMasterView><Out>");
	}
	
	public ExpandableListView getControllerMasterView() {
		Log.d("myasus", "<SearchMasterDatailActivity><getControllerMasterView><In>");
		Log.d("myasus", "<SearchMasterDatailActivity><getControllerMasterView><Out>");
		Log.d("myasus", "<SearchMasterDatailActivity><getControllerMasterView><Return>");
		return contorllerMasterView;
	}

	/**
	 * Swapping the view does not carry over the adapter or the listeners attached to the old one
	 * in setListener.
	 */
	public void setControllerMasterView(ExpandableListView productsMasterView) {
		Log.d("myasus", "<SearchMasterDatailActivity><setControllerMasterView><In>");
		this.contorllerMasterView = productsMasterView;
		Log.d("myasus", "<SearchMasterDatailActivity><setControllerMasterView><Out>");
	}
	
	public LinearLayout getDetailView() {
		Log.d("myasus", "<SearchMasterDatailActivity><getDetailView><In>");
		Log.d("myasus", "<SearchMasterDatailActivity><getDetailView><Out>");
		Log.d("myasus", "<SearchMasterDatailActivity><getDetailView><Return>");
		return mDetailView;
	}

	public void setDetailView(LinearLayout mDetailView) {
		Log.d("myasus", "<SearchMasterDatailActivity><setDetailView><In>");
		this.mDetailView = mDetailView;
		Log.d("myasus", "<SearchMasterDatailActivity><setDetailView><Out>");
	}

	public int getTag() {
		Log.d("myasus", "<SearchMasterDatailActivity><getTag><In>");
		Log.d("myasus", "<SearchMasterDatailActivity><getTag><Out>");
		Log.d("myasus", "<SearchMasterDatailActivity><getTag><Return>");
		return mTag;
	}

	public void setTag(int mTag) {
		Log.d("myasus", "<SearchMasterDatailActivity><setTag><In>");
		this.mTag = mTag;
		Log.d("myasus", "<SearchMasterDatailActivity><setTag><Out>");
	}
	
	public int getItemLayoutID() {
		Log.d("myasus", "<SearchMasterDatailActivity><getItemLayoutID><In>");
		Log.d("myasus", "<SearchMasterDatailActivity><getItemLayoutID><Out>");
		Log.d("myasus", "<SearchMasterDatailActivity><getItemLayoutID><Return>");
		return mItemLayoutID;
	}

	public void setItemLayoutID(int mItemLayoutID) {
		Log.d("myasus", "<SearchMasterDatailActivity><setItemLayoutID><In>");
		this.mItemLayoutID = mItemLayoutID;
		Log.d("myasus", "<SearchMasterDatailActivity><setItemLayoutID><Out>");
	}
}
