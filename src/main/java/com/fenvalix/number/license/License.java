package com.fenvalix.number.license;

import android.content.Context;

/**
 * getInstance() gets instance of license
 * init(context) stores the context
 * reevaluate() marks the license as initialized
 */
public class License {

	public static final String KEY_PACKAGE = "com.fenvalix.number.full.key";
	
	private Context context;

	private boolean isLocked = false;

	private boolean init = false;

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final License INSTANCE = new License(); 
	
	public static License getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void reevaluate() {
		init = true;
	}

	/**
	 * Returns false unless something sets isLocked, and nothing in this class ever does.
	 */
	public boolean isLocked() {
		return isLocked;
	}

}
