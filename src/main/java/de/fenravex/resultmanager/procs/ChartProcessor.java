/*
 * Builds chart series for a championship by replaying its matches into a Standings table and
 * taking snapshots of every team's place, results and points at each abscissa. One factory replays
 * a single championship's matches in page, date or round order and takes a snapshot whenever the
 * abscissa is about to change. Another takes one snapshot per closed season. Each snapshot goes
 * through addData, which stores a Data entry per team and Standings state under a DataKey, records
 * the abscissa in order and widens the min/max ranges exposed by the getters. Teams are resolved
 * once through getTeam and cached, so keys for the same name compare equal.
 */
package de.fenravex.resultmanager.procs;

import de.fenravex.resultmanager.comparators.EmptyMatchComparator;
import de.fenravex.resultmanager.comparators.MatchByPropertyComparator;
import de.fenravex.resultmanager.comparators.MatchByRoundComparator;
import de.fenravex.resultmanager.comparators.Sort;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.elements.Team;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Progressable;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * ChartProcessor collects and calculates all relevant data to render a chart
 * report.
 */
public class ChartProcessor {

    /**
     * Scaling enumeration determines the abscissa intervals.
     */
    public enum Scaling {
        /**
         * page numbers the abscissas by 1-based contest page, date by formatted match date and
         * round by the match's round property.
         */
        page, date, round
    }

    private String championshipName;

    /**
     * Null for the empty instance and for the multi-season instance.
     */
    private Scaling scaling;

    /**
     * One entry per team, Standings state and abscissa, filled by addData and read by getData.
     */
    private Map<DataKey, Data> data = new HashMap<DataKey, Data>();

    /**
     * Abscissas that received at least one entry; an abscissa whose standings listed no teams is
     * added to abscissas but not here.
     */
    private Collection<String> hasData = new HashSet<String>();

    /**
     * Abscissas in insertion order; addData rejects duplicates, so each appears once.
     */
    private List<String> abscissas = new ArrayList<String>();

    /**
     * Set only when the championship's grand-parent in the hierarchy is not Hierarchy.NONE;
     * getTeam resolves names through it.
     */
    private SeasonContext context;

    /**
     * Cache of resolved teams by name, also the source of getTeams.
     */
    private Map<String, Team> teams;

    // index 0=min, 1=max
    private int[] resultForRange = { Integer.MAX_VALUE, Integer.MIN_VALUE };

    /**
     * All four ranges start at MAX_VALUE/MIN_VALUE so the first updateRange call replaces both
     * ends; if no data was ever added, the min getters return Integer.MAX_VALUE and the max
     * getters Integer.MIN_VALUE.
     */
    private int[] resultAgainstRange = { Integer.MAX_VALUE, Integer.MIN_VALUE };

    private int[] diffRange = { Integer.MAX_VALUE, Integer.MIN_VALUE };

    private int[] pointsRange = { Integer.MAX_VALUE, Integer.MIN_VALUE };

    /**
     * Composite map key of team, state and abscissa; its fields are public and mutable so getData
     * can reuse one instance for lookups.
     */
    private static class DataKey {

        /**
         * Shared lookup key overwritten by each getData call; it is never stored in the map.
         */
        private static final DataKey DUMMY = new DataKey();

        public Team team;

        public Standings.State state;

