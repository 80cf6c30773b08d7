/*
 * Builds a team comparator as a chain of links. Each addElement call turns a chosen element and
 * its detail values into one comparator and appends it behind the chain's last link, and
 * deleteLastElement trims links from the tail. The static tables translate localized labels into
 * comparator settings, while DETAILS_INPUT and DETAILS tell the builder UI how many detail inputs
 * each element has and which options they offer. The values given in the last successful add are
 * kept, so choosing the same element again prefills them. Which elements are offered depends on
 * the current chain's levels, length and tail.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.EmptyTeamComparator;
import de.fenravex.resultmanager.comparators.PartialStandingsComparator;
import de.fenravex.resultmanager.comparators.PersistableTeamComparator;
import de.fenravex.resultmanager.comparators.StandingsElementComparator;
import de.fenravex.resultmanager.comparators.TeamByPlaceComparator;
import de.fenravex.resultmanager.comparators.TeamComparator;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Standings.State;
import de.fenravex.util.Logger;
import de.fenravex.util.Nameable;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This viewer handles the creation of a team comparator. It displays the chain
 * of comparators and provides means to extend this chain.
 * 
 */
public class TeamComparatorBuilderViewer extends AbstractBuilderViewer<PersistableTeamComparator> {

    private static final String TITLE = StringConstants.get("create_team_comparator");

    private static final String COMPARISON = StringConstants.get("comparison");

    private static final String ELEMENT_CREATION_FAILED = StringConstants.get("element_creation_failed");

    private static final String ELEMENT_STANDINGS = StringConstants.get("element_standings");

    private static final String ELEMENT_PARTIAL_STANDINGS = StringConstants.get("element_partial_standings");

    private static final String ELEMENT_PLACES = StringConstants.get("element_places");

    private static final String ELEMENT_COMPARATOR = StringConstants.get("element_comparator");

    private static final String ELEMENT_CREATE_PARTIAL_STANDINGS =
            StringConstants.get("element_create_partial_standings");

    private static final String ALL_SUFFIXES = StringConstants.get("all_suffixes");

    /**
     * Per element, one entry per detail input. Positions holding 1 have an option array at the
     * same index in DETAILS, and positions holding 0 have none. For both standings elements the
     * fourth input, index 3, is the free suffix field.
     */
    private static final Map<String, int[]> DETAILS_INPUT = new HashMap<>();

    private static final Map<String, String[][]> DETAILS = new HashMap<>();

    /**
     * These lookups map localized labels back to values, so they only work while the labels within
     * each array differ; equal labels would overwrite each other's keys.
     */
    private static final Map<String, StandingsElementComparator.Element> STANDINGS_DETAILS_KEYS = new HashMap<>();

    private static final Map<String, State> STANDINGS_STATE_KEYS = new HashMap<>();

    private static final Map<String, Integer> ORDER_DETAILS_KEYS = new HashMap<>();

    /**
     * The order of these labels must match the Element puts in the static block, which address
     * this array by index.
     */
    private static final String[] STANDINGS_DETAILS = new String[] {

            StringConstants.get("matches"),

            StringConstants.get("win"),

            StringConstants.get("draw"),

            StringConstants.get("lost"),

            StringConstants.get("result_for"),

            StringConstants.get("result_against"),

            StringConstants.get("diff"),

            StringConstants.get("points_for"),

            StringConstants.get("points_against"),

            StringConstants.get("percent") };

    /**
     * The blank first option stands for no particular state and maps to null in
     * STANDINGS_STATE_KEYS.
     */
    private static final String[] STANDINGS_STATE_DETAILS = new String[] {

            "",

            StringConstants.get("total"),

            StringConstants.get("home"),

            StringConstants.get("away"),

            StringConstants.get("neutral") };

    private static final String[] ORDER_DETAILS = new String[] {

            StringConstants.get("ascending"),

            StringConstants.get("descending") };

    /**
     * These are simple class names; addElement resolves the chosen one inside TeamComparator's
     * package.
     */
    private static final String[] COMPARATOR_DETAILS = Strings
            .getFromResource("de.fenravex.resultmanager.comparators.TeamComparators");

