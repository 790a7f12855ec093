package com.teltario.ia.asusapp.Phone.Home;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.teltario.ia.asusapp.Phone.Home.Hot.HotListFragment;
import com.teltario.ia.asusapp.Phone.Home.account.CircleFragment;
import com.teltario.ia.asusapp.Phone.Home.message.MsgCenterFragment;
import com.teltario.ia.asusapp.Phone.Home.ServiceTab.ServiceTabFragment;
import com.teltario.ia.asusapp.Phone.Home.store.StoreTabFragment;
import com.teltario.ia.asusapp.Phone.Home.tab.TabList;

/**
 * Home's pages, one per tab of the TabList: the service buttons, the market events, the account page, the message
 * center and the stores; a tab whose page is not part of the app yet gets an empty page.
 */
public class HomePagerAdapter extends FragmentStateAdapter {
    private final SparseArray<Fragment> pages = new SparseArray<>();
    private TabList tabList;

    public HomePagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void setTabList(TabList tabList) {
        this.tabList = tabList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment page;
        switch (tabList.getItems().get(position).type) {
            case "ACCOUNT":
                page = new CircleFragment();
                break;
            case "MARKET_EVENT":
                page = new HotListFragment();
                break;
            case "MSG_CENTER":
                page = new MsgCenterFragment();
                break;
            case "SERVICE":
                page = new ServiceTabFragment();
                break;
            case "STORE":
                page = new StoreTabFragment();
                break;
            default:
                page = new Fragment();
                break;
        }
        pages.put(position, page);
        return page;
    }

    @Override
    public int getItemCount() {
        return tabList == null ? 0 : tabList.size();
    }

    /** The page made for that position, or null (not made yet, or no such tab). */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }

    /** After a login change or a new registration: the pages read their data again. */
    public void reload() {
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.valueAt(i);
            if (page instanceof CircleFragment && page.isAdded()) {
                ((CircleFragment) page).reloadCircle();
            } else if (page instanceof MsgCenterFragment && page.isAdded()) {
                ((MsgCenterFragment) page).reloadMessages();
            }
        }
    }
}
