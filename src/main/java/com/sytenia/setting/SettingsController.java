/*
 * Declares the contract between the settings views and their implementation: phone and init string
 * arrays, each with a selected int index, click and dialog-OK callbacks that carry an index, a
 * phone string or nothing, and a confirmed flag per phone string.
 */
package com.sytenia.setting;

public interface SettingsController
{
  public String[] getPhones();

  public String[] getInits();

  public int getPhoneIndex();

  public int getInitIndex();

  /**
   * The index setters and getters use plain ints, and nothing here fixes a range or a value
   * meaning no selection.
   */
  public void setPhoneIndex(int PhoneIndex);

  public void setInitIndex(int InitIndex);

  public void onSettingClick(int index);

  public void onPhoneClick(int index);

  /*
   * ********************************************************************
   * ACTION: Phone remove (new)
   * ******************************************************************** * * * * * * *
   */
  public void onRemovePhoneClick(int index);

  /*
   * ********************************************************************
   * ACTION: Phone add (new)
   * ******************************************************************** * * * * * * *
   */
  public void onAddNewPhoneClick();

  public void onRemovePhoneDialogOk(int phoneIndex);

  public void onAddNewPhoneDialogOk(String inputE164);

  /*
   * ********************************************************************
   * ACTION: Phone call cost
   * ******************************************************************** * * * * * * *
   */
  public void onCallCostClick(String phone);

  /*
   * ********************************************************************
   * ACTION: Contact book phone selection
   * ******************************************************************** * * * * * * *
   */

  void onContactClick();

  /**
   * Interface methods without a modifier, as here and on onContactClick, are still implicitly
   * public.
   */
  void onContactPhone(String phone);

  public void onConfirmPhoneClick();

  public void onConfirmCodeClick();

  public boolean isPhoneConfirmed(final String phoneNumE164);

  public void setPhoneConfirmed(final String phoneNumE164, final boolean b);

  public void showDialogHaveToConfirmPhone();
}
