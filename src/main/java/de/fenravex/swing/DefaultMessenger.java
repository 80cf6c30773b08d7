/*
 * Messenger that only writes each message, question, rebuild and close request to the debug log,
 * shared through one lazily created instance.
 */
package de.fenravex.swing;

import de.fenravex.util.Logger;

public class DefaultMessenger implements Messenger {

	private static DefaultMessenger messenger;

	protected DefaultMessenger() {
		// use getInstance() instead
	}

	/**
	 * The first call creates the instance, and later calls return that same one.
	 */
	public static DefaultMessenger getInstance() {
		if (messenger == null) {
			messenger = new DefaultMessenger();
		}
		return messenger;
	}

	public void processMessage(String message, int type) {
		Logger.getInstance().debug(this, "process message '" + message + "' of type " + type);
	}

	/**
	 * Questions are logged and always answered with true.
	 */
	public boolean processQuestionMessage(String message, int type) {
		Logger.getInstance().debug(this, "process question '" + message + "' of type " + type);
		// return always true by default
		return true;
	}

	public void performRebuild() {
		Logger.getInstance().debug(this, "perform rebuild");
	}

	public void performClosing() {
		Logger.getInstance().debug(this, "perform closing");
	}

	public void processMessage(Throwable t) {
		Logger.getInstance().debug(this, "process error", t);
	}

}
