package com.sytenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import com.sytenia.host.ContactsProvider;
import com.sytenia.host.CustomerServer;
import com.sytenia.host.Host;
import com.sytenia.reg.RegActivity;
import com.sytenia.tab.PageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app from its start against a fresh customer server stand-in and two contacts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A new server per test, stopped in stopHost so ports and state do not leak between tests.
     */
    protected CustomerServer server;

    @Before
    public void startHost() throws Exception {
        server = CustomerServer.start();
        // Cleared first, so every test sees exactly these two contacts.
        ContactsProvider.clear();
        ContactsProvider.add(1, "Alice", "Martin", "+447700900456");
        ContactsProvider.add(2, "Bob", "Durand", "+33612345678");
    }

    /**
     * Tab indexes: 0 dial pad, 1 contacts, 2 call log, 3 balance, 4 settings.
     */
    protected PageActivity page;

    /** Starts the app; the dial pad tab opens the registration form, which is returned. */
    protected RegActivity openRegistration() {
        page = Host.startApp();
        Host.tab(page, 0);
        // Without an account the dial pad starts the registration form; Host.next returns that
        // intent.
        return Host.start(Host.next());
    }

    /** Opens an account on the server and logs in with it through the registration form. */
    protected CustomerServer.Account signIn(String balance) {
        CustomerServer.Account account = server.addAccount("user@example.com", "+447700900789", balance);
        RegActivity reg = openRegistration();
        reg.findViewById(R.id.RegButtonIHave).performClick();
        Host.answer(Host.dialog(), account.login, account.password);
        // Closes the "restored" dialog so the next dialog a test reads is its own.
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return account;
    }

    /** Checks what a dialog says, then closes it. */
    protected static void assertSays(String expected, AlertDialog dialog) {
        // The actual dialog text is the failure message, so a mismatch shows what was said.
        assertTrue(Host.says(dialog), Host.says(dialog).contains(expected));
        dialog.dismiss();
    }

    /** The app is updated: its version code grows. */
    protected static void updateApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Helpers opened after this see version code 2. The callers then check that stored rows
        // survive.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
    }

    @After
    public void stopHost() {
        server.stop();
    }
}
