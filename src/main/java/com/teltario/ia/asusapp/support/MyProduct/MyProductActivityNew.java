/*
 * Lists the user's products inside a tab group screen, in a mode chosen by the "from" intent extra
 * ("myProduct", "productUpdate" or "trackProduct"). onCreate checks connectivity, shows a loading
 * dialog, fetches from MyGlobalVars.Api on a worker thread, then binds a SupportAdapter on the UI
 * thread. A row tap in "myProduct" mode opens product details by hashed id, and in "trackProduct"
 * mode opens ProductDetailActivity with the row's model. In "productUpdate" mode a tap fetches
 * that model's file entries, fills a left list and shows one entry's text in a right pane. The
 * worker threads and the UI thread share the row lists, count and updateData; LoginRefresh
 * refetches and LogoutClear empties them.
 */
package com.teltario.ia.asusapp.support.MyProduct;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.MyListAdapter;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.support.SupportAdapter;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class MyProductActivityNew extends TabGroupChildActivity{
	/**
	 * Static, so it is shared by every instance; setFromApi replaces it with the API result and
	 * LogoutClear empties it in place.
	 */
	public static ArrayList<HashMap<String, String>> myProductsContent=new ArrayList<HashMap<String, String>>();
	private TabGroupActivity parentActivity;
	private CheckInternet checkInternet;
	/**
	 * Number of rows handed to SupportAdapter: myProductsContent size in "myProduct" mode,
	 * otherwise productList size.
	 */
	private int count;
	private String from;
	private ArrayList<String> productList =new ArrayList<String>();
	/**
	 * Row position maps to a model here: by myProductsContent order in "myProduct" mode, and by
	 * productList order in "productUpdate" mode.
	 */
	private ArrayList<String> modelList=new ArrayList<String>();
	/**
	 * Index-aligned with productList, where each entry is the file count string for the product at
	 * that position.
	 */
	private ArrayList<String> update_value=new ArrayList<String>();
	private ArrayList<String> number=new ArrayList<String>(); 
	private ProgressDialog loadingDialog;	
	private ListView listView,leftListView;
    private TextView topTitle,titleTextView,rightContentTextView;
    private Context mContext;
  	private ArrayList<HashMap<String, String>> updateData=new ArrayList<HashMap<String, String>>();
  	private String title,ver,fileName,os, type ,update_date,description;
  	private ArrayList<HashMap<String, String>> categoryListData = new ArrayList<HashMap<String, String>>();
    private MyListAdapter categoryAdapter;
    private ListAdapter categoryAdapter2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus","<MyProductActivityNew><onCreate><In>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myproduct_new);
		 
		mContext=this;
		MyGlobalVars.MyProductActivityNew=this;
		parentActivity=(TabGroupActivity)getParent();
		checkInternet=new CheckInternet(parentActivity);
		// The launching intent must carry extras with a "from" string, because every mode check
		// calls equals on it.
		from=this.getIntent().getExtras().getString("from");
		// findView must run first, because initWithSet writes to topTitle.
		findView();
	    initWithSet();
	    
	    // With no connection, no fetch runs and the list gets no adapter; only StrictMode policies
	    // are set.
	    if(checkInternet.checkInternetConnection()){
	    	Log.d("Quill","checkInternet="+checkInternet);
	    	// The dialog is created only here, and intentFunction later shows and dismisses this
	    	// same instance.
	    	loadingDialog=new ProgressDialog(parentActivity);
		    loadingDialog.setCanceledOnTouchOutside(false);
		    loadingDialog.setMessage(getResources().getString(R.string.loading));
		    loadingDialog.show();
		    
		    // The API calls run off the UI thread; adapter binding has to return to the UI thread
		    // through runOnUiThread.
		    Thread DataThread=new Thread(new Runnable() {
				
				public void run() {
					Log.d("myasus","<MyProductActivityNew><onCreate><DataThread><In>");
					setFromApi();
					
					runOnUiThread(new Runnable() {
						
						public void run() {
							Log.d("myasus","<MyProductActivityNew><onCreate><DataThread><runOnUiThread><In>");
							// "myProduct" rows come from myProductsContent; setFromApi has set count
							if(!from.equals("myProduct")) count=productList.size();
						    setAdapter();
						    loadingDialog.dismiss();
							Log.d("myasus","<MyProductActivityNew><onCreate><DataThread><runOnUiThread><Out>");
						}
					});    
					Log.d("myasus","<MyProductActivityNew><onCreate><DataThread><Out>");
				}
			});
		    DataThread.start();
	    }else{
	    	Log.d("Quill","noInternet");
	    	setInternetMode();
	    }
	    Log.d("myasus","<MyProductActivityNew><onCreate><Out>");
	}

	private void setInternetMode() {
		Log.d("myasus","<MyProductActivityNew><setInternetMode><In>");
		// No network work is done here; it only installs StrictMode detection for disk and network
		// access on this thread and logs leaked SQLite objects.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().build());
    	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
		Log.d("myasus","<MyProductActivityNew><setInternetMode><Out>");
	}

	/**
	 * Fetches on a background thread and rebinds on the UI thread, like onCreate.
	 */
	public void LoginRefresh(){
		Log.d("myasus","<MyProductActivityNew><LoginRefresh><In>");
		// Unlike onCreate, no connectivity check or loading dialog is used here.
		new Thread(new Runnable() {
			public void run() {
				setFromApi();
				runOnUiThread(new Runnable() {
					public void run() {
						if(!from.equals("myProduct")) count=productList.size();
					    setAdapter();
					}
				});
			}
		}).start();
		Log.d("myasus","<MyProductActivityNew><LoginRefresh><Out>");
	}
	
	public void LogoutClear(){
		Log.d("myasus","<MyProductActivityNew><LogoutClear><In>");
		// Passing a list to its own removeAll empties it in place, so it stays the same object
		// that earlier adapters were given.
		productList.removeAll(productList);
		modelList.removeAll(modelList);
		update_value.removeAll(update_value);
		
		myProductsContent.removeAll(myProductsContent);
		// A count of 0 makes the rebound list show no rows.
		SupportAdapter adapter =new SupportAdapter(mContext,productList,update_value,myProductsContent,0,from);
		listView.setAdapter(adapter);

		// These views are only looked up by findViewUpdate after a "productUpdate" tap, so they
		// are null until then.
		if(leftListView!=null){
			categoryListData.removeAll(categoryListData);
			categoryAdapter = new MyListAdapter(mContext, categoryListData, R.layout.tech_question_adapter, R.color.gray2);
			categoryAdapter.setSelectedAll();
			leftListView.setAdapter(categoryAdapter);
		}
		if(rightContentTextView!=null){
			rightContentTextView.setText("");	
		}

		Log.d("myasus","<MyProductActivityNew><LogoutClear><Out>");
	}
	
	private void findView() {
		Log.d("myasus","<MyProductActivityNew><findView><In>");
		topTitle = (TextView) findViewById(R.id.myproduct_title);
		listView = (ListView) findViewById(R.id.myproduct_lv);
        
		Log.d("myasus","<MyProductActivityNew><findView><Out>");
      }	
	
	private void initWithSet() {
		Log.d("myasus","<MyProductActivityNew>< initWithSet><In>");
		
	    // Only two modes set a title; "trackProduct" keeps the layout's text.
	    if(from.equals("myProduct")){
	    	topTitle.setText(R.string.support_myProduct);
	    }else if(from.equals("productUpdate")){
	    	topTitle.setText(R.string.support_productUpdate);
	    }

		Log.d("myasus","<MyProductActivityNew>< initWithSet><Out>");
	}
	private void setFromApi() {
		Log.d("myasus","<MyProductActivityNew><setFromApi><In>");
		// Runs before any MyGlobalVars.Api call, both here and in setProductUpdate.
		MyGlobalVars.connectionAPI(MyProductActivityNew.this);
		if(from.equals("myProduct")){
			myProductsContent=MyGlobalVars.Api.getMyProduct();
			productList.clear();
			// count is set here on the worker thread, which is why the UI runnables skip
			// overwriting it in this mode.
			count=myProductsContent.size();
			
			for(int i=0;i<myProductsContent.size();i++){
				String model=myProductsContent.get(i).get("model");
				modelList.add(model);
			}
		}else if(from.equals("productUpdate")){
			Log.d("Quill","productUpdate??"+from);
			setProductUpdate();
		}else if(from.equals("trackProduct")){
		}
		Log.d("myasus","<MyProductActivityNew><setFromApi><Out>");
	}
	
	

	private void setProductUpdate() {
		Log.d("myasus","<MyProductActivityNew><setProductUpdate><In>");
		myProductsContent=MyGlobalVars.Api.getMyProduct();
		
		Log.d("Quill","setProductUpdate():myProductsContent.size()="+myProductsContent.size());
		// The loop makes one qryFileCountURL call per product, one after another, with a fixed
		// date. Only products whose count is not "0" become rows. Example: models A, B, C with
		// counts "3", "0", "1" give productList ["type - A", "type - C"], update_value ["3", "1"]
		// and modelList [A, C], so row 1 maps to C.
		for(int i=0;i<myProductsContent.size();i++){
			String model=myProductsContent.get(i).get("model");
			Log.d("Quill","setProductUpdate():model="+model);
			try {
				String value=MyGlobalVars.Api.qryFileCountURL(model,"2012/11/01");	
				Log.d("Quill","setProductUpdate():value="+value);
				if(!value.equals("0")){
					String info = myProductsContent.get(i).get("type")+" - "+model;
					productList.add(info);
					modelList.add(model);
					update_value.add(value);
					Log.d("Quill","setProductUpdate():info="+info);
				}
				Log.d("Quill","setProductUpdate():modelList="+modelList);
			} catch (Exception e) {
				Log.d("myasus","<MyProductActivityNew><setProductUpdate><Exception><"+e.toString()+"><"+e.getMessage()+">");
				e.printStackTrace();
				Log.d("selderio", "productUpdate = "+e.toString());
			}
		}
		
		Log.d("myasus","<MyProductActivityNew><setProductUpdate><Out>");
	}

	private void setAdapter() {
		Log.d("myasus","<MyProductActivityNew><setAdapter><In>");
		// In "myProduct" mode the rows come from myProductsContent, and in the other modes from
		// productList with update_value.
		SupportAdapter adapter =new SupportAdapter(mContext,productList,update_value,myProductsContent,count,from);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.d("Quill","MyProductActivity ,setAdapter, arg2= "+arg2);
				// arg2 is the tapped row's position, used as an index into the mode's lists.
				if(from.equals("myProduct")){
					IntentToProductsActivity(ProductsAdvancedDetailActivity.class,arg2,from);
				}else if(from.equals("productUpdate")){
					// Recolours the tapped row's update label with the phone_base colour.
					TextView text=(TextView) arg1.findViewById(R.id.updataTextView);
					text.setTextColor(mContext.getResources().getColor(R.color.phone_base));		
					// Clearing first means that if the fetch throws, updateData stays empty and
					// the detail pane is not filled with the previous model's data.
					updateData.clear();
					intentFunction(arg2,from);
					
				}else if(from.equals("trackProduct")){
					IntentToActivity(ProductDetailActivity.class,arg2,from);
				}

			}
		});
		Log.d("myasus","<MyProductActivityNew><setAdapter><Out>");
	}


		private void IntentToActivity(Class<?> e, int item, String fromPage) {
			Log.d("myasus","<MyProductActivityNew><IntentToActivity><In>");
			Intent intent=new Intent(parentActivity,e);
			intent.putExtra("item", item);  
			intent.putExtra("fromPage", fromPage); 
			// Looks up the model by row position, so modelList must be aligned with the displayed
			// rows.
			intent.putExtra("model",modelList.get(item));
			parentActivity.startChildActivity(e.toString(),intent);
			Log.d("myasus","<MyProductActivityNew><IntentToActivity><Out>");
		} 
	
	
	
	
	
	private void IntentToProductsActivity(Class<?> e, int item, String fromPage) {
		Log.d("myasus","<MyProductActivityNew><IntentToProductsActivity><In>");
		Intent intent=new Intent(parentActivity,e);
		intent.putExtra("toView", "overview");
		intent.putExtra("fromPage", fromPage);
		// The product is chosen by position in myProductsContent, matching row order in
		// "myProduct" mode.
		intent.putExtra("productHashedId",myProductsContent.get(item).get("ProductHashedId"));
		parentActivity.startChildActivity(e.toString(),intent);
		Log.d("myasus","<MyProductActivityNew><IntentToProductsActivity><Out>");
	}
	
	private void intentFunction(final int item, String fromPage) {
		Log.d("myasus","<MyProductActivityNew><intentFunction><In>");
		// The detail views are looked up on each tap, before any code uses them.
		findViewUpdate();
		// Offline, no fetch runs and only the left title is set below.
		if(checkInternet.checkInternetConnection()){
			loadingDialog.show();
			Thread DataThread=new Thread(new Runnable() {
				
				public void run() {
					setFromApiUpdate(item);
					
					runOnUiThread(new Runnable() {
						
						public void run() {
							// When there are entries, the first one is shown by default.
							if(!updateData.isEmpty()){
								setApidataUpdate(0);
							}
							setArrayListUpdate();
							setAdapterUpdate();
							setListenerUpdate();
							// Rebinds the main list with the same data and count after the detail
							// pane is filled.
							SupportAdapter adapter =new SupportAdapter(mContext,productList,update_value,myProductsContent,count,from);
							listView.setAdapter(adapter);
						    loadingDialog.dismiss();
						}
					});    
				}
				
			});
			DataThread.start();
		}
		// Runs on the UI thread right away, before the background fetch finishes.
		initWithSetUpdate();
		Log.d("myasus","<MyProductActivityNew><intentFunction><Out>");
	}

	private void findViewUpdate() {
		Log.d("myasus","<MyProductActivityNew><findViewUpdate><In>");
		titleTextView 	= (TextView) findViewById(R.id.masterview).findViewById(R.id.title_text);
		leftListView = (ListView) findViewById(R.id.masterview).findViewById(R.id.listWithGradient);
		rightContentTextView = (TextView) findViewById(R.id.rightTextView);	
		Log.d("myasus","<MyProductActivityNew><findViewUpdate><Out>");
	}

	private void setFromApiUpdate(int item) {
		Log.d("myasus","<MyProductActivityNew><setFromApiUpdate><In>");
		try {
			// On an exception, updateData keeps the empty list cleared by the click handler.
			updateData=MyGlobalVars.Api.QryFileInfoBySlanguageURL(modelList.get(item),"2012/11/01");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("myasus","<MyProductActivityNew><setFromApiUpdate><Out>");
	}
	
	/**
	 * item indexes updateData; left list positions match because setArrayListUpdate builds
	 * categoryListData from updateData in the same order.
	 */
	private void setApidataUpdate(int item) {
		Log.d("myasus","<MyProductActivityNew><setApidataUpdate><In>");
		title=updateData.get(item).get( "TITLE" );
		ver=updateData.get(item).get( "VERSION" );
		fileName=updateData.get(item).get( "FILE_NAME" );
		os=updateData.get(item).get( "OS" );					
		type=updateData.get(item).get( "TYPE" );
		update_date=updateData.get(item).get( "UPDATE_DATE" );
		description=updateData.get(item).get( "DESCRIPTION" );		
		String trackContent=mContext.getResources().getString(R.string.track_detail_context);
		// The track_detail_context resource is formatted with seven values in this exact order.
		String trackAllContent=String.format(trackContent,title,ver,fileName,os,type,update_date,description);
		rightContentTextView.setText(trackAllContent);
		Log.d("myasus","<MyProductActivityNew><setApidataUpdate><Out>");
	}

	private void setArrayListUpdate() {
		Log.d("myasus","<MyProductActivityNew><setArrayListUpdate><In>");
	    categoryListData.clear();

	    for(int r=0;r<updateData.size();r++){
	    	
	    	HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("title", updateData.get(r).get( "TITLE" ));
			// The summary joins type and version, for example "BIOS" and "0304" give "BIOS -
			// 0304".
			hm.put("summary",updateData.get(r).get( "TYPE" )+" - "+updateData.get(r).get( "VERSION" ));
			categoryListData.add(hm);
		}
		Log.d("myasus","<MyProductActivityNew><setArrayListUpdate><Out>");
	}

	private void setAdapterUpdate() {
		Log.d("myasus","<MyProductActivityNew><setAdapterUpdate><In>");
		categoryAdapter = new MyListAdapter(mContext, categoryListData, R.layout.tech_question_adapter, R.color.gray2);
		categoryAdapter.setSelectedAll();
		leftListView.setAdapter(categoryAdapter);
		Log.d("myasus","<MyProductActivityNew><setAdapterUpdate><Out>");
	}
	
	private void setListenerUpdate() {
		Log.d("myasus","<MyProductActivityNew><setListenerUpdate><In>");
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				setApidataUpdate(arg2);
			}
			
		});
		Log.d("myasus","<MyProductActivityNew><setListenerUpdate><Out>");
	}
	
	private void initWithSetUpdate() {
		Log.d("myasus","<MyProductActivityNew><initWithSetUpdate><In>");
		titleTextView.setText(R.string.track_detail_left_title);
		Log.d("myasus","<MyProductActivityNew><initWithSetUpdate><Out>");
	}

	
	/**
	 * super is not called, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
