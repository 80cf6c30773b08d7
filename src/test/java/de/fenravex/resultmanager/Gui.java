package de.fenravex.resultmanager;

import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.ToolBar;
import de.fenravex.resultmanager.component.ContestComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.controller.BrowserController;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.resultmanager.viewer.ChampionshipConfigurationViewer;
import de.fenravex.resultmanager.viewer.ChampionshipViewer;
import de.fenravex.resultmanager.viewer.CreateCompetitionViewer;
import de.fenravex.resultmanager.viewer.SaveAsViewer;
import de.fenravex.resultmanager.viewer.TeamComparatorBuilderViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Drives the program as a user does: starts it through {@link BrowserController#main},
 * performs the actions of its menus by action name, finds windows and their components.
 */
public final class Gui {

    /**
     * Upper bound in milliseconds for every wait in this class: 20 seconds.
     */
    private static final long TIMEOUT = 20000;

    private Gui() {
    }

    /** Starts the program on an empty database and returns its main frame. */
    public static JFrame start() throws Exception {
        // root() must run first so that rm.root and skip.cfg exist before the program reads them.
        root();
        return launch();
    }

    /**
     * Starts the program on a database holding the context "Liga", its season "2024" and
     * its contest "Pokal": the four teams of {@link ContestTest} in a played round robin
     * with 3/1/0 points, saved as the tool bar saves it. The program reads it from its records
     * as after a restart, so that its windows follow changes of the contest.
     */
    public static JFrame startWithContest() throws Exception {
        root();
        // The contest is saved before launch, so the program finds it only in its record files.
        saveContest();
        return launch();
    }

    /** Starts the program on the database of rm.root, read afresh from its records, and returns its main frame. */
    static JFrame launch() throws Exception {
        // Without this, a database already loaded for an earlier rm.root would be reused.
        freshLoad();
        BrowserController.main(new String[0]);
        // main returns before its frame need be showing, so the first showing JFrame is awaited.
        return (JFrame) window(w -> w instanceof JFrame);
    }

    /** Drops the loaded database, so that the next access reads it from its record files only. */
    private static void freshLoad() throws Exception {
        // The private static field is reached by reflection; setting it to null makes the next
        // getInstance read the records again.
        Field singleton = DatabaseProcessor.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** The context as a restart reads it: a fresh load of the database's records. */
    public static SeasonContext context(String name) throws Exception {
        freshLoad();
        return DatabaseProcessor.getInstance().get(SeasonContext.class).getMember(name);
    }

    /** Creates and saves that contest through the "save new" dialog's viewer, the dialogs' viewers and the contest table. */
    static ChampionshipViewer saveContest() throws Exception {
        return saveContest("2024", ContestTest::resultOf);
    }

    /** The same for "Pokal" in another season of "Liga", with the result of home and away team given by the function. */
    static ChampionshipViewer saveContest(String season, BinaryOperator<String> resultOf) throws Exception {
        ChampionshipViewer viewer = new ChampionshipViewer(null);
        SaveAsViewer saveAs = new SaveAsViewer(viewer, Hierarchy.Position.contest, true);
        // Combo boxes 0, 1 and 2 of the dialog are context, season and contest.
        saveAs.setSelectedItem(0, "Liga");
        saveAs.setSelectedItem(1, season);
        saveAs.setSelectedItem(2, "Pokal");
        // The contest is placed in the hierarchy before its configuration and fixtures are set on
        // the same viewer.
        saveAs.performSave(false);
        new ChampionshipConfigurationViewer(viewer).setSuffixValues("", new int[] {3, 1, 0});
        // Same arguments as the dialog's defaults in ContestTest: period style 0, order 1, no
        // round pattern, no shuffle.
        new CreateCompetitionViewer(viewer).createCompetition(ContestTest.TEAMS, 0, 1, null, false);
        // 6 rows are all matches of four teams in a single round robin.
        ContestTest.enterResults(viewer.getComponentViewer(ContestComponent.Viewer.class), 6, resultOf);
        // Saving last puts the results into the records that a fresh load reads.
        viewer.getChampionship().save();
        return viewer;
    }

    /** Stores a team comparator of the classic standings comparison under the name, as the team comparator builder does. */
    public static void storeClassicComparator(String name) throws Exception {
        TeamComparatorBuilderViewer builder = new TeamComparatorBuilderViewer();
        builder.setSelectedCluster(name);
        builder.addElement(StringConstants.get("element_comparator"),
                Collections.singletonList("ClassicStandingsComparator"));
        builder.createCluster();
    }

    /** A new rm.root holding rm.ini and skip.cfg, so that no modal dialog waits on start. */
    static void root() throws Exception {
        // Each call makes a new directory, so every start begins with an empty database.
        File root = Files.createTempDirectory("rm").toFile();
        try (FileWriter ini = new FileWriter(new File(root, "rm.ini"))) {
            // rm.ini is written with this exact content; its format belongs to the program.
            ini.write("0\n0\n1000\n700\n #  #0");
        }
        // An empty skip.cfg is enough: only its presence is needed.
        new File(root, "skip.cfg").createNewFile();
        System.setProperty("rm.root", root.getPath());
        System.setProperty("dev", "true");
    }

    /** The menu bar items of the window that perform the named action, one per level for per-level actions. */
    public static List<JMenuItem> items(JFrame window, String action) {
        List<JMenuItem> items = new ArrayList<>();
        // Walks into menus too, since all() descends through JMenu popup items.
        for (JMenuItem item : all(window.getJMenuBar(), JMenuItem.class, i -> true)) {
            ToolBar.ActionPath path = actionPath(item);
            // Items without a tool bar listener give a null path and are skipped.
            if (path != null && path.getName().equals(action))
                items.add(item);
        }
        return items;
    }

    /** Performs the named action through its menu item; for per-level actions the item of the given level name. */
    public static void perform(JFrame window, String action, String level) throws Exception {
        for (JMenuItem item : items(window, action))
            if (level == null || level.equals(item.getText())) {
                // as a user waits until the last action is done and the item is enabled again
                de.fenravex.swing.ActionListener listener = (de.fenravex.swing.ActionListener) item.getActionListeners()[0];
                await(() -> !listener.isInAction() && item.isEnabled());
                onEdt(() -> { item.doClick(); return null; });
                return;
            }
        // Also reached when no item has the given level name as its text.
        throw new AssertionError("no menu item " + action + " " + level);
    }

    public static void perform(JFrame window, String action) throws Exception {
        perform(window, action, null);
    }

    /** Selects the tree node of the main window reached by the names, e.g. "Liga", "2024", "Pokal", as a click does. */
    public static void select(JFrame window, String... names) throws Exception {
        JTree tree = find(window, JTree.class, t -> true);
        onEdt(() -> {
            // A name not found among the children leaves the path at the current node, so the
            // following names are searched there.
            TreePath path = new TreePath(tree.getModel().getRoot());
            for (String name : names) {
                HierarchyBrowser.TreeNode node = (HierarchyBrowser.TreeNode) path.getLastPathComponent();
                for (int i = 0; i < node.getChildCount(); i++)
                    if (name.equals(node.getChildAt(i).getHierarchy().getName()))
                        path = path.pathByAddingChild(node.getChildAt(i));
            }
            tree.setSelectionPath(path);
            return null;
        });
        // A fixed pause follows the selection; no condition is awaited.
        Thread.sleep(500);
    }

    /** The action path a menu item of the tool bar performs, or null. */
    static ToolBar.ActionPath actionPath(JComponent item) {
        try {
            // Only the first listener is examined: if its class lacks item2path the result is
            // null, even if later listeners have it.
            for (java.awt.event.ActionListener l : item.getListeners(java.awt.event.ActionListener.class)) {
                // getDeclaredField searches the listener's own class only, not its superclasses.
                Field f = l.getClass().getDeclaredField("item2path");
                f.setAccessible(true);
                return ((Map<JComponent, ToolBar.ActionPath>) f.get(l)).get(item);
            }
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /**
     * Waits for a showing window that the condition accepts. A window that leaves its opener running
     * is returned once the action that opened it is done, as a user waits for the busy cursor.
     */
    public static Window window(Predicate<Window> condition) throws Exception {
        // Polls every 100 ms until TIMEOUT, in the order Window.getWindows returns them.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && condition.test(w)) {
                    settle(); // returns at once when w or another modal dialog waits
                    return w;
                }
            Thread.sleep(100);
        }
        // The failure lists what is showing, including option pane messages, to tell a wrong title
        // from a missing window.
        throw new AssertionError("no such window showing, only " + showing());
    }

    /** The showing windows by class and title, with the text of a message they show. */
    private static List<String> showing() {
        List<String> showing = new ArrayList<>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                showing.add(w.getClass().getSimpleName() + " '" + title(w) + "'"
                        + all(w, JOptionPane.class, p -> true).stream().map(p -> " " + p.getMessage()).reduce("", String::concat));
        return showing;
    }

    /** Waits until no action that a button or menu item of the showing windows started is running; not while a modal dialog waits. */
    public static void settle() throws Exception {
        List<de.fenravex.swing.ActionListener> listeners = new ArrayList<>();
        for (Window w : Window.getWindows())
            if (w.isShowing()) {
                // With any modal dialog showing this returns without waiting, since its opener's
                // action stays running until the dialog closes.
                if (w instanceof java.awt.Dialog && ((java.awt.Dialog) w).isModal())
                    return;
                // Listeners are collected once; components added while waiting are not watched.
                for (JComponent c : all(w, JComponent.class, c -> true))
                    for (java.awt.event.ActionListener l : c.getListeners(java.awt.event.ActionListener.class))
                        if (l instanceof de.fenravex.swing.ActionListener)
                            listeners.add((de.fenravex.swing.ActionListener) l);
            }
        await(() -> listeners.stream().noneMatch(de.fenravex.swing.ActionListener::isInAction));
    }

    /** Waits for a showing window whose title contains the text. */
    public static Window window(String title) throws Exception {
        return window(w -> title(w).contains(title));
    }

    static String title(Window w) {
        // Windows other than frames and dialogs have the empty title, which window("") would also
        // match.
        return w instanceof Frame ? ((Frame) w).getTitle()
                : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : "";
    }

    /** All components of the type below the container that the condition accepts, in tree order. */
    public static <T extends Component> List<T> all(Container parent, Class<T> type, Predicate<T> condition) {
        List<T> found = new ArrayList<>();
        // A JMenu keeps its items in its popup, which getComponents does not return.
        Component[] children = parent instanceof javax.swing.JMenu
                ? ((javax.swing.JMenu) parent).getMenuComponents() : parent.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && condition.test(type.cast(c)))
                found.add(type.cast(c));
            // Depth first, so results come in tree order and find() returns the first of them.
            if (c instanceof Container)
                found.addAll(all((Container) c, type, condition));
        }
        return found;
    }

    /** The first component of the type below the container that the condition accepts. */
    public static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> condition) {
        List<T> found = all(parent, type, condition);
        // a window being built on a worker thread gets its components a little later
        for (long end = System.currentTimeMillis() + TIMEOUT; found.isEmpty() && !SwingUtilities.isEventDispatchThread()
                && System.currentTimeMillis() < end; found = all(parent, type, condition))
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        if (found.isEmpty())
            throw new AssertionError("no " + type.getSimpleName() + " found in " + parent);
        return found.get(0);
    }

    /** Clicks the button with the text in the window once the window's last action is done. */
    public static void click(Container window, String text) throws Exception {
        AbstractButton button = find(window, AbstractButton.class, b -> text.equals(b.getText()));
        // The button is located first, then the click waits until the window's confirmation
        // actions are idle.
        idle(window);
        onEdt(() -> { button.doClick(); return null; });
    }

    /** Waits until the actions of the window's confirmation buttons are done, their messages answered. */
    public static void idle(Container window) throws Exception {
        // Panels without a button listener are left out: they have no action to wait for.
        for (ConfirmationButtonPanel panel : all(window, ConfirmationButtonPanel.class, p -> p.getButtonActionListener() != null))
            await(() -> !panel.getButtonActionListener().isInAction());
    }

    /** Runs the code on the event dispatch thread, directly when called there, e.g. from {@link #await}, and returns its result. */
    public static <T> T onEdt(Callable<T> code) throws Exception {
        // invokeAndWait may not be called from the event dispatch thread, so the code runs
        // directly there.
        if (SwingUtilities.isEventDispatchThread())
            return code.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Exceptions thrown by the code, runtime ones included, are rethrown on the calling
        // thread; await relies on this to catch RuntimeException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /**
     * Waits until the condition holds. The program rebuilds its windows on worker threads, so a
     * condition that meets a window in the middle of a rebuild is tried again.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            try {
                // A null Boolean fails on unboxing with a RuntimeException and is retried like a
                // rebuild.
                if (onEdt(condition))
                    return;
            } catch (RuntimeException rebuilding) {
                // After TIMEOUT the last exception is rethrown instead of being retried.
                if (System.currentTimeMillis() > end)
                    throw rebuilding;
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached, showing " + showing());
            Thread.sleep(100);
        }
    }

    /** The texts of the showing labels and text fields below the container, one line per table row, top to bottom, blank rows left out. */
    public static List<String> rows(Container parent) throws Exception {
        return new ArrayList<>(rowMap(parent).values());
    }

    /** Those lines by the screen position of their row. */
    public static java.util.TreeMap<Integer, String> rowMap(Container parent) throws Exception {
        Callable<java.util.TreeMap<Integer, String>> read = () -> {
            java.util.TreeMap<Integer, java.util.TreeMap<Integer, String>> rows = new java.util.TreeMap<>();
            // Only showing components that implement Textable are read; a null text is skipped.
            for (Component c : all(parent, Component.class, j -> j instanceof de.fenravex.swing.Textable && j.isShowing())) {
                String text = ((de.fenravex.swing.Textable) c).getText();
                if (text != null)
                    rows.computeIfAbsent(c.getLocationOnScreen().y, y -> new java.util.TreeMap<>()).put(c.getLocationOnScreen().x, text);
            }
            java.util.TreeMap<Integer, String> lines = new java.util.TreeMap<>();
            for (Map.Entry<Integer, java.util.TreeMap<Integer, String>> row : rows.entrySet())
                if (!String.join("", row.getValue().values()).trim().isEmpty())
                    lines.put(row.getKey(), String.join(" ", row.getValue().values()).trim().replaceAll(" +", " "));
            return lines;
        };
        return onEdt(read);
    }

    /** Waits for the program's message, closes it with OK and returns its text. */
    public static String answer() throws Exception {
        Window dialog = window(StringConstants.get("attention"));
        String text = String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
        // The OK text comes from the look and feel, as JOptionPane labels its button.
        click(dialog, UIManager.getString("OptionPane.okButtonText"));
        await(() -> !dialog.isShowing());
        return text;
    }

    /** Types the text into the field and leaves it, as the tab key does; a message it raises waits for {@link #answer()}. */
    public static void type(JTextComponent field, String text) throws Exception {
        // invokeLater, so a modal message raised on focus loss does not block this thread.
        SwingUtilities.invokeLater(() -> {
            field.setText(text);
            for (FocusListener listener : field.getFocusListeners())
                listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        });
        // Returns once the queued typing has run, or once a modal message it opened pumps events
        // and runs this empty task.
        onEdt(() -> null);
    }
}
