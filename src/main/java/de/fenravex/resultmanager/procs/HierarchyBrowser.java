package de.fenravex.resultmanager.procs;

import de.fenravex.resultmanager.comparators.NumberComparator;
import de.fenravex.resultmanager.elements.AbstractPersistableContainer;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.PersistenceAccess;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides access to the database for browsing in a Swing JTree. 
 */
public class HierarchyBrowser {

	// registers the listener that clears cached nodes on database changes
	static {
		NodeListener.init();
	}
	
	/**
	 * Filters the entries of specified hierarchy parent.
	 */
	public interface Filter {
		/**
		 * Returns true if the specified feature shall be displayed.
		 * @param parent the hierarchy
		 * @param feature the feature name
		 * @return true iff not filtered
		 */
		public boolean accept( Hierarchy parent, String feature );
	}
	
	/**
	 * Represents a node in the swing tree.
	 */
	public class TreeNode implements javax.swing.tree.TreeNode {
		private Hierarchy hierarchy;
		private List<String> children;
		
		private TreeNode( Hierarchy hierarchy, Filter filter ) {
			this.hierarchy = hierarchy;
		}
		
		/**
		 * Loaded once per node, using the browser's filter at that moment; a changed member list
		 * is only seen after the listener drops this node from the cache and a new node is built.
		 */
		private List<String> getChildren() {
			if( !isLeaf() && children == null ) {
				AbstractPersistableContainer container = (AbstractPersistableContainer)hierarchy;
				children = new PoolList<String>(container.getMembers());
				// apply filter
				if( filter != null ) {
					Iterator<String> childrenIt = children.iterator();
					while( childrenIt.hasNext() ) {
						if( !filter.accept(hierarchy, childrenIt.next()) ) {
							childrenIt.remove();
						} // if
					} // while
				} // if
				
				// sort
				Collections.sort(children, NumberComparator.INSTANCE);
			} // if
			return children;
		}
		
		public Hierarchy getHierarchy() {
			return hierarchy;
		}

		public Hierarchy.Position getPosition() {
			return hierarchy.getPosition();
		}

		public Enumeration<TreeNode> children() {
			final Iterator childIt = (isLeaf() ? Collections.emptySet() : getChildren()).iterator();
			return new Enumeration<TreeNode>() {
				public boolean hasMoreElements() {
					return childIt.hasNext();
				}
				public TreeNode nextElement() {
					// Maps the name back to its index so the child comes from getChildAt and is
					// the cached node for that hierarchy.
					return getChildAt(getChildren().indexOf(childIt.next()));
				}
			};
		}

		public boolean getAllowsChildren() {
			return hierarchy instanceof AbstractPersistableContainer;
		}

		public TreeNode getChildAt( int childIndex ) {
			try {
				return getNode((Hierarchy)((AbstractPersistableContainer)hierarchy).getMember(getChildren().get(childIndex)));
			} catch( IOException ex ) {
				// If the member cannot be loaded, a placeholder stands in, so the tree still shows
				// the child count it was given.
				return new ErrorNode(this);
			}
		}

		public int getChildCount() {
			return isLeaf() ? 0 : getChildren().size();
		}

		public int getIndex(javax.swing.tree.TreeNode node) {
			// look the child up by its name, so that no other child is loaded
			int index = node instanceof TreeNode && !isLeaf()
				? getChildren().indexOf(((TreeNode)node).hierarchy.getName()) : -1;
			// A node with the same name but a different ID is not this node's child.
			return index != -1 && getChildAt(index).equals(node) ? index : -1;
		}

		public TreeNode getParent() {
			// Nodes at or above the root have no parent, so the root is the top of the tree.
			if( root.getPosition().isAbove(hierarchy.getPosition()) )
				return getNode(hierarchy.getAbove());
			else
				return null;
		}

		public boolean isLeaf() {
			return !getAllowsChildren();
		}
		
		@Override
		public boolean equals( Object other ) {
			// Nodes of the same class are equal when their hierarchy IDs match, so an error node
			// never equals a normal node.
			if( other != null && other.getClass().equals(getClass()) ) {
				return hierarchy.getID().equals(((TreeNode)other).hierarchy.getID());
			} else {
				return super.equals(other);
			}
		}

		@Override
		public int hashCode() {
			return hierarchy.getID().hashCode();
		}
		
		@Override
		public String toString() {
			return getClass().getName() + "@" + System.identityHashCode(this) + ": " + hierarchy;
		}
	}
	
