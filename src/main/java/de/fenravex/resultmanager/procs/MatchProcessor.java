package de.fenravex.resultmanager.procs;

import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Contest;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.util.Pool;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class MatchProcessor {

  /**
   * Instances are only created through the getInstance factories.
   */
  private MatchProcessor() {
  }
  
  /**
   * Gets an each match processor from the specified <CODE>SeasonContext</CODE> members 
   * including the matches of all members.
   * 
   * @param context - the <CODE>SeasonContext</CODE> from which all member matches will be processed.
   * @return a new instance of <CODE>MatchProcessor</CODE>   
   * @throws IOException - if an I/O error occurs.
   */
  public static MatchProcessor getInstance(SeasonContext context) 
  throws IOException {
    // Processes every season member of the context.
    return getInstance(context, context.getMembers());
  }
  
  /**
   * Gets an each match processor from the specified <CODE>SeasonContext</CODE>
   * 
   * @param context the <CODE>SeasonContext</CODE> from which all matches within all
   *        <CODE>Contest</CODE> members will be processed.
   * @param seasons a list of <CODE>Season</CODE> names
   * @return a new instance of <CODE>MatchProcessor</CODE>   
   * @throws IOException - if an I/O error occurs.
   */
  public static MatchProcessor getInstance(SeasonContext context, Collection<String> seasons) 
  throws IOException {
    return getInstance(context, seasons, null);
  }
  
  /**
   * Gets an each match processor from the specified <CODE>SeasonContext</CODE>
   * 
   * @param context the <CODE>SeasonContext</CODE> from which all matches within all
   *        <CODE>Contest</CODE> members will be processed.
   * @param seasons a list of <CODE>Season</CODE> names
   * @param championships a list of <CODE>Championship</CODE> names to be looked for within each 
   *        specified <CODE>Season</CODE>.
   * @return a new instance of <CODE>MatchProcessor</CODE>   
   * @throws IOException -  if an I/O error occurs.
   */
  @SuppressWarnings("unchecked")
  public static MatchProcessor getInstance(SeasonContext context, Collection<String> seasons, Collection<String> championships)
  throws IOException {
    MatchProcessor matchProc = new MatchProcessor();
    matchProc.matches = new Pool();
    // Season names absent from the context are skipped silently, as are championship names absent
    // from a season.
    for (Iterator iterator = seasons.iterator(); iterator.hasNext();) {
      String seasonMember = (String) iterator.next();
      if (context.containsMember(seasonMember)) {
        Season season = context.getMember(seasonMember);
        // A null championships list means every championship of each season; a given list is
        // applied to every season in turn.
        Collection<String> cList = championships == null ? season.getMembers() : championships;
        for (Iterator iterator2 = cList.iterator(); iterator2.hasNext();) {
          String champMember = (String) iterator2.next();
          if (season.containsMember(champMember)) {
            Championship championship = season.getMember(champMember);
            matchProc.matches.addAll(championship.getMatches());
          }
        }
      }
    }
    return matchProc;
  }
  
  /**
   * Gets an each match processor from the specified <CODE>Season</CODE> 
   * including all <CODE>Championship</CODE> members and its matches.
   *  
   * @param season the <CODE>Season</CODE> from which all matches within all
   *        <CODE>Championship</CODE> members will be processed.
   * @return a new instance of <CODE>MatchProcessor</CODE>   
   * @throws IOException - if an I/O error occurs.
   */
  public static MatchProcessor getInstance(Season season) 
  throws IOException {
    return getInstance(season, null);
  }
  
  /**
   * Gets an each match processor from the specified <CODE>Season</CODE> 
   * including the matches of all <CODE>Championship</CODE> members that
   * where included within the <CODE>championships</CODE> <CODE>Collection</CODE>.
   *  
   * @param season the <CODE>Season</CODE> from which all matches within all
   *        <CODE>Championship</CODE> members will be processed.
   * @param championships a list of <CODE>Championship</CODE> names
   * @return a new instance of <CODE>MatchProcessor</CODE>   
   * @throws IOException - if an I/O error occurs.
   */
  public static MatchProcessor getInstance(Season season, Collection<String> championships) 
  throws IOException {
    MatchProcessor matchProc = new MatchProcessor();
    matchProc.matches = new ArrayList();
    Collection<String> cList = championships == null ? season.getMembers() : championships;
    for (Iterator iterator = cList.iterator(); iterator.hasNext();) {
      String member = (String) iterator.next();
      if (season.containsMember(member)) {
        Championship championship = season.getMember(member);
        matchProc.matches.addAll(championship.getMatches());
      }
    }
    return matchProc;
  }
  
  /**
   * Gets an each match processor from the <CODE>Contest</CODE>
   * 
   * @param championship the <CODE>Contest</CODE> from which all matches will be processed.
   * @return a new instance of <CODE>MatchProcessor</CODE>   
   */
  public static MatchProcessor getInstance(Contest championship) {
    MatchProcessor matchProc = new MatchProcessor();
    // Copies the contest's matches into a new list, unlike the Collection overload.
    matchProc.matches = new ArrayList(championship.getMatches());
    return matchProc;
  }
  
  /**
   * Gets an each match processor from the <CODE>Collection</CODE>
   * 
   * @param matches a <CODE>Collection</CODE> with matches from which all matches 
   *        within the collection will be processed.
   * @return a new instance of <CODE>MatchProcessor</CODE>   
   */
  public static MatchProcessor getInstance(Collection<Match> matches) {
    MatchProcessor matchProc = new MatchProcessor();
    // Stores the caller's collection itself, so later changes to it are seen by this processor.
    matchProc.matches = matches;
    return matchProc;
  }
  
  private Collection<Match> matches;
  
  /**
   * Marks all matches 
   * 
   * @throws InterruptedException - if the running thread is interrupted.
   */
  public void mark() 
  throws InterruptedException {
    mark(null);
  }
  
  /**
   * Marks all matches that matching the condition of <CODE>filter</CODE>.
   * 
   * @param filter a <CODE>Filter</CODE> instance.
   * @throws InterruptedException - if the running thread is interrupted.  
   */
  public void mark(Filter filter)
  throws InterruptedException {
    Thread thread = Thread.currentThread();
    // Works on a copy of the selected matches rather than on the stored collection itself.
    Collection matches = getMatches(new ArrayList(), filter);
    for (Iterator iterator = matches.iterator(); iterator.hasNext();) {
      // Checked before each match, so an interrupt leaves the matches already visited marked and
      // the rest untouched.
      synchronized (thread) {
        if (thread.isInterrupted()) {
          throw new InterruptedException("Process aborted");
        }
      }
      Match match = (Match) iterator.next();
      match.mark();
    }
  }
  
  /**
   * Unmarks all matches 
   * 
   * @throws InterruptedException - if the running thread is interrupted.
   */
  public void unmark() 
  throws InterruptedException {
    unmark(null);
  }
  
  /**
   * Unmarks all matches that matching the condition of <CODE>filter</CODE>.
   * 
   * @param filter a <CODE>Filter</CODE> instance.
   * @throws InterruptedException - if the running thread is interrupted.  
   */
  public void unmark(Filter filter) 
  throws InterruptedException {
    Thread thread = Thread.currentThread();
    Collection matches = getMatches(new ArrayList(), filter);
    for (Iterator iterator = matches.iterator(); iterator.hasNext();) {
      // Same per-match interrupt check as in mark(Filter); an abort leaves earlier matches
      // unmarked.
      synchronized (thread) {
        if (thread.isInterrupted()) {
          throw new InterruptedException("Process aborted");
        }
      }
      Match match = (Match) iterator.next();
      match.unmark();
    }
  }
   
  /**
   * Fills the <CODE>target</CODE> with all matches and returns the <CODE>target</CODE>.
   * 
   * @param target a list for matches.
   * @return the list with all matches
   * @throws InterruptedException - if the running thread is interrupted.
   */
  public Collection getMatches(Collection<Match> target) 
  throws InterruptedException {
    return getMatches(target, null);
  }
  
  /**
   * Fills the <CODE>target</CODE> with all matches that matching the condition of 
   * <CODE>filter</CODE> and returns the <CODE>target</CODE>.
   *  
   * @param target a list for matches.
   * @param filter a <CODE>Filter</CODE> instance.
   * @return the list with all matches on success.
   * @throws InterruptedException - if the running thread is interrupted.
   */
  public Collection<Match> getMatches(Collection<Match> target, Filter filter) 
  throws InterruptedException {
    // Without a filter every match is copied in one step and no interrupt check is made.
    if (filter == null) {
      target.addAll(matches);
    }
    else {
      Thread thread = Thread.currentThread();
      for (Iterator iterator = matches.iterator(); iterator.hasNext();) {
        // isInterrupted() leaves the flag set, so the caller still sees the interrupt after the
        // exception; matches added to target before it stay there.
        synchronized (thread) {
          if (thread.isInterrupted()) {
            throw new InterruptedException("Process aborted");
          }
        }
        Match match = (Match) iterator.next();
        boolean matching = !filter.markedOnly || match.isMarked();
        // Every configured property key must accept the match: the loop stops at the first key
        // whose value collection does not contain the match's property value.
        if (matching && filter.matchProperties != null) {
          for (Iterator iterator2 = filter.matchProperties.entrySet().iterator(); 
               matching && iterator2.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator2.next();
            Collection c = (Collection) entry.getValue(); 
            String key = (String) entry.getKey();
            matching = c.contains(match.getProperty(key));
          }
        }
        // A null restriction field means that criterion is not applied at all.
        if (matching && filter.suffixValues != null) {
          matching = filter.suffixValues.contains(match.getSuffix());
        }
        if (matching && filter.teams != null) {
          // Index 0 tests the home team and index 1 the away team. ONE_TEAM_MODE stops at the
          // first team found, TWO_TEAMS_MODE at the first team missing. Example with teams {A} and
          // a match A vs B: one-team mode keeps it after the home check, two-teams mode drops it
          // at the away check.
          for (int i = 0; i < 2; i++) {
            matching = filter.teams.contains(match.getTeam(i == 0 ? Match.HOME : Match.AWAY));
            if ((filter.mode == ONE_TEAM_MODE && matching) ||
                (filter.mode == TWO_TEAMS_MODE && !matching)) {
              break;
            }
          }
        }
        if (matching) {
          target.add(match);
        }
      }
    }
    return target;
  }
  
  // ########################################################################
  // Inner Class: Filter
  // ########################################################################

  // both teams of a match must be contained in the filter teams
  public static final int TWO_TEAMS_MODE = 0;
  // one team of a match contained in the filter teams is enough
  public static final int ONE_TEAM_MODE = 1;
  
  /**
   * Criteria combine with AND; each unset criterion accepts every match.
   */
  public static class Filter implements Serializable {
    
    static final long serialVersionUID = 8957142073568521349L;
    
    private Collection<String> teams;
    private boolean            markedOnly;
    private Map                matchProperties;
    private Collection<String> suffixValues;
    /**
     * Both teams must be listed unless ONE_TEAM_MODE is set.
     */
    private int                mode = TWO_TEAMS_MODE;
    
    @SuppressWarnings("unchecked")
    public Filter() {
      markedOnly      = false;
    }
    
    public void setTeams(Collection<String> teams) {
      this.teams = teams;
    }
    
    public Collection<String> getTeams() {
      return teams;
    }
    
    public void setMode(int mode) {
      // Only the two mode constants are accepted; any other value throws and keeps the current
      // mode.
      if (mode == ONE_TEAM_MODE || mode == TWO_TEAMS_MODE) {
        this.mode = mode;
      }
      else {
        throw new IllegalArgumentException("Invalid mode " + mode);
      }
    }
    
    public int getMode() {
      return mode;
    }
    
    public void setMarkedOnly(boolean markedOnly) {
      this.markedOnly = markedOnly;
    }
    
    public boolean isMarkedOnly() {
      return markedOnly;
    }
    
    public void setSuffixValues(Collection<String> suffixValues) {
      this.suffixValues = suffixValues;
    }
    
    public Collection<String> getSuffixValues() {
      return suffixValues;
    }
    
    /**
     * Sets the accepted values of the match property with the given key.
     */
    @SuppressWarnings("unchecked")
    public void setMatchProperties(String key, Collection values) {
      // Created on first use, so matchProperties stays null until a property is set. Hashtable
      // rejects null keys and values with a NullPointerException; a repeated key replaces its
      // earlier values.
      if (matchProperties == null) {
        matchProperties = new Hashtable();
      }
      matchProperties.put(key, values);
    }
    
    @SuppressWarnings("unchecked")
    public Collection getMatchProperties(String key) {
      // Returns null both when no property is set and when this key has none.
      return matchProperties == null ? null : (Collection) matchProperties.get(key);
    }
    
    public String toString() {
      StringBuffer sb = new StringBuffer();
      // Uses the identity hash so distinct filters with equal settings can be told apart.
      sb.append(getClass().getName()).append("@").append(System.identityHashCode(this));
      sb.append(": mode=").append(mode);
      sb.append(", matchProperties=").append(matchProperties);
      sb.append(", suffixValues=").append(suffixValues);
      sb.append(", markedOnly=").append(markedOnly);
      sb.append(", teams=").append(teams);
      return sb.toString();
    }
  }
  
}
