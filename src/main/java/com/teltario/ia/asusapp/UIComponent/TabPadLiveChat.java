/*
 * Hosts the pad live-chat tab as a group of child activities, starting with Pad_Lobby, and
 * publishes itself in MyGlobalVars.tabPadLiveChat so other code can reach it. Children are stored
 * and looked up under the key SomeClass.class.toString(). When the user leaves the chat for
 * another main tab, setTimer posts trace_timeout for 300 seconds, and onResume cancels it if the
 * tab comes back first. When it fires, the lobby's client is dropped. settingflag and searchflag
 * record which main tab to return to. onBackPressed picks a back action by matching the current
 * child's class name.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.WebForum.WebForum;
import com.teltario.ia.asusapp.home.FAQ.FaqQuestionContent;
import com.teltario.ia.asusapp.home.LiveChat.ChatRoom;
import com.teltario.ia.asusapp.home.LiveChat.LiveChatActivity;
import com.teltario.ia.asusapp.home.LiveChat.Pad_Lobby;
import com.teltario.ia.asusapp.home.LiveChat.QueueingFrag;
import com.teltario.ia.asusapp.home.LiveChat.ZennyChatFrag;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterDetailFrag;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterTitleFrag;
import com.teltario.ia.asusapp.support.MyRepair.MyRepairActivity;
import com.teltario.ia.asusapp.support.MyRepair.RepairResultFrag;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryFragment1;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryPage1Fragment;
import com.teltario.ia.asusapp.support.SupportInquiry.SupportInquiryActivity;
import com.teltario.ia.asusapp.support.TechnologySupport.TechnologySupportActivity;

public class TabPadLiveChat extends TabGroupActivity{
    /**
     * Runs on the main handler 300 s after setTimer unless onResume removed it first. Both
     * children are fetched with the same toString() keys that startChildActivity registers them
     * under.
     */
    private final Runnable trace_timeout = new Runnable() {
        @Override
        public void run() {
            Pad_Lobby pl = ((Pad_Lobby) getLocalActivityManager().getActivity(Pad_Lobby.class.toString()));
            LiveChatActivity LCA = ((LiveChatActivity) getLocalActivityManager().getActivity(LiveChatActivity.class.toString()));
            // A non-null client means a live connection. The user is told, it is disconnected, and
            // the field is nulled so later checks such as the one in onBackPressed see no
            // connection.
            if(pl.client!=null){
                Toast.makeText(MyGlobalVars.tabPadLiveChat, TabPadLiveChat.this.getResources().getString(R.string.forced_dis), Toast.LENGTH_SHORT).show();
                pl.client.Disconnect();
                pl.client = null;
            }
            // finishChooseChild(1) is only called when a LiveChatActivity child is still
            // registered.
            if(LCA != null){
                MyGlobalVars.tabPadLiveChat.finishChooseChild(1);
            }
        }
    };
    private final String className = TabPadLiveChat.class.getSimpleName();

    /**
     * These flags are read and cleared by the two dialog listeners and by onBackPressed.
     * settingflag is tested first, so if both are true the tab switches to 3 and searchflag stays
     * set.
     */
    public boolean settingflag = false;
    public boolean searchflag = false;
    /**
     * While true, one back press from LiveChatActivity only clears this flag and stays in the
     * chat, with no tab change or timer.
     */
    public boolean cameraON = false;

    /**
     * Public so dialogs built elsewhere can use them as button callbacks. keep_connection leaves
     * the chat running under the timeout, while close_connection disconnects at once.
     */
    public DialogInterface.OnClickListener close_connection;
    public DialogInterface.OnClickListener keep_connection;

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, so
     * trace_timeout runs on the UI thread and can show its Toast.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        // Set before anything else runs because trace_timeout, onBackPressed and the other public
        // methods go through this global rather than this.
        MyGlobalVars.tabPadLiveChat=this;
        Intent intent = new Intent();
        intent.setClass(this, Pad_Lobby.class);
        // The key must match the getActivity lookups below; with a different key those lookups
        // return null.
        startChildActivity(Pad_Lobby.class.toString(), intent);



        // Switches to the tab the user came from (settings 3, search 2, otherwise 0) without
        // disconnecting, then arms the 300 s timeout so an abandoned chat is eventually closed.
        keep_connection = new DialogInterface.OnClickListener()
        {  @Override  public void onClick(DialogInterface arg0, int arg1) {
            //======================================================================// change tab
            if(settingflag){
                settingflag = false;
                MyGlobalVars.mMain.MainTabHost.setCurrentTab(3);
            }else if(searchflag){
                searchflag = false;
                MyGlobalVars.mMain.MainTabHost.setCurrentTab(2);
            }else{
                MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
            }
            setTimer();
        }  };




        // Disconnects the lobby client right away and starts no timer. From the home page it only
        // disconnects and leaves the current tab as it is.
        close_connection = new DialogInterface.OnClickListener()
        {  @Override  public void onClick(DialogInterface arg0, int arg1) {
            if(settingflag) {//from setting page
                settingflag = false;
                // The null check covers the case where the lobby child has been finished, for
                // example after the QueueingFrag back path.
                Pad_Lobby pl = ((Pad_Lobby) TabPadLiveChat.this.getLocalActivityManager().getActivity(Pad_Lobby.class.toString()));
                if (pl != null) {
                    pl.clientDisconnect();
                }
                MyGlobalVars.mMain.MainTabHost.setCurrentTab(3);
            }else if(searchflag){//from search page
                searchflag = false;
                Pad_Lobby pl = (Pad_Lobby) TabPadLiveChat.this.getLocalActivityManager().getActivity(Pad_Lobby.class.toString());
                if (pl != null) {
                    pl.clientDisconnect();
                }
                MyGlobalVars.mMain.MainTabHost.setCurrentTab(2);
            }else{//from home page
                Pad_Lobby pl = (Pad_Lobby) TabPadLiveChat.this.getLocalActivityManager().getActivity(Pad_Lobby.class.toString());
                if (pl != null) {
                    pl.clientDisconnect();
                }
            }
        }  };

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    /*
     * cancel pending timeout
     */
    public void onResume(){
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        // Returning to this tab within the 300 s drops every pending trace_timeout post, so the
        // chat connection survives.
        handler.removeCallbacks(trace_timeout);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    /*
     * forward activity result to the live chat page
     */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.In);
        // Expects the current child to be a LiveChatActivity. The result is handed to it before
        // the default handling in super.
        LiveChatActivity activit = ((LiveChatActivity) getLocalActivityManager().getCurrentActivity());
        activit.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.Out);
	}

	/*
	 * handler back event
	 */
	@Override
	public void onBackPressed() {
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
        // When the search action view is open, back only collapses it and does not touch the child
        // stack.
        if(MyGlobalVars.mMain.searchView != null && !MyGlobalVars.mMain.searchView.isIconified() &&
                MyGlobalVars.mMain.searchMenuItem.isActionViewExpanded()){
            MyGlobalVars.mMain.searchView.clearFocus();
            MyGlobalVars.mMain.searchMenuItem.collapseActionView();

            // The drawer indicator is shown only on main tab 0 when midlist_size() returns 1; in
            // every other case it is hidden.
            if(MyGlobalVars.mMain.MainTabHost.getCurrentTab()==0&&
                    MyGlobalVars.tabPadLiveChat.midlist_size() == 1){
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
            }else{
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        } else {
            // Dispatch is by substring match on the child's toString, local class name or class
            // string, so each branch covers one child type. Unmatched children fall through to
            // super.
            Activity a = getLocalActivityManager().getCurrentActivity();

            // Leaving the chat by back follows the same steps as keep_connection: switch to the
            // previous tab and arm the timeout.
            if (a.toString().contains(LiveChatActivity.class.getName())) {
                if (MyGlobalVars.tabPadLiveChat.cameraON) {
                    MyGlobalVars.tabPadLiveChat.cameraON = false;
                } else {
                    //======================================================================// change tab
                    if (settingflag) {
                        settingflag = false;
                        MyGlobalVars.mMain.MainTabHost.setCurrentTab(3);
                    } else if (searchflag) {
                        searchflag = false;
                        MyGlobalVars.mMain.MainTabHost.setCurrentTab(2);
                    } else {
                        MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
                    }
                    setTimer();
                }
            } else if (a.toString().contains(Pad_Lobby.class.getName())) {
                Pad_Lobby pl = (Pad_Lobby) a;
                Fragment fragment = pl.getFragmentManager().findFragmentById(R.id.user_guest);

                if (fragment != null) {
                    // Backing out of the queue disconnects the client, clears every child, and
                    // starts a new Pad_Lobby under the same key, so the lobby starts over.
                    if(fragment.toString().contains(QueueingFrag.class.getSimpleName())) {
                        LogTool.Message(Log.DEBUG, "Tony", "QueneingFrag1");
                        if (pl.client != null) {
                            LogTool.Message(Log.DEBUG, "Tony", "QueneingFrag2");
                            pl.client.Disconnect();
                            pl.client = null;
                        }

                        MyGlobalVars.tabPadLiveChat.finishAllChild();
                        MyGlobalVars.tabPadLiveChat.finishChooseChild(0);

                        Intent intent = new Intent();
                        intent.setClass(MyGlobalVars.tabPadLiveChat, Pad_Lobby.class);
                        MyGlobalVars.tabPadLiveChat.startChildActivity(Pad_Lobby.class.toString(), intent);
                    }else if(fragment.toString().contains(ZennyChatFrag.class.getSimpleName())){
                        ZennyChatFrag zcf = (ZennyChatFrag)fragment;
                        zcf.onStop();
                        MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
                    } else {
                        LogTool.Message(Log.DEBUG, "Tony", "Not @ QueneingFrag");
                        super.onBackPressed();
                    }
                } else {
                    LogTool.Message(Log.DEBUG, "Tony", "No Frag");
                    super.onBackPressed();
                }
            }else if(a.toString().contains(LiveChatWeb.class.getName())){
                LiveChatWeb lcw = (LiveChatWeb)a;
                if(lcw.w.canGoBack()){
                    lcw.w.goBack();
                }else{
                    super.onBackPressed();
                }
            }else if(a.getLocalClassName().contains(FaqQuestionContent.class.getSimpleName())){
                FaqQuestionContent faqqc = (FaqQuestionContent)a;
                if(faqqc.w.canGoBack()){
                    faqqc.w.goBack();
                }else{
                    super.onBackPressed();
                }
            }else if(a.getClass().toString().contains(WebForum.class.getSimpleName())){
                WebForum Tweb = (WebForum)a;
                if(Tweb.web.canGoBack()){
                    Tweb.web.goBack();
                }else{
                    super.onBackPressed();
                }
            }else if(a.getClass().toString().contains(TechnologySupportActivity.class.getSimpleName())){
                TechnologySupportActivity Ttec = (TechnologySupportActivity)a;
                if(Ttec.technologyWeb.canGoBack()){
                    Ttec.technologyWeb.goBack();
                }else{
                    super.onBackPressed();
                }
            }else if(a.getLocalClassName().contains(MyRepairActivity.class.getSimpleName())){
                FragmentManager fm = a.getFragmentManager();
                Fragment currentFragment = fm.findFragmentById(R.id.repair_content);

                if(currentFragment != null){
                    String s = currentFragment.toString();
                    if (s.contains(RepairResultFrag.class.getSimpleName())) {
                        fm.popBackStack();
                    }else{
                        super.onBackPressed();
                    }
                }else{
                    super.onBackPressed();
                }
            }else if(a.getClass().toString().contains(InquiryHistoryActivity.class.getName())){
                FragmentManager fm = a.getFragmentManager();
                Fragment currentFragment = a.getFragmentManager().findFragmentById(R.id.inquiry_history_frag);
                if(currentFragment != null) {
                    String s = currentFragment.toString();
                    if (s.contains(InquiryHistoryFragment1.class.getSimpleName())) {
                        super.onBackPressed();
                    } else {
                        fm.popBackStack();
                    }
                }else{
                    super.onBackPressed();
                }
            }else if(a.getClass().toString().contains(SupportInquiryActivity.class.getName())){
                FragmentManager fm = a.getFragmentManager();
                Fragment currentFragment = fm.findFragmentById(R.id.service_inquiry_content);
                if(currentFragment != null) {
                    String s = currentFragment.toString();
                    if (s.contains(InquiryPage1Fragment.class.getSimpleName())) {
                        super.onBackPressed();
                    } else {
                        fm.popBackStack();
                    }
                }else{
                    super.onBackPressed();
                }
            }else if(a.getClass().toString().contains(MsgCenterActivity.class.getName())){
                MsgCenterActivity mca = (MsgCenterActivity)a;
                MsgCenterTitleFrag tFrag = (MsgCenterTitleFrag)mca.getFragmentManager().findFragmentById(R.id.message_center_title_frag);

                if(tFrag != null && tFrag.isVisible()){
                    if(tFrag.getTag().contentEquals("MsgCenterTitleFrag")){
                        if(!tFrag.isActionMode()) {
                            MsgCenterDetailFrag dFrag = (MsgCenterDetailFrag) mca.getFragmentManager().findFragmentById(R.id.message_center_detail_frag);

                            if(dFrag != null && dFrag.isVisible()){
                                // If the visible detail fragment's tag is not
                                // "MsgCenterDetailFrag", neither branch runs and the press does
                                // nothing.
                                if(dFrag.getTag().contentEquals("MsgCenterDetailFrag")) {
                                    if (!dFrag.isActionMode()) {
                                        super.onBackPressed();
                                    } else {
                                        dFrag.startNormalMode();
                                    }
                                }
                            }else{
                                super.onBackPressed();
                            }

                        }else{
                            tFrag.startNormalMode();
                        }
                    }else{
                        super.onBackPressed();
                    }
                }else{
                    super.onBackPressed();
                }
            }else{
                super.onBackPressed();
            }

            // Reached only from the else branch; the search-collapse path returns without this
            // log.
            LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
        }

	}
	
	/*
	 * handle time out
	 */
	public void setTimer(){
		LogTool.FunctionInAndOut(className, "setTimer", LogTool.InAndOut.In);
        // 300000 ms is 300 s, or 5 minutes. Each call adds a separate post, and a single
        // removeCallbacks in onResume removes all of them.
        handler.postDelayed(trace_timeout, 300000); //300sec
		LogTool.FunctionInAndOut(className, "setTimer", LogTool.InAndOut.Out);
	}

	/*
	 * clear live chat history
	 */
	public void clean_lc_his(){
        LogTool.FunctionInAndOut(className, "clean_lc_his", LogTool.InAndOut.In);
        // Does nothing when no LiveChatActivity child is registered or it holds no fragment tagged
        // "ChatRoom"; otherwise the chat room refreshes its history.
        LiveChatActivity LCA = ((LiveChatActivity) MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity(LiveChatActivity.class.toString()));

		if(LCA != null){
            ChatRoom chatroom = (ChatRoom) (LCA).getFragmentManager().findFragmentByTag("ChatRoom");
            if(chatroom != null) {
                chatroom.refresh_his();
            }
        }
		LogTool.FunctionInAndOut(className, "clean_lc_his", LogTool.InAndOut.Out);
	}

	/*
	 * wifi disconnect
	 */
	public void wifi_disconnect(int a){
		LogTool.FunctionInAndOut(className, "wifi_disconnect", LogTool.InAndOut.In);
        // Stores the given value in left_status on the live chat child. If that child is not
        // registered, the call does nothing.
        LiveChatActivity LCA = ((LiveChatActivity) MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity(LiveChatActivity.class.toString()));

        if(LCA != null){
			LCA.left_status=a;
		}
		LogTool.FunctionInAndOut(className, "wifi_disconnect", LogTool.InAndOut.Out);
	}

	/*
	 * logout
	 */
    public void logout(){
        LogTool.FunctionInAndOut(className, "logout", LogTool.InAndOut.In);
        // Only the lobby's connection is closed here, through clientDisconnect. A missing lobby
        // child makes the call a no-op.
        Pad_Lobby PL = ((Pad_Lobby)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity(Pad_Lobby.class.toString()));
        LiveChatActivity activity = ((LiveChatActivity) MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity(LiveChatActivity.class.toString()));


        if(PL != null){
            PL.clientDisconnect();
        }

        LogTool.FunctionInAndOut(className, "logout", LogTool.InAndOut.Out);
    }

}
