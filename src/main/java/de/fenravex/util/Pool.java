package de.fenravex.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A <code>Collection</code> implementation that takes <em>space</em> over <em>time</em>
 * by pooling objects.
 */
public class Pool<P> extends AbstractCollection<P> implements Serializable {

  // DEFINITIONS

  /**
   * The version identifier of this class.
   */
  static final long
    serialVersionUID = 28975964598952564L;

  /**
   * The default cluster size.
   */
  public static final int
    DEFAULT_CLUSTER_SIZE = 10;

  // ATTRIBUTES

  /**
   * The clusters within this pool.
   */
  private LinkedArray<P>
    clusters;

  /**
   * The number of poolings within this array.
   */
  private int
    size = 0;

  // CONSTRUCTORS

  /**
   * Creates a new pool instance.
   */
  public Pool(){
    // Ten slots per cluster unless a size is given.
    this(DEFAULT_CLUSTER_SIZE);
  } // Pool()

  /**
   * Creates a new pool instance and fills it with the given elements.
   *
   * @param objects the elementes to copy into the pool.
   */
  public Pool(Collection<P> objects){
    // The cluster size is never below 1, because LinkedArray rejects that. An empty collection
    // would otherwise throw; a collection of 25 elements gives clusters of 25.
    this(objects, Math.max(objects.size(), 1));
  } // Pool()

  /**
   * Creates a new pool instance and fills it with the given elements.
   *
   * @param objects the elementes to copy into the pool.
   */
  public Pool(P[] objects){
    // Same rule for arrays: an empty array still yields a cluster size of 1.
    this(objects, Math.max(objects.length, 1));
  } // Pool()

  /**
   * Creates a new pool instance with given cluster size.
   *
   * @param clusterSize the size of a cluster.
   */
  public Pool(int clusterSize){
    // A cluster size below 1 throws IllegalArgumentException from LinkedArray.
    clusters = new LinkedArray<P>(clusterSize);
  } // Pool()

  /**
   * Creates a new pool instance and fills it with the given elements.
   *
   * @param objects the elementes to copy into the pool.
   * @param clusterSize the size of a cluster.
   */
  public Pool(Collection<P> objects, int clusterSize){
    this(clusterSize);
    this.addAll(objects);
  } // Pool()

  /**
   * Creates a new pool instance and fills it with the given elements.
   *
   * @param clusterSize the size of a cluster.
   * @param objects the elementes to copy into the pool.
   */
  public Pool(P[] objects, int clusterSize){
    this(clusterSize);
    // Copies straight into the clusters, bypassing add(). The size therefore has to be set
    // afterwards to match.
    clusters.arrayCopy(objects, 0);
    size = objects.length;
  } // Pool()

  // METHODS FROM Collection

  /**
   * Adds the object <code>object</code> into the pool.
   */
  public boolean add(P object){
    // The post-increment writes at the current size and then grows it, so elements are appended in
    // insertion order.
    clusters.set(size++, object);
    return true;
  } // add()

  /**
   * Unpools all objects of this pool.
   */
  public void clear(){
    // Nulls every slot in every cluster and cuts the chain. The first cluster array stays, so the
    // cluster size is kept.
    clusters.unlink();
    size = 0;
  } // clear()

  /**
   * Checks, if this pool contains an object, which equals <code>object</code>.
   * <p>
   * Note: This method is very expensive <code>O(n)</code>; better use
   * a <code>Set</code> instead.
   */
  public boolean contains(Object object){
    // Linear scan. A null argument matches only null entries; anything else matches by equals().
    for (int index = 0; index < size; index++)
      if (object == null && clusters.get(index) == null
          || object != null
            && object.equals(clusters.get(index)))
        return true;
    return false;
  } // contains()

  /**
   * Returns the current number of elements in this pool.
   */
  public int size(){
    return size;
  } // size()

  /**
   * @see Collection#toArray()
   */
  public Object[] toArray(){
    // The upper index is inclusive, giving an array of length size. For an empty pool, toArray(0,
    // -1) yields a zero-length array.
    return clusters.toArray(0, size - 1);
  } // toArray()

  /**
   * @see Collection#toArray(Object[])
   */
  public Object[] toArray(Object[] array){
    // A new array of the same component type is created only when the given one is too short;
    // otherwise the given array is filled in place.
    if (array.length < size)
      array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
    return clusters.toArray(0, array, size);
  } // toArray()

  // METHODS FROM Object

  /**
   * Assumes the number of objects of both sets and the existance
   * of each object within the other.
   */
  public boolean equals(Object other){
    // Any Collection may be equal. Sizes must match and each side must contain every element of
    // the other; how often a duplicate occurs is not compared.
    if (other instanceof Collection){
      Collection objects = (Collection) other;
      return this.size() == objects.size()
              && this.containsAll(objects)
              && objects.containsAll(this);
    } else {
      return false;
    }
  } // equals()

  /**
   * Sums up the hashcodes of all objects.
   */
  public int hashCode(){
    int hashCode = 0;
    for (P member : this){
      // A sum does not depend on element order; null entries count as 0.
      hashCode += member == null ? 0 : member.hashCode();
    } // for
    return hashCode;
  } // hashCode()

