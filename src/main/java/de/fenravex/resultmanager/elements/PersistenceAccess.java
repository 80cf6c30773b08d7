package de.fenravex.resultmanager.elements;

import de.fenravex.util.Nameable;

import java.io.IOException;
import java.io.Serializable;

/**
 * {@link PersistenceAccess} defines an interface to load, save or remove persistable instances.
 */
public interface PersistenceAccess {
	
	/**
	 * Load a persistable instance.
	 * 
	 * @param persistableClass the persistable's class
	 * @param id the persistable's ID
	 * @return the persistable instance
	 * @throws IOException if the persistable cannot be loaded
	 */
	public Persistable load(Class<? extends Persistable> persistableClass, String id) throws IOException;
	
	/**
	 * Remove a persistable instance.
	 * 
	 * @param persistableClass the persistable's class
	 * @param id the persistable's ID
	 * @throws IOException if the persistable cannot be deleted
	 */
	public void remove(Class<? extends Persistable> persistableClass, String id) throws IOException;
	
	/**
	 * Save a persistable instance according its {@link Persistable#getID()}.
	 * 
	 * @param persistable the persistable
	 * @throws IOException if the persistable cannot be saved
	 */
	public void save(Persistable persistable) throws IOException;
	
	
	/**
	 * {@link Persistable} is the abstraction behind elements available for persistence access.
	 */
	public static interface Persistable extends Nameable, Serializable {
		
		/**
		 * Get the persistable instance's ID
		 * @return the ID
		 */
		public String getID();
		
		/**
		 * Save the instance onto its persistence access
		 * 
		 * @throws IOException if the persistable cannot be saved
		 * @see #hasPersistenceAccess()
		 */
		public void save() throws IOException;
		
		/**
		 * Remove the instance from its persistence access
		 * 
		 * @throws IOException if the persistable cannot be removed
		 * @see #hasPersistenceAccess()
		 */
		public void remove() throws IOException;
		
		
		/**
		 * An instance's data change implicates a modification. To store this state it can be marked
		 * by this method.
		 */
		public void setModified();
		
		/**
		 * Check if the persistable instance has been modified.
		 * @return <code>true</code> if modified, <code>false</code> otherwise
		 */
		public boolean isModified();
		
		/**
		 * Persistable instances may have assigned a persistence access. Only with this, saving and
		 * removing is available.
		 * 
		 * @return <code>true</code> if there is a persistence access, <code>false</code> otherwise.
		 */
		public boolean hasPersistenceAccess();
	}
	
	/**
	 * {@link Accessible} defines a persistable whose persistence access can be set.
	 */
	public static interface Accessible extends Persistable {
		
		/**
		 * Set the persistence access.
		 * 
		 * @param persistenceAccess the persistence access
		 */
		public void setPersistenceAccess(PersistenceAccess persistenceAccess);
	}
	
	/**
	 * {@link ID} is a helper class to do persistable ID generation.
	 */
	public static class ID {
		
		/** The milliseconds of the last generated ID. */
		private static long millis;
		
		/**
		 * IDs consist of the current milliseconds since epoch coded in radix 32, followed by
		 * the decimal remainder of {@code System.identityHashCode(persistable)} divided by 1000.
		 * Two IDs never share their milliseconds: the remainders of two persistables may match.
         * @param persistable the persistable
		 * @return the persistable's generated ID
         */
        public static synchronized String generateID(Persistable persistable) {
            // Taking the larger of the last value plus one and the clock keeps the milliseconds
            // strictly increasing, even when several IDs are requested within one millisecond or
            // the clock goes back. The value can therefore run ahead of the clock. The method
            // synchronizes on the class because millis is static and shared by all callers.
            millis = Math.max(millis + 1, System.currentTimeMillis());
            // The remainder adds one to three digits for a non-negative hash. IDs therefore vary
            // in length, and the two parts have no separator.
            return Long.toString(millis, 32) + 
            		Integer.toString(System.identityHashCode(persistable) % 1000);
        }
	}
}
