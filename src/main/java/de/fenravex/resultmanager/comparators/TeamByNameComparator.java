/*
 * Orders teams purely by name, ignoring standings and state, and always reports the same one-line
 * ascending explanation.
 */
package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

import java.util.Collections;
import java.util.List;

/**
 * This comparator simply compares both teams by their names via compareTo(). 
 * 
 */
public class TeamByNameComparator extends EmptyTeamComparator {

    static final long serialVersionUID = 7227017782799800243L;
    
    private static final List<String> EXPLANATION = Collections.singletonList(
            Comparisons.getString("ascending") + " " + Comparisons.getString("lexicographically_by_name"));

    @Override
    protected int compare(Standings standings, Standings.State fixState, String firstTeam,
            String secondTeam) {
        // Natural String order is case-sensitive, so "Zebra" sorts before "apple", because
        // uppercase code points are lower.
        return firstTeam.compareTo(secondTeam);
    }

    @Override
    public List<String> getExplanation() {
        return EXPLANATION;
    }

}
