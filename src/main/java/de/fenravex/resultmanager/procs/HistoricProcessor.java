/*
 * Builds, once at construction, a multi-season history of one championship from a SeasonContext,
 * either for every team or for one team and the matches it played. The constructor walks the
 * seasons in NumberComparator order. It copies each match, tags the copy with its season, and
 * files it per Standings.State into result lists, win/draw/loss streaks and per-season records. A
 * private Championship subclass takes in each match that passes the filters, and its per-team
 * figures later become summed records and, for one team, opponent records. A final pass per state
 * sorts everything, so the getters only hand out finished lists; the static getInstance methods
 * return an empty instance when no context or accessible team is given.
 */
package de.fenravex.resultmanager.procs;

import de.fenravex.resultmanager.comparators.NumberComparator;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.ColumnLook;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.elements.StandingsProperties;
import de.fenravex.resultmanager.elements.Team;
import de.fenravex.util.Counter;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Progressable;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * HistoricProcessor analyzes season, team or team championship history data.
 */
public class HistoricProcessor implements Serializable {

    /**
     * Match property key under which each copied match stores the name of the season it came from.
     */
    public static final String PROP_SEASON = "Season";

    /**
     * Team the history is restricted to; null means every team of the championship is analyzed.
     */
    private Team team;
    /**
     * Per state a two-element array: index 0 holds only non-draw matches and is sorted by
     * difference, index 1 holds every match with a result and is sorted by result sum.
     */
    private Map<Standings.State, List<Match>[]> histMatches = new PoolMap<Standings.State, List<Match>[]>();
    /**
     * Per state and win state (WIN, DRAW, LOST), the streaks that reached at least two matches,
     * sorted longest first after construction.
     */
    private Map<Standings.State, Map<Integer, List<Series>>> histSeries = new PoolMap<Standings.State, Map<Integer, List<Series>>>();
    /**
     * One record per team, season and state, taken from closed championships; with a team set,
     * only that team's records.
     */
    private Map<Standings.State, List<Record>> histRecords = new PoolMap<Standings.State, List<Record>>();
    /**
     * Records summed over all seasons; their place string holds the number of seasons a team took
     * part in, not a ranking, and drives the final sort.
     */
    private Map<Standings.State, List<Record>> totalRecords = new PoolMap<Standings.State, List<Record>>();
    /**
     * Only filled when a team is set: one record per opposing team, holding the set team's results
     * against it.
     */
    private Map<Standings.State, List<Record>> opponents = new PoolMap<Standings.State, List<Record>>();
    /**
     * With a team set, maps each place the team reached to the seasons it reached it in, ordered
     * by the merged place order built in the constructor.
     */
    private Map<Standings.State, SortedMap<String, List<String>>> placesCount = new PoolMap<Standings.State, SortedMap<String, List<String>>>();
    /**
     * totalArrangements counts seasons containing the championship, including ones the set team
     * missed; the other two cover only matches with a result.
     */
    private int totalArrangements, totalResult, totalMatchCount;
    /**
     * Merged look of all seasons; stays null in an instance built by the empty constructor.
     */
    private ChampionshipLookConfiguration lookConfig;

    /**
     * Leaves every map empty, so the list getters fall back to empty lists.
     */
    private HistoricProcessor() {
    }

