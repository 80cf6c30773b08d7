/*
 * Backs a championship print preview with two print sections, the match list and the standings. It
 * maps the labels offered for each section to settings on a ChampionshipPrintable obtained from
 * PrintProcessor. The standings items are static and map localized names to standings states,
 * several of which may be selected together. The contest items are built per instance because
 * their labels use the championship's configured round and date column names. All reads and writes
 * of selections go through getPageable(), so the constructor sets the pageable before anything
 * else uses it.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.ColumnLook;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.PrintProcessor;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Viewer for PrintPreviewComponent of a championship
 * with label "match" and printable represented by PrintProcessor.ChampionshipPrintable
 */
public class ChampionshipPrintPreviewViewer extends PrintPreviewViewer<PrintProcessor.ChampionshipPrintable> {

    /** Print labels */
    private static final List<String> PRINT_LABELS = Arrays.asList(StringConstants.get("match_label"), StringConstants.get("standings_label"));
    /** Contest index */
    private static final int CONTEST_INDEX = 0;
    /** Standings index */
    private static final int STANDINGS_INDEX = 1;
    /** Standings items */
    private static final Map<String, Standings.State> STANDINGS_ITEMS = new LinkedHashMap<String, Standings.State>();
    /** Contest items */
    private final Map<String, PrintProcessor.ContestBlock> CONTEST_ITEMS = new LinkedHashMap<String, PrintProcessor.ContestBlock>();
    static {
        // LinkedHashMap keeps insertion order, so the items are offered as total, home, away,
        // neutral; lookups in isPrint and setPrint go by this label text.
        STANDINGS_ITEMS.put(StringConstants.get("total"), Standings.State.allResult);
        STANDINGS_ITEMS.put(StringConstants.get("home"), Standings.State.homeResult);
        STANDINGS_ITEMS.put(StringConstants.get("away"), Standings.State.awayResult);
        STANDINGS_ITEMS.put(StringConstants.get("neutral"), Standings.State.neutralResult);
    }

    /**
     * Constructor.
     *
     * @param mainViewer  The parent viewer
     */
    public ChampionshipPrintPreviewViewer(AbstractViewer mainViewer) {
        super(mainViewer);
        setPageable(PrintProcessor.getChampionshipPrintable(mainViewer.getChampionship()));
        ColumnLook contestColumnLook = mainViewer.getChampionship().getLookConfig().getContestColumnLook();
        String dateHeader = contestColumnLook.getColumnNames()[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(
                ChampionshipLookConfiguration.DATE_HEADER)];
        String roundHeader = contestColumnLook.getColumnNames()[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(
                ChampionshipLookConfiguration.ROUND_HEADER)];
        String groupBy = StringConstants.get("group_by");
        // Each grouping label is prefixed with the group-by text, and selecting it switches the
        // printable's contest grouping to the mapped block.
        CONTEST_ITEMS.put(groupBy + " " + StringConstants.get("page"), PrintProcessor.ContestBlock.page);
        CONTEST_ITEMS.put(groupBy + " " + roundHeader, PrintProcessor.ContestBlock.round);
        CONTEST_ITEMS.put(groupBy + " " + dateHeader, PrintProcessor.ContestBlock.date);
    }

    @Override
    public String getTitle() {
        return super.getTitle() + " " + getName(Hierarchy.Position.contest);
    }

    @Override
    public int getPrintCount() {
        return PRINT_LABELS.size();
    }

    @Override
    public String getPrintLabel(int printIndex) {
        return PRINT_LABELS.get(printIndex);
    }

    @Override
    public boolean isMultiSelectable(int printIndex) {
        // Only the standings section allows several items at once; the contest items act as a
        // single choice of grouping.
        return printIndex == STANDINGS_INDEX;
    }

    @Override
    public Collection<String> getPrintItems(int printIndex) {
        // Any index other than CONTEST_INDEX is treated as the standings section.
        return printIndex == CONTEST_INDEX ? CONTEST_ITEMS.keySet() : STANDINGS_ITEMS.keySet();
    }

    @Override
    public boolean isPrint(int printIndex, String printItem) {
        if (printIndex == CONTEST_INDEX)  {
            // A contest item counts as selected when its block is the printable's current
            // grouping.
            return getPageable().getContestGroupBy() == CONTEST_ITEMS.get(printItem);
        }
        return getPageable().isPrintStandings(STANDINGS_ITEMS.get(printItem));
    }

    @Override
    public void setPrint(int printIndex, String printItem, boolean printIt) {
        if (printIndex == CONTEST_INDEX) {
            // Only selecting an item changes the grouping; deselecting leaves the grouping as it
            // was and just turns contest printing off.
            if (printIt) {
                getPageable().groupContestBy(CONTEST_ITEMS.get(printItem));
            }
            getPageable().setPrintContest(printIt);
        } else {
            getPageable().setPrintStandings(STANDINGS_ITEMS.get(printItem), printIt);
        }
    }
}
