/*
 * Builds a chain of match comparators from elements the user picks (team, result, suffix, date,
 * round, index), each with one or two detail choices. The static tables give, for each element
 * label, its detail inputs and the choices for each input, and map the chosen labels to a team
 * side index or a sort order. addElement turns one selection into a comparator and links it after
 * the last link of the chain from getAccessible, and deleteLastElement detaches that last link.
 * The latest element and its details are kept so that getDetail can refill the inputs when the
 * same element is shown again.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.EmptyMatchComparator;
import de.fenravex.resultmanager.comparators.MatchByIndexComparator;
import de.fenravex.resultmanager.comparators.MatchByPropertyComparator;
import de.fenravex.resultmanager.comparators.MatchByResultComparator;
import de.fenravex.resultmanager.comparators.MatchByRoundComparator;
import de.fenravex.resultmanager.comparators.MatchBySuffixComparator;
import de.fenravex.resultmanager.comparators.MatchByTeamComparator;
import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.comparators.PersistableMatchComparator;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.util.Logger;
import de.fenravex.util.Nameable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the builder viewer that chains match comparators.
 */
public class MatchComparatorBuilderViewer extends AbstractBuilderViewer<PersistableMatchComparator> {
    private static final String TITLE = StringConstants.get("create_match_comparator");
    private static final String COMPARISON = StringConstants.get("comparison");
    /**
     * The static blocks and addElement pick labels by position (0 team, 1 result, 2 suffix, 3
     * date, 4 round, 5 index), so reordering this list changes which comparator each label builds.
     */
    private static final List<String> ELEMENTS = Arrays.asList(new String[] {
            StringConstants.get("team"), StringConstants.get("result"),
            StringConstants.get("suffix"), StringConstants.get("date"),
            StringConstants.get("round"), StringConstants.get("index") });
    /**
     * Each array has one entry per detail input of its element and lines up with the rows of that
     * element's DETAILS entry.
     */
    private static final Map<String, int[]> DETAILS_INPUT = new HashMap<String, int[]>();
    private static final Map<String, String[][]> DETAILS = new HashMap<String, String[][]>();
    private static final Map<String, String> PROPERTY_KEYS = new HashMap<String, String>();
    private static final Map<String, Integer> LOCATION_DETAILS_KEYS = new HashMap<String, Integer>();
    private static final Map<String, EmptyMatchComparator.Order> ORDER_DETAILS_KEYS = new HashMap<String, EmptyMatchComparator.Order>();
    private static final String LOCATION_DETAILS[] = {
            StringConstants.get("home"), StringConstants.get("away") };
    private static final String[] ORDER_DETAILS = { StringConstants.get("ascending"),
            StringConstants.get("descending") };
    static {
        // Team takes two inputs: first the side (home or away), then the sort order.
        DETAILS_INPUT.put(ELEMENTS.get(0), new int[] { 1, 1 }); // team
        DETAILS.put(ELEMENTS.get(0), new String[][] { LOCATION_DETAILS, ORDER_DETAILS });
        // Result reuses the very same array instances as team, so changing one of them changes
        // both.
        DETAILS_INPUT.put(ELEMENTS.get(1), DETAILS_INPUT.get(ELEMENTS.get(0))); // result
        DETAILS.put(ELEMENTS.get(1), DETAILS.get(ELEMENTS.get(0)));
        // Suffix takes one input, the sort order, and date, round and index below reuse its
        // arrays.
        DETAILS_INPUT.put(ELEMENTS.get(2), new int[] { 1 }); // suffix
        DETAILS.put(ELEMENTS.get(2), new String[][] { ORDER_DETAILS });
        DETAILS_INPUT.put(ELEMENTS.get(3), DETAILS_INPUT.get(ELEMENTS.get(2))); // date
        DETAILS.put(ELEMENTS.get(3), DETAILS.get(ELEMENTS.get(2)));
        DETAILS_INPUT.put(ELEMENTS.get(4), DETAILS_INPUT.get(ELEMENTS.get(2))); // round
        DETAILS.put(ELEMENTS.get(4), DETAILS.get(ELEMENTS.get(2)));
        DETAILS_INPUT.put(ELEMENTS.get(5), DETAILS_INPUT.get(ELEMENTS.get(2))); // index
        DETAILS.put(ELEMENTS.get(5), DETAILS.get(ELEMENTS.get(2)));
    }
    static {
        // Only date has a property key; addElement passes it to MatchByPropertyComparator in its
        // fallback branch.
        PROPERTY_KEYS.put(ELEMENTS.get(3), "date");
        // Location labels map to side indexes 0 for home and 1 for away.
        LOCATION_DETAILS_KEYS.put(LOCATION_DETAILS[0], 0);
        LOCATION_DETAILS_KEYS.put(LOCATION_DETAILS[1], 1);
        ORDER_DETAILS_KEYS.put(ORDER_DETAILS[0], EmptyMatchComparator.Order.asc);
        ORDER_DETAILS_KEYS.put(ORDER_DETAILS[1], EmptyMatchComparator.Order.desc);
    }

