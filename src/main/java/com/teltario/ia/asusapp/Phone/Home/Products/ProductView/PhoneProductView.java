/*
 * Shows one product's detail screen inside a tab group. The product id, name and image come from
 * the launching intent's extras, or, for the "fromMsgIntent" action, from a product-information
 * API call made on a background thread. Once these are known, setFragment builds a ViewPager of
 * overview, gallery, spec and optional where-to-buy fragments, and addViewHistory records the
 * product. The star toggles the product in a favorites list that the main activity keeps as a JSON
 * string: checkFavorites reads the like state into myLikeStatus and setFavorites flips it. Back
 * presses and history picks go to tabphoneHome or tabphoneSearch, chosen by the main tab host's
 * current tab.
 */
package com.teltario.ia.asusapp.Phone.Home.Products.ProductView;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.ProductsHistoryDialog;
import com.teltario.ia.asusapp.Products.ViewHistory;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneProductView extends FragmentActivity{
	
	/**
	 * The hosting tab group, taken from getParent in onCreate; the dialogs, image loader, resource
	 * lookups and UI-thread posts all go through it rather than through this activity.
	 */
	private TabGroupActivity parentActivity;
	/**
	 * The fields hashId, productName and Image are filled by getBundle; in the message path,
	 * productName and Image are written from a worker thread.
	 */
	private String hashId;
	private String productName;
	private String Image;		
	public ViewPager Tab;
	public TabPagerAdapter TabAdapter;
	/**
	 * Set to null in onDestroy, so any code reading these maps after destruction gets null.
	 */
	public HashMap<String,String> ProductOverview=new HashMap<String, String>();
	public HashMap<String, HashMap<String,String>> SpecHash =new HashMap<String, HashMap<String,String>>();
	
	private ImageView star;
	/**
	 * True when hashId appears in the saved track list; set by showButton and after each
	 * setFavorites save, and read on the UI thread to pick the star image.
	 */
	private boolean myLikeStatus=false;
	private ImageLoader imageLoader;
	private ImageView ItemImage;
	private final String className = PhoneProductView.class.getSimpleName();
	
	//History List
	private LoadingProgressDialog loadingDialog;
	public ProductsHistoryDialog historyDialog;
	/**
	 * Reopens this activity for the picked history row. That row's map supplies the extras read by
	 * getBundle's plain-intent branch, with "model" going into "BlockImg" as the name. For
	 * example, position 2 reads the third map of getHistoryList. The current tab group's
	 * onBackPressed runs before startChildActivity.
	 */
	private AdapterView.OnItemClickListener history_lv_listener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			LogTool.FunctionInAndOut(className, "history_lv_listener", LogTool.InAndOut.In);
			Intent intent = new Intent(parentActivity, PhoneProductView.class);
			intent.putExtra("toView", "overview");
			intent.putExtra("productHashedId", historyDialog.getHistoryList().get(position).get("ProductHashedId"));
			intent.putExtra("BlockImg", historyDialog.getHistoryList().get(position).get("model"));
			intent.putExtra("image", historyDialog.getHistoryList().get(position).get("image"));
			historyDialog.dismiss();	
			if (MyGlobalVars.mMain.MainTabHost.getCurrentTab()==0)		MyGlobalVars.tabphoneHome.onBackPressed();
			else		MyGlobalVars.tabphoneSearch.onBackPressed();
			parentActivity.startChildActivity(PhoneProductView.class.toString(), intent);
			LogTool.FunctionInAndOut(className, "history_lv_listener", LogTool.InAndOut.Out);
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		// findView must run before showButton, which sets the star image. getBundle must also run
		// before it, because checkFavorites compares entries against hashId.
		super.onCreate(savedInstanceState);	
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		setContentView(R.layout.product_detail_activity);
		parentActivity = (TabGroupActivity) getParent();
		imageLoader = new ImageLoader(parentActivity);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		historyDialog = new ProductsHistoryDialog(parentActivity);
		historyDialog.setListViewListener(history_lv_listener);
		findView();
		getBundle();
		showButton();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	/**
	 * Every fragment gets the same Bundle of name, id and image. The pager has three pages, or
	 * four when CountryUtility.ifWTB accepts the current language. This method touches views, so
	 * the message path calls it from a runOnUiThread post.
	 */
	private void setFragment(){
		LogTool.FunctionInAndOut(className, "setFragment", LogTool.InAndOut.In);
		Tab= (ViewPager)findViewById(R.id.pager);
		Bundle args=new Bundle();
		args.putString("productName", productName);
		args.putString("productHashedId", hashId);
		args.putString("image", Image);
		
		OverviewActivity oa=new OverviewActivity();
		GalleryActivity ga=new GalleryActivity();
		SpecActivity sa=new SpecActivity();
		WhereActivity wa=new WhereActivity();

		oa.setArguments(args);
		ga.setArguments(args);;
		sa.setArguments(args);
		wa.setArguments(args);
		
		Vector<Fragment> fragments=new Vector<Fragment>();
		fragments.add(oa);
		fragments.add(ga);
		fragments.add(sa);
		if(CountryUtility.ifWTB(MyGlobalVars.language))
			fragments.add(wa);
		
		TabAdapter = new TabPagerAdapter(parentActivity,getSupportFragmentManager(),fragments);	
		
		Tab.setAdapter(TabAdapter);

		PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
		mPagerTabStrip.setTabIndicatorColor(parentActivity.getResources().getColor(R.color.phone_base));
		// Recolors each TextView child of the tab strip black, while the indicator uses
		// phone_base.
		for (int i = 0; i < mPagerTabStrip.getChildCount(); ++i) {
			View nextChild = mPagerTabStrip.getChildAt(i);
			if (nextChild instanceof TextView) {
				TextView textViewToConvert = (TextView) nextChild;
				textViewToConvert.setTextColor(parentActivity.getResources().getColor(R.color.black));
			}
		}
		LogTool.FunctionInAndOut(className, "setFragment", LogTool.InAndOut.Out);
	}
	
	/**
	 * Passes id, name and image to ViewHistory.updateJSONArray; both getBundle branches call this
	 * from a worker thread.
	 */
	private void addViewHistory(){
		LogTool.FunctionInAndOut(className, "addViewHistory", LogTool.InAndOut.In);
		ViewHistory _VH = new ViewHistory(parentActivity);
		_VH.updateJSONArray(hashId, productName, Image);
		LogTool.FunctionInAndOut(className, "addViewHistory", LogTool.InAndOut.Out);
	}
	
	
	/**
	 * Reconfigures the shared main activity each time this screen returns to the front. All
	 * buttons are hidden first, then search, list and setting are marked 1 in action_menu before
	 * invalidateOptionsMenu rebuilds the menu.
	 */
	@Override
	public void onResume() {		
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	
	@Override
	public void onStart() {		
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
		// In the message path productName can still be null here, so the tracking call for that
		// path is made in getBundle's UI post.
		if(productName!=null) ((MyGlobalVars)getApplicationContext()).setGATrack("ProductDetail-"+productName);
		LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
	}
	
	
	@Override
	public void onPause() {		
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);		
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
	
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		// Dismisses an open history dialog before the activity stops.
		if (historyDialog != null && historyDialog.isShowing()) historyDialog.dismiss();
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}
	
	
	@Override
	public void onDestroy() {		
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		// Replaces the global product information list with a new empty one.
		MyGlobalVars.productInformationArray = new ArrayList<HashMap<String, String>>();
		ProductOverview = null;
		SpecHash = null;
		if(imageLoader!=null){
			imageLoader.clearCache();
		}		
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
		super.onDestroy();
	}
	
		
	private void findView(){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		star=(ImageView)findViewById(R.id.star);
		RelativeLayout trace= (RelativeLayout)findViewById(R.id.joinlik_rl);
		trace.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// setTrace reads and saves the track list off the UI thread. The star is then
				// updated through a UI post that reads myLikeStatus as setFavorites left it. The
				// post is skipped if the activity is finishing.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run(){ // 把比較費時的工作放這裡
						setTrace();
						if(!isFinishing()){
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run(){ //把改變UI的工作放這裡
									if(myLikeStatus) star.setImageResource(R.drawable.star_p);
									else star.setImageResource(R.drawable.star_n);
								}
							});
						}
					}
				});
				th.start();
			}
        });
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	
	/**
	 * Synchronized, so two quick taps run one after the other: each toggle reads the list and
	 * status left by the previous one. If setFavorites throws, myLikeStatus is not re-read and the
	 * star keeps its old image.
	 */
	private synchronized void setTrace(){
		LogTool.FunctionInAndOut(className, "setTrace", LogTool.InAndOut.In);
		try {
			setFavorites();
		} catch (JSONException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "setTrace", e);
		}
		LogTool.FunctionInAndOut(className, "setTrace", LogTool.InAndOut.Out);
	}
	
	
	private void showButton(){
		LogTool.FunctionInAndOut(className, "showButton", LogTool.InAndOut.In);
		
		myLikeStatus=checkFavorites();
		
		LogTool.Message(Log.DEBUG, "Tony", "<myLikeStatus>"+myLikeStatus);
		
		star.setImageResource(myLikeStatus? R.drawable.star_p:R.drawable.star_n);
		LogTool.FunctionInAndOut(className, "showButton", LogTool.InAndOut.Out);
	}
	
	
	@Override
	public void onBackPressed(){
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
		// Delegates to tabphoneHome when the main tab host is on tab 0, otherwise to
		// tabphoneSearch, instead of finishing this activity directly.
		if (MyGlobalVars.mMain.MainTabHost.getCurrentTab()==0)		MyGlobalVars.tabphoneHome.onBackPressed();
		else		MyGlobalVars.tabphoneSearch.onBackPressed();
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
	}
	
	
	private void setFavorites() throws JSONException{
		LogTool.FunctionInAndOut(className, "setFavorites", LogTool.InAndOut.In);
		
		String trackList = MyGlobalVars.mMain.getTrackList();
		// Throws JSONException out to setTrace when the saved string is not a JSON array.
		JSONArray JArray = new JSONArray(trackList);
		
		JSONObject data;
		JSONArray tmpJArray = new JSONArray();
		
		// Already liked means unlike: the list is rebuilt from every entry except those matching
		// this product. Otherwise a new entry for this product is appended.
		if (myLikeStatus){
			for(int i=0;i<JArray.length();i++){
				try {
					JSONObject tmpJObject = JArray.getJSONObject(i);
					String Jname = tmpJObject.optString("ProductHashedId");					
					// Every entry with this id is dropped, so duplicate entries are all removed in
					// one unlike.
					if(!Jname.equals(hashId)){
						tmpJArray.put(tmpJObject);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "setFavorites", e, 0);	
				}
			}
			JArray=tmpJArray;
		}
		else {
			try{
				data = new JSONObject();
				data.put("ProductHashedId", hashId);
				data.put("model", productName);
				data.put("image", Image);	
				
				JArray.put(data);
				
				LogTool.Message(Log.DEBUG, "selderio", "data = "+tmpJArray);
				
			}catch (JSONException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "setFavorites", e, 1);	
			}
		}	
		// Caps the list by dropping the first entry. For example, 10 entries plus a new like makes
		// 11, and remove(0) leaves 10 with the new entry last.
		if(JArray.length()>10) JArray = remove(0, JArray);
		String JString = JArray.toString();
		MyGlobalVars.mMain.saveTrackList(JString);
		
		// Re-reading the saved list, rather than negating the flag, keeps the flag matched to what
		// was actually stored.
		myLikeStatus=checkFavorites();
		
		LogTool.FunctionInAndOut(className, "setFavorites", LogTool.InAndOut.Out);	
	}
	
	
	/**
	 * Returns a new array without the element at idx. asList skips non-object entries, so idx
	 * counts object entries only and those skipped entries are lost from the result. idx must be
	 * below the object count, or List.remove throws IndexOutOfBoundsException.
	 */
	private JSONArray remove(final int idx, final JSONArray from){	
		LogTool.FunctionInAndOut(className, "remove", LogTool.InAndOut.In);
		final List<JSONObject> objs = asList(from);
		objs.remove(idx);

		final JSONArray ja = new JSONArray();
		for (final JSONObject obj : objs){
			ja.put(obj);
		}
		LogTool.FunctionReturn(className, "remove");
		return ja;
	}
	
	
	private List<JSONObject> asList(final JSONArray ja){
		LogTool.FunctionInAndOut(className, "asList", LogTool.InAndOut.In);
		final int len = ja.length();
		final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		for (int i = 0; i < len; i++){
			// optJSONObject gives null for an entry that is not an object, and such entries are
			// skipped.
			final JSONObject obj = ja.optJSONObject(i);
			if (obj != null){
				result.add(obj);
			}
		}
		LogTool.FunctionReturn(className, "asList");
		return result;
	}
	
	
	/**
	 * Returns true if any entry's ProductHashedId equals hashId, and false when the track list is
	 * null. An entry without that key makes getString throw; the exception is logged and the entry
	 * skipped. The scan goes on past a match.
	 */
	private boolean checkFavorites(){
		LogTool.FunctionInAndOut(className, "checkFavorites", LogTool.InAndOut.In);
		Boolean Bfavorites=false;
		String trackList = MyGlobalVars.mMain.getTrackList();	
		if (trackList!=null){
			JSONArray JArray=null;
			try {
				JArray = new JSONArray(trackList);
			} catch (JSONException e1) {
				e1.printStackTrace();
				LogTool.FunctionException(className, "checkFavorites", e1, 0);
			}
			for(int i=0;i<JArray.length();i++){			
				try {
					String Jname = JArray.getJSONObject(i).getString("ProductHashedId");
					if(Jname.equals(hashId)){
						Bfavorites=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "checkFavorites", e, 1);
				}
			}			
		}
		
		if(Bfavorites){
			LogTool.FunctionReturn(className, "checkFavorites", 0);
			return true;
		}
		else{
			LogTool.Message(Log.DEBUG, "selderio", "Bfavorites = false");
			LogTool.FunctionReturn(className, "checkFavorites", 1);
			return false;
		}		
	}
	
	
	/**
	 * The message action carries only "hashID", so the name and image are fetched on a worker
	 * thread while loadingDialog is shown. A UI post then fills the name, tracking, image and
	 * pager. Otherwise the extras carry everything, the UI is filled at once, and only the history
	 * write runs on a worker thread.
	 */
	private void getBundle(){
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);
		final Intent i = getIntent();			
		if(i.getAction()!=null && i.getAction().contentEquals("fromMsgIntent")){					
			// Set before the thread starts so that showButton, called next in onCreate, checks
			// favorites against this id.
			hashId = i.getStringExtra("hashID");
			Thread th = new Thread(new Runnable() {
				@Override
				public void run(){ // 把比較費時的工作放這裡
					if(!isFinishing()){
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run(){ //把改變UI的工作放這裡
								loadingDialog.show();
							}
						});
					}
					hashId = i.getStringExtra("hashID");			
					
					HashMap<String, String> product_info = new HashMap<String, String>();
					try {
						// If this call throws, product_info stays the empty map made above, so
						// productName and Image become null.
						product_info = MyGlobalVars.Api.getProduct_Information_xml(hashId);
					} catch (Exception e) {
						e.printStackTrace();
					}				
					productName = product_info.get("model_name");
					Image = product_info.get("Image");					
					ItemImage=(ImageView)findViewById(R.id.product_img);
					ItemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					
					final ProgressBar pb=(ProgressBar)findViewById(R.id.pb);
					
					// If the activity is finishing, the UI post is skipped but addViewHistory
					// below still runs.
					if(!isFinishing()){
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run(){ //把改變UI的工作放這裡
								loadingDialog.dismiss();
								TextView name= (TextView)findViewById(R.id.productName);
								name.setText(productName);
								((MyGlobalVars)getApplicationContext()).setGATrack("ProductDetail-"+productName);
						        imageLoader.DisplayImage(Image, ItemImage, pb);								
								setFragment();	
							}
						});
					}
					addViewHistory();
				}
			});				
			th.start();
		}
		else{
			// "BlockImg" holds the product name, as the history listener fills it from the "model"
			// field.
			productName = i.getStringExtra("BlockImg");
			TextView name= (TextView)findViewById(R.id.productName);
			name.setText(productName);
			hashId = i.getStringExtra("productHashedId");
			Image = i.getStringExtra("image");
			ItemImage=(ImageView)findViewById(R.id.product_img);
			ItemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ProgressBar pb=(ProgressBar)findViewById(R.id.pb);
	        imageLoader.DisplayImage(Image, ItemImage, pb);
			setFragment();
						
			Thread th = new Thread(new Runnable() {
				@Override
				public void run(){ // 把比較費時的工作放這裡
					addViewHistory();
				}
			});				
			th.start();
		}		
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
	}
	
}
