/*
 * Copies an existing season record under a new name so that no container refers to it, runs the
 * database scan from its dialog and waits for the completion line in the log. The log must name
 * the checked contest and the stray record's id, and afterwards only the copy is gone from disk.
 */
package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Season;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTextPane;

import org.junit.Test;

/**
 * Job 20: the database scan removes a record no container refers to and logs what it checked and removed.
 */
public class ScanDatabaseControllerTest {

    @Test
    public void scanRemovesUnusedRecordAndLogsIt() throws Exception {
        JFrame frame = Gui.startWithContest();
        File db = new File(System.getProperty("rm.root"), "db");
        // Any season record serves as the source, so the first file that listFiles returns with
        // the "Season_" prefix is used.
        File season = db.listFiles((dir, file) -> file.startsWith("Season_"))[0];
        // The log is expected to report this file as id "stray1", the name between the prefix and
        // the extension.
        File stray = new File(db, "Season_stray1.yap");
        Files.copy(season.toPath(), stray.toPath());

        Gui.perform(frame, "scan");
        Window scan = Gui.window(StringConstants.get("scan_database"));
        Gui.click(scan, ConfirmationButtonPanel.START_BUTTON);
        JTextPane log = Gui.find(scan, JTextPane.class, p -> true);
        Gui.await(() -> log.getText().contains("Checking completed"));

        // The log is read once more on the event thread, so the assertions check the full text as
        // it stood after completion.
        String text = Gui.onEdt(log::getText);
        assertTrue(text, text.contains("Checking 2024: Pokal"));
        assertTrue(text, text.contains("Found unused instance of " + Season.class.getName() + ", id stray1, remove it"));
        assertFalse(stray.exists());
        assertTrue(season.exists());
        Gui.click(scan, ConfirmationButtonPanel.CLOSE_BUTTON);
    }
}
