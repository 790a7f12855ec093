/*
 * Shows one product's overview page as HTML in a WebView. onCreateView binds the WebView and a
 * loading dialog to the hosting activity's parent, reads "productHashedId" from the arguments, and
 * starts a background thread. That thread fetches the overview map through MyGlobalVars.Api, picks
 * one content field, puts a fixed HTML head in front of it and loads the result on the UI thread.
 * The loading dialog is shown and hidden by the WebViewClient for every page except the EmptyPage
 * string. onDestroyView loads that empty page and nulls webView, so a UI callback that arrives
 * late does nothing.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.io.Writer;
import java.util.HashMap;

public class ProductsOverViewFragment extends Fragment {

	private ProgressDialog loadingDialog;
	private WebView webView;
	private TabGroupActivity parentActivity;
	/**
	 * Replaced as a whole by the API result on the background thread; the initial empty map is
	 * never read.
	 */
	private HashMap<String, String> ProductOverview = new HashMap<String, String>();
	private Context mContext;
	private String productHashedId;
	private final String className = ProductsOverViewFragment.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.productsoverview, container, false);
        
        // Both fields point at the parent of the hosting activity, which must be a
        // TabGroupActivity or the cast throws; they are set before findView because the dialog
        // needs mContext.
        parentActivity=(TabGroupActivity)getActivity().getParent();
        mContext=getActivity().getParent();
       
		findView(v);
		getBundle();
        getOverViewInfo();
		
        LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.In);
		// The empty page is loaded before webView is nulled; onPageStarted skips this URL, so
		// tearing down does not pop up the loading dialog.
		webView.loadUrl(parentActivity.getResources().getString(R.string.EmptyPage));
		webView=null;
		// Dismisses the dialog in case a page load was still running when the view was destroyed.
		loadingDialog.dismiss();
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.Out);
		super.onDestroyView();
	}
	
	/**
	 * 初始化元件
	 * 
	 * @return void
	 */	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		webView = (WebView) v.findViewById(R.id.overviewWeb);
		// The dialog is built on the parent activity's context, not the fragment's own activity.
		loadingDialog=new ProgressDialog(mContext);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	private void getBundle(){
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);
		productHashedId=getArguments().getString("productHashedId");
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
	}
	
	/**
	 * 取得顯示的資料
	 * 
	 * @return void
	 */	
	private void getOverViewInfo() {
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.In);
		Thread DataThrerd = new Thread(new Runnable() {
			// Fields of the runnable, so the UI-thread runnable below can read the header and
			// chosen content after this thread sets them.
			private String addHeader;
			private String content = "";
			private Writer writer;
			
			@Override
			public void run() {
				LogTool.FunctionInAndOut(className, "getData><DataThrerd><run", LogTool.InAndOut.In);
				
				try {
                    // 補上HTML標頭
					addHeader = "<!DOCTYPE html><head><base href=\"https://www.teltario.com\" />"
							+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" /><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\" /><script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.8/jquery.min.js\"></script><script>!window.jQuery && document.write(unescape('%3Cscript src=\"/js/jquery.js\"%3E%3C/script%3E'))</script><link href=\"/css/web/base.css\" rel=\"stylesheet\" /><link rel='stylesheet' href='/css/web/business.css' type='text/css' /><link rel='stylesheet' href='/css/web/mybootstrap_to_cut.css' type='text/css' /><link rel='stylesheet' href='/css/web/overview.css' type='text/css' /><link href=\"/css/web/base_responsive.css\" rel=\"stylesheet\" /><link href=\"/css/web/asus_responsive.css\" rel=\"stylesheet\" /><script src=\"/js/web/asus.js\"></script><script type=\"text/javascript\" src=\"/js/web/XML.js\"></script><script type=\"text/javascript\" src=\"/js/web/default.js\"></script><script src=\"/js/web/asus-setting.js\"></script><script src=\"/js/web/bootstrap.js\"></script><script type=\"text/javascript\" src=\"/js/web/jquery.bt.min.js\"></script></head>";
					// Runs the network call off the UI thread; any exception from it lands in the
					// catch below.
					ProductOverview=MyGlobalVars.Api.GetProductOverviewApi(productHashedId, "1");
					
					//載入產品整合資訊
					if ( ProductOverview.get("BusinessProductOverviewContent").length()!=0 ){
						content=ProductOverview.get("BusinessProductOverviewContent");
					}
					if( ProductOverview.get("SpecialProductOverviewContent").length()!=0 ){
						content= ProductOverview.get("SpecialProductOverviewContent");
					}
					if( ProductOverview.get("ProductOverviewContent").length()!=0 ){
						content=ProductOverview.get("ProductOverviewContent");
					}
					
					// Skips the UI update once the fragment is detached; the view can still be
					// destroyed before the runnable runs, which the null check on webView covers.
					if(ProductsOverViewFragment.this.isAdded()){
						parentActivity.runOnUiThread(new Runnable() {
							@SuppressLint("SetJavaScriptEnabled")
							public void run() {							
								LogTool.FunctionInAndOut(className, "getData><DataThrerd><run><runOnUiThread><run", LogTool.InAndOut.In);
								if (webView == null) return;
								webView.getSettings().setJavaScriptEnabled(true);
								// Both callbacks compare the URL with EmptyPage, so only real
								// content loads toggle the dialog.
								webView.setWebViewClient(new WebViewClient() {
			                        @Override
			                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			                            if (!url.equals(parentActivity.getResources().getString(R.string.EmptyPage))) {
			                                loadingDialog.show();
			                            }
			                        }

			                        @Override
			                        public void onPageFinished(WebView view, String url) {
			                            if (!url.equals(parentActivity.getResources().getString(R.string.EmptyPage)))
			                                loadingDialog.dismiss();
			                        }
			                    });
								webView.getSettings().setLoadWithOverviewMode(true);
				        		webView.getSettings().setUseWideViewPort(true);
				        		webView.getSettings().setJavaScriptEnabled(true);
				        		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				        		webView.setWebChromeClient(new WebChromeClient());
								webView.getSettings().setPluginState(WebSettings.PluginState.ON);
								// The base URL matches the <base href> in the header, so the
								// relative /css and /js paths resolve against that site.
								webView.loadDataWithBaseURL("https://www.teltario.com", addHeader+content, "text/html", "utf-8", null);
							}
						});
					}
				} catch (Exception e) {
					// Reached on network failure or a missing content key; the connection toast is
					// shown only while the fragment is still added.
					e.printStackTrace();
					if(ProductsOverViewFragment.this.isAdded()){
						parentActivity.runOnUiThread(new Runnable() {
						    public void run() {
						    	Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
						    }
						});
					}
					LogTool.FunctionException(className, "getData", e);
				} 
			}	
		});	
		DataThrerd.start();
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.Out);
	}
}
