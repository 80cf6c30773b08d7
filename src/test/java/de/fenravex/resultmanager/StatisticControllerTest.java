package de.fenravex.resultmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.component.AbstractStatisticComponent;
import de.fenravex.resultmanager.component.ChartComponent;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.HallOfFameComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.viewer.ChampionshipConfigurationViewer;
import de.fenravex.resultmanager.viewer.ChampionshipViewer;
import de.fenravex.swing.ComboBox;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Statistics of the context "Liga" with the contest "Pokal" in two seasons: 2024 (Dynamo,
 * Benfica, Ajax, Celtic) closed in its configuration, 2025 (Ajax wins every match 3:0, the
 * other home teams win 2:0) still open. Windows opened from the Statistics menu, Calculate clicked.
 */
public class StatisticControllerTest {

    private static final String CALCULATE = ConfirmationButtonPanel.CALCULATE_BUTTON;

    private static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // A new rm.root must exist before the comparator and contests are stored in it.
        Gui.root();

        // places need a team comparator: the classic one, built as the team comparator builder does
        Gui.storeClassicComparator("Classic");

        // 2024 uses ContestTest.resultOf and is closed; 2025 stays open.
        classic(Gui.saveContest(), true);
        // "Liga" > "2025" > "Pokal", Ajax winning everything
        classic(Gui.saveContest("2025", (home, away) -> "Ajax".equals(home) ? "3:0" : "Ajax".equals(away) ? "0:3" : "2:0"), false);

