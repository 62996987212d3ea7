/*
 * Signs in as a parent and picks the own kindergarten through its search, then checks the stored
 * kindergarten id. It then goes through the join-class screen: the city list, a search across all
 * schools, the school's brief page and its class list. It ends with the picked path shown on the
 * join screen. The backend starts inside the test rather than in a setUp method, but teardown
 * still closes it.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.JoinClass_Activity;
import com.evtenor.activity.LoginSchoolBriefActivity;
import com.evtenor.activity.LoginSelectSchoolActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SearchOwnSchoolResultActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The user's own kindergartens list by themselves; pick one by search; search all schools to pick a class to join. */
@RunWith(RobolectricTestRunner.class)
public class PickSchoolTest {
    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void picksOwnKindergartenThenFindsAClassBySearch() throws Exception {
        backend = AppHost.startBackend();
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_select_school) != null, 10000));
        host.tap(R.id.rl_select_school);
        assertTrue(host.runUntil(h -> h.showing(LoginSelectSchoolActivity.class), 10000));
        assertTrue(host.runUntil(h -> h.rowOf(R.id.login_school_select_listView, "阳光幼儿园") >= 0, 10000));
        host.type(R.id.hf_search_list_filter_edit, "阳光").tap(R.id.search_btn);
        assertTrue(host.runUntil(h -> h.showing(SearchOwnSchoolResultActivity.class), 10000));
        host.tapRow(R.id.search_list, "阳光幼儿园");
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 10000));
        // The pick is checked through the stored kindergarten id as well as through the screen
        // change.
        assertEquals(1001, MyUserUtil.getKindergartenId());

        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.set_attendance_manager) != null, 10000));
        host.tap(R.id.set_attendance_manager);
        assertTrue(host.runUntil(h -> h.showing(JoinClass_Activity.class), 10000));
        host.tap(R.id.line);
        assertTrue(host.runUntil(h -> h.rowOf(R.id.city_lvcity, "杭州市") >= 0, 10000));
        host.type(R.id.hf_search_list_filter_edit, "向日葵").tap(R.id.search_btn)
                .tapRow(R.id.search_list, "北京市/海淀区/向日葵幼儿园");
        assertTrue(host.runUntil(h -> h.showing(LoginSchoolBriefActivity.class), 10000));
        host.tap(R.id.login_brief_btn_login);
        assertTrue(host.runUntil(h -> h.rowOf(R.id.class_select_listView, "大二班") >= 0, 10000));
        // Shown and untouched, the list asks for no further page (each answer would toast "no more classes").
        host.runUntil(h -> false, 1000);
        int toasts = ShadowToast.shownToastCount();
        host.runUntil(h -> false, 2000);
        // An equal count after two more idle seconds is the check.
        assertEquals(toasts, ShadowToast.shownToastCount());
        host.tapRow(R.id.class_select_listView, "大二班");
        // The result label appends the class to the school path picked in the search.
        assertTrue(host.runUntil(h -> h.showing(JoinClass_Activity.class) && "北京市/海淀区/向日葵幼儿园/大二班"
                .equals(((TextView) h.current.findViewById(R.id.seclect_result)).getText().toString()), 10000));
    }
}
