package de.fenravex.resultmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.fenravex.resultmanager.component.ContestComponent;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.viewer.ChampionshipConfigurationViewer;
import de.fenravex.resultmanager.viewer.ChampionshipViewer;
import de.fenravex.resultmanager.viewer.CreateCompetitionViewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BinaryOperator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A championship of four teams: round-robin fixtures from the round-robin dialog,
 * results typed into the contest table, 3/1/0 points and a classic team comparator
 * chosen in the configuration dialog, standings read from the standings table.
 */
public class ContestTest {

    /**
     * These four names are also used for the saved contest and the statistics tests, so renaming
     * or reordering them changes expected values there.
     */
    static final List<String> TEAMS = Arrays.asList("Ajax", "Benfica", "Celtic", "Dynamo");

    /** Strongest first: the better team wins 2:1, only Benfica and Celtic draw 1:1. */
    private static final List<String> RANKING = Arrays.asList("Dynamo", "Benfica", "Ajax", "Celtic");

    private static final String COMPARATOR = "Klassisch";

    /** The team comparator list of the configuration dialog lives in the database. */
    @ClassRule
    public static final TemporaryFolder ROOT = new TemporaryFolder();

    private Championship championship;
    private ContestComponent.Viewer contest;
    private StandingsComponent.Viewer standings;

    /**
     * Benfica and Celtic draw 1:1 whichever is at home; otherwise the team earlier in RANKING
     * wins, e.g. Dynamo (index 0) at home to Ajax (index 2) gives "2:1", and the reverse fixture
     * gives "1:2".
     */
    static String resultOf(String home, String away) {
        if (new HashSet<>(Arrays.asList(home, away)).equals(new HashSet<>(Arrays.asList("Benfica", "Celtic"))))
            return "1:1";
        // Two teams missing from RANKING both have index -1, so the away team wins 1:2.
        return RANKING.indexOf(home) < RANKING.indexOf(away) ? "2:1" : "1:2";
    }

    /** Types the result of the first rows into the result column, the other cells as the table passes them. */
    static void enterResults(ContestComponent.Viewer contest, int rows) throws IOException {
        enterResults(contest, rows, ContestTest::resultOf);
    }

    /** The same with the result of home and away team given by the function. */
    static void enterResults(ContestComponent.Viewer contest, int rows, BinaryOperator<String> resultOf) throws IOException {
        // The table is refreshed before its cells are read, so the rows reflect the fixtures now
        // in the championship.
        contest.update();
        for (int row = 0; row < rows; row++)
            enterResult(contest, row, resultOf.apply(contest.getData(4, row), contest.getData(6, row)));
    }

    private static void enterResult(ContestComponent.Viewer contest, int row, String result) throws IOException {
        // Columns 2, 3, 4 and 6 are passed back unchanged (4 is the home team, 6 the away team),
        // so only the result changes.
        contest.setMatchData(row, contest.getData(2, row), contest.getData(3, row),
                contest.getData(4, row), contest.getData(6, row), result);
    }

    @BeforeClass
    public static void storeClassicComparator() throws Exception {
        // rm.root must point into the temporary folder before the comparator is stored, or it
        // lands in another database.
        System.setProperty("rm.root", ROOT.getRoot().getPath());
        Gui.storeClassicComparator(COMPARATOR);
    }

    @Before
    public void createChampionship() throws Exception {
        // the hierarchy as the "save new" dialog builds it
        championship = new SeasonContext("Liga").addMember(new Season("2024")).addMember(new Championship("Pokal"));
        ChampionshipViewer viewer = new ChampionshipViewer(null);
        viewer.set(championship);

        ChampionshipConfigurationViewer config = new ChampionshipConfigurationViewer(viewer);
        // Points for a win, a draw and a loss; the expected standings rely on 3/1/0.
        config.setSuffixValues("", new int[] {3, 1, 0});
        // Combo box 2 of the configuration dialog is the team comparator.
        config.setSelectedItem(2, COMPARATOR);

        // round-robin dialog with its defaults, the round pattern box ticked
        CreateCompetitionViewer dialog = new CreateCompetitionViewer(viewer);
        dialog.createCompetition(TEAMS, dialog.getPeriodStyle(), dialog.getPeriodOrder(),
                dialog.getRoundPattern(), dialog.isShuffleSelected());

        contest = viewer.getComponentViewer(ContestComponent.Viewer.class);
        standings = viewer.getComponentViewer(StandingsComponent.Viewer.class);
    }

    /** Rows of the standings table: place, team, games, points. */
    private List<String> standingsRows() {
        List<String> rows = new ArrayList<>();
        // Columns read: 2 place, 3 team, 4 games, 12 points.
        for (int row = 0; row < standings.getDataCount(); row++)
            rows.add(standings.getData(2, row) + " " + standings.getData(3, row) + " "
                    + standings.getData(4, row) + " " + standings.getData(12, row));
        return rows;
    }

    @Test
    public void roundRobinResultsGivePointsAndOrder() throws IOException {
        // Each round maps to the set of teams playing in it, and each pairing to an unordered
        // pair, so home and away order does not matter.
        Map<String, Set<String>> rounds = new HashMap<>();
        Set<Set<String>> pairings = new HashSet<>();
        for (Match match : championship.getMatches()) {
            List<String> teams = Arrays.asList(match.getTeam(Match.HOME), match.getTeam(Match.AWAY));
            rounds.computeIfAbsent((String) match.getProperty("round"), r -> new HashSet<>()).addAll(teams);
            pairings.add(new HashSet<>(teams));
        }
        // Four teams give 4 * 3 / 2 = 6 pairings: 3 rounds of 2 matches.
        assertEquals("every pairing exactly once", 6, championship.getMatchCount());
        assertEquals(6, pairings.size());
        assertEquals(3, rounds.size());
        for (Set<String> teams : rounds.values())
            assertEquals("each team plays once per round", 4, teams.size());

        enterResults(contest, 6);

        // Dynamo wins all three (9). Benfica beats Ajax and draws Celtic (4). Ajax beats Celtic
        // (3). Celtic has only the draw (1).
        assertEquals(Arrays.asList("1. Dynamo 3 9", "2. Benfica 3 4", "3. Ajax 3 3", "4. Celtic 3 1"),
                standingsRows());
    }

    @Test
    public void unparsableResultCountsForNoTeam() throws IOException {
        // Only the first five results are entered, so match 5 stays open and `before` is the
        // standings without it.
        enterResults(contest, 5);
        List<String> before = standingsRows();
        String home = contest.getData(4, 5), away = contest.getData(6, 5);

        try {
            // The setter is expected to throw IOException, carrying the localized "not parsable"
            // message, for a result without a colon-separated pair of numbers.
            enterResult(contest, 5, "2-x");
            fail("the contest table must reject 2-x");
        } catch (IOException expected) {
            assertEquals(StringConstants.get("result_not_parsable_exception"), expected.getMessage());
        }

        // the table keeps the typed text, the match itself stays without result
        assertEquals("2-x", contest.getData(7, 5));
        Match match = championship.getMatch(5);
        assertEquals(Arrays.asList(home, away), Arrays.asList(match.getTeam(Match.HOME), match.getTeam(Match.AWAY)));
        // A win state of -1 for the home team means the match has no result.
        assertEquals(-1, match.getWinState(Match.HOME));
        assertEquals(before, standingsRows());
    }
}
