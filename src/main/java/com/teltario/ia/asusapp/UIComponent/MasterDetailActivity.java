/*
 * Hosts a two-pane screen inside a tab group, with a master list on one side and a detail
 * LinearLayout that is rebuilt from MasterDetailData when an entry is picked. The "from" intent
 * extra picks one of three layouts and drives every later branch, so setUseContentView and
 * getBundleData must run before findViews, which builds the loading dialog on the parent activity.
 * onCreate then fetches data on a background thread and hands the result to the UI thread to
 * attach an adapter and, outside "techSupport", select the first entry. In "search" mode, group
 * clicks fetch each category's results into the shared MyGlobalVars.search4Data list before the
 * adapter is rebuilt, and the Back key is routed to the parent tab activity.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsExpandableAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Search.SearchExpandableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Must run as a child of a TabGroupActivity, since onCreate casts getParent() to it, and onKeyUp
 * casts the parent again to TabSearchActivity or TabProductActivity.
 */
public class MasterDetailActivity extends Activity{

    private MyListAdapter adapter;
    private TabGroupActivity parentActivity;
    private ProductsExpandableAdapter expandableAdapter;
    private SearchExpandableAdapter searchAdapter;
    /**
     * Group rows for the expandable list; in search mode this is a single map holding three
     * category labels, in advancedSearch it is the global group list taken by reference.
     */
    private ArrayList<HashMap<String,String>> controllerArray = new ArrayList<HashMap<String,String>>();
    /**
     * Child rows indexed by group position; in search mode this holds the reference taken from
     * MyGlobalVars.search4Data during the initial load.
     */
    private ArrayList<ArrayList <HashMap <String,String>>> controllerItemArray = new ArrayList<ArrayList <HashMap <String,String>>>();
    /**
     * loadingIcon covers the Products category fetch, loadingDialog covers the initial load
     * started in onCreate.
     */
    private ProgressDialog loadingIcon,loadingDialog;
    private ListView mMasterView;
    /**
     * Expandable master list used in every mode except "techSupport", where it stays null.
     */
    private ExpandableListView contorllerMasterView;
    private ArrayList <HashMap <String,String>> listData = new ArrayList<HashMap<String,String>>();
    private ArrayList <HashMap <String,String>> homeciosearchData = new ArrayList<HashMap<String,String>>();
    /**
     * Set only by the search branch of getFromApi and reused by the Products and third-category
     * group clicks.
     */
    private String searchKey;
    private LinearLayout mDetailView;
    private int mTag;
    private String mFrom;
    private int mItemLayoutID;
    private int mSelectedBgColorResid;
    private MasterDetailData mDataObject;
    private int defaultClickItem = 0;
    private Button problem;
    private String ProductLevel2Id;
    private Context mContext;
    /**
     * Turns false when a category fetch throws; childClick then leaves the detail pane untouched
     * until the next group expansion resets it to true.
     */
    private Boolean apiStatus=true;
    private Object hashMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setUseContentView must come first because it sets mFrom, which every later step reads.
        super.onCreate(savedInstanceState);
        LogTool.printLog("myasus", "<MasterDetailActivity><onCreate><In>");

        //set content view
        setUseContentView();
        // The parent is also the context for dialogs and for detail views built outside
        // "techSupport".
        parentActivity = (TabGroupActivity) this.getParent();
        mContext = this;

        //get bundle data
        getBundleData();

        //new data
        mDataObject = new MasterDetailData(mTag, mItemLayoutID);
        //findViews
        findViews();

