package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementation of the MatchComparator interface<p>
 * extends the {@link EmptyMatchComparator}<br>
 * compares two matches by their round; matches of the same round are
 * sorted by the following comparators of the chain
 * 
 * @see MatchComparator
 * 
 * @see AbstractComparatorChain
 */
public class MatchByRoundComparator extends EmptyMatchComparator  {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 8323287142799246242L;

	public MatchByRoundComparator(Order order) {
		super(order);
	}
	
	/**
	 * compares two matches
	 */
	protected int compareLink(Match firstMatch, Match secondMatch) {
		// Rounds compare as strings, so "10" sorts before "9".
		return order.sgn *
				Strings.preventNull(firstMatch.getProperty("round")).compareTo
				(Strings.preventNull(secondMatch.getProperty("round")));
	}
	
	/**
	 * orders the equal classes (rounds) by the lowest index of their matches,
	 * then sorts the matches of each class with the next comparator of the chain
	 */
	protected Sort<Match> postSort(List<Match> preSorted) {
		// Keyed by order.sgn times the lowest match index of each round. So rounds follow their
		// first match ascending, or descending with desc.
		Map<Integer, Collection<Match>> indexedSort = new TreeMap<Integer, Collection<Match>>();
		Collection<Match> eqClass;
		int index;
		Match match;
		for(int i = 0; i < preSorted.size(); i++) {
			match = preSorted.get(i);
			eqClass = getEqClass(match);
			if(eqClass == null)
				indexedSort.put(order.sgn * match.getIndex(), Collections.singleton(match));
			else {
				index = Integer.MAX_VALUE;
				for(Match eqMatch : eqClass)
					index = Math.min(index, eqMatch.getIndex());
				indexedSort.put(order.sgn * index, eqClass);
				// Skips the rest of the round. Members of one equality class stand adjacent in the
				// list the sort produced.
				i += eqClass.size() - 1;
			}
		}
		index = 1;
		Sort<Match> postSort = new Sort<Match>(preSorted.size());
		for(Collection<Match> matches : indexedSort.values()) {
			if(getNext() != null)
				for(Map.Entry<Match, Integer> entry : getNext().sort(new PoolList<Match>(matches)))
					postSort.add(entry.getKey(), index + entry.getValue() - 1);
			else
				for(Match eqMatch : matches)
					postSort.add(eqMatch, index);
			// The next round starts after all matches of this one.
			index += matches.size();
		}
		return postSort;
	}
	
	/**
	 * the comparison ends at this level; the following comparators are applied
	 * to each round in postSort
	 */
	protected AbstractComparatorChain<Match> eoc() {
		// Ties on the round are recorded here. The main sort never reaches later links, which are
		// applied per round in postSort.
		return this;
	}

	public List<String> getExplanation() {
		return Collections.singletonList(order.expl + " " +
				Comparisons.getString("round"));
	}
}
