// Part of the backend stand-in (see BackendServer): the web pages the resource list (544/545,
// types 17-25) and the course panoramas point at, served plainly from the seed's "page" records:
// /pages/<name>[/...] answers the page seeded under that name. The pages call the app's JS bridges.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Pages {
    private Pages() {
    }

    static void register(BackendServer server) {
        Map<String, String> pages = new HashMap<>();
        // page|name|HTML of the page
        for (String[] f : server.store.records.getOrDefault("page", new java.util.ArrayList<>())) {
            pages.put(f[1], f[2]);
        }
        server.files.serve("/pages/", exchange -> {
            String html = pages.get(exchange.getRequestURI().getPath().substring(7).split("/")[0]);
            Files.reply(exchange, "text/html; charset=utf-8", html == null ? null : html.getBytes(StandardCharsets.UTF_8));
        });
    }
}
