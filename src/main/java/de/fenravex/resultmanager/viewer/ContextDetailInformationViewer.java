/*
 * Shows summary information for a season context in three one-column blocks: general counts, how
 * often each championship appears across the seasons, and the five teams with the most
 * appearances. update must run before the other getters, because it fills the counts, the sorted
 * team list and the per-block row headers that they read. getInformation uses the row header text
 * to decide what each cell shows.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.DetailInformationComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.util.Counter;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContextDetailInformationViewer extends AbstractViewer implements DetailInformationComponent.Viewer {

    private static final List<String> COMMON_ROW_HEADERS = Arrays.asList(StringConstants.get("seasons_title"),
            StringConstants.get("championships_title"), StringConstants.get("teams_title"));

    /**
     * Keyed by championship name. The TreeMap keeps the names sorted, and each Counter counts how
     * many times the name occurs in the seasons' member content.
     */
    private Map<String, Counter> championshipCount = new TreeMap<String, Counter>();
    private List<String>         teams;
    /**
     * One row-header list per block, indexed by block number.
     */
    private List<String>[]       rowHeaders;

    public ContextDetailInformationViewer(AbstractViewer viewer) {
        super(viewer, Hierarchy.Position.context);
    }

    @Override
    protected Collection<ComponentViewer> createComponentViewers() {
        return Collections.singleton((ComponentViewer) this);
    }

    @Override
    public String getTitle() {
        return StringConstants.get("information_label") + "  " + getName(Hierarchy.Position.context);
    }

    @Override
    public int getBlockCount() {
        return 3;
    }

    @Override
    public int getColumnCount(int block) {
        return 1;
    }

    @Override
    public String getBlockTitle(int block) {
        switch (block) {
        case 0:
            return StringConstants.get("common_label");
        case 1:
            return StringConstants.get("championships_title");
        case 2:
            // The count shown matches the length of the team sublist built in update, so fewer
            // than five teams show their real number.
            return StringConstants.get("top") + " " + Math.min(5, teams.size()) + " " + StringConstants.get("teams_title");
        default:
            return "";
        }
    }

    @Override
    public int getRowCount(int block) {
        return rowHeaders[block].size();
    }

    @Override
    public String getRowHeader(int block, int row, int column) {
        return rowHeaders[block].get(row);
    }

    @Override
    public String getInformation(int block, int row, int column) {
        String rowHeader = getRowHeader(block, row, column);
        switch (block) {
        case 0:
            // The rows of block 0 are identified by comparing the header with the localized
            // labels. Any other header falls through to the team count.
            if (rowHeader.equals(StringConstants.get("seasons_title")))
                return String.valueOf(getContext().getMembersCount());
            else if (rowHeader.equals(StringConstants.get("championships_title")))
                return String.valueOf(championshipCount.size());
            else
                return String.valueOf(teams.size());
        case 1:
            int arrangements = championshipCount.get(rowHeader).getValue();
            // Chooses the singular label only when the count is exactly 1.
            return arrangements + "\t" + StringConstants.get(arrangements == 1 ? "arrangement" : "arrangements");
        case 2:
            try {
                int appearances = getContext().getTeam(rowHeader).getAppearances();
                return appearances + "\t" + StringConstants.get(appearances == 1 ? "championship" : "championships_title");
            }
            catch (Exception ex) {
                Logger.getInstance().error(this, "Cannot get team appearance of " + rowHeader, ex);
                return StringConstants.get("error");
            }
        default:
            return "";
        }
    }

    @Override
    public String getDetails() {
        return getContext().getDetails();
    }

    @Override
    public void setDetails(String details) {
        getContext().setDetails(details);
    }

    @Override
    public void update() throws Exception {
        final SeasonContext context = getContext();
        // Clearing the map keeps repeated updates from adding to the old counts.
        championshipCount.clear();
        for (String seasonName : context.getMembers()) {
            for (String championshipName : context.getMemberContent(seasonName)) {
                Counter counter = championshipCount.get(championshipName);
                if (counter == null) {
                    counter = new Counter();
                    championshipCount.put(championshipName, counter);
                }
                counter.inc();
            }
        }
        teams = new PoolList<String>(context.getTeams());
        // Sorts teams by appearances in descending order, with name order breaking ties. For
        // example, A with 3 and B with 5 sort as B, A. If a lookup throws, the pair is compared by
        // name only.
        Collections.sort(teams, new Comparator<String>() {

            @Override
            public int compare(String first, String second) {
                try {
                    int diff = context.getTeam(second).getAppearances() - context.getTeam(first).getAppearances();
                    if (diff != 0)
                        return diff;
                }
                catch (Exception ex) {
                    Logger.getInstance().error(this, "Cannot compare " + first + " with " + second, ex);
                }
                return first.compareTo(second);
            }
        });
        // Rows for block 0 are fixed, block 1 lists all counted championships, and block 2 holds
        // at most the first five sorted teams.
        rowHeaders = new List[] { COMMON_ROW_HEADERS, new PoolList<String>(championshipCount.keySet()),
                teams.subList(0, Math.min(5, teams.size())) };
    }

}
