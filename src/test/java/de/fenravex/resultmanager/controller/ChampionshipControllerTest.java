package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.swing.LabelButton;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 14: marking all matches per level, clearing the marks and separating the marked matches
 * into a "selection" contest window. Job 16: a season and a contest each in a window of their own.
 */
public class ChampionshipControllerTest {

    /**
     * Shared by both tests and started once in start(), so whatever one test leaves open or marked
     * is still there for the other.
     */
    private static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
    }

    @Test
    public void markedMatchesAreSeparatedIntoSelection() throws Exception {
        Gui.perform(frame, "markAll", "Pokal");
        awaitMarks(4); // the first page of the contest table
        Gui.perform(frame, "unmarkAll", "2024");
        awaitMarks(0);

        // mark the first match with the mark button of its row, then separate the marked matches of the context
        LabelButton first = markButtons(false).get(0);
        // The events go out on the event dispatch thread, where Swing components must be touched,
        // in the order a real mouse click delivers them.
        Gui.onEdt(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                first.dispatchEvent(new MouseEvent(first, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        awaitMarks(1);
        Gui.perform(frame, "separateMarked", "Liga");

        // The title is compared after trim, so blanks around the window title don't matter.
        Window selection = Gui.window(w -> w instanceof JFrame && StringConstants.get("selection").equals(((JFrame) w).getTitle().trim()));
        // the data rows of its contest table and standings
        List<String> rows = Arrays.asList("Dynamo - Celtic 2:1", "1. Dynamo 1 1 0 0 2 : 1 +1 3 : 0 3 100%",
                "1. Celtic 1 0 0 1 1 : 2 -1 0 : 3 0 0%");
        // The rows fill in after the action, so wait for all of them before the exact comparison.
        Gui.await(() -> Gui.rows(selection).containsAll(rows));
        // Only rows with a digit are kept, which drops header rows and leaves the match row and
        // the two standings rows in their order.
        assertEquals(rows, Gui.rows(selection).stream().filter(row -> row.matches(".*\\d.*")).collect(Collectors.toList()));
    }

    @Test
    public void seasonAndContestOpenInOwnWindows() throws Exception {
        Gui.perform(frame, "separate", "2024");
        JFrame season = (JFrame) Gui.window(StringConstants.get("season") + " 2024");
        Gui.perform(frame, "separate", "Pokal");
        // Two blanks between contest and season, the same form as the information window's title.
        JFrame contest = (JFrame) Gui.window("Pokal  2024");
        Gui.await(() -> Gui.rows(season).contains("Pokal")); // its contest chooser
        for (JFrame window : Arrays.asList(season, contest)) {
            // Each window is its own frame and offers its own separate menu item.
            assertTrue(window != frame && !Gui.items(window, "separate").isEmpty());
            Gui.await(() -> Gui.rows(window).containsAll(Arrays.asList("Benfica - Dynamo 1:2", "1. Dynamo 3 3 0 0 6 : 3 +3 9 : 0 9 100%")));
        }
    }

    /** Waits until the action is done and the 4 rows of the contest table's first page show the number of marks. */
    private static void awaitMarks(int count) throws Exception {
        Gui.settle();
        // The first page always has 4 rows, so marked and unmarked add up to 4; awaitMarks(1)
        // waits for 1 marked and 3 unmarked.
        Gui.await(() -> markButtons(true).size() == count && markButtons(false).size() == 4 - count);
    }

    /** The mark buttons of the contest table rows in the main window, those showing a mark or those not. */
    private static List<LabelButton> markButtons(boolean marked) {
        // instanceof binds tighter than ==, so this compares "has an ImageIcon" with marked.
        return Gui.all(frame, LabelButton.class, b -> StringConstants.get("mark_tooltip").equals(b.getToolTipText())
                && b.getIcon() instanceof ImageIcon == marked);
    }
}