  /**
   * Returns a string representation of this object.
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
      .append(clusters.get(index));
    return buffer.toString();
  } // toString()

  /**
   * Returns the iterator to iterate over the stored objects.
   *
   * @ return an iterator to iterate over the stored objects.
   */
  public Iterator<P> iterator(){
    return new IteratorImpl<P>();
  } // iterator()

  // INNER CLASSES

  /**
   * Private iterator class to let the end user iterate over the
   * internal structure by hiding any details.
   */
  private class IteratorImpl<I> implements Iterator<I> {

    // ATTRIBUTES

    /**
     * The current position of the iterator.
     */
    private int
      position = 0;

    /**
     * The flag indicating, if at least one call of <code>next()</code>
     * happened but the corresponding object wasn't removed yet.
     */
    private boolean
      isRemovable = false;

    // CONSTRUCTORS

    /**
     * Creates a new iterator.
     */
    public IteratorImpl(){
    } // IteratorImpl()

    // METHODS

    /**
     * @see Iterator#hasNext()
     */
    public boolean hasNext(){
      // Reads the pool's live size, so elements added during iteration are still visited.
      return position < Pool.this.size;
    } // hasNext()

    /**
     * @see Iterator#next()
     */
    public I next(){
      if (!hasNext())
        throw new NoSuchElementException("There are no more elements to go to.");

      // Arms remove() for exactly one call per next().
      this.isRemovable = true;
      return (I) Pool.this.clusters.get(position++);
    } // next()

    /**
     * @see Iterator#remove()
     */
    public void remove(){
      if (!isRemovable)
        throw new IllegalStateException("Call next() before using this method.");

      // The last element fills the removed slot and the last slot is cleared, so removal is O(1)
      // but element order is not kept. Stepping position back makes next() return the moved
      // element. With [a,b,c,d], after next() returns a and b, remove() leaves [a,d,c] and next()
      // returns d.
      Pool.this.clusters.set(position - 1, Pool.this.clusters.get(Pool.this.size - 1));
      Pool.this.clusters.set(Pool.this.size - 1, null);
      this.isRemovable = false;
      position--;
      Pool.this.size--;
    } // remove()

  } // class IteratorImpl

  /**
   * An utility class pooling objects into linked arrays to
   * waste less resources than only hooking them up but not
   * using them.
   */
  public static class LinkedArray<L> implements Serializable {

    // DEFINITIONS

    /**
     * The version identifier of this class.
     */
    static final long
      serialVersionUID = 7685991432243772L;

    // ATTRIBUTES

    /**
     * The cluster of this linked array.
     */
    private L[]
      cluster;

    /**
     * The resolution of memory of the linked array.
     */
    private LinkedArray
      next;

    // CONSTRUCTORS

    /**
     * Creates a new pool instance. The default cluster size is 10.
     *
     * @see Pool
     * @see Properties
     */
    public LinkedArray(){
      // Chain of equally sized arrays. Index i lives in the cluster i / clusterSize links away, at
      // slot i % clusterSize; with clusters of 10, index 23 is slot 3 of the third cluster.
      this(DEFAULT_CLUSTER_SIZE);
    } // LinkedArray()

    /**
     * Creates a new pool instance.
     *
     * @param clusterSize the number of elements per cluster.
     * @exception IllegalArgumentException if the cluster size is less than 1.
     */
    public LinkedArray(int clusterSize){
      // Sizes below 1 are rejected, since every index computation divides by the cluster length.
      if (clusterSize < 1)
        throw new IllegalArgumentException("Invalid cluster size: " + clusterSize);
      // A generic array cannot be created, so an Object[] is cast; its runtime type stays
      // Object[].
      cluster = (L[]) new Object[clusterSize];
    } // LinkedArray()

    // OTHER METHODS

    /**
     * Returns the size of a cluster in this linked array.
     *
     * @return the size of a cluster.
     */
    public int getClusterSize(){
      return cluster.length;
    } // getClusterSize

    /**
     * @see java.util.List#get(int)
     */
    public L get(int index){
      // Near ten clusters' worth, all clusters are merged into one larger array and the call is
      // retried. The merged cluster is longer than the old one, so the threshold rises and the
      // retry takes the else branch. With clusters of 10, index 99 triggers it; afterwards the
      // threshold is at least 109.
      if (index >= 10 * cluster.length - 1){
        restructure();
        return get(index);
      } else {
        // next() creates missing clusters on the way, so reading an index never written allocates
        // clusters and returns null.
        return next(index / cluster.length).cluster[index % cluster.length];
      } // if else
    } // get()

    /**
     * @see java.util.List#set(int, java.lang.Object)
     */
    public void set(int index, L object){
      // Same merge-and-retry rule as get().
      if (index >= 10 * cluster.length - 1){
        restructure();
        set(index, object);
      } else {
        next(index / cluster.length).cluster[index % cluster.length] = object;
      } // if else
    } // set()

