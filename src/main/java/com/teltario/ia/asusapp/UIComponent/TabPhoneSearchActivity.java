/*
 * Hosts the search tab: it stores itself in MyGlobalVars.tabphoneSearch and starts
 * PhoneSearchActivity as the first child, using that class's toString as the child id. Back
 * presses follow the live chat tab's order, but with fewer cases. An expanded search view in the
 * main activity is collapsed first. Otherwise, a LiveChatWeb child walks back through its WebView
 * history, and everything else goes to the group default.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Search.PhoneSearchActivity;

public class TabPhoneSearchActivity extends TabGroupActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.printLog("myasus","<TabPhoneSearchActivity><onCreate><In>");

        MyGlobalVars.tabphoneSearch = this;

        Intent intent = new Intent();
        intent.setClass(this, PhoneSearchActivity.class);
        startChildActivity(PhoneSearchActivity.class.toString(), intent);
        LogTool.printLog("myasus","<TabPhoneSearchActivity><onCreate><Out>");

    }

    @Override
    public void onBackPressed(){
        LogTool.printLog("myasus","<TabPhoneSearchActivity><onBackPressed><In>");
        // Collapsing the search view uses up the back press. The drawer indicator is enabled only
        // on tab 0 when the home tab's list size is 1.
        if(MyGlobalVars.mMain.searchView != null && !MyGlobalVars.mMain.searchView.isIconified() && MyGlobalVars.mMain.searchMenuItem.isActionViewExpanded()) {
            MyGlobalVars.mMain.searchView.clearFocus();
            MyGlobalVars.mMain.searchMenuItem.collapseActionView();
            if(MyGlobalVars.mMain.MainTabHost.getCurrentTab() == 0 && MyGlobalVars.tabphoneHome.midlist_size() == 1)
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
            else
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
        else{
            // Only a LiveChatWeb child gets special handling, matched by a substring of its
            // toString. This check has no null test on the current child, unlike the live chat
            // tab.
            Activity a =  getLocalActivityManager().getCurrentActivity();
            if(a.toString().contains(LiveChatWeb.class.getSimpleName())){
                LiveChatWeb lcw = (LiveChatWeb) a;
                if(lcw.w.canGoBack()){
                    lcw.w.goBack();
                }
                else{
                    super.onBackPressed();
                }
            }
            else
                super.onBackPressed();
            LogTool.printLog("myasus","<TabPhoneSearchActivity><onBackPressed><Out>");
        }
    }

}
