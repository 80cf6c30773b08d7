/*
 * Opens a dialog to view or create a match, sized from its content, and decides whether it
 * rebuilds when hierarchies are modified or saved.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.MatchDetailComponent;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.viewer.AbstractViewer;

import java.awt.Dimension;

/**
 * Controlls viewing or creating of matches.
 */
public class MatchDetailController extends AbstractController<MatchDetailComponent> {

	/**
	 * Constructs MatchDetailController.
	 * @param viewer application model.
	 */
	public MatchDetailController(AbstractViewer viewer) {
		super(viewer, false);
	}
	
	@Override
	protected MatchDetailComponent createCenterComponent() {
		return new MatchDetailComponent(viewer.getComponentViewer(MatchDetailComponent.Viewer.class));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		Dimension pref = getContentPane().getPreferredSize();
		// Width is 1.6 times and height 1.2 times the content's preferred size, with fractions
		// dropped, so 300 by 200 gives 480 by 240.
		dim.width = (int) (1.6 * pref.width);
		dim.height = (int) (1.2 * pref.height);
		return dim;
	}
	
	@Override
	protected Reaction hierarchyModified(Hierarchy hierarchy, Hierarchy parent) {
		// Rebuilds only when the modified hierarchy is the very championship or match object of
		// the viewer, compared by identity; any other change is ignored.
		if (hierarchy == viewer.getChampionship() || hierarchy == viewer.getMatch()) {
			return Reaction.rebuild;
		}
		return Reaction.none;
	}

	@Override
	protected Reaction hierarchySaved(Hierarchy hierarchy, Hierarchy parent) {
		// A saved team triggers a rebuild when isDescendant(parent, viewer.get()) holds; every
		// other case is left to the superclass.
		if (hierarchy.getPosition() == Hierarchy.Position.team && isDescendant(parent, viewer.get())) {
			return Reaction.rebuild;
		}
		return super.hierarchySaved(hierarchy, parent);
	}
}
