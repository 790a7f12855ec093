/*
 * Shows the quick-service FAQ categories as a grid of thumbnails and names inside a tab group, and
 * opens FAQDetailActivity for the one the user taps. onCreate sets the layout, builds the grid and
 * dialog in findView, then calls loadApi, which shows the dialog and starts DataThread to fetch
 * categories through MyGlobalVars.Api. The thread passes the result to the UI thread, which
 * appends it to titleList, the same list the adapter reads, and refreshes the grid. onResume sets
 * up the shared action bar and drawer on MyGlobalVars.mMain for this screen, and onDestroy clears
 * the adapter's image cache.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.FAQ;

import androidx.drawerlayout.widget.DrawerLayout;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FAQTitleActivity extends TabGroupChildActivity {

    private Context mContext;
    private TabGroupActivity parentActivity;
    private ArrayList<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();
    private faqTitleAdapter adapter;
    private LoadingProgressDialog loadingDialog;

    private final String className = FAQTitleActivity.class.getSimpleName();

    private Thread DataThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // A fetch error leaves this list empty, but the UI step still runs, so the dialog is
            // dismissed and the grid simply stays empty.
            final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
            try {

                loaded.addAll(MyGlobalVars.Api.getQuickService());

            } catch (Exception e) {
                e.printStackTrace();
                LogTool.FunctionException(className, "DataThread", e);
            }
            // The UI update is skipped once the activity is finishing, so a late reply does not
            // touch a closing screen.
            if (!isFinishing()) {
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleList.addAll(loaded);
                        adapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    });

    protected void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        ((MyGlobalVars)getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
        setContentView(R.layout.faq_title);
        mContext = this;
        // getParent is the TabGroupActivity that hosts this child; the dialog and child navigation
        // both go through it, and the cast throws if the host is some other type.
        parentActivity = (TabGroupActivity)this.getParent();
        // findView must come before loadApi: loadApi shows the dialog, and the thread's UI step
        // uses the adapter, and findView creates both.
        findView();
        loadApi(); // request API Data
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    public void onResume(){
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();
        // All action-bar buttons are hidden first. The search and setting entries are then flagged
        // with 1, and invalidateOptionsMenu rebuilds the menu from those flags. This runs on every
        // resume, not only on create.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_faq));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // The drawer toggle icon is turned off and the drawer is locked closed. Both are set on
        // the shared main activity, so they are reapplied each time this screen resumes.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    public void onStart(){
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
        ((MyGlobalVars)getApplicationContext()).setGATrack("QuickService");
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
    }

    public void onStop(){
        LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.Out);
        super.onStop();
    }

    public void onDestroy(){
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // The null check covers a destroy that happens before findView has created the adapter.
        if(adapter != null)
            adapter.imageLoader.clearCache();
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    /**
     * 1.find the layout's Views
     */
    private void findView() {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        GridView gv = (GridView) findViewById(R.id.faq_title_gv);
        adapter = new faqTitleAdapter(mContext, titleList);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(gv_listener);
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    /**
     * 2.request API Data
     */
    private void loadApi(){
        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.In);
        loadingDialog.show();
        // DataThread is a single Thread object and can start only once, so this runs one time per
        // activity instance.
        DataThread.start();
        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.Out);
    }

    /**
     * 3.after click item move to detail page
     */
    private AdapterView.OnItemClickListener gv_listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogTool.FunctionInAndOut(className, "gv_listener", LogTool.InAndOut.In);
            Intent intent = new Intent(parentActivity, FAQDetailActivity.class);
            // Every tap passes "Name". A row with a non-empty "level" also passes that level and
            // its "faq_search_keyword" and sends a tracker event; any other row, including one
            // whose level is "", passes its "URL" instead.
            String Name = titleList.get(position).get("Name");
            intent.putExtra("Name", Name);
            String level = titleList.get(position).get("level");
            if(level!=null&&!level.isEmpty()) {
                String searchKey = titleList.get(position).get("faq_search_keyword");
                ((MyGlobalVars)getApplicationContext()).sendEventTracker("Mainpage/QuickService/"+searchKey);
                intent.putExtra("level", level);
                intent.putExtra("searchKey", searchKey);
            }else{
                String url = titleList.get(position).get("URL");
                intent.putExtra("URL", url);
            }

            // The first argument is the class's toString text, which begins with "class " followed
            // by the full class name, not just the simple name.
            parentActivity.startChildActivity(FAQDetailActivity.class.toString(), intent);
            LogTool.FunctionInAndOut(className, "gv_listener", LogTool.InAndOut.Out);
        }
    };

    /**
     * 4.GridViewAdapter
     *
     */
    private class faqTitleAdapter extends BaseAdapter {
        private final String className = faqTitleAdapter.class.getSimpleName();

        private Context mContext;
        /**
         * The empty initial list is replaced in the constructor by the activity's titleList, so
         * despite the same field name this adapter and the activity share one list.
         */
        private ArrayList<HashMap<String, String>> titleList = new ArrayList<HashMap<String, String>>();
        private ImageLoader imageLoader;

        public faqTitleAdapter(Context m, ArrayList<HashMap<String, String>> titleList){
            LogTool.FunctionInAndOut(className, "faqTitleAdapter", LogTool.InAndOut.In);
            mContext = m;
            this.titleList = titleList;
            imageLoader = new ImageLoader(mContext);
            LogTool.FunctionInAndOut(className, "faqTitleAdapter", LogTool.InAndOut.Out);
        }

        @Override
        public int getCount() {
            LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return titleList.size();
        }

        @Override
        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            // Returns null; the click listener reads titleList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView  = LayoutInflater.from(mContext).inflate(R.layout.faq_title_item, null);
                // Cell size is set only when a view is inflated. Width is half the screen, and
                // height is (screenHeight + 20 dp - 210 dp) / 10 * 3.5. With screenHeight 1920 and
                // dpi 480, 20 dp is 60 px and 210 dp is 630 px, so (1920 + 60 - 630) / 10 * 3.5 =
                // 472.5, which the cast makes 472 px.
                convertView.setLayoutParams(new GridView.LayoutParams(MyGlobalVars.screenWidth/2,
                        (int)(((MyGlobalVars.screenHeight + 20 * MyGlobalVars.dpi / 160f - 210 * MyGlobalVars.dpi / 160f) / 10f)* 3.5)));
                // Side padding is a ninth of the screen width, e.g. 1080 / 9 = 120 px. Top padding
                // is 10 dp computed as (int)(10 * dpi) / 160 with integer division, e.g. 4800 /
                // 160 = 30 px.
                int padding = MyGlobalVars.screenWidth / 9;
                convertView.setPadding(padding, (int)(10 * MyGlobalVars.dpi)/160, padding, 0);

                holder.img = (ImageView)convertView.findViewById(R.id.faq_item_thumbnail);
                holder.pb = (ProgressBar)convertView.findViewById(R.id.faq_item_pb);
                holder.tv = (TextView)convertView.findViewById(R.id.faq_item_text);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The row's "img" value feeds the thumbnail and its progress bar, and its "Name" value
            // supplies the label.
            String imgUrl = titleList.get(position).get("img");
            imageLoader.DisplayImage(imgUrl, holder.img, holder.pb);

            String name = titleList.get(position).get("Name");
            holder.tv.setText(name);
            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }

        public class ViewHolder{
            ImageView img;
            ProgressBar pb;
            TextView tv;
        }
    }
}
