package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.swing.Textable;
import de.fenravex.util.Strings;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 9: Contest > Configure changes the points of a win and the visible standings columns;
 * a point value that is no number is refused with a message.
 */
public class ChampionshipConfigurationControllerTest {

    @Test
    public void pointsAndColumnsReachTheStandings() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Gui.perform(frame, "configureContest");
        Window dialog = Gui.window(StringConstants.get("configure"));

        // win, draw and loss fields of the default suffix
        List<JTextField> points = Gui.all(dialog, JTextField.class, f -> f.getColumns() == 3);
        Gui.type(points.get(1), "x");
        assertEquals(StringConstants.get("err_point_values_not_numeric"), Gui.answer());
        assertEquals("1", Gui.onEdt(points.get(1)::getText));

        // an Apply refused for its rows per page keeps no later Apply from being shown
        JTextField contestRows = Gui.all(dialog, JTextField.class, f -> f.getColumns() == 9).get(0);
        Gui.click(dialog, column(ChampionshipLookConfiguration.DATE_HEADER));
        Gui.type(contestRows, "x");
        Gui.click(dialog, ConfirmationButtonPanel.APPLY_BUTTON);
        assertEquals(StringConstants.get("illegal_contest_rows_per_page"), Gui.answer());
        Gui.type(contestRows, "3");
        Gui.click(dialog, column(ChampionshipLookConfiguration.PERCENT_HEADER));
        Gui.click(dialog, ConfirmationButtonPanel.APPLY_BUTTON);
        Gui.await(() -> !rows(frame, ChampionshipLookConfiguration.GAMES_HEADER).toString().contains("%"));

        Gui.type(points.get(0), "2");
        confirm(frame, dialog);

        // Dynamo won its three matches: 6 points now
        Gui.await(() -> rows(frame, ChampionshipLookConfiguration.GAMES_HEADER).contains("1. Dynamo 3 3 0 0 6 : 3 +3 6 : 0 6"));
    }

    /** The text of the check box that shows the column. */
    static String column(String header) {
        return StringConstants.get("column_label") + " '" + header + "'";
    }

    /** Clicks OK in the dialog and waits until it closes. */
    static void confirm(JFrame frame, Window dialog) throws Exception {
        Gui.click(dialog, ConfirmationButtonPanel.OK_BUTTON);
        Gui.await(() -> !dialog.isShowing());
    }

    /** The cells of the window's table whose column header shows the text. */
    static Container table(Container window, String header) {
        JScrollPane pane = Gui.find(window, JScrollPane.class, p -> p.getColumnHeader() != null
                && !Gui.all((Container) p.getColumnHeader().getView(), JComponent.class,
                        c -> c instanceof Textable && header.equals(((Textable) c).getText())).isEmpty());
        return (Container) ((Container) pane.getViewport().getView()).getComponent(0);
    }

    /** The rows of that table as shown: the non-blank cells of each row joined by blanks. */
    static List<String> rows(Container window, String header) {
        Container table = table(window, header);
        Map<Integer, String> rows = new TreeMap<>();
        for (Component cell : table.getComponents()) {
            String text = Strings.preventNull(((Textable) cell).getText()).trim();
            if (!text.isEmpty())
                rows.merge(((GridBagLayout) table.getLayout()).getConstraints(cell).gridy, text, (a, b) -> a + " " + b);
        }
        return new ArrayList<>(rows.values());
    }
}
