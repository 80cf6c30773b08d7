package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.comparators.Sort;
import de.fenravex.resultmanager.comparators.TeamComparator;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A {@link Standings} object collects a typed result of several matches.
 * This includes places and standings statistics like wins and looses.
 * 
 * A place of a team can be set and queried by using
 * {@link #setPlace(String, String)} and {@link #getPlace(String, State)}</br>
 * 
 * Standings statistics is set up by directly calling
 * {@link #notifyMatchChange(Match, int, Match)},
 * {@link #notifyTeamPropChange(String, String, Serializable)}
 * or {@link #notifyPointsChange(String, int, int, int)}.
 * To query this statistics several getter like
 * {@link #getGames(String, State)}, {@link #getWin(String, State)} and
 * {@link #getDraw(String, State)} exist.
 * 
 * @see Contest
 */
public class Standings extends TeamTable {
    static final long serialVersionUID = -7356726905327609930L;

    private static final transient String DEFAULT_STANDINGS = "defaultStandings";
    private static final transient String PLACE = "place";

    static {
        // allResult has no property of its own; it is summed from these three and the default
        // standings.
        addDefaultTeamProperty(State.homeResult.toString(), new StandingsProperties());
        addDefaultTeamProperty(State.awayResult.toString(), new StandingsProperties());
        addDefaultTeamProperty(State.neutralResult.toString(), new StandingsProperties());
        addDefaultTeamProperty(DEFAULT_STANDINGS, new StandingsProperties());
    }

    public static enum State {
        allResult,
        homeResult,
        awayResult,
        neutralResult
    }

    /**
     * Places follow the sorted position until setAutoPlaceSet(false) is called.
     */
    private boolean autoPlaceSet = true;
    private boolean isClosed = false;
    private PointsConfiguration pointsConfiguration;

    /**
     * Transient caches are null after deserialization and rebuilt by getSortedTeams.
     */
    private transient Map<State, Sort<String>> sortedTeams;
    private transient Integer sortStamp;
    private transient Standings marked;

    public Standings() {
        super();
    }

    public Standings(int clusterSize) {
        super(clusterSize);
    }

    public Standings(Collection<Match> matches) {
        super(matches);
    }

    @Override
    protected void notifyMatchChange(Match match, int update, Match changes) {
        super.notifyMatchChange(match, update, changes);

        if (update == 1 || update < 0) {
            // Passing the match itself as changes makes the marked standings skip its own
            // updateStandingsProperties call, so marked counts are rolled exactly once, by the
            // forwarding inside updateStandingsProperties.
            if (!isMarkedStandings() && match.isMarked())
                getMarked().notifyMatchChange(match, update, match);
            // an added or removed marked match is counted for the marked standings by updateStandingsProperties below
            if (changes == null)
                updateStandingsProperties(match, update == 1, getPointsConfig());
        } else if (Match.isUpdated(Match.MARK_UPDATED, update)) {
            // The marked standings only sees an add or a remove. The sign follows
            // changes.isMarked(), and the match passed is whichever of the two is marked. A null
            // changes lets it roll the counts itself.
            getMarked().notifyMatchChange(match.isMarked() ? match : changes, changes.isMarked() ? 1 : -1, null);
        } else if (!isMarkedStandings()) {
            if (Match.isUpdated(Match.TEAM_UPDATED, update) || Match.isUpdated(Match.RESULT_UPDATED, update)
                    || Match.isUpdated(Match.NEUTRAL_UPDATED, update)) {
                // Forwarded so the marked standings gets the notification. Its counts are rolled
                // by the two calls below, which forward marked matches on their own.
                if (match.isMarked())
                    getMarked().notifyMatchChange(match, update, changes);
                // The counts of match come out before those of changes go in. The removal is
                // skipped for a team the table no longer contains.
                updateStandingsProperties(match, false, getPointsConfig());
                updateStandingsProperties(changes, true, getPointsConfig());
            }
        }
    }

    @Override
    protected void notifyTeamPropChange(String team, String key, Serializable property) {
        super.notifyTeamPropChange(team, key, property);
        // Any team property change may alter the order, so the sort caches of both standings are
        // invalidated.
        sortStamp = null;
        if (!isMarkedStandings())
            getMarked().sortStamp = null;
    }

    /**
     * Sets a place of a team.
     * This only effects if the auto set place property is false.
     * @see #setAutoPlaceSet(boolean) 
     * @param team to set
     * @param newPlace text
     */
    public void setPlace(String team, String newPlace) {
        setTeamProperty(getTeamProxy(team), PLACE, newPlace);
    }

    /**
     * The used {@link #getAutoPlace(int)} or the place if auto set mode is off
     * @param team
     * @param standingsState 
     * @return The automatic place or the place how it is set by {@link #setPlace(String, String)}
     */
    public String getPlace(String team, State standingsState) {
        if (isAutoPlaceSet()) {
            // The place is the position in the sort for the given state, for example position 2
            // gives "2.".
            return getAutoPlace(getSortedTeams(standingsState).getPosition(team));
        }else {
            return Strings.preventNull((String) getTeamProperty(getTeamProxy(team), PLACE));

        }
    }

    /**
     * 
     * @param team
     * @return The automatic place within the marked matches or the place how it is set by
     * {@link #setPlace(String, String)} if auto set mode is off
     */
    public String getMarkedPlace(String team) {
        if (isAutoPlaceSet()) {
            // With auto mode off, the marked standings reads the place from this standings, so
            // both branches give the same stored place.
            return getMarked().getPlace(team, State.allResult);
        } else {
            return getPlace(team, State.allResult);
        }
    }

    /**
     * Creates a place string by position
     * @param position
     * @return position + "."
     */
    public static String getAutoPlace(int position) {
        return position + ".";
    }

    /**
     * Informs the standings that the points of a specific suffix changed.
     * @param suffix The suffix or an empty string for all suffix
     * @param winPoints
     * @param drawPoints
     * @param lostPoints
     */
    protected void notifyPointsChange(String suffix, int winPoints, int drawPoints, int lostPoints) {
        // A null suffix throws here. The empty string means the default points, which also apply
        // to matches whose suffix the current configuration does not know.
        boolean isDefaultSuffix = suffix.equals("");

        // The arguments must be the points the matches were counted with so far. They are rolled
        // out with this temporary configuration and rolled back in with the current one, so win,
        // draw, lost and result counts cancel out and only points move. For example, win points
        // going from 2 to 3 take 2 from each winner and give 3.
        PointsConfiguration pointsConfig = new PointsConfiguration();
        pointsConfig.setPoints(suffix, winPoints, drawPoints, lostPoints);
        List<Match> matches = new PoolList<Match>(getMatches());
        Iterator<Match> matchesIt = matches.iterator();
        while (matchesIt.hasNext()) {
            Match match = matchesIt.next();
            String matchSuffix = match.getSuffix();
            // Kept are matches with exactly this suffix. For the default suffix, matches whose
            // suffix the current configuration does not know are kept too, since they are scored
            // with the default points.
            if (!matchSuffix.equals(suffix) && (!isDefaultSuffix || getPointsConfig().suffixExists(match.getSuffix())))
                matchesIt.remove();
            else
                updateStandingsProperties(match, false, pointsConfig);
        }
        pointsConfig = getPointsConfig();
        for (Match match : matches) {
            updateStandingsProperties(match, true, pointsConfig);
        }
    }

    private void updateStandingsProperties(Match match, boolean in, PointsConfiguration points) {
        // Any roll may change the order, so the next getSortedTeams rebuilds all cached sorts.
        sortStamp = null;

        // Both teams of a neutral match count under neutralResult. Otherwise the home team counts
        // under homeResult and the away team under awayResult.
        if (match.isNeutral()) {
            updateStandingsProperty(State.neutralResult, match, Match.HOME, in, points);
            updateStandingsProperty(State.neutralResult, match, Match.AWAY, in, points);
        } else {
            updateStandingsProperty(State.homeResult, match, Match.HOME, in, points);
            updateStandingsProperty(State.awayResult, match, Match.AWAY, in, points);
        }

        // Marked matches are rolled into the marked standings as well. Inside the marked standings
        // this does not recurse.
        if (match.isMarked() && !isMarkedStandings()) {
            getMarked().updateStandingsProperties(match, in, points);
        }
    }

    private void updateStandingsProperty(State state, Match match, int location, boolean in, PointsConfiguration points) {
        // Removing a match of a team no longer in the table is skipped, so no property of an
        // unknown team is touched.
        if (!in && !containsTeam(match.getTeam(location)))
            return;
        // allResult is a sum over the other states, so its cached sort goes stale with any of
        // them.
        if (sortedTeams != null) {
            sortedTeams.remove(state);
            sortedTeams.remove(State.allResult);
        }

        int signum = in ? 1 : -1;
        StandingsProperties standingsProps = (StandingsProperties) getTeamProperty(match.getTeamProxy(location),
                state.toString());
        String suffix = match.getSuffix();
        // Suffixes unknown to the given configuration are scored with the default points.
        if (!points.suffixExists(suffix)) {
            suffix = "";
        }

        // win state: -1 open, 0 win, 1 draw, 2 lost
        switch (match.getWinState(location)) {
            // An open match counts neither as a game nor in results or points.
            case -1:
                return;
            case Match.WIN:
                standingsProps.rollWin(signum);
                break;
            case Match.DRAW:
                standingsProps.rollDraw(signum);
                break;
            case Match.LOST:
                standingsProps.rollLost(signum);
                break;
        }
        // Removal rolls the same amounts with a negative sign, so it must use the same points as
        // the addition. For example, a home win 3:1 with 2 win points and 0 lost points gives the
        // home team +3 for, +1 against, +2 points for and +0 points against.
        standingsProps.rollResultFor(signum * match.getResult(location));
        standingsProps.rollResultAgainst(signum * match.getResult(Match.reverseLocation(location)));
        standingsProps.rollPointsFor(signum * points.getPoints(suffix, match.getWinState(location)));
        standingsProps.rollPointsAgainst(signum * points.getPoints(suffix, match.getWinState(Match.reverseLocation(location))));
    }

    /**
     * The amount of games by standingsState, a null state uses the marked matches
     * @param standingsState
     * @param team
     * @return The sum of the win, draw and lost games
     */
    public int getGames(String team, State standingsState) {
        // A null state reads the marked standings' totals, and 0 while none exists, so reading
        // never creates one.
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getGames(team, State.allResult);
        // allResult adds home, away and neutral counts and the directly set default standings.
        if (standingsState == State.allResult) {
            return getGames(team, State.homeResult) + getGames(team, State.awayResult)
                    + getGames(team, State.neutralResult) + getDefaultStandings(team).getGames();
        }
        // An IllegalArgumentException from the lookup yields 0.
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getGames();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    /**
     * Same layout as getGames: null for marked, allResult as a sum including the default
     * standings, 0 on IllegalArgumentException.
     */
    public int getWin(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getWin(team, State.allResult);
        if (standingsState == State.allResult) {
            return getWin(team, State.homeResult) + getWin(team, State.awayResult)
                    + getWin(team, State.neutralResult) + getDefaultStandings(team).getWin();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getWin();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int getDraw(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getDraw(team, State.allResult);
        if (standingsState == State.allResult) {
            return getDraw(team, State.homeResult) + getDraw(team, State.awayResult)
                    + getDraw(team, State.neutralResult) + getDefaultStandings(team).getDraw();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getDraw();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int getLost(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getLost(team, State.allResult);
        if (standingsState == State.allResult) {
            return getLost(team, State.homeResult) + getLost(team, State.awayResult)
                    + getLost(team, State.neutralResult) + getDefaultStandings(team).getLost();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getLost();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int getResultFor(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getResultFor(team, State.allResult);
        if (standingsState == State.allResult) {
            return getResultFor(team, State.homeResult) + getResultFor(team, State.awayResult)
                    + getResultFor(team, State.neutralResult) + getDefaultStandings(team).getResultFor();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getResultFor();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int getResultAgainst(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getResultAgainst(team, State.allResult);
        if (standingsState == State.allResult) {
            return getResultAgainst(team, State.homeResult) + getResultAgainst(team, State.awayResult)
                    + getResultAgainst(team, State.neutralResult) + getDefaultStandings(team).getResultAgainst();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getResultAgainst();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int getDiff(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getDiff(team, State.allResult);
        // Summing the diffs of all parts equals total results for minus total results against.
        if (standingsState == State.allResult) {
            return getDiff(team, State.homeResult) + getDiff(team, State.awayResult)
                    + getDiff(team, State.neutralResult) + getDefaultStandings(team).getDiff();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getDiff();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int getPointsFor(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getPointsFor(team, State.allResult);
        if (standingsState == State.allResult) {
            return getPointsFor(team, State.homeResult) + getPointsFor(team, State.awayResult)
                    + getPointsFor(team, State.neutralResult) + getDefaultStandings(team).getPointsFor();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getPointsFor();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int getPointsAgainst(String team, State standingsState) {
        if (standingsState == null)
            return marked == null ? 0 : getMarked().getPointsAgainst(team, State.allResult);
        if (standingsState.equals(State.allResult)) {
            return getPointsAgainst(team, State.homeResult) + getPointsAgainst(team, State.awayResult)
                    + getPointsAgainst(team, State.neutralResult) + getDefaultStandings(team).getPointsAgainst();
        }
        try {
            return ((StandingsProperties) getTeamProperty(getTeamProxy(team), standingsState.toString())).getPointsAgainst();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    /**
     * Calculates the wins to games factor of the team by standingsState.
     * @param standingsState
     * @param team
     * @return wins / games of a team or 0 if games is 0
     */
    public float getPercent(String team, State standingsState) {
        // For example, 3 wins in 4 games give 0.75. A null state uses the marked matches.
        int games = getGames(team, standingsState);
        return games != 0 ? getWin(team, standingsState) / (float) games : 0;
    }

    /**
     * @param team
     * @return The default standings properties of the team.
     */
    public StandingsProperties getDefaultStandings(String team) {
        return (StandingsProperties) getTeamProperty(getTeamProxy(team), DEFAULT_STANDINGS);
    }

    @Override
    protected void setTeamProperty(Contest.TeamProxy teamProxy, String key, Serializable property) {
        // The three per-location keys change only by rolling match results. The default standings
        // and the place can still be set directly.
        if (key.equals(State.homeResult.toString()) || key.equals(State.awayResult.toString())
                || key.equals(State.neutralResult.toString()))
            throw new IllegalArgumentException("The standings properties cannot be set for key " + key);
        super.setTeamProperty(teamProxy, key, property);
    }
    
    /**
     * Takes teams ordered by place.
     * @return The sorted teams
     */
    @Override
    public Sort<String> getSortedTeams() {
        return getSortedTeams(State.allResult);
    }

    /**
     * Takes teams ordered by place.
     * The result is cached and regenerated if the results, team properties or the comparator change.
     * @param standingsState
     * @return The sorted teams
     */
    public Sort<String> getSortedTeams(State standingsState) {
        if (standingsState == null)
            return getMarked().getSortedTeams(State.allResult);
        if (sortedTeams == null) {
            sortedTeams = new HashMap<State, Sort<String>>();
        }

        TeamComparator comparator = getTeamComparator();
        // A comparator must change its hashCode when its ordering changes, or the cached sorts
        // stay in use. The value -1 stands for no comparator.
        int currSortStamp = comparator == null ? -1 : comparator.hashCode();
        // A null stamp, set on every roll and team property change, also forces a rebuild.
        if (sortStamp == null || currSortStamp != sortStamp) {
            sortStamp = currSortStamp;
            sortedTeams.clear();
        }
        Sort<String> teams = sortedTeams.get(standingsState);
        if (teams == null) {
            // Without a comparator the TeamTable order is used for every state.
            if(comparator != null)
                teams = comparator.sort(this, standingsState);
            else 
                teams = super.getSortedTeams(comparator);
            sortedTeams.put(standingsState, teams);
        }

        return teams;
    }

    @Override
    public void renameTeam(String oldTeamName, String newTeamName) {
        super.renameTeam(oldTeamName, newTeamName);
        // Cached sorts hold team names, so a rename invalidates them.
        if (sortedTeams != null) {
            sortedTeams.clear();
        }
    }
    
    private boolean isMarkedStandings() {
        // The marked standings is an anonymous subclass, and its own getMarked creates another
        // instance of that same class, so this holds only inside a marked standings. The call
        // creates that nested instance on first use.
        return getClass().equals(getMarked().getClass());
    }

    private Standings getMarked() {
        if (marked == null) {
            // Shares comparator, points configuration, auto place mode, the place property and
            // team proxies with this standings, but keeps its own counts. The field is transient,
            // so after deserialization an empty one is created here.
            marked = new Standings() {
                @Override
                public TeamComparator getTeamComparator() {
                    return Standings.this.getTeamComparator();
                }

                @Override
                public PointsConfiguration getPointsConfig() {
                    return Standings.this.getPointsConfig();
                }

                @Override
                public boolean isAutoPlaceSet() {
                    return Standings.this.isAutoPlaceSet();
                }

                @Override
                protected Serializable getTeamProperty(Contest.TeamProxy teamProxy, String key) {
                    return PLACE.equals(key) ? Standings.this.getTeamProperty(teamProxy, key) : super.getTeamProperty(teamProxy, key);
                }

                protected Contest.TeamProxy getTeamProxy(String teamName) {
                    return Standings.this.getTeamProxy(teamName);
                }
            };
        }
        return marked;
    }

    /**
     * Setup whether to automatic define place values.
     * @param autoPlaceSet If true {@link #getPlace(String, State)} ignores the place property,
     * otherwise this applies.
     */
    public void setAutoPlaceSet(boolean autoPlaceSet) {
        this.autoPlaceSet = autoPlaceSet;
    }

    /**
     * 
     * @return If true {@link #getPlace(String, State)} ignores the place property,
     * otherwise this applies.
     */
    public boolean isAutoPlaceSet() {
        return autoPlaceSet;
    }

    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public boolean isClosed() {
        return isClosed;
    }
    
    /**
     * @return The points configuration of these standings, created on first use.
     */
    public PointsConfiguration getPointsConfig() {
        // Created on first use and serialized with the standings.
        if(pointsConfiguration == null)
            pointsConfiguration = new PointsConfiguration(this);  
        return pointsConfiguration;
    }

}
