/*
 * Shows the history list and turns the list's clicks into actions. HistoryView is built in
 * onCreate and reports clicks back through the HistoryController methods implemented here. A tap
 * saves the chosen phone in the shared settings and switches the enclosing tab host to its first
 * tab. A long press opens a list dialog whose choice removes one row or all rows through the view.
 */
package com.sytenia.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sytenia.R;
import com.sytenia.core.CoreSettings;
import com.sytenia.debug.Debug;
import com.sytenia.dialog.DialogModel;
import com.sytenia.tab.PageActivity;

public class HistoryActivity extends Activity implements
        HistoryController {

    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    private HistoryView view;
    private DialogModel dialogModel;

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new HistoryView(this);
        dialogModel = new DialogModel(this);
        setContentView(view);
    }

    @Override
    public void onItemClick(String phone) {
        debug.log("onItemClick: " + phone);
        // The number is saved under key_phone before tab 0 is selected. getParent must be a
        // PageActivity, or the cast fails.
        CoreSettings.getInstance(this).getStorage().putString("key_phone", phone);
        ((PageActivity) getParent()).getTabHost().setCurrentTab(0);
    }

    @Override
    public void onItemLongClick(final int position) {
        String[] strings = new String[]{getString(R.string.sytenia), getString(R.string.remove),
                getString(R.string.remove_all), getString(R.string.cancel)};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index among the two list items: 0 removes the pressed row, 1 clears
                // all rows, and any other value does nothing.
                switch (which) {
                    case 0:
                        onClickRemove(position);
                        break;
                    case 1:
                        onClickRemoveAll();
                        break;
                }
            }
        };
        dialogModel.getListDialog(strings[0],
                new String[]{strings[1], strings[2]}, listener, strings[3]).show();
    }

    @Override
    public void onClickRemove(int position) {
        view.removeItemAt(position);
    }

    @Override
    public void onClickRemoveAll() {
        view.removeAllItems();
    }
}
