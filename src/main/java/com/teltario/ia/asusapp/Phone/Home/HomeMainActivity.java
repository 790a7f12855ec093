/*
 * Runs the phone home screen as a child of a tab group: it builds a side drawer menu in an
 * expandable list and swaps fragments into one container when a menu row is picked. onCreate
 * builds the rows from the login state. findView then wires the adapter and a drawer toggle that
 * is stored on the shared main activity, setListener attaches the click handlers, and the home
 * fragment is shown. A click sets the select code, moves the isSelect highlight through
 * clearSelect and posts the delay_trans runnable, which switches on select to open a fragment,
 * expand the login view or confirm logout. Public methods let other screens rebuild the drawer
 * after login or logout, restore the home highlight or open modify profile.
 */
package com.teltario.ia.asusapp.Phone.Home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.home.HomeActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.MemberReward.MemberReward;
import com.teltario.ia.asusapp.Phone.Personal_Center.Modify_Profile.ModifyProfileFragment;
import com.teltario.ia.asusapp.Phone.Personal_Center.MyProduct.MyProduct;
import com.teltario.ia.asusapp.Phone.Personal_Center.MyTracker.MyTrack;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the drawer and the frame_container that the drawer's choices fill; drawer state shared
 * with other screens lives on MyGlobalVars.mMain.
 */
