/*
 * Feeds a ViewPager from a caller-supplied vector of fragments, with fixed titles for the first
 * four pages. getCount and getItem read the vector directly, and getItemPosition looks each pager
 * fragment up in it. After the caller edits the vector and the pager refreshes, fragments still
 * present keep their index.
 */
package com.teltario.ia.asusapp.Phone.Home.Products.ProductView;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.Vector;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final String className = TabPagerAdapter.class.getSimpleName();
    private Context mContext;
    private Vector<Fragment> fragments;

    public TabPagerAdapter(Context context, FragmentManager fm,
            Vector<Fragment> _fragments) {
        super(fm);
        LogTool.FunctionInAndOut(className, "TabPagerAdapter",
                LogTool.InAndOut.In);
        mContext = context;
        // Keeps the caller's vector itself, not a copy, so later additions or removals by the
        // caller change what the pager sees.
        fragments = _fragments;
        LogTool.FunctionInAndOut(className, "TabPagerAdapter",
                LogTool.InAndOut.Out);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        LogTool.FunctionInAndOut(className, "getPageTitle",
                LogTool.InAndOut.In);
        String title = "";
        // Titles depend only on position, not on the vector: position 2 is always the spec title,
        // and position 4 or beyond gets an empty string.
        switch (position) {
        case 0:
            LogTool.FunctionReturn(className, "getPageTitle", 0);
            title = mContext.getResources().getString(R.string.product_tab_overview);
            break;
        case 1:
            LogTool.FunctionReturn(className, "getPageTitle", 1);
            title = mContext.getResources().getString(R.string.product_tab_gallery);
            break;
        case 2:
            LogTool.FunctionReturn(className, "getPageTitle", 2);
            title = mContext.getResources().getString(R.string.product_tab_spec);
            break;
        case 3:
            LogTool.FunctionReturn(className, "getPageTitle", 3);
            title = mContext.getResources().getString(R.string.product_tab_where);
            break;
        default:
            LogTool.FunctionReturn(className, "getPageTitle", 4);
            title = "";
            break;
        }
        return title;
    }

    @Override
    public Fragment getItem(int i) {
        LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);

        LogTool.FunctionReturn(className, "getItem");
        // Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size - 1.
        return fragments.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        LogTool.FunctionInAndOut(className, "getItemPosition",
                LogTool.InAndOut.In);
        int index = POSITION_NONE;
        Fragment f2 = (Fragment)object;
        // Linear search using equals. For example, a fragment found at index 1 returns 1, so the
        // pager keeps it in place.
        for (int i = 0; i < getCount(); i++) {
            final Fragment f1 = getItem(i);
            if (f1.equals(f2)) {
                index = i;
                LogTool.FunctionReturn(className, "getItemPosition", 0);
                return index;
            }
        }
        LogTool.FunctionReturn(className, "getItemPosition", 1);

        // The pager drops a fragment that is no longer in the vector.
        return POSITION_NONE;
    }

  //get fragment by index.
    public Fragment return_Fragment(int index) {
        LogTool.FunctionInAndOut(className, "return_Fragment",
                LogTool.InAndOut.In);
     LogTool.FunctionReturn(className, "return_Fragment");
     // Gives the same fragment that getItem gives for the same index.
     return fragments.get(index);

     }


    @Override
    public int getCount() {
        LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getCount");
        return fragments.size();
    }
}
