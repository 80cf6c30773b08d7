/*
 * Adds a filterable navigation tree beside the season view inherited from SeasonComponent, joined
 * in a horizontal split pane. Selecting a tree node drives the season side: when contest data
 * exists, the selection moves to the first leaf below it, a rebuild is requested through the
 * messenger and the contest page last shown for that leaf is restored. Filters from the viewer
 * appear as label and combo box rows below the tree. Changing one stores the new value, refilters
 * the viewer and rebuilds the tree. A corner control collapses or expands the subtree of the
 * selected node.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.CursorFactory;
import de.fenravex.swing.Label;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Messenger;
import de.fenravex.util.Logger;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Component showing navigation in tree.
 */
@SuppressWarnings("serial")
public class BrowserComponent extends SeasonComponent {

    /**
     * Extends the tree viewer with the filter definitions shown below the tree and with filter(),
     * which is called before each tree structure refresh.
     */
    public static interface Viewer extends TreeComponent.Viewer {

        List<Filter> getFilter ();

        void filter ();

    }

    public static interface Filter {

        String getLabel ();

        boolean isEditable ();

        String getValue ();

        /**
         * Receives the text chosen or typed in the filter combo box together with the pattern that
         * box derives from it.
         */
        void setValue (String value, Pattern filter);

        Collection<String> getSelectables ();

    }

    /**
     * The filter field is reassigned by rebuild when its combo box is reused for another filter,
     * so the listener always serves whichever filter now occupies its row.
     */
    private class FilterListener extends de.fenravex.swing.ActionListener implements FilterComboBox.Listener {

        private Filter filter;

        public FilterListener (Filter filter) {

            this.filter = filter;

        }

        @Override
        public void filterChanged (ActionEvent event) {

            // Filter changes take the same path as ordinary action events, so they share
            // performAction and handleException.
            actionPerformed(event);

        }

        @Override
        protected void performAction (ActionEvent event) throws Exception {

            CursorFactory.setCursor(BrowserComponent.this.getContentPane(), CursorFactory.WAIT_CURSOR);
            try {
                // The value comes from the event's action command and the pattern from the combo
                // box that fired it, so the event source must be a FilterComboBox.
                filter.setValue(event.getActionCommand(), ((FilterComboBox) event.getSource()).getFilter());
                // Refilters the viewer and refreshes the node structure before the tree is
                // rebuilt; the wait cursor is restored in finally even if either step fails.
                nodeStructureChanged();
                treeComponent.rebuild();
            } finally {
                CursorFactory.setCursor(BrowserComponent.this.getContentPane(), CursorFactory.DEFAULT_CURSOR);
            }

        }

        @Override
        protected void handleException (Throwable ex) {

            Logger.getInstance().error(this, "Cannot perform rebuild", ex);
            // Resynchronizes the tree with the viewer after a failed filter update.
            nodeStructureChanged();

        }

    }

    private class PathControl extends JPanel {

        private PathControl () {

            setLayout(new GridLayout(2, 1));

            ActionListener listener = new de.fenravex.swing.ActionListener() {

                @Override
                protected void performAction (ActionEvent event) throws Exception {

                    CursorFactory.setCursor(BrowserComponent.this.getContentPane(), CursorFactory.WAIT_CURSOR);
                    try {
                        // Component 1 is the expand button and component 0 the collapse button,
                        // matching the order of icon names below; both stay hidden unless a
                        // non-leaf node is selected.
                        controlPath(treeComponent.getTree().getSelectionPath(), PathControl.this.getComponent(1) == event.getSource());
                    } finally {
                        CursorFactory.setCursor(BrowserComponent.this.getContentPane(), CursorFactory.DEFAULT_CURSOR);
                    }

                }

                @Override
                protected void handleException (Throwable ex) {

                    Logger.getInstance().error(this, "Cannot perform expand or collapse action", ex);
                    nodeStructureChanged();

                }

            };

            for (String iconName : new String[] { "collapse_path", "expand_path" }) {
                LabelButton button = new LabelButton(Icons.get(iconName));
                button.setVisible(false);
                button.addActionListener(listener);
                add(button);
            }

        }

