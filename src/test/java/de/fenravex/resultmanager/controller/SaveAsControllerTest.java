package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.SaveAsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.procs.HierarchyBrowser;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Job 3: File > New > Context, Season and Contest create the nodes through the "create new" dialog,
 * select them in the tree and save them in the database; a missing or too long name is refused.
 */
public class SaveAsControllerTest {

    @Test
    public void createContextSeasonAndContest() throws Exception {
        JFrame frame = Gui.start();
        JTree tree = Gui.find(frame, JTree.class, t -> true);

        Gui.perform(frame, "createNewContext");
        Window dialog = Gui.window(StringConstants.get("save_new"));
        // TITLES[0] is the level name the refusal messages quote for a context.
        String history = SaveAsComponent.TITLES[0];
        assertEquals(StringConstants.get("err_missing", history), refused(dialog, ""));
        // This name has 42 characters, over the limit of 40.
        assertEquals(StringConstants.get("invalid_length", new String[] {history, "40"}),
                refused(dialog, "Liga der Vereine aus dem ganzen Land 2024+"));
        // The index goes with the level: 0 context, 1 season, 2 contest.
        Screen.name(dialog, 0, "Liga");
        Gui.await(() -> selected(tree).equals("Liga"));

        Gui.perform(frame, "createNewSeason");
        Screen.name(Gui.window(StringConstants.get("save_new")), 1, "2024");
        Gui.await(() -> selected(tree).equals("Liga/2024"));

        Gui.perform(frame, "createNewContest");
        Screen.name(Gui.window(StringConstants.get("save_new")), 2, "Pokal");
        Gui.await(() -> selected(tree).equals("Liga/2024/Pokal"));

        // a season named after the first with more digits is listed beside it
        Gui.perform(frame, "createNewSeason");
        Screen.name(Gui.window(StringConstants.get("save_new")), 1, "2024-25");
        // The new season is selected beside 2024 directly under Liga.
        Gui.await(() -> selected(tree).equals("Liga/2024-25"));

        assertTrue(Gui.context("Liga").getMember("2024").containsMember("Pokal"));
    }

    /** Names the new context, returns the message that refuses the name and closes it. */
    private static String refused(Window dialog, String name) throws Exception {
        Screen.name(dialog, 0, name);
        Window message = Gui.window(StringConstants.get("attention"));
        String text = Screen.message(message);
        Gui.click(message, UIManager.getString("OptionPane.okButtonText"));
        // Wait for the dialog to be idle after the message closes, before the next name is tried.
        Gui.idle(dialog);
        return text;
    }

    /** The names of the tree's selected path below its root, e.g. "Liga/2024". */
    private static String selected(JTree tree) {
        TreePath path = tree.getSelectionPath();
        List<String> names = new ArrayList<>();
        // The loop starts at 1 to skip the root; with no selection the result is "".
        for (int i = 1; path != null && i < path.getPathCount(); i++)
            names.add(((HierarchyBrowser.TreeNode) path.getPathComponent(i)).getHierarchy().getName());
        return String.join("/", names);
    }
}
