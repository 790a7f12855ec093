package com.teltario.ia.asusapp.Phone.Home.tab;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.teltario.ia.asusapp.R;

/**
 * Fills Home's tab bar: one tab per TabList item, each a title with a red dot for news.
 */
public final class TabLayoutHelper {
    private TabLayoutHelper() {
    }

    public static void setupTabs(TabLayout tabLayout, TabList tabList) {
        tabLayout.removeAllTabs();
        for (TabList.Item item : tabList.getItems()) {
            View view = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.home_tab_item, tabLayout, false);
            ((TextView) view.findViewById(R.id.tab_title)).setText(item.titleRes);
            tabLayout.addTab(tabLayout.newTab().setCustomView(view).setTag(item.type));
        }
    }
}
