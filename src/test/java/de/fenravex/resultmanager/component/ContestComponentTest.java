/*
 * Drives the contest table of the running main window with the contest "Pokal" selected. A seventh
 * match is typed into the empty row of the last page and then edited, with both a bad date and a
 * bad result. It is then made neutral, moved and deleted with its row buttons. After each change
 * the test polls with Gui.await until the contest model or the standings table shows the effect,
 * and only then asserts. The fields hold the two tables so that awaitStanding can read the
 * standings.
 */
package de.fenravex.resultmanager.component;

import static de.fenravex.resultmanager.component.ContestComponent.ACTION_DELETE;
import static de.fenravex.resultmanager.component.ContestComponent.ACTION_MOVE;
import static de.fenravex.resultmanager.component.ContestComponent.ACTION_NEUTRAL;
import static de.fenravex.resultmanager.component.ContestComponent.KEY_DATE;
import static de.fenravex.resultmanager.component.ContestComponent.KEY_RESULT;
import static de.fenravex.resultmanager.component.ContestComponent.KEY_TEAM_A;
import static de.fenravex.resultmanager.component.ContestComponent.KEY_TEAM_B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.swing.LabelButton;

import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Job 4: a match typed into the empty last row of the contest table, edited, made neutral,
 * moved and deleted with its row buttons; the standings follow and the tree shows the mark.
 */
public class ContestComponentTest {

    private JPanel contest;
    private JPanel standings;

    /**
     * The rows on the last page are 0 and 1 for matches 5 and 6 (indices 4 and 5), and row 2 is
     * the empty row, so the added match becomes index 6.
     */
    @Test
    public void matchesAreEnteredAndEditedInTheTable() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Championship pokal = Tables.selectedContest(frame);
        contest = Tables.contest(frame);
        standings = Tables.standings(frame);
        assertEquals("Pokal", Tables.selectedNode(frame));

        // the last page holds matches 5 and 6 and the empty row with its "new" button
        String lastPage = StringConstants.get("skip_to_end_tool_tip");
        Tables.press(Gui.find(frame, LabelButton.class, b -> lastPage.equals(b.getToolTipText())), false);
        // The empty row is ready once the delete button of row 2 shows the "new" icon instead of a
        // delete icon.
        Gui.await(() -> Tables.icon(contest, ACTION_DELETE, 2) == Icons.get("contest_component_new"));

        Tables.type(contest, KEY_TEAM_A, 2, "Ajax");
        // Typing the first team already creates the match, so the count rises from 6 to 7 before
        // the away team is set.
        Gui.await(() -> pokal.getMatchCount() == 7 && "Ajax".equals(Tables.text(contest, KEY_TEAM_A, 2)));
        Tables.type(contest, KEY_TEAM_B, 2, "Celtic");
        Gui.await(() -> "Celtic".equals(Tables.text(contest, KEY_TEAM_B, 2)));
        Tables.type(contest, KEY_RESULT, 2, "3:0");
        // Ajax had 3 games and 3 points, and a 3:0 win adds one game and 3 points, giving "Ajax 4
        // 6". Win state 0 for the home side goes with this win.
        awaitStanding("Ajax 4 6");
        assertEquals(Arrays.asList("Ajax", "Celtic", 0), teamsAndWinState(pokal.getMatch(6)));
        assertEquals("Pokal*", Tables.selectedNode(frame));

        // harmless mistakes: each shows its message, the match keeps its teams
        Tables.type(contest, KEY_DATE, 2, "12.08.2024");
        assertEquals(StringConstants.get("date_not_parsable"), Gui.answer());
        Tables.type(contest, KEY_RESULT, 2, "2-x");
        assertEquals(StringConstants.get("result_not_parsable_exception"), Gui.answer());
        // The rejected result leaves the match without a result (win state -1), so it no longer
        // counts and Ajax falls back to 3 games and 3 points.
        awaitStanding("Ajax 3 3");
        assertEquals(Arrays.asList("Ajax", "Celtic", -1), teamsAndWinState(pokal.getMatch(6)));

        // row buttons: neutral, then move the new match in front of match 5, then delete it
        Tables.type(contest, KEY_RESULT, 2, "1:0");
        awaitStanding("Ajax 4 6");
        Tables.press(contest, ACTION_NEUTRAL, 2, false);
        Gui.await(() -> pokal.getMatch(6).isNeutral());
        Gui.await(() -> Tables.icon(contest, ACTION_NEUTRAL, 2) == Icons.get("contest_component_neutral"));

        Match added = pokal.getMatch(6);
        Tables.press(contest, ACTION_MOVE, 2, true);
        Gui.await(() -> Tables.locked(contest, ACTION_MOVE, 2));
        Tables.press(contest, ACTION_MOVE, 0, false);
        // Pressing the move button of row 0 while row 2 is locked puts the added match in front of
        // match 5, i.e. at index 4.
        Gui.await(() -> pokal.getMatch(4) == added && "Ajax".equals(Tables.text(contest, KEY_TEAM_A, 0)));
        assertEquals(7, pokal.getMatchCount());

        Tables.press(contest, ACTION_DELETE, 0, false);
        Gui.await(() -> pokal.getMatchCount() == 6);
        awaitStanding("Ajax 3 3");
        assertFalse(pokal.getMatches().contains(added));
    }

    private static List<Object> teamsAndWinState(Match match) {
        return Arrays.asList(match.getTeam(Match.HOME), match.getTeam(Match.AWAY), match.getWinState(Match.HOME));
    }

    /** Waits for the standings row "team games points" of the team. */
    private void awaitStanding(String row) throws Exception {
        // The team is the text before the first space, e.g. "Ajax" from "Ajax 4 6".
        String team = row.substring(0, row.indexOf(' '));
        Gui.await(() -> {
            for (String line : Tables.rows(standings, StandingsComponent.KEY_TEAMS, StandingsComponent.KEY_GAMES,
                    StandingsComponent.KEY_POINTS_FOR))
                if (line.startsWith(team + " "))
                    return line.equals(row);
            // No row for the team yet yields false, so await keeps polling; once found, only that
            // team's row is compared.
            return false;
        });
    }
}
