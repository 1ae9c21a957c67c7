/*
 * Main screen: the user types or picks a phone number, and a background task strips any
 * international prefix, keeps only digits, searches the selected language dictionary for
 * candidates, composes and ranks them, and lists the unique results. The language comes from an
 * action bar list, and any choice other than English opens an unlock dialog while TrialFilter
 * reports a trial. Shared Settings live in AppContext and are created here if absent. The search
 * reports progress through a ProgressContext that forwards to publishProgress, so the progress
 * views are updated on the main thread. Other buttons open sharing, store pages, contact picking
 * and settings.
 */
package com.fenvalix.number;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenvalix.common.util.Logger;
import com.fenvalix.common.util.ResourceUtil;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.number.context.AppContext;
import com.fenvalix.number.context.Settings;
import com.fenvalix.number.domain.CallingCodeMap;
import com.fenvalix.number.domain.Candidate;
import com.fenvalix.number.domain.CandidateComposer;
import com.fenvalix.number.domain.CandidateSearcher;
import com.fenvalix.number.domain.Result;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainActivity extends SherlockListActivity {


	private MenuItem menuAdd;
	private Button go;
	private EditText number;
	/**
	 * Defaults to English to match navigation position 0; the search task reads the value when its
	 * search starts.
	 */
	private CandidateSearcher.Dict currentDict = CandidateSearcher.Dict.EN;
	private ViewGroup progress;
	private ProgressBar progressBar;
	private TextView progressText;
	private TextView progressTitle;
	/**
	 * Entry order must match the position cases in onNavigationItemSelected.
	 */
	private ArrayAdapter<String> languageAdapter;
	
	
	public MainActivity() {
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
        // Re-checked here so the language guard below sees the current install state.
        TrialFilter.getInstance().reevaluate(this);
		
		
		Settings settings = AppContext.getInstance().getSettings();
		// AppContext may already hold Settings from an earlier screen; a new one is made only when
		// it is null.
		if (settings == null) {

			
			AppContext.getInstance().setSettings(new Settings(MainActivity.this));
		}

		final ActionBar bar = getSupportActionBar();
        // If there is no action bar, no language list is shown and currentDict stays English.
        if (bar != null) {
        	
        	bar.setTitle(R.string.app_name_title);
        	bar.setSubtitle(R.string.app_name_subtitle);
        	
	        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	
	        languageAdapter = new ArrayAdapter<String>(this, R.layout.spinner);
	        languageAdapter.add("English");
	        languageAdapter.add("Česky");
	        languageAdapter.add("Deutsch");
	        languageAdapter.add("Español");
	        languageAdapter.add("Français");
	        languageAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
	
	        getSupportActionBar().setListNavigationCallbacks(languageAdapter, new ActionBar.OnNavigationListener() {
	
				@Override
				public boolean onNavigationItemSelected(int itemPosition, long itemId) {
					// In trial mode, any position past 0 resets the selection to English and
					// offers the unlock dialog, leaving currentDict unchanged.
					if (itemPosition > 0 && TrialFilter.getInstance().isTrial()) {
						MainActivity.this.getSupportActionBar().setSelectedNavigationItem(0);
						showLicenseAlert();
					} else {					
						switch (itemPosition) {
							case 0:
								currentDict = CandidateSearcher.Dict.EN;
								break;
							case 1:
								currentDict = CandidateSearcher.Dict.CS;
								break;
							case 2:
								currentDict = CandidateSearcher.Dict.DE;
								break;
							case 3:
								currentDict = CandidateSearcher.Dict.ES;
								break;
							case 4:
								currentDict = CandidateSearcher.Dict.FR;
								break;
							default:
								break;
						
						}
					}
					
					return true;
				}
	        	
	        });

        }
        
        // The flag is stored before the tutorial starts, so the tutorial is shown only once.
        if (AppContext.settings().isFirstUse()) {
            AppContext.settings().setFirstUse();
            startActivity(new Intent(this, TutorialActivity.class));
        }
        

        // A single listener serves all three buttons and tells them apart by view id in its
        // switch.
        MainListener l = new MainListener();
        
        
        findViewById(R.id.button_donate).setOnClickListener(l);
        findViewById(R.id.button_rate).setOnClickListener(l);
        findViewById(R.id.button_share).setOnClickListener(l);

        this.number = (EditText)findViewById(R.id.number);
		
        final ImageView clear = (ImageView)findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				number.setText("");
			}
		});
        
        this.number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the field holds text.
				if (s==null || s.length()==0) {
					clear.setVisibility(View.GONE);
				} else {
					clear.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        
        go = (Button)findViewById(R.id.go);
        
        progress = (ViewGroup)findViewById(R.id.progress);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressText = (TextView)findViewById(R.id.progressText);
        progressTitle = (TextView)findViewById(R.id.progressTitle);
        
        go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go();
			}
		});
        
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, whatever its actionId, starts a search; returning true
				// consumes the event.
				go();
				return true;
			}
		});
      
        // The tutorial stays visible until the first search hides it in onPreExecute.
        findViewById(R.id.tutorial).setVisibility(View.VISIBLE);

    }

	/**
	 * Each call starts a new AsyncTask with the field's current text as number[0]; the go button
	 * is disabled in onPreExecute and re-enabled in onPostExecute.
	 */
	private void go() {
		new AsyncTask<String, Integer, List<String>>() {

			@Override
			protected List<String> doInBackground(String... number) {
				Settings settings = AppContext.getInstance().getSettings();
				List<String> result = new ArrayList<String>();
				// Blank input returns an empty list, which onPostExecute shows as no result.
				if (number[0] == null || number[0].trim().length() == 0) {
					return result;
				}

				
				// Argument order here fixes the layout of values[0..4] read in onProgressUpdate.
				ProgressContext progressContext = new ProgressContext() {
					@Override
					public void update(int message, int operationStep, int totalOperationSteps, int executionStep, int totalExecutionSteps) {
						publishProgress(message,operationStep,totalOperationSteps,executionStep,totalExecutionSteps);
					}
				};
				
				CandidateSearcher candidateSearcher = new CandidateSearcher(progressContext,settings);
		    	CandidateComposer candidateComposer = new CandidateComposer(progressContext,settings);

		    	String originalCc = null;
		    	String localNumber = number[0].trim();
		    	
		    	
				// strip an international calling code prefix ("+cc" or "00cc")
				Iterator<String> iter = CallingCodeMap.getCodes().iterator();
				// Every code is tested, and a later match overwrites an earlier one, so when
				// several codes match, the outcome follows the iteration order of getCodes. The
				// prefix is kept in its typed form, "+cc" or "00cc", so it can be put back on each
				// result.
				while (iter.hasNext()) {
					 String cc = iter.next();
					 String prefix = "+" + cc;
					 if (localNumber.startsWith(prefix)) {
						 originalCc = prefix;
					 }
					 
					 prefix = "00" + cc;
					 if (localNumber.startsWith(prefix)) {
						 originalCc = prefix;
					 }
				}
	    		

	    		if (originalCc != null) {
	    			// For example, "+420 777 123" with code "420" leaves " 777 123", which the
	    			// next step reduces to "777123".
	    			localNumber = localNumber.substring(originalCc.length());
	    		}
				
				
	    		// Spaces, dashes, letters and any other non-digit characters are removed before
	    		// searching.
	    		String filteredCandidateNumber = localNumber.replaceAll("[^0-9]", "");
	    		
		    	Set<Candidate> candidates;
				try {
					candidates = candidateSearcher.search(filteredCandidateNumber, new CandidateSearcher.DictStreamProvider() {

						@Override
						public InputStream getStream(CandidateSearcher.Dict dict) {
							InputStream dictStream;
							// Remote dictionaries are read as raw resources from the installed
							// lang pack package. Any failure ends the search.
							if (dict.isRemote()) {
								try {
									Resources r = getPackageManager().getResourcesForApplication(TrialFilter.KEY_PACKAGE);
									// The dictionary is opened by its path inside the pack's raw
									// resources, using the name from dict.getRes().
									AssetFileDescriptor descriptor = r.getAssets().openNonAssetFd("res/raw/" + dict.getRes());
									dictStream = descriptor.createInputStream();
								} catch (Exception e) {
									// getStream declares no checked exceptions, so the failure is
									// wrapped and surfaces at the catch around search.
									throw new RuntimeException(e);
								} 
							} else {
								// Bundled dictionaries are resolved by resource name against this
								// app's R.raw class.
								dictStream = MainActivity.this.getResources().openRawResource(ResourceUtil.getResourceByName(R.raw.class, dict.getRes())); 
							}
							return dictStream;
						}
					}, currentDict);
				} catch (Exception e) {
					Logger.logSevere(e);
					// A failed search, such as a removed lang pack, shows no result.
					return result;
				}
		    	// Copied into a List because the composed collection has to be sorted.
		    	List<Result> resultList = new ArrayList<Result>(candidateComposer.compose(candidates));
		    	
		        Collections.sort(resultList, new Comparator<Result>() {

					@Override
					public int compare(Result o1, Result o2) {
						// Comparing o2 before o1 sorts by descending rank; for example, ranks 0.9
						// and 0.4 come out with 0.9 first.
						return Double.compare(o2.getRank(), o1.getRank());
					}
				});
      
		        
		        for (Result sample : resultList) {
		        	
		        	String resStr = sample.toString().toUpperCase();
		        	
		        	if (originalCc != null) {
		        		// For example, originalCc "+420" and result "abc" give "+420-ABC".
		        		resStr = originalCc + "-" + resStr;
		        	}
		        	
		        	// Results that become equal after upper-casing and prefixing are dropped, and
		        	// the first, highest-ranked one is kept.
		        	if (! result.contains(resStr)) {
		        		result.add(resStr);
		        	}
					
				}
		        
		        
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread before doInBackground, switching the screen to the
				// progress view.
				findViewById(R.id.no_result).setVisibility(View.GONE);
				findViewById(R.id.tutorial).setVisibility(View.GONE);
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
				go.setEnabled(false);
				hideKeyboard();
			}

			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				go.setEnabled(true);
				// An empty list, from blank input, no candidates or a failed search, shows the
				// no-result view and hides the list.
				if (result.size()==0) {
					findViewById(R.id.tutorial).setVisibility(View.GONE);
					findViewById(R.id.no_result).setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					getListView().setVisibility(View.GONE);
					hideKeyboard();
				} else {
					// Each search installs a new adapter, replacing the previous results.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.list_item, result
                            .toArray(new String[0]));
                    getListView().setAdapter(adapter);
					findViewById(R.id.tutorial).setVisibility(View.GONE);
					findViewById(R.id.no_result).setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
					hideKeyboard();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progress.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
				// values[0] is a string resource id; for example, steps 3, 10, 1, 2 show "3 / 10"
				// over "1 of 2".
				progressTitle.setText(getString(values[0]));
				progressText.setText(values[1] + " / " + values[2] + "\n" + values[3] + " of " + values[4]);
				progressBar.setProgress(values[1]);
				progressBar.setMax(values[2]);
			}
			
		}.execute(number.getText().toString());
	}
	
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the number field's window token, so it works whichever view holds focus.
		imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
	}

	
	public class MainListener implements View.OnClickListener {
		public void onClick(final View view) {
			Intent intent;
			switch (view.getId()) {
				case R.id.button_share:				
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message) + ", Play Store: https://play.google.com/store/apps/details?id=com.fenvalix.inline");
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_message2)));
					break;
				case R.id.button_rate:
		            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvalix.number"));
		        	
		            goToMarket(intent);
		        	
					break;
				case R.id.button_donate:
		            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvalix.number.es"));
		        	
		            goToMarket(intent);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Any exception from startActivity, such as no app able to handle the intent, is ignored, and
	 * the screen stays as it is.
	 */
	private void goToMarket(Intent intent) {
		
		try {
	        startActivity(intent);
		} catch (Exception e) {
			
		}
	}
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu, menu);
        menuAdd = menu.getItem(0);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_contacts:
    			Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker result comes back through onActivityResult.
                startActivityForResult(i, 1);
                break;
            case R.id.menu_settings:
                startActivity(new Intent(MainActivity.this,SettingsActivity.class));
                break;
                
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	super.onActivityResult(requestCode, resultCode, data);

    	// A "phone" extra is used as it is; otherwise the returned Uri is resolved through the
    	// contacts provider, and a null result only shows a toast.
    	if (data != null) {
	    	if (data.hasExtra("phone")) {
	    		number.setText(data.getStringExtra("phone"));
			} else {
				number.setText(retrieveContactNumber(data.getData()));
	    	}
			
    	} else {
       		Toast.makeText(this, "Cannot find  phone number", Toast.LENGTH_SHORT).show();
    	}
    } 
    
    /**
     * For each row of the picked entry, takes its _ID and queries ContactsContract.Data rows whose
     * _ID equals that value, returning the first number found. It returns an empty string, with a
     * toast, when none is found, which clears the number field.
     */
    private String retrieveContactNumber(final Uri uriContact) {
        String contactNumber = null;


        // getting the ID of the picked entry
        final ContentResolver cr = getContentResolver();
        final Cursor cursorID = cr.query(uriContact,null,null,null,null);

        while (cursorID.moveToNext()) {

            final String contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));

            // using that ID now we will get the phone number
            Cursor cursorPhone = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                ContactsContract.Data._ID + " = ?" , new String[]{contactID},
                "is_primary desc");
            
            if (cursorPhone.moveToFirst()) {
                contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Both cursors are closed before the early return, because the close calls after
                // the loop would be skipped.
                cursorPhone.close();
                cursorID.close();
                return contactNumber;
            }


            cursorPhone.close();
        }

        cursorID.close();

        Toast.makeText(this, "Cannot find  phone number", Toast.LENGTH_SHORT).show();
        return "";

    }

	@Override
	protected void onResume() {
		super.onResume();
        // Re-checked on every resume, so installing the pack while away ends trial mode and hides
        // the banner on return.
        TrialFilter.getInstance().reevaluate(MainActivity.this);
		if (TrialFilter.getInstance().isTrial()) {
			findViewById(R.id.trial_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.trial_bar_hint).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.trial_bar).setVisibility(View.GONE);
			findViewById(R.id.trial_bar_hint).setVisibility(View.GONE);
		}
	}
	
	private void showLicenseAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// The dialog cannot be cancelled with back. Buy opens the store page for the language pack
		// package; the free button does nothing beyond dismissing the dialog.
		builder.setMessage(R.string.message_unlock).setCancelable(false)
				.setPositiveButton(R.string.button_buy, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
			            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TrialFilter.KEY_PACKAGE));
			        	
			            goToMarket(intent);
			        	
					}
				}).setNegativeButton(R.string.button_free, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						
					}
				});
		builder.create().show();
	}

	

	

}
