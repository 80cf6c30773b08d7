/*
 * Shows the whole persistent store of season contexts as a tree, with filters deciding which
 * children the HierarchyBrowser shows. The inner TreeViewer holds four editable filters (history,
 * season, championship, team) and one fixed open/closed filter. Each filter has a matching
 * value/pattern entry in a parallel vector. accept applies these entries to every parent/member
 * pair. createComponentViewers builds the tree viewer, resets the selection to the store root, and
 * adds a contest viewer limited by the selection and the filters, plus a standings viewer.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.BrowserComponent;
import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.TreeComponent;
import de.fenravex.resultmanager.elements.AccessibleContainer;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.tree.TreeNode;

public class BrowserViewer extends SeasonViewer {

	/**
	 * Title shown for this viewer, taken from the string constants.
	 */
	public final static String TITLE = StringConstants.get("title");

	private class TreeViewer extends AbstractTreeViewer implements BrowserComponent.Viewer, HierarchyBrowser.Filter {

		private List<BrowserComponent.Filter> filters;
		/**
		 * Parallel to filters: slot i holds the text and the compiled pattern for filter i, and a
		 * null pattern means no restriction.
		 */
		private Vector<Map.Entry<String, Pattern>> filterValues;
		private HierarchyBrowser browser = HierarchyBrowser.getInstance();

		{
			filters = new PoolList<BrowserComponent.Filter>();
			String[] filterHeads = new String[] { StringConstants.get("history"), StringConstants.get("season"),
					StringConstants.get("championship"), StringConstants.get("team") };
			for (final String label: filterHeads) {
				// Each anonymous filter keeps its own index and so reads and writes only its own
				// slot in filterValues; that vector is created further down, before any filter
				// method can be called.
				final int index = filters.size();
				filters.add(new BrowserComponent.Filter() {

					public String getLabel() {
						return label;
					}

					public boolean isEditable() {
						return true;
					}

					public void setValue(String value, Pattern pattern) {
						filterValues.set(index, new PoolMap.Entry<String, Pattern>(value, pattern));
					}

					public String getValue() {
						return filterValues.get(index).getKey();
					}

					public Collection<String> getSelectables() {
						try {
							// Only the history filter (index 0) offers choices, namely the
							// season-context names; the other filters return null, which also
							// happens when the store fails.
							return index == 0 ? DatabaseProcessor.getInstance().get(SeasonContext.class).getMembers()
									: null;
						} catch (Exception ex) {
							Logger.getInstance().warn(this, "Cannot get season contextes", ex);
							return null;
						}
					}
				});
			}
			filters.add(new BrowserComponent.Filter() {

				public String getLabel() {
					return "";
				}

				public boolean isEditable() {
					return false;
				}

				public void setValue(String value, Pattern pattern) {
					// The open/closed filter always uses the last slot.
					filterValues.set(filterValues.size() - 1, new PoolMap.Entry<String, Pattern>(value, pattern));
				}

				public String getValue() {
					return filterValues.lastElement().getKey();
				}

				public Collection<String> getSelectables() {
					return Arrays.asList(new String[] { StringConstants.get("filter_closed_championships"),
							StringConstants.get("filter_open_championships") });
				}
			});
			// One empty entry per filter, five in all, so every filter starts with no restriction.
			filterValues = new Vector<Map.Entry<String, Pattern>>();
			for (int i = 0; i < filters.size(); i++)
				filterValues.add(new PoolMap.Entry<String, Pattern>("", null));
		}

		private TreeViewer() {
			super(BrowserViewer.this);
		}

		protected HierarchyBrowser getBrowser() {
			return browser;
		}

		public String getDisplay(TreeNode node) {
			Hierarchy h = ((HierarchyBrowser.TreeNode) node).getHierarchy();
			if (isErroneous(node))
				return StringConstants.get("error");
			else if (h.getAbove() == Hierarchy.NONE)
				return StringConstants.get("browser_root");
			else
				return h.getName() + (h.isModified() ? "*" : " ");
		}

		public List<BrowserComponent.Filter> getFilter() {
			return filters;
		}

		public void filter() {
			// Registers this viewer as the browser's filter, and the browser then calls accept for
			// each child.
			browser.setFilter(this);
		}

		public boolean accept(Hierarchy parent, String member) {
			// The child's position level minus context's level picks the slot. Indices 0 to 2 are
			// the level filters; size-2 (3) is the team filter and the last slot (4) is
			// open/closed. For example, a child one level below context uses slot 1, the season
			// filter.
			int filterIndex = parent.getPosition().below().level() - Hierarchy.Position.context.level();
			if (filterIndex >= 0 && filterIndex < filterValues.size() - 2) {
				Pattern pattern = filterValues.get(filterIndex).getValue();
				if (pattern != null && !pattern.matcher(member).matches())
					return false;
			}

			Pattern teamPattern = filterValues.get(filterValues.size() - 2).getValue();
			// A team pattern that matches the empty string, such as an empty filter, is treated as
			// no team restriction.
			if (teamPattern != null && !teamPattern.matcher("").matches()) {
				Collection<String> teams = null;
				// Under a context the member is a season, and its teams come from its content;
				// under a season the teams are those of the named championship. If teams stays
				// null, including after a logged IOException, no team check is made.
				if (parent.getPosition() == Hierarchy.Position.context)
					try {
						teams = ((Season) ((SeasonContext) parent).getMember(member)).getMembersContent();
					} catch (IOException ex) {
						Logger.getInstance().error(this, "Cannot get season " + member, ex);
					}
				else if (parent.getPosition() == Hierarchy.Position.season)
					teams = ((Season) parent).getMemberContent(member);
				if (teams != null) {
					boolean accept = false;
					for (String team: teams)
						if (teamPattern.matcher(team).matches()) {
							accept = true;
							break;
						}
					if (!accept)
						return false;
				}
			}

			Pattern pattern = filterValues.lastElement().getValue();
			// The open/closed filter applies only to championships listed under a season; a failed
			// load keeps the member visible.
			if (parent.getPosition() == Hierarchy.Position.season && pattern != null)
				try {
					if (((Season) parent).getMember(member).isClosed())
						return pattern.matcher(StringConstants.get("filter_closed_championships")).matches();
					else
						return pattern.matcher(StringConstants.get("filter_open_championships")).matches();
				} catch (IOException ex) {
					Logger.getInstance().error(this, "Cannot get member " + member + " of " + parent.getName(), ex);
					return true;
				}
			return true;
		}

	}

	public BrowserViewer() {
		super(null);
	}

	/**
	 * Assigned in createComponentViewers; setSelectedNode and reset need it to be set.
	 */
	private TreeViewer treeViewer;

	/* (non-Javadoc)
	 * @see de.fenravex.resultmanager.viewer.SeasonViewer#createComponentViewers()
	 */
	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		Collection<ComponentViewer> componentViewers = new Pool<ComponentViewer>();
		// treeViewer must be assigned before reset(), because reset uses it.
		componentViewers.add(treeViewer = new TreeViewer());
		reset();
		componentViewers.add(new SeasonViewer.MultiContestViewer() {

			/* (non-Javadoc)
			 * @see de.fenravex.resultmanager.viewer.SeasonViewer.MultiContestViewer#getSelectableContests()
			 */
			@Override
			public Collection<String> getSelectableContests() {
				// A selection above season offers no contests, and a selected contest offers only
				// itself. Any other selection lists its contests with those that accept rejects
				// removed, so the superclass list must allow removal.
				Hierarchy selected = treeViewer.getSelectedNode().getHierarchy();
				Hierarchy.Position selectedPos = selected.getPosition();
				if (selectedPos.isAbove(Hierarchy.Position.season))
					return Collections.emptySet();
				else if (selectedPos == Hierarchy.Position.contest)
					return Collections.singleton(selected.getName());
				else {
					Collection<String> names = super.getSelectableContests();
					for (Iterator<String> iter = names.iterator(); iter.hasNext();)
						if (!treeViewer.accept(selected, iter.next()))
							iter.remove();
					return names;
				}
			}
			
		});
		componentViewers.add(new ChampionshipViewer.StandingsViewer());
		return componentViewers;
	}

	public String getTitle() {
		return TITLE;
	}

	public int getCurrentLevel() {
		TreeComponent.Viewer viewer = getComponentViewer(TreeComponent.Viewer.class);
		// Reports the level of the selected tree node's position.
		return ((AbstractTreeViewer) viewer).getSelectedNode().getPosition().level();
	}
	
	@Override
	public boolean isSeasonEmpty() {
		// Without a selected season the season is reported empty, and the superclass is not asked.
		return has(Hierarchy.Position.season) ? super.isSeasonEmpty() : true;
	}

	public boolean isCleared() throws IOException {
		boolean modified = false;
		AccessibleContainer<SeasonContext> container = getContainer();
		// Once one context is found modified, the short-circuit stops the remaining contexts from
		// being loaded; a failing load throws IOException.
		for (String name: container.getMembers())
			modified = modified || container.getMember(name).isModified();
		return !modified;
	}

	public void setSelectedNode(Hierarchy selected) {
		// The tree works with nodes, so the browser first turns the hierarchy into its node.
		treeViewer.setSelectedNode(treeViewer.browser.getNode(selected));
	}

	public void reset() {
		// Clears the selection (the owner becomes NONE) before loading the store root; a storage
		// failure becomes an IllegalStateException.
		treeViewer.setSelectedNode(null);
		try {
			treeViewer.browser.setRoot(DatabaseProcessor.getInstance().get(SeasonContext.class));
		} catch (IOException ex) {
			throw new IllegalStateException("No root node available", ex);
		}
	}
}
