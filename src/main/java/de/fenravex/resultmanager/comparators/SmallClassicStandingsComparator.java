package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

import java.util.Arrays;
import java.util.List;

/**
 * This comparator orders teams by standing where the parameter are:
 *  - points for descending (higher points are 'better')
 *  - difference (of result) descending (higher difference is 'better')
 *  - result (for) descending (higher result is 'better')
 * 
 *
 */
public class SmallClassicStandingsComparator extends StandingsComparator {

    static final long serialVersionUID = -5004483929545653227L;

    private static final String[] EXPLANATION = {
            Comparisons.getString("descending") + " " + Comparisons.getString("points_for"),
            Comparisons.getString("descending") + " " + Comparisons.getString("diff"),
            Comparisons.getString("descending") + " " + Comparisons.getString("result_for")
    };

    @Override
    protected int compare(Standings standings, Standings.State fixState, String firstTeam, String secondTeam) {
        // Without standings every pair counts as equal.
        if (standings == null) {
            return 0;
        }
        // Subtracting the first team's value from the second's puts higher values first. Example:
        // points 10 against 7 gives -3, so the first team goes ahead.
        int diff = standings.getPointsFor(secondTeam, fixState) - standings.getPointsFor(firstTeam, fixState);
        if (diff != 0) {
            return diff;
        }
        // Difference and then result-for only decide when the previous criterion is tied.
        diff = standings.getDiff(secondTeam, fixState) - standings.getDiff(firstTeam, fixState);
        if (diff != 0) {
            return diff;
        }
        // A zero here leaves both teams equal.
        diff = standings.getResultFor(secondTeam, fixState) - standings.getResultFor(firstTeam, fixState);
        return diff;
    }

    @Override
    public List<String> getExplanation() {
        return Arrays.asList(EXPLANATION);
    }

}
