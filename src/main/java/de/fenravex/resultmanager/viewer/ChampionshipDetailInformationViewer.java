/*
 * Supplies a championship summary to a detail-information component in three blocks: team and
 * match counts, wins and draws (overall, home, away, neutral), and results scored with a per-match
 * average. The constructor builds the row headers and block titles from localized strings and the
 * championship's configured standings column names. It also creates one StandingsProperties
 * accumulator per standings state. update() fills those accumulators from the championship's team
 * data, so getInformation() shows current figures only after update() has run. getInformation()
 * picks each value by comparing the row's header text with localized strings, not by row position.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.DetailInformationComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.elements.StandingsProperties;
import de.fenravex.util.Strings;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link DetailInformationComponent.Viewer} that views into the context of a
 * {@link Championship}.
 * 
 * Shows some useful information about this championship.
 */
public class ChampionshipDetailInformationViewer extends AbstractViewer implements DetailInformationComponent.Viewer {

    /** Formatter for the results per match */
    private static final DecimalFormat FORMATTER = new DecimalFormat("#0.00");

    /** Row headers in each block */
    private List<String>[] rowHeaders;
    /** Block titles */
    private String[] blockTitles;

    /** Calculated standings */
    private Map<Standings.State, StandingsProperties> standingsProperties;

