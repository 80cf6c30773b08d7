/*
 * Opens the default-standings dialog of the sample contest, enters a non-number to see it refused,
 * then sets starting values for two teams and confirms. Cells are found through the GridBagLayout
 * constraints of the dialog's standings table: the team label gives the row and a
 * StandingsComponent key gives the column. The standings rows of the main frame, read with helpers
 * from ChampionshipConfigurationControllerTest, must then include the starting values.
 */
package de.fenravex.resultmanager.controller;

import static de.fenravex.resultmanager.controller.ChampionshipConfigurationControllerTest.confirm;
import static de.fenravex.resultmanager.controller.ChampionshipConfigurationControllerTest.rows;
import static de.fenravex.resultmanager.controller.ChampionshipConfigurationControllerTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.swing.Label;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 10: Contest > Default Standings takes starting values per team, which enter the standings;
 * a value that is no number is refused with a message.
 */
public class StandingsControllerTest {

    /**
     * The games header identifies the standings table both in the dialog and in the main frame.
     */
    private static final String GAMES = ChampionshipLookConfiguration.GAMES_HEADER;

    @Test
    public void startingValuesEnterTheStandings() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Gui.perform(frame, "defaultStandings");
        Window dialog = Gui.window(StringConstants.get("default_standings"));

        JTextField benficaPoints = cell(dialog, "Benfica", StandingsComponent.KEY_POINTS);
        Gui.type(benficaPoints, "abc");
        // The refusal message quotes the rejected value, and the field keeps its earlier "0".
        assertEquals("'abc' " + StringConstants.get("is_not_numeric"), Gui.answer());
        assertEquals("0", Gui.onEdt(benficaPoints::getText));

        Gui.type(benficaPoints, "10");
        Gui.type(cell(dialog, "Dynamo", StandingsComponent.KEY_LOST), "1");
        // The shared confirm helper closes the dialog so the values reach the contest.
        confirm(frame, dialog);

        // Benfica 1/1/1 with 4 points gets 10 points more, Dynamo one more lost game
        Gui.await(() -> rows(frame, GAMES).contains("1. Benfica 3 1 1 1 4 : 4 0 14 : 4 14 33%"));
        // Read again on the event thread; Benfica's 4 points plus the starting 10 give 14, and
        // Dynamo's extra loss makes 4 games with 1 lost.
        List<String> standings = Gui.onEdt(() -> rows(frame, GAMES));
        assertTrue(standings.toString(), standings.contains("1. Benfica 3 1 1 1 4 : 4 0 14 : 4 14 33%"));
        assertTrue(standings.toString(), standings.contains("1. Dynamo 4 3 0 1 6 : 3 +3 9 : 0 9 75%"));
    }

    /** The field of the dialog's standings in the team's row and the column of the standings. */
    private static JTextField cell(Window dialog, String team, int column) throws Exception {
        Container table = table(dialog, GAMES);
        GridBagLayout grid = (GridBagLayout) table.getLayout();
        // The team's row is the gridy of the label showing its name, and the cell is the text
        // field with that gridy and with gridx equal to the column key.
        int row = grid.getConstraints(Gui.find(table, Label.class, l -> team.equals(l.getText()))).gridy;
        return Gui.find(table, JTextField.class, f -> {
            GridBagConstraints place = grid.getConstraints(f);
            return place.gridy == row && place.gridx == column;
        });
    }
}
