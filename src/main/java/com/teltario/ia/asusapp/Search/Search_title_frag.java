/*
 * A search-results fragment for one of three categories, chosen by the "pos" argument and queried
 * with the "searchkey" argument. When a connection is available, init either fetches a page on a
 * background thread or reuses results already held in MyGlobalVars.search4Data, and setListener
 * watches the scroll view to call loadNewData when the user drags to the bottom. loadAPI and the
 * helpers returnIndex and setIndex share the per-category search_index and cate_full arrays.
 * Fetched results live in global lists, so they outlive this fragment, and onDestroy interrupts
 * any worker thread still running.
 */
package com.teltario.ia.asusapp.Search;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class Search_title_frag extends Fragment {
    int Click_number;
    int List_number;
    /**
     * Holds the bundle built by setbundle; onCreateView reads its own local bundle from
     * getArguments instead.
     */
    Bundle args;
    /**
     * Indexed by selection in getApiData and sent as the "pg" value.
     */
    private String[] search_count;
    private View footerView;
    private LinearLayout Searchtitle;
    /**
     * getApiData replaces this with the global HomeCIO list for the current selection, sharing
     * that list object.
     */
    private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
    /**
     * Category index from the "pos" argument; it indexes search_index, cate_full and search4Data,
     * so only 0 to 2 are valid.
     */
    private int selection;
    /**
     * Worker started by init and interrupted in onDestroy.
     */
    private Thread DataThread;
    private ProgressDialog loadingDialog;
    private TextView footer_message;
    private TabGroupActivity parentActivity;

    private String _Searchkey;

    /**
     * True when the last move increased scrollY, false when it decreased; unchanged when scrollY
     * did not move.
     */
    private boolean drag_down;

    /**
     * scrollY seen at the last ACTION_MOVE, compared on ACTION_UP to tell whether scrolling has
     * settled.
     */
    private int release_point = 0;

    private RelativeLayout update_layout;

    private CheckInternet checkInternet;

    private ProgressBar pb;

    private Context mContext;

    /**
     * Next request value per category: slots 0 and 1 hold page numbers starting at 1, slot 2 holds
     * a count starting at 10 and stepping by 10.
     */
    private int[] search_index = new int[3];

    /**
     * Per-category flag; a true entry stops the touch listener from calling loadNewData.
     */
    private boolean[] cate_full = new boolean[3];

    private int pos;
    private ScrollView searchScrollview;

    private boolean isLoading = false;
    /**
     * Result sizes before and after a fetch in loadAPI; the index advances only when the size
     * grew.
     */
    int pre_size;
    int after_size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("myasus", "<Search_title_frag><onCreate><In>");
        super.onCreate(savedInstanceState);

        Log.d("myasus", "<Search_title_frag><onCreate><Out>");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("myasus", "<Search_title_frag><onCreateView><In>");
        mContext = getActivity();
        Log.d("ysc", "search frag oncreate");
        View v = inflater.inflate(R.layout.homecio_title_frag, container, false);
        // getArguments must be non-null, because getInt and getString are called on it directly.
        Bundle args = this.getArguments();

        selection = args.getInt("pos");
        _Searchkey = args.getString("searchkey");

        TextView title = (TextView)v.findViewById(R.id.homecio_title);
        title.setText(args.getString("title"));

        // The hosting activity's parent must be a TabGroupActivity, or this cast throws
        // ClassCastException.
        parentActivity = (TabGroupActivity) this.getActivity().getParent();

        findview(v);

        checkInternet = new CheckInternet(mContext);
        // When offline, the view returns without init or setListener, so nothing is fetched and no
        // scroll listener is attached.
        if (!checkInternet.checkInternetConnection()) {

            Log.d("myasus", "<Search_title_frag><onCreateView><Out>");
            Log.d("myasus", "<Search_title_frag><onCreateView><Return1>");

            return v;
        }

        init();
        setListener();

        Log.d("myasus", "<Search_title_frag><onCreateView><Out>");
        Log.d("myasus", "<Search_title_frag><onCreateView><Return0>");
        return v;
    }


    public void onResume() {
        super.onResume();

        // Sets the shared menu flags for this screen (search and setting to 1, the rest to 0);
        // invalidateOptionsMenu then has Android rebuild the menu from them.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;

        MyGlobalVars.mMain.invalidateOptionsMenu();

        MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_search_result));


    }

    private void findview(View v) {

    }

    private void init() {

        Log.d("myasus", "<Search_title_frag><init><In>");
        // Reset so every category can load again when the view is recreated.
        for (int i = 0; i < 3; i++) {
            cate_full[i] = false;
        }
        Log.d("ysc", "init");

        search_index[0] = 1;
        search_index[1] = 1;
        search_index[2] = 10;

        try {
            // Fetch when there is no cached data for this category. The short-circuit keeps
            // get(selection) from running on an empty outer list.
            if (MyGlobalVars.search4Data.isEmpty()||MyGlobalVars.search4Data.get(selection).size()==0) {
                DataThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("myasus", "<Search_title_frag><init><DataThread><Runnable><run><In>");
                        try {
                            loadAPI();
                            // Checks the flag set by onDestroy so a destroyed fragment does not
                            // post UI work after the fetch.
                            if (DataThread.isInterrupted()) {
                                Log.d("ysc", "search init interrupt");
                                return;
                            }

                            // Views may only be touched on the UI thread, so dismissing the dialog
                            // and adding views are posted there.
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                    addview();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d("myasus", "<Search_title_frag><init><DataThread><Runnable><run><Out>");
                    }
                });
                DataThread.start();
                loadingDialog.show();
            } else {
                // Cached results exist: continue paging after the pages already loaded
                search_index[selection] = MyGlobalVars.search4Data.get(selection).size()/10 + 1;
                if (selection == 2) {
                    search_index[selection] *= 10;
                }
                addview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myasus", "<Search_title_frag><init><Exception><" + e.toString() + "><" + e.getMessage() + ">");
        }
        Log.d("myasus", "<Search_title_frag><init><Out>");
    }

    private void setListener() {

        Log.d("myasus", "<Search_title_frag><setListener><In>");
        searchScrollview.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the drag direction on each move by comparing scrollY with the last
                // recorded value.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (searchScrollview.getScrollY() - release_point > 0)
                        drag_down = true;
                    else if(searchScrollview.getScrollY() - release_point < 0)
                        drag_down = false;

                    release_point = searchScrollview.getScrollY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Remaining distance below the viewport. For example, content 1500, viewport
                    // 800 and scrollY 700 give 0, which means the view is at the bottom.
                    int down = Searchtitle.getMeasuredHeight() - (searchScrollview.getHeight() + searchScrollview.getScrollY());
                    // Acts only when scrollY has not changed since the last move event, then
                    // requires a downward drag, a category that is not full, no load in progress
                    // and the bottom reached.
                    if (release_point == searchScrollview.getScrollY()) {
                        if (drag_down && !cate_full[selection] && !isLoading) {
                            if (down == 0) {
                                Log.d("ysc", "search title load");
                                loadNewData();
                            }
                        }
                    }
                }
                // Returning false leaves the event to the ScrollView, so normal scrolling still
                // works.
                return false;
            }
        });
        Log.d("myasus", "<Search_title_frag><setListener><Out>");
    }

    private void loadNewData() {}

    private void loadAPI() {

        Log.d("myasus", "<Search_title_frag><loadAPI><In>");
        Log.d("ysc", "current selection ="+selection);

        // pre_size is 0 when either the outer list or this category's list is empty.
        if(MyGlobalVars.search4Data.isEmpty()){
            pre_size = 0;
        }else {
            if (MyGlobalVars.search4Data.get(selection).isEmpty()) {
                pre_size = 0;
            } else {
                pre_size = MyGlobalVars.search4Data.get(selection).size();
            }
        }

        try {
            switch (selection){
                case 0:
                    // The current page from search_index goes as a string. If search4Data has no
                    // slot 0, the following get throws and the catch below logs it.
                    MyGlobalVars.Api.getSearchResult(_Searchkey, returnIndex("0"), "0");
                    after_size = MyGlobalVars.search4Data.get(0).size();
                    // Advancing only on growth means an empty or failed page is requested again
                    // with the same index next time.
                    if(after_size>pre_size) {
                        setIndex("0");
                    }
                    break;
                case 1:
                    MyGlobalVars.Api.getSearchResult(_Searchkey, returnIndex("1"), "1");
                    after_size = MyGlobalVars.search4Data.get(1).size();
                    if(after_size>pre_size) {
                        setIndex("1");
                    }
                    break;
                case 2:
                    HashMap<String, String> _Params = new HashMap<String, String>();
                    _Params.put("st", _Searchkey);
                    _Params.put("n", returnIndex("2"));
                    // A fresh list is installed before the call, and its size afterwards is taken
                    // as the result. Slot 2 is replaced rather than appended to, and set needs
                    // search4Data to already hold at least three entries.
                    MyGlobalVars.categoryData = new ArrayList<HashMap<String, String>>();
                    MyGlobalVars.Api.getHomeCIO(_Params);
                    after_size = MyGlobalVars.categoryData.size();
                    MyGlobalVars.search4Data.set(2,MyGlobalVars.categoryData);
                    if(after_size>pre_size) {
                        setIndex("2");
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d("myasus", "<Search_title_frag><loadAPI><Exception><" + e.toString() + "><" + e.getMessage() + ">");
            e.printStackTrace();
        }

        Log.d("ysc", "pre_size ="+pre_size);
        Log.d("ysc", "after_size ="+after_size);
        Log.d("myasus", "<Search_title_frag><loadAPI><Out>");
    }

    private String returnIndex(String type){
        Log.d("myasus", "<Search_title_frag><returnIndex><In>");
        // Parses "0" to "2"; other text throws NumberFormatException, and other numbers throw
        // ArrayIndexOutOfBoundsException. Example: "2" with search_index[2] = 10 returns "10".
        int index = Integer.valueOf(type);
        String get_index;
        get_index =Integer.toString(search_index[index]);
        Log.d("myasus", "<Search_title_frag><returnIndex><Out>");
        Log.d("myasus", "<Search_title_frag><returnIndex><Return>");
        return get_index;
    }
    private void setIndex(String type){
        Log.d("myasus", "<Search_title_frag><setIndex><In>");
        int index = Integer.valueOf(type);
        // Categories 0 and 1 step by one page and category 2 by 10; any other index is left
        // unchanged.
        switch (index){
            case 0:
                search_index[index]++;
                break;
            case 1:
                search_index[index]++;
                break;
            case 2:
                search_index[index] += 10;
                break;
        }
        Log.d("myasus", "<Search_title_frag><setIndex><Out>");
    }

    private void getApiData(int item) {
        Log.d("myasus", "<Search_title_frag><getApiData><In>");
        Log.d("JSP", "item = "+Integer.toString(item));
        Log.d("JSP", "search_count[selection] = " + search_count[selection]);
        HashMap<String, String> _Params = new HashMap<String, String>();

        // Item 0 sends "pg" and "n", and item 1 sends "n" and "cid" from the login data. Any
        // higher item sends "pg", "n" and the category id at item - 2, so item 3 uses
        // homeCIOcategoryData entry 1.
        if (item == 0) {
            _Params.put("pg", search_count[selection]);
            _Params.put("n", "10");
        } else if (item == 1) {
            _Params.put("n", "10");
            _Params.put("cid", MyGlobalVars.loginData.get("Cus_id"));
        } else {
            _Params.put("pg", search_count[selection]);
            _Params.put("cat", MyGlobalVars.homeCIOcategoryData.get(item - 2).get("id"));
            _Params.put("n", "10");
        }

        try {
            MyGlobalVars.Api.getHomeCIOByIndex(_Params, selection);
        } catch (Exception e) {
            Log.d("myasus", "<Search_title_frag><getApiData><Exception><" + e.toString() + "><" + e.getMessage() + ">");
            e.printStackTrace();
            // On failure, listViewData keeps its previous list.
            return;
        }

        listViewData = MyGlobalVars.HomeCIO.get(selection);

        Log.d("myasus", "<Search_title_frag><getApiData><Out>");
    }

    private void addview(){}

    private void IntentToActivity(Class<?> cls, String page, String string, String productHashedId, String toView) {

        Log.d("myasus", "<Search_title_frag><IntentToActivity><In>");
        Intent intent = new Intent();
        Log.d("ysc", "b4 setClass");
        intent.setClass(parentActivity, cls);

        intent.putExtra("from", page);
        intent.putExtra("BlockImg", string);
        intent.putExtra("toView", toView);
        intent.putExtra("productHashedId", productHashedId);
        Log.d("ysc", "b4 startChildActivity");
        // The child activity is keyed by Class.toString(), for example "class " followed by the
        // full class name.
        parentActivity.startChildActivity(cls.toString(), intent);

        Log.d("myasus", "<Search_title_frag><IntentToActivity><Out>");
    }

    private String getLevel(String LevelNumber){
        Log.d("myasus", "<Search_title_frag><getLevel><In>");
        int intValue=Integer.valueOf(LevelNumber);
        String Level;
        // Values of 1 or less, including 0 and negatives, take the first string, 2 takes the
        // second, and 3 or more take the third. Non-numeric input throws NumberFormatException.
        if(intValue<=1)
            Level="\ufffd\u9074\ufffd\u5699\u8e1d\u856d\u5699\u8ce3\u649e";
        else if(intValue<=2)
            Level="\ufffd\uecc7\ufffd\u5699\u8e1d\u856d\u5699\u8ce3\u649e";
        else
            Level="\ufffd\uf07e\u6b7b\u5699\u8e1d\u856d\u5699\u8ce3\u649e";
        Log.d("myasus", "<Search_title_frag><getLevel><Out>");
        Log.d("myasus", "<Search_title_frag><getLevel><Return>");
        return Level;
    }

    private void setbundle(int i, int j) {

        Log.d("myasus", "<Search_title_frag><setbundle><In>");
        // Each call replaces the args field with a new bundle holding only these two entries.
        args = new Bundle();
        args.putInt("List_Item", i);
        args.putInt("Click_Item", j);
        Log.d("myasus", "<Search_title_frag><setbundle><Out>");
    }

    private int DPtoPX(int dp) {

        Log.d("myasus", "<Search_title_frag><DPtoPX><In>");
        int dpi = (int) MyGlobalVars.dpi;
        // Standard dp-to-pixel scaling with integer truncation. For example, 10 dp at 480 dpi
        // gives 30 px, and 3 dp at 240 dpi gives 720/160 = 4 px.
        int px = dp * dpi / 160;

        Log.d("myasus", "<Search_title_frag><DPtoPX><Out>");
        Log.d("myasus", "<Search_title_frag><DPtoPX><Return>");
        return px;
    }




    public void onDestroy(){

        Log.d("myasus", "<Search_title_frag><onDestroy><In>");
        super.onDestroy();

        // The worker checks this interrupt flag after loadAPI returns and then skips its UI
        // update.
        if(DataThread!=null)
            DataThread.interrupt();
        Log.d("myasus", "<Search_title_frag><onDestroy><Out>");
    }

}