	/**
	 * Represents an error node in the swing tree.
	 */
	public class ErrorNode extends TreeNode {
		private ErrorNode( TreeNode parent ) {
			super(Hierarchy.NONE, null);
		}
		
		@Override
		public boolean equals( Object other ) {
			// Every error node is distinct, even though all of them wrap Hierarchy.NONE.
			return other == this;
		}
		
		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}
	}
	
	/**
	 * Listens for persistable changes and deletes corresponding nodes from corresponding cache.
	 */
	private static class NodeListener extends AbstractPersistableContainer.MemberListener implements DatabaseProcessor.RestoreListener {
		public static void init() {
			NodeListener listener = new NodeListener();
			DatabaseProcessor.getInstance().addRestoreListener(listener);
			// Registers on the current SeasonContext at once; each later restore registers again
			// on the new one.
			listener.restored(null);
		}

		@Override
		public void memberAdded( PersistenceAccess.Persistable member, AbstractPersistableContainer parent ) {
			removeNodes(parent);
		}

		@Override
		public void memberRemoved( PersistenceAccess.Persistable member, AbstractPersistableContainer parent ) {
			// A removed member loses its own node, and its parent loses its cached child list.
			removeNodes((Hierarchy)member);
			removeNodes(parent);
		}

		@Override
		public void memberSaved( PersistenceAccess.Persistable member, AbstractPersistableContainer parent ) {
			removeNodes(parent);
		}
		
		private void removeNodes( Hierarchy hierarchy ) {
			synchronized( instances ) {
				Iterator<WeakReference<HierarchyBrowser>> refIt = instances.iterator();
				while( refIt.hasNext() ) {
					HierarchyBrowser browser = refIt.next().get();
					if( browser != null ) {
						browser.nodes.remove(hierarchy);
					} else {
						// Drops references to browsers that have already been garbage collected.
						refIt.remove();
					} // if
				} // while
			}
		}

		public void restored( File restore ) {
			try {
				DatabaseProcessor.getInstance().get(SeasonContext.class).addListener(this);
			} catch(IOException ex) {
				Logger.getInstance().error(HierarchyBrowser.class, "Problems while registering member listener", ex);
			}
		}
	}
	
	// all browser instances
	private static Collection<WeakReference<HierarchyBrowser>> instances = new Pool<WeakReference<HierarchyBrowser>>();
	
	private Map<Hierarchy,TreeNode> nodes;
	private Hierarchy root;
	private Filter filter;
	
	/**
	 * Instances must be created by getInstance().
	 */
	private HierarchyBrowser( Hierarchy root ) {
		Logger.getInstance().debug(HierarchyBrowser.class, "Created browser for root " + root);
		synchronized(instances) {
			 instances.add(new WeakReference<HierarchyBrowser>(this));
		}
		// Must exist before setRoot, which clears it.
		nodes = new PoolMap<Hierarchy,TreeNode>();
		setRoot(root);
	}
	
	/** Equivalent to getInstance(null). */
	public static HierarchyBrowser getInstance() {
		return getInstance(null);
	}
	
	/** 
	 * Returns a new instance of Browser.
	 * @param root the root hierarchy, if null, then Hierarchy.NONE is used
	 */
	public static HierarchyBrowser getInstance( Hierarchy root ) {
		return new HierarchyBrowser(root);
	}
	
	/** Returns the current root. */
	public TreeNode getRoot() {
		return getNode(root);
	}
	
	/** Sets the current root. If null, then Hierarchy.NONE is used. */
	public void setRoot( Hierarchy root ) {
		this.root = root == null ? Hierarchy.NONE : root;
		// Cached nodes are dropped so that they are rebuilt under the new root.
		nodes.clear();
	}
	
	/** Sets a filter. */
	public void setFilter( Filter filter ) {
		this.filter = filter;
		// Cached child lists were filtered with the old filter, so they must be rebuilt.
		nodes.clear();
	}
	
	/** Returns the filter or null. */
	public Filter getFilter() {
		return filter;
	}
	
	/** Returns the node for specified hierarchy. */
	public TreeNode getNode( Hierarchy hierarchy ) {
		// Locks on the class object, which all browsers share; each hierarchy gets one node per
		// browser, so the tree keeps getting the same instance.
		synchronized( getClass() ) {
			if( hierarchy == null )
				hierarchy = Hierarchy.NONE;
			TreeNode node = nodes.get(hierarchy);
			if( node != null )
				return node;
			node = new TreeNode(hierarchy, filter);
			nodes.put(hierarchy, node);
			return node;
		}
	}
}
