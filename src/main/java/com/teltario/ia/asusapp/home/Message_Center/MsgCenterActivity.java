/*
 * Hosts the message center screen inside a tab group: it inflates the layout and places a title
 * fragment in the title container, passing a "from" argument chosen by the launching intent's
 * action. The title and detail fragments call back into this activity, and it relays calls between
 * them by looking each one up through its container id. Each fragment reports its loading and sync
 * state through setLoadingDialog and setSyncDialog, using page 0 for the title fragment and page 1
 * for the detail fragment, the same numbering setIdleMode uses. The activity keeps one flag per
 * page for each of the two dialogs and shows a dialog while either page's flag is set. On resume
 * it sets up the action bar of the shared main activity.
 */
package com.teltario.ia.asusapp.home.Message_Center;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgCenterActivity extends TabGroupChildActivity {

	/**
	 * Used as the class tag in every LogTool call in this class.
	 */
	private final String className = MsgCenterActivity.class.getSimpleName();
	/**
	 * Created with the parent tab-group activity in findView, and its cache is cleared in
	 * onDestroy.
	 */
	public ImageLoader imageaLoader;
	private TextView mc_empty_text;
	private LoadingProgressDialog loadingDialog, syncDialog;
	/**
	 * Per-page busy flags: the t flags belong to page 0 and the d flags to page 1; each dialog
	 * stays visible while either of its two flags is true.
	 */
	private Boolean tLoadFlag = false, tSyncFlag = false, dLoadFlag = false,
			dSyncFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.message_center);
		findView();

		Fragment titleFrag = new MsgCenterTitleFrag();
		Bundle bundle = new Bundle();
		String tag = "MsgCenterTitleFrag";
		String FROM_HOME = "fromHome"; // come from home
		String FROM_NOTIFY = "fromMsgIntent"; // come from notification of home

		// The action picks the "from" argument: "fromHome" gives "TitleFrag" and "fromMsgIntent"
		// gives "Notify"; for any other action the fragment is added with no arguments.
		if (getIntent().getAction().contentEquals(FROM_HOME)) {
			LogTool.Message(Log.DEBUG, "ysc", FROM_HOME);
			bundle.putString("from", "TitleFrag");
			// set Bundle data to the Fragment you created
			titleFrag.setArguments(bundle);

		} else if (getIntent().getAction().contentEquals(FROM_NOTIFY)) {
			LogTool.Message(Log.DEBUG, "ysc", FROM_NOTIFY);
			bundle.putString("from", "Notify");
			// set Bundle data to the Fragment you created
			titleFrag.setArguments(bundle);

		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.message_center_title_frag, titleFrag, tag);
		// The replace is recorded on the back stack, so a back press handled by the fragment
		// manager reverses it.
		ft.addToBackStack(null);
		ft.commit();

		NotifyClass.checkNotifyScheme(getApplicationContext());

		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		// Hides every action bar button first and then turns back on only the setting and select
		// entries; invalidateOptionsMenu makes the main activity rebuild its menu from
		// action_menu.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_select] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(
				R.string.pc_msssage));// PC訊息中心
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onSaveInstanceState(Bundle SaveInstanceState) {
		LogTool.FunctionInAndOut(className, "onSaveInstanceState",
				LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "onSaveInstanceState",
				LogTool.InAndOut.Out);
	}

	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		mc_empty_text = (TextView) this.findViewById(R.id.message_center_empty_text);
		// This activity runs as a child of a TabGroupActivity, so both dialogs and the image
		// loader are built on the parent rather than on this child.
		TabGroupActivity parentActivity = (TabGroupActivity) this.getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		syncDialog = new LoadingProgressDialog(parentActivity);
		syncDialog.setMessage(parentActivity.getResources().getString(
				R.string.mc_data_sync));
		imageaLoader = new ImageLoader((TabGroupActivity) this.getParent());
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		// The image loader's cache is cleared before the activity is torn down.
		imageaLoader.clearCache();
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}

	public void setLoadingDialog(int page, int act) {
		LogTool.FunctionInAndOut(className, "setLoadingDialog",
				LogTool.InAndOut.In);

		// act 1 sets and act 0 clears the flag of the given page; any other page or act
		// combination changes nothing, but the dialog state is still re-evaluated.
		if (page == 0 && act == 0)
			this.tLoadFlag = false;
		else if (page == 0 && act == 1)
			this.tLoadFlag = true;
		else if (page == 1 && act == 0)
			this.dLoadFlag = false;
		else if (page == 1 && act == 1)
			this.dLoadFlag = true;

		// Example: (0,1) shows the dialog; (1,1) keeps it shown; (0,0) leaves it shown because
		// dLoadFlag is still true; (1,0) finally dismisses it.
		checkLoadingDialog();

		LogTool.FunctionInAndOut(className, "setLoadingDialog",
				LogTool.InAndOut.Out);
	}

	public void setSyncDialog(int page, int act) {
		LogTool.FunctionInAndOut(className, "setSyncDialog",
				LogTool.InAndOut.In);

		if (page == 0 && act == 0)
			this.tSyncFlag = false;
		else if (page == 0 && act == 1)
			this.tSyncFlag = true;
		else if (page == 1 && act == 0)
			this.dSyncFlag = false;
		else if (page == 1 && act == 1)
			this.dSyncFlag = true;

		checkSyncDialog();

		LogTool.FunctionInAndOut(className, "setSyncDialog", LogTool.InAndOut.Out);
	}

	private void checkLoadingDialog() {
		LogTool.FunctionInAndOut(className, "checkLoadingDialog",
				LogTool.InAndOut.In);
		if (tLoadFlag == true || dLoadFlag == true) {
			showLoadingDialog();
		} else {
			dismissLoadingDialog();
		}
		LogTool.FunctionInAndOut(className, "checkLoadingDialog",
				LogTool.InAndOut.Out);
	}

	private void checkSyncDialog() {
		LogTool.FunctionInAndOut(className, "checkSyncDialog",
				LogTool.InAndOut.In);
		// The sync dialog follows the same OR rule as the loading dialog, using its own pair of
		// flags.
		if (tSyncFlag == true || dSyncFlag == true) {
			showSyncDialog();
		} else {
			dismissSyncDialog();
		}
		LogTool.FunctionInAndOut(className, "checkSyncDialog",
				LogTool.InAndOut.Out);
	}

	private void showLoadingDialog() {
		LogTool.FunctionInAndOut(className, "showLoadingDialog",
				LogTool.InAndOut.In);
		// The isShowing check stops a second show when both pages raise their flag, and the
		// isFinishing check skips showing while this activity is closing.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
		LogTool.FunctionInAndOut(className, "showLoadingDialog",
				LogTool.InAndOut.Out);
	}

	private void dismissLoadingDialog() {
		LogTool.FunctionInAndOut(className, "dismissLoadingDialog",
				LogTool.InAndOut.In);
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		LogTool.FunctionInAndOut(className, "dismissLoadingDialog",
				LogTool.InAndOut.Out);
	}

	private void showSyncDialog() {
		LogTool.FunctionInAndOut(className, "showSyncDialog",
				LogTool.InAndOut.In);
		if (!syncDialog.isShowing() && !isFinishing()) {
			syncDialog.show();
		}
		LogTool.FunctionInAndOut(className, "showSyncDialog",
				LogTool.InAndOut.Out);
	}

	private void dismissSyncDialog() {
		LogTool.FunctionInAndOut(className, "dismissSyncDialog",
				LogTool.InAndOut.In);
		if (syncDialog.isShowing()) {
			syncDialog.dismiss();
		}
		LogTool.FunctionInAndOut(className, "dismissSyncDialog",
				LogTool.InAndOut.Out);
	}
	
	public void showEmptyText()
	{
		LogTool.FunctionInAndOut(className, "showEmptyText",
				LogTool.InAndOut.In);
		// VISIBLE shows the empty-state text, and hideEmptyText uses GONE so that the text also
		// gives up its layout space.
		mc_empty_text.setVisibility(View.VISIBLE);
		LogTool.FunctionInAndOut(className, "showEmptyText",
				LogTool.InAndOut.Out);
	}

	public void hideEmptyText()
	{
		LogTool.FunctionInAndOut(className, "hideEmptyText",
				LogTool.InAndOut.In);
		mc_empty_text.setVisibility(View.GONE);
		LogTool.FunctionInAndOut(className, "hideEmptyText",
				LogTool.InAndOut.Out);
	}
	public void setTitleUnreadIcon(String senderName) {
		LogTool.FunctionInAndOut(className, "setTitleUnreadIcon",
				LogTool.InAndOut.In);
		// The title fragment is found through its container id, so this relies on it still sitting
		// in message_center_title_frag.
		MsgCenterTitleFrag Frag = (MsgCenterTitleFrag) getFragmentManager()
				.findFragmentById(R.id.message_center_title_frag);
		Frag.updateTitleList(senderName);
		LogTool.FunctionInAndOut(className, "setTitleUnreadIcon",
				LogTool.InAndOut.Out);
	}

	public void delTitleItem(String senderID) {
		LogTool.FunctionInAndOut(className, "delTitleItem", LogTool.InAndOut.In);
		MsgCenterTitleFrag Frag = (MsgCenterTitleFrag) getFragmentManager()
				.findFragmentById(R.id.message_center_title_frag);
		Frag.delMCTitleItem(senderID);
		LogTool.FunctionInAndOut(className, "delTitleItem", LogTool.InAndOut.Out);
	}

	public void setDetailData(ArrayList<HashMap<String, String>> detailList) {
		LogTool.FunctionInAndOut(className, "setDetailData", LogTool.InAndOut.In);
		MsgCenterDetailFrag Frag = (MsgCenterDetailFrag) getFragmentManager()
				.findFragmentById(R.id.message_center_detail_frag);
		// If no detail fragment is attached, the list is dropped without any effect.
		if (Frag != null) {
			Frag.initData(detailList);
		}
		LogTool.FunctionInAndOut(className, "setDetailData", LogTool.InAndOut.Out);
	}

	public void setIdleMode(int curFrag) {
		LogTool.FunctionInAndOut(className, "setIdleMode", LogTool.InAndOut.In);
		// curFrag 0 targets the title fragment and 1 the detail fragment; any other value does
		// nothing.
		if (curFrag == 0) {
			MsgCenterTitleFrag tFrag = (MsgCenterTitleFrag) getFragmentManager()
					.findFragmentById(R.id.message_center_title_frag);
			tFrag.startIdleMode();
		} else if (curFrag == 1) {
			MsgCenterDetailFrag dFrag = (MsgCenterDetailFrag) getFragmentManager()
					.findFragmentById(R.id.message_center_detail_frag);
			dFrag.startIdleMode();
		}
		LogTool.FunctionInAndOut(className, "setIdleMode", LogTool.InAndOut.Out);
	}

	public void exitActionMode(int curFrag) {
		LogTool.FunctionInAndOut(className, "exitActionMode",
				LogTool.InAndOut.In);
		// Uses the same 0 and 1 numbering as setIdleMode, and each fragment is switched back to
		// normal mode.
		if (curFrag == 0) {
			MsgCenterTitleFrag tFrag = (MsgCenterTitleFrag) getFragmentManager()
					.findFragmentById(R.id.message_center_title_frag);
			tFrag.isActionMode();
			tFrag.startNormalMode();
		} else if (curFrag == 1) {
			MsgCenterDetailFrag dFrag = (MsgCenterDetailFrag) getFragmentManager()
					.findFragmentById(R.id.message_center_detail_frag);
			dFrag.isActionMode();
			dFrag.startNormalMode();
		}

		LogTool.FunctionInAndOut(className, "exitActionMode",
				LogTool.InAndOut.Out);
	}

}
