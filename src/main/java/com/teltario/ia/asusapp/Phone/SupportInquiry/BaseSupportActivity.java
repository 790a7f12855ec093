package com.teltario.ia.asusapp.Phone.SupportInquiry;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.teltario.api.model.CountryList;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.io.File;
import java.util.List;

/**
 * The support inquiry screens: their analytics paths, the login prompt, the attachment rules and
 * the member's country in the form's country list.
 */
public abstract class BaseSupportActivity extends BaseActivity {

    /** The analytics path that the screen's events extend (analyticsPrefix in the tech form). */
    protected String trackingPrefix;
    protected String analyticsPrefix;
    /** The screen name tracked in onStart (analyticsPage in the tech form). */
    protected String screenName;
    protected String analyticsPage;
    protected RequestLogin_alert loginPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPrompt = new RequestLogin_alert(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen(screenName != null ? screenName : analyticsPage);
    }

    protected void setupToolbar(Toolbar toolbar) {
        setToolbar(toolbar);
    }

    /** jpg, gif, doc and pdf, in any case. */
    protected boolean isAllowedExtension(String ext) {
        String e = ext.toLowerCase();
        return e.equals("jpg") || e.equals("gif") || e.equals("doc") || e.equals("pdf");
    }

    /** The file to attach, or null when it is over 1024 KB (whole KB). */
    protected File toFile(String path) {
        File file = new File(path);
        Log.d("myasus", "<BaseSupportActivity><toFile><In>");
        return file.length() / 1024 > 1024 ? null : file;
    }

    /** The member's country, else the device's, in CountryList; -1 when neither is listed. */
    protected int getCountryIndex() {
        String code = LoginManager.isLoggedIn() ? LoginManager.getInstance().getCountryCode() : "";
        if (code.isEmpty()) {
            try {
                code = getResources().getConfiguration().locale.getISO3Country();
            } catch (Exception e) {
                Log.d("myasus", "<BaseSupportActivity><getCountryIndex><Exception>");
            }
        }
        List<CountryList.Country> countries = CountryList.getCountries();
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).countryCode.equals(code)) {
                return i;
            }
        }
        return -1;
    }

    protected int findCountryIndex() {
        return getCountryIndex();
    }
}
