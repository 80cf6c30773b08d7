/*
 * Tracks which teams appear in this contest's matches and keeps one Properties map per team, keyed
 * by TeamProxy. Each map holds a Counter of match sides that reference the team. notifyMatchChange
 * raises it through teamIn and lowers it through teamOut, creating the entry from cloned defaults
 * on first use and dropping it at zero. Other per-team values come from defaults registered with
 * addDefaultTeamProperty and are read or written through getTeamProperty and setTeamProperty.
 * Changes are reported to notifyTeamPropChange, an empty hook here. A TeamPropObserver value
 * learns its table, team and key when read, so it can report in-place changes itself.
 */
package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.comparators.Sort;
import de.fenravex.resultmanager.comparators.TeamComparator;
import de.fenravex.util.Copier;
import de.fenravex.util.Counter;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Properties;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TeamTable extends Contest {
  static final long serialVersionUID = 8623234248094012203L;

  // -------------------------------s-u-b-----c-l-a-s-s-e-s----

  public static abstract class TeamPropObserver implements Serializable {
    static final long serialVersionUID = 8736042687627134400L;
    
    //-------------------m-e-m-b-e-r-s--
    private TeamTable teamTable;
    /**
     * The team is held by name, not by proxy.
     */
    private String team;
    private String propKey;
    
    //-------------------m-e-t-h-o-d-s--
    private void register(TeamTable teamTable, String team, String propKey) {
      this.teamTable = teamTable;
      this.team = team;
      this.propKey = propKey;
    }

    /**Notifies the registered TeamTable that this property has changed.
    */
    protected void notifyChange() {
      // Does nothing until the observer has been read through getTeamProperty, which registers it.
      if(teamTable != null)
        teamTable.notifyTeamPropChange(team, propKey, this);
    }
  }

  // -------------------------------m-e-m-b-e-r-s--

  private static transient Properties defaultProperties = new Properties();
  /**
   * The key set holds exactly the teams currently referenced by at least one match side.
   */
  private Map<TeamProxy,Properties> teamProps = new PoolMap<>();

  private TeamComparator teamComparator;
  
  static {
    // The counter starts at 1 because teamIn stores a fresh clone instead of incrementing for a
    // team's first reference.
    addDefaultTeamProperty("counter", new Counter(1));
  }

  // -------------------------------m-e-t-h-o-d-s--

  private static final transient String COUNTER = "counter";

  public TeamTable() {}
  public TeamTable(int clusterSize) {
    super(clusterSize);
  }
  public TeamTable(Collection<Match> matches) {
    addMatches(matches);
  }

  protected void notifyMatchChange(Match match, int update, Match changes) {
    super.notifyMatchChange(match, update, changes);
    // A negative update means the match left the table, 1 means it was added, and other values
    // carry update flags.
    if(update < 0) {
      teamOut(match.getTeamProxy(Match.HOME));
      teamOut(match.getTeamProxy(Match.AWAY));
    } else if(update == 1) {
      teamIn(match.getTeamProxy(Match.HOME));
      teamIn(match.getTeamProxy(Match.AWAY));
    } else {
      if(Match.isUpdated(Match.TEAM_UPDATED, update)) {
        int location = Match.HOME;
        // Visits each location reached from HOME through Match.reverseLocation until it cycles
        // back to HOME; only sides whose team changed move their count from the old team to the
        // new one.
        do {
          TeamProxy currentTeam = match.getTeamProxy(location);
          TeamProxy changedTeam = changes.getTeamProxy(location);
          if(!currentTeam.equals(changedTeam)) {
            teamOut(currentTeam);
            teamIn(changedTeam);
          }
        } while((location = Match.reverseLocation(location)) != Match.HOME);
      }
    }
  }
  
  public void setTeamComparator(TeamComparator comparator) {
    teamComparator = comparator;
  }

  public TeamComparator getTeamComparator() {
    return teamComparator;
  }

  public boolean containsTeam(String team) {
    return teamProps.containsKey(getTeamProxy(team));
  }
  
  public List<String> getTeams() {
    List<String> teamNames = new PoolList<>();
    for(TeamProxy proxy : teamProps.keySet())
      teamNames.add(proxy.getName());
    return teamNames;
  }
  
  public Sort<String> getSortedTeams() {
    return getSortedTeams(getTeamComparator());
  }

  /**
   * comparator.sort is used when one is given.
   */
  public Sort<String> getSortedTeams(TeamComparator comparator) {
    if(comparator != null)
      return comparator.sort(getTeams());
    // Without a comparator every team is added with the same value
    Sort<String> sortedTeams = new Sort<>(getTeamCount());
    // Without a comparator every team gets the same value 1, so none ranks above another.
    for(String team : getTeams())
      sortedTeams.add(team, 1);
    return sortedTeams;
  }


  public int getTeamCount() {
    return teamProps.size();
  }

  /**Rename the team name. The operation can also merge two teams.
   */
  public void renameTeam(String oldTeamName, String newTeamName) {
    oldTeamName = Strings.preventNull(oldTeamName);
    newTeamName = Strings.preventNull(newTeamName);
    if(oldTeamName.equals(newTeamName))
      return;

    TeamProxy oldTeamProxy = null;
    TeamProxy newTeamProxy = null;
    // The names differ, so one proxy can match at most one of them.
    for(TeamProxy proxy : teamProps.keySet())
      if(proxy.getName().equals(oldTeamName))
        oldTeamProxy = proxy;
      else if(proxy.getName().equals(newTeamName))
        newTeamProxy = proxy;
    
    if(oldTeamProxy == null)
      throw new IllegalArgumentException("No team " + oldTeamName + " contained in this team table");
    
    // In the merge case, every match side on the old team is set to the new name; the old proxy
    // itself is not renamed.
    if(newTeamProxy != null) {
      // Merge case: New team already exists so match the proxies
      for(Match match : getMatches()) {
        if(match.getTeamProxy(Match.HOME).equals(oldTeamProxy))
          match.setTeam(newTeamName, Match.HOME);
        if(match.getTeamProxy(Match.AWAY).equals(oldTeamProxy))
          match.setTeam(newTeamName, Match.AWAY);
      }
    } else
      // Normal case: Only name change required
      oldTeamProxy.setName(newTeamName);
  }

  protected TeamProxy getTeamProxy(String teamName) {
    teamName = Strings.preventNull(teamName);
    for(TeamProxy teamProxy : teamProps.keySet())
      if(teamProxy.getName().equals(teamName))
        return teamProxy;
    // Falls back to the Contest lookup for teams that no match currently references.
    return super.getTeamProxy(teamName);
  }
  
  private void teamIn(TeamProxy teamProxy) {
    // Example: a team in two matches gets a clone with counter 1, then 2; two teamOut calls lower
    // it to 1 and then 0, which removes the entry.
    Counter counter = getCounter(teamProxy);
    if(counter != null)
      counter.inc();
    else
      teamProps.put(teamProxy, getDefaultTeamProperties());
  }

  private void teamOut(TeamProxy teamProxy) {
    Counter counter = getCounter(teamProxy);
    // Unknown proxies are ignored.
    if(counter != null && counter.dec() == 0)
      teamProps.remove(teamProxy);
  }

  private Counter getCounter(TeamProxy teamProxy) {
    Properties props = teamProps.get(teamProxy);
    if(props == null)
      return null;
    else
      return (Counter)props.get(COUNTER);
  }
  
  /**
     @return A cloned copy of the default properties
  */
  protected Properties getDefaultTeamProperties() {
    Properties clone = null;
    try {
      // Cloning gives each team its own Counter and property objects instead of sharing the
      // defaults.
      clone = Copier.cloneObject(defaultProperties);
    } catch(java.io.IOException ex) {
      Logger.getInstance().error(this, "Cloning of defaultProperties failed!", ex);
    }
    // Null when cloning failed; the error is only logged.
    return clone;
  }

  protected static void addDefaultTeamProperty(String key, Serializable property) {
    defaultProperties.put(key, property);
  }

  protected Serializable getTeamProperty(TeamProxy teamProxy, String key) {
    // The counter is internal bookkeeping, so it cannot be read or written here.
    if(key.equals(COUNTER))
      throw new IllegalArgumentException("The counter property cannot be received");
    Properties props = teamProps.get(teamProxy);
    if(props == null)
      throw new IllegalArgumentException(teamProxy.getName() + " is not part of this team table.");
    // Casting is safe because only serializable objects can be added as properties.
    Serializable prop = (Serializable)props.get(key);
    // Registration happens on every read, binding the observer to the team name and key it was
    // fetched under.
    if(prop instanceof TeamPropObserver)
      ((TeamPropObserver)prop).register(this, teamProxy.getName(), key);
    return prop;
  }

  protected void setTeamProperty(TeamProxy teamProxy, String key, Serializable property) {
    if(key.equals(COUNTER))
      throw new IllegalArgumentException("The counter property cannot be set");
    Properties teamProperties = teamProps.get(teamProxy);
    if(teamProperties == null)
      throw new IllegalArgumentException(teamProxy.getName() + " is not part of this team table.");

    Serializable oldProp = (Serializable)teamProperties.get(key);
    // Setting an equal value, or null over null, neither stores nor notifies.
    if(property == null ? oldProp == null : property.equals(oldProp))
      return;
    
    teamProperties.put(key, property);
    notifyTeamPropChange(teamProxy.getName(), key, property);
  }

  protected void notifyTeamPropChange(String team, String key, Serializable property) {}
}
