package core.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;

/**
 * The application context, its version and the app's flags, kept in one preferences file.
 */
public final class AppFlags {
    private static final String PREFS = "app_flags";
    private static Context context;
    private static int versionCode;
    private static String versionName = "";

    private AppFlags() {
    }

    public static void init(Context appContext) {
        Log.d("myasus", "<AppFlags><init><In>");
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        Log.d("myasus", "<AppFlags><init><Out>");
    }

    public static void setVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    public static String getAppVersion() {
        return versionName;
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Stores a Boolean, Integer, Long or String flag; any other value is stored as its text. */
    public static void setFlag(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /** The app's debug switch (LogTool's MyGlobalVars.isDebugMode). */
    public static boolean isDebugMode() {
        return MyGlobalVars.isDebugMode;
    }

    // Flags of the app kept with setFlag; each is off until set.
    public static boolean isTestServer() { return flag("test_server"); }
    public static boolean isRegionChatEnabled() { return flag("region_chat"); }
    public static boolean isAllSkillsEnabled() { return flag("all_skills"); }
    public static boolean isAgreementAccepted() { return flag("agreement_accepted"); }

    private static boolean flag(String key) {
        return getPreferences().getBoolean(key, false);
    }
}
