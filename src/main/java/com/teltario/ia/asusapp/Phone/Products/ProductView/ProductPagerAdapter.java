package com.teltario.ia.asusapp.Phone.Products.ProductView;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.teltario.ia.asusapp.R;

import java.util.Vector;

/**
 * The product view's pages (overview, specifications, gallery) as framework fragments, titled
 * for the tab bar.
 */
public class ProductPagerAdapter extends PagerAdapter {
    private static final int[] TITLES = {R.string.product_tab_overview, R.string.product_tab_spec, R.string.product_tab_gallery};
    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final Vector<Fragment> fragments;
    private FragmentTransaction transaction;

    public ProductPagerAdapter(Activity activity, FragmentManager fragmentManager, Vector<Fragment> fragments) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
