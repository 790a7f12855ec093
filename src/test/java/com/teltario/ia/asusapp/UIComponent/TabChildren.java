package com.teltario.ia.asusapp.UIComponent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test helper for the old hub's tab children (with ShadowLocalActivityManager): the hub, a tab group, taps, waits. */
public final class TabChildren {
    /** The hub as the old push intents open it, with the drawer its home page sets up. */
    public static MainActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.mDrawerLayout = new DrawerLayout(main);
        main.mDrawerToggle = new ActionBarDrawerToggle(main, main.mDrawerLayout, android.R.drawable.ic_menu_more, 0, 0);
        return main;
    }

    /**
     * Makes screen the one the hub's menu items go to: its tab group the hub's current tab, and the screen that group's
     * current child, as the tab host and the group would show them (Robolectric runs neither).
     */
    public static void show(MainActivity hub, Activity screen) {
        shadowOf(hub).setCurrentActivity(screen.getParent());
        shadowOf((ActivityGroup) screen.getParent()).setCurrentActivity(screen);
    }

    /** The hub's current tab, started as its tab host starts it (Robolectric's TabHost starts none). */
    public static Activity page(MainActivity hub) {
        android.widget.TabHost.TabSpec spec = shadowOf(hub.MainTabHost).getCurrentTabSpec();
        hub.getLocalActivityManager().startActivity(spec.getTag(), shadowOf(spec).getContentAsIntent());
        return hub.getLocalActivityManager().getActivity(spec.getTag());
    }

    /** A tab group with its first screen started. */
    public static TabGroupActivity group(Class<? extends Activity> first, android.os.Bundle extras) {
        TabGroupActivity tab = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        tab.startChildActivity(first.toString(), new Intent(tab, first).putExtras(extras));
        return tab;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T current(TabGroupActivity tab) {
        return (T) tab.getLocalActivityManager().getCurrentActivity();
    }

    /** Back from the top child, as its finish() tells the group. */
    public static void back(TabGroupActivity tab) {
        tab.finishFromChild(current(tab));
    }

    public static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Assert.assertTrue(done.getAsBoolean());
    }
}
