/*
 * Builds a table from lowercase letters, and optionally digits, to the keypad digits they may
 * stand for, then expands a dictionary word into every digit string it could spell inside a given
 * number. The constructor reads the SMS options once, so a TransformMap keeps the Settings as they
 * were when it was built. The public transform seeds the recursive one with an empty prefix and
 * position 0, and all results go into the caller's set, which merges duplicates.
 */
package com.fenvalix.number.domain;

import com.fenvalix.number.context.Settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps each character to the keypad digits it may stand for. The SMS options give some letters
 * extra digits.
 */
public class TransformMap {

  /**
   * Each value set is created on first use by addMapping and grows in place; no mapping is ever
   * removed.
   */
  private Map<Character,Set<Character>> transformMap = new HashMap<Character, Set<Character>>();

  private Settings settings;

  public TransformMap(Settings settings) {
    this.settings = settings;
    addMapping('a', '2');
    addMapping('b', '2');
    addMapping('c', '2');
    addMapping('d', '3');
    addMapping('e', '3');
    addMapping('f', '3');
    addMapping('g', '4');
    addMapping('h', '4');
    addMapping('i', '4');
    addMapping('j', '5');
    addMapping('k', '5');
    addMapping('l', '5');
    addMapping('m', '6');
    addMapping('n', '6');
    addMapping('o', '6');
    addMapping('p', '7');
    addMapping('q', '7');
    addMapping('r', '7');
    addMapping('s', '7');
    addMapping('t', '8');
    addMapping('u', '8');
    addMapping('v', '8');
    addMapping('w', '9');
    addMapping('x', '9');
    addMapping('y', '9');
    addMapping('z', '9');

    if (settings.isSMSLang2()) {
      // Lets these digit characters inside a word match the same digit in the number.
      addMapping('0', '0');
      addMapping('1', '1');
      addMapping('2', '2');
      addMapping('3', '3');
      addMapping('4', '4');
      addMapping('5', '5');
      addMapping('7', '7');
      addMapping('8', '8');
    }
    // These run after the plain keypad letters, so o and l keep 6 and 5 and gain 0 and 1, and
    // "loop" then reaches both 5667 and 5007.
    if (settings.isSMSLang0()) {
      addMapping('o', '0');
      addMapping('l', '1');
    }

    if (settings.isSMSLang1()) {
      addMapping('i', '1');
      addMapping('b', '3');
      addMapping('a', '4');
      addMapping('t', '7');
      addMapping('s', '5');
    }
  }

  /**
   * Adds to any existing set, so a letter keeps its keypad digit and gains the alternative.
   */
  public void addMapping(Character from, Character to) {
    Set<Character> tos = transformMap.get(from);
    if (tos == null) {
      tos = new HashSet<Character>();
    }
    tos.add(to);
    transformMap.put(from, tos);
  }

  /**
   * Builds every digit string the word can map to. It prunes as soon as the prefix's first
   * occurrence leaves no room for the whole word. Example: "call" in "2255" must occur at index 0
   * and yields "2255".
   */
  private void transform(String number, String word, String transform, int pos, Set<String> tmpWords) {
    if (word == null || word.length() <= pos) {
      // An empty word produces nothing.
      if (transform.length() != 0) {
        tmpWords.add(transform);
      }
      return;
    }

    char ch = word.charAt(pos);
    Set<Character> dest = transformMap.get(ch);

    // A character with no mapping, such as an uppercase or accented letter, drops that branch and
    // so the whole word.
    if (dest == null) return;

    // The set's iteration order is unspecified, but every branch that passes the check is
    // followed, so the result set is the same either way.
    for (Character c : dest) {
      String nt = transform + c;
      // The first occurrence is the earliest one, so if even it starts too late for the whole
      // word, no later one can fit. Example: for "call" in "922553", "2" first occurs at 1, and 1
      // ≤ 6 − 4, so the branch continues.
      if (number.indexOf(nt) >= 0 && number.indexOf(nt) <= number.length() - word.length()) {
        transform(number, word, nt, pos + 1, tmpWords);
      }
    }
  }

  public void transform(String number, String word, Set<String> tmpWords) {
    transform(number, word, "", 0, tmpWords);
  }
}
