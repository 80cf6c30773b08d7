package de.fenravex.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * MultiMap maps keys to values like a normal map.
 * Different to a normal map this map does not 
 * override duplicate keys. A key can be mapped
 * to multiple values.
 *
 */
public class MultiMap extends PoolMap {

	/**
	 * Maintains a list of all (empty) collections
	 * that are currently not used.
	 */
	private static Stack collections = new Stack();

	/**
	 * Creates an empty hash map. The default value of the
	 * internal pools are used.
	 */
	public MultiMap() {
		super();
	}

	/**
	 * Creates an empty hash map with given pool parameters.
	 * @param clusterSize the default size of a cluster
	 * @param mappingMode the mapping mode of the hash map
	 */
	public MultiMap(int clusterSize, int mappingMode) {
		super(clusterSize, mappingMode);
	}

	/**
	 * Creates a new map and adds all elements from the given
	 * map to the new new map.
	 * @param map the elements to add to the new map
	 */
	public MultiMap(Map map) {
		super(map);
	}

	/**
	 * Creates a new map and adds all elements from the given
	 * map to the new map. The new pool will have the given
	 * size and mapping mode.
	 * @param map the elements to add to the new map
	 * @param clusterSize the default size of a cluster
	 * @param mappingMode the mapping mode of the hash map
	 */
	public MultiMap(Map map, int clusterSize, int mappingMode) {
		super(map, clusterSize, mappingMode);
	}

	/**
	 * Checks if the given value exists in this multi map.
	 * @param o the object to check for existance
	 * @return true if the value exists, otherwise false.
	 */
	public boolean contains(Object o) {
		return containsValue(o);
	}
	
	/**
	 * Checks if the given value exists in this multi map.
	 * @param o the object to check for existance
	 * @return true if the value exists, otherwise false.
	 */
	public boolean containsValue(Object o){
		// values() takes a collection from the shared recycle stack, and it is handed back right
		// after the check.
		Collection value = values();
		boolean contains = value.contains(o);
		pushCollection(value);
		return contains;
	}

	/**
	 * Gets the number of the given key's mappings.
	 * @param o the object the get the number of mappings for
	 * @return the number of the given key's mappings
	 */
	public int getMapsCount(Object o){
		// create is false, so counting never adds an empty entry for an unknown key.
		Collection mappings = getCollection(o, false);
		return mappings!=null?mappings.size():0;
	}
	
	/**
	 * Gets all the mappings for the given key.
	 * @param key the key to get the mappings for
	 * @return the mappings for the given key
	 */
	public Object get(Object key) {
		// Returns null when the key has no mappings.
		return getCollection(key, false);
	}

	/**
	 * Maps the given value to the given key. If the
	 * key already maps to this value, then no new mapping
	 * will be created.
	 * @param key the key to map to
	 * @param value the value to map to the key
	 * @return the value
	 */
	public Object put(Object key, Object value){
		// A value already mapped to this key is not added again. The given value is returned, not
		// a previous one.
		Collection mappings = getCollection(key,true);
		if (!mappings.contains(value)) {
			mappings.add(value);
		}
		return value;
	}

	/**
	 * Puts all the given mappings to the given key. This method
	 * does not check if a mapping already exists.
	 *
	 * @param key the key to map to
	 * @param value the values to map to the key
	 */
	public void putAll(Object key, Collection value){
		if (value != null){
			// Unlike put, this adds duplicates as well; a null collection is ignored.
			getCollection(key, true).addAll(value);
		}
	}

	/**
	 * Keeps the given mappings from the given value only.
	 * 
	 * @param key the key to map to
	 * @param value the values to map to the key
	 */
	public Object putNew(Object key, Object value){
		Collection mappings = getCollection(key, true);
		// Clearing before adding leaves exactly one mapping for the key.
		mappings.clear();
		mappings.add(value);
		return value;
	}

	/**
	 * Removes all mapping for the given key and keeps
	 * only the given value-mappings.
	 * 
	 * @param key the key to map to
	 * @param value the values to map to the key
	 */
	public void putAllNew(Object key, Collection value){
		// With a null collection, the key stays mapped to an empty collection.
		getCollection(key, true).clear();
		putAll(key,value);
	}

	/**
	 * Maps all mappings in the given map.
	 * @param t the map containing the values to map
	 */
	public void putAll(Map t) {
		if (t instanceof MultiMap) {
			for (Iterator it = t.keySet().iterator();it.hasNext();){
				Object key = it.next();
				// Each key's values are merged into any existing values for that key rather than
				// replacing them.
				putAll(key,(Collection)t.get(key));
			}
		} else {
			super.putAll(t);
		}
	}


	/**
	 * Removes the given key from the multi map.
	 * 
	 * @param key the key to remove from the map
	 */
	public Object remove(Object key) {
		// The removed collection is returned and not recycled, so the caller can still read it.
		Collection mappings = (Collection)get(key);
		super.remove(key);
		return mappings;
	}

	/**
	 * Removes the given value from the mappings of the given key.
	 * If all values of a key has been removed then the key will be
	 * removed.
	 * 
	 * @param key the key to remove the mapping
	 * @param value the value to remove
	 * 
	 * @return true if the value has been removed, otherwise false
	 */
	public boolean remove(Object key,Object value){
		Collection mappings = getCollection(key, false);
		boolean removed = mappings == null?false:mappings.remove(value);
		// A key whose last value is removed is dropped, and its emptied collection is put back for
		// reuse.
		if (removed && mappings.isEmpty()) {
			pushCollection((Collection)super.remove(key));
		}
		return removed;
	}

	
	/**
	 * Gets a pool collection that contains
	 * all values of this map.
	 */
	public Collection values() {
		Collection all = popCollection();
		for (Iterator it = keySet().iterator();it.hasNext();) {
			Object key = it.next();
			all.addAll(getCollection(key, false));
		}
		return all;
	}
	
	/**
	 * Gets the collection that contains all 
	 * the mappings of the given key.
	 * @param key the key to get the mappings for
	 * @param create
	 *          if true and no mappings exists for that key a new 
	 *          collection will be created, otherwise null will be returned
	 * @return the mappings or null
	 */
	private Collection getCollection(Object key, boolean create) {
		Collection mappings = (Collection)super.get(key);
		if (mappings == null && create) {
			mappings = popCollection();
			super.put(key, mappings);
		}
		return mappings;
	}


	/**
	 * Gets a new empty collection instance.
	 * @return a new empty collection instance
	 */
	private Collection popCollection() {
		// Recycled collections come from a static stack shared by all MultiMap instances; a new
		// Pool is made only when the stack is empty.
		return collections.isEmpty() ? new Pool() : (Collection)collections.pop();
	}

	/**
	 * Puts the given collection back.
	 * 
	 * @param c
	 *          the collection to put back
	 */
	private void pushCollection(Collection c) {
		// Collections are cleared before they are stored, so a popped collection is always empty.
		c.clear();
		collections.push(c);
	}

}
