/*
 * Holds one process-wide context and a lazily built Settings object. init must run before the
 * first getSettings call, because the Settings created then keeps whatever context is stored at
 * that moment, even null.
 */
package com.fenvalix.number.context;

import android.content.Context;

public class AppContext {

  private static AppContext ourInstance = new AppContext();

  public static AppContext getInstance() {
    return ourInstance;
  }

  public static Settings settings() {
    return AppContext.getInstance().getSettings();
  }

  private Settings settings;

  private Context context;
  public void init(Context context) {
    this.context = context;
  }

  public boolean isInitialized() {
    return context != null;
  }

  private AppContext() {

  }

  /**
   * Synchronized so that concurrent first calls build only one Settings; setSettings can replace
   * it later.
   */
  public synchronized Settings getSettings() {
    if (settings == null) {
      settings = new Settings(context);
    }
    return settings;
  }

  public synchronized void setSettings(Settings settings) {
    this.settings = settings;
  }

  public Context getContext() {
    return context;
  }
}
