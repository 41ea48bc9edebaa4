/*
 * Callbacks a registration screen sends to its controller: button clicks, dialog results and
 * registration outcomes.
 */
package com.sytenia.reg;

public interface RegController {
    void onViewClickNew(String phone, String email);
    void onViewClickLater();
    void onViewClickIHave();
    void onViewClickIForgot();

    void onRegister(String payCardId, String login, String password);

    void onNotRegistered();

    void onAfterDialogIHave(String login, String password);
    void onAfterDialogIForgot(String email);
}
