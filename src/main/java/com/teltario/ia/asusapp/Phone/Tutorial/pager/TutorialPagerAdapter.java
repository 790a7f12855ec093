/*
 * Feeds ViewPager2 from a list of prebuilt fragments. The first request for a fragment instance
 * returns that instance; a later request builds a new fragment of the same class with the same
 * arguments. setPages swaps the list and redraws every page.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.fragment.app.FragmentFactory;

/**
 * Shows the tutorial's pages in its pager.
 */
public class TutorialPagerAdapter extends FragmentStateAdapter {
    private ArrayList<Fragment> pages = new ArrayList<>();
    /**
     * Holds every fragment instance already returned to the pager.
     */
    private final HashSet<Fragment> handedOut = new HashSet<>();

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
        Fragment page = pages.get(position);
        // HashSet.add is false when the instance was handed out before.
        if (handedOut.add(page)) {
            return page;
        }
        // The page class must have a public no-argument constructor for FragmentFactory to build
        // it.
        Fragment fresh = new FragmentFactory().instantiate(
                page.getClass().getClassLoader(), page.getClass().getName());
        fresh.setArguments(page.getArguments());
        return fresh;
    }

    @Override
    public int getItemCount() {
        // Follows the list last given to setPages, and is zero until then.
        return pages.size();
    }
}
