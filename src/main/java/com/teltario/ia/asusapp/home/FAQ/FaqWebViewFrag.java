/*
 * Shows one web page in a WebView, taking its address from the "URL" argument and passing some
 * links to other apps. onCreateView runs findView, getBundle and webViewInit in that order, since
 * webViewInit configures the view found by findView and ends by loading the url read by getBundle.
 * The WebViewClient shows the loading dialog while pages load, hands .pdf and .zip resources and
 * tel: links to other apps, and keeps http and https navigation in this view. The WebChromeClient
 * answers file-upload requests with an image chooser, and onDestroyView blanks and destroys the
 * WebView.
 */
package com.teltario.ia.asusapp.home.FAQ;

import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.In;
import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.Out;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

public class FaqWebViewFrag extends Fragment {
	private final String TAG = "myasus";
	private final String className = FaqWebViewFrag.class.getSimpleName();

	public WebView w;

	/**
	 * Holds the WebView's upload callback from openFileChooser so the picked file's Uri can be
	 * handed back later.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private String url = "";
	private TabGroupActivity parentActivity;

	private LoadingProgressDialog loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", In);
		parentActivity = (TabGroupActivity) activity.getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", In);
		// Inflates with the parent TabGroupActivity as context and no parent view, so the
		// container passed in is not used for layout parameters.
		View v = LayoutInflater.from(parentActivity).inflate(R.layout.webview, null);

		findView(v);
		getBundle();
		webViewInit();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", In);
		super.onStop();
		LogTool.FunctionInAndOut(className, "onStop", Out);
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", In);

		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", Out);
	}

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", In);
		// The EmptyPage resource is loaded first so the current page is unloaded before destroy,
		// and the page listeners skip the dialog for this address; w is then nulled so the
		// destroyed instance is not reused.
		w.loadUrl(parentActivity.getResources().getString(R.string.EmptyPage));
		w.destroy();
		w = null;

		super.onDestroyView();
		LogTool.FunctionInAndOut(className, "onDestroyView", Out);
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", In);
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", In);

		w = (WebView) v.findViewById(R.id.webview);

		LogTool.FunctionInAndOut(className, "findView", Out);
	}

	private void getBundle() {
		LogTool.FunctionInAndOut(className, "getBundle", In);
		// Requires an arguments Bundle: without one getArguments returns null and this throws, and
		// a missing "URL" key leaves url null.
		url = getArguments().getString("URL");
		LogTool.FunctionInAndOut(className, "getBundle", Out);

	}

	private void webViewInit() {
		LogTool.FunctionInAndOut(className, "webViewInit", In);

		w.getSettings().setLoadWithOverviewMode(true);
		w.getSettings().setUseWideViewPort(true);
		w.getSettings().setJavaScriptEnabled(true);
		w.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		w.setWebChromeClient(new WebChromeClient());

		w.getSettings().setPluginState(WebSettings.PluginState.ON);
		w.getSettings().setDisplayZoomControls(false);
		w.getSettings().setSupportZoom(true);
		w.getSettings().setJavaScriptEnabled(true);
		w.getSettings().setUserAgentString(w.getSettings().getUserAgentString() + ",MyASUS");
		w.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		w.setWebViewClient(new WebViewClient() {

			// 網頁要開始載入網址資源
			@Override
			public void onLoadResource(WebView view, String url) {
				// Matching is case-sensitive on the end of the URL, so a URL ending in .pdf goes
				// to an ACTION_VIEW intent while one ending in .PDF loads normally; the return
				// skips super, and a failed start is only printed.
				if ((url.endsWith(".pdf")) || (url.endsWith(".zip"))) {
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						parentActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				super.onLoadResource(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogTool.FunctionInAndOut(className, "onPageStarted", In);
				// EmptyPage is the blank address loaded in onDestroyView, so no dialog appears
				// during teardown.
				if (!url.equals(parentActivity.getResources().getString(R.string.EmptyPage))) {
					loadingDialog.show();
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (!url.equals(parentActivity.getResources().getString(R.string.EmptyPage))) {
					loadingDialog.dismiss();

				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// tel: links open the dialer; other non-http schemes are ignored
				if (url.startsWith("tel:")) {
					try {
						Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						MyGlobalVars.mMain.startActivity(phone_intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}

				// Returning true on every path means the WebView never navigates by itself; http
				// and https pages load only through the explicit loadUrl above.
				return true;

			}
		});
		// Replaces the plain WebChromeClient set earlier; the two- and three-argument
		// openFileChooser forms ignore acceptType and capture and delegate to the one-argument
		// form, which always asks for images with request code 123 through
		// MyGlobalVars.tabphoneHome.
		w.setWebChromeClient(new WebChromeClient() {

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				MyGlobalVars.tabphoneHome.startActivityForResult(Intent.createChooser(i, parentActivity.getResources().getString(R.string.dia_choose_file)), 123);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}

		});
		w.loadUrl(url);

		LogTool.FunctionInAndOut(className, "webViewInit", Out);
	}
}
