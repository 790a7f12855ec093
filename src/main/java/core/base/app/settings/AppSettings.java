package core.base.app.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;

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

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Keeps the time the last push message arrived. */
    public static void markMessageReceived(long time) {
        AppFlags.getPreferences().edit().putLong("message_received", time).apply();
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

    /** The locale of the running app (saveLocale keeps it for the next start). */
    public static void setLocale(Locale newLocale) {
        applyLocale(newLocale);
    }

    public static void saveLocale(Locale newLocale) {
        AppFlags.setFlag("locale", newLocale.toString());
    }

    /** Makes the locale the default of the process and of the application's resources. */
    public static void applyLocale(Locale newLocale) {
        Locale.setDefault(newLocale);
        // The old screens read the country as its index.
        MyGlobalVars.language = CountryUtility.returnLocaleIndex(newLocale.getCountry(), newLocale.getLanguage());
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

    /** The web page that tells how to register a product. */
    public static String getProductRegisterHowToUrl() {
        return configString("ProductRegisterHowToUrl");
    }

    /** The app config, whose feature switches hold the extended-warranty one ("WEP"."enable"). */
    public static JsonObject getRemoteConfig() {
        return config;
    }

    /** A feature of the config (an AppSettingKeys name); false when the config does not name it. */
    public static boolean isEnabled(String key) {
        JsonElement value = config.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    // ===== The same settings under the names other screens use =====
    /** The locale the reminders fall back to when the device's one has no content. */
    public static final Locale DEFAULT_LOCALE = Locale.US;

    public static Locale getDefaultLocale() { return getCurrentLocale(); }
    public static Locale getLoginLocale() { return getCurrentLocale(); }
    public static String getCountryCode() { return getCountryCode(getCurrentLocale()); }
    public static String getCountryCode(Locale locale) { return locale.getCountry(); }
    public static String getLanguageCode(Locale locale) { return locale.toLanguageTag().toLowerCase(Locale.ROOT); }

    /** The lang value of the account pages for the locale; "" until the config is fetched. */
    public static String getLanguage(Locale locale) {
        return config.has("AccountLang") ? configString("AccountLang") : "";
    }

    /** The service region of the config; "" until the config is fetched. */
    public static String getRegion(Locale locale) { return configString("Region"); }
    public static String getServiceRegion() { return configString("Region"); }

    public static String getPrivacyPolicyUrl(Locale locale) { return getPrivacyPolicyUrl(); }
    public static String getTermsUrl(Object regionOrLocale) { return getUserTermUrl(); }
    public static String getSupportUrl() { return configString("SupportUrl"); }
    public static String getEmailUsUrl() { return configString("EmailUsUrl"); }
    public static String getChatServiceUrl(Locale locale) { return configString("ChatServiceUrl"); }
    public static Object getStatus() { return getSession(); }

    public static boolean isAsusRegion() { return isEnabled("AsusRegion"); }
    public static boolean isMarketEventEnabled() { return isEnabled("MarketEvent"); }
    public static boolean isSupported(String key) { return isEnabled(key); }

    /** Whether the app serves the locale as its own region (not the global site). */
    public static boolean isSupported(Locale locale) {
        return CountryUtility.returnLocaleIndex(locale.getCountry(), locale.getLanguage()) != CountryUtility.GLOBAL;
    }

    public static boolean isSupportedLocale(Locale locale) { return isSupported(locale); }

    public static void fetchSettings() throws Exception { checkConnection(); }
    public static void fetchPrivacyPolicyUrls() throws Exception { checkConnection(); }
    public static void queryRegionInfo() throws Exception { checkConnection(); }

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
            connection.disconnect();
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
