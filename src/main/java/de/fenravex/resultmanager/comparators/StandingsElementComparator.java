package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.MatchProcessor;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This comparator looks at certain elements of the team's standings and decides their comparison 
 * based on the data defined here by the element, order and filters by clear matches suffixes if any. 
 * 
 *
 */
public class StandingsElementComparator extends StandingsComparator {

    static final long serialVersionUID = 7284527742184800240L;
    
    /**
     * The field to be used for comparison.
     * 
     */
    public static enum Element {games, win, draw, lost, resultFor, resultAgainst, diff, pointsFor, pointsAgainst, percent};
    
    /**
     * Localized label that stands for the empty suffix; setSuffixes maps it to "" and
     * getExplanation maps "" back to it.
     */
    private static final String DEFAULT_SUFFIX = Comparisons.getString("default_suffix");
    
    private static final Map<Element, String> ELEMENT_COMPARISONS = new HashMap<Element, String>();
    static {
        ELEMENT_COMPARISONS.put(Element.games, Comparisons.getString("games"));
        ELEMENT_COMPARISONS.put(Element.win, Comparisons.getString("win"));
        ELEMENT_COMPARISONS.put(Element.draw, Comparisons.getString("draw"));
        ELEMENT_COMPARISONS.put(Element.lost, Comparisons.getString("lost"));
        ELEMENT_COMPARISONS.put(Element.resultFor, Comparisons.getString("result_for"));
        ELEMENT_COMPARISONS.put(Element.resultAgainst, Comparisons.getString("result_against"));
        ELEMENT_COMPARISONS.put(Element.diff, Comparisons.getString("diff"));
        ELEMENT_COMPARISONS.put(Element.pointsFor, Comparisons.getString("points_for"));
        ELEMENT_COMPARISONS.put(Element.pointsAgainst, Comparisons.getString("points_against"));
        ELEMENT_COMPARISONS.put(Element.percent, Comparisons.getString("percent"));
    }
    /**
     * Index 0 is ascending and 1 is descending, as selected in getExplanation.
     */
    private static final String[] ORDER_COMPARISONS = {
        Comparisons.getString("ascending"), Comparisons.getString("descending")
    };
    private static final Map<Standings.State, String> STANDINGS_STATES = new HashMap<Standings.State, String>();
    static {
        STANDINGS_STATES.put(Standings.State.allResult, Comparisons.getString("total"));
        STANDINGS_STATES.put(Standings.State.homeResult, Comparisons.getString("home"));
        STANDINGS_STATES.put(Standings.State.awayResult, Comparisons.getString("away"));
        STANDINGS_STATES.put(Standings.State.neutralResult, Comparisons.getString("neutral"));
    }
    
    /** Order constant for ascending sorting. */
    public static final int ASCENDING = 1;
    /** Order constant for descending sorting. */
    public static final int DESCENDING = -1;

    private Element element;
    /**
     * Null means no suffix filter. An input with no tokens yields an empty collection, which also
     * disables filtering.
     */
    private Collection<String> suffixValues;
    /**
     * Always ASCENDING or DESCENDING because setOrder rejects anything else, so it can be used
     * directly as a multiplier of differences.
     */
    private int order;

    /**
     * Constructor setting element and order fields.
     * 
     * @param element the element to be used 
     * @param order the order to be used, see constants for definition 
     * @see StandingsElementComparator#ASCENDING
     * @see StandingsElementComparator#DESCENDING
     */
    public StandingsElementComparator(Element element, int order) {
        this(element, order, null);
    }

    /**
     * Constructor setting element and order fields.
     * 
     * @param element the element to be used 
     * @param order the order to be used, see constants for definition 
     * @param fixState the fix state to be used, if null the 'current' state will be used
     * @see StandingsElementComparator#ASCENDING
     * @see StandingsElementComparator#DESCENDING
     */
    public StandingsElementComparator(Element element, int order, Standings.State fixState) {
        setFixState(fixState);
        setElement(element);
        setOrder(order);
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        if (order != ASCENDING && order != DESCENDING) {
            throw new IllegalArgumentException("Invalid order " + order);
        }
        this.order = order;
    }
    
    /**
     * Defines if and which suffixes have to be used for filtering though evaluating this criteria. 
     * Default is all matches independently of the selected domain. 
     * 
     * @param suffixes the suffixes
     */
    public void setSuffixes(String suffixes) {
        // StringTokenizer drops empty tokens and the set drops duplicates. Example: "A;;B;A"
        // becomes {A, B}.
        Set<String> suffixValues = new HashSet<String>();
        StringTokenizer tokenizer = new StringTokenizer(suffixes, ";");
        while (tokenizer.hasMoreTokens()) {
            String suffix = tokenizer.nextToken();
            suffixValues.add(suffix.equals(DEFAULT_SUFFIX) ? "" : suffix);
        }
        this.suffixValues = new Pool<String>(suffixValues);
    }
    
