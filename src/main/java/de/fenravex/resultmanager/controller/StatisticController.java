/*
 * Controls a statistics window whose center is a historic statistic, a chart or a hall of fame.
 * The type is chosen from the component viewers that the viewer carries. Additions, removals and
 * modifications keep the superclass's reaction and, when it is a rebuild, also mark the statistic
 * for recalculation. Print preview hands the pageable to the viewer before opening a preview
 * window.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.AbstractStatisticComponent;
import de.fenravex.resultmanager.component.ChartComponent;
import de.fenravex.resultmanager.component.HallOfFameComponent;
import de.fenravex.resultmanager.component.HistoricComponent;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.viewer.AbstractStatisticViewer;

import java.awt.Dimension;
import java.awt.print.Pageable;

/**
 *	Steuerung verschiedener Statistikansichten, und zwar nicht
 *	nur einer historischen Statistik, sondern auch eines Charts oder einer Hall of Fame.
 *
 */
public class StatisticController<T extends AbstractStatisticComponent> extends AbstractController<T>
	implements AbstractStatisticViewer.Expander {

	/**
	 * Erzeugt einen StatisticController.
	 * 
	 * @param viewer AbstractStatisticViewer
	 */
	public StatisticController(AbstractStatisticViewer viewer) {
		super(viewer, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T createCenterComponent() {
		T component;
		
		// The checks run in a fixed order, so a viewer carrying several component viewers gets the
		// historic statistic first, then the chart.
		if (viewer.containsComponentViewer(HistoricComponent.Viewer.class)) {
			component = (T) new HistoricComponent(
				viewer.getComponentViewer(HistoricComponent.Viewer.class));
			
		} else if (viewer.containsComponentViewer(ChartComponent.Viewer.class)) {
			component = (T) new ChartComponent(
				viewer.getComponentViewer(ChartComponent.Viewer.class));

		} else if (viewer.containsComponentViewer(HallOfFameComponent.Viewer.class)) {
			component = (T) new HallOfFameComponent(
					viewer.getComponentViewer(HallOfFameComponent.Viewer.class));

		} else {
			// A viewer with none of the three component viewers cannot be shown here.
			throw new IllegalStateException("Cannot create component for " + viewer);
		}
		
		return component;
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// The size is fixed at 1200 by 800 regardless of the superclass's value.
		dim.width = 1200;
		dim.height = 800;
		return dim;
	}
	
	@Override
	protected Reaction hierarchyAdded(Hierarchy added, Hierarchy context) {
		// The superclass's reaction is returned unchanged; only the recalc flag is added.
		Reaction action = super.hierarchyAdded(added, context);
		handleRecalc(action);
		return action;
	}
	
	@Override
	protected Reaction hierarchyRemoved(Hierarchy removed, Hierarchy context) {
		Reaction action = super.hierarchyRemoved(removed, context);
		handleRecalc(action);
		return action;
	}

	@Override
	protected Reaction hierarchyModified(Hierarchy modified, Hierarchy context) {
		Reaction action = super.hierarchyModified(modified, context);
		handleRecalc(action);
		return action;
	}

	/** Markiert die Statistik zur Neuberechnung, wenn neu aufgebaut wird */
	private void handleRecalc(Reaction action) {
		// Only a rebuild marks the statistic; Reaction.none leaves the current results untouched.
		if (action == Reaction.rebuild) {
			getCenterComponent().setRecalc();
		}
	}

	@Override
	public void printPreview(Pageable pageable) {
		((AbstractStatisticViewer) viewer).setPageable(pageable);
		new PrintPreviewController(viewer, this).setAndShow();
	}

}
