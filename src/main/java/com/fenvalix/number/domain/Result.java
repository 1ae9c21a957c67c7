/*
 * A set of non-overlapping candidates laid over one number string, with a score and a printable
 * form. composeResult merges two results when none of their words overlap. buildResult walks the
 * number one position at a time: it renders the words separated by dashes and counts digits that a
 * word letter stands in for. getRank uses that count.
 */
package com.fenvalix.number.domain;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Result {

  private Set<Candidate> candidates;

  private String original;

  public Result(Set<Candidate> candidates, String original) {
    this.candidates = candidates;
    this.original = original;
  }

  public Set<Candidate> getCandidates() {
    return candidates;
  }

  public String getOriginal() {
    return original;
  }

  /**
   * Sums each word length squared, then subtracts the non-positive adjustment, so each kept digit
   * adds one. Words of 5 and 3 letters score 25 + 9 = 34, or 35 if one letter matched its digit.
   */
  public double getRank() {
    double rank = 0;
    for (Candidate candidate : candidates) {
      rank += Math.pow(candidate.getWord().length(), 2);
    }
    return rank - buildResult(new StringBuilder());
  }

  public boolean overlap(Result result) {
    for (Candidate test : candidates) {
      for (Candidate against : result.getCandidates()) {
        if (test.overlaps(against)) return true;
      }
    }
    return false;
  }

  public static Result composeResult(Result source, Result target) {
    // Results over different numbers cannot be merged.
    if (!source.getOriginal().equals(target.getOriginal())) {
        throw new IllegalArgumentException("Originals don't match: "+source.getOriginal()+"!="+target.getOriginal());
    }
    Result result = null;
    if (!source.overlap(target)) {
      Set<Candidate> candidates = new HashSet<Candidate>();
      candidates.addAll(source.getCandidates());
      candidates.addAll(target.getCandidates());
      result = new Result(candidates, source.getOriginal());
    }
    return result;
  }

  /**
   * Returns the first candidate that starts at pos, or null. A composed result cannot hold two
   * candidates with the same start, because such candidates overlap.
   */
  private Candidate candidate(int pos) {
    for (Candidate c : candidates) {
      if (c.getStart() == pos) return c;
    }
    return null;
  }

  private double buildResult(StringBuilder sb) {
    Candidate active = null;
    double rankAdj = 0;
    // For 1234567 with cat at 2: positions 0 and 1 copy digits, a dash opens cat, and positions 2
    // to 4 print c, a, t. Position 5 ends the word and adds a dash, which gives 12-cat-67. A word
    // that starts right after another gets one dash between them.
    for (int i = 0; i < original.length(); i++) {
      if (active == null) {
        active = candidate(i);
        if (active != null && i > 0) sb.append("-");
      } else {
        if (i >= active.getStart() + active.getWord().length()) {
          active = candidate(i);
          sb.append("-");
        }
      }
      if (active != null) {
        char ch = active.getWord().charAt(i - active.getStart());
        // Where the word's letter pairs with the number's digit at that position (o and 0, b and
        // 3, a and 4, l or i and 1, t and 7, s and 5), the digit is shown and the adjustment drops
        // by one.
        if (ch == 'o' && original.charAt(i) == '0') {
          sb.append('0');
          rankAdj -= 1;
        } else if (ch == 'b' && original.charAt(i) == '3') {
          sb.append('3');
          rankAdj -= 1;
        } else if (ch == 'a' && original.charAt(i) == '4') {
          sb.append('4');
          rankAdj -= 1;
        } else if (ch == 'l' && original.charAt(i) == '1') {
          sb.append('1');
          rankAdj -= 1;
        } else if (ch == 'i' && original.charAt(i) == '1') {
          sb.append('1');
          rankAdj -= 1;
        } else if (ch == 't' && original.charAt(i) == '7') {
          sb.append('7');
          rankAdj -= 1;
        } else if (ch == 's' && original.charAt(i) == '5') {
          sb.append('5');
          rankAdj -= 1;
        } else
        sb.append(ch);
      } else {
        sb.append(original.charAt(i));
      }
    }
    return rankAdj;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    buildResult(sb);
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Result result = (Result) o;

    // Equal when the number and the candidate sets match. hashCode combines the set's hash with
    // the number, so it agrees with equals.
    if (!original.equals(result.original)) return false;

    if (result.getCandidates().size() != getCandidates().size()) return false;

    for (Candidate candidate : getCandidates()) {
      if (!result.getCandidates().contains(candidate)) {
        return false;
      }
    }

    for (Candidate candidate : result.getCandidates()) {
      if (!getCandidates().contains(candidate)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = candidates.hashCode();
    result = 31 * result + original.hashCode();
    return result;
  }
}
