package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * View > Information of the contest "Pokal" 2024 (six played matches, 17 goals): its statistic
 * blocks, and details typed into the details field and confirmed with OK.
 */
public class DetailInformationControllerTest {

    private static final String DETAILS = "Final on 12 May";

    @Test
    public void contestInformationShowsBlocksAndKeepsDetails() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Window window = open(frame);
        List<String> texts = new ArrayList<>();
        // Only labels that are showing are collected, so hidden ones can't shift the sequences
        // checked below.
        for (JLabel label : Gui.all(window, JLabel.class, JLabel::isShowing))
            texts.add(label.getText());
        // blocks: teams and matches; wins/draws, home and away wins; goals in total, at home, away, neutral
        assertSubList(texts, StringConstants.get("teams_title"), StringConstants.get("match_label"), "4", "6");
        // 5 wins and 1 draw; 3 home wins and 2 away wins.
        assertSubList(texts, "5/1", "3", "2", "(0/0)");
        // Goals per match over 6 matches: 17 / 6 = 2.83, 9 / 6 = 1.50, 8 / 6 = 1.33, 0 / 6 = 0.00.
        assertSubList(texts, "17", "9", "8", "0", "(2.83)", "(1.50)", "(1.33)", "(0.00)");

        JTextArea details = Gui.find(window, JTextArea.class, a -> true);
        assertEquals("", details.getText());
        Gui.onEdt(() -> { details.setText(DETAILS); return null; });
        Gui.click(window, ConfirmationButtonPanel.OK_BUTTON);
        // Wait until the window is hidden, so the next open finds the new window.
        Gui.await(() -> !window.isShowing());

        // reopened: the details are kept; text typed and then closed with Close is dropped
        Window again = open(frame);
        JTextArea kept = Gui.find(again, JTextArea.class, a -> true);
        assertEquals(DETAILS, kept.getText());
        Gui.onEdt(() -> { kept.setText("dropped"); return null; });
        Gui.click(again, ConfirmationButtonPanel.CLOSE_BUTTON);
        Gui.await(() -> !again.isShowing());
        assertEquals(DETAILS, Gui.find(open(frame), JTextArea.class, a -> true).getText());
    }

    private static Window open(JFrame frame) throws Exception {
        Gui.perform(frame, "information", "Pokal");
        return Gui.window(StringConstants.get("information_label") + "  Pokal  2024");
    }

    /**
     * indexOfSubList needs the expected texts next to each other and in this order, not just
     * present.
     */
    private static void assertSubList(List<String> texts, String... expected) {
        assertTrue(Arrays.toString(expected) + " in " + texts,
                Collections.indexOfSubList(texts, Arrays.asList(expected)) >= 0);
    }
}
