/*
 * Builds a fixed information panel: an optional emblem at the top, a column of centered text
 * blocks taken from localized strings, and a bottom row holding an OK button and a small version
 * label. The emblem is created once and stored in a static field, so every instance shares it.
 * Pressing OK calls performClosing on whichever messenger is set at that moment. The content
 * depends only on constants and the viewer's showIcon answer at construction, so rebuild has
 * nothing to refresh.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays a information context
 */
public class InformationComponent extends JPanel implements RebuildableComponent {

	public interface Viewer extends ComponentViewer {

		public boolean showIcon();

	}	// End interface Viewer

	private static final String[] INFORMATIONS = {StringConstants.get("information_copyright"), StringConstants.get("information_contact"),
			StringConstants.get("information_licence")};
	private static final String VERSION = StringConstants.get("version");
	/**
	 * Stays null until the first instance is constructed, then is reused by all later instances.
	 */
	private static Icons.Emblem ICON;


	public InformationComponent(final Viewer informationViewer) {
		super();
		// This must be assigned before initializeContent runs, because that method asks the viewer
		// whether to show the icon.
		this.informationViewer = informationViewer;

		// The null check and the creation happen under one lock, so two constructors running at
		// once do not both create the icon.
		synchronized (getClass()) {
			if (ICON == null) {
				ICON = new Icons.Emblem("splash_screen");
				ICON.setScale(0.5d);
			}
		}
		this.initializeContent();
	}


	private void initializeContent() {
		this.setLayout(new BorderLayout());

		final JPanel informationPanel = new JPanel();
		informationPanel.setLayout(new BorderLayout());
		informationPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 0, 10, 0))));

		if (this.informationViewer.showIcon()) {
			informationPanel.add(new JLabel(ICON), BorderLayout.NORTH);
		}

		final JPanel textPanel = new JPanel();
		// There is one grid row per information string, with 10 pixels of vertical gap between the
		// blocks.
		textPanel.setLayout(new GridLayout(INFORMATIONS.length, 1, 0, 10));

		for (int i = 0; i < INFORMATIONS.length; i++) {
			// Each string is split at newlines into one centered label per line, so "A\nB" gives a
			// two-row block. The count is read before any tokens are consumed, which sizes the
			// inner grid.
			final StringTokenizer tokenizer = new StringTokenizer(INFORMATIONS[i], "\n");
			final JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(tokenizer.countTokens(), 1));
			while (tokenizer.hasMoreTokens()) {
				panel.add(new JLabel(tokenizer.nextToken(), JLabel.CENTER));
			}
			textPanel.add(panel);
		}

		informationPanel.add(textPanel, BorderLayout.CENTER);

		this.add(informationPanel, BorderLayout.CENTER);

		final JPanel confirmationPanel = new JPanel();
		confirmationPanel.setLayout(new BorderLayout());

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		final JButton okButton = new JButton(ConfirmationButtonPanel.OK_BUTTON);
		okButton.addActionListener(new ConfirmationButtonActionListener());
		buttonPanel.add(okButton);
		confirmationPanel.add(buttonPanel, BorderLayout.CENTER);

		final JPanel versionPanel = new JPanel();
		versionPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		final JLabel versionLabel = new JLabel(VERSION);
		versionLabel.setFont(versionLabel.getFont().deriveFont(11.0f));
		versionPanel.add(versionLabel);
		confirmationPanel.add(versionPanel, BorderLayout.EAST);
		// An invisible area the size of the version panel sits on the west side to balance the
		// version label on the east, which keeps the OK button horizontally centered.
		confirmationPanel.add(Box.createRigidArea(versionPanel.getPreferredSize()), BorderLayout.WEST);

		this.add(confirmationPanel, BorderLayout.SOUTH);
	}


	// Implementation of RebuildableComponent

	public void rebuild() {
		; // nothing to do
	}


	public JComponent getContentPane() {
		return this;
	}


	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;

	}


	public Messenger getMessenger() {
		return this.messenger;
	}

	/**
	 * Field initializers run before the constructor body, so this default is in place until
	 * setMessenger replaces it.
	 */
	private Messenger messenger = DefaultMessenger.getInstance();

	private Viewer informationViewer;


	// ==============================================================================

	/**
	 * Button action listener for pressing ok.
	 */
	private class ConfirmationButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			messenger.performClosing();
		}

	}	// End class ConfirmationButtonActionListener

}
