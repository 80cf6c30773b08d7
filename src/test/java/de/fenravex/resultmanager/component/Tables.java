package de.fenravex.resultmanager.component;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Textable;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The contest and standings tables of a window as a user reaches them: cells by column and
 * row of the shown page, typing into a cell, pressing a row button, the program's message.
 */
public final class Tables {

    private Tables() {
    }

    /** The contest table of the window. */
    public static JPanel contest(Container window) {
        return table(window, "delete_tooltip");
    }

    /** The standings table of the window. */
    public static JPanel standings(Container window) {
        return table(window, "select_color_tool_tip");
    }

    private static JPanel table(Container window, String buttonTip) {
        String tip = StringConstants.get(buttonTip);
        return Gui.find(window, JPanel.class, p -> p.getClass().getName().endsWith("$TablePanel")
                && !Gui.all(p, LabelButton.class, b -> tip.equals(b.getToolTipText())).isEmpty());
    }

    /** The component of the column (its index in the table's columns) in the row of the shown page. */
    public static JComponent cell(JPanel table, int column, int row) throws Exception {
        return Gui.onEdt(() -> {
            GridBagLayout layout = (GridBagLayout) table.getLayout();
            for (Component c : table.getComponents())
                if (layout.getConstraints(c).gridx == column && layout.getConstraints(c).gridy == row)
                    return (JComponent) c;
            return null;
        });
    }

    public static String text(JPanel table, int column, int row) throws Exception {
        JComponent cell = cell(table, column, row);
        return cell == null ? null : Gui.onEdt(() -> ((Textable) cell).getText().trim());
    }

    /** The icon of the button in the cell, null while the table is rebuilt. */
    public static Icon icon(JPanel table, int column, int row) throws Exception {
        JComponent cell = cell(table, column, row);
        return cell instanceof LabelButton ? Gui.onEdt(() -> ((LabelButton) cell).getIcon()) : null;
    }

    /** Whether the button of the cell is locked as the start of a row range (ctrl-click). */
    public static boolean locked(JPanel table, int column, int row) throws Exception {
        JComponent cell = cell(table, column, row);
        return cell instanceof LabelButton && ((LabelButton) cell).isLocked();
    }

    /** The rows of the shown page, each the texts of the given columns joined by blanks. */
    public static List<String> rows(JPanel table, int... columns) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int row = 0; cell(table, columns[0], row) != null; row++) {
            StringBuilder line = new StringBuilder();
            for (int column : columns)
                line.append(line.length() == 0 ? "" : " ").append(text(table, column, row));
            rows.add(line.toString());
        }
        return rows;
    }

    /** Types the text into the cell and leaves it, as the tab key does; a message it causes stays open. */
    public static void type(JPanel table, int column, int row, String text) throws Exception {
        Gui.await(() -> cell(table, column, row) instanceof JTextField);
        Gui.type((JTextField) cell(table, column, row), text);
    }

    /** Clicks the button of the cell, with the ctrl key held if asked. */
    public static void press(JPanel table, int column, int row, boolean ctrl) throws Exception {
        Gui.await(() -> cell(table, column, row) instanceof LabelButton && idle((LabelButton) cell(table, column, row)));
        press((LabelButton) cell(table, column, row), ctrl);
    }

    public static void press(LabelButton button, boolean ctrl) throws Exception {
        Gui.await(() -> idle(button));
        SwingUtilities.invokeLater(() -> button.fireActionPerformed(new ActionEvent(button, button.getActionId(),
                button.getText(), ctrl ? ActionEvent.CTRL_MASK : 0)));
    }

    /** A row button ignores clicks while it still performs the previous one (the busy cursor). */
    private static boolean idle(LabelButton button) {
        for (java.awt.event.ActionListener listener : button.getListeners(java.awt.event.ActionListener.class))
            if (listener instanceof de.fenravex.swing.ActionListener
                    && ((de.fenravex.swing.ActionListener) listener).isInAction())
                return false;
        return true;
    }

    /** The text the tree shows for its selected node, e.g. "Pokal*" while the contest is unsaved. */
    public static String selectedNode(Container window) throws Exception {
        JTree tree = Gui.find(window, JTree.class, t -> true);
        return Gui.onEdt(() -> {
            TreePath path = tree.getSelectionPath();
            return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, path.getLastPathComponent(),
                    true, false, true, tree.getRowForPath(path), false)).getText().trim();
        });
    }

    /** The contest of the selected tree node. */
    public static Championship selectedContest(Container window) throws Exception {
        JTree tree = Gui.find(window, JTree.class, t -> true);
        return Gui.onEdt(() -> (Championship) ((HierarchyBrowser.TreeNode) tree.getSelectionPath()
                .getLastPathComponent()).getHierarchy());
    }
}
