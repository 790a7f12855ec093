/*
 * Shows three swipeable tutorial pages with dot indicators and a submit button that opens the GDPR
 * privacy policy. If consent comes back accepted, TutorialPagePresenter takes over. Otherwise
 * goAfterLogin either finishes the tutorial or starts sign-up. The HAS_SHOWN_TUTORIAL flag is
 * written by markTutorialShown and read by hasShownTutorial, and the language and login screens
 * use these too. The presenter is attached in onCreate before the layout is built and detached in
 * onDestroy.
 */
package com.teltario.ia.asusapp.Phone.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import core.base.app.AppFlags;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.member.LoginState;
import core.shared.app.consent.GdprConsent;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.Phone.GDPR.GDPRPrivacyPolicyActivity;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.ProductsRegistration.TutorialProductsRegistrationActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.SignUp.TutorialSignUpActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.pager.TutorialPageFactory;
import com.teltario.ia.asusapp.Phone.Tutorial.pager.TutorialPagerAdapter;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;

public class TutorialPageActivity extends BaseActivity implements TutorialPageView, View.OnClickListener {
    private final String tag = "TutorialPageActivity";
    private final TutorialPagePresenter presenter = new TutorialPagePresenter();
    private final ArrayList<RadioButton> dotButtons = new ArrayList<>();
    /**
     * Keeps the dots in step with the pager; positions past the number of dots are ignored.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if ((TutorialPageActivity.this.dotButtons != null) && (position < TutorialPageActivity.this.dotButtons.size())) {
                TutorialPageActivity.this.dotButtons.get(position).setChecked(true);
            }
        }
    };
    /**
     * Bound to the main looper, so the delayed reset in onContentChanged runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager2 pager;

    public static void markTutorialShown() {
        // The flag is written on a new thread, so a hasShownTutorial call right after this may
        // still read false.
        new Thread(new Runnable() {
            public void run() {
                AppFlags.setFlag("HAS_SHOWN_TUTORIAL", true);
            }
        }).start();
    }

    private void finishTutorial() {
        // The tutorial is marked as shown before going home, so later launches skip it.
        markTutorialShown();
        HomeActivity.start(this);
        finish();
    }

    private ArrayList<Fragment> createPageFragments() {
        ArrayList<Fragment> pages = new ArrayList<>();
        // The page order matches dot1 to dot3, so page index 0 pairs with the first dot.
        pages.add(TutorialPageFactory.createPage(R.string.tutorialpage_title1, R.drawable.first_pic_tutorial_01));
        pages.add(TutorialPageFactory.createPage(R.string.tutorialpage_title2, R.drawable.first_pic_tutorial_02));
        pages.add(TutorialPageFactory.createPage(R.string.tutorialpage_title3, R.drawable.first_pic_tutorial_03));

        return pages;
    }

    public static boolean hasShownTutorial() {
        // Returns false when the flag has never been written.
        return AppFlags.getPreferences().getBoolean("HAS_SHOWN_TUTORIAL", false);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialPageActivity.class));
    }

    @Override
    public void goAfterLogin() {
        // A logged-in user goes home; anyone else is sent to sign-up.
        if (LoginState.isLoggedIn()) {
            finishTutorial();
        } else {
            TutorialSignUpActivity.startFromHome(this);
        }
    }

    public void dismissLoadingView() {
        this.componentManager.hideLoading();
    }

    @Override
    public void startProductsRegistration(String deviceInfoJsonStr) {

        LogTool.info(tag, "startRegistrationPage", "deviceInfoJsonStr: " + deviceInfoJsonStr);

        TutorialProductsRegistrationActivity.start(this, deviceInfoJsonStr);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result from the privacy policy screen continues the flow; other results leave
        // the user on the tutorial pages.
        if ((requestCode == GDPRPrivacyPolicyActivity.REQUEST_CODE) && (resultCode == RESULT_OK)) {
            // Consent is read from GdprConsent rather than from the result intent.
            if (GdprConsent.getStatus() == GdprConsent.ACCEPTED) {
                this.presenter.onPrivacyAccepted();
            } else {
                goAfterLogin();
            }
        }
    }

    public void onBackPressed() {
        LogTool.trace(tag, "onBackPressed", LogTool.InAndOut.In);

        // super.onBackPressed is not called, so back always goes through initPhoneInit.
        initPhoneInit();

        LogTool.trace(tag, "onBackPressed", LogTool.InAndOut.Out);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            GDPRPrivacyPolicyActivity.start(this);
        }
    }


    public void onContentChanged() {

        LogTool.trace(tag, "onContentChanged", LogTool.InAndOut.In);

        findViewById(R.id.submit).setOnClickListener(this);
        this.pager = ((ViewPager2) findViewById(R.id.pager));
        // The dots are added in page order, which is what onPageSelected relies on when it indexes
        // this list by position.
        this.dotButtons.add((RadioButton) findViewById(R.id.dot1));
        this.dotButtons.add((RadioButton) findViewById(R.id.dot2));
        this.dotButtons.add((RadioButton) findViewById(R.id.dot3));

        TutorialPagerAdapter adapter = new TutorialPagerAdapter(this);
        adapter.setPages(createPageFragments());
        this.pager.setAdapter(adapter);
        this.pager.registerOnPageChangeCallback(this.pageChangeListener);

        // After 200 milliseconds on the main thread, the pager is set to the first page and the
        // first dot is checked.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                TutorialPageActivity.this.pager.setCurrentItem(0);
                TutorialPageActivity.this.dotButtons.get(0).setChecked(true);

            }
        }, 200L);
    }

    protected void onCreate(Bundle savedInstanceState) {

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        this.presenter.attach(this);
        setContentView(R.layout.tutorialpage_activity_layout);

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    protected void onDestroy() {
        // The pager is set in onContentChanged, and the callback is removed before the presenter
        // is detached.
        this.pager.unregisterOnPageChangeCallback(this.pageChangeListener);
        this.presenter.detach();
        super.onDestroy();
    }

    public void showLoadingView() {
        this.componentManager.showLoading();
    }
}
