/*
 * Drives the driver's wallet screens against the stub server. A helper gives a driver earnings by
 * posting a boarding and returns the home screen, from which layout_2 opens the balance screen and
 * layout_5 the coin history. One test links a WeChat openid through WXEntryActivity and withdraws
 * the balance. Another checks that a withdrawal is refused, first without WeChat and then with
 * WeChat but nothing earned. The third posts a refund and checks both the remaining balance and
 * the list of records.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTest {
    /** A driver who carried a passenger, and so earned 32.00 (30 less 10 %, plus 5 thanks). */
    private DriverMainActivity earned(String phone) throws Exception {
        trip(phone, 4);
        // The passenger's phone keeps the driver's first nine digits and ends in 99, so
        // 13300000001 gives 13300000099.
        post("/stub/board", "idx_boarding", board("吴先生:1", phone.substring(0, 9) + "99")[0]);
        DriverMainActivity home = home(phone, "secret");
        // Clears the activities queued while reaching the home screen, so the next started
        // activity is the one a later click starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private MoneyActivity wallet(DriverMainActivity home) throws Exception {
        click(home, R.id.layout_2);
        MoneyActivity wallet = follow(home, MoneyActivity.class);
        settle();
        return wallet;
    }

    @Test
    public void aDriverAuthorisesWeChatAndWithdrawsTheBalance() throws Exception {
        DriverMainActivity home = earned("13300000001");
        WXAPIFactory.signIn("oWX-13300000001");
        MoneyActivity wallet = wallet(home);
        // Opening the wallet with a signed-in WeChat account starts WXEntryActivity, after which
        // the stored openid matches the signed-in one.
        follow(wallet, WXEntryActivity.class);
        assertEquals("oWX-13300000001", CarPoolDataManager.getOpenId(app));
        // The balance is split over two views, so 32.00 shows as "32." and "00".
        assertEquals("32.", text(wallet, R.id.tv_wallet));
        assertEquals("00", text(wallet, R.id.tv_wallet_decimal));
        click(wallet, R.id.btn_refund);
        settle();
        assertEquals(app.getString(R.string.cashed), ShadowToast.getTextOfLatestToast());
        // A successful withdrawal closes the wallet, and the server then holds 0.00 for this
        // driver.
        assertTrue(wallet.isFinishing());
        assertEquals("0.00", post("/proc/cash/driver/", "ltk", CarPoolDataManager.getLtk(app)).getString("cash"));
    }

    @Test
    public void withdrawingNeedsWeChatAndABalanceOfOne() throws Exception {
        newDriver("13300000002", "secret");
        DriverMainActivity home = home("13300000002", "secret");
        shadowOf(home).clearNextStartedActivities();
        MoneyActivity wallet = wallet(home);
        // With no WeChat account linked, the tap is refused with the refund_wechat dialog.
        click(wallet, R.id.btn_refund);
        waitForDialog(R.string.refund_wechat);
        shownDialog().dismiss();
        WXAPIFactory.signIn("oWX-13300000002");
        // Reopening the wallet after sign-in starts WXEntryActivity, but this new driver has
        // earned nothing, so the next tap is refused with refund_0.
        wallet = wallet(home);
        follow(wallet, WXEntryActivity.class);
        click(wallet, R.id.btn_refund);
        waitForDialog(R.string.refund_0);
    }

    @Test
    public void theCoinHistoryListsEachRecord() throws Exception {
        DriverMainActivity home = earned("13300000003");
        // Posts a refund of 11.95 straight to the server, leaving 32.00 - 11.95 = 20.05, which
        // shows below as "20." and "05".
        post("/proc/cash/driver/refund.php", "ltk", CarPoolDataManager.getLtk(app), "refund", "11.95", "openid", "oWX", "re_user_name", "");
        click(home, R.id.layout_5);
        Money2Activity coins = follow(home, Money2Activity.class);
        settle();
        assertEquals("20.", text(coins, R.id.tv_wallet));
        assertEquals("05", text(coins, R.id.tv_wallet_decimal));
        ListView list = (ListView) coins.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The refund, posted last, is row 0 and the fare is row 1.
        android.view.View refund = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.money_type_refund), ((TextView) refund.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("-11.95RMB", ((TextView) refund.findViewById(R.id.tv_rmb)).getText().toString());
        android.view.View fare = list.getAdapter().getView(1, null, list);
        assertEquals(app.getString(R.string.money_type_call_money), ((TextView) fare.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("32.00RMB", ((TextView) fare.findViewById(R.id.tv_rmb)).getText().toString());
        assertEquals(10, ((TextView) fare.findViewById(R.id.tv_date)).getText().length());
    }
}
