package de.fenravex.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Generates a list of matches for given objects, where each object plays only
 * one match per time. Every object will play each object at least one time.
 * Uses a round-robin tournament scheme.
 */
public class Competition<O> {

  /** the order is known before the construction */
  private O[] objects;

  /**
   * pairs of the whole competition order with as many sections as rounds. each section holds indicies for matches which
   * could be played simultanously.
   */
  private List<int[]>[] rounds;

  /** number of rounds. \(n-1\) */
  private int roundsOrder;

  /** 2-dimensional array. rounds are t1-dim. matches are t2-dim */
  private Match<O>[][] matches;

  /** the constant index for the first object */
  private static final int HOME = 0;

  /** the constant index for the second object */
  private static final int AWAY = 1;

  /**
   * A pair of objects, the first of which plays on home ground (home game).
   */
  public static class Match<O> {

    /** home object */
    private O homeObject;

    /** away object */
    private O awayObject;

    private Match(O homeObject, O awayObject) {
      this.homeObject = homeObject;
      this.awayObject = awayObject;
    }

    public O getHomeObject() {
      return homeObject;
    }

    public O getAwayObject() {
      return awayObject;
    }
  };

  /**
   * constructs a new competition instance
   * 
   * @param objects
   *          the game player denoting the challengers of the competition
   */
  public Competition(Collection<O> objects) {
    // Objects keep the collection's iteration order; their indexes define the schedule.
    this.objects = objects.toArray((O[]) new Object[0]);
    initialize();
  }

  /**
   * 
   * @param objectOrder
   *          the amount of round game players
   */
  public Competition(int objectOrder) {
    // All slots start null until setObjectAt fills them, so matches built before that hold nulls.
    this.objects = (O[]) new Object[objectOrder];
    initialize();
  }

  /**
   * constructs a new competition instance. the {@link #getMatch(int) selection mechanisms} are not responsible for this
   * array's contents.
   * 
   * @param objects
   *          the game player denoting the challengers of the competition
   */
  public Competition(O... objects) {
    // The array is copied, so later changes to the caller's array and shuffling stay separate.
    this.objects = (O[]) new Object[objects.length];
    System.arraycopy(objects, 0, this.objects, 0, objects.length);
    initialize();
  }

  /** @see #Competition(Collection) */
  private void initialize() {
    // game player order might be even (no dummy) or odd (one dummy)
    int odd = objects.length % 2;
    // An odd count gets one dummy: 5 objects are scheduled as 6, giving 5 rounds. Indexes are
    // shifted by -odd, so the dummy becomes -1 and its pairings are dropped; that player rests
    // that round.
    int objectsOrder = objects.length + odd;
    int location = HOME;
    int currentRound = 0;
    roundsOrder = objectsOrder - 1;
    // With zero objects roundsOrder is -1, and this allocation throws.
    rounds = new List[roundsOrder];
    matches = new Match[roundsOrder][objectsOrder / 2];
    for (int i = 0; i < roundsOrder; i++)
      rounds[i] = new PoolList<int[]>(getMatchesPerRound());
    // Each index meets every lower index once, moving one round further per match, with home and
    // away alternating; index 0 is paired separately. For 4 objects the rounds are {3-2, 1-0},
    // {1-3, 0-2}, {3-0, 2-1}, home first.
    for (int first = objectsOrder - 1; first > 1; first--) {
      // inner -> outer
      location = HOME;
      for (int second = first - 1; second > 0; second--) {
        addMatchToRound(first - odd, second - odd, location, currentRound);
        location = changeLocation(location);
        currentRound = (currentRound + 1) % roundsOrder;
      }
      // update next round for the last match
      currentRound = (currentRound + objectsOrder - first - 1) % roundsOrder;
      // move again to home
      if ((first > objectsOrder / 2 && de.fenravex.math.Math.isEven(first))
          || (first == objectsOrder / 2 && objectsOrder % 4 != 0)
          || (first < objectsOrder / 2 && de.fenravex.math.Math.isOdd(first)))
        location = changeLocation(location);
      addMatchToRound(first - odd, -odd, location, currentRound);
      // update next round for outer
      currentRound = (currentRound + 3) % roundsOrder;
    }
    // last place
    addMatchToRound(1 - odd, -odd, location, (currentRound - 1) % roundsOrder);
  }

  private int changeLocation(int location) {
    return location == HOME ? AWAY : HOME;
  }

  private void addMatchToRound(int first, int second, int location, int roundIndex) {
    // Negative indexes stand for the dummy, so those pairs are dropped.
    if (first >= 0 && second >= 0) {
      int[] competition = new int[] { location == HOME ? first : second, location == HOME ? second : first };
      rounds[roundIndex].add(competition);
    }
  }

  /**
   * Obtains the Match.
   * 
   * @param roundIndex
   *          the summary index of matches per round
   * @param matchIndex
   *          the index inside a round
   * @return a cached match or creates a new one and returns this match.
   */
  public Match<O> getMatch(int roundIndex, int matchIndex) {
    // Matches are cached lazily; the cache is cleared whenever objects or the order within rounds
    // change.
    if (matches[roundIndex][matchIndex] == null) {
      int[] match = rounds[roundIndex].get(matchIndex);
      matches[roundIndex][matchIndex] = new Match<O>(objects[match[HOME]], objects[match[AWAY]]);
    }
    return matches[roundIndex][matchIndex];
  }

  /**
   * Obtains the Match.
   * 
   * @param totalIndex
   *          the summary index of matches
   * @return a cached match or creates a new one and returns this match.
   */
  public Match<O> getMatch(int totalIndex) {
    // For example, 6 objects give 3 matches per round, so index 7 is round 2, match 1. With a
    // single object this divides by zero.
    int matchesPerRound = getMatchesPerRound();
    /* total index to round index and match index */
    return getMatch(totalIndex / matchesPerRound, totalIndex % matchesPerRound);
  }

  /**
   * might change the order of otherwise obtained matches. Does not change the occurence of matches, but the match index.
   */
  public void shuffle() {
    // Arrays.asList writes through to the array, so players swap schedule positions. Matches are
    // reordered only within their round, never between rounds.
    Collections.shuffle(Arrays.asList(objects));
    for (int i = 0; i < rounds.length; i++)
      Collections.shuffle(rounds[i]);
    clearMatches();
  }

  /** discards all cached matches */
  private void clearMatches() {
    for (Match<O>[] round : matches)
      Arrays.fill(round, null);
  }

  public void setObjectAt(O object, int index) {
    objects[index] = object;
    clearMatches();
  }

  /**
   * Helpful, if the user replaces only one from one competition especially while multiple competition.
   * 
   * @param oldObject
   *          the object to replace
   * @param newObject
   *          the object to put in its place
   * @throws IllegalArgumentException
   *           if the oldObject does not exist
   */
  public void replaceObject(O oldObject, O newObject) {
    // search oldObject
    int index = Arrays.asList(objects).indexOf(oldObject);
    // Matches by equals and replaces only the first occurrence.
    if (index != -1)
      // replace object
      objects[index] = newObject;
    else
      throw new IllegalArgumentException("Competition does not contain " + oldObject);
    clearMatches();
  }

  /** @return the amount of competitors */
  public int getObjectsOrder() {
    return objects.length;
  }

  /** @return the amount of rounds where one competition per competitor is played */
  public int getRoundsOrder() {
    return roundsOrder;
  }

  /** @return the amount of matches per round. Thus half the amount of objects */
  public int getMatchesPerRound() {
    // Rounds down: with 5 objects one player rests, leaving 2 matches per round.
    return objects.length / 2;
  }

}
