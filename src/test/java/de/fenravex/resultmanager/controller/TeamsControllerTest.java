package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Team;
import de.fenravex.swing.ComboBox;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 12: the teams window renames a team, sets its nationality, emblem, alias and details;
 * Apply and OK store them: the standings show the new name, a fresh database holds the rest.
 */
public class TeamsControllerTest {

    @Test
    public void editedTeamReachesStandingsAndDatabase() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Gui.perform(frame, "teams");
        Window teams = Gui.window(StringConstants.get("teams_title"));
        // Found in the order name, nationality, alias; the indices below depend on it.
        List<ComboBox> boxes = Gui.all(teams, ComboBox.class, c -> true);

        // name and nationality typed into their boxes, then Enter; an alias chosen and added
        Gui.onEdt(() -> { boxes.get(0).setSelectedItem("Ajax"); return null; });
        enter(boxes.get(0), "AFC Ajax");
        enter(boxes.get(1), "NL");
        Gui.onEdt(() -> { boxes.get(2).setSelectedItem("Dynamo"); return null; });
        Gui.click(teams, "+");
        // details typed, then the focus leaves the text area
        JTextArea details = Gui.find(teams, JTextArea.class, a -> true);
        Gui.type(details, "Founded 1900");
        // Apply stores these edits while the window stays open for the emblem.
        Gui.click(teams, ConfirmationButtonPanel.APPLY_BUTTON);

        // an emblem from an image file through the file chooser of the Change button
        File png = new File(System.getProperty("rm.root"), "ajax.png");
        // A 40 by 30 image; its width of 40 is what the database must return at the end.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        JButton change = Gui.find(teams, JButton.class, b -> StringConstants.get("change_button").equals(b.getText()));
        // doClick is queued instead of run through Gui.onEdt, so this thread is not held and can
        // find and approve the chooser it opens.
        SwingUtilities.invokeLater(change::doClick);
        JFileChooser chooser = Gui.find(Gui.window(StringConstants.get("choose_emblem")), JFileChooser.class, c -> true);
        Gui.onEdt(() -> { chooser.setSelectedFile(png); chooser.approveSelection(); return null; });
        Gui.click(teams, ConfirmationButtonPanel.OK_BUTTON);

        // OK closes the window; the standings are checked only after that.
        Gui.await(() -> !teams.isShowing());
        Gui.await(() -> Gui.rows(frame).contains("1. AFC Ajax 3 1 0 2 4 : 5 -1 3 : 6 3 33%"));

        // what the teams window stored, read back by a fresh database
        SeasonContext context = Gui.context("Liga");
        Team ajax = context.getTeam("AFC Ajax");
        assertEquals("NL", ajax.getNationality());
        assertEquals("Founded 1900", ajax.getDetails());
        // Copied into a list so the aliases compare equal to a list whatever collection holds
        // them.
        assertEquals(Collections.singletonList("Dynamo"), new ArrayList<>(ajax.getAliases()));
        assertEquals(40, ajax.getEmblem().getIconWidth());
    }

    /**
     * Types into the editable box's editor and fires its action as Enter would.
     */
    private static void enter(ComboBox box, String text) throws Exception {
        Gui.onEdt(() -> {
            JTextField editor = (JTextField) box.getEditor().getEditorComponent();
            editor.setText(text);
            editor.postActionEvent();
            return null;
        });
    }
}
