/*
 * Builds and drives a side navigation drawer for a tab child screen and swaps the content
 * fragments shown in frame_container. Drawer rows are string maps in the group and child lists:
 * "name" is the label, "istitle" marks header rows, and "isSelect" set to "1" marks the
 * highlighted row. The ELV adapter draws those maps. onCreate must set parentActivity before
 * building the rows, and must build the rows before findView, because findView creates the adapter
 * from the lists and calls settoggle. Clicks record a code in select and post delay_trans, which
 * swaps the fragment, expands the login view or asks to confirm logout. The drawer layout, toggle
 * and action-menu flags live on the shared MyGlobalVars.mMain.
 */
package com.teltario.ia.asusapp.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.ELV;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.home.Personal_Center.MemberReward;
import com.teltario.ia.asusapp.home.Personal_Center.Modify_User_Info;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportFragment;
import com.teltario.ia.asusapp.support.TrackProduct.TrackProductsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeMainActivity extends TabGroupChildActivity {

	/**
	 * Top-level drawer rows. Their positions are the groupPosition values the click switch tests,
	 * so adding or reordering rows shifts every case below.
	 */
	private ArrayList<HashMap<String, String>> group = new ArrayList<HashMap<String, String>>();
	/**
	 * Child rows for each group, matched to group by index. Index 3 holds the product sub-rows,
	 * and clearSelect also resets index 4 when it exists.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> child = new ArrayList<ArrayList<HashMap<String, String>>>();
	private ELV ELVAdapter;
	private ExpandableListView elv;
	private TabGroupActivity parentActivity;
	private Handler handler = new Handler();
	/**
	 * Action code read by delay_trans: 1 home, 3 login, 5 member reward, 6 modify profile, 7
	 * logout dialog, and 30 or 31 for product children. Any other value falls back to home.
	 */
	private int select;
	private AlertDialog LogoutDialog;
	/**
	 * Slide offset from the previous onDrawerSlide call, used to tell whether the drawer is
	 * closing or opening.
	 */
	private float lastOffset = 0;
	private final String className = HomeMainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		// Inflated with the parent's inflater because this activity runs inside a
		// TabGroupActivity.
		View v = LayoutInflater.from(getParent()).inflate(R.layout.home_main,
				null);
		setContentView(v);
		parentActivity = (TabGroupActivity) this.getParent();
		// The row set depends on login state: logged-out users get a short list ending in a login
		// row, and logged-in users get product, profile and logout rows.
		if (MyGlobalVars.checkLogin)
			addDrawerItem();
		else
			addDrawerItem_login();
		findView();
		setListener();
		// The home fragment is shown first, and it matches row 1, which both row builders mark as
		// selected.
		Fragment home_frag = new HomeActivity();
		FragmentManager fragmentManager = getFragmentManager();

		fragmentManager.beginTransaction()
				.replace(R.id.frame_container, home_frag).commit();
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	/**
	 * Four rows for a logged-out user: title, home (preselected), PC title, and login at position
	 * 3, which the group click handler maps to select 3. Every row gets an empty child list so the
	 * indices match.
	 */
	private void addDrawerItem_login() {
		LogTool.FunctionInAndOut(className, "addDrawerItem_login", InAndOut.In);
		HashMap<String, String> tmp_hash = new HashMap<String, String>();
		tmp_hash.put("name", parentActivity.getResources()
				.getString(R.string.app_name));
		tmp_hash.put("istitle", "1");
		tmp_hash.put("isSelect", "0");
		group.add(tmp_hash);

		HashMap<String, String> tmp_hash1 = new HashMap<String, String>();
		tmp_hash1.put("name", parentActivity.getResources()
				.getString(R.string.phone_maintab_home));
		tmp_hash1.put("istitle", "0");
		tmp_hash1.put("isSelect", "1");
		group.add(tmp_hash1);

		HashMap<String, String> tmp_hash2 = new HashMap<String, String>();
		tmp_hash2.put("name", parentActivity.getResources()
				.getString(R.string.phone_maintab_pc));
		tmp_hash2.put("istitle", "1");
		tmp_hash2.put("isSelect", "0");
		group.add(tmp_hash2);

		HashMap<String, String> tmp_hash3 = new HashMap<String, String>();
		tmp_hash3.put("name",
				parentActivity.getResources().getString(R.string.login));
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
	 * Rows for a logged-in user. Row 3 is the expandable product group, with two children reached
	 * as select codes 30 and 31. The profile and logout rows follow in an order that depends on
	 * language.
	 */
	private void addDrawerItem() {
		LogTool.FunctionInAndOut(className, "addDrawerItem", InAndOut.In);
		HashMap<String, String> tmp_hash = new HashMap<String, String>();
		tmp_hash.put("name", parentActivity.getResources()
				.getString(R.string.app_name));
		tmp_hash.put("istitle", "1");
		tmp_hash.put("isSelect", "0");
		group.add(tmp_hash);

		HashMap<String, String> tmp_hash1 = new HashMap<String, String>();
		tmp_hash1.put("name", parentActivity.getResources()
				.getString(R.string.phone_maintab_home));
		tmp_hash1.put("istitle", "0");
		tmp_hash1.put("isSelect", "1");
		group.add(tmp_hash1);

		HashMap<String, String> tmp_hash2 = new HashMap<String, String>();
		tmp_hash2.put("name", parentActivity.getResources()
				.getString(R.string.phone_maintab_pc));
		tmp_hash2.put("istitle", "1");
		tmp_hash2.put("isSelect", "0");
		group.add(tmp_hash2);

		HashMap<String, String> tmp_hash3 = new HashMap<String, String>();
		tmp_hash3.put("name", parentActivity.getResources()
				.getString(R.string.productTitle));
		tmp_hash3.put("istitle", "0");
		tmp_hash3.put("isSelect", "0");
		group.add(tmp_hash3);

		// With language TW the member-reward row is inserted at group 4, which pushes modify to 5
		// and logout to 6. With any other language, modify is at 4 and logout at 5. The click
		// switch and delay_trans codes 5, 6 and 7 depend on this shift.
		if (MyGlobalVars.language == CountryUtility.TW) {
			HashMap<String, String> tmp_hash4 = new HashMap<String, String>();
			tmp_hash4.put("name", parentActivity.getResources()
					.getString(R.string.pc_member_reward));
			tmp_hash4.put("istitle", "0");
			tmp_hash4.put("isSelect", "0");
			group.add(tmp_hash4);
		}

		HashMap<String, String> tmp_hash4 = new HashMap<String, String>();
		tmp_hash4.put("name",
				parentActivity.getResources().getString(R.string.pc_modify));
		tmp_hash4.put("istitle", "0");
		tmp_hash4.put("isSelect", "0");
		group.add(tmp_hash4);

		HashMap<String, String> tmp_hash5 = new HashMap<String, String>();
		tmp_hash5.put("name",
				parentActivity.getResources().getString(R.string.logout));
		tmp_hash5.put("istitle", "0");
		tmp_hash5.put("isSelect", "0");
		group.add(tmp_hash5);

		ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
		child.add(tmp);
		ArrayList<HashMap<String, String>> tmp1 = new ArrayList<HashMap<String, String>>();
		child.add(tmp1);
		ArrayList<HashMap<String, String>> tmp2 = new ArrayList<HashMap<String, String>>();
		child.add(tmp2);
		// tmp3 is filled before it is added, so that child index 3 carries the favourites and
		// my-product sub-rows.
		ArrayList<HashMap<String, String>> tmp3 = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> tmp_hash6 = new HashMap<String, String>();
		tmp_hash6.put("name", parentActivity.getResources()
				.getString(R.string.list_fav));
		// Child rows use "isshow" rather than "istitle".
		tmp_hash6.put("isshow", "0");
		tmp_hash6.put("isSelect", "0");
		tmp3.add(tmp_hash6);

		HashMap<String, String> tmp_hash7 = new HashMap<String, String>();
		tmp_hash7.put("name", parentActivity.getResources()
				.getString(R.string.pc_myProduct));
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
	 * Replaces the shared drawer toggle with one that also switches action-bar menu flags as the
	 * drawer moves, then registers it on the shared drawer layout.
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

			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Fires only when the drawer is nearly shut and the offset dropped since the last
				// call, that is, while it is closing. Example: lastOffset 0.15 and slideOffset
				// 0.08 give a positive difference, so the menu is restored. Opening from 0 to 0.05
				// gives -0.05, which takes the else branch.
				if (slideOffset < 0.1 && lastOffset - slideOffset > 0) {
					Fragment fragment = getFragmentManager().findFragmentById(
							R.id.frame_container);

					// The fragment type is detected by matching its toString against
					// HomeActivity's simple name, so search is offered only on the home screen.
					if (fragment != null
							&& fragment.toString().contains(
									HomeActivity.class.getSimpleName())) {
						MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
					} else {
						MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 0;
					}
					MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
					MyGlobalVars.mMain.invalidateOptionsMenu();
				} else if (MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] != 0) {
					MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 0;
					MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 0;
					MyGlobalVars.mMain.invalidateOptionsMenu();
				}
				// Saved after both branches so the next call can compare direction.
				lastOffset = slideOffset;
			}

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				LogTool.FunctionInAndOut(className, "onDrawerClosed", InAndOut.In);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				LogTool.FunctionInAndOut(className, "onDrawerOpened", InAndOut.In);
			}
		};
		MyGlobalVars.mMain.mDrawerLayout.setDrawerListener(MyGlobalVars.mMain.mDrawerToggle);
		// 設置竟可能在左上角能按開抽屜的按鈕
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		LogTool.FunctionInAndOut(className, "settoggle", InAndOut.Out);
	}

	/**
	 * Moves the highlight back to the home row without changing the fragment shown.
	 */
	public void returnHome() {
		LogTool.FunctionInAndOut(className, "returnHome", InAndOut.In);
		clearSelect();
		group.get(1).put("isSelect", "1");
		ELVAdapter.notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "returnHome", InAndOut.Out);
	}

	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		// The drawer layout must be stored on the shared main activity before settoggle, which
		// passes it to the new toggle.
		MyGlobalVars.mMain.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		elv = (ExpandableListView) findViewById(R.id.list_slidermenu);
		// The adapter receives these list objects themselves, so later edits to their maps show
		// after notifyDataSetChanged. Replacing the lists needs setNewView.
		ELVAdapter = new ELV(parentActivity, group, child);
		elv.setAdapter(ELVAdapter);
		settoggle();
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	/**
	 * 清空選項
	 */

	private void clearSelect() {
		LogTool.FunctionInAndOut(className, "clearSelect", InAndOut.In);
		int i;
		for (i = 0; i < group.size(); i++)
			if (group.get(i).containsKey("isSelect"))
				group.get(i).put("isSelect", "0");
		// child index 3 exists in both row sets, because each builder adds at least four child
		// lists.
		for (i = 0; i < child.get(3).size(); i++)
			if (child.get(3).get(i).containsKey("isSelect"))
				child.get(3).get(i).put("isSelect", "0");
		// In the logged-out set the child list has only four entries, so index 4 is skipped there.
		if (child.size() > 4)
			for (i = 0; i < child.get(4).size(); i++)
				if (child.get(4).get(i).containsKey("isSelect"))
					child.get(4).get(i).put("isSelect", "0");
		LogTool.FunctionInAndOut(className, "clearSelect", InAndOut.Out);
	}

	/**
	 * 設置點選監聽事件
	 */
	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
		// Every branch returns true, which consumes the click, so groups never auto-expand. Group
		// 3 is expanded or collapsed by hand, and the title rows 0 and 2 fall to default and do
		// nothing.
		elv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				switch (groupPosition) {
				case 1:
					MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
					select = 1;
					clearSelect();
					group.get(1).put("isSelect", "1");
					ELVAdapter.notifyDataSetChanged();
					// The fragment swap runs 400 ms after closeDrawers is called, on this
					// activity's handler.
					handler.postDelayed(delay_trans, 400);
					break;
				case 3:
					if (MyGlobalVars.checkLogin) {
						// Logged in, row 3 is the product group and only toggles its children.
						// Logged out, it is the login row.
						if (!elv.isGroupExpanded(3))
							elv.expandGroup(3);
						else
							elv.collapseGroup(3);
					} else {
						select = 3;
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
						handler.postDelayed(delay_trans, 400);
					}
					break;
				case 4: // 點會員獎勵或修改個人資訊
					MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
					// Group 4 opens member reward for language TW and modify otherwise, matching
					// the order built in addDrawerItem.
					if (MyGlobalVars.language == CountryUtility.TW)
						select = 5;
					else
						select = 6;
					clearSelect();
					group.get(4).put("isSelect", "1");
					ELVAdapter.notifyDataSetChanged();
					handler.postDelayed(delay_trans, 400);
					break;
				case 5: // 點修改個人資訊或登出
					// For language TW, row 5 is modify. Otherwise it is logout, which shows a
					// dialog and sets no highlight.
					if (MyGlobalVars.language == CountryUtility.TW) {
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
						select = 6;
						clearSelect();
						group.get(5).put("isSelect", "1");
						ELVAdapter.notifyDataSetChanged();
						handler.postDelayed(delay_trans, 400);
					} else {
						select = 7;
						handler.postDelayed(delay_trans, 400);
						MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
					}
					break;
				// Reached only in the TW layout, where the extra member-reward row pushes logout
				// to position 6.
				case 6:
					select = 7;
					handler.postDelayed(delay_trans, 400);
					MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
					break;
				default:
					break;
				}
				return true;
			}
		});
		elv.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
				// Only product children act. The code packs the group and child into one number:
				// child 1 of group 3 gives 3 * 10 + 1 = 31, which opens the product support
				// fragment.
				if (groupPosition == 3) {
					select = groupPosition * 10 + childPosition;
					handler.postDelayed(delay_trans, 400);
					clearSelect();
					child.get(groupPosition).get(childPosition)
							.put("isSelect", "1");
					ELVAdapter.notifyDataSetChanged();
					MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
				}
				return true;
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.Out);
	}

	/**
	 * Forwards an unread-count refresh only when the current content fragment is the home
	 * fragment, found by the same toString name match used in onDrawerSlide.
	 */
	public void updateHomeMsgUnread() {
		LogTool.FunctionInAndOut(className, "updateHomeMsgUnread", InAndOut.In);
		Fragment fm = getFragmentManager().findFragmentById(
				R.id.frame_container);
		if (fm.toString().contains(HomeActivity.class.getSimpleName())) {
			HomeActivity ha = (HomeActivity) fm;
			ha.updateMsgUnread();
		}
		LogTool.FunctionInAndOut(className, "updateHomeMsgUnread", InAndOut.Out);
	}

	/**
	 * Rebuilds the logged-out rows into new lists. The adapter must be handed them, because the
	 * fields now point to new objects.
	 */
	public void refreshDrawer_login() {
		LogTool.FunctionInAndOut(className, "refreshDrawer_login", InAndOut.In);
		group = new ArrayList<HashMap<String, String>>();
		child = new ArrayList<ArrayList<HashMap<String, String>>>();
		addDrawerItem_login();
		ELVAdapter.setNewView(group, child);
		LogTool.FunctionInAndOut(className, "refreshDrawer_login", InAndOut.Out);
	}

	/**
	 * Rebuilds the logged-in rows, then puts the shared MyGlobalVars.messageCategory list into
	 * child slot 4. The list reference itself is stored, so clearSelect writes "isSelect" into
	 * those shared maps.
	 */
	public void refreshDrawer() {
		LogTool.FunctionInAndOut(className, "refreshDrawer", InAndOut.In);
		group = new ArrayList<HashMap<String, String>>();
		child = new ArrayList<ArrayList<HashMap<String, String>>>();
		addDrawerItem();
		child.remove(4);
		child.add(4, MyGlobalVars.messageCategory);
		ELVAdapter.setNewView(group, child);
		LogTool.FunctionInAndOut(className, "refreshDrawer", InAndOut.Out);
	}

	/**
	 * Opens the modify-profile fragment on the next handler turn, with no 400 ms delay and no
	 * highlight change.
	 */
	public void openModifyProfile() {
		select = 6;
		handler.post(delay_trans);
	}

	/**
	 * Runs the action chosen by select. A new HomeActivity is created on each run but used only by
	 * case 1 and default. Only those two paths check isFinishing before committing.
	 */
	private final Runnable delay_trans = new Runnable() {
		public void run() {
			LogTool.FunctionInAndOut(className, "delay_trans", InAndOut.In);
			FragmentManager fragmentManager = getFragmentManager();

			Fragment home_frag = new HomeActivity();
			switch (select) {
			case 1:
				if (!isFinishing()) {
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, home_frag).commit();
				}
				break;
			case 3:
				// The logged-out login row does not swap fragments; it asks the main activity to
				// expand its login view.
				MyGlobalVars.mMain.expandLog();
				break;
			case 5:
				Fragment MemberReward = new MemberReward();

				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, MemberReward).commit();
				break;
			case 6:
				Fragment Modify_User_Info = new Modify_User_Info();

				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, Modify_User_Info)
						.commit();
				break;
			case 7:
				// The dialog is kept in a field so onStop can dismiss it. The negative button has
				// no listener and simply closes it.
				LogoutDialog = new AlertDialog.Builder(parentActivity)
						.setMessage(R.string.logout_check)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.check,
								new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// On confirmation the highlight returns to home before
										// logoutFunc(0) runs.
										clearSelect();
										group.get(1).put("isSelect", "1");
										ELVAdapter.notifyDataSetChanged();
										MyGlobalVars.mMain
												.logoutFunc(0);
									}
								}).create();
				LogoutDialog.show();
				break;
			case 30:
				// Code 30, child 0 of the product group (favourites row).
				Fragment MyTrack = new TrackProductsFragment();

				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, MyTrack).commit();
				break;
			case 31:
				Fragment MyProductSupportActivity = new MyProductSupportFragment();

				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, MyProductSupportActivity)
						.commit();
				break;

			default:
				if (!isFinishing()) {
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, home_frag).commit();
				}
				break;
			}
			LogTool.FunctionInAndOut(className, "delay_trans", InAndOut.Out);
		}
	};

	/**
	 * Resets the shared action bar each time this screen returns: setting menu flag on, drawer
	 * unlocked, title set to the app name, and subtitle set to a login prompt or the user's
	 * nickname from loginData.
	 */
	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		super.onResume();
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
				.getString(R.string.app_name));
		if (!MyGlobalVars.checkLogin)
			MyGlobalVars.mMain.actionBar.setSubtitle(this.getResources()
					.getString(R.string.login));
		else
			MyGlobalVars.mMain.actionBar
					.setSubtitle(MyGlobalVars.loginData.get("NickName"));
		elv.setVisibility(View.VISIBLE);
		elv.requestFocus();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		// Dismissed here so the logout dialog does not stay attached after the screen stops.
		if (LogoutDialog != null && LogoutDialog.isShowing())
			LogoutDialog.dismiss();
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onPostCreate", InAndOut.In);
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if(MyGlobalVars.mMain.mDrawerToggle!=null)
			MyGlobalVars.mMain.mDrawerToggle.syncState();
		LogTool.FunctionInAndOut(className, "onPostCreate", InAndOut.Out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogTool.FunctionInAndOut(className, "onConfigurationChanged", InAndOut.In);
		// Pass any configuration change to the drawer toggles
		if(MyGlobalVars.mMain.mDrawerToggle!=null)
			MyGlobalVars.mMain.mDrawerToggle.onConfigurationChanged(newConfig);
		LogTool.FunctionInAndOut(className, "onConfigurationChanged", InAndOut.Out);
	}

	/**
	 * Highlights one child row after clearing all others. Both indices must exist in child, for
	 * example (3, 1) for the my-product row.
	 */
	public void setOneDrawerItemHighLight(int groupPosition, int childPosition) {
		LogTool.FunctionInAndOut(className, "setOneDrawerItemHighLight", InAndOut.In);
		clearSelect();
		child.get(groupPosition).get(childPosition).put("isSelect", "1");
		ELVAdapter.notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "setOneDrawerItemHighLight", InAndOut.Out);
	}

	/**
	 * Highlights one top-level row, for example 1 for home, after clearing every other highlight.
	 */
	public void setOneDrawerItemHighLight(int groupPosition) {
		LogTool.FunctionInAndOut(className, "setOneDrawerItemHighLight", InAndOut.In);
		clearSelect();
		group.get(groupPosition).put("isSelect", "1");
		ELVAdapter.notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "setOneDrawerItemHighLight", InAndOut.Out);
	}

}
