package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.ScanDatabaseComponent;
import de.fenravex.resultmanager.viewer.ScanDatabaseViewer;

import java.awt.Dimension;

/**
 * Controlls the scan to search for incorrect ChampionshipModell objects in DataSource.
 */
public class ScanDatabaseController extends AbstractController<ScanDatabaseComponent> implements ScanDatabaseViewer.Expander {

	/**
	 * Constructs ScanDatabaseController.
	 * @param viewer application viewer.
	 * @param owner owner of this dialog.
	 */
	public ScanDatabaseController(ScanDatabaseViewer viewer, AbstractController owner) {
		super(viewer, owner, true, false);
	}

	@Override
	protected ScanDatabaseComponent createCenterComponent() {
		return new ScanDatabaseComponent(viewer.getComponentViewer(ScanDatabaseComponent.Viewer.class));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// Fixed at 860x440, whatever the content's preferred size.
		dim.width = 860;
		dim.height = 440;
		return dim;
	}

	//Expander
	
	/** {@inheritDoc} */
	public void scannedDatabase() {
		// Resets the dialog once a database scan reports it has finished.
		reset();
	}

	/** {@inheritDoc} */
	@Override
	protected void performReset() {}
}
