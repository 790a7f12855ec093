/*
 * Lists the FAQ search results held in the host Faq activity's faqList as tappable rows, and
 * fetches further pages for the same keyword when a downward drag on the scroll view is released.
 * onCreateView reads the keyword and page limit from the arguments, findView builds the footer and
 * the scroll listener, and addView draws the current list. loadNewData appends the next page to
 * faqList on a worker thread, then adds only the new rows on the UI thread. The isloading,
 * cate_full and search_count fields decide whether another page may be requested.
 */
package com.teltario.ia.asusapp.Phone.Home.Faq;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

public class SearchFaq_frag extends Fragment {
private LinearLayout ll;
private ScrollView scroll;
private Faq faq;
/**
 * Passed to getFAQSearch as its second argument. It starts at "2", rises by one after each fetch
 * that adds rows, and is compared with limit to stop paging.
 */
private String keyword ,search_count="2";
private TextView footer_message;
private ProgressBar pb;
private RelativeLayout footerView;
private ProgressDialog loadingDialog;
/**
 * pre_size and after_size are written on the worker thread and read by the UI runnable to know
 * which rows are new.
 */
private int pre_size , after_size , limit;
private TabGroupActivity parentActivity;
/**
 * cate_full becomes true once search_count passes limit and blocks further loads; drag_down holds
 * the direction of the last move that changed scrollY.
 */
private boolean cate_full = false ,drag_down;
private int release_point =0;
/**
 * Set before a fetch starts and cleared only at the end of the UI runnable, so overlapping
 * releases cannot start a second fetch.
 */
private boolean isloading = false;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	LogTool.printLog("myasus", "<HotFaq_frag><onCreate><In>");
	// The hosting activity must be a Faq nested in a TabGroupActivity, or these casts throw
	// ClassCastException.
	parentActivity = ((TabGroupActivity) getActivity().getParent());
	faq = ((Faq) getActivity());
	LogTool.printLog("myasus", "<HotFaq_frag><onCreate><Out>");
}

@Override
public void onResume() {
	super.onResume();
	// Search and setting are flagged 1 and the rest 0, then invalidateOptionsMenu asks
	// MainActivity to rebuild its menu from these flags.
	MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
	MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
	MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
	MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
	MyGlobalVars.mMain.action_menu[MainActivity.menu_next]=0;
	MyGlobalVars.mMain.action_menu[MainActivity.menu_browser]=0;
	MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh]=0;
	MyGlobalVars.mMain.invalidateOptionsMenu();
    MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_home_faq));
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	LogTool.printLog("myasus", "<HotFaq_frag><onCreateView><In>");
	View v = inflater.inflate(R.layout.hot_faq, container, false);
	// Arguments must be present; if "limit" is missing it reads as 0, so the first successful load
	// leaves search_count at 3 and marks the list full.
	keyword = getArguments().getString("keyword");
	limit = getArguments().getInt("limit");
	Log.d("JSP" ,"limit = " + Integer.toString(limit));
	// findView must run first, because addView uses ll and footerView.
	findView(v);
	addView();
	LogTool.printLog("myasus", "<HotFaq_frag><onCreateView><Return>");
	return v;
}

private void addView(){
	// Clearing first keeps rows from doubling when the view is recreated over the same list.
	ll.removeAllViews();
	LayoutInflater inflater = LayoutInflater.from(parentActivity);
	for(int i=0;i<faq.faqList.size();i++){
		View v = inflater.inflate(R.layout.faq_item, null);
			final TextView title = (TextView)v.findViewById(R.id.faq_title);
			title.setText(faq.faqList.get(i).get("SUBJECT"));
			title.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
			title.setTextSize(15);
			ImageView view = (ImageView)v.findViewById(R.id.right_arrow);
			// 75dp converted to pixels with dpi/160, e.g. 75 * (320/160) = 150 px on a 320 dpi
			// screen.
			v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(75 * (MyGlobalVars.dpi/160.0))));
			// The list index stored as the tag lets the touch handler look up the URL when the row
			// is tapped.
			v.setTag(i);
			v.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		    			// Tints the title while pressed and restores it on cancel or up. On up it
		    			// opens LiveChatWeb with the row's URL inside the tab group. Returning
		    			// true consumes every event.
		    			if(event.getAction() == MotionEvent.ACTION_DOWN) title.setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
		    			if(event.getAction() == MotionEvent.ACTION_CANCEL) title.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
		    			if(event.getAction() == MotionEvent.ACTION_UP) {
		    				title.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
		    				Intent i = new Intent(parentActivity ,LiveChatWeb.class);
		    				i.putExtra("url", faq.faqList.get((int)v.getTag()).get("URL"));
		    			    parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
		    			}
		    			return true;
		        }
		    });
		ll.addView(v);
	}
	// The footer with its pull prompt is appended only when the list holds at least 10 entries.
	if (faq.faqList.size() >= 10)
	ll.addView(footerView);
}

