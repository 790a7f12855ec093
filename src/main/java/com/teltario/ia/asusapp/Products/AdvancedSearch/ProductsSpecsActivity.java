/*
 * Shows the specification sheet for one product and lets the user add it to or remove it from a
 * local favorites list. onCreate looks up the views, reads the product id and model from the
 * launching Intent and starts this class as a worker thread, which fetches the specs and then
 * builds one header row per group and one row per item on the UI thread. Favorites are kept as a
 * JSON array of objects with "ProductHashedId" and "model" keys in favorites.json in the app's
 * files directory. checkFavorites reads that file, and setFavorites rewrites it; both set
 * myLikeStatus, which the star's touch handler reads after a toggle.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.selderio.http.CheckInternet;
import com.selderio.json.ReadJSON;
import com.selderio.json.WriteJSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsSpecsActivity extends Activity implements Runnable{
	
	private TextView name, joinlike;
	private ProgressDialog loadingDialog;
	private Context mContext;
	private RelativeLayout join_layout;
	private ImageView star;
	/**
	 * Both come from Intent extras in getBundle: the id is matched against favorites entries and
	 * passed to the spec call, and the "BlockImg" extra is shown as the title and saved as
	 * "model".
	 */
	private String productHashedId, myModel;
	/**
	 * Maps each group name to its items, each item name to its value; the key "spec_item" holds
	 * items that are drawn without a group header.
	 */
	private HashMap<String, HashMap<String, String>> SpecHash = new HashMap<String, HashMap<String, String>>();
	private HashMap<String, String> HotProductHash;
	private LinearLayout specsLin;
	/**
	 * Set by checkFavorites to whether the current product is in favorites.json; it is null until
	 * that first runs.
	 */
	private Boolean myLikeStatus;
	private CheckInternet checkInternet;
	ImageView i1;
	ImageView i2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<ProductsSpecsActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productspecs);
		// findView must run before getBundle, because getBundle shows loadingDialog and starts the
		// thread that writes to the views.
		findView();
		getBundle();
		setListener();
		showButton();
		Log.d("myasus", "<ProductsSpecsActivity><onCreate><Out>");
	}
	
	private void findView(){
		Log.d("myasus", "<ProductsSpecsActivity><findView><In>");
		// The dialogs, inflaters and files below all use this shared context rather than the
		// activity itself.
		mContext = MyGlobalVars.productsContext;
		checkInternet = new CheckInternet(mContext);
		star = (ImageView)findViewById(R.id.star);
		joinlike = (TextView)findViewById(R.id.joinlik);
		join_layout = (RelativeLayout)findViewById(R.id.joinlik_layout);
		specsLin = (LinearLayout)findViewById(R.id.specsLin);
		name = (TextView)findViewById(R.id.productName);
		loadingDialog = new ProgressDialog(mContext);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
		Log.d("myasus", "<ProductsSpecsActivity><findView><Out>");
	}
	
	private void getBundle(){
		Log.d("myasus", "<ProductsSpecsActivity><getBundle><In>");
		Intent intent = this.getIntent();
		productHashedId = intent.getStringExtra("productHashedId");
		myModel = intent.getStringExtra("BlockImg");
		Log.d("selderio","productHashedId = " + productHashedId);
		// The spec request runs on this separate thread, with the dialog shown until run()
		// dismisses it on either success or failure.
		Thread DataThread = new Thread (this);
		loadingDialog.show();
		DataThread.start();
		Log.d("myasus", "<ProductsSpecsActivity><getBundle><Out>");
	}
	
	private void showButton(){
		Log.d("myasus", "<ProductsSpecsActivity><showButton><In>");
		// checkFavorites reads favorites.json again on each call, so the star always matches what
		// is on disk.
		if(checkFavorites()){
			star.setImageDrawable(getResources().getDrawable(R.drawable.star_p));
		}else{
			star.setImageDrawable(getResources().getDrawable(R.drawable.star_n));
		}
		Log.d("myasus", "<ProductsSpecsActivity><showButton><Out>");
	}
	
	private void setListener(){
		Log.d("myasus", "<ProductsSpecsActivity><setListener><In>");
		join_layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows the pressed star and dims the label; ACTION_UP restores both
				// through showButton before acting.
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					star.setImageDrawable(getResources().getDrawable(R.drawable.star_o));
					joinlike.setAlpha(0.3f);
		 		}
		 		if (event.getAction()==MotionEvent.ACTION_UP){
		 			joinlike.setAlpha(1.0f);
		 			showButton();
		 			// Offline, the touch only restores the star and label and nothing is toggled.
		 			if(checkInternet.checkInternetConnection()){
		 				if(MyGlobalVars.loginData.containsKey("LoginID") || MyGlobalVars.checkLogin){
		 					// setFavorites flips the saved state and ends by calling
		 					// checkFavorites, so myLikeStatus read just below holds the new state.
		 					setFavorites();
				 			if(myLikeStatus){
				 				Log.d("selderio","MyGlobalVars.myLikeStatus = " + String.valueOf(myLikeStatus));
				 				star.setImageDrawable(getResources().getDrawable(R.drawable.star_p));
				 				AlertDialog.Builder MsgBox = new AlertDialog.Builder(mContext);
				 		    			MsgBox.setMessage(mContext.getResources().getString(R.string.track_join))
				 		    			.setPositiveButton(mContext.getResources().getString(R.string.check), null)
				 		    			.show();
				 			}else{
				 				Log.d("selderio","MyGlobalVars.myLikeStatus = " + String.valueOf(myLikeStatus));
				 				star.setImageDrawable(getResources().getDrawable(R.drawable.star_n));
				 				AlertDialog.Builder MsgBox = new AlertDialog.Builder(mContext);
					 			MsgBox.setMessage(mContext.getResources().getString(R.string.track_delete))
					 			.setPositiveButton(mContext.getResources().getString(R.string.check), null)
					 			.show();
				 			}
		 				}else{
		 					// Without a login id or login flag the main activity's login control
		 					// is clicked instead of toggling.
		 					MyGlobalVars.mMain.Login.performClick();
		 				}
		 			}
				}
				// Returning true consumes ACTION_DOWN, which keeps the touch stream coming so
				// ACTION_UP reaches this listener.
				return true;
			}
			
		});
		Log.d("myasus", "<ProductsSpecsActivity><setListener><Out>");
	}
	
	private void setFavorites(){
		Log.d("myasus", "<ProductsSpecsActivity><setFavorites><In>");
		Log.d("selderio","setButton222");
		String favoritesPath = "favorites.json";
		new ArrayList<String>();
		JSONArray JArray = new JSONArray();
		JSONArray tmpJArray = new JSONArray();
		File favoritesFile = new File(mContext.getFilesDir() + "/" + favoritesPath);
		Log.d("selderio","favoritesFile = " + favoritesFile);
		// A missing file is created empty, and an unreadable or null read becomes an empty array,
		// so the code below always has an array.
		if(!favoritesFile.exists()){
			try {
				favoritesFile.createNewFile();
				JArray = new JSONArray();
			} catch (IOException e) {
				Log.d("myasus", "<ProductsSpecsActivity><setFavorites><IOException><" + e.toString() + "><" + e.getMessage() + ">");
				e.printStackTrace();
			}
		}else{
			ReadJSON readJSON = new ReadJSON();
			JArray = readJSON.readArrayJSON(mContext, favoritesPath);
			Log.d("selderio","elseJArray = " + JArray);
			if(JArray == null)
				JArray = new JSONArray();
		}
		// The branch is chosen from the file as it is now, so each call toggles: present entries
		// are removed and absent ones appended.
		if(checkFavorites()){
			// Already a favorite: rebuild the list without this product
			for (int i = 0; i < JArray.length(); i++) {
				String Jname;
				try {
					Jname = JArray.getJSONObject(i).getString("ProductHashedId");
					if (Jname.equals(productHashedId)) {
						Log.d("selderio","mModel = " + productHashedId);
						// Copies every entry except the match into tmpJArray; for example [A, B,
						// C] with this product at B (i = 1) becomes [A, C].
						for (int j = 0; j < JArray.length(); j++) {
							if (j != i) {
								JSONObject tmpJObject = new JSONObject();
								tmpJObject = JArray.getJSONObject(j);
								tmpJArray.put(tmpJObject);
							}
						}
					}
				} catch (JSONException e) {
					Log.d("myasus", "<ProductsSpecsActivity><setFavorites><JSONException0><" + e.toString() + "><" + e.getMessage() + ">");
					e.printStackTrace();
				}
			}
			JArray = tmpJArray;
			
		}else{
			// Appends a new entry holding the product id and its model name to the end of the
			// list.
			try {
				JSONObject data = new JSONObject();
				data.put("ProductHashedId", productHashedId);
				data.put("model", myModel);
				JArray.put(data);
				Log.d("selderio","data = " + tmpJArray);
			} catch (JSONException e) {
				Log.d("myasus", "<ProductsSpecsActivity><setFavorites><JSONException1><" + e.toString() + "><" + e.getMessage() + ">");
				e.printStackTrace();
			}
		}
		Log.d("selderio","JArray = " + JArray);
		String JString = JArray.toString();
		WriteJSON WJSON = new WriteJSON();
		// The whole array is written back, replacing the file's previous contents.
		WJSON.write(mContext, favoritesPath, JString);
		checkFavorites();
		Log.d("myasus", "<ProductsSpecsActivity><setFavorites><Out>");
    }
	
	private boolean checkFavorites(){
		Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><In>");
		String favoritesPath = "favorites.json";
		// Stays false if the file cannot be created, is empty, or holds no entry with this id.
		Boolean Bfavorites = false;
		JSONArray JArray = new JSONArray();
		File favoritesFile = new File(mContext.getFilesDir() + "/" + favoritesPath);
		if(!favoritesFile.exists()){
			try {
				favoritesFile.createNewFile();
				myLikeStatus = false;
				Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><Out>");
				Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><Return0>");
				return false;
			} catch (IOException e) {
				Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><IOException><" + e.toString() + "><" + e.getMessage() + ">");
				e.printStackTrace();
			}
		}else{
			ReadJSON readJSON = new ReadJSON();
			JArray = readJSON.readArrayJSON(mContext, favoritesPath);
			if(JArray == null)
				JArray = new JSONArray();
		}
		for (int i = 0; i < JArray.length(); i++) {
			String Jname;
			try {
				// An entry lacking "ProductHashedId" throws JSONException, which is logged and the
				// scan carries on with the next entry.
				Jname = JArray.getJSONObject(i).getString("ProductHashedId");
				if (Jname.equals(productHashedId)) {
					Bfavorites = true;
				}
			} catch (JSONException e) {
				Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><JSONException><" + e.toString() + "><" + e.getMessage() + ">");
				e.printStackTrace();
			}
		}
		if(Bfavorites){
			Log.d("selderio","Bfavorites = true");
			myLikeStatus = true;
			Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><Out>");
			Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><Return1>");
			return true;
		}else{
			Log.d("selderio","Bfavorites = false");
			myLikeStatus = false;
			Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><Out>");
			Log.d("myasus", "<ProductsSpecsActivity><checkFavorites><Return2>");
			return false;
		}
    }

	@Override
	public void run() {
		Log.d("myasus", "<ProductsSpecsActivity><run><In>");
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					name.setText(myModel);
				}
			});
			// If this call throws, the catch below dismisses the dialog and shows a connection
			// toast instead of building rows.
			SpecHash = MyGlobalVars.Api.getProductSpec(productHashedId);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("myasus", "<ProductsSpecsActivity><run><runOnUiThread><run><In>");
					// Set for each group, so only items under a named group get the 50px left
					// margin and "spec_item" items never do.
					boolean groupFlag = false;
					int blueColor = Color.parseColor(mContext.getResources().getString(R.color.blue));
					Color.parseColor(mContext.getResources().getString(R.color.gray));
					// Groups and items appear in HashMap iteration order, since keys are taken by
					// index from keySet().toArray() each time round.
					for(int i = 0; i < SpecHash.size(); i++){
							String Speckey = SpecHash.keySet().toArray()[i].toString();
							HashMap<String, String> SpecItem = SpecHash.get(Speckey);
							groupFlag = false;
							// Named groups get a blue header row; the "spec_item" group is drawn
							// without one and its items keep the default margin.
							if(!Speckey.equals("spec_item")){
								groupFlag = true;
								LayoutInflater myInflater = LayoutInflater.from(mContext);
								View convertView = myInflater.inflate(R.layout.specsgrout, null);
								TextView groupText = (TextView)convertView.findViewById(R.id.specsTitle);
								groupText.setText(Speckey);
								groupText.setTextColor(blueColor);
								specsLin.addView(convertView);
							}
							for(int j = 0; j < SpecItem.size(); j++){
								LayoutInflater myItem = LayoutInflater.from(mContext);
								View convertViewItem = myItem.inflate(R.layout.specschild, null);
								TextView itemText = (TextView)convertViewItem.findViewById(R.id.specsTitle);
								TextView specsData = (TextView)convertViewItem.findViewById(R.id.specsData);
								TextView underLine = (TextView)convertViewItem.findViewById(R.id.underLine);
								String itemkey = SpecItem.keySet().toArray()[j].toString();
								String itemValue = SpecItem.get(itemkey);
								// Each row shows "name : " in blue beside the value.
								itemText.setText(itemkey+" : ");
								itemText.setTextColor(blueColor);
								specsData.setText(itemValue);
								if(groupFlag){
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
						                    LinearLayout.LayoutParams.WRAP_CONTENT,  
						                    LinearLayout.LayoutParams.WRAP_CONTENT);
									// Indents items under a named header by 50 pixels so they sit
									// visibly below it.
									params.leftMargin = 50;
									itemText.setLayoutParams(params);
								}
								specsLin.addView(convertViewItem);
								// Every item but the last in its group shows a separator, so a
								// group of three items gets lines under items 0 and 1.
								if(j!=(SpecItem.size()-1)){
									underLine.setVisibility(View.VISIBLE);
								}
							}
					}
					loadingDialog.dismiss();
					Log.d("myasus", "<ProductsSpecsActivity><run><runOnUiThread><run><Out>");
				}
			});
		} catch (Exception e) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					loadingDialog.dismiss();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
				}
			});
			Log.d("myasus", "<ProductsSpecsActivity><run><Exception><" + e.toString() + "><" + e.getMessage() + ">");
			e.printStackTrace();
		}
		Log.d("myasus", "<ProductsSpecsActivity><run><Out>");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Favorites may have changed while this screen was hidden, so the star is refreshed on
		// every resume.
		showButton();
		// Sets the main activity's flags to 1 for search, list and settings and to 0 for the rest,
		// then invalidateOptionsMenu rebuilds the menu so it reflects them.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
	    MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
	    MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
	    MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
	    MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
	    MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
	    MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_home_products));
	}
}