        // Launched after both seasons are saved, so the program reads them from its records.
        frame = Gui.launch();
    }

    /** Chooses the classic comparator in the contest's configuration, closes the contest if asked, and saves it. */
    private static void classic(ChampionshipViewer viewer, boolean closed) throws Exception {
        ChampionshipConfigurationViewer config = new ChampionshipConfigurationViewer(viewer);
        // Combo box 2 is the team comparator, chosen by the name stored above.
        config.setSelectedItem(2, "Classic");
        // Only a closed contest counts for the hall of fame and for tops and flops.
        config.setContestClosed(closed);
        // Saved after configuring, so the records hold comparator and closed state.
        viewer.getChampionship().save();
    }

    @Test
    public void hallOfFameCountsTheClosedContestOnly() throws Exception {
        Gui.select(frame, "Liga");
        Gui.perform(frame, "hallOfFame");
        Window window = Gui.window(StringConstants.get("hall_of_fame"));
        // The grouping item is composed from two constants, e.g. "<championship> (<season>)".
        choose(window, StringConstants.get("championship") + " (" + StringConstants.get("season") + ")");
        // The result is ready once the viewer has at least one data name.
        HallOfFameComponent.Viewer hall = calculate(window, HallOfFameComponent.Viewer.class,
                v -> !v.getDataNames().isEmpty());

        assertEquals(Collections.singletonList("2024"), hall.getDataNames());
        List<String> places = new ArrayList<>();
        for (int place = 1; place <= 4; place++)
            places.add(hall.getData("2024", place).replace("\0", ""));
        assertEquals("[Dynamo, Benfica, Ajax, Celtic]", places.toString());
    }

    @Test
    public void historicTableAddsUpBothSeasons() throws Exception {
        Gui.select(frame, "Liga");
        Gui.perform(frame, "contestHistoric");
        Window window = Gui.window(StringConstants.get("historic"));
        Gui.click(window, CALCULATE);
        Gui.idle(window); // the calculation rebuilds the tabs
        // The overview has been rebuilt once its "arrangements" label shows.
        Gui.await(() -> showingTexts(window).contains(StringConstants.get("arrangements")));

        // overview: editions, matches, teams and goals of both seasons; the teams by points
        List<String> overview = showingTexts(window);
        assertSubList(overview, StringConstants.get("arrangements"), StringConstants.get("matches"),
                StringConstants.get("teams_title"), StringConstants.get("result_for"), "2", "12", "4", "32");
        assertSubList(overview, "Ajax", "Dynamo", "Benfica", "Celtic");
        // Ajax 3 + 9 = 12, Dynamo 9 + 3 = 12, Benfica 4 + 3 = 7, Celtic 1 + 3 = 4.
        assertSubList(overview, "12", "12", "7", "4");

        // tops and flops: the final places of the closed season only
        JTabbedPane tabs = Gui.find(window, JTabbedPane.class, t -> true);
        Gui.onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab(StringConstants.get("tops_flops"))); return null; });
        Gui.await(() -> showingTexts(window).contains("2024/1."));
        List<String> tops = showingTexts(window);
        assertSubList(tops, "2024/1.", "2024/2.", "2024/3.", "2024/4.");
        assertSubList(tops, "Dynamo", "Benfica", "Ajax", "Celtic");
        // Nothing from the open season may appear on the tab.
        assertEquals(-1, String.join(" ", tops).indexOf("2025"));
    }

    @Test
    public void chartFollowsTheOpenContestAndNeedsAChampionship() throws Exception {
        Gui.select(frame, "Liga", "2025", "Pokal");
        // "Pokal" picks the per-level menu item for the contest level.
        Gui.perform(frame, "charts", "Pokal");
        Window window = Gui.window(StringConstants.get("charts_title"));
        choose(window, StringConstants.get("points"));
        choose(window, StringConstants.get("group_by") + " " + StringConstants.get("page"));
        ChartComponent.Viewer chart = calculate(window, ChartComponent.Viewer.class, v -> !v.getAbscissas().isEmpty());

        // Two pages of the 2025 round robin on the horizontal axis.
        assertEquals("[1, 2]", chart.getAbscissas().toString());
        StringBuilder points = new StringBuilder();
        for (String team : ContestTest.TEAMS)
            points.append(team).append(' ').append(chart.getValue(team, "Pokal", "1"))
                    .append(' ').append(chart.getValue(team, "Pokal", "2")).append(", ");
        // Page 2 holds the 2025 totals: Ajax 9 from three 3:0 wins, every other team 3 from one
        // 2:0 home win.
        assertEquals("Ajax 6 9, Benfica 3 3, Celtic 0 3, Dynamo 3 3, ", points.toString());
        Gui.click(window, ConfirmationButtonPanel.CLOSE_BUTTON);
        Gui.await(() -> !window.isShowing());

        // mistake: a chart of the whole context with every championship removed from the list
        Gui.select(frame, "Liga");
        Gui.perform(frame, "charts", "Liga");
        Window contextChart = Gui.window(StringConstants.get("charts_title"));
        JPanel championships = Gui.find(contextChart, JPanel.class, p -> p.getBorder() instanceof TitledBorder
                && StringConstants.get("championships_title").equals(((TitledBorder) p.getBorder()).getTitle()));
        // "--" empties the championship list, so Calculate has no championship to work on.
        Gui.click(championships, "--");
        Gui.click(contextChart, CALCULATE);
        Window message = Gui.window(StringConstants.get("attention"));
        // The message names the missing championship.
        assertEquals(StringConstants.get("err_missing", StringConstants.get("championship")),
                Gui.find(message, JOptionPane.class, p -> true).getMessage());
        JButton ok = Gui.find(message, JButton.class, b -> true);
        Gui.onEdt(() -> { ok.doClick(); return null; });
    }

    private static List<String> showingTexts(Window window) {
        List<String> texts = new ArrayList<>();
        for (JLabel label : Gui.all(window, JLabel.class, JLabel::isShowing))
            texts.add(label.getText());
        return texts;
    }

    private static void assertSubList(List<String> texts, String... expected) {
        // The expected texts must appear consecutively and in order.
        assertTrue(Arrays.toString(expected) + " in " + texts, Collections.indexOfSubList(texts, Arrays.asList(expected)) >= 0);
    }

    /** Selects the item in the combo box of the window that offers it, as a click into its list does. */
    private static void choose(Window window, String item) throws Exception {
        // Picks the first combo box, in tree order, whose items include the text.
        ComboBox<?> box = Gui.find(window, ComboBox.class, b -> b.getAllItems().contains(item));
        Gui.onEdt(() -> { box.setSelectedItem(item); return null; });
    }

    /** Clicks Calculate and waits until the viewer of the statistic window has its result. */
    private static <V> V calculate(Window window, Class<V> type, Predicate<V> done) throws Exception {
        ConfirmationButtonPanel.ButtonActionListener listener =
                Gui.find(window, ConfirmationButtonPanel.class, p -> true).getButtonActionListener();
        // The private "owner" field of the listener leads to the statistic component and its
        // viewer.
        Field owner = ConfirmationButtonPanel.ButtonActionListener.class.getDeclaredField("owner");
        owner.setAccessible(true);
        // The viewer is taken before clicking, so `done` is tested on the viewer the calculation
        // fills.
        V viewer = type.cast(((AbstractStatisticComponent<?>) owner.get(listener)).getStatisticViewer());
        Gui.click(window, CALCULATE);
        Gui.await(() -> done.test(viewer));
        return viewer;
    }
}
