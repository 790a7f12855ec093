/*
 * Shows search results as a master list of category groups beside a detail pane. onCreate binds
 * the views, then search_detail reads the saved search key. It runs getFromApi on a worker thread
 * behind a loading dialog and, back on the UI thread, builds the list through setAdapter. The
 * click listeners refill one group at a time: group 0 reuses the loaded data, while groups 1 and 2
 * send new requests off the UI thread and then rebuild the list. Results travel through the shared
 * MyGlobalVars.search4Data list, which also backs the adapter's child rows, and apiStatus decides
 * whether clicks update the pane.
 */
package com.teltario.ia.asusapp.Search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.MasterDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class Search_new extends Activity {

    /*************
     * variables
     ************/
    private MasterDetailData mDataObject;
    /**
     * Master list whose adapter is replaced by every call to setAdapter and onTouchReSetAdapter.
     */
    private ExpandableListView contorllerMasterView;
    /**
     * Detail pane; the click handlers clear it with removeAllViews before MasterDetailData draws
     * the chosen item into it.
     */
    private LinearLayout mDetailView;
    private SearchExpandableAdapter searchAdapter;

    /**
     * Copy of _Searchkey taken by getFromApi on the worker thread; groups 1 and 2 send it, so a
     * click on them before getFromApi has run sends null.
     */
    private String searchKey;
    /**
     * Neither mTag nor mItemLayoutID is assigned in this class, so the MasterDetailData built in
     * onCreate receives 0 for both.
     */
    private int mTag;
    private int mItemLayoutID;
    /**
     * Raw key read from preferences on the UI thread in search_detail, before the worker copies it
     * into searchKey.
     */
    private String _Searchkey;
    /**
     * Group 2 rows returned by getHomeCIO, stored into slot 2 of search4Data.
     */
    private ArrayList<HashMap<String, String>> homeciosearchData = new ArrayList<HashMap<String, String>>();
    /**
     * Group header data; after getFromApi it holds one map with the three category labels under
     * search1, search2 and search3.
     */
    private ArrayList<HashMap<String ,String>> controllerArray = new ArrayList<HashMap<String, String>>();
    /**
     * Child rows per group; getFromApi points this at MyGlobalVars.search4Data itself, so later
     * writes to that list, such as the group 2 set, show up in adapters built afterwards.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> controllerItemArray =
            new ArrayList<ArrayList<HashMap<String,String>>>();
    private Context mContext;
    private ProgressDialog loadingIcon;
    private ProgressDialog loadingDialog;

    /**
     * Set false by a failed group 1 or group 2 request and reset on each click of a collapsed
     * group; while false, the failed group is not drawn and child clicks leave the detail pane
     * unchanged.
     */
    private Boolean apiStatus = true;

  /**
   * Opened on the preferences file "tao" in search_detail.
   */
  SharedPreferences sharedata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.d("myasus", "<Search_new><onCreate><In>");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.master_detail_products);

        // Publishes this instance globally; onDestroy clears it only while it still points here.
        MyGlobalVars.mySearch = this;
        // Must be set before findViews, which reads the loading text through mContext.
        mContext = this;

        mDataObject = new MasterDetailData(mTag, mItemLayoutID);

		// findViews must run before search_detail, which shows the loading dialog that findViews
		// creates.
		findViews();
        search_detail();
        Log.d("myasus", "<Search_new><onCreate><Out>");
	}

    public void search_detail() {
        Log.d("myasus", "<Search_new><search_detail><In>");
        sharedata=getSharedPreferences("tao",Context.MODE_PRIVATE);
        // Falls back to "asus" when no key was saved.
        _Searchkey = sharedata.getString("search_key","asus");

        Thread DataThread = new Thread(new Runnable() {
            public void run() {
                Log.d("myasus", "<Search_new><search_detail><DataThread><Runnable><run><In>");
                try {
                    getFromApi();
                } catch (Exception e) {
                    Log.d("myasus", "<Search_new><search_detail><DataThread><Runnable><run><Exception><" + e.toString() + "><" + e.getMessage() + ">");
                    // On failure the dialog is closed and the UI step is skipped, so this load
                    // never sets an adapter.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    return;
                }

                // Reached only when getFromApi returned, so setAdapter works with the data it
                // loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("myasus", "<Search_new><search_detail><DataThread><Runnable><run><runOnUiThread><run><In>");
                        setAdapter();

                        loadingDialog.dismiss();
                        Log.d("myasus", "<Search_new><search_detail><DataThread><Runnable><run><runOnUiThread><run><Out>");
                    }
                });
                Log.d("myasus", "<Search_new><search_detail><DataThread><Runnable><run><Out>");
            }
        });

        // Shown before the worker starts, so the worker's dismiss cannot come before it.
        loadingDialog.show();
        DataThread.start();

        // Listeners are attached at once, before the worker returns, so a click can arrive while
        // data is still loading.
        setListener();
        Log.d("myasus", "<Search_new><search_detail><Out>");
    }

    private void setListener(){
        Log.d("myasus", "<Search_new><setListener><In>");

        contorllerMasterView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Group last opened by group 0 or 1; the group 1 UI step reads it after its request
            // returns, so the value carries across clicks.
            private int myGroupPosition;
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // Acts only on a collapsed group; clicking an open group does nothing, and because
                // the method returns true the list's own expand and collapse is blocked too.
                if (!contorllerMasterView.isGroupExpanded(groupPosition)){

                    // Reset before each request so that an earlier failure does not block this
                    // one.
                    apiStatus = true;
                    if (groupPosition == 0) {
                       // Group 0 sends no request; it rebuilds from the data getFromApi loaded.
                       setAdapter();
                        myGroupPosition = groupPosition;
                        Log.d("QS2", "groupPosition0 = " + String.valueOf(MyGlobalVars.search4Data.get(0)));
                        // With an empty group 0 list nothing more happens after the rebuild.
                        if(MyGlobalVars.search4Data.get(0).size() != 0) {

                            // Replaces the adapter that setAdapter just built with one that marks
                            // child 0 as selected.
                            onTouchReSetAdapter(groupPosition, 0);
                            mDetailView.removeAllViews();
                            //塞第一筆資訊到DetailView中
                            mDataObject
                                    .setDetailView(mContext, mDetailView, myGroupPosition, 0);
                            contorllerMasterView.expandGroup(myGroupPosition);
                            contorllerMasterView.smoothScrollToPosition(myGroupPosition);
                            //折疊其他的tab
                            contorllerMasterView.collapseGroup(1);
                            contorllerMasterView.collapseGroup(2);
                        }
                    }
                    else if (groupPosition == 1){
                        myGroupPosition = groupPosition;
                        // No loading dialog is shown for this request, unlike group 2.
                        Thread DataThread = new Thread(new Runnable() {
                            public void run() {
                                Log.d("myasus", "<Search_new><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><In>");
                                try {
                                    // Differs from the first load only in its last argument; the
                                    // UI step then reads group 1 from search4Data.get(1).
                                    MyGlobalVars.Api.getSearchResult(searchKey, "1", "1");
                                } catch (Exception e) {
                                    // A failure only sets the flag; the UI step still runs and
                                    // returns early because of it.
                                    apiStatus = false;
                                    e.printStackTrace();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("myasus", "<Search_new><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><runOnUiThread><run><In>");
                                        Log.d("selderio", "groupPosition1111 = " + String.valueOf(MyGlobalVars.search4Data.get(1)));
                                        Log.d("selderio", "groupPosition = " + String.valueOf(apiStatus));
                                        if (!apiStatus) {
                                            return;
                                        }
                                        setAdapter();
                                        if(MyGlobalVars.search4Data.get(1).size() != 0) {
                                            onTouchReSetAdapter(myGroupPosition, 0);
                                            mDetailView.removeAllViews();
                                            //塞第一筆資訊到DetailView中
                                            mDataObject
                                                .setDetailView(mContext, mDetailView, myGroupPosition, 0);
                                            contorllerMasterView.expandGroup(myGroupPosition);
                                            contorllerMasterView.smoothScrollToPosition(myGroupPosition);

                                            //折疊其他的tab
                                            contorllerMasterView.collapseGroup(0);
                                            contorllerMasterView.collapseGroup(2);

                                        }
                                        Log.d("myasus", "<Search_new><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><runOnUiThread><run><Out>");
                                    }
                                });

                                Log.d("myasus", "<Search_new><setListener><contorllerMasterView><onGroupClick><DataThread><Runnable><run><Out>");
                            }
                        });


                        DataThread.start();





                    }
                    else if (groupPosition == 2) {
                        final HashMap<String, String> _Params = new HashMap<String,String>();

                        // getHomeCIO receives the search key under "st".
                        _Params.put("st", searchKey);
                        // Fetched off the UI thread; the list and the pane are updated on it.
                        loadingDialog.show();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Replaced with an empty list before the call, then read back
                                    // after it as this group's rows.
                                    MyGlobalVars.categoryData = new ArrayList<HashMap<String, String>>();
                                    MyGlobalVars.Api.getHomeCIO(_Params);
                                    homeciosearchData = MyGlobalVars.categoryData;

                                    // search4Data must already hold at least three lists;
                                    // otherwise set throws IndexOutOfBoundsException, which the
                                    // catch turns into apiStatus false.
                                    MyGlobalVars.search4Data.set(2, homeciosearchData);

                                    Log.d("selderio", "getSearchResult2_2 = " + MyGlobalVars.search4Data);
                                } catch (Exception e) {
                                    Log.d("myasus", "<Search_new><setListener><contorllerMasterView><onGroupClick><Exception><" + e.toString() + "><" + e.getMessage() + ">");
                                    apiStatus = false;
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismissed on success and on failure alike.
                                        loadingDialog.dismiss();
                                        if (apiStatus) {
                                            setAdapter();
                                            // Same sequence as groups 0 and 1: mark child 0, draw
                                            // it, expand this group and fold the other two.
                                            onTouchReSetAdapter(groupPosition, 0);
                                            mDetailView.removeAllViews();
                                            //塞第一筆資訊到DetailView中
                                            mDataObject
                                                    .setDetailView(mContext, mDetailView, groupPosition, 0);
                                            contorllerMasterView.expandGroup(groupPosition);
                                            contorllerMasterView.smoothScrollToPosition(groupPosition);

                                            //折疊其他的tab
                                            contorllerMasterView.collapseGroup(0);
                                            contorllerMasterView.collapseGroup(1);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }


                return true;
            }

        });

        contorllerMasterView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Ignored while apiStatus is false; for example, after a failed group 1 request no
                // child click draws anything until a collapsed group is clicked again.
                if (apiStatus) {

                    mDetailView.removeAllViews();

                    mDataObject.setDetailView(mContext, mDetailView, groupPosition,
                            childPosition);
                    onTouchReSetAdapter(groupPosition, childPosition);
                }
                // Returns false, so the list still handles the click itself.
                return false;
            }
        });

        Log.d("myasus", "<Search_new><setListener><Out>");
    }

    /*****************
     * setAdapter
     * 設定Adapter
     ****************/
    private void setAdapter() {
        Log.d("myasus", "<Search_new><setAdapter><In>");
        // A new adapter is built on each call from the current controllerArray and
        // controllerItemArray, so data swapped in by getFromApi is picked up here.
        searchAdapter = new SearchExpandableAdapter(this, controllerArray, controllerItemArray);

        contorllerMasterView.setAdapter(searchAdapter);
        Log.d("selderio", "contorllerMasterView");
        // After getFromApi, controllerArray holds one map, so this loop expands only group 0.
        for (int i=0; i<controllerArray.size(); i++) {
            contorllerMasterView.expandGroup(i);
        }
        // Draws the first group 0 item without clearing the pane; the group click paths clear it
        // afterwards and redraw their own item.
        if(MyGlobalVars.search4Data.get(0).size() != 0) {
            // The list ends up with this marked adapter rather than the one set above, and only
            // group 0 is expanded again.
            onTouchReSetAdapter(0,0);
            mDataObject.setDetailView(mContext, mDetailView, 0, 0);

        }
        Log.d("myasus", "<Search_new><setAdapter><Out>");
    }

    /*******************************
     * onTouchReSetAdapter
     * @param gID 點擊項目的組別
     * @param cID 點擊項目的子項目
     * click事件發生時會執行此法
     * 藉由OnTouchSelectedPosition
     * 使有點擊標記的效果
     ******************************/
    private void onTouchReSetAdapter(int gID, int cID) {
        Log.d("myasus", "<Search_new><onTouchReSetAdapter><In>");
        // A fresh adapter carries the selection mark for (gID, cID); because it replaces the
        // list's adapter, gID is expanded again below.
        searchAdapter = new SearchExpandableAdapter( this, controllerArray, controllerItemArray );
        searchAdapter.setOnTouchSelectedPosition(gID, cID);
        contorllerMasterView.setAdapter(searchAdapter);
        contorllerMasterView.expandGroup(gID);
        Log.d("myasus", "<Search_new><onTouchReSetAdapter><Out>");
    }

    /****************
     * findViews
     ****************/
    private void findViews() {
        Log.d("myasus", "<Search_new><findViews><In>");
        loadingDialog = new ProgressDialog(this);
        // Touches outside the dialog do not close it while data loads.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
        // The list is looked up inside the masterview container.
        contorllerMasterView =(ExpandableListView) findViewById( R.id.masterview ).findViewById( R.id.controller_ExpandableListView );

        mDetailView = (LinearLayout)findViewById( R.id.detailView );

        Log.d("myasus", "<Search_new><findViews><Out>");
    }

	/****************
	 * getFromApi
	 ****************/

	private void getFromApi() throws Exception {
        Log.d("myasus", "<Search_new><getFromApi><In>");
        //初始化API
        MyGlobalVars.connectionAPI(mContext);

        //初始化變數
        searchKey = _Searchkey;
        // Starts a fresh global result list on each load; the request below and later clicks read
        // and write it.
        MyGlobalVars.search4Data = new ArrayList<ArrayList<HashMap<String, String>>>();


        // Results are taken from MyGlobalVars.search4Data afterwards, not from a return value.
        MyGlobalVars.Api.getSearchResult(searchKey, "1", "0");
        //Search 選單

        ArrayList<HashMap<String ,String>> Array = new ArrayList<HashMap<String, String>>();
        HashMap<String,String> parm = new HashMap<String,String>();
        parm.put("search1", mContext.getResources().getString(R.string.search_category_news));
        parm.put("search2", mContext.getResources().getString(R.string.search_category_product));
        parm.put("search3", mContext.getResources().getString(R.string.search_category_cio));
        Array.add(parm);
        controllerArray = Array;
        // Same reference, not a copy, so the adapter sees later writes to search4Data.
        controllerItemArray = MyGlobalVars.search4Data;


        Log.d("myasus", "<Search_new><getFromApi><Out>");

	}

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs; the new intent is not read, so the results on screen stay as they are.
        Log.d("myasus", "<Search_new><onNewIntent><In>");
        Log.d("myasus", "<Search_new><onNewIntent><Out>");
    }

    @Override
    public void onDestroy(){
        Log.d("myasus", "<Search_new><onDestroy><In>");
        // Dismissed here so an open dialog does not outlive the activity window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared only if no newer instance has registered itself since.
        if (MyGlobalVars.mySearch == this) {
            MyGlobalVars.mySearch = null;
        }
        super.onDestroy();
        Log.d("myasus", "<Search_new><onDestroy><Out>");
    }

}
