/*
 * Callbacks from the history view to its hosting activity.
 */
package com.sytenia.history;

public interface HistoryController {
    void onItemClick(String phone);
    void onItemLongClick(int position);
    void onClickRemove(int position);
    void onClickRemoveAll();
}
