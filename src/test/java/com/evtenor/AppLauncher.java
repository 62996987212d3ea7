package com.evtenor;

import android.app.Activity;
import android.view.View;

import com.evtenor.netty.client.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric, against the backend that the app's settings
 * name (start the backend stand-in first), and reports each screen that shows and when the client
 * is authenticated. Run with -Dtest=AppLauncher; -Dtaps=id,... taps those views, as a user would,
 * on the screens where they appear; -Dseconds=N runs that long (default 30).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private Activity shown;
    private Integer sid;

    @Test
    public void launch() throws Exception {
        String[] taps = System.getProperty("taps", "").split(",");
        AppHost host = new AppHost().launch();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        while (System.currentTimeMillis() < end) {
            host.runUntil(h -> h.current != shown || Client.getInstance().getSid() != sid, 500);
            if (Client.getInstance().getSid() != sid) {
                sid = Client.getInstance().getSid();
                System.out.println(sid == null ? "client: not connected" : "client: authenticated, session " + sid);
            }
            if (host.current != shown) {
                shown = host.current;
                System.out.println("showing: " + shown.getClass().getName());
                for (String tap : taps) {
                    int id = shown.getResources().getIdentifier(tap.trim(), "id", shown.getPackageName());
                    View view = id == 0 ? null : shown.findViewById(id);
                    if (view != null) {
                        System.out.println("tap: " + tap.trim());
                        view.performClick();
                    }
                }
            }
        }
    }
}
