/*
 * Shows one market event's details in a WebView and sets up sign-up buttons according to a menu
 * code. The fields menu, data, ActivityId, SN and ProductName come from the host activity's intent
 * in portrait, or from refreshThisFrag otherwise, and loadDataFromMenu then builds the screen from
 * them. Menu "1" just loads a link, "2" renders HTML with a button that opens the link, and any
 * other code renders the HTML with buttons that pick a serial number. A chosen serial goes to
 * fromMyProductSN, which fetches the registration form on a worker thread and opens the form
 * screen inside the parent TabGroupActivity. onAttach must run before onCreateView, because
 * inflation, the dialogs and the resources all use parentActivity.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketEventDetailFrag extends Fragment {

	/**
	 * Tag passed to every LogTool call in this class.
	 */
	private final String className = MarketEventDetailFrag.class
			.getSimpleName();
	/**
	 * Shown while a page loads or a network call runs, and dismissed by the page-finished callback
	 * or by the worker threads.
	 */
	private LoadingProgressDialog loadingDialog = null;
	// myProducts Dialog
	private MyProductsDialog myProductsDialog = null;
	private RelativeLayout layout;
	private LinearLayout btnlayout;
	private WebView web;
	/**
	 * btn1 is visible in both button modes; btn2 is shown only when the user must choose how to
	 * supply a serial number.
	 */
	private Button btn1, btn2;
	private Activity activity;
	/**
	 * Context for the dialogs, the resources and child activity launches; it is the attached
	 * activity's parent, cast to TabGroupActivity.
	 */
	private TabGroupActivity parentActivity;

	private String ActivityId = null;
	private String SN = null;
	private String ProductName = null;
	/**
	 * Backing list for the product dialog; lv_listener reads the "serial_no" key of the entry at
	 * the clicked position.
	 */
	private ArrayList<HashMap<String, String>> myProducts = new ArrayList<HashMap<String, String>>();

	/**
	 * menu selects the layout ("1", "2" or anything else); data is a JSON string read for "link",
	 * "info" and "content".
	 */
	private String menu, data;

	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);
		super.onAttach(activity);
		// 暫存activity, 供loadData讀取其intent
		this.activity = activity;
		// Set here because onCreateView inflates with parentActivity, so it must not run before
		// attachment.
		parentActivity = (TabGroupActivity) activity.getParent();
		LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = LayoutInflater.from(parentActivity).inflate(
				R.layout.marketeventregisterform_detail, container, false);

		// findView has to come first, since loadData touches layout, the buttons and the WebView
		// it looks up.
		findView(v);
		loadData();

		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.Out);
		return v;
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		myProductsDialog = new MyProductsDialog(parentActivity);

		layout = (RelativeLayout) v.findViewById(R.id.marketeventdetaillayout);
		// Kept hidden until content has been chosen; loadData in portrait or refreshThisFrag makes
		// it visible.
		layout.setVisibility(View.INVISIBLE);
		btnlayout = (LinearLayout) v.findViewById(R.id.btnlayout);
		web = (WebView) v.findViewById(R.id.web);
		btn1 = (Button) v.findViewById(R.id.btn1);
		btn2 = (Button) v.findViewById(R.id.btn2);
		// load setting
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.setWebChromeClient(new WebChromeClient());
		web.getSettings().setPluginState(PluginState.ON);
		// Ties the loading dialog to page loads; the EmptyPage URL is excluded in both callbacks
		// so loading the blank page neither shows nor dismisses it.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Callbacks can arrive after the fragment is detached, when parentActivity's
				// resources should not be used.
				if (isAdded()) {
					LogTool.Message(Log.DEBUG, "Morgan", "onPageStarted><url>" + url);
					if (!loadingDialog.isShowing() && !url.equals(parentActivity
							.getResources().getString(R.string.EmptyPage))) {
						loadingDialog.show();
					}
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogTool.Message(Log.DEBUG, "Morgan", "onPageFinished" + url);
				if (isAdded() && !url.equals(parentActivity.getResources()
						.getString(R.string.EmptyPage))) {
					loadingDialog.dismiss();
				}
			}
		});
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	private void loadData() {

		LogTool.FunctionInAndOut(className, "loadData", InAndOut.In);
		// Only portrait reads menu, data, activityID, SN and ProductName from the host intent.
		// Otherwise they arrive through refreshThisFrag.
		if (MyGlobalVars.ifPortrait) {
			menu = activity.getIntent().getStringExtra("menu");
			data = activity.getIntent().getStringExtra("data");
			ActivityId = activity.getIntent().getStringExtra("activityID");
			SN = activity.getIntent().getStringExtra("SN");
			ProductName = activity.getIntent().getStringExtra("ProductName");
			loadDataFromMenu(menu);
			// In landscape the layout stays invisible here until refreshThisFrag supplies the
			// fields.
			layout.setVisibility(View.VISIBLE);
		}

		LogTool.FunctionInAndOut(className, "loadData", InAndOut.Out);
	}

	/**
	 * Requires menu to be non-null, because equals is called on it. Example: menu "2" with data
	 * {"link":"L","info":"<p>A</p>","content":"<p>B</p>"} renders "<p>A</p><p>B</p>" and ties btn1
	 * to L. A JSONException is logged with code 0, 1 or 2 by branch, leaving whatever visibility
	 * was already set.
	 */
	private void loadDataFromMenu(String menu) {
		if (menu.equals("1")) {// web
			try {
				btnlayout.setVisibility(View.GONE);
				// Menu "1" hides the buttons and navigates the WebView itself to the link.
				String link = new JSONObject(data).getString("link");
				web.loadUrl(link);

			} catch (JSONException je) {
				je.printStackTrace();
				LogTool.FunctionException(className, "loadDataFromMenu", je, 0);
			}

		} else if (menu.equals("2")) {// 報名與網站連結
			try {
				btn1.setVisibility(View.VISIBLE);
				btnlayout.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.GONE);
				btn1.setText(parentActivity.getResources().getString(
						R.string.join_marketevent));
				// Declared final so the click listener below can capture it.
				final String link = new JSONObject(data).getString("link");
				String content = new JSONObject(data).getString("info")
						+ new JSONObject(data).getString("content");
				// The HTML is loaded with a fixed base URL so relative references in it resolve
				// against that site.
				web.loadDataWithBaseURL("http://www.teltario.com", content,
						"text/html", "utf-8", null);
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						((MyGlobalVars) getActivity()
								.getApplicationContext())
								.sendEventTracker("MainPage/MemberActivity/ActivityList/Attend");
						// Sends the link to LaunchBrowser with parentActivity as context after
						// recording the tracking event.
						LaunchBrowser.loadFromURL(parentActivity, link);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "loadDataFromMenu", e, 1);
			}
		} else {// 報名
			// With a known SN, a single "join (ProductName)" button goes straight to the form.
			// Without one, btn1 picks from registered products and btn2 registers a new serial.
			if (SN != null) {
				btnlayout.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.GONE);
				btn1.setText(parentActivity.getResources().getString(
						R.string.join)
						+ " ("
						+ ProductName
						+ ")");
				btn1.setOnClickListener(nextbtnlListener);
			} else {
				btnlayout.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);
				btn1.setText(parentActivity.getResources().getString(
						R.string.market_fromproduct));
				btn2.setText(parentActivity.getResources().getString(
						R.string.market_fromSN));
				btn1.setOnClickListener(fromproductbtnlListener);
				btn2.setOnClickListener(fromSNbtnlListener);
			}
			// The event HTML is rendered in both sub-cases, after the buttons are configured.
			try {
				String content = new JSONObject(data).getString("info")
						+ new JSONObject(data).getString("content");
				web.loadDataWithBaseURL("http://www.teltario.com", content,
						"text/html", "utf-8", null);

			} catch (JSONException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "getBundle", e, 2);
			}
		}
	}

	/**
	 * Replaces all five inputs, then rebuilds the screen through the same path as loadData. The
	 * layout is hidden during the rebuild. It needs findView to have run already, since it touches
	 * layout.
	 */
	public void refreshThisFrag(String ActivityId, String SN, String data,
			String ProductName, String menu) {
		LogTool.FunctionInAndOut(className, "refreshThisFrag", InAndOut.In);
		layout.setVisibility(View.INVISIBLE);
		this.ActivityId = ActivityId;
		this.SN = SN;
		this.ProductName = ProductName;
		this.menu = menu;
		this.data = data;
		loadDataFromMenu(menu);
		layout.setVisibility(View.VISIBLE);

		LogTool.FunctionInAndOut(className, "refreshThisFrag", InAndOut.Out);
	}

	/**
	 * Acts only when MyGlobalVars.checkLogin is true; otherwise the click does nothing. It opens
	 * ProductsRegiActivity in the tab group, passing ActivityId and this class's simple name as
	 * the intent action.
	 */
	private OnClickListener fromSNbtnlListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LogTool.FunctionInAndOut(className, "fromSNbtnlListener",InAndOut.In);
			if (MyGlobalVars.checkLogin) {
				
				((MyGlobalVars) getActivity()
						.getApplicationContext())
						.sendEventTracker("MainPage/MemberActivity/ActivityList/NewNumber");
				Intent i = new Intent(parentActivity, ProductsRegiActivity.class);
				i.putExtra("ActivityId", ActivityId);
				
				i.setAction(MarketEventDetailFrag.class.getSimpleName());
				parentActivity.startChildActivity(
						ProductsRegiActivity.class.toString(), i);
			}
			LogTool.FunctionInAndOut(className, "fromSNbtnlListener",InAndOut.Out);
		}

	};

	/**
	 * Used only in the known-SN layout; the null check repeats the condition under which it was
	 * attached.
	 */
	private OnClickListener nextbtnlListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			LogTool.FunctionInAndOut(className, "nextbtnlListener", InAndOut.In);
			if (SN != null) {
				((MyGlobalVars) getActivity().getApplicationContext())
				.sendEventTracker("MainPage/MemberActivity/ActivityList/Attend");
				fromMyProductSN(SN);
			}
			LogTool.FunctionInAndOut(className, "nextbtnlListener", InAndOut.Out);
		}

	};

	/**
	 * The clicked position indexes straight into myProducts, so the dialog must be built from that
	 * same list.
	 */
	private OnItemClickListener lv_listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.In);
			String productSN = myProducts.get(position).get("serial_no");
			fromMyProductSN(productSN);
			myProductsDialog.dismiss();
			LogTool.FunctionInAndOut(className, "lv_listener", InAndOut.Out);
		}
	};

	/**
	 * Requires login, like the serial button. The list is cleared first so entries never pile up
	 * across clicks. Cached products are used at once; if there are none, they are fetched on a
	 * worker thread behind the loading dialog.
	 */
	private OnClickListener fromproductbtnlListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LogTool.FunctionInAndOut(className, "fromproductbtnlListener",
					InAndOut.In);
			if (MyGlobalVars.checkLogin) {

				((MyGlobalVars) getActivity().getApplicationContext())
						.sendEventTracker("MainPage/MemberActivity/ActivityList/JoinByProduct");
				myProducts.clear();
				if (MyGlobalVars.myProductsHashMap.size() > 0) {
					myProducts.addAll(MyGlobalVars.myProductsHashMap);
					parentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							myProductsDialog.setMyProdcutsListView(myProducts,
									lv_listener);
							myProductsDialog.show();

						}
					});
				} else {
					loadingDialog.show();
					new Thread() {
						@Override
						public void run() {
							try {
								// Alternative product images are fetched only while that global
								// collection is empty.
								if (MyGlobalVars.ProdcutAlternativeImage.size() == 0) {
									MyGlobalVars.Api.setProductAlterImage();
								}
								MyGlobalVars.Api.GetRegistedProduct();
								// Stored globally, so later clicks take the cached path instead of
								// fetching again.
								MyGlobalVars.myProductsHashMap = MyGlobalVars.Api
										.getMyProduct();

								// The fragment may have been detached while the request ran; UI
								// work is posted only if it is still added.
								if (isAdded()) {
									parentActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											loadingDialog.dismiss();
											if (MyGlobalVars.myProductsHashMap
													.size() > 0) {
												myProducts
														.addAll(MyGlobalVars.myProductsHashMap);
												myProductsDialog
														.setMyProdcutsListView(
																myProducts,
																lv_listener);
												myProductsDialog.show();
											} else {
												// An empty result after fetching means the user has
												// no registered products.
												Toast.makeText(
														parentActivity,
														parentActivity
																.getResources()
																.getString(
																		R.string.no_register_product),
														Toast.LENGTH_SHORT)
														.show();
											}
										}

									});
								}
							} catch (Exception e) {
								// Any failure in the fetch chain ends in the same connection
								// message.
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
													Toast.LENGTH_SHORT).show();
										}
									});
								}
								e.printStackTrace();
								LogTool.FunctionException(className,
										"fromproductbtnlListener", e);
							}
						}
					}.start();
				}
			}
		}

	};

	/**
	 * The parameter SN shadows the field of the same name. The worker thread requests the form for
	 * (ActivityId, SN). A non-zero status shows the response's "data" string as a toast. Status 0
	 * serializes the "data" array into the "form" extra and opens MarketEventRegisterFormActivity
	 * along with activityID. The loading dialog is shown after the thread starts.
	 */
	private void fromMyProductSN(final String SN) {
		LogTool.FunctionInAndOut(className, "fromMyProductSN", InAndOut.In);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final JSONObject jobj = MyGlobalVars.Api
							.RegProduct_GetRegisterForm(ActivityId, SN);
					loadingDialog.dismiss();
					// Status 0 means the form came back; for any other value, "data" is read as a
					// message string.
					if (jobj.getInt("status") != 0) {
						final String data = jobj.getString("data");
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(parentActivity, data,
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					} else {
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										parentActivity
												.startChildActivity(
														MarketEventRegisterFormActivity.class
																.toString(),
														new Intent(
																parentActivity,
																MarketEventRegisterFormActivity.class)
																.putExtra(
																		"form",
																		jobj.getJSONArray(
																				"data")
																				.toString())
																.putExtra(
																		"activityID",
																		ActivityId));
									} catch (JSONException e) {
										e.printStackTrace();
										LogTool.FunctionException(className,
												"fromMyProductSN", e, 0);
									}
								}
							});
						}

					}
				} catch (Exception e) {
					// Covers network errors and a missing "status" or "data" key alike, ending in
					// the connection toast.
					loadingDialog.dismiss();
					e.printStackTrace();
					LogTool.FunctionException(className, "fromMyProductSN", e,
							1);

					if (isAdded()) {
						parentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										parentActivity,
										parentActivity
												.getResources()
												.getString(
														R.string.check_connection),
										Toast.LENGTH_SHORT).show();

							}
						});
					}
				}
			}

		}).start();
		loadingDialog.show();
		LogTool.FunctionInAndOut(className, "fromMyProductSN", InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		// Closes the product picker so it does not stay open after the fragment stops.
		if (myProductsDialog != null && myProductsDialog.isShown()) {
			myProductsDialog.dismiss();
		}

		super.onStop();
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
	}

}