    /**
     * Rebuilds the the internal structure of this collection to
     * get into the number of positions ensured by the cluster size.
     */
    private void restructure(){
      // Save internal state
      int clusterSize = this.cluster.length;
      // Adds up the slots of every cluster in the chain.
      LinkedArray<L> linkedArray = this;
      while ((linkedArray = linkedArray.next) != null) clusterSize += linkedArray.cluster.length;
      // The contents must be copied out before unlink(), because unlink() nulls every slot.
      L[] cluster = (L[]) this.toArray(0, clusterSize);
      // Unlink old structures
      this.unlink();
      // Rebuild structures
      this.cluster = cluster;
    } // restructure()

    /**
     * Returns the next <code>distance</code> arrays of this one.
     *
     * @param distance the distance to the next array.
     */
    private LinkedArray<L> next(int distance){
      // A distance of 0 returns this cluster. Each step creates the following cluster if it is
      // missing.
      LinkedArray result = this;
      while (distance-- > 0) result = result.link();
      return result;
    } // next()

    /**
     * Unlinks the linked array and deallocates memory.
     */
    public void unlink(){
      // Slots are nulled, not only the links cut, so pooled references are released across the
      // whole chain.
      LinkedArray<L> current = this;
      while (current != null){
        for (int index2 = 0; index2 < current.cluster.length; index2++)
          current.cluster[index2] = null;
        LinkedArray<L> next = current.next;
        current.next = null;
        current = next;
      } // while
    } // unlink()

    /**
     * Links the next array and creates one if necessary, then
     * returns it.
     */
    public LinkedArray<L> link(){
      // New clusters always take this cluster's length.
      if (next == null) next = new LinkedArray<L>(cluster.length);
      return next;
    } // link()

    /**
     * @see #arrayCopy(Object[], int, int, int)
     */
    public void arrayCopy(Object[] fromArray, int toIndex){
      arrayCopy(fromArray, 0, toIndex, fromArray.length);
    } // arrayCopy()

    /**
     * Works just like <code>System.arraycopy()</code> with this linked
     * array as target.
     *
     * @param fromArray the array to copy from.
     * @param fromIndex the index of <code>fromArray</code> to copy from.
     * @param toIndex the index within this object to copy to.
     * @param length the number of elements to copy from <code>fromArray</code>.
     */
    public void arrayCopy(Object[] fromArray, int fromIndex, int toIndex, int length){
      LinkedArray<L> linkedArray = this;
      // Starts at cluster toIndex / length, slot toIndex % length. Each pass fills at most the
      // rest of the current cluster. With clusters of 10, toIndex 7 and length 5, three elements
      // go to slots 7–9 and two to slots 0–1 of the next cluster.
      linkedArray = linkedArray.next(toIndex / linkedArray.cluster.length);
      int linkedArrayIndex = toIndex % linkedArray.cluster.length;
      while (linkedArray != null){
        System.arraycopy(
          fromArray,
          fromIndex,
          linkedArray.cluster,
          linkedArrayIndex,
          Math.min(linkedArray.cluster.length - linkedArrayIndex, length));
        fromIndex += linkedArray.cluster.length - linkedArrayIndex;
        length -= linkedArray.cluster.length - linkedArrayIndex;
        linkedArrayIndex = 0;
        // length can drop below zero after a partial last cluster; any value ≤ 0 ends the loop.
        // Further clusters are created as needed.
        linkedArray = length > 0 ? linkedArray.link() : null;
      } // while
    } // arrayCopy()

    /**
     * @see Pool#toArray()
     */
    public Object[] toArray(int fromIndex, int toIndex){
      // toIndex is inclusive, so the result holds toIndex - fromIndex + 1 elements.
      return toArray(fromIndex, new Object[toIndex - fromIndex + 1]);
    } // toArray()

    /**
     * @see Pool#toArray(java.lang.Object[])
     */
    public Object[] toArray(int fromIndex, Object[] toArray){
      // Copies as many elements as the target array holds.
      return toArray(fromIndex, toArray, toArray.length);
    } // toArray()

    /**
     * Works like <code>arrayCopy()</code> except rather then copying
     * from an array to the linked array, it copies the other way around.
     * <p>
     * Note: This method is a helper method for <code>Pool#toArray(Object[])</code>.
     *
     * @see #arrayCopy(Object[], int, int, int)
     */
    public Object[] toArray(int fromIndex, Object[] toArray, int length){
      // Same cluster and slot walk as arrayCopy(), with source and target swapped.
      LinkedArray<L> linkedArray = this;
      linkedArray = linkedArray.next(fromIndex / linkedArray.cluster.length);
      int linkedArrayIndex = fromIndex % linkedArray.cluster.length;
      int arrayIndex = 0;
      while (linkedArray != null){
        System.arraycopy(
          linkedArray.cluster,
          linkedArrayIndex,
          toArray,
          arrayIndex,
          Math.min(linkedArray.cluster.length - linkedArrayIndex, length));
        arrayIndex += linkedArray.cluster.length - linkedArrayIndex;
        length -= linkedArray.cluster.length - linkedArrayIndex;
        linkedArrayIndex = 0;
        linkedArray = length > 0 ? linkedArray.link() : null;
      } // while
      return toArray;
    } // toArray()

  } // class LinkedArray

}
