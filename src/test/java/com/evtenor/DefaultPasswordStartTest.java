package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A saved password still the account's last six asks for a new one only on a lit screen; else the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPasswordStartTest {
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
    public void startsHomeWhenThePromptCannotShow() throws Exception {
        Application app = AutoLoginKickTest.savedLogin("000002");
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        AppHost host = new AppHost().launch();
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
    }
}
