package de.fenravex.resultmanager.comparators;

/**
 * Implementation of the MatchComparator interface<p>
 * extends the {@link EmptyMatchComparator} by a location (home or away team)<br>
 * For an explanation of comparator chains see {@link AbstractComparatorChain}
 * 
 * @see EmptyMatchComparator
 * @see TeamComparator
 */
public abstract class AbstractLocatedMatchComparator extends EmptyMatchComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 4323287142709246342L;

	/** for home team: location = 0<br>for away team; location = 1<br>in all other cases an exception is thrown */
	protected int location;

	protected AbstractLocatedMatchComparator(int location, Order order) {
		super(order);
		// Validated here, so no instance holds a location other than 0 or 1.
		setLocation(location);
	}

	/**
	 * @return the proposed location (home team: 0, away team: 1)
	 */
	public int getLocation() {
		return location;
	}

	/**
	 * @param location the location (home team: 0, away team: 1)
	 * @throws IllegalArgumentException if another value was given
	 */
	public void setLocation(int location) {
		if(location != 0 && location != 1)
			throw new IllegalArgumentException("Invalid location " + location);
		this.location = location;
	}

	public boolean equals(Object obj) {
		if(!super.equals(obj))
			return false;
		// super.equals already required the same runtime class, so this cast cannot fail.
		return location == ((AbstractLocatedMatchComparator) obj).location;
	}

	public int hashCode() {
		// Adds location so that hash codes stay consistent with equals.
		return super.hashCode() + location;
	}
}
