package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.swing.CheckBox;
import de.fenravex.swing.ComboBox;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Job 15: the match selection finds the matches among the chosen teams, in two-team mode only
 * those that the required team plays in.
 */
public class MatchSelectionControllerTest {

    @Test
    public void twoTeamSearchKeepsMatchesOfRequiredTeam() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Gui.perform(frame, "markManager");
        Window selection = Gui.window(StringConstants.get("match_selection"));

        ComboBox<String> teams = Gui.find(selection, ComboBox.class, c -> true);
        // Each team is selected on the event dispatch thread and then added to the chosen list
        // with "+".
        for (String team : Arrays.asList("Ajax", "Benfica", "Celtic")) {
            Gui.onEdt(() -> { teams.setSelectedItem(team); return null; });
            Gui.click(selection, "+");
        }
        Gui.click(selection, StringConstants.get("msc_req_team"));
        CheckBox required = Gui.find(selection, CheckBox.class, b -> b.getText().equals(StringConstants.get("msc_req_team")));
        // The required-team box is looked up inside the check box's parent, so it is not mistaken
        // for the first team box.
        ComboBox<String> requiredTeam = Gui.find(required.getParent(), ComboBox.class, c -> true);
        Gui.onEdt(() -> { requiredTeam.setSelectedItem("Benfica"); return null; });
        Gui.click(selection, ConfirmationButtonPanel.SEARCH_BUTTON);

        // the contest table of the window: its header, then the found matches (Ajax - Celtic is not one)
        Gui.await(() -> Gui.rows(selection).size() > 1);
        List<String> rows = Gui.rows(selection);
        // Ajax - Celtic is left out because Benfica, the required team, does not play in it.
        assertEquals(Arrays.asList("Ajax - Benfica 1:2", "Celtic - Benfica 1:1"), rows.subList(1, rows.size()));
    }
}
