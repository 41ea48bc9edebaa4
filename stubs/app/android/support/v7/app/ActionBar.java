/*
 * Wraps the platform ActionBar, unlike appcompat, whose abstract ActionBar has its own
 * implementation.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ActionBar: the members the app calls, over the platform ActionBar.
 */
public class ActionBar {

    private final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        mBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mBar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        mBar.setDisplayShowTitleEnabled(enabled);
    }

    public void setTitle(int resId) {
        mBar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setIcon(Drawable icon) {
        mBar.setIcon(icon);
    }

    public void show() {
        mBar.show();
    }
}
