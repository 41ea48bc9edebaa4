package com.sytenia.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.application.Facade;
import com.sytenia.core.CoreSettings;
import com.sytenia.contact.model.ContactModel;
import com.sytenia.splash.SplashActivity;
import com.sytenia.tab.PageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves undone, for the start example and the tests: it grants
 * the contacts permission, runs the contacts stand-in, starts the activities that the app asks
 * for (tab children with PageActivity as their parent) and waits for the app's threads.
 */
public final class Host {

    private Host() {
    }

    /** Starts the launcher as a device would and returns the tab page that the splash hands over to. */
    public static PageActivity startApp() {
        ReflectionHelpers.setStaticField(CoreSettings.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(Facade.class, "INSTANCE", null);
        ShadowDialog.reset();
        // as on a device, image data that can't be decoded gives no picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        Robolectric.buildActivity(SplashActivity.class).setup();
        until(() -> Facade.getInstance(null).getStorage().containsKey(ContactModel.STORAGE_KEY_CONTACT_LIST));
        idleFor(1500);
        return (PageActivity) start(next());
    }

    /** Builds the activity of the page's tab, with the page as its parent. */
    public static <T extends Activity> T tab(PageActivity page, int index) {
        Intent intent = shadowOf(shadowOf(page.getTabHost()).getSpecByTag(String.valueOf(index))).getContentAsIntent();
        return child(page, intent);
    }

    /** Builds an activity that a tab started, with the page as its parent. */
    public static <T extends Activity> T child(PageActivity page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass(intent), intent);
        shadowOf(controller.get()).setParent(page);
        return controller.setup().get();
    }

    /** Builds and resumes the activity that an intent names. */
    public static <T extends Activity> T start(Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass(intent), intent);
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> Class<T> activityClass(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands a finished activity's result back to the activity that started it. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs the main looper, waiting for the app's threads, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until no waiting dialog shows, and returns the newest dialog that shows. */
    public static AlertDialog dialog() {
        until(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return !(latest instanceof ProgressDialog && latest.isShowing()) && shown() != null;
        });
        return shown();
    }

    private static AlertDialog shown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** What a dialog says: its title and its message. */
    public static String says(Dialog dialog) {
        ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
        return shadow.getTitle() + ": " + shadow.getMessage();
    }

    /** Types into the input fields of an input dialog and presses its first button. */
    public static void answer(AlertDialog dialog, String... inputs) {
        View view = shadowOf(dialog).getView();
        int[] ids = {com.sytenia.R.id.edit1, com.sytenia.R.id.edit2};
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) view.findViewById(ids[i])).setText(inputs[i]);
        }
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses a dialog's button and lets the app handle it. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a screen shows, one visible view a line. */
    public static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, sb);
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                sb.append("  [").append(view.getClass().getSimpleName()).append("] ").append(shown).append('\n');
            }
        } else if (view.getId() > 0 && !(view instanceof ViewGroup)) {
            sb.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(view.getResources().getResourceEntryName(view.getId())).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb);
            }
        }
    }
}
