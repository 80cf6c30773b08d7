/*
 * Starts the program through Gui.start and checks the main window it returns. The window must be
 * showing and must offer at least one menu item for each name in ACTIONS. After a fresh start,
 * creating a new contest must be enabled and undo disabled.
 */
package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Job 1: the program starts through its main method and shows its main window.
 */
public class BrowserControllerTest {

    /**
     * The action names Gui.items looks menu items up by; an empty result for any of them fails the
     * test with that name in its message.
     */
    static final String[] ACTIONS = {"exit", "createNewContext", "createNewSeason", "createNewContest", "save",
        "saveAs", "delete", "printPreview", "undo", "redo", "markAll", "unmarkAll", "markManager",
        "separateMarked", "separate", "information", "teams", "configureContest", "defaultStandings",
        "addCompetition", "createDateFormat", "createMatchComparator", "createTeamComparator", "charts",
        "hallOfFame", "contestHistoric", "backup", "restore", "scan", "helptopics", "tipOfTheDay", "about"};

    @Test
    public void mainWindowOffersEveryAction() throws Exception {
        JFrame frame = Gui.start();
        assertTrue(frame.isShowing());
        for (String action : ACTIONS)
            assertFalse("menu item for " + action, Gui.items(frame, action).isEmpty());
        JMenuItem newContest = Gui.items(frame, "createNewContest").get(0);
        JMenuItem undo = Gui.items(frame, "undo").get(0);
        // Both enabled states are read in one call on the event thread and compared as a pair, so
        // the failure message shows both at once.
        assertEquals(Arrays.asList(true, false), Gui.onEdt(() -> Arrays.asList(newContest.isEnabled(), undo.isEnabled())));
    }
}
