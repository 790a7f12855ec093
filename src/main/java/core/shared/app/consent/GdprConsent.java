package core.shared.app.consent;

import com.google.gson.JsonElement;

import core.base.app.AppFlags;
import core.base.app.settings.AppSettings;

/**
 * The user's answer to the privacy policy, stored with the policy version it answered.
 */
public final class GdprConsent {
    public static final int NONE = 0;
    public static final int ACCEPTED = 1;
    public static final int DECLINED = 2;
    public static final int AGE_CHECK_DECLINED = 3;

    private GdprConsent() {
    }

    public static void setStatus(int status) {
        AppFlags.setFlag("gdpr_status", status);
        AppFlags.setFlag("gdpr_version", policyVersion());
    }

    public static int getStatus() {
        return AppFlags.getPreferences().getInt("gdpr_status", NONE);
    }

    /** The region of the config asks for the birthday before consent (under 16 may not accept). */
    public static boolean isAgeCheckRequired() {
        return AppSettings.isEnabled("AgeCheck");
    }

    /** True when the policy was never answered, or the server now has a newer version of it. */
    public static boolean isUpdateRequired() {
        return getStatus() == NONE
                || !policyVersion().equals(AppFlags.getPreferences().getString("gdpr_version", ""));
    }

    private static String policyVersion() {
        JsonElement version = AppSettings.getConfig().get("PrivacyPolicyVersion");
        return version == null ? "" : version.getAsString();
    }
}
