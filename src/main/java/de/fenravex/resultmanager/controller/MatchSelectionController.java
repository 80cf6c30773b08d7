/*
 * Lets the user select matches, open the details of one of them, and split the selection into a
 * new championship through ChampionshipController.separateMatches.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.MatchSelectionComponent;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.viewer.AbstractViewer;
import de.fenravex.resultmanager.viewer.ChampionshipMatchDetailViewer;
import de.fenravex.resultmanager.viewer.MatchSelectionViewer;
import de.fenravex.util.PoolList;

import java.awt.Dimension;
import java.util.List;

/**
 * Controlls the selection of matches.
 */
public class MatchSelectionController extends AbstractController<MatchSelectionComponent> implements MatchSelectionViewer.Expander {

	/**
	 * Constructs MatchSelectionController.
	 * @param viewer application model.
	 */
	public MatchSelectionController(MatchSelectionViewer viewer) {
		super(viewer, false);
	}
	
	@Override
	protected MatchSelectionComponent createCenterComponent() {
		return new MatchSelectionComponent(viewer.getComponentViewer(MatchSelectionComponent.Viewer.class));
	}

	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		dim.width = 950;
		dim.height = 645;
		return dim;
	}
	
	//Expander
	
	/** {@inheritDoc} */
	public void showMatchDetails(int index) {
		AbstractViewer matchDetailViewer = new ChampionshipMatchDetailViewer(viewer);
		// index refers to the viewer's match list, and an index outside it makes List.get throw
		// IndexOutOfBoundsException.
		matchDetailViewer.set(((MatchSelectionViewer) viewer).getMatches().get(index));
		new MatchDetailController(matchDetailViewer).setAndShow();
	}

	/** {@inheritDoc} */
	public void separateMatches() {
		MatchSelectionViewer viewer = (MatchSelectionViewer) this.viewer;
		List<Match> matches = viewer.getMatches();
		// Works on copies, and each copy carries the round the viewer reports for its original.
		List<Match> copies = new PoolList<Match>(matches.size());
		for (Match match : matches) {
			Match copy = match.copy();
			copy.setProperty("round", viewer.getRound(match));
			// Only the first copy is added to a freshly configured championship. separateMatches
			// reads its settings from the first match's contest, so the new championship gets the
			// viewer's configuration, updated from the original championship when there is one.
			if (copies.isEmpty()) {
				if (match.getContest() instanceof Championship) {
					viewer.getConfig().accept((Championship) match.getContest());
				}				
				Championship championship = new Championship();
				championship.accept(viewer.getConfig());
				// The list keeps whatever addMatch returns in place of the plain copy.
				copy = championship.addMatch(copy);
			}
			copies.add(copy);
		}
		// An empty selection still opens an empty championship dialog.
		ChampionshipController.separateMatches(this, copies);
	}
}
