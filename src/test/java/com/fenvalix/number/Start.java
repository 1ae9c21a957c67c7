/*
 * Prints the visible text of the main screen after a normal launch. When the number system
 * property is set, it also runs one search through AppTest.search and prints each result or the
 * no-result message.
 */
package com.fenvalix.number;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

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
    List<String> words = AppTest.search(activity, number);
    System.out.println("Words for " + number + ":");
    if (words == null) {
      // The null from search stands for the no-result view, so that view's text is printed
      // instead.
      System.out.println(((TextView) activity.findViewById(R.id.no_result)).getText());
    } else {
      for (String word : words) {
        System.out.println(word);
      }
    }
  }

  /**
   * Walks the view tree depth first, skipping any view that isn't VISIBLE together with all its
   * children, and prints each non-empty TextView, including buttons, since they extend TextView.
   */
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
