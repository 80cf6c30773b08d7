package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.PersistenceAccess;
import de.fenravex.util.Strings;

import java.io.IOException;

/**
 * Abstract implementation of the ComparatorChain interface and the persistence access methods
 * used in this ResultManager system<p>
 * This extends the {@link AbstractComparatorChain} and adds persistence methods and data
 * 
 * @see StandingsComparator
 * @see MatchComparator
 * 
 * @see AbstractComparatorChain
 */
abstract class AbstractPersistableComparator<T> extends AbstractComparatorChain<T>
		implements PersistenceAccess.Accessible {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 4323287142799246242L;

	/** the composition name of the comparator */
	private String name;
	/** the id of this persistent class instance used for persistence */
	private String id;
	/** the access component for the persistent object */
	private transient PersistenceAccess access;
	
	/**
	 * empty constructor
	 * @see #AbstractPersistableComparator(String)
	 */
	public AbstractPersistableComparator() {
		this(null);
	}

	/**
	 * initializing constructor. Initializes the comparator with an empty chain
	 * @param name the references name for optional persistence
	 */
	public AbstractPersistableComparator(String name) {
		// Generated once per instance. No shown setter changes it.
		this.id = PersistenceAccess.ID.generateID(this);
		// equals and hashCode call methods on the name, so it passes through Strings.preventNull
		// here and in setName.
		this.name = Strings.preventNull(name);
	}

	/**
	 * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#setName(java.lang.String)
	 */
	public void setName(String name) {
		name = Strings.preventNull(name);
		if(!name.equals(getName()))
			this.name = name;
	}

	/**
	 * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#setPersistenceAccess(de.fenravex.resultmanager.elements.PersistenceAccess)
	 */
	public void setPersistenceAccess(PersistenceAccess access) {
		// access is transient. After deserialization it has to be set again before save or remove.
		this.access = access;
	}
	
	/**
	 * @see de.fenravex.resultmanager.elements.PersistenceAccess.Accessible#getID()
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * saves the object into the persistence system
	 */
	public void save() throws IOException {
		// Throws IllegalStateException when no access has been set.
		getPersistanceAccess().save(this);
	}
	
	/**
	 * removes the object from the persistence system
	 */
	public void remove() throws IOException {
		getPersistanceAccess().remove(getClass(), id);
	}
	
	/**
	 * sets this object as "modified"
	 */
	public void setModified() {
	}
	
	/**
	 * test method for modified status<p>
	 * @return always true
	 */
	public boolean isModified() {
		// setModified keeps no state, and this reports true in every case.
		return true;
	}
	
	/**
	 * @return true if there's persistence access, false else
	 */
	public boolean hasPersistenceAccess() {
		return access != null;
	}
	
	/**
	 * @return the persistence access component
	 * @throws IllegalStateException if there is no access
	 */
	private PersistenceAccess getPersistanceAccess() {
		if(access == null)
			throw new IllegalStateException("No persistance access given!");
		return access;
	}
	
	public boolean equals(Object obj) {
		if(!super.equals(obj))
			return false;
		// The runtime class was already matched in super.equals, so this cast cannot fail.
		AbstractPersistableComparator other = (AbstractPersistableComparator) obj;
		return getName().equals(other.getName());
	}
	
	public int hashCode() {
		// Adds the name hash so that hash codes stay consistent with equals.
		return super.hashCode() + getName().hashCode();
	}
}
