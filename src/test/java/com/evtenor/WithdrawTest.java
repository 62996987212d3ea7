/*
 * Signs in as a parent with a 20.00 balance and withdraws 12.5 to an Alipay account entered on the
 * card screen. The withdrawal must then show in the bill list, and the account must show on a
 * second visit to the withdraw screen. The certification screen is then built with a kindergarten
 * extra. The child's name, sex, relationship and birthday are filled in, the first listed child is
 * ticked on the second screen, and the home page must follow. The wallet activity is kept and made
 * current again before each tap on its rows.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.MyBillListActivity;
import com.evtenor.activity.MyWalletActivity;
import com.evtenor.activity.PayCardInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SafetyCertificationActivity;
import com.evtenor.activity.SafetyCertificationSecondActivity;
import com.evtenor.activity.WithdrawalsActivity;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A parent withdraws to a new Alipay account (kept for next time), and certifies as a child's parent. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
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

    /** Opens the group of the expandable list and picks that item of it. */
    private static void choose(AppHost host, int list, int item) {
        // The list is given by view id; its choices sit in group 0.
        ExpandableListView view = (ExpandableListView) host.current.findViewById(list);
        view.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and its children follow, so
        // item 0 is clicked at position 1 and item 1 at position 2.
        view.performItemClick(null, item + 1, 0);
    }

    @Test
    public void withdrawsAndCertifies() throws Exception {
        AppHost host = new AppHost().signIn("13900000003", "parent123");
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_my_wallet) != null, 10000));
        host.tap(R.id.rl_my_wallet);
        assertTrue(host.runUntil(h -> h.showing(MyWalletActivity.class) && h.shows("20.00"), 10000));
        Activity wallet = host.current;
        host.tap(R.id.rl_withdrawals);
        assertTrue(host.runUntil(h -> h.showing(WithdrawalsActivity.class) && h.shows("20.00"), 10000));
        // type and tap return the host, so the amount, the Alipay option and submit happen in that
        // order on the withdraw screen.
        host.type(R.id.edit_withdrawals_account, "12.5").tap(R.id.rl_alipay).tap(R.id.tv_submit);
        assertTrue(host.runUntil(h -> h.showing(PayCardInfoActivity.class), 10000));
        host.type(R.id.edit_username, "李妈妈").type(R.id.edit_account, "li.mama@example.com")
                .type(R.id.edit_bank, "13900000003").tap(R.id.tv_submit);
        assertTrue(host.runUntil(h -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()), 10000));

        host.current = wallet;
        host.tap(R.id.rl_my_bills);
        // The 12.5 entered shows as -12.50 in the bills.
        assertTrue(host.runUntil(h -> h.showing(MyBillListActivity.class) && h.shows("提现申请") && h.shows("-12.50"), 10000));
        host.current = wallet;
        host.tap(R.id.rl_withdrawals);
        // The account entered on the card screen now shows in parentheses as the one kept for next
        // time.
        assertTrue(host.runUntil(h -> h.showing(WithdrawalsActivity.class) && h.shows("(li.mama@example.com)"), 10000));

        // Reached from a kindergarten's page (LoginSchoolBriefActivity); here opened with that kindergarten.
        KindergartenModel school = new KindergartenModel();
        school.setKindergartenId(1001);
        school.setName("阳光幼儿园");
        // Built and started directly, so it is made host.current by hand.
        host.current = Robolectric.buildActivity(SafetyCertificationActivity.class,
                new Intent().putExtra("kinderModel", school)).setup().get();
        host.type(R.id.register_first_child_name, "张乐乐");
        choose(host, R.id.register_first_expendList_sex, 0);
        choose(host, R.id.register_first_expendList_relationShip, 1);
        host.tap(R.id.register_first_child_birthday_rel);
        // The dialog's custom area holds the DatePicker as its first child; months count from
        // zero, so 2018, 2, 20 shows as 2018-03-20.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) ((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.custom)).getChildAt(0))
                .updateDate(2018, 2, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(h -> h.shows("2018-03-20"), 10000));
        host.tap(R.id.register_first_home_btn_next);
        assertTrue(host.runUntil(h -> h.showing(SafetyCertificationSecondActivity.class) && h.shows("中一班"), 10000));
        // The first row of the child list is ticked before going on.
        View row = ((ListView) host.current.findViewById(R.id.baby_info_lv)).getChildAt(0);
        ((CheckBox) row.findViewById(R.id.baby_info_check)).performClick();
        host.tap(R.id.login_btn_next);
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
    }
}
