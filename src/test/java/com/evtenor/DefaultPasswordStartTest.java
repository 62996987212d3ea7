package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.BackendServer;

/** A saved password still the account's last six asks for a new one only on a lit screen; else the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPasswordStartTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The seed's users, and one whose password is still the default: the last six of the mobile.
        Path seed = Files.createTempFile("seed", ".txt");
        Files.write(seed, (new String(Files.readAllBytes(Paths.get("stubs/backend/seed.txt")), StandardCharsets.UTF_8)
                + "\nuser|15|13900000005|" + MD5.getMD5("000005") + "|张奶奶|2|0x1\n").getBytes(StandardCharsets.UTF_8));
        backend = AppHost.startBackend(seed);
    }

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void startsHomeWhenThePromptCannotShow() throws Exception {
        Application app = AutoLoginKickTest.savedLogin(15, "13900000005", "000005");
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        AppHost host = new AppHost().launch();
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class) && MyUserUtil.isLogin(app), 20000));
    }
}
