package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

import java.util.Collections;
import java.util.List;

/**
 * This comparator looks at the teams places and compares these places by comparing their 
 * numbers, those have to be extracted first. 
 * 
 */
public class TeamByPlaceNumberComparator extends EmptyTeamComparator {

    static final long serialVersionUID = 7227017782799800244L;
    
    @Override
    protected int compare(Standings standings, Standings.State fixState, String firstTeam, String secondTeam) {
        // With automatically set places or no standings, every pair counts as equal.
        if (standings == null || standings.isAutoPlaceSet()) {
            return 0;
        }
        String firstPlace = standings.getPlace(firstTeam, fixState);
        String secondPlace = standings.getPlace(secondTeam, fixState);
        // Places are ordered by their embedded numbers, so "2" precedes "10", and places without
        // any number go last.
        return NumberComparator.INSTANCE.compare(firstPlace, secondPlace);
    }

    @Override
    public List<String> getExplanation() {
        return Collections.singletonList(Comparisons.getString("ascending") + " " + Comparisons.getString("place_number"));
    }

}
