package de.fenravex.resultmanager.component;

import de.fenravex.swing.Label;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.Textable;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * The <code>StandingsComponent</code> displays the standings table.
 */
public class StandingsComponent extends AbstractDataComponent<StandingsComponent.Viewer> {
    
    /**
     * Viewer interface for the StandingsComponent.
     */
    public interface Viewer extends AbstractDataComponent.Viewer {
        
        /**
         * Sets the specified data at the specified table content position.
         * 
         * @param contentType the content type identifier.
         * @param rowId the row identifier.
         * @param data the data to set.
         * @throws IOException is thrown if the data could not be set.
         */
        void setData(int contentType, int rowId, String data) throws IOException;
        
        /**
         * Returns the emblem for the row identifier.
         * 
         * @param rowId the row identifier.
         * @return the emblem for the row identifier.
         */
        Icon getEmblem(int rowId);
        
        /**
         * Changes the table view to the specified view.
         * 
         * @param viewId the view identifier.
         */
        void changeView(int viewId);
        
        /**
         * Returns whether the view is visible.
         * 
         * @param viewId the view identifier.
         * @return if the view is visible.
         */
        boolean isViewVisible(int viewId);
        
        /**
         * Returns the row color for this row.
         * 
         * @param rowId the row identifier.
         * @return the row color for this row.
         * @see #setRowColor(int, Color)
         */
        Color getRowColor(int rowId);
        
        /**
         * Sets a new row color for this row. 
         * 
         * @param rowId the row identifier.
         * @param rowColor the row color to set.
         * @see #getRowColor(int)
         */
        void setRowColor(int rowId, Color rowColor);
        
        /**
         * Returns whether the team in this row is selectable.
         * 
         * @param rowId the row identifier.
         * @return whether the team in this row is selectable.
         */
        boolean isTeamSelectable(int rowId);
        
        /**
         * Invoked when the team in the specified row was selected.
         * 
         * @param rowId the row identifier.
         */
        void teamSelected(int rowId);
    }
    
    /**
     * Private color chooser listener for the row color of the standings table.
     */
    private class ColorChooserListener extends de.fenravex.resultmanager.component.ColorChooserListener {
        
        /**
         * Creates a new color chooser listener.
         * 
         * @param rebuildableComponent the rebuildable component to rebuild 
         *        (request) on successful performed invocation.
         */
        private ColorChooserListener(RebuildableComponent rebuildableComponent) {
            
            // The given component is the one rebuilt after a successful color choice; this
            // component passes itself.
            super(rebuildableComponent);
        }

        /**
         * Returns the initial value of the color chooser.
         * 
         * @param event the action event, given by the arguments.
         * @return the initial value of the color chooser.
         */
        protected Color getInitialColor(ActionEvent event) {
            
            // The event ID is the absolute row, because setComponent sets each row-color button's
            // action ID to its row.
            return StandingsComponent.this.getRowColor(event.getID());
        }

        /**
         * Returns the reset value of the color chooser.
         * 
         * @param event the action event, given by the arguments.
         * @return the reset value of the color chooser.
         */
        protected Color getResetColor(ActionEvent event) {
            
            // Resetting returns the row to the component background, which setColor then stores as
            // null.
            return StandingsComponent.this.backgroundColor;
        }

        /**
         * Sets the row color.
         * 
         * @param event the action event, given by the arguments.
         * @param color the new row color.
         */
        protected void setColor(ActionEvent event, Color color) {
            
            // A color equal to the background is stored as null, so the row keeps following the
            // background if that changes later; getRowColor maps null back to the background.
            StandingsComponent.this.getDataViewer().setRowColor(event.getID(), 
                    color.equals(StandingsComponent.this.backgroundColor) ? null : color);
        }
    }
    
    /**
     * The place content type key.
     */
    public static final int KEY_PLACE = 2;
    
    /**
     * The teams content type key.
     */
    public static final int KEY_TEAMS = 3;
    
    /**
     * The games content type key.
     */
    public static final int KEY_GAMES = 4;
    
    /**
     * The wins content type key.
     */
    public static final int KEY_WIN = 5;
    
    /**
     * The draws content type key.
     */
    public static final int KEY_DRAW = 6;

    /**
     * The losts content type key.
     */
    public static final int KEY_LOST = 7;
    
    /**
     * The result for content type key.
     */
    public static final int KEY_RESULT_FOR = 8;
    
