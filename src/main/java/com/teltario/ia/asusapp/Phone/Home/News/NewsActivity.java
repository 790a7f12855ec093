/*
 * Hosts the news screen inside a tab group: onCreate places a News_Title_Fragment in the news_frag
 * container. Each resume takes over the main activity's action bar, showing only the search and
 * settings entries and clearing the subtitle. It also disables the drawer indicator and locks the
 * navigation drawer closed.
 */
package com.teltario.ia.asusapp.Phone.Home.News;

import androidx.drawerlayout.widget.DrawerLayout;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class NewsActivity extends TabGroupChildActivity {
    private final String className = NewsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        setContentView(R.layout.news_activity);

        Fragment title = new News_Title_Fragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // No tag is given, so this fragment cannot later be looked up with findFragmentByTag.
        ft.replace(R.id.news_frag, title);
        ft.commit();

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);

        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();

        // The title string comes from the parent activity's resources, so this activity has to run
        // embedded in a parent, because getParent() is null otherwise.
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(
                R.string.register));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe until some other code
        // changes the lock mode.
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    public void onStop() {
        super.onStop();
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
    }
}
