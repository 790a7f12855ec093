/*
 * Shows a product's photos as a vertical list of images, one row per entry in the shared
 * product-information list in MyGlobalVars. onCreateView finds the list, reads the product id from
 * the arguments, then loads data: if the global list is already filled it is bound at once,
 * otherwise a background thread calls the API and posts back to the UI thread to bind an adapter
 * or show a "no more data" toast. The isLoading flag links that thread to setUserVisibleHint,
 * which shows the loading dialog when the page becomes visible during a load and hides it once the
 * load is over. onDestroy clears the adapter's image cache.
 */
package com.teltario.ia.asusapp.Phone.Home.Products.ProductView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryActivity extends Fragment {
	private ListView lv;
	private galleryAdapter adapter;
	private TabGroupActivity parentActivity;
	private String productHashedId;
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private LoadingProgressDialog loadingDialog;
	private boolean isLoading = false;
	
	private final String className = GalleryActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		// The host activity's parent, not the host itself, is cast to TabGroupActivity; it is the
		// context for the dialog, the inflater, the adapter and every UI-thread post.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogTool.FunctionInAndOut(className, "setUserVisibleHint", InAndOut.In);
		// Only a change to visible acts on the dialog; when the page is hidden the dialog is left
		// as it is.
		if (isVisibleToUser) {
			if (isLoading) {
				LogTool.FunctionInAndOut(className, "isLoading", InAndOut.In);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			} else {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
		LogTool.FunctionInAndOut(className, "setUserVisibleHint", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		// Inflates with the parent activity's inflater rather than the one passed in, so the views
		// share the parent's context.
		View v = LayoutInflater.from(getActivity().getParent()).inflate(R.layout.product_gallery, container, false);
		// Order matters: findView must set lv before loadData binds an adapter to it, and
		// getBundle must set productHashedId before loadData's thread reads it.
		findView(v);
		getBundle();
		loadData();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		// All action bar buttons are hidden, then the search, list and setting flags are set to 1
		// before invalidateOptionsMenu, so the rebuilt menu reads the new flags.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();

		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;

		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}
	
	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		if (adapter != null) {
			// The adapter is null if data never arrived, for example after a failed fetch, so
			// there is no image cache to clear.
			adapter.imageLoader.clearCache();
		}
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
		super.onDestroy();
	}
	
	private void loadData() {
		LogTool.FunctionInAndOut(className, "loadData", InAndOut.In);
		// An empty global list means no data is cached yet and starts a fetch; a non-empty list is
		// reused without calling the API.
		if (MyGlobalVars.productInformationArray.size()==0) {
			isLoading = true;
			Thread DataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MyGlobalVars.Api.getProductInformation(productHashedId, "0");
						// Results are posted only while the fragment is still attached, since the
						// fetch can finish after the user has left the page.
						if (isAdded()) {							
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// isLoading is cleared on the UI thread, the same thread
									// setUserVisibleHint runs on, so the two never see different
									// values.
									isLoading = false;
									if (loadingDialog.isShowing()) {
										loadingDialog.dismiss();
										LogTool.Message(Log.DEBUG, "JSP","gallery loading dismiss");
									}
									if (MyGlobalVars.productInformationArray.size() != 0) {
										// The field refers to the global list itself, not to a
										// copy, so later changes to the global list show up in the
										// adapter.
										listData = MyGlobalVars.productInformationArray;
										adapter = new galleryAdapter(parentActivity, listData);
										lv.setAdapter(adapter);
									} else {
										Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.No_more_data), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					} catch (Exception e) {
						// On any exception the UI is left in the same state as an empty result:
						// the flag is cleared, the dialog is dismissed and a toast is shown.
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isLoading = false;
									loadingDialog.dismiss();
									Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.No_more_data), Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();
						LogTool.FunctionException(className, "loadData", e);
					}
				}
			});
			DataThread.start();
		} else {
			listData = MyGlobalVars.productInformationArray;
			adapter = new galleryAdapter(parentActivity, listData);
			lv.setAdapter(adapter);
		}
		LogTool.FunctionInAndOut(className, "loadData", InAndOut.Out);
	}

	private void getBundle() {
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
		productHashedId = this.getArguments().getString("productHashedId");
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		lv = (ListView) v.findViewById(R.id.history_lv);
		// The list is reset to empty on every view creation until loadData assigns the global
		// list.
		listData = new ArrayList<HashMap<String, String>>();
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	/**
	 * 照片List的Adapter
	 * 
	 */
	public class galleryAdapter extends BaseAdapter {
		private final String className = galleryAdapter.class.getSimpleName();
		Context mContext;
		ArrayList<HashMap<String, String>> listViewData;
		public ImageLoader imageLoader;

		/**
		 * Each adapter creates its own ImageLoader, so a new adapter starts with an empty cache.
		 */
		public galleryAdapter(Context mContext, ArrayList<HashMap<String, String>> listViewData) {
			LogTool.FunctionInAndOut(className, "galleryAdapter", InAndOut.In);
			this.mContext = mContext;
			this.listViewData = listViewData;
			imageLoader = new ImageLoader(mContext);
			LogTool.FunctionInAndOut(className, "galleryAdapter", InAndOut.Out);
		}

		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return listViewData.size();
		}

		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			// Returns the position rather than the row's map; callers that need the data must
			// index listViewData themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return position;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			ViewHolder holder;
			// A fresh row is inflated and its holder stored as the tag; a recycled row reuses the
			// holder and only gets a new image.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_gallery_img, null);
				// Row height is three quarters of the screen width with integer division done
				// first, e.g. 1080 gives 1080/4 = 270, times 3 = 810; 1081 also gives 810.
				AbsListView.LayoutParams para = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, (MyGlobalVars.screenWidth / 4 * 3));
				convertView.setLayoutParams(para);
				holder.img = (ImageView) convertView.findViewById(R.id.phone_gallery_img);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);

				// Items consume every touch event
				convertView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						default:
							break;

						}

						return true;
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The "Image" value of the row's map is passed to the loader together with the row's
			// progress bar; recycled rows are reloaded with the URL for their new position.
			imageLoader.DisplayImage(listViewData.get(position).get("Image"), holder.img, holder.pb);

			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}

		public class ViewHolder {
			ImageView img;
			ProgressBar pb;
		}

	}
}
