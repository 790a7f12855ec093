/*
 * Shows the detail page for one joined market event, with every value read from the hosting
 * activity's intent extras. The title, serial, product name and state text are shown as plain
 * text. The JSON string under "data" supplies the HTML under "info", which is rendered in a
 * WebView, and an image URL under "img". onCreate creates the image loader, and onCreateView
 * inflates the layout, binds the views in findViews and only then calls loadData, which needs
 * both. onDestroy releases the loader.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.os.Build;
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

import com.teltario.ia.asusapp.BaseFragment;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMarketEventDetailFrag extends BaseFragment
{
	private final String TAG = "MyMarketEventDetailFrag";
	private String title = null;
	private String info;
	private String imageUrl;
	private String sn = null;
	private String productName = null;
	private String stateText;

	private ScrollView scrollView;
	private TextView titleView;
	private TextView productNameView;
	private TextView snView;
	private TextView stateView;
	private ImageView imageView;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageLoader imageLoader;


	/**
	 * Fills the already-bound views from the intent, so it must run after findViews, since every
	 * view field is null before it. The dialog is shown only if it is not already up, and the
	 * scroll view hidden in findViews becomes visible only after all values are set.
	 */
	private void loadData()
	{
		LogTool.trace(TAG, "loadData", LogTool.InAndOut.In);

		if(!loadingDialog.isShowing())
		{
			loadingDialog.show();
		}

		readArguments();

		// The HTML body is loaded with a fixed base URL so that relative links and resources in
		// the event text resolve against it.
		webView.loadDataWithBaseURL("http://www.vendor.example", info, "text/html", "utf-8", null);

		titleView.setText(title);
		productNameView.setText(productName);
		snView.setText(sn);
		stateView.setText(stateText);
		imageLoader.load(imageUrl, imageView, progressBar);
		scrollView.setVisibility(View.VISIBLE);
		loadingDialog.dismiss();

		LogTool.trace(TAG, "loadData", LogTool.InAndOut.Out);
	}

	/**
	 * Binds every view field from the inflated layout and sets up the WebView for the event HTML,
	 * with JavaScript on and overview mode so pages are scaled to fit. The content stays invisible
	 * until loadData has filled it.
	 */
	private void findViews(View v)
	{
		LogTool.trace(TAG, "findView", LogTool.InAndOut.In);

		scrollView = (ScrollView)v.findViewById(R.id.mymarketeventdetaillayout);
		scrollView.setVisibility(View.INVISIBLE);
		titleView = (TextView)v.findViewById(R.id.title);
		productNameView = (TextView)v.findViewById(R.id.productname);
		snView = (TextView)v.findViewById(R.id.sn);
		stateView = (TextView)v.findViewById(R.id.state);
		imageView = (ImageView)v.findViewById(R.id.market_event_img);
		progressBar = (ProgressBar)v.findViewById(R.id.market_event_pb);
		webView = (WebView)v.findViewById(R.id.web);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Mixed-content mode exists only from API 21 on, so that call is guarded by the SDK check.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		LogTool.trace(TAG, "findView", LogTool.InAndOut.Out);
	}

	/**
	 * Reads the extras put by the list screen, and parses the "data" extra as JSON for "info" and
	 * "img". If parsing or a key lookup throws JSONException, the error is printed and any field
	 * not yet assigned keeps its old value; for example, a missing "img" leaves imageUrl null
	 * while info is already set.
	 */
	private void readArguments()
	{
		LogTool.trace(TAG, "getBundle", LogTool.InAndOut.In);

		title = activity.getIntent().getStringExtra("title");
		sn = activity.getIntent().getStringExtra("SN");
		productName = activity.getIntent().getStringExtra("ProductName");

		String data = activity.getIntent().getStringExtra("data");
		stateText = activity.getIntent().getStringExtra("stateText");

		try
		{
			info = new JSONObject(data).getString("info");
			imageUrl = new JSONObject(data).getString("img");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		LogTool.trace(TAG, "getBundle", LogTool.InAndOut.Out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogTool.trace(TAG, "onCreate", LogTool.InAndOut.In);

		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so one loader lasts until onDestroy releases
		// it.
		imageLoader = new ImageLoader(activity);

		LogTool.trace(TAG, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogTool.trace(TAG, "onCreateView", LogTool.InAndOut.In);

		View v = LayoutInflater.from(activity).inflate(R.layout.mymarketevent_detailfrag, container, false);

		findViews(v);
		loadData();

		LogTool.trace(TAG, "onCreateView", LogTool.InAndOut.Out);

		return v;
	}

	@Override
	public void onDestroy()
	{
		LogTool.trace(TAG, "onDestroy", LogTool.InAndOut.In);

		if(imageLoader != null)
		{
			imageLoader.release();
		}

		super.onDestroy();

		LogTool.trace(TAG, "onDestroy", LogTool.InAndOut.Out);
	}
}
