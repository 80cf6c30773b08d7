/*
 * Contract for handing over text messages of one of the three types below, throwables, and
 * questions whose answer comes back as a boolean, and for requesting a rebuild or closing.
 */
package de.fenravex.swing;

public interface Messenger {

	public static final int ERROR_MESSAGE = 0;

	public static final int INFORMATION_MESSAGE = 1;

	public static final int WARNING_MESSAGE = 2;

	/**
	 * @param message
	 * @param type
	 */
	public void processMessage(String message, int type);

	/**
	 * @param throwable
	 */
	public void processMessage(Throwable throwable);

	/**
	 * @param message
	 * @param type
	 */
	public boolean processQuestionMessage(String message, int type);

	public void performRebuild();

	public void performClosing();
}
