/*
 * Tests the dial pad tab, call pricing, the calling methods (callback, internet, SMS and VoIP),
 * the VoIP call screen, the call log, the automatic method choice, and the PhoneUtils and AESencrp
 * helpers. Numbers are typed through dial, which presses one pad button per character, so the
 * tests see the same formatting and name lookup a user would. Before a tap, the calling method is
 * set with CoreSettings.setMethodIndex. Results are read from dialogs, started intents, the
 * server's account record or HistoryHelper, and work that finishes later is waited for with
 * Host.until or Host.idleFor.
 */
package com.sytenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sytenia.core.CoreSettings;
import com.sytenia.dialer.Automatic;
import com.sytenia.dialer.DialerActivity;
import com.sytenia.history.HistoryActivity;
import com.sytenia.history.HistoryDbHelper;
import com.sytenia.history.HistoryHelper;
import com.sytenia.host.CustomerServer;
import com.sytenia.host.Host;
import com.sytenia.model.AESencrp;
import com.sytenia.phone.PhoneUtils;
import com.sytenia.setting.SettingsActivity;
import com.sytenia.sip.SipActivity;
import com.sytenia.sip.SipDialerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DialerTest extends AppTest {

    /**
     * Pad button ids in digit order, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.dialer_0, R.id.dialer_1, R.id.dialer_2, R.id.dialer_3, R.id.dialer_4,
            R.id.dialer_5, R.id.dialer_6, R.id.dialer_7, R.id.dialer_8, R.id.dialer_9};

    /**
     * A plus is typed by long-pressing 0, and star and sharp have their own buttons. Any other
     * character is used as a digit index: for example, '7' - '0' = 7 picks KEYS[7].
     */
    static void dial(Activity dialer, String number) {
        for (char c : number.toCharArray()) {
            if (c == '+') {
                dialer.findViewById(R.id.dialer_0).performLongClick();
            } else {
                int id = c == '*' ? R.id.dialer_star : c == '#' ? R.id.dialer_sharp : KEYS[c - '0'];
                dialer.findViewById(id).performClick();
            }
        }
    }

    /**
     * Package-private so that ContactSmsTest can read what the pad shows too.
     */
    static String input(Activity dialer) {
        return ((TextView) dialer.findViewById(R.id.dialer_input)).getText().toString();
    }

    /**
     * Identifies the current calling method by the drawable resource its button icon was created
     * from.
     */
    private static int methodIcon(Activity dialer) {
        return shadowOf(((ImageView) dialer.findViewById(R.id.dialer_method_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dialPadTypesFormatsNamesPastesAndShowsTheCallingMethod() {
        signIn("5");
        DialerActivity dialer = Host.tab(page, 0);
        // The info button stays hidden while +447700 is incomplete and appears once the whole
        // number is typed. The pad formats it as +44 7700 900456 and then shows the matching
        // contact's name.
        dial(dialer, "+447700");
        assertEquals(View.GONE, dialer.findViewById(R.id.dialer_info_button).getVisibility());
        dial(dialer, "900456");
        assertEquals("+44 7700 900456", input(dialer));
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.dialer_info_button).getVisibility());
        TextView name = dialer.findViewById(R.id.dialer_name);
        Host.until(() -> name.getVisibility() == View.VISIBLE);
        assertEquals("Alice Martin", name.getText().toString());
        // One tap on back removes the last digit, which is checked with separators stripped. A
        // long press clears the pad and hides the method button.
        dialer.findViewById(R.id.dialer_back).performClick();
        assertEquals("+44770090045", PhoneNumberUtils.stripSeparators(input(dialer)));
        dial(dialer, "*#");
        assertTrue(input(dialer).endsWith("*#"));
        dialer.findViewById(R.id.dialer_back).performLongClick();
        assertEquals("", input(dialer));
        assertEquals(View.INVISIBLE, dialer.findViewById(R.id.dialer_method_button).getVisibility());

        // Long-pressing the input offers a paste. Item 0 pulls +12025550123 out of the surrounding
        // words, and the icon shows the callback method.
        ClipboardManager clipboard = (ClipboardManager) dialer.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("call me at +1 202-555-0123 please");
        dialer.findViewById(R.id.dialer_input).performLongClick();
        shadowOf(Host.dialog()).clickOnItem(0);
        assertEquals("+12025550123", PhoneNumberUtils.stripSeparators(input(dialer)));
        assertEquals(R.drawable.sip_ic_callback, methodIcon(dialer));

        // The method button opens settings tab 4 at flipper page 3. After the method is switched
        // to SIP, the next key press shows the VoIP icon.
        dialer.findViewById(R.id.dialer_method_button).performClick();
        assertEquals(4, page.getTabHost().getCurrentTab());
        SettingsActivity settings = Host.tab(page, 4);
        assertEquals(3, ((ViewFlipper) settings.findViewById(R.id.flipper)).getDisplayedChild());
        CoreSettings.getInstance(dialer).setMethodIndex(DialerActivity.INIT_SIP);
        dialer = Host.tab(page, 0);
        dial(dialer, "1");
        assertEquals(R.drawable.sip_ic_voip, methodIcon(dialer));
    }

    @Test
    public void callPriceComesFromTheServerForCallbackAndVoip() {
        signIn("5");
        DialerActivity dialer = Host.tab(page, 0);
        dial(dialer, "+447700900456");
        dialer.findViewById(R.id.dialer_info_button).performClick();
        AlertDialog price = Host.dialog();
        // A balance of 5 at 0.02 a minute gives the 250 min in the dialog, since 5 / 0.02 = 250.
        assertTrue(Host.says(price), Host.says(price).startsWith("United Kingdom +44 (callback): Cost: 0.02/min"));
        assertTrue(Host.says(price), Host.says(price).contains("250 min"));
        price.dismiss();

        // After switching to SIP, the same price is labelled VoIP.
        CoreSettings.getInstance(dialer).setMethodIndex(DialerActivity.INIT_SIP);
        dialer.findViewById(R.id.dialer_info_button).performClick();
        price = Host.dialog();
        assertTrue(Host.says(price), Host.says(price).startsWith("United Kingdom +44 (VoIP): Cost: 0.02/min"));
        price.dismiss();
        // without an own phone, on a tablet that has Wi-Fi and no mobile radio
        CoreSettings core = CoreSettings.getInstance(dialer);
        core.removePhone(0);
        core.setPhoneIndex(-1);
        ConnectivityManager cm = (ConnectivityManager) dialer.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialer.findViewById(R.id.dialer_info_button).performClick();
        assertSays("United Kingdom +44 (VoIP): Cost: 0.02/min", Host.dialog());

        // A +86 number gets the not-served answer.
        dialer.findViewById(R.id.dialer_back).performLongClick();
        dial(dialer, "+861012345678");
        dialer.findViewById(R.id.dialer_info_button).performClick();
        assertTrue(Host.says(Host.dialog()).contains("is not served"));
    }

    @Test
    public void callGoesByTheCallingMethodAndAnEmptyCallRecallsTheLastNumber() throws Exception {
        CustomerServer.Account account = signIn("5");
        DialerActivity dialer = Host.tab(page, 0);
        CoreSettings core = CoreSettings.getInstance(dialer);
        dial(dialer, "+447700900456");
        // With the default callback method, the dialog asks the user to wait for the incoming
        // call, and the server records the unformatted number as the account's first call.
        dialer.findViewById(R.id.dialer_call).performClick();
        String done = Host.says(Host.dialog());
        assertTrue(done, done.contains("Please wait for the incoming call") && done.contains("Destination: United Kingdom +447700900456")
                && done.contains("Cost: 0.02/min") && done.contains("250 min"));
        assertEquals("+447700900456", account.calls.get(0));
        // The call log entry appears later, so the test waits for it; it is stored in its
        // formatted form.
        Host.until(() -> !HistoryHelper.getLastCall(dialer).isEmpty());
        assertEquals("+44 7700 900456", HistoryHelper.getLastCall(dialer));

        // With a balance of 0, the internet method is refused with Not enough balance.
        account.balance = BigDecimal.ZERO;
        core.setMethodIndex(DialerActivity.INIT_INET);
        dialer.findViewById(R.id.dialer_call).performClick();
        assertTrue(Host.says(Host.dialog()).contains("Call initialization error: Not enough balance"));

        // After confirmation, the SMS method opens a smsto intent to SMS_GATE. Its body is
        // space-separated: the login, the password encrypted with the fifth word as key, the own
        // phone and the destination, both numbers without a plus.
        core.setMethodIndex(DialerActivity.INIT_SMS);
        dialer.findViewById(R.id.dialer_call).performClick();
        AlertDialog confirm = Host.dialog();
        assertTrue(Host.says(confirm).contains("An SMS will be sent"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent sms = Host.next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + CoreSettings.SMS_GATE, sms.getDataString());
        String[] body = sms.getStringExtra("sms_body").split(" ");
        assertEquals(account.login, body[0]);
        assertEquals(AESencrp.encrypt(body[4], account.password), body[1]);
        assertEquals("447700900789", body[2]);
        assertEquals("447700900456", body[3]);

        // With the SIM marked absent, the same path ends in the error_sending_sms dialog.
        TelephonyManager telephony = (TelephonyManager) dialer.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        dialer.findViewById(R.id.dialer_call).performClick();
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.says(Host.dialog()).contains(dialer.getString(R.string.error_sending_sms)));

        // The SIP method starts SipActivity with the number twice: digits only for the request and
        // formatted for display.
        core.setMethodIndex(DialerActivity.INIT_SIP);
        dialer.findViewById(R.id.dialer_call).performClick();
        Intent voip = Host.next();
        assertEquals(SipActivity.class.getName(), voip.getComponent().getClassName());
        assertEquals("447700900456", voip.getStringExtra(SipActivity.DEST_PHONE_FOR_REQUEST));
        assertEquals("+44 7700 900456", voip.getStringExtra(SipActivity.DEST_PHONE_AS_YOU_TYPE));

        // A call tap on an empty pad fills it with the last number called.
        dialer.findViewById(R.id.dialer_back).performLongClick();
        dialer.findViewById(R.id.dialer_call).performClick();
        assertEquals("+44 7700 900456", input(dialer));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void voipCallConnectsShowsPriceAndTimeAndItsButtonsWork() throws Exception {
        signIn("5");
        // The call runs without an own phone, with an echo canceler effect registered and the
        // audio and SIP permissions granted.
        CoreSettings core = CoreSettings.getInstance(page);
        core.removePhone(0);
        core.setPhoneIndex(-1);
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "echo canceler", "device"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP);
        ActivityController<SipActivity> controller = Robolectric.buildActivity(SipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SipActivity.class)
                        .putExtra(SipActivity.DEST_PHONE_FOR_REQUEST, "447700900456")
                        .putExtra(SipActivity.DEST_PHONE_AS_YOU_TYPE, "+44 7700 900456")).setup();
        SipActivity sip = controller.get();
        // Waits for the cost panel, the resolved contact name and an active call before checking
        // the price text.
        Host.until(() -> sip.findViewById(R.id.sip_cost_panel).getVisibility() == View.VISIBLE
                && text(sip, R.id.sip_phone).equals("Alice Martin") && sip.mSipAudioCall.isInCall());
        assertTrue(text(sip, R.id.sip_cost_text), text(sip, R.id.sip_cost_text).startsWith("United Kingdom +44 (VoIP)\nCost: 0.02/min"));
        // The looper is advanced 1000 ms, real time passes 1100 ms, and the looper is advanced
        // again, after which the timer has to read 00:01 to 00:09.
        Host.idleFor(1000);
        Thread.sleep(1100);
        Host.idleFor(1000);
        assertTrue(text(sip, R.id.sip_time), text(sip, R.id.sip_time).matches("00:0[1-9]"));

        // Each mic tap toggles mute. The speaker tap sets the call's mSpeakerMode field, which is
        // read by reflection.
        sip.findViewById(R.id.sip_mic).performClick();
        assertTrue(sip.mSipAudioCall.isMuted());
        sip.findViewById(R.id.sip_mic).performClick();
        assertFalse(sip.mSipAudioCall.isMuted());
        sip.findViewById(R.id.sip_speaker).performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(sip.mSipAudioCall, "mSpeakerMode"));

        // The keypad is hidden until sip_dialer is tapped. Keys pressed there are collected as
        // DTMF, so 5 then # gives 5#, and a tap on the surrounding frame hides the keypad again.
        View keys = sip.findViewById(SipDialerView.ID);
        sip.findViewById(R.id.sip_dialer).performClick();
        assertEquals(View.VISIBLE, keys.getVisibility());
        sip.findViewById(R.id.dialer_5).performClick();
        sip.findViewById(R.id.dialer_sharp).performClick();
        assertEquals("5#", ReflectionHelpers.getField(sip.mSipAudioCall, "mDtmf").toString());
        sip.findViewById(R.id.sip_dialer_frame).performClick();
        assertEquals(View.GONE, keys.getVisibility());

        // Abort ends the call and shows call_ending straight away. The screen is finishing after
        // another second of looper time, and the controller is then taken through pause, stop and
        // destroy.
        sip.findViewById(R.id.sip_abort).performClick();
        assertFalse(sip.mSipAudioCall.isInCall());
        assertEquals(sip.getString(R.string.call_ending), text(sip, R.id.sip_time));
        Host.idleFor(1000);
        assertTrue(sip.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Without a signed-in account, the VoIP screen finishes at once and leaves mSipAudioCall null.
     */
    @Test
    public void voipCallWithoutAnAccountFinishes() {
        page = Host.startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP);
        SipActivity sip = Host.start(new Intent(RuntimeEnvironment.getApplication(), SipActivity.class)
                .putExtra(SipActivity.DEST_PHONE_FOR_REQUEST, "447700900456")
                .putExtra(SipActivity.DEST_PHONE_AS_YOU_TYPE, "+44 7700 900456"));
        assertTrue(sip.isFinishing());
        assertEquals(null, sip.mSipAudioCall);
    }

    /**
     * Returns a call log row as its name and its number without separators.
     */
    private static String[] row(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        return new String[]{((TextView) item.findViewById(android.R.id.text1)).getText().toString(),
                PhoneNumberUtils.stripSeparators(((TextView) item.findViewById(android.R.id.text2)).getText().toString())};
    }

    /**
     * The 5 ms pause gives each call a later clock reading than the one before. After the call,
     * the helper waits until the log holds the expected number of entries and its latest entry is
     * this number.
     */
    private void call(DialerActivity dialer, String number, int entries) throws Exception {
        Thread.sleep(5);
        dialer.findViewById(R.id.dialer_back).performLongClick();
        dial(dialer, number);
        dialer.findViewById(R.id.dialer_call).performClick();
        Host.until(() -> {
            Cursor c = HistoryHelper.getCursor(dialer);
            boolean done = c.getCount() == entries && PhoneNumberUtils.stripSeparators(HistoryHelper.getLastCall(dialer)).equals(number);
            c.close();
            return done;
        });
    }

    @Test
    public void callLogListsCallsNewestFirstAndPutsANumberOnTheDialPad() throws Exception {
        signIn("5");
        DialerActivity dialer = Host.tab(page, 0);
        CoreSettings.getInstance(dialer).setMethodIndex(DialerActivity.INIT_SIP);
        call(dialer, "+447700900456", 1);
        call(dialer, "+33612345678", 2);
        // After updateApp, a new HistoryDbHelper still counts both entries.
        updateApp();
        HistoryDbHelper updated = new HistoryDbHelper(dialer);
        assertEquals(2, DatabaseUtils.queryNumEntries(updated.getReadableDatabase(), HistoryDbHelper.TABLE_NAME));
        updated.close();
        HistoryActivity history = Host.tab(page, 2);
        ListView list = history.findViewById(android.R.id.list);
        assertArrayEquals(new String[]{"Bob Durand", "+33612345678"}, row(list, 0));
        assertArrayEquals(new String[]{"Alice Martin", "+447700900456"}, row(list, 1));
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text3)).getText().length() > 0);

        // A second call to Alice keeps the count at 2 and moves her entry back to row 0.
        call(dialer, "+447700900456", 2);
        history = Host.tab(page, 2);
        list = history.findViewById(android.R.id.list);
        assertArrayEquals(new String[]{"Alice Martin", "+447700900456"}, row(list, 0));

        // A click on row 1, Bob, switches to tab 0 and puts his number on the pad.
        list.performItemClick(null, 1, 0);
        assertEquals(0, page.getTabHost().getCurrentTab());
        assertEquals("+33612345678", PhoneNumberUtils.stripSeparators(input(Host.tab(page, 0))));

        // Item 0 of the long-press menu deletes the row it was opened on. Item 1, used on the one
        // remaining entry, leaves the log empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Host.dialog()).clickOnItem(0);
        assertEquals(1, list.getAdapter().getCount());
        assertArrayEquals(new String[]{"Bob Durand", "+33612345678"}, row(list, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Host.dialog()).clickOnItem(1);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void automaticMethodChoosesTheWayByTheSettingAndTheNetwork() {
        signIn("5");
        CoreSettings core = CoreSettings.getInstance(page);
        List<Integer> ways = new ArrayList<Integer>();
        // The listener appends each chosen method in order, so ways records one result per
        // getMedia call.
        Automatic automatic = new Automatic(page, new Handler(), new Automatic.AutomaticListener() {
            @Override
            public void onAutomaticStart() {
            }

            @Override
            public void onAutomaticDone(int result) {
                ways.add(result);
            }
        });
        // Method indexes 1 to 3 are answered before the loop ends, with internet, SMS and SIP
        // respectively.
        for (int method = 1; method <= 3; method++) {
            core.setMethodIndex(method);
            automatic.getMedia();
        }
        assertEquals(Arrays.asList(DialerActivity.INIT_INET, DialerActivity.INIT_SMS, DialerActivity.INIT_SIP), ways);
        // Index 0 leaves the choice to Automatic. With the server up it picks the internet method,
        // with the server stopped it picks SMS, and with the mobile network disconnected it picks
        // SMS without any wait.
        core.setMethodIndex(0);
        automatic.getMedia();
        Host.until(() -> ways.size() == 4);
        assertEquals(DialerActivity.INIT_INET, (int) ways.get(3));
        server.stop();
        automatic.getMedia();
        Host.until(() -> ways.size() == 5);
        assertEquals(DialerActivity.INIT_SMS, (int) ways.get(4));
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        automatic.getMedia();
        assertEquals(DialerActivity.INIT_SMS, (int) ways.get(5));
    }

    @Test
    public void phoneNumbersAreCleanedAndPutInE164ForTheDialer() {
        // cleanPhone keeps the digits of a parseable number and adds the region's country code to
        // a local one, so (202) 555-0123 in US becomes 12025550123. Text that is not a number
        // comes back as it was, and null becomes empty.
        assertEquals("447700900456", PhoneUtils.cleanPhone("+44 7700 900456", "US"));
        assertEquals("12025550123", PhoneUtils.cleanPhone("(202) 555-0123", "US"));
        assertEquals("abc", PhoneUtils.cleanPhone("abc", "US"));
        assertEquals("", PhoneUtils.cleanPhone(null, "US"));
        assertEquals("+447700900456", PhoneUtils.getFormattedE164("+447700900456", "US"));
        assertEquals(null, PhoneUtils.getFormattedE164("", "US"));
        // isPhoneContainsTrash flags the space in +44 7700 but passes +447700. isEqPhoneEnds
        // matches the national 07700900456 with +44 7700 900456 but not numbers that differ in the
        // last digit.
        assertTrue(PhoneUtils.isPhoneContainsTrash("+44 7700"));
        assertFalse(PhoneUtils.isPhoneContainsTrash("+447700"));
        assertTrue(PhoneUtils.isEqPhoneEnds("+44 7700 900456", "07700900456"));
        assertFalse(PhoneUtils.isEqPhoneEnds("+447700900456", "+447700900457"));
        // stringToPhone pulls +447700900456 out of a tel: prefix, hyphens and a trailing dot.
        assertEquals("+447700900456", PhoneUtils.stringToPhone("tel: +44-7700-900456."));
    }

    @Test
    public void aesSelfTestPassesAndThePasswordIsEncryptedWithTheGivenKey() throws Exception {
        // The self-check has to pass, the fixed test text has to encrypt to the fixed result, and
        // keys both shorter and longer than 32 bytes are brought to exactly 32 bytes.
        AESencrp.test();
        assertEquals(AESencrp.ENCODE_TEST_RESULT, AESencrp.encrypt(AESencrp.ENCODE_TEST_KEY, AESencrp.ENCODE_TEST_TEXT));
        assertEquals(32, AESencrp.paddKeyTo256bit("short").length);
        assertEquals(32, AESencrp.paddKeyTo256bit("a key that is longer than the thirty-two bytes").length);
    }
}
