package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Season;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/**
 * Job 8: File > Save of a contest, File > Save As (with the overwrite question answered "No" once)
 * and File > Delete; a fresh load of the database (the restart) finds what was saved.
 */
public class SaveDeleteTest {

    @Test
    public void saveSaveAsAndDeleteSurviveARestart() throws Exception {
        JFrame frame = Gui.startWithContest();
        JTree tree = Gui.find(frame, JTree.class, t -> true);
        Gui.select(frame, "Liga", "2024", "Pokal");
        // The contest table is the top component of the vertical split pane.
        Container contest = (Container) Gui.find(frame, JSplitPane.class,
                p -> p.getOrientation() == JSplitPane.VERTICAL_SPLIT).getTopComponent();

        // an edited contest is marked with * until File > Save > Pokal
        Screen.type(contest, "Ajax - Benfica", "1:2", "3:0");
        Gui.await(() -> label(tree).equals("Pokal*"));
        // The third save item is enabled only once the edit has marked the contest.
        JMenuItem save = Gui.items(frame, "save").get(2);
        Gui.await(() -> save.isEnabled());
        Gui.perform(frame, "save", "Pokal");
        Gui.await(() -> label(tree).equals("Pokal"));

        // File > Save As "Kopie" keeps the original; saving Pokal as "Kopie" once more asks, "No" saves nothing
        Gui.perform(frame, "saveAs");
        // null, because a new name raises no overwrite question.
        answer(Gui.window(StringConstants.get("save_as")), "Kopie", null);
        Gui.await(() -> label(tree).equals("Kopie"));
        Gui.select(frame, "Liga", "2024", "Pokal");
        Gui.perform(frame, "saveAs");
        Window dialog = Gui.window(StringConstants.get("save_as"));
        // "No" refuses the overwrite; the Save As dialog stays open and is cancelled below.
        answer(dialog, "Kopie", UIManager.getString("OptionPane.noButtonText"));
        Gui.click(dialog, ConfirmationButtonPanel.CANCEL_BUTTON);
        // Still two contests, Pokal and Kopie.
        Gui.await(() -> !dialog.isShowing() && contests(tree) == 2);

        // File > Delete > Pokal asks before it deletes
        Gui.select(frame, "Liga", "2024", "Pokal");
        Gui.perform(frame, "delete", "Pokal");
        Window question = Gui.window(StringConstants.get("question"));
        assertEquals(StringConstants.get("question_message_delete", "Pokal"), Screen.message(question));
        Gui.click(question, UIManager.getString("OptionPane.yesButtonText"));
        // Only Kopie is left after Pokal is deleted.
        Gui.await(() -> contests(tree) == 1);

        // restart: a fresh load of the records
        Season season = Gui.context("Liga").getMember("2024");
        assertEquals(Collections.singletonList("Kopie"), new ArrayList<>(season.getMembers()));
        List<String> matches = new ArrayList<>();
        for (Match match : season.getMember("Kopie").getMatches())
            matches.add(match.getTeam(Match.HOME) + " - " + match.getTeam(Match.AWAY) + " " + match.getProperty("result"));
        assertEquals(6, matches.size());
        // Kopie was saved after the edit, so it carries 3:0.
        assertTrue(matches.contains("Ajax - Benfica 3:0"));
    }

    /** Names the contest in the Save As dialog and presses OK; presses the button of the overwrite question, if any. */
    private static void answer(Window dialog, String name, String button) throws Exception {
        Screen.name(dialog, 2, name);
        if (button != null) {
            Window question = Gui.window(StringConstants.get("question"));
            assertEquals(StringConstants.get("mssg_overwrite", StringConstants.get("championship")), Screen.message(question));
            Gui.click(question, button);
            Gui.idle(dialog);
        }
    }

    /** The number of contests below the first season of the first context in the tree. */
    private static int contests(JTree tree) {
        TreeModel model = tree.getModel();
        // Assumes the tree has a first context with a first season; without them this lookup
        // fails.
        return model.getChildCount(model.getChild(model.getChild(model.getRoot(), 0), 0));
    }

    /** The text the tree shows for its selected node, without trailing blanks. */
    private static String label(JTree tree) {
        // With no selection the label is "".
        if (tree.getSelectionPath() == null)
            return "";
        Object node = tree.getSelectionPath().getLastPathComponent();
        // The text comes from the cell renderer, the same the user sees, including a trailing *.
        return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, true, false,
                tree.getModel().isLeaf(node), 0, false)).getText().trim();
    }
}
