/*
 * Covers both ways of recovering a password and the in-app change. The SMS path reads the code the
 * backend issued and shows that a wrong code is refused. It then signs in with the reset password
 * and changes it from the personal screen, checking the locally stored user record. The
 * child-details path opens LoginResetActivity directly with a school, fails once on a wrong
 * birthday and succeeds on the right one. A Peer login with that password then makes this app
 * exit.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.LoginResetActivity;
import com.evtenor.activity.PersonInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.ResetPasswordActivity;
import com.evtenor.activity.SetPasswordActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Reset a forgotten password with an SMS code (a wrong code is refused), log in with it, then change it;
 * reset it by the child's details (wrong ones are refused) and sign in with that.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private static final String MOBILE = "13900000003";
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
    public void resetsThenChangesThePassword() throws Exception {
        AppHost host = new AppHost().launchToLogin();
        // Kept so the test can later check that a successful reset returns to this same login
        // instance.
        Activity login = host.current;
        host.tap(R.id.forget_password_tv);
        assertTrue(host.runUntil(h -> h.showing(ResetPasswordActivity.class), 10000));
        host.type(R.id.reset_first_account, MOBILE).tap(R.id.login_verification);
        // The test waits for the backend to record a code for this number before it reads the code
        // back.
        assertTrue(host.runUntil(h -> backend.smsCode(MOBILE) != null, 10000));
        // A fixed code that the test expects the backend to reject, giving the 重置密码失败 toast.
        host.type(R.id.reset_first_new_password, "newpass1").type(R.id.login_edit_affirm_password, "newpass1")
                .type(R.id.login_edit_verification, "0000").tap(R.id.login_reset_pass_btn);
        assertTrue(host.runUntil(h -> "重置密码失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        host.type(R.id.login_edit_verification, backend.smsCode(MOBILE)).tap(R.id.login_reset_pass_btn);
        assertTrue(host.runUntil(h -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(host.runUntil(h -> h.current == login, 10000));

        host.type(R.id.login_home_edit_username, MOBILE).type(R.id.login_home_edit_password, "newpass1")
                .tap(R.id.login_home_btn_login);
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.set_photo) != null, 10000));
        host.tap(R.id.set_photo);
        assertTrue(host.runUntil(h -> h.showing(PersonInfoActivity.class), 10000));
        host.tap(R.id.set_rel_change_password);
        assertTrue(host.runUntil(h -> h.showing(SetPasswordActivity.class), 10000));
        host.type(R.id.set_old_pwd, "newpass1").type(R.id.set_new_pwd, "other222").type(R.id.set_confirm_new_pwd, "other222")
                .tap(R.id.set_pwd);
        assertTrue(host.runUntil(h -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The changed password is also written to the local user table, which is read here by the
        // signed-in user's id.
        assertEquals("other222", AppBaseDaoFactory.getUserDao(host.current).getUserById(MyUserUtil.getUserId()).getPassWord());

        // Nothing in the app opens this screen; its opener would give the school picked.
        KindergartenModel school = new KindergartenModel();
        school.setKindergartenId(1001);
        // The school with id 1001 rides in the kinderModel extra that the screen reads.
        host.open(LoginResetActivity.class, new Intent().putExtra("kinderModel", school));
        host.type(R.id.reset_first_account, MOBILE).type(R.id.reset_first__new_password, "newpass2")
                .type(R.id.reset_first_child_name, "李朵朵")
                .tapRow(R.id.reset_first_expendList_sex, "选择性别").tapRow(R.id.reset_first_expendList_sex, "女孩")
                .tapRow(R.id.reset_first_expendList_relationShip, "选择关系")
                .tapRow(R.id.reset_first_expendList_relationShip, "妈妈");
        // Day 13 is a wrong birthday and must be refused, and day 12 is then accepted, so the
        // order of the array matters.
        for (int day : new int[]{13, 12}) {
            host.tap(R.id.reset_first_child_birthday_rel);
            DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so month 7 with day 13 shows as 2019-8-13.
            birthday.updateDate(2019, 7, day);
            birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(host.runUntil(h -> h.shows("2019-8-" + day), 5000));
            host.tap(R.id.reset_first_home_btn_next);
            String toast = day == 13 ? "信息有误，请核对后重试" : "密码重置成功";
            assertTrue(toast, host.runUntil(h -> ShadowToast.showedToast(toast), 10000));
        }
        // The new password signs in on another phone, which signs this one out.
        new AppHost.Peer(backend, MOBILE, "newpass2").close();
        assertTrue(host.runUntil(h -> AppHost.exitRequested(), 10000));
    }
}
