/*
 * Drives the store payment flow through Robolectric screens against the JobTestBase server. A
 * store page opens the amount page, which computes the payable sum and opens the payment screen.
 * The payment screen checks the payment password and settles the bill from the wallet balance.
 * Each test logs in, then asserts on shown texts, toasts, dialogs and started activities; several
 * read the server back through me(...) to confirm the balance or the order list. Asynchronous
 * answers are awaited rather than assumed, and one test takes the server down between two requests
 * to reach a failure branch.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay a store with the wallet balance and the payment password. */
public class PayStoreTest extends JobTestBase {

    @Test
    public void storePagePayPageBalanceAndPassword_paysAndServerHoldsTheOrder() throws Exception {
        loggedIn();
        HomeStoreActivity store = openStore("1001", "老街徽菜馆");
        // The pay tap starts the amount page only after an answer, so started() waits for the
        // intent before taking it.
        click(store, R.id.storehome_pay);
        PayPageActivity page = started(store, PayPageActivity.class);
        // 500.00 is the wallet balance the page loads, and the line below checks the store's 8.5
        // discount label.
        waitText(page, "500.00");
        assertTrue(texts(page.getWindow().getDecorView()).contains("已享8.5折"));
        type(page, R.id.paypage_editmoney, "100");
        click(page, R.id.paypage_nodiscount);
        // The no-discount dialog takes the part of the bill the discount must not touch; here 20
        // of the 100.
        Dialog nodis = ShadowDialog.getLatestDialog();
        ((EditText) nodis.findViewById(R.id.editText)).setText("20");
        findText(nodis.getWindow().getDecorView(), "确定").performClick();
        // Only the discountable part is reduced: 80 × 0.85 = 68, and adding the 20 at full price
        // gives 88.00.
        assertEquals("88.00", text(page, R.id.paypage_actualmoney));   // (100-20)*8.5/10+20
        click(page, R.id.paypage_pay);

        // The payment screen carries the amount page's total and discount rate forward unchanged.
        PayMentActivity pay = next(page, PayMentActivity.class);
        assertEquals("88.00", text(pay, R.id.paypage_paytotal));
        assertEquals("8.5", text(pay, R.id.paypage_discount));
        click(pay, R.id.paypage_pay);
        // password() also asserts that the password popup has closed once the looper ran the
        // submit.
        password("123456");
        // waitUntil polls because the success dialog appears only after the server answers.
        waitUntil(() -> dialogShows("支付成功"));
        Dialog success = ShadowDialog.getLatestDialog();
        String shown = texts(success.getWindow().getDecorView());
        // The dialog must show the store name, its category and the paid sum with the currency
        // sign.
        assertTrue(shown, shown.contains("老街徽菜馆") && shown.contains("中餐") && shown.contains("￥88.00"));

        // The server's momney field must read 500.00 - 88.00 = 412.00 after the payment.
        assertEquals("412.00", me("cash/my_cash").getJSONObject("data").getString("momney"));
        Activity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        // The new order makes four and is listed right after the count line, and no order carries
        // the unpaid marker.
        waitText(orders, "共有4条订单");
        shown = texts(orders.getWindow().getDecorView());
        assertTrue(shown, shown.contains("共有4条订单\n老街徽菜馆\n") && !shown.contains("支付未成功"));

        // 88.00 earns a red packet: "去抢红包" opens the red-packet list and closes the screen.
        findText(success.getWindow().getDecorView(), "去抢红包").performClick();
        assertEquals(RedListActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wrongPassword_showsItsDialog_retryAndForgot() throws Exception {
        loggedIn();
        // payment() is given a store id, the bill and the balance; here 50.00 against 500.
        PayMentActivity pay = payment("1001", "50.00", 500f);
        click(pay, R.id.paypage_pay);
        password("000000");
        waitUntil(() -> dialogShows("支付密码错误"));
        // 重新输入 reopens password entry, so a second wrong password must raise the same error dialog
        // again.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新输入").performClick();
        password("111111");
        waitUntil(() -> dialogShows("支付密码错误"));
        // 忘记密码 must start the screen for recovering the payment password.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "忘记密码").performClick();
        assertEquals(FindPaymentPassAccountActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // Two refused attempts leave the balance untouched at 500.00.
        assertEquals("500.00", me("cash/my_cash").getJSONObject("data").getString("momney"));
    }

    @Test
    public void noPaymentPasswordYet_opensSetPaymentPassword() throws Exception {
        // A second seed account that has no payment password, so paying by balance cannot ask for
        // one.
        loggedIn("13800000002");
        PayMentActivity pay = payment("1003", "20.00", 50f);
        click(pay, R.id.paypage_pay);
        // After the toast, the screen sends the user on to set a password.
        waitToast("使用余额支付，请先设定支付密码");
        assertEquals(SetPaymentPasswordActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payPageAndPaymentChecks() throws Exception {
        loggedIn();
        PayPageActivity page = Robolectric.buildActivity(PayPageActivity.class, new Intent()
                .putExtra("discount", "10.0").putExtra("did", "1003").putExtra("name", "黄山烧饼铺")).setup().get();
        waitText(page, "500.00");
        // A discount of 10.0 means no reduction, and the page labels it 不打折.
        assertTrue(texts(page.getWindow().getDecorView()).contains("不打折"));
        // The no-discount dialog needs a total first, so with the total empty the tap only toasts.
        click(page, R.id.paypage_nodiscount);
        waitToast("请输入消费总额！");
        EditText total = (EditText) page.findViewById(R.id.paypage_editmoney);
        // Each case is {start, appended character, expected}: the filter takes back a seventh
        // integer digit (123456 + 7) and a third decimal (29.99 + 9).
        for (String[] typed : new String[][] {{"123456", "7", "123456"}, {"29.99", "9", "29.99"}}) {
            total.setText(typed[0]);
            total.setSelection(total.length());
            total.append(typed[1]);     // a seventh integer digit or a third decimal is taken back
            assertEquals(typed[2], total.getText().toString());
        }
        type(page, R.id.paypage_editmoney, "30");
        // At 10.0 the payable sum equals the total, so 30 is shown as 30.00.
        assertEquals("30.00", text(page, R.id.paypage_actualmoney));
        click(page, R.id.paypage_nodiscount);
        Dialog nodis = ShadowDialog.getLatestDialog();
        ((EditText) nodis.findViewById(R.id.editText)).setText("31");
        findText(nodis.getWindow().getDecorView(), "确定").performClick();
        // 31 exceeds the 30 total, so the dialog toasts and stays open for correction.
        waitToast("不打折金额不能大于总金额！");
        assertTrue(nodis.isShowing());
        type(page, R.id.paypage_editmoney, "0");
        // A zero total disables the pay button.
        assertFalse(page.findViewById(R.id.paypage_pay).isEnabled());

        // Balance below the amount: balance alone is refused; nothing chosen asks for a method.
        PayMentActivity pay = payment("1003", "600.00", 500f);
        click(pay, R.id.paypage_pay);
        waitToast("余额不足!");
        // Unticking the balance leaves no method chosen, which the next pay tap reports.
        click(pay, R.id.paypage_balancepay);
        click(pay, R.id.paypage_pay);
        waitToast("请选择支付方式");
    }

    @Test
    public void payPageLeadingDigitDeleted_keepsTheRest() throws Exception {
        loggedIn();
        PayPageActivity page = Robolectric.buildActivity(PayPageActivity.class, new Intent()
                .putExtra("discount", "10.0").putExtra("did", "1003").putExtra("name", "黄山烧饼铺")).setup().get();
        EditText total = (EditText) page.findViewById(R.id.paypage_editmoney);
        total.setText("1.5");
        total.setSelection(1);
        total.getText().delete(0, 1);
        // Deleting the 1 of 1.5 leaves .5, which the field keeps and the page reads as 0.5, shown
        // as 0.50 at no discount.
        assertEquals(".5", total.getText().toString());
        assertEquals("0.50", text(page, R.id.paypage_actualmoney));
    }

    @Test
    public void balancePaid_redPacketReleaseFailureToasts() throws Exception {
        loggedIn();
        PayMentActivity pay = payment("1001", "88.00", 500f);
        click(pay, R.id.paypage_pay);
        // The looper is run by hand below, not through password(), so that the moment the server
        // answers can be held.
        typePassword("123456");
        // The queued submit runs while this test holds the server object's lock, so the request is
        // issued before the answer can land.
        synchronized (server) {     // the payment waits for the server
            ShadowLooper.idleMainLooper();
        }
        // Busy-waits up to 15 s for the main looper to stop being idle, which signals the queued
        // answer; past the deadline the test fails with no answer.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {     // until its answer is queued
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // The server must go down after the payment is answered and before the follow-up request;
        // otherwise the payment itself would fail.
        serverDown();               // the red packet's release that follows fails
        waitUntil(() -> dialogShows("支付成功"));
        waitToast("当前网络状态异常或服务器异常");
        // With the server still down, the next pay tap's password-status query fails too.
        ShadowToast.reset();
        click(pay, R.id.paypage_pay);
        waitToast("当前网络状态异常或服务器异常");
        // After the failed query the pay button is enabled again, so the user can retry.
        assertTrue(pay.findViewById(R.id.paypage_pay).isEnabled());
    }

    /**
     * Peeks, which leaves the intent queued, until an asynchronous start shows up, then lets
     * next() take it.
     */
    private <T extends Activity> T started(final Activity from, Class<T> cls) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    /** Types the password into the popup once the server has asked for it. */
    private void password(final String pass) throws Exception {
        // typePassword returns the popup it typed into; running the looper delivers the submit,
        // after which the popup must be closed.
        PopupWindow popup = typePassword(pass);
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
    }
}
