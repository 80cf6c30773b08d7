/*
 * Connects the owning viewer's hierarchy to a tree component. Subclasses supply the
 * HierarchyBrowser that builds the nodes. Choosing a node writes its hierarchy into the owner, and
 * the selection is kept as a hierarchy rather than a node. getSelectedNode therefore asks the
 * browser for the matching node on each call. Double clicks go to the owner's tree Expander, if
 * one is registered.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.TreeComponent;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.util.Strings;

import javax.swing.tree.TreeNode;

public abstract class AbstractTreeViewer implements TreeComponent.Viewer {

	public static interface Expander extends de.fenravex.resultmanager.viewer.Expander {

		void onDoubleClick(TreeNode node);
	}

	protected AbstractViewer owner;

	/**
	 * Holds the last hierarchy taken from the owner; the node is looked up from it when needed.
	 */
	private Hierarchy selected = Hierarchy.NONE;

	protected AbstractTreeViewer(AbstractViewer owner) {
		this.owner = owner;
	}

	protected abstract HierarchyBrowser getBrowser();

	public HierarchyBrowser.TreeNode getRoot() {
		return getBrowser().getRoot();
	}

	public void setSelectedNode(TreeNode node) {

		// Compares by identity, so choosing the node that is already selected does nothing; a null
		// node clears the owner to Hierarchy.NONE.
		if (getSelectedNode() != node) {
			owner.set(node == null ? Hierarchy.NONE : ((HierarchyBrowser.TreeNode) node).getHierarchy());
			// Records what the owner now holds, rather than the node's own hierarchy.
			selected = owner.get();
		}
	}

	public HierarchyBrowser.TreeNode getSelectedNode() {
		return getBrowser().getNode(selected);
	}

	public int getLevel(TreeNode node) {
		Hierarchy h = node == null ? Hierarchy.NONE : ((HierarchyBrowser.TreeNode) node).getHierarchy();

		// Levels are counted from season: a season node gives 0, and a node whose position level
		// is one higher than season's gives 1.
		return h.getPosition().level() - Hierarchy.Position.season.level();
	}

	public boolean isDetailed(TreeNode node) {
		return !Strings.isEmpty(((HierarchyBrowser.TreeNode) node).getHierarchy().getDetails());
	}

	public boolean isEditable(TreeNode node) {
		Hierarchy h = ((HierarchyBrowser.TreeNode) node).getHierarchy();
		// Only championships that are still open can be edited; every other node type is
		// read-only.
		if (h instanceof Championship)
			return !((Championship) h).isClosed();
		else
			return false;
	}

	public boolean isErroneous(TreeNode node) {
		return node instanceof HierarchyBrowser.ErrorNode;
	}

	public void onDoubleClick(TreeNode node) {
		if (owner.containsExpander(AbstractTreeViewer.Expander.class))
			owner.getExpander(AbstractTreeViewer.Expander.class).onDoubleClick(node);
	}

}
