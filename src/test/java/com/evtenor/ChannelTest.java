/*
 * Signs in a parent, opens the channel's conversation from the message list once it appears, waits
 * for the article message, then opens the channel page and fetches the URL its web view holds over
 * HTTP to check the article text.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evtenor.activity.ChatActivity;
import com.evtenor.activity.ChatChannelActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** A channel's article comes in after sign-in; the parent opens the channel and reads its page. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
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
    public void readsChannelArticle() throws Exception {
        AppHost host = new AppHost().signIn("13900000003", "parent123");
        host.tap(R.id.communiCate_layout);
        // The && only tries tapRow once the message list exists, and runUntil retries until the
        // channel's row is found and tapped.
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.message_list_listView) != null
                && h.tapRow(R.id.message_list_listView, MsgItem.class, m -> "育儿小助手".equals(m.getName())), 10000));
        assertTrue(host.runUntil(h -> h.showing(ChatActivity.class) && h.rows(R.id.msg_listView, MsgItem.class)
                .stream().anyMatch(m -> "春季育儿小贴士".equals(m.getPropertyFirst())), 10000));

        ListView chat = host.current.findViewById(R.id.msg_listView);
        // Skips any header rows to reach the first message.
        int row = chat.getHeaderViewsCount();
        // getView with a null convert view builds a fresh row from the adapter, so the click works
        // whether or not the row is on screen.
        chat.getAdapter().getView(row, null, chat).findViewById(R.id.chat_chanle_layout).performClick();
        assertTrue(host.runUntil(h -> h.showing(ChatChannelActivity.class), 10000));
        // Only the page address is read from the SDK web view; its text is checked by downloading
        // it rather than rendering it.
        String url = ((com.tencent.smtt.sdk.WebView) host.current.findViewById(R.id.description)).getUrl();
        try (InputStream page = new URL(url).openStream()) {
            // The body is decoded as UTF-8 before searching for the article text.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("多喝水"));
        }
    }
}
