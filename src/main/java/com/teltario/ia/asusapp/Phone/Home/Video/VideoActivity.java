/*
 * Shows the videos held in the shared MyGlobalVars.video list and opens the chosen video's link
 * with a VIEW intent. On a visit where that list is empty, it is fetched on a background thread
 * behind a loading dialog and the adapter is bound afterwards on the UI thread; otherwise the list
 * already held is bound at once. The inner adapter draws row 0 as a large header and every other
 * row as a compact entry with a thumbnail. Its image loader's cache is cleared when the activity
 * is destroyed.
 */
package com.teltario.ia.asusapp.Phone.Home.Video;

import androidx.drawerlayout.widget.DrawerLayout;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.CountryUtility;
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

public class VideoActivity extends TabGroupChildActivity {
    private final String className = VideoActivity.class.getSimpleName();
    private TabGroupActivity parentActivity;
    private LoadingProgressDialog loadingDialog;
    /**
     * Stays null until the list is bound; onDestroy checks for that before clearing the image
     * cache.
     */
    private videoAdapter adapter;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        // Obtain the shared Tracker instance.
        MyGlobalVars mGlobavals = ((MyGlobalVars) getApplicationContext());
        mGlobavals.getTracker(MyGlobalVars.Api.getLangTwo());


        setContentView(R.layout.phone_video);
        // Must be set before findView, which builds the loading dialog on this parent.
        parentActivity = (TabGroupActivity) getParent();
        // Creates loadingDialog, so it has to run before the show call below.
        findView();


