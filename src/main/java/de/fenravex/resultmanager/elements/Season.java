/*
 * Holds championships as members and links each one back to this season while it is a member. A
 * championship's team names are kept for it while unloaded. Seasons sort by name using
 * NumberComparator.
 */
package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.comparators.NumberComparator;

import java.util.List;

/**
 * A {@link Season} instance keeps an arbitrary number of {@link Championship championships}.
 */
public class Season extends AbstractPersistableContainer<Championship> {
	
	static final long serialVersionUID = 6063471823376242940L;
	
	/**
	 * Constructor
	 * @param name the season's name
	 */
	public Season(String name) {
		super(name);
	}
	
	@Override
	public Class<Championship> getMemberClass() {
		return Championship.class;
	}
	
	@Override
	protected List<String> getUnloadedValues(Championship championship) {
		return championship.getTeams();
	}
	
	@Override
	protected void linkMember(Championship championship, boolean link) {
		// Unlinking passes null, so a removed championship no longer refers to this season.
		championship.setSeason(link ? this : null);
	}
	
	@Override
	public Hierarchy.Position getPosition() {
		return Hierarchy.Position.season;
	}
	
	@Override
	public int compareTo(AbstractPersistableContainer other) {
		int diff = NumberComparator.INSTANCE.compare(getName(), other.getName());
		// Seasons whose names compare equal fall back to the superclass ordering.
		return diff != 0 ? diff : super.compareTo(other);
	}
}
