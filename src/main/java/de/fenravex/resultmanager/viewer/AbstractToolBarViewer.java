/*
 * Decides which toolbar actions are enabled and carries them out, working from the viewer's
 * current hierarchy selection. An action that has levels is checked against the selection's
 * ancestor at the chosen level. An action without levels is checked by its name: against the
 * registered component viewers, the championship's undo state, or the content of the context.
 * performAction handles save, undo, redo, mark and unmark itself. Any other action goes to a
 * registered toolbar Expander, if there is one.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.BrowserComponent;
import de.fenravex.resultmanager.component.ContestComponent;
import de.fenravex.resultmanager.component.HelpComponent;
import de.fenravex.resultmanager.component.SeasonComponent;
import de.fenravex.resultmanager.component.ToolBar;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.procs.UndoManager;
import de.fenravex.util.Logger;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractToolBarViewer extends AbstractViewer implements ToolBar.Viewer {


	/**
	 * Levels offered for every level-bearing action except "separate": context, season and
	 * contest.
	 */
	private final static List<Integer> defaultLevels = Arrays.asList(
			Hierarchy.Position.context.level(), 
			Hierarchy.Position.season.level(), 
			Hierarchy.Position.contest.level());
	/**
	 * "separate" cannot be applied at context level, so its list leaves that level out.
	 */
	private final static List<Integer> separateLevels = Arrays.asList(
			Hierarchy.Position.season.level(), 
			Hierarchy.Position.contest.level());

	public static interface Expander extends de.fenravex.resultmanager.viewer.Expander {

		/**
		 * Receives each action that performAction does not handle itself, together with the
		 * toolbar level the user picked.
		 */
		void expandAction(ToolBar.ActionPath path, int level) throws Exception;
	}


	protected AbstractToolBarViewer() {
	}

	protected AbstractToolBarViewer(AbstractViewer viewer) {
		super(viewer);
	}

	public boolean isActive(ToolBar.ActionPath actionPath, int level) {
		if (!actionPath.hasLevels())
			return isActive(actionPath);
		Hierarchy.Position pos = Hierarchy.Position.forLevel(level);
		// The lookup is lenient, so it may return Hierarchy.NONE instead of throwing; the check
		// below rejects that case before the hierarchy is used.
		Hierarchy hierarchy = get(get(), pos, false);
		if (level == getLevelNone() || !has(pos))
			return false;
		else if ("save".equals(actionPath.getName()))
			return hierarchy.isModified();
		else if ("delete".equals(actionPath.getName()))
			return hierarchy.hasPersistenceAccess();
		else
			return true;

	}
	
	private boolean isActive(ToolBar.ActionPath actionPath) {
		String name = actionPath.getName();
		// Each create action is enabled only when this viewer supplies the matching component
		// viewer.
		if ("createNewContext".equals(name)) 
			return containsComponentViewer(BrowserComponent.Viewer.class);
		else if ("createNewSeason".equals(name)) 
			return containsComponentViewer(SeasonComponent.Viewer.class);
		else if ("createNewContest".equals(name)) 
			return containsComponentViewer(ContestComponent.Viewer.class);
		else if ("saveAs".equals(name)) 
			return get().getPosition() != Hierarchy.Position.none;
		else if ("printPreview".equals(name)) 
			return has(Hierarchy.Position.contest);
		else if ("undo".equals(name)) 
			return has(Hierarchy.Position.contest) 
				&& UndoManager.getInstance(getChampionship()).isUndoable() && !getChampionship().isClosed();
		else if ("redo".equals(name)) 
			return has(Hierarchy.Position.contest) 
				&& UndoManager.getInstance(getChampionship()).isRedoable() && !getChampionship().isClosed();
		else if ("markManager".equals(name) || "teams".equals(name)) 
			return has(Hierarchy.Position.context) && !getContext().getTeams().isEmpty();
		else if ("contest".equals(actionPath.getPath().get(0))) {
			// Any action whose path starts with "contest" needs a selected contest; addCompetition
			// also needs the championship to be open.
			if (!has(Hierarchy.Position.contest))
				return false;
			else if ("addCompetition".equals(name))
				return !getChampionship().isClosed();
			return true;
		} else if ("hallOfFame".equals(name) || "contestHistoric".equals(name))
			return has(Hierarchy.Position.context) 
				&& !getContext().getMembersContent().isEmpty();
		else if ("helptopics".equals(name))
			try {
				// Any Throwable from the help check, not only exceptions, counts as help being
				// unavailable.
				return HelpComponent.isHelpSetInitialized();
			} catch (Throwable ex) {
				return false;
			}
		else
			return true;
	}
	
	

	public void performAction(ToolBar.ActionPath actionPath, int level) throws Exception {
		Logger.getInstance().info(this, "Perform Action for " + actionPath.getPath() + ", level " + level);
		String name = actionPath.getName();
		Hierarchy.Position pos = Hierarchy.Position.forLevel(level);
		Hierarchy hierarchy = get(get(), pos, false);
		// A "save" without persistence access is not stopped here; it falls through the remaining
		// branches and can reach the expander.
		if ("save".equals(name) && hierarchy.hasPersistenceAccess())
			hierarchy.save();
		else if ("undo".equals(name))
			UndoManager.getInstance(getChampionship()).undo();
		else if ("redo".equals(name))
			UndoManager.getInstance(getChampionship()).redo();
		else if ("markAll".equals(name))
			hierarchy.mark();
		else if ("unmarkAll".equals(name))
			hierarchy.unmark();
		else if (this.containsExpander(Expander.class))
			getExpander(Expander.class).expandAction(actionPath, level);
	}

	/**
	 * The level of Position.none stands for "no level"; isActive rejects it.
	 */
	public int getLevelNone() {
		return Hierarchy.Position.none.level();
	}

	public List<Integer> getLevels(ToolBar.ActionPath actionPath) {
		if ("separate".equals(actionPath.getName()))
			return separateLevels;
		else
			return defaultLevels; 
	}

	/**
	 * Turns a toolbar level into the name of the selected ancestor at that position.
	 */
	public String getName(int level) {
		return getName(Hierarchy.Position.forLevel(level));
	}

}
