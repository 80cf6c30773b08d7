package de.fenravex.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * A stack implementation based on <code>Pool.LinkedArray</code>.
 */
public class Stack<T> implements Serializable {

  // ATTRIBUTES

  /**
   * The clusters of this stack.
   */
  private Pool.LinkedArray<T>
    clusters;

  /**
   * The number of elements currently on this stack.
   */
  private int
    size;

  // CONSTRUCTORS

  /**
   * Creates an empty stack.
   */
  public Stack(){
    this(Pool.DEFAULT_CLUSTER_SIZE);
  } // Stack()

  public Stack(int clusterSize){
    // A cluster size below 1 throws IllegalArgumentException from LinkedArray.
    clusters = new Pool.LinkedArray<T>(clusterSize);
    size = 0;
  } // Stack()

  // METHODS

  /**
   * Puts an object on the stack.
   *
   * @param object the object to put.
   */
  public synchronized void push(T object){
    // Synchronized with pop() so concurrent pushes and pops cannot both use the same slot.
    clusters.set(size++, object);
  } // push()

  /**
   * Retrieves the next topmost object of the stack.
   *
   * @return the topmost object.
   * @exception NoSuchElementException if there are no objects left in the stack
   */
  public synchronized T pop(){
    if (size == 0) throw new NoSuchElementException("No objects found in this stack");
    T object = clusters.get(--size);
    // The slot is cleared so the stack no longer holds the popped object.
    clusters.set(size, null);
    return object;
  } // pop()

  /**
   * @return the number of objects currently stored on this stack.
   */
  public int size(){
    return size;
  } // size()

  /**
   * @return true if the stack contains no items.
   */
  public boolean isEmpty(){
    return size == 0;
  } // isEmpty()


  /**
   * Removes all items from the stack.
   */
  public void clear(){
    // Also nulls every slot, releasing the stacked references.
    size = 0;
    clusters.unlink();
  } // clear()

}
