/*
 * Drives the app end to end under Robolectric against a backend started fresh for each test. A
 * signed-in parent opens the card list, binds a second card through the school, child and relation
 * screens, and unbinds the first. The test then reaches the child's attendance screen. Each step
 * waits in host.runUntil for the next screen or row before acting, so the taps must stay in this
 * order. The local card store is read directly to confirm what the screens show.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.evtenor.activity.AttendanceActivity;
import com.evtenor.activity.AttendanceAddActivity;
import com.evtenor.activity.KqCardMemberActivity;
import com.evtenor.activity.KqCardSchoolActivity;
import com.evtenor.activity.MyKqCardActivity;
import com.evtenor.activity.MySchoolActivity;
import com.evtenor.activity.MySchoolInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * A parent's attendance cards by school; binding a card for his child, unbinding one; the
 * child's attendance screen lists the card left.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCardTest {
    /**
     * Created in setUp and closed in tearDown, so every test starts against the backend's own
     * starting data.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // The client comes from the shared getInstance, so it is disconnected here before the
        // backend it talks to is closed.
        Client.getInstance().disconnect();
        backend.close();
    }

    /** The card numbers the local store keeps for the school. */
    private static List<String> stored(AppHost host, int schoolId) {
        // Keeps the DAO's list order; a school with no stored cards gives an empty list.
        List<String> ids = new ArrayList<>();
        for (CardInfoModel card : DaoFactory.getCardInfoDao(host.current).getCardListBySchoolId(schoolId)) {
            ids.add(card.getCardId());
        }
        return ids;
    }

    @Test
    public void listsBindsAndUnbindsCards() throws Exception {
        // This account is expected to start with one card, 30010001, at school 1001: after one
        // bind the store must hold exactly two.
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        // Kept so backTo can return to the home screen after the card screens are stacked on it.
        Activity home = host.current;
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_kq) != null, 5000));
        host.tap(R.id.rl_my_kq);
        // Waits for both the screen and the existing card's row, since the list can be shown
        // before its rows arrive.
        assertTrue(host.runUntil(h -> h.showing(MyKqCardActivity.class) && h.row(R.id.attendance_listView, "30010001") != null, 10000));
        // The school name is searched over the whole window, not just inside the list.
        assertTrue(AppHost.find(host.current.getWindow().getDecorView(), "阳光幼儿园") != null);

        host.tap(R.id.binding_kq_card_btn);
        assertTrue(host.runUntil(h -> h.showing(KqCardSchoolActivity.class), 5000));
        host.tapRow(R.id.my_school_listView, "阳光幼儿园");
        assertTrue(host.runUntil(h -> h.showing(KqCardMemberActivity.class), 5000));
        host.tapRow(R.id.student_lv, "王小明");
        assertTrue(host.runUntil(h -> h.showing(AttendanceAddActivity.class), 5000));
        // The card is labelled with the relation picked, not with the parent's name.
        host.tapRow(R.id.card_label_expendList, "选择关系").tapRow(R.id.card_label_expendList, "妈妈");
        host.type(R.id.ctten_card_number, "30010002").tap(R.id.attendance_binding_button);
        // Success is judged only by the latest toast's text.
        assertTrue(host.runUntil(h -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(host.runUntil(h -> h.showing(MyKqCardActivity.class) && h.row(R.id.attendance_listView, "30010002") != null, 10000));
        // Two cards for school 1001: the seeded one plus the one just bound.
        assertEquals(2, stored(host, 1001).size());
        // The new card must carry the relation picked above, and the older card must keep its own
        // label.
        for (CardInfoModel card : DaoFactory.getCardInfoDao(host.current).getCardListBySchoolId(1001)) {
            assertEquals(card.getCardId().equals("30010002") ? "妈妈" : "爸爸", card.getCardLabel());
        }

        // The delete control is reached by position: first child of the row's second child, so a
        // change to the row layout breaks this path.
        View row = host.row(R.id.attendance_listView, "30010001");
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // The unbind only proceeds once the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both must hold together: the toast and the row's removal from the list.
        assertTrue(host.runUntil(h -> "解绑成功".equals(ShadowToast.getTextOfLatestToast())
                && h.row(R.id.attendance_listView, "30010001") == null, 10000));
        // Checks that the local store dropped the unbound card as well as the list.
        assertEquals(List.of("30010002"), stored(host, 1001));

        // The school info screen opens the attendance screen on event 109, which a student row's
        // time card sends (MySchoolStudentAdapter, shown by no screen) after keeping the child's id.
        host.backTo(home).tap(R.id.rl_my_school);
        // rowOf gives the row's index, so any value of 0 or more means the school is listed.
        assertTrue(host.runUntil(h -> h.showing(MySchoolActivity.class) && h.rowOf(R.id.my_school_listView, "阳光幼儿园") >= 0, 10000));
        host.tapRow(R.id.my_school_listView, "阳光幼儿园");
        assertTrue(host.runUntil(h -> h.showing(MySchoolInfoActivity.class), 10000));
        // The id is set before the event is dispatched, in the order the existing comment
        // describes.
        MyUserUtil.setStudentId(1);
        EventCenter.dispatch(new Event(Source.SELECT_STUDENT));
        // Only the card still bound after the unbind is expected on the attendance list.
        assertTrue(host.runUntil(h -> h.showing(AttendanceActivity.class) && h.row(R.id.attendance_listView, "30010002") != null, 10000));
    }
}
