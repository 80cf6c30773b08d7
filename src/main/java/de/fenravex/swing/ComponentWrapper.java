package de.fenravex.swing;

import javax.swing.JComponent;

/**
 * Simple wrapper for {@link JComponent}s implementing
 * {@link RebuildableComponent}.
 * 
 */
public class ComponentWrapper implements RebuildableComponent {

	private JComponent component;

	/**
	 * Rebuilding and setting a messenger do nothing, and the shared DefaultMessenger is always
	 * returned.
	 */
	public ComponentWrapper(JComponent component) {
		this.component = component;
	}

	public void rebuild() {
		// do nothing
	}

	public JComponent getContentPane() {
		return component;
	}

	public void setMessenger(Messenger messenger) {
		// do nothing
	}

	public Messenger getMessenger() {
		return DefaultMessenger.getInstance();
	}

}