public void findView(View v) {
	loadingDialog = new ProgressDialog(parentActivity);
	loadingDialog.setCanceledOnTouchOutside(false);
	loadingDialog.setMessage(getResources().getString(R.string.loading));
	ll = ((LinearLayout)v.findViewById(R.id.hot_faq_ll));
	scroll = (ScrollView)v.findViewById(R.id.scroll);
	footerView = (RelativeLayout)getActivity().getParent().getLayoutInflater().inflate(R.layout.elv_footer,null);
	footerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(75 * (MyGlobalVars.dpi/160.0))));
	footer_message = (TextView)footerView.findViewById(R.id.footer_text);
	pb = ((ProgressBar)footerView.findViewById(R.id.footer_progressbar));
	pb = new ProgressBar(parentActivity);
	// loadNewData shows this 32dp spinner, which is placed left of the footer text and starts
	// hidden.
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)((MyGlobalVars.dpi/160.0)*32),(int)((MyGlobalVars.dpi/160.0)*32));
	lp.addRule(RelativeLayout.LEFT_OF,footer_message.getId());
	// -1 is the value of RelativeLayout.TRUE.
	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
	lp.topMargin = (int)(16 * (MyGlobalVars.dpi/160.0));
	lp.rightMargin = (int)(8 * (MyGlobalVars.dpi/160.0));
	pb.setLayoutParams(lp);
	pb.setVisibility(View.GONE);
	footerView.addView(pb);
	// Loads the next page when a downward drag is released with the scroll position at rest
	scroll.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// A scrollY larger than at the last move means scrolling toward later rows; an
				// unchanged scrollY leaves drag_down as it was.
				if(scroll.getScrollY() - release_point > 0 )
					drag_down=true;
				else if(scroll.getScrollY() - release_point < 0 )
					drag_down = false;
				release_point = scroll.getScrollY();
			}
			
			if(event.getAction()==MotionEvent.ACTION_UP){
                // An unchanged scrollY since the last move means the drag ended without further
                // scrolling. A load starts only if that drag went toward later rows, paging isn't
                // full and no fetch is running.
                if(release_point == scroll.getScrollY() && drag_down && !cate_full && !isloading){
                	loadNewData();
                }
                 
            }
			// Returning false lets the ScrollView still handle the scroll itself.
			return false;
		}
	});
}

private void loadNewData(){
	isloading = true;
	pb.setVisibility(View.VISIBLE);
  	footer_message.setText(parentActivity.getResources().getString(R.string.updating));
	Thread DataThread = new Thread(new Runnable() {
		@Override
		public void run() {
              try{
            	     // The worker thread changes faq.faqList directly, the same list the row
            	     // listeners read from.
            	     pre_size = faq.faqList.size();
            	     Log.d("JSP" ,"keyword = " + keyword +" search_count:"+search_count);
                     faq.faqList.addAll(MyGlobalVars.Api.getFAQSearch(keyword, search_count));
                     after_size = faq.faqList.size();
                     // The page number moves on only when rows came back, so an empty result asks
                     // for the same page on the next drag, e.g. "2" stays "2" and "2" becomes "3"
                     // only after a non-empty page.
                     if (after_size > pre_size)
                     search_count = Integer.toString(Integer.valueOf(search_count)+1);
                     faq.faqList.get(pre_size-1).get("URL").equals(faq.faqList.get(after_size-1).get("URL"));
              }
              catch(Exception e){
                  // The UI runnable below still runs after a failure, so isloading is always
                  // cleared.
                  e.printStackTrace();
              }
             // Views may only be changed on the main thread, so the new rows are added there.
             parentActivity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                         if (after_size > pre_size) {
                     	    LayoutInflater inflater = LayoutInflater.from(parentActivity);
                     	    // The footer is taken out so the new rows go above it; it is re-added
                     	    // at the end only if more pages are allowed.
                     	    ll.removeView(footerView);
                     	    for (int i=0; i<after_size - pre_size; i++){
                         		View v = inflater.inflate(R.layout.faq_item, null);
                         		RelativeLayout.LayoutParams trparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)((MyGlobalVars.dpi/160.0)*75));
                         		v.setLayoutParams(trparams);
                         			final TextView title = ((TextView)v.findViewById(R.id.faq_title));
                         			title.setText(faq.faqList.get(pre_size + i).get("SUBJECT"));
                         			title.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
                         			title.setTextSize(15);
                         			ImageView view = (ImageView)v.findViewById(R.id.right_arrow);
                         			v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)((MyGlobalVars.dpi/160.0)*75)));
                         			// The absolute index in faqList, e.g. pre_size 10 and i 0 give
                         			// tag 10.
                         			final int tag = i + pre_size;
                         			v.setTag(tag);
                         			
                         			v.setOnTouchListener(new View.OnTouchListener() {
                         		        @Override
                         		        public boolean onTouch(View v, MotionEvent event) {
                         		    			if(event.getAction() == MotionEvent.ACTION_DOWN) title.setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
                         		    			if(event.getAction() == MotionEvent.ACTION_CANCEL) title.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
                         		    			if(event.getAction() == MotionEvent.ACTION_UP) {
                         		    				title.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
                         		    				Intent i = new Intent(parentActivity ,LiveChatWeb.class);
                         		    				i.putExtra("url", faq.faqList.get((int)v.getTag()).get("URL"));
                         		    			    parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
                         		    			}
                         		    			return true;
                         		        }
                         		    });
                 					ll.addView(v);
                     	    }
                     	    // Example with limit 3: after page 2 search_count is 3, which is 3 or
                     	    // less, so the footer returns. After page 3 it is 4, so cate_full is
                     	    // set and the footer removed for good.
                     	    if (Integer.valueOf(search_count) <= limit){
                     	    	ll.addView(footerView);
                     	    pb.setVisibility(View.GONE);
      						footer_message.setText(parentActivity.getResources().getString(R.string.pull_update));
                     	    }
                     	    else
                     	    {
                     	    	cate_full = true;
                     	    	ll.removeView(footerView);
                     	    }
                     }
                     else {
                         // Nothing new arrived: the spinner and prompt are reset and cate_full is
                         // left unchanged, so a later drag can try again.
                         pb.setVisibility(View.GONE);
                         footer_message.setText(parentActivity.getResources().getString(R.string.pull_update));
                     }
                     // Cleared last, once the UI reflects the fetch, so the next release can start
                     // a load.
                     isloading = false;
                 }
              });
          }
  });
DataThread.start();
}
}
