package core.base.app.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import core.base.app.AppFlags;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The app's locale (chosen by the user and stored), and the app config and session that the
 * server hands out at start.
 */
public final class AppSettings {
    private static final String SERVER = "https://api.vendor.example/app/";
    private static JsonObject config = new JsonObject();
    private static String session;

    private AppSettings() {
    }

    /** The locale the user chose, or null while none has been chosen. */
    public static Locale getLocale() {
        String stored = AppFlags.getPreferences().getString("locale", null);
        return stored == null ? null : toLocale(stored);
    }

    /** The chosen locale, else the device's. */
    public static Locale getCurrentLocale() {
        Locale chosen = getLocale();
        return chosen != null ? chosen : Locale.getDefault();
    }

    public static Locale getAppLocale() {
        return getCurrentLocale();
    }

    public static void setLocale(Locale newLocale) {
        saveLocale(newLocale);
    }

    public static void saveLocale(Locale newLocale) {
        AppFlags.setFlag("locale", newLocale.toString());
    }

    /** Makes the locale the default of the process and of the application's resources. */
    public static void applyLocale(Locale newLocale) {
        Locale.setDefault(newLocale);
        Context context = AppFlags.getContext();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /** The current language as a lower-case tag, e.g. "en-us"; URLs take it as their lang value. */
    public static String getLanguage() {
        return getCurrentLocale().toLanguageTag().toLowerCase(Locale.ROOT);
    }

    public static String getLanguageCode() {
        return getLanguage();
    }

    public static void setLanguage(String languageTag) {
        applyLocale(Locale.forLanguageTag(languageTag));
    }

    public static boolean isSameLocale(Locale a, Locale b) {
        return a == null ? b == null : a.equals(b);
    }

    public static Context wrapContext(Context context, Locale newLocale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        return context.createConfigurationContext(configuration);
    }

    /** Back leaves the app through the exit handler while no locale has been chosen. */
    public static boolean shouldHandleBack() {
        return getLocale() == null;
    }

    /** The session the server opened at start; null before that or when it failed. */
    public static String getSession() {
        return session;
    }

    public static JsonObject getConfig() {
        return config;
    }

    public static String getPrivacyPolicyUrl() {
        return configString("PrivacyPolicyUrl");
    }

    public static String getUserTermUrl() {
        return configString("UserTermUrl");
    }

    /** A feature of the config (an AppSettingKeys name); false when the config does not name it. */
    public static boolean isEnabled(String key) {
        JsonElement value = config.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    /**
     * Fetches the config of the current locale's region and opens a session. Blocking; throws
     * when the server cannot be reached or refuses.
     */
    public static void checkConnection() throws Exception {
        Log.d("myasus", "<AppSettings><checkConnection><In>");
        String tag = URLEncoder.encode(getCurrentLocale().toString(), "UTF-8");
        config = call("config?locale=" + tag, null);
        session = call("session", "locale=" + tag + "&version="
                + URLEncoder.encode(AppFlags.getAppVersion(), "UTF-8")).get("session").getAsString();
        Log.d("myasus", "<AppSettings><checkConnection><Out>");
    }

    private static String configString(String key) {
        JsonElement value = config.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** GET when form is null, else POST of the form; the reply is a JSON object. */
    private static JsonObject call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new Exception("server answered " + status + " to " + path);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
    }

    private static Locale toLocale(String text) {
        String[] parts = text.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
    }
}
