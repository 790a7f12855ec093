/*
 * Shows a list of FAQ videos fetched for the current level and opens a tapped video's URL in
 * whatever app handles it. onCreateView inflates the layout and starts GetFaqVedioList. That task
 * shows a loading dialog and calls the global Api with level on a background thread. On success it
 * builds FaqVedioListAdapter over the returned rows; on failure it shows a connection toast. Each
 * row is a map keyed by "Title", "img" and "URL", read by the adapter for display and by the click
 * listener for the intent, and onDestroyView clears the adapter's image cache.
 */
package com.teltario.ia.asusapp.home.FAQ;

import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.In;
import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.Out;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqVideoFrag extends Fragment {
	private final String className = FaqVideoFrag.class.getSimpleName();
	private ListView lv;
	private FaqVedioListAdapter mAdapter;
	/**
	 * Rows of the list; doInBackground replaces this reference with the API result, and setAdapter
	 * hands that same list to the adapter while the click listener reads it by row index.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadDialog;

	/**
	 * Passed to the API call in doInBackground and read only when the task runs, so setLevel must
	 * be called before onCreateView to take effect; otherwise the empty string is sent.
	 */
	private String level = "";

	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", In);
		// The fragment's activity is expected to be nested in a TabGroupActivity; the parent, not
		// the activity itself, is the context for the dialog, adapter, inflation and toast, and
		// the cast throws ClassCastException if the parent is of another type.
		parentActivity = (TabGroupActivity) activity.getParent();
		loadDialog = new LoadingProgressDialog(parentActivity);
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", In);
		View v = inflater.inflate(R.layout.faq_vedio_list, container, false);
		findView(v);
		// Data loads on every view creation, so coming back to this fragment after its view was
		// destroyed fetches the list again.
		getListData();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", In);

		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", Out);
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", In);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", Out);
	}

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", In);
		// mAdapter stays null until a fetch succeeds, so after a failed or unfinished load the
		// cache clear is skipped.
		if (mAdapter != null) {
			mAdapter.clearImageLoader();
		}
		super.onDestroyView();
		LogTool.FunctionInAndOut(className, "onDestroyView", Out);
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", In);
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", In);
		lv = (ListView) v.findViewById(R.id.faq_vedio_lv);
		LogTool.FunctionInAndOut(className, "findView", Out);
	}

	private void setAdapter() {
		LogTool.FunctionInAndOut(className, "setAdapter", In);
		mAdapter = new FaqVedioListAdapter(parentActivity, listData);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				LogTool.FunctionInAndOut(className, "setAdapter><onItemClick", In);
				try {
					// row is the position in listData, which matches the adapter's order because
					// both use the same list; only ActivityNotFoundException is caught, so when no
					// app can view the URL the failure is logged and the user sees nothing.
					Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(listData.get(row).get("URL")));
					startActivity(videoIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "setAdapter",e);
				}
			}
		});
		LogTool.FunctionInAndOut(className, "setAdapter", Out);
	}

	public void setLevel(String level) {
		LogTool.FunctionInAndOut(className, "setLevel", In);
		this.level = level;
		LogTool.FunctionInAndOut(className, "setLevel", Out);
	}

	private void getListData() {
		LogTool.FunctionInAndOut(className, "getListData", In);
		GetFaqVedioList mGetFaqVedioList = new GetFaqVedioList();
		mGetFaqVedioList.execute();
		LogTool.FunctionInAndOut(className, "getListData", Out);
	}

	private class GetFaqVedioList extends AsyncTask<Void, Void, Boolean> {
		private final String className = GetFaqVedioList.class.getSimpleName();
		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(className, "GetFaqVedioList><onPreExecute", In);
			// Runs on the UI thread before doInBackground, so the dialog stays up for the whole
			// network call; onPostExecute dismisses it on both outcomes.
			loadDialog.show();
			super.onPreExecute();
			LogTool.FunctionInAndOut(className, "GetFaqVedioList><onPreExecute", Out);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LogTool.FunctionInAndOut(className, "doInBackground", In);

			try {
				// Any exception from the API call, such as a network error, becomes false, which
				// onPostExecute reports with the check_connection toast.
				listData = MyGlobalVars.Api.getQuickServiceVideo(level);
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "doInBackground",e);
				LogTool.FunctionReturn(className, "doInBackground", 1);
				return false;

			}
			

		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(className, "onPostExecute", In);
			loadDialog.dismiss();
			if (result == true) {
				setAdapter();
			} else {
				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
			LogTool.FunctionInAndOut(className, "GetFaqVedioList><onPostExecute", Out);
		}

	}

	private class FaqVedioListAdapter extends BaseAdapter {
		/**
		 * Initialised empty but overwritten by the constructor argument, so the adapter reads the
		 * fragment's own list.
		 */
		private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		private final String className = FaqVedioListAdapter.class.getSimpleName();
		private ImageLoader imageLoader;

		public FaqVedioListAdapter(Context mContext, ArrayList<HashMap<String, String>> listData) {
			LogTool.FunctionInAndOut(className, "FaqVedioListAdapter", In);
			this.listData = listData;
			imageLoader = new ImageLoader(mContext);
			LogTool.FunctionInAndOut(className, "FaqVedioListAdapter", Out);
		}

		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", In);

			LogTool.FunctionReturn(className, "getCount");
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", In);
			LogTool.FunctionReturn(className, "getItem");
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", In);
			LogTool.FunctionReturn(className, "getItemId");
			// Every row reports id 0; the click listener relies on the row position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", In);
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a new row view is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parentActivity).inflate(R.layout.faq_vedio_lv_item, null);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.video_layout);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.img = (ImageView) convertView.findViewById(R.id.video_image);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.video_pb);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 230dp wide thumbnail with a 16:9 aspect ratio
			int width = (int) (230 * MyGlobalVars.dpi / 160);
			// For example, with MyGlobalVars.dpi = 320 the width is 230 * 320 / 160 = 460 px and
			// the height is 460 / 1.77 = 259.88, truncated to 259 px.
			int height = (int) (width / (1.77));
			RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(width, height);
			holder.img.setLayoutParams(vlp);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Every occurrence of "default" in the image URL is replaced by "0" before loading;
			// each row must have an "img" entry, otherwise replace is called on null and throws
			// NullPointerException.
			imageLoader.DisplayImage(listData.get(position).get("img").replace("default", "0"), holder.img, holder.pb);
			holder.tv.setText(listData.get(position).get("Title"));
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}

		public void clearImageLoader() {
			LogTool.FunctionInAndOut(className, "FaqVedioListAdapter><clearImageLoader", In);
			imageLoader.clearCache();
			LogTool.FunctionInAndOut(className, "FaqVedioListAdapter><clearImageLoader", Out);
		}

		class ViewHolder {
			private RelativeLayout rl;
			private ImageView img;
			private TextView tv;
			private ProgressBar pb;
		}
	}

}
