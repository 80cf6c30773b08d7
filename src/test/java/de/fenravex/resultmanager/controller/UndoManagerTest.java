/*
 * Edits the contest table's result and renames a team in the standings table, then steps Edit >
 * Undo twice and Edit > Redo twice, checking the rows shown after each step. Undo reverts the
 * rename first and then the result, and redo replays them in their original order.
 */
package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertFalse;

import de.fenravex.resultmanager.Gui;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import org.junit.Test;

/**
 * Job 13: a result typed into the contest table and a team renamed in the standings table
 * are undone and redone through Edit > Undo and Edit > Redo.
 */
public class UndoManagerTest {

    @Test
    public void resultAndRenameAreUndoneAndRedone() throws Exception {
        JFrame frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        JSplitPane panes = Gui.find(frame, JSplitPane.class, p -> p.getOrientation() == JSplitPane.VERTICAL_SPLIT);
        Container contest = (Container) panes.getTopComponent();
        Container standings = (Container) panes.getBottomComponent();
        String played = "Ajax - Benfica 1:2", edited = "Ajax - Benfica 3:0";
        String celtic = "Dynamo - Celtic 2:1", renamed = "Dynamo - Celtic Glasgow 2:1";
        String ajax = "Ajax 3 1 0 2 4 : 5 -1 3 : 6 3 33%";

        Screen.type(contest, "Ajax - Benfica", "1:2", "3:0");
        Screen.type(standings, "", "Celtic", "Celtic Glasgow");
        // The rename in the standings also changes the team's name in the contest table's match
        // row.
        Screen.await(contest, renamed, edited);
        // Ajax's row with the 1:2 result must be gone once that result reads 3:0, and the second
        // undo brings it back.
        assertFalse(Gui.onEdt(() -> Screen.shows(standings, ajax)));

        Gui.perform(frame, "undo");
        Screen.await(contest, celtic, edited);
        Gui.perform(frame, "undo");
        Screen.await(contest, celtic, played);
        Screen.await(standings, ajax);

        Gui.perform(frame, "redo");
        Screen.await(contest, celtic, edited);
        Gui.perform(frame, "redo");
        Screen.await(contest, renamed, edited);
        Screen.await(standings, "Celtic Glasgow 3 0 1 2 3 : 5 -2 1 : 7 1 0%");
    }
}