public class HomeMainActivity extends TabGroupChildActivity {
	/**
	 * Top-level drawer rows, one map per row with keys name, istitle ("1" marks a header row) and
	 * isSelect ("1" marks the highlighted row); a row's index is what the click listener switches
	 * on.
	 */
	private ArrayList<HashMap<String, String>> group = new ArrayList<HashMap<String, String>>();
	/**
	 * Child lists indexed like group; each entry map has name, isshow and isSelect, and only index
	 * 3 (and index 4 after refreshDrawer) is given entries.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> child = new ArrayList<ArrayList<HashMap<String, String>>>();
	private ExpandableListView elv;
	/**
	 * Code read by delay_trans: 1 home, 3 login, 5 member reward, 6 modify profile, 7 logout, 30
	 * and 31 the two product children; any other value shows home.
	 */
	private int select;
	/**
	 * Created while the activity is constructed, so posted runnables run on that thread's looper,
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	private TabGroupActivity parentActivity;
	private ELV ELVAdapter;
	/**
	 * Slide offset from the previous onDrawerSlide call, compared with the new one to tell closing
	 * from opening.
	 */
	private float lastOffset = 0;
	/**
	 * Kept so onStop can dismiss a logout confirmation that is still showing.
	 */
	private AlertDialog LogoutDialog;
	private final String className = HomeMainActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		((MyGlobalVars)getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
		
		
	    // Inflated through the parent activity's inflater, because this activity runs inside the
	    // TabGroupActivity parent.
	    View v = LayoutInflater.from(getParent()).inflate(R.layout.home_main, null);	    
	    setContentView(v);
    	// Must be set before the drawer builders below, which read string resources through
    	// parentActivity.
    	parentActivity = (TabGroupActivity) getParent();
    	// Logged out: rows are 0 header, 1 home, 2 header, 3 login. Logged in: the same first
    	// three rows, then 3 products, 4 member reward (language TW only), then modify profile and
    	// logout. This shifts their positions by one, which setListener must match.
    	if(!MyGlobalVars.checkLogin){
    		addDrawerItem_login();
    	}else{
    		addDrawerItem();	
    	}
    	
		// findView must precede setListener, which attaches listeners to the elv that findView
		// looks up, and the adapter it builds takes the lists filled just above.
		findView();
		setListener();
		// The first screen is home, matching the home row that the builders mark with isSelect
		// "1".
		Fragment home_frag = new HomeActivity();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.frame_container, home_frag).commit();
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	
	/**
	 * Builds the logged-out drawer: four rows with one empty child list each, so clearSelect's
	 * child.size() > 4 check skips index 4 here.
	 */
	private void addDrawerItem_login() {
	       // Add Header
		LogTool.FunctionInAndOut(className, "addDrawerItem_login", InAndOut.In);
	       HashMap<String, String> tmp_hash = new HashMap<String, String>();
			tmp_hash.put("name", parentActivity.getResources().getString(R.string.app_name));
			tmp_hash.put("istitle", "1");
			tmp_hash.put("isSelect", "0");
			group.add(tmp_hash);
			HashMap<String, String> tmp_hash1 = new HashMap<String, String>();
			tmp_hash1.put("name", parentActivity.getResources().getString(R.string.phone_maintab_home));
			tmp_hash1.put("istitle", "0");
			tmp_hash1.put("isSelect", "1");
			group.add(tmp_hash1);
			
			HashMap<String, String> tmp_hash2 = new HashMap<String, String>();
			tmp_hash2.put("name", parentActivity.getResources().getString(R.string.phone_maintab_pc));
			tmp_hash2.put("istitle", "1");
			tmp_hash2.put("isSelect", "0");
			group.add(tmp_hash2);
			
			HashMap<String, String> tmp_hash3 = new HashMap<String, String>();
			tmp_hash3.put("name", parentActivity.getResources().getString(R.string.login));
			tmp_hash3.put("istitle", "0");
			tmp_hash3.put("isSelect", "0");
			group.add(tmp_hash3);
		    ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
		    child.add(tmp);
		    ArrayList<HashMap<String, String>> tmp1 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp1);
		    ArrayList<HashMap<String, String>> tmp2 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp2);
		    ArrayList<HashMap<String, String>> tmp3 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp3);
		    LogTool.FunctionInAndOut(className, "addDrawerItem_login", InAndOut.Out);
	}
	/**
	 * Always adds seven child lists, while group has seven rows only when language is TW. Only row
	 * 3 has children: "favourites" at child 0 and "my product" at child 1, which match select
	 * codes 30 and 31.
	 */
	private void addDrawerItem() {
	       // Add Header
		LogTool.FunctionInAndOut(className, "addDrawerItem", InAndOut.In);
	       HashMap<String, String> tmp_hash = new HashMap<String, String>();
			tmp_hash.put("name", parentActivity.getResources().getString(R.string.app_name));
			tmp_hash.put("istitle", "1");
			tmp_hash.put("isSelect", "0");
			group.add(tmp_hash);
			HashMap<String, String> tmp_hash1 = new HashMap<String, String>();
			tmp_hash1.put("name", parentActivity.getResources().getString(R.string.phone_maintab_home));
			tmp_hash1.put("istitle", "0");
			tmp_hash1.put("isSelect", "1");
			group.add(tmp_hash1);
			
			HashMap<String, String> tmp_hash2 = new HashMap<String, String>();
			tmp_hash2.put("name", parentActivity.getResources().getString(R.string.phone_maintab_pc));
			tmp_hash2.put("istitle", "1");
			tmp_hash2.put("isSelect", "0");
			group.add(tmp_hash2);
			
			HashMap<String, String> tmp_hash3 = new HashMap<String, String>();
			tmp_hash3.put("name", parentActivity.getResources().getString(R.string.productTitle));
			tmp_hash3.put("istitle", "0");
			tmp_hash3.put("isSelect", "0");
			group.add(tmp_hash3);
			// Only with language TW does this row exist, pushing modify profile to 5 and logout to
			// 6 instead of 4 and 5.
			if(MyGlobalVars.language==CountryUtility.TW){
				HashMap<String, String> tmp_hash4 = new HashMap<String, String>();
				tmp_hash4.put("name", parentActivity.getResources().getString(R.string.pc_member_reward));
				tmp_hash4.put("istitle", "0");
				tmp_hash4.put("isSelect", "0");
				group.add(tmp_hash4);
			}
			HashMap<String, String> tmp_hash4 = new HashMap<String, String>();
			tmp_hash4.put("name", parentActivity.getResources().getString(R.string.pc_modify));
			tmp_hash4.put("istitle", "0");
			tmp_hash4.put("isSelect", "0");
			group.add(tmp_hash4);
			HashMap<String, String> tmp_hash5 = new HashMap<String, String>();
			tmp_hash5.put("name", parentActivity.getResources().getString(R.string.logout));
			tmp_hash5.put("istitle", "0");
			tmp_hash5.put("isSelect", "0");
			group.add(tmp_hash5);
		    ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
		    child.add(tmp);
		    ArrayList<HashMap<String, String>> tmp1 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp1);
		    ArrayList<HashMap<String, String>> tmp2 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp2);
		    ArrayList<HashMap<String, String>> tmp3 = new ArrayList<HashMap<String, String>>();
		    HashMap<String, String> tmp_hash6 = new HashMap<String, String>();
		    	tmp_hash6.put("name", parentActivity.getResources().getString(R.string.list_fav));
		    	tmp_hash6.put("isshow", "0");
		    	tmp_hash6.put("isSelect", "0");
		    	tmp3.add(tmp_hash6);
		    	HashMap<String, String> tmp_hash7 = new HashMap<String, String>();	
		    	tmp_hash7.put("name", parentActivity.getResources().getString(R.string.pc_myProduct));
		    	tmp_hash7.put("isshow", "0");
		    	tmp_hash7.put("isSelect", "0");
		    	tmp3.add(tmp_hash7);
		    child.add(tmp3);
		    ArrayList<HashMap<String, String>> tmp4 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp4);
		    ArrayList<HashMap<String, String>> tmp5 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp5);
		    ArrayList<HashMap<String, String>> tmp6 = new ArrayList<HashMap<String, String>>();
		    child.add(tmp6);
		    LogTool.FunctionInAndOut(className, "addDrawerItem", InAndOut.Out);
	}
	/**
	 * Replaces mMain's drawer toggle with one whose slide callback switches the action bar's
	 * search and setting items, and registers it as the drawer listener.
	 */
	private void settoggle() {
		LogTool.FunctionInAndOut(className, "settoggle", InAndOut.In);
		MyGlobalVars.mMain.mDrawerToggle = new ActionBarDrawerToggle(
				MyGlobalVars.mMain, /* host Activity */
				MyGlobalVars.mMain.mDrawerLayout, /* DrawerLayout object */
				R.drawable.asus_ic_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.app_name, /* "open drawer" description for accessibility */
				R.string.app_name /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				LogTool.FunctionInAndOut(className, "settoggle onDrawerSlide", InAndOut.In);
				// Offset under 0.1 and falling means the drawer is nearly closed: with lastOffset
				// 0.08 and slideOffset 0.05, 0.08 - 0.05 > 0, so the menu items return. Opening
				// from 0 to 0.02 gives -0.02 and takes the else branch instead.
				if(slideOffset < 0.1 && (lastOffset - slideOffset) > 0){
					Fragment fragment = getFragmentManager().findFragmentById(R.id.frame_container);
					// The current fragment's toString text is searched for HomeActivity's simple
					// name; search is shown only over the home fragment.
					if (fragment != null && fragment.toString().contains(HomeActivity.class.getSimpleName())) {
						MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
					} else {
						MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 0;
					}
					MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
					MyGlobalVars.mMain.invalidateOptionsMenu();	
				}else if(MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] != 0){
					MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 0;
					MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 0;
					MyGlobalVars.mMain.invalidateOptionsMenu();	
				}
				lastOffset = slideOffset;
				LogTool.FunctionInAndOut(className, "settoggle onDrawerSlide", InAndOut.Out);
			}
			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {}
			/** Called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView) {}
		};
		// Set the drawer toggle as the DrawerListener
		MyGlobalVars.mMain.mDrawerLayout.setDrawerListener(MyGlobalVars.mMain.mDrawerToggle);
		// Shows the drawer icon on the action bar instead of the up caret.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		LogTool.FunctionInAndOut(className, "settoggle", InAndOut.Out);
	}
	/**
	 * Moves the highlight back to the home row (group 1) without changing the shown fragment.
	 */
	public void returnHome(){
		LogTool.FunctionInAndOut(className, "returnHome", InAndOut.In);
		clearSelect();
		group.get(1).put("isSelect", "1");
		ELVAdapter.notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "returnHome", InAndOut.Out);
	}
	/**
	 * Posted by the click handlers, most after 300 ms and openModifyProfile at once, so select
	 * must be set before posting; it reads select when it runs, not when it is posted.
	 */
	private final Runnable delay_trans = new Runnable(){
		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "delay_trans", InAndOut.In);
			FragmentManager fragmentManager = getFragmentManager();
			Fragment home_frag = new HomeActivity();
			switch(select){
			case 1:
				// The home transaction is skipped if the activity is finishing by the time this
				// delayed runnable runs.
				if(HomeMainActivity.this.isFinishing() == false){
					fragmentManager.beginTransaction().replace(R.id.frame_container, home_frag).commit();
				}
				break;
			case 3:
				// Select 3 comes only from the logged-out login row; the login view is expanded by
				// the main activity rather than a fragment.
				MyGlobalVars.mMain.expandLog();
				break;
			case 5:
				((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/MemberCenter/MemberReward");
				Fragment MemberReward = new MemberReward();
				fragmentManager.beginTransaction().replace(R.id.frame_container, MemberReward).commit();
				break;
			case 6:
				Fragment ModifyProfileFragment = new ModifyProfileFragment();
				fragmentManager.beginTransaction().replace(R.id.frame_container, ModifyProfileFragment).commit();
				break;
			case 7:
				((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/MemberCenter/logout");
				// The live chat tab's activity is looked up under the string form of its class;
				// when its client is set, the confirmation uses the live chat logout message
				// instead of the plain one.
				if(MyGlobalVars.tabPhoneLiveChat != null){
					LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat.getLocalActivityManager().getActivity(LiveChatActivity.class.toString());
					if(LCA.client != null){
						AlertDialog.Builder msgBox =new AlertDialog.Builder(parentActivity)
							.setMessage(R.string.lc_logout)
							.setNegativeButton(R.string.cancel,null)
							.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {

								@Override
					    		public void onClick(DialogInterface arg0, int arg1) {
									// On confirm the highlight returns to home before
									// logoutFunc(1) runs; cancel leaves the drawer unchanged and
									// no logout happens.
									clearSelect();
									group.get(1).put("isSelect", "1");
					    			ELVAdapter.notifyDataSetChanged();
									MyGlobalVars.mMain.logoutFunc(1);
					    		}
					    	});
						LogoutDialog = msgBox.create();
						LogoutDialog.show();
					} else {	
						// Same dialog as the live chat one except for the message, for when the
						// live chat client is not set.
						AlertDialog.Builder msgBox =new AlertDialog.Builder(parentActivity)
							.setMessage(R.string.logout_check)
							.setNegativeButton(R.string.cancel,null)
							.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {

								@Override
					    		public void onClick(DialogInterface arg0, int arg1) {
									clearSelect();
									group.get(1).put("isSelect", "1");
					    			ELVAdapter.notifyDataSetChanged();
									MyGlobalVars.mMain.logoutFunc(1);
					    		}
					    	});
						LogoutDialog = msgBox.create();
						LogoutDialog.show();
					}
				} else {
					// No live chat tab exists, so only the plain logout message is possible.
					AlertDialog.Builder msgBox =new AlertDialog.Builder(parentActivity)
						.setMessage(R.string.logout_check)
						.setNegativeButton(R.string.cancel,null)
						.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {

							@Override
				    		public void onClick(DialogInterface arg0, int arg1) {
								clearSelect();
								group.get(1).put("isSelect", "1");
				    			ELVAdapter.notifyDataSetChanged();
								MyGlobalVars.mMain.logoutFunc(1);
				    		}
				    	});
					LogoutDialog = msgBox.create();
					LogoutDialog.show();		
				}

				break;
			case 30:
				((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/MemberCenter/MyFavorite");
				Fragment MyTrack = new MyTrack();
				fragmentManager.beginTransaction().replace(R.id.frame_container, MyTrack).commit();
				break;
			case 31:
				((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/MemberCenter/MyRegisterProduct");
				Fragment MyProduct = new MyProduct();
				fragmentManager.beginTransaction().replace(R.id.frame_container, MyProduct).commit();
				break;
			default:
				if(HomeMainActivity.this.isFinishing() == false){
					fragmentManager.beginTransaction().replace(R.id.frame_container, home_frag).commit();
				}
				break;
			}
			LogTool.FunctionInAndOut(className, "delay_trans", InAndOut.Out);
		}
	};
	/**
	 * Group and child clicks are consumed here, so the list never expands or collapses rows by
	 * itself.
	 */
	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
		elv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Rows 0 and 2 are headers and have no case, so clicking them does nothing.
				switch(groupPosition){
				case 1:
					MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
					select = 1;
					clearSelect();
					group.get(1).put("isSelect", "1");
					ELVAdapter.notifyDataSetChanged();
					// The fragment swap runs 300 ms after closeDrawers is called, by which time
					// the drawer has started closing.
					handler.postDelayed(delay_trans, 300);
					break;
				case 3:	
					// Logged in, row 3 is the products row, whose two children are toggled by hand
					// because the listener consumes the click; logged out, it is the login row.
					if(MyGlobalVars.checkLogin){
						if (!elv.isGroupExpanded(3)) {
							elv.expandGroup(3);
						}else{
							elv.collapseGroup(3);
						}
					}else{
						select = 3;
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
						handler.postDelayed(delay_trans, 300);
					}
					break;
				// Row 4 is member reward when language is TW, otherwise modify profile; the select
				// code follows the row's content, not its position.
				case 4:
					if(MyGlobalVars.language==CountryUtility.TW){
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
						select = 5;
						clearSelect();
						group.get(4).put("isSelect", "1");
						ELVAdapter.notifyDataSetChanged();
						handler.postDelayed(delay_trans, 300);
					} else {
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
						select = 6;
						clearSelect();
						group.get(4).put("isSelect", "1");
						ELVAdapter.notifyDataSetChanged();
						handler.postDelayed(delay_trans, 300);
					}
					break;
				// With language TW this is modify profile; otherwise it is logout, which leaves the
				// highlight unchanged until the dialog is confirmed.
				case 5:
					if(MyGlobalVars.language==CountryUtility.TW){
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
						select = 6;
						clearSelect();
						group.get(5).put("isSelect", "1");
						ELVAdapter.notifyDataSetChanged();
						handler.postDelayed(delay_trans, 300);
					}else{
						// Logout posts before closing the drawer and does not move the highlight;
						// the confirm button sets it to home.
						select = 7;
						handler.postDelayed(delay_trans, 300);
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
					}
					break;
				// Row 6 exists only when language is TW and is then logout.
				case 6:
					select = 7;
					handler.postDelayed(delay_trans, 300);
					MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
					break;
				}
				// Returning true consumes the click, which is why row 3 relies on the explicit
				// expandGroup and collapseGroup calls.
				return true;
			}
		});
		elv.setOnChildClickListener(new OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
				// Only group 3 has selectable children; clicks in other groups are consumed
				// without effect.
				if(groupPosition==3){
					// Encodes row and child in one code: group 3, child 1 gives 3 * 10 + 1 = 31,
					// which delay_trans maps to the product fragment.
					select = groupPosition*10+childPosition;
					clearSelect();
					child.get(groupPosition).get(childPosition).put("isSelect", "1");
					ELVAdapter.notifyDataSetChanged();
					handler.postDelayed(delay_trans, 300);
					MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
				}
				return true;
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.Out);
	}
	/**
	 * Lets another screen highlight one child entry, for example (3, 1) for my product; indices
	 * outside the child lists throw IndexOutOfBoundsException.
	 */
	public void setOneDrawerItemHighLight(int groupPosition, int childPosition){
		LogTool.FunctionInAndOut(className, "setOneDrawerItemHighLight", InAndOut.In);
		clearSelect();
		child.get(groupPosition).get(childPosition).put("isSelect", "1");
		ELVAdapter.notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "setOneDrawerItemHighLight", InAndOut.Out);
	}
	/**
	 * Passes an unread-message update on only when the fragment in frame_container is the home
	 * fragment, found by the same toString check as the slide callback.
	 */
	public void updateHomeMsgUnread(){
		LogTool.FunctionInAndOut(className, "updateHomeMsgUnread", InAndOut.In);
		Fragment fm = getFragmentManager().findFragmentById(R.id.frame_container);
		if(fm.toString().contains(HomeActivity.class.getSimpleName())){
			HomeActivity ha = (HomeActivity)fm;
			ha.updateMsgUnread();
		}
		LogTool.FunctionInAndOut(className, "updateHomeMsgUnread", InAndOut.Out);
	}
	/**
	 * Rebuilds the logged-out drawer into new lists; because the fields are replaced, not cleared,
	 * setNewView hands the new lists to the adapter.
	 */
	public void refreshDrawer_login(){
		LogTool.FunctionInAndOut(className, "refreshDrawer_login", InAndOut.In);
		group = new ArrayList<HashMap<String, String>>();
		child = new ArrayList<ArrayList<HashMap<String, String>>>();
		addDrawerItem_login();
		ELVAdapter.setNewView(group, child);
		LogTool.FunctionInAndOut(className, "refreshDrawer_login", InAndOut.Out);
	}
	/**
	 * Rebuilds the logged-in drawer and puts the shared MyGlobalVars.messageCategory list in child
	 * slot 4, which addDrawerItem leaves empty; clearSelect then also resets isSelect on its
	 * entries.
	 */
	public void refreshDrawer(){
		LogTool.FunctionInAndOut(className, "refreshDrawer", InAndOut.In);
		group = new ArrayList<HashMap<String, String>>();
		child = new ArrayList<ArrayList<HashMap<String, String>>>();
		addDrawerItem();
		child.remove(4);
		child.add(4,MyGlobalVars.messageCategory);
		ELVAdapter.setNewView(group, child);
		LogTool.FunctionInAndOut(className, "refreshDrawer", InAndOut.Out);
	}
	/**
	 * Shows modify profile at once, without closing the drawer or moving the highlight.
	 */
	public void openModifyProfile(){
		select = 6;
		handler.post(delay_trans);
	}
	/**
	 * Sets isSelect to "0" on every row and on the child entries in slots 3 and 4, so callers then
	 * mark a single item; child slots above 4 are not reset.
	 */
	private void clearSelect(){
		LogTool.FunctionInAndOut(className, "clearSelect", InAndOut.In);
		for(int i = 0; i < group.size(); i++){
			if(group.get(i).containsKey("isSelect")){
				group.get(i).put("isSelect", "0");
			}
		}
		// Slot 3 always exists, since both builders add at least four child lists; on the
		// logged-out drawer it is empty and the loop does nothing.
		for(int i = 0; i < child.get(3).size(); i++){
			if(child.get(3).get(i).containsKey("isSelect")){
				child.get(3).get(i).put("isSelect", "0");
			}
		}
		// Slot 4 exists only on the logged-in drawer; the logged-out one has exactly four child
		// lists.
		if(child.size() > 4){
			for(int i = 0; i < child.get(4).size(); i++){
				if(child.get(4).get(i).containsKey("isSelect")){
					child.get(4).get(i).put("isSelect", "0");
				}
			}
		}
		LogTool.FunctionInAndOut(className, "clearSelect", InAndOut.Out);
	}
	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		MyGlobalVars.mMain.mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		elv = (ExpandableListView)findViewById(R.id.list_slidermenu);
		// The adapter receives the current group and child lists, which the builders in onCreate
		// have already filled.
		ELVAdapter = new ELV(parentActivity, group, child);
		elv.setAdapter(ELVAdapter);
		settoggle();
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		// Each resume resets the shared action bar for this screen: title, the setting item, a
		// subtitle showing the login prompt or the user's NickName, and an unlocked drawer.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.app_name));
		if(!MyGlobalVars.checkLogin){
			MyGlobalVars.mMain.actionBar.setSubtitle(getResources().getString(R.string.login));
		}else{
			MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData.get("NickName"));
		}
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		elv.setVisibility(View.VISIBLE);
		elv.requestFocus();
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onStart", InAndOut.Out);
	}
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		// A logout confirmation still showing is dismissed on stop, which works like cancel: the
		// logout is not done.
		if (LogoutDialog != null && LogoutDialog.isShowing()) {
			LogoutDialog.dismiss();
		}
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onPostCreate", InAndOut.In);
		// Sync the toggle state after onRestoreInstanceState().
		if(MyGlobalVars.mMain.mDrawerToggle != null){
			MyGlobalVars.mMain.mDrawerToggle.syncState();	
		}
		LogTool.FunctionInAndOut(className, "onPostCreate", InAndOut.Out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Pass any configuration change to the drawer toggles
		super.onConfigurationChanged(newConfig);
		LogTool.FunctionInAndOut(className, "onConfigurationChanged", InAndOut.In);
		// Forwards the new configuration to the drawer toggle when one has been created.
		if(MyGlobalVars.mMain.mDrawerToggle != null){
			MyGlobalVars.mMain.mDrawerToggle.onConfigurationChanged(newConfig);
		}
		LogTool.FunctionInAndOut(className, "onConfigurationChanged", InAndOut.Out);
	}
	
	
}
