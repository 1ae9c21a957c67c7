/*
 * Reads app options from the default shared preferences. Each value is looked up fresh on every
 * call, so a changed preference takes effect at once. Only lang0 defaults to on. isFirstUse also
 * records the use as a side effect.
 */
package com.fenvalix.number.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

    public static String KEY_WORD_SIZE_2 = "settings_word_size_2";
    public static String KEY_SMS0 = "settings_sms_lang0";
    public static String KEY_SMS1 = "settings_sms_lang1";
    public static String KEY_SMS2 = "settings_sms_lang2";
    public static String KEY_SMS3 = "settings_sms_lang3";
    public static String KEY_FIRST_USE = "settings_first_use_string";

    private Context context;

    public Settings(Context context) {
      this.context = context;
    }

    public boolean isWordSize2() {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_WORD_SIZE_2, false);
    }

  public boolean isSMSLang0() {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SMS0, true);
  }

  public boolean isSMSLang1() {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SMS1, false);
  }

  public boolean isSMSLang2() {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SMS2, false);
  }

  public boolean isSMSLang3() {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SMS3, false);

  }

  /**
   * The stored value is read before setFirstUse marks it. The first call returns true and every
   * later call returns false, so calling it only to check uses up the first-use state.
   */
  public boolean isFirstUse() {
    String firstUse = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FIRST_USE, null);
    setFirstUse();
    return firstUse == null;
  }

  public void setFirstUse() {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putString(KEY_FIRST_USE, "used");
    // commit writes synchronously, and its boolean result is ignored.
    editor.commit();
  }

}
