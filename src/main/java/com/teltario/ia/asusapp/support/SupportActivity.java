/*
 * Hosts a two-tab support screen inside a parent tab group. onCreate finds the tab host and
 * labels, sets the host up with the parent's local activity manager, then adds a customer service
 * tab and a tech support tab whose contents are separate activities. The label click handlers
 * Customerservice and techSupport switch tabs and recolor labels through changeTabColor, which
 * shares cur_tab as state. The tech support tab opens only after login; otherwise the main
 * activity's login control is clicked. onResume resets the main activity's menu flags and title
 * each time the screen returns.
 */
package com.teltario.ia.asusapp.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.UIComponent.TabSupportActivity;
import com.teltario.ia.asusapp.support.CustomerService.CustomerServiceActivity;
import com.teltario.ia.asusapp.support.TechSupport.MasterTechActivity;
import com.selderio.http.CheckInternet;

@SuppressLint("ResourceAsColor")
public class SupportActivity extends TabGroupChildActivity{

	//Common
	public static TabHost mTabHost;
    /**
     * Tab labels indexed by tab position; findButtonView fills only entries 0 and 1, so any index
     * passed to changeTabColor must be 0 or 1.
     */
    private TextView[] cntr = new TextView[4];
    private ImageView[] listimg = new ImageView[4];
    /**
     * Index of the label currently highlighted; starts at 0 to match the customer service tab
     * shown first.
     */
    private int cur_tab = 0;
    
    //**For login
    private DialogInterface.OnClickListener onclickLoginView;

	private Context mContext;

	private TabGroupActivity parentActivity;

    private CheckInternet checkInternet;
    
	String page ="";
	
