/*
 * Signs in as a parent against a backend started fresh for the test. It walks from the mine tab to
 * the personal screen and taps its exit row, then checks that the stored login is cleared, the
 * screen is finishing, and a relaunch shows the login screen. Teardown disconnects the shared
 * Client singleton before it closes the backend.
 */
package com.evtenor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtenor.activity.LoginActivity;
import com.evtenor.activity.PersonInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Log out from the personal screen; the saved login is gone, the next start shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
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
    public void logsOutToTheLoginScreen() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        host.tap(R.id.mine_layout);
        // The mine tab's views appear after the tap is processed, so the test waits for set_photo
        // before tapping it.
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.set_photo) != null, 10000));
        host.tap(R.id.set_photo);
        assertTrue(host.runUntil(h -> h.showing(PersonInfoActivity.class), 10000));

        host.tap(R.id.set_lin_exit);
        assertTrue(host.runUntil(h -> AppHost.exitRequested(), 10000));
        assertFalse(MyUserUtil.isLogin(RuntimeEnvironment.getApplication()));
        assertTrue(host.current.isFinishing());

        // A fresh launch has to route to login because the login check above now reports the user
        // as signed out.
        host.launch();
        assertTrue(host.runUntil(h -> h.showing(LoginActivity.class), 20000));
    }
}
