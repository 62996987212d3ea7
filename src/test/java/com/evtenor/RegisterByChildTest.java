/*
 * Registers a new parent account by way of the school chosen at login, against a backend the test
 * starts itself. It searches schools by name and opens the school's brief page. On the first
 * registration page it fills the child's name, sex, relation and birthday. On the second page it
 * picks the child's class and sets the phone and password, then it must reach the home page with a
 * user name made of the child's name and the relation.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.LoginSchoolBriefActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.RegisterFirstActivity;
import com.evtenor.activity.RegisterSecondActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Register by a child's school: the school found by searching its name, the child's details (checked), then the account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterByChildTest {
    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    @Test
    public void registersAsParentOfAChildFoundInTheSchool() throws Exception {
        backend = AppHost.startBackend();
        AppHost host = new AppHost().launchToLogin();
        host.tap(R.id.login_select_school);
        // Waits for the city list to load before the search field is used.
        assertTrue(host.runUntil(h -> h.rowOf(R.id.city_lvcity, "北京市") >= 0, 10000));
        // The search result row is matched by its full city/district/school label.
        host.type(R.id.hf_search_list_filter_edit, "阳光").tap(R.id.search_btn)
                .tapRow(R.id.search_list, "北京市/朝阳区/阳光幼儿园");
        assertTrue(host.runUntil(h -> h.showing(LoginSchoolBriefActivity.class), 10000));
        host.tap(R.id.login_brief_btn_login);
        assertTrue(host.runUntil(h -> h.showing(RegisterFirstActivity.class), 10000));
        // Each expandable list is opened by tapping its prompt row, and then the choice row is
        // tapped.
        host.type(R.id.register_first_child_name, "王小明")
                .tapRow(R.id.register_first_expendList_sex, "选择性别").tapRow(R.id.register_first_expendList_sex, "男孩")
                .tapRow(R.id.register_first_expendList_relationShip, "选择关系")
                .tapRow(R.id.register_first_expendList_relationShip, "爷爷")
                .tap(R.id.register_first_child_birthday_rel);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May; the field then shows 2019-5-1,
        // with no zero padding.
        birthday.updateDate(2019, 4, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(h -> AppHost.find(h.current.findViewById(R.id.register_first_child_birthday_rel), "2019-5-1") != null, 5000));
        host.tap(R.id.register_first_home_btn_next);
        assertTrue(host.runUntil(h -> h.showing(RegisterSecondActivity.class), 10000));

        // The class is picked by its label inside the baby info area.
        AppHost.find(host.current.findViewById(R.id.register_second_baby_info), "小一班").performClick();
        host.type(R.id.register_second_phone, "13800000002").type(R.id.register_second_set_password, "pass1234")
                .type(R.id.register_second_confirm_password, "pass1234").tap(R.id.login_home_btn_finish);
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
        // The name is the child's name typed above followed by the relation chosen above.
        assertEquals("王小明爷爷", MyUserUtil.getUserName());
    }
}
