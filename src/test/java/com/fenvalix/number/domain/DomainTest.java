/*
 * Plain JUnit tests of the search's building blocks, with no Android runtime: options come from a
 * Settings subclass with fixed answers, dictionaries are given as strings, and the progress
 * callbacks are lambdas that do nothing. Each case uses numbers and words whose outcome can be
 * worked out by hand from the keypad table.
 */
package com.fenvalix.number.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvalix.number.context.Settings;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The rules that the search rests on: keypad mapping, overlaps, rendering, rank, composing and
 * the dictionary scan.
 */
public class DomainTest {

  /** Settings with fixed options: word size 2, then SMS options 0 to 3. */
  private static Settings settings(final boolean wordSize2, final boolean... sms) {
    // Overrides only the five option getters, with word size first and the SMS options in order,
    // so sms must hold at least four values.
    return new Settings(null) {
      public boolean isWordSize2() { return wordSize2; }
      public boolean isSMSLang0() { return sms[0]; }
      public boolean isSMSLang1() { return sms[1]; }
      public boolean isSMSLang2() { return sms[2]; }
      public boolean isSMSLang3() { return sms[3]; }
    };
  }

  private static Set<String> transform(Settings settings, String number, String word) {
    Set<String> out = new HashSet<String>();
    new TransformMap(settings).transform(number, word, out);
    return out;
  }

  @SafeVarargs
  private static <T> Set<T> set(T... items) {
    return new HashSet<T>(Arrays.asList(items));
  }

  @Test
  public void transformMapFollowsEachSmsOption() {
    Settings none = settings(false, false, false, false, false);
    // "call" fits inside the longer number at index 1; uppercase "Call" has no mapping, and "loop"
    // needs 0 for o, which SMS option 0 adds.
    assertEquals(set("2255"), transform(none, "922553", "call"));
    assertEquals(set(), transform(none, "2255", "Call"));
    assertEquals(set(), transform(none, "5007", "loop"));
    assertEquals(set("5007"), transform(settings(false, true, false, false, false), "5007", "loop"));
    // Option 1 gives b the digit 3 and a the digit 4, so "bat" reaches 347; option 2 maps the
    // digits in "2day" and "l8r" to themselves.
    assertEquals(set("347"), transform(settings(false, false, true, false, false), "347", "bat"));
    Settings shorthand = settings(false, false, false, true, false);
    assertEquals(set("2329"), transform(shorthand, "2329", "2day"));
    assertEquals(set("587"), transform(shorthand, "587", "l8r"));
  }

  @Test
  public void candidatesOverlapWithinTheWordsSpanEitherWay() {
    Candidate cat = new Candidate(2, "228", "00228000", "cat");
    Candidate at4 = new Candidate(4, "8", "00228000", "t");
    Candidate at5 = new Candidate(5, "0", "00228000", "o");
    // cat spans indexes 2 to 4, so a letter at 4 overlaps it in either direction and one at 5 does
    // not.
    assertTrue(cat.overlaps(at4));
    assertTrue(at4.overlaps(cat));
    assertFalse(cat.overlaps(at5));
    assertFalse(at5.overlaps(cat));
  }

  @Test
  public void resultRendersWordsInPlaceAndRanksLookAlikesHigher() {
    Result call = new Candidate(2, "2255", "0122553", "call").getResult();
    // The word replaces its digits at its position, and the digits around it stay, joined by
    // hyphens; "loop" at 0 in 5007 keeps its look-alike zeros and ranks 18, above call's 16.
    assertEquals("01-call-3", call.toString());
    assertEquals(16.0, call.getRank(), 0);
    Result loop = new Candidate(0, "5007", "5007", "loop").getResult();
    assertEquals("l00p", loop.toString());
    assertEquals(18.0, loop.getRank(), 0);
  }

  @Test
  public void composeResultJoinsOnlyDisjointWordsOfOneNumber() {
    Result ca = new Candidate(0, "22", "2255", "ca").getResult();
    Result ll = new Candidate(2, "55", "2255", "ll").getResult();
    Result all = new Candidate(1, "255", "2255", "all").getResult();
    Result joined = Result.composeResult(ca, ll);
    assertEquals("ca-ll", joined.toString());
    // ca at 0 and ll at 2 touch but don't overlap, so they join; all, starting at 1, overlaps ca
    // and gives null, while words from different numbers are an error, not null.
    assertEquals(8.0, joined.getRank(), 0);
    assertNull(Result.composeResult(ca, all));
    try {
      Result.composeResult(ca, new Candidate(0, "22", "229", "ca").getResult());
      throw new AssertionError("different originals were joined");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void composerJoinsAtMostFiveWords() {
    Set<Candidate> letters = new HashSet<Candidate>();
    for (int i = 0; i < 6; i++) {
      letters.add(new Candidate(i, "2", "222222", "a"));
    }
    CandidateComposer composer = new CandidateComposer((m, a, b, c, d) -> { }, settings(false, true, false, false, false));
    // Six single letters at 0 to 5 of 222222 could form a six-word result, but the largest one
    // found holds five.
    Set<Result> results = composer.compose(letters);
    int most = 0;
    for (Result result : results) {
      most = Math.max(most, result.getCandidates().size());
    }
    assertEquals(5, most);
    assertTrue(results.contains(Result.composeResult(new Candidate(0, "2", "222222", "a").getResult(),
        new Candidate(5, "2", "222222", "a").getResult())));

    Set<Candidate> overlapping = set(new Candidate(0, "22", "225", "ca"), new Candidate(1, "25", "225", "al"));
    // ca and al share index 1, so only the two single-word results remain.
    assertEquals(2, composer.compose(overlapping).size());

    // "dog" and "call" share a hash bucket, so their union is built in either order.
    Set<Candidate> dogCall = set(new Candidate(0, "364", "3642255", "dog"), new Candidate(3, "2255", "3642255", "call"));
    // dog, call and the joined dog-call make three, so the union was not added twice.
    assertEquals(3, composer.compose(dogCall).size());
  }

  private static Set<String> words(Settings settings, String number, String dict) throws Exception {
    Set<Candidate> found = new CandidateSearcher((m, a, b, c, d) -> { }, settings).search(number,
        d -> new ByteArrayInputStream(dict.getBytes()), CandidateSearcher.Dict.EN);
    Set<String> out = new HashSet<String>();
    for (Candidate candidate : found) {
      out.add(candidate.getWord());
    }
    return out;
  }

  @Test
  public void searcherFollowsWordSizeAndVariantSettings() throws Exception {
    String dict = "go\ncall\ntoday\nvow\n";
    // Only with word size 2 does the two-letter go appear; option 2 turns "today" into 2day for
    // 2329, and with option 3, 969 yields wow although the list holds vow.
    assertEquals(set("call"), words(settings(false, true, false, false, false), "462255", dict));
    assertEquals(set("go", "call"), words(settings(true, true, false, false, false), "462255", dict));
    assertEquals(set("2day"), words(settings(false, true, false, true, false), "23290", dict));
    assertEquals(set("wow"), words(settings(false, true, false, false, true), "969", dict));
  }

  @Test
  public void searcherKeepsWordsThatCrossAReadChunk() throws Exception {
    StringBuilder dict = new StringBuilder();
    // 13106 lines of five characters end exactly at 65530, and "qqq" with its newline brings the
    // length to 65534, so "tax" spans offsets 65534 to 65536 and crosses the 65536 mark.
    while (dict.length() < 65530) {
      dict.append("qqqq\n");
    }
    dict.append("qqq\ntax\n");
    assertEquals(set("tax"), words(settings(false, true, false, false, false), "829", dict.toString()));
  }
}
