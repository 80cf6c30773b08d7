package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of the MatchComparator interface<p>
 * extends the {@link AbstractLocatedMatchComparator}<br>
 * compares two matches by the result of the home or away team
 * 
 * @see MatchComparator
 * 
 * @see AbstractComparatorChain
 */
public class MatchByResultComparator extends AbstractLocatedMatchComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 4323286442799246342L;

	/**
	 * initialisation constructor
	 */
	public MatchByResultComparator(int location, Order order) {
		super(location, order);
	}
	
	/**
	 * compares two matches
	 */
	protected int compareLink(Match firstMatch, Match secondMatch) {
		// location is 0 or 1, fixed by setLocation. For example, 2 against 5 gives -3 with asc.
		return order.sgn *
				(firstMatch.getResult(location) -
						secondMatch.getResult(location));
	}
	
	@Override
	public List<String> getExplanation() {
		return Collections.singletonList(order.expl + " " +
				Comparisons.getString(location == Match.HOME ? "result_home" : "result_away"));
	}
}
