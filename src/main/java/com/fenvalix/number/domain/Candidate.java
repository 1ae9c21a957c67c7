/*
 * Represents one dictionary word placed at a start position inside a number string, and tests
 * whether two placements overlap. getResult wraps a single candidate as a Result whose original is
 * the number, which is the form the composer combines.
 */
package com.fenvalix.number.domain;

import java.util.HashSet;
import java.util.Set;

public class Candidate {

  private int start;
  private String original;
  private String word;
  private String number;

  public Candidate(int start, String original, String number, String word) {
    this.start = start;
    this.original = original;
    this.number = number;
    this.word = word;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public String getOriginal() {
    return original;
  }

  public void setOriginal(String original) {
    this.original = original;

  }

  public String getWord() {
    return word;
  }

  public void setWord(String word) {
    this.word = word;
  }

  /**
   * True when the other candidate's start falls in this word's span [start, start + word length).
   * For example, cat at 2 covers positions 2 to 4, so a candidate starting at 4 overlaps but one
   * at 5 does not.
   */
  private boolean doOverlaps(Candidate candidate) {
    return candidate.getStart() >= getStart() && candidate.getStart() < getStart() + getWord().length();
  }

  public boolean overlaps(Candidate candidate) {
    // The check runs both ways, so a candidate that starts earlier but reaches into this one is
    // also caught.
    return doOverlaps(candidate) || candidate.doOverlaps(this);
  }

  public Result getResult() {
    Set<Candidate> candidates = new HashSet<Candidate>();
    candidates.add(this);
    return new Result(candidates, number);
  }

  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  /**
   * Equality and hashCode use start, number, original and word, so all four must be non-null or
   * these methods throw.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Candidate candidate = (Candidate) o;

    if (start != candidate.start) return false;
    if (!number.equals(candidate.number)) return false;
    if (!original.equals(candidate.original)) return false;
    if (!word.equals(candidate.word)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = start;
    result = 31 * result + original.hashCode();
    result = 31 * result + number.hashCode();
    result = 31 * result + word.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Candidate{" +
            "start=" + start +
            ", original='" + original + '\'' +
            ", word='" + word + '\'' +
            '}';
  }

}
