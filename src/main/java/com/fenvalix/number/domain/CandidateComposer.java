/*
 * Combines non-overlapping candidates into multi-word results, adding one candidate per round and
 * reporting progress as it goes.
 */
package com.fenvalix.number.domain;

import com.fenvalix.number.ProgressContext;
import com.fenvalix.number.R;
import com.fenvalix.number.context.Settings;

import java.util.HashSet;
import java.util.Set;

public class CandidateComposer {

  private ProgressContext progressContext;

  private Settings settings;

  public CandidateComposer(ProgressContext progressContext, Settings settings) {
    this.settings = settings;
    this.progressContext = progressContext;
  }

  public Set<Result> compose(int stage, Set<Result> from, Set<Result> to) {
    Set<Result> out = new HashSet<Result>();

    int counter = 0;
    // Every pair of inputs is tried, so progress counts from.size() times to.size() steps. Pairs
    // that overlap make composeResult return null and are dropped.
    int total = from.size() * to.size();

    for (Result src : from) {
      for (Result des : to) {
        Result res = Result.composeResult(src, des);
        if (res != null) {
          out.add(res);
        }
        counter++;
        progressContext.update(R.string.progress_compose, counter, total, stage + 1, 4);
      }
    }

    return out;
  }

  public Set<Result> compose(Set<Candidate> candidates) {

    Set<Result> all = new HashSet<Result>();
    Set<Result> src = new HashSet<Result>();

    for (Candidate candidate : candidates) {
      src.add(candidate.getResult());
      all.add(candidate.getResult());
    }

    // Each round joins the single-candidate results with the previous round's output, so round k
    // yields results of k + 1 candidates, and duplicates merge in the set. With disjoint
    // candidates A, B and C, round one gives AB, AC and BC, and round two gives ABC. Round three
    // is empty, which ends the loop.
    Set<Result> to = src;

    int i = 0;
    do {
      i++;
      Set<Result> out = compose(i, src, to);
      if (out.size() <= 0) return all;

      all.addAll(out);
      to = out;

    } while (i <= 3);

    return all;
  }

}
