/*
 * Part of the stand-in server (stubs/server): the app settings (device-insurance models and the
 * regions that offer it), served from stubs/server/data/settings.json.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SettingsFamily implements StandInServer.Family {
    @Override
    public boolean claims(String host, String path) {
        return host.equals("config.vendor.example") && path.equals("/settings");
    }

    @Override
    public void handle(Request r) throws IOException {
        r.json(new String(Files.readAllBytes(SeedData.file("settings.json")), StandardCharsets.UTF_8));
    }
}
