/*
 * Shows one match in a header and a detail area. The header has three centered text rows between
 * two team emblems, the detail area is a word-wrapped text area, and OK, Apply and Close buttons
 * sit below. The constructor only builds empty widgets. rebuild pulls every value from the Viewer
 * and fills them, so the view stays blank until rebuild is called, for example through
 * setMatchDetailViewer. The button listener writes the text area back to the viewer through
 * setMatchDetails.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MatchDetailComponent extends JPanel implements RebuildableComponent {

	public interface Viewer extends ComponentViewer {

		/** @return Content of left and right match team, round, date and points of a round as string */
		public String getMatchData(int key);

		/** @return details of a match (e. g. goal performances) */
		public String getMatchDetails();

		/** @return the emblem (identified by <code>key</code>) as a (scaled) icon or <code>null</code> if no emblem for the key is available */
		public Icon getEmblem(int key);

		/** @return <code>true</code> if may be edited; otherwise <code>false</code> */
		public boolean isEditable();

		public void setMatchDetails(String details);

	}

	/**
	 * These keys are passed to getMatchData. rebuild queries every index from 0 to KEY_COUNT - 1,
	 * so the keys must stay contiguous from 0 and KEY_COUNT must equal their number. KEY_TEAM_A
	 * and KEY_TEAM_B also serve as getEmblem keys.
	 */
	public static final int KEY_DATE = 0;
	public static final int KEY_ROUND = 1;
	public static final int KEY_TEAM_A = 2;
	public static final int KEY_TEAM_B = 3;
	public static final int KEY_RESULT = 4;
	public static final int KEY_POINTS = 5;
	private static final int KEY_COUNT = 6;


	public MatchDetailComponent(final Viewer matchDetailViewer) {
		this.matchDetailViewer = matchDetailViewer;
		this.initializeContent();
	}


	public void setMatchDetailViewer(final Viewer matchDetailViewer) {
		this.matchDetailViewer = matchDetailViewer;
		this.rebuild();
	}


	public Viewer getMatchDetailViewer() {
		return matchDetailViewer;
	}


	private void initializeContent() {
		final JPanel header = new JPanel();
		header.setLayout(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		final JPanel headerCenter = new JPanel();
		headerCenter.setLayout(new BoxLayout(headerCenter, BoxLayout.Y_AXIS));

		// The three rows hold date and round, the two teams, and the result with points.
		this.headerRows = new JLabel[3];
		for (int i = 0; i < this.headerRows.length; i++) {
			this.headerRows[i] = new JLabel();
			this.headerRows[i].setAlignmentX(Component.CENTER_ALIGNMENT);
			headerCenter.add(this.headerRows[i]);
		}

		// These are placeholder Emblem icons whose inner icon rebuild swaps. rebuild casts getIcon
		// back to Icons.Emblem, so these labels must keep Emblem icons.
		this.emblems = new JLabel[]{new JLabel(new Icons.Emblem()), new JLabel(new Icons.Emblem())};

		header.add(this.emblems[0], BorderLayout.WEST);
		header.add(this.emblems[1], BorderLayout.EAST);
		header.add(headerCenter, BorderLayout.CENTER);

		this.detailArea = new JTextArea(10, 30);
		// The text area uses the header label's font so that the details match the header text.
		this.detailArea.setFont(this.headerRows[0].getFont());
		this.detailArea.setWrapStyleWord(true);
		this.detailArea.setLineWrap(true);

		this.buttonPanel = new ConfirmationButtonPanel();
		// The flags are OR-ed together. OK carries both the action and the close flag, while Apply
		// and Close each carry only one.
		this.buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER | ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.OK_BUTTON);
		this.buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).setText(ConfirmationButtonPanel.APPLY_BUTTON);
		this.buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
		// Widths are equalized only after all three buttons exist, so each one gets the same
		// width.
		Buttons.equalizeWidths(this.buttonPanel.getButtons());
		this.buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));

		this.setLayout(new BorderLayout());
		this.add(header, BorderLayout.NORTH);
		// The horizontal scrollbar is turned off because line wrapping already keeps the text
		// within the width.
		this.add(new JScrollPane(this.detailArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		this.add(this.buttonPanel, BorderLayout.SOUTH);
	}


	// Implementation of RebuildableComponent

	public void rebuild() {
		final String[] matchData = new String[KEY_COUNT];
		for (int i = 0; i < matchData.length; i++) {
			matchData[i] = this.matchDetailViewer.getMatchData(i);
		}

		// The date is shown only when date plus round is non-empty, and a comma follows only when
		// the date is non-empty. For example, date "12.03." and round "5" give "12.03., 5", while
		// an empty date with round "5" gives "5".
		this.headerRows[0].setText((Strings.isEmpty(matchData[KEY_DATE] + matchData[KEY_ROUND]) ? "" : matchData[KEY_DATE]) + (Strings.isEmpty(matchData[KEY_DATE]) ? "" : ", ") + matchData[KEY_ROUND]);
		this.headerRows[1].setText(matchData[KEY_TEAM_A] + " - " + matchData[KEY_TEAM_B]);

		// The result row stays blank when there is no result, so points appear only together with
		// a result, as in "2:1, <points label>: 3".
		if (Strings.isEmpty(matchData[KEY_RESULT])) {
			this.headerRows[2].setText("");
		} else {
			this.headerRows[2].setText(matchData[KEY_RESULT] + ", "+ StringConstants.get("points") + ": " + matchData[KEY_POINTS]);
		}

		// This sums the preferred heights of the three rows after their text is set. Both emblems
		// become squares of that size, so three rows of 16 pixels give 48x48 emblems that match
		// the header height.
		int pref = 0;
		for (JLabel headerRow : this.headerRows) {
			pref += headerRow.getPreferredSize().height;
		}
		final Dimension prefSize = new Dimension(pref, pref);
		this.emblems[0].setPreferredSize(prefSize);
		this.emblems[1].setPreferredSize(prefSize);

		((Icons.Emblem) this.emblems[0].getIcon()).setIcon(this.matchDetailViewer.getEmblem(KEY_TEAM_A));
		((Icons.Emblem) this.emblems[1].getIcon()).setIcon(this.matchDetailViewer.getEmblem(KEY_TEAM_B));

		this.detailArea.setText(this.matchDetailViewer.getMatchDetails());
		this.detailArea.setEditable(this.matchDetailViewer.isEditable());
		
		// The buttons that the panel returns for the action flag are shown only while the viewer
		// is editable, so a read-only match cannot be applied.
		final Iterable<JButton> applyButtons = this.buttonPanel.getButtons(ConfirmationButtonPanel.ACTION_CHARACTER);
		for (JButton button : applyButtons) {
			button.setVisible(this.matchDetailViewer.isEditable());
		}

		// The labels and icons have just changed, so the panel is repainted.
		this.repaint();
	}


	public JComponent getContentPane() {
		return this;
	}


	public void setMessenger(final Messenger messenger) {
		this.messenger = messenger;
	}


	public Messenger getMessenger() {
		return this.messenger;
	}


	/**
	 * This returns the live text area, so callers can read or change its content directly.
	 */
	public JTextArea getDetailArea() {
		return this.detailArea;
	}

	/**
	 * This default messenger is used until setMessenger replaces it.
	 */
	private Messenger messenger = DefaultMessenger.getInstance();

	private JLabel[] headerRows;
	private JLabel[] emblems;
	private JTextArea detailArea;
	private ConfirmationButtonPanel buttonPanel;

	private Viewer matchDetailViewer;

	
	/** 
	 * Button action listener for applying or closing data set.
	 */
	private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {
		
		protected ConfirmationButtonActionListener(final RebuildableComponent owner) {
			super(owner);
		}

		/**
		 * This reads the outer fields at the time of the call, so a viewer swapped in by
		 * setMatchDetailViewer receives the current text of the area.
		 */
		protected void performAction(JButton button) throws Exception {
			matchDetailViewer.setMatchDetails(detailArea.getText());
		}
		
	}	// End class ConfirmationButtonActionListener
}
