/*
 * Shows the user's products in a list inside a tab group and opens a follow-up screen for the
 * tapped row. The "from" extra picks the mode: "myProduct" lists every product, "productUpdate"
 * lists only products whose file-count query does not return "0", and "trackProduct" fetches
 * nothing. When a connection exists, onCreate loads data on a worker thread behind a progress
 * dialog and then builds the adapter on the UI thread. Without one, it only installs StrictMode
 * policies and sets no adapter. Row positions map back to data through modelList and the static
 * myProductsContent, which all instances share.
 */
package com.teltario.ia.asusapp.support.MyProduct;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.support.SupportAdapter;
import com.teltario.ia.asusapp.support.Update.UpdateActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class MyProductActivity extends TabGroupChildActivity { 
	private Context mContext;
	private  ProgressDialog loadingDialog;
	private CheckInternet checkInternet;
	private TabGroupActivity parentActivity;
	/**
	 * Row count passed to the adapter; setFromApi sets it in "myProduct" mode, otherwise the
	 * UI-thread callback takes it from productList's size.
	 */
	private int count;
	private String from;
	private TextView Title1, topTitle;
	private ImageView titleLine;
	/**
	 * Static, so every instance shares it and each load replaces it; IntentToProductsActivity
	 * reads it by row position.
	 */
	public static ArrayList<HashMap<String, String>> myProductsContent = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> productList = new ArrayList<String>();
	/**
	 * Holds one model per visible row, in row order, so IntentToActivity can look up a tapped
	 * position directly.
	 */
	private ArrayList<String> modelList = new ArrayList<String>();
	private ArrayList<String> number = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<MyProductActivity><onCreate><In>");
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.myproduct_new);
		mContext = this;
		parentActivity = (TabGroupActivity) getParent();
		checkInternet = new CheckInternet(parentActivity);
		// The launching intent must carry "from", since initWithSet and setFromApi call equals on
		// it.
		from = getIntent().getExtras().getString("from");		
		
		findView();
		initWithSet();
		if (checkInternet.checkInternetConnection()) {	
			Log.d("debug", "checkInternet=" + checkInternet);		
			loadingDialog = new ProgressDialog(parentActivity);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(getResources().getString(R.string.loading));
			loadingDialog.show();
			// The API calls run off the UI thread; the view work is posted back with
			// runOnUiThread, so setAdapter sees the lists that setFromApi filled.
			Thread DataThread = new Thread(new Runnable() {	
				@Override
				public void run() {
					Log.d("myasus", "<MyProductActivity><onCreate><DataThread><In>");
					setFromApi();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("myasus", "<MyProductActivity><onCreate><DataThread><runOnUiThread><In>");
							// "myProduct" clears productList and has already set count
							if (productList != null) {
								count = productList.size();
							}
							setAdapter();
							// The dialog is dismissed only after the adapter is set, so it covers
							// the whole load.
							loadingDialog.dismiss();
							Log.d("myasus", "<MyProductActivity><onCreate><DataThread><runOnUiThread><Out>");
						}
					});		
					Log.d("myasus", "<MyProductActivity><onCreate><DataThread><Out>");
				}
			});
			DataThread.start();			
		} else {
			Log.d("debug", "noInternet");
			// No data is fetched in this branch, so the list never gets an adapter.
			setInternetMode();
		}		
	    Log.d("myasus", "<MyProductActivity><onCreate><Out>");
	}
	
	private void setInternetMode() {
		Log.d("myasus", "<MyProductActivity><setInternetMode><In>");
	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
	                                                    .detectDiskReads()
	                                                    .detectDiskWrites()
	                                                    .detectNetwork()
	                                                    .build());
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	                                                    .detectLeakedSqlLiteObjects()
	                                                    .penaltyLog()
	                                                    .build());
	    Log.d("myasus", "<MyProductActivity><setInternetMode><Out>");
	}

	private void findView() {
		topTitle = (TextView) findViewById(R.id.myproduct_title);
		Title1 = (TextView) findViewById(R.id.Title1);
		titleLine = (ImageView) findViewById(R.id.title_line);
		listView = (ListView) findViewById(R.id.myproduct_lv);
	}

	private void initWithSet() {
		Log.d("myasus", "<MyProductActivity><initWithSet><In>");
		if (from.equals("myProduct")) { 
			topTitle.setText(R.string.support_myProduct);
			Title1.setText("產品列表");
		} else if (from.equals("productUpdate")) {
			topTitle.setText(R.string.support_productUpdate);
			Title1.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		Log.d("myasus", "<MyProductActivity><initWithSet><Out>");
	}
	
	private void setFromApi() {
		Log.d("myasus", "<MyProductActivity><setFromApi><In>");		
		// Runs ahead of the MyGlobalVars.Api calls made in both branches below.
		MyGlobalVars.connectionAPI(this);
		if (from.equals("myProduct")) {
			myProductsContent = MyGlobalVars.Api.getMyProduct();
			// A null productList tells the UI-thread callback in onCreate to keep the count set on
			// the next line instead of replacing it.
			productList = null;
			count = myProductsContent.size();
			// Adds models in the same order as myProductsContent, so row i matches both
			// myProductsContent.get(i) and modelList.get(i).
			for (int i=0; i<myProductsContent.size(); i++) {
				String model = myProductsContent.get(i).get("model");
				modelList.add(model);
			}
		} else if (from.equals("productUpdate")) {
			Log.d("debug", "productUpdate??" + from);
			setProductUpdate();
		} else if (from.equals("trackProduct")) {
			 
		}
		Log.d("myasus", "<MyProductActivity><setFromApi><Out>");
	}
	
	private void setProductUpdate() {
		Log.d("myasus", "<MyProductActivity><setProductUpdate><In>");
		// Only products that pass the check below are added, and productList and modelList grow
		// together, so their indexes stay aligned.
		myProductsContent = MyGlobalVars.Api.getMyProduct();
		Log.d("debug", "setProductUpdate():myProductsContent.size()=" + myProductsContent.size());
		for (int i=0; i<myProductsContent.size(); i++) {
			String model = myProductsContent.get(i).get("model");
			Log.d("debug", "setProductUpdate():model=" + model);
			try {
				String value = MyGlobalVars.Api.qryFileCountURL(model, 
						                                        "2012/11/01");
				Log.d("debug", "setProductUpdate():value=" + value);
				// For example, with three products where the second returns "0", productList gets
				// two entries, and row 1 maps to the third product's model.
				if (!value.equals("0")) {
					// Row text is built as type, model and the returned value in brackets.
					String info = myProductsContent.get(i).get("type") + " - " + model + " [" + value + "]";
					productList.add(info);
					modelList.add(model);
					Log.d("debug", "setProductUpdate():info=" + info);
				}
				Log.d("debug", "setProductUpdate():modelList=" + modelList);
			} catch (Exception e) {
				Log.d("myasus", "<MyProductActivity><setProductUpdate><Exception><"+e.toString()+"><"+e.getMessage()+">");
				e.printStackTrace();
				Log.d("vendor", "productUpdate = "+ e.toString());
			}		
		}	
		Log.d("myasus", "<MyProductActivity><setProductUpdate><Out>");
	}
	
	private void setAdapter() {
		Log.d("myasus", "<MyProductActivity><setAdapter><In>");
		// productList is null in "myProduct" mode, so the adapter receives myProductsContent and
		// count for that case.
		SupportAdapter adapter = new SupportAdapter(mContext,
				                                    productList,
				                                    modelList,
				                                    myProductsContent,
				                                    count,
				                                    from);
		Log.d("vendor", "myProductsContent = " + myProductsContent);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("debug", "MyProductActivity ,setAdapter, arg2= " + position);
				// The tap is routed by the same "from" mode that chose the data, so the position
				// is read against the matching list.
				if (from.equals("myProduct")) {
					IntentToProductsActivity(ProductsAdvancedDetailActivity.class, position, from);
				} else if (from.equals("productUpdate")) {
					IntentToActivity(UpdateActivity.class, position, from);
				} else if (from.equals("trackProduct")) { 
					IntentToActivity(ProductDetailActivity.class, position, from);
				}
			}			
		});
		Log.d("myasus", "<MyProductActivity><setAdapter><Out>");
	}
	
	private void IntentToActivity(Class<?> class1, int item, String fromPage) {
		Log.d("myasus", "<MyProductActivity><IntentToActivity><In>");
		Intent intent = new Intent(parentActivity, class1);
		intent.putExtra("item", item);
		intent.putExtra("fromPage", fromPage);

		// The model comes from modelList at the tapped position, which in "productUpdate" mode
		// lines up with the filtered rows, not with myProductsContent.
		intent.putExtra("model", modelList.get(item));
	    // The child activity is registered under the text of class1.toString().
	    parentActivity.startChildActivity(class1.toString(), intent);
	    Log.d("myasus", "<MyProductActivity><IntentToActivity><Out>");
	}
	
	private void IntentToProductsActivity(Class<?> class1, int item, String fromPage) {
		Log.d("myasus", "<MyProductActivity><IntentToProductsActivity><In>");
		Intent intent = new Intent(parentActivity, class1);
		intent.putExtra("toView", "overview");
		intent.putExtra("fromPage", fromPage);
		// In "myProduct" mode rows follow myProductsContent one to one, so the position picks the
		// product's hashed id directly.
		intent.putExtra("productHashedId", myProductsContent.get(item).get("ProductHashedId"));
		parentActivity.startChildActivity(class1.toString(), intent);
		Log.d("myasus", "<MyProductActivity><IntentToProductsActivity><Out>");
	}
}
