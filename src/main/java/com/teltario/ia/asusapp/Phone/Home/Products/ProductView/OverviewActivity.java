/*
 * Shows a product's overview HTML in a WebView page of a pager. setView takes the text from the
 * host PhoneProductView's ProductOverview map, fetching it on a background thread when the map is
 * empty, and setview wraps it in a fixed HTML head and loads it against a base URL. The loading
 * dialog depends on isLoading and on inThisFrag, which records whether this page is both visible
 * and resumed, so the dialog is shown only while this page is on screen. onDestroyView blanks,
 * destroys and nulls the WebView, and the fetch callback checks for that null before rendering.
 */
package com.teltario.ia.asusapp.Phone.Home.Products.ProductView;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

@SuppressLint("SetJavaScriptEnabled")
public class OverviewActivity extends Fragment {
	private LoadingProgressDialog loadingDialog;
	public WebView webView;
	private PhoneProductView ppv;
	private String productHashedId;
	private String content;
	private TabGroupActivity parentActivity;
	private boolean isLoading = false;
	private boolean inThisFrag = true;
	private final String className = OverviewActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		// The host activity holds the ProductOverview map, so fetched content survives this
		// fragment being recreated.
		ppv = (PhoneProductView) getActivity();

		parentActivity = (TabGroupActivity) getActivity().getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		loadingDialog.setCancelable(true);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogTool.FunctionInAndOut(className, "setUserVisibleHint", InAndOut.In);
		if (isVisibleToUser) {
			// inThisFrag is set before the checks below, so the show condition further down always
			// passes on this path.
			inThisFrag = true;
			// The pager marks its first page visible before the page is created, when there is no
			// dialog yet.
			if (loadingDialog == null) {
			} else if (isLoading) {
				LogTool.FunctionInAndOut(className, "isLoading", InAndOut.In);
				if (!loadingDialog.isShowing() && inThisFrag) {
					loadingDialog.show();
				}
			} else {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}else {
			inThisFrag=false;
		}
		LogTool.FunctionInAndOut(className, "setUserVisibleHint", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.Out);
		// parentActivity comes from onCreate, which runs before onCreateView.
		View v = LayoutInflater.from(parentActivity).inflate(R.layout.productsoverview, container, false);
		// findView must set webView and getBundle must set productHashedId before setView uses
		// them.
		findView(v);
		getBundle();
		setView();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();

		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;

		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);

	}

	@Override
	public void onPause() {
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		// Clearing the flag stops the WebView and fetch callbacks from showing the dialog while
		// another screen is on top.
		inThisFrag = false;
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}

	private void setView() {
		LogTool.FunctionInAndOut(className, "setView", InAndOut.In);
		// An empty map means nothing has been fetched yet; the dialog is shown up front only if
		// this page is the current one.
		if (ppv.ProductOverview.size() == 0) {
			isLoading = true;
			if (!loadingDialog.isShowing() && inThisFrag)
				loadingDialog.show();
			Thread DataThrerd = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The fetched map replaces the host's map from the background thread, so
						// other pages see it once it arrives.
						ppv.ProductOverview = MyGlobalVars.Api.GetProductOverviewApi(productHashedId, "1");
						// Later non-empty contents take precedence over earlier ones
						if (ppv.ProductOverview.get("BusinessProductOverviewContent").length() != 0) {
							content = ppv.ProductOverview.get("BusinessProductOverviewContent");
						}
						if (ppv.ProductOverview.get("SpecialProductOverviewContent").length() != 0) {
							content = ppv.ProductOverview.get("SpecialProductOverviewContent");
						}
						if (ppv.ProductOverview.get("ProductOverviewContent").length() != 0) {
							content = ppv.ProductOverview.get("ProductOverviewContent");
						}
						// The UI post is skipped if the host is finishing or the fragment is
						// detached.
						if (!ppv.isFinishing() && isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();
									isLoading = false;
									if (ppv.ProductOverview.size() != 0) {
										// webView is null once onDestroyView has run, and the
										// fetched content is then kept in the map without being
										// rendered.
										if (webView != null) {
											setview(content);
										}
									} else {
										Toast.makeText(parentActivity,
												parentActivity.getResources().getString(R.string.No_more_data),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					} catch (Exception e) {
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();
									isLoading = false;
									Toast.makeText(parentActivity,
											parentActivity.getResources().getString(R.string.No_more_data),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();
						LogTool.FunctionException(className, "setView", e);
					}
				}
			});

			DataThrerd.start();
		} else {
			// The same precedence is applied to the cached map, and the result is rendered at once
			// because findView has just set webView.
			if (ppv.ProductOverview.get("BusinessProductOverviewContent").length() != 0) {
				content = ppv.ProductOverview.get("BusinessProductOverviewContent");
			}
			if (ppv.ProductOverview.get("SpecialProductOverviewContent").length() != 0) {
				content = ppv.ProductOverview.get("SpecialProductOverviewContent");
			}
			if (ppv.ProductOverview.get("ProductOverviewContent").length() != 0) {
				content = ppv.ProductOverview.get("ProductOverviewContent");
			}
			setview(content);
		}
		LogTool.FunctionInAndOut(className, "setView", InAndOut.Out);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setview(String content) {
		LogTool.FunctionInAndOut(className, "setView><String", InAndOut.In);
		// The head's root-relative stylesheet and script paths resolve against the base URL given
		// here and to loadDataWithBaseURL.
		String addHeader = "<!DOCTYPE html>"
				+ "<head>"
				+ "<base href=\"https://www.vendor.example\" />"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />"
				+ "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\" />"
				+ "<script src=\"//ajax.googleapis.com/ajax/libs/jquery/1.8/jquery.min.js\"></script>"
				+ "<script>!window.jQuery && document.write(unescape('%3Cscript src=\"/js/jquery.js\"%3E%3C/script%3E'))"
				+ "</script>"
				+ "<link href=\"/css/web/base.css\" rel=\"stylesheet\" />"
				+ "<link rel='stylesheet' href='/css/web/business.css' type='text/css' />"
				+ "<link rel='stylesheet' href='/css/web/mybootstrap_to_cut.css' type='text/css' />"
				+ "<link rel='stylesheet' href='/css/web/overview.css' type='text/css' />"
				+ "<link href=\"/css/web/base_responsive.css\" rel=\"stylesheet\" />"
				+ "<link href=\"/css/web/asus_responsive.css\" rel=\"stylesheet\" />"
				+ "<script src=\"/js/web/asus.js\"></script>"
				+ "<script type=\"text/javascript\" src=\"/js/web/XML.js\"></script>"
				+ "<script type=\"text/javascript\" src=\"/js/web/default.js\"></script>"
				+ "<script src=\"/js/web/asus-setting.js\"></script>"
				+ "<script src=\"/js/web/bootstrap.js\"></script>"
				+ "<script type=\"text/javascript\" src=\"/js/web/jquery.bt.min.js\"></script>" + "</head>";

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogTool.FunctionInAndOut(className, "onPageStarted", InAndOut.In);
				// The EmptyPage URL, which onDestroyView loads during teardown, is excluded, so
				// tearing down never raises the dialog.
				if (!loadingDialog.isShowing() && inThisFrag
						&& !url.equals(parentActivity.getResources().getString(R.string.EmptyPage))) {
					loadingDialog.show();
					isLoading = true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogTool.FunctionInAndOut(className, "onPageFinished", InAndOut.In);
				// The same exclusion applies on finish, so only real content loads clear the
				// dialog and isLoading.
				if (loadingDialog.isShowing()
						&& !url.equals(parentActivity.getResources().getString(R.string.EmptyPage))) {
					loadingDialog.dismiss();
					isLoading = false;
				}
			}
		});
		webView.getSettings().setDefaultFontSize(15);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// The content is appended after the head; if no field was non-empty and content is still
		// null, Java string concatenation appends the text "null".
		webView.loadDataWithBaseURL("https://www.vendor.example", addHeader + content, "text/html", "utf-8", null);
		LogTool.FunctionInAndOut(className, "setView><String", InAndOut.Out);
	}

	private void getBundle() {
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
		productHashedId = this.getArguments().getString("productHashedId");
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		webView = (WebView) v.findViewById(R.id.overviewWeb);
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		// The dialog belongs to the parent activity, so it is dismissed here or it would stay on
		// screen after this fragment is gone.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.In);
		if (webView != null) {
			// Loading EmptyPage before destroy stops the current page; the client's callbacks
			// ignore that URL.
			webView.loadUrl(parentActivity.getResources().getString(R.string.EmptyPage));
			webView.destroy();
			// Nulling the field lets a fetch that is still running see that there is no view left
			// to render into.
			webView = null;
		}
		super.onDestroyView();
		LogTool.FunctionInAndOut(className, "onDestroyView", InAndOut.Out);
	}
}
