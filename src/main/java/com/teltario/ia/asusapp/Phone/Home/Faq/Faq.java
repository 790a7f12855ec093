package com.teltario.ia.asusapp.Phone.Home.Faq;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The old phone FAQ page, a child of a tab group: the hot FAQ (HotFaq_frag), or, for a "keyword"
 * extra, the FAQ articles that the keyword finds (SearchFaq_frag, which shows faqList and fetches
 * the further pages up to PAGE_LIMIT). A keyword that finds nothing says so and leaves the hot FAQ.
 */
public class Faq extends TabGroupChildActivity {
	/** The highest result page that the search page may fetch. */
	private static final int PAGE_LIMIT = 5;
	/** The articles found, {SUBJECT, URL}; the search page appends its further pages here. */
	public ArrayList<HashMap<String, String>> faqList = new ArrayList<HashMap<String, String>>();
	/** Set once the page is destroyed, so that a late search result is dropped. */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("myasus", "<Faq><onCreate><In>");
		setContentView(R.layout.phone_faq);
		showPage(new HotFaq_frag());
		String keyword = getIntent().getStringExtra("keyword");
		if (keyword != null && !keyword.isEmpty()) {
			search(keyword);
		}
	}

	/** Searches the FAQ for the keyword and shows the articles found. */
	public void search(final String keyword) {
		Log.d("myasus", "<Faq><search><In>" + keyword);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> found = MyGlobalVars.Api.getFAQSearch(keyword, "1");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (destroyed) {
							return;
						}
						if (found.isEmpty()) {
							Toast.makeText(Faq.this, R.string.no_search_result, Toast.LENGTH_SHORT).show();
							return;
						}
						faqList.clear();
						faqList.addAll(found);
						Bundle args = new Bundle();
						args.putString("keyword", keyword);
						args.putInt("limit", PAGE_LIMIT);
						Fragment page = new SearchFaq_frag();
						page.setArguments(args);
						showPage(page);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	private void showPage(Fragment page) {
		getFragmentManager().beginTransaction().replace(R.id.faq_frag, page).commitAllowingStateLoss();
	}
}
