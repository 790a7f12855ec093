/*
 * Shows a personal center screen inside a tab group, with a column of fourteen labels and a
 * TabHost whose first nine tabs hold message lists and whose later tabs open product, repair,
 * reward and member pages. onCreate lays out the views and shows a loading dialog. A background
 * thread then fetches message counts and notices through MyGlobalVars.Api, fills the static count
 * fields and the static messageListData rows, and hands back to the UI thread to add the tabs and
 * dismiss the dialog. The label click handlers point myNoticeMessageData at one category, rebuild
 * the rows with setRightList and select a tab by index, so the tab order in addTab must match
 * those indexes.
 */
package com.teltario.ia.asusapp.home.Personal_Center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabHomeActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportActivity;
import com.teltario.ia.asusapp.support.MyProductReg.MyProductRegActivity;
import com.teltario.ia.asusapp.support.MyRepair.MyRepairActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class Personal_Center extends Activity{
	/**
	 * Notice records that setRightList turns into rows. setFromApi points it at
	 * MyGlobalVars.noticeMessageData, and each category click handler repoints it at one list from
	 * MyGlobalVars.noticeAllCategoryData.
	 */
	public static ArrayList<HashMap<String, String>> myNoticeMessageData = new ArrayList<HashMap<String, String>>();
	/**
	 * Result of the first getMessage call in setFromApi. setArrayList reads only its first map, so
	 * it must hold at least one entry before that runs.
	 */
	public static ArrayList<HashMap<String, String>> message = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> message1 = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> deleteMessage = new ArrayList<HashMap<String, String>>();
	/**
	 * Display rows built by setRightList, one map per notice with keys url, time, subject, title,
	 * content, message, Msg_Type, Id, Sender, nickname and icon. Each rebuild assigns a new list
	 * rather than clearing the old one.
	 */
	public static ArrayList<HashMap<String, String>> messageListData = new ArrayList<HashMap<String, String>>();
	/**
	 * Set to true only after both API calls in setFromApi succeed. Until then setRightList leaves
	 * messageListData empty.
	 */
	private Boolean apiStatus = false;
    ImageView arrow;
    ImageView[] outimg = new ImageView[14];
    TextView[] contr = new TextView[14];
    RelativeLayout[] listlayout = new RelativeLayout[14];
    String[] arrow_src = new String[4];
    StringBuilder[] arrow_path = new StringBuilder[4];
    ExpandableListView elv;
    List<Map<String, String>> group = new ArrayList<Map<String, String>>();
    List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    /**
     * Index into contr of the last label passed to changeTabColor, from 0 to 13.
     */
    private int curPos = 0;
    /**
     * Tracks whether inner_layout is visible. loadArrow sets it false when it hides the layout.
     */
    boolean isExpand;
    private RelativeLayout combine_layout;
    private RelativeLayout inner_layout;
    private RelativeLayout outer_layout;

  	/**
  	 * Unread counts per category, kept as strings. onCreate resets each to "0", and setArrayList
  	 * overwrites them from the API result.
  	 */
  	public static String All_mCount;
  	public static String Personal_mCount;
  	public static String System_mCount;
  	public static String VIP_mCount;
  	public static String products_mCount;
  	public static String profit_mCount;
  	public static String support_mCount;
  	public static String forum_mCount;
  	public static String HomeCIO_mCount;

  	
    private CheckInternet checkInternet;
    String page;
	private TabGroupActivity parentActivity;
	private ProgressDialog loadingDialog;
	private Context mContext;
	public TabHost tabHost;
	/**
	 * Requires a TabGroupActivity as parent and an intent that carries extras, since both are used
	 * without checks. The network work runs off the UI thread, and the tabs are only added after
	 * it succeeds.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<Personal_Center><onCreate><In>");
		
		super.onCreate(savedInstanceState);
		// Registers this instance globally so that other screens can reach it through MyGlobalVars
		// and TabHomeActivity.
		MyGlobalVars.PersonalCenter = this;
        TabHomeActivity._PersonalCenter = this;
        mContext=this;
		// The cast throws ClassCastException if this activity is not hosted by a TabGroupActivity.
		// The parent is also the context for the dialogs, toasts and the tab activity manager.
		parentActivity = (TabGroupActivity)getParent();	
        
        checkInternet = new CheckInternet(parentActivity);
		
        // Must run before tabHost.setup below, because findView is what assigns tabHost and contr.
        findView();
        isExpand=true;
        
        loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.setCanceledOnTouchOutside(false);
		// The dialog stays up until the background thread dismisses it, whether the fetch succeeds
		// or fails.
		loadingDialog.show();

        // Setting up with the parent's LocalActivityManager is what allows tabs whose content is
        // an activity intent.
        tabHost.setup(parentActivity.getLocalActivityManager());
        tabHost.setOnTabChangedListener(showFragmentTab);
        All_mCount="0"; 
    	Personal_mCount="0"; 
    	System_mCount="0"; 
    	VIP_mCount="0";  
    	products_mCount="0";  
    	profit_mCount="0";  
    	support_mCount="0";  
    	forum_mCount="0"; 
    	HomeCIO_mCount="0"; 
    	
    	settext();
    	// Throws NullPointerException if the starting intent has no extras.
    	page = getIntent().getExtras().getString("toview");
    	
    	Thread DataThread = new Thread(new Runnable() {
            public void run() {
            	Log.d("myasus","<Personal_Center><onCreate><DataThread><Runnable><run><In>");
            	
            	try{
            	// setFromApi must finish first, because setArrayList reads message and
            	// setRightList checks apiStatus, both set there.
            	setFromApi();
            	setArrayList();
            	
            	// addTab and the label updates touch views, so they are posted back to the UI
            	// thread after the data is ready.
            	runOnUiThread(new Runnable() {
            		
					@Override
					public void run() {
						Log.d("myasus","<Personal_Center><onCreate><DataThread><Runnable><run><runOnUiThread><run><In>");
						
						addTab() ;
					    settext();
						loadingDialog.dismiss();
						Log.d("myasus","<Personal_Center><onCreate><DataThread><Runnable><run><runOnUiThread><run><Out>");
						
					}
				});
            }catch(final Exception e){
        		// setFromApi and setRightList each post their own toast before rethrowing, so this
        		// one may show as well.
        		runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();	
					}
				});
        		e.printStackTrace();
        		loadingDialog.dismiss();
            } 
            	
            	Log.d("myasus","<Personal_Center><onCreate><DataThread><Runnable><run><Out>");
                
            }
        });
    	DataThread.start();
    	// Runs right after the thread starts, before any data arrives. With curPos still 0 it only
    	// resets label 0 to white.
    	changeTabColor(0);
    	
        Log.d("myasus", "<Personal_Center><onCreate><Out>");
        

	}
	/**
	 * Fills the fourteen labels in the same order as the ids in findView, so contr index 0 to 8
	 * are message categories and 9 to 13 are the other pages.
	 */
	void  settext(){
		Log.d("myasus", "<Personal_Center><settext><In>");
				
				contr[0].setText(getString(R.string.pc_all_msg));
				contr[1].setText(getString(R.string.pc_personal_msg));
				contr[2].setText(getString(R.string.pc_system_msg));
				contr[3].setText(getString(R.string.pc_member_msg));
				contr[4].setText(getString(R.string.pc_product_msg));
				contr[5].setText(getString(R.string.pc_activity_msg));
				contr[6].setText(getString(R.string.pc_support_msg));
				contr[7].setText(getString(R.string.pc_forum_msg));
				contr[8].setText(getString(R.string.pc_homeCIO_msg));
				contr[9].setText(R.string.pc_product_reg);
				contr[10].setText(R.string.pc_myProduct);
				contr[11].setText(R.string.pc_fix_progress);
				contr[12].setText(R.string.pc_member_reward);
				contr[13].setText(R.string.pc_modify);
				
				Log.d("myasus", "<Personal_Center><settext><Out>");
	}
	
	private void findView() {
		Log.d("myasus", "<Personal_Center><findView><In>");
		setContentView(R.layout.personal_center);
		// Array order fixes each label's index in contr. changeTabColor and the click handlers
		// rely on these positions.
		int[] labels = {R.id.pc_all, R.id.pc_personal, R.id.pc_system, R.id.pc_member, R.id.pc_product, R.id.pc_activity,
				R.id.pc_support, R.id.pc_forum, R.id.pc_homecio, R.id.pc_product_reg, R.id.pc_myproduct, R.id.pc_repair,
				R.id.pc_reward, R.id.pc_modify};
		for (int i = 0; i < labels.length; i++) {
			contr[i] = (TextView) findViewById(labels[i]);
		}
		inner_layout = (RelativeLayout) findViewById(R.id.inner_layout);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		Log.d("myasus", "<Personal_Center><findView><Out>");
	}

	@Override
	protected void onResume() {
		Log.d("myasus","<Personal_Center><onResume><In>");
		// Assumes MyGlobalVars.mMain is already set. Otherwise this throws NullPointerException.
		MyGlobalVars.mMain.title_name.setText(R.string.pad_personal_center);
		
		super.onResume();
		Log.d("myasus","<Personal_Center><onResume><Out>");
	}
	/**
	 * Copies the per-category counts from the first map in message into the static count fields,
	 * then rebuilds the notice rows. It throws IndexOutOfBoundsException if message is empty, and
	 * it rethrows any failure from setRightList.
	 */
	void setArrayList() throws Exception{
		Log.d("myasus", "<Personal_Center><setArrayList><In>");
		messageListData = new ArrayList<HashMap<String, String>>();
		String messageNumber=null;
	
		 // slot 0 takes the total, slots 1..8 take the counts stored under ID_0..ID_7
		 for(int i = 0;i < 9;i++){
			 
			    // Key is ID_ followed by i-1. For example, i = 3 reads "ID_2" and stores it in
			    // VIP_mCount. A missing key becomes "0".
			    messageNumber = message.get(0).get("ID_"+(i-1));
			    if(messageNumber==null){
			    	 messageNumber = "0";
			    }
				switch(i){
				
					case 0:
						// Slot 0 replaces the lookup with the "Total" value and does not fall back
						// to "0", so a missing Total leaves All_mCount null.
						messageNumber = message.get(0).get("Total");
	
						All_mCount = messageNumber;
						break;
						
					case 1:
					
						Personal_mCount = messageNumber;
						break;
						
					case 2:
						
						System_mCount = messageNumber;
						break;
						
					case 3:
						
						VIP_mCount = messageNumber;
						
						break;
						
					case 4:
						
						products_mCount = messageNumber;
						break;
						
					case 5:
						
						profit_mCount = messageNumber;
						break;
					case 6:	
						
						support_mCount = messageNumber;
						break;
					case 7:	
						
						forum_mCount = messageNumber;
						break;
						
					case 8:
						
						HomeCIO_mCount = messageNumber;
						break;
					
				}
				
		 }
		 
		// Rows are rebuilt here so that they use the myNoticeMessageData just set by setFromApi.
		try
		{
			setRightList();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}	

		Log.d("devlog","All_mCount="+All_mCount);	    	
		Log.d("devlog","Personal_mCount="+Personal_mCount);
		Log.d("devlog","System_mCount="+System_mCount);
		Log.d("devlog","VIP_mCount="+VIP_mCount);
		Log.d("devlog","products_mCount="+products_mCount);
		Log.d("devlog","profit_mCount="+profit_mCount);
		Log.d("devlog","support_mCount="+support_mCount);
		Log.d("devlog","forum_mCount="+forum_mCount);
		Log.d("devlog","HomeCIO_mCount="+HomeCIO_mCount);
		Log.d("myasus", "<Personal_Center><setArrayList><Out>");
	}
	/**
	 * Converts each record in myNoticeMessageData into one display row in a fresh messageListData.
	 * On any exception it posts a toast and rethrows, so a bad record stops the whole rebuild and
	 * leaves the rows built so far.
	 */
	private void setRightList() throws Exception{
		Log.d("myasus","<Personal_Center><setRightList><In>");
		// rows and messageListData start as the same new list, so rows added below become visible
		// through the static field.
		ArrayList<HashMap<String, String>> rows = messageListData = new ArrayList<HashMap<String, String>>();
		try {	
			
	 	if(apiStatus==true)
	 	{  
	 		
	 		// Local copy: the click handlers on the UI thread may replace the shared list.
	 		ArrayList<HashMap<String, String>> myNoticeMessageData = Personal_Center.myNoticeMessageData;
	 		for (int r = 0;r < myNoticeMessageData.size();r++){
	 			Log.d("devlog","myNoticeMessageData.get(r)="+myNoticeMessageData.get(r));
	 			
	 			Log.d("myasus","checkAPIStatus:"+myNoticeMessageData.size());
	 			HashMap<String, String> hm = new HashMap<String, String>();
	 			// Each record needs Message, CreateTime and Subject. A missing value makes the
	 			// parse helpers or the equals call throw NullPointerException.
	 			hm.put("url",parseURL(myNoticeMessageData.get(r).get("Message")));
	 			hm.put("time", parseTime(myNoticeMessageData.get(r).get("CreateTime")));
	 			// Records with Subject "Reply" are shown under "Personal Message". Any other
	 			// subject is copied unchanged.
	 			if(myNoticeMessageData.get(r).get("Subject").equals("Reply"))
	 			 
	 			{ 
	 			   
	 			 hm.put("subject", "Personal Message");
	 			}
	 			else
	 			{
	 				hm.put("subject", myNoticeMessageData.get(r).get("Subject"));
	 			}
	 			hm.put("title", parseTitle(myNoticeMessageData.get(r).get("Message")));
	 			hm.put("content",parseContent(myNoticeMessageData.get(r).get("Message")));	
	 			hm.put("message",myNoticeMessageData.get(r).get("Message"));
	 			hm.put("Msg_Type",myNoticeMessageData.get(r).get("Msg_Type"));
	 			hm.put("Id",myNoticeMessageData.get(r).get("Id"));
	 			hm.put("Sender",myNoticeMessageData.get(r).get("Sender"));
	 			hm.put("nickname", myNoticeMessageData.get(r).get("nick_name"));
	 			 String[] temp;  
	 			 String delimiter="T";  
	 			 // The date part from this split is only logged. The time field comes from
	 			 // parseTime.
	 			 temp = myNoticeMessageData.get(r).get("CreateTime").split(delimiter);
	   			 Log.d("trace","temp = " + temp[0] );
	 			// The icon is a fixed image base path with the record's IconName appended.
	 			hm.put("icon", "https://account.vendor.example/img/"+myNoticeMessageData.get(r).get("IconName"));
	 			rows.add(hm);
	 			
	 		}
	 		
	 	}
		 
		}catch(Exception e) {   
			e.printStackTrace();
			// Toasts must run on the UI thread, and this method is called from the background
			// thread in onCreate.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
				}
			});
			throw e;
		     }	
		
		Log.d("myasus","<Personal_Center><setRightList><Out>");
		
	}
	/**
	 * Splits at "T" and then at ":", keeping the date part and hours:minutes. For example,
	 * "xT13:45:07" gives "x PM13:45". Hours from 12 up get "PM", and the
	 * hour stays in 24-hour form. Input without a "T" followed by a ':' throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric hour throws NumberFormatException.
	 */
	private String parseTime(String ori) {		
		Log.d("myasus","<Personal_Center><parseTime><In>");
		
		String t;

		String[] tmp = ori.split("T");
		
		String[] tmp2 =tmp[1].split(":");
		if(Integer.valueOf(tmp2[0]) >= 12){
			t= tmp[0] +" "+ "PM"+tmp2[0]+":"+tmp2[1];
		}
		else{
			t= tmp[0] +" "+ "AM"+tmp2[0]+":"+tmp2[1];
		}
		Log.d("myasus","<Personal_Center><parseTime><Out>");
		Log.d("myasus", "<Personal_Center><parseTime><Retrun>");
		
		return t;
			
	}
	
	
	private String parseURL(String ori) {		
		Log.d("myasus","<Personal_Center><parseURL><In>");
		String s = null;
		
		
		String[] tmp;
		String newString = ori;
		if(newString.contains("http"))
		{
			int start= newString.indexOf("http");
			int end= newString.indexOf(" target");
			Log.d("devlog","s="+start+"e="+end);
	    
		    s=newString.substring(start,end-1);
		    if(s.contains("amp;"))
			{
		    	
		    	// Splitting on "amp;" and joining the first two pieces turns one "&amp;" into "&".
		    	// Any text after a second "amp;" is not kept.
		    	tmp= s.split("amp;");
			    s=tmp[0]+tmp[1];
			    
			    Log.d("myasus","<Personal_Center><parseURL><Out>");
			    Log.d("myasus", "<Personal_Center><parseURL><Return>");
			    return s;
			}
		    else
		    {
		    	Log.d("myasus","<Personal_Center><parseURL><Out>");
		    	Log.d("myasus", "<Personal_Center><parseURL><Return>");
		    	return s;
		    }
			
		}
		else
		{
			Log.d("myasus","<Personal_Center><parseURL><Out>");
			Log.d("myasus", "<Personal_Center><parseURL><Return>");
			return s;
		}
		
	}
	/**
	 * Returns the text before the first "<br>", or the whole message when there is none. A message
	 * that starts with "<br>" gives an empty title.
	 */
	private String parseTitle(String ori) {		
		Log.d("myasus","<Personal_Center><parseTitle><In>");
		String newString = ori;
		
		String[] temp;  
		String delimiter="<br>";  
		if(newString.contains("<br>"))
		{
			
			temp= newString.split(delimiter);
		   
		    Log.d("myasus","<Personal_Center><parseTitle><Out>");
		    Log.d("myasus", "<Personal_Center><parseTitle><Return>");
			return temp[0];
		}
		else
		{
			Log.d("myasus","<Personal_Center><parseTitle><Out>");
			Log.d("myasus", "<Personal_Center><parseTitle><Return>");
			return ori;
		}
 		
	}
	/**
	 * Returns null when the text has no "<block". Otherwise it takes the text from 12 characters
	 * past the start of "<block" up to "</block", and wraps it as a space followed by the text in
	 * double quotes.
	 */
	private String parseContent(String ori) {		
		Log.d("myasus","<Personal_Center><parseContent><In>");
		String s = null;
		String s1 = null;
		int start;
		int end;
		
		String newString = ori;
			if(newString.contains("<block"))
			{
			    
			    start=ori.indexOf("<block");
			  
				end=ori.indexOf("</block");

			    // Throws StringIndexOutOfBoundsException when "</block" is absent, because end is
			    // then -1.
			    s1=ori.substring(start+12,end);
			    s=" \""+s1+"\"";
				 
				    Log.d("myasus","<Personal_Center><parseContent><Out>");
				    Log.d("myasus", "<Personal_Center><parseContent><Return>");
					return s;
			}
			else
			{
				Log.d("myasus","<Personal_Center><parseContent><Out>");
				Log.d("myasus", "<Personal_Center><parseContent><Return>");
				return s;
			}
		
	}	

	/**
	 * Runs on the background thread. It connects, loads the message counts into message and reads
	 * the notice list from MyGlobalVars, then sets apiStatus. Any failure posts a toast and is
	 * rethrown so that onCreate's handler dismisses the dialog.
	 */
	private void setFromApi()throws Exception{
		Log.d("myasus", "<Personal_Center><setFromApi><In>");
		
		try{
			
			MyGlobalVars.connectionAPI(mContext);

            message = MyGlobalVars.Api.getMessage("message003",null,null,null);
			// The return value is discarded. The notice list is taken from
			// MyGlobalVars.noticeMessageData on the next line.
			MyGlobalVars.Api.getMessage("message004",null,null,null);
			myNoticeMessageData = MyGlobalVars.noticeMessageData;
			// Reached only when both calls return without throwing, so setRightList builds rows
			// only after a complete fetch.
			apiStatus = true;
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
			 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();	
					}
				});
			Log.d("myasus","<Personal_Center><setFromApi><Exception><"+ex.toString()+"><"+ex.getMessage()+">");
			throw ex; 
	       } 
		Log.d("myasus", "<Personal_Center><setFromApi><Out>");
	}
	
	/**
	 * Adds fifteen tabs. The click handlers select tabs by index, so the order here decides which
	 * page each handler opens: 0 to 8 are message tabs, and 9 to 14 are product registration, my
	 * product, repair, reward, modify and change password.
	 */
	private void addTab() {
		Log.d("myasus", "<Personal_Center><addTab><In>");
		
		// All nine message tabs use the same activity and the same id. showFragmentTab therefore
		// receives "PC_AllMessage" for each of them and hides frame_container.
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		addNewTab(parentActivity,PC_AllMessage.class,"PC_AllMessage");
		
		addNewTab(parentActivity,MyProductRegActivity.class,"myProductReg");
		addNewTab(parentActivity,MyProductSupportActivity.class,"myProduct");
		addNewTab(parentActivity,MyRepairActivity.class,"myRepair");
		addNewTab(parentActivity,MemberReward.class,"Reward");
		addNewTab(parentActivity,Modify_User_Info.class,"Modify");
		addNewTab(parentActivity,Change_Pwd.class,"Change_Pwd");
		Log.d("myasus", "<Personal_Center><addTab><Out>");
		 
	}

	
	/** Tab id -> fragment class of the member pages. */
	private final HashMap<String, String> fragmentTabs = new HashMap<String, String>();

	/** A member page replaces the one in frame_container; a message or product tab hides it. */
	private final TabHost.OnTabChangeListener showFragmentTab = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Reads frame_container on every change. A fragment tab needs the frame visible, and
			// every other tab hides it so the tab's own content shows.
			View frame = findViewById(R.id.frame_container);
			if (fragmentTabs.containsKey(tabId)) {
				// A new fragment instance is built from the stored class name on each switch.
				// Fragment.instantiate requires a public no-argument constructor.
				getFragmentManager().beginTransaction().replace(R.id.frame_container,
						android.app.Fragment.instantiate(Personal_Center.this, fragmentTabs.get(tabId))).commit();
				frame.setVisibility(View.VISIBLE);
			} else {
				frame.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Builds a tab whose id doubles as its indicator label. The content is an activity intent that
	 * carries the id as the "from" extra, unless clss is a Fragment subclass, in which case the
	 * tab gets an empty placeholder view and its class name is recorded in fragmentTabs for
	 * showFragmentTab.
	 */
	public void addNewTab(Context context, Class<?> clss,String id) {  
		Log.d("myasus", "<Personal_Center><addNewTab><In>");
		Intent intent = new Intent().setClass(this, clss)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Target pages can read "from" to know which tab launched them.
		intent.putExtra("from",id); 
		TabHost.TabSpec spec = tabHost.newTabSpec(id).setIndicator(id)
                .setContent(intent);
		// The member pages are fragments: they show in frame_container, below the tabs.
		if (android.app.Fragment.class.isAssignableFrom(clss)) {
			fragmentTabs.put(id, clss.getName());
			spec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(Personal_Center.this);
				}
			});
		}
		// Must come after fragmentTabs is filled, so that the listener already knows this id when
		// the tab is first selected.
		tabHost.addTab(spec);
		Log.d("myasus", "<Personal_Center><addNewTab><Out>");
		}  
	/**
	 * Invoked from a layout click. If the label list was collapsed it shows it again, then
	 * rebuilds the rows from the full notice list and selects tab 0. Unlike the category handlers,
	 * it switches even when the list is empty.
	 */
	public void Allmsg_click(View view) throws Exception{
		
		Log.d("myasus", "<Personal_Center><Allmsg_click><In>");
		try
		{
			if(isExpand==false)
			{
				isExpand=true;	
				inner_layout.setVisibility(View.VISIBLE);	 
			}
			changeTabColor(0);
			
			// Restores the full list after a category handler has pointed myNoticeMessageData at
			// one category.
			myNoticeMessageData = MyGlobalVars.noticeMessageData;
			
			setRightList();
			
			tabHost.setCurrentTab(0);
			tabHost.setFocusable(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		Log.d("myasus", "<Personal_Center><Allmsg_click><Out>");
		
	}
		
	/**
	 * Category 0 of noticeAllCategoryData maps to label and tab 1. The other category handlers
	 * follow the same pattern with category k mapped to tab k+1, up to category 7 and tab 8.
	 */
	public void Personmsg_click(View view) throws Exception{
		Log.d("myasus", "<Personal_Center><Personmsg_click><In>");
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(0);
			setRightList();
			// An empty category keeps the current tab and label and only shows a no-data dialog.
			// The rows have already been rebuilt as empty by this point.
			if(myNoticeMessageData.size()>0)
			{
				changeTabColor(1);
				tabHost.setCurrentTab(1);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		Log.d("myasus", "<Personal_Center><Personmsg_click><Out>");
		
	}
	
	/**
	 * Category 1 maps to label and tab 2. Failures are logged and rethrown.
	 */
	public void Sysmsg_click(View view)throws Exception {
		Log.d("myasus", "<Personal_Center><Sysmsg_click><In>");
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(1);
			setRightList();
			if(myNoticeMessageData.size()>0)
			{
				changeTabColor(2);
				tabHost.setCurrentTab(2);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
			
		}
		catch(Exception e)
		{
			Log.d("myasus", "<Personal_Center><Sysmsg_click><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<Personal_Center><Sysmsg_click><Return>");
			throw e;
		}
		Log.d("myasus", "<Personal_Center><Sysmsg_click><Out>");
	}
	
	public void Vipmsg_click(View view)throws Exception {
		Log.d("myasus", "<Personal_Center><Vipmsg_click><In>");
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(2);
			setRightList();
			// Checks the category list directly. It is the same list just assigned to
			// myNoticeMessageData.
			if(MyGlobalVars.noticeAllCategoryData.get(2).size()>0)
			{
				changeTabColor(3);
				tabHost.setCurrentTab(3);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
		}
		catch(Exception e)
		{
			Log.d("myasus", "<Personal_Center><Vipmsg_click><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<Personal_Center><Vipmsg_click><Return>");
			e.printStackTrace();
			throw e;		
		}
		Log.d("myasus", "<Personal_Center><Vipmsg_click><Out>");
	}
	
	/**
	 * Category 3 maps to label and tab 4.
	 */
	public void Productmsg_click(View view)throws Exception {
		Log.d("myasus", "<Personal_Center><Productmsg_click><In>");
		
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(3);
			setRightList();
			if(MyGlobalVars.noticeAllCategoryData.get(3).size()>0)
			{
				changeTabColor(4);
				tabHost.setCurrentTab(4);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
		}
		catch(Exception e)
		{
			Log.d("myasus", "<Personal_Center><Productmsg_click><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<Personal_Center><Productmsg_click><Return>");
			e.printStackTrace();
			throw e;		
		}
		Log.d("myasus", "<Personal_Center><Productmsg_click><Out>");
	}
	/**
	 * Category 4 maps to label and tab 5.
	 */
	public void Prefermsg_click(View view)throws Exception {
		Log.d("myasus", "<Personal_Center><Prefermsg_click><In>");
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(4);
			setRightList();
			if(MyGlobalVars.noticeAllCategoryData.get(4).size()>0)
			{
				changeTabColor(5);
				tabHost.setCurrentTab(5);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
		}
		catch(Exception e)
		{
			Log.d("myasus", "<Personal_Center><Prefermsg_click><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<Personal_Center><Prefermsg_click><Return>");
			e.printStackTrace();
			throw e;		
		}
		Log.d("myasus", "<Personal_Center><Prefermsg_click><Out>");
	}
	
	/**
	 * Category 5 maps to label and tab 6.
	 */
	public void Supportmsg_click(View view)throws Exception {
		Log.d("myasus", "<Personal_Center><Supportmsg_click><In>");
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(5);
			setRightList();
			if(myNoticeMessageData.size()>0)
			{
				changeTabColor(6);
				tabHost.setCurrentTab(6);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
		}
		catch(Exception e)
		{
			Log.d("myasus", "<Personal_Center><Supportmsg_click><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<Personal_Center><Supportmsg_click><Return>");
			e.printStackTrace();
			throw e;		
		}
		Log.d("myasus", "<Personal_Center><Supportmsg_click><Out>");
	}
	
	/**
	 * Category 6 maps to label and tab 7.
	 */
	public void Forummsg_click(View view)throws Exception {
		Log.d("myasus", "<Personal_Center><Forummsg_click><In>");
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(6);
			setRightList();
			if(MyGlobalVars.noticeAllCategoryData.get(6).size()>0)
			{
				changeTabColor(7);
				tabHost.setCurrentTab(7);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
		}
		catch(Exception e)
		{
			Log.d("myasus", "<Personal_Center><Forummsg_click><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<Personal_Center><Forummsg_click><Return>");
			e.printStackTrace();
			throw e;		
		}
		Log.d("myasus", "<Personal_Center><Forummsg_click><Out>");
	}
	
	/**
	 * Category 7 maps to label and tab 8, the last message tab.
	 */
	public void HomeCIOmsg_click(View view)throws Exception {
		Log.d("myasus", "<Personal_Center><HomeCIOmsg_click><In>");
		try
		{
			myNoticeMessageData = MyGlobalVars.noticeAllCategoryData.get(7);
			setRightList();
			if(MyGlobalVars.noticeAllCategoryData.get(7).size()>0)
			{
				changeTabColor(8);
				tabHost.setCurrentTab(8);
				tabHost.setFocusable(true);
			}else
			{
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(mContext.getResources().getString(R.string.pc_list_no_data))
				.setPositiveButton(mContext.getResources().getString(R.string.check),null)
				.show();	
			}
		}
		catch(Exception e)
		{
			Log.d("myasus", "<Personal_Center><HomeCIOmsg_click><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<Personal_Center><HomeCIOmsg_click><Return>");
			e.printStackTrace();
			throw e;
		}
		Log.d("myasus", "<Personal_Center><HomeCIOmsg_click><Out>");
	}
	
	/**
	 * Selects tab 9, then collapses the label list through loadArrow. The handlers for tabs 10 to
	 * 13 below work the same way.
	 */
	public void ProductReg_click(View view){
		Log.d("myasus", "<Personal_Center><ProductReg_click><In>");
		changeTabColor(9);
		tabHost.setCurrentTab(9);
		tabHost.setFocusable(true);
		loadArrow();
		Log.d("myasus", "<Personal_Center><ProductReg_click><Out>");
	}

	public void MyProducts_click(View view){
		Log.d("myasus", "<Personal_Center><MyProducts_click><In>");
		changeTabColor(10);
		tabHost.setCurrentTab(10);
		tabHost.setFocusable(true);
		loadArrow();
		Log.d("myasus", "<Personal_Center><MyProducts_click><Out>");
	}

	public void MyRepair_click(View view){
		Log.d("myasus", "<Personal_Center><MyRepair_click><In>");
		changeTabColor(11);
		tabHost.setCurrentTab(11);
		tabHost.setFocusable(true);
		loadArrow();
		Log.d("myasus", "<Personal_Center><MyRepair_click><Out>");
	}

	public void MemberReward_click(View view){
		Log.d("myasus", "<Personal_Center><MemberReward_click><In>");
		changeTabColor(12);
		tabHost.setCurrentTab(12);
		tabHost.setFocusable(true);
		loadArrow();
		Log.d("myasus", "<Personal_Center><MemberReward_click><Out>");
	}
	
	/**
	 * Selects tab 13.
	 */
	public void Modify_click(View view){
		Log.d("myasus", "<Personal_Center><MyRepair_click><In>");
		changeTabColor(13);
		tabHost.setCurrentTab(13);
		tabHost.setFocusable(true);
		loadArrow();
		Log.d("myasus", "<Personal_Center><Modify_click><Out>");
	}
	/**
	 * Resets the text color of the previously recorded label to white and records pos as current.
	 * When the previous label was a message category (1 to 8), label 0 is reset as well. For
	 * example, going from 3 to 9 whitens labels 3 and 0.
	 */
	public void changeTabColor(int pos){
		Log.d("myasus", "<Personal_Center><changeTabColor><In>");
		// The range 1 to 8 covers exactly the category labels, which are the ones grouped under
		// the all-messages label 0.
		if(curPos >= 1 && curPos <= 8){
			contr[curPos].setTextColor(getResources().getColor(R.color.white));
			contr[0].setTextColor(getResources().getColor(R.color.white));
		}
		else{
			contr[curPos].setTextColor(getResources().getColor(R.color.white));
		}
		curPos = pos;
		Log.d("myasus", "<Personal_Center><changeTabColor><Out>");
	}
	/**
	 * Collapses inner_layout the first time it is called after an expand. Later calls do nothing
	 * until Allmsg_click expands it again.
	 */
	public void loadArrow(){
		Log.d("myasus", "<Personal_Center><loadArrow><In>");
		// The returned index is not used.
		tabHost.getCurrentTab();
		 if(isExpand==true)
		 {
			 isExpand=false;	
			 // Allmsg_click shows the layout again.
			 inner_layout.setVisibility(View.GONE);	 
		 }
		
		Log.d("myasus", "<Personal_Center><loadArrow><Out>");
	}
	/**
	 * Turns Back key releases into onBackPressed and reports them handled. Every other key goes to
	 * the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("myasus", "<Personal_Center><onKeyUp><In>");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			Log.d("myasus", "<Personal_Center><onKeyUp><Out>");
			Log.d("myasus", "<Personal_Center><onKeyUp><Return>");
			return true;
		}
		else{
		Log.d("myasus", "<Personal_Center><onKeyUp><Out>");
		Log.d("myasus", "<Personal_Center><onKeyUp><Return>");
		return super.onKeyUp(keyCode, event);
		}
    }

}
