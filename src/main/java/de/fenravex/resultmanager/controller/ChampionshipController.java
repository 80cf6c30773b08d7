/*
 * Shows a championship in a window with a toolbar, combining a contest view and a standings view,
 * and answers the viewer's requests to open match details or team management. The static
 * separateMatches builds a new championship named from the "selection" string and copies settings
 * from the contest of the first given match. It then opens that championship in its own controller
 * and fills it through AddMatchesAction, either later through ActionListener.invokeLater or at
 * once. AddMatchesAction adds each match with periodic status text and, when a season context is
 * known, offers to merge each team with an alias that the championship also contains.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.ChampionshipComponent;
import de.fenravex.resultmanager.component.ContestComponent;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.TeamsComponent;
import de.fenravex.resultmanager.component.ToolBar;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.resultmanager.procs.UndoManager;
import de.fenravex.resultmanager.viewer.AbstractStandingsViewer;
import de.fenravex.resultmanager.viewer.ChampionshipMatchDetailViewer;
import de.fenravex.resultmanager.viewer.ChampionshipViewer;
import de.fenravex.resultmanager.viewer.TeamsViewer;
import de.fenravex.swing.ActionListener;
import de.fenravex.swing.Messenger;
import de.fenravex.util.Logger;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * Controlls the viewing or the creation of Championships.
 */
@SuppressWarnings("synthetic-access")
public class ChampionshipController extends AbstractToolBarController<ChampionshipComponent> implements ChampionshipViewer.Expander, AbstractStandingsViewer.Expander {

	/**
	 * Action to add matches to the model. 
	 * Add matches in an own thread to show a status on related statusbar.
	 */
	private static class AddMatchesAction implements Runnable {
		/**
		 * Controller whose viewer holds the target championship and whose toolbar shows progress.
		 */
		private ChampionshipController controller;
		private Collection<Match> matches;
		/**
		 * Set by separateMatches after construction, and only when the parent viewer has a context
		 * position; while it is null the alias check is skipped.
		 */
		private SeasonContext context;
		
		/**
		 * Creates AddMatchesAction.
		 * @param controller calling controller.
		 * @param matches new matches.
		 */
		private AddMatchesAction(ChampionshipController controller, Collection<Match> matches) {
			this.controller = controller;
			this.matches = matches;
		}
		
		/** {@inheritDoc} */
		public void run() {
			Championship championship = controller.viewer.getChampionship();
			ToolBar toolBar = controller.getToolBar();
			int i = 0;
			// Status text is refreshed on every 31st match, so 100 matches report progress after
			// 31, 62 and 93.
			int breaking = 31;
			Thread currentThread = Thread.currentThread();
			for (Match match : matches) {
				// The interrupted flag is checked before each match, so an interrupt stops further
				// adding and keeps the matches already added; the alias check below still runs.
				synchronized(currentThread) {
					if (currentThread.isInterrupted()) {
						break;
					}
				}
				championship.addMatch(match);
				if (++i % breaking == 0) {
					toolBar.getStatusBar().setText(StringConstants.get("added_matches", new String[] { String.valueOf(i), String.valueOf(matches.size())}));
				}				
			}
			if (this.context != null) {
				for (String team : championship.getTeams()) {
					try {
						toolBar.getStatusBar().setText(StringConstants.get("check_team_alias", team));
						// Each alias the context lists for the team is only considered if the
						// championship also contains it.
						for (String alias : context.getTeam(team).getAliases()) {
							if (championship.containsTeam(alias)) {
								int teamGames = championship.getGames(team, Standings.State.allResult);
								int aliasGames = championship.getGames(alias, Standings.State.allResult);
								// The team with fewer games is proposed for renaming, and a tie is
								// broken by name order. For example, a team with 10 games and an
								// alias with 12 leads to the question; with 12 games each, only
								// the pass where the team sorts before the alias asks.
								if (teamGames < aliasGames || (teamGames == aliasGames && team.compareTo(alias) < 0)) {
									if (controller.processQuestionMessage(StringConstants.get("replace_alias", new String[] {team, alias}), Messenger.INFORMATION_MESSAGE)) {
										championship.renameTeam(team, alias);
										// After one confirmed rename, the remaining aliases of
										// this team are not checked.
										break;
									}
								}
							}
						}
					} catch (IOException ex) {
						Logger.getInstance().error(this, "Cannot get team " + team + " from context " + context.getName(), ex);
					}
				}
			}
			// Clears the status bar at the end, also after an interrupt.
			toolBar.getStatusBar().setText("");
		}		
	}
	
