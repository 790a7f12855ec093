package core.base.app.settings;

/**
 * Names of the features that the app config turns on or off (AppSettings.isEnabled).
 */
public final class AppSettingKeys {
    public static final String SURVEY = "Survey";
    public static final String LOGIN_TYPE = "LoginType";
    public static final String PHONE_SIGN_UP = "PhoneSignUp";

    private AppSettingKeys() {
    }
}
