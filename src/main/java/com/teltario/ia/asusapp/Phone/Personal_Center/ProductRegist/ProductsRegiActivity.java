/*
 * Hosts the product registration fragment as a child screen of a tab group. onCreate starts the
 * language-specific analytics tracker and loads the layout that the fragment fills. Each onResume
 * sets up the shared main activity's action bar and drawer for this screen, and each onStart
 * records the screen view, so both depend on MyGlobalVars.mMain and the application context being
 * MyGlobalVars.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist;

import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class ProductsRegiActivity extends TabGroupChildActivity {
	private final String className = ProductsRegiActivity.class.getSimpleName();	// For Debug

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
		// The application context is cast to MyGlobalVars, which makes it the required application
		// class; the tracker is picked by the API's two-letter language.
		MyGlobalVars App = (MyGlobalVars)ProductsRegiActivity.this.getApplicationContext();
		App.getTracker(MyGlobalVars.Api.getLangTwo());
		setContentView(R.layout.products_register);
		// The registration form fills the layout's frame, once: a recreated screen gets its form back.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(R.id.products_reg_frag, new ProductRegist()).commit();
		
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

	@Override
	protected void onResume() 
	{
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		
		/*
		Update navigation drawer for Handset
		*/
		super.onResume();
		// This runs on every resume, so returning from a child screen restores this screen's bar:
		// the drawer indicator is hidden, the bar buttons are cleared, and the settings item is
		// flagged before invalidateOptionsMenu rebuilds the menu.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();								//Re-arrange action bar items
		MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.pc_product_reg));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		// Locked closed, so the drawer cannot be swiped open while this screen is shown.
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

    @Override
    public void onStart()
    {
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);

		MyGlobalVars App = (MyGlobalVars)ProductsRegiActivity.this.getApplicationContext();
		// Records the "QuickRegister" screen each time the activity becomes visible.
		App.setGATrack("QuickRegister");
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop()
    {
        LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.Out);
        super.onStop();
    }
    
    @Override
	protected void onDestroy() 
	{
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}
}
