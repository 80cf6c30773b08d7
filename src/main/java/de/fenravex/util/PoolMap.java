package de.fenravex.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A hash <code>Map</code> of the pool family. Null values are allowed.
 */
public class PoolMap<K, V> extends AbstractMap<K, V> implements Serializable {

  // DEFINITIONS

  /**
   * The version identifier of this class.
   */
  static final long
    serialVersionUID = 5530975283364112L;

  /**
   * The only mapping mode: keys are found by their hash codes.
   */
  public static final int
    HASH_MAPPING = 0;

  // ATTRIBUTES

  /** The table holding the mappings. */
  private HashMap<K, V>
    table;

  // CONSTRUCTORS

  /**
   * Creates an empty hash map. The default value of the
   * internal pools are used.
   */
  public PoolMap(){
    this(Pool.DEFAULT_CLUSTER_SIZE, HASH_MAPPING);
  } // PoolMap()

  /**
   * Creates an empty hash map with given pool parameters.
   *
   * @param clusterSize the initial capacity of the map.
   * @param mappingMode the mapping mode of the hash map.
   */
  public PoolMap(int clusterSize, int mappingMode){
    table = new HashMap<K, V>(clusterSize <= 0 ? Pool.DEFAULT_CLUSTER_SIZE : clusterSize);
  } // PoolMap()

  /**
   * Creates a new map holding the mappings of the given map.
   */
  public PoolMap(Map<? extends K, ? extends V> map){
    this(map, Math.max(map.size(), 1), HASH_MAPPING);
  } // PoolMap()

  /**
   * Creates a new map with the given pool parameters holding the mappings
   * of the given map.
   */
  public PoolMap(Map<? extends K, ? extends V> map, int clusterSize, int mappingMode){
    this(clusterSize, mappingMode);
    table.putAll(map);
  } // PoolMap()

  // METHODS

  public V get(Object key){
    return table.get(key);
  } // get()

  public V put(K key, V value){
    return table.put(key, value);
  } // put()

  public V remove(Object key){
    return table.remove(key);
  } // remove()

  public boolean containsKey(Object key){
    return table.containsKey(key);
  } // containsKey()

  public int size(){
    return table.size();
  } // size()

  public void clear(){
    table.clear();
  } // clear()

  /**
   * The returned set and its iterator can be used to remove entries. As with the
   * other pools, an iteration goes on over the entries it started with while the
   * map is changed.
   */
  public Set<Map.Entry<K, V>> entrySet(){
    return new AbstractSet<Map.Entry<K, V>>(){
      public int size(){
        return table.size();
      } // size()

      public Iterator<Map.Entry<K, V>> iterator(){
        final Iterator<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(table.entrySet()).iterator();
        return new Iterator<Map.Entry<K, V>>(){
          private Map.Entry<K, V>
            current;

          public boolean hasNext(){
            return entries.hasNext();
          } // hasNext()

          public Map.Entry<K, V> next(){
            return current = entries.next();
          } // next()

          public void remove(){
            if (current == null)
              throw new IllegalStateException("Call next() before using this method.");
            table.remove(current.getKey());
            current = null;
          } // remove()
        };
      } // iterator()
    };
  } // entrySet()

  // INNER CLASSES

  /**
   * A mutable key-value pair.
   */
  public static class Entry<K, V> implements Map.Entry<K, V>, Serializable {

    static final long
      serialVersionUID = 3375980912458831L;

    private K
      key;

    private V
      value;

    public Entry(){
    } // Entry()

    public Entry(K key){
      this(key, null);
    } // Entry()

    public Entry(K key, V value){
      this.key = key;
      this.value = value;
    } // Entry()

    public K getKey(){
      return key;
    } // getKey()

    public V getValue(){
      return value;
    } // getValue()

    public V setValue(V value){
      V oldValue = this.value;
      this.value = value;
      return oldValue;
    } // setValue()

    public void setKey(K key){
      this.key = key;
    } // setKey()

  } // class Entry

}
