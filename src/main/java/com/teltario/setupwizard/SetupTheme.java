package com.teltario.setupwizard;

import com.teltario.ia.asusapp.R;

/**
 * The look of the setup-wizard screens for one device type: the theme and the layouts of the
 * account step and of the sign-up form.
 */
public class SetupTheme {
    public final int themeResId;
    public final int layoutId = R.layout.suw_asus_account_activity;
    public final int signUpDetail2 = R.layout.suw_signupdetail2_activity;

    private SetupTheme(int themeResId) {
        this.themeResId = themeResId;
    }

    public static SetupTheme standard() {
        return new SetupTheme(R.style.SuwTheme_Light);
    }

    public static SetupTheme night() {
        return new SetupTheme(R.style.SuwTheme_Dark);
    }

    /** The wizard-manager ("GO") look. */
    public static SetupTheme go() {
        return standard();
    }

    /** Night mode on the models with their own dark look. */
    public static SetupTheme nightForModel() {
        return night();
    }
}
