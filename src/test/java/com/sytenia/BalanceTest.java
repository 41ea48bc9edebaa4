/*
 * Checks the balance tab, tab 3, against the balance kept on the customer server: the value before
 * and after the server answers, the value when the server is down, and how in-app top-ups change
 * it. IabHelper.payNextPurchase decides whether the next top-up tap is paid, and without it the
 * purchase ends with no change.
 */
package com.sytenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.sytenia.balance.BalanceActivity;
import com.sytenia.core.CoreSettings;
import com.sytenia.host.CustomerServer;
import com.sytenia.host.Host;
import com.sytenia.ia.IabHelper;
import com.sytenia.reg.RegActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

public class BalanceTest extends AppTest {

    /**
     * Reads the balance label, which is shown with two decimals, for example 20.00.
     */
    private static String balance(Activity tab) {
        return ((TextView) tab.findViewById(R.id.balance_value)).getText().toString();
    }

    @Test
    public void balanceTabShowsTheLastKnownBalanceThenTheServersAndKeepsIt() {
        page = Host.startApp();
        // Before anyone signs in, the balance tab opens the registration form instead.
        Host.tab(page, 3);
        assertEquals(RegActivity.class.getName(), Host.next().getComponent().getClassName());

        CustomerServer.Account account = signIn("12.50");
        // The server balance changes after sign-in, so reaching 20.00 proves the tab asked the
        // server rather than showing the saved 12.50, and the new value is then saved.
        account.balance = new BigDecimal("20");
        BalanceActivity tab = Host.tab(page, 3);
        Host.until(() -> balance(tab).equals("20.00"));
        assertEquals(20f, CoreSettings.getInstance(tab).getPrevBalance(), 0.001f);

        // With the server stopped, the tab still shows the saved 20.00 and reports a connection
        // error.
        server.stop();
        BalanceActivity offline = Host.tab(page, 3);
        assertEquals("20.00", balance(offline));
        assertTrue(Host.says(Host.dialog()).contains("connection error"));
    }

    @Test
    public void unpaidTopUpEndsWithoutAPurchase() {
        CustomerServer.Account account = signIn("2");
        BalanceActivity tab = Host.tab(page, 3);
        Host.until(() -> balance(tab).equals("2.00"));
        // Resetting clears the latest dialog, so the wait below only sees dialogs raised by this
        // tap.
        ShadowDialog.reset();
        tab.findViewById(R.id.balance_topup_5).performClick();
        Host.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(new BigDecimal("2"), account.balance);
        assertEquals("2.00", balance(tab));
    }

    @Test
    public void paidTopUpIsCreditedByTheServerAndARefusedReceiptIsAnError() {
        CustomerServer.Account account = signIn("2");
        BalanceActivity tab = Host.tab(page, 3);
        Host.until(() -> balance(tab).equals("2.00"));
        // After a paid 5 top-up the balance goes from 2 to 7, both on screen and on the server.
        IabHelper.payNextPurchase();
        tab.findViewById(R.id.balance_topup_5).performClick();
        AlertDialog complete = Host.dialog();
        assertTrue(Host.says(complete).contains("Account refilling complete"));
        complete.dismiss();
        assertEquals("7.00", balance(tab));
        assertEquals(new BigDecimal("7"), account.balance);

        // Changing the password on the server makes the next receipt check fail, so the paid
        // top-up of 1 leaves the balance at 7.
        account.password = "changed";
        IabHelper.payNextPurchase();
        tab.findViewById(R.id.balance_topup_1).performClick();
        assertTrue(Host.says(Host.dialog()).contains("Balance refilling error: Wrong login or password"));
        assertEquals(new BigDecimal("7"), account.balance);
    }
}
