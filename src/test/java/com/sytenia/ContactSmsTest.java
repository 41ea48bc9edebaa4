/*
 * Exercises the contacts tab, the contact card (ManActivity), the SMS screens and SmsProvider
 * against the two contacts AppTest adds: Alice Martin +447700900456 and Bob Durand +33612345678.
 * Picking a number goes through a chain of activities. A screen starts ContactActivity, a tap on a
 * contact starts ManActivity, and a tap on a phone finishes the card. Host.returnResult then hands
 * each result back down the chain. SMS rows go in either through the app's send button or straight
 * into SmsProvider by addSms, and are read back through the provider's SMS and dialogs URIs, the
 * adapters and SmsDbHelper.
 */
package com.sytenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sytenia.contact.ContactActivity;
import com.sytenia.contact.concrete.ManActivity;
import com.sytenia.core.CoreSettings;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.host.CustomerServer;
import com.sytenia.host.Host;
import com.sytenia.setting.SettingsActivity;
import com.sytenia.sms.SmsAdaptor;
import com.sytenia.sms.SmsDbHelper;
import com.sytenia.sms.SmsDialogsListActivity;
import com.sytenia.sms.SmsMessagesActivity;
import com.sytenia.sms.SmsProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.math.BigDecimal;

public class ContactSmsTest extends AppTest {

