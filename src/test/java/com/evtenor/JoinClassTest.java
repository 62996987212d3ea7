/*
 * Starts the backend inside the test rather than in a setUp. As a teacher, it walks city, area,
 * school and class selection and joins the class under a typed name, expecting a success dialog. A
 * second submit gets a refusal message. It then opens the add-school screen directly, filters by
 * name, and checks that the class screen receives the school's id.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evtenor.activity.AddSchool_Acticity;
import com.evtenor.activity.Add_Class_Activty;
import com.evtenor.activity.JoinClass_Activity;
import com.evtenor.activity.LoginSchoolBriefActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A teacher picks city, area, school and class, and joins it; joining again is refused; on the add-member
 * screens a school found by search opens its own classes. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassTest {
    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void joinsAClassAsTeacherOnce() throws Exception {
        backend = AppHost.startBackend();
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.set_attendance_manager) != null, 10000));
        host.tap(R.id.set_attendance_manager);
        assertTrue(host.runUntil(h -> h.showing(JoinClass_Activity.class), 10000));
        // Each chained tapRow picks a row by its text, in the order the cascade of lists fills.
        host.tap(R.id.line).tapRow(R.id.city_lvcity, "北京市").tapRow(R.id.country_lvcountry, "海淀区")
                .tapRow(R.id.login_school_select_listView, "向日葵幼儿园");
        assertTrue(host.runUntil(h -> h.showing(LoginSchoolBriefActivity.class), 10000));
        // The class pick returns to the join screen.
        host.tap(R.id.login_brief_btn_login).tapRow(R.id.class_select_listView, "大二班");
        assertTrue(host.runUntil(h -> h.showing(JoinClass_Activity.class), 10000));

        // checkbox2 is ticked before submitting with the title bar's right text.
        host.type(R.id.input_name, "王老师").tap(R.id.checkbox2).tap(R.id.hf_base_text_right);
        // The latest dialog is null until one has been shown, so it is checked before its message
        // is read.
        assertTrue(host.runUntil(h -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "加入班级成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        host.tap(R.id.hf_base_text_right);
        // Submitting the same choice again must give the already-in-class message instead.
        assertTrue(host.runUntil(h -> "已经在此班级中".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));

        // The add-member screens (nothing in the app opens them): a school found by search opens its own classes.
        host.open(AddSchool_Acticity.class);
        assertTrue(host.runUntil(h -> h.row(R.id.school_list, "阳光幼儿园") != null && h.row(R.id.school_list, "向日葵幼儿园") != null, 10000));
        host.type(R.id.hf_search_list_filter_edit, "向日葵").tapRow(R.id.school_list, "向日葵幼儿园");
        assertTrue(host.runUntil(h -> h.showing(Add_Class_Activty.class), 10000));
        // The class screen must receive the chosen school's id as school_id; 0 would mean the
        // extra was absent.
        assertEquals(1002, host.current.getIntent().getIntExtra("school_id", 0));
    }
}
