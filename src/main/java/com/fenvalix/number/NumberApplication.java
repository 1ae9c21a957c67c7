/*
 * Runs once when the process starts, before any activity, initializing AppContext and then License
 * with the application.
 */
package com.fenvalix.number;

import android.app.Application;

import com.fenvalix.number.context.AppContext;
import com.fenvalix.number.license.License;

public class NumberApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.getInstance().init(this);
		
		License.getInstance().init(this);
	}
	
	
}
