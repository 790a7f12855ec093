package core.base.app.settings;

/**
 * Names of the features that the app config turns on or off (AppSettings.isEnabled).
 */
public final class AppSettingKeys {
    public static final String SURVEY = "Survey";
    public static final String LOGIN_TYPE = "LoginType";
    public static final String PHONE_SIGN_UP = "PhoneSignUp";
    public static final String PHONE_LOGIN = "PhoneLogin";
    /** The current region shows the warranty rule 5 text. */
    public static final String current = "WarrantyRule5";

    private AppSettingKeys() {
    }
}