    /**
     * Returns the selected matches suffixes or an empty list if no filter is defined.
     * 
     * @return the selected matches suffixes if any or an empty list
     */
    public Collection<String> getSuffixValues() {
        return suffixValues != null ? suffixValues : Collections.<String>emptySet();
    }
    
    protected int compare(Standings standings, Standings.State fixState, String firstTeam, String secondTeam) {
        if (standings == null) {
            return 0;
        }
        // With a filter, a new standings object is built for every single pairwise comparison from
        // the matching matches only, using the same points config.
        if (!getSuffixValues().isEmpty()) {
            MatchProcessor.Filter filter = new MatchProcessor.Filter();
            filter.setSuffixValues(suffixValues);
            Standings filteredStandings = new Standings();
            filteredStandings.getPointsConfig().accept(standings.getPointsConfig());
            try {
                filteredStandings.addMatches(MatchProcessor.getInstance(standings).getMatches(new Pool<>(), filter));
            } catch (InterruptedException ex) {
                // After an interruption the comparison continues on filtered standings that
                // received no matches.
                Logger.getInstance().warn(this, "Unexpected interruption while selecting matches", ex);
            }
            standings = filteredStandings;
        }
        // The order multiplies the raw difference. Example: wins 3 against 5 gives -2 for
        // ascending, so the first team goes first, and 2 for descending.
        switch (element) {
        case games: return order * (standings.getGames(firstTeam, fixState) - standings.getGames(secondTeam, fixState));
        case win: return order * (standings.getWin(firstTeam, fixState) - standings.getWin(secondTeam, fixState));
        case draw: return order * (standings.getDraw(firstTeam, fixState) - standings.getDraw(secondTeam, fixState));
        case lost: return order * (standings.getLost(firstTeam, fixState) - standings.getLost(secondTeam, fixState));
        case resultFor: return order * (standings.getResultFor(firstTeam, fixState) - standings.getResultFor(secondTeam, fixState));
        case resultAgainst: return order * (standings.getResultAgainst(firstTeam, fixState) - standings.getResultAgainst(secondTeam, fixState));
        case diff: return order * (standings.getDiff(firstTeam, fixState) - standings.getDiff(secondTeam, fixState));
        case pointsFor: return order * (standings.getPointsFor(firstTeam, fixState) - standings.getPointsFor(secondTeam, fixState));
        case pointsAgainst: return order * (standings.getPointsAgainst(firstTeam, fixState) - standings.getPointsAgainst(secondTeam, fixState));
        // Reduced to its sign so that fractional percentage differences still decide the order.
        case percent: return de.fenravex.math.Math.sgn(order * (standings.getPercent(firstTeam, fixState) - standings.getPercent(secondTeam, fixState)));
        // A null element throws at the switch and never reaches this branch.
        default: return 0;
        }
    }
    
    @Override
    public List<String> getExplanation() {
        // Example result: "descending win total, suffix: 'A', <default label>", followed by the
        // level marker when partial sorting is on.
        StringBuffer suffixBuffer = new StringBuffer();
        Collection<String> suffixValues = getSuffixValues();
        if (!suffixValues.isEmpty()) {
            suffixBuffer.append(", ").append(Comparisons.getString("suffix")).append(": ");
            Iterator<String> suffixesIterator = suffixValues.iterator();
            int i = 0;
            while (suffixesIterator.hasNext()) {
                String suffix = suffixesIterator.next();
                suffixBuffer.append(i == 0 ? "" : ", ");
                // The empty suffix is shown with the default label, mirroring setSuffixes.
                if (suffix.equals("")) {
                    suffixBuffer.append(DEFAULT_SUFFIX);
                } else {
                    suffixBuffer.append("'").append(suffix).append("'");
                }
                i++;
            }
        }
        StringBuffer explanation = new StringBuffer();
        explanation.append(ORDER_COMPARISONS[order == ASCENDING ? 0 : 1]);
        explanation.append(" ").append(ELEMENT_COMPARISONS.get(element));
        if (getFixState() != null) {
            explanation.append(" ").append(STANDINGS_STATES.get(getFixState()));
        }
        if (suffixBuffer.length() > 0) {
            explanation.append(suffixBuffer);
        }
        if (isSortPartial()) {                       
            explanation.append(" ").append(Comparisons.getString("level_comparison"));
        }
        return Collections.singletonList(explanation.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        StandingsElementComparator other = (StandingsElementComparator) obj;
        // Element, order and suffix filter are compared in addition to the inherited fields.
        return element == other.element && order == other.order && 
               (suffixValues == null ? other.suffixValues == null : suffixValues.equals(other.suffixValues));
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() + order + (element == null ? 0 : element.hashCode()) + (suffixValues == null ? 0 : suffixValues.hashCode());
    }

}
