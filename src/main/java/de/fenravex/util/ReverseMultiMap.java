package de.fenravex.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Reverse version of a <code>MultiMap</code>: A map to set of keys.
 * <p>
 * Example: If many employees (keys) working at the same company (value)
 * and and you want to know, which employees are working at company XX,
 * you have to do <code>getKeys(company)</code> on that <code>ReverseMultiMap</code>.
 * <p>
 * Note: The behaviour implemented in <code>ReverseMultiMap</code> bases
 * on the assumption, that a strict inequality of values for different
 * keys is guaranteed by the user; otherwise faulty multi-mapping might be
 * the result.
 *
 * @see MultiMap
 */
public class ReverseMultiMap extends MultiMap {

  // ATTRIBUTES

  /**
   * The inverted version of this map; used for the reverse mappings.
   */
  private MultiMap
    reverseMap;

  // CONSTRUCTORS

  /**
   * Creates a new reverse map with the default resolution.
   */
  public ReverseMultiMap(){
    // The forward map uses MultiMap's defaults as well.
    reverseMap = new MultiMap();
  } // ReverseMultiMap();

  public ReverseMultiMap(int clusterSize, int mappingMode){
    super(clusterSize, mappingMode);
    reverseMap = new MultiMap(clusterSize, mappingMode);
  } // ReverseMultiMap()

  /**
   * Creates a new reverse map initialized by the specified map.
   */
  public ReverseMultiMap(final Map map){
    super(map);
    // Every value → key pair of the given map goes into the reverse map, so getKeys() works right
    // after construction.
    reverseMap = invert(map, new MultiMap());
  } // ReverseMultiMap()

  public ReverseMultiMap(final Map map, int clusterSize, int mappingMode){
    super(map, clusterSize, mappingMode);
    reverseMap = invert(map, new MultiMap(clusterSize, mappingMode));
  } // ReverseMultiMap()

  /**
   * Puts every value-to-key pair of the specified map into the reverse map.
   */
  private static MultiMap invert(final Map map, final MultiMap reverse){
    Iterator entries = map.entrySet().iterator();
    while (entries.hasNext()){
      Map.Entry entry = (Map.Entry)entries.next();
      reverse.put(entry.getValue(), entry.getKey());
    }
    return reverse;
  } // invert()

  // METHODS FROM THIS CLASS

  public Object getKeys(Object value){
    return reverseMap.get(value);
  } // getKeys()

  // METHODS FOR MAP

  public Object put(Object key, Object value){
    // Both directions are updated; the result is that of the forward map.
    reverseMap.put(value, key);
    return super.put(key, value);
  } // put()

  public Object remove(Object key){
    // The reverse pairs have to be dropped before super.remove(), because afterwards the key's
    // values can no longer be read.
    Iterator values = ((Collection)super.get(key)).iterator();
    while (values.hasNext()) reverseMap.remove(values.next(), key);
    return super.remove(key);
  } // remove()

  /**
   * Removes an entry from this multimap.
   */
  public boolean remove(Object key, Object value){
    // Drops only this one pair, in both directions.
    reverseMap.remove(value, key);
    return super.remove(key, value);
  } // remove()

}
