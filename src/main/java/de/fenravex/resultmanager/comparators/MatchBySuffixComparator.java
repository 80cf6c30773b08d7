package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;
import de.fenravex.util.Strings;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of the MatchComparator interface<p>
 * extends the {@link EmptyMatchComparator}<br>
 * compares two matches by suffix
 * 
 * @see MatchComparator
 * 
 * @see AbstractComparatorChain
 */
public class MatchBySuffixComparator extends EmptyMatchComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 4323286442799246342L;

	public MatchBySuffixComparator(Order order) {
		super(order);
	}
	
	/**
	 * compares two matches
	 */
	protected int compareLink(Match firstMatch, Match secondMatch) {
		// A null suffix goes through Strings.preventNull. Suffixes compare as strings, and desc
		// flips the sign.
		return order.sgn *
				Strings.preventNull(firstMatch.getSuffix()).compareTo
				(Strings.preventNull(secondMatch.getSuffix()));
	}
	
	@Override
	public List<String> getExplanation() {
		return Collections.singletonList(order.expl + " " +
				Comparisons.getString("suffix"));
	}
}
