/*
 * Drives the schedule dialog on the seeded contest Pokal and checks the matches it appends to the
 * contest. It first presses Create with no teams chosen and expects a refusal that leaves the six
 * existing matches untouched. Then it adds every team of the context plus one typed team, chooses
 * double rounds named by the pattern, and checks the new fixtures in the contest's match list. It
 * also checks the new team's standings row and the unsaved marker on the tree node.
 */
package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.Tables;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.swing.ComboBox;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 5: the "generate schedule" dialog adds a double round robin of the context's teams and
 * one typed team to the contest, rounds named by the pattern; an empty team list is refused.
 */
public class CreateCompetitionControllerTest {

    @Test
    public void doubleRoundRobinIsAddedToTheContest() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        // The contest object is kept so its match list can be read directly after the dialog
        // changes it.
        Championship pokal = Tables.selectedContest(frame);
        Gui.perform(frame, "addCompetition");
        Window dialog = Gui.window(StringConstants.get("create_competition"));

        // Create is pressed before any team is chosen, so the refusal must leave the match count
        // at 6.
        Gui.click(dialog, ConfirmationButtonPanel.CREATE_BUTTON);
        assertEquals(StringConstants.get("err_not_enough_items"), Gui.answer());
        assertEquals(6, pokal.getMatchCount());

        // all teams of the context, then a new one typed into the team box
        Gui.click(dialog, "++");
        JTextField teamBox = (JTextField) Gui.find(dialog, ComboBox.class, c -> true).getEditor().getEditorComponent();
        Gui.onEdt(() -> {
            teamBox.setText("Eintracht");
            // Fires the editor's action as the enter key would, so the typed name is in the box
            // before + adds it.
            teamBox.postActionEvent();
            return null;
        });
        Gui.click(dialog, "+");
        Gui.click(dialog, StringConstants.get("double"));
        Gui.click(dialog, StringConstants.get("create_rounds_from_pattern_label"));
        Gui.click(dialog, ConfirmationButtonPanel.CREATE_BUTTON);
        assertEquals(StringConstants.get("competition_created"), Gui.answer());
        Gui.click(dialog, ConfirmationButtonPanel.CLOSE_BUTTON);

        // 5 teams, 2 x 5 rounds of 2 matches; each ordered pairing once, nobody twice in a round
        List<Match> fixtures = pokal.getMatches().subList(6, pokal.getMatchCount());
        // The new matches start at index 6. Five teams give 5 × 4 = 20 ordered pairings, and each
        // round of two matches leaves one team out.
        assertEquals(20, fixtures.size());
        Set<List<String>> pairings = new HashSet<>();
        Map<Object, Set<String>> rounds = new HashMap<>();
        for (Match match : fixtures) {
            List<String> teams = Arrays.asList(match.getTeam(Match.HOME), match.getTeam(Match.AWAY));
            Set<String> round = rounds.computeIfAbsent(match.getProperty("round"), r -> new HashSet<>());
            // Set.add returns false on a duplicate, so this fails if an ordered pairing repeats or
            // a team plays twice in one round. Rounds are keyed by the match's round property.
            assertTrue(pairings.add(teams) && round.add(teams.get(0)) && round.add(teams.get(1)));
            assertEquals(-1, match.getWinState(Match.HOME));
        }
        Set<Object> names = new HashSet<>();
        // The expected round names are the pattern with $ replaced by 1 through 10, so exactly ten
        // distinct rounds must appear.
        for (int i = 1; i <= 10; i++)
            names.add(StringConstants.get("round_pattern").replace("$", String.valueOf(i)));
        assertEquals(names, rounds.keySet());
        // Both orders of the typed team against Ajax must exist, one home and one away leg.
        assertTrue(pairings.contains(Arrays.asList("Eintracht", "Ajax")));
        assertTrue(pairings.contains(Arrays.asList("Ajax", "Eintracht")));

        // the standings list the new team without games
        Gui.await(() -> Tables.rows(Tables.standings(frame), StandingsComponent.KEY_TEAMS, StandingsComponent.KEY_GAMES)
                .contains("Eintracht 0"));
        // The trailing asterisk on the tree label shows the contest is changed but not saved.
        assertEquals("Pokal*", Tables.selectedNode(frame));
    }
}
