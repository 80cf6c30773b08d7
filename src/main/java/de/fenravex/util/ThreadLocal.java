package de.fenravex.util;

import de.fenravex.swing.ActionListener;

/**
 * In addition to {@link java.lang.ThreadLocal} this class schedules the removal
 * of the value via {@link ActionListener#invokeLater} whenever an initial value
 * is created, so values do not live only until the thread ends.
 * 
 * @param <T>
 *            the type of the thread local value
 */
public class ThreadLocal<T> extends java.lang.ThreadLocal<T> implements Runnable {

	/**
	 * Final, so subclasses supply values through createValue, and every new value queues this
	 * instance for removal.
	 */
	@Override
	protected final T initialValue() {
		ActionListener.invokeLater(this);
		return createValue();
	}

	/**
	 * @see java.lang.ThreadLocal#initialValue()
	 * @return the initial value for the current thread
	 */
	protected T createValue() {
		return super.initialValue();
	}

	@Override
	public void run() {
		// Clears the value of the thread running this; a later get there creates a new value and
		// queues it again.
		remove();
	}

}
