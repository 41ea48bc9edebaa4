/*
 * Drives the registration form with Robolectric against the customer server that AppTest starts
 * fresh for each test, and checks both what each dialog says and what CoreSettings stores. Each
 * test opens the form with openRegistration, types into its fields or taps its buttons, and then
 * reads the newest dialog through Host.dialog. assertSays checks a dialog and also dismisses it,
 * so the next Host.dialog call sees the dialog that follows. Accounts come either from the form
 * itself or from server.addAccount ahead of time, and the server's record is compared with the
 * login, password and pay card id the app saved.
 */
package com.sytenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.sytenia.core.CoreSettings;
import com.sytenia.host.CustomerServer;
import com.sytenia.host.Host;
import com.sytenia.reg.RegActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;

public class AccountTest extends AppTest {

    /**
     * Fills both fields and taps the new-account button in one step, so each call is one
     * submission. The form stays open between calls, which lets one test submit several times on
     * the same RegActivity.
     */
    private static void fill(RegActivity reg, String phone, String email) {
        ((EditText) reg.findViewById(R.id.RegInputPhone)).setText(phone);
        ((EditText) reg.findViewById(R.id.RegInputEmail)).setText(email);
        reg.findViewById(R.id.RegButtonNew).performClick();
    }

    @Test
    public void newAccountIsCreatedSavedAndRegistered() {
        RegActivity reg = openRegistration();
        fill(reg, "+447700900123", "new.user@example.com");
        AlertDialog created = Host.dialog();
        // Only the second line of the congratulation resource, index 1 after splitting on
        // newlines, has to appear in the dialog.
        assertSays(reg.getString(R.string.congratulations_ncallbacker_account_created).split("\n")[1], created);
        CoreSettings core = CoreSettings.getInstance(reg);
        // The server's account is looked up by the login the app saved, which ties what the form
        // stored to what the server created.
        CustomerServer.Account account = server.account(core.getSavedLogin());
        assertEquals("+447700900123", account.phone);
        assertEquals(account.password, core.getSavedPassword());
        assertEquals(account.payCardId, core.getPayId());
        assertTrue(core.isRegistered());
        assertEquals("+447700900123", core.getPhone());
    }

    @Test
    public void registrationChecksItsInputsAndShowsTheServersRefusal() {
        RegActivity reg = openRegistration();
        fill(reg, "+447700900123", "not-an-email");
        // The answer to a malformed address has to contain only the first line of the email-format
        // message.
        assertSays(reg.getString(R.string.enter_your_email_n_must_match_email_structure_nexample_name_domain_com).split("\n")[0], Host.dialog());
        // A number with spaces brings the dialog that shows the +12345678901 format. Next, +447700
        // carries only six digits and gets the minimum message, and the long +380 number gets the
        // maximum message.
        fill(reg, "+44 7700 900123", "a@example.com");
        assertSays("+12345678901", Host.dialog());
        fill(reg, "+447700", "a@example.com");
        assertSays("minimum 8 digits", Host.dialog());
        fill(reg, "+38077009001234567890", "a@example.com");
        assertSays("maximum 20 digits", Host.dialog());

        // A number without a leading plus brings a dialog suggesting +12025550123. The positive
        // button accepts the suggestion, so the account is stored with that phone, and the dialog
        // after it is closed unchecked.
        fill(reg, "2025550123", "a@example.com");
        AlertDialog suggestion = Host.dialog();
        assertTrue(Host.says(suggestion).contains("+12025550123"));
        suggestion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.dialog().dismiss();
        assertEquals("+12025550123", server.account(CoreSettings.getInstance(reg).getSavedLogin()).phone);

        // The negative button instead keeps the number exactly as typed, 2025550124, without the
        // added country code.
        fill(reg, "2025550124", "b@example.com");
        Host.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.dialog().dismiss();
        assertEquals("2025550124", server.account(CoreSettings.getInstance(reg).getSavedLogin()).phone);

        fill(reg, "+447700900555", "a@example.com");
        assertSays("This e-mail is already registered", Host.dialog());
        assertFalse(CoreSettings.getInstance(reg).isRegistered());
    }

    @Test
    public void laterClosesTheFormUntilTheTabsAreDestroyed() {
        RegActivity reg = openRegistration();
        // Later finishes the form.
        reg.findViewById(R.id.RegButtonLater).performClick();
        assertTrue(reg.isFinishing());
        // While the same tab host is alive, opening tab 4 starts nothing.
        Host.tab(page, 4);
        assertNull(Host.next());
        // performDestroy is called on the tab host by reflection; after that, opening tab 3 starts
        // RegActivity again.
        ReflectionHelpers.callInstanceMethod(Activity.class, page, "performDestroy");
        Host.tab(page, 3);
        assertEquals(RegActivity.class.getName(), Host.next().getComponent().getClassName());
    }

    @Test
    public void existingAccountIsRestoredWithItsPhoneAndBalance() {
        // The account exists on the server before the app starts, with balance 12.50, so only the
        // I-have path can reach it.
        CustomerServer.Account account = server.addAccount("old@example.com", "+447700900777", "12.50");
        RegActivity reg = openRegistration();
        reg.findViewById(R.id.RegButtonIHave).performClick();
        AlertDialog logIn = Host.dialog();
        // The password field of the login dialog has to mask its text.
        EditText password = shadowOf(logIn).getView().findViewById(R.id.edit2);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // An empty password gets the enter-login-and-password message and the wrong password 0000
        // gets the server's refusal. The button is tapped again before each attempt so that a
        // fresh login dialog opens.
        Host.answer(logIn, account.login, "");
        assertSays(reg.getString(R.string.enter_your_login_and_password), Host.dialog());
        reg.findViewById(R.id.RegButtonIHave).performClick();
        Host.answer(Host.dialog(), account.login, "0000");
        assertSays("Wrong login or password", Host.dialog());
        reg.findViewById(R.id.RegButtonIHave).performClick();
        Host.answer(Host.dialog(), account.login, account.password);
        assertSays("has been restored", Host.dialog());
        CoreSettings core = CoreSettings.getInstance(reg);
        assertTrue(core.isRegistered());
        assertEquals("+447700900777", core.getPhone());
        // Restoring marks the account's phone as confirmed in the map keyed by number, and the
        // balance 12.50 is kept as prevBalance 12.5, within 0.001.
        assertTrue(core.getPhoneConfirmed().get("+447700900777"));
        assertEquals(12.5f, core.getPrevBalance(), 0.001f);
    }

    @Test
    public void forgottenPasswordAsksForAnEmailAndShowsTheServersAnswer() {
        server.addAccount("old@example.com", "+447700900777", "0");
        RegActivity reg = openRegistration();
        reg.findViewById(R.id.RegButtonIForgot).performClick();
        Host.answer(Host.dialog(), "old-at-example");
        assertSays("name@domain.com", Host.dialog());
        reg.findViewById(R.id.RegButtonIForgot).performClick();
        Host.answer(Host.dialog(), "old@example.com");
        assertSays("have been sent to old@example.com", Host.dialog());
    }
}
