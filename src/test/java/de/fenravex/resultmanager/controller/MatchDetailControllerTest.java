/*
 * Drives the match-detail dialog of the sample contest through the detail buttons of its table.
 * Row 0 is edited and confirmed with OK, row 1 is edited with Apply and then closed, and row 2 is
 * left alone. The test checks the row icons, the "*" on the tree node and the text shown when the
 * dialog is reopened. It then saves, clears the DatabaseProcessor singleton and reads the contest
 * back to compare all three match details.
 */
package de.fenravex.resultmanager.controller;

import static de.fenravex.resultmanager.component.ContestComponent.ACTION_SHOW_DETAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.Icons;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.Tables;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.procs.DatabaseProcessor;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Job 6: the detail button of a contest row opens the match details; free text is entered
 * with OK and with Apply for two matches, shown again on reopening and saved with the contest.
 */
public class MatchDetailControllerTest {

    /**
     * Contest table of the main frame; it is set at the start of the test, before open uses it to
     * press a row's button.
     */
    private JPanel contest;

    @Test
    public void detailsAreEditedAndKept() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Championship pokal = Tables.selectedContest(frame);
        contest = Tables.contest(frame);
        // The first match supplies the team names that the dialog's heading label must show.
        Match first = pokal.getMatch(0);

        Window dialog = open(0);
        // The label text "home - away" of match 0 shows that the dialog belongs to that match.
        Gui.find(dialog, JLabel.class, l -> (first.getTeam(0) + " - " + first.getTeam(1)).equals(l.getText()));
        type(dialog, "Goals: 12' Smit, 55' Bakker");
        Gui.click(dialog, ConfirmationButtonPanel.OK_BUTTON);
        // The icon is compared by identity, so the row must hold the very object Icons returns for
        // "contest_component_detail".
        Gui.await(() -> !dialog.isShowing() && Tables.icon(contest, ACTION_SHOW_DETAIL, 0) == Icons.get("contest_component_detail"));

        Window second = open(1);
        type(second, "Rain, 12000 spectators");
        Gui.click(second, ConfirmationButtonPanel.APPLY_BUTTON);
        // Apply leaves the dialog open, so only the icon change is awaited before Close is
        // clicked.
        Gui.await(() -> Tables.icon(contest, ACTION_SHOW_DETAIL, 1) == Icons.get("contest_component_detail"));
        Gui.click(second, ConfirmationButtonPanel.CLOSE_BUTTON);
        Gui.await(() -> !second.isShowing());
        // Row 2 never got any text, so it keeps the empty-detail icon.
        assertSame(Icons.get("contest_component_empty_detail"), Tables.icon(contest, ACTION_SHOW_DETAIL, 2));
        // The trailing "*" marks the contest as edited but not yet saved.
        assertEquals("Pokal*", Tables.selectedNode(frame));

        Window again = open(0);
        assertEquals("Goals: 12' Smit, 55' Bakker", Gui.find(again, JTextArea.class, a -> true).getText());
        Gui.click(again, ConfirmationButtonPanel.CLOSE_BUTTON);

        // saved with the contest and read back from the records
        Gui.perform(frame, "save", "Pokal");
        Gui.await(() -> Tables.selectedNode(frame).equals("Pokal"));
        // Only the listeners of the first "save" menu item are waited on.
        for (ActionListener menu : Gui.items(frame, "save").get(0).getActionListeners())
            if (menu instanceof de.fenravex.swing.ActionListener) // busy until the records are written
                Gui.await(() -> !((de.fenravex.swing.ActionListener) menu).isInAction());
        // Setting the private singleton to null lets the following getInstance create a new
        // processor, so the contest is loaded again rather than taken from memory.
        Field singleton = DatabaseProcessor.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Championship loaded = DatabaseProcessor.getInstance().get(SeasonContext.class).getMember("Liga")
                .getMember("2024").getMember("Pokal");
        // The untouched match 2 is expected to come back as an empty string.
        assertEquals(Arrays.asList("Goals: 12' Smit, 55' Bakker", "Rain, 12000 spectators", ""),
                Arrays.asList(loaded.getMatch(0).getDetails(), loaded.getMatch(1).getDetails(), loaded.getMatch(2).getDetails()));
    }

    /** Clicks the detail button of the row and waits for the details window. */
    private Window open(int row) throws Exception {
        Tables.press(contest, ACTION_SHOW_DETAIL, row, false);
        return Gui.window(StringConstants.get("detail_view"));
    }

    private static void type(Window dialog, String text) throws Exception {
        JTextArea area = Gui.find(dialog, JTextArea.class, a -> true);
        Gui.onEdt(() -> {
            area.setText(text);
            return null;
        });
    }
}
