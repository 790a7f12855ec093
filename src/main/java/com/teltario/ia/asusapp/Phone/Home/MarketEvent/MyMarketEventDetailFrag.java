/*
 * Shows one event's detail: title, product name, serial number, state text, an image and HTML
 * content in a WebView. In portrait, loadData fills the views once from the host intent's extras,
 * taking info and img from the data JSON string. In landscape the layout stays invisible until
 * refreshThisFrag supplies the same values directly. Both paths hide the scroll layout while
 * updating and show it when done, with the loading dialog shown around the work.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMarketEventDetailFrag extends Fragment {

	private ImageLoader imageLoader;
	private Activity activity;
	private LoadingProgressDialog loadingDialog;
	private ScrollView layout;
	private TextView titleTv;
	private TextView productnameTv;
	private TextView snTv;
	private TextView stateTv;
	private ImageView eventImg;
	private ProgressBar eventPb;
	private TabGroupActivity parentActivity;
	private WebView web;

	private final String className = MyMarketEventDetailFrag.class.getSimpleName();
	private String SN = null, ProductName = null;
	private String title, content, imgurl, stateText;
	
	/**
	 * The parent must be a TabGroupActivity. The image loader created here lives until onDestroy
	 * clears its cache.
	 */
	public void onAttach(Activity activity) {
	    LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);
		super.onAttach(activity);
		this.activity = activity;
		parentActivity = (TabGroupActivity)activity.getParent();
		imageLoader = new ImageLoader(parentActivity);
	    LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		View v = LayoutInflater.from(parentActivity).inflate(R.layout.mymarketevent_detailfrag, container, false);

		// findView must come first, because loadData uses the dialog and views that findView
		// creates.
		findView(v);
		loadData();
	    LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.Out);
		return v;
	}
	
	private void findView(View v) {
	    LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		
		layout = (ScrollView)v.findViewById(R.id.mymarketeventdetaillayout);
		// The layout starts hidden and becomes visible only after data is bound, so in landscape
		// it stays hidden until the first refreshThisFrag.
		layout.setVisibility(View.INVISIBLE);
		
		titleTv = (TextView)v.findViewById(R.id.title);
		productnameTv = (TextView)v.findViewById(R.id.productname);
		snTv = (TextView)v.findViewById(R.id.sn);
		stateTv = (TextView)v.findViewById(R.id.state);
		eventImg = (ImageView)v.findViewById(R.id.market_event_img);
		eventPb = (ProgressBar)v.findViewById(R.id.market_event_pb);
		web = (WebView)v.findViewById(R.id.web);

        // The HTML content is rendered with JavaScript enabled, and overview mode fits wide pages
        // to the view width.
        web.getSettings().setLoadWithOverviewMode(true);  
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebChromeClient(new WebChromeClient());
        web.getSettings().setPluginState(WebSettings.PluginState.ON);

	    LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	private void loadData() {
	    LogTool.FunctionInAndOut(className, "loadData", InAndOut.In);
		// Landscape does nothing here; the list fragment pushes values in through refreshThisFrag
		// instead.
		if (MyGlobalVars.ifPortrait) {
			if (!loadingDialog.isShowing())
				loadingDialog.show();
			
			getBundle();
	        // A fixed base URL is given so relative links inside the content resolve against it.
	        web.loadDataWithBaseURL("http://www.vendor.example", content, "text/html", "utf-8", null);
	        
			titleTv.setText(title);
			productnameTv.setText(ProductName);
			snTv.setText(SN);
			stateTv.setText(stateText);
			imageLoader.DisplayImage(imgurl, eventImg, eventPb);
			layout.setVisibility(View.VISIBLE);
			loadingDialog.dismiss();
		}
	    LogTool.FunctionInAndOut(className, "loadData", InAndOut.Out);
	}
	
	/**
	 * data is a JSON string holding info and img; for example, {"info":"<p>x</p>","img":"u"} gives
	 * content "<p>x</p>" and imgurl "u". If parsing fails, content and imgurl keep their earlier
	 * values, which are null on a first load. If info is missing, img is not read either.
	 */
	private void getBundle() {
	    LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
		title = activity.getIntent().getStringExtra("title");
		SN = activity.getIntent().getStringExtra("SN");
		ProductName = activity.getIntent().getStringExtra("ProductName");
		String data = activity.getIntent().getStringExtra("data");
		stateText = activity.getIntent().getStringExtra("stateText");
		try {
			content = new JSONObject(data).getString("info");
			imgurl = new JSONObject(data).getString("img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    LogTool.FunctionInAndOut(className, "getBundle", InAndOut.Out);
	}
	
	/**
	 * Parameters arrive in the order title, SN, data, ProductName, stateText, and data is parsed
	 * as in getBundle. If parsing fails, the WebView is not reloaded, but the text fields still
	 * update and the previous image URL is shown again.
	 */
	public void refreshThisFrag(String title, String SN, String data, String ProductName, String stateText) {
	    LogTool.FunctionInAndOut(className, "refreshThisFrag", InAndOut.In);
		if (!loadingDialog.isShowing())
			loadingDialog.show();
		layout.setVisibility(View.INVISIBLE);
		
		this.title = title;
		this.SN = SN;
		this.ProductName = ProductName;
		this.stateText = stateText;
		try {
			content = new JSONObject(data).getString("info");
			imgurl = new JSONObject(data).getString("img");
			
			web.loadDataWithBaseURL("http://www.vendor.example", content, "text/html", "utf-8", null);

		} catch (JSONException e) {
			e.printStackTrace();
		    LogTool.FunctionException(className, "refreshThisFrag", e);
		}
		titleTv.setText(title);
		productnameTv.setText(ProductName);
		snTv.setText(SN);
		stateTv.setText(stateText);
		imageLoader.DisplayImage(imgurl, eventImg, eventPb);
		layout.setVisibility(View.VISIBLE);
		loadingDialog.dismiss();
	    LogTool.FunctionInAndOut(className, "refreshThisFrag", InAndOut.Out);
	}
	
	/**
	 * imageLoader is null only if the fragment never attached, hence the check.
	 */
	public void onDestroy () {
	    LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		if (imageLoader != null)
			imageLoader.clearCache();
		super.onDestroy();
	    LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}
}