    /**
     * The result against content type key.
     */
    public static final int KEY_RESULT_AGAINST = 10;
    
    /**
     * The result difference content type key.
     */
    public static final int KEY_DIFF = 11;

    /**
     * The points content type key.
     */
    public static final int KEY_POINTS = 15;
    
    /**
     * The points for content type key.
     */
    public static final int KEY_POINTS_FOR = 12;
    
    /**
     * The points against content type key.
     */
    public static final int KEY_POINTS_AGAINST = 14;

    /**
     * The percent content type key.
     */
    public static final int KEY_PERCENT = 16;
    
    /**
     * The emblem content type key.
     */
    public static final int CAP_EMBLEM = 1;
    
    /**
     * The row color content type key.
     */
    public static final int CAP_ROW_COLOR = 18;

    /**
     * The table is shown in the total view.
     */
    public static final int VIEW_TOTAL = 0;

    /**
     * The table is shown in the home view.
     */
    public static final int VIEW_HOME = 1;
    
    /**
     * The table is shown in the away view.
     */
    public static final int VIEW_AWAY = 2;
    
    /**
     * The table is shown in the neutral view.
     */
    public static final int VIEW_NEUTRAL = 3;
    
    /**
     * The table is shown in the national view.
     */
    public static final int VIEW_NATIONAL = 4;
    
    /**
     * The table is shown in the marking rows view.
     */
    public static final int VIEW_MARKED = 5;
    
    /**
     * The view icons for all views.
     */
    private static final Map<Icon, String> VIEW_ICONS;
    
    static {
        
        // Insertion order defines the view IDs: the i-th entry belongs to VIEW_* = i.
        // setCurrentView and the switcher popup both index by this order, so the VIEW_* constants
        // and these puts must stay aligned.
        VIEW_ICONS = new LinkedHashMap<>();
        VIEW_ICONS.put(Icons.get("standings_component_total"), StringConstants.get("total"));
        VIEW_ICONS.put(Icons.get("standings_component_home"), StringConstants.get("home"));
        VIEW_ICONS.put(Icons.get("standings_component_away"), StringConstants.get("away"));
        VIEW_ICONS.put(Icons.get("standings_component_neutral"), StringConstants.get("neutral"));
        VIEW_ICONS.put(Icons.get("standings_component_national"), StringConstants.get("nationality_label"));
        VIEW_ICONS.put(Icons.get("standings_component_marked"), StringConstants.get("mark_matches"));
    }
    
    /**
     * The separator in the table.
     */
    private static final String SEPARATOR = ":";
    
    /**
     * The next button tool tip.
     */
    private static final String NEXT_BUTTON_TOOL_TIP = StringConstants.get("next_button_tool_tip");
    
    /**
     * The previous button tool tip.
     */
    private static final String PREV_BUTTON_TOOL_TIP = StringConstants.get("prev_button_tool_tip");
    
    /**
     * The next page button icon.
     */
    private static final Icon NEXT_PAGE_ICON = Icons.get("next");
    
    /**
     * The previous page button icon.
     */
    private static final Icon PREV_PAGE_ICON = Icons.get("prev");
    
    /**
     * The deactive icon.
     */
    private static final Icon DEACTIVE_ICON = Icons.getTransIcon(16, 16);
    
    /**
     * The deactive small icon.
     */
    private static final Icon DEACTIVE_SMALL_ICON = Icons.getTransIcon(1, 16);
    
    /**
     * The color icon.
     */
    private static final Icon COLOR_ICON = Icons.get("standings_component_color"); 
    
    /**
     * The insets for the difference column.
     */
    private static final Insets DIFF_INSETS = new Insets(0, 20, 0, 0);
    
    /**
     * The view switch button for changing views.
     */
    private LabelButton switcher;
    
    /**
     * The page switch button panel.
     */
    private JPanel buttonPanel;
    
    /**
     * The color chooser listener for handling the row colors.
     */
    private ColorChooserListener colorChooserListener = new ColorChooserListener(this);
    
    /**
     * The current view identifier.
     */
    private int currentView;
    
    /**
     * The columns of the table.
     */
    private List<StandingsComponent.Column> columns;
    
    /**
     * The row colors of the table.
     */
    private List<Color> rowColors;
    
