/*
 * Runs a swipeable tutorial of two to four pages; the count depends on which extra services
 * CountryUtility reports for the language code passed in the launching intent. onCreate computes
 * service_count, locks the screen orientation, decodes four pictures into static fields and
 * attaches a ViewPager whose adapter creates one TutorialPage_frag per page. The static _page
 * field is shared by the activity, its listeners and the fragments. Swipes and the Prev and Next
 * buttons change it, and then switchPage refreshes the index dots, captions and buttons to match.
 * The fragments read the static bitmaps, and onDestroy recycles them.
 */
package com.teltario.ia.asusapp;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class TutorialPage extends FragmentActivity {

	private final String className = TutorialPage.class.getSimpleName();
	
    static final String TUTORIAL_PAGE = "tutorial_page";
    /**
     * Number of pages the pager shows: two base pages plus one each for service center and live
     * chat, so 2 to 4. getCount returns it, and switchPage uses it to decide whether Page2 or
     * Page3 is the last page.
     */
    private static int service_count = 2;
    /**
     * Language code from the intent extra "lang", 0 when absent; static so the fragments can read
     * it when choosing the Page3 picture.
     */
    public static int lang;
    
	/**
	 * Static so the static fragment class can read them; onDestroy recycles each one and sets it
	 * back to null.
	 */
	static Bitmap mBitmapPage1 = null;
	static Bitmap mBitmapPage2 = null;
	static Bitmap mBitmapPage3 = null;
	static Bitmap mBitmapPage4 = null;
	
	/**
	 * Constant order matches pager positions, so ordinal and position convert directly in both
	 * directions.
	 */
	enum enumTutorial{
		Page1,
		Page2,
		Page3,
		Page4
	}
	
	/**
	 * Current page, shared by the activity, the button listeners and the fragments.
	 */
	static enumTutorial _page = enumTutorial.Page1;
	
	ViewPager mPager = null;
	
	ImageView mBtnPrev = null;
	ImageView mBtnNext = null;
	Button mBtnDone = null;
	
	/**
	 * Page indicator images; switchPage enables only the one for the current page, and onCreate
	 * hides those beyond service_count.
	 */
	private ImageView index1;
	private ImageView index2;
	private ImageView index3;
	private ImageView index4;
	
	
	//for tutorial page turn to page listener
	private ViewPager.OnPageChangeListener _pageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrollStateChanged(int state){}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
		@Override
		public void onPageSelected(int position){
			LogTool.FunctionInAndOut(className,"onPageSelected",LogTool.InAndOut.In);
			// Position is always below getCount, so it is at most 3 and always indexes one of the
			// four enum constants.
			LogTool.Message(Log.DEBUG,"sitd","pos: "+position);
			
			//update index images, texts and buttons for the selected page
			_page = enumTutorial.values()[position];
			switchPage();
			
			LogTool.FunctionInAndOut(className,"onPageSelected",LogTool.InAndOut.Out);
		}
	};
	
	private OnClickListener _btnFinishListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			LogTool.FunctionInAndOut(className,"_btnFinishListener",LogTool.InAndOut.In);
			
			finish();
			
			LogTool.FunctionInAndOut(className,"_btnFinishListener",LogTool.InAndOut.Out);
		}    	
	};
	
	private OnClickListener _btnPrevListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			LogTool.FunctionInAndOut(className,"onClick",LogTool.InAndOut.In);
			 //move to previous page
			if((_page.ordinal() - 1) >= 0){
				_page = enumTutorial.values()[_page.ordinal() - 1];
			}
			// Moving the pager fires onPageSelected, which calls switchPage to refresh the dots,
			// captions and buttons.
			mPager.setCurrentItem(_page.ordinal());
			
			LogTool.Message(Log.DEBUG,"sitd","Move to " + _page);
			
			LogTool.FunctionInAndOut(className,"onClick",LogTool.InAndOut.Out);
		}    	
	};
	
	private OnClickListener _btnNextListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			LogTool.FunctionInAndOut(className,"_btnNextListener",LogTool.InAndOut.In);
			 //move to next page
			if((_page.ordinal() + 1) < enumTutorial.values().length){
				// The bound here is the four enum constants, not service_count; switchPage
				// disables Next on whichever page service_count makes last, e.g. Page2 when the
				// count is 2.
				_page = enumTutorial.values()[_page.ordinal() + 1];
			}
			mPager.setCurrentItem(_page.ordinal());
			
			LogTool.Message(Log.DEBUG,"sitd","Move to " + _page);
			LogTool.FunctionInAndOut(className,"_btnNextListener",LogTool.InAndOut.Out);
		}    	
	};
	
	/**
	 * Syncs every indicator, caption and button with _page. It is called from onCreate and
	 * onPageSelected, and the views must already be found in onCreate.
	 */
	private void switchPage(){
		LogTool.FunctionInAndOut(className,"switchPage",LogTool.InAndOut.In);
		LogTool.Message(Log.DEBUG,"sitd","Now is at "+ _page);
		
		switch(_page){
		case Page1:
			index1.setEnabled(true);
			index2.setEnabled(false);
			index3.setEnabled(false);      
			index4.setEnabled(false);     
			
			((TextView)findViewById(R.id.text_tutorial_title)).setText(R.string.intro_page1_title);
			((TextView)findViewById(R.id.text_tutorial)).setText(R.string.intro_page1_subtitle);
			
			mBtnPrev.setEnabled(false);
			mBtnNext.setEnabled(true);
			// Label stays skip while more pages follow and becomes done on the last page.
			mBtnDone.setText(R.string.skip_tutorial);
			break;
		case Page2:
			index1.setEnabled(false);
			index2.setEnabled(true);
			index3.setEnabled(false);   
			index4.setEnabled(false);  
			
			((TextView)findViewById(R.id.text_tutorial_title)).setText(R.string.intro_page2_title);
			((TextView)findViewById(R.id.text_tutorial)).setText(R.string.intro_page2_subtitle);
			
			mBtnPrev.setEnabled(true);
			// Page2 is last only when no extra service page exists, e.g. a service_count of 2
			// disables Next and shows done.
			if(service_count > 2){
				mBtnNext.setEnabled(true);
				mBtnDone.setText(R.string.skip_tutorial);
			}
			else{
				mBtnNext.setEnabled(false);
				mBtnDone.setText(R.string.done);
			}
			break;
		case Page3:
			index1.setEnabled(false);
			index2.setEnabled(false);
			index3.setEnabled(true);  
			index4.setEnabled(false);  
			
			// Page3 is the first extra page: with a service center it shows that page's text,
			// otherwise the only extra page is the one normally on Page4, so its text moves here;
			// the fragment picks the picture the same way.
			if(CountryUtility.ifServiceCenter(lang)){
				((TextView)findViewById(R.id.text_tutorial_title)).setText(R.string.intro_page3_title);
				((TextView)findViewById(R.id.text_tutorial)).setText(R.string.intro_page3_subtitle);
			}else{
				((TextView)findViewById(R.id.text_tutorial_title)).setText(R.string.intro_page4_title);
				((TextView)findViewById(R.id.text_tutorial)).setText(R.string.intro_page4_subtitle);				
			}
			mBtnPrev.setEnabled(true);
			// With a service_count of 4, Page4 still follows; with 3, this is the last page.
			if(service_count > 3){
				mBtnNext.setEnabled(true);
				mBtnDone.setText(R.string.skip_tutorial);
			}
			else{
				mBtnNext.setEnabled(false);
				mBtnDone.setText(R.string.done);
			}
			break;
		case Page4:
			index1.setEnabled(false);
			index2.setEnabled(false);
			index3.setEnabled(false);  
			index4.setEnabled(true);  
			((TextView)findViewById(R.id.text_tutorial_title)).setText(R.string.intro_page4_title);
			((TextView)findViewById(R.id.text_tutorial)).setText(R.string.intro_page4_subtitle);
			mBtnPrev.setEnabled(true);
			mBtnNext.setEnabled(false);
			mBtnDone.setText(R.string.done);
			break;
		}
		LogTool.FunctionInAndOut(className,"switchPage",LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.In);
		
		// The field is static and may still hold the count of an earlier launch; without this
		// reset the two increments below would add onto it.
		service_count = 2;
		
		super.onCreate(savedInstanceState);        
		
		lang = getIntent().getIntExtra("lang", 0);
		
		// Orientation is locked from the smallest screen width; see checkIfPortrait.
		if(!checkIfPortrait()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}else{ 
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
		
		if(CountryUtility.ifServiceCenter(lang)){
			service_count += 1;
		}
		if(CountryUtility.ifLiveChat(lang)){
			service_count += 1;
		}
		setContentView(R.layout.tutorial_main);   
		LogTool.Message(Log.DEBUG,"sitd","Tutorial is created!");
		
		//add pager
		TutorialPageAdapter tpAdapter = new TutorialPageAdapter(getSupportFragmentManager(),_btnFinishListener);
		mPager = (ViewPager)findViewById(R.id.pager);
		// The adapter's getCount reads service_count, so the increments above must come before
		// this.
		mPager.setAdapter(tpAdapter);
		mPager.setOnPageChangeListener(_pageChangeListener);
		// Keeps up to three pages on each side alive, so with at most four pages every fragment
		// stays created once built.
		mPager.setOffscreenPageLimit(3);
		// Each fragment's onCreateView also writes _page, so this queued task sets it back to
		// Page1 when it runs on the UI thread.
		mPager.post(new Runnable(){
			@Override
			public void run(){
				//reset to the first page once the pager is laid out
				_page = enumTutorial.Page1;
			}
		});
		
		//image
		index1 = (ImageView)findViewById(R.id.image_page1);
		index2 =(ImageView)findViewById(R.id.image_page2);
		index3 =(ImageView)findViewById(R.id.image_page3);
		index4 =(ImageView)findViewById(R.id.image_page4);
		
		//no extra service pages
		if(2 == service_count){
			// Dots beyond the page count are hidden; with a count of 4 all stay visible.
			index3.setVisibility(View.GONE);
			index4.setVisibility(View.GONE);
		}
		//one extra service page
		if(3 == service_count){
			index4.setVisibility(View.GONE);
		}
		        
		//prev btn
        mBtnPrev = (ImageView)findViewById(R.id.button_prev);
        mBtnPrev.setOnClickListener(_btnPrevListener);
        // Starts disabled because the tutorial opens on Page1; switchPage sets the same state
        // again below.
        mBtnPrev.setEnabled(false);
        
        //next btn
        mBtnNext = (ImageView)findViewById(R.id.button_next);
        mBtnNext.setOnClickListener(_btnNextListener);
        
        //done or skip
        mBtnDone = (Button)findViewById(R.id.text_skip);
        mBtnDone.setOnClickListener(_btnFinishListener);
        
        //picture
        mBitmapPage1 = decodeRaw(+R.drawable.asus_tutorial_pic1);
        mBitmapPage2 = decodeRaw(+R.drawable.asus_tutorial_pic2);
        mBitmapPage3 = decodeRaw(+R.drawable.asus_tutorial_pic3);
        mBitmapPage4 = decodeRaw(+R.drawable.asus_tutorial_pic4);
                      
        
        // Init: tutorial first is always at page1
        _page = enumTutorial.Page1;
        
        
        
        // Fills captions and button states for Page1 right away.
        switchPage();
                
        // Calls setTutorialPageShownAlrealy on a separate thread instead of the UI thread.
        new Thread(new Runnable(){
    		@Override
    		public void run(){
    			MyGlobalVars.mMain.setTutorialPageShownAlrealy();
    		}
    	}).start();
        
        LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.Out);
	}

	/**
	 * Reads a resource as a raw stream and decodes it. The stream is closed on every path, a close
	 * failure is ignored, and BitmapFactory returns null when the data can't be decoded.
	 */
	private Bitmap decodeRaw(int resId){
		InputStream is = getResources().openRawResource(resId);
		try{
			return BitmapFactory.decodeStream(is);
		}finally{
			try{
				is.close();
			}catch(IOException e){
			}
		}
	}

	/**
	 * Maps the smallest width in dp to an orientation: 320, 360 and 600 lock portrait, 768 depends
	 * on the display's aspect ratio, and every other width locks landscape.
	 */
	private boolean checkIfPortrait(){
		LogTool.FunctionInAndOut(className,"checkIfPortrait",LogTool.InAndOut.In);
		boolean bPortrait = false;
		Configuration config = getResources().getConfiguration();
		//check smallest screen width
		switch(config.smallestScreenWidthDp){
		case 320:
		case 360:
		case 600:
			LogTool.FunctionReturn(className,"checkIfPortrait",0);
			bPortrait = true;
			break;
		case 768:
			LogTool.FunctionReturn(className,"checkIfPortrait",1);
			bPortrait = check_sw768_ifPortrait();
			break;
		default:
			LogTool.FunctionReturn(className,"checkIfPortrait",2);
			bPortrait = false;
		}
		return bPortrait;
	}
	
	/**
	 * Returns true only when the longer side is less than 1.33 times the shorter one, whichever
	 * way the display is turned; a square display returns false.
	 */
	private boolean check_sw768_ifPortrait(){
		LogTool.FunctionInAndOut(className,"check_sw768_ifPortrait",LogTool.InAndOut.In);
		boolean portrait = true;
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	if(dm.heightPixels > dm.widthPixels){
    		// E.g. 1024 by 768 gives 1.333, not below 1.33, so false, while a ratio of 1.25 gives
    		// true.
    		if(1.0*dm.heightPixels/dm.widthPixels < 1.33){
    			LogTool.FunctionReturn(className,"check_sw768_ifPortrait",0);
    			portrait = true;
    		}
    		else{
    			LogTool.FunctionReturn(className,"check_sw768_ifPortrait",2);
    			portrait = false;
    		}
    	}
    	else if(dm.heightPixels < dm.widthPixels){
    		if(1.0*dm.widthPixels/dm.heightPixels < 1.33){
    			LogTool.FunctionReturn(className,"check_sw768_ifPortrait",1);
    			portrait = true;
    		}
    		else{
    			LogTool.FunctionReturn(className,"check_sw768_ifPortrait",2);
    			portrait = false;
    		}
    	}else{
    		// Equal width and height is treated as landscape.
    		LogTool.FunctionReturn(className,"check_sw768_ifPortrait",2);
    		portrait = false;
    	}
    	
    	return portrait;
	}
	
	@Override
	protected void onDestroy(){
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.In);
		// The fields are static, so the bitmaps would otherwise outlive the activity together with
		// their pixel memory.
		if(mBitmapPage1 != null){
			mBitmapPage1.recycle();
			mBitmapPage1 = null;
		}
		if(mBitmapPage2 != null){
			mBitmapPage2.recycle();
			mBitmapPage2 = null;
		}
		if(mBitmapPage3 != null){
			mBitmapPage3.recycle();
			mBitmapPage3 = null;
		}
		if(mBitmapPage4 != null){
			mBitmapPage4.recycle();
			mBitmapPage4 = null;
		}
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.Out);
		super.onDestroy();		
	}

    /**
     * Static, so it holds no reference to the activity and reaches the shared state only through
     * static fields.
     */
    static class TutorialPageAdapter extends FragmentPagerAdapter{
    	
    	private final String className = TutorialPageAdapter.class.getSimpleName();
    	
    	public TutorialPageAdapter(FragmentManager fm, OnClickListener finishListener) {        
        	super(fm);     
        	LogTool.FunctionInAndOut(className,"TutorialPageAdapter",LogTool.InAndOut.In);
        	LogTool.FunctionInAndOut(className,"TutorialPageAdapter",LogTool.InAndOut.Out);
        }  
    	@Override
    	public Fragment getItem(int position){
    		LogTool.FunctionInAndOut(className,"getItem",LogTool.InAndOut.In);
    		Fragment fragment = new TutorialPage_frag();
    		
    		Bundle bundle = new Bundle();

    		// Stores the enum name so the fragment can rebuild its page from the arguments alone.
    		bundle.putString(TUTORIAL_PAGE, enumTutorial.values()[position].name());
    		fragment.setArguments(bundle); 
    		LogTool.FunctionReturn(className,"getItem");
    		return fragment;
    	}
    	
    	@Override
    	public int getCount(){
    		LogTool.FunctionInAndOut(className,"getCount",LogTool.InAndOut.In);
    		LogTool.FunctionReturn(className,"getCount");
    		// The pager reads this when the adapter is set and on updates, so it reflects the
    		// count set in onCreate.
    		return service_count;
    	}
    	
    }
	
    /**
     * Public and static with no constructor arguments so the framework can recreate it; all its
     * input comes from the argument bundle and static fields.
     */
    public static class TutorialPage_frag extends Fragment {
    	
    	private final String className = TutorialPage_frag.class.getSimpleName();
    	
    	
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    		LogTool.FunctionInAndOut(className,"onCreateView",LogTool.InAndOut.In);
    		String page;
    		Bundle bundle = getArguments();
    		page = bundle.getString(TUTORIAL_PAGE);
    		
    		LogTool.Message(Log.DEBUG,"sitd","Fragment page: " + page);
    		
    		// A missing name falls back to Page1; a name not in the enum would make valueOf throw.
    		if(null == page){
    			page = enumTutorial.Page1.name();
    		}
    		
    		View root = inflater.inflate(R.layout.layout_tutorial, container, false);
    		
    		// Fixed width of 416 pixels, centered in the parent; -1 is the value of
    		// RelativeLayout.TRUE.
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(416,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    		switch(enumTutorial.valueOf(page)){
    		case Page1:
    			// Building a view also overwrites the shared _page; the task posted in onCreate
    			// sets it back to Page1.
    			_page = enumTutorial.Page1;
            	ImageView img = (ImageView)root.findViewById(R.id.image_tutorial);
            	img.setLayoutParams(params);
            	img.setImageBitmap(mBitmapPage1);
    			break;
    		case Page2:
    			_page = enumTutorial.Page2;
            	ImageView img2 = (ImageView)root.findViewById(R.id.image_tutorial);
            	img2.setLayoutParams(params);
            	img2.setImageBitmap(mBitmapPage2);
    			break;
    		case Page3:
    			_page = enumTutorial.Page3;
            	ImageView img3 = (ImageView)root.findViewById(R.id.image_tutorial);
            	img3.setLayoutParams(params);
            	// Mirrors switchPage: without a service center, Page3 shows the Page4 picture.
            	if(CountryUtility.ifServiceCenter(lang)){
                	img3.setImageBitmap(mBitmapPage3);     				
    			}else{
            		img3.setImageBitmap(mBitmapPage4);
    			}
    			break;
    		case Page4:
    			_page = enumTutorial.Page4;
            	ImageView img4 = (ImageView)root.findViewById(R.id.image_tutorial);
            	img4.setLayoutParams(params);
            	img4.setImageBitmap(mBitmapPage4);
    			break;
    		}
    		
    		LogTool.FunctionReturn(className,"onCreateView");
    		return root;
    	}

    }
    
}
