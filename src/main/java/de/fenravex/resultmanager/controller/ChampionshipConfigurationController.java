/*
 * Opens the dialog that edits a championship's configuration and places a
 * ChampionshipConfigurationComponent in its center. The window size is derived from the content.
 * As the viewer's expander, it opens separate builder dialogs on request, and each builder dialog
 * gets a new builder viewer made from this controller's viewer.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.ChampionshipConfigurationComponent;
import de.fenravex.resultmanager.viewer.ChampionshipConfigurationViewer;
import de.fenravex.resultmanager.viewer.DateFormatBuilderViewer;
import de.fenravex.resultmanager.viewer.MatchComparatorBuilderViewer;
import de.fenravex.resultmanager.viewer.TeamComparatorBuilderViewer;

import java.awt.Dimension;

/**
 * Controlls the configuration of a ChampionshipComponent.
 */
@SuppressWarnings("synthetic-access")
public class ChampionshipConfigurationController extends AbstractController<ChampionshipConfigurationComponent> implements ChampionshipConfigurationViewer.Expander {

	/**
	 * Constructs ChampionshipConfigurationController.
	 * @param viewer application model.
	 */
	public ChampionshipConfigurationController(ChampionshipConfigurationViewer viewer) {
		super(viewer, false);
	}
	
	/**
	 * Constructs ChampionshipConfigurationController.
	 * @param viewer application model.
	 * @param owner owner of this dialog.
	 */
	public ChampionshipConfigurationController(ChampionshipConfigurationViewer viewer, AbstractController owner) {
		super(viewer, owner, true, false);
	}
	
	@Override
	protected ChampionshipConfigurationComponent createCenterComponent() {
		return new ChampionshipConfigurationComponent(viewer.getComponentViewer(ChampionshipConfigurationComponent.Viewer.class));
	}

	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		Dimension pref = getContentPane().getPreferredSize();
		// The window scales the content pane's preferred size by 1.2 in width and 1.4 in height,
		// dropping fractions, so content of 500 by 300 gives a window of 600 by 420.
		dim.width = (int) (1.2 * pref.width);
		dim.height = (int) (1.4 * pref.height);
		return dim;
	}
	
	//Expander
	
	/** {@inheritDoc} */
	public void editBuilder(int key) {
		// Key 2 opens the team comparator builder, 3 the match comparator builder and 4 the date
		// format builder; any other key does nothing.
		switch (key) {
		case 2:
			new BuilderController(new TeamComparatorBuilderViewer(viewer)).setAndShow();
			break;
		case 3:
			new BuilderController(new MatchComparatorBuilderViewer(viewer)).setAndShow();
			break;
		case 4:
			new BuilderController(new DateFormatBuilderViewer(viewer)).setAndShow();
			break;
		}
	}
}
