package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of the MatchComparator interface<p>
 * extends the {@link EmptyMatchComparator}<br>
 * compares two matches by their index
 * 
 * @see MatchComparator
 * 
 * @see AbstractComparatorChain
 */
public class MatchByIndexComparator extends EmptyMatchComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 4323286442799246342L;

	public MatchByIndexComparator(Order order) {
		super(order);
	}
	
	/**
	 * compares two matches
	 */
	protected int compareLink(Match firstMatch, Match secondMatch) {
		// asc puts lower indices first. For example, indices 3 and 7 give -4 with asc and 4 with
		// desc.
		return order.sgn *
				(firstMatch.getIndex() - secondMatch.getIndex());
	}
	
	@Override
	public List<String> getExplanation() {
		return Collections.singletonList(order.expl + " " +
				Comparisons.getString("index"));
	}
}