        public void selectionChanged () {

            TreePath selectedPath = treeComponent.getTree().getSelectionPath();
            TreeNode selectedNode = selectedPath == null ? null : (TreeNode) selectedPath.getLastPathComponent();
            // Short-circuit evaluation ensures selectedNode is dereferenced only when a path is
            // selected.
            boolean enableControl = selectedPath != null && !selectedNode.isLeaf();

            int index = 0;
            for (String toolTip : new String[] { "collapse_path", "expand_path" }) {
                LabelButton button = (LabelButton) getComponent(index++);
                button.setVisible(enableControl);
                if (button.isVisible()) {
                    // The tooltip text is a MessageFormat pattern filled with the viewer's display
                    // text for the selected node.
                    button.setToolTipText(MessageFormat.format(StringConstants.get(toolTip), viewer.getDisplay(selectedNode)));
                }
            }

        }

        private void controlPath (TreePath path, boolean expand) {

            TreeNode node = (TreeNode) path.getLastPathComponent();
            // A node whose level is negative passes the action to all of its children first,
            // recursively, before the node itself is expanded or collapsed; a node with a
            // non-negative level affects only itself.
            if (treeComponent.getTreeViewer().getLevel(node) < 0) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    controlPath(path.pathByAddingChild(node.getChildAt(i)), expand);
                }
            }
            if (expand) {
                treeComponent.getTree().expandPath(path);
            } else {
                treeComponent.getTree().collapsePath(path);
            }

        }

    }

    private Viewer viewer;
    private JSplitPane splitPane;
    private TreeComponent treeComponent;
    private JPanel filterPanel;

    public BrowserComponent (Viewer viewer, SeasonComponent.Viewer seasonViewer, StandingsComponent.Viewer standingsViewer) {

        super(seasonViewer, standingsViewer);
        this.viewer = viewer;
        initializeContent();

    }

    private void initializeContent () {

        // Remembers the last contest page per tree node; weak keys let an entry vanish once its
        // node is no longer referenced elsewhere.
        Map<TreeNode, Integer> contestPages = new WeakHashMap<TreeNode, Integer>();
        ((NavigationPanel) getNavigationPanel()).addPageListener(new NavigationPanel.PageListener() {
            @Override
            public void setCurrentPage (int currentPage) {
                // Stores the page under the viewer's current selection, which is the leaf chosen
                // in selectionChanged when contest data exists.
                contestPages.put(viewer.getSelectedNode(), currentPage);
            }
        });

        JPanel treePanel = new JPanel();
        treePanel.setLayout(new BorderLayout());

        PathControl pathControl = new PathControl();
        treeComponent = new TreeComponent(viewer) {
            @Override
            protected void selectionChanged (TreeNode selectedNode) {
                // Without contest data the default tree selection handling applies; otherwise the
                // season side is rebuilt for the first leaf below the selection, e.g. selecting a
                // group whose first child is leaf L shows L at its remembered page, or page 0.
                if (BrowserComponent.this.getContestViewer().getDataCount() == 0) {
                    super.selectionChanged(selectedNode);
                } else {
                    // Descend to the first leaf below the selected node.
                    while (selectedNode != null && !selectedNode.isLeaf() && selectedNode.getChildCount() > 0) {
                        selectedNode = selectedNode.getChildAt(0);
                    }
                    int contestPage = !contestPages.containsKey(selectedNode) ? 0 : contestPages.get(selectedNode).intValue();
                    getMessenger().performRebuild();
                    BrowserComponent.this.setCurrentContestPage(contestPage);
                }
                // Runs in both branches, so the collapse and expand buttons always follow the
                // current selection.
                pathControl.selectionChanged();
            }
        };
        // Both scroll bars are always shown because JScrollPane displays the lower-right corner,
        // which holds the path control and filter button, only when both bars are present.
        treeComponent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        treeComponent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        JPanel corner = new JPanel();
        corner.setLayout(new BorderLayout());

        corner.add(pathControl, BorderLayout.CENTER);

        final LabelButton filterButton = new LabelButton(Icons.get("filter"));
        filterButton.setToolTipText(StringConstants.get("filter"));
        corner.add(filterButton, BorderLayout.EAST);

        treeComponent.setCorner(JScrollPane.LOWER_RIGHT_CORNER, corner);

        treePanel.add(treeComponent, BorderLayout.CENTER);

        filterPanel = new JPanel();
        filterPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 5, 3));
        filterPanel.setLayout(new BorderLayout(5, 5));
        filterPanel.setVisible(false);

        filterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent event) {
                // The filter button acts as a toggle: its locked state and the filter panel's
                // visibility flip together.
                filterButton.setLocked(!filterButton.isLocked());
                filterPanel.setVisible(filterButton.isLocked());
            }
        });

        // Component 0 (WEST) holds the filter labels and component 1 (CENTER) the combo boxes;
        // rebuild relies on this order. With one column and zero rows, the grid grows with however
        // many filters are added.
        for (int i = 0; i < 2; i++) {
            JPanel filterSubPanel = new JPanel();
            filterSubPanel.setLayout(new GridLayout(0, 1));
            filterPanel.add(filterSubPanel, i == 0 ? BorderLayout.WEST : BorderLayout.CENTER);
        }

        treePanel.add(filterPanel, BorderLayout.SOUTH);

        // The left side holds the tree with its filters, the right side the content pane supplied
        // by SeasonComponent.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, super.getContentPane());

    }

    public TreeComponent.Viewer getTreeViewer () {

        return treeComponent.getTreeViewer();

    }

    @Override
    public void setMessenger (Messenger messenger) {

        // The tree component gets the same messenger as this component, so both parts use one
        // messenger.
        treeComponent.setMessenger(messenger);
        super.setMessenger(messenger);

    }

    public void nodeStructureChanged () {

        viewer.filter();
        treeComponent.nodeStructureChanged();

    }

    public void reset () {

        treeComponent.reset();

    }

    public void importSnapshot (String snapshot) {

        treeComponent.importSnapshot(snapshot);

    }

    public String exportSnapshot () {

        return treeComponent.exportSnapshot();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getContentPane () {

        return splitPane;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rebuild () {

        treeComponent.rebuild();

        JPanel filterLabelPanel = (JPanel) filterPanel.getComponent(0);
        JPanel filterComboBoxPanel = (JPanel) filterPanel.getComponent(1);

        List<Filter> filters = viewer.getFilter();
        ((GridLayout) filterLabelPanel.getLayout()).setRows(filters.size());
        ((GridLayout) filterComboBoxPanel.getLayout()).setRows(filters.size());

        // Surplus rows are removed from the front of both panels at once, keeping labels and combo
        // boxes paired; e.g. four rows and two filters leave the last two old rows to be reused.
        while (filterLabelPanel.getComponentCount() > filters.size()) {
            filterLabelPanel.remove(0);
            filterComboBoxPanel.remove(0);
        }

        int index = 0;
        for (Filter filter : filters) {
            Label label;
            // Existing components at this row index are reused and retargeted; only missing rows
            // get new components, and each new combo box gets its own FilterListener.
            if (filterLabelPanel.getComponentCount() > index) {
                label = (Label) filterLabelPanel.getComponent(index);
            } else {
                label = new Label();
                filterLabelPanel.add(label);
            }
            label.setText(Strings.preventNull(filter.getLabel()));

            FilterComboBox comboBox;
            if (filterComboBoxPanel.getComponentCount() > index) {
                comboBox = (FilterComboBox) filterComboBoxPanel.getComponent(index);
                ((FilterListener) comboBox.getListeners(FilterComboBox.Listener.class)[0]).filter = filter;
            } else {
                comboBox = new FilterComboBox();
                comboBox.setModel(new DefaultComboBoxModel());
                comboBox.addFilterChangedListener(new FilterListener(filter));
                comboBox.addActionListener(null);
                filterComboBoxPanel.add(comboBox);
            }

            // Mask, items and editability are refreshed from the filter on every rebuild, for
            // reused and new combo boxes alike.
            comboBox.passivate();
            comboBox.setFilterMasks(filter.getValue());
            comboBox.rebuild(filter.getSelectables());
            comboBox.setEditable(filter.isEditable());
            comboBox.activate();

            index++;
        }

        // The season side is rebuilt last, after the tree and the filter rows.
        super.rebuild();

    }

}
