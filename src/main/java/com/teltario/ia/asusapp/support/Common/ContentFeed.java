/*
 * Builds a content panel by inflating the feed layout into a caller-supplied container, then shows
 * or hides its image and scrolls the panel to the top. onCreate must run before setImageResidTo,
 * because onCreate is where the image view is looked up; isChildViewExists reports whether that
 * has happened.
 */
package com.teltario.ia.asusapp.support.Common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

public class ContentFeed {

	Context mContext;

	ImageView imageView;
	TextView titleTextView;
	TextView dateTextView;
	TextView contentTextView;

	/**
	 * Becomes true only at the end of onCreate; calling onCreate again would attach a second copy
	 * of the layout to the same root.
	 */
	boolean isChildViewExists = false;

	public ContentFeed(Context context) {
		Log.d("myasus",
				"<ContentFeed><ContentFeed><In>");
		this.mContext = context;
		Log.d("myasus",
				"<ContentFeed><ContentFeed><Out>");
	}

	public void onCreate(ViewGroup rootViewGroup, String title, String date,
			String content, int imageResid) {
		Log.d("myasus",
				"<ContentFeed><onCreate><In>");

		// The layout is attached directly to rootViewGroup, so findViews can search that root for
		// the new views.
		LayoutInflater.from(mContext).inflate(R.layout.content_feed,
				rootViewGroup);
		findViews(rootViewGroup);
		// -1 means no image: the view is set to GONE so it takes no space, while any real resource
		// id is shown.
		if (imageResid != -1) {
			imageView.setImageResource(imageResid);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}

		// Resets the scroll position to the top, so the feed opens at its start.
		ScrollView s = (ScrollView) rootViewGroup
				.findViewById(R.id.feed_scroll);
		s.fullScroll(ScrollView.FOCUS_UP);

		isChildViewExists = true;
		Log.d("myasus",
				"<ContentFeed><onCreate><Out>");
	}

	private void findViews(ViewGroup rootViewGroup) {
		Log.d("myasus",
				"<ContentFeed><findViews><In>");
		imageView = (ImageView) rootViewGroup.findViewById(R.id.feed_image);
		Log.d("myasus",
				"<ContentFeed><findViews><Out>");
	}

	/**
	 * Uses the view found in onCreate, so it must not be called earlier; -1 hides the image as in
	 * onCreate.
	 */
	public void setImageResidTo(int imgResid) {
		Log.d("myasus",
				"<ContentFeed><setImageResidTo><In>");
		if (imgResid != -1) {
			imageView.setImageResource(imgResid);
			imageView.setVisibility(View.VISIBLE);
			imageView.refreshDrawableState();
		} else {
			imageView.setVisibility(View.GONE);
		}
		Log.d("myasus",
				"<ContentFeed><setImageResidTo><Out>");
	}

	public boolean isChildViewExists() {
		Log.d("myasus",
				"<ContentFeed><isChildViewExists><In>");
		Log.d("myasus",
				"<ContentFeed><isChildViewExists><Out>");
		Log.d("myasus",
				"<ContentFeed><isChildViewExists><Return>");
		return isChildViewExists;
	}

}
