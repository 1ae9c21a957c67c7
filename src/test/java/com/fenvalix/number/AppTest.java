/*
 * Drives the whole app under Robolectric as a user would: it starts MainActivity, types numbers,
 * clicks buttons and menu items, and reads back views, started intents, dialogs and toasts. A
 * search can still be running after the click, so every search goes through waitForResults, which
 * pumps the main looper until Go is enabled again. Each test resets the shared AppContext settings
 * first, and tests that check later intents first drain the tutorial intent that the first launch
 * starts.
 */
package com.fenvalix.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fenvalix.number.context.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app does, started as a phone starts the app: NumberApplication, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  @Before
  public void newProcess() {
    // A phone starts each run in a new process; here the singleton's Settings would keep the
    // previous test's context.
    AppContext.getInstance().setSettings(null);
  }

  /**
   * Runs the tasks queued on the main looper so that work posted to the UI thread reaches the
   * views.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * setup() takes the activity through create, start, postCreate, resume and visible, as a launch
   * does.
   */
  private static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Types the number, presses Go and returns the shown results, or null for the no-result text. */
  static List<String> search(MainActivity activity, String text) throws InterruptedException {
    ((EditText) activity.findViewById(R.id.number)).setText(text);
    activity.findViewById(R.id.go).performClick();
    return waitForResults(activity);
  }

  /**
   * Polls up to 3000 times with a 10 ms sleep, about 30 seconds, idling the looper each time; a
   * disabled Go button is taken to mean a search is still running. If Go never comes back, the
   * assertion fails instead of reading half-filled results. A visible no_result view maps to null;
   * otherwise the adapter's items are copied in order, so list order is the ranking shown.
   */
  private static List<String> waitForResults(MainActivity activity) throws InterruptedException {
    View go = activity.findViewById(R.id.go);
    for (int i = 0; !go.isEnabled() && i < 3000; i++) {
      idle();
      Thread.sleep(10);
    }
    assertTrue(go.isEnabled());
    if (activity.findViewById(R.id.no_result).getVisibility() == View.VISIBLE) {
      return null;
    }
    ListView list = activity.getListView();
    List<String> out = new ArrayList<String>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      out.add((String) list.getAdapter().getItem(i));
    }
    return out;
  }

  /**
   * The first launch shows the tutorial and trial views and starts TutorialActivity. The last line
   * launches a second activity in the same test and expects no tutorial, so first use is
   * remembered beyond the one activity.
   */
  @Test
  public void startsWithTitleLanguagesHintsAndTutorialOnFirstUse() {
    MainActivity activity = start();
    ActionBar bar = activity.getSupportActionBar();
    assertEquals("Number Words", bar.getTitle());
    assertEquals("Words in a phone number", bar.getSubtitle());
    assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
    assertEquals(5, bar.getNavigationItemCount());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_bar).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_bar_hint).getVisibility());
    assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    assertNull(shadowOf(start()).getNextStartedActivity());
  }

  @Test
  public void goShowsWordsBestFirstWithTheCallingCodeInFront() throws Exception {
    MainActivity activity = start();
    List<String> words = search(activity, "2255");
    assertTrue(words.contains("CALL"));
    // The whole-number word CALL must come before 2-ALL, which leaves a digit.
    assertTrue(words.indexOf("CALL") < words.indexOf("2-ALL"));
    // Once the search finishes, the progress view is hidden again but keeps its title and a text
    // containing " / ".
    assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    assertEquals("Composing words", ((TextView) activity.findViewById(R.id.progressTitle)).getText().toString());
    assertTrue(((TextView) activity.findViewById(R.id.progressText)).getText().toString().contains(" / "));
    // A +44 prefix stays in front of the word, joined by a hyphen.
    assertTrue(search(activity, "+44 2255").contains("+44-CALL"));

    EditText number = (EditText) activity.findViewById(R.id.number);
    number.setText("0044 2255");
    // The keyboard's Go action starts a search just as the button does, so only the waiting half
    // of search is needed.
    number.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertTrue(waitForResults(activity).contains("0044-CALL"));
  }

  @Test
  public void blankOrWordlessNumberShowsNoResult() throws Exception {
    MainActivity activity = start();
    // A blank entry and a number that yields no words both end in the no-result view, with the
    // list hidden.
    assertNull(search(activity, "  "));
    assertNull(search(activity, "1111"));
    assertEquals(View.GONE, activity.getListView().getVisibility());
  }

  @Test
  public void clearIconShowsWithTextAndEmptiesTheField() {
    MainActivity activity = start();
    EditText number = (EditText) activity.findViewById(R.id.number);
    View clear = activity.findViewById(R.id.clear);
    assertEquals(View.GONE, clear.getVisibility());
    // The icon follows text changes as they happen, without any search.
    number.setText("2255");
    assertEquals(View.VISIBLE, clear.getVisibility());
    clear.performClick();
    assertEquals("", number.getText().toString());
    assertEquals(View.GONE, clear.getVisibility());
  }

  @Test
  public void otherLanguagesStayLockedInTheTrialEvenWithAForeignLangPack() {
    PackageInfo langPack = new PackageInfo();
    langPack.packageName = "com.fenvalix.number.langpack";
    langPack.signatures = new Signature[] {new Signature("0123abcd")};
    // A language pack under the expected package name but with a signature of its own; the trial
    // still refuses the other languages.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(langPack);
    MainActivity activity = start();
    // Drains the tutorial intent from the first launch, so the next read sees only the store
    // intent.
    shadowOf(activity).getNextStartedActivity();
    ActionBar bar = activity.getSupportActionBar();

    bar.setSelectedNavigationItem(2);
    idle();
    // Choosing entry 2 snaps the list back to entry 0 and opens a dialog; its positive button
    // opens the lang pack's store page.
    assertEquals(0, bar.getSelectedNavigationIndex());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.fenvalix.number.langpack", store.getDataString());

    bar.setSelectedNavigationItem(4);
    idle();
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The negative button only closes the dialog: the selection stays at 0 and nothing is started.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertEquals(0, bar.getSelectedNavigationIndex());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void trialBarIsCheckedAgainAtEveryResume() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    View bar = controller.get().findViewById(R.id.trial_bar);
    // The bar is hidden by hand, and then a pause and resume brings it and its hint back, so
    // visibility is worked out again at each resume and not just at creation.
    bar.setVisibility(View.GONE);
    controller.pause().resume();
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertEquals(View.VISIBLE, controller.get().findViewById(R.id.trial_bar_hint).getVisibility());
  }

  @Test
  public void settingsScreenChangesTheNextSearch() throws Exception {
    MainActivity activity = start();
    shadowOf(activity).getNextStartedActivity();
    // Under the defaults, 5007 yields L00P, whose zeros stand for o, and 46 yields nothing;
    // flipping the first two checkboxes reverses both outcomes.
    assertTrue(search(activity, "5007").contains("L00P"));
    assertNull(search(activity, "46"));

    shadowOf(activity).clickMenuItem(R.id.menu_settings);
    ActivityController<SettingsActivity> settings =
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    PreferenceScreen screen = settings.get().getPreferenceScreen();
    assertEquals(5, screen.getPreferenceCount());
    // The five checkboxes' defaults in screen order; only the second starts checked.
    boolean[] defaults = {false, true, false, false, false};
    for (int i = 0; i < 5; i++) {
      assertEquals(defaults[i], ((CheckBoxPreference) screen.getPreference(i)).isChecked());
    }
    ListView list = settings.get().getListView();
    // Each row click toggles its checkbox, and the change reaches the next search without the main
    // activity being restarted.
    shadowOf(list).performItemClick(0);
    shadowOf(list).performItemClick(1);
    shadowOf(settings.get()).clickMenuItem(R.id.menu_close);
    assertTrue(settings.get().isFinishing());

    List<String> words = search(activity, "5007");
    // Without 0 read as o, the number may yield no words at all, so null is accepted too.
    assertTrue(words == null || !words.contains("L00P"));
    assertTrue(search(activity, "46").contains("GO"));
  }

  /** The phone's contacts: a picked phone entry's id, and the number stored under that id. */
  public static class Contacts extends ContentProvider {
    public boolean onCreate() { return true; }
    /**
     * Any URI other than the data table is treated as the picked entry and answers with its last
     * path segment as the id. A data query yields one mobile row only when the first selection
     * argument is "7", so id 7 has the number 555 2255 and every other id has none. The row's two
     * values fill the caller's projection in order, number then type.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      if (!uri.equals(ContactsContract.Data.CONTENT_URI)) {
        MatrixCursor picked = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
        picked.addRow(new Object[] {uri.getLastPathSegment()});
        return picked;
      }
      MatrixCursor phones = new MatrixCursor(projection);
      if ("7".equals(args[0])) {
        phones.addRow(new Object[] {"555 2255", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
      }
      return phones;
    }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void contactPickFillsTheNumber() {
    // Registers the fake provider under the contacts authority, so the activity's contact queries
    // reach it.
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    MainActivity activity = start();
    shadowOf(activity).getNextStartedActivity();
    TextView number = (TextView) activity.findViewById(R.id.number);

    shadowOf(activity).clickMenuItem(R.id.menu_contacts);
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());

    // A result carrying a "phone" extra is used as it is, with no query.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("phone", "2255"));
    assertEquals("2255", number.getText().toString());
    Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    // A result carrying a phone entry's URI is resolved through the provider, and id 7 gives 555
    // 2255.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(phones, "7")));
    assertEquals("555 2255", number.getText().toString());

    // Id 8 has no phone row, so the field is cleared and a toast reports it.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(phones, "8")));
    assertEquals("", number.getText().toString());
    assertEquals("Cannot find  phone number", ShadowToast.getTextOfLatestToast());
    // Resetting first shows that the cancelled pick raises the toast again, and that the earlier
    // one is not simply still there.
    ShadowToast.reset();
    shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
    assertEquals("Cannot find  phone number", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareRateAndDonateStartTheirIntents() {
    MainActivity activity = start();
    shadowOf(activity).getNextStartedActivity();
    activity.findViewById(R.id.button_share).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Number Words", send.getStringExtra(Intent.EXTRA_SUBJECT));
    // The shared text must begin with the app's share message; what follows it is not checked.
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_message)));

    activity.findViewById(R.id.button_rate).performClick();
    assertEquals("market://details?id=com.fenvalix.number", shadowOf(activity).getNextStartedActivity().getDataString());
    activity.findViewById(R.id.button_donate).performClick();
    assertEquals("market://details?id=com.fenvalix.number.es", shadowOf(activity).getNextStartedActivity().getDataString());

    // From here on, Robolectric starts only intents that some installed activity can handle; no
    // store is installed, so the rate click must neither throw nor start anything.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    activity.findViewById(R.id.button_rate).performClick();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void tutorialLoadsItsPageAndCloses() {
    MainActivity main = start();
    ActivityController<TutorialActivity> controller =
        Robolectric.buildActivity(TutorialActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    TutorialActivity tutorial = controller.get();
    WebView web = (WebView) tutorial.findViewById(R.id.webview);
    // The tutorial loads its bundled English page from the assets.
    assertEquals("file:///android_asset/tutorial-en.html", shadowOf(web).getLastLoadedUrl());
    View progress = tutorial.findViewById(R.id.progress);
    // Progress below 100 keeps the spinner visible, and reaching 100 hides it.
    shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
    assertEquals(View.VISIBLE, progress.getVisibility());
    shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    assertEquals(View.GONE, progress.getVisibility());

    tutorial.findViewById(R.id.close).performClick();
    assertTrue(tutorial.isFinishing());
    // Built without the main activity's intent, so the tutorial also works when opened on its own;
    // the home item finishes it too.
    TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class).setup().get();
    shadowOf(again).clickMenuItem(android.R.id.home);
    assertTrue(again.isFinishing());
  }
}
