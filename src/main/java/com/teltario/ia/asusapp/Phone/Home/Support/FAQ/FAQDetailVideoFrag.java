/*
 * Shows a list of video guides for one FAQ level inside a tab-group screen and opens a tapped
 * video's URL with whatever app can handle it. onAttach finds the parent TabGroupActivity, and
 * onCreate reads "level" and "searchKey" from the arguments. onCreateView builds the list and then
 * calls loadApi, which shows a loading dialog and starts DataThread. That thread fetches the
 * videos through MyGlobalVars.Api off the main thread and hands them to the UI thread, which
 * appends them to VideoList and refreshes the adapter.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.FAQ;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FAQDetailVideoFrag extends Fragment {
    private Context mContext;
    private TabGroupActivity parentActivity;
    private ArrayList<HashMap<String, String>> VideoList = new ArrayList<HashMap<String, String>>();
    private FAQVideoListAdapter adapter;
    private LoadingProgressDialog loadingDialog;
    private String level;
    /**
     * Used only to build the event-tracker path when a video is tapped; onCreate overwrites this
     * empty default with the "searchKey" argument, which is null if the Bundle lacks that key.
     */
    private String searchKey="";

    private final String className = FAQDetailVideoFrag.class.getSimpleName();

    /**
     * Runs the API call off the UI thread so the screen does not block, reading level and the
     * adapter from the enclosing fragment.
     */
    private Thread DataThread = new Thread(new Runnable() {
        public void run() {
            try {
                // level is read from the arguments in onCreate, which always runs before
                // onCreateView starts this thread. Copying a null result throws and lands in the
                // catch below.
                final ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>(MyGlobalVars.Api.getQuickServiceVideo(level));
                // Once the fragment is detached, the data is dropped and nothing on screen is
                // updated.
                if(isAdded()) {
                    // VideoList and the adapter are changed only here on the UI thread, because
                    // the list view reads that same list while drawing.
                    parentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoList.addAll(result);
                            LogTool.Message(Log.DEBUG, "dev", "FAQList=" + VideoList.toString());
                            adapter.notifyDataSetChanged();
                            loadingDialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                loadingDialog.dismiss();
                e.printStackTrace();
                LogTool.FunctionException(className, "DataThread", e);
                // The toast is posted to the UI thread because a Toast needs a thread with a
                // Looper; the same connection message covers any exception thrown above.
                parentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    });

    public void onAttach(Activity activity) {
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
        mContext = getActivity();
        // The host activity is expected to be embedded in a TabGroupActivity; getParent returns
        // that container, and the cast throws ClassCastException if the container is some other
        // type.
        parentActivity = (TabGroupActivity)activity.getParent();
        super.onAttach(activity);
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
    }

    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so whoever creates this fragment has to give it a
        // Bundle; a missing "level" key leaves level null.
        level = getArguments().getString("level");
        searchKey = getArguments().getString("searchKey");
        Log.d("dev", "VideoGuide searchKey = " + searchKey);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);

        View v = inflater.inflate(R.layout.faq_vedio_list, container, false);
        loadingDialog = new LoadingProgressDialog(parentActivity);

        ListView lv = (ListView)v.findViewById(R.id.faq_quest_lv);
        // The adapter is given VideoList itself, not a copy, so items that DataThread adds later
        // appear once notifyDataSetChanged runs.
        adapter = new FAQVideoListAdapter(mContext, VideoList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(lv_listener);

        // loadApi has to follow the dialog and adapter setup above, because DataThread's UI step
        // uses both.
        loadApi();

        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

    public void onStart(){
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
    }

    public void onResume(){
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    private void loadApi(){
        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.In);
        loadingDialog.show();
        // DataThread is a single Thread object, and Java lets a thread start only once, so this
        // may run one time per fragment instance.
        DataThread.start();
        LogTool.FunctionInAndOut(className, "loadApi", LogTool.InAndOut.Out);
    }

    private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.In);
            try {
                // The row's "URL" value is opened with ACTION_VIEW so the system picks a handler.
                // If no app handles it, the ActivityNotFoundException skips the tracking call on
                // the next line, so only opened videos are counted.
                parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VideoList.get(position).get("URL"))));
                ((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("Mainpage/QuickService/"+searchKey+"/VideoGuide/Click");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                LogTool.FunctionException(className, "lv_listener", e);
            }
            LogTool.FunctionInAndOut(className, "lv_listener", LogTool.InAndOut.Out);
        }
    };


    /**
     * Binds each VideoList map to a video_list row: a thumbnail that ImageLoader loads with its
     * own progress bar, the "Title" text and a divider.
     */
    public class FAQVideoListAdapter  extends BaseAdapter {

        private final String className = FAQVideoListAdapter.class.getSimpleName();

        public ImageLoader imageLoader;
        Context mContext;
        ArrayList<HashMap<String, String>> videoArray;

        public FAQVideoListAdapter(Context m, ArrayList<HashMap<String, String>> arr){
            LogTool.FunctionInAndOut(className, "FAQVideoListAdapter", LogTool.InAndOut.In);
            mContext = m;
            videoArray = arr;
            imageLoader = new ImageLoader(mContext);
            LogTool.FunctionInAndOut(className, "FAQVideoListAdapter", LogTool.InAndOut.Out);
        }

        public int getCount() {
            LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return videoArray.size();
        }

        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            // Returns the position itself rather than the row's map; callers read the data from
            // the list by position.
            return position;
        }

        public long getItemId(int position) {
            LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
            ViewHolder holder = null;
            if(convertView == null) {
                holder = new ViewHolder();
                // A row is inflated and its child views cached in a ViewHolder only when no
                // recycled view is offered; recycled rows reuse the holder stored in their tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list, null);

                holder.list_pb = (ProgressBar)convertView.findViewById(R.id.phone_video_pb);
                holder.list_img = (ImageView)convertView.findViewById(R.id.phone_video_img);
                // Only language ID uses FIT_CENTER; every other language crops to fill the
                // image.
                if(MyGlobalVars.language != CountryUtility.ID)
                    holder.list_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                else
                    holder.list_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.list_title = (TextView)convertView.findViewById(R.id.phone_video_text);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();

            // Row height is 92 dp converted to pixels at MyGlobalVars.dpi, e.g. 92 * 480 / 160 =
            // 276 px. It is applied on every bind, recycled rows included.
            convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,
                    (int)(92 * MyGlobalVars.dpi/160f)));

            imageLoader.DisplayImage(videoArray.get(position).get("img"), holder.list_img, holder.list_pb);
            holder.list_title.setText((videoArray.get(position).get("Title")));

            // The divider is reset to visible first, because a recycled view may come from the
            // last row, where it was hidden.
            holder.divider.setVisibility(View.VISIBLE);
            if(position == videoArray.size()-1){
                holder.divider.setVisibility(View.GONE);
            }

            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }
        /**
         * Holds the child views found once per inflated row, so binding a recycled row skips
         * findViewById.
         */
        class ViewHolder{
            ProgressBar list_pb;
            ImageView list_img;
            TextView list_title;
            View divider;
        }
    }
}
