package de.fenravex.resultmanager.elements;

import de.fenravex.util.Properties;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * A Match consists of a game between two teams
 * with the result of the game as home:away notation.
 */
public class Match 
  implements 
    Markable,
    Hierarchy {

  static final long serialVersionUID = 6143271051751112l;
  
  /** Constant used for no result. */
  public static final int NO_RESULT = -1;
  
  /** Refers to home team for location parameters. */
  public static final int HOME = 0;
  
  /** Refers to away team for location parameters. */
  public static final int AWAY = 1;
  
  /** Game won */
  public static final int WIN = 0;
  
  /** Game ended with draw */
  public static final int DRAW = 1;
  
  /** Game lost */
  public static final int LOST = 2;
  
  /** State of marking changed */
  public static final int MARK_UPDATED = 0x00000001 << 1;
  
  /** Team updated */
  public static final int TEAM_UPDATED = 0x00000001 << 2;
  
  /** Result updated */
  public static final int RESULT_UPDATED = 0x00000001 << 3;
  
  /** Neutrality of match changed */
  public static final int NEUTRAL_UPDATED = 0x00000001 << 4;
  
  /** Property of match changed */
  public static final int PROPERTY_UPDATED = 0x00000001 << 5;
  
  /** Details property */
  private static final String PROP_DETAILS = "details";
  
	/** Match results */
  private int[] result;
  
  /** Neutral match. */
  private boolean isNeutral;
  
  /**
   * The mark is transient, so a deserialized match is unmarked.
   */
  private transient boolean isMarked;
  
  private String suffix;
  
  private Properties properties;
  
  
  /** A contest holding this match, may be null */
  private Contest contest;
  
  /** Teams at home and away location */
  private Contest.TeamProxy[] teamProxies;
  
  /**
   * Unique ID for this match
   */
  private transient String id;
  
  /**
   * Twins represent the state of this match as it was saved last when associated to a contest.
   * Since matches pass changes to their contests, they can collect changes to their twins.
   * If both objects point to each other the will be identified as twins.
   */
  private transient Match twin;
  
  
  /**
   * Both team slots are left null. This constructor serves twins and copies, which call transfer
   * right after.
   */
  protected Match() {
    this.result = new int[2];
    this.isNeutral = false;
    this.isMarked = false;
    this.contest = null;
    this.teamProxies = new Contest.TeamProxy[2];
  }
  
  /**
   * Team proxies are shared by reference, while properties are copied into a new map. Contest,
   * twin, mark and ID are not transferred.
   */
  protected void transfer( Match other ) {
    teamProxies[HOME] = other.teamProxies[HOME];
    teamProxies[AWAY] = other.teamProxies[AWAY];
    result[HOME] = other.result[HOME];
    result[AWAY] = other.result[AWAY];
    isNeutral = other.isNeutral;
    suffix = other.suffix;
    properties = new Properties( other.properties );
  }
  
  protected Match( Contest contest, String teamHome, String teamAway, boolean isNeutral ) {
    this( contest, teamHome, teamAway, isNeutral, NO_RESULT, NO_RESULT, "", new Properties() );
  }
  
  /**
   * contest must not be null, since the team proxies are resolved through it. Properties are
   * stored as given, without a copy. A null suffix or null properties become empty values.
   */
  protected Match( Contest contest, String teamHome, String teamAway, boolean isNeutral, int resultHome, int resultAway, String suffix, Properties properties ) {
    this();
    this.contest = contest;
    teamProxies[HOME] = contest.getTeamProxy( teamHome );
    teamProxies[AWAY] = contest.getTeamProxy( teamAway );
    result[HOME] = resultHome;
    result[AWAY] = resultAway;
    this.isNeutral = isNeutral;
    this.properties = properties == null ? new Properties() : properties;
    this.suffix = suffix == null ? "" : suffix;
  }
  
  
  /**
   * Retrieves team from this match.
   * @param location location of the team {@link #HOME} or {@link #AWAY}
   */
  public String getTeam( int location ) {
    // location must be HOME or AWAY; any other value indexes outside the two-element array.
    // getResult returns NO_RESULT in that case instead.
    return teamProxies[location].getName();
  }
  
  /**
   * Changes the teams of this match.
   * @param team new name
   * @param location location of the team {@link #HOME} or {@link #AWAY}
   */
  public synchronized void setTeam( String team, int location ) {
    // Only a match held by a contest can change teams, since the proxy comes from the contest.
    if (contest == null)
      throw new IllegalStateException( "No contest associated for this match" );
    Contest.TeamProxy teamProxy = contest.getTeamProxy( team );
    // The twin holds the last notified state. The new value is set on this match and compared with
    // the twin, and listeners receive the twin (old values) as match and this as source. The
    // finally block brings the twin up to date even if a listener throws, so the same change is
    // not reported twice. The other setters follow the same order.
    twin = getTwin();
    try {
      teamProxies[location] = teamProxy;
      // Proxies compare by name, so setting the same name again notifies nobody.
      if (!teamProxy.equals( twin.teamProxies[location] ))
        contest.notifyMatchChange( twin, Match.TEAM_UPDATED, this );
    } finally {
      twin.teamProxies[location] = teamProxies[location];  
    }
  }
  
  /**
   * This sets the proxy on both the match and its twin without notifying; a contest uses it when
   * adopting the match.
   */
  synchronized void setTeamProxy( Contest.TeamProxy proxy, int location ) {
    getTwin().teamProxies[location] = proxy;
    teamProxies[location] = proxy;
  }
  
  Contest.TeamProxy getTeamProxy( int location ) {
    return teamProxies[location];
  }
  
  /**
   * Returns contest associated to this match
   */
  public Contest getContest() {
    return contest;
  }
  
  /**
   * Sets contest for this match
   */
  synchronized void setContest( Contest contest ) {
    // An existing entry in the target contest is removed first, so the match is not listed twice.
    // removeMatch may re-enter here with null.
    if (contest != null) {
      if (contest.containsMatch( this ))
        contest.removeMatch( this );
    }
    
    // The twin keeps the same contest, so both hash alike.
    getTwin().contest = contest;
    this.contest = contest;
  }
  
  /**
   * Returns the index of this match within its contest.
   * The result can be used in conjunction with methods of
   * Contest like {@link Contest#getMatch(int)}.
   * @return index within contest, -1 if not associated to a contest
   */
  public int getIndex() {
    return contest == null ? -1 : contest.getMatchIndex( this );
  }
  
  /**
   * Given a team from this match, determine its location.
   * @param team team to determine location
   * @return {@link #HOME} if team is home team of this match, 
   * {@link #AWAY} if team is away team of this match
   * -1 if team is not part of this match 
   */
  public int getLocation( String team ) {
    // If both teams share the name, HOME is returned.
    if (teamProxies[HOME].getName().equals( team ))
      return HOME;
    else if (teamProxies[AWAY].getName().equals( team ))
      return AWAY;
    else
      return -1;
  }

  /**
   * Sets result for match.
   * @param resultHome result for home team
   * @param resultAway result for away team
   */
  public synchronized void setResult( final int resultHome, final int resultAway ) {
    Match twin = getTwin();
    try {
      result[HOME] = resultHome;
      result[AWAY] = resultAway;
      
      if (contest != null)
        if (resultHome != twin.result[HOME] || resultAway != twin.result[AWAY])
          contest.notifyMatchChange( twin, Match.RESULT_UPDATED, this );
    } finally {
      twin.result[HOME] = result[HOME];
      twin.result[AWAY] = result[AWAY];
    }
  }
  
  /**
   * Returns result for match.
   * @param location location for team to request {@link #HOME} or {@link #AWAY}
   * @return result for team {@link #NO_RESULT} if team is not part of match or if no result is stored yet.
   */
  public int getResult( int location ) {
    switch (location) {
      case HOME :
        return result[HOME];
      case AWAY:
        return result[AWAY];
      default:
        return NO_RESULT;
    }
  }
  
  /**
   * Tests if the received location was the winner of the match.
   * @param location location to evaluate {@link #HOME} or {@link #AWAY}
   * @return WIN if team at location has won game, DRAW if game ended draw,
   * LOST if team at location has lost game, -1 if no result has been stored
   * or no team stored at location
   */
  public int getWinState( int location ) {
  	int resultA = getResult( location );
  	int resultB = getResult( Match.reverseLocation( location ) );
  	// An invalid location yields NO_RESULT here and therefore -1.
  	if (resultA == NO_RESULT || resultB == NO_RESULT)
  		return -1;
  	// Only a sign value of 1 counts as WIN and 0 as DRAW; any other value is LOST.
  	switch (de.fenravex.math.Math.sgn( resultA - resultB )) {
  		case 0: return DRAW;
  		case 1: return WIN;
  		default: return LOST;
  	}
  }
  
  /**
   * Returns location of opposite team
   * @param location original location to reverse
   * @return reversed location 
   * {@link #HOME} if location is {@link #AWAY},
   * {@link #AWAY} if location is {@link #HOME},
   * -1 otherwise 
   */
  public static int reverseLocation( int location ) {
  	switch (location) {
      case HOME : return AWAY;
      case AWAY: return HOME;
      default: return -1;
    }
  }
  
  /**
   * Creates a copy of this match.
   * Changes made to copy have no effects on original match or 
   * its contest.
   */
  public Match copy() {
    Match copy = new Match();
    copy.transfer( this );
    // The copy has no contest, so its setters notify nobody, and setTeam throws until a contest
    // adopts it.
    copy.contest = null;
    copy.twin = null;
    return copy;
  }
  
  /**
   * Updates this match with given match. Undirectly notifies associated contest.
   * @param other match to gather information from
   */
  public void update( Match other ) {
    // The twin is fetched before transfer. On first use it is built from the old values and still
    // holds them for the comparison.
    Match twin = getTwin();
    transfer( other );
    try {
      // Changes combine as bits. A new result plus a neutrality change gives RESULT_UPDATED |
      // NEUTRAL_UPDATED = 8 | 16 = 24. A suffix change counts as RESULT_UPDATED. When there is a
      // contest, listeners are notified even if the mask stays 0.
      int update = 0;
      if (!getTeam( HOME ).equals( twin.getTeam( HOME )) || !getTeam( AWAY ).equals( twin.getTeam( AWAY )))
        update |= TEAM_UPDATED;
      if ((getResult( HOME ) != twin.getResult( HOME ))
          || (getResult( AWAY ) != twin.getResult( AWAY ))
          || !getSuffix().equals( twin.getSuffix() ))
        update |= RESULT_UPDATED;
      if (isNeutral() != twin.isNeutral())
        update |= NEUTRAL_UPDATED;
      if (!getProperties().equals( twin.getProperties() ))
        update |= PROPERTY_UPDATED;
      if (contest != null)
        contest.notifyMatchChange( twin, update, this );
    } finally {
      twin.transfer( this );
    }
  }
  
  /**
   * Tests if a particular update has occured: valid masks are
   * {@link #NEUTRAL_UPDATED} or {@link #RESULT_UPDATED}
   * @param update update parameter received by notifyMatchChange
   * @param mask mask to test against
   */
  public static boolean isUpdated( int update, int mask ) {
    // The mask must be positive. isUpdated(24, RESULT_UPDATED) is true; isUpdated(24,
    // TEAM_UPDATED) is false.
    return (mask > 0) && ((update & mask) != 0);
  }
  
  /**
   * Set whether this match is neutral (regarding team
   * sides) or not.
   * @param neutral is match neutral to home and audience
   */
  public synchronized void setNeutral( boolean neutral ) {
    Match twin = getTwin();
    try {
      isNeutral = neutral;
      
      if (contest != null)
        if (neutral != twin.isNeutral)
          contest.notifyMatchChange( twin, Match.NEUTRAL_UPDATED, this );
    } finally {
      twin.isNeutral = isNeutral;
    }
  }

  /**
   * Returns the neutrality of this match
   */
  public boolean isNeutral() {
    return isNeutral;
  }
  
  /**
   * Defines the suffix for the match
   */
  public synchronized void setSuffix( String suffix ) {
    Match twin = getTwin();
    try {
      this.suffix = suffix;
      
      if (contest != null)
        if (twin.suffix == null ? suffix != null : !twin.suffix.equals( suffix ))
          contest.notifyMatchChange( twin, Match.RESULT_UPDATED, this );
    } finally {
      twin.suffix = this.suffix;
    }
  }
  
  /**
   * Provides the suffix of the match
   */
  public String getSuffix() {
    return suffix;
  }
  
  /**
   * This returns the live map, not a copy.
   */
  Properties getProperties() {
    return properties;
  }
  
  /**
   * Sets a property that can be retrieved later through
   * {@link #getProperty(String)}.
   * @param key key
   * @param serializable value
   */
  public synchronized void setProperty( String key, Serializable serializable ) {
    // Details must be a String or null, because getDetails casts the value to String.
    if (key.equals( Match.PROP_DETAILS )
        && serializable != null
        && !(serializable instanceof String))
      throw new IllegalArgumentException( "Expecting string value for key '" + Match.PROP_DETAILS + "'" );
    
    Match twin = getTwin();
    try {
      // The old value is read before the put so it can be compared.
      Serializable old = getProperty( key );
      properties.put( key, serializable );
      if (contest != null)
        if (old == null ? serializable != null : !old.equals( serializable ))
          contest.notifyMatchChange( twin, Match.PROPERTY_UPDATED, this );
    } finally {
      twin.properties.put( key, properties.get( key ) );
    }
  }
  
  /**
   * Provides the property for specified key
   * @param key key to retrieve property for
   */
  public Serializable getProperty( String key ) {
    return (Serializable) properties.get( key );
  }
  
  /** 
   * @return set of property keys
   */
  public Collection <String> getPropertyKeys() {
    // This is a read-only view that follows later changes to the properties.
    return Collections.unmodifiableCollection( properties.keySet() );
  }
  
  /**
   * Removes the property specified by key
   * @param key key
   */
  public void removeProperty( String key ) {
    properties.remove( key );
  }
  
  /**
   * @return a twin match, created on first request. The twin holds the last
   * notified state and is compared with this match to detect changes
   * (equals is true for twins)
   */
  private Match getTwin() {
    // The twin is built on first need from the current values, with the same contest. Linking both
    // ways makes equals symmetric between a match and its twin.
    if (twin == null) {
      twin = new Match();
      twin.transfer( this );
      twin.contest = contest;
      twin.twin = this;
    }
    return twin;
  }
  
  /* 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals( Object object ) {
    // Only identity or the twin count as equal, so two matches with identical values are distinct.
    return object != null && (object == this || object == twin);
  }
  
  /* 
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // A match and its twin share the contest and so hash alike. The value changes when the match
    // moves to another contest, so remove it from hashed collections before the move.
    return contest == null ? 0 : contest.hashCode();
  }
  
  /* 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return getClass().getName()
        + "@" + System.identityHashCode( this )
        + " " + getTeam( HOME ) + " vs. " + getTeam( AWAY )
        + " " + properties;
  }

  /* 
   * @see de.fenravex.resultmanager.elements.Markable#mark()
   */
  public void mark() {
    changeMark( true );
  }

  /* 
   * @see de.fenravex.resultmanager.elements.Markable#unmark()
   */
  public void unmark() {
    changeMark( false );
  }
  
  private void changeMark( boolean marked ) {
    Match twin = getTwin();
    try {
      boolean old = isMarked;
      isMarked = marked;
      
      if (contest != null)
        if (old != marked)
          contest.notifyMatchChange( twin, Match.MARK_UPDATED, this );
    } finally {
      twin.isMarked = this.isMarked;
    }
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.Markable#getMarkedItems()
   */
  public Collection getMarkedItems( Collection basket ) {
    if (isMarked)
    	basket.add( this );
    return basket;
  }
  
  /* 
   * @see de.fenravex.resultmanager.elements.Markable#isMarked()
   */
  public boolean isMarked() {
    return isMarked;
  }

  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#getID()
   */
  public synchronized String getID() {
    // The ID is fixed at the first call. It embeds the identity hash and the team names of that
    // moment and, being transient, is rebuilt after deserialization.
    if (id == null)
      id = toString();
    return id;
  }
  
  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#getName()
   */
  public String getName() {
    return getTeam( HOME ) + " vs. " + getTeam( AWAY );
  }

  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#getAbove()
   */
  public Hierarchy getAbove() {
    // Only a contest that is a Championship counts as parent. Otherwise NONE is returned, and
    // save, remove and setModified do nothing.
    return contest instanceof Championship
           ? (Hierarchy) contest 
           : Hierarchy.NONE;
  }

  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#getPosition()
   */
  public Position getPosition() {
    return Position.match;
  }
  
  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#save()
   */
  public void save() throws IOException {
    getAbove().save();
  }

  /*
   *@see de.fenravex.resultmanager.elements.Hierarchy#remove()
   */
  public void remove() throws IOException {
    getAbove().remove();
  }
  
  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#setModified()
   */
  public void setModified() {
    // delegated to higher level elements
    getAbove().setModified();
  }
  
  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#isModified()
   */
  public boolean isModified() {
    // no persistance access
    return false;
  }
  
  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#hasPersistenceAccess()
   */
  public boolean hasPersistenceAccess() {
    return getAbove().hasPersistenceAccess();
  }
  
  /*
   * @see de.fenravex.resultmanager.elements.Hierarchy#setName(java.lang.String)
   */
  public void setName( String name ) {
    // nothing, name not changeable for this element
  }

  public void setDetails( String details ) {
    // Details that Strings.isEmpty rejects are stored as null.
    setProperty( PROP_DETAILS, Strings.isEmpty( details ) ? null : details );
  }
  
  public String getDetails() {
    return Strings.preventNull( (String) getProperty( PROP_DETAILS ) );
  }
}