    /**
     * Constructor.
     *
     * @param mainViewer  The parent viewer
     */
    public ChampionshipDetailInformationViewer(AbstractViewer mainViewer) {
        super(mainViewer);
        // get title of columns to build row/column headers
        String[] columnNames = getChampionship().getLookConfig().getStandingsColumnLook().getColumnNames();
        // get column names
        String WIN = columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(
                ChampionshipLookConfiguration.WIN_HEADER)];
        // Each display name is found by taking the header's position in
        // CHOOSABLE_STANDINGS_COLUMNS as an index into columnNames, so the two lists must stay
        // aligned position by position.
        String DRAW = columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(
                ChampionshipLookConfiguration.DRAW_HEADER)];
        String RESULT = columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(
                ChampionshipLookConfiguration.RESULTS_HEADER)];

        // Index 0 is the common block, 1 the match block and 2 the result block; getBlockCount
        // returns this length, so a new block also needs a title in blockTitles and a case in
        // getInformation.
        rowHeaders = new List[3];
        // build row headers
        rowHeaders[0] = Arrays.asList(StringConstants.get("teams_title"), StringConstants.get("match_label"));
        // The first match row shows overall wins and draws with the neutral figures in brackets,
        // matching the else branch of the match block in getInformation.
        rowHeaders[1] = Arrays.asList(WIN + "/" + DRAW + " (" + StringConstants.get("neutral") + ")",
            StringConstants.get("win_home"), StringConstants.get("win_away"));
        rowHeaders[2] = Arrays.asList(
            StringConstants.get("total"),
            StringConstants.get("home"),
            StringConstants.get("away"),
            StringConstants.get("neutral"));
        // pack block titles
        blockTitles = new String[] {
            StringConstants.get("common_label"),
            StringConstants.get("matches"),
            RESULT + " (" + StringConstants.get("per_match") + ")"
        };
        // create standingsProperties map
        standingsProperties = new HashMap<Standings.State, StandingsProperties>();
        // update() iterates over these keys, so only these four states are ever computed, and
        // getInformation relies on all four being present.
        standingsProperties.put(Standings.State.allResult, new StandingsProperties());
        standingsProperties.put(Standings.State.homeResult, new StandingsProperties());
        standingsProperties.put(Standings.State.awayResult, new StandingsProperties());
        standingsProperties.put(Standings.State.neutralResult, new StandingsProperties());
    }

    /**
     * {@inheritDoc}
     * 
     * Returns a collection with just this detail information viewer inside!
     */
    @Override
    protected Collection<ComponentViewer> createComponentViewers() {
        return Collections.singleton((ComponentViewer) this);
    }

    @Override
    public String getTitle() {
        // title consists of name of championship and season
        String cshipName = getName(Hierarchy.Position.contest);
        // An empty contest name is replaced by a placeholder; trim() removes the trailing
        // separator when the season name is empty.
        if (Strings.isEmpty(cshipName)) {
            cshipName = StringConstants.get("unknown_championship");
        }
        return (StringConstants.get("information_label") + "  "
                + cshipName + "  " + getName(Hierarchy.Position.season)).trim();
    }

    @Override
    public int getBlockCount() {
        // three blocks
        return rowHeaders.length;
    }

    @Override
    public int getColumnCount(int blockIndex) {
        // every block has one column to write in
        return 1;
    }

    @Override
    public int getRowCount(int blockIndex) {
        // data count depends on size of rowHeaders
        return rowHeaders[blockIndex].size();
    }

    @Override
    public String getBlockTitle(int blockIndex) {
        // Each block has one column, so columnIndex is ignored here and in getRowHeader.
        return blockTitles[blockIndex];
    }

    @Override
    public String getRowHeader(int blockIndex, int rowIndex, int columnIndex) {
        return rowHeaders[blockIndex].get(rowIndex);
    }

    @Override
    public String getInformation(int blockIndex, int rowIndex, int columnIndex) {
        // Branches are chosen by header text, so reordering a header list needs no change below,
        // as long as no two headers in a block share the same text.
        String rowHeader = getRowHeader(blockIndex, rowIndex, columnIndex);
        Championship championship = getChampionship();

        StandingsProperties props = standingsProperties.get(Standings.State.allResult);
        StandingsProperties homeProps = standingsProperties.get(Standings.State.homeResult);
        StandingsProperties awayProps = standingsProperties.get(Standings.State.awayResult);
        StandingsProperties neutralProps = standingsProperties.get(Standings.State.neutralResult);
        // In the all and neutral states each match is recorded for both teams, so games and draws
        // there are halved: 10 matches with 3 draws sum to 20 games and 6 draws, shown as 10 and
        // 3. A win belongs to one team only and is not halved.
        switch (blockIndex) {
            // name of block is common
            case 0:
                // is row header teams?
                if (rowHeader.equals(StringConstants.get("teams_title"))) {
                    // return number of teams
                    return String.valueOf(championship.getTeamCount());
                } else {
                    // return number of matches divide by two because every match
                    // has two entries!
                    return String.valueOf(standingsProperties.get(Standings.State.allResult).getGames() / 2);
                }
            // name of block is matches
            case 1:
                // win in home matches?
                if (rowHeader.equals(StringConstants.get("win_home"))) {
                    return String.valueOf(homeProps.getWin());

                // win in away matches?
                } else if (rowHeader.equals(StringConstants.get("win_away"))) {
                    return String.valueOf(awayProps.getWin());

                } else {
                    // return total wins/draws, neutral wins/draws in brackets
                    return props.getWin() + "/"
                        + (props.getDraw() / 2) + "\t"
                        + "(" + neutralProps.getWin()
                        + "/" + (neutralProps.getDraw() / 2)
                        + ")";
                }
            // name of block is result
            case 2:
                // home results?
                if (rowHeader.equals(StringConstants.get("home"))) {
                    // The home average is results scored divided by home games, with zero games
                    // shown as 0.00: 12 results in 8 home games give 12 (1.50).
                    return String.valueOf(homeProps.getResultFor()) + "\t"
                        + "("
                        + FORMATTER.format(homeProps.getGames() == 0
                            ? 0f
                            : (1f * homeProps.getResultFor() / homeProps.getGames()))
                        + ")";

                // away results?
                } else if (rowHeader.equals(StringConstants.get("away"))) {
                    return String.valueOf(awayProps.getResultFor()) + "\t"
                        + "("
                        + FORMATTER.format(awayProps.getGames() == 0
                            ? 0f
                            : (1f * awayProps.getResultFor() / awayProps.getGames()))
                        + ")";

                // neutral results?
                } else if (rowHeader.equals(StringConstants.get("neutral"))) {
                    // Neutral and total games count each match twice, so the quotient is doubled
                    // to get a per-match value: 30 results over 20 entries (10 matches) give 3.00.
                    return String.valueOf(neutralProps.getResultFor()) + "\t"
                        + "("
                        + FORMATTER.format(
                            neutralProps.getGames() == 0
                                ? 0f
                                : (2f * 1f * neutralProps.getResultFor() / neutralProps.getGames()))
                        + ")";
                } else {
                    return String.valueOf(props.getResultFor()) + "\t"
                        + "("
                        + FORMATTER.format(props.getGames() == 0 ? 0f : (2f * 1f * props.getResultFor() / props.getGames()))
                        + ")";
                }
            // Any block index outside 0 to 2 yields an empty cell.
            default:
                // block index in row/column does not exist
                return "";
        }
    }

    @Override
    public String getDetails() {
        return getChampionship().getDetails();
    }

    @Override
    public void setDetails(String details) {
        getChampionship().setDetails(details);
    }

    @Override
    public void update() {
        Championship championship = getChampionship();

        // update standings properties
        List<String> teams = championship.getTeams();
        // Each accumulator is reset before summing, so repeated calls recompute the figures rather
        // than adding to the previous ones.
        for (Standings.State standingsState : standingsProperties.keySet()) {
            StandingsProperties props = standingsProperties.get(standingsState);
            // reset props
            props.reset();
            for (String team : teams) {
                // roll wins/draw/lost/...
                props.rollWin(championship.getWin(team, standingsState));
                props.rollDraw(championship.getDraw(team, standingsState));
                props.rollLost(championship.getLost(team, standingsState));
                // roll results/points
                props.rollResultFor(championship.getResultFor(team, standingsState));
                props.rollResultAgainst(championship.getResultAgainst(team, standingsState));
                props.rollPointsFor(championship.getPointsFor(team, standingsState));
                props.rollPointsAgainst(championship.getPointsAgainst(team, standingsState));
            }
        }
        // do not forget to clear all points from match-independent point entries!
        for (String team : teams) {
            // Default standings hold match-independent entries that the championship getters also
            // include. Only the allResult accumulator is corrected, by subtracting them, so the
            // total reflects match data alone.
            StandingsProperties props = standingsProperties.get(Standings.State.allResult);
            StandingsProperties defaultProps = championship.getDefaultStandings(team);
            props.rollWin(-defaultProps.getWin());
            props.rollDraw(-defaultProps.getDraw());
            props.rollLost(-defaultProps.getLost());
            props.rollResultFor(-defaultProps.getResultFor());
            props.rollResultAgainst(-defaultProps.getResultAgainst());
            props.rollPointsFor(-defaultProps.getPointsFor());
            props.rollPointsAgainst(-defaultProps.getPointsAgainst());
        }
    }
}