        // An empty list is the only trigger for a fetch; any non-empty list is bound directly
        // without refreshing.
        if (MyGlobalVars.video.size() == 0) {
            loadingDialog.show();
            Thread DataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop below reads MyGlobalVars.video after this call returns, so it
                        // converts whatever entries the list holds at that point.
                        MyGlobalVars.Api.getYoutube("10");
                        for (int i = 0; i < MyGlobalVars.video.size(); i++) {
                            // Each youtubePic value is overwritten inside the shared list, so
                            // later visits that skip the fetch reuse the converted values without
                            // converting again.
                            MyGlobalVars.video.get(i).put("youtubePic", MyGlobalVars.Api.toUtf8(MyGlobalVars.video.get(i).get("youtubePic")));
                        }
                        // UI work is skipped when the activity is already finishing, so a closing
                        // screen's dialog and list are not touched from the background thread.
                        if (!isFinishing()) {
                            VideoActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                    // The adapter receives the shared list itself, so both
                                    // branches show the same data in the same order.
                                    adapter = new videoAdapter(parentActivity, MyGlobalVars.video);
                                    lv.setAdapter(adapter);
                                    lv.setOnItemClickListener(lv_listener);


                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception from the fetch or the conversion lands here: the dialog is
                        // dismissed, a connection message is shown and no adapter is set, so
                        // adapter stays null.
                        if (!isFinishing()) {
                            VideoActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        e.printStackTrace();
                        LogTool.FunctionException(className, "onCreate", e);

                    }
                }
            });
            DataThread.start();
        } else {
            adapter = new videoAdapter(parentActivity, MyGlobalVars.video);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(lv_listener);
        }
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);

    }

    /**
     * The click position indexes MyGlobalVars.video directly, which matches because the adapter
     * shows that list in order with no extra rows.
     */
    private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.In);
            // Build and send an Event.
            MyGlobalVars mGlobavals = ((MyGlobalVars) getApplicationContext());
            mGlobavals.sendEventTracker("MainPage/LatestVideo/Click");
            try {
                // If no installed app handles the VIEW intent, the ActivityNotFoundException is
                // caught and logged and nothing opens.
                parentActivity.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(MyGlobalVars.video.get(position).get("youtubeLink"))));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                LogTool.FunctionException(className, "lv_listener", e);
            }

            LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.Out);

        }
    };


    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
        MyGlobalVars mGlobavals = ((MyGlobalVars) getApplicationContext());
        mGlobavals.setGATrack("LatestVideo");
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        // Unlike the support inquiry screen, only the settings entry is switched on here.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_video));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Keep the drawer locked closed
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    private void findView() {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        lv = (ListView) findViewById(R.id.video_lv);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    /**
     * Binds maps with youtubePic and youtubeTitle keys to rows. Each inflated row contains both a
     * header layout and a list layout, and getView shows one and hides the other by position, so a
     * recycled view can serve any position.
     */
    public class videoAdapter extends BaseAdapter {
        private final String className = videoAdapter.class.getSimpleName();
        Context mContext;
        ArrayList<HashMap<String, String>> videoArray;
        public ImageLoader imageLoader;

        public videoAdapter(Context mContext, ArrayList<HashMap<String, String>> videoArray) {
            LogTool.FunctionInAndOut(className, "videoAdapter", LogTool.InAndOut.In);
            this.mContext = mContext;
            this.videoArray = videoArray;
            imageLoader = new ImageLoader(mContext);
            LogTool.FunctionInAndOut(className, "videoAdapter", LogTool.InAndOut.Out);
        }

        @Override
        public int getCount() {
            LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return videoArray.size();
        }

        @Override
        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            // Returns the position rather than the map; callers must index the list themselves, as
            // the click listener does.
            return position;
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
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so getView sets explicit layout params on every bind
                // below.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_video_list, null);

                holder.title = (RelativeLayout) convertView.findViewById(R.id.phone_video_title);
                holder.list = (RelativeLayout) convertView.findViewById(R.id.phone_video_list);

                holder.title_pb = (ProgressBar) holder.title.findViewById(R.id.pb);
                holder.list_pb = (ProgressBar) holder.list.findViewById(R.id.phone_video_pb);

                holder.title_img = (ImageView) holder.title.findViewById(R.id.phone_home_cio_first_img);
                holder.title_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.list_img = (ImageView) holder.list.findViewById(R.id.phone_video_img);
                // The scale type is set only when a row is inflated. Language CN fits
                // thumbnails instead of cropping them.
                if (MyGlobalVars.language != CountryUtility.CN)
                    holder.list_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                else
                    holder.list_img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                holder.title_title = (TextView) holder.title.findViewById(R.id.phone_home_cio_first_excerpt);
                holder.list_title = (TextView) holder.list.findViewById(R.id.phone_video_text);

                holder.divider = holder.list.findViewById(R.id.divider);

                // The holder is stored on the view so a recycled row skips the lookups above.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {
                // The header height is three quarters of the screen width, with integer division
                // done first: a width of 1080 gives 270 * 3 = 810 pixels, and 1082 also gives 810.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (MyGlobalVars.screenWidth / 4) * 3));

                holder.title.setVisibility(View.VISIBLE);
                holder.list.setVisibility(View.GONE);

                imageLoader.DisplayImage(videoArray.get(position).get("youtubePic"), holder.title_img, holder.title_pb);
                holder.title_title.setText(videoArray.get(position).get("youtubeTitle"));
            } else {
                // Converts 92 density-independent pixels to pixels using MyGlobalVars.dpi: at 480
                // dpi this is 92 * 480 / 160 = 276, truncated to an int.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (92.0 * MyGlobalVars.dpi / 160.0)));
                holder.title.setVisibility(View.GONE);
                holder.list.setVisibility(View.VISIBLE);

                imageLoader.DisplayImage(videoArray.get(position).get("youtubePic"), holder.list_img, holder.list_pb);
                holder.list_title.setText(videoArray.get(position).get("youtubeTitle"));

                // Reset to visible first because a recycled view may come from the last row, where
                // the divider was hidden.
                holder.divider.setVisibility(View.VISIBLE);
                // Only the final row hides its divider; with a single video this branch never
                // runs, because row 0 is the header.
                if (position == videoArray.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                }
            }

            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }

        /**
         * Holds the child views of both row layouts, so getView can switch between header and list
         * styles without looking them up again.
         */
        class ViewHolder {
            ProgressBar title_pb, list_pb;
            ImageView title_img, list_img;
            TextView title_title, list_title;
            RelativeLayout title, list;
            View divider;
        }

    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // adapter is null when the list was never bound, for instance after a failed fetch, so the
        // cache is cleared only when a loader exists.
        if (adapter != null) adapter.imageLoader.clearCache();
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }


}
