/*
 * Supplies rows and detail views for a master-detail screen. getListData fills parallel string
 * arrays through a loader chosen by the constructor's tag, then zips them index by index into one
 * map per title, so each array it reads must be at least as long as mTitles. setDetailView builds
 * the detail pane for a search result: groups 0 and 2 are handed to search screen classes, while
 * group 1 fetches a product overview on a worker thread and adds it to the parent as a WebView on
 * the UI thread. getDetailLayout reads whichever layout array the loader or setDetailLayoutID
 * stored last.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Search.SearchDetailActivity;
import com.teltario.ia.asusapp.Search.SearchHomeCIOActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MasterDetailData{

	/**
	 * Parallel arrays: index i of each one belongs to row i.
	 */
	private String [] mTitles;
	private String [] mImages;
	private String [] mSummaries;
	private String [] mDetails;
	private String [] mVideoIds;
	private String [] mBigImages;
	private String [] mDates;
	private int mTag;
	/**
	 * Layout per row; getDetailLayout indexes it directly, so a position past its end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] detailLayoutIDs;
	private String OverHtml;
	
	public MasterDetailData(int Tag, int itemLayoutResid){
		this.mTag = Tag;
	}
	
	/**
	 * The support tag yields keys title, summary and content; any other tag also adds icon,
	 * bigImages and date. The loader runs on every call, so every call builds new maps.
	 */
	public ArrayList<HashMap<String, String>> getListData(){
		
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
				
		if(mTag == R.string.support_techSupport){
			getNotifications();
			for(int i = 0; i < mTitles.length; i++) {
				HashMap<String, String> hm = new HashMap<String,String>();
				hm.put("title", mTitles[i]);
				hm.put("summary", mSummaries[i]);
				hm.put("content", mDetails[i]);
				result.add(hm);
			}
		}
		else {
			getNews();
			for(int i = 0; i < mTitles.length; i++) {
				HashMap<String, String> hm = new HashMap<String,String>();
				hm.put("title", mTitles[i]);
				hm.put("icon", mImages[i]);
				hm.put("summary", mSummaries[i]);
				hm.put("bigImages", mBigImages[i]);
				hm.put("date", mDates[i]);
				hm.put("content", mDetails[i]);
				result.add(hm);
			}			
		}

		return result;
	}
	
	/**
	 * Replaces the whole array with one entry, so afterwards only position 0 is valid; a later
	 * getListData with the support tag overwrites it again with 15 entries.
	 */
	public void setDetailLayoutID(int layout_id) {
		detailLayoutIDs = new int[] { layout_id };
	}

	public int getDetailLayout(int position) {
		return detailLayoutIDs[position];
	}
	
	public void setDetailView(Context context, ViewGroup parent, int position) {}
		
	@SuppressLint("SetJavaScriptEnabled")
	public void setDetailView(final Context context, final ViewGroup parent, final int groupPosition, final int childPosition) {
		final ProgressDialog loadingDialog = new ProgressDialog(context);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(context.getResources().getString(R.string.loading));
		
		switch(groupPosition) {
			case 0:
				SearchDetailActivity _searchDetail = new SearchDetailActivity(context);
				_searchDetail.onCreate(parent, groupPosition, childPosition);
				break;
			case 1:				
				Thread DataThread = new Thread(new Runnable(){
					public void run(){
						try{						
							// A missing group, child or key throws here and lands in the catch,
							// which closes the dialog and adds nothing.
							String ProductHashedid = MyGlobalVars.search4Data.get(groupPosition).get(childPosition).get("ProductHashedid").toString();
							HashMap<String,String> productOverView = MyGlobalVars.Api.GetProductOverviewApi(ProductHashedid, "1");
							// The content is kept in a local copy for this call, so each view
							// builds its page from its own product.
							final String overHtml = productOverView.get("ProductOverviewContent").toString();						
							Log.d("QS2","OverHtml = "+overHtml);	
							((Activity) context).runOnUiThread(new Runnable(){
								public void run() {
									WebView WebOverView = new WebView(context);
									WebSettings WebSetting = WebOverView.getSettings();
									WebSetting.setJavaScriptEnabled(true);
									WebOverView.setWebChromeClient(new WebChromeClient());									
									// Appends jQuery from a public CDN, with a fallback to a local
									// copy, and site scripts given by root-relative paths.
									String pageHtml = overHtml+"<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.8/jquery.min.js\"></script><script>!window.jQuery && document.write(unescape('%3Cscript src=\"/js/jquery.js\"%3E%3C/script%3E'))</script><script src=\"/js/web/asus.js\"></script><script type=\"text/javascript\" src=\"/js/web/XML.js\"></script><script type=\"text/javascript\" src=\"/js/web/default.js\"></script><script src=\"/js/web/asus-setting.js\"></script><script src=\"/js/web/bootstrap.js\"></script><script type=\"text/javascript\" src=\"/js/web/jquery.bt.min.js\"></script>";
									// The fixed base URL is what the root-relative script paths
									// resolve against.
									WebOverView.loadDataWithBaseURL("https://www.vendor.example",pageHtml, "text/html", "utf-8", null);
									WebOverView.getSettings().setLoadWithOverviewMode(true);
									WebOverView.getSettings().setUseWideViewPort(true);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
									// Margins are in pixels, 50 on each side.
									params.setMargins(50, 50, 50, 50); 
									WebOverView.setLayoutParams(params);
									parent.addView(WebOverView);	
									loadingDialog.dismiss();
								}
							});
						}catch(Exception e){
							loadingDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
				// Shown before the thread starts, so it is already up when the callback or catch
				// dismisses it.
				loadingDialog.show();
				DataThread.start();
				break;
			case 2:
				SearchHomeCIOActivity _searchHomeCIO = new SearchHomeCIOActivity(context);
				_searchHomeCIO.onCreate(parent, groupPosition, childPosition);
				break;
		}
	}
	
	private void getNews(){
	}
	
	private void getMoreApp(){
	}
	
	private void getTips(){
	}
	
	/**
	 * Fills every array with 15 fixed entries. mBigImages and mSummaries share the arrays of
	 * mImages and mDates, so a row's summary is its relative date text such as "12 mins ago".
	 */
	private void getNotifications(){
		// The trailing comma adds no element; the array still holds 15 blank strings.
		mImages = new String[]{"","","","","","","","","","","","","","","",};
		mBigImages = mImages;
		mTitles = new String[]{"Robin Add 15 pic",
				"lulu add  video",
				"Papa update his status",
				"MAMA update her waveface",
				"Robin's Dad add 1 Photo on his Wave face",
				"Robin add 3 pic",
				"norah add 5 pics",
				"bea share a video for you",
				"tessa request you for add her circle",
				"MaMa ask for your remote link",
				"Nola request you for add her circle",
				"Mama Share a photo with you",
				"Papa Send you a message with Photo",
				"Mama add 1 Photo on her waveface",
				"Owen add your photo on waveface"};
		mDates = new String[]{"12 mins ago",
				"15 mins ago",
				"1 hr ago",
				"2hrs ago",
				"2.5hrs ago",
				"3 hrs ago",
				"1 day ago",
				"1.5 days ago",
				"2 day ago",
				"1 week ago",
				"1 month ago",
				"2 months ago",
				"3 months ago",
				"2years ago",
				"3 years ago",};
		mSummaries = mDates;
		mDetails = new String[] {
				 "ASUS \"INNOVATION BEYOND EXPECTATIONS\" AT COMPUTEX 2011","ASUS G51 3D Notebook Wins \"Best Choice of the Year\" Award at Computex 2010","ASUS Covers all the Multimedia Bases at Computex 2010",
				 "ASUS Gives Visitors a Look into Tomorrow at Computex 2010","\"Keep Innovating\": ASUS Rounds Off COMPUTEX 2009 with Inspirational Message of Innovation",
				 "ASUS Presents a Vision of Seamless Computing at COMPUTEX 2009","ASUS Showcases Exclusive Motherboard Enhancements and Formula One-inspired Graphics Cards at COMPUTEX 2009",
				 "ASUS \"INNOVATION BEYOND EXPECTATIONS\" AT COMPUTEX 2011","ASUS G51 3D Notebook Wins \"Best Choice of the Year\" Award at Computex 2010",
				"ASUS Covers all the Multimedia Bases at Computex 2010","ASUS Gives Visitors a Look into Tomorrow at Computex 2010","\"Keep Innovating\": ASUS Rounds Off COMPUTEX 2009 with Inspirational Message of Innovation",
				 "ASUS Presents a Vision of Seamless Computing at COMPUTEX 2009",
				"ASUS Showcases Exclusive Motherboard Enhancements and Formula One-inspired Graphics Cards at COMPUTEX 2009",
				"ASUS Unveils New Innovations and New Seamless Design Philosophy at COMPUTEX 2009"};
		// One content_feed layout per row, so getDetailLayout accepts positions 0 to 14.
		detailLayoutIDs = new int[]{R.layout.content_feed, R.layout.content_feed, R.layout.content_feed, R.layout.content_feed, R.layout.content_feed, R.layout.content_feed, 
				R.layout.content_feed, R.layout.content_feed, R.layout.content_feed, R.layout.content_feed, R.layout.content_feed, R.layout.content_feed,
				R.layout.content_feed, R.layout.content_feed, R.layout.content_feed };
	}
}
