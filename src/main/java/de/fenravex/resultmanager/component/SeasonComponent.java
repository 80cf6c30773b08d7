/*
 * Adds a season selector to the championship view and remembers, for each season entry, which
 * contest page and which standings page were open. Switching the combo box saves the pages of the
 * season being left, tells the viewer the new choice, updates the standings and contest viewers,
 * rebuilds, and restores the pages stored for the new entry. rebuild refills the box only when the
 * viewer's list of contests has changed, and moves the stored pages to the new positions before
 * the items are replaced. The page arrays are indexed by combo box position, so they must always
 * be rebuilt along with the items.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.ComboBox;
import de.fenravex.swing.Messenger;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SeasonComponent extends ChampionshipComponent {

    private Viewer seasonViewer;

    private ComboBox seasonComboBox;
    /**
     * Page numbers by combo box position, kept in step with the items by updatePages.
     */
    private int[] contestPages;
    private int[] standingsPages;

    public SeasonComponent(Viewer seasonViewer, StandingsComponent.Viewer standingsViewer) {
        super(seasonViewer, standingsViewer);
        this.seasonViewer = seasonViewer;
        initializeContent();
    }

    private void initializeContent() {
        SeasonComboBoxItemListener itemListener = new SeasonComboBoxItemListener();

        seasonComboBox = new ComboBox();
        // The box is disabled while the viewer offers no contests.
        seasonComboBox.setEnabled(!seasonViewer.getSelectableContests().isEmpty());
        seasonComboBox.setEditable(true);
        seasonComboBox.setPreferredSize(new Dimension(150, seasonComboBox.getPreferredSize().height));
        seasonComboBox.addItemListener(itemListener);

        Collection<String> emptyContests = Collections.emptyList();
        // With an empty box nothing is copied; this only creates one-slot arrays so the page
        // accessors work before the first rebuild.
        updatePages(emptyContests);
    }

    @Override
    public void rebuild() {
        Collection<String> selectableContests = seasonViewer.getSelectableContests();
        boolean enableComboBox = !selectableContests.isEmpty();

        // Unchanged means the same count and every current item still offered. Example: box A, B,
        // C and contests C, A, B count as unchanged.
        if (seasonComboBox.getItemCount() == selectableContests.size()
                && selectableContests.containsAll(seasonComboBox.getAllItems())) {
            // contests have not changed, we only indicate a new selected item if necessary
            if (!seasonViewer.getSelectedContest().equals(seasonComboBox.getSelectedItem())) {
                seasonComboBox.passivate();
                seasonComboBox.setSelectedItem(seasonViewer.getSelectedContest());
                seasonComboBox.activate();
            }
        }
        else {
            // If the list of contests has changed, we update the comboBox without triggering an ItemEvent.
            updatePages(selectableContests);
            // If there are no contests, a dummy empty selection is used instead
            if (selectableContests.isEmpty()) {
                // The placeholder is both shown and set on the viewer, so box and viewer agree
                // even when there is nothing to choose.
                selectableContests = Collections.singleton(SeasonComponent.Viewer.EMPTY_CONTEST);
                seasonViewer.setSelectedContest(SeasonComponent.Viewer.EMPTY_CONTEST);
            }
            // If the viewer's selected contest is no longer available, the first contest is selected.
            else if (!selectableContests.contains(seasonViewer.getSelectedContest())) {
                // The fallback is the first contest in the collection's iteration order.
                seasonViewer.setSelectedContest(selectableContests.iterator().next());
            }
            seasonComboBox.passivate();
            // updatePages has already run at this point, because it reads the old items to map
            // each stored page to its new position.
            seasonComboBox.replaceItems(selectableContests, false);
            seasonComboBox.setSelectedItem(seasonViewer.getSelectedContest());
            seasonComboBox.activate();
            seasonComboBox.setEnabled(enableComboBox);
            // The text completer is initialized anew.
            seasonComboBox.getTextCompleter().setComparisons(seasonViewer.getComparisons(), 0);
        }
        // The championship part is rebuilt after the season box is settled, so it sees the
        // viewer's final selected contest.
        super.rebuild();
    }

    /**
     * Updates the pages whenever a model comboBox rebuild occurs.
     * 
     * @param contests
     */
    private void updatePages(Collection<String> contests) {
        // Pages move by name. Example: old items A, B with contest pages 3, 5 and new contests B,
        // C, A give new pages 5, 0, 3.
        List<String> contestList = new ArrayList<>(contests);
        int[] oldContestPages = contestPages;
        int[] oldStandingsPages = standingsPages;
        // At least one slot, so the modulo in the page accessors never divides by zero, even for
        // an empty list.
        contestPages = new int[Math.max(contests.size(), 1)];
        standingsPages = new int[Math.max(contests.size(), 1)];
        for (int i = 0; i < seasonComboBox.getItemCount(); i++) {
            int newIndex = contestList.indexOf(seasonComboBox.getItemAt(i));
            if (newIndex != -1 && oldContestPages != null && i < oldContestPages.length) {
                setContestPage(newIndex, oldContestPages[i]);
                setStandingsPage(newIndex, oldStandingsPages[i]);
            }
        }
    }

    private void setContestPage(int index, int page) {
        if (index >= 0) {
            // Negative indices are ignored, and the modulo keeps any index inside the array.
            contestPages[index % contestPages.length] = page;
        }
    }

    private void setStandingsPage(int index, int page) {
        if (index >= 0) {
            standingsPages[index % standingsPages.length] = page;
        }
    }

    private int getContestPage(int index) {
        // A negative index, as from a box with no selection, reads as page 0.
        return index >= 0 ? contestPages[index % contestPages.length] : 0;
    }

    private int getStandingsPage(int index) {
        return index >= 0 ? standingsPages[index % contestPages.length] : 0;
    }

    public void setSeasonViewer(Viewer seasonViewer) {
        this.seasonViewer = seasonViewer;
        // Also passed to the parent as its contest viewer; this does not rebuild.
        setContestViewer(seasonViewer);
    }

    public ComboBox getSeasonComboBox() {
        return seasonComboBox;
    }
    
    public static interface Viewer extends ContestComponent.Viewer {

        static String EMPTY_CONTEST = "";

        Collection<String> getSelectableContests();

        String getSelectedContest();

        void setSelectedContest(String contest);

        Collection<String> getComparisons();
    }

    private class SeasonComboBoxItemListener implements ItemListener {

        /**
         * Position of the current entry; -1 until the first selection, so the first DESELECTED
         * event has nothing to save.
         */
        private int selectedIndex = -1;

        @Override
        public void itemStateChanged(ItemEvent event) {
            // Swing sends DESELECTED for the old item before SELECTED for the new one, so the
            // pages being left are stored under the old position first.
            if (event.getStateChange() == ItemEvent.DESELECTED && selectedIndex != -1) {
                setContestPage(selectedIndex, getCurrentContestPage());
                setStandingsPage(selectedIndex, getCurrentStandingsPage());
            }
            else if (event.getStateChange() == ItemEvent.SELECTED) {
                selectedIndex = seasonComboBox.getSelectedIndex();
                if (selectedIndex != -1) {
                    seasonViewer.setSelectedContest(seasonComboBox.getSelectedItem().toString());
                    try {
                        // The viewers are updated after the new contest is set, and rebuild runs
                        // after that, so the display reflects the new season.
                        getStandingsViewer().update();
                        getContestViewer().update();
                        rebuild();
                    }
                    catch (IOException ex) {
                        getMessenger().processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
                        // On failure the error is shown and the stored pages are not restored.
                        return;
                    }
                    // The pages are restored last, after rebuild, so the rebuild does not override
                    // them.
                    setCurrentContestPage(getContestPage(selectedIndex));
                    setCurrentStandingsPage(getStandingsPage(selectedIndex));
                }
            }
        }
    }
    
}
