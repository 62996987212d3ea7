/*
 * Runs with no WeChat client present. The login screen's WeChat button must show the not-installed
 * toast, and so must sharing a channel page to moments. Password sign-in must still reach the home
 * page. A channel item is built by hand and passed as the msgItem extra, and the two WeChat
 * callback screens are opened directly and must stay open.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evtenor.activity.ChatChannelActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.wxapi.WXEntryActivity;
import com.evtenor.activity.wxapi.WXPayEntryActivity;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** WeChat is not installed: signing in and sharing with it say so; its callback screens get no answer. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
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
    public void signInAndShareReportNoWeChat() throws Exception {
        AppHost host = new AppHost().launchToLogin().tap(R.id.ll_wx_login);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Cleared so the later check sees only the toast raised by sharing.
        ShadowToast.reset();

        host.type(R.id.login_home_edit_username, "13900000002").type(R.id.login_home_edit_password, "parent123")
                .tap(R.id.login_home_btn_login);
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
        // a service channel's page, shared to WeChat moments
        MsgItem channel = new MsgItem();
        channel.setName("校园频道");
        channel.setLocalUrl("1");
        channel.setContent("1");
        channel.setPropertyFirst("本周活动");
        // The channel screen gets an item filled in here, not one taken from a message list.
        host.current.startActivity(new Intent(host.current, ChatChannelActivity.class).putExtra("msgItem", channel));
        assertTrue(host.runUntil(h -> h.showing(ChatChannelActivity.class), 5000));
        host.tap(R.id.hf_base_btn_right);
        // The first entry of the share dialog is the share to moments.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat never calls back: its answer screens open with nothing to handle and stay
        host.open(WXEntryActivity.class);
        // With nothing to handle, each callback screen must still be showing after it opens.
        assertTrue(host.runUntil(h -> h.showing(WXEntryActivity.class), 2000));
        host.open(WXPayEntryActivity.class);
        assertTrue(host.runUntil(h -> h.showing(WXPayEntryActivity.class), 2000));
    }
}
