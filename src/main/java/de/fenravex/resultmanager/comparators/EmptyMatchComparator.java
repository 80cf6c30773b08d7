package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;

/**
 * Implementation of the MatchComparator interface<p>
 * extends the {@link AbstractComparatorChain}<br>
 * Does not compare the given matches, every comparison is deemed to be equal.
 * 
 * To implement the actual comparator you have to create a new implementing
 * class and overwrite the compareLink(Match, Match) method of EmptyMatchComparator.<p>
 * 
 * @see MatchComparator
 * @see TeamComparator
 * 
 * @see AbstractComparatorChain
 */
public class EmptyMatchComparator extends AbstractComparatorChain<Match> implements MatchComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 4323287142799246342L;

	/**
	 * An enum to represent a comparator order.
	 * Merely an int with an explanation attached.
	 * Used during comparison to compute whether a request is ascending or descending by multiplying with the value<p>
	 */
	public enum Order {

		/** ascending order each comparison is multiplied by 1 to leave the sign as is */
		asc(1, Comparisons.getString("ascending")),
		/** descending order each comparison is multiplied by -1 reverse the sign */
		desc(-1, Comparisons.getString("descending"));
		
		/** the sign of this order in each compare. Either 1 or -1 */
		protected int sgn;
		/** description of this enum, used in explanations */
		protected String expl;
		
		/**
		 * initializing constructor
		 * @param sgn the sign of the order as int: asc: 1 desc: -1
		 * @param expl the description of the sort order
		 */
		Order(int sgn, String expl) {
			// sgn is 1 or -1 and multiplies each link result. So desc turns a comparison of -4
			// into 4.
			this.sgn = sgn;
			this.expl = expl;
		}
	}

	/**
	 * the order of the comparison
	 */
	protected Order order;
	
	/**
	 * empty constructor
	 */
	public EmptyMatchComparator() {
	}
	
	/**
	 * initialisation constructor
	 * @param order the initial order of this comparator
	 */
	public EmptyMatchComparator(Order order) {
		setOrder(order);
	}
	
	/**
	 * @return the order of this comparator
	 */
	public Order getOrder() {
		return order;
	}
	
	/**
	 * sets the order of the comparator
	 * @param order the order of the comparison
	 */
	public void setOrder(Order order) {
		// Accepts null, which the no-argument constructor also leaves. Subclasses that read
		// order.sgn or order.expl need a non-null order.
		this.order = order;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if(!super.equals(obj))
			return false;
		// super.equals already matched the class. Enum constants compare by identity.
		return order == ((EmptyMatchComparator) obj).order;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// A null order adds nothing, matching how equals treats two null orders.
		return super.hashCode() +
				(order == null ? 0 : order.hashCode());
	}
}
