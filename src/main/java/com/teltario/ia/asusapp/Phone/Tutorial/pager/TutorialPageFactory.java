/*
 * createPage packs a title and an image resource id into a fragment's arguments, and PageFragment
 * reads them back when it inflates its layout. Keeping them in arguments rather than fields lets a
 * fragment the system recreates still find its values.
 */
package com.teltario.ia.asusapp.Phone.Tutorial.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.ia.asusapp.R;

/**
 * Makes the pages of the intro tutorial: a picture above its title.
 */
public final class TutorialPageFactory {
    private TutorialPageFactory() {
    }

    public static Fragment createPage(int titleRes, int drawableRes) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateView.
        args.putInt("title", titleRes);
        args.putInt("drawable", drawableRes);
        Fragment page = new PageFragment();
        page.setArguments(args);
        return page;
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // requireArguments throws for a PageFragment made without createPage, since it then
            // has no arguments.
            View view = inflater.inflate(R.layout.tutorialpage_page, container, false);
            ((ImageView) view.findViewById(R.id.img)).setImageResource(requireArguments().getInt("drawable"));
            ((TextView) view.findViewById(R.id.title)).setText(requireArguments().getInt("title"));
            return view;
        }
    }
}
