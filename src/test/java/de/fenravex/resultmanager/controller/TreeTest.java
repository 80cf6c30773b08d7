package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.swing.ActionListener;
import de.fenravex.swing.LabelButton;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/**
 * Job 2: the contest table and the standings follow the tree's selection, the filter panel
 * filters the tree by masks, a double-click on a contest opens its configuration.
 */
public class TreeTest {

    private static final String CONTEST = "Liga/2024/Pokal";

    @Test
    public void selectionFilterAndDoubleClick() throws Exception {
        JFrame frame = Gui.startWithContest();
        JTree tree = Gui.find(frame, JTree.class, t -> true);
        // The bottom of the vertical split holds the standings, the top the contest table.
        Container standings = (Container) Gui.find(frame, JSplitPane.class,
                p -> p.getOrientation() == JSplitPane.VERTICAL_SPLIT).getBottomComponent();
        String dynamo = "Dynamo 3 3 0 0 6 : 3 +3 9 : 0 9 100%";

        // With nothing selected, no standings are shown.
        Gui.select(frame);
        assertFalse(Gui.onEdt(() -> Screen.shows(standings, dynamo)));
        Gui.select(frame, "Liga", "2024", "Pokal");
        Screen.await(standings, dynamo);

        // the filter button opens the panel: masks for history, season, championship, team, closed or open
        LabelButton filter = Gui.find(frame, LabelButton.class, b -> StringConstants.get("filter").equals(b.getToolTipText()));
        // The action is fired directly on the button rather than through a mouse click.
        Gui.onEdt(() -> { filter.fireActionPerformed(new ActionEvent(filter, ActionEvent.ACTION_PERFORMED, "")); return null; });
        // Only showing filter boxes count, in the order history, season, championship, team,
        // closed or open; index 1 is the season mask.
        List<JComboBox> masks = Gui.all(frame, JComboBox.class,
                c -> c.isShowing() && "FilterComboBox".equals(c.getClass().getSimpleName()));
        assertEquals(5, masks.size());
        JComboBox season = masks.get(1);

        // not a regular expression: the event thread fails with no message, the tree stays as it is
        try {
            // The exception thrown on the event thread reaches this thread through Screen.type.
            filter(season, "+2024");
            fail("+2024 is no regular expression");
        } catch (PatternSyntaxException expected) {
        }
        assertTrue(Gui.onEdt(() -> paths(tree)).contains(CONTEST));
        filter(season, "2023");
        // No season matches, so the tree keeps only the context.
        assertEquals(Collections.singletonList("Liga"), Gui.onEdt(() -> paths(tree)));
        filter(season, "20*");
        assertTrue(Gui.onEdt(() -> paths(tree)).contains(CONTEST));

        // a double-click on the contest opens its configuration
        Gui.select(frame, "Liga", "2024", "Pokal");
        Rectangle node = Gui.onEdt(() -> tree.getPathBounds(tree.getSelectionPath()));
        // Queued instead of run through Gui.onEdt so that this thread is free to find the
        // configuration window; clickCount 2 makes it a double-click, 5 pixels inside the node.
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, node.x + 5, node.y + 5, 2, false, MouseEvent.BUTTON1)));
        // The window title is the configure text followed by the contest and season names.
        Window configuration = Gui.window(StringConstants.get("configure") + " Pokal 2024");
        Gui.click(configuration, ConfirmationButtonPanel.CLOSE_BUTTON);
        Gui.await(() -> !configuration.isShowing());
    }

    /** Types the mask into the filter field, presses Enter and waits until the tree is filtered. */
    private static void filter(JComboBox mask, String text) throws Exception {
        Class<? extends EventListener> type = Class.forName(
                "de.fenravex.resultmanager.component.FilterComboBox$Listener").asSubclass(EventListener.class);
        List<EventListener> listener = new ArrayList<>(); // none while the program rebuilds the panel
        // addAll returns true only once it adds something, so the await repeats until the box has
        // a listener again.
        Gui.await(() -> listener.addAll(Arrays.asList(mask.getListeners(type))));
        Screen.type((JTextField) mask.getEditor().getEditorComponent(), text);
        // The listener is taken before typing; the tree counts as filtered once it has left its
        // action.
        Gui.await(() -> !((ActionListener) listener.get(0)).isInAction());
    }

    /** The paths of the tree's nodes below its root, e.g. "Liga", "Liga/2024", "Liga/2024/Pokal". */
    private static List<String> paths(JTree tree) {
        List<String> paths = new ArrayList<>();
        add(tree.getModel(), (HierarchyBrowser.TreeNode) tree.getModel().getRoot(), null, paths);
        return paths;
    }

    /**
     * The root has no path and is not listed; each child's name is joined to its parent's path
     * with "/".
     */
    private static void add(TreeModel model, HierarchyBrowser.TreeNode node, String path, List<String> paths) {
        if (path != null)
            paths.add(path);
        for (int i = 0; i < model.getChildCount(node); i++) {
            HierarchyBrowser.TreeNode child = (HierarchyBrowser.TreeNode) model.getChild(node, i);
            add(model, child, (path == null ? "" : path + "/") + child.getHierarchy().getName(), paths);
        }
    }
}
