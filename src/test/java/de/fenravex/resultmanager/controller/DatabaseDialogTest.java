package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.DatabaseProcessor;

import java.awt.Window;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 20: the database menu's backup into a file chosen in its file dialog, and the restore
 * from that file, which brings a lost contest back.
 */
public class DatabaseDialogTest {

    @Test
    public void backupAndRestoreThroughTheFileDialog() throws Exception {
        JFrame frame = Gui.startWithContest();
        // The database lives in the db folder under the rm.root directory.
        File root = new File(System.getProperty("rm.root"));
        File db = new File(root, "db");
        // The proposed backup name is rm_ followed by today's date as year, month and day digits.
        String name = "rm_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".bak";

        // the dialog proposes today's file; a name too short is refused
        assertEquals(name, choose(frame, "backup", "ab.bak"));
        assertEquals("Name too short", Gui.answer());
        // A refused name writes no file.
        assertFalse(new File(root, "ab.bak").exists());

        choose(frame, "backup", name);
        assertEquals(StringConstants.get("backup_success_message"), Gui.answer());
        // The contest's record files start with Championship_; the first one found stands for the
        // contest.
        File[] records = db.listFiles((dir, file) -> file.startsWith("Championship_"));
        try (ZipFile zip = new ZipFile(new File(root, name))) {
            // The backup holds an entry under the record file's name.
            assertNotNull(zip.getEntry(records[0].getName()));
        }

        // the contest's record is lost, the restore brings it back
        assertTrue(records[0].delete());
        choose(frame, "restore", name);
        assertEquals(StringConstants.get("restore_success_message"), Gui.answer());
        assertTrue(records[0].exists());
        // Read back through the database and checked against the known values: 6 matches and 9
        // points for Dynamo.
        Championship pokal = DatabaseProcessor.getInstance().get(SeasonContext.class).getMember("Liga")
                .getMember("2024").getMember("Pokal");
        assertEquals(6, pokal.getMatchCount());
        assertEquals(9, pokal.getPointsFor("Dynamo", Standings.State.allResult));
    }

    /** Opens the action's file dialog, types the file name and approves it; returns the name it proposed. */
    private static String choose(JFrame frame, String action, String file) throws Exception {
        Gui.perform(frame, action);
        Window dialog = Gui.window(StringConstants.get(action + "_title"));
        JTextField name = Gui.find(Gui.find(dialog, JFileChooser.class, c -> true), JTextField.class, f -> true);
        // Reading the proposed name and typing the new one happen in one call on the event
        // dispatch thread, so the read comes before the overwrite.
        String proposed = Gui.onEdt(() -> { String text = name.getText(); name.setText(file); return text; });
        Gui.click(dialog, StringConstants.get(action + "_button"));
        return proposed;
    }
}
