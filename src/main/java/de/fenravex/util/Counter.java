package de.fenravex.util;

import java.io.Serializable;

/**
 * It manages a not finished counter as a deposit or number of certain actions
 * (increments or decrements).
 */
public class Counter implements Serializable {

  /**
   * Kept fixed so serialized counters stay readable after compatible class changes.
   */
  static final long serialVersionUID = -8256594604809664L;

  private int value;

  /**
   * @param value
   *          after initialization {@link #getValue()} returns this value.
   */
  public Counter(int value) {
    this.setValue(value);
  }

  public Counter() {
    this.setValue(0);
  }

  public void setValue(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * increments the value (hence automatically decrements if negative). Adds the argument to the value.
   * 
   * @param v
   *          the amount to add
   * @return the value after adding the amount
   */
  public int roll(int v) {
    // int arithmetic wraps silently: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
    value += v;
    return value;
  }

  /**
   * increments the value by one.
   * 
   * @return the value after incrementing.
   */
  public int inc() {
    return roll(1);
  }

  /**
   * decrements the value by one.
   * 
   * @return the value after decrementing.
   */
  public int dec() {
    return roll(-1);
  }

  /**
   * 
   * @return <code>true</code> if the current value is nil.
   */
  public boolean isZero() {
    return value == 0;
  }

  @Override
  public String toString() {
    // The identity hash tells instances apart, so two counters with equal values print
    // differently.
    return "Counter@" + System.identityHashCode(this) + ":Value=" + value;
  }

}
