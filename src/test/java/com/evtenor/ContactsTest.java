/*
 * Drives a signed-in parent's contacts screens against a backend that is started before each test
 * and closed after it. The test goes from communication to contacts, picks a school and then its
 * class, and checks the member names in order. It then slides the menu twice and opens channels,
 * waiting at each step for the list rows the backend supplies.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import com.evtenor.activity.ContactActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.model.ContactChannelModel;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.dao.model.ContactUserModelV2;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A parent's contacts: school, class, the class's members, and the channels they read. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // The client comes from a static getInstance, so it lives across tests; it is disconnected
        // before the backend it talks to is closed.
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void listsSchoolClassMembersAndChannels() throws Exception {
        AppHost host = new AppHost().signIn("13900000003", "parent123");
        host.tap(R.id.communiCate_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.tocontant) != null, 5000));
        host.tap(R.id.tocontant);
        assertTrue(host.runUntil(h -> h.showing(ContactActivity.class)
                && !h.rows(R.id.contants_list, ContactSchoolModel.class).isEmpty(), 10000));
        assertTrue(host.tapRow(R.id.contants_list, ContactSchoolModel.class, s -> s.getSchoolName().equals("阳光幼儿园")));
        assertTrue(host.runUntil(h -> h.rows(R.id.class_list, ContactClassModel.class).size() == 1, 10000));
        assertTrue(host.tapRow(R.id.class_list, ContactClassModel.class, c -> c.getClassName().equals("小一班")));
        // Names are compared as one List.toString string, so both the count and the order must
        // match: exactly these three, in this order.
        assertTrue(host.runUntil(h -> names(h).equals("[王老师, 王爸爸, 李妈妈]"), 10000));

        // The same sliding button is tapped twice; the channel row is then awaited until it is
        // shown, not merely present in the layout.
        host.tap(R.id.hf_base_btn_sliding).tap(R.id.hf_base_btn_sliding);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.channel_rl).isShown(), 10000));
        host.tap(R.id.channel_rl);
        assertTrue(host.runUntil(h -> h.rows(R.id.contants_list, ContactChannelModel.class).size() == 2, 10000));
    }

    /**
     * Collects the user names of the contacts list's user rows in row order, rendered like "[a,
     * b]".
     */
    private static String names(AppHost host) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (ContactUserModelV2 user : host.rows(R.id.contants_list, ContactUserModelV2.class)) {
            names.add(user.getUserName());
        }
        return names.toString();
    }
}
