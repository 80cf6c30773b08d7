package de.fenravex.resultmanager.comparators;

import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Abstract implementation of the ComparatorChain interface<p>
 * 
 * Each chain node holds one comparison and a reference to the next node.
 * Two elements are compared by the first node; if it finds them equal the
 * next node decides, and so on down the chain. Elements that are still equal
 * at the end of the chain are collected into equality classes, which are used
 * to give tied elements the same position in the resulting sort.<p>
 * 
 * To sort a list you have to sort it with the top comparator<p>
 *
 * @param <T> the element type
 *
 * @see StandingsComparator
 * @see MatchComparator
 * @see TeamComparator
 * @see ComparatorChain 
 * 
 * @see Comparator
 * @see Collections
 */
public abstract class AbstractComparatorChain<T> implements ComparatorChain<T>, Comparator<T>, Serializable {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = -4764746376802664L;

	/**
	 * the next comparator that is evaluated if it's result is 0
	 */
	private AbstractComparatorChain<T> next;
	
	/**
	 * the equality classes which are used during a sort
	 */
	protected transient Collection<Collection<T>> equals;

	protected AbstractComparatorChain() {
	}
	
	/**
	 * @return the list of strings that explain this (single) comparator<p>
	 * a comparator can have multiple lines of explanation<p>
	 * should not be null<p>
	 * 
	 */
	protected List<String> getExplanation() {
		// By default a link contributes no explanation lines.
		return Collections.emptyList();
	}
	
	/**
	 * @return concatenated list of explanations from link to top
	 * @see #getExplanation()
	 */
	public List<String> getChainExplanation() {
		List<String> expl;
		if(getNext() != null) {
			// The list is built from the tail of the chain upward. This link's lines are inserted
			// at its front, in their own order.
			expl = getNext().getChainExplanation();
			int index = 0;
			for(String currExpl : getExplanation())
				expl.add(index++, currExpl);
		} else
		 expl = new PoolList<String>(getExplanation());
		return expl;
	}

	/**
	 * sorts the given list; errors during the comparison are logged
	 * @param toSort the list to be sorted. MUST support the set() method
	 * @return the sorted elements with their positions, equal elements share a position
	 */
	public synchronized Sort<T> sort(List<T> toSort) {
		try {
			// A failing comparison is only logged. postSort still runs on the list in whatever
			// order it is left.
			Collections.sort(toSort, this);
		} catch(Exception ex) {
			Logger.getInstance().error(this, "Unexpected error while sorting", ex);
		}
		try {
			// Equality classes are recorded only on the end-of-chain link, so that link must do
			// the post-sort.
			return eoc().postSort(toSort);
		} finally {
			// Cleared even on failure, so the next sort does not start with classes from this one.
			eoc().equals = null;
		}
	}
	
	/**
	 * This method should be overwritten when it's possible to find equality classes.
	 * @param preSorted the pre sorted list. MUST support the set() method
	 * @return a map containing the element of the list together
	 * with the position of the element in the list before equal elements are
	 * handled. Elements resulting in the same positions, i.e. elements
	 * with equal input positions, are handled equal (for example by
	 * sub sorting afterwards).
	 * Handling of the position therefore is up to the implementing class
	 * so it can ignore e.g. equal positions and change resulting positions
	 * except for equal values.
	 */
	protected Sort<T> postSort(List<T> preSorted) {
		// Tied elements share the position of the first of them. The following element takes its
		// own 1-based index. For example, with B and C tied, [A, B, C, D] gives positions 1, 2, 2,
		// 4. This empties the equality classes as it goes.
		Sort<T> postSorted = new Sort<T>(preSorted.size());
		Collection<T> eqClass;
		int index = 1;
		int pos = 1;
		for(T element : preSorted) {
			index++;
			postSorted.add(element, pos);
			eqClass = getEqClass(element);
			if(eqClass == null)
				pos = index;
			else {
				eqClass.remove(element);
				if(eqClass.isEmpty())
					pos = index;
			}
		}
		return postSorted;
	}
	
	/**
	 * @param element an equal class element
	 * @return the element's equal class or null if there's none
	 */
	protected Collection<T> getEqClass(T element) {
		// Created lazily, then searched linearly for the class holding the element.
		if(equals == null)
			equals = new Pool<Collection<T>>();
		for(Collection<T> eqClass : equals) {
			if(eqClass.contains(element))
				return eqClass;
		}
		return null;
	}
	
	/**
	 * interface method: compares two given elements<p> 
	 * uses {@link #compareLink(Object, Object)} of this link and, if that returns 0,
	 * the next link of the chain. Elements that are equal on the last link are
	 * recorded in their equality class.
	 * @param first a first element
	 * @param second a second element
	 * @return 0 if identical<br>
	 * &gt; 0 if first is larger<br>
	 * &lt; 0 if second is larger
	 * 
	 * @see #compareLink(Object, Object)
	 */
	public int compare(T first, T second) {
		// first must not be null. Elements that are equals() skip compareLink and count as tied.
		int diff = first.equals(second) ? 0 : 
				compareLink(first, second);
		// A tie on the end-of-chain link is recorded as an equality and 0 is returned. Otherwise
		// the next link decides.
		if(diff == 0)
			if( eoc().equals(this))
				compareEquality(first, second);
			else
				diff = getNext().compare(first, second);
		return diff;
	}
	
