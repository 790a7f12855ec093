/*
 * Fragment subclass with no members, so it adds no behaviour.
 */
package com.teltario.ia.asusapp.Search;

import android.app.Fragment;

public class Search_news_frag extends Fragment {
}
