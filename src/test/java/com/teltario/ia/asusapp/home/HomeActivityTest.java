package com.teltario.ia.asusapp.home;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.current;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.page;
import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ShadowLocalActivityManager;
import com.teltario.ia.asusapp.UIComponent.TabHomeActivity;
import com.teltario.ia.asusapp.UIComponent.TabMoreActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;
import com.teltario.ia.asusapp.more.NewNews.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/** The old hub on a pad: its tabs, the home grid's tiles, the more tab's news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-land", shadows = ShadowLocalActivityManager.class)
public class HomeActivityTest {

    @Test
    public void theHomeGridsTilesOpenTheirScreensAndTheMoreTabListsNews() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertFalse(MyGlobalVars.ifPortrait);

        TabHomeActivity tab = (TabHomeActivity) page(main);
        HomeMainActivity drawer = current(tab);
        HomeActivity grid = (HomeActivity) drawer.getFragmentManager().findFragmentById(R.id.frame_container);
        grid.getView().findViewById(R.id.home_products_register_btn).performClick(); // logged out: asks for a login
        assertEquals(main.getString(R.string.phone_setLogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.sign_in), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()); // the pad's login
        MyGlobalVars.checkLogin = true; // logged in: the registration form
        grid.getView().findViewById(R.id.home_products_register_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ProductsRegiActivity) current(tab)).findViewById(R.id.serial_number));

        grid.getView().findViewById(R.id.home_message_btn).performClick();
        assertTrue(current(tab) instanceof MsgCenterActivity);
        grid.getView().findViewById(R.id.home_news_btn).performClick();
        assertTrue(current(tab) instanceof NewsActivity);

        main.MainTabHost.setCurrentTab(6);
        TabMoreActivity more = (TabMoreActivity) page(main);
        final GridView news = ((NewsActivity) current(more)).findViewById(R.id.news_grid);
        waitUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() > 1);
    }
}