	/**
	 * Constructs ChampionshipController by a loaded viewer (model).
	 * @param viewer application model.
	 */
	public ChampionshipController(ChampionshipViewer viewer) {
		super(viewer);
		initializeContent();
	}
	
	@Override
	protected ChampionshipComponent createCenterComponent() {
		return new ChampionshipComponent(viewer.getComponentViewer(ContestComponent.Viewer.class), viewer.getComponentViewer(StandingsComponent.Viewer.class));
	}
	
	/**
	 * Initializes contents of this dialog.
	 */
	protected void initializeContent() {
		ChampionshipComponent championshipComponent = getCenterComponent();
		
	    //Add switch mode button Panel
		JPanel navigationPanelComponent = new JPanel();
		// The navigation panel is wrapped in a plain JPanel before it goes on the toolbar. Default
		// focus then goes to its second child, so the panel needs at least two components.
		JPanel navigationPanel = championshipComponent.getNavigationPanel();
		navigationPanelComponent.add(navigationPanel);
		getToolBar().add(navigationPanelComponent);
		
		//set default focus
		setDefaultFocusComponent(navigationPanel.getComponent(1));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// A fixed size of 860 by 645 replaces the width and height the superclass computed.
		dim.width = 860;
		dim.height = 645;
		return dim;
	}
	
	//Expander
	
	/** {@inheritDoc} */
	public void showMatchDetails() {
		new MatchDetailController(new ChampionshipMatchDetailViewer(viewer)).setAndShow();
	}

	/** {@inheritDoc} */
    public void teamSelected(String team) { 
		// Opens team management with the given team preselected and the championship's hierarchy
		// root as the selected node, set before the dialog is shown.
		TeamsController controller = new TeamsController(new TeamsViewer(viewer));
    	TeamsComponent component = controller.getCenterComponent();
    	component.setSelectedTeam(team);
    	component.setSelectedNode(HierarchyBrowser.getInstance(viewer.getChampionship()).getRoot());
    	controller.setAndShow();
	}
    
    /**
     * Separates a specified Set of Matches.
     * This method creates a new Championship containg all Matches if a Collection of matches is passed from the given controller.
     * @param parent parent Controller.
     * @param matches Matches to separate.
     */
	protected static synchronized void separateMatches(AbstractController parent, Collection<Match> matches) {
		// The method is synchronized on the class, so concurrent separations run one after
		// another.
		Championship championship = createChampionship(StringConstants.get("selection"));
		// Only the first match's contest is consulted. With an empty collection the new
		// championship keeps its defaults and an empty dialog opens.
		if (!matches.isEmpty()) {
			Match match = matches.iterator().next();
			if (match.getContest() instanceof Championship) {
				championship.accept((Championship) match.getContest(), false);
			}
		}
		ChampionshipViewer championshipViewer = new ChampionshipViewer(parent.viewer);
		championshipViewer.set(championship);
		AddMatchesAction addMatchesAction = new AddMatchesAction(new ChampionshipController(championshipViewer), matches);
		if (parent.viewer.has(Hierarchy.Position.context)) {
			addMatchesAction.context = parent.viewer.getContext();
		}
		// The dialog is shown before the matches are added, so its status bar can report progress
		// while they arrive.
		addMatchesAction.controller.setAndShow();
		UndoManager.getInstance(championship).remove();
		// When invokeLater returns false, the action runs directly on the calling thread.
		if (!ActionListener.invokeLater(addMatchesAction)) {
			addMatchesAction.run();
		}
	}
}
