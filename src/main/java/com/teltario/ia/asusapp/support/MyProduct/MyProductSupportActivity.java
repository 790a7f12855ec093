/*
 * Shows the user's registered products as a grid of cards inside a TabGroupActivity. When
 * MyGlobalVars.myProductsHashMap already has entries, the list comes straight from
 * Api.getMyProduct and the grid is built at once. Otherwise a worker thread fetches it while a
 * progress dialog is shown, then posts back to the UI thread to show either the grid or the
 * empty-list text. Each card loads its image on its own thread, caches it by serial number in
 * downloadimg, and shows it only if the card still carries that serial as its tag. Tapping a card
 * opens the product detail child activity.
 */
package com.teltario.ia.asusapp.support.MyProduct;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class MyProductSupportActivity extends Fragment{
	private Context mContext;
	private CheckInternet CheckInternet;
	private TabGroupActivity ParentActivity;
	private TextView no_myproduct_text;
	/**
	 * Model names taken from each product record on both load paths; each onCreateView call
	 * appends to this list.
	 */
	private ArrayList<String> modelList = new ArrayList<String>();
	private gridviewAdapter gridviewAdapter_2;
    private ProgressDialog LoadingDialog = null ;
    private GridView grid;
	public ArrayList<HashMap<String, String>> productGridArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Bitmap cache keyed by serial number. Image threads write it and UI-thread runnables read it,
	 * so every access is synchronized on the map itself.
	 */
	private HashMap<String, Bitmap> downloadimg = new HashMap<String, Bitmap>();
	/**
	 * Static, so instances share it. getApiData replaces it on the worker thread, and the UI
	 * thread reads it only from runnables posted after that.
	 */
	public static ArrayList<HashMap<String,String>> myProductsContent = new ArrayList<HashMap<String,String>>(); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("myasus","<MyProductSupportActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		Log.d("myasus","<MyProductSupportActivity><onCreate><Out>");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = LayoutInflater.from(getActivity()).inflate(R.layout.myproduct_support, container, false);
    	
    	// Both fields hold the hosting activity's parent TabGroupActivity. They must be set before
    	// findView, which builds the dialog with ParentActivity and reads strings through
    	// mContext.
    	mContext = (TabGroupActivity) this.getActivity().getParent();
    	ParentActivity = (TabGroupActivity) this.getActivity().getParent();
    	findView(v);
    	CheckInternet = new CheckInternet(ParentActivity);
    	
		Log.d("selderio", "MyProductSupportActivity_onCreate");
		
    	// Fast path: GetRegistedProduct is not called, the grid is built synchronously, and the
    	// loading dialog is never shown.
    	if ( MyGlobalVars.myProductsHashMap.size() != 0) {
			myProductsContent = MyGlobalVars.Api.getMyProduct();
			// The alternative-image table is loaded only while it is empty. getView uses it to
			// build the fallback image URL.
			if ( MyGlobalVars.ProdcutAlternativeImage.size()==0 ) {
				MyGlobalVars.Api.setProductAlterImage();
			}
			for (int i = 0; i < myProductsContent.size(); i++) {
				String model = myProductsContent.get(i).get("model");
				modelList.add(model);
			}				
			setGridView();
			return v;
		}

        // Slow path: network work runs off the UI thread. Both the success and failure branches
        // post a dismiss of the dialog, and an empty result hides the grid and shows
        // no_myproduct_text instead.
        Thread thread = new Thread() {
			public void run() {
				try {
					getApiData();
					ParentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
							if ( myProductsContent.size() == 0 ) {
								grid.setVisibility(GridView.GONE);
								no_myproduct_text.setVisibility(TextView.VISIBLE);
							}  else {
								setGridView();
							}					
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ParentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
						}
					});
				}
			}
        };
        thread.start();
        // This runs on the UI thread, and the worker's dismiss is posted to that thread's queue.
        // So the dismiss can only run after this show and after onCreateView returns.
        LoadingDialog.show();
    	return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("myasus","<MyProduct><onResume><In>");

		// Search and setting get 1 and the other five entries get 0. invalidateOptionsMenu then
		// makes MainActivity rebuild its options menu after the change.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh]=0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.pc_myProduct));

		Log.d("myasus","<MyProduct><onResume><Out>");
	}

	private void findView( View v ) {
		Log.d("myasus","<MyProductSupportActivity><findView><In>");
		
		// Touching outside does not cancel the dialog, so it stays up until one of the worker's
		// posted dismisses runs.
		LoadingDialog = new ProgressDialog(ParentActivity);
		LoadingDialog.setCanceledOnTouchOutside(false);
		LoadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
		grid = (GridView) v.findViewById(R.id.support_gridview);
		no_myproduct_text = (TextView) v.findViewById(R.id.no_myproduct_text);
		
		Log.d("myasus","<MyProductSupportActivity><findView><Out>");
	}

	/**
	 * Runs on the worker thread. GetRegistedProduct must come before getMyProduct, which reads the
	 * list it produced. On failure a toast is posted to the UI thread and the exception is
	 * rethrown, so the caller's catch still dismisses the dialog.
	 */
	private void getApiData() throws Exception{
		Log.d("myasus","<MyProductSupportActivity><getApiData><In>");
		
		try {					

			MyGlobalVars.Api.GetRegistedProduct();
			myProductsContent = MyGlobalVars.Api.getMyProduct();

			if ( MyGlobalVars.ProdcutAlternativeImage.size()==0 ) {
				MyGlobalVars.Api.setProductAlterImage();
			}

			for (int i = 0; i < myProductsContent.size(); i++) {
				String model = myProductsContent.get(i).get("model");
				modelList.add(model);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Fragment fragment = this;
			fragment.getActivity().getParent().runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					Toast.makeText(ParentActivity, ParentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
				}
			});	
			throw e ;
		}
		
		Log.d("myasus","<MyProductSupportActivity><getApiData><Out>");
	}
	
	/**
	 * Builds a fresh adapter over the current myProductsContent list each call. The adapter keeps
	 * that same list reference, not a copy.
	 */
	private void setGridView() {
		Log.d("myasus","<MyProductSupportActivity><setGridView><In>");

		gridviewAdapter_2 = new gridviewAdapter(myProductsContent);
		grid.setAdapter(gridviewAdapter_2);
		grid.setOnItemClickListener( new GridviewItemClickListener() );
		
		Log.d("myasus","<MyProductSupportActivity><setGridView><Out>");

	}

	class GridviewItemClickListener implements AdapterView.OnItemClickListener {
	    @Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
	    	// The model string becomes the BlockImg extra and the hashed id becomes
	    	// productHashedId, through IntentToProductsActivity's topic and productId parameters.
	    	String url = myProductsContent.get(position).get("model").toString() ;
	    	String model = myProductsContent.get(position).get("ProductHashedId").toString();
	    	
	    	IntentToProductsActivity( ProductsAdvancedDetailActivity.class , position , model , url , "" ) ;

		}
	}

	/**
	 * getCount reads the list size live, while getItem returns null and getItemId returns 0. Rows
	 * are therefore looked up only by position into productGridArray.
	 */
	class gridviewAdapter extends BaseAdapter{	        
	        public ArrayList<HashMap<String, String>> productGridArray = new ArrayList<HashMap<String, String>>();
	        public JSONArray mJsonArray;
	        public int mCount;
	        
	        public gridviewAdapter(ArrayList<HashMap<String, String>> productGridArray){
	    		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><gridviewAdapter><In>");

	        	this.productGridArray = productGridArray;
	        	mCount = productGridArray.size();

	    		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><gridviewAdapter><Out>");

	        }
	        @Override
	        public int getCount() {
	            return productGridArray.size();
	        }
	        @Override
	        public Object getItem(int position) {
	            return null;
	        }
	        @Override
	        public long getItemId(int position) {
	            return 0;
	        }
	        
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	    		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><In>");
	        	
	            LayoutInflater myInflater = LayoutInflater.from(mContext);

            	// Recycled views are reused. This is why the ImageView's tag is reset below to
            	// this row's serial before the asynchronous image load starts.
            	if(convertView == null){
            		convertView = myInflater.inflate(R.layout.myproduct_grid_item, null);
                }

            	
            	final TextView ItemText;
            	final TextView ItemReg;
            	final TextView ItemBuy;
            	final TextView ItemSN;
            	final ImageView ItemImage;
            	
                ItemText = (TextView)convertView.findViewById(R.id.ItemText);
                ItemReg = (TextView)convertView.findViewById(R.id.ItemContent_reg);
                ItemBuy = (TextView)convertView.findViewById(R.id.ItemContent_buy);
                ItemSN = (TextView)convertView.findViewById(R.id.ItemContent_sn);
                ItemImage = (ImageView)convertView.findViewById(R.id.ItemLoaderImage);
                ItemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
               
                
                // The type and model are joined with " - ", so type "Notebook" and model "X550"
                // display as "Notebook - X550".
                String Name = productGridArray.get(position).get("type").toString() + " - " + productGridArray.get(position).get("model").toString() ;
                Log.d("selderio",new StringBuilder("productGridArray_Name = ").append(Name).toString());
                ItemText.setText(Name);
                
                Log.d("devlog","backurl="+MyGlobalVars.ProdcutAlternativeImage.get(productGridArray.get(position).get("type")));

            	// Splitting on "T" keeps only the date part of a value shaped like
            	// yyyy-mm-ddThh:mm:ss. A value without "T" is kept whole, because split then
            	// returns one element.
            	String[] ItemReg_array = productGridArray.get(position).get("register_date").toString().split("T");
                ItemReg.setText(mContext.getResources().getString(R.string.myproductList_1) + ItemReg_array[0] );
            	String[] ItemBuy_array = productGridArray.get(position).get("purchase_date").toString().split("T");
                ItemBuy.setText(mContext.getResources().getString(R.string.myproductList_2) + ItemBuy_array[0] );
                ItemSN.setText(mContext.getResources().getString(R.string.myproductList_3) + productGridArray.get(position).get("serial_no").toString() );
            	final String SN = productGridArray.get(position).get("serial_no").toString();
            	ItemImage.setTag(SN);
        		
        		// A thread starts on every getView call. When the serial is already cached, it
        		// only posts the cached bitmap to the row.
        		new Thread(new Runnable() {
        				private Bitmap itemBitmap;
        			    public void run() {
        	        		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><DataThread><In>");

    	            		try {
    	    		            boolean cached;
    	    		            synchronized (downloadimg) {
    	    		            	cached = downloadimg.containsKey(SN);
    	    		            }
    	    		            if(!cached){
            	            		// The primary image is addressed by ProductHashedId. The
            	            		// fallback is looked up in the alternative-image table by the
            	            		// product's type.
            	            		String imagePath = "http://www.vendor.example/websites/global/products/" + productGridArray.get(position).get("ProductHashedId").toString() + "/P_500.jpg";
            	            		String backurl = "http://www.vendor.example/support/images/products/" + MyGlobalVars.ProdcutAlternativeImage.get(productGridArray.get(position).get("type")) + "/304.jpg" ;
            	            		// returnBitmap can return null when decodeStream cannot decode
            	            		// the data. That null is still cached, so later calls for this
            	            		// serial skip the download and show no image.
            	            		this.itemBitmap = returnBitmap(imagePath, backurl);
            	            		synchronized (downloadimg) {
            	            			downloadimg.put(SN, itemBitmap );
            	            		}
    	            			}
    	            			((Activity)mContext).runOnUiThread(new Runnable() {
    	            				@Override
    	            				public void run() {
	            	            		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><DataThread><runOnUiThread><In>");

    	            					synchronized (downloadimg) {
    	            						itemBitmap = downloadimg.get(SN);
    	            					}
    	            					// If the row was recycled for another product while the
    	            					// download ran, its tag no longer matches, and the bitmap
    	            					// is not applied to it.
    	            					if (SN.equals(ItemImage.getTag())) {
    	            						ItemImage.setImageBitmap(itemBitmap);
    	            					}
	            	            		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><DataThread><runOnUiThread><Out>");

    	            				}
    	            			});
    	            			
    	            		} catch (Exception e) {
    	            			((Activity)mContext).runOnUiThread(new Runnable() {
    	            				@Override
    	            				public void run() {
    	    	            			Toast.makeText(ParentActivity, ParentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    	    	            		}
     	            			});
    	            			// Nothing was cached on this failure, so the next getView for this
    	            			// serial starts the download again.
    	            			Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><DataThread><runOnUiThread><Exception><"+e.toString()+"><"+e.getMessage()+">");
    	            			e.printStackTrace();
    	            		}   		
    	            		
    	            		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><DataThread><Out>");

    	            }
	            }).start();

        		// The card is 300 by 230 scaled by MyGlobalVars.dpi / 160. With dpi 320, that
        		// gives 600 by 460 pixels.
        		AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)(300 * MyGlobalVars.dpi / 160.0), (int)(230 * MyGlobalVars.dpi / 160.0));
        		convertView.setLayoutParams(params);
        		
        		// The listener plays the press animation on ACTION_DOWN and the release animation
        		// on ACTION_UP across all five child views. Returning false leaves the event
        		// unconsumed, so the grid's item click still fires.
        		convertView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
		            	final TextView ItemText;
		            	final TextView ItemReg;
		            	final TextView ItemBuy;
		            	final TextView ItemSN;
		            	final ImageView ItemImage;
		            	
		                ItemText = (TextView)v.findViewById(R.id.ItemText);
		                ItemReg = (TextView)v.findViewById(R.id.ItemContent_reg);
		                ItemBuy = (TextView)v.findViewById(R.id.ItemContent_buy);
		                ItemSN = (TextView)v.findViewById(R.id.ItemContent_sn);
		                ItemImage = (ImageView)v.findViewById(R.id.ItemLoaderImage);
		        		
						if (event.getAction() == MotionEvent.ACTION_DOWN){
							Animation btnAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);					
		                    ItemText.startAnimation(btnAnim);
		                    ItemReg.startAnimation(btnAnim);
		                    ItemBuy.startAnimation(btnAnim);
		                    ItemSN.startAnimation(btnAnim);
		                    ItemImage.startAnimation(btnAnim);
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Animation btnAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);											
		                    ItemText.startAnimation(btnAnim);
		                    ItemReg.startAnimation(btnAnim);
		                    ItemBuy.startAnimation(btnAnim);
		                    ItemSN.startAnimation(btnAnim);
		                    ItemImage.startAnimation(btnAnim);
						}
						
						return false;
					}
				});
        		
            	Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><Out>");

            	Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><getView><Return>");

            	return convertView;
	            
	        }
	        
	        /**
	         * Both URLs are parsed first, so a malformed fallback URL throws even when the primary
	         * would load. An IOException on the primary falls through to the fallback. An
	         * IOException from the fallback is rethrown through the outer catch.
	         */
	        private Bitmap returnBitmap(String url, String backurl) throws Exception {
	    		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><returnBitmap><In>");

	       		Bitmap bitmap = null;
	        	URL FileUrl_2 = null;
	        	URL FileUrl = null;
	        	
	            try {
	            	FileUrl = new URL(url);
	            	FileUrl_2 = new URL(backurl);
	
	            } catch (MalformedURLException e) {
	        		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><returnBitmap><MalformedURLException><"+e.toString()+"><"+e.getMessage()+">");
	
	            	e.printStackTrace();
	            	throw e ;
	            }
	
				try {
	            	try {
	                HttpURLConnection conn = (HttpURLConnection) FileUrl.openConnection();
	                conn.setDoInput(true);
	                conn.connect();
	
	                InputStream is = conn.getInputStream();
	                bitmap = BitmapFactory.decodeStream(is);
	                is.close();
	            	}catch(IOException eio) {
	            		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><returnBitmap><IOException0><"+eio.toString()+"><"+eio.getMessage()+">");
			 
	            		// primary image failed, fall back to the alternative image
	            		HttpURLConnection conn = (HttpURLConnection) FileUrl_2.openConnection();
	            		conn.setDoInput(true);
	            		conn.connect();
	
	            		InputStream is = conn.getInputStream();
	            		bitmap = BitmapFactory.decodeStream(is);
				    	is.close();
	            	}

	            }catch(IOException e) {
            		Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><returnBitmap><IOException1><"+e.toString()+"><"+e.getMessage()+">");
            		e.printStackTrace();
            		throw e ;
            	}

			Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><returnBitmap><Out>");

	
			Log.d("myasus","<MyProductSupportActivity><gridviewAdapter><returnBitmap><Return>");

			return bitmap;
	        	
	        }
	    }
	
	/**
	 * Opens the given class as a child of the tab group, keyed by the class's toString, with
	 * toView set to "overview".
	 */
	private void IntentToProductsActivity(Class<?> ProductsDetailClass, int position , String productId , String topic , String degree ){

		Log.d("myasus","<MyProductSupportActivity><IntentToProductsActivity><In>");
		
		Intent intent = new Intent(ParentActivity,ProductsDetailClass);
		intent.putExtra("toView", "overview");
		intent.putExtra("productHashedId", productId);
		intent.putExtra("BlockImg",topic);
		ParentActivity.startChildActivity(ProductsDetailClass.toString(), intent);
		
		Log.d("myasus","<MyProductSupportActivity><IntentToProductsActivity><Out>");

	}
	/**
	 * Only cells currently attached to the grid have their bitmaps recycled. Cached bitmaps not on
	 * screen are just dropped when the map is cleared. The cast assumes each image drawable is a
	 * BitmapDrawable.
	 */
	@Override
	public void onDestroy(){
		Log.d("myasus","<MyProductSupportActivity><onDestroy><In>");
		super.onDestroy();
		Log.d("devlog", "Product onDestroy") ;
		for(int i = 0; i < grid.getChildCount(); i++){
        	final ImageView img = (ImageView)grid.getChildAt(i).findViewById(R.id.ItemLoaderImage);
            if(img.getDrawable() != null && ((BitmapDrawable)img.getDrawable()).getBitmap() != null){
            	((BitmapDrawable)img.getDrawable()).getBitmap().recycle();
            }
        }
        synchronized (downloadimg) {
        	downloadimg.clear();
        }
		Log.d("myasus","<MyProductSupportActivity><onDestroy><Out>");

	}
}
