/*
 * Checks the standings pane of the played contest "Pokal" through the main window. Places come
 * from the comparator chosen in the configuration dialog. The home, away and neutral views have to
 * add up to the total once a match is made neutral. The marked view has to count only the two
 * marked matches after they are reordered. Both frame and standings are set at the start of the
 * test method and then read by rows() and view(), so those helpers work only after that. Each step
 * waits with Gui.await until the table or the contest model shows the change.
 */
package de.fenravex.resultmanager.component;

import static de.fenravex.resultmanager.component.StandingsComponent.KEY_GAMES;
import static de.fenravex.resultmanager.component.StandingsComponent.KEY_PLACE;
import static de.fenravex.resultmanager.component.StandingsComponent.KEY_POINTS_FOR;
import static de.fenravex.resultmanager.component.StandingsComponent.KEY_TEAMS;
import static org.junit.Assert.assertEquals;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.LabelButton;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.junit.Test;

/**
 * Job 7: the standings pane of a played contest (3/1/0 points): places from the comparator
 * chosen in the configuration, the total, home, away and neutral views after a match is made
 * neutral, and the marked view after two marked matches are reordered.
 */
public class StandingsComponentTest {

    /**
     * The first entry is the total view; the test uses entries 1 to 3 for the split and the last
     * for marked matches.
     */
    private static final List<String> VIEWS = Arrays.asList("total", "home", "away", "neutral", "mark_matches");

    private JFrame frame;
    private JPanel standings;

    @Test
    public void standingsFollowResultsViewsAndConfiguration() throws Exception {
        frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Championship pokal = Tables.selectedContest(frame);
        standings = Tables.standings(frame);
        JPanel contest = Tables.contest(frame);
        // Before a comparator is chosen every team stands in place 1, so the rows are compared as
        // a set and not in order.
        assertEquals(new HashSet<>(Arrays.asList("1. Dynamo 3 9", "1. Benfica 3 4", "1. Ajax 3 3", "1. Celtic 3 1")),
                new HashSet<>(rows()));

        // a classic comparator stored with the builder (job 11), chosen in the contest's configuration
        Gui.storeClassicComparator("Klassisch");
        Gui.perform(frame, "configureContest");
        Window config = Gui.window(StringConstants.get("configure"));
        ComboBox<String> comparators = Gui.find(config, ComboBox.class, c -> c.getAllItems().contains("Klassisch"));
        Gui.onEdt(() -> {
            comparators.setSelectedItem("Klassisch");
            return null;
        });
        Gui.click(config, ConfirmationButtonPanel.OK_BUTTON);
        // With the classic comparator the places run 1 to 4 in the order of points: 9, 4, 3, 1.
        Gui.await(() -> rows().equals(Arrays.asList("1. Dynamo 3 9", "2. Benfica 3 4", "3. Ajax 3 3", "4. Celtic 3 1")));

        // the first match on neutral ground: home + away + neutral give the total of every team
        Tables.press(contest, ContestComponent.ACTION_NEUTRAL, 0, false);
        Gui.await(() -> pokal.getMatch(0).isNeutral());
        Match neutral = pokal.getMatch(0);
        TreeMap<String, int[]> sum = new TreeMap<>();
        // Each row splits into place, team, games and points. Games and points of the three views
        // are summed per team and have to match the total view, e.g. Dynamo [3, 9].
        for (String view : VIEWS.subList(1, 4)) {
            view(view);
            for (String row : rows()) {
                String[] cells = row.split(" ");
                int[] games = sum.computeIfAbsent(cells[1], t -> new int[2]);
                games[0] += Integer.parseInt(cells[2]);
                games[1] += Integer.parseInt(cells[3]);
                // In the neutral view only the two teams of the neutral match have played, one
                // game each; every other team shows 0.
                if (view.equals("neutral"))
                    assertEquals(cells[1].equals(neutral.getTeam(0)) || cells[1].equals(neutral.getTeam(1)) ? "1" : "0", cells[2]);
            }
        }
        // The TreeMap orders the teams alphabetically, so the expected text is fixed.
        assertEquals("{Ajax=[3, 3], Benfica=[3, 4], Celtic=[3, 1], Dynamo=[3, 9]}", text(sum));

        // mark the first two matches (four different teams), then move the second in front of the first
        Tables.press(contest, ContestComponent.ACTION_MARK, 0, false);
        Gui.await(() -> pokal.getMatch(0).isMarked());
        Tables.press(contest, ContestComponent.ACTION_MARK, 1, false);
        Gui.await(() -> pokal.getMatch(1).isMarked());
        Match second = pokal.getMatch(1);
        Tables.press(contest, ContestComponent.ACTION_MOVE, 1, true);
        Gui.await(() -> Tables.locked(contest, ContestComponent.ACTION_MOVE, 1));
        Tables.press(contest, ContestComponent.ACTION_MOVE, 0, false);
        Gui.await(() -> pokal.getMatch(0) == second);
        view("mark_matches");
        // Each team of the two marked matches has played one game. Points are 3 for win state 0, 1
        // for state 1 and 0 otherwise.
        List<String> marked = new ArrayList<>();
        for (Match match : pokal.getMatches().subList(0, 2))
            for (int location : new int[] {Match.HOME, Match.AWAY})
                marked.add(match.getTeam(location) + " 1 " + (match.getWinState(location) == 0 ? 3
                        : match.getWinState(location) == 1 ? 1 : 0));
        // The place is dropped from each shown row, and both lists are sorted, so neither places
        // nor row order affect the comparison.
        List<String> shown = new ArrayList<>();
        for (String row : rows())
            shown.add(row.substring(row.indexOf(' ') + 1));
        Collections.sort(marked);
        Collections.sort(shown);
        assertEquals(marked, shown);
    }

    /** Rows of the standings: place, team, games, points. */
    private List<String> rows() throws Exception {
        return Tables.rows(standings, KEY_PLACE, KEY_TEAMS, KEY_GAMES, KEY_POINTS_FOR);
    }

    /** Chooses the view in the switcher at the top right of the standings. */
    private void view(String key) throws Exception {
        // The switcher's tooltip is the name of the current view, so it is found by matching any
        // of the five names.
        List<String> names = new ArrayList<>();
        for (String view : VIEWS)
            names.add(StringConstants.get(view));
        LabelButton switcher = Gui.find(frame, LabelButton.class,
                b -> b.getParent() instanceof JScrollPane && names.contains(b.getToolTipText()));
        Tables.press(switcher, false);
        String name = StringConstants.get(key);
        // The view buttons are looked for in any window that shows a button inside a popup menu
        // with the wanted name; that window is taken to be the opened popup.
        Window popup = Gui.window(w -> !Gui.all(w, LabelButton.class, b -> b.getParent() instanceof JPopupMenu
                && b.isShowing() && name.equals(b.getToolTipText())).isEmpty());
        Tables.press(Gui.find(popup, LabelButton.class, b -> b.getParent() instanceof JPopupMenu && name.equals(b.getToolTipText())), false);
        // The switch is done once the switcher's tooltip names the chosen view.
        Gui.await(() -> name.equals(switcher.getToolTipText()));
    }

    private static String text(TreeMap<String, int[]> sum) {
        StringBuilder text = new StringBuilder();
        // Each int[] is written with Arrays.toString, giving e.g. "{Ajax=[3, 3], Benfica=[3, 4]}",
        // which the plain toString of an array could not match.
        sum.forEach((team, values) -> text.append(text.length() == 0 ? "{" : ", ").append(team).append('=').append(Arrays.toString(values)));
        return text.append('}').toString();
    }
}
