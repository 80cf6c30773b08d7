package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;

import java.util.Collections;
import java.util.List;

/**
 * 
 * This comparator order matches by their team home/away by comparing the team of
 * both matches using the given order.
 *  
 *
 */
public class MatchByTeamComparator extends AbstractLocatedMatchComparator {

    static final long serialVersionUID = 4323287163799246342L;

    /**
     * Detailed constructor.
     * 
     * @param location the location to be used, 0 for home, otherwise away
     * @param order the ordering to be used, see definition at EmptyMatchComparator
     */
    public MatchByTeamComparator(int location, EmptyMatchComparator.Order order) {
        super(location, order);
    }

    @Override
    protected int compareLink(Match firstMatch, Match secondMatch) {
        // Multiplying by order.sgn lets one comparison serve both directions; location picks the
        // home or away team of each match.
        return order.sgn * firstMatch.getTeam(location).compareTo(secondMatch.getTeam(location));
    }

    @Override
    public List<String> getExplanation() {
        // Any location other than Match.HOME is explained as away, matching the constructor's
        // rule.
        return Collections.singletonList(order.expl + " " + Comparisons.getString(location == Match.HOME ? "team_home" : "team_away"));
    }

}
