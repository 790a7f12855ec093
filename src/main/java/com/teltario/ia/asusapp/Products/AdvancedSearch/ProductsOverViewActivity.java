/*
 * Shows one product's overview page in a WebView and lets the user add it to or remove it from a
 * favorites list, kept as a JSON array in favorites.json in the app's files directory. onCreate
 * binds the views, reads the product id and model from the launching intent, starts a background
 * fetch of the overview HTML, then wires the touch handler and draws the star. The fetch thread
 * picks one HTML section, puts a head block of styles and scripts in front of it, and hands the
 * result to the WebView on the UI thread. checkFavorites and setFavorites both read the same file,
 * and checkFavorites keeps myLikeStatus in step with it.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;
import com.selderio.json.ReadJSON;
import com.selderio.json.WriteJSON;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsOverViewActivity extends Activity {

	/**
	 * Filled on the fetch thread with the overview API result. The three section keys read in
	 * getData must be present, because a missing key makes get return null, the length call then
	 * throws, and control goes to the catch.
	 */
	private HashMap<String, String> ProductOverview = new HashMap<String, String>();
	private CheckInternet checkInternet;

	private WebView webView;
	private RelativeLayout join_layout;
	private ImageView star;
	private TextView name, joinlike;

	/**
	 * Built in findView on the shared context. It is shown at the start of getData and by
	 * onPageStarted, and dismissed when the page finishes or the fetch fails.
	 */
	private ProgressDialog loadingDialog;

	private HashMap<String, String> HotProductHash;
	private String productHashedId, myModel, myBlockImg;
	private Context mContext;
	/**
	 * Stays null until checkFavorites first runs. showButton in onCreate calls checkFavorites
	 * before any touch can happen, so the touch handler always reads true or false.
	 */
	private Boolean myLikeStatus;
	private TabGroupActivity parentActivity;
	private DialogInterface.OnClickListener onclickLoginView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<ProductsOverViewActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsoverview);

		// The order matters. findView sets mContext and the dialog that getData shows, and
		// getBundle sets productHashedId before getData sends it to the API and before showButton
		// looks it up in the favorites.
		findView();
		getBundle();
		getData();

		setListener();
		showButton();
		Log.d("myasus", "<ProductsOverViewActivity><onCreate><Out>");
	}

	private void findView() {
		Log.d("myasus", "<ProductsOverViewActivity><findView><In>");
		name = (TextView) findViewById(R.id.productName);
		webView = (WebView) findViewById(R.id.overviewWeb);
		star = (ImageView) findViewById(R.id.star);
		joinlike = (TextView) findViewById(R.id.joinlik);
		join_layout = (RelativeLayout) findViewById(R.id.joinlik_layout);

		// Dialogs, toasts and the favorites file all use this shared context rather than the
		// activity itself.
		mContext = MyGlobalVars.productsContext;
		checkInternet = new CheckInternet(mContext);

		loadingDialog = new ProgressDialog(mContext);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(mContext.getResources().getString(
				R.string.loading));

		Log.d("myasus", "<ProductsOverViewActivity><findView><Out>");
	}

	private void showButton() {
		Log.d("myasus", "<ProductsOverViewActivity><showButton><In>");
		name.setText(myModel);
		// checkFavorites also refreshes myLikeStatus, so each redraw resyncs the flag with the
		// file.
		if (checkFavorites()) {
			star.setImageDrawable(getResources()
					.getDrawable(R.drawable.star_p));
		} else {
			star.setImageDrawable(getResources().getDrawable(R.drawable.star_n));
		}
		Log.d("myasus", "<ProductsOverViewActivity><showButton><Out>");
	}

	private void setListener() {
		Log.d("myasus", "<ProductsOverViewActivity><setListener><In>");
		join_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, the outlined star and a dimmed label give visual feedback.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					star.setImageDrawable(getResources().getDrawable(
							R.drawable.star_o));

					joinlike.setAlpha(0.3f);

				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

					joinlike.setAlpha(1f);
					// Restores the star to its stored state before any toggle, so a release with
					// no connection or no login leaves the star correct.
					showButton();
					// Without a connection, UP only restores the label and star, and the toggle
					// is not attempted.
					if (checkInternet.checkInternetConnection()) {

						// The user counts as logged in if the shared login data holds a LoginID or
						// the global flag is set. Otherwise the main screen's login button is
						// clicked to start sign-in.
						if (MyGlobalVars.loginData.containsKey("LoginID")
								|| MyGlobalVars.checkLogin) {
							setFavorites();

							// setFavorites ends by calling checkFavorites, so myLikeStatus now
							// describes the new state: true means the product was just added,
							// false means it was just removed.
							if (myLikeStatus) {

								Log.d("selderio", "MyGlobalVars.myLikeStatus = "
										+ myLikeStatus);
								star.setImageDrawable(getResources()
										.getDrawable(R.drawable.star_p));
								AlertDialog.Builder msgBox = new AlertDialog.Builder(
										mContext);
								msgBox.setMessage(
										mContext.getResources().getString(
												R.string.track_join))
										.setPositiveButton(
												mContext.getResources()
														.getString(
																R.string.check),
												null).show();
							} else {

								Log.d("selderio", "MyGlobalVars.myLikeStatus = "
										+ myLikeStatus);
								star.setImageDrawable(getResources()
										.getDrawable(R.drawable.star_n));
								AlertDialog.Builder msgBox = new AlertDialog.Builder(
										mContext);
								msgBox.setMessage(
										mContext.getResources().getString(
												R.string.track_delete))
										.setPositiveButton(
												mContext.getResources()
														.getString(
																R.string.check),
												null).show();
							}

						}

						else {
							MyGlobalVars.mMain.Login.performClick();
						}
					}
				}

				// Consuming every event, DOWN included, is what lets this view receive the
				// matching UP.
				return true;
			}
		});

		onclickLoginView = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		Log.d("myasus", "<ProductsOverViewActivity><setListener><Out>");
	}

	private void getData() {

		Log.d("myasus", "<ProductsOverViewActivity><getData><In>");

		loadingDialog.show();

		// The network call runs off the UI thread, and every view change is posted back with
		// runOnUiThread.
		Thread DataThrerd = new Thread(new Runnable() {

			private String content = "";
			private Writer writer;

			@Override
			public void run() {

				Log.d("myasus",
						"<ProductsOverViewActivity><getData><DataThrerd><run><In>");
				try {
					// Relative stylesheet and script paths in this head resolve against the base
					// href, which is the same origin passed to loadDataWithBaseURL below.
					String addHeader = "<head>"
							+ "<base href=\"https://www.product-site.example\" />"
							+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
							+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />"
							+ "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\" />"
							+ "<script src=\"//ajax.googleapis.com/ajax/libs/jquery/1.8/jquery.min.js\"></script>"
							+ "<script>!window.jQuery && document.write(unescape('%3Cscript src=\"/js/jquery.js\"%3E%3C/script%3E'))"
							+ "</script>"
							+ "<link href=\"/css/web/base.css\" rel=\"stylesheet\" />"

							+ "<link rel='stylesheet' "
							+ "href='/css/web/business.css' "
							+ "type='text/css' />"

							+ "<link rel='stylesheet' "
							+ "href='/css/web/mybootstrap_to_cut.css' "
							+ "type='text/css' />"

							+ "<link rel='stylesheet' "
							+ "href='/css/web/overview.css' "
							+ "type='text/css' />"

							+ "<link href=\"/css/web/base_responsive.css\" rel=\"stylesheet\" />"
							+ "<link href=\"/css/web/asus_responsive.css\" rel=\"stylesheet\" />"

							+ "<script src=\"/js/web/asus.js\"></script>"
							+ "<script type=\"text/javascript\" src=\"/js/web/XML.js\"></script>"
							+ "<script type=\"text/javascript\" src=\"/js/web/default.js\"></script>"
							+

							"<script src=\"/js/web/asus-setting.js\"></script>"
							+ "<script src=\"/js/web/bootstrap.js\"></script>"
							+ "<script type=\"text/javascript\" src=\"/js/web/jquery.bt.min.js\"></script>"
							+ "</head>";

					// Runs on the worker thread, so a slow response only delays the page and never
					// blocks the UI.
					ProductOverview = MyGlobalVars.Api
							.GetProductOverviewApi(productHashedId, "1");

					// Later non-empty sections take precedence over earlier ones
					if (ProductOverview.get("BusinessProductOverviewContent")
							.length() != 0) {

						content = ProductOverview.get(
								"BusinessProductOverviewContent").toString();
					}
					if (ProductOverview.get("ProductOverviewContent").length() != 0) {

						content = ProductOverview.get("ProductOverviewContent")
								.toString();
					}
					// For example, Business "A", Product "" and Special "C" give "C". If all three
					// are empty, content stays "" and only the head is loaded.
					if (ProductOverview.get("SpecialProductOverviewContent")
							.length() != 0) {

						content = ProductOverview.get(
								"SpecialProductOverviewContent").toString();
					}

					runOnUiThread(new Runnable() {

						@SuppressLint("SetJavaScriptEnabled")
						@Override
						public void run() {

							Log.d("myasus",
									"<ProductsOverViewActivity><getData><DataThrerd><run><runOnUiThread><run><In>");

							// JavaScript must be on for the scripts named in the head to run.
							webView.getSettings().setJavaScriptEnabled(true);
							webView.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageStarted(WebView view,
										String url, Bitmap favicon) {
									// Shows the dialog again for each page load, including links
									// the user follows inside the WebView.
									loadingDialog.show();
								}

								// 網頁載入完成時，隱藏 loadingDialog
								@Override
								public void onPageFinished(WebView view,
										String url) {
									loadingDialog.dismiss();
								}
							});

							webView.getSettings().setLoadWithOverviewMode(true);
							webView.getSettings().setUseWideViewPort(true);
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings()
									.setJavaScriptCanOpenWindowsAutomatically(
											true);
							webView.setWebChromeClient(new WebChromeClient());
							webView.getSettings().setPluginState(
									WebSettings.PluginState.ON);

							// Because the page is built from a string, the base URL supplies the
							// origin for its relative links and its scripts' requests.
							webView.loadDataWithBaseURL("https://www.product-site.example",
									addHeader + content, "text/html", "utf-8",
									null);
							// The dialog is dismissed right after the load is queued, and
							// onPageStarted may show it again until onPageFinished.
							loadingDialog.dismiss();

							Log.d("myasus",
									"<ProductsOverViewActivity><getData><DataThrerd><run><runOnUiThread><run><Out>");
						}
					});
				} catch (Exception e) {
					// Any failure in the fetch or in reading the sections ends here, a missing key
					// included. The toast is posted to the UI thread because a Toast needs a
					// looper thread.
					loadingDialog.dismiss();
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.check_connection),
									Toast.LENGTH_SHORT).show();

						}
					});
					Log.d("myasus",
							"<ProductsOverViewActivity><getData><DataThrerd><run><Exception><"
									+ e.toString() + "><" + e.getMessage() + ">");
				}
				Log.d("myasus",
						"<ProductsOverViewActivity><getData><DataThrerd><run><Out>");
			}
		});

		DataThrerd.start();
		Log.d("myasus", "<ProductsOverViewActivity><getData><Out>");
	}

	private void getBundle() {

		Log.d("myasus", "<ProductsOverViewActivity><getBundle><In>");

		Intent intent = this.getIntent();

		// Each extra is null if the intent lacks it. myModel takes the BlockImg extra; it is shown
		// as the name and stored as the model.
		productHashedId = intent.getStringExtra("productHashedId");
		myModel = intent.getStringExtra("BlockImg");

		Log.d("selderio", "productHashedId = " + productHashedId);
		Log.d("myasus", "<ProductsOverViewActivity><getBundle><Out>");
	}

	/**
	 * Toggles this product in favorites.json. If the product is stored, the array is rebuilt
	 * without the matching entry; if not, {ProductHashedId, model} is appended. The whole file is
	 * then rewritten and myLikeStatus refreshed.
	 */
	private void setFavorites() {
		Log.d("myasus", "<ProductsOverViewActivity><setFavorites><In>");
		Log.d("selderio", "setButton222");
		String Json_Path = "favorites.json";
		List<HashMap<String, String>> myOrderData = new ArrayList<HashMap<String, String>>();
		JSONArray JArray = new JSONArray();
		JSONArray data = new JSONArray();
		File destFile = new File(mContext.getFilesDir() + "/" + Json_Path);

		Log.d("selderio", "favoritesFile = " + destFile);

		// A missing file is created empty and treated as an empty array, and a read that returns
		// null is treated the same way.
		if (!destFile.exists()) {
			try {
				destFile.createNewFile();
				JArray = new JSONArray();

			} catch (IOException e) {
				e.printStackTrace();
				Log.d("myasus",
						"<ProductsOverViewActivity><setFavorites><IOException><"
								+ e.toString() + "><" + e.getMessage() + ">");
			}

		} else {

			ReadJSON setJson = new ReadJSON();
			JArray = setJson.readArrayJSON(mContext, Json_Path);

			Log.d("selderio", "elseJArray = " + JArray);
			if (JArray == null) {
				JArray = new JSONArray();

			}
		}

		// checkFavorites rereads the file, so this choice follows the stored state, not the star
		// on screen.
		if (checkFavorites()) {

			// Already a favorite: rebuild the list without this product
			for (int i = 0; i < JArray.length(); i++) {
				try {
					String _ProductHashedId = JArray.getJSONObject(i).getString(
							"ProductHashedId");
					if (_ProductHashedId.equals(productHashedId)) {
						Log.d("selderio", "mModel = " + productHashedId);
						// Copies every other entry into data. For example, entries [A, B, C] where
						// B matches give [A, C].
						for (int j = 0; j < JArray.length(); j++) {
							if (j != i) {
								JSONObject Json_Order_data = new JSONObject();
								Json_Order_data = JArray.getJSONObject(j);
								data.put(Json_Order_data);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("myasus",
							"<ProductsOverViewActivity><setFavorites><JSONException0><"
									+ e.toString() + "><" + e.getMessage()
									+ ">");
				}
			}

			JArray = data;

		}

		else {

			try {
				JSONObject Json_Items_data = new JSONObject();
				Json_Items_data.put("ProductHashedId", productHashedId);
				Json_Items_data.put("model", myModel);

				// Appended at the end, so new favorites follow the existing entries in order.
				JArray.put(Json_Items_data);

				Log.d("selderio", "data = " + data);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("myasus",
						"<ProductsOverViewActivity><setFavorites><JSONException1><"
								+ e.toString() + "><" + e.getMessage() + ">");
			}
		}

		Log.d("selderio", "JArray = " + JArray);
		String MyArray = JArray.toString();

		WriteJSON setwriteJson = new WriteJSON();

		// Overwrites the file with the complete array, not just the changed entry.
		setwriteJson.write(mContext, Json_Path, MyArray);
		// The return value is ignored; this call only brings myLikeStatus in line with the file
		// just written.
		checkFavorites();
		Log.d("myasus", "<ProductsOverViewActivity><setFavorites><Out>");
	}

	// Also updates myLikeStatus to match the stored favorites
	private boolean checkFavorites() {
		Log.d("myasus", "<ProductsOverViewActivity><checkFavorites><In>");
		String Json_Path = "favorites.json";
		// Any entry whose ProductHashedId equals this product's id makes the result true. An entry
		// without that key throws JSONException and is logged and skipped.
		Boolean Bfavorites = false;
		JSONArray JArray = new JSONArray();
		File destFile = new File(mContext.getFilesDir() + "/" + Json_Path);

		// A missing file is created and the answer is false. If creating it fails, the method
		// falls through with an empty array and still returns false.
		if (!destFile.exists()) {
			try {
				destFile.createNewFile();

				myLikeStatus = false;

				Log.d("myasus", "<ProductsOverViewActivity><checkFavorites><Out>");
				Log.d("myasus",
						"<ProductsOverViewActivity><checkFavorites>"
								+ "<Return0>");
				return false;

			} catch (IOException e) {
				Log.d("myasus",

						"<ProductsOverViewActivity><checkFavorites><IOException><"
								+ e.toString() + "><" + e.getMessage() + ">");
				e.printStackTrace();

			}

		} else {

			ReadJSON setJson = new ReadJSON();
			JArray = setJson.readArrayJSON(mContext, Json_Path);
			if (JArray == null) {

				JArray = new JSONArray();

			}
		}

		for (int i = 0; i < JArray.length(); i++) {
			try {
				String _ProductHashedId = JArray.getJSONObject(i).getString(
						"ProductHashedId");
				if (_ProductHashedId.equals(productHashedId)) {
					Bfavorites = true;

				}

			} catch (JSONException e) {
				Log.d("myasus",
						"<ProductsOverViewActivity><checkFavorites><JSONException><"
								+ e.toString() + "><" + e.getMessage() + ">");
				e.printStackTrace();
			}
		}

		// Both branches set myLikeStatus as well as returning the answer, so callers may use
		// either one.
		if (Bfavorites == true) {
			Log.d("selderio", "Bfavorites = " + true);

			myLikeStatus = true;

			Log.d("myasus", "<ProductsOverViewActivity><checkFavorites><Out>");
			Log.d("myasus",
					"<ProductsOverViewActivity><checkFavorites>" + "<Return1>");
			return true;

		} else {
			Log.d("selderio", "Bfavorites = " + false);

			myLikeStatus = false;

			Log.d("myasus", "<ProductsOverViewActivity><checkFavorites><Out>");
			Log.d("myasus",
					"<ProductsOverViewActivity><checkFavorites>" + "<Return2>");
			return false;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks the file each time the screen returns, so the star and myLikeStatus follow
		// whatever the file holds at that moment.
		showButton();

		// Sets the main activity's menu flags for this screen; invalidateOptionsMenu then makes it
		// rebuild the menu from those flags.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(
				R.string.phone_home_products));

	}
}