    /**
     * Set only by addElement and null before the first add; getDetail then returns "" because
     * equals(null) is false.
     */
    private String lastElement = null;
    private List<String> lastDetails = null;

    public MatchComparatorBuilderViewer() {
        super();
    }

    public MatchComparatorBuilderViewer(AbstractViewer parent) {
        super(parent);
        // When the parent reaches a contest, the cluster named like the championship's current
        // match comparator is preselected if it is selectable; any failure, including the cast, is
        // logged rather than thrown.
        if (parent.has(Hierarchy.Position.contest)) {
            try {
                Nameable comparator = (Nameable) parent.getChampionship().getMatchComparator();
                if (comparator != null && getSelectableClusters().contains(comparator.getName()))
                    setSelectedCluster(comparator.getName());
            } catch (Exception ex) {
                Logger.getInstance().error(this,
                        "Cannot initialize date matchComparator builder viewer", ex);
            }
        }
    }

    @Override
    public Class<PersistableMatchComparator> getAccessibleClass() {
        return PersistableMatchComparator.class;
    }

    @Override
    protected void updateCluster(PersistableMatchComparator modified, PersistableMatchComparator existing) {
        // Only the tail after the first link is copied from modified, so the first link of
        // existing stays as it is.
        existing.setNext(modified.getNext());
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getElementName() {
        return COMPARISON;
    }

    @Override
    public Collection<String> getSelectableElements() {
        return ELEMENTS;
    }

    @Override
    public int[] getDetailsInput(String element) {
        // Returns null for a label that is not in ELEMENTS.
        return DETAILS_INPUT.get(element);
    }

    @Override
    public Collection<String> getSelectableDetails(final String element, final int detailInputIndex) {
        // The list is a fixed-size view of the shared static array, so callers cannot add or
        // remove entries.
        return Arrays.asList(DETAILS.get(element)[detailInputIndex]);
    }

    @Override
    public String getDetail(final String element, final int detailInputIndex) {
        // Example: after addElement("team", [away, descending]), getDetail("team", 1) returns
        // "descending", while any other element gets "". lastDetails is the caller's list, kept by
        // reference.
        return element.equals(lastElement) ? lastDetails.get(detailInputIndex) : "";
    }

    @Override
    public boolean isLastElementDeletable() {
        // The first link always stays, so deletion needs at least one link added after it.
        return getAccessible().length() > 1;
    }

    @Override
    public void deleteLastElement() {
        MatchComparator comparator = getAccessible();
        // get(length - 2) is the second-to-last link; for a chain of 3 this is get(1), and
        // removeNext cuts off link 2.
        comparator.get(comparator.length() - 2).removeNext();
    }

    @Override
    public Collection<String> getDescription() {
        return getAccessible().getChainExplanation();
    }

    @Override
    public void addElement(String element, List<String> details) {
        PersistableMatchComparator comparator = getAccessible();
        EmptyMatchComparator nextComparator;
        // Example: details [home, ascending] give team 0 and Order.asc. An unknown side label
        // makes get return null, and unboxing it into int throws NullPointerException.
        if (element.equals(ELEMENTS.get(0)) || element.equals(ELEMENTS.get(1))) {
            int team = LOCATION_DETAILS_KEYS.get(details.get(0));
            EmptyMatchComparator.Order order = ORDER_DETAILS_KEYS.get(details.get(1));
            nextComparator = element.equals(ELEMENTS.get(0)) ? new MatchByTeamComparator(team, order)
                    : new MatchByResultComparator(team, order);
        } else {
            if (element.equals(ELEMENTS.get(5)))
                nextComparator = new MatchByIndexComparator(ORDER_DETAILS_KEYS.get(details.get(0)));
            else if (element.equals(ELEMENTS.get(4))) {
                nextComparator = new MatchByRoundComparator(ORDER_DETAILS_KEYS.get(details.get(0)));
            } else if (element.equals(ELEMENTS.get(2))) {
                nextComparator = new MatchBySuffixComparator(ORDER_DETAILS_KEYS.get(details.get(0)));
            } else {
                // Reached by date and by any label not handled above; for such other labels the
                // property is null.
                String property = PROPERTY_KEYS.get(element);
                EmptyMatchComparator.Order order = ORDER_DETAILS_KEYS.get(details.get(0));
                nextComparator = new MatchByPropertyComparator(property, order, element);
            }
        }

        // Each new comparator goes to the end of the chain, so the chain follows the order in
        // which elements were added.
        comparator.last().setNext(nextComparator);
        lastElement = element;
        lastDetails = details;
    }
}
