/*
 * Finds where dictionary words can be placed inside a number. Each requested dictionary is read
 * from a provider in large character chunks, and each chunk runs as a task on a two-thread pool. A
 * task filters lines by length, adds optional substitution variants, and hands each word to the
 * transform map. All tasks collect candidates into one synchronized set. A dictionary's tasks are
 * awaited before the next dictionary is read, and progress is reported as step 1 of 4.
 */
package com.fenvalix.number.domain;

import com.fenvalix.common.util.Logger;
import com.fenvalix.number.ProgressContext;
import com.fenvalix.number.R;
import com.fenvalix.number.context.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CandidateSearcher {

  /**
   * A running count of lines read for one dictionary, shared by all of that dictionary's tasks,
   * which is why its methods are synchronized.
   */
  public class Counter {

    private int counter = 0;

    public synchronized void addCounter(int count) {
      counter += count;
    }

    public synchronized int getCounter() {
      return counter;
    }

  }

  private TransformMap transformMap;

  private Settings settings;

  private ProgressContext progressContext;

	private ExecutorService executorService = Executors.newFixedThreadPool(2);

	public CandidateSearcher(ProgressContext progressContext, Settings settings) {
    this.settings = settings;
    this.progressContext = progressContext;
    this.transformMap = new TransformMap(settings);
  }

  /**
   * The transform map fills tmpWords with matched strings. Each string is removed as it is read,
   * which leaves the set empty for the task's next word. A candidate's start is the first index of
   * that string in number, or -1 if the string does not occur there.
   */
  private void handleWord(String number, String word,
													Set<String> tmpWords,
													Set<Candidate> out) {
    transformMap.transform(number, word, tmpWords);

    Iterator<String> tit = tmpWords.iterator();
    while (tit.hasNext()) {
      String s = tit.next();
      tit.remove();
      out.add(new Candidate(number.indexOf(s), s, number, word));
    }

  }

  public static interface DictStreamProvider {

    InputStream getStream(Dict dict);

  }

  /**
   * Each constant carries the total used as the progress denominator, a res name and a remote
   * flag. Dictionaries are read only through the provider.
   */
  public enum Dict {

    EN(41238, "en", false),
    CS(71540, "cs.mp3", true),
	  ES(41188, "es.mp3", true),
	  DE(38986, "de.mp3", true),
	  FR(51995, "fr.mp3", true);

    private int total;
    private String res;
    private boolean remote;

    Dict(int total, String res, boolean remote) {
      this.total = total;
      this.res = res;
        this.remote = remote;
	    }

    public int getTotal() {
      return total;
    }

    public String getRes() {
      return res;
    }

    public boolean isRemote() {
      return remote;
    }
  }

  public Set<Candidate> search(final String number, DictStreamProvider provider, Dict... dicts) throws Exception {

    // Synchronized because both pool threads add to it. Since Candidate equality covers all its
    // fields, the same placement found twice is kept once.
    final Set<Candidate> out = Collections.synchronizedSet(new HashSet<Candidate>());

    Collection<Future<?>> tasks = new LinkedList<Future<?>>();

    for (final Dict dict : dicts) {

      final Counter sCounter = new Counter();

      BufferedReader reader = new BufferedReader(new InputStreamReader(provider.getStream(dict)));

      final char[] buff = new char[65536];
      int size = 0;
      while ((size = reader.read(buff, 0, buff.length)) >= 0) {
        // The chunk is copied into its own string because buff is overwritten by the next read
        // while earlier tasks are still running. The rest of the line that the chunk cuts is
        // added, so no word is split in two.
        String rest = reader.readLine();
        final String part = new String(buff, 0, size) + (rest == null ? "" : rest);

        tasks.add(executorService.submit(new Runnable() {
          @Override
          public void run() {
            Set<String> tmpWords = new HashSet<String>();
            List<String> inWords = new ArrayList<String>();
            int counter = 0;

            StringTokenizer st = new StringTokenizer(part, "\n");
            while(st.hasMoreTokens()) {
              counter++;
              String line = st.nextToken();
              if (line == null) break;

              // Only lines no longer than the number can fit. They must also be at least 3 letters
              // long, or 2 when the word-size-2 setting is on.
              if (line.length() <= number.length() && line.length() >= (settings.isWordSize2() ? 2 : 3)) {
                inWords.add(line);
                // A variant equals the line itself when nothing was replaced; such repeats only
                // produce candidates that the output set already holds.
                if (settings.isSMSLang2() && line.length() > 3) {
                  inWords.add(line.replace("ate", "8"));
                  inWords.add(line.replace("eat", "8"));
                  inWords.add(line.replace("for", "4"));
                  inWords.add(line.replace("to", "2"));
                  inWords.add(line.replace("too", "2"));
                }

                if (settings.isSMSLang3()) {
                  inWords.add(line.replace('v', 'w'));
                  inWords.add(line.replace('w', 'v'));
                }

                for (String inWord : inWords) {
                  handleWord(number, inWord, tmpWords, out);
                }
                inWords.clear();

                // counter counts every line of the chunk, but it is added to the shared total only
                // when a line that passes the length filter lands on a multiple of 100.
                if (counter % 100 == 0) {
                  sCounter.addCounter(counter);
                  counter = 0;
                  progressContext.update(R.string.progress_search, sCounter.getCounter(), dict.getTotal(), 1, 4);
                }
              }
            }
          }
        }));
      }

      reader.close();

      // The task list holds the tasks of every dictionary read so far, so earlier tasks are waited
      // on again, which returns at once. A failed or interrupted task is only logged, so its
      // chunk's words are missing from the result while the search still returns.
      for (Future<?> task:tasks) {
        try {
          task.get();
        } catch (InterruptedException e) {
          Logger.logSevere(e);
        } catch (ExecutionException e) {
          Logger.logSevere(e);
        }
      }
    }

    return out;
  }

}