	/**
	 * compares the elements on this link only; override to implement a link of the chain
	 * @param first the first element
	 * @param second the second element
	 * @return difference between elements or 0 if the elements compared equal
	 */
	protected int compareLink(T first, T second) {
		return 0;
	}

	/**
	 * handles equal elements on the deepest level by treating them as equal classes
	 */
	private void compareEquality(T first, T second) {
		Collection<T> firstEqClass = getEqClass(first),
				secondEqClass = getEqClass(second);
		if(firstEqClass != null) {
			// Two distinct classes are merged into one, so every element stays in at most one
			// class. Otherwise second joins first's set, where a duplicate is ignored.
			if(secondEqClass != null && !secondEqClass.contains(first)) {
				firstEqClass.addAll(secondEqClass);
				equals.remove(secondEqClass);
			} else
				firstEqClass.add(second);
		} else if(secondEqClass != null) {
			secondEqClass.add(first);
		} else {
			firstEqClass = new HashSet<T>();
			firstEqClass.add(first);
			firstEqClass.add(second);
			equals.add(firstEqClass);
		}
	}
	
	/**
	 * @return the down most level chain
	 * @see #last()
	 */
	protected AbstractComparatorChain<T> eoc() {
		// Subclasses may stop the chain earlier by overriding this.
		return getNext() == null ?
				this :
				getNext().eoc();
	}

	/**
	 * chain access method
	 * @see #getNext()
	 */
	public ComparatorChain<T> last() {
		return getNext() == null ?
				this :
				getNext().last();
	}

	/**
	 * @see ComparatorChain#getNext()
	 */
	public AbstractComparatorChain<T> getNext() {
		return next;
	}

	/**
	 * chain access method
	 * @see ComparatorChain#get(int)
	 */
	public ComparatorChain<T> get(int position) {
		// Negative positions and positions beyond the end give null.
		if(position == 0)
			return this;
		else if(position < 0 || getNext() == null)
			return null;
		else
			return getNext().get(position - 1);
	}

	/**
	 * @see ComparatorChain#setNext(ComparatorChain)
	 */
	@SuppressWarnings("unchecked")
	public ComparatorChain<T> setNext(ComparatorChain<T> next) {
		if(next == null)
			removeNext();
		else if(next instanceof AbstractComparatorChain) {
			AbstractComparatorChain<T> newNext = (AbstractComparatorChain<T>) next;
			// Throws if this link already follows newNext, which would close the chain into a
			// loop. The previous next and its successors are replaced.
			newNext.check(this);
			this.next = newNext;
		}
		return next;
	}
	
	/**
	 * checks whether the given comparator already follows this one in the chain
	 * @param toCheck the comparator to be checked
	 * @throws IllegalStateException if the given comparator is already part of
	 * the chain following this one
	 */
	private void check(AbstractComparatorChain<T> toCheck) {
		if(getNext() == null)
			return;
		else if(getNext().equals(toCheck))
			throw new IllegalStateException(toCheck + " is already part of this comparator chain");
		else
			getNext().check(toCheck);
	}

	/**
	 * @see ComparatorChain#removeNext()
	 */
	public ComparatorChain<T> removeNext() {
		// Splices out only the direct next link. Its successors are reattached to this one.
		AbstractComparatorChain<T> oldNext = next;
		if(oldNext != null)
			next = next.next;
		return oldNext;
	}

	/**
	 * @see ComparatorChain#length()
	 */
	public int length() {
		if(getNext() != null)
			return getNext().length() + 1;
		else
			return 1;
	}

	/**
	 * @see ComparatorChain#levels()
	 */
	public int levels() {
		if(getNext() != null)
			return getNext().levels() +
					(eoc().equals(this) ? 1 : 0);
		else
			return 1;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public boolean equals(Object obj) {
		// Equal when of the same class and with equal successors. Subclasses add their own state
		// on top of this.
		if(obj == this)
			return true;
		else if(obj == null || !getClass().equals(obj.getClass()))
			return false;
		AbstractComparatorChain other = (AbstractComparatorChain) obj;
		return getNext() == null ?
				other.getNext() == null :
				getNext().equals(other.getNext());	
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Depends only on the successors, matching equals. Subclasses add their own fields.
		return getNext() == null ?
				0 :
				getNext().hashCode();
	}
	
	public static void main(String[] args) {
		TeamComparator tc = new TeamByNameComparator();
		tc.setNext(new TeamByNameComparator());
		List<String> teams = new PoolList<String>();
		teams.add("Aa");
		teams.add("C");
		teams.add("Ab");
		teams.add("B");
		teams.add("B1");
		System.out.println(tc.sort(teams));
	}
}