        public String abscissa;

        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof DataKey)) {
                return false;
            }
            DataKey key = (DataKey) other;
            // Null-tolerant field-by-field comparison; Team equality decides whether two lookups
            // hit the same entry.
            return (this.team == null ? key.team == null : this.team.equals(key.team))
                    && (this.state == null ? key.state == null : this.state.equals(key.state))
                    && (this.abscissa == null ? key.abscissa == null : this.abscissa.equals(key.abscissa));
        }

        public int hashCode() {
            // Sum of the component hashes, with zero for null parts, which stays consistent with
            // equals because equal keys have equal components.
            return (this.team == null ? 0 : this.team.hashCode()) + (this.state == null ? 0 : this.state.hashCode()) + (this.abscissa == null ? 0 : this.abscissa.hashCode());
        }

    }

    /**
     * Snapshot of one team's figures in one state at one abscissa; only addData sets its fields.
     */
    public static class Data {

        private int resultFor;

        private int resultAgainst;

        private int points;

        /**
         * Percentage derived in addData from the team's entry value in the sorted teams.
         */
        private int placePerc;

        private String place;

        private Data() {
        }

        public String getPlace() {
            return place;
        }

        public int getPlacePercentage() {
            return placePerc;
        }

        public int getResultFor() {
            return resultFor;
        }

        public int getResultAgainst() {
            return resultAgainst;
        }

        public int getDiff() {
            // Computed on each call rather than stored, so it always matches the two results.
            return resultFor - resultAgainst;
        }

        public int getPoints() {
            return points;
        }

        public String toString() {
            return new StringBuffer().append(getClass().getName()).append("@").append(System.identityHashCode(this)).append(": place=").append(place).append(", placePercentage=").append(placePerc).append(", resultFor=").append(resultFor).append(", resultAgainst").append(resultAgainst).append(", points=").append(points).toString();
        }

    }

    /**
     * Creates a ChartProcessor instance
     */
    private ChartProcessor(String championshipName, Scaling s) {
        this.championshipName = championshipName;
        this.scaling = s;
        this.teams = new HashMap<String, Team>();
    }

    /**
     * Creates an empty and uninitialized chart processor.
     */
    public static ChartProcessor getInstance() {
        // Name "" and null scaling; every collection is empty and the range getters return their
        // starting values.
        return new ChartProcessor("", null);
    }

    /**
     * Creates a new instance retrieving chart data from given championship.
     * 
     * @throws InterruptedException
     *             if process aborted
     */
    public static ChartProcessor getInstance(Championship championship, Scaling s) throws InterruptedException {
        // Uses Progressable.Dummy when no progress reporting is needed.
        return ChartProcessor.getInstance(championship, s, Progressable.Dummy);
    }

    /**
     * Creates a new instance retrieving chart data from given championship.
     * 
     * @throws InterruptedException
     *             if process aborted
     */
    public static ChartProcessor getInstance(Championship championship, Scaling s, Progressable progress) throws InterruptedException {
        ChartProcessor cache = new ChartProcessor(championship.getName(), s);
        if (championship.getAbove().getAbove() != Hierarchy.NONE) {
            cache.context = (SeasonContext) championship.getAbove().getAbove();
        }
        ChampionshipLookConfiguration lookConfig = championship.getLookConfig();
        DateFormat dateFormat = lookConfig.getDateFormat();
        Thread thread = Thread.currentThread();
        String abscissa = null;
        String nextAbscissa = null;
        List<Match> matches;
        // Sorting by date or round keeps equal abscissa values adjacent, which the
        // snapshot-on-change step below relies on; page scaling uses the championship's default
        // order.
        if (s == Scaling.date) {
            matches = championship.getSortedMatches(new MatchByPropertyComparator("date", EmptyMatchComparator.Order.asc));
        } else if (s == Scaling.round) {
            matches = championship.getSortedMatches(new MatchByRoundComparator(EmptyMatchComparator.Order.asc));
        } else {
            matches = championship.getSortedMatches();
        }
        progress.setMinimum(0);
        progress.setMaximum(matches.size());
        progress.setValue(progress.getMinimum());
        // A fresh Standings configured like the championship, so replaying the matches one by one
        // rebuilds its table step by step.
        Standings standings = new Standings();
        standings.setMatchComparator(championship.getMatchComparator());
        // Copies the win, draw and loss points for every points suffix.
        for (String key : championship.getPointsConfig().getSuffixes()) {
            standings.getPointsConfig().setPoints(key, championship.getPointsConfig().getPoints(key, Match.WIN), championship.getPointsConfig().getPoints(key, Match.DRAW), championship.getPointsConfig().getPoints(key, Match.LOST));
        }
        standings.setTeamComparator(championship.getTeamComparator());
        standings.setAutoPlaceSet(championship.isAutoPlaceSet());
        for (String team : championship.getTeams()) {
            // Runs for every team before any match is replayed, passing the name as both
            // arguments, then copies the championship's default standings for that team.
            standings.addMatch(team, team);
            standings.getDefaultStandings(team).accept(championship.getDefaultStandings(team));
            // With automatic placing off, places are fixed from the championship's allResult
            // places.
            if (!standings.isAutoPlaceSet()) {
                standings.setPlace(team, championship.getPlace(team, Standings.State.allResult));
            }
        }
        for (int i = 0; i < matches.size(); i++) {
            // Checks the interrupt flag once per match while holding the thread's monitor;
            // isInterrupted leaves the flag set, and the throw discards the partly filled cache.
            synchronized (thread) {
                if (thread.isInterrupted()) {
                    throw new InterruptedException("Process aborted");
                }
            }
            Match match = matches.get(i);
            standings.addMatch(match);
            if (s == Scaling.round) {
                // The current abscissa reuses the value computed as nextAbscissa in the previous
                // iteration, so it is computed directly only for the first match.
                abscissa = nextAbscissa == null ? Strings.preventNull(match.getProperty("round")) : nextAbscissa;
                nextAbscissa = i < matches.size() - 1 ? Strings.preventNull(matches.get(i + 1).getProperty("round")) : null;
            } else if (s == Scaling.date) {
                // A missing date or a null date format yields "", so all such matches share one
                // abscissa.
                abscissa = nextAbscissa == null ? dateFormat == null || match.getProperty("date") == null ? "" : dateFormat.format((Date) match.getProperty("date")) : nextAbscissa;
                nextAbscissa = i < matches.size() - 1 ? dateFormat == null || matches.get(i + 1).getProperty("date") == null ? "" : dateFormat.format((Date) matches.get(i + 1).getProperty("date")) : null;
            } else {
                // Pager pages are shifted by one so the first page is labelled "1".
                abscissa = String.valueOf(lookConfig.getContestPager().getPage(i) + 1);
                nextAbscissa = i < matches.size() - 1 ? String.valueOf(lookConfig.getContestPager().getPage(i + 1) + 1) : null;
            }
            // Takes a snapshot only at the last match before the abscissa changes, or at the final
            // match where nextAbscissa is null. With rounds 1, 1, 2: i=0 has "1" vs next "1" and
            // is skipped, i=1 has "1" vs "2" and stores "1", and i=2 has "2" vs null and stores
            // "2". A value reappearing later makes addData throw.
            if (!abscissa.equals(nextAbscissa)) {
                cache.addData(standings, abscissa);
            }
            progress.setValue(i + 1);
        }
        return cache;
    }

    /**
     * Creates a new instance retrieving chart data from the given championship
     * in all given seasons.
     * 
     * @throws InterruptedException
     *             if process aborted
     * @throws IOException
     *             on data access errors
     */
    public static ChartProcessor getInstance(Collection<Season> seasons, String championship) throws IOException, InterruptedException {
        return ChartProcessor.getInstance(seasons, championship, Progressable.Dummy);
    }

    /**
     * Creates a new instance retrieving chart data from the given championship
     * in all given seasons.
     * 
     * @throws InterruptedException
     *             if process aborted
     * @throws IOException
     *             on data access errors
     */
    public static ChartProcessor getInstance(Collection<Season> seasons, String championship, Progressable progress) throws IOException, InterruptedException {
        Thread thread = Thread.currentThread();
        // No scaling; each season becomes one abscissa named after the season.
        ChartProcessor cache = new ChartProcessor(championship, null);
        progress.setMinimum(0);
        progress.setMaximum(seasons.size());
        // Progress counts every season, including skipped ones.
        progress.setValue(progress.getMinimum());
        for (Season season : seasons) {
            synchronized (thread) {
                if (thread.isInterrupted()) {
                    throw new InterruptedException("Process aborted");
                }
            }
            if (season.containsMember(championship)) {
                Championship c = season.getMember(championship);
                // Only closed championships contribute, so a season still in progress gets no
                // abscissa.
                if (c.isClosed()) {
                    // The context comes from the first qualifying championship that has one and is
                    // not replaced later.
                    if (cache.context == null && c.getAbove().getAbove() != Hierarchy.NONE) {
                        cache.context = (SeasonContext) c.getAbove().getAbove();
                    }
                    // The championship itself is passed as the standings source; two seasons with
                    // the same name make addData throw.
                    cache.addData(c, season.getName());
                }
            }
            progress.setValue(progress.getValue() + 1);
        }
        return cache;
    }

    /**
     * Adds data to cache using given standings. Abscissa values must be added in
     * correct order - no check takes place!
     */
    private void addData(Standings standings, String abscissa) {
        // Rejecting a repeated abscissa keeps the abscissas list free of duplicates; callers must
        // also supply abscissas in display order.
        if (abscissas.contains(abscissa)) {
            throw new IllegalArgumentException("The abscissa " + abscissa + " is already used.");
        }
        Sort<String> ts = standings.getSortedTeams();
        boolean autoPlace = standings.isAutoPlaceSet();
        // collecting all team places from allResults state
        List<String> allResultsPlaces = autoPlace ? null : new PoolList<String>(teams.size());
        Data d;
        // Every state gets a full set of entries, so each abscissa holds states times teams
        // entries.
        for (Standings.State state : Standings.State.values()) {
            for (Map.Entry<String, Integer> entry : ts) {
                String teamName = entry.getKey();
                d = new Data();
                d.place = standings.getPlace(teamName, state);
                // Integer percentage from the entry value: with 4 teams a value of 1 gives
                // 100*4/4=100 and a value of 4 gives 100*1/4=25.
                d.placePerc = 100 * (ts.size() - entry.getValue().intValue() + 1) / ts.size();
                d.resultFor = standings.getResultFor(teamName, state);
                d.resultAgainst = standings.getResultAgainst(teamName, state);
                d.points = standings.getPointsFor(teamName, state);
                DataKey key = new DataKey();
                // Resolving through getTeam makes keys for the same name share one Team and
                // registers the team for getTeams.
                key.team = getTeam(teamName);
                key.state = state;
                key.abscissa = abscissa;
                data.put(key, d);
                hasData.add(abscissa);
                if (!autoPlace && state == Standings.State.allResult) {
                    allResultsPlaces.add(d.getPlace());
                }
                // The ranges span all teams, states and abscissas added so far.
                updateRange(resultForRange, d.getResultFor());
                updateRange(resultAgainstRange, d.getResultAgainst());
                updateRange(diffRange, d.getDiff());
                updateRange(pointsRange, d.getPoints());
            }
        }
        // Appended only after all its entries are stored.
        this.abscissas.add(abscissa);
    }

    /**
     * Widens the [min, max] pair in place to include value.
     */
    private void updateRange(int[] range, int value) {
        range[0] = Math.min(range[0], value); // min
        range[1] = Math.max(range[1], value); // max
    }

    /**
     * Gets the championship name of this cache.
     */
    public String getChampionshipName() {
        return championshipName;
    }

    /**
     * Gets the scaling used to determine abscissas.
     */
    public Scaling getScaling() {
        return scaling;
    }

    /**
     * Gets the result for minimum over all calculations on all abscissas from
     * all teams.
     */
    public int getResultForMin() {
        return resultForRange[0];
    }

    /**
     * Gets the result for maximum over all calculations on all abscissas from
     * all teams.
     */
    public int getResultForMax() {
        return resultForRange[1];
    }

    /**
     * Gets the result against minimum over all calculations on all abscissas
     * from all teams.
     */
    public int getResultAgainstMin() {
        return resultAgainstRange[0];
    }

    /**
     * Gets the result against maximum over all calculations on all abscissas
     * from all teams.
     */
    public int getResultAgainstMax() {
        return resultAgainstRange[1];
    }

    /**
     * Gets the difference minimum over all calculations on all abscissas.
     */
    public int getDiffMin() {
        return diffRange[0];
    }

    /**
     * Gets the difference maximum over all calculations on all abscissas.
     */
    public int getDiffMax() {
        return diffRange[1];
    }

    /**
     * Gets the points minimum over all calculations on all abscissas.
     */
    public int getPointsMin() {
        return pointsRange[0];
    }

    /**
     * Gets the points maximum over all calculations on all abscissas.
     */
    public int getPointsMax() {
        return pointsRange[1];
    }

    /**
     * Gets the abscissas for this cache.
     */
    public List<String> getAbscissas() {
        // Read-only view of the live list, so later additions show through it.
        return Collections.unmodifiableList(abscissas);
    }

    /**
     * Gets the abscissa at given index.
     */
    public String getAbscissa(int index) {
        // The index follows insertion order; an out-of-range index throws from the list.
        return abscissas.get(index);
    }

    /**
     * Gets the chart data for given abscissa.
     */
    public ChartProcessor.Data getData(String team, Standings.State state, String abscissa) {
        // Reuses the shared DUMMY key instead of allocating one; getTeam may also register a new
        // team name as a side effect.
        DataKey.DUMMY.team = getTeam(team);
        DataKey.DUMMY.state = state;
        DataKey.DUMMY.abscissa = abscissa;
        // Null when nothing was stored for that team, state and abscissa.
        return data.get(DataKey.DUMMY);
    }

    public boolean hasData(String abscissa) {
        return hasData.contains(abscissa);
    }

    public Collection<String> getTeams() {
        // Names of every team resolved so far, including names only queried through getData.
        return Collections.unmodifiableCollection(teams.keySet());
    }

    private Team getTeam(String name) {
        // A cached team is returned as is; otherwise a context lookup or, with no context, a new
        // Team supplies one.
        Team t = teams.get(name);
        if (t == null) {
            if (context != null) {
                try {
                    t = context.getTeam(name);
                } catch (Exception ex) {
                    // A failed lookup is only logged, leaving t null.
                    Logger.getInstance().warn(this, "Cannot get team " + name + " from context " + context.getName(), ex);
                }
            } else {
                t = new Team(name);
            }
        }
        // Stored even when already cached or null; a null entry is looked up again on the next
        // call.
        teams.put(name, t);
        return t;
    }

}
