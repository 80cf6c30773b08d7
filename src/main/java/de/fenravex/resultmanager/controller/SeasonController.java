/*
 * Runs the window that shows several contests of one season side by side. The center component is
 * built from a season viewer and a standings viewer. A season combo box is wedged into the toolbar
 * just before its last entry, vertically centered with struts. Hierarchy events rebuild the view
 * when they touch the displayed season. The inner listener follows selection changes and renames
 * the current championship when the combo editor reports a different name.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.SeasonComponent;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.viewer.SeasonViewer;
import de.fenravex.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Steuerung des Fensters zur gleichzeitigen Ansicht mehrerer
 * Wettbewerbe einer Saison.
 *
 */
public class SeasonController extends ChampionshipController {

	/** Listener fuer die Auswahlliste */
	private ChampionshipItemListener listener;
	
	/**
	 * Erzeugt einen SeasonController.
	 * 
	 * @param viewer SeasonViewer
	 */
	public SeasonController(SeasonViewer viewer) {
		super(viewer);
	}

	@Override
	protected SeasonComponent createCenterComponent() {
		// Both component viewers come from the same viewer, so the season list and the standings
		// share one state source.
		return new SeasonComponent(
			viewer.getComponentViewer(SeasonComponent.Viewer.class),
			viewer.getComponentViewer(StandingsComponent.Viewer.class));
	}

	@Override
	protected void initializeContent() {
		
		// Eigentliche Inhalte
		super.initializeContent();
		// The cast matches the SeasonComponent that createCenterComponent returns here.
		SeasonComponent seasonComponent = (SeasonComponent) getCenterComponent();
		
		// 1. Auswahlliste Saison
		// ======================
		JComboBox seasonComboBox = seasonComponent.getSeasonComboBox();

		// 2. Ueber ein Panel zentrieren
		// =============================
		final JPanel seasonPanel = new JPanel();
		seasonPanel.setLayout(new BoxLayout(seasonPanel, BoxLayout.Y_AXIS));
		// Half the height gap goes above and half below, e.g. toolbar 31 and combo 20 give (31 -
		// 20) / 2 = 5 pixels each, with the odd pixel lost to integer division.
		int strut = (getToolBar().getPreferredSize().height -
			 		seasonComboBox.getPreferredSize().height) / 2;
		seasonPanel.add(Box.createVerticalStrut(strut));
		seasonPanel.add(seasonComboBox);
		seasonPanel.add(Box.createVerticalStrut(strut));

		// 3. Listener
		// ===========
		listener = new ChampionshipItemListener();
		// Selection events switch the contest, while editor action events (typed text confirmed)
		// may rename it; one listener instance serves both.
		seasonComboBox.addItemListener(listener);
		seasonComboBox.getEditor().addActionListener(listener);

		// 4. Elemente ueber den Separator setzen
		// ======================================
		getToolBar().add(Box.createHorizontalStrut(10), getToolBar().getComponentCount() - 1);
		getToolBar().add(seasonPanel,                   getToolBar().getComponentCount() - 1);
	}

	@Override
	protected Reaction hierarchyRemoved(Hierarchy removed, Hierarchy parent) {
		// When the displayed element itself is removed and the parent is not above season level,
		// the view falls back to the parent.
		if (viewer.get() == removed && !parent.getPosition().isAbove(Hierarchy.Position.season)) {
			viewer.set(parent);
			return Reaction.rebuild;
		}
		// Any removal that isDescendant relates to the level above the displayed element forces a
		// rebuild as well.
		if (isDescendant(viewer.get().getAbove(), parent)) {
			return Reaction.rebuild;
		}
		return super.hierarchyRemoved(removed, parent);
	}

	@Override
	protected Reaction hierarchyAdded(Hierarchy added, Hierarchy parent) {
		// A new child directly under the shown season changes the list of contests.
		if (parent == viewer.getSeason()) {
			return Reaction.rebuild;
		}
		return super.hierarchyAdded(added, parent);
	}
	
	@Override
	protected Reaction hierarchySaved(Hierarchy hierarchy, Hierarchy parent) {
		// Saves only matter when a season is shown and the saved element belongs directly to it;
		// other saves are ignored without asking the superclass.
		if (viewer.has(Hierarchy.Position.season) && viewer.getSeason() == parent) {
			return Reaction.rebuild;
		}
		return Reaction.none;
	}

	/** Listener fuer die Veraenderung der Auswahlliste */
	private class ChampionshipItemListener implements ItemListener, ActionListener {
		
		/** So lange false, so wird nichts abgearbeitet */
		private boolean isActive = true;
		
		@Override
		public void itemStateChanged(ItemEvent evt) {
			// The flag is cleared while a rename is written back, so the events raised by
			// setSelectedContest are not handled twice.
			if (!isActive) return;
			
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				JComboBox comboBox = (JComboBox) evt.getItemSelectable();
				// An index of -1 means nothing is selected, e.g. while the list is being refilled.
				if (comboBox.getSelectedIndex() != -1) {
					SeasonComponent.Viewer multiContestViewer =
						viewer.getComponentViewer(SeasonComponent.Viewer.class);
					// The item's string form serves as the contest name.
					multiContestViewer.setSelectedContest(evt.getItem().toString());
				}
			}
			
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Kann sein, dass hier ein Namenswechsel erfolgen oder aber ein
			// Wechsel auf einen neuen Eintrag.  Nur im ersten Fall muss etwas
			// unternommen werden.
			if (!isActive) return;
			
			try {
				SeasonComponent.Viewer multiContestViewer = viewer.getComponentViewer(SeasonComponent.Viewer.class);
				String oldName = multiContestViewer.getSelectedContest();
				String newName = evt.getActionCommand();
				
				// Equal names mean a plain switch to an existing entry, which itemStateChanged
				// already handles; only a differing name is treated as a rename and saved.
				if (!oldName.equals(newName)) {
					// listener is the same object as this, so this switches off both handlers
					// during the update.
					listener.isActive = false;
					Championship championship = viewer.getChampionship();
					championship.setName(newName);
					championship.save();
					multiContestViewer.setSelectedContest(newName);
					listener.isActive = true;
				}
			
			} catch (Exception ex) {
				// Any failure, including a null old name, is logged and shown to the user, and the
				// view is rebuilt to drop the partial edit.
				Logger.getInstance().error(this, ex.getMessage(), ex);
				processMessage(ex.getMessage(), JOptionPane.ERROR_MESSAGE);
				rebuild();
			}
		}
	}
}