    /**
     * Runs the whole analysis. It checks the current thread's interrupt flag once per season and
     * then aborts with InterruptedException. It reports one progress step per season plus one per
     * state.
     */
    private HistoricProcessor(SeasonContext context, Team team, String championshipName, final Progressable progressable) throws IOException, InterruptedException {

        this.team = team;
        final Thread currentThread = Thread.currentThread();

        // Ordered union of all place labels seen across seasons while a team is set; the index
        // order here is the sort order of placesCount.
        final List<String> places = new PoolList<String>();
        // Orders place labels by their index in places, so the TreeMaps follow the merged order
        // rather than alphabetical order; a label missing from the list gets index -1 and sorts
        // first.
        Comparator<String> placesComparator = new Comparator<String>() {

            public int compare(String place1, String place2) {
                return places.indexOf(place1) - places.indexOf(place2);
            }
        };
        // Every state gets its empty containers up front, so the later passes can call get without
        // null checks.
        for (Standings.State state : Standings.State.values()) {
            histMatches.put(state, new List[]{new PoolList<Match>(), new PoolList<Match>()});
            Map<Integer, List<Series>> series = new PoolMap<Integer, List<Series>>();
            series.put(Match.WIN, new PoolList<Series>());
            series.put(Match.DRAW, new PoolList<Series>());
            series.put(Match.LOST, new PoolList<Series>());
            histSeries.put(state, series);
            histRecords.put(state, new PoolList<Record>());
            totalRecords.put(state, new PoolList<Record>());
            opponents.put(state, new PoolList<Record>());
            placesCount.put(state, new TreeMap<String, List<String>>(placesComparator));
        }
        // Open streak per team and state; it is never reset between seasons, so a streak can
        // continue across a season boundary.
        Map<Team, Map<Standings.State, Series>> currentSeries = new PoolMap<Team, Map<Standings.State, Series>>();
        int[] locations = {Match.HOME, Match.AWAY};

        final HistChampionship histChamp = new HistChampionship();

        totalArrangements = 0;
        totalMatchCount = 0;
        totalResult = 0;
        // One progress step per season name, plus one per state for the sorting pass at the end.
        progressable.setMaximum(context.getMembersCount() + Standings.State.values().length);
        List<String> seasonNames = new PoolList<String>(context.getMembers());
        // Streak detection and place merging both depend on seasons being processed in this order.
        Collections.sort(seasonNames, NumberComparator.INSTANCE);
        String autoPlace1 = Championship.getAutoPlace(1);

        for (String seasonName : seasonNames) {
            progressable.setValue(progressable.getValue() + 1);
            // Reads the interrupt flag under the thread's monitor; isInterrupted leaves the flag
            // set.
            synchronized (currentThread) {
                if (currentThread.isInterrupted()) {
                    throw new InterruptedException("Process aborted");
                }
            }
            if (!context.getMemberContent(seasonName).contains(championshipName)) {
                continue;
            }
            Championship championship = context.getMember(seasonName).getMember(championshipName);
            // Counted before the team check, so seasons in which the set team did not play are
            // included too.
            totalArrangements++;
            // Points and look settings are merged from every season containing the championship,
            // not only those with the team.
            histChamp.getPointsConfig().accept(championship.getPointsConfig());
            histChamp.accept(championship.getLookConfig());
            // With a team set, a season is skipped entirely unless one of its team names resolves
            // to that team through context.getTeam.
            if (team != null) {
                boolean isContained = false;
                for (String teamName : championship.getTeams()) {
                    if (team.equals(context.getTeam(teamName))) {
                        isContained = true;
                        break;
                    }
                }
                if (!isContained) {
                    continue;
                }
            }
            for (Match match : championship.getSortedMatches()) {
                // Sets the Season property on the object returned by copy(), which is the object
                // all result lists hold.
                match = match.copy();
                match.setProperty(PROP_SEASON, seasonName);
                for (Standings.State state : Standings.State.values()) {
                    // Without a team both flags are true, so only neutrality decides which states
                    // a match goes to.
                    boolean isHomeTeam = team == null || team.equals(context.getTeam(match.getTeam(Match.HOME)));
                    boolean isAwayTeam = team == null || team.equals(context.getTeam(match.getTeam(Match.AWAY)));
                    // Skips the state when a team is set and plays neither side, when neutrality
                    // does not fit, or when the state is homeResult or awayResult and the set team
                    // is not on that side. Under the neutrality rule a neutral match goes only to
                    // allResult and neutralResult, and a non-neutral one never to neutralResult.
                    if (team != null && !(isHomeTeam || isAwayTeam)
                            || state != Standings.State.allResult && (match.isNeutral() ? state != Standings.State.neutralResult : state == Standings.State.neutralResult)
                            || state == Standings.State.homeResult && !isHomeTeam
                            || state == Standings.State.awayResult && !isAwayTeam) {
                        continue;
                    }
                    // A match counts as unplayed when the home result equals NO_RESULT; the away
                    // result is not checked.
                    boolean noResult = match.getResult(Match.HOME) == Match.NO_RESULT;
                    // The history championship gets each match once, under allResult, including
                    // unplayed ones; the totals only count played ones.
                    if (state == Standings.State.allResult) {
                        histChamp.addMatch(match);
                        if (!noResult) {
                            totalMatchCount++;
                            totalResult += match.getResult(Match.HOME) + match.getResult(Match.AWAY);
                        }
                    }
                    // Unplayed matches stop here, so they never enter match lists or streaks.
                    if (noResult) {
                        continue;
                    }
                    List<Match>[] matches = histMatches.get(state);
                    // Decided on the home side's win state: draws are left out of the difference
                    // list but kept in the sum list.
                    if (match.getWinState(Match.HOME) != Match.DRAW) {
                        matches[0].add(match);
                    }
                    matches[1].add(match);

                    // For homeResult only the home side's streak is tracked, for awayResult only
                    // the away side's; other states track both sides.
                    for (int location : locations) {
                        if (state == Standings.State.homeResult && location != Match.HOME
                                || state == Standings.State.awayResult && location != Match.AWAY) {
                            continue;
                        }
                        Team seriesTeam = context.getTeam(match.getTeam(location));
                        Series series;
                        int winState = match.getWinState(location);
                        // With a team set, only that team's own streaks are tracked, not its
                        // opponents'.
                        if (team == null || team.equals(seriesTeam)) {
                            Map<Standings.State, Series> seriesMap = currentSeries.get(seriesTeam);
                            if (seriesMap == null) {
                                seriesMap = new PoolMap<Standings.State, Series>();
                                currentSeries.put(seriesTeam, seriesMap);
                            }
                            // A missing entry or a change of win state starts a new one-match
                            // streak that replaces the old one in the map; the old streak keeps
                            // the length it had.
                            if ((series = seriesMap.get(state)) == null || series.winState != winState) {
                                series = new Series(seriesTeam, match, winState);
                                seriesMap.put(state, series);
                            } else if (series.inc(match) == 2) {
                                histSeries.get(state).get(winState).add(series);
                            }
                        }
                    }
                }
            }

            // Second pass over the season's final standings, once per state.
            for (Standings.State state : Standings.State.values()) {
                // Index in places of the last label handled in this state, used to insert unknown
                // labels right after it.
                int placeIndex = -1;
                Map<String, List<String>> placesCount = this.placesCount.get(state);
                for (String teamName : championship.getSortedTeams(state).elements()) {
                    Team recTeam = context.getTeam(teamName);
                    boolean eqTeam = recTeam.equals(team);
                    // Arrangements count one per season for each team in the standings, or only
                    // for the set team; this runs even for championships that are not closed.
                    if (state == Standings.State.allResult && (team == null || eqTeam)) {
                        histChamp.getArrangements(teamName).inc();
                    }
                    // Open championships add arrangements but no places or per-season records.
                    if (!championship.isClosed()) {
                        continue;
                    }
                    // Merges this season's place labels into places: a known label moves the
                    // cursor to its index, an unknown one is inserted right after the cursor. E.g.
                    // places [1, 2, 4] and labels 1, 2, 3 insert 3 at index 2, giving [1, 2, 3,
                    // 4].
                    if (team != null) {
                        String place = championship.getPlace(teamName, state);
                        int currPlIndex = places.indexOf(place);
                        if (currPlIndex != -1) {
                            placeIndex = currPlIndex;
                        } else {
                            // With auto places the inserted label is derived: autoPlace1 if it is
                            // absent, otherwise the auto place numbered by the distance from
                            // autoPlace1's index plus one, e.g. autoPlace1 at index 0 and cursor 3
                            // give getAutoPlace(4).
                            if (championship.isAutoPlaceSet()) {
                                int auPl1Ind = places.indexOf(autoPlace1);
                                placeIndex = placeIndex + 1;
                                places.add(placeIndex, auPl1Ind == -1 ? autoPlace1 : Championship.getAutoPlace(1 + placeIndex - auPl1Ind));
                            } else {
                                placeIndex = placeIndex + 1;
                                places.add(placeIndex, place);
                            }
                        }
                        // The places of all teams shape the ordering, but only the set team's
                        // place and record are stored.
                        if (!eqTeam) {
                            continue;
                        }
                        List<String> seasons = placesCount.get(place);
                        if (seasons == null) {
                            seasons = new PoolList<String>();
                            placesCount.put(place, seasons);
                        }
                        // Prepended, so each place's season list runs in reverse processing order.
                        seasons.add(0, seasonName);
                    }
                    // One record per team and season holds the championship's standings values for
                    // this state.
                    Record record = new Record(recTeam, seasonName, championship.getPlace(teamName, state));
                    histRecords.get(state).add(record);
                    record.rollWin(championship.getWin(teamName, state));
                    record.rollDraw(championship.getDraw(teamName, state));
                    record.rollLost(championship.getLost(teamName, state));
                    record.rollResultFor(championship.getResultFor(teamName, state));
                    record.rollResultAgainst(championship.getResultAgainst(teamName, state));
                    record.rollPointsFor(championship.getPointsFor(teamName, state));
                    record.rollPointsAgainst(championship.getPointsAgainst(teamName, state));

                    // Under allResult the values from getDefaultStandings are subtracted, so the
                    // record keeps only what remains beyond those defaults.
                    if (state == Standings.State.allResult) {
                        StandingsProperties defaultProps = championship.getDefaultStandings(teamName);
                        record.rollWin(-defaultProps.getWin());
                        record.rollDraw(-defaultProps.getDraw());
                        record.rollLost(-defaultProps.getLost());
                        record.rollResultFor(-defaultProps.getResultFor());
                        record.rollResultAgainst(-defaultProps.getResultAgainst());
                        record.rollPointsFor(-defaultProps.getPointsFor());
                        record.rollPointsAgainst(-defaultProps.getPointsAgainst());
                    }
                }
            }
        }
        // Copies the merged look of all seasons into a fresh configuration handed to callers.
        lookConfig = new ChampionshipLookConfiguration();
        lookConfig.accept(histChamp.getLookConfig());

        // The result column of the contest look and the place column of the standings look are
        // always shown, whatever the seasons configured.
        ColumnLook look = lookConfig.getContestColumnLook();
        look.setColumnVisible(ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.RESULT_HEADER), true);
        look = lookConfig.getStandingsColumnLook();
        look.setColumnVisible(ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PLACE_HEADER), true);

        // When the points-for column is visible, the plain points column is hidden.
        if (look.isColumnVisible(ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_FOR_HEADER))) {
            look.setColumnVisible(ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_HEADER), false);
        }
        for (Standings.State state : Standings.State.values()) {
            progressable.setValue(progressable.getValue() + 1);
            // Index 0 is sorted by difference and index 1 by sum, matching the byDiff switch of
            // getHistoricMatches.
            for (int i = 0; i < 2; i++) {
                List<Match> histMatches = this.histMatches.get(state)[i];
                Collections.sort(histMatches, new MatchComparator(team, state, i == 0));
            }
            for (List<Series> series : histSeries.get(state).values()) {
                Collections.sort(series);
            }

            // Creates the set team's total record first with place 0, so it exists and holds a
            // parseable count before arrangements are added.
            if (team != null) {
                Record record = getRecord(totalRecords.get(state), team);
                record.place = String.valueOf(0);
            }
            // With a team set, every other team becomes an opponent record; the set team, or every
            // team when none is set, goes into the totals.
            for (String teamName : histChamp.getTeams()) {
                Team currTeam = context.getTeam(teamName);
                if (team != null && !team.equals(currTeam)) {
                    // Opponents without games in this state get no record.
                    if (histChamp.getGames(teamName, state) > 0) {
                        Record record = getRecord(opponents.get(state), currTeam);
                        // histChamp only holds matches of the set team, so the opponent's figures
                        // are its results against that team; they are swapped to the set team's
                        // view, the opponent's losses becoming wins, its goals against becoming
                        // goals for, and so on.
                        record.rollWin(histChamp.getLost(teamName, state));
                        record.rollDraw(histChamp.getDraw(teamName, state));
                        record.rollLost(histChamp.getWin(teamName, state));
                        record.rollResultFor(histChamp.getResultAgainst(teamName, state));
                        record.rollResultAgainst(histChamp.getResultFor(teamName, state));
                        record.rollPointsFor(histChamp.getPointsAgainst(teamName, state));
                        record.rollPointsAgainst(histChamp.getPointsFor(teamName, state));
                    }
                } else {
                    // getRecord merges teams found by name or alias into one record.
                    Record record = getRecord(totalRecords.get(state), currTeam);
                    int arrangements = histChamp.getArrangements(teamName).getValue();
                    // The place string is a running count of seasons: the earlier value, or 0 for
                    // a new record, plus this team's arrangements counter.
                    record.place = String.valueOf((record.place == null ? 0 : Integer.parseInt(record.place)) + arrangements);
                    record.rollWin(histChamp.getWin(teamName, state));
                    record.rollDraw(histChamp.getDraw(teamName, state));
                    record.rollLost(histChamp.getLost(teamName, state));
                    record.rollResultFor(histChamp.getResultFor(teamName, state));
                    record.rollResultAgainst(histChamp.getResultAgainst(teamName, state));
                    record.rollPointsFor(histChamp.getPointsFor(teamName, state));
                    record.rollPointsAgainst(histChamp.getPointsAgainst(teamName, state));
                }
            }
            // Gives each opponent the average number of games per opponent, taken from the total
            // records, which getScale uses to weigh small samples. E.g. 60 total games against 12
            // opponents give 5.0.
            if (team != null) {
                List<Record> opponents = getOpponents(state);
                int games = 0;
                for (Record totalRecord : getTotalRecords(state)) {
                    games += totalRecord.getGames();
                }
                double avgGames = 1d * games / opponents.size();
                for (Record opponent : opponents) {
                    opponent.avgGames = avgGames;
                }
                Collections.sort(opponents);
            }
            // Totals are sorted by season count descending, parsed from place, then by
            // Record.compareTo; both paths that create total records give them a numeric place.
            Collections.sort(getTotalRecords(state), new Comparator<Record>() {

                public int compare(Record record1, Record record2) {
                    int diff = Integer.parseInt(record2.place) - Integer.parseInt(record1.place);
                    return diff == 0 ? record1.compareTo(record2) : diff;
                }
            });
            Collections.sort(getHistoricRecords(state));
        }
    }

    /**
     * Returns the first record whose team name equals the given team's name or one of its aliases;
     * otherwise it appends and returns a new record with no season and no place.
     */
    private Record getRecord(List<Record> records, Team team) {
        Record record = null;
        Collection<String> aliases = team.getAliases();
        for (Record exRec : records) {
            String exRecTeam = exRec.getTeam().getName();
            if (team.getName().equals(exRecTeam) || aliases.contains(exRecTeam)) {
                record = exRec;
                break;
            }
        }
        if (record == null) {
            record = new Record(team, null, null);
            records.add(record);
        }
        return record;
    }

    /**
     * Creates a new HistoricProcessor object (empty).
     * @return the instance created
     */
    public static HistoricProcessor getInstance() {
        return new HistoricProcessor();
    }

    /**
     * Creates a new HistoricProcessor object.
     * @param context the associated SeasonContext
     * @param championshipName the name of the Championship
     * @return the new instance or the empty instance
     *         if <code>context == null</code>
     * @throws IOException if there is a problem with load data from disk
     * @throws InterruptedException if a thread interrupted the process
     */
    public static HistoricProcessor getInstance(SeasonContext context, String championshipName) throws IOException, InterruptedException {
        return getInstance(context, championshipName, Progressable.Dummy);
    }

    /**
     * Creates a new HistoricProcessor object.
     * @param context the associated SeasonContext
     * @param championshipName the name of the Championship
     * @param progressable a Progressable implementation or
     *        <code>Progressable.Dummy</code>
     * @return the new instance or the empty instance
     *         if <code>context == null</code>
     * @throws IOException if there is a problem with load data from disk
     * @throws InterruptedException if a thread interrupted the process
     */
    public static HistoricProcessor getInstance(SeasonContext context, String championshipName, Progressable progressable) throws IOException, InterruptedException {
        // Without a context the empty instance is returned; a context alone analyzes every team.
        return context == null ? getInstance() : new HistoricProcessor(context, null, championshipName, progressable);
    }

    /**
     * Creates a new HistoricProcessor object.
     * @param team the Team which contests to analyze
     * @param championshipName the name of the Championship
     * @return the new instance or the empty instance if
     *         <code>team == null || !team.hasPersistenceAccess()</code>
     * @throws IOException if there is a problem with load data from disk
     * @throws InterruptedException if a thread interrupted the process
     */
    public static HistoricProcessor getInstance(Team team, String championshipName) throws IOException, InterruptedException {
        return getInstance(team, championshipName, Progressable.Dummy);
    }

    /**
     * Creates a new HistoricProcessor object.
     * @param team the Team which contests to analyze
     * @param championshipName the name of the Championship
     * @param progressable a Progressable implementation or
     *        <code>Progressable.Dummy</code>
     * @return the new instance or the empty instance if
     *         <code>team == null || !team.hasPersistenceAccess()</code>
     * @throws IOException if there is a problem with load data from disk
     * @throws InterruptedException if a thread interrupted the process
     */
    public static HistoricProcessor getInstance(Team team, String championshipName, Progressable progressable) throws IOException, InterruptedException {
        // The team's parent is cast to SeasonContext; a null team or one without persistence
        // access yields the empty instance.
        return team == null || !team.hasPersistenceAccess() ? getInstance() : new HistoricProcessor((SeasonContext) team.getAbove(), team, championshipName, progressable);
    }

    /**
     * Null when the history covers all teams.
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Returns historic matches in <code>Match</code> format,
     * based on the match analyze state.
     * @param state the analyze state
     * @param byDiff <code>true</code> if sorted by difference
     *        or <code>false</code> if sorted by sum
     * @return the matches with a result, sorted by diff/sum. Each match
     *         carries its season in the property "Season".
     */
    public List<Match> getHistoricMatches(Standings.State state, boolean byDiff) {
        // Constructed instances hold an array for every state; the fallback covers the empty
        // instance.
        List<Match>[] histMatches = this.histMatches.get(state);
        if (histMatches == null) {
            return Collections.emptyList();
        }
        // Returns the internal list itself, so callers share it with this instance.
        return histMatches[byDiff ? 0 : 1];
    }


    /**
     * Returns the streaks of the given win state (Match.WIN, DRAW or LOST) with at least two
     * matches, longest first; an unknown state or win state gives an empty list.
     */
    public List<Series> getHistoricSeries(Standings.State state, int winState) {
        Map<Integer, List<Series>> stateSeries = this.histSeries.get(state);
        List<Series> histSeries = stateSeries == null ? null : stateSeries.get(winState);
        if (histSeries == null) {
            return Collections.emptyList();
        }
        return histSeries;
    }

    /**
     * Returns historic records.
     * @param state the analyze state
     * @return the historic records as <code>List</code>
     */
    public List<Record> getHistoricRecords(Standings.State state) {
        List<Record> histRecords = this.histRecords.get(state);
        if (histRecords == null) {
            return Collections.emptyList();
        }
        return histRecords;
    }

    /**
     * Returns the total records summed up over all seasons.
     * @param state the analyze state
     * @return the total records, restricted to the Team if one is set
     */
    public List<Record> getTotalRecords(Standings.State state) {
        List<Record> totalRecords = this.totalRecords.get(state);
        if (totalRecords == null) {
            return Collections.emptyList();
        }
        return totalRecords;
    }

    /**
     * Returns all opponents of the Team.
     * @param state the analyze state
     * @return empty list if <code>team == null</code>
     */
    public List<Record> getOpponents(Standings.State state) {
        List<Record> opponents = this.opponents.get(state);
        if (opponents == null) {
            return Collections.emptyList();
        }
        return opponents;
    }

    /**
     * Returns a map of the places the Team reached, each mapped
     * to the seasons it reached that place in.
     * @param state the analyze state
     * @return the map sorted by the place
     */
    public SortedMap<String, List<String>> getPlacesCount(Standings.State state) {
        // Unlike the other getters this has no empty-list fallback and returns the map's value for
        // the state directly.
        return placesCount.get(state);
    }

    /**
     * Returns the total arrangements count.
     * @return the total arrangements count
     */
    public int getTotalArrangements() {
        return totalArrangements;
    }

    /**
     * Returns the sum of all match results.
     * @return the sum of all match results
     */
    public int getTotalResult() {
        return totalResult;
    }

    /**
     * Returns the matches count.
     * @return the matches count
     */
    public int getTotalMatchCount() {
        return totalMatchCount;
    }

    /**
     * Merged look of all seasons with the forced column settings; null in the empty instance.
     */
    public ChampionshipLookConfiguration getLookConfig() {
        return lookConfig;
    }

    /**
     * Record contains results and standings to one team.
     */
    public static class Record extends StandingsProperties implements Comparable<Record> {

        /**
         * Null for summed and opponent records.
         */
        private String season;
        private Team team;
        /**
         * Place label for per-season records; for total records a decimal count of seasons.
         */
        private String place;
        /**
         * Average games per opponent; stays 0 except for opponent records, where it switches on
         * the weighting in getScale.
         */
        private double avgGames = 0;

        private Record(Team team, String season, String place) {
            this.team = team;
            this.season = season;
            this.place = place;
        }

        /**
         * Returns the season the Record corresponds.
         * @return the season the Record corresponds
         */
        public String getSeason() {
            return season;
        }

        /**
         * Returns the Team this Record corresponds.
         * @return the Team this Record corresponds
         */
        public Team getTeam() {
            return team;
        }

        /**
         * Returns the place of the Team.
         * @return the place of the Team
         */
        public String getPlace() {
            return place;
        }

        /**
         * Compares this object with the specified object for order. Returns
         * a negative integer, 0, or a positive integer as this object is
         * less than, equal to, or greater than the specified object.
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         * @param other the object to compare with this object
         * @return a negative integer, 0, or a positive integer, if this object
         *         is less than, equal to, or greater than the other object.
         */
        public int compareTo(Record other) {
            // Orders by scale, then games, then difference, each descending, so Collections.sort
            // puts the best record first.
            int diff = other.getScale() - getScale();
            if (diff == 0) {
                diff = other.getGames() - getGames();
                if (diff == 0) {
                    diff = other.getDiff() - getDiff();
                }
            }
            return diff;
        }

        /**
         * Share of the maximum points, counting 3 for a win and 1 for a draw, times 1000 and
         * truncated. E.g. 2 wins and 1 draw in 4 games give 7/12, so 583. With 0 games the ratio
         * is NaN and the int cast gives 0.
         */
        public int getScale() {
            int games = getGames();
            double scale = (3 * getWin() + getDraw()) / (3d * games);
            if (avgGames > 0) {
                // Otherwise more games than average raise the share, e.g. 15 games against an
                // average of 10 multiply it by 1.125.
                if (games < avgGames) {
                    // Fewer games than average blend the real share with a padded one, weighted by
                    // games/avgGames. E.g. avgGames 10 and the 4 games above: ratio 0.4, padded (7
                    // + 30) / 60 = 0.617, blend 0.4 * 0.583 + 0.6 * 0.617 = 0.603, so 603.
                    double ratio = games / avgGames;
                    scale = ratio * scale + (1 - ratio) * (3 * getWin() + getDraw() + 3d * avgGames) / (6d * avgGames);
                } else {
                    // boosts the scale by at most 25 percent
                    scale *= 1 + Math.min(Math.max(0, (games - avgGames) / avgGames) * 0.25, 0.25);
                }
            }
            return (int) (1000 * scale);
        }
    }

    /**
     * A run of consecutive played matches with the same win state for one team, from its start
     * match to its end match.
     */
    public static class Series implements Comparable<Series> {

        private Team team;
        private Match start, end;
        /**
         * winState is fixed at creation; length starts at 1.
         */
        private int length, winState;

        private Series(Team team, Match start, int winState) {
            this.team = team;
            this.start = start;
            end = start;
            this.winState = winState;
            length = 1;
        }

        public Team getTeam() {
            return team;
        }

        public Match getStart() {
            return start;
        }

        public Match getEnd() {
            return end;
        }

        public int getLength() {
            return length;
        }

        /**
         * Extends the streak to the given match and returns the new length, which the constructor
         * checks for 2 to list the streak once.
         */
        private int inc(Match end) {
            this.end = end;
            return ++length;
        }

        /**
         * Longest first; equal lengths compare as 0, so the stable Collections.sort keeps their
         * insertion order.
         */
        public int compareTo(Series series) {
            return series.length - length;
        }

        public String toString() {
            return team.getName() + " -> " + length;
        }
    }

    /**
     * Sorts played matches for one state, taking the difference from the home side's or the set
     * team's view as the state requires.
     */
    private static class MatchComparator implements Comparator<Match> {

        private boolean byDiff;
        /**
         * The set team's name plus its aliases, compared against the home team name; empty when no
         * team is set.
         */
        private Collection<String> teamNames;
        private Standings.State state;

        private MatchComparator(Team team, Standings.State state, boolean byDiff) {
            if (team == null) {
                teamNames = Collections.emptySet();
            } else {
                teamNames = new PoolList<String>();
                teamNames.add(team.getName());
                teamNames.addAll(team.getAliases());
            }
            this.state = state;
            this.byDiff = byDiff;
        }

        /**
         * byDiff: larger difference first, ties broken by larger sum; otherwise larger sum first,
         * ties broken by larger difference. E.g. byDiff with 3:0 against 4:1 gives equal
         * differences of 3, so 4:1 comes first by its sum of 5.
         */
        public int compare(Match match1, Match match2) {
            int diff1 = getDiff(match1);
            int diff2 = getDiff(match2);
            int result1 = match1.getResult(Match.HOME) + match1.getResult(Match.AWAY);
            int result2 = match2.getResult(Match.HOME) + match2.getResult(Match.AWAY);
            return (byDiff ? diff1 != diff2 : result1 == result2) ? diff2 - diff1 : result2 - result1;
        }

        /**
         * Difference for the state: home minus away for homeResult, the reverse for awayResult,
         * the absolute value when no team is set, otherwise from the set team's side, found by
         * name or alias on the home side.
         */
        private int getDiff(Match match) {
            int diff = match.getResult(Match.HOME) - match.getResult(Match.AWAY);
            if (state == Standings.State.homeResult) {
                return diff;
            } else if (state == Standings.State.awayResult) {
                return -diff;
            } else if (teamNames.isEmpty()) {
                return Math.abs(diff);
            } else {
                return teamNames.contains(match.getTeam(Match.HOME)) ? diff : -diff;
            }
        }
    }

    /**
     * Championship used as an accumulator: each match that passes the filters is added, its
     * per-team standings serve as totals, and its look collects the columns of all seasons.
     */
    private static class HistChampionship extends Championship {


        /**
         * Creates instance of <code>Counter</code> for each team.
         */
        static {
            // Registers a Counter under "arrangements" as a default team property, read back by
            // getArrangements.
            addDefaultTeamProperty("arrangements", new Counter());
        }

        private HistChampionship() {
            // Both column looks are reset with false before accept merges in the columns that
            // seasons show.
            getLookConfig().getContestColumnLook().reset(false);
            getLookConfig().getStandingsColumnLook().reset(false);
        }

        private Counter getArrangements(String team) {
            // The cast holds because the property registered under this key is a Counter.
            return (Counter) getTeamProperty(getTeamProxy(team), "arrangements");
        }

        /**
         * Merges one season's look: the first non-null date format is kept, and each column
         * visible there but not here is switched on and given that season's column name.
         */
        public void accept(ChampionshipLookConfiguration config) {
            ChampionshipLookConfiguration lookConfig = getLookConfig();
            if (lookConfig.getDateFormat() == null) {
                lookConfig.setDateFormat(config.getDateFormat());
            }
            // Pairs each incoming look with the matching own look: contest columns first, then
            // standings columns.
            for (ColumnLook[] looks : new ColumnLook[][]{
                {config.getContestColumnLook(), lookConfig.getContestColumnLook()}, {config.getStandingsColumnLook(), lookConfig.getStandingsColumnLook()}}) {
                ColumnLook configLook = looks[0];
                ColumnLook look = looks[1];
                // Iterates by index over the own look's column names, reading the incoming look at
                // the same index.
                for (int i = 0; i < look.getColumnNames().length; i++) {
                    if (!look.isColumnVisible(i) && configLook.isColumnVisible(i)) {
                        look.setColumnVisible(i, true);
                        StringBuffer newColName = new StringBuffer(configLook.getColumnNames()[i]);
                        // When changeColumnName throws IllegalArgumentException, a space is
                        // appended and the rename retried, e.g. "Pts" then "Pts "; the loop ends
                        // only when a rename succeeds.
                        while (true) {
                            try {
                                look.changeColumnName(look.getColumnNames()[i], newColName.toString());
                                break;
                            } catch (IllegalArgumentException iae) {
                                newColName.append(' ');
                            }
                        }
                    }
                }
            }
        }
    }
}
