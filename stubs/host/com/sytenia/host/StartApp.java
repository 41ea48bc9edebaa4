package com.sytenia.host;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.R;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.reg.RegActivity;
import com.sytenia.tab.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: runs the app under Robolectric as a device would (README: mvn test -Dtest=StartApp),
 * with the customer server stand-in and a few contacts, and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CustomerServer server = CustomerServer.start();
        ContactsProvider.clear();
        ContactsProvider.add(1, "Alice", "Martin", "+447700900456");
        ContactsProvider.add(2, "Bob", "Durand", "+33612345678", "+33198765432");
        PageActivity page = Host.startApp();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            TextView label = shadowOf(shadowOf(page.getTabHost()).getSpecByTag(String.valueOf(i)))
                    .getIndicatorAsView().findViewById(R.id.tabsText);
            tabs.append(i == 0 ? "" : ", ").append(label.getText());
        }
        System.out.println("Splash done, PageActivity with the tabs: " + tabs);
        DialerActivity dialer = Host.tab(page, 0);
        System.out.println("The current tab, the dial pad (" + page.getTabHost().getCurrentTab() + "):");
        System.out.println(Host.describe(dialer.getWindow().getDecorView()));
        RegActivity reg = Host.start(Host.next());
        System.out.println("No account yet, the registration form opens:");
        System.out.println(Host.describe(reg.getWindow().getDecorView()));
        ((EditText) reg.findViewById(R.id.RegInputPhone)).setText("+447700900123");
        ((EditText) reg.findViewById(R.id.RegInputEmail)).setText("new.user@example.com");
        reg.findViewById(R.id.RegButtonNew).performClick();
        System.out.println("Register pressed, the server (" + server.url() + ") answers: " + Host.says(Host.dialog()));
        server.stop();
    }
}
