/*
 * Launches the app without signing in and waits for the guide screen and for the client to hold a
 * session id. It then skips the guide and expects the login screen. The long timeouts cover
 * connecting and authenticating during launch.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtenor.activity.GuideAnimationActivity;
import com.evtenor.activity.LoginActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The app starts from its launcher, connects and authenticates, shows the guide, then login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void startsConnectsAndReachesLogin() throws Exception {
        AppHost host = new AppHost().launch();
        assertTrue(host.runUntil(h -> h.showing(GuideAnimationActivity.class), 20000));
        // A non-null session id shows the connection was authenticated.
        assertTrue(host.runUntil(h -> Client.getInstance().getSid() != null, 20000));

        // Skips the guide with its own button rather than waiting it out.
        host.current.findViewById(R.id.skip).performClick();
        assertTrue(host.runUntil(h -> h.showing(LoginActivity.class), 10000));
        assertEquals(LoginActivity.class, host.current.getClass());
    }
}
