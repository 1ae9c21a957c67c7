/*
 * Shows a bundled HTML tutorial in a WebView under the action bar, with a progress bar that is
 * hidden once loading completes. Creation first prepares the shared app context and the trial
 * filter, then builds the screen. Any menu item, including the Up arrow, closes the activity, and
 * so does any click routed to it.
 */
package com.fenvalix.number;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.number.context.AppContext;

public class TutorialActivity extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    // AppContext must hold a context before its first settings() call, so it is set here before
    // anything else runs.
    AppContext.getInstance().init(getApplicationContext());
    TrialFilter.getInstance().initialize(getApplicationContext());
		TrialFilter.getInstance().reevaluate(this);

		setContentView(R.layout.tutorial);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setSubtitle(R.string.tutorial);


		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);

		WebView web = (WebView) findViewById(R.id.webview);

		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    web.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int progressValue) {
				// Progress is reported from 0 to 100, so the bar is hidden only when the page has
				// fully loaded.
				if (progressValue > 99) {
					progress.setVisibility(View.GONE);
				}
      }
    });

    // The page is looked up as tutorial-<locale>.html inside the app's assets, which gives
    // tutorial-en.html here.
    String locale = "en";
    String tutorial = "file:///android_asset/tutorial-" + locale + ".html";

		web.loadUrl(tutorial);


	}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    finish();
    return true;
  }

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_close, menu);

		return true;
	}
}
