package de.fenravex.util;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Keys and values sit in two parallel linked arrays, sorted by key hash code. Position p in one
 * always belongs to position p in the other. Keys are Strings and never null.
 */
public class Properties implements Serializable, Cloneable {

  // DEFINITIONS

  /**
   * The version identifier of this class.
   */
  static final long
    serialVersionUID = 1148795928188987L;

  // ATTRIBUTES

  /** The table for the keys of this property sackage. */
  private Pool.LinkedArray
    keys;

  /** The collection table for the values of this property sackage. */
  private Pool.LinkedArray
    values;

  /** The number of entries in this property sackage */
  private int
    size;

  /** The collection for the keys of this property sackage. */
  private transient Set
    keySet;

  /** The collection for the values of this property sackage. */
  private transient Collection
    valueCollection;

  // CONSTRUCTORS

  public Properties(){
    this(Pool.DEFAULT_CLUSTER_SIZE);
  } // Properties()

  /**
   * Creates an empty property sackage with the given resolution.
   */
  public Properties(int clusterSize){
    // A non-positive cluster size falls back to the default. Copying an empty sackage (size 0)
    // therefore still works.
    if (clusterSize <= 0) clusterSize = Pool.DEFAULT_CLUSTER_SIZE;
    keys = new Pool.LinkedArray<String>(clusterSize);
    values = new Pool.LinkedArray<Object>(clusterSize);
    size = 0;
  } // Properties

  /**
   * Copies an existing property sackage.
   *
   * @param properties another property sackage.
   */
  public Properties(Properties properties){
    // The cluster size follows the source's entry count.
    this(properties, properties.size());
  } // Properties()

  /**
   * Creates a property sackage with the given resolution and copies
   * an existing property sackage into it.
   *
   * @param properties another property sackage.
   * @param clusterSize the resolution of the new sackage.
   */
  public Properties(Properties properties, int clusterSize){
    this(clusterSize);
    this.putAll(properties);
  } // Properties()

  // METHODS

  /**
   * @see java.lang.Object#clone()
   */
  public Object clone(){
    try {
      // The checked IOException is rethrown unchecked, so clone() declares no exception; only its
      // message is kept.
      return Copier.cloneObject(this);
    } catch (IOException e){
      throw new IllegalStateException(e.getMessage());
    } // try catch
  } // clone()

  /**
   * Returns the value for the given key.
   *
   * @param key the key to get the value for.
   * @return the value of the entry for the given key.
   */
  public Object get(String key){
    int position = getPosition(key);
    // getPosition() returns the insertion slot for an absent key, so equality is checked there.
    // null means either no mapping or a mapping to null. A null key throws.
    return key.equals(keys.get(position)) ? values.get(position) : null;
  } // get()

  /**
   * Associated the specified value with the specified key in this
   * sackage. If the sackage previously contained a mapping for this key
   * the old value is replaced.
   *
   * @param key key with which the specified value is to be associated.
   * @param value value to be associated with the specified key.
   * @return previous value associated with specified key, or <tt>null</tt>
   *         if there was no mapping for key.
   * @throws NullPointerException if the key is <tt>null</tt>.
   */
  public Object put(String key, Object value){
    // The position is computed once and reused for the write.
    return put(key, value, getPosition(key));
  } // put()

  /**
   * Copies all property mappings from one sackage to another.
   * All mappings in the given sackage will be added. The size of
   * the given sackage doesn't change!
   *
   * @param properties property mappings to be stored in this sackage.
   */
  public void putAll(Properties properties){
    // The source is sorted by hash, so each key's position serves as the lower search bound for
    // the next. The upper bound follows the growing size.
    int position = 0;
    for (int index = 0; index < properties.size(); index++){
      String key = (String)properties.keys.get(index);
      position = getPosition(key, position, size - 1);
      put(key, properties.values.get(index), position);
    } // for
  } // putAll()

