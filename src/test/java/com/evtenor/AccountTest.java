/*
 * Runs the app under Robolectric against a local backend, starting from the login screen. It
 * registers a phone number using the SMS code the backend recorded and waits for the home page. It
 * then logs in with a wrong password and expects the password-error toast. Finally it logs in with
 * the right password and expects the home page and the same user id. tearDown disconnects the
 * shared client before the backend closes.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.LoginActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.RegisterActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Register with an SMS code, then log in; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String MOBILE = "13800000001";
    private BackendServer backend;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The backend starts before the app launches so that the app has a server to reach.
        backend = AppHost.startBackend();
        host = new AppHost().launchToLogin();
    }

    @After
    public void tearDown() throws Exception {
        // Client is a shared instance reached through getInstance, so it is disconnected here
        // while the backend is still up.
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void registersThenLogsInAndRefusesWrongPassword() throws Exception {
        host.tap(R.id.login_home_btn_register);
        assertTrue(host.runUntil(h -> h.showing(RegisterActivity.class), 10000));
        host.type(R.id.login_home_edit_name, "王爸爸").type(R.id.login_home_edit_username, MOBILE)
                .type(R.id.login_home_edit_set_password, "pass1234").type(R.id.login_edit_affirm_password, "pass1234")
                .tap(R.id.login_verification);
        // runUntil polls the condition until it holds or the timeout passes. This waits until the
        // backend has issued a code for the number.
        assertTrue(host.runUntil(h -> backend.smsCode(MOBILE) != null, 10000));
        host.type(R.id.login_edit_verification, backend.smsCode(MOBILE)).tap(R.id.login_home_btn_register);
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
        // Remembered so the final login can be checked to reach the account that was just
        // registered.
        int userId = MyUserUtil.getUserId();

        host.open(LoginActivity.class).type(R.id.login_home_edit_username, MOBILE)
                .type(R.id.login_home_edit_password, "wrong999").tap(R.id.login_home_btn_login);
        // A refused login shows no new screen; the only sign is the latest toast text.
        assertTrue(host.runUntil(h -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));

        host.open(LoginActivity.class).type(R.id.login_home_edit_username, MOBILE)
                .type(R.id.login_home_edit_password, "pass1234").tap(R.id.login_home_btn_login);
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
        // Proves that the correct password signs into the same account created by registration.
        assertEquals(userId, MyUserUtil.getUserId());
    }
}
