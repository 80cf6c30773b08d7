package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.util.PoolList;
import de.fenravex.util.Properties;
import de.fenravex.util.Strings;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A Contest consists of matches between two teams.
 */
public class Contest implements
    Serializable,
    Markable {

  static final long serialVersionUID = 8678587198534118l;

  
  /** Matches played in this contest. */
  private List<Match> matches;
  
  /** Comparator used for sorting matches */
  protected MatchComparator matchComparator;
  
  /** Neutrality preferred for new matches */
  private boolean setNeutral;
  
  
  /**
   * Initializes this contest with empty pool list
   */
  public Contest () {
    matches = new PoolList <Match>();
  }
  
  /**
   * Initializeds this contest with pool list accepting given cluster size
   * @param clusterSize amount of elements in each internal cluster
   */
  public Contest (int clusterSize) {
    matches = new PoolList <Match>( clusterSize );
  }
  
  /**
   * Initialize list of matches with given matches, inserting all
   * matches by {@link #addMatches(Collection)}.
   * @param matches collection of matches
   */
  public Contest ( Collection <Match> matches ) {
    this.matches = new PoolList <Match>();
    // Matches in the collection that already belong to a contest are inserted as new matches; the
    // others are adopted.
    addMatches( matches );
  }
  
  /**
   * Inserts match at given position.
   * @param teamHome home team
   * @param teamAway away team
   * @param position position index (0 based)
   * @return the inserted match
   * @see #insertMatch(String, String, int, int, String, int)
   */
  public Match insertMatch( String teamHome, String teamAway, int position ) {
    return insertMatch( teamHome, teamAway, Match.NO_RESULT, Match.NO_RESULT, null, position );
  }
  
  /**
   * Inserts match at given position. Neutrality will be set to its 
   * {@link #isPreferredNeutral() preferred value} and no further information
   * will be added.
   * @param teamHome home team
   * @param teamAway away team
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @param position position index (0 based)
   * @return the inserted match
   * @see #insertMatch(String, String, int, int, String, int)
   */
  public Match insertMatch( String teamHome, String teamAway, int resultHome, int resultAway, int position ) {
    return insertMatch( teamHome, teamAway, isPreferredNeutral(), resultHome, resultAway, null, position );
  }

  /**
   * Inserts match at given position. Neutrality will be set to its 
   * {@link #isPreferredNeutral() preferred value}.
   * @param teamHome home team
   * @param teamAway away team
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @param suffix match suffix
   * @param position position index (0 based)
   * @return the inserted match
   * @see #insertMatch(String, String, boolean, int, int, String, int)
   */
  public Match insertMatch( String teamHome, String teamAway, int resultHome, int resultAway, String suffix, int position ) {
    return insertMatch( teamHome, teamAway, isPreferredNeutral(), resultHome, resultAway, suffix, position );
  }
  
  /**
   * Inserts match at given position. 
   * @param teamHome home team
   * @param teamAway away team
   * @param isNeutral is game neutral
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @param suffix match suffix
   * @param position position index (0 based)
   * @return the inserted match
   * @see #insertMatch(String, String, boolean, int, int, String, Properties, int)
   */
  public Match insertMatch( String teamHome, String teamAway, boolean isNeutral, int resultHome, int resultAway, String suffix, int position ) {
    return insertMatch( teamHome, teamAway, isNeutral, resultHome, resultAway, suffix, null, position );
  }
  
  /**
   * Inserts match at given position.
   * @param teamHome home team
   * @param teamAway away team
   * @param isNeutral is game neutral
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @param suffix match suffix
   * @param properties optional properties to add. Will be written as a copy.
   * @param position position index (0 based)
   * @return the inserted match
   */
  public Match insertMatch( String teamHome, String teamAway, boolean isNeutral, int resultHome, int resultAway, String suffix, Properties properties, int position ) {
    // The map is copied so later changes to the caller's map do not reach the match. Null passes
    // through, and the Match constructor then creates an empty map.
    if (properties != null)
      properties = new Properties( properties );
    Match newMatch = new Match( this, teamHome, teamAway, isNeutral, resultHome, resultAway, suffix, properties );
    // Position ranges from 0 to the current count. The count itself appends, which is how the
    // addMatch methods use it.
    matches.add( position, newMatch );
    // Insertion is reported as action 1, a bit that no update mask uses (the lowest, MARK_UPDATED,
    // is 2). Removals are reported as negative values.
    notifyMatchChange( newMatch, 1, null );
    return newMatch;
  }
  
  /**
   * Inserts the match at given position. If the match
   * already belongs to a contest will insert a new match with attribute values
   * taken from given match.
   * @param match match to insert
   * @param position position index (0 based)
   * @return the inserted match
   */
  public Match insertMatch( Match match, int position ) {
    Match newMatch;
    // A match without a contest is adopted as is. setContest links it here first, then both team
    // proxies are rebuilt through this contest's getTeamProxy, so an overriding contest supplies
    // its own proxy type.
    if (match.getContest() == null) {
      newMatch = match;
      newMatch.setContest( this );
      newMatch.setTeamProxy( getTeamProxy( match.getTeam(Match.HOME) ), Match.HOME );
      newMatch.setTeamProxy( getTeamProxy( match.getTeam(Match.AWAY) ), Match.AWAY );
      matches.add( position, newMatch  );
      notifyMatchChange( newMatch, 1, null );
    } else {
      // A match held by any contest, this one included, stays where it is. A new match with its
      // values is inserted instead, and its properties are copied in the next call.
      newMatch = insertMatch( match.getTeam(Match.HOME), match.getTeam(Match.AWAY), match.isNeutral(), match.getResult(Match.HOME), match.getResult(Match.AWAY), match.getSuffix(), match.getProperties(), position );
    }
    return newMatch;
  }
  
  
  
  /**
   * Adds a match to the end of internal list. 
   * @param teamHome home team
   * @param teamAway away team
   * @return the inserted match
   * @see #insertMatch(String, String, int)
   */
  public Match addMatch( String teamHome, String teamAway ) {
    return insertMatch( teamHome, teamAway, matches.size() );
  }
  
  /**
   * Adds a match to the end of internal list. Neutrality will be set to its 
   * {@link #isPreferredNeutral() preferred value} and no further information
   * will be added.
   * @param teamHome home team
   * @param teamAway away team
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @return the inserted match
   * @see #insertMatch(String, String, int, int, String, int)
   */
  public Match addMatch( String teamHome, String teamAway, int resultHome, int resultAway ) {
    return insertMatch( teamHome, teamAway, resultHome, resultAway, null, matches.size() );
  }
  
  /**
   * Adds a match to the end of internal list. Neutrality will be set to its 
   * {@link #isPreferredNeutral() preferred value}.
   * @param teamHome home team
   * @param teamAway away team
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @param suffix match suffix
   * @return the inserted match
   * @see #insertMatch(String, String, int, int, String, int)
   */
  public Match addMatch( String teamHome, String teamAway, int resultHome, int resultAway, String suffix ) {
    return insertMatch( teamHome, teamAway, resultHome, resultAway, suffix, matches.size() );
  }
  
  /**
   * Adds a match to the end of internal list. 
   * @param teamHome home team
   * @param teamAway away team
   * @param isNeutral is game neutral
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @param suffix match suffix
   * @return the inserted match
   * @see #insertMatch(String, String, boolean, int, int, String, int)
   */
  public Match addMatch( String teamHome, String teamAway, boolean isNeutral, int resultHome, int resultAway, String suffix ) {
    return insertMatch( teamHome, teamAway, isNeutral, resultHome, resultAway, suffix, matches.size() );
  }
  
  /**
   * Adds a match to the end of internal list.
   * @param teamHome home team
   * @param teamAway away team
   * @param isNeutral is game neutral
   * @param resultHome result for home team
   * @param resultAway result for away team
   * @param suffix match suffix
   * @param properties optional properties to add. Will be written as a copy.
   * @return the inserted match
   * @see #insertMatch(String, String, boolean, int, int, String, Properties, int)
   */
  public Match addMatch( String teamHome, String teamAway, boolean isNeutral, int resultHome, int resultAway, String suffix, Properties properties ) {
    return insertMatch( teamHome, teamAway, isNeutral, resultHome, resultAway, suffix, properties, matches.size() );
  }
  
  /**
   * Adds a match to the end of internal list
   * @param match match to add
   * @return the inserted match or, if the match already belongs to a contest,
   * a new instance.
   * @see #insertMatch(Match, int)
   */
  public Match addMatch( Match match ) {
    return insertMatch( match, matches.size() );
  }
  
  /**
   * Adds all given matches to this contest.
   * @param matches matches to add
   */
  public void addMatches( Collection <Match> matches ) {
    // Each match goes through addMatch, so the insert notification fires once per match, in
    // iteration order.
    for( Match match : matches )
      addMatch( match );
  }

  /**
   * Is invoked if one of the inserted matches notifies of a change.
   * Override this method to get a feedback on inserted matches.
   * @param match changed match
   * @param action action that provoked this change
   * @param source match that initiated a change of associated, null otherwise
   */
  protected void notifyMatchChange( Match match, int action, Match source ) {}
  
  /**
   * Removes this match.
   * @param match match to be removed
   */
  public void removeMatch( Match match ) {
    // Membership and removal go through Match.equals, which accepts the match itself or its twin.
    if (containsMatch( match )) {
      
      // shifted by one, so that removal at index 0 is still reported as a negative value
      int position = match.getIndex() + 1;
      
      matches.remove( match );
      // The contest is cleared only if the match still points here, so a match that already moved
      // elsewhere keeps its new contest.
      if (match.getContest() == this) {
        match.setContest( null );
        // Listeners are notified after the contest is cleared, with action -(index + 1). A match
        // removed from index 0 reports -1; one removed from index 4 reports -5.
        notifyMatchChange( match, -position, null );
      }
    }
  }
  
  /**
   * Removes the matches from this contest.
   * @param matches matches to remove
   */
  public void removeMatches( Collection <Match> matches ) {
    for (Match match : matches)
      removeMatch( match );
  }
  
  /**
   * Removes all matches from this contest.
   */
  public void resetMatches() {
    // This iterates over a copy because removeMatch shrinks the list. Iterating the live list
    // would change it during the loop.
    for (Match match : new PoolList <Match> ( matches ))
      removeMatch( match );
  }

  /**
   * Finds a match by index.
   * @param index index
   * @return match at the given index
   * @see #getMatchCount()
   * @throws IndexOutOfBoundsException if index out of bounds
   */
  public Match getMatch( int index ) {
    // The index follows insertion order, not comparator order.
    return matches.get( index );
  }
  
  /**
   * Finds index for Match.
   * @param match match
   * @return index for match or -1 when the match does not belong to this contest
   */
  public int getMatchIndex( Match match ) {
    // This uses Match.equals, so the twin of a contained match yields the same index.
    return matches.indexOf( match );
  }
  
  /**
   * Returns a list containing all matches played in this contest
   * (read-only).
   * The order of this list is the insertion order, 
   * please use {@link #getMatchComparator()} to get the 
   * recent comparator used for sorting this contest.
   * <p>
   * Changes in returned list are prohibited and will throw 
   * an exception.
   */
  public List <Match> getMatches() {
    // The returned view reflects later inserts and removals. Copy it to keep a snapshot.
    return Collections.unmodifiableList( matches );
  }
  
  /**
   * Returns sorted list containing all matches played in this contest.
   * Essentially list provided by {@link #getMatches()} will be sorted
   * with {@link #getMatchComparator()}, the internal list representation of this
   * contest will not be affected.
   * @see #getSortedMatches(MatchComparator)
   */
  public List <Match> getSortedMatches() {
    return getSortedMatches( matchComparator );
  }
  
  /**
   * Sorts the matches of this contest with given comparator. If comparator
   * is not specified (null) an unsorted version of the matches will be returned.
   * The internal list representation of this
   * contest will not be affected.
   * @param matchComparator comparator used for sorting
   */
  public List <Match> getSortedMatches( MatchComparator matchComparator ) {
    if (matchComparator != null) {
      // This sorts a copy, so the insertion order of the contest is kept.
      return matchComparator.sort( new PoolList <Match> ( getMatches() ) ).elements();
    } else 
      return getMatches();
  }
  
  /**
   * Sets match comparator used for sorting matches.
   * To use no comparator set comparator to null.
   */
  public void setMatchComparator( MatchComparator comparator ) {
    matchComparator = comparator;
  }
  
  /**
   * Gets match comparator used for sorting matches. Is null
   * when no specific comparator is used. (Default)
   */
  public MatchComparator getMatchComparator() {
    return matchComparator;
  }
  
  /**
   * Returns the amount of matches in this contest
   */
  public int getMatchCount() {
    return matches.size();
  }
  
  /**
   * Returns the neutrality preference for new matches.
   */
  public boolean isPreferredNeutral() {
    return setNeutral;
  }

  /**
   * Sets whether new matches should have their neutrality flag enabled
   * by default or not.
   */
  public void setPreferredNeutral( boolean preferredNeutral ) {
    this.setNeutral = preferredNeutral;
  }
  
  /**
   * Returns whether the given match is contained in this contest.
   */
  public boolean containsMatch( Match match ) {
    return matches.contains( match );
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.Markable#mark()
   */
  public void mark() {
    for( Match match : matches )
      match.mark();
  }

  /* 
   * @see de.fenravex.resultmanager.elements.Markable#unmark()
   */
  public void unmark() {
    for( Match match : matches )
      match.unmark();
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.Markable#isMarked()
   */
  public boolean isMarked() {
    // An empty contest counts as marked, since no unmarked match is found.
    for( Match match : matches )
      if (match.isMarked() == false)
        return false;
    return true;
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.Markable#getMarkedItems()
   */
  public Collection getMarkedItems( Collection basket ) {
    // The basket is filled in place and returned, with matches added in insertion order.
    for( Match match : matches )
      match.getMarkedItems( basket );
    return basket;
  }
  
  /**
   * Creates a team proxy for the given name. Override this method to provide
   * a group-specific team proxy.
   */
  protected TeamProxy getTeamProxy( String name ) {
    // A new proxy is returned on every call. Proxies with the same name still compare equal.
    return new TeamProxy( name );
  }
  
  /**
   * A team is not really more then a {@link String}, however
   * it applies to the {@link Contest#getTeamProxy(String)} contract.
   * Furthermore, groups may have special teams that associate additional
   * information. Thus, this class is provided.
   */
  public static class TeamProxy implements Serializable {
    
    static final long serialVersionUID = 3932739048912742583l;

    /** name of the team */
    private String name;
    
    
    /**
     * The constructor is private, so proxies are created only through Contest.getTeamProxy or
     * inside this file.
     */
    private TeamProxy( String name ) {
      setName( name );
    }
    
    /**
     * Gets the name of this team
     */
    public String getName() {
      return name;
    }
    
    /**
     * Sets the name of this team.
     */
    protected void setName( String name ) {
      this.name = Strings.preventNull( name );
    }
    
    /* 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
      // The hash is constant, so a proxy keeps its bucket in hashed collections when setName
      // changes its name. Equal names still give equal hashes, though all proxies share one
      // bucket.
      return 0;
    }
    
    /* 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals( Object other ) {
      if (other == this)
        return true;
      else if (other instanceof TeamProxy)
        return ((TeamProxy) other).name.equals( name );
      else
        return false;
    }
    
    /* 
     * @see java.lang.Object#toString()
     */
    public String toString() {
      return name;
    }
  }
}
