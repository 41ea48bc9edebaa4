package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (appcompat-v7 can't be had here):
 * the platform Activity with the one member the app calls.
 */
public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        final android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
