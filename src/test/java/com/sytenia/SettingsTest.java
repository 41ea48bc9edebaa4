/*
 * Drives the settings screen of a signed-in app. open() signs in, takes tab 4 as the
 * SettingsActivity and taps an item of the main list on flipper child 5, which must then show the
 * child with the same index. The helpers act on the phone number list at child 0 through dialogs
 * that Host fetches, answers and presses. The tests check rows, CoreSettings and the
 * CustomerServer.Account that open() returns.
 */
package com.sytenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sytenia.core.CoreSettings;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.host.CustomerServer;
import com.sytenia.host.Host;
import com.sytenia.reg.RegActivity;
import com.sytenia.request.CallsHistoryRequest;
import com.sytenia.setting.SettingViewAbout;
import com.sytenia.setting.SettingsActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsTest extends AppTest {

    /**
     * Both are set by open(), and JUnit builds a new instance for each test, so every helper below
     * needs open() earlier in the same test.
     */
    private SettingsActivity settings;
    private ViewFlipper flipper;

    /** Signs in, opens the settings tab and taps the main list's item. */
    private CustomerServer.Account open(int item) {
        CustomerServer.Account account = signIn("5");
        settings = Host.tab(page, 4);
        flipper = settings.findViewById(R.id.flipper);
        ((ListView) flipper.getChildAt(5).findViewById(android.R.id.list)).performItemClick(null, item, item);
        assertEquals(item, flipper.getDisplayedChild());
        return account;
    }

    private ListView numbers() {
        return flipper.getChildAt(0).findViewById(android.R.id.list);
    }

    private String row(int position) {
        // A fresh row is built with a null convertView, so it reflects the adapter's current data.
        // A visible compound_text2 marks the number confirmed, giving for example "+447700900789
        // confirmed".
        View item = numbers().getAdapter().getView(position, null, numbers());
        boolean confirmed = item.findViewById(R.id.compound_text2).getVisibility() == View.VISIBLE;
        return ((TextView) item.findViewById(R.id.compound_text)).getText() + (confirmed ? " confirmed" : "");
    }

    private void addNumber(String number) {
        flipper.findViewById(R.id.button_add_number).performClick();
        // Any dialog the entry brings up next, such as a format message or a +1 suggestion, is
        // left for the caller to read or press.
        Host.answer(Host.dialog(), number);
    }

    private void longPress(int position) {
        // The listener is called directly, with a null view and the position as id. Pressing
        // positive on the dialog it opens removes the row, or for the current phone number brings
        // a refusal dialog instead.
        numbers().getOnItemLongClickListener().onItemLongClick(numbers(), null, position, position);
        Host.press(Host.dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private void confirmCurrent() {
        View confirm = flipper.findViewById(R.id.button_confirm_number);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        Host.press(Host.dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void phoneNumbersAreChosenAddedRemovedAndConfirmedWithACode() {
        CustomerServer.Account account = open(0);
        assertEquals(1, numbers().getAdapter().getCount());
        // The account starts with one number that is already confirmed, so the confirm button is
        // hidden.
        assertEquals("+447700900789 confirmed", row(0));
        assertEquals(View.INVISIBLE, flipper.findViewById(R.id.button_confirm_number).getVisibility());

        addNumber("+447700900111");
        // A new number goes to the end and becomes the checked row, which is the row
        // confirmCurrent() acts on.
        assertEquals("+447700900111", row(1));
        assertEquals(1, numbers().getCheckedItemPosition());
        confirmCurrent();
        // The code dialog is answered with the account's pending code. The row changes later, so
        // Host.until waits for it.
        Host.answer(Host.dialog(), account.pendingCode);
        Host.until(() -> row(1).endsWith("confirmed"));
        assertTrue(account.confirmed.contains("+447700900111"));
        assertEquals(View.INVISIBLE, flipper.findViewById(R.id.button_confirm_number).getVisibility());

        numbers().performItemClick(null, 0, 0);
        assertEquals("+447700900789", CoreSettings.getInstance(settings).getPhone());
        // The current number can't be removed, while row 1 can. Removing row 1 leaves the current
        // phone as it was.
        longPress(0);
        assertSays(settings.getString(R.string.you_can_t_delete_current_phone_number), Host.dialog());
        longPress(1);
        assertEquals(1, numbers().getAdapter().getCount());
        assertEquals("+447700900789", CoreSettings.getInstance(settings).getPhone());
    }

    @Test
    public void addedNumbersAreCheckedAndTheServersConfirmationAnswersAreFollowed() {
        CustomerServer.Account account = open(0);
        // A space in the number brings up the format example, "+4477" is too short and the last
        // number is too long. None of them adds a row, as the count of 3 below shows.
        addNumber("+44 7700");
        assertSays("Example for USA", Host.dialog());
        addNumber("+4477");
        assertSays("minimum 8 digits", Host.dialog());
        addNumber("+38077009001234567890");
        assertSays("maximum 20 digits", Host.dialog());
        // A number without a plus brings a dialog suggesting it with +1. Positive stores the
        // suggested form and negative the typed one, so rows 1 and 2 differ.
        addNumber("2025550123");
        AlertDialog suggestion = Host.dialog();
        assertTrue(Host.says(suggestion).contains("+12025550123"));
        Host.press(suggestion, AlertDialog.BUTTON_POSITIVE);
        addNumber("2025550124");
        Host.press(Host.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, numbers().getAdapter().getCount());
        assertEquals("+12025550123", row(1));
        assertEquals("2025550124", row(2));

        numbers().performItemClick(null, 1, 1);
        confirmCurrent();
        // An empty code is refused with the correct-code prompt, and "00000" is refused with the
        // wrong-code message. Either way the row stays unconfirmed.
        Host.answer(Host.dialog(), "");
        assertSays(settings.getString(R.string.please_enter_correct_code), Host.dialog());
        confirmCurrent();
        Host.answer(Host.dialog(), "00000");
        assertSays("Wrong confirmation code", Host.dialog());
        assertEquals("+12025550123", row(1));

        // Once the account counts the number as confirmed, confirming it again marks the row
        // confirmed without any code being typed.
        account.confirmed.add("+12025550123");
        confirmCurrent();
        Host.until(() -> row(1).endsWith("confirmed"));
    }

    @Test
    public void callRatesAreAskedForATypedNumberByTheCallingMethod() {
        open(1);
        ((EditText) flipper.findViewById(R.id.edit_put_number_or_select_from_list)).setText("+33612345678");
        flipper.findViewById(R.id.button_search_direction).performClick();
        assertSays("France +33 (callback): Cost: 0.03/min", Host.dialog());
        CoreSettings.getInstance(settings).setMethodIndex(DialerActivity.INIT_SIP);
        flipper.findViewById(R.id.button_search_direction).performClick();
        assertSays("France +33 (VoIP): Cost: 0.03/min", Host.dialog());
    }

    @Test
    public void callLogOnTheServerIsPostedToTheWebView() {
        CustomerServer.Account account = open(2);
        WebView web = flipper.findViewById(R.id.web_calls);
        assertEquals(View.INVISIBLE, web.getVisibility());
        Host.until(() -> web.getVisibility() == View.VISIBLE);
        // A fresh request is built only to read its post body, which carries the account's login
        // and password.
        String posted = new String(new CallsHistoryRequest(settings, settings, new Handler()).getPostData());
        assertTrue(posted, posted.contains("pr_login=" + account.login + "&pr_password=" + account.password + "&"));
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        assertTrue(posted, posted.contains("&tostatsmonth_sday=" + month + "&") && posted.endsWith("&choose_calltype=-1"));
        // The body is form-encoded. In "pa&ss w+rd" the & becomes %26, the space becomes + and the
        // + becomes %2B, giving "pa%26ss+w%2Brd".
        CoreSettings.getInstance(settings).saveParam("pr_password", "pa&ss w+rd");
        posted = new String(new CallsHistoryRequest(settings, settings, new Handler()).getPostData());
        assertTrue(posted, posted.contains("&pr_password=pa%26ss+w%2Brd&"));
    }

    @Test
    public void callingMethodIsChosenAndTheDialPadFollows() {
        open(3);
        ListView methods = flipper.getChildAt(3).findViewById(android.R.id.list);
        // There are four methods, with item 0 checked at first. Item 3 maps to INIT_SIP, and the
        // dialer then shows the VoIP icon.
        assertEquals(4, methods.getAdapter().getCount());
        assertEquals(0, methods.getCheckedItemPosition());
        methods.performItemClick(methods.getAdapter().getView(3, null, methods), 3, 3);
        assertEquals(3, methods.getCheckedItemPosition());
        assertEquals(DialerActivity.INIT_SIP, CoreSettings.getInstance(settings).getMethodIndex());
        DialerActivity dialer = Host.tab(page, 0);
        DialerTest.dial(dialer, "1");
        assertEquals(R.drawable.sip_ic_voip, shadowOf(((android.widget.ImageView) dialer.findViewById(R.id.dialer_method_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutMailsUsAndTheBackKeyReturnsToTheMainList() {
        open(0);
        // Back is consumed on a sub page and returns to the main list at child 5. The about button
        // opens child 4.
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(5, flipper.getDisplayedChild());
        flipper.findViewById(R.id.about_button).performClick();
        assertEquals(4, flipper.getDisplayedChild());
        flipper.findViewById(R.id.email_us).performClick();
        // Mail goes out as a chooser wrapping the mail intent, whose first address is
        // SettingViewAbout.EMAIL.
        Intent chooser = Host.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SettingViewAbout.EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(5, flipper.getDisplayedChild());
    }

    @Test
    public void pagesOpenOnlyForARegisteredAccount() {
        page = Host.startApp();
        SettingsActivity unregistered = Host.tab(page, 4);
        // Takes off the intent queued when the tab opened, so the intent checked last is the one
        // the tap started.
        Host.next();
        ViewFlipper pages = unregistered.findViewById(R.id.flipper);
        ((ListView) pages.getChildAt(5).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        assertEquals(5, pages.getDisplayedChild());
        assertEquals(RegActivity.class.getName(), Host.next().getComponent().getClassName());
    }
}
