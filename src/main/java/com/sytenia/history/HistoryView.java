/*
 * Shows the call history in a list fed by HistoryHelper.getCursor, newest call first, and passes
 * taps and long presses to a HistoryController. After each change the view fetches a fresh cursor
 * and hands it to the adapter through changeCursor. Other code calls the static datasetChanged to
 * request a reload, which takes effect on the next checkDirty call.
 */
package com.sytenia.history;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytenia.R;
import com.sytenia.view.AbstractView;

public class HistoryView extends AbstractView implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Static, so one flag is shared by every HistoryView instance; datasetChanged sets it and
     * checkDirty reads it.
     */
    private static boolean dirty;

    private final Context mContext;
    private final HistoryAdapter mAdapter;
    private ListView mList;


    public HistoryView(Context context) {
        super(context);
        mContext = context;
        mList = getView(android.R.id.list, ListView.class);
        mAdapter = new HistoryAdapter(context, HistoryHelper.getCursor(context));
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
    }

    public void onResume() {
        mAdapter.changeCursor(HistoryHelper.getCursor(mContext));
    }

    @Override
    protected int layout() {
        return R.layout.history;
    }

    public void checkDirty() {
        if (dirty) {
            mAdapter.changeCursor(HistoryHelper.getCursor(mContext));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new query is used instead of the adapter's cursor, so the tapped position maps to the
        // same index in the current newest-first ordering; the cursor is closed after use.
        Cursor cursor = HistoryHelper.getCursor(mContext);
        if (cursor.moveToPosition(position)) {
            int index = cursor.getColumnIndex(HistoryDbHelper.PHONE);
            String phone = cursor.getString(index);
            getController(HistoryController.class).onItemClick(phone);
        }
        cursor.close();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        getController(HistoryController.class).onItemLongClick(position);
        return true;
    }

    public void removeItemAt(int position) {
        // After removeAt deletes the row at this position, the adapter gets a fresh cursor so the
        // list stops showing it.
        HistoryHelper.removeAt(mContext, position);
        mAdapter.changeCursor(HistoryHelper.getCursor(mContext));
    }

    public void removeAllItems() {
        HistoryHelper.removeAll(mContext);
        mAdapter.changeCursor(HistoryHelper.getCursor(mContext));
    }

    public static void datasetChanged() {
        dirty = true;
    }
}
