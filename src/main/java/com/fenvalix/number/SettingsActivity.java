package com.fenvalix.number;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.number.context.AppContext;
import com.fenvalix.number.context.Settings;

/**
 * Shows the preferences defined in R.xml.settings, with an up arrow in the action bar. Like the
 * main screen, it refreshes the trial flag and creates the shared Settings in AppContext when none
 * exists yet.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		TrialFilter.getInstance().reevaluate(this);
		
		Settings settings = AppContext.getInstance().getSettings();
		if (settings == null) {

			
			AppContext.getInstance().setSettings(new Settings(SettingsActivity.this));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Preferences are added after the Settings check, so AppContext already holds Settings
		// when this screen is built.
		addPreferencesFromResource(R.xml.settings);

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_close, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, including the up arrow and the close menu entry, simply finishes the
		// activity.
		finish();
		return true;
	}
}
