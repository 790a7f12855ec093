/*
 * Shows the user's registered products in a list, with a header button that opens product
 * registration. onCreateView calls findView, which builds the views and the choice dialog, and
 * then getData. getData fetches the products on a background thread and installs the adapter on
 * the UI thread. Tapping a row stores selectedIndex and then either opens the product detail or
 * shows a dialog. The dialog's options (FAQ search, product info, market event) depend on the
 * current language. myProductsContent, selectedIndex and clickEventList are shared between the
 * list listener, the dialog and the navigation methods, so findView must run before getData and a
 * row must be tapped before any navigation method reads selectedIndex.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.MyProduct;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventActivity;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Phone.Search.PhoneSearchActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneLiveChat;

import java.util.ArrayList;
import java.util.HashMap;

public class MyProduct extends Fragment {
	/**
	 * Host activity taken from getActivity().getParent() in onCreate. It is used for inflating,
	 * resources, runOnUiThread and startChildActivity, so every later callback assumes onCreate
	 * has already run.
	 */
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	/**
	 * One map per registered product, read by the keys "model", "type", "serial_no",
	 * "purchase_date" and "ProductHashedId". getData replaces the whole list, and index i matches
	 * list position i + 1 because of the header row.
	 */
	public ArrayList<HashMap<String, String>> myProductsContent = new ArrayList<HashMap<String, String>>();
	public HashMap<Integer, Bitmap> myProductsPic = new HashMap<Integer, Bitmap>();
	private myproductAdapter adapter;
	
	private ListView lv;
	
	private AlertDialog afDialog;
	/**
	 * Index into myProductsContent of the last tapped row. It stays -1 until lv_listener sets it,
	 * and the dialog and navigation methods read it afterwards.
	 */
	private int selectedIndex = -1;
	/**
	 * Dialog options, each a map with a "title" shown to the user and a "Tag" used for dispatch.
	 * The dialog's item index equals the index in this list.
	 */
	private ArrayList<HashMap<String, String>> clickEventList = new ArrayList<HashMap<String, String>>(); 	
	
	private final String className = MyProduct.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		// Fails with a ClassCastException if the fragment's activity is not hosted inside a
		// TabGroupActivity.
		parentActivity = (TabGroupActivity) this.getActivity().getParent();
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = LayoutInflater.from(parentActivity).inflate(
				R.layout.myproduct_support, container, false);
		// findView must come first: getData shows loadingDialog and later sets the adapter on lv,
		// and both are created in findView.
		findView(v);
		getData();
		
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	/**
	 * Loads the products off the UI thread and shows the loading dialog while the worker runs.
	 * Success or failure is reported back on the UI thread, which always dismisses the dialog.
	 */
	private void getData(){
		LogTool.FunctionInAndOut(className, "getData", InAndOut.In);
		new Thread(){
			public void run(){
				try{
					// The first call fetches the registrations from the server, and getMyProduct
					// then returns the parsed rows.
					MyGlobalVars.Api.GetRegistedProduct();
					myProductsContent = MyGlobalVars.Api.getMyProduct();
					
					// The type-to-image map is filled only once per process. The adapter builds
					// its fallback image URL from it, so it must be ready before the adapter is
					// set.
					if(MyGlobalVars.ProdcutAlternativeImage.size() == 0)
						MyGlobalVars.Api.setProductAlterImage();

					// Skips all UI work when the fragment was detached while the request ran,
					// since parentActivity resources and views may no longer be usable.
					if (isAdded()) {
						parentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingDialog.dismiss();
								adapter = new myproductAdapter(parentActivity,
										myProductsContent);
								lv.setAdapter(adapter);
								// The click listener is attached only after data arrives, so rows
								// cannot be tapped while myProductsContent is still empty.
								lv.setOnItemClickListener(lv_listener);
							}

						});
					}
				}catch(Exception e){
					// Any exception from the network calls or the parsing ends here. The dialog is
					// dismissed and a check-connection toast is shown, with no retry.
					if (isAdded()) {
						parentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingDialog.dismiss();
								Toast.makeText(
										parentActivity,
										parentActivity
												.getResources()
												.getString(
														R.string.check_connection),
										Toast.LENGTH_SHORT)
										.show();
							}

						});
					}
					e.printStackTrace();
					LogTool.FunctionException(className, "getData", e);
				}
			}
		}.start();
		// Runs on the calling thread right after the worker starts; the worker posts its dismiss
		// back through runOnUiThread.
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "getData", InAndOut.Out);
	}
	

	/**
	 * Rebuilds clickEventList from the current language and creates, but does not show, the
	 * row-action dialog.
	 */
	private void createAlertDialog(){
	    	LogTool.FunctionInAndOut(className, "createAlertDialog", InAndOut.In);
	    	clickEventList.clear();
    		HashMap<String, String> params = new HashMap<String, String>(); 
    	// The FAQ option is added only when CountryUtility enables FAQ for the current language.
    	if(CountryUtility.ifFAQ(MyGlobalVars.language)){
    		params.put("title", parentActivity.getResources().getString(R.string.myproduct_to_faq_activity));
		params.put("Tag", "FAQ");
    		clickEventList.add(params);
    	}
    	
    		// The product-info option is always added, so the list holds one to three entries.
    		// When it holds one, lv_listener skips the dialog.
    		HashMap<String, String> params1 = new HashMap<String, String>(); 
    	params1.put("title", parentActivity.getResources().getString(R.string.myproduct_to_productinfo));
		params1.put("Tag", "Product");
    		clickEventList.add(params1);
    	
    	if(CountryUtility.ifMarketEvent(MyGlobalVars.language)){
    		HashMap<String, String> params2 = new HashMap<String, String>(); 
    		params2.put("title", parentActivity.getResources().getString(R.string.myproduct_to_marketevent_activity));
		params2.put("Tag", "MarketEvent");
    		clickEventList.add(params2);
    	}
    	
    	Builder addDialog = new AlertDialog.Builder(parentActivity);
	    	ArrayList <String> addList = new ArrayList<String>();
	    	// Titles are copied in the same order as clickEventList, so the dialog's which
	    	// argument indexes straight back into it.
	    	for(int i=0; i< clickEventList.size(); i++){
	    		addList.add(clickEventList.get(i).get("title"));
	    	}
	    	addDialog.setItems(
	    			addList.toArray(new CharSequence[addList.size()]), new DialogInterface.OnClickListener() {
	    	  		public void onClick(DialogInterface dialog, int which) {
	    	  			// Dispatches on the stored Tag rather than the position, because positions
	    	  			// shift when optional entries are left out.
	    	  			String TAG = clickEventList.get(which).get("Tag");
	    	  			if(TAG.equals("FAQ")){
	    	  				goToSearchFAQ(myProductsContent.get(selectedIndex).get("model"));
	    	  			}
	    	  			else if(TAG.equals("MarketEvent")) goToMarketEvent();
	    	  			else if(TAG.equals("Product")) goToProductDetail();
	    	  		}
	    	});
	    	afDialog = addDialog.create();
    	LogTool.FunctionInAndOut(className, "createAlertDialog", InAndOut.Out);
    	}
    
    
    /**
     * Stores the model name as the search key with source "FAQ" in the "tao" preferences, then
     * switches to the search tab.
     */
    private void goToSearchFAQ(final String ProductName){
    	LogTool.FunctionInAndOut(className, "goToSearchFAQ", InAndOut.In);
    	new Thread(new Runnable(){

		public void run(){
			SharedPreferences sharedata =  parentActivity.getSharedPreferences("tao",Context.MODE_PRIVATE);
			Editor sharedata_editor = sharedata.edit();
			sharedata_editor.putString("search_key", ProductName);
			sharedata_editor.putString("search_from", "FAQ");
			// commit writes synchronously, which is why this runs on a worker thread before the
			// tab switch is posted to the UI thread.
			sharedata_editor.commit();
			
			parentActivity.runOnUiThread(new Runnable(){
				public void run(){
					if(MyGlobalVars.tabphoneSearch != null){
						// When the search tab's stack size is 2, it first goes back one step, then
						// resets to the first child and starts a fresh PhoneSearchActivity.
						if(MyGlobalVars.tabphoneSearch.midlist_size() == 2) MyGlobalVars.tabphoneSearch.onBackPressed();
		  				MyGlobalVars.tabphoneSearch.finishChooseChild(0);
		  				Intent intent = new Intent();
		  				intent.setClass(MyGlobalVars.tabphoneSearch, PhoneSearchActivity.class);
		  				MyGlobalVars.tabphoneSearch.startChildActivity(PhoneSearchActivity.class.toString(), intent);
					}
					// The tab switch happens even when the search tab group has not been created
					// yet.
					MyGlobalVars.mTabHost.setCurrentTab(4);
				}
			});
		}
	}).start();
    	LogTool.FunctionInAndOut(className, "goToSearchFAQ", InAndOut.Out);
    }
    /**
     * Opens the market event screen inside the current tab group, passing the selected product's
     * serial number and model.
     */
    private void goToMarketEvent(){
    	LogTool.FunctionInAndOut(className, "goToMarketEvent", InAndOut.In);
    	Intent intent = new Intent(parentActivity, MarketEventActivity.class);
		intent.putExtra("SN", myProductsContent.get(selectedIndex).get("serial_no"));
		intent.putExtra("ProductName", myProductsContent.get(selectedIndex).get("model"));
		LogTool.Message(Log.DEBUG, "Robin", "SN: "+myProductsContent.get(selectedIndex).get("serial_no"));
		LogTool.Message(Log.DEBUG, "Robin", "ProductName: "+myProductsContent.get(selectedIndex).get("model"));
		parentActivity.startChildActivity(MarketEventActivity.class.
				toString(), intent);
		LogTool.FunctionInAndOut(className, "goToMarketEvent", InAndOut.Out);
    }
    /**
     * Opens the product overview for the selected row. The image URL comes from the product's
     * hashed id, and nothing happens when the id is the literal string "NULL".
     */
    private void goToProductDetail(){
    	LogTool.FunctionInAndOut(className, "goToProductDetail", InAndOut.In);
    	String hashid = myProductsContent.get(selectedIndex).get("ProductHashedId");
    	String imgurl = "http://www.teltario.com/media/global/products/"	+ hashid + "/P_150.png";	    	
		if(!hashid.equals("NULL")){
			Intent intent = new Intent(parentActivity, PhoneProductView.class);
			intent.putExtra("from", "Search");
			intent.putExtra("BlockImg", myProductsContent.get(selectedIndex).get("model"));
			intent.putExtra("toView", "overview");
			intent.putExtra("productHashedId", hashid);
			intent.putExtra("image", imgurl);
			parentActivity.startChildActivity(PhoneProductView.class.toString(), intent);
		}
		LogTool.FunctionInAndOut(className, "goToProductDetail", InAndOut.Out);
    }
	