        // The fetch runs off the UI thread; if it throws, the exception is printed and the UI step
        // below still runs with whatever arrays are already set.
        Thread DataThread = new Thread(new Runnable() {
            public void run() {
                try {
                    getFromApi();
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }

                // Adapters and views must be touched on the main thread, so the result is handed
                // back here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAdapter();
                        if (!mFrom.equals("techSupport"))
                            initWithSearch();

                        loadingDialog.dismiss();
                    }
                });
            }
        });
        // Shown before the thread starts so the dialog is visible before any result can arrive.
        loadingDialog.show();
        DataThread.start();

        //set listener
        setListener();

        //init with set
        initWithSet();

        LogTool.printLog("myasus", "<MasterDetailActivity><onCreate><Out>");
    }

    /**
     * Runs after every load except in "techSupport" mode. It clicks flat position 0 of the
     * expandable list, then opens the first child of group 0 only when that list is non-empty.
     * When MyGlobalVars.search4Data holds no list, no child is opened.
     */
    private void initWithSearch(){
        LogTool.printLog("myasus", "<MasterDetailActivity><initWithSearch><In>");

        //set listener set default
        contorllerMasterView.performItemClick(contorllerMasterView, 0, 0L);
        // This class assigns search4Data only in search mode, so in other modes the check reads
        // whatever the global already holds.
        if (!MyGlobalVars.search4Data.isEmpty() && MyGlobalVars.search4Data.get(0).size() != 0) {
            childClick(0, 0);
        }

        LogTool.printLog("myasus", "<MasterDetailActivity><initWithSearch><Out>");
    }

    private void setUseContentView(){
        LogTool.printLog("myasus", "<MasterDetailActivity><setUseContentView><In>");

        mFrom = this.getIntent().getExtras().getString("from");
        // "techSupport" gets the plain-list layout, "advancedSearch" and "search" share the
        // products layout, and any other value, such as "serviceCenter", falls to the
        // service-center layout.
        if(mFrom.equals("techSupport"))
            this.setContentView(R.layout.master_detail_meanview);
        else if (mFrom.equals("advancedSearch") || mFrom.equals("search")) {
            hashMap= this.getIntent().getExtras().get("hashMap");
            this.setContentView(R.layout.master_detail_products);
        }
        else
            this.setContentView(R.layout.master_detail_servicecenter);

        LogTool.printLog("myasus", "<MasterDetailActivity><setUseContentView><Out>");
    }
    private void initWithSet(){
        LogTool.printLog("myasus", "<MasterDetailActivity><initWithSet><In>");
        MyGlobalVars.connectionAPI(mContext);
        if(mFrom.equals("techSupport")){
        } else if(mFrom.equals("advancedSearch")) {  //ASUS 產品
            try {
                MyGlobalVars.Api.getHotProduct(ProductLevel2Id);
            } catch (Exception e) {
                Log.d("selderio","e_400 = "+e.toString());
                e.printStackTrace();
            }
            // Old detail views are cleared first so item 0's view is not stacked on top of earlier
            // content.
            mDetailView.removeAllViews();
            mDataObject.setDetailView(parentActivity, mDetailView, 0);
        }else if (mFrom.equals("search")) {  //Search

        }
        LogTool.printLog("myasus", "<MasterDetailActivity><initWithSet><Out>");
    }

    // 收集頁面元件
    private void findViews(){
        LogTool.printLog("myasus", "<MasterDetailActivity><findViews><In>");
        //初始化 dialog
        loadingDialog = new ProgressDialog(parentActivity);
        // Outside touches cannot dismiss it, so it stays until the load's UI step dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));

        //收集頁面元件
        if(mFrom.equals("techSupport"))
            mMasterView = (ListView)this.findViewById(R.id.masterview).findViewById(R.id.listWithGradient);
        else if(mFrom.equals("search")) {
            contorllerMasterView = (ExpandableListView) this.findViewById(R.id.masterview).findViewById(R.id.controller_ExpandableListView);
        }
        else
            contorllerMasterView = (ExpandableListView)this.findViewById(R.id.masterview).findViewById(R.id.controller_ExpandableListView);
        mDetailView = (LinearLayout)this.findViewById(R.id.detailView);

        LogTool.printLog("myasus", "<MasterDetailActivity><findViews><Out>");
    }
    //取得 bundle data
    private void getBundleData(){
        LogTool.printLog("myasus", "<MasterDetailActivity><getBundleData><In>");
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Used only by getHotProduct in advancedSearch mode.
        ProductLevel2Id= intent.getStringExtra("ProductLevel2Id");//取產品ProducID code
        // Bundle.getInt yields 0 for a missing key, so an absent "Tag" or "ItemLayoutID" reaches
        // MasterDetailData as 0.
        mTag = bundle.getInt("Tag");
        mItemLayoutID = bundle.getInt("ItemLayoutID");
        mSelectedBgColorResid = bundle.getInt("SelectedBgColor");
        LogTool.printLog("myasus", "<MasterDetailActivity><getBundleData><Out>");
    }
    /**
     * Runs on the worker thread; it leaves its results in controllerArray and controllerItemArray,
     * which setAdapter reads afterwards on the UI thread.
     */
    private void getFromApi() throws Exception{
        LogTool.printLog("myasus", "<MasterDetailActivity><getFromApi><In>");
        MyGlobalVars.connectionAPI(mContext);
        if(mFrom.equals("techSupport")){
            // The query's result is not stored in this class's fields; in this mode setAdapter
            // takes its rows from mDataObject.
            MyGlobalVars.Api.qryTechservByNURL("12",MyGlobalVars.loginData.get("LoginID"));
        }else if(mFrom.equals("advancedSearch")){//ASUS 產品
            // Both lists are taken by reference, so the adapter sees the same objects the globals
            // hold.
            controllerArray = MyGlobalVars.controllerGroupName;
            controllerItemArray = MyGlobalVars.controllerItem;
        }else if(mFrom.equals("serviceCenter")){
        }else{
            // Covers "search" and any other unlisted value.
            Log.d("selderio","getFromApi = "+controllerArray);
            HashMap <String,String> paramsMap ;
            searchKey=this.getIntent().getExtras().getString("searchKey");//取搜尋的key
            //API搜尋結果

            MyGlobalVars.search4Data = new ArrayList<ArrayList<HashMap<String, String>>>();
            MyGlobalVars.Api.getSearchResult(searchKey, "1","0");
            Log.d("selderio","getSearchResult_00000 = "+MyGlobalVars.search4Data);

            // This local shadows the field; one map with keys search1 to search3 carries the three
            // category labels, and it is copied into the field below.
            ArrayList<HashMap<String,String>> controllerArray = new ArrayList<HashMap<String,String>>();
            paramsMap = new HashMap <String,String>();
            paramsMap.put("search1", "News");
            paramsMap.put("search2", "Products");
            paramsMap.put("search3", "Home CIO Blog");
            controllerArray.add(paramsMap);

            this.controllerArray = controllerArray;
            this.controllerItemArray = MyGlobalVars.search4Data;
            Log.d("selderio","getFromApi_search = "+controllerArray);
        }
        LogTool.printLog("myasus", "<MasterDetailActivity><getFromApi><Out>");
    }

    //MasterView Adapter set
    private void setAdapter(){
        LogTool.printLog("myasus", "<MasterDetailActivity><setAdapter><In>");
        if(mFrom.equals("techSupport")) {
            listData = new ArrayList<HashMap<String, String>>();
            // The techSupport adapter reads its rows from mDataObject rather than from the fields
            // filled by getFromApi.
            adapter = new MyListAdapter(mContext, mDataObject.getListData(), mItemLayoutID, mSelectedBgColorResid);
            mMasterView.setAdapter(adapter);
        }else if (mFrom.equals("search")) {
            Log.d("selderio","search");
            // Unlike the branch below, search groups are not expanded here; they open only through
            // the group listener after their data is checked.
            searchAdapter = new SearchExpandableAdapter(this, controllerArray, controllerItemArray);
            //將 controlleradapter 輸出到 ExpandableListView
            contorllerMasterView.setAdapter(searchAdapter);
            Log.d("selderio","contorllerMasterView");
            contorllerMasterView.setItemsCanFocus(false);
            contorllerMasterView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        } else {
            expandableAdapter = new ProductsExpandableAdapter(this, controllerArray, controllerItemArray, null);
            //將 controlleradapter 輸出到 ExpandableListView
            contorllerMasterView.setAdapter(expandableAdapter);
            contorllerMasterView.setItemsCanFocus(false);
            contorllerMasterView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
            // Opens every group, for example groups 0, 1 and 2 when three group rows were loaded.
            for (int i = 0; i < controllerArray.size(); i++) {
                contorllerMasterView.expandGroup(i);
            }
        }
        LogTool.printLog("myasus", "<MasterDetailActivity><setAdapter><Out>");
    }

    private void setListener(){
        LogTool.printLog("myasus", "<MasterDetailActivity><setListener><In>");
        if(mFrom.equals("techSupport")) {
            //MasterView Listener
            Log.d("selderio","setOnItemClickListener_setting");
            getMasterView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Tapping the already selected row does nothing, so tapping row 2 twice
                    // rebuilds the detail pane only once.
                    if (adapter.getSelectedPosition() != position) {
                        mDetailView.removeAllViews();
                        adapter.setSelectedPosition(position);
                        mDataObject.setDetailView(mContext, mDetailView, position);
                    }
                }
            });
        }
        else if (mFrom.equals("search")) {
            //點選Group
            contorllerMasterView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                // Kept on the listener so the UI-thread runnable of the Products fetch can read
                // which group to expand.
                private int myGroupPosition;
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // An open group is simply collapsed; a closed one is checked or fetched before
                    // being opened.
                    if (contorllerMasterView.isGroupExpanded(groupPosition)) {
                        contorllerMasterView.collapseGroup(groupPosition);
                    }
                    else
                    {
                        // Reset so that child clicks work again after an earlier failed fetch.
                        apiStatus=true;
                        // News results come from the initial load, so no new call is made; an
                        // empty list shows an alert instead of expanding.
                        if(groupPosition==0){
                            myGroupPosition=groupPosition;
                            Log.d("QS2","groupPosition0 = "+String.valueOf(MyGlobalVars.search4Data.get(0)));
                            if (MyGlobalVars.search4Data.get(0).size() == 0) {
                                new AlertDialog.Builder(parentActivity).setMessage("News 找不到符合關鍵字的內容，請點其他分類結果。")
                                        .setPositiveButton(getResources()
                                                .getString(R.string.check), null).show();
                            }else {
                                contorllerMasterView.expandGroup(myGroupPosition);
                                contorllerMasterView.smoothScrollToPosition(myGroupPosition);
                            }

                        }else if(groupPosition==1){

                            myGroupPosition=groupPosition;

                            // A new dialog is made for each Products fetch and shown before the
                            // worker starts.
                            loadingIcon = new ProgressDialog(parentActivity);
                            loadingIcon.setCanceledOnTouchOutside(false);
                            loadingIcon.setMessage(mContext.getResources().getString(R.string.loading));

                            Thread DataThread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                                // Differs from the initial load's call only in the
                                                // last argument; a failure marks apiStatus false,
                                                // which blocks childClick.
                                                MyGlobalVars.Api.getSearchResult(searchKey, "1","1");
                                            }
                                        catch (Exception e)
                                            {
                                                apiStatus=false;
                                                Log.d("selderio","loadingIcon = "+String.valueOf(apiStatus));
                                                e.printStackTrace();
                                            }
                                    runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("selderio","groupPosition1111 = "+String.valueOf(MyGlobalVars.search4Data.get(1)));
                                        Log.d("selderio","groupPosition = "+String.valueOf(apiStatus));
                                        // The adapter is rebuilt so the freshly fetched Products
                                        // rows are shown before the group is expanded.
                                        setAdapter();
                                        if (MyGlobalVars.search4Data.get(1).size() == 0)
                                        {
                                            new AlertDialog.Builder(parentActivity).setMessage("Products 找不到符合關鍵字的內容，請點其他分類結果。")
                                                    .setPositiveButton(getResources()
                                                            .getString(R.string.check), null).show();
                                        } else {
                                            contorllerMasterView.expandGroup(myGroupPosition);
                                            contorllerMasterView.smoothScrollToPosition(myGroupPosition);
                                        }
                                     }
                                    });
                                    loadingIcon.dismiss();
                                }
                            });
                            Log.d("selderio","loadingIcon1111 = "+String.valueOf(apiStatus));
                            loadingIcon.show();
                            DataThread.start();

                        }else if(groupPosition == 2){
                            // The third category is fetched synchronously on the UI thread, with
                            // the search key under "st".
                            HashMap<String, String> _Params = new HashMap<String, String>();
                            _Params.put("st", searchKey);
                            try {
                                // Reset before the call so entries from an earlier category fetch
                                // are not mistaken for this result.
                                MyGlobalVars.categoryData = new ArrayList<HashMap<String, String>>();
                                MyGlobalVars.Api.getHomeCIO(_Params);
                                homeciosearchData = MyGlobalVars.categoryData;

                                // search4Data needs at least three entries here; otherwise set
                                // throws, and the catch below turns that into apiStatus false.
                                MyGlobalVars.search4Data.set(2, homeciosearchData);
                                Log.d("selderio","getSearchResult2_2 = "+ MyGlobalVars.search4Data);

                                setAdapter();
                            } catch (Exception e) {
                                apiStatus=false;
                                e.printStackTrace();
                            }
                            // The group opens only when its list has entries; an empty list shows
                            // an alert instead.
                            if (MyGlobalVars.search4Data.get(2).size() != 0) {
                                contorllerMasterView.expandGroup(groupPosition);
                                contorllerMasterView.smoothScrollToPosition(groupPosition);
                            }
                            else {
                                new AlertDialog.Builder(parentActivity).setMessage("HomeCIO Blog 找不到符合關鍵字的內容，請點其他分類結果。")
                                        .setPositiveButton(mContext.getResources()
                                                .getString(R.string.check), null).show();
                            }

                        }

                    }
                    // Returning true consumes the click, so the list never expands or collapses on
                    // its own and this listener alone decides.
                    return true;
                }
            });

            //點選Child
            contorllerMasterView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick (ExpandableListView parent, View v,
                                             int groupPosition, int childPosition, long id) {

                    // Child selection is delegated to childClick, which initWithSearch also uses
                    // for the first child.
                    childClick(groupPosition, childPosition);
                    Log.d("QS2","getCount = "+String.valueOf(parent.getCount()));
                    return false;

                }
            });

        } else {
            // In the other modes a group click only opens a group and never closes one, so every
            // group stays open after setAdapter expands it.
            contorllerMasterView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (!contorllerMasterView.isGroupExpanded(groupPosition)) {
                        contorllerMasterView.expandGroup(groupPosition);
                        contorllerMasterView.smoothScrollToPosition(groupPosition);
                    }
                    return true;
                }
            });
        }
        LogTool.printLog("myasus", "<MasterDetailActivity><setListener><Out>");
    }

    /**
     * Rebuilds the detail pane for one child using the parent activity as context, for example (1,
     * 3) shows the fourth entry of the Products group; it is skipped while apiStatus is false.
     */
    public void childClick(int groupPosition, int childPosition)
    {

        LogTool.printLog("myasus", "<MasterDetailActivity><childClick><In>");
        if (apiStatus==true) {
            mDetailView.removeAllViews();
            mDataObject.setDetailView(parentActivity, mDetailView, groupPosition, childPosition);
        }
        LogTool.printLog("myasus", "<MasterDetailActivity><childClick><Out>");
    }


    /**
     * Back is consumed on key down so the default finish never runs; the key-up handler forwards
     * it to the tab parent instead.
     */
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only "search" routes to TabSearchActivity; every other mode, including
            // "techSupport", routes to TabProductActivity.
            if(mFrom.equals("search")) {
                TabSearchActivity parentActivity = (TabSearchActivity) this.getParent();
                parentActivity.onBackPressed();
            }
            else {
                TabProductActivity parentActivity = (TabProductActivity) this.getParent();
                parentActivity.onBackPressed();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    public ListView getMasterView() {
        return mMasterView;
    }
    public void setMasterView(ListView mMasterView) {
        this.mMasterView = mMasterView;
    }

    public ExpandableListView getControllerMasterView() {
        return contorllerMasterView;
    }
    /**
     * Only swaps the reference; adapter and listeners are not moved to the new view.
     */
    public void setControllerMasterView(ExpandableListView productsMasterView) {
        this.contorllerMasterView = productsMasterView;
    }

    public LinearLayout getDetailView() {
        return mDetailView;
    }
    public void setDetailView(LinearLayout mDetailView) {
        this.mDetailView = mDetailView;
    }

    public int getTag() {
        return mTag;
    }
    /**
     * mDataObject received the tag at construction, so changing it afterward does not affect the
     * detail views.
     */
    public void setTag(int mTag) {
        this.mTag = mTag;
    }

    public int getItemLayoutID() {
        return mItemLayoutID;
    }
    public void setItemLayoutID(int mItemLayoutID) {
        this.mItemLayoutID = mItemLayoutID;
    }

}
