package de.fenravex.swing;

import javax.swing.JCheckBox;
import javax.swing.event.EventListenerList;

/**
 * A check box whose listeners can be suspended while its state is set by code.
 * 
 * @see ComboBox#passivate()
 */
public class CheckBox extends JCheckBox {

	private EventListenerList passivatedListeners = new EventListenerList();

	public CheckBox() {
		super();
	}

	/**
	 * @param text
	 */
	public CheckBox(String text) {
		super(text);
	}

	/**
	 * Removes all listeners registered at this check box until
	 * {@link #activate()} is called.
	 */
	public synchronized boolean passivate() {
		if (passivatedListeners.getListenerCount() == 0) {
			EventListenerList tmp = passivatedListeners;
			passivatedListeners = listenerList;
			listenerList = tmp;
			return true;
		}
		return false;
	}

	/**
	 * Registers again all listeners suspended by {@link #passivate()}.
	 */
	public synchronized boolean activate() {
		if (passivatedListeners.getListenerCount() != 0) {
			EventListenerList tmp = listenerList;
			listenerList = passivatedListeners;
			passivatedListeners = tmp;
			return true;
		}
		return false;
	}
}
