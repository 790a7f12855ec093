/*
 * Shows a list of videos fetched from the API and opens the chosen video's "youtubeLink" URL
 * through LaunchBrowser. onCreate sets the layout, findViews configures the toolbar and
 * RecyclerView, then loadData fetches the list on a worker thread while a progress dialog is
 * shown. On success the UI thread hides the dialog and setListViewData wraps videoList in a
 * VideoAdapter that renders entry 0 as a header and the rest as rows; on failure an error message
 * replaces the dialog. Click listeners map adapter positions back to videoList indexes for
 * playVideo, and onDestroy releases the adapter's ImageLoader.
 */
package com.teltario.ia.asusapp.Phone.Video;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.request.ApiRequest;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.UIComponent.HeaderFooterAdapter;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoActivity extends BaseActivity2 {

    private final String TAG = "VideoActivity";

    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    /**
     * Replaced wholesale by loadData's worker thread, then read on the UI thread by
     * setListViewData and playVideo; entry 0 is the header video.
     */
    private ArrayList<HashMap<String, String>> videoList = new ArrayList<>();

    /**
     * Adding 1 maps a position in VideoAdapter's items, which leave out videoList entry 0, back to
     * videoList: position 0 plays videoList index 1. Registered through setClickListener in
     * setListViewData.
     */
    private final ItemClickAdapter.OnItemClickListener headerClickListener = new ItemClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            LogTool.trace(TAG, "lv_listener", LogTool.InAndOut.In);

            playVideo(position + 1);

            LogTool.trace(TAG, "lv_listener", LogTool.InAndOut.Out);
        }
    };
    /**
     * Passes the position through unchanged, so position 0 plays videoList entry 0, the header
     * video. Registered through setHeaderFooterClickListener in setListViewData.
     */
    private final HeaderFooterAdapter.OnItemClickListener itemClickListener = new HeaderFooterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            LogTool.trace(TAG, "lv_listener", LogTool.InAndOut.In);

            playVideo(position);

            LogTool.trace(TAG, "lv_listener", LogTool.InAndOut.Out);
        }
    };

    /**
     * Indexes videoList directly. Out-of-range positions throw, and a missing "youtubeLink" key
     * passes null to LaunchBrowser.loadFromURL.
     */
    private void playVideo(int position) {
        LogTool.trace(TAG, "playVideo", LogTool.InAndOut.In);

        LaunchBrowser.loadFromURL(activity, videoList.get(position).get("youtubeLink"));

        LogTool.trace(TAG, "playVideo", LogTool.InAndOut.Out);
    }

    private void loadData() {
		LogTool.trace(TAG, "loadData", LogTool.InAndOut.In);

        // Shown before the worker starts; each path below replaces it on the UI thread, through
        // hide on success or showError on failure.
        LoadingProgressDialog.getInstance().show((BaseActivity) activity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread so the fetch stays off the UI thread; the returned
                    // list replaces videoList before the UI callback reads it.
                    VideoActivity.this.videoList = ApiClient.fetchList(new ApiRequest(10));

                    // Skips UI work once the activity is closing, since the dialog and views
                    // belong to a window that is going away.
                    if (! isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 隱藏讀取進度條
                                LoadingProgressDialog.getInstance().hide((BaseActivity) activity);
                                // Must run after videoList is assigned; an empty list makes the
                                // VideoAdapter constructor throw at get(0).
                                setListViewData();
                            }
                        });
                    }

                } catch (ApiException apiException) {
                    // ApiException maps to the server_nodata message; any other exception, caught
                    // below, maps to server_return_fail.
                    if (! isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 隱藏讀取進度條，顯示錯誤訊息
                                LoadingProgressDialog.getInstance().showError((BaseActivity) activity, R.string.server_nodata);
                            }
                        });
                    }

                    apiException.printStackTrace();
                    LogTool.error(TAG, "onCreate", apiException);
                }
                catch (Exception e) {
                    if (! isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 隱藏讀取進度條，顯示錯誤訊息
                                LoadingProgressDialog.getInstance().showError((BaseActivity) activity, R.string.server_return_fail);
                            }
                        });
                    }

                    e.printStackTrace();
                    LogTool.error(TAG, "onCreate", e);
                }
            }
        }).start();

        LogTool.trace(TAG, "loadData", LogTool.InAndOut.Out);
    }

    private void setListViewData() {
		LogTool.trace(TAG, "setListViewData", LogTool.InAndOut.In);

		// A fresh adapter is built on every call, copying videoList's entries into its own header
		// and items.
		adapter = new VideoAdapter(activity, videoList);
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(headerClickListener);
        adapter.setHeaderFooterClickListener(itemClickListener);

        LogTool.trace(TAG, "setListViewData", LogTool.InAndOut.Out);
	}

    private void findViews() {
        LogTool.trace(TAG, "findView", LogTool.InAndOut.In);

        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // to take the title.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.phone_home_video);

        recyclerView = (RecyclerView) findViewById(R.id.video_lv);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Orientation 1 is vertical, so dividers are drawn between stacked rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), 1));

        LogTool.trace(TAG, "findView", LogTool.InAndOut.Out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		LogTool.trace(TAG, "onCreate", LogTool.InAndOut.In);

        setContentView(R.layout.video_activity);

        // findViews must come before loadData, because the success path calls setListViewData,
        // which sets the adapter on recyclerView.
        findViews();
        loadData();

		LogTool.trace(TAG, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(TAG, "onCreateOptionsMenu", LogTool.InAndOut.In);

        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        LogTool.trace(TAG, "onDestroy", LogTool.InAndOut.In);

        // adapter stays null when loading failed or the activity closed before data arrived, so
        // there is then no ImageLoader to release.
        if (adapter != null)
        {
            adapter.imageLoader.release();
        }

        super.onDestroy();

        LogTool.trace(TAG, "onDestroy", LogTool.InAndOut.Out);
    }

    /**
     * Splits the list it is given: entry 0 becomes the single header and the remaining entries
     * become content rows. With 5 fetched entries, getHeaderCount is 1 and getContentItemCount is
     * 4.
     */
    class VideoAdapter extends HeaderFooterAdapter {
        private Context context;
        private HashMap<String, String> headerItem;
        private ArrayList<HashMap<String, String>> items = new ArrayList<>();
        public ImageLoader imageLoader;

        public VideoAdapter(Context context, ArrayList<HashMap<String, String>> itemList) {
            this.context = context;
            // The first entry is shown as the header, the rest as list items
            this.headerItem = itemList.get(0);
            // items starts as a full copy and then drops index 0, so items.get(i) is
            // itemList.get(i + 1).
            this.items.addAll(itemList);
            this.items.remove(0);
            imageLoader = new ImageLoader(context);
        }

        @Override
        protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.video_headeritem, parent, false));
        }

        @Override
        protected void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {
            final HeaderViewHolder vh = (HeaderViewHolder) holder;

            imageLoader.loadImage(headerItem.get("youtubePic"), vh.thumbnail, vh.progressBar);
            vh.excerptText.setText(headerItem.get("youtubeTitle"));

            if (headerListener != null) {
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position is read when the click happens, not captured when
                        // the header was bound.
                        VideoAdapter.this.headerListener.onItemClick(vh.itemView, vh.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        protected RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected void bindFooterHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        protected int getHeaderCount() {
            return 1;
        }

        @Override
        protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.video_listitem, parent, false));
        }

        @Override
        protected void bindItemHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder vh = (ItemViewHolder) holder;

            // position here indexes items, which excludes the header: position 0 is the second
            // entry of the fetched list.
            imageLoader.loadImage(items.get(position).get("youtubePic"), vh.thumbnail, vh.progressBar);
            vh.titleText.setText(items.get(position).get("youtubeTitle"));

            if (itemListener != null) {
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured when this row was bound, an index into
                        // items rather than into videoList.
                        VideoAdapter.this.itemListener.onItemClick(vh.itemView, position);
                    }
                });
            }
        }

        @Override
        protected int getFooterCount() {
            return 0;
        }

        @Override
        protected int getContentItemCount() {
            return items.size();
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView thumbnail;
            TextView excerptText;

            public HeaderViewHolder(View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.pb);
                thumbnail = (ImageView) view.findViewById(R.id.phone_home_cio_first_img);
                excerptText = (TextView) view.findViewById(R.id.phone_home_cio_first_excerpt);

            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView thumbnail;
            TextView titleText;

            public ItemViewHolder(View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.phone_video_pb);
                thumbnail = (ImageView) view.findViewById(R.id.phone_video_img);
                // Scale type follows the global deviceType: the value 1 fits the whole thumbnail
                // inside the view, and any other value crops it to fill the view.
                if (MyGlobalVars.deviceType != 1) {
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                titleText = (TextView) view.findViewById(R.id.phone_video_text);
            }
        }
    }
}
