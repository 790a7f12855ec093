/*
 * Lists the logged-in user's support inquiries and opens one in a detail fragment when it is
 * tapped. The list reads the shared MyGlobalVars.techData. When that list is empty, a worker
 * thread fills it through the API while a loading dialog shows. The result is then bound on the UI
 * thread, or, if the list is still empty, reported in a dialog whose button pops the back stack. A
 * tap starts a second worker thread that fetches the item's detail into
 * MyGlobalVars.techRightTextData, then replaces this fragment with InquiryHistoryFragment2 on the
 * back stack.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class InquiryHistoryFragment1 extends Fragment {

    /**
     * The activity that hosts this fragment's activity, set in findView; used as the context and
     * for runOnUiThread.
     */
    private TabGroupActivity parentActivity;
    private ListView lv;

    private newsAdapter adapter;
    private Tracker tracker;
    private LoadingProgressDialog loadingDialog;
    /**
     * Built in findView and passed as the positive button of the empty-list dialog.
     */
    private DialogInterface.OnClickListener checkClick;
    /**
     * Written on the loader thread and read on the UI thread, hence volatile; it picks the message
     * of the empty-list dialog.
     */
    private volatile boolean loadFailed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("myasus","<InquiryHistoryFragment1><onCreate><In>");
        tracker = EasyTracker.getInstance(this.getActivity());
        Log.d("myasus","<InquiryHistoryFragment1><onCreate><Out>");
    }
    public void onResume() {
        super.onResume();
        Log.d("myasus", "<InquiryHistoryFragment1><onResume><In>");

        // Flags read by the main activity when it rebuilds its options menu: 1 shows an item and 0
        // hides it, so only search and setting stay visible here.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
        // Forces the menu to be rebuilt with the flags just set.
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(this.getActivity().getParent().getResources().getString(R.string.record));


        // Sent on every resume, so coming back from the detail page counts as another event.
        tracker.send(MapBuilder
                .createEvent("UI_action",     // Event category (required)
                        "Button_press",  // Event action (required)
                        "MainPage/SupportQuery" + "/" + "InquiryHistory", // Event label
                        null)            // Event value
                .build());

        Log.d("myasus", "<InquiryHistoryFragment1><onResume><Out>");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("myasus","<InquiryHistoryFragment1><onCreateView><In>");
        View v = inflater.inflate(R.layout.inquiry_history_frag1, container, false);
        // findView must run first, since it creates the loading dialog, parentActivity, the list
        // and checkClick used below.
        findView(v);

        // Data loaded on an earlier visit is reused without a new request; only an empty list
        // triggers a fetch.
        if(MyGlobalVars.techData.size()==0){
            loadingDialog.show();

            // The network call runs off the UI thread, and view updates are posted back through
            // runOnUiThread.
            Thread DataThread = new Thread(new Runnable() {

                @Override
                public void run() {
                     {
                        if(MyGlobalVars.techData.size()==0 || MyGlobalVars.techData == null) {
                            getFromApi();
                        }

                        // Results are posted only while the fragment is still attached to an
                        // activity.
                        if(isAdded()){
                            parentActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    // An empty list after the fetch means "no records", or a failed
                                    // request when getFromApi marked it in loadFailed.
                                    // The dialog's button leaves this page.
                                    if (MyGlobalVars.techData.size() == 0) {
                                        AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
                                        String message = parentActivity.getResources().getString(loadFailed ? R.string.check_connection : R.string.no_record);
                                        String check = parentActivity.getResources().getString(R.string.check);
                                        msgBox.setMessage(message)
                                                .setPositiveButton(check, checkClick).show();
                                    } else {
                                        // The adapter keeps the same list object, so it shows
                                        // techData as the API call left it.
                                        adapter = new newsAdapter(parentActivity, MyGlobalVars.techData);
                                        lv.setAdapter(adapter);
                                    }
                                }
                            });

                        }

                    }
                }
            });
            DataThread.start();
        }
        else{
            // Cached path: the list is bound at once, with no loading dialog.
            adapter = new newsAdapter(parentActivity, MyGlobalVars.techData);
            lv.setAdapter(adapter);
        }

        Log.d("myasus","<InquiryHistoryFragment1><onCreateView><Return>");
        return v;
    }
    /**
     * Keeps the text before the first space and turns hyphens into dots, e.g. "a-b-c x" gives
     * "a.b.c"; a string with no space is converted whole.
     */
    private String parseTime(String ori){
        Log.d("myasus","<InquiryHistoryFragment1><parseTime><In>");
        String tmp[] = ori.split(" ");
        Log.d("myasus","<InquiryHistoryFragment1><parseTime><Out>");
        return tmp[0].replaceAll("-",".");
    }
    /**
     * Exceptions are reported to analytics and logged, not rethrown. A failed request, or one that
     * throws, sets loadFailed; the caller judges the rest by the size of techData.
     */
    private void getFromApi() {
        Log.d("myasus","<InquiryHistoryFragment1><getFromApi><In>");
        try{
            // loadFailed is true when the call returns false; being volatile, the value written on
            // this worker thread is seen by the UI-thread callback.
            loadFailed = !MyGlobalVars.Api.qryTechservByNURL("6",MyGlobalVars.loginData.get("LoginID"));
        }catch(Exception e){
            loadFailed = true;
            EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
            // The analytics exception hit is marked non-fatal (false) and described from the
            // thread name and the exception.
            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null)
                            .getDescription(Thread.currentThread().getName(), e), false).build()
            );
            Log.d("myasus","<InquiryHistoryFragment1><getFromApi><Exception><Exception><" + e.toString() + ">");
            e.printStackTrace();
        }
        Log.d("myasus","<InquiryHistoryFragment1><getFromApi><Out>");
    }

    private void findView(View v){
        Log.d("myasus","<InquiryHistoryFragment1><findView><In>");

        // Assigned before anything else here, because the dialog and the listeners all use it.
        parentActivity = (TabGroupActivity)getActivity().getParent();

        loadingDialog = new LoadingProgressDialog(parentActivity);
        // Touching outside does not close the dialog, so it stays until a worker thread's callback
        // dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(parentActivity.getResources().getString(R.string.loading));

        lv= (ListView) v.findViewById(R.id.history_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                loadingDialog.show();

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Fills techRightTextData with the detail of the tapped inquiry,
                            // looked up by its id and the login id.
                            MyGlobalVars.Api.qryTechservByID(MyGlobalVars.techData.get(arg2).get("id"),MyGlobalVars.loginData.get("LoginID"));
                        }
                        catch(Exception e){
                            EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
                            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null)
                                            .getDescription(Thread.currentThread().getName(), e), false).build()
                            );
                            e.printStackTrace();
                        }

                        // Posted even when the request throws an exception, so the dialog is
                        // dismissed either way; the detail then shows whatever techRightTextData
                        // holds.
                        parentActivity.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                if(isAdded()) {
                                    Bundle args = new Bundle();
                                    // The id and subject come from the list row, prefixed with
                                    // their labels; only the content comes from the detail
                                    // request.
                                    args.putString("id", parentActivity.getResources().getString(R.string.tech_1) + " : " + MyGlobalVars.techData.get(arg2).get("id"));
                                    args.putString("subject", parentActivity.getResources().getString(R.string.tech_2) + MyGlobalVars.techData.get(arg2).get("subject"));
                                    // The detail content is read from entry 0 of
                                    // techRightTextData, populated by the qryTechservByID call
                                    // above; an empty reply gives an empty content.
                                    args.putString("content", MyGlobalVars.techRightTextData.isEmpty() ? "" : MyGlobalVars.techRightTextData.get(0).get("Content"));
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    InquiryHistoryFragment2 history2 = new InquiryHistoryFragment2();
                                    history2.setArguments(args);
                                    // The new page slides in and this one slides out; on back the
                                    // list reappears with no animation (0) while the detail slides
                                    // out.
                                    ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out, 0, R.anim.fragment_slide_out_back);
                                    ft.replace(R.id.inquiry_frag,history2);
                                    // Adding the transaction to the back stack lets back, or
                                    // popBackStack, return to this list.
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                                else{
                                    Log.d("JSP","NOT ADDED");
                                }
                            }

                        });
                    }
                };
                thread.start();

            }
        });

        // Used by the empty-list dialog: popping the back stack leaves this page, and nothing
        // happens if the fragment is no longer attached.
        checkClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isAdded()) {
                    FragmentManager mFragmentManager = getActivity().getFragmentManager();
                    mFragmentManager.popBackStack();


                }
            }
        };

        Log.d("myasus","<InquiryHistoryFragment1><findView><Out>");
    }

    /**
     * Adapter over the list passed to its constructor; each row shows the subject and the date
     * part of indate.
     */
    public class newsAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<HashMap<String, String>> listViewData;


        public newsAdapter(Context context, ArrayList<HashMap<String, String>> data) {

            mContext = context;
            listViewData = data;
        }

        @Override
        public int getCount() {
            return listViewData.size();
        }

        @Override
        public Object getItem(int position) {

            // Position serves as both the item and its id; the click handler uses the position to
            // index techData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            RelativeLayout list_layout;
            TextView title, date;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: the holder caches the child views on first inflate and is read back
            // from the tag afterwards.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_cio_title, null);
                holder.list_layout = (RelativeLayout) convertView.findViewById(R.id.phone_home_cio_layout);
                holder.title = (TextView) convertView.findViewById(R.id.phone_home_cio_title);
                holder.date = (TextView) convertView.findViewById(R.id.phone_home_cio_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Estimate how many lines the subject needs to pick the row height
            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            // Converts 18 dp to pixels with dpi/160, e.g. 36 px at dpi 320, so the measured width
            // matches the row's text.
            textPaint.setTextSize((float)(18*MyGlobalVars.dpi/160.0));
            textPaint.getTextBounds(listViewData.get(position).get("subject"), 0, listViewData.get(position).get("subject").length(), bounds);

            int pading = (int)(26*MyGlobalVars.dpi/160.0);
            int fix = 15;

            // Estimated line count is the text width divided by the usable row width, plus one.
            // With screenWidth 720 and dpi 320, padding is 52 and the usable width 653, so a 900
            // px subject gives 900/653+1 = 2.
            int count = bounds.width() / (MyGlobalVars.screenWidth-pading-fix) +1;

            // A one-line subject gets a fixed row of 60 dp with no padding.
            if(count==1){
                RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp0.addRule(RelativeLayout.CENTER_VERTICAL);

                holder.list_layout.setPadding(0,0,0,0);
                holder.list_layout.setLayoutParams(lp0);

                convertView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, (int)(60*(MyGlobalVars.dpi/160.0))));

            }
            else if( count > 1){
                RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp0.addRule(RelativeLayout.CENTER_VERTICAL);

                holder.list_layout.setPadding(0,(int)(13*MyGlobalVars.dpi/160.0),0,(int)(13*MyGlobalVars.dpi/160.0));
                holder.list_layout.setLayoutParams(lp0);

                convertView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }

            holder.title.setText(listViewData.get(position).get("subject"));
            // indate is shown as its date part only, through parseTime.
            holder.date.setText(parseTime(listViewData.get(position).get("indate")));
            return convertView;
        }

    }


}
