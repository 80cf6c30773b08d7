package de.fenravex.resultmanager.controller;

import static de.fenravex.resultmanager.controller.ChampionshipConfigurationControllerTest.confirm;
import static de.fenravex.resultmanager.controller.ChampionshipConfigurationControllerTest.rows;
import static de.fenravex.resultmanager.controller.ChampionshipConfigurationControllerTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.DateFormat;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 11: the builders of the Extras menu save a team comparator and a date format, which the contest's
 * configuration selects: the standings follow the comparator, the contest table shows dates in the format.
 * A date pattern that is none is refused with a message.
 */
public class BuilderControllerTest {

    @Test
    public void savedChainsOrderStandingsAndFormatDates() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");

        Gui.perform(frame, "createTeamComparator");
        Window builder = Gui.window(StringConstants.get("create_team_comparator"));
        name(builder, "ByName");
        choose(builder, 1, StringConstants.get("element_comparator"));
        choose(builder, 2, "TeamByNameComparator");
        Gui.click(builder, "+");
        save(builder, "ByName");

        Gui.perform(frame, "createDateFormat");
        builder = Gui.window(StringConstants.get("create_date_format"));
        name(builder, "German");
        addPattern(builder, StringConstants.get("input"), "dd.MM.yyyy");
        addPattern(builder, StringConstants.get("output"), "qq");
        assertTrue(Gui.answer().contains("'q'"));
        addPattern(builder, StringConstants.get("output"), "dd.MM.yy");
        save(builder, "German");

        Gui.perform(frame, "configureContest");
        Window dialog = Gui.window(StringConstants.get("configure"));
        select(dialog, "ByName");
        select(dialog, "German");
        confirm(frame, dialog);

        Gui.await(() -> rows(frame, ChampionshipLookConfiguration.GAMES_HEADER).get(0).startsWith("1. Ajax "));
        List<String> standings = Gui.onEdt(() -> rows(frame, ChampionshipLookConfiguration.GAMES_HEADER));
        assertEquals(Arrays.asList("1. Ajax", "2. Benfica", "3. Celtic", "4. Dynamo"), standings.stream()
                .map(row -> row.substring(0, row.indexOf(' ', 3))).collect(Collectors.toList()));
        Container contest = Gui.onEdt(() -> table(frame, ChampionshipLookConfiguration.DATE_HEADER));
        Gui.type(Gui.find(contest, JTextField.class, f -> ((GridBagLayout) contest.getLayout()).getConstraints(f).gridx == 2), "01.04.2024");
        Gui.await(() -> rows(frame, ChampionshipLookConfiguration.DATE_HEADER).get(0).startsWith("01.04.24 "));

        // the builder opens with the contest's format: a changed output pattern is saved in its record
        Gui.perform(frame, "createDateFormat");
        builder = Gui.window(StringConstants.get("create_date_format"));
        addPattern(builder, StringConstants.get("output"), "yyyy-MM-dd");
        save(builder, "German");
        File[] records = new File(System.getProperty("rm.root"), "db").listFiles((dir, file) -> file.startsWith("DateFormat_"));
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(records[0]))) {
            assertEquals("yyyy-MM-dd", ((DateFormat) in.readObject()).getOutputPattern());
        }
    }

    /** Types the name into the builder's name box and presses enter. */
    private static void name(Window builder, String name) throws Exception {
        JTextField editor = (JTextField) Gui.find(builder, JComboBox.class, c -> true).getEditor().getEditorComponent();
        Gui.onEdt(() -> { editor.setText(name); editor.postActionEvent(); return null; });
    }

    /** Chooses the item in the window's combo box of the index. */
    private static void choose(Window window, int box, String item) throws Exception {
        JComboBox combo = Gui.all(window, JComboBox.class, c -> true).get(box);
        Gui.onEdt(() -> { combo.setSelectedItem(item); return null; });
    }

    /** Chooses the item in the window's combo box that offers it. */
    private static void select(Window window, String item) throws Exception {
        JComboBox combo = Gui.find(window, JComboBox.class, c -> ((DefaultComboBoxModel) c.getModel()).getIndexOf(item) >= 0);
        Gui.onEdt(() -> { combo.setSelectedItem(item); return null; });
    }

    /** Chooses input or output, types the pattern and adds it; a message it raises waits for {@link Gui#answer()}. */
    private static void addPattern(Window builder, String element, String pattern) throws Exception {
        choose(builder, 1, element);
        JTextField field = Gui.find(builder, JTextField.class, f -> !(f.getParent() instanceof JComboBox));
        AbstractButton add = Gui.find(builder, AbstractButton.class, b -> "+".equals(b.getText()));
        Gui.onEdt(() -> { field.setText(pattern); return null; });
        SwingUtilities.invokeLater(add::doClick);
        Gui.onEdt(() -> null);
    }

    /** Saves the builder's chain, answers the message and closes the builder. */
    private static void save(Window builder, String name) throws Exception {
        Gui.click(builder, ConfirmationButtonPanel.SAVE_BUTTON);
        assertEquals(name + " " + StringConstants.get("successfully_saved"), Gui.answer());
        ConfirmationButtonPanel buttons = Gui.find(builder, ConfirmationButtonPanel.class, p -> true);
        Gui.await(() -> !buttons.getButtonActionListener().isInAction());
        Gui.click(builder, ConfirmationButtonPanel.CLOSE_BUTTON);
        Gui.await(() -> !builder.isShowing());
    }
}
