package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.ConfirmableStandingsComponent;
import de.fenravex.resultmanager.viewer.AbstractViewer;

import java.awt.Dimension;

/**
 * Steuerung eines Tabellenelements.
 * 
 *
 */
public class StandingsController extends AbstractController<ConfirmableStandingsComponent> {

	/**
	 * Erzeugt einen StandingsController.
	 *
	 * 
	 * @param viewer AbstractViewer
	 */
	public StandingsController(AbstractViewer viewer) {
		super(viewer, false);
	}
	
	/**
	 * Erzeugt einen StandingsController mit Angabe, ob der Switcher angezeigt wird.
	 *
	 * 
	 * @param viewer AbstractViewer
	 * @param showSwitcher boolean
	 */
	public StandingsController(AbstractViewer viewer, boolean showSwitcher) {
		super(viewer, false);
		// This runs after super(), because the centre component is only available once the
		// superclass constructor has run.
		getCenterComponent().setSwitcherVisible(showSwitcher);
	}

	/**
	 * Erzeugt einen StandingsController mit uebergeordnetem Controller.
	 * 
	 * @param viewer AbstractViewer
	 * @param owner AbstractController
	 */
	public StandingsController(AbstractViewer viewer, AbstractController owner) {
		super(viewer, owner, true, false);
	}
	
	/**
	 * Erzeugt einen StandingsController mit uebergeordnetem Controller
	 * und Angabe, ob der Switcher angezeigt wird.
	 * 
	 * @param viewer AbstractViewer
	 * @param owner AbstractController
	 * @param showSwitcher boolean
	 */
	public StandingsController(AbstractViewer viewer, AbstractController owner, boolean showSwitcher) {
		super(viewer, owner, true, false);
		getCenterComponent().setSwitcherVisible(showSwitcher);
	}

	@Override
	protected ConfirmableStandingsComponent createCenterComponent() {
		return new ConfirmableStandingsComponent(
			viewer.getComponentViewer(ConfirmableStandingsComponent.Viewer.class));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		// Width is fixed at 600. Height is 150 plus 14 per row, with rows limited by the team
		// count and by getRowCount(0), and the total capped at 600. For 18 teams and 20 rows per
		// page: 150 + 14*18 = 402. For 40 teams and 40 rows: 710, cut to 600.
		Dimension dim = super.getPreferredSize();
		// Feste Breite
		dim.width = 600;
		// Hoehe auf hoechstens 600 begrenzen
		dim.height = Math.min(
			600, 
			// Feste Hoehe plus 14 Pixel pro Zeile 
			150 + (14 * Math.min(
				viewer.getChampionship().getTeamCount(), // Anzahl der Mannschaften
				viewer.getChampionship().getLookConfig().getStandingsPager().getRowCount(0)) // Zeilen pro Seite laut Konfiguration
		));
		return dim;
	}
}