/**
 * Row taps: position 0 is the header, so tapping position 3 selects myProductsContent index 2.
 */
private OnItemClickListener lv_listener = 
	new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.In);
			LogTool.Message(Log.DEBUG, "Robin", "position: "+position);	

			// position 0 is the list header
			if(position > 0){
				selectedIndex = position-1;
				
				// With only the always-present product option there is nothing to choose, so the
				// detail screen opens directly.
				if(clickEventList.size() <= 1){
					goToProductDetail();
				}
				else afDialog.show();
			}
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.Out);
		}  
 };
    
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		// The drawer indicator is turned off only when this fragment is hosted under the live chat
		// tab group; otherwise it is on.
		if(getActivity().getParent().getLocalClassName().contains(TabPhoneLiveChat.class.getSimpleName()))
			MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		else MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);		
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); 
		MyGlobalVars.mMain.hideAllBtnOnActionBar();		
		// Marks the settings entry as visible after hideAllBtnOnActionBar cleared the others;
		// invalidateOptionsMenu then rebuilds the menu from these flags.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu(); 
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.pc_myProduct));
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.In);
				
		/***********Tracker**************/
		((MyGlobalVars) getActivity().getApplicationContext()).setGATrack("MyRegisterProduct");
		LogTool.FunctionInAndOut(className, "<onStart>", InAndOut.Out);
    }
    
    @Override
    public void onStop() { 	
    	LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
    	// Closes the action dialog if it is open, so it is not left attached to the activity after
    	// the fragment stops.
    	if(afDialog != null && afDialog.isShowing())
    		afDialog.dismiss();
    	super.onStop();
    	LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
    }
    
    @Override
    public void onDestroy() { 	
    	LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
    	// adapter exists only after a successful load, hence the null check before releasing the
    	// image cache.
    	if(adapter != null) adapter.imageLoader.clearCache();
    	LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
    	super.onDestroy();
	}

	/**
	 * Creates the loading dialog, finds the list, and attaches the header whose button opens
	 * product registration. It then builds the action dialog, so clickEventList is ready before
	 * any tap.
	 */
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		
		loadingDialog = new LoadingProgressDialog(parentActivity);
		lv = (ListView) v.findViewById(R.id.myproduct_lv);
		
		View headerView = LayoutInflater.from(parentActivity).inflate(R.layout.myproduct_header, null, false);
		
		ImageButton btn = (ImageButton)headerView.findViewById(R.id.myproduct_header_btn);
		btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// When the user is not logged in, the button does nothing.
				if(MyGlobalVars.checkLogin)
				{
					((MyGlobalVars) MyProduct.this.getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberCenter/RegisterProduct/Confirm");
					Intent i = new Intent(parentActivity, ProductsRegiActivity.class);
					i.setAction(HomeActivity.class.getSimpleName());
					parentActivity.startChildActivity(ProductsRegiActivity.class.toString(), i);
				}			

			}
			
		});
		// The header is added before getData's callback sets the adapter, and it shifts every data
		// row's position by one.
		lv.addHeaderView(headerView);
		
		createAlertDialog();
		
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	/**
	 * List adapter that binds one product map per row and loads its picture through ImageLoader.
	 */
	public class myproductAdapter extends BaseAdapter {
		private final String className = myproductAdapter.class.getSimpleName();
		Context mContext;
		/**
		 * Holds the list given at construction; getData's later reassignment of the outer field
		 * does not reach an existing adapter.
		 */
		ArrayList<HashMap<String, String>> myProductsContent;
		public ImageLoader imageLoader;
		public myproductAdapter(Context mContext,
				ArrayList<HashMap<String, String>> myProductsContent) {
			LogTool.FunctionInAndOut(className, "myproductAdapter", InAndOut.In);
			this.mContext = mContext;
			this.myProductsContent = myProductsContent;
			imageLoader = new ImageLoader(mContext);
			LogTool.FunctionInAndOut(className, "myproductAdapter", InAndOut.Out);
		}

		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return myProductsContent.size();
		}

		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			// Returns the position, not the product map; callers use selectedIndex with the outer
			// list instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.myproductitem,
						null);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.model = (TextView) convertView
						.findViewById(R.id.type_model);
				holder.buy = (TextView) convertView.findViewById(R.id.buy_date);
				holder.sn = (TextView) convertView.findViewById(R.id.sn);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
        			// Three image sources are tried: a JPG and a PNG keyed by the product's hashed
        			// id, and a fallback keyed by the alternative-image entry for the product
        			// type.
        			String imgurl =  "http://www.teltario.com/websites/global/products/" + myProductsContent.get(position).get("ProductHashedId") + "/P_150.jpg";
	    	String imgurl2 = "http://www.teltario.com/media/global/products/" + myProductsContent.get(position).get("ProductHashedId") + "/P_150.png";	    	
		    	String backurl =	"http://www.teltario.com/support/images/products/"	+ MyGlobalVars.ProdcutAlternativeImage.get(myProductsContent.get(position).get("type")) + "/150.jpg";
	    	ImageView line = (ImageView) convertView.findViewById(R.id.bot_line);
	    	// Hides the separator under the last row; with 4 products, only position 3 hides it.
	    	if(position ==  myProductsContent.size()-1){
            	line.setVisibility(View.GONE);
            } 
	    	else {
        line.setVisibility(View.VISIBLE);
            }	

        imageLoader.DisplayImageWithBackupURL(imgurl, imgurl2, backurl, holder.img, holder.pb);
			holder.model.setText(myProductsContent.get(position).get("model"));
			holder.type.setText(myProductsContent.get(position).get("type"));
			holder.buy.setText(parentActivity.getResources().getString(
					R.string.myproductList_2)
					+ parseTime(myProductsContent.get(position).get(
							"purchase_date")));
			holder.sn.setText(parentActivity.getResources().getString(
					R.string.myproductList_3)
					+ myProductsContent.get(position).get("serial_no"));

			RelativeLayout text_layout = (RelativeLayout) convertView
					.findViewById(R.id.text_layout);

			// Converts 13 dp to pixels as 13 × dpi / 160, so at 320 dpi the top and bottom padding
			// are 26 px each.
			text_layout.setPadding(0, (int) (13.0 * MyGlobalVars.dpi / 160.0), 0,
					(int) (13.0 * MyGlobalVars.dpi / 160.0));

			// Replaces the row's layout params because it was inflated with a null parent and has
			// no list params of its own.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}

		/**
		 * Keeps the text before the first "T", so "dateTtime" yields "date". A string without "T"
		 * is returned whole.
		 */
		private String parseTime(String ori) {
			LogTool.FunctionInAndOut(className, "parseTime", InAndOut.In);
			String tmp[] = ori.split("T");
			LogTool.FunctionReturn(className, "parseTime");
			return tmp[0];
		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		class ViewHolder {
			TextView type;
			TextView model;
			TextView buy;
			TextView sn;
			ProgressBar pb;
			ImageView img;
		}
	}
}
