/*
 * Back handling first collapses an expanded search view on the main screen, which consumes the
 * press; only otherwise does the superclass handle it, after the root child starts with the Class
 * toString as its id.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;

/**
 * Settings tab. Registered as MyGlobalVars.tabphonePlus and hosts the old settings screen
 * TabPhoneSettingActivity as its root child.
 */
public class TabMyASUSSetting extends TabGroupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.printLog("myasus","<TabMyASUSSetting><onCreate><In>");
        MyGlobalVars.tabphonePlus = this;
        Intent intent = new Intent();
        intent.setClass(this, TabPhoneSettingActivity.class);
        // The child id is the Class toString, for example "class
        // com.teltario.ia.asusapp.UIComponent.TabPhoneSettingActivity".
        startChildActivity(TabPhoneSettingActivity.class.toString(), intent);
        LogTool.printLog("myasus","<TabMyASUSSetting><onCreate><Out>");
    }

    @Override
    public void onBackPressed() {
        LogTool.printLog("myasus","<TabMyASUSSetting><onBackPressed><In>");
        if ((MyGlobalVars.mMain.searchView != null) && (!MyGlobalVars.mMain.searchView.isIconified()) && (MyGlobalVars.mMain.searchMenuItem.isActionViewExpanded())){
            MyGlobalVars.mMain.searchView.clearFocus();
            MyGlobalVars.mMain.searchMenuItem.collapseActionView();

            // The drawer decision reads tabphoneHome's midlist_size(), not this tab's, together
            // with whether tab 0 is current.
            if ((MyGlobalVars.mMain.MainTabHost.getCurrentTab() == 0) && (MyGlobalVars.tabphoneHome.midlist_size() == 1))
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
            else
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        }else{
            super.onBackPressed();
            // The exit log is written only after the superclass has handled the press.
            LogTool.printLog("myasus","<TabMyASUSSetting><onBackPressed><Out>");
        }
    }
}
