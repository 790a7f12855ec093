/*
 * Part of the stand-in server (stubs/server): server init at app start. GET /app/config gives the
 * config of the locale's region (URLs, feature flags, privacy policy version, Home's tab list)
 * with the country list, from stubs/server/data/app.json; POST /app/session opens a session and
 * POST /app/consent stores the privacy-policy answer in it; /app/survey tells whether the region
 * has a survey open (for a known session). While in maintenance, every /app/ request gets 503.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppInitFamily implements StandInServer.Family {
    /** Open sessions: id -> what the app sent (locale, version) and what it stored later (consent). */
    static final Map<String, Map<String, String>> SESSIONS = new ConcurrentHashMap<>();
    private static volatile boolean maintenance;

    /** Puts the server into (or out of) maintenance. */
    public static void setMaintenance(boolean on) {
        maintenance = on;
    }

    @Override
    public boolean claims(String host, String path) {
        return host.equals("api.vendor.example") && path.startsWith("/app/");
    }

    @Override
    public void handle(Request r) throws IOException {
        if (maintenance) {
            r.reply(503, "text/plain", "maintenance");
        } else if (r.path.equals("/app/config")) {
            r.json(config(r.param("locale")).toString());
        } else if (r.path.equals("/app/session") && r.method.equals("POST")) {
            String id = UUID.randomUUID().toString();
            SESSIONS.put(id, new ConcurrentHashMap<>(r.params));
            r.json(Json.of(Json.map("session", id)));
        } else if (r.path.equals("/app/consent") && r.method.equals("POST")) {
            Map<String, String> session = SESSIONS.get(r.param("session"));
            if (session == null) {
                r.reply(403, "application/json", Json.of(Json.map("code", "0403", "message", "no session")));
                return;
            }
            session.put("receive", r.param("receive"));
            session.put("consent", "answered");
            r.json(Json.of(Json.map("code", "0000")));
        } else if (r.path.equals("/app/survey")) {
            boolean open = SESSIONS.containsKey(r.param("session"))
                    && config(r.param("locale")).get("Survey").getAsBoolean();
            r.json(Json.of(Json.map("code", "0000", "data", Json.map("notification", open ? 1 : 0))));
        } else {
            r.reply(404, "text/plain", "no such call " + r.path);
        }
    }

    /** The default region's entries, overlaid by those of the locale's country. */
    private static JsonObject config(String locale) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(SeedData.file("app.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject regions = data.getAsJsonObject("regions");
        JsonObject config = regions.getAsJsonObject("default").deepCopy();
        String country = locale.contains("_") ? locale.substring(locale.indexOf('_') + 1) : "";
        if (regions.has(country)) {
            for (Map.Entry<String, JsonElement> e : regions.getAsJsonObject(country).entrySet()) {
                config.add(e.getKey(), e.getValue());
            }
        }
        config.add("Countries", data.get("countries"));
        // The region is the locale's country, as the web sites name it ("us", "tw").
        config.addProperty("Region", country.isEmpty() ? "global" : country.toLowerCase());
        return config;
    }
}
