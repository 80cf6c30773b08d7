package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

import java.util.Arrays;
import java.util.List;

/**
 * This is an implementation of the TeamComparator interface<p>
 * This represents the classic sports comparison: descending points for,
 * ascending points against, descending difference, descending results for<p>
 * For an explanation of comparator chains see {@link AbstractComparatorChain}
 * 
 * @see TeamComparator
 */
public class ClassicStandingsComparator extends StandingsComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 7227017782799800240L;
	
	/**
	 * explanation for this class
	 */
	private static final String[] EXPLANATION = {
		Comparisons.getString("descending") + " " +
			Comparisons.getString("points_for"),
		Comparisons.getString("ascending") + " " +
			Comparisons.getString("points_against"),
		Comparisons.getString("descending") + " " +
			Comparisons.getString("diff"),
		Comparisons.getString("descending") + " " +
			Comparisons.getString("result_for")
	};
	
	/**
	 * compares two teams
	 * @param standings the standings to be compared
	 * @param state the standing's state
	 * @param firstTeam a first team
	 * @param secondTeam a second team
	 * @return 0 if identical<p>
	 * &gt; 0 if first is larger<p>
	 * &lt; 0 if second is larger
	 */
	@Override
	protected int compare(Standings standings, Standings.State state, String firstTeam, String secondTeam) {
		// Without standings, all teams tie on this link.
		if(standings == null)
			return 0;
		// Second minus first, so more points for sorts first.
		int diff = standings.getPointsFor(secondTeam, state) -
				standings.getPointsFor(firstTeam, state);
		if(diff != 0)
			return diff;
		diff = standings.getPointsAgainst(secondTeam, state) -
				standings.getPointsAgainst(firstTeam, state);
		if(diff != 0)
			return - diff;
		// Both the difference and the results for sort descending, like points for.
		diff = standings.getDiff(secondTeam, state) -
				standings.getDiff(firstTeam, state);
		if(diff != 0)
			return diff;
		diff = standings.getResultFor(secondTeam, state) -
				standings.getResultFor(firstTeam, state);
		return diff;
	}
	
	/**
	 * @return the explanation of this class
	 */
	public List<String> getExplanation() {
		return Arrays.asList(EXPLANATION);
	}
}