  /**
   * This method expects a valid cluster index.
   */
  private Object put(String key, Object value, int position){
    Object oldValue = null;
    // An existing key only has its value replaced and size is unchanged. Otherwise both tables
    // shift up one slot from position and the new pair is inserted, keeping them aligned.
    if (key.equals(this.keys.get(position))){
      oldValue = values.get(position);
      values.set(position, value);
    } else {
      Object[] buffer = new Object[size - position];
      this.keys.arrayCopy(this.keys.toArray(position, buffer), position + 1);
      this.values.arrayCopy(this.values.toArray(position, buffer), position + 1);
      this.keys.set(position, key);
      this.values.set(position, value);
      size++;
    } // if else
    return oldValue;
  } // put()

  /**
   * Removes the mapping for the given key in this sackage. The key doesn't
   * need existence.
   *
   * @param key key whose mapping is to be removed from the sackage.
   * @return previous value associated with specified key, or null if there was
   *         no mapping for the key.
   * @throws NullPointerException if the key is <tt>null</tt>.
   */
  public Object remove(String key){
    int position = getPosition(key);
    // Only an exact key match is removed; an absent key leaves the sackage unchanged and returns
    // null.
    return key.equals(this.keys.get(position)) ? remove(position) : null;
  } // remove()

  /**
   * Removes the entry at the given position and returns its value.
   */
  private Object remove(int position){
    // Both tables shift down one slot after position, so key and value positions stay aligned.
    Object oldValue = this.values.get(position);
    Object[] buffer = new Object[size - position];
    this.keys.arrayCopy(this.keys.toArray(position + 1, buffer), position);
    this.values.arrayCopy(this.values.toArray(position + 1, buffer), position);
    size--;
    return oldValue;
  } // remove(int)

  /**
   * @return the number of key-value mappings in this sackage.
   */
  public int size(){
    return size;
  } // size()

  /**
   * @return <code>true</code> if this sackage contains no key-value mappings.
   */
  public boolean isEmpty(){
    return size == 0;
  } // isEmpty()

  /**
   * Removes all mappings from this sackage.
   */
  public void clear(){
    // Both tables are cleared together so they never get out of step.
    keys.unlink();
    values.unlink();
    size = 0;
  } // clear()

  /**
   * @return <code>true</code> if the sackage contains a mapping for the
   *         specified key.
   */
  public boolean containsKey(String key){
    // A null key yields false here, while get(), put() and remove() throw.
    return key != null
          && key.equals(this.keys.get(getPosition(key)));
  } // containsKey()

  /**
   * Returns a <code>Set</code> view of the keys contained in this sackage.
   * The object returned by this method can be used to remove entries.
   *
   * @return a set view of the keys contained in this sackage.
   */
  public Set<String> keySet(){
    // Created on first use; it reads the live tables, so it reflects later changes. The field is
    // transient, so it is rebuilt after deserialization.
    if (keySet == null) keySet = new KeySet();
    return keySet;
  }  // keySet()

  /**
   * Returns a <tt>Collection</tt> view of the values contained in this sackage.
   * The object returned by this method cannot be used to remove entries.
   *
   * @return a collection view of the values contained in this sackage.
   */
  public Collection values(){
    if (valueCollection == null) valueCollection = new ValueCollection();
    return valueCollection;
  } // values()

  /**
   * Generates a hash code for a property sackage.
   * Returns the sum of the table-value hash codes of the keys and
   * the 1001-times hash code of the values.
   */
  public int hashCode(){
    // The value sum is weighted by 1001 so that keys and values contribute differently to the
    // hash.
    return keySet().hashCode() + 1001 * valuesHashCode();
  } // hashCode()

  /**
   * Compares the specified property object with this map for equality.
   *
   * @param object the object to be compared with this map for equality.
   */
  public boolean equals(final Object object){
    if (object == this){
      return true;
    } else {
      if (object instanceof Properties){
        Properties properties = (Properties)object;
        // The key sets are compared first. valuesEqual() cannot tell an absent key from a null
        // value; with equal key sets that cannot happen.
        return this.keySet().equals(properties.keySet())
                && valuesEqual(properties);
      } else {
        return false;
      } // if else
    } // if else
  } // equals