    /**
     * Creates a new standings component.
     * 
     * @param standingsViewer the standings viewer, where all data will
     *        be retrieved from.
     */
    public StandingsComponent(Viewer standingsViewer) {
        
        super(standingsViewer);
        initializeContent();
    }
    
    /**
     * Changes the table view to the specified view.
     * 
     * @param viewId the current view identifier.
     */
    public void setCurrentView(int viewId) {
        
        boolean changed = getCurrentView() != viewId; 
        // The modulo wraps a non-negative ID onto the known views, e.g. 7 with six views becomes
        // 1.
        this.currentView = viewId % VIEW_ICONS.size();

        // For a hidden view, the following IDs are tried in cyclic order, e.g. from 4: 5, 0, 1, 2,
        // 3. The recursive call applies the first visible one. If none is visible, currentView
        // keeps the hidden ID and neither the switcher nor the viewer is updated.
        if (!getDataViewer().isViewVisible(currentView)) {
            
            for (int i = currentView + 1; i < currentView + VIEW_ICONS.size(); i++) {
                
                if (getDataViewer().isViewVisible(i)) {
                    
                    setCurrentView(i);
                    break;
                }
            }
        }
        else {
            
            // This is the entry at position currentView in insertion order, so the icon and tool
            // tip match the view ID.
            Map.Entry<Icon, String> icon = new PoolList<>(VIEW_ICONS.entrySet()).get(currentView);
            switcher.setIcon(icon.getKey());
            switcher.setToolTipText(icon.getValue());
            getDataViewer().changeView(currentView);
            
            // The viewer is told the view on every call, but the table is rebuilt only when the ID
            // actually differed.
            if (changed) {
                
                rebuild();
            }
        }
    }

    /**
     * Returns the current view identifier of the standings table.
     * 
     * @return current view identifier.
     */
    public int getCurrentView() {
        
        return currentView;
    }
    
