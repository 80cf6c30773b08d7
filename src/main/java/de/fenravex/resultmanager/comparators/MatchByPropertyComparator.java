package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of the MatchComparator interface<p>
 * extends the {@link EmptyMatchComparator}<br>
 * compares two match properties corresponding to it's assigned
 * property; matches without the property are placed last.
 * 
 * @see MatchComparator
 * 
 * @see AbstractComparatorChain
 */
public class MatchByPropertyComparator extends EmptyMatchComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 4323233142799246342L;
	
	/**
	 * the property to be sorted
	 */
	private String property;
	/**
	 * the property to be included in the explanation
	 */
	private String propertyComparison;
	
	/**
	 * initialisation constructor as defined by EmptyMatchComparator
	 * @param property the property to be compared
	 */
	public MatchByPropertyComparator(String property, Order order) {
		super(order);
		this.property = property;
		// The explanation text defaults to the property name.
		this.propertyComparison = property;
	}

	public MatchByPropertyComparator(String property, Order order,
			String propertyComparison) {
		super(order);
		this.property = property;
		this.propertyComparison = propertyComparison;
	}

	/**
	 * @see MatchByPropertyComparator#property
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * @see MatchByPropertyComparator#property
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @see MatchByPropertyComparator#propertyComparison
	 */
	public void setPropertyComparison(String propertyComparison) {
		this.propertyComparison = propertyComparison;
	}

	/**
	 * @see MatchByPropertyComparator#propertyComparison
	 */
	public String getPropertyComparison() {
		return propertyComparison;
	}

	/**
	 * compares two matches
	 * @throws ClassCastException if the selected property does not implement Comparable
	 */
	@SuppressWarnings("unchecked")
	protected int compareLink(Match firstMatch, Match secondMatch) {
		// Throws ClassCastException if a value is not Comparable. compareTo may also throw for
		// values of incompatible types.
		Comparable firstProperty = (Comparable) firstMatch.getProperty(property);
		Comparable secondProperty = (Comparable) secondMatch.getProperty(property);
		// A missing property sorts after present ones in both orders, because the ±1 here is not
		// multiplied by order.sgn.
		if(firstProperty == null)
			return secondProperty == null ? 0 : 1;
		else
			return secondProperty == null ?
					-1 :
					order.sgn * firstProperty.compareTo(secondProperty);
	}
	
	public List<String> getExplanation() {
		return Collections.singletonList(order.expl + " " + propertyComparison);
	}
	
	public boolean equals(Object obj) {
		if(!super.equals(obj))
			return false;
		MatchByPropertyComparator other = (MatchByPropertyComparator) obj;
		// Both strings are compared null-aware. hashCode below adds the same two fields.
		return (property == null ?
				other.property == null :
				property.equals(other.property)) && 
						(propertyComparison == null ?
							other.propertyComparison == null :
							propertyComparison.equals
								(other.propertyComparison));
	}
	
	public int hashCode() {
		return super.hashCode() +
				(property == null ? 0 : property.hashCode()) +
				(propertyComparison == null ?
						0 : propertyComparison.hashCode());
	}
}