  /**
   * Returns a string representation of this pool.
   */
  public String toString(){
    StringBuffer buffer = new StringBuffer();
    buffer
      .append(this.getClass().getName())
      .append("@")
      .append(System.identityHashCode(this))
      .append(", ")
      .append("size ")
      .append(size);
    for (int index = 0; index < size; index++) buffer
      .append(index == 0 ? " entries " : ", ")
      .append("[")
      .append(keys.get(index))
      .append(" -> ")
      .append(values.get(index))
      .append("]");
    return buffer.toString();
  } // toString()

  // PRIVATE METHODS

  private int valuesHashCode(){
    int hash = 0;
    for (int index = 0; index < size; index++){
      Object value = values.get(index);
      hash += value == null ? 0 : value.hashCode();
    } // for
    return hash;
  } // valuesHashCode()

  private boolean valuesEqual(Properties properties){
    for (int index = 0; index < size; index++){
      Object value = values.get(index);
      Object other = properties.get((String)keys.get(index));
      // null equals only null; other values compare with equals().
      if (value == null ? other != null : !value.equals(other)) return false;
    } // for
    return true;
  } // valuesEqual()

  private int getPosition(String key){
    return getPosition(key, 0, size - 1);
  } // getPosition()

  /**
   * Binary search over the key hash codes; returns the position of the key
   * or the position where it would have to be inserted.
   */
  private int getPosition(String key, int lowerBound, int upperBound){
    // A null key fails here explicitly rather than inside hashCode().
    if (key == null)
      throw new NullPointerException("The key might not be null");
    //
    long keyHashCode = key.hashCode();
    int counter = 0;
    // The bounds become exclusive: searching 0..size-1 runs from -1 to size.
    upperBound++;
    lowerBound--;
    // borders exclusive
    while (upperBound - lowerBound > 1){
      int middle = lowerBound + (upperBound - lowerBound) / 2;
      // The subtraction happens in long because keyHashCode is long, so large hash codes cannot
      // overflow. A hash match sets both bounds to middle and ends the loop.
      long diff = middle < size ? keys.get(middle).hashCode() - keyHashCode : 0;
      // Without a hash match, upperBound ends on the first slot whose hash is larger. For hashes
      // [3,5,5,9] and a key hash of 7, the result is 3.
      if (diff >= 0) upperBound = middle;
      if (diff <= 0) lowerBound = middle;
      counter++;
    } // while
    // scan downwards, then upwards over keys with the same hash code
    for (int every = -1; every != 0; every = every == -1 ? 1 : 0){
      // The downward pass starts at upperBound and the upward pass at upperBound + 1, so no slot
      // is checked twice. Both passes stop at the first different hash.
      int current = upperBound + (every == -1 ? 0 : 1);
      while (current >= 0 && current < size && keys.get(current).hashCode() == keyHashCode){
        counter++;
        if (keys.get(current).equals(key)) return current;
        current += every;
      } // while
    } // for every
    // not found -> next possible entry
    return upperBound;
  } // getPosition()

  // INNER CLASSES

  private class KeySet extends AbstractSet<String> {

    // CONSTRUCTORS

    public KeySet(){
    } // KeySet()

    // METHODS

    /**
     * @see java.util.Set#size()
     */
    public int size(){
      return Properties.this.size();
    } // size()

    /**
     * @see java.util.Set#contains(java.lang.Object)
     */
    public boolean contains(Object key){
      return key instanceof String
              && Properties.this.containsKey((String)key);
    } // contains

    /**
     * @see java.util.Set#clear()
     */
    public void clear(){
      Properties.this.clear();
    } // clear()

    /**
     * @see java.util.AbstractCollection#toArray()
     */
    public Object[] toArray(){
      // Inclusive upper index; an empty sackage yields a zero-length array.
      return Properties.this.keys.toArray(0, Properties.this.size - 1);
    } // toArray()

