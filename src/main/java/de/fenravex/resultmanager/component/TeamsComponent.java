/*
 * Builds a Swing editor for team data that reads and writes everything through a Viewer whose
 * getters and setters act on one "selected team" at a time. The content pane shows either a
 * single-team view (team and nationality combo boxes, emblem, alias list, details text, a tree
 * beside standings) or an overview grid with one row per team, and the locked state of the
 * overview button decides which. rebuild() is the central refresh: it reloads the sorted team
 * names into the team combo box, then swaps in and refills the matching pane. Edits mostly follow
 * one order: select the team on the viewer, call its setter, enable Apply, then rebuild. OK and
 * Apply call the viewer's commit, after which Apply is disabled again.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.CheckBox;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.Recycler;
import de.fenravex.swing.TextField;
import de.fenravex.util.Copier;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Stack;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.Collator;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class TeamsComponent implements ConfirmableComponent {

    /**
     * Bounding box for the single-view emblem; rebuildEmblem picks the largest scale that fits
     * both sides while keeping the aspect ratio, e.g. a 240x60 icon gets min(60/60, 120/240) = 0.5
     * and is drawn at 120x30.
     */
    private static final Dimension MAX_EMBLEM_SIZE = new Dimension(120, 60);
    /**
     * Produces the "<alias title>: N" text shown in an overview alias box's editor when the box
     * holds N aliases; AliasItemListener parses committed text against the same pattern so that
     * this summary, if committed as an item, is recognised instead of being rejected as an invalid
     * alias.
     */
    private static final MessageFormat ALIAS_ITEM_TEXT = new MessageFormat(StringConstants.get("alias_title") + ": {0}");

    /**
     * Interface specification for a TeamsComponent's viewer.
     */
    public interface Viewer extends ComponentViewer {

        /**
         * Returns a collection of the names of all teams. Returns an empty collection if no team is defined, never null.
         *
         * @return All teams defined.
         */
        Collection<String> getTeams();

        /**
         * Selects a team by name.
         *
         * @param team Name of the team that is to be selected. If no team is selected the parameter must be null.
         */
        void setSelectedTeam(String team);

        /**
         * Renames the selected team.
         *
         * @param newName New name for the currently selected team. The new name must be unique and not null.
         */
        void renameTeam(String newName);

        /**
         * Returns the team's current record in the form [Points] + ":" + [Conceded goals].
         *
         * @return Current team record.
         */
        String getRecord();

        /**
         * Returns a collection containing the nationalities of all teams. Each team's nationality is defined exactly once. Returns an empty collection if no nationality is defined.
         *
         * @return Nationalities of all teams.
         */
        Collection<String> getNationalities();

        /**
         * Returns the nationality of the selected team. Returns null if the team's nationality is undefined.
         *
         * @return Nationality of the selected team, may be null.
         */
        String getNationality();

        /**
         * Sets the nationality of the selected team.
         *
         * @param nationality New nationality for the selected team. Must not be null.
         */
        void setNationality(String nationality);

        /**
         * Returns additional information about the selected team. Returns null if no additional information exists.
         *
         * @return Team details, may be null.
         */
        String getDetails();

        /**
         * Sets additional information about the selected team.
         *
         * @param details Details tom assign to the current team. Must not be null.
         */
        void setDetails(String details);

        /**
         * Returns an Icon (usually an ImageIcon but this is not necessarily the case) with selected team's emblem. Returns null if no emblem is defined.
         *
         * @return Cloned icon image, may be null.
         */
        Icon getEmblem();

        /**
         * Sets the emblem of the selected team. Accepts null, which means removal of emblem.
         *
         * @param icon Cloned image icon for the selected team's emblem, may be null.
         */
        void setEmblem(ImageIcon icon);

        /**
         * Returns a collection of all aliases of the selected team. Returns an empty collection if no alias has been defined for the team.
         *
         * @return All team aliases.
         */
        Collection<String> getAliases();

        /**
         * Adds a new alias for the selected team. Accepts either the name of an existing team (combined alias) or any arbitrary String.
         *
         * @param alias Alias to assign to the selected team (may be null in order to supress rebulding after removal of last alias).
         */
        void addAlias(String alias);

        /**
         * Removes an alias. The parameter must reference an existing alias. Null removes all aliases.
         *
         * @param alias Alias to remove.
         */
        void removeAlias(String alias);

        /**
         * Commits all team data.
         *
         * @throws Exception if commiting fails.
         */
        void commit() throws Exception;

        /**
         * Returns true or false in order to indiciate whether the hall of fame for the current team should be shown. If this method returns false the hall of fame button is not visible.
         *
         * @return <b>true</b> shows the hall of fame button, <b>false</b> invisabilizes it.
         */
        boolean isHallOfFameEnabled();

        /**
         * Invoked when entering hall of fame for the selected team.
         */
        void enterHallOfFame();
    }

    /**
     * Holds the button panel at SOUTH and, at CENTER, exactly one of singleViewPane or
     * overviewPane; rebuild removes one and adds the other.
     */
    private JComponent contentPane;
    private JComponent singleViewPane;
    private JComponent overviewPane;
    /**
     * Four cells per team row, in this order: name field, nationality field, alias combo box,
     * record button; OverviewListener derives the row as component index divided by the column
     * count, so this order and count must stay in step with rebuildOverviewPanel.
     */
    private JComponent ovFieldPanel;
    /**
     * Two cells per team row: emblem button, then delete button; EmblemListener.updateEmblem
     * relies on this order to find both buttons of a row.
     */
    private JComponent ovEmblemPanel;
    private ComboBox<String> teamComboBox;
    private ComboBox<String> nationalityComboBox;
    private LabelButton hallOfFameButton;
    private JLabel emblem;
    private LabelButton overviewButton;
    private JButton changeEmblemButton;
    private JButton deleteEmblemButton;
    /**
     * One listener serves the single-view change/delete buttons and every overview emblem/delete
     * button; it tells them apart by whether the source's parent is ovEmblemPanel.
     */
    private ActionListener emblemListener;
    /**
     * Shared by the overview toggle button and every overview record button, so clicking a record
     * also switches views.
     */
    private ActionListener overviewListener;
    private CreateListComponent aliasList;
    private JTextArea detailArea;
    private TreeComponent treeComponent;
    private StandingsComponent standingsComponent;
    private ConfirmationButtonPanel buttonPanel;
    /**
     * All reads and writes go through this viewer's selected team, so code acting for a particular
     * row must select that team on the viewer first.
     */
    private Viewer teamsViewer;

    /**
     * teamsViewer is assigned before the widgets are built because createTeamPanel reads
     * teamsViewer.getTeams() to fill the team combo box.
     */
    public TeamsComponent(Viewer teamsViewer, TreeComponent.Viewer treeViewer, StandingsComponent.Viewer standingsViewer) {
        this.teamsViewer = teamsViewer;
        initializeContent(treeViewer, standingsViewer);
    }

    /**
     * Rebuilds at once so every widget reflects the new viewer's data.
     */
    public void setTeamsViewer(Viewer teamsViewer) {
        this.teamsViewer = teamsViewer;
        rebuild();
    }

    public Viewer getTeamsViewer() {
        return teamsViewer;
    }

    /**
     * Only delegates to the embedded tree component; nothing else is rebuilt here.
     */
    public void setTreeViewer(TreeComponent.Viewer treeViewer) {
        treeComponent.setTreeViewer(treeViewer);
    }

    public TreeComponent.Viewer getTreeViewer() {
        return treeComponent.getTreeViewer();
    }

    public void setStandingsViewer(StandingsComponent.Viewer standingsViewer) {
        standingsComponent.setDataViewer(standingsViewer);
    }

    public StandingsComponent.Viewer getStandingsViewer() {
        return standingsComponent.getDataViewer();
    }

    /**
     * Reads the combo box, not the viewer; after rebuildOverviewPanel the viewer is left on the
     * last team of the loop, so the two can differ.
     */
    public String getSelectedTeam() {
        return teamComboBox.getSelectedItem();
    }

    /**
     * Item events that the box raises for this change go to TeamItemListener, which rebuilds the
     * views.
     */
    public void setSelectedTeam(String team) {
        teamComboBox.setSelectedItem(team);
    }

    public void setSelectedNode(TreeNode node) {
        treeComponent.setSelectedNode(node);
    }

    public TreeNode getSelectedNode() {
        return treeComponent.getSelectedNode();
    }

    /**
     * Both panes are built up front and the single view is shown first; the button panel gets the
     * overview toggle at position 0, followed by OK, Apply and Close.
     */
    private void initializeContent(TreeComponent.Viewer treeViewer, StandingsComponent.Viewer standingsViewer) {
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        initializeSingleViewPanel(treeViewer, standingsViewer);
        initializeOverviewPanel();
        contentPane.add(singleViewPane, BorderLayout.CENTER);

        buttonPanel = new ConfirmationButtonPanel();
        overviewButton = new LabelButton(Icons.get("tool_separate"));
        overviewButton.blowBorder(2);
        overviewButton.setToolTipText(StringConstants.get("overview"));
        overviewListener = new OverviewListener();
        overviewButton.addActionListener(overviewListener);
        buttonPanel.add(overviewButton, 0);
        // OK carries both the action and the close character, so it commits and closes; Apply
        // below only acts, Close only closes.
        buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER | ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.OK_BUTTON);
        JButton applyButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER);
        applyButton.setText(ConfirmationButtonPanel.APPLY_BUTTON);
        // Apply starts disabled; enableApplyButton(true) turns it on after any edit and
        // ConfirmationButtonActionListener turns it off after a commit.
        applyButton.setEnabled(false);
        buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
        Buttons.equalizeWidths(buttonPanel.getButtons());
        buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Lays out three stacked rows in one GridBag: the team panel, a fixed-height alias panel, and
     * the info panel that takes all remaining vertical space.
     */
    private void initializeSingleViewPanel(TreeComponent.Viewer treeViewer, StandingsComponent.Viewer standingsViewer) {
        singleViewPane = new JPanel();
        final GridBagLayout gridbag = new GridBagLayout();
        singleViewPane.setLayout(gridbag);
        JComponent teamPanel = createTeamPanel();
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(teamPanel, gc);
        singleViewPane.add(teamPanel);

        // Preferred height is pinned to 100 px whatever the list holds, and with weighty 0 the row
        // never grows, leaving extra height to the info row.
        JPanel aliasPanel = new JPanel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.height = 100;
                return dim;
            }
        };
        aliasPanel.setLayout(new BorderLayout());
        aliasPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("alias_title")));
        // Aliases can be team names, so a double click selects the clicked alias in the team combo
        // box, which switches the editor to that team.
        aliasList = new CreateListComponent(new AliasViewer()) {
            @Override
            protected void onDoubleClick(int index) {
                teamComboBox.setSelectedItem(getListItems().get(index));
            }
        };
        aliasPanel.add(aliasList, BorderLayout.CENTER);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(aliasPanel, gc);
        singleViewPane.add(aliasPanel);

        // Reports its current GridBag cell size as its preferred size, so the split panes inside
        // follow the cell instead of pushing the layout; the length checks cover the case where
        // getLayoutDimensions has no columns or rows yet, before the first layout pass.
        JPanel infoPanelWrapper = new JPanel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                GridBagConstraints constraints = gridbag.getConstraints(this);
                int[][] dims = gridbag.getLayoutDimensions();
                if (dims[0].length > 0) {
                    dim.width = dims[0][constraints.gridx];
                }
                if (dims[1].length > 0) {
                    dim.height = dims[1][constraints.gridy];
                }
                return dim;
            }
        };
        infoPanelWrapper.setLayout(new BorderLayout());
        infoPanelWrapper.add(createInfoPanel(treeViewer, standingsViewer));
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 2;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(infoPanelWrapper, gc);
        singleViewPane.add(infoPanelWrapper);
    }

    /**
     * The field and emblem grids sit side by side in a panel placed NORTH of a wrapper, so rows
     * keep their natural height at the top; the wrapper scrolls, and a hand-painted column header
     * labels the columns.
     */
    private void initializeOverviewPanel() {
        JPanel overviewPanel = new JPanel();
        overviewPanel.setLayout(new BorderLayout(15, 0));
        ovFieldPanel = new JPanel();
        // Zero rows with four columns; rebuildOverviewPanel later sets the row count to the number
        // of teams.
        ovFieldPanel.setLayout(new GridLayout(0, 4, 20, 10));
        overviewPanel.add(ovFieldPanel, BorderLayout.CENTER);
        ovEmblemPanel = new JPanel();
        ovEmblemPanel.setLayout(new GridLayout(0, 2, 10, 10));
        overviewPanel.add(ovEmblemPanel, BorderLayout.EAST);
        JPanel overviewPanelWrapper = new JPanel();
        overviewPanelWrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        overviewPanelWrapper.setLayout(new BorderLayout());
        overviewPanelWrapper.add(overviewPanel, BorderLayout.NORTH);
        overviewPane = new JScrollPane(overviewPanelWrapper);
        ((JScrollPane) overviewPane).setColumnHeaderView(new JComponent() {

            // The header draws its labels itself: its width follows the wrapper's preferred width
            // and its height is fixed at 20 px, with text baselines at y = 16.
            private Dimension columnHeaderSize = new Dimension(0, 20);
            private Point pos = new Point();
            private String[] columnHeaders = new String[]{
                StringConstants.get("team"), StringConstants.get("nationality_label"),
                StringConstants.get("alias_title"), StringConstants.get("attendances"),
                StringConstants.get("emblem")
            };

            @Override
            public Dimension getPreferredSize() {
                columnHeaderSize.width = overviewPanelWrapper.getPreferredSize().width;
                return columnHeaderSize;
            }

            @Override
            protected void paintComponent(Graphics graphics) {
                // pos is one reused Point; overviewPanel's x is copied into x before the loop
                // because every later getLocation(pos) call overwrites pos.
                overviewPanel.getLocation(pos);
                int y = 16;
                // Without rows there are no cells to align to, so a single "empty table" text is
                // drawn instead of headers.
                if (ovFieldPanel.getComponentCount() == 0) {
                    graphics.drawString(StringConstants.get("empty_table"), pos.x, y);
                } else {
                    int xAbs, x = pos.x;
                    // The first four labels align with the first row's cells: cell x plus the
                    // field panel's x plus the panel offset, e.g. a cell at 300 inside a field
                    // panel at 0 with offset 5 is labelled at 305; the last label aligns with the
                    // emblem panel.
                    for (int i = 0; i < columnHeaders.length - 1; ++i) {
                        xAbs = ovFieldPanel.getComponent(i).getLocation(pos).x + ovFieldPanel.getLocation(pos).x + x;
                        graphics.drawString(columnHeaders[i], xAbs, y);
                    }
                    xAbs = ovEmblemPanel.getLocation(pos).x + x;
                    graphics.drawString(columnHeaders[columnHeaders.length - 1], xAbs, y);
                }
            }
        });
    }

    /**
     * Lays out labels in column 0, the team and nationality combo boxes in column 1, the
     * hall-of-fame button and the emblem each spanning both rows in columns 2 and 3, and the
     * change/delete buttons stacked in column 4.
     */
    private JComponent createTeamPanel() {
        final JPanel teamPanel = new JPanel();
        final GridBagLayout gridbag = new GridBagLayout();
        teamPanel.setLayout(gridbag);
        teamPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("team")));

        JLabel label = new JLabel(StringConstants.get("name_label") + ":");
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.05;
        gc.weighty = 0.5;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(label, gc);
        teamPanel.add(label);

        // Filled from the viewer in its given order; rebuild later replaces these items with a
        // sorted list.
        teamComboBox = new ComboBox<>(teamsViewer.getTeams().toArray(Strings.EMPTY_STRING_ARRAY));
        teamComboBox.setEditable(true);
        TeamItemListener listener = new TeamItemListener();
        teamComboBox.addItemListener(listener);
        // The same listener handles both selection changes and Enter in the editable editor, where
        // typed text that differs from the selection is taken as a new name for the current team.
        teamComboBox.getEditor().addActionListener(listener);
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.5;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(teamComboBox, gc);
        teamPanel.add(teamComboBox);

        label = new JLabel(StringConstants.get("nationality_label") + ":");
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 0.05;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(label, gc);
        teamPanel.add(label);

        nationalityComboBox = new ComboBox<>();
        nationalityComboBox.setEditable(true);
        nationalityComboBox.addItemListener(new NationalityItemListener());
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(nationalityComboBox, gc);
        teamPanel.add(nationalityComboBox);

        // Visibility is decided in rebuildSingleView from the viewer's isHallOfFameEnabled and
        // whether any team exists.
        hallOfFameButton = new LabelButton(Icons.get("cup_silver"));
        hallOfFameButton.setToolTipText(StringConstants.get("hall_of_fame"));
        hallOfFameButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                teamsViewer.enterHallOfFame();
            }
        });
        gc = new GridBagConstraints();
        gc.gridx = 2;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.CENTER;
        gc.insets = new Insets(0, 5, 0, 5);
        gc.gridheight = 2;
        gc.fill = GridBagConstraints.VERTICAL;
        gridbag.setConstraints(hallOfFameButton, gc);
        teamPanel.add(hallOfFameButton);

        // The label keeps one Icons.Emblem wrapper for its whole life; rebuildEmblem swaps the
        // wrapped icon and scale instead of replacing the label's icon.
        emblem = new JLabel(new Icons.Emblem());
        gc = new GridBagConstraints();
        gc.gridx = 3;
        gc.gridy = 0;
        gc.gridheight = 2;
        gc.weightx = 0.5;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(emblem, gc);
        teamPanel.add(emblem);
        // Created here so the same instance can later be attached to the overview emblem buttons
        // as well.
        emblemListener = new EmblemListener();

        changeEmblemButton = new JButton(StringConstants.get("change_button"));
        changeEmblemButton.addActionListener(emblemListener);
        gc = new GridBagConstraints();
        gc.gridx = 4;
        gc.gridy = 0;
        gc.weightx = 0.1;
        gc.weighty = 0.5;
        gc.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(changeEmblemButton, gc);
        teamPanel.add(changeEmblemButton);

        deleteEmblemButton = new JButton(StringConstants.get("delete_button"));
        deleteEmblemButton.addActionListener(emblemListener);
        gc = new GridBagConstraints();
        gc.gridx = 4;
        gc.gridy = 1;
        gc.anchor = GridBagConstraints.NORTH;
        gc.weightx = 0.1;
        gc.weighty = 0.5;
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(3, 0, 0, 0);
        gridbag.setConstraints(deleteEmblemButton, gc);
        teamPanel.add(deleteEmblemButton);
        Buttons.equalizeWidths(Arrays.asList(new JButton[]{changeEmblemButton, deleteEmblemButton}));

        return teamPanel;
    }

    /**
     * Stacks the details text area above a horizontal split of the node tree and the standings
     * table inside one titled vertical split pane.
     */
    private JComponent createInfoPanel(TreeComponent.Viewer treeViewer, StandingsComponent.Viewer standingsViewer) {
        detailArea = new JTextArea(10, 30);
        detailArea.setFont(new JLabel().getFont());
        // Details are written back only on focus loss and only when the text differs from what the
        // viewer holds, so merely visiting the area does not enable Apply.
        detailArea.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent event) {
                String details = detailArea.getText();
                if (!details.equals(teamsViewer.getDetails())) {
                    teamsViewer.setDetails(detailArea.getText());
                    enableApplyButton(true);
                }
            }
        });
        // Each tree selection change rebuilds the standings so they follow the selected node.
        treeComponent = new TreeComponent(treeViewer) {
            @Override
            protected void selectionChanged(TreeNode selectedNode) {
                standingsComponent.rebuild();
            }
        };
        treeComponent.setBorder(null);
        treeComponent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // fix tree component preferred size
        final JTree tree = treeComponent.getTree();
        Dimension pref = tree.getPreferredSize();
        pref.height = Math.min(100, pref.height);
        treeComponent.setPreferredSize(pref);
        standingsComponent = new StandingsComponent(standingsViewer);
        // The standings table and its column header take the tree's background so both halves of
        // the split look alike.
        standingsComponent.setBackground(treeComponent.getTree().getBackground());
        JScrollPane standingsPane = standingsComponent.getScrollPane();
        standingsPane.getColumnHeader().getView().setBackground(standingsComponent.getBackground());
        standingsPane.setBorder(null);
        final JSplitPane treePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeComponent, standingsPane);
        treePane.setDividerLocation(pref.width + 160);
        final JSplitPane infoPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(detailArea), treePane);
        infoPane.setBorder(BorderFactory.createTitledBorder(StringConstants.get("information_label")));
        return infoPane;
    }

    @Override
    public ConfirmationButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Looks up the Apply button by its label constant, the same text it was given in
     * initializeContent.
     */
    private void enableApplyButton(boolean enabled) {
        buttonPanel.getButton(ConfirmationButtonPanel.APPLY_BUTTON).setEnabled(enabled);
    }

    /**
     * Refreshes the team list, then shows and refills whichever pane the overview button's locked
     * state selects; revalidate and repaint are needed because children of contentPane were
     * removed and added.
     */
    @Override
    public void rebuild() {
        teamComboBox.passivate();
        // The viewer's collection is copied into a list before sorting; the German collator orders
        // accented letters with their base letters rather than by code point.
        List<String> teams = new PoolList<>(teamsViewer.getTeams());
        Collections.sort(teams, Collator.getInstance(Locale.GERMANY));
        teamComboBox.replaceItems(teams, true);
        // With no teams the combo box is disabled, and rebuildSingleView derives the enabled state
        // of nearly every other control from this flag.
        teamComboBox.setEnabled(teamComboBox.getItemCount() > 0);
        teamComboBox.activate();
        if (overviewButton.isLocked()) {
            contentPane.remove(singleViewPane);
            contentPane.add(overviewPane, BorderLayout.CENTER);
            rebuildOverviewPanel(true);
        } else {
            contentPane.remove(overviewPane);
            contentPane.add(singleViewPane, BorderLayout.CENTER);
            rebuildSingleView();
        }
        contentPane.revalidate();
        contentPane.repaint();
    }

    /**
     * Syncs the viewer's selected team to the combo box first, because every later getter reads
     * the viewer's selection; with no teams the viewer is left untouched.
     */
    private void rebuildSingleView() {
        if (teamComboBox.isEnabled()) {
            teamsViewer.setSelectedTeam(teamComboBox.getSelectedItem());
        }
        nationalityComboBox.passivate();
        nationalityComboBox.replaceItems(teamsViewer.getNationalities(), false);
        nationalityComboBox.setEnabled(teamComboBox.isEnabled() && nationalityComboBox.getItemCount() > 0);
        // Strings.preventNull keeps a null nationality from reaching the combo box.
        nationalityComboBox.setSelectedItem(Strings.preventNull(teamsViewer.getNationality()));
        nationalityComboBox.activate();
        hallOfFameButton.setVisible(teamComboBox.isEnabled() && teamsViewer.isHallOfFameEnabled());
        rebuildEmblem();
        final AliasViewer aliasViewer = (AliasViewer) aliasList.getCreateListViewer();
        // The flag makes AliasViewer.selectionChanged ignore any callbacks raised while the list
        // is cleared and refilled, so rebuilding does not write aliases back to the viewer or
        // start another rebuild.
        aliasViewer.isRebuilding = true;
        aliasList.rebuild();
        aliasList.deselectAllItems();
        Iterator<String> aliases = teamsViewer.getAliases().iterator();
        while (aliases.hasNext()) {
            // The second argument is true only for the last alias, e.g. aliases A, B, C are added
            // with false, false, true.
            aliasList.addListItem(aliases.next(), !aliases.hasNext());
        }
        aliasViewer.isRebuilding = false;
        detailArea.setText(teamsViewer.getDetails());
        detailArea.setEnabled(teamComboBox.isEnabled());
        // The tree is told its structure changed before it and the standings are rebuilt, since
        // another team may now be selected.
        treeComponent.nodeStructureChanged();
        treeComponent.rebuild();
        standingsComponent.rebuild();
    }

    /**
     * Resets the scale to 1.0 before reading the icon size so the fit ratio is computed at scale
     * 1.0, e.g. 200x100 gives min(60/100, 120/200) = 0.6; smaller icons are enlarged, 30x30 giving
     * 2.0.
     */
    private void rebuildEmblem() {
        Icons.Emblem emblemIcon = (Icons.Emblem) emblem.getIcon();
        emblemIcon.setIcon(teamsViewer.getEmblem());
        emblemIcon.setScale(1.0);
        double scale = Math.min(MAX_EMBLEM_SIZE.getHeight() / emblemIcon.getIconHeight(), MAX_EMBLEM_SIZE.getWidth() / emblemIcon.getIconWidth());
        emblemIcon.setScale(scale);
        emblem.repaint();
        changeEmblemButton.setEnabled(teamComboBox.isEnabled());
        // Delete is enabled only when a team exists and the viewer holds an emblem for it.
        deleteEmblemButton.setEnabled(changeEmblemButton.isEnabled() && teamsViewer.getEmblem() != null);
    }

    /**
     * Refills the overview grids with one row per combo box item, reusing the previous row
     * components where possible: each team is selected on the viewer in turn and its six cells are
     * added in the column order the listeners rely on; scrollFocus moves focus to the selected
     * team's row and scrolls it into view.
     */
    private void rebuildOverviewPanel(boolean scrollFocus) {
        final int teamCount = teamComboBox.getItemCount();
        Recycler fieldRecycler = new Recycler();
        // Existing cells are handed to the recycler and popped back by type below, so fields,
        // combo boxes and buttons keep the listeners attached when they were created.
        for (Component subComponent : ovFieldPanel.getComponents()) {
            fieldRecycler.push((JComponent) subComponent, false);
        }
        ovFieldPanel.removeAll();
        ((GridLayout) ovFieldPanel.getLayout()).setRows(teamCount);
        Recycler emblemRecycler = new Recycler(ovEmblemPanel);
        ((GridLayout) ovEmblemPanel.getLayout()).setRows(teamCount);
        // Holds CheckBoxes taken from reused alias boxes so alias items can be reused across any
        // row instead of created anew.
        Stack<CheckBox> checkBoxes = new Stack<>();
        List<String> teams = teamComboBox.getAllItems();
        final Collection<String> nationalities = teamsViewer.getNationalities();
        TextField focusField = null;
        for (final String team : teams) {
            teamsViewer.setSelectedTeam(team);
            // Two text fields per team: i = 0 is the team name, i = 1 its nationality.
            for (int i = 0; i < 2; ++i) {
                final boolean isTeam = i == 0;
                TextField textField = fieldRecycler.pop(TextField.class);
                if (textField == null) {
                    textField = new TextField(20);
                    // The listener keeps the row index, not the name, and reads the team by that
                    // index when focus is lost, so it still finds the row's team after the name
                    // has changed.
                    final int index = teamComboBox.getItemIndex(team);
                    textField.addFocusListener(new FocusAdapter() {

                        @Override
                        public void focusLost(FocusEvent event) {
                            // The viewer is reselected because other rows have moved its selection
                            // since this field was filled.
                            String team = teamComboBox.getItemAt(index);
                            teamsViewer.setSelectedTeam(team);
                            String item = ((TextField) event.getSource()).getText();
                            // A changed name is renamed and selected in the team combo box; an
                            // unchanged name or nationality returns early so Apply is not enabled;
                            // a changed nationality is stored and the grid refilled without moving
                            // focus.
                            if (isTeam && !item.equals(team)) {
                                renameTeam(item);
                                setSelectedTeam(item);
                            } else if (isTeam || item.equals(teamsViewer.getNationality())) {
                                return; // unmodified
                            } else {
                                teamsViewer.setNationality(item);
                                rebuildOverviewPanel(false);
                            }
                            enableApplyButton(true);
                        }
                    });
                }
                textField.setText(isTeam ? team : teamsViewer.getNationality());
                // Text completion offers team names in the name column and the known nationalities
                // in the nationality column.
                textField.getTextCompleter().setComparisons(isTeam ? teams : nationalities, 0);
                // Remembers the name field of the combo box's selected team as the target for
                // focus and scrolling at the end.
                if (isTeam && team.equals(teamComboBox.getSelectedItem())) {
                    focusField = textField;
                }
                ovFieldPanel.add(textField);
            }
            // The renderer returns each CheckBox item itself as its list cell; a recycled box
            // gives up its current CheckBoxes to the shared stack before being cleared.
            ComboBox<CheckBox> aliasBox = fieldRecycler.pop(ComboBox.class);
            if (aliasBox == null) {
                aliasBox = new ComboBox<>();
                aliasBox.setEditable(true);
                aliasBox.setRenderer(new ListCellRenderer() {

                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        return (JComponent) value;
                    }
                });
                // The alias listener is bound to this row's team index when the box is created.
                new AliasItemListener().register(aliasBox, teamComboBox.getItemIndex(team));
            } else {
                for (CheckBox box : aliasBox.getAllItems()) {
                    checkBoxes.push(box);
                }
            }
            aliasBox.getTextCompleter().setComparisons(teams, 0);
            aliasBox.passivate();
            aliasBox.removeAllItems();
            CheckBox checkBox;
            for (String alias : teamsViewer.getAliases()) {
                if (checkBoxes.isEmpty()) {
                    checkBox = new CheckBox();
                    checkBox.setBorder(null);
                    checkBox.setBackground(Color.white);
                } else {
                    checkBox = checkBoxes.pop();
                }
                // Every current alias is listed as a checked CheckBox; selecting one removes that
                // alias through AliasItemListener.
                checkBox.setSelected(true);
                checkBox.setText(alias);
                aliasBox.addItem(checkBox);
            }
            // Nothing is selected and the editor shows the alias count, e.g. three aliases give
            // "<alias title>: 3", or empty text when there are none.
            aliasBox.setSelectedIndex(-1);
            int itemCount = aliasBox.getItemCount();
            aliasBox.configureEditor(aliasBox.getEditor(), itemCount == 0 ? "" : ALIAS_ITEM_TEXT.format(new Object[]{itemCount}));
            aliasBox.activate();
            ovFieldPanel.add(aliasBox);
            // The record button shows the viewer's record for the team; a click goes to
            // OverviewListener, which opens the single view for that row.
            LabelButton recordButton = fieldRecycler.pop(LabelButton.class);
            if (recordButton == null) {
                recordButton = new LabelButton();
                recordButton.blowBorder(2);
                recordButton.addActionListener(overviewListener);
            }
            recordButton.setText(teamsViewer.getRecord());
            recordButton.deactivate();
            ovFieldPanel.add(recordButton);
            // The emblem button opens the file chooser through emblemListener; the delete button's
            // action command is the delete text, which is how EmblemListener recognises a delete.
            LabelButton emblemButton = emblemRecycler.pop(LabelButton.class);
            if (emblemButton == null) {
                emblemButton = new LabelButton(new Icons.Emblem());
                emblemButton.setToolTipText(StringConstants.get("change_button"));
                emblemButton.addActionListener(emblemListener);
            }
            Icons.Emblem emblem = (Icons.Emblem) emblemButton.getIcon();
            Icon emblemIcon = teamsViewer.getEmblem();
            emblem.setIcon(emblemIcon);
            ovEmblemPanel.add(emblemButton);
            LabelButton delButton = emblemRecycler.pop(LabelButton.class);
            if (delButton == null) {
                delButton = new LabelButton(Icons.get("tool_delete"));
                delButton.setToolTipText(StringConstants.get("delete_button"));
                delButton.setActionCommand(StringConstants.get("delete_button"));
                delButton.addActionListener(emblemListener);
            }
            ovEmblemPanel.add(delButton);
            // The delete button is hidden when the team has no emblem.
            delButton.setVisible(emblemIcon != null);
            // Scales the emblem so its height matches the delete icon's height, e.g. a 60 px
            // emblem at scale 1.0 beside a 16 px icon gets 16/60 ≈ 0.27.
            emblem.setScale(emblem.getScale() * delButton.getIcon().getIconHeight() / emblem.getIconHeight());
        }
        // The scroll is queued for later because rebuild revalidates the pane only after this
        // method returns, and the field's location is correct only after that layout.
        if (scrollFocus && focusField != null) {
            focusField.requestFocus();
            final TextField field = focusField;
            de.fenravex.swing.ActionListener.invokeLater(new Runnable() {

                @Override
                public void run() {
                    JScrollPane pane = (JScrollPane) overviewPane;
                    ((JComponent) pane.getViewport().getView()).scrollRectToVisible(new Rectangle(field.getLocation(), field.getPreferredSize()));
                }
            });
        }
    }

    @Override
    public JComponent getContentPane() {
        return contentPane;
    }

    /**
     * The messenger is passed to all three sub-components, while getMessenger reads it back from
     * the alias list only.
     */
    @Override
    public void setMessenger(Messenger messenger) {
        aliasList.setMessenger(messenger);
        treeComponent.setMessenger(messenger);
        standingsComponent.setMessenger(messenger);
    }

    @Override
    public Messenger getMessenger() {
        return aliasList.getMessenger();
    }

    /**
     * Renames when the name is not yet in the list, or when the user confirms the duplicate-name
     * warning; if the user declines, nothing changes.
     */
    private void renameTeam(String newName) {
        if (teamComboBox.getItemIndex(newName) == -1 || getMessenger().processQuestionMessage(StringConstants.get("multiple_team_name_message"), JOptionPane.WARNING_MESSAGE)) {
            teamsViewer.renameTeam(newName);
            enableApplyButton(true);
        }
    }

    /**
     * Toggles between single view and overview; a click on an overview record button first selects
     * that row's team, e.g. component index 9 with 4 columns gives row 2, the third team.
     */
    private class OverviewListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            JComponent button = (JComponent) event.getSource();
            boolean isOverview = button.getParent() == ovFieldPanel;
            if (isOverview) {
                int columnCount = ((GridLayout) ovFieldPanel.getLayout()).getColumns();
                List<Component> components = Arrays.asList(ovFieldPanel.getComponents());
                int index = components.indexOf(button) / columnCount;
                setSelectedTeam(teamComboBox.getItemAt(index));
            }
            overviewButton.setLocked(!overviewButton.isLocked());
            rebuild();
        }
    }

    /**
     * Being its own JFileChooser, the listener keeps the chooser's current directory between uses,
     * starting at the directory named by the rm.root system property.
     */
    private class EmblemListener extends JFileChooser implements ActionListener {

        private EmblemListener() {
            super(new File(System.getProperty("rm.root")));
            setDialogTitle(StringConstants.get("choose_emblem"));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JComponent button = (JComponent) event.getSource();
            boolean isOverview = button.getParent() == ovEmblemPanel;
            // The single-view delete JButton has no explicit action command, so its text, the same
            // delete string, serves as the command and both delete buttons take this branch with a
            // null icon.
            if (StringConstants.get("delete_button").equals(event.getActionCommand())) {
                updateEmblem(null, isOverview, button);
            } else if (showDialog(getContentPane(), StringConstants.get("change_button")) == JFileChooser.APPROVE_OPTION) {
                try {
                    ImageIcon src = new ImageIcon(getSelectedFile().toURL());
                    // ImageIcon reports a width of -1 when the image could not be loaded, so
                    // unreadable files are reported instead of being stored.
                    if (src.getIconWidth() == -1) {
                        getMessenger().processMessage(StringConstants.get("err_invalid_image_file"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        updateEmblem(Copier.cloneObject(src), isOverview, button);
                    }
                } catch (Exception ex) {
                    // Any failure while loading or copying the image is logged and shown to the
                    // user, leaving the emblem unchanged.
                    Logger.getInstance().error(this, "Unexpected application error", ex);
                    getMessenger().processMessage(ex);
                }
            }
        }

        /**
         * In the overview, updates only the affected row in place: e.g. a button at component
         * index 5 with 2 columns is row 2, whose emblem button is at 4 and delete button at 5; in
         * the single view it stores the icon and redraws through rebuildEmblem.
         */
        private void updateEmblem(ImageIcon icon, boolean isOverview, JComponent button) {
            if (isOverview) {
                int columnCount = ((GridLayout) ovEmblemPanel.getLayout()).getColumns();
                List<Component> components = Arrays.asList(ovEmblemPanel.getComponents());
                int index = components.indexOf(button) / columnCount;
                String team = teamComboBox.getItemAt(index);
                teamsViewer.setSelectedTeam(team);
                teamsViewer.setEmblem(icon);
                LabelButton emblemButton = (LabelButton) components.get(index * columnCount);
                ((Icons.Emblem) emblemButton.getIcon()).setIcon(icon);
                emblemButton.repaint();
                LabelButton delButton = (LabelButton) components.get(index * columnCount + 1);
                delButton.setVisible(icon != null);
            } else {
                teamsViewer.setEmblem(icon);
                rebuildEmblem();
            }
            enableApplyButton(true);
        }
    }

    /**
     * Reacts to edits of the team combo box: Enter in the editor renames the current team, while a
     * selected item either renames (typed text not in the list, index -1) or switches teams; run()
     * restores the remembered item after a failure.
     */
    private class TeamItemListener implements ItemListener, ActionListener, Runnable {

        private String item;

        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                String newName = event.getActionCommand();
                if (!newName.equals(teamComboBox.getSelectedItem())) {
                    renameTeam(newName);
                }
            } catch (RuntimeException ex) {
                // A failed rename from the editor remembers the current selection so run() can
                // restore it.
                item = teamComboBox.getSelectedItem();
            }
        }

        @Override
        public void itemStateChanged(ItemEvent event) {
            try {
                if (event.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                // A selected index of -1 means the selection is typed text rather than a list
                // item, so it is taken as a new name for the current team.
                if (teamComboBox.getSelectedIndex() == -1) {
                    renameTeam(teamComboBox.getSelectedItem());
                }
                // Switching teams resets the tree to its root node before everything is rebuilt
                // for the new team.
                treeComponent.getTreeViewer().setSelectedNode(treeComponent.getTreeViewer().getRoot());
                rebuild();
            } catch (RuntimeException ex) {
                Logger.getInstance().error(this, ex.getMessage(), ex);
                getMessenger().processMessage(ex);
                // Queued for later so the selection is restored after the current item event has
                // finished.
                SwingUtilities.invokeLater(this);
            }
        }

        @Override
        public void run() {
            teamComboBox.setSelectedItem(item);
        }
    }

    /**
     * Stores a newly selected nationality when it differs from the viewer's null-safe value and
     * rebuilds; on failure it reports the error and puts the viewer's nationality back into the
     * editor.
     */
    private class NationalityItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent event) {
            try {
                if (event.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                String nationality = nationalityComboBox.getSelectedItem();
                if (!nationality.equals(Strings.preventNull(teamsViewer.getNationality()))) {
                    teamsViewer.setNationality(nationality);
                    enableApplyButton(true);
                    rebuild();
                }
            } catch (RuntimeException ex) {
                Logger.getInstance().error(this, ex.getMessage(), ex);
                getMessenger().processMessage(ex);
                nationalityComboBox.getEditor().setItem(teamsViewer.getNationality());
            }
        }
    }

    /**
     * One instance per overview alias box, bound to that row's team index: choosing a CheckBox
     * removes its alias, typing a team name adds it as an alias, empty text is ignored, and any
     * other text is rejected unless it parses as the count summary.
     */
    private class AliasItemListener implements ItemListener, FocusListener {

        private ComboBox aliasBox;
        private int index;

        public void register(ComboBox aliasBox, int index) {
            this.aliasBox = aliasBox;
            this.index = index;
            aliasBox.getEditor().getEditorComponent().addFocusListener(this);
            aliasBox.addItemListener(this);
        }

        @Override
        public void itemStateChanged(ItemEvent event) {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                // The viewer is pointed at this row's team before any alias change, since other
                // rows may have moved its selection.
                teamsViewer.setSelectedTeam(teamComboBox.getItemAt(index));
                if (event.getItem() instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) event.getItem();
                    teamsViewer.removeAlias(checkBox.getText());
                    // Clearing the selection right after removal leaves no checked item selected
                    // in the box.
                    aliasBox.setSelectedIndex(-1);
                } else {
                    String alias = (String) event.getItem();
                    if (teamComboBox.getItemIndex(alias) >= 0) {
                        teamsViewer.addAlias(alias);
                    } else if (Strings.isEmpty(alias)) {
                        return;
                    } else {
                        try {
                            ALIAS_ITEM_TEXT.parse(alias);
                        } catch (ParseException ex) {
                            getMessenger().processMessage(StringConstants.get("err_invalid_alias", alias), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                }
                rebuildOverviewPanel(false);
                enableApplyButton(true);
            }
        }

        @Override
        public void focusGained(FocusEvent event) {
            // Focus clears the count summary so the user can type a new alias.
            aliasBox.getEditor().setItem("");
        }

        @Override
        public void focusLost(FocusEvent event) {
            // Losing focus puts the count summary back, or empty text when the box has no aliases.
            int itemCount = aliasBox.getItemCount();
            aliasBox.getEditor().setItem(itemCount == 0 ? "" : ALIAS_ITEM_TEXT.format(new Object[]{itemCount}));
        }
    }

    /**
     * Supplies the single-view alias list: items are not editable and always valid, the candidates
     * are all teams except the selected one, and each add or remove is written to the viewer
     * unless the list is being refilled.
     */
    public class AliasViewer implements CreateListComponent.Viewer {

        private boolean isRebuilding = false;

        @Override
        public boolean isItemEditable() {
            return false;
        }

        @Override
        public boolean isItemValid(String item) {
            return true;
        }

        @Override
        public boolean isItemSelectable() {
            return true;
        }

        @Override
        public Collection<String> getSelectableItems() {
            // Works on a copy so that removing the selected team does not alter the combo box's
            // items; this keeps a team from being offered as its own alias.
            List aliase = new PoolList<>(teamComboBox.getAllItems());
            aliase.remove(teamComboBox.getSelectedItem());
            return aliase;
        }

        @Override
        public Collection<String> getInitialListItems() {
            // Starts empty because rebuildSingleView fills the list from the viewer itself.
            return Collections.emptySet();
        }

        @Override
        public void selectionChanged(List<String> newAliases, String alias, boolean added) {
            if (isRebuilding) {
                return;
            }
            if (added) {
                teamsViewer.addAlias(alias);
            } else {
                teamsViewer.removeAlias(alias);
            }
            enableApplyButton(true);
            rebuild();
        }

        @Override
        public boolean isButtonVisible(String button) {
            // Every list button except the one named "++" is shown.
            return !"++".equals(button);
        }
    }

    /**
     * Handles OK and Apply by committing the viewer; only after a commit returns without an
     * exception is disabling Apply queued, so a failed commit leaves Apply enabled.
     */
    private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener implements Runnable {

        protected ConfirmationButtonActionListener(RebuildableComponent owner) {
            super(owner);
        }

        @Override
        protected void performAction(JButton button) throws Exception {
            teamsViewer.commit();
            invokeLater(this);
        }

        @Override
        public void run() {
            enableApplyButton(false);
        }
    }
}
