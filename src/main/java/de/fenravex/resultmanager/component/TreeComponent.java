/*
 * A scroll pane wraps a JTree whose root, selection and node look all come from a Viewer. Tree
 * selection events go into the viewer and then trigger a messenger rebuild, while left
 * double-clicks on a row go to the viewer's onDoubleClick. Code that changes the node structure
 * calls nodeStructureChanged and then rebuild, which swaps in the viewer's root and keeps the
 * expanded paths, selection and scroll position that still exist. exportSnapshot and
 * importSnapshot save and restore expanded rows, selected rows and scroll value as one text
 * string.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Logger;
import de.fenravex.util.Strings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeComponent extends JScrollPane implements RebuildableComponent {

    /**
     * The renderer picks from three icon groups by the sign of the viewer's level (below zero,
     * zero, above zero), and the detailed and editable flags choose one of four variants within
     * each group.
     */
    private static final Icon LOWER_ICON_DET = Icons.get("browser_database_det");
    private static final Icon LOWER_ICON = Icons.get("browser_database");
    private static final Icon LOWER_ICON_DET_EDIT = Icons.get("browser_database_det_edit");
    private static final Icon LOWER_ICON_EDIT = Icons.get("browser_database_edit");
    private static final Icon MULTI_CONTEST_ICON_DET = Icons.get("browser_season_det");
    private static final Icon MULTI_CONTEST_ICON = Icons.get("browser_season");
    private static final Icon MULTI_CONTEST_ICON_DET_EDIT = Icons.get("browser_season_det_edit");
    private static final Icon MULTI_CONTEST_ICON_EDIT = Icons.get("browser_season_edit");
    private static final Icon HIGHER_ICON_DET = Icons.get("browser_championship_det");
    private static final Icon HIGHER_ICON = Icons.get("browser_championship");
    private static final Icon HIGHER_ICON_DET_EDIT = Icons.get("browser_championship_det_edit");
    private static final Icon HIGHER_ICON_EDIT = Icons.get("browser_championship_edit");
    
    private static final Icon ERROR_ICON = Icons.get("browser_error");

    private Messenger messenger = DefaultMessenger.getInstance();

    private JTree tree;
    private Viewer treeViewer;
    
    /**
     * Dirty flag: rebuild only replaces the model root while this is true and clears it
     * afterwards; otherwise rebuild just revalidates and repaints.
     */
    private boolean nodeStructureChanged;

    public TreeComponent(final Viewer treeViewer) {
        this.treeViewer = treeViewer;
        initializeContent();
    }

    private void initializeContent() {
        // JTree(TreeNode) builds a DefaultTreeModel, which rebuild and setSelectedNode rely on
        // when they cast the model.
        tree = new JTree(treeViewer.getRoot()) {

                    @Override
                    public Dimension getPreferredSize() {
                        // Reserves one extra row of height, so with 20 px rows a 5-row tree
                        // reports 120 px instead of 100, leaving an empty row below the last node.
                        final Dimension dim = super.getPreferredSize();
                        dim.height += tree.getRowHeight();
                        return dim;
                    } // getPreferredSize
                };
        setViewportView(tree);

        tree.addTreeSelectionListener(new BrowserSelectionListener());
        // With single selection, at most one row is exported as selected and the selection
        // listener deals with one node.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Uses a fresh panel's background colour so the tree blends with the panels around it.
        tree.setBackground(new JPanel().getBackground());
        tree.setCellRenderer(new BrowserRenderer());
        tree.setRowHeight(20); // the height of 1 tree row in pixels

        tree.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mousePressed(final MouseEvent event) {

                        final TreePath selectedPath = tree.getPathForLocation(event.getX(), event.getY());

                        // getPathForLocation gives null when the press lands below or beside every
                        // row.
                        if (selectedPath == null) {
                            return;
                        }

                        if (SwingUtilities.isLeftMouseButton(event)) {
                            // Only left double-clicks reach the viewer; single clicks affect it
                            // through the selection listener.
                            if (event.getClickCount() == 2) {
                                treeViewer.onDoubleClick((TreeNode) selectedPath.getLastPathComponent());
                            }
                        }
                    }
                }); // MouseListener
    }

    public void setTreeViewer(final Viewer treeViewer) {
        this.treeViewer = treeViewer;
        // Marks the structure dirty before rebuilding so the new viewer's root really replaces the
        // model root.
        nodeStructureChanged();
        rebuild();
    } // setTreeViewer
    
    public Viewer getTreeViewer() {
        return treeViewer;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void setMessenger(final Messenger messenger) {
        this.messenger = messenger;
    }

    public JTree getTree() {
        return tree;
    }

    public TreePath getSelectionPath() {
        return tree.getSelectionPath();
    }

    public JComponent getContentPane() {
        return this;
    }
    
    public void nodeStructureChanged() {
        nodeStructureChanged = true;
    }
    
    /**
     * Collapses the root and selects it in the viewer but does not redraw; the change shows on the
     * next rebuild, which sees the dirty flag.
     */
    public void reset() {
        final TreeNode root = treeViewer.getRoot();
        tree.collapsePath(new TreePath(root));
        nodeStructureChanged();
        treeViewer.setSelectedNode(root);
    }

    public void rebuild() {
        if (nodeStructureChanged) {
            // The viewport stays hidden while the model is replaced, and the finally block shows
            // it again even if a step throws.
            getViewport().setVisible(false);

            try {
                tree.setCellRenderer(new BrowserRenderer());

                // The scroll position is read before setRoot, which can change the tree size and
                // scroll value, and is put back at the end.
                final int verticalScrollBarValue = getVerticalScrollBar().getValue();

                final DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
                // Selection listeners are detached while the root is swapped and paths
                // re-expanded, so those changes do not push selection changes into the viewer or
                // start messenger rebuilds.
                TreeSelectionListener[] listeners = tree.getListeners(TreeSelectionListener.class);
                for (TreeSelectionListener listener : listeners) {
                    tree.removeTreeSelectionListener(listener);
                }
                // Gives null when the root path is not expanded, which the null check below
                // handles.
                final Enumeration<TreePath> expandedPaths = tree.getExpandedDescendants(new TreePath(treeViewer.getRoot()));
                treeModel.setRoot(treeViewer.getRoot());

                if (expandedPaths != null) {
                // Re-expand previously expanded paths that still exist
                    while (expandedPaths.hasMoreElements()) {
                        final TreePath path = expandedPaths.nextElement();
                        // Paths whose nodes are no longer children of the current viewer root are
                        // skipped.
                        if (pathExists(path)) {
                            tree.expandPath(path);
                        }
                    } // while
                }
                // Listeners are back before the selection is restored, so the restoring
                // setSelectionPath reaches the viewer and messenger like a user selection.
                for (TreeSelectionListener listener : listeners) {
                    tree.addTreeSelectionListener(listener);
                }

                nodeStructureChanged = false;

                final TreeNode selectedNode = treeViewer.getSelectedNode();
                if (selectedNode != null) {
                    // getPathToRoot follows parent links, so pathExists then checks that each step
                    // is still a child reachable from the viewer root; if not, the viewer's
                    // selection is cleared.
                    final TreePath selectionPath = new TreePath(treeModel.getPathToRoot(selectedNode));
                    if (pathExists(selectionPath)) {
                        tree.expandPath(selectionPath);
                        tree.setSelectionPath(selectionPath);
                    }
                    else {
                        treeViewer.setSelectedNode(null);
                    }
                }

                getVerticalScrollBar().setValue(verticalScrollBarValue);
            }
            finally {
                getViewport().setVisible(true);
            }
        } // if
        // Runs on every call, even when nothing was marked dirty.
        tree.revalidate();
        tree.repaint();
    } // rebuild

    public void setSelectedNode(final TreeNode node) {
        // The path comes from the node's parent links, and the selection listener then passes the
        // node on to the viewer.
        tree.setSelectionPath(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(node)));
    }

    public TreeNode getSelectedNode() {
        return treeViewer.getSelectedNode();
    }

    public void importSnapshot(final String snapshot) {
        
        // Expected form is expanded rows, '#', selected rows, '#', scroll value. For example,
        // export with rows 0 and 2 expanded, row 1 selected and scroll 35 gives "0 2 #1  #35".
        // With nothing selected it gives "0 # #35", whose middle part is a single space, which
        // still fits the pattern. Anything else is silently ignored.
        if (!Strings.preventNull(snapshot).matches("[\\d\\s]*\\#[\\d\\s]+#[\\d]+")) {
            return;
        }
        final String [] split = snapshot.split("#");
        // StringTokenizer splits on whitespace, so the trailing spaces written by exportSnapshot
        // yield no empty tokens.
        final StringTokenizer expandedRows = new StringTokenizer(split[0]);
        final StringTokenizer selectedRows = new StringTokenizer(split[1]);

        while (expandedRows != null && expandedRows.hasMoreTokens()) {
            // Rows are expanded in the ascending order they were exported. Expanding row i only
            // shifts rows after it, so each later index points at the same row it named at export
            // time.
            tree.expandRow(Integer.parseInt(expandedRows.nextToken()));
        }
        while (selectedRows != null && selectedRows.hasMoreTokens()) {
            // Each call replaces the previous selection, so the last listed row ends up selected.
            tree.setSelectionRow(Integer.parseInt(selectedRows.nextToken()));
        }
        getVerticalScrollBar().setValue(Integer.valueOf(split[2]));
    } // importSnapshot

    public String exportSnapshot() {
        final StringBuilder snapshot = new StringBuilder();
        for (int i = 0; i < tree.getRowCount(); i++) {
            // Only visible rows are scanned, so expanded nodes under collapsed parents are not
            // recorded.
            if(tree.isExpanded(i)){
                snapshot.append(i).append(" ");
            }
        }
        snapshot.append("#");
        final int[] selectionRows = tree.getSelectionRows();
        if (selectionRows != null) {
            for (int i = 0; i < selectionRows.length; i++) {
                snapshot.append(selectionRows[i]).append(" ");
            }
        }
        // The space before the second '#' keeps the selection part non-empty when nothing is
        // selected, as importSnapshot's pattern requires.
        snapshot.append(" #");
        snapshot.append(getVerticalScrollBar().getValue());
        return snapshot.toString();
    } // exportSnapshot

    /**
     * Walks down from the viewer's root, matching each path element after the first against the
     * current node's children by equals, scanning from the last child to the first. For the path
     * [root, A, B], A must be a child of the root and B a child of A. The first element itself is
     * not compared, and a node with no children ends the walk with false.
     */
    private boolean pathExists(final TreePath path) {
        TreeNode node = treeViewer.getRoot();
        final int pathCount = path.getPathCount();
        for (int i = 1; i < pathCount; i++) {
            // Index of the child of the current node being compared
            int childIndex = node.getChildCount() - 1;
            if (childIndex == -1) {
                return false;
            }
            TreeNode currentNode = (TreeNode) path.getPathComponent(i);
            while (!currentNode.equals(node.getChildAt(childIndex))) {
                if (childIndex-- == 0) {
                    return false;
                }
            }
            node = currentNode;
        }
        return true;
    } // pathExists

    /**
     * Hook called after each selection change; by default it asks the messenger to rebuild, and
     * subclasses may override it.
     */
    protected void selectionChanged(TreeNode selectedNode) {
        getMessenger().performRebuild();
    }

    /*
     * PRIVATE CLASSES
     */
    private class BrowserSelectionListener implements TreeSelectionListener {

        public final void valueChanged(final TreeSelectionEvent event) {
            try {
                // Reads the tree's current selection rather than the event's paths; an empty
                // selection sets the viewer's selected node to null.
                final TreePath selectionPath = tree.getSelectionPath();
                final TreeNode selectedNode = selectionPath == null ? null : (TreeNode) selectionPath.getLastPathComponent();
                treeViewer.setSelectedNode(selectedNode);
                selectionChanged(selectedNode);
            }
            catch (final Exception ex) {
                // Errors are shown through the messenger and logged instead of escaping into the
                // Swing event thread.
                getMessenger().processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
                Logger.getInstance().error(this, ex.getMessage(), ex);
            }
        } // valueChanged

    } // BrowserSelectionListener

    private class BrowserRenderer extends DefaultTreeCellRenderer {

        /**
         * Render node icons according to level, editable and detailed aspects
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            final TreeNode node = (TreeNode) value;

            final Icon icon;
            // An erroneous node always gets the error icon, whatever its level or flags.
            if (treeViewer.isErroneous(node)) {
                icon = ERROR_ICON;
            }
            else {
                final int level = treeViewer.getLevel(node);
                if (level == 0) {
                    if (treeViewer.isDetailed(node)) { // include details
                        icon = treeViewer.isEditable(node) ? MULTI_CONTEST_ICON_DET_EDIT : MULTI_CONTEST_ICON_DET;
                    }
                    else {  // exclude details
                        icon = treeViewer.isEditable(node) ? MULTI_CONTEST_ICON_EDIT : MULTI_CONTEST_ICON;
                    }
                }
                else if (level > 0) {
                    if (treeViewer.isDetailed(node)) { // include details
                        icon = treeViewer.isEditable(node) ? HIGHER_ICON_DET_EDIT : HIGHER_ICON_DET;
                    }
                    else {  // exclude details
                        icon = treeViewer.isEditable(node) ? HIGHER_ICON_EDIT : HIGHER_ICON;
                    }
                }
                else { // level < 0
                    if (treeViewer.isDetailed(node)) { // include details
                        icon = treeViewer.isEditable(node) ? LOWER_ICON_DET_EDIT : LOWER_ICON_DET;
                    }
                    else {  // exclude details
                        icon = treeViewer.isEditable(node) ? LOWER_ICON_EDIT : LOWER_ICON;
                    }
                }
            }
            setIcon(icon);
            setText(treeViewer.getDisplay(node));

            // When selected, the non-selection background is set to the selection colour, and the
            // text is white on selected rows and black otherwise.
            setBackgroundNonSelectionColor(sel ? getBackgroundSelectionColor() : tree.getBackground());
            setForeground(sel ? Color.white : Color.black);

            return this;
        } // getTreeCellRendererComponent
    } // BrowserRenderer
    
    /**
     * Callback object that supplies the root, holds the selected node, and decides each node's
     * text and icon and what a double-click does.
     */
    public interface Viewer extends ComponentViewer {

        public TreeNode getRoot();
        
        public void setSelectedNode(final TreeNode selectedNode);
        
        public TreeNode getSelectedNode();

        /**
         * Return the display value for a node
         */
        public String getDisplay(final TreeNode node);

        /**
         * Return the nestedness level for a node
         */
        public int getLevel(final TreeNode node);

        /**
         * Whether the details for a node are displayed
         */
        public boolean isDetailed(final TreeNode node);

        /**
         * Whether a node is editable
         */
        public boolean isEditable(final TreeNode node);

        /**
         * Whether a node is erroneous
         */
        public boolean isErroneous(final TreeNode node);
        
        /**
         * Invoked in context of mouse double-click on tree node
         */
        public void onDoubleClick(final TreeNode node);
    } // Viewer
}
