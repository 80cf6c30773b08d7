package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;

import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * What a user reads in the program's tables and messages and types into its fields.
 */
final class Screen {

    private Screen() {
    }

    /** Whether a row of the pane ends with the text, e.g. "Ajax - Benfica 1:2". */
    static boolean shows(Container pane, String row) throws Exception {
        // Rows may begin with a rank such as "1. ", so a match on the end lets callers leave it
        // out.
        return Gui.rows(pane).stream().anyMatch(r -> r.endsWith(row));
    }

    /** Waits until the pane shows rows ending with the texts. */
    static void await(Container pane, String... rows) throws Exception {
        Gui.await(() -> {
            List<String> shown = Gui.rows(pane);
            // Every text must end some row, in any order; the rows are read again on each try.
            return Arrays.stream(rows).allMatch(row -> shown.stream().anyMatch(r -> r.endsWith(row)));
        });
    }

    /** Types the text into the table field that shows the old text in a row containing the given text. */
    static void type(Container pane, String row, String old, String text) throws Exception {
        // Runs on the event thread because it reads screen positions and field texts. The row map
        // is keyed by screen y, so the field's own y picks its row. An empty row text matches
        // every row.
        type(Gui.onEdt(() -> {
            Map<Integer, String> rows = Gui.rowMap(pane);
            // isShowing is checked first because getLocationOnScreen throws for a component that
            // is not showing.
            return Gui.find(pane, JTextField.class, f -> f.isShowing() && old.equals(f.getText())
                    && rows.get(f.getLocationOnScreen().y).contains(row));
        }), text);
    }

    /** Clicks into the field, replaces its text and presses Enter. */
    static void type(JTextField field, String text) throws Exception {
        // requestFocusInWindow only asks; the await holds until the field owns the focus, so the
        // edit happens as a user's would.
        Gui.onEdt(() -> field.requestFocusInWindow());
        Gui.await(() -> field.isFocusOwner());
        enter(field, text);
    }

    /** Replaces the text of the field and presses Enter. */
    static void enter(JTextField field, String text) throws Exception {
        Gui.onEdt(() -> {
            field.setText(text);
            // Fires the field's action listeners as the Enter key would.
            field.postActionEvent();
            return null;
        });
    }

    /** Types the name into the dialog's name box of the level (0 context, 1 season, 2 contest) and presses OK. */
    static void name(Window dialog, int level, String name) throws Exception {
        // Relies on the dialog's combo boxes being found in the order context, season, contest.
        JComboBox box = Gui.all(dialog, JComboBox.class, c -> true).get(level);
        enter((JTextField) box.getEditor().getEditorComponent(), name);
        Gui.click(dialog, ConfirmationButtonPanel.OK_BUTTON);
    }

    /** The text of the message or question the window shows. */
    static String message(Window window) {
        return (String) Gui.find(window, JOptionPane.class, p -> true).getMessage();
    }
}
