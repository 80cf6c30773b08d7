package de.fenravex.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;

/**
 * List over a Pool.LinkedArray: list index i is linked-array index i, and size counts the used
 * slots from 0.
 */
public class PoolList<O> extends AbstractList<O> implements Serializable {

  // DEFINITIONS

  /**
   * The version identifier of this class.
   */
  static final long
    serialVersionUID = 671121443555234L;

  // ATTRIBUTES

  /**
   * The number of elements within this list.
   */
  private int
    size;

  /**
   * The clusters within this list.
   */
  private Pool.LinkedArray<O>
    clusters;

  // CONSTRUCTORS

  /**
   * Creates a new pool instance.
   */
  public PoolList(){
    this(Pool.DEFAULT_CLUSTER_SIZE);
  } // PoolList()

  /**
   * Creates a new pool list instance and fills it with the given elements.
   *
   * @param objects the elementes to copy into the list.
   */
  public PoolList(Collection<O> objects){
    // The cluster size is never below 1; an empty collection would otherwise be rejected.
    this(objects, Math.max(objects.size(), 1));
  } // PoolList()

  /**
   * Creates a new pool list instance and fills it with the given elements.
   *
   * @param objects the elementes to copy into the list.
   */
  public PoolList(O[] objects){
    // An empty array falls back to the default cluster size, not to 1 as in Pool.
    this(objects, objects.length == 0 ? Pool.DEFAULT_CLUSTER_SIZE: objects.length);
  } // PoolList()

  /**
   * Creates a new pool list instance with the given cluster size.
   *
   * @param clusterSize the size of a cluster.
   */
  public PoolList(int clusterSize){
    // A non-positive cluster size falls back to the default instead of throwing, unlike Pool.
    clusters = new Pool.LinkedArray<O>(clusterSize <= 0 ? Pool.DEFAULT_CLUSTER_SIZE : clusterSize);
  } // PoolList()

  /**
   * Creates a new pool list instance and fills it with the given elements.
   *
   * @param objects the elementes to copy into the list.
   * @param clusterSize the size of a cluster.
   */
  public PoolList(Collection<O> objects, int clusterSize){
    this(clusterSize);
    this.addAll(objects);
  } // PoolList()

  /**
   * Creates a new pool list instance and fills it with the given elements.
   *
   * @param clusterSize the size of a cluster.
   * @param objects the elementes to copy into the list.
   */
  public PoolList(O[] objects, int clusterSize){
    this(clusterSize);
    clusters.arrayCopy(objects, 0);
    size = objects.length;
  } // PoolList()

  // METHODS FROM AbstractList

  public int size(){
    return size;
  } // size()

  /**
   * @see Pool#add(java.lang.Object)
   */
  public boolean add(O object){
    clusters.set(size++, object);
    return true;
  } // add()

  /**
   * index == size is allowed and appends.
   */
  public void add(int index, O object){
    if (index < 0 || index > size)
      throw new IndexOutOfBoundsException("Index " + index + " is invalid");

    // The tail from index on is copied out to a separate array and written back one slot later,
    // freeing the slot at index. With size 4 and index 1, elements 1–3 move to 2–4.
    if (index < size)
      clusters.arrayCopy(clusters.toArray(index, new Object[size - index]), index + 1);
    clusters.set(index, object);
    size++;
  } // add();

  public O get(int index){
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException("Index " + index + " is invalid");
    return clusters.get(index);
  } // get()

  public O set(int index, O object){
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException("Index " + index + " is invalid");
    O oldObject = clusters.get(index);
    clusters.set(index, object);
    return oldObject;
  } // set()

  /**
   * Elements after index move down one slot: with size 4 and index 1, elements 2–3 move to 1–2.
   */
  public O remove(int index){
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException("Index " + index + " is invalid");
    O oldObject = clusters.get(index);
    clusters.arrayCopy(clusters.toArray(index + 1, new Object[size - index]), index);
    size--;
    return oldObject;
  } // remove()

  /**
   * @see Pool#clear()
   */
  public void clear(){
    // Releases all references while keeping the cluster size.
    clusters.unlink();
    size = 0;
  } // clear()

  /**
   * @see Pool#toArray()
   */
  public Object[] toArray(){
    // Inclusive upper index; an empty list yields a zero-length array.
    return clusters.toArray(0, size - 1);
  } // toArray()

  /**
   * @see Pool#toArray(java.lang.Object[])
   */
  public Object[] toArray(Object[] array){
    if (array.length < size)
      array = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
    return clusters.toArray(0, array, size);
  } // toArray()

  // METHODS FROM Object

  /**
   * Returns a string representation of this list.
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

}