    /**
     * @see java.util.AbstractCollection#toArray(java.lang.Object[])
     */
    public Object[] toArray(Object[] array){
      if (array.length < Properties.this.size)
        array = (Object[]) Array.newInstance(array.getClass().getComponentType(), Properties.this.size);
      return Properties.this.keys.toArray(0, array);
    } // toArray()

    /**
     * @see java.lang.Object#toString()
     */
    public String toString(){
      StringBuffer buffer = new StringBuffer();
      buffer
        .append(this.getClass().getName())
        .append("@")
        .append(System.identityHashCode(this))
        .append(", ")
        .append("size ")
        .append(Properties.this.size);
      for (int index = 0; index < Properties.this.size; index++) buffer
        .append(index == 0 ? " entries " : ", ")
        .append("[")
        .append(Properties.this.keys.get(index))
        .append("]");
      return buffer.toString();
    } // toString()

    public Iterator<String> iterator(){
      return new KeyIterator();
    } // iterator()

    // INNER CLASSES

    private class KeyIterator implements Iterator {

      // ATTRIBUTE

      private int
        position = 0;

      private boolean
        isRemovable = false;

      // CONSTRUCTORS

      public KeyIterator(){
      } // KeyIterator()

      // METHODS

      public Object next(){
        if (!hasNext())
          throw new NoSuchElementException("There are no further elements");
        this.isRemovable = true;
        // Keys come back in hash order, not insertion order.
        return Properties.this.keys.get(position++);
      } // next()

      public boolean hasNext(){
        return this.position < Properties.this.size;
      } // hasNext()

      public void remove(){
        if (!isRemovable)
          throw new IllegalStateException("Call next() before using this method.");
        this.isRemovable = false;
        // Removal shifts later entries down, so stepping back makes next() return the entry that
        // moved into this slot.
        Properties.this.remove(--this.position);
      } // remove()

    } // class KeyIterator

  } // class KeySet

  /**
   * Read-only view over the values in key-hash order; it reflects later changes.
   */
  private class ValueCollection extends AbstractCollection {

    // CONSTRUCTORS

    public ValueCollection(){
    } // ValueCollection()

    // METHODS

    public int size(){
      return Properties.this.size();
    } // size()

    public Object[] toArray(){
      return Properties.this.values.toArray(0, Properties.this.size - 1);
    } // toArray()

    public Object[] toArray(Object[] array){
      if (array.length < Properties.this.size)
        array = (Object[])Array.newInstance(array.getClass().getComponentType(), Properties.this.size);
      return Properties.this.values.toArray(0, array);
    } // toArray()

    /**
     * @see java.lang.Object#toString()
     */
    public String toString(){
      StringBuffer buffer = new StringBuffer();
      buffer
        .append(this.getClass().getName())
        .append("@")
        .append(System.identityHashCode(this))
        .append(", ")
        .append("size ")
        .append(Properties.this.size);
      for (int index = 0; index < Properties.this.size; index++) buffer
        .append(index == 0 ? " entries " : ", ")
        .append("[")
        .append(Properties.this.values.get(index))
        .append("]");
      return buffer.toString();
    } // toString()

    public Iterator iterator(){
      return new ValueIterator();
    } // iterator()

    // INNER CLASSES

    private class ValueIterator implements Iterator {

      // ATTRIBUTE

      private int
        position = 0;

      // CONSTRUCTORS

      public ValueIterator(){
      } // ValueIterator()

      // METHODS

      public Object next(){
        if (!hasNext())
          throw new NoSuchElementException("There are no further elements");
        return Properties.this.values.get(position++);
      } // next()

      public boolean hasNext(){
        return this.position < Properties.this.size;
      } // hasNext()

      public void remove(){
        // Values cannot be removed through this view, only through keySet().
        throw new UnsupportedOperationException("Removing is not possible");
      } // remove()

    } // class ValueIterator

  } // class ValueCollectin

}
