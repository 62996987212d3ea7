// Part of the backend stand-in (see BackendServer): the version check of the settings and login
// screens (UpdateManager posts packetname, versionname and versioncode to the app's check_ver_url
// setting): a web server on that address's port answers with the newest seeded release (release
// records) when it is newer than the version posted, else {"update":0}.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

final class Settings {

    private Settings() {
    }

    static void register(BackendServer server) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = java.nio.file.Files.newInputStream(Paths.get("src/main/assets/hfconfig.properties"))) {
            settings.load(in);
        }
        String checkUrl = settings.getProperty("check_ver_url", "").trim();
        if (checkUrl.isEmpty()) {
            return;
        }
        URI uri = URI.create(checkUrl);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        http.createContext(uri.getPath(), exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            int posted = form.getOrDefault("versioncode", "0").matches("\\d+") ? Integer.parseInt(form.get("versioncode")) : 0;
            String[] newest = null;
            synchronized (server.store) {
                // release|version code|version name|1 offers, 2 forces the update|log|apk path on the resource web server
                for (String[] r : server.store.records.getOrDefault("release", Collections.emptyList())) {
                    if (Integer.parseInt(r[1]) > posted && (newest == null || Integer.parseInt(r[1]) > Integer.parseInt(newest[1]))) {
                        newest = r;
                    }
                }
            }
            String json = newest == null ? "{\"update\":0}"
                    : "{\"update\":" + newest[3] + ",\"version_code\":\"" + newest[1] + "\",\"version_name\":\"" + newest[2]
                    + "\",\"version_log\":\"" + newest[4] + "\",\"download_url\":\"" + server.files.httpBase() + newest[5] + "\"}";
            Files.reply(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });
        http.start();
        server.closeWith(() -> http.stop(0));
    }
}
