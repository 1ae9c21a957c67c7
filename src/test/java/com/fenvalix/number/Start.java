package com.fenvalix.number;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone does (NumberApplication, then the launcher activity) and prints what
 * its main screen shows. With -Dnumber it types that number, presses Go and prints the results.
 * Run it with: mvn -q test -Dtest=Start -Dnumber="+44 2255"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    print(activity.getWindow().getDecorView());
    String number = System.getProperty("number");
    if (number == null) return;
    ((TextView) activity.findViewById(R.id.number)).setText(number);
    View go = activity.findViewById(R.id.go);
    go.performClick();
    while (!go.isEnabled()) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    System.out.println("Words for " + number + ":");
    ListView list = activity.getListView();
    if (list.getVisibility() != View.VISIBLE) {
      System.out.println(((TextView) activity.findViewById(R.id.no_result)).getText());
    } else {
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        System.out.println(list.getAdapter().getItem(i));
      }
    }
  }

  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
