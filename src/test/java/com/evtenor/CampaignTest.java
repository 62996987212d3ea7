/*
 * Signs a parent in, opens a campaign from the school campaign list, checks its detail and member
 * list, then goes from the home activity through the mine tab to the school campaign management
 * page.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evtenor.activity.CampaignDetailActivity;
import com.evtenor.activity.CampaignListActivity;
import com.evtenor.activity.CampaignMemberListActivity;
import com.evtenor.activity.MyCampaignActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SchoolCampaignActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A parent finds his school's campaigns, opens one and sees who signed up. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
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
    public void listsCampaignsShowsDetailAndMembers() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        // Kept because later taps must go back to the home activity's tabs after other pages were
        // opened.
        Activity home = host.current;
        host.tap(R.id.find_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.iv_school_campaign) != null, 10000));
        host.tap(R.id.iv_school_campaign);
        // The ternary leaves list null when the wait times out, so the item click then throws
        // instead of an assertion failing.
        ListView list = (ListView) (host.runUntil(h -> h.showing(CampaignListActivity.class)
                && ((ListView) h.current.findViewById(R.id.lv_campaign)).getCount() == 5, 10000)
                ? host.current.findViewById(R.id.lv_campaign) : null);
        // Newest first between the list's header and footer: 春季郊游, 周末手工课 (paid, from ¥15.00), 亲子运动会 (free).
        assertTrue(host.shows("春季郊游"));
        // Position 3 counts the header row, so it opens the third campaign, the free one.
        list.performItemClick(null, 3, 3);
        // The detail page counts as loaded once the member count in brackets is drawn.
        assertTrue(host.runUntil(h -> h.showing(CampaignDetailActivity.class) && h.shows("(1)"), 10000));
        assertTrue(host.shows("亲子运动会") && host.shows("免费") && host.shows("已报名1人") && host.shows("王老师"));

        // The enrollment row opens the member list, which must name a signed-up parent.
        host.tap(R.id.ll_enrollment);
        assertTrue(host.runUntil(h -> h.showing(CampaignMemberListActivity.class) && h.shows("李妈妈"), 10000));

        // Reassigning current sends the following taps to the home activity's bottom tabs.
        host.current = home;
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_orders) != null, 10000));
        host.tap(R.id.rl_my_orders);
        assertTrue(host.runUntil(h -> h.showing(MyCampaignActivity.class), 10000));
        host.tap(R.id.rl_campaign_manage);
        assertTrue(host.runUntil(h -> h.showing(SchoolCampaignActivity.class), 10000));
        // Checks the exact class, so a subclass of the management page would not pass.
        assertEquals(SchoolCampaignActivity.class, host.current.getClass());
    }
}