    static {

        DETAILS_INPUT.put(ELEMENT_STANDINGS, new int[] { 1, 1, 1, 0 });

        DETAILS.put(ELEMENT_STANDINGS, new String[][] { STANDINGS_DETAILS, STANDINGS_STATE_DETAILS, ORDER_DETAILS });

        // Partial standings reuses the very same arrays as standings, so both elements offer
        // identical inputs and options.
        DETAILS_INPUT.put(ELEMENT_PARTIAL_STANDINGS, DETAILS_INPUT.get(ELEMENT_STANDINGS));

        DETAILS.put(ELEMENT_PARTIAL_STANDINGS, DETAILS.get(ELEMENT_STANDINGS));

        DETAILS_INPUT.put(ELEMENT_PLACES, new int[] { 0 });

        DETAILS_INPUT.put(ELEMENT_COMPARATOR, new int[] { 1 });

        DETAILS.put(ELEMENT_COMPARATOR, new String[][] { COMPARATOR_DETAILS });

        DETAILS_INPUT.put(ELEMENT_CREATE_PARTIAL_STANDINGS, new int[0]);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[0], StandingsElementComparator.Element.games);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[1], StandingsElementComparator.Element.win);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[2], StandingsElementComparator.Element.draw);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[3], StandingsElementComparator.Element.lost);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[4], StandingsElementComparator.Element.resultFor);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[5], StandingsElementComparator.Element.resultAgainst);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[6], StandingsElementComparator.Element.diff);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[7], StandingsElementComparator.Element.pointsFor);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[8], StandingsElementComparator.Element.pointsAgainst);

        STANDINGS_DETAILS_KEYS.put(STANDINGS_DETAILS[9], StandingsElementComparator.Element.percent);

        STANDINGS_STATE_KEYS.put(STANDINGS_STATE_DETAILS[0], null);

        STANDINGS_STATE_KEYS.put(STANDINGS_STATE_DETAILS[1], State.allResult);

        STANDINGS_STATE_KEYS.put(STANDINGS_STATE_DETAILS[2], State.homeResult);

        STANDINGS_STATE_KEYS.put(STANDINGS_STATE_DETAILS[3], State.awayResult);

        STANDINGS_STATE_KEYS.put(STANDINGS_STATE_DETAILS[4], State.neutralResult);

        // Ascending becomes 1 and descending -1; the value is passed as the order argument of
        // StandingsElementComparator.
        ORDER_DETAILS_KEYS.put(ORDER_DETAILS[0], new Integer(1));

        ORDER_DETAILS_KEYS.put(ORDER_DETAILS[1], new Integer(-1));

        // Sorting in place also orders the options reached through DETAILS, because DETAILS holds
        // this same array and not a copy.
        Arrays.sort(COMPARATOR_DETAILS);
    }

    /**
     * Element and details of the last successful addElement call, which getDetail returns as
     * defaults. Both stay null until the first add.
     */
    private String lastElement = null;

    private List<String> lastDetails = null;

    /**
     * Create a new instance.
     */
    public TeamComparatorBuilderViewer() {

    }

    /**
     * Create a new instance for a season context.
     * 
     * @param viewer the parent viewer
     */
    public TeamComparatorBuilderViewer(AbstractViewer viewer) {

        super(viewer);

        // Only at contest level is there a championship. If its comparator is named like a
        // selectable cluster, that cluster is preselected. Any failure, including the cast to
        // Nameable, is only logged, so construction still completes.
        if (viewer.has(Hierarchy.Position.contest)) {

            try {

                Nameable teamComparator = (Nameable) viewer.getChampionship().getTeamComparator();

                if (teamComparator != null && getSelectableClusters().contains(teamComparator.getName())) {

                    setSelectedCluster(teamComparator.getName());
                }

            }

            catch (Exception ex) {

                Logger.getInstance().error(this, "Cannot initialize date teamComparator builder viewer", ex);
            }
        }
    }

    /* ********************************************************
     * AbstractBuilderViewer
     */

    @Override
    public Class<PersistableTeamComparator> getAccessibleClass() {

        return PersistableTeamComparator.class;
    }

    /* ********************************************************
     * AbstractBuilderViewer
     */

    @Override
    protected void updateCluster(PersistableTeamComparator modified, PersistableTeamComparator existing) {

        // Only the links behind the head are carried over, so the existing cluster keeps its own
        // head object and receives the new chain.
        existing.setNext(modified.getNext());
    }

    /* ********************************************************
     * BuilderViewer
     */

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

        PersistableTeamComparator currentComparator = getAccessible();

        List<String> selectableElements = new PoolList<String>();

        selectableElements.add(ELEMENT_STANDINGS);

        // Partial standings is offered only when the comparator reports more than one level.
        if (currentComparator.levels() > 1) {

            selectableElements.add(ELEMENT_PARTIAL_STANDINGS);
        }

        selectableElements.add(ELEMENT_PLACES);

        selectableElements.add(ELEMENT_COMPARATOR);

        // Starting a partial standings block needs at least one link after the head. It stays
        // hidden while the tail is the EmptyTeamComparator placeholder that such a block appends,
        // for example directly after choosing this element.
        if (currentComparator.length() > 1 && !currentComparator.last().getClass().equals(EmptyTeamComparator.class)) {

            selectableElements.add(ELEMENT_CREATE_PARTIAL_STANDINGS);
        }

        return selectableElements;
    }

    @Override
    public int[] getDetailsInput(String element) {

        return DETAILS_INPUT.get(element);
    }

    @Override
    public Collection<String> getSelectableDetails(String element, int detailInputIndex) {

        return Arrays.asList(DETAILS.get(element)[detailInputIndex]);
    }

    @Override
    public String getDetail(String element, int detailInputIndex) {

        // Repeating the previous element returns the detail given last time at that index.
        // Otherwise the defaults apply: ALL_SUFFIXES for index 3 of either standings element, and
        // an empty string for everything else.
        if (element.equals(lastElement)) {

            return lastDetails.get(detailInputIndex);
        }

        if (!(element.equals(ELEMENT_PARTIAL_STANDINGS) || element.equals(ELEMENT_STANDINGS)) || detailInputIndex != 3) {

            return "";
        }

        return ALL_SUFFIXES;
    }

    @Override
    public boolean isLastElementDeletable() {

        // The head counts as one element and is never removed, so at least two are needed.
        return getAccessible().length() > 1;
    }

    @Override
    public void deleteLastElement() {

        PersistableTeamComparator currentComparator = getAccessible();

        // removeNext on the second-to-last link cuts off the tail. When the comparator it returns
        // is an EmptyTeamComparator, the method runs again on the shorter chain, so a placeholder
        // never disappears on its own without the link before it.
        if (currentComparator.get(currentComparator.length() - 2).removeNext().getClass()
                .equals(EmptyTeamComparator.class)) {

            deleteLastElement();
        }
    }

    @Override
    public Collection<String> getDescription() {

        return getAccessible().getChainExplanation();
    }

    @Override
    public void addElement(String element, List<String> details) throws IOException {

        PersistableTeamComparator currentComparator = getAccessible();

        // The details must be option labels in the order element, state, order, suffixes. Example:
        // win, home, descending and ALL_SUFFIXES yield StandingsElementComparator(win, -1,
        // homeResult) with no suffixes set. An order label that is not in ORDER_DETAILS_KEYS ends
        // in a NullPointerException from intValue.
        if (element.equals(ELEMENT_STANDINGS) || element.equals(ELEMENT_PARTIAL_STANDINGS)) {

            StandingsElementComparator.Element standingsElement = STANDINGS_DETAILS_KEYS.get(details.get(0));

            State standingsState = STANDINGS_STATE_KEYS.get(details.get(1));

            int order = ORDER_DETAILS_KEYS.get(details.get(2)).intValue();

            StandingsElementComparator comparator = new StandingsElementComparator(standingsElement, order,
                    standingsState);

            comparator.setSortPartial(element.equals(ELEMENT_PARTIAL_STANDINGS));

            // Suffixes are set only when the user replaced the default, so leaving ALL_SUFFIXES
            // keeps the comparator's own suffix setting.
            if (!details.get(3).equals(ALL_SUFFIXES)) {

                comparator.setSuffixes(details.get(3));
            }

            currentComparator.last().setNext(comparator);

        }

        else if (element.equals(ELEMENT_PLACES)) {

            // The single free-text detail goes straight into TeamByPlaceComparator.
            currentComparator.last().setNext(new TeamByPlaceComparator(details.get(0)));

        }

        else if (element.equals(ELEMENT_COMPARATOR)) {

            try {

                // The chosen name is joined to TeamComparator's package and instantiated through
                // its no-argument constructor. Missing classes, failing constructors and classes
                // that are not TeamComparators all land in the catch.
                currentComparator.last().setNext(
                        (TeamComparator) Class
                                .forName(TeamComparator.class.getPackage().getName() + "." + details.get(0))
                                .newInstance());
            }

            catch (Exception ex) {

                Logger.getInstance().error(this, ex.getMessage(), ex);

                // The cause is logged in full, while the caller receives only the localized
                // failure message.
                throw new IOException(ELEMENT_CREATION_FAILED);
            }

        }

        else if (element.equals(ELEMENT_CREATE_PARTIAL_STANDINGS)) {

            // Appends a PartialStandingsComparator and, behind it, an EmptyTeamComparator
            // placeholder in one expression. getSelectableElements and deleteLastElement both
            // check for that placeholder.
            currentComparator.last().setNext(new PartialStandingsComparator()).setNext(new EmptyTeamComparator());
        }

        // This is reached only when no exception was thrown, so a failed comparator creation
        // leaves the previous defaults in place.
        lastElement = element;

        lastDetails = details;
    }
}