    /**
     * The list is the first child of the content frame, so it is found by position rather than by
     * id.
     */
    private static ListView contactList(ContactActivity contacts) {
        return (ListView) ((ViewGroup) contacts.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps a contact, then the phone at the given row of its card; returns the card. */
    private static ManActivity pick(ContactActivity contacts, int contact, int phone) {
        // The position is passed as the id as well, and no row view is given.
        contactList(contacts).performItemClick(null, contact, contact);
        // The started intent is kept so that the card's result can be delivered for that same
        // request.
        Intent started = Host.next();
        ManActivity man = Host.start(started);
        ((ListView) man.findViewById(android.R.id.list)).performItemClick(null, phone, phone);
        // Delivers the card's result to the contacts screen, which in turn acts on the picked
        // phone.
        Host.returnResult(contacts, started, man);
        return man;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsTabShowsACardAndPutsThePickedPhoneOnTheDialPad() {
        signIn("5");
        // Tab 1 lists both contacts by full name, Alice in row 0 and Bob in row 1.
        ContactActivity contacts = Host.tab(page, 1);
        ListView list = contactList(contacts);
        assertEquals("Alice Martin", list.getAdapter().getItem(0).toString());
        assertEquals("Bob Durand", list.getAdapter().getItem(1).toString());

        list.performItemClick(null, 1, 1);
        Intent started = Host.next();
        ManActivity man = Host.start(started);
        assertEquals("Bob Durand", text(man.getWindow().getDecorView(), R.id.display_name));
        ListView phones = man.findViewById(android.R.id.list);
        // Bob has exactly one phone, shown with the type Mobile.
        assertEquals(1, phones.getAdapter().getCount());
        View row = phones.getAdapter().getView(0, null, phones);
        assertEquals("Mobile", text(row, R.id.phone_type));
        assertEquals("+33612345678", text(row, R.id.phone_number));
        ImageView photo = man.findViewById(R.id.contact_photo);
        // The photo is waited for with Host.until and has to come from the default contact picture
        // resource.
        Host.until(() -> photo.getDrawable() != null);
        assertEquals(R.drawable.ic_contact_picture, shadowOf(photo.getDrawable()).getCreatedFromResId());

        phones.performItemClick(null, 0, 0);
        assertTrue(man.isFinishing());
        Host.returnResult(contacts, started, man);
        // Returning the picked phone switches to dial pad tab 0, which shows it formatted as +33 6
        // 12 34 56 78.
        assertEquals(0, page.getTabHost().getCurrentTab());
        assertEquals("+33 6 12 34 56 78", DialerTest.input(Host.tab(page, 0)));
    }

    @Test
    public void contactsPickAPhoneForTheCallRatesAndANewSmsAndACardWithoutContactAnswers801() {
        signIn("5");
        SettingsActivity settings = Host.tab(page, 4);
        ViewFlipper flipper = settings.findViewById(R.id.flipper);
        ((ListView) flipper.getChildAt(5).findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        assertEquals(1, flipper.getDisplayedChild());
        settings.findViewById(R.id.image_put_number_or_select_from_list).performClick();
        Intent picker = Host.next();
        // The picker intent carries key_from equal to REQUEST_FROM, and after the pick the
        // contacts screen is finishing.
        assertEquals(SettingsActivity.REQUEST_FROM, picker.getStringExtra("key_from"));
        ContactActivity contacts = Host.start(picker);
        pick(contacts, 0, 0);
        assertTrue(contacts.isFinishing());
        Host.returnResult(settings, picker, contacts);
        assertEquals("+447700900456", text(settings.getWindow().getDecorView(), R.id.edit_put_number_or_select_from_list));

        // AS_NEW_MSG opens an empty message screen. Its contacts button runs the same picker
        // chain, and Bob's phone lands unformatted in the phone field.
        SmsDialogsListActivity.newMsgIntent(settings, SmsMessagesActivity.AS_NEW_MSG, 0);
        SmsMessagesActivity sms = Host.start(Host.next());
        sms.findViewById(R.id.sms_dial_id_ib_contacts).performClick();
        picker = Host.next();
        contacts = Host.start(picker);
        pick(contacts, 1, 0);
        Host.returnResult(sms, picker, contacts);
        assertEquals("+33612345678", text(sms.getWindow().getDecorView(), R.id.sms_dial_id_et_phone));

        // A card started with no contact in its intent finishes at once with result code 801.
        ManActivity empty = Host.start(new Intent(RuntimeEnvironment.getApplication(), ManActivity.class));
        assertTrue(empty.isFinishing());
        assertEquals(801, shadowOf(empty).getResultCode());
    }

    /**
     * Inserts one SMS row straight through the provider. c_sent is 0, and c_muid is m followed by
     * the time, for example m1000, so later updates can find the row by its muid.
     */
    private static Uri addSms(ContentResolver resolver, String name, String phone, long when, String text) {
        ContentValues cv = new ContentValues();
        cv.put("c_name", name);
        cv.put("c_phone", phone);
        cv.put("c_when", when);
        cv.put("c_text", text);
        cv.put("c_sent", 0);
        cv.put("c_muid", "m" + when);
        return resolver.insert(SmsProvider.CONTENT_URI_SMS, cv);
    }

    @Test
    public void smsFromTheDialPadNeedsAConfirmedPhoneThenListsTheConversations() {
        signIn("5");
        DialerActivity dialer = Host.tab(page, 0);
        CoreSettings core = CoreSettings.getInstance(dialer);
        // A phone that was added but not confirmed makes the SMS button ask for confirmation.
        // Accepting switches to settings tab 4 with its flipper on page 0.
        core.addPhone("+447700900999");
        dialer.findViewById(R.id.dialer_people).performClick();
        AlertDialog confirm = Host.dialog();
        assertTrue(Host.says(confirm).contains("Confirmation needed for +447700900999"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> page.getTabHost().getCurrentTab() == 4);
        SettingsActivity settings = Host.tab(page, 4);
        assertEquals(0, ((ViewFlipper) settings.findViewById(R.id.flipper)).getDisplayedChild());

        // Once phone index 0 is selected, the same button opens the conversation list instead.
        core.setPhoneIndex(0);
        ContentResolver resolver = dialer.getContentResolver();
        // Three rows for two numbers give two conversations. Alice's conversation shows her newest
        // text, see you at time 3000, rather than hello at 1000.
        addSms(resolver, "Alice Martin", "+447700900456", 1000, "hello");
        Uri last = addSms(resolver, "Alice Martin", "+447700900456", 3000, "see you");
        addSms(resolver, "Bob Durand", "+33612345678", 2000, "bonjour");
        dialer.findViewById(R.id.dialer_people).performClick();
        SmsDialogsListActivity dialogs = Host.start(Host.next());
        ListView list = dialogs.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Alice Martin", text(first, R.id.sms_item_id_name));
        assertEquals("see you", text(first, R.id.sms_item_id_text));

        // The row is clicked with the id of its newest message, and the conversation opens in
        // AS_EXISTS_MSG mode with both of Alice's messages.
        list.performItemClick(null, 0, ContentUris.parseId(last));
        Intent conversation = Host.next();
        assertEquals(SmsMessagesActivity.AS_EXISTS_MSG, conversation.getIntExtra(SmsMessagesActivity.AS, -1));
        assertEquals(2, ((ListView) Host.<Activity>start(conversation).findViewById(R.id.list)).getAdapter().getCount());

        // The first options-menu item starts a new message, and the home item finishes the list.
        RoboMenu menu = new RoboMenu(dialogs);
        dialogs.onCreateOptionsMenu(menu);
        dialogs.onOptionsItemSelected(menu.getItem(0));
        assertEquals(SmsMessagesActivity.AS_NEW_MSG, Host.next().getIntExtra(SmsMessagesActivity.AS, -1));
        dialogs.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(dialogs.isFinishing());
    }

    /**
     * Opens a new message screen, checks that send stays disabled until both the phone and the
     * text are filled, and then taps send.
     */
    private static SmsMessagesActivity newSms(Activity from, String phone, String text) {
        SmsDialogsListActivity.newMsgIntent(from, SmsMessagesActivity.AS_NEW_MSG, 0);
        SmsMessagesActivity sms = Host.start(Host.next());
        View send = sms.findViewById(R.id.sms_dial_id_btn_send);
        ((EditText) sms.findViewById(R.id.sms_dial_id_et_phone)).setText(phone);
        assertFalse(send.isEnabled());
        ((EditText) sms.findViewById(R.id.sms_dial_id_et_text)).setText(text);
        assertTrue(send.isEnabled());
        send.performClick();
        return sms;
    }

    /**
     * Reads the delivery-state label of one row.
     */
    private static String state(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.sms_item_id_sent);
    }

    @Test
    public void smsIsSentStoredUpdatedByItsDeliveryStateAndRemoved() {
        CustomerServer.Account account = signIn("1");
        // Send finishes the message screen and starts a conversation screen.
        SmsMessagesActivity sms = newSms(page, "+447700900456", "hello Alice");
        Intent opened = Host.next();
        Host.until(() -> sms.isFinishing());
        // If that intent is not queued yet when send returns, it is taken with a second Host.next
        // after the screen finishes.
        SmsMessagesActivity conversation = Host.start(opened == null ? Host.next() : opened);
        // A balance of 1 drops to 0.95, so this SMS costs 0.05. stripTrailingZeros followed by
        // setScale(2) makes the comparison ignore the scale the server keeps.
        assertEquals(new BigDecimal("0.95"), account.balance.stripTrailingZeros().setScale(2));
        ListView list = conversation.findViewById(R.id.list);
        assertEquals("hello Alice", text(list.getAdapter().getView(0, null, list), R.id.sms_item_id_text));
        Host.until(() -> state(list, 0).equals(conversation.getString(R.string.dispatched)));
        Cursor stored = conversation.getContentResolver().query(SmsProvider.CONTENT_URI_SMS, null, null, null, null);
        stored.moveToFirst();
        assertEquals("Alice Martin", stored.getString(stored.getColumnIndexOrThrow("c_name")));
        stored.close();
        // updateApp raises the version code to 2, and a helper created afterwards still counts the
        // one stored row.
        updateApp();
        SmsDbHelper updated = new SmsDbHelper(conversation);
        assertEquals(1, DatabaseUtils.queryNumEntries(updated.getReadableDatabase(), SmsDbHelper.TABLE_SMS));
        updated.close();

        ((EditText) conversation.findViewById(R.id.sms_dial_id_et_text)).setText("and again");
        // With a balance of 0 the send is refused with Not enough balance, and the text field
        // stays enabled for another try.
        account.balance = BigDecimal.ZERO;
        conversation.findViewById(R.id.sms_dial_id_btn_send).performClick();
        assertTrue(Host.says(Host.dialog()).contains("Not enough balance"));
        assertTrue(conversation.findViewById(R.id.sms_dial_id_et_text).isEnabled());

        account.balance = BigDecimal.ONE;
        conversation.findViewById(R.id.sms_dial_id_btn_send).performClick();
        // the delivery states settle first, so that no status answer closes the dialogs below
        Host.until(() -> list.getAdapter().getCount() == 2 && state(list, 0).equals(conversation.getString(R.string.dispatched))
                && state(list, 1).equals(conversation.getString(R.string.dispatched)));
        // Long-pressing row 1 and choosing item 0 deletes that message. Deleting the last
        // remaining row, row 0, then finishes the conversation screen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
        shadowOf(Host.dialog()).clickOnItem(0);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(conversation.isFinishing());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        shadowOf(Host.dialog()).clickOnItem(0);
        assertTrue(conversation.isFinishing());

        // The +86 number is sent like the others, but its row ends in the Error state.
        SmsMessagesActivity other = newSms(page, "+8613800138000", "ni hao");
        Host.until(() -> other.isFinishing());
        SmsMessagesActivity failed = Host.start(Host.next());
        ListView failedList = failed.findViewById(R.id.list);
        Host.until(() -> state(failedList, 0).equals(failed.getString(R.string.error)));
        // Choosing item 1 of its long-press menu finishes the screen, and the provider then holds
        // no rows.
        failedList.getOnItemLongClickListener().onItemLongClick(failedList, null, 0, failedList.getAdapter().getItemId(0));
        shadowOf(Host.dialog()).clickOnItem(1);
        assertTrue(failed.isFinishing());
        Cursor left = failed.getContentResolver().query(SmsProvider.CONTENT_URI_SMS, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void smsProviderGroupsConversationsAndUpdatesStates() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = addSms(resolver, "Alice Martin", "+447700900456", 1000, "one");
        addSms(resolver, "Alice Martin", "+447700900456", 3000, "two");
        addSms(resolver, "Bob Durand", "+33612345678", 2000, "three");

        // A query without a sort order returns two first, the row with the largest time, 3000.
        Cursor all = resolver.query(SmsProvider.CONTENT_URI_SMS, null, null, null, null);
        all.moveToFirst();
        assertEquals("two", all.getString(all.getColumnIndexOrThrow("c_text")));
        all.close();
        // The three rows form two conversations. Appending a message id to the dialogs URI gives
        // that message's conversation, which holds Alice's two rows.
        Cursor dialogs = resolver.query(SmsProvider.CONTENT_URI_DIALOGS, null, null, null, null);
        assertEquals(2, dialogs.getCount());
        dialogs.close();
        Cursor conversation = resolver.query(ContentUris.withAppendedId(SmsProvider.CONTENT_URI_DIALOGS, ContentUris.parseId(first)), null, null, null, null);
        assertEquals(2, conversation.getCount());
        conversation.close();

        // The update matches only the row with muid m1000, and its c_sent reads back as -1.
        ContentValues cv = new ContentValues();
        cv.put("c_sent", -1);
        assertEquals(1, resolver.update(SmsProvider.CONTENT_URI_SMS, cv, "c_muid=?", new String[]{"m1000"}));
        Cursor one = resolver.query(first, null, null, null, null);
        one.moveToFirst();
        assertEquals(-1, one.getInt(one.getColumnIndexOrThrow("c_sent")));
        one.close();

        // Sorted by c_when ascending, row 0 with -1 is shown as Error and row 1, Bob's three with
        // 0, as Sent.
        SmsAdaptor adaptor = new SmsAdaptor(RuntimeEnvironment.getApplication(), resolver.query(SmsProvider.CONTENT_URI_SMS, null, null, null, "c_when"), SmsAdaptor.TYPE_MESSAGES);
        assertEquals("Error", text(adaptor.getView(0, null, null), R.id.sms_item_id_sent));
        assertEquals("Sent", text(adaptor.getView(1, null, null), R.id.sms_item_id_sent));
        // Inserting into the dialogs URI has to throw android.database.SQLException; reaching the
        // next line fails the test instead.
        try {
            resolver.insert(SmsProvider.CONTENT_URI_DIALOGS, cv);
            throw new AssertionError("insert into the dialogs must fail");
        } catch (android.database.SQLException expected) {
        }
    }
}
