/*
 * Signs in a parent and opens her children from the mine tab. She links an existing child account
 * by account and password, then creates a new child and joins it to a class through city,
 * district, school and class pickers. Dialog results are read from ShadowAlertDialog's latest
 * dialog. After each part, finishing the current activity returns to the children list, which must
 * then show the new child.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.evtenor.activity.CreateChildrenActivity;
import com.evtenor.activity.JoinSchoolActivity;
import com.evtenor.activity.LoginSchoolBriefActivity;
import com.evtenor.activity.MyChildrenActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.RelationChildAccountActivity;
import com.evtenor.activity.RelationChildrenListActivity;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A mother lists her children, links a child's own account, adds a child and puts it in a class. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    /**
     * False while no dialog has been shown; otherwise the latest dialog's message must match
     * exactly.
     */
    private static boolean dialogSays(String message) {
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void linksAndAddsChildrenThenJoinsAClass() throws Exception {
        backend = AppHost.startBackend();
        AppHost host = new AppHost().signIn("13900000003", "parent123");
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_children) != null, 10000));
        host.tap(R.id.rl_my_children);
        // A rowOf result of zero or more is taken to mean the child's row is present.
        assertTrue(host.runUntil(h -> h.rowOf(R.id.children_lv, "李朵朵") >= 0, 10000));

        host.tap(R.id.contanct_children);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_children_account) != null, 10000));
        host.tap(R.id.rl_children_account);
        assertTrue(host.runUntil(h -> h.showing(RelationChildrenListActivity.class) && h.rowOf(R.id.children_lv, "李朵朵") >= 0, 10000));
        host.tap(R.id.relation_btn);
        assertTrue(host.runUntil(h -> h.showing(RelationChildAccountActivity.class), 10000));
        // Each expandable list gets two tapRow calls, first on its placeholder row, then on the
        // wanted entry.
        host.type(R.id.edit_kid_account, "13900000004").type(R.id.edit_kid_password, "child123")
                .tapRow(R.id.expendList_relationShip, "选择关系").tapRow(R.id.expendList_relationShip, "妈妈")
                .tap(R.id.sure_btn);
        assertTrue(host.runUntil(h -> dialogSays("关联成功"), 10000));
        // Confirming the success dialog returns to the linked-children list, which must now hold
        // the linked child.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(h -> h.showing(RelationChildrenListActivity.class) && h.rowOf(R.id.children_lv, "李小宝") >= 0, 10000));
        // Finishing the linked list goes back to the children list, which must also show the
        // linked child.
        host.current.finish();
        assertTrue(host.runUntil(h -> h.showing(MyChildrenActivity.class) && h.rowOf(R.id.children_lv, "李小宝") >= 0, 10000));

        host.tap(R.id.create_children);
        assertTrue(host.runUntil(h -> h.showing(CreateChildrenActivity.class), 10000));
        host.type(R.id.register_first_child_name, "李小花")
                .tapRow(R.id.register_first_expendList_sex, "选择性别").tapRow(R.id.register_first_expendList_sex, "女孩")
                .tapRow(R.id.register_first_expendList_relationShip, "选择关系")
                .tapRow(R.id.register_first_expendList_relationShip, "妈妈").tap(R.id.register_first_child_birthday_rel);
        // Tapping the birthday row left a date picker dialog as the latest dialog.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.DatePicker) shadowOf(picker).getView()).updateDate(2020, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AppHost.find searches the birthday row for the formatted date, showing the pick was
        // taken.
        assertTrue(host.runUntil(h -> AppHost.find(h.current.findViewById(R.id.register_first_child_birthday_rel), "2020-03-03") != null, 5000));
        host.tap(R.id.btn_submit);
        assertTrue(host.runUntil(h -> h.showing(JoinSchoolActivity.class), 10000));
        // City, district and school are picked in turn, each tap loading the next list.
        host.tap(R.id.ll_class_setting).tapRow(R.id.city_lvcity, "北京市").tapRow(R.id.country_lvcountry, "朝阳区")
                .tapRow(R.id.login_school_select_listView, "阳光幼儿园");
        assertTrue(host.runUntil(h -> h.showing(LoginSchoolBriefActivity.class), 10000));
        // The brief page's button leads to the class list, and picking a class returns to the join
        // page.
        host.tap(R.id.login_brief_btn_login).tapRow(R.id.class_select_listView, "中一班");
        assertTrue(host.runUntil(h -> h.showing(JoinSchoolActivity.class), 10000));
        host.tap(R.id.submit_btn);
        assertTrue(host.runUntil(h -> dialogSays("加入班级成功"), 10000));
        // Finishing the join page returns to the children list, where the created child must
        // appear.
        host.current.finish();
        assertTrue(host.runUntil(h -> h.showing(MyChildrenActivity.class) && h.rowOf(R.id.children_lv, "李小花") >= 0, 10000));
    }
}