	public TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("myapp", "<SupportActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.support_new);
		
		// Publishes this instance through a static field on TabSupportActivity.
		TabSupportActivity.support=this;
		
		// The parent must be a TabGroupActivity or the cast throws; its local activity manager
		// later hosts the tab contents.
		parentActivity = (TabGroupActivity)getParent();
         checkInternet = new CheckInternet(parentActivity);
         mContext = this;
		
         // Must run before tabHost.setup below, because it is what assigns tabHost.
         findButtonView();
         
        //**For login view
        onclickLoginView = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which ) {
				Log.d("myapp", "<SupportActivity><onCreate><onclickLoginView><onClick><In>");
				MyGlobalVars.mMain.Login.performClick();
				Log.d("myapp", "<SupportActivity><onCreate><onclickLoginView><onClick><Out>");
			}
		};

    	// Setup with a LocalActivityManager is required before tabs whose content is an intent can
    	// be added.
    	tabHost.setup(parentActivity.getLocalActivityManager());
    	addTab();
    	// Reads the "from" extra into page; getExtras() returns null when the intent has no
    	// extras, so the launcher must supply this entry.
    	getbundle();
    	// Initial highlight: customer service in the base color, tech support in white, matching
    	// cur_tab = 0.
    	cntr[0].setTextColor(getResources().getColor(R.color.phone_base));
    	cntr[1].setTextColor(getResources().getColor(R.color.white));
		Log.d("myapp", "<SupportActivity><onCreate><Out>");
	}
	

	@Override	
	protected void onResume() {
		Log.d("myapp", "<SupportActivity><onResume><In>");
		super.onResume();
		// Search and settings are enabled (1) and the rest disabled (0); invalidateOptionsMenu
		// then asks the main activity to recreate its options menu.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
        
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_home_support));

		Log.d("myapp", "<SupportActivity><onResume><Out>");
	}
	
	@Override
	protected void onPause() {
		Log.d("myapp", "<SupportActivity><onPause><In>");
		super.onPause();
		Log.d("myapp", "<SupportActivity><onPause><Out>");
	}
	
	private void getbundle()
	{
		Log.d("myapp", "<SupportActivity><getbundle><In>");
		Intent intent = getIntent();
		page = intent.getExtras().getString("from");
		Log.d("myapp", "<SupportActivity><getbundle><Out>");
	}
	
	/** The tab host and the two tab labels, customer service (0) and tech support (1). */
	private void findButtonView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		cntr[0] = (TextView) findViewById(R.id.support_tab_customer);
		cntr[1] = (TextView) findViewById(R.id.support_tab_tech);
	}
	
	/**
	 * Adds the customer service and tech support tabs.
	 */
	private void addTab(){
		Log.d("myapp", "<SupportActivity><addTab><In>");
		addNewTab(parentActivity, CustomerServiceActivity.class, "customerService");
		addNewTab(parentActivity, MasterTechActivity.class, "techSupport");
		Log.d("myapp", "<SupportActivity><addTab><Out>");
	}
	
	/**
	 * Builds one tab whose tag and indicator are both the indicator string and whose content is an
	 * intent for cls carrying "from" = indicator. techSupport gets NEW_TASK and CLEAR_TOP flags
	 * plus the Tag and SelectedBgColor resource ids; productUpdate gets no flags; any other
	 * indicator gets the flags only. Tabs are numbered in insertion order, so addTab's order puts
	 * customer service at 0 and tech support at 1.
	 */
	public void addNewTab(Context context, Class<?> cls, String indicator) {
		Log.d("myapp", "<SupportActivity><addNewTab><In>");
		TabHost.TabSpec spec;
		if (indicator.equals("techSupport")) {
			Intent intent = new Intent().setClass(parentActivity, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putInt("Tag", R.string.support_techSupport);
			bundle.putInt("SelectedBgColor", R.color.white);
			intent.putExtras(bundle);
			intent.putExtra("from", indicator);
			spec = tabHost.newTabSpec(indicator).setIndicator(indicator).setContent(intent);
		} else if (indicator.equals("productUpdate")) {
			Intent intent = new Intent().setClass(this, cls);
			intent.putExtra("from", indicator);
			spec = tabHost.newTabSpec(indicator).setIndicator(indicator).setContent(intent);
		} else {
			Intent intent = new Intent().setClass(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from", indicator);
			spec = tabHost.newTabSpec(indicator).setIndicator(indicator).setContent(intent);
		}
		tabHost.addTab(spec);
		Log.d("myapp", "<SupportActivity><addNewTab><Out>");
	}
	
	/**
	 * Click handler for the customer service label; it switches with no login check.
	 */
	public void Customerservice(View v) {
		Log.d("myapp", "<SupportActivity><Customerservice><In>");
		changeTabColor(0);
        tabHost.setCurrentTab(0);
		Log.d("myapp", "<SupportActivity><Customerservice><Out>");
    }
	
	/**
	 * When MyGlobalVars.checkLogin is false, the current tab and label colors stay as they are and
	 * the login control is clicked instead.
	 */
	public void techSupport(View v) {
		
    	Log.d("myapp", "<SupportActivity><techSupport><In>");
    	if(MyGlobalVars.checkLogin) {	// Check login
    		changeTabColor(1);
    		tabHost.setCurrentTab(1);
    	} else { // not logged in yet
    		MyGlobalVars.mMain.Login.performClick();
    	}
    	Log.d("myapp", "<SupportActivity><techSupport><Out>");
    }
	
	/**
	 * Whitens the previously highlighted label, colors the label at pos, then records pos.
	 * Example: from cur_tab 0 with pos 1, label 0 turns white and label 1 turns the base color.
	 * With pos equal to cur_tab the same label is recolored twice and ends highlighted.
	 */
	private void changeTabColor(int pos){
		Log.d("myapp", "<SupportActivity><changeTabColor><In>");

			cntr[cur_tab].setTextColor(parentActivity.getResources().getColor(R.color.white));
			cntr[pos].setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
			cur_tab=pos;
		
		Log.d("myapp", "<SupportActivity><changeTabColor><Out>");
	}
	
}
