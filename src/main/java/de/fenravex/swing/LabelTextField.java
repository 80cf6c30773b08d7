/*
 * A TextField that looks like a label: it has no border and default cursor, and its background
 * color and font come from a shared, never-displayed Label. updateUI re-reads them after a
 * look-and-feel change.
 */
package de.fenravex.swing;

public class LabelTextField extends TextField {

	/**
	 * Shared by all instances and used only as a source of colors and font.
	 */
	private static final Label label = new Label();

	public LabelTextField() {
		super();
		customize();
	}

	/**
	 * @param text
	 */
	public LabelTextField(String text) {
		super(text);
		customize();
	}

	/**
	 * @param columns
	 */
	public LabelTextField(int columns) {
		super(columns);
		customize();
	}

	/**
	 * @param text
	 * @param columns
	 */
	public LabelTextField(String text, int columns) {
		super(text, columns);
		customize();
	}

	private void customize() {
		setCursor(null);
		setBorder(null);
		setDeactiveColor(label.getBackground());
		setFont(label.getFont());
	}

	/**
	 * 
	 * @see javax.swing.JComponent#updateUI()
	 */
	@Override
	public void updateUI() {
		// The label is updated first so that the values copied reflect the new look and feel.
		label.updateUI();
		setDeactiveColor(label.getBackground());
		setFont(label.getFont());
		super.updateUI();
	}
	
	@Override
	public boolean isManagingFocus() {
		return true;
	}
}