    /**
     * Sets whether the switcher button has to be visible.
     * 
     * @param isVisible if the swither button is visible.
     */
    public void setSwitcherVisible(boolean isVisible) {
        
        // The corner gets an empty Label instead of the switcher; isSwitcherVisible tests identity
        // with the switcher, so any other corner component counts as hidden.
        getScrollPane().setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, isVisible ? switcher : new Label());        
    }
    
    /**
     * Returns whether the swither is visible.
     * 
     * @return whether the swither is visible.
     */
    public boolean isSwitcherVisible() {
        
        return (getScrollPane().getCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER) == switcher);
    }

    /**
     * Sets whether the switcher button has to be enabled.
     * 
     * @param isEnabled if the swither button is enabled.
     */
    public void setSwitcherEnabled(boolean isEnabled) {
        
        switcher.setEnabled(isEnabled);        
    }
    
    /**
     * Returns the whether the swither is enabled.
     * 
     * @return whether the swither is enabled.
     */
    public boolean isSwitcherEnabled() {
        
        return switcher.isEnabled();
    }

    /**
     * Initializes the content 
     */
    private void initializeContent() {
        
        // Column positions are fixed. Index 1 and 18 are the button columns (content type 2) that
        // performAction and setComponent address through CAP_EMBLEM and CAP_ROW_COLOR. Index 3 is
        // the team column that dataChanged detects via KEY_TEAMS. Reordering breaks those checks.
        // Key -1 marks columns that hold no viewer data.
        StandingsComponent.Column[] columns = new AbstractDataComponent.Column[19];
        columns[0] = new StandingsComponent.Column(18, 0, -1, "");
        columns[1] = new StandingsComponent.Column(11, 2, -1);
        columns[2] = new StandingsComponent.Column(18, 0, KEY_PLACE);
        columns[2].setHeader(1);
        columns[3] = new StandingsComponent.Column(18, 0, KEY_TEAMS);
        columns[4] = new StandingsComponent.Column(12, 0, KEY_GAMES);
        columns[4].setHeader(1);
        columns[5] = new StandingsComponent.Column(12, 0, KEY_WIN);
        columns[5].setHeader(1);
        columns[6] = new StandingsComponent.Column(12, 0, KEY_DRAW);
        columns[6].setHeader(1);
        columns[7] = new StandingsComponent.Column(12, 0, KEY_LOST);
        columns[7].setHeader(1);
        columns[8] = new StandingsComponent.Column(12, 0, KEY_RESULT_FOR);
        columns[8].setHeader(0);
        // Each separator shares the header of the column before it, and the following column
        // shares that header in turn, so "for : against" sits under a single header.
        columns[9] = new StandingsComponent.Column(11, 0, -1, SEPARATOR);
        columns[9].setHeader(columns[8].header, 0);
        columns[10] = new StandingsComponent.Column(18, 0, KEY_RESULT_AGAINST);
        columns[10].setHeader(columns[9].header, 0);
        columns[11] = new StandingsComponent.Column(18, 0, KEY_DIFF);
        columns[11].setHeader(0);
        columns[12] = new StandingsComponent.Column(12, 0, KEY_POINTS_FOR);
        columns[12].setHeader(0);
        // This header is labelled by KEY_POINTS rather than by the column's own key.
        columns[12].setHeaderKey(KEY_POINTS);
        columns[13] = new StandingsComponent.Column(11, 0, -1, SEPARATOR);
        columns[13].setHeader(columns[12].header, 0);
        columns[14] = new StandingsComponent.Column(18, 0, KEY_POINTS_AGAINST);
        columns[14].setHeader(columns[13].header, 0);
        columns[15] = new StandingsComponent.Column(12, 0, KEY_POINTS_FOR);
        columns[15].setHeader(0);
        columns[16] = new StandingsComponent.Column(12, 0, KEY_PERCENT);
        columns[16].setHeader(1);
        columns[17] = new StandingsComponent.Column(12, 0, -1, "");
        columns[18] = new StandingsComponent.Column(18, 2, -1);
        columns[18].setHeader(new Label(COLOR_ICON), 0);
        this.columns = Arrays.asList(columns);
        
        // Filled on each rebuild by prepareRebuild and read by getRowColor.
        rowColors = new PoolList<>();

        final JPopupMenu switcherPopup = new JPopupMenu();
        ActionListener switcherListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
             
                // The popup index equals the view ID because items are added in VIEW_ICONS order;
                // hidden items keep their index.
                setCurrentView(switcherPopup.getComponentIndex((JComponent) event.getSource()));
                switcherPopup.setVisible(false);
            }
        };
        for (Map.Entry<Icon, String> entry : VIEW_ICONS.entrySet()) {

            LabelButton switcherItem = new LabelButton(entry.getKey());
            switcherItem.setToolTipText(entry.getValue());
            switcherItem.addActionListener(switcherListener);
            switcherPopup.add(switcherItem);
        }
        switcher = new LabelButton();
        switcher.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent event) {
               
               // The popup lists only the other views that the viewer reports as visible.
               for (int i = 0; i < switcherPopup.getComponentCount(); i++) {
                   
                   switcherPopup.getComponent(i).setVisible(i != currentView 
                           && getDataViewer().isViewVisible(i));
               }
               // Opens the popup directly below the switcher.
               switcherPopup.show(switcher, -2, switcher.getSize().height);
           }
        });
        // The switcher must exist before this call, because the visible branch sets its icon and
        // tool tip.
        setCurrentView(0);
        
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBackground(backgroundColor);
        
        ActionListener actionListener = new ActionListener() {
          public void actionPerformed(ActionEvent event) {
              
              // The event ID carries the page delta of -1 or +1. Only the lower bound is clamped
              // here; the next button is hidden on the last page.
              setCurrentPage(Math.max(0, getCurrentPage() + event.getID()));
          } 
        };
        LabelButton prevPageButton = new LabelButton(PREV_PAGE_ICON);
        prevPageButton.setBackground(backgroundColor);
        // The action ID is read back as event.getID() and used as the page step.
        prevPageButton.setActionId(-1);
        prevPageButton.addActionListener(actionListener);
        prevPageButton.setToolTipText(PREV_BUTTON_TOOL_TIP);
        buttonPanel.add(prevPageButton);
        
        LabelButton nextPageButton = new LabelButton(NEXT_PAGE_ICON);
        nextPageButton.setBackground(backgroundColor);
        nextPageButton.setActionId(1);
        nextPageButton.addActionListener(actionListener);
        nextPageButton.setToolTipText(NEXT_BUTTON_TOOL_TIP);
        buttonPanel.add(nextPageButton);
        setBottomComponent(buttonPanel);

        JScrollPane scrollPane = getScrollPane();
        // The upper-right corner only has room while the vertical scroll bar is shown, so the bar
        // is forced on to keep the switcher reachable.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, switcher);
    }

    /**
     * Returns the list of columns.
     * 
     * @return the list of columns.
     */
    @Override
    protected List<StandingsComponent.Column> getColumns() {
        
        return columns;
    }


    /**
     * Sets the current (start) page of the standings component.
     * 
     * @param page the page number.
     */
    @Override
    public void setCurrentPage(int page) {
        
        super.setCurrentPage(page);
        StandingsComponent.Viewer standingsViewer = getDataViewer();
        
        // Components 0 and 1 are the previous and next buttons, in the order they were added. Next
        // stays visible while the current page is before the page holding the last row.
        buttonPanel.getComponent(0).setVisible(getCurrentPage() > 0);
        buttonPanel.getComponent(1).setVisible(getCurrentPage() < standingsViewer.getPage(standingsViewer.getDataCount() - 1));
        // The whole panel disappears when neither button applies, i.e. everything fits on one
        // page.
        buttonPanel.setVisible(buttonPanel.getComponent(0).isVisible() || buttonPanel.getComponent(1).isVisible());
    }

    /**
     * Sets the background color for this component.
     * @param backgroundColor the desired background Color.
     */
    @Override
    public void setBackground(Color backgroundColor) {
        
        super.setBackground(backgroundColor);
        
        // buttonPanel is null until initializeContent has built it, so earlier calls only update
        // this component.
        if (buttonPanel != null) {
            
            buttonPanel.setBackground(backgroundColor);
            
            for (Component component : buttonPanel.getComponents()) {
                
                component.setBackground(backgroundColor);
            }
        }
    }
    
    /**
     * Invokes a data change evoked by the specified field on the specified
     * position.
     * 
     * @param textfield the changed text field.
     * @param position the position of the changed text field.
     * @return the identifier of the table row, where the data was evoked.
     */
    @Override
    protected int dataChanged(JTextField textfield, Point position) {
        
        StandingsComponent.Viewer standingsViewer = getDataViewer();
        StandingsComponent.Column column = columns.get(position.x);
        
        // Only a real change is processed, so committing an unchanged field never triggers the
        // duplicate question.
        if (!textfield.getText().equals(standingsViewer.getData(column.key, position.y))) {
            
            // Only the team column (index 3, equal to KEY_TEAMS) is checked for duplicate names.
            // Other columns start with exists true and skip the scan. The edited row never matches
            // itself, since its stored value differs from the text.
            boolean exists = (position.x != KEY_TEAMS);
            
            for (int i = 0; i < standingsViewer.getDataCount() && !exists; i++) {
                
                exists = textfield.getText().equals(standingsViewer.getData(column.key, i));
            }
            
            // A duplicate team name is stored only after the user confirms the warning.
            if (position.x != KEY_TEAMS || !exists || getMessenger().processQuestionMessage(
                    StringConstants.get("multiple_team_name_message"), 
                    JOptionPane.WARNING_MESSAGE)) {

                try {

                    standingsViewer.setData(column.key, position.y, textfield.getText());
                }
                catch (Exception ex) {

                    // A failed set is logged and shown to the user, not rethrown.
                    Logger.getInstance().error(this, ex.getMessage(), ex);
                    getMessenger().processMessage(ex.getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
            // The field is always reset to the viewer's stored value, which reverts declined or
            // failed edits and shows the value as the viewer stored it.
            textfield.setText(standingsViewer.getData(column.key, position.y));
        }
        
        return position.y;
    }
    
    /**
     *{@inheritDoc}
     * This implementation revalidates the page and prepares the row colors.
     */
    @Override
    protected void prepareRebuild() {

        StandingsComponent.Viewer standingsViewer = getDataViewer();
        
        // Revalidate the page number.
        setCurrentPage(getCurrentPage());
        
        // Prepare the row colors
        rowColors.clear();
        
        // Row colors are fetched once per rebuild; getRowColor reads only this cache.
        int size = standingsViewer.getDataCount();
        
        for (int row = 0; row < size; row++) {
            
            rowColors.add(standingsViewer.getRowColor(row));
        }
    }

    /**
     * Performs the action on the standings table.
     * @param event the action event attached to this action.
     * @param position the position (row.column) identifier.
     */
    @Override
    protected void performAction(ActionEvent event, Point position) {
        
        // position.x is the column index; the CAP constants equal the indices of the two button
        // columns, and the event ID is the row.
        switch (position.x) {

            case CAP_EMBLEM: {
                
                getDataViewer().teamSelected(event.getID());
                break;
            }
            case CAP_ROW_COLOR: {
                
                colorChooserListener.actionPerformed(event);
                break;
            }
        }
    }

    /**
     * Sets the component in the standings table.
     * 
     * @param component the component to set.
     * @param gc the grid bag constraints.
     */
    @Override
    protected void setComponent(JComponent component, GridBagConstraints gc) {
        
        StandingsComponent.Viewer standingsViewer = getDataViewer();
        StandingsComponent.Column column = columns.get(gc.gridx);
        // Columns with format 12 take the full share of extra width, all others 0.4.
        gc.weightx = (column.format == 12) ? 1 : 0.4;

        // When the result-for column is hidden, the difference column gets a 20-pixel left inset
        // to keep it apart from the preceding column.
        if (column.key == KEY_DIFF && !standingsViewer.isColumnVisible(standingsViewer.getHeader(KEY_RESULT_FOR))) {
            
            gc.insets = DIFF_INSETS;
        }
        else if (!SEPARATOR.equals(((Textable) component).getText())) {
            
            gc.insets = INSETS;
        }
        else {
            
            gc.insets = NO_INSETS;
        }
        
        // Content type 2 marks button cells. gridy counts from the top of the page, so a page
        // starting at row 20 with gridy 3 addresses row 23.
        if (column.contentType == 2) {
            
            LabelButton button = (LabelButton) component;
            int row = standingsViewer.getRow(getCurrentPage()) + gc.gridy;
            button.setActionId(row);

            if (gc.gridx == CAP_ROW_COLOR) {
                
                button.setToolTipText(StringConstants.get("select_color_tool_tip"));
                // The transparent 16x16 icon keeps the button at a fixed size.
                button.setIcon(DEACTIVE_ICON);
                button.setDisabledIcon(DEACTIVE_ICON);
                button.setActionCommand(StringConstants.get("place") + " '" + standingsViewer.getData(KEY_PLACE, row) + "'");
            }
            else if (gc.gridx == CAP_EMBLEM) {
                
                gc.weightx = 0;
                button.setToolTipText(StringConstants.get("separate"));
                button.setEnabled(standingsViewer.isTeamSelectable(row));
                Icon icon = standingsViewer.getEmblem(row);
                
                if (icon == null) {

                    button.setIcon(DEACTIVE_ICON);
                    // Without an emblem, a disabled button shows only a 1-pixel-wide icon.
                    button.setDisabledIcon(DEACTIVE_SMALL_ICON);
                }
                else {
                
                    // This scales the emblem to the 16-pixel height, e.g. a 32-pixel emblem gets
                    // scale 0.5.
                    double scale = (1D * DEACTIVE_ICON.getIconHeight()) / icon.getIconHeight();
                    
                    // An existing Emblem is reused across rebuilds; only its icon and scale are
                    // updated.
                    if (button.getIcon() instanceof Icons.Emblem) {

                        Icons.Emblem emblem = (Icons.Emblem) button.getIcon();
                        emblem.setIcon(icon);
                        emblem.setScale(scale);
                    }
                    else {

                        Icons.Emblem emblem = new Icons.Emblem(icon, scale);
                        button.setIcon(emblem);
                        button.setDisabledIcon(emblem);
                    }
                }
            }
        }
    }

    /**
     * Returns the background color for this row.
     * 
     * @param row the row identifier.
     * @return the background color for this row.
     */
    @Override
    protected Color getRowColor(int row) {
        
        // Rows added since the last rebuild are not cached yet and use the background.
        if (row >= rowColors.size()) {
            
            return backgroundColor;
        }
        else {

            Color rowColor = rowColors.get(row);
            return (rowColor == null) ? backgroundColor : rowColor;
        }
    }

    /**
     * Returns the minimum column width of the column with the specified
     * identifier.
     * @param columnIndex the column identifier.
     * @return the minimum column width of the column with the specified
     *         identifier.
     */
    @Override
    protected int getMinimumColumnWidth(int columnIndex) {

        StandingsComponent.Column column = columns.get(columnIndex);

        // Only the place (20) and team (100) columns have a minimum width; the others have none.
        switch (column.key) {

            case KEY_PLACE: return 20;
            case KEY_TEAMS: return 100;
            default: return 0;
        }
    }
}
