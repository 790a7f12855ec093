/*
 * Shows the description page for a member who already holds the badge. After onCreate sets the
 * layout, onContentChanged wires the product button to log an event and open a tagged product web
 * page in a browser. It also loads a remote card image into the image view. Each return to the
 * screen logs a screen view in onResume.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

public class MemberCardGotRogDescActivity extends BaseAppbarActivity {

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops any activities
     * above it, so repeated taps do not stack copies of this page.
     */
    public static void start(FragmentActivity fragmentActivity) {
        Intent intent = new Intent(fragmentActivity, MemberCardGotRogDescActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragmentActivity.startActivity(intent);
    }

    @Override
    public void onContentChanged() {
        // Android calls onContentChanged after setContentView, so the views from the layout set in
        // onCreate can be found here.
        Button proBtn = (Button) findViewById(R.id.membercard_rogproduct_btn);
        proBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("AccountTab_ROG_PD_clicked_button", "AccountTab/ROGBadge/ROGProduct");
                LaunchBrowser.loadFromURL(MemberCardGotRogDescActivity.this.getActivity(), AnalyticsTracker.tagUrl("https://www.teltario.com/tw/ROG-Republic-Of-Gamers/", "MyASUS-AccountTab-ROGBadge-ROGProduct-WebPage"));
            }
        });

        ImageView img = (ImageView) findViewById(R.id.rog_img);

        // A new loader is created each time the content changes; it is tied to this activity as
        // its context.
        ImageLoader imageloader = new ImageLoader(this);
        imageloader.load("https://account.teltario.com/public/images/rog_card.png", img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.membercard_rog_desc_activity);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.membercard_desc_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, "AccountTab-ROGBadge");
    }
}
