package de.fenravex.resultmanager.comparators;

import java.util.List;

/**
 * Interface that represents a chained comparator
 * of a certain class<p>
 * This represents a list of multiple comparators, that are used successively to compare
 * two elements to each other if the higher order comparator returns 0.
 * For correct sorting the top element of the chain must be used.<br>
 * Level numbers are zero for the top list element<br>
 * 
 * @see AbstractComparatorChain
 * @see StandingsComparator
 * @see TeamComparator
 * @see MatchComparator
 * 
 * @see java.util.Comparator
 * @see java.util.Collections
 */
public interface ComparatorChain<T> {
	
	/**
	 * sorts the given list
	 * @param toSort the list to be sorted. MUST support the set() method
	 * @return the elements arranged in the correct order
	 * with mapped position of the element
	 * where the position may be set to indicate equal elements (ties)
	 */
	Sort<T> sort(List<T> toSort);
	
	/**
	 * @return a comprehensive list of
	 * explanations ordered from chain level 0 on
	 */
	List<String> getChainExplanation();
	
	/**
	 * @param position the level on the chain
	 * @return the element of the chain on the given level
	 * or null if there's no element left on the chain
	 */
	ComparatorChain<T> get(int position);
	
	/**
	 * @return the next comparator of the list
	 * or null if there's none
	 */
	ComparatorChain<T> getNext();
	
	/**
	 * @return the down most chain, i.e. the last element in the list
	 * 
	 * @see #get(int)
	 */
	ComparatorChain<T> last();
	
	/**
	 * length of the comparator list
	 * @return the number of successive comparators, including itself
	 */
	int length();
	
	/**
	 * @return the number of actual different comparison hierarchy levels<br>
	 * at least 1
	 */
	int levels();
	
	/**
	 * removes the next element from the comparator
	 * @return the removed element or null if there was no next element
	 */
	ComparatorChain<T> removeNext();

	/**
	 * sets the given comparator as the next element in the list
	 * @param next a comparator. May be null if <br> 
	 * this is a request to remove a
	 * previously set next element
	 * @return the given next element
	 * @throws IllegalStateException if the given comparator may not be
	 * made the next element of this chain
	 * 
	 * @see #removeNext()
	 * @see #getNext()
	 */
	ComparatorChain<T> setNext(ComparatorChain<T> next);
}
