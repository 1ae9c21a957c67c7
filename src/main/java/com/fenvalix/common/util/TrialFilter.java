/*
 * Holds one process-wide trial flag, set by comparing this app's signing certificates with those
 * of the language pack package. The flag starts true and changes only when reevaluate runs;
 * initialize only stores a context.
 */
package com.fenvalix.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class TrialFilter {

	public static final String KEY_PACKAGE = "com.fenvalix.number.langpack";
	public static final String KEY_PACKAGE_THIS = "com.fenvalix.number";
	
	private boolean isTrial = true;
	
	private Context context;
	
	private final static TrialFilter instance;
	
	private TrialFilter() {
		
	}
	
	static {
		instance = new TrialFilter();
	}
	
	public static TrialFilter getInstance() {
		return instance;
	}
	
	public void initialize(Context context) {
		this.context = context;
	}
	
	public void reevaluate(Context context) {
		// full version only if the lang pack is signed with the same key as this app
		int status = context.getPackageManager().checkSignatures(context.getPackageName(),KEY_PACKAGE);
		// A pack that is not installed gives a non-match status, so the app stays in trial mode.
		isTrial = (status != PackageManager.SIGNATURE_MATCH);
		
	}

	public boolean isTrial() {
		return isTrial;
	}

	
}
