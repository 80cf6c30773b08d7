/*
 * Controls the team list of a competition. The center combines team, tree and standings views from
 * one viewer. A double-click on a contest node opens a championship window, and the hall-of-fame
 * action opens a statistics window for the selected team and starts its calculation. Team-level
 * changes are handled here by comparing their parent with the viewer's context; other changes go
 * to the superclass.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.AbstractStatisticComponent;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.component.TeamsComponent;
import de.fenravex.resultmanager.component.TreeComponent;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.resultmanager.viewer.AbstractTreeViewer;
import de.fenravex.resultmanager.viewer.AbstractViewer;
import de.fenravex.resultmanager.viewer.ChampionshipViewer;
import de.fenravex.resultmanager.viewer.HallOfFameViewer;
import de.fenravex.resultmanager.viewer.TeamsViewer;

import java.awt.Dimension;

import javax.swing.tree.TreeNode;

/**
 * Steuerung einer Mannschaftsliste eines Wettbewerbs.
 *
 */
public class TeamsController extends AbstractController<TeamsComponent>
	implements TeamsViewer.Expander, AbstractTreeViewer.Expander {

	/**
	 * Erzeugt einen TeamsController.
	 *
	 * 
	 * @param viewer TeamsViewer
	 */
	public TeamsController(TeamsViewer viewer) {
		super(viewer, false);
	}
	
	/**
	 * Erzeugt einen TeamsController mit uebergeordnetem Controller.
	 *
	 * 
	 * @param viewer TeamsViewer
	 * @param owner AbstractController
	 */
	public TeamsController(TeamsViewer viewer, AbstractController owner) {
		// The owned variant passes false for the flag that StandingsController sets to true in its
		// owned constructors.
		super(viewer, owner, false, false);
	}

	@Override
	protected TeamsComponent createCenterComponent() {
		TeamsComponent.Viewer teamsViewer = viewer.getComponentViewer(TeamsComponent.Viewer.class);
		TreeComponent.Viewer treeViewer = viewer.getComponentViewer(TreeComponent.Viewer.class);
		StandingsComponent.Viewer standingsViewer = viewer.getComponentViewer(StandingsComponent.Viewer.class);
		
		// All three component viewers come from this controller's viewer.
		return new TeamsComponent(teamsViewer, treeViewer, standingsViewer);
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		Dimension pref = getContentPane().getPreferredSize();
		// The window is scaled from the content's preferred size, e.g. 300 by 400 gives (int)
		// 720.0 by (int) 480.0.
		dim.width = (int) (2.4 * pref.width);
		dim.height = (int) (1.2 * pref.height);
		return dim;
	}

	@Override
	public void onDoubleClick(TreeNode node) {
		// Tree nodes are expected to come from HierarchyBrowser; only contest nodes open a
		// championship window, built on this viewer.
		if (((HierarchyBrowser.TreeNode) node).getPosition() == Hierarchy.Position.contest) {
			new ChampionshipController(new ChampionshipViewer(viewer)).setAndShow();
		}
	}
	
	@Override
	public void enterHallOfFame() {
		// The selected display name is mapped back to the team's original name before the hall of
		// fame looks it up.
		String team = ((TeamsViewer) viewer).getOrigTeamName(getCenterComponent().getSelectedTeam());
		HallOfFameViewer hallOfFameViewer = new HallOfFameViewer(viewer);
		hallOfFameViewer.selectTeamView(team);
		StatisticController controller = new StatisticController<AbstractStatisticComponent>(hallOfFameViewer);
		// The window is shown first and the calculation is then started on its center component.
		controller.setAndShow();
		((AbstractStatisticComponent) controller.getCenterComponent()).calculate();
	}

	@Override
	protected Reaction hierarchyAdded(Hierarchy added, Hierarchy parent) {
		if (added.getPosition() == Hierarchy.Position.team) {
			// Team changes never reach the superclass: they rebuild only when their parent is this
			// viewer's context, otherwise they are ignored.
			return parent == viewer.getContext() ? Reaction.rebuild : Reaction.none;
		}
		return super.hierarchyAdded(added, parent);
	}

	@Override
	protected Reaction hierarchyRemoved(Hierarchy removed, Hierarchy parent) {
		if (removed.getPosition() == Hierarchy.Position.team) {
			return parent == viewer.getContext() ? Reaction.rebuild : Reaction.none;
		}
		return super.hierarchyRemoved(removed, parent);
	}

	@Override
	protected Reaction hierarchyModified(Hierarchy modified, Hierarchy parent) {
		if (modified.getPosition() == Hierarchy.Position.team) {
			return parent == viewer.getContext() ? Reaction.rebuild : Reaction.none;
		}
		return super.hierarchyModified(modified, parent);
	}
	
	@Override
	protected Reaction hierarchySaved(Hierarchy hierarchy, Hierarchy parent) {
		// A save anywhere under the same context resets the teams viewer before the rebuild.
		if (AbstractViewer.get(hierarchy, Hierarchy.Position.context, false) == viewer.getContext()) {
			((TeamsViewer) viewer).reset();
			return Reaction.rebuild;
		}
		return super.hierarchySaved(hierarchy, parent);
	}
}
