package de.fenravex.swing;

import javax.swing.JComponent;

/**
 * Content shown by RebuildableWindow. getContentPane is read after rebuild and installed as the
 * window's content pane.
 */
public interface RebuildableComponent {

	/**
	 * @return the contentPane
	 */
	public JComponent getContentPane();

	/**
	 * rebuilds the content and all childs 
	 */
	public void rebuild();

	/**
	 * @param messenger
	 */
	public void setMessenger(Messenger messenger);

	/**
	 * @return the messenger
	 */
	public Messenger getMessenger();
}
