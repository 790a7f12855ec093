/*
 * Shows the user's registered products as a grid inside a tab group, led by an add-product tile
 * that opens product registration for logged-in users. Products come from the global API cache
 * when it has entries, or are fetched on a worker thread and then bound to the grid on the UI
 * thread. Tapping a product stores its grid position in selectedIndex. It then either opens the
 * product's detail page directly or shows a chooser dialog whose options depend on the language
 * setting and lead to FAQ search, product info or market events. myProductsContent is shared by
 * loading, the adapter and navigation, and grid positions index it directly because of the
 * placeholder at index 0.
 */
package com.teltario.ia.asusapp.support.MyProduct;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Search.SearchActivity;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.home.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyProductSupportFragment extends Fragment {

	/**
	 * Backing list shared by the loader, the grid adapter and the click handlers. After
	 * setGridView it holds an empty placeholder at index 0, so grid position n maps to element n,
	 * and each product sits one past its index in the API result.
	 */
	private ArrayList<HashMap<String, String>> myProductsContent = new ArrayList<HashMap<String, String>>();
	private GridView grid;
	private Context mContext;
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	private final String className = MyProductSupportFragment.class.getSimpleName();
	private AlertDialog afDialog;
	private ImageLoader imageLoader;
	/**
	 * Grid position of the last tapped product, -1 until one is tapped; the dialog and navigation
	 * methods read myProductsContent at this index.
	 */
	private int selectedIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		
		// Both the context and parentActivity are the hosting activity's parent, so this fragment
		// must live in an activity whose parent is a TabGroupActivity, or the cast throws.
		mContext = getActivity().getParent();
		parentActivity = (TabGroupActivity)getActivity().getParent();
		myProductsContent.clear();
		imageLoader = new ImageLoader(mContext);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = inflater.inflate(R.layout.myproduct_gridview, container, false);
		// findView must run first: it creates loadingDialog and the option dialog, which
		// getMyProductsData and the click listener use.
		findView(v);
		getMyProductsData();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	private void getMyProductsData(){
		/*
		 * if no products are cached yet, load them in the background
		 * else, use the cached products
		 */
		LogTool.FunctionInAndOut(className, "getMyProductsData", InAndOut.In);
		myProductsContent.clear();
		// An empty global map means no products are cached yet, so the API is called on a worker
		// thread to keep the network request off the UI thread.
		if(MyGlobalVars.myProductsHashMap.size() == 0){
			loadingDialog.show();
			Thread thread = new Thread(){
				public void run(){
					try{
						getApiData();
						// isAdded keeps the callback from touching the UI if the fragment was
						// detached while the request ran; results are bound on the UI thread
						// through runOnUiThread.
						if(isAdded()){
							parentActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									loadingDialog.dismiss();
									setGridView();
								}
							});
						}
					}catch(Exception e){
						// On any failure the loading dialog is dismissed and a connection toast is
						// shown; the grid is left without an adapter.
						e.printStackTrace();	
						if(isAdded()){
							parentActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									loadingDialog.dismiss();
									Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
								}
							});
						}
						LogTool.FunctionException(className, "getMyProductsData", e);
					}
				}
			};
			thread.start();
		}else{
			// The cached path runs synchronously on the UI thread. The alternative-image map is
			// filled when empty because getView looks up backup image names in it by product type.
			myProductsContent.addAll(MyGlobalVars.Api.getMyProduct());
			if(MyGlobalVars.ProdcutAlternativeImage.size() == 0){
				MyGlobalVars.Api.setProductAlterImage();
			}
			setGridView();
		}
		LogTool.FunctionInAndOut(className, "getMyProductsData", InAndOut.Out);
	}
	
	@Override
    public void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
        super.onResume();
        // Each resume resets the main activity's shared action bar: drawer indicator, hidden
        // buttons, the setting menu flag and the title.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        
        MyGlobalVars.mMain.actionBar
        .setTitle(parentActivity.getResources()
        			.getString(R.string.pc_myProduct));
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		grid = (GridView) v.findViewById(R.id.support_gridview);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		createAlertDialog();
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	/**
	 * Runs on the worker thread: refreshes registered products from the API, appends them to
	 * myProductsContent and fills the alternative-image map if empty. Exceptions propagate to the
	 * caller's catch block.
	 */
	private void getApiData() throws Exception {
		LogTool.FunctionInAndOut(className, "getApiData", InAndOut.In);
		MyGlobalVars.Api.GetRegistedProduct();
		myProductsContent.addAll(MyGlobalVars.Api.getMyProduct());
		if(MyGlobalVars.ProdcutAlternativeImage.size() == 0){
			MyGlobalVars.Api.setProductAlterImage();
		}
		LogTool.FunctionInAndOut(className, "getApiData", InAndOut.Out);
	}

	private void setGridView() {
		LogTool.FunctionInAndOut(className, "setGridView", InAndOut.In);
		HashMap<String,String> addProductItem = new HashMap<String, String>();
		// The empty map at index 0 becomes the add-product tile. getMyProductsData clears the list
		// before each load, so placeholders do not stack up across loads.
		myProductsContent.add(0,addProductItem);
		GridviewAdapter gridviewAdapter = new GridviewAdapter(myProductsContent);
		grid.setAdapter(gridviewAdapter);
		grid.setOnItemClickListener(listener);
		LogTool.FunctionInAndOut(className, "setGridView", InAndOut.Out);
	}
	
	/**
	 * Grid adapter over the shared product list. Position 0 renders the header tile, and every
	 * other position renders one product's model, type, purchase date, serial number and image.
	 */
	class GridviewAdapter extends BaseAdapter {
		public ArrayList<HashMap<String, String>> productGridArray = new ArrayList<HashMap<String, String>>();
		public int mCount;
		private int gvWidth;
		private int gvHeight;
		private final String className = GridviewAdapter.class.getSimpleName();
		
		public GridviewAdapter(ArrayList<HashMap<String, String>> productGridArray) {
			LogTool.FunctionInAndOut(className, "gridviewAdapter", InAndOut.In);
			this.productGridArray = productGridArray;
			mCount = productGridArray.size();
			// Cell size is the screen less 16dp of margin on each side, split into 3 columns and
			// 3.8 rows. Example: screenWidth 1080 with dpi 480 gives dpToPixel(16)=48, so the
			// width is (1080-96)/3 = 328px.
			gvWidth = (int) ((MyGlobalVars.screenWidth - dpToPixel(16) * 2) / 3.0);
			gvHeight = (int) ((MyGlobalVars.screenHeight - dpToPixel(16) * 2) / 3.8);
			LogTool.FunctionInAndOut(className, "gridviewAdapter", InAndOut.Out);
		}

		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			// Uses the live list size rather than mCount.
			return productGridArray.size();
		}

		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			return productGridArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			
			ViewHolder holder = null;

			LayoutInflater myInflater = LayoutInflater.from(mContext);
			// ViewHolder pattern: child views are looked up and the fixed cell size applied only
			// on first inflation, while recycled cells reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = myInflater.inflate(R.layout.myproduct_grid_item, null);
				
				holder.ll = (LinearLayout) convertView.findViewById(R.id.myproducts_info_layout);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.myproduct_header_layout);
				
				holder.imgRl = (RelativeLayout)convertView.findViewById(R.id.myproducts_img);
				holder.ItemText = (TextView) convertView.findViewById(R.id.ItemText);
				holder.ItemType = (TextView) convertView.findViewById(R.id.ItemContent_type);
				holder.ItemBuy = (TextView) convertView.findViewById(R.id.ItemContent_buy);
				holder.ItemSN = (TextView) convertView.findViewById(R.id.ItemContent_sn);
				holder.ItemImage = (ImageView) convertView.findViewById(R.id.ItemLoaderImage);
				holder.pb = (ProgressBar)convertView.findViewById(R.id.pb);
				
				convertView.setLayoutParams(new AbsListView.LayoutParams(gvWidth, gvHeight));
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			/*
			 * if adapter's position is 0, not show product content.
			 * else show the content
			 */
			if(position == 0){
				// Visibility is set in both branches because a recycled cell may have shown the
				// other kind of tile before.
				holder.ll.setVisibility(View.GONE);
				holder.imgRl.setVisibility(View.GONE);
				holder.rl.setVisibility(View.VISIBLE);
			}else{
				holder.ll.setVisibility(View.VISIBLE);
				holder.imgRl.setVisibility(View.VISIBLE);
				holder.rl.setVisibility(View.GONE);
				
				holder.ItemText.setText(productGridArray.get(position).get("model"));
				holder.ItemType.setText(productGridArray.get(position).get("type"));
				// Only the text before the first 'T' of purchase_date is shown, dropping any part
				// appended after it.
				String[] purchaseArray = productGridArray.get(position).get("purchase_date").split("T");
				holder.ItemBuy.setText(mContext.getResources().getString(R.string.myproductList_2) + purchaseArray[0]);
				holder.ItemSN.setText(mContext.getResources().getString(R.string.myproductList_3) + productGridArray.get(position).get("serial_no"));
		
				// Three candidate image URLs are handed to the image loader along with the
				// progress bar. Two are built from the product's hashed id with different paths
				// and extensions. The backup uses the alternative image name looked up by product
				// type.
				String imgPathOld = "http://www.vendor.example/websites/global/products/" + productGridArray.get(position).get("ProductHashedId") + "/P_150.jpg"; 
				String imagePath = "http://www.vendor.example/media/global/products/" + productGridArray.get(position).get("ProductHashedId")+ "/P_150.png";
				String backurl = "http://www.vendor.example/support/images/products/" + MyGlobalVars.ProdcutAlternativeImage.get(productGridArray.get(position).get("type")) + "/304.jpg";
				imageLoader.DisplayImageWithBackupURL(imgPathOld, imagePath, backurl, holder.ItemImage, holder.pb);
			}
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}
		
		/**
		 * Convert dp to pixel
		 */
		private int dpToPixel(int dp) {
			LogTool.FunctionInAndOut(className, "dpToPixel", InAndOut.In);
			LogTool.FunctionReturn(className, "dpToPixel");
			// dp conversion against a 160 dpi baseline, truncated toward zero; for example, 16dp
			// at dpi 480 gives 48px.
			return (int) (dp * MyGlobalVars.dpi / 160.0);
		}

		/**
		 * Holds a cell's child views so getView avoids repeated findViewById calls on recycled
		 * cells.
		 */
		class ViewHolder {

			LinearLayout ll;
			RelativeLayout rl;
			
			TextView ItemText;
			TextView ItemType;
			TextView ItemBuy;
			TextView ItemSN;
			ImageView ItemImage;
			ProgressBar pb;
			RelativeLayout imgRl;
		}
	}

	/**
	 * Position 0 is the add-product tile: it opens product registration only when the user is
	 * logged in and otherwise does nothing. Other positions record selectedIndex first, since
	 * every navigation path reads it.
	 */
	private OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogTool.FunctionInAndOut(className, "listener", InAndOut.In);
			if(position != 0){
				selectedIndex = position;
				// clickEventList always contains the product-info entry, so a size of 1 means it
				// is the only option, and the dialog is skipped.
				if(clickEventList.size() <= 1){
					goToProductDetail();
				}else{
					afDialog.show();
				}
			}else{
				if (MyGlobalVars.checkLogin) {
					Intent i = new Intent(parentActivity, ProductsRegiActivity.class);
					i.setAction(HomeActivity.class.getSimpleName());
					parentActivity.startChildActivity(ProductsRegiActivity.class.toString(), i);
				}
			}
			LogTool.FunctionInAndOut(className, "listener", InAndOut.Out);
		}
	};

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		// Dismissing here keeps a showing dialog from outliving the window it is attached to.
		if(afDialog != null && afDialog.isShowing()){
			afDialog.dismiss();
		}
		super.onStop();
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
	}

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.In);
		super.onDestroyView();
		// The image cache is cleared both when the view is destroyed and when the fragment itself
		// is destroyed.
		imageLoader.clearCache();
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.Out);
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		super.onDestroy();
		imageLoader.clearCache();
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}

	//************* Dialog setting **************//
	
	private void createAlertDialog(){
		/*
		 *  create alert dialog.
		 *	(1) Find out is dialog need to show FAQ
		 * (2) if (1) is true, add 'SUPPORT FAQ' to list
		 * 
		 * (3) add 'PRODUCT INFORMATION' to list, it will be always showed.
		 * 
		 * (4) find out is dialog need to show MARKET
		 * (5) if (4) is true, add 'MARKET EVENT' to list
		 */
		LogTool.FunctionInAndOut(className, "createAlertDialog", InAndOut.In);
		// Cleared first because createAlertDialog runs on every onCreateView, and without this a
		// recreated view would list duplicate options.
		clickEventList.clear();
		HashMap<String,String> params = new HashMap<String, String>();
		if(CountryUtility.ifFAQ(MyGlobalVars.language)){
			params.put("title", parentActivity.getResources().getString(R.string.myproduct_to_faq_activity));
			params.put("Tag", "FAQ");
			clickEventList.add(params);
		}
		
		HashMap<String,String> params1 = new HashMap<String, String>();
		params1.put("title", parentActivity.getResources().getString(R.string.myproduct_to_productinfo));
		params1.put("Tag", "Product");
		clickEventList.add(params1);
		
		if(CountryUtility.ifMarketEvent(MyGlobalVars.language)){
			HashMap<String,String> params2 = new HashMap<String, String>();
			params2.put("title", parentActivity.getResources().getString(R.string.myproduct_to_marketevent_activity));
			params2.put("Tag", "MarketEvent");
			clickEventList.add(params2);
		}
		
		AlertDialog.Builder addDialog = new AlertDialog.Builder(parentActivity);
		ArrayList<String> addList = new ArrayList<String>();
		for(int i = 0 ; i < clickEventList.size() ; i ++){
			addList.add(clickEventList.get(i).get("title"));
		}
		
		// addList is built from clickEventList in the same order, so each dialog item index
		// matches its clickEventList entry.
		CharSequence[] menuContent = addList.toArray(new CharSequence[addList.size()]);
		
		addDialog.setItems(menuContent, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's index; it selects the matching clickEventList entry,
				// and that entry's Tag chooses the destination.
				String TAG = clickEventList.get(which).get("Tag");
				if(TAG.equals("FAQ")){
					goToSearchFAQ(myProductsContent.get(selectedIndex).get("model"));
				}else if(TAG.equals("MarketEvent")){
					goToMarketEvent();
				}else if(TAG.equals("Product")){
					goToProductDetail();
				}
			}
		});
		
		afDialog = addDialog.create();
		LogTool.FunctionInAndOut(className, "createAlertDialog", InAndOut.Out);
	}
	
	/**
	 * Initialised with the instance, so it exists before onCreateView calls createAlertDialog even
	 * though it is declared below it.
	 */
	private ArrayList<HashMap<String,String>> clickEventList = new ArrayList<HashMap<String,String>>();
	
	//**************** Go to other activity *****************//
	
	private void goToSearchFAQ(final String ProductName) {
		/*
		 * Go to search activity to search FAQ result
		 */
		LogTool.FunctionInAndOut(className, "goToSearchFAQ", InAndOut.In);
		// The preference write runs on a worker thread. commit completes before the UI runnable is
		// posted, so the search key and source are stored before SearchActivity starts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor sharedata = parentActivity
						.getSharedPreferences("tao", Context.MODE_PRIVATE).edit();
				sharedata.putString("search_key", ProductName);
				sharedata.putString("search_from", "FAQ");
				sharedata.commit();
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the search tab activity exists, it calls onBackPressed when
						// midlist_size is 2, finishes child 0 and starts a fresh SearchActivity as
						// its child. The tab host then switches to tab index 2 in either case.
						if (MyGlobalVars.tabSearchActivity != null) {
							if (MyGlobalVars.tabSearchActivity.midlist_size() == 2)
								MyGlobalVars.tabSearchActivity.onBackPressed();
							MyGlobalVars.tabSearchActivity.finishChooseChild(0);
							Intent intent = new Intent();
							intent.setClass(MyGlobalVars.tabSearchActivity, SearchActivity.class);
							MyGlobalVars.tabSearchActivity.startChildActivity(SearchActivity.class.toString(), intent);
						}
						MyGlobalVars.mTabHost.setCurrentTab(2);
					}
				});
			}
		}).start();
		LogTool.FunctionInAndOut(className, "goToSearchFAQ", InAndOut.Out);
	}
	
	
	private void goToMarketEvent() {
		LogTool.FunctionInAndOut(className, "goToMarketEvent", InAndOut.In);
		Intent intent = new Intent(parentActivity, MarketEventActivity.class);
		// Passes the selected product's serial number and model as extras.
		intent.putExtra("SN", myProductsContent.get(selectedIndex).get("serial_no"));
		intent.putExtra("ProductName", myProductsContent.get(selectedIndex).get("model"));
		parentActivity.startChildActivity(MarketEventActivity.class.toString(), intent);
		LogTool.FunctionInAndOut(className, "goToMarketEvent", InAndOut.Out);
	}
	
	private void goToProductDetail(){
		LogTool.FunctionInAndOut(className, "goToProductDetail", InAndOut.In);
		Class<ProductsAdvancedDetailActivity> c = ProductsAdvancedDetailActivity.class;
		// The local named url holds the model, and model holds the hashed id. Passed in that
		// order, the hashed id becomes productHashedId and the model becomes the BlockImg extra.
		String url = myProductsContent.get(selectedIndex).get("model");
		String model = myProductsContent.get(selectedIndex).get("ProductHashedId");
		IntentToProductsActivity(c, model, url, null);
		LogTool.FunctionInAndOut(className, "goToProductDetail", InAndOut.Out);
	}
	
	/**
	 * Builds an intent to cls carrying the overview view name, the hashed id, the BlockImg value
	 * and an image URL derived from the hashed id. It then starts that intent as a tab group child
	 * keyed by the class string.
	 */
	private void IntentToProductsActivity(Class<?> cls, String productHashedId, String url, String fromPage){	
		LogTool.FunctionInAndOut(className, "IntentToProductsActivity", InAndOut.In);
	    String imagePath = "http://www.vendor.example/media/global/products/" + productHashedId + "/P_130.png";
	    Intent intent = new Intent(parentActivity, cls);
	    intent.putExtra("toView", "overview");
	    intent.putExtra("productHashedId", productHashedId);
	    intent.putExtra("BlockImg", url);
	    intent.putExtra("image", imagePath);
	    parentActivity.startChildActivity(cls.toString(), intent);
		LogTool.FunctionInAndOut(className, "IntentToProductsActivity", InAndOut.Out);
	}
}
