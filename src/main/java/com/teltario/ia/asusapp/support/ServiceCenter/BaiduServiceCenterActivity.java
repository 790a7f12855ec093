/*
 * Shows nearby service centers as a list beside a map page that is loaded from a bundled HTML file
 * into a WebView. On create it starts loading the map page, then checks connectivity and location
 * and fetches the center list on a worker thread, using empty coordinates when location is off or
 * not granted. The map is filled by MapOverlayInit only after both the page has finished loading
 * (isMapReady) and the list has arrived, and whichever of the two comes second makes the call.
 * MapOverlayInit pushes each center to the page through javascript: URLs and then selects the
 * first row. A list click and the page stay in step because each click highlights the row and
 * focuses the marker with the same index. The host must be a TabGroupActivity, and the action bar
 * belongs to the shared main activity in MyGlobalVars.
 */
package com.teltario.ia.asusapp.support.ServiceCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;
import com.teltario.ia.asusapp.CountryUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class BaiduServiceCenterActivity extends FragmentActivity{
	private CheckInternet checkInternet; 
	private Context mContext;
	private ListView mMasterView;
	private WebView bmapsView;
	private TextView no_service_text;
	private LoadingProgressDialog loadingDialog;
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private ServiceCenterListAdapter mAdapter;
	private TabGroupActivity parentActivity;	
	private GetLactionInfo lactionInfo;
	private ServiceCenterDataLoader serviceCenterDataLoader;
	/**
	 * Empty strings mean no location; they are set on the UI thread before the worker starts and
	 * are read by the worker.
	 */
	private String Lat = "";
	private String Lon = "";

	
	private final String className = BaiduServiceCenterActivity.class.getSimpleName();
	private final String baiduMapPath = "file:///android_asset/baidumap.html";
	/**
	 * Set only in onPageFinished. The success runnable reads it to decide whether to draw now or
	 * leave it to the page.
	 */
	private boolean isMapReady = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicecenter_baidumap);
		mContext = this;
		// The cast throws if the activity is not hosted inside a TabGroupActivity.
		parentActivity = (TabGroupActivity)getParent();
		serviceCenterDataLoader = new ServiceCenterDataLoader(parentActivity);
		checkInternet = new CheckInternet(parentActivity);

		// findViews must come first: the init below uses loadingDialog and no_service_text, and
		// the worker's result goes to mAdapter, all of which findViews creates.
		findViews();
		serviceCenterListViewInit();
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	protected void onResume() {
		
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		super.onResume();

		// Configures the main activity's shared action bar to show only settings and refresh, with
		// the drawer locked closed and its indicator off, on every resume.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();

		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_sc));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);

		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}

	@Override
	protected void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		super.onPause();

		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}

	@Override
	protected void onStop() {		
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);		
		// 準備停止，一併停止serviceCenterDataLoader
		if(serviceCenterDataLoader != null){
			serviceCenterDataLoader.dismiss();
		}
		// 若lactionInfo請求定位未完成，將停止此請求
		if(lactionInfo != null){
			lactionInfo.dismissLocate();
		}
		super.onStop();

		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
	}

	@Override
	protected void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		// Clears the refresh flag that onResume sets, so the shared action bar no longer offers
		// refresh after this screen is gone.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		super.onDestroy();

		
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}

	private void findViews () {
		LogTool.FunctionInAndOut(className, "findViews", InAndOut.In);
		
		bmapsView = (WebView) findViewById(R.id.bmapsView);
		mMasterView = (ListView) findViewById(R.id.list_listview);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		no_service_text = (TextView)findViewById(R.id.no_service_center);
		bmapsView.getSettings().setJavaScriptEnabled(true);// 設置是否可執行JAVASCRIPT
		bmapsView.getSettings().setLoadWithOverviewMode(true);//如果url是非圖片形式，是否自動加載且適應可用的屏幕區域。
		bmapsView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//是否可以開啟JAVASCRIPT視窗。
		bmapsView.setWebChromeClient(new WebChromeClient());
		bmapsView.getSettings().setDomStorageEnabled( true );
		bmapsView.loadUrl(baiduMapPath);
		bmapsView.setWebViewClient( new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the finished load of the map asset counts as the map being ready.
				if (url.equals(baiduMapPath)) {
					// 地圖頁面已準備完畢，這個flag是為了避免
					// 還沒拿到服務中心資料就去執行MapOverlayInit()
					isMapReady = true;
					// Draws here only when the list has already arrived; otherwise the success
					// runnable draws once the data comes.
					if(MyGlobalVars.serviceCenterData.size() > 0 && listData.size() > 0){
						MapOverlayInit();
					}
				}
			}		
		});
		
		setAdapter();
		setListener();
		LogTool.FunctionInAndOut(className, "findViews", InAndOut.Out);
	}

	private void moveListViewToTop() {
		LogTool.FunctionInAndOut(className, "moveListViewToTop", InAndOut.In);
		
		// Turning stack-from-bottom on and back off makes the list lay out again from its first
		// row, which scrolls it to the top.
		if(!mMasterView.isStackFromBottom()){
			mMasterView.setStackFromBottom(true);
		}
		mMasterView.setStackFromBottom(false);
		
		LogTool.FunctionInAndOut(className, "moveListViewToTop", InAndOut.Out);
	}

	/**
	 * The loading dialog is shown only on the branch that locates the device. With no connection
	 * and the CN language setting, no request starts and the layout is left as it is.
	 */
	public void serviceCenterListViewInit() {

		LogTool.FunctionInAndOut(className, "serviceCenterListViewInit", InAndOut.In);
		// 判測有沒有網路，沒網路直接出錯誤頁面
		if(checkInternet.checkInternetConnectionShowToast()){
			// 判斷有沒有開啟定位
			if(serviceCenterDataLoader.cheakIfLocateEnable()){
				// 判斷有沒有授權定位
				if(serviceCenterDataLoader.cheakLocateLevel()){
					loadingDialog.show();
					// 有定位權限，開始定位
					lactionInfo = serviceCenterDataLoader.getNewLocationInfo();
					// A null locator is treated as a failure, and the error text replaces the list
					// and the map.
					if(lactionInfo != null){
						try {
							Lat = lactionInfo.GetLat();
							Lon = lactionInfo.GetLon();
							// 取得service center資料
							new Thread(serviceCenterInfoLoader).start();
						} catch (Exception e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
							LogTool.FunctionException(className, "serviceCenterListViewInit", e);
						}
					}else{
						// 取得定位狀態失敗，出錯誤頁面
						loadingFailLayoutInit();
						no_service_text.setText(parentActivity.getResources().getString(R.string.check_connection));
						loadingDialog.dismiss();
					}
				}else{
					// 沒有定位權限，以空的經緯度取得資料
					Lat = "";
					Lon = "";
					// No permission is not an error here: the API is asked with empty coordinates.
					new Thread(serviceCenterInfoLoader).start();
				}
			}else{
				// 沒有開啟定位，以空的經緯度取得資料
				Lat = "";
				Lon = "";
				new Thread(serviceCenterInfoLoader).start();
			}
		}else{
			// 若沒網路且language不為1，出錯誤頁面
			if(MyGlobalVars.language != CountryUtility.CN){
				loadingFailLayoutInit();
				no_service_text.setText(parentActivity.getResources().getString(R.string.check_connection));
			}
		}
		
		
		LogTool.FunctionInAndOut(className, "serviceCenterListViewInit", InAndOut.Out);
	}
	
	/**
	 * Runs off the UI thread, so each view change is posted with runOnUiThread, and nothing is
	 * posted once the activity is finishing.
	 */
	private Runnable serviceCenterInfoLoader = new Runnable(){
		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "serviceCenterInfoLoader", InAndOut.In);
			try {
				final ArrayList<HashMap<String, String>> newListData = serviceCenterDataLoader.getServiceCenterListFromApi(Lat, Lon);
				if(!isFinishing()){
					if(lactionInfo != null){
						// Stops any location request still running, because the coordinates have
						// already been read.
						lactionInfo.dismissLocate();
					}
					// On success the loading dialog is left for MapOverlayInit to dismiss, so it
					// stays up until the map page has also finished loading.
					if(newListData.size() > 0){
						// 狀況1: 有資料，需更新listview,需執行MapOverlayInit設定地圖相關資訊。
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// listData takes the API result here, on the UI thread, where
								// onPageFinished reads it, and the adapter gets the new list.
								listData = newListData;
								mAdapter.updateListData(listData);
								loadingSuccessLayoutInit();
								
								// 當地圖已準備完畢，則執行MapOverlayInit(),
								// 否則等待地圖完成後會再執行MapOverlayInit()
								if (isMapReady) {
									MapOverlayInit();
								}
								moveListViewToTop();
							}
						});

					}else{
						// 狀況2: 沒拿到資料，出錯誤頁面
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingFailLayoutInit();
								loadingDialog.dismiss();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(!isFinishing()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
							loadingDialog.dismiss();
						}	
					});
				}
					// Logged even when the activity is finishing.
					LogTool.FunctionException(className, "serviceCenterInfoLoader", e);
			}

			
			LogTool.FunctionInAndOut(className, "serviceCenterInfoLoader", InAndOut.Out);
		}
		
	};

	private void loadingFailLayoutInit() {
		LogTool.FunctionInAndOut(className, "loadingFailLayoutInit", InAndOut.In);
		mMasterView.setVisibility(View.GONE);
		bmapsView.setVisibility(View.GONE);
		no_service_text.setVisibility(View.VISIBLE);
		LogTool.FunctionInAndOut(className, "loadingFailLayoutInit", InAndOut.Out);
	}

	private void loadingSuccessLayoutInit() {
		LogTool.FunctionInAndOut(className, "loadingSuccessLayoutInit", InAndOut.In);
		no_service_text.setVisibility(View.GONE);
		mMasterView.setVisibility(View.VISIBLE);
		bmapsView.setVisibility(View.VISIBLE);
		LogTool.FunctionInAndOut(className, "loadingSuccessLayoutInit", InAndOut.Out);
	}
	
	private void focusOneMarker(int index) {
		LogTool.FunctionInAndOut(className, "focusOneMarker", InAndOut.In);
		// The index goes to the page as a number literal, for example
		// "javascript:focusOneMarker(2)".
		String focusOneMarkerUrl = "javascript:focusOneMarker(" + index +")";
		bmapsView.loadUrl(focusOneMarkerUrl);
		LogTool.FunctionInAndOut(className, "focusOneMarker", InAndOut.Out);
	}

	private void initWithSet () {
		LogTool.FunctionInAndOut(className, "initWithSet", InAndOut.In);
		// 當有service center資料時
		if(MyGlobalVars.serviceCenterData.size() != 0){
			// Clicking position 0 runs the item listener, which selects the first row and focuses
			// its marker unless row 0 is already selected.
			mMasterView.performItemClick(null, 0, (long) 0);
			LogTool.Message(Log.DEBUG, "Service Data", "Not Zero");	
			
		}
		LogTool.FunctionInAndOut(className, "initWithSet", InAndOut.Out);
	}

	// 跳脫字串，使其可安全放入JAVASCRIPT單引號字串中
	private String jsEscape(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and newlines are not
		// doubled again; O'Neil becomes O\'Neil. A null result is joined into the JavaScript as
		// the text null inside the quotes.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	// 將座標字串轉為JAVASCRIPT數字常數，非數字時回傳null
	private String jsNumber(String s) {
		if (s == null) {
			return "null";
		}
		try {
			// Parsing through Double gives normalized text, so " 25.03 " becomes "25.03" and "121"
			// becomes "121.0". A null input gives the JavaScript literal null, which is not Java
			// null and so passes the check in MapOverlayInit.
			return String.valueOf(Double.parseDouble(s.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	private void MapOverlayInit() {
		LogTool.FunctionInAndOut(className, "MapOverlayInit", InAndOut.In);
		try {
			// Entry i of the global data and entry i of listData are read as the same center, so
			// listData needs at least as many entries; a shorter list throws, and the catch below
			// logs it and leaves the dialog up.
			for(int i = 0; i < MyGlobalVars.serviceCenterData.size(); i++){
				String Lng = MyGlobalVars.serviceCenterData.get(i).get("GPS_Lng");
				String Lat = MyGlobalVars.serviceCenterData.get(i).get("GPS_Lat");
				String latValue = jsNumber(Lat);
				String lngValue = jsNumber(Lng);
				// A center whose coordinates do not parse gets no marker, but its info is still
				// sent.
				if (latValue != null && lngValue != null) {
					String setLocUrl = "javascript:addLocationToList(" + latValue + "," + lngValue +")";  
					bmapsView.loadUrl(setLocUrl);
				}
				String SC_NAME = listData.get(i).get("title");
				String ADDRESS = listData.get(i).get("summary");					
				String PHONE = MyGlobalVars.serviceCenterData.get(i).get("PHONE");
				String HOURS = serviceCenterDataLoader.parseBusinessHours(MyGlobalVars.serviceCenterData.get(i).get("HOURS"));
				String PRODUCTS = MyGlobalVars.serviceCenterData.get(i).get("PRODUCTS");
				
				String setInfoWindowMsgUrl = "javascript:setServiceCenterInfo('" + jsEscape(SC_NAME) + "','"
						+ jsEscape(ADDRESS) + "','" + jsEscape(PHONE) + "','" + jsEscape(HOURS) + "','" + jsEscape(PRODUCTS) 
						+ "')";
				bmapsView.loadUrl(setInfoWindowMsgUrl);
			}
			// mapInit is sent after every add and set call, so the page builds the map from the
			// complete set.
			bmapsView.loadUrl("javascript:mapInit()");
			// Runs after mapInit so that selecting the first row focuses a marker on a map that is
			// already built.
			initWithSet();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			LogTool.FunctionInAndOut(className, "MapOverlayInit", InAndOut.Out);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "MapOverlayInit", e);
		}
		LogTool.FunctionInAndOut(className, "MapOverlayInit", InAndOut.Out);
	}

	private void setAdapter(){
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
		mAdapter = new ServiceCenterListAdapter(mContext,listData);
		mMasterView.setAdapter(mAdapter);
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
	}

	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
		mMasterView.setOnItemClickListener(new OnItemClickListener(){	
			@Override
			public void onItemClick(AdapterView<?> parent, View clickView,
					int position, long id) {
				// Clicking the already selected row does nothing. A new row is highlighted, the
				// list is redrawn and its marker is focused.
				if(mAdapter.getSelectedIndex() != position){
					mAdapter.setSelectedIndex(position);
					mAdapter.notifyDataSetChanged();
					focusOneMarker(position);								
				}
				
			}

		});
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.Out);	
	
	}
	
	/**
	 * Sends an outside selection through the same click listener, so the row highlight and the
	 * marker focus stay in step.
	 */
	public void lvPerformItemClick(int index){
		LogTool.FunctionInAndOut(className, "lvPerformItemClick", InAndOut.In);	
			
		mMasterView.performItemClick( null, index, 0);
		
		LogTool.FunctionInAndOut(className, "lvPerformItemClick", InAndOut.Out);	
	}
}
