package com.teltario.ia.asusapp.Phone.Tutorial.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * Shows the tutorial's pages in its pager.
 */
public class TutorialPagerAdapter extends FragmentStateAdapter {
    private ArrayList<Fragment> pages = new ArrayList<>();

    public TutorialPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void setPages(ArrayList<Fragment> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
