/*
 * Checks start-up. Host.startApp yields the PageActivity once the splash has stored the contact
 * list, with five tabs for the dialer, contacts, history, balance and settings, and a dialer with
 * no account starts RegActivity. The test then replays the contacts permission answer, denied and
 * then granted, on a fresh SplashActivity. It also checks Title against a TitleController that
 * counts its callbacks.
 */
package com.sytenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sytenia.application.Facade;
import com.sytenia.balance.BalanceActivity;
import com.sytenia.contact.ContactActivity;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.history.HistoryActivity;
import com.sytenia.host.Host;
import com.sytenia.model.Storage;
import com.sytenia.reg.RegActivity;
import com.sytenia.setting.SettingsActivity;
import com.sytenia.splash.SplashActivity;
import com.sytenia.tab.PageActivity;
import com.sytenia.title.Title;
import com.sytenia.title.TitleController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.content.ContextWrapper;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void splashLoadsContactsThenTheFiveTabsOpenOnTheDialPadAndAskForAnAccount() {
        PageActivity page = Host.startApp();
        assertEquals(2, Facade.getInstance(page).getStorage()
                .getObject(ContactModel.STORAGE_KEY_CONTACT_LIST, List.class).size());
        Class<?>[] tabs = {DialerActivity.class, ContactActivity.class, HistoryActivity.class,
                BalanceActivity.class, SettingsActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            // Each tab's tag is its index as a string, and the spec's content intent names the
            // activity class.
            Intent content = shadowOf(shadowOf(page.getTabHost()).getSpecByTag(String.valueOf(i))).getContentAsIntent();
            assertEquals(tabs[i].getName(), content.getComponent().getClassName());
        }
        assertEquals(0, page.getTabHost().getCurrentTab());
        Host.tab(page, 0);
        // With no account, showing the dialer starts RegActivity.
        assertEquals(RegActivity.class.getName(), Host.next().getComponent().getClassName());

        // the answer to the contacts permission resumes the splash, which opens the tabs once and asks no more
        int[][] answers = {{PackageManager.PERMISSION_DENIED}, {PackageManager.PERMISSION_GRANTED}};
        for (int[] answer : answers) {
            Storage storage = Facade.getInstance(page).getStorage();
            // Each round removes the stored list and denies the permission, so the new splash has
            // to ask again.
            storage.remove(ContactModel.STORAGE_KEY_CONTACT_LIST);
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.next().getAction());
            // The splash is paused before the answer and resumed after it. The grant is set only
            // in the granted round, so the permission state matches the answer.
            splash.pause();
            if (answer[0] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            }
            splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answer);
            splash.resume();
            // Getting the same request object back shows that the resume did not ask a second
            // time.
            assertSame(asked, shadowOf(splash.get()).getLastRequestedPermission());
            // The list is stored in both rounds, the denial included, and exactly one PageActivity
            // start follows with nothing after it.
            Host.until(() -> storage.containsKey(ContactModel.STORAGE_KEY_CONTACT_LIST));
            Host.idleFor(1500);
            assertEquals(PageActivity.class.getName(), Host.next().getComponent().getClassName());
            assertNull(Host.next());
        }
    }

    /**
     * Wraps the application so a Title can be built from it, and counts each title callback it
     * receives.
     */
    static class TitleHost extends ContextWrapper implements TitleController {
        int back;
        int button;

        TitleHost() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onTitleButton() {
            button++;
        }

        @Override
        public void onTitleBack() {
            back++;
        }
    }

    @Test
    public void titleShowsTheGivenPartsHidesTheEmptyOnesAndForwardsTaps() {
        TitleHost host = new TitleHost();
        Title title = new Title(host);
        // A null button text hides the button, and tapping back reaches onTitleBack.
        title.set("Back", "Calls", null);
        assertEquals("Back", ((TextView) title.findViewById(R.id.title_back)).getText().toString());
        assertEquals("Calls", ((TextView) title.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, title.findViewById(R.id.title_button).getVisibility());
        title.findViewById(R.id.title_back).performClick();
        assertEquals(1, host.back);

        title = new Title(host);
        // An empty back text hides back as well. The button tap reaches only onTitleButton, so
        // back stays at 1.
        title.set("", "Calls", "Edit");
        assertEquals(View.GONE, title.findViewById(R.id.title_back).getVisibility());
        title.findViewById(R.id.title_button).performClick();
        assertEquals(1, host.button);
        assertEquals(1, host.back);
        // The colour is applied to the view with the given id.
        title.setTextColor(R.id.title_text, Color.RED);
        assertEquals(Color.RED, ((TextView) title.findViewById(R.id.title_text)).getCurrentTextColor());
    }
}
