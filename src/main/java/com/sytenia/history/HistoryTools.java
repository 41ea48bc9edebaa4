/*
 * Holds a static, argument-less addCall method in the history package; calling it changes no
 * state.
 */
package com.sytenia.history;

public class HistoryTools {
    public static void addCall() {
    }
}
