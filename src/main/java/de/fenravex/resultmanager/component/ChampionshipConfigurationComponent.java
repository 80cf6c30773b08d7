package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.LabelTextArea;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.TextField;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Builds a component from which the user can set championship specific configuration parameters. At first it gives the
 * user the possibility to select the match and standings table columns. Furthermore it allows selection of different
 * date formats and a team comparator (with a short explanation/description text for each available item). Finally the
 * user can specify points gained per team and match according to the matches suffix.
 * 
 * @see ConfirmableComponent
 */
public class ChampionshipConfigurationComponent implements ConfirmableComponent {

    /** Constant index value for choosing table columns of the standings tab */
    public static final int STANDINGS_COLUMNS = 0;

    /** Constant index value for choosing table columns of the match tab */
    public static final int CONTEST_COLUMNS = 1;

    /** Constant index value to select a comparator for the standings table */
    public static final int TEAM_COMPARATORS = 2;

    /** Constant index value to select a comparator for the match table */
    public static final int MATCH_COMPARATORS = 3;

    /** Constant index value to select one of the available date formats */
    public static final int DATE_FORMATS = 4;

    /** Constant index value to chooze number of rows per page to display in the standings table */
    public static final int STANDINGS_ROWS_PER_PAGE = 5;

    /** Constant index value to chooze number of rows per page to display in the match table */
    public static final int CONTEST_ROWS_PER_PAGE = 6;

    /** index of the standings tab */
    private static final int STANDINGS_INDEX = 0;

    /** index of the match tab */
    private static final int CONTEST_INDEX = 1;

    /**
     * Maps a viewable (as defined by the <code>Viewer</code> interface) to arrays of checkboxes for selection of table
     * columns
     */
    private Map<Integer, JCheckBox[]> columnsCheckBoxes;

    /** Text field for entering the number of rows per table page */
    private JTextField[] rowsPerPageTextfield;

    /** Checkbox/toggle button to activate contest closed mode */
    private JCheckBox contestClosedCheckBox;

    /** Checkbox/toggle button to activate (or not) auto switch of neutral team flag */
    private JCheckBox autoSetCheckBox;

    /** Indicator to exclude (or include) teams which can be paired neutrally from auto switch of neutral team flag */
    private JCheckBox neutralCheckBox;

    /** The available suffixes to choose from */
    private ComboBox suffixComboBox;

    /** Used to keep the default suffix (changing it's name at current implementation is not allowed) */
    private String defaultSuffix;

    /** The index of the suffix to which the point values shall be applied */
    private int currentSuffixIndex;

    /** Integer triplets for each suffix combobox item to assign point values for win, draw or lost (in this order) */
    private List<int[]> pointValues;

    /** Input field for win, draw and lost point values */
    private JTextField[] pointsField;

    /** Maps a viewable (see <code>Viewer</code> interface) used while editing the Championship to a ComboBox */
    private Map<Integer, ComboBox> expandableComboBoxes;

    /** Maps a viewable (see <code>Viewer</code> interface) used while editing the Championship to an explanation area */
    private Map<Integer, LabelTextArea> explanationAreas;

    /** Maps a viewable (see <code>Viewer</code> interface) used while editing the Championship to a expansion button */
    private Map<Integer, LabelButton> expandButtons;

    /** The component's outer border-layout panel */
    private JPanel contentPane;

    /** The OK, Apply and Close buttons */
    private ConfirmationButtonPanel buttonPanel;

    /**
     * +-button to add a new suffix (with point values 0, 0, 0) to <code>suffixComboBox</code>
     */
    private JButton addButton;

    /** --button to remove the currently selected suffix from <code>suffixComboBox</code> */
    private JButton delButton;

    /** Item listener to trigger suffix changes when the list of elements changes */
    private ComboBoxItemListener itemListener;

    /**
     * Focus listener to store the input of the WIN, DRAW and LOST fields
     */
    private PointFieldsFocusListener focusListener;

    /** Messenger to report messages on a parent component */
    private Messenger messenger;

    /** An implementation of the <code>Viewer</code> interface to manipulate the gui elements */
    private Viewer configViewer;

    /**
     * Creates a new ChampionshipConfigurationComponent using <code>configViewer</code> to manipulate itself.
     * 
     * @param configViewer
     *            an implementation of the <code>Viewer</code> interface used to manipulate the gui elements
     * @see Viewer
     */
    public ChampionshipConfigurationComponent(Viewer configViewer) {
        // Messages go to the default messenger until setMessenger supplies another one.
        messenger = DefaultMessenger.getInstance();
        this.configViewer = configViewer;
        // configViewer must be set before this call, since initializeContent already asks it for
        // the selectable columns.
        initializeContent();
    }

    /**
     * Sets the viewer and calls rebuild() implicitly.
     */
    public void setConfigurationViewer(Viewer configViewer) {
        this.configViewer = configViewer;
        // Only values are refreshed. Checkboxes, tabs and combo boxes stay those built from the
        // constructor's viewer, so the new viewer must offer the same columns.
        rebuild();
    }

    /**
     * {@inheritDoc} 
     * @see Viewer
     */
    public Viewer getConfigurationViewer() {
        return configViewer;
    }

    /**
     * Creates all components necessary to display the data of a <code>Viewer</code> object.
     */
    private void initializeContent() {
        ActionListener actionListener = new SuffixButtonActionListener();
        focusListener = new PointFieldsFocusListener();
        itemListener = new ComboBoxItemListener();

        //checkboxes to toggle table columns
        columnsCheckBoxes = new PoolMap<Integer, JCheckBox[]>();
        for (int viewer : new Integer[] { STANDINGS_COLUMNS, CONTEST_COLUMNS }) {
            Collection<String> currentViewerColumns = configViewer.getSelectableColumns(viewer);
            // The number of checkboxes is fixed here, from the viewer given at construction.
            // rebuild and flush walk getSelectableColumns again and index this array in iteration
            // order. A later viewer must therefore return the same columns in the same order,
            // because more columns would overrun the array.
            JCheckBox[] cb = new JCheckBox[currentViewerColumns.size()];
            columnsCheckBoxes.put(viewer, cb);
            int i = 0;
            for (String s : currentViewerColumns) {
                cb[i] = new JCheckBox();
                cb[i].setText(StringConstants.get("column_label") + " '" + s + "'");
                i++;
            }
        }

        //rows per page text fields
        rowsPerPageTextfield = new JTextField[] { new TextField(9), new TextField(9) };

        //list holding the point values for all suffixes
        pointValues = new PoolList<int[]>();

        suffixComboBox = new ComboBox();
        suffixComboBox.addItemListener(itemListener);
        // Actions from the suffix combo box also reach this listener, but it only reacts to the
        // add and delete buttons.
        suffixComboBox.addActionListener(actionListener);

        addButton = new JButton("+");
        addButton.setToolTipText(StringConstants.get("add_suffix_tooltip"));
        addButton.addActionListener(actionListener);
        delButton = new JButton("-");
        delButton.setToolTipText(StringConstants.get("del_suffix_tooltip"));
        delButton.addActionListener(actionListener);

        //text fields for win, draw and lost point values (in this exact order!)
        pointsField = new JTextField[] { new TextField(3), new TextField(3), new TextField(3) };
        pointsField[0].addFocusListener(focusListener);
        pointsField[1].addFocusListener(focusListener);
        pointsField[2].addFocusListener(focusListener);

        expandableComboBoxes = new PoolMap<Integer, ComboBox>();
        explanationAreas = new PoolMap<Integer, LabelTextArea>();
        expandButtons = new PoolMap<Integer, LabelButton>();
        //editor start button
        ActionListener expandListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action command carries the viewer constant as text, as set at 245, which
                // lets one listener serve all three expand buttons.
                int viewer = Integer.parseInt(e.getActionCommand());
                // Editability is checked again at click time, because the button's visibility is
                // only updated during rebuild.
                if (configViewer.isBuilderEditable(viewer)) {
                    configViewer.editBuilder(viewer);
                }
            }
        };
        //creating data structures which hold gui elements, triggered actions and displayed texts
        for (Integer viewer : Arrays.asList(new Integer[] { DATE_FORMATS, TEAM_COMPARATORS, MATCH_COMPARATORS })) {
            ComboBox box = new ComboBox();
            box.addItemListener(itemListener);
            expandableComboBoxes.put(viewer, box);
            explanationAreas.put(viewer, new LabelTextArea());
            LabelButton expandButton = new LabelButton(Icons.get("next"));
            expandButton.setActionCommand(String.valueOf(viewer));
            expandButton.addActionListener(expandListener);
            expandButton.setToolTipText(StringConstants.get("edit"));
            expandButtons.put(viewer, expandButton);
        }
        contestClosedCheckBox = new JCheckBox(StringConstants.get("contest_closed"));
        autoSetCheckBox = new JCheckBox(StringConstants.get("auto_set_label"));
        neutralCheckBox = new JCheckBox(StringConstants.get("neutral_set_label"));

        //create button panel (to hold OK, APPLY and CLOSE buttons)
        buttonPanel = new ConfirmationButtonPanel();
        // The OK button combines both characters by bitwise OR, so it acts like Apply and then
        // closes.
        buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER | ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.OK_BUTTON);
        buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).setText(ConfirmationButtonPanel.APPLY_BUTTON);
        buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
        Buttons.equalizeWidths(buttonPanel.getButtons());
        //fill the action listener for the confirmation buttons
        buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));

        //content
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        JTabbedPane configCards = new JTabbedPane();
        // The components used by the tabs must already exist here, because the tab builders fetch
        // them from the maps and fields filled above.
        configCards.add(StringConstants.get("championship"), createCommonTab());
        configCards.add(StringConstants.get("match_label"), createConfigTab(CONTEST_COLUMNS));
        configCards.add(StringConstants.get("standings_label"), createConfigTab(STANDINGS_COLUMNS));
        contentPane.add(configCards, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * {@inheritDoc} 
     * @see ComponentViewer
     */
    public void rebuild() {
        for (Integer viewer : columnsCheckBoxes.keySet()) {
            int i = 0;
            for (String s : configViewer.getSelectableColumns(viewer)) {
                columnsCheckBoxes.get(viewer)[i].setSelected(configViewer.isColumnSelected(viewer, s));
                i++;
            }
        }

        // Text field 0 belongs to the standings table and text field 1 to the match table,
        // matching STANDINGS_INDEX and CONTEST_INDEX.
        for (int i = 0; i < 2; i++) {
            int viewer = (i == 0) ? STANDINGS_ROWS_PER_PAGE : CONTEST_ROWS_PER_PAGE;
            rowsPerPageTextfield[i].setText(configViewer.getRowsPerPage(viewer));
        }

        // Any point values edited but not yet flushed are dropped, and the list is rebuilt from
        // the viewer.
        pointValues.clear();

        List<String> suffixNames = configViewer.getSelectableSuffixes();
        //add point values and suffixes, keep default suffix name 
        for (String s : suffixNames) {
            // Each array must hold exactly three values: win, draw and lost. updatePointValues
            // indexes pointsField by the array length, and savePointValues writes all three
            // entries. savePointValues later changes these arrays in place.
            pointValues.add(configViewer.getSuffixValues(s));
        }
        if (!suffixNames.isEmpty()) {
            defaultSuffix = suffixNames.get(0);
            // This writes into the list returned by getSelectableSuffixes, so that list must
            // support set(). Index 0 is always the default suffix. It is shown under a localized
            // label, and its real name is kept in defaultSuffix so that flush can map index 0 back
            // to it.
            suffixNames.set(0, StringConstants.get("default_label"));
        }
        //add all items to the suffixComboBox
        //temporarily deactivate itemStateChanged()
        itemListener.isActive = false;
        suffixComboBox.replaceItems(suffixNames, true);
        itemListener.isActive = true;
        // The reset must come before updatePointValues and updateSuffix. updateSuffix first saves
        // the field text into pointValues[currentSuffixIndex], so the fields are filled with the
        // default suffix's values at 310. That way the save writes those values back, not text
        // left over from an earlier build.
        currentSuffixIndex = 0;
        if (!pointValues.isEmpty()) {
            updatePointValues();
        }
        updateSuffix();
        // Without any suffix there is no default entry at index 0, so adding suffixes and editing
        // point values are disabled.
        addButton.setEnabled(!pointValues.isEmpty());
        for (int i = 0; i < pointsField.length; i++) {
            pointsField[i].setEnabled(!pointValues.isEmpty());
        }

        if (!pointValues.isEmpty()) {
            //show point values of default suffix
            updatePointValues();
        }

        for (Integer viewer : Arrays.asList(new Integer[] { DATE_FORMATS, TEAM_COMPARATORS, MATCH_COMPARATORS })) {
            //temporarily deactivate the item listener while the combobox items are replaced
            itemListener.isActive = false;
            // Item events are off while the items are replaced, so the explanation is refreshed
            // explicitly on the next line.
            expandableComboBoxes.get(viewer).replaceItems(configViewer.getSelectableItems(viewer), configViewer.getSelectedItem(viewer));
            itemListener.isActive = true;
            updateExplanation(explanationAreas.get(viewer), configViewer.getExplanation(viewer, (String) expandableComboBoxes.get(viewer).getSelectedItem()));
            // The expand button is shown only when the viewer offers an editor for this setting.
            expandButtons.get(viewer).setVisible(configViewer.isBuilderEditable(viewer));
        }
        autoSetCheckBox.setSelected(configViewer.isAutoPlaceSet());
        neutralCheckBox.setSelected(configViewer.isPreferredNeutral());
        contestClosedCheckBox.setSelected(configViewer.isContestClosed());
    }

    /**
     * {@inheritDoc} 
     * @see ComponentViewer
     */
    public JComponent getContentPane() {
        return contentPane;
    }

    /**
     * {@inheritDoc} 
     * @see Messengable
     */
    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * {@inheritDoc} 
     * @see Messengable
     */
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * {@inheritDoc} 
     * @see ConfirmableComponent
     */
    public ConfirmationButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Creates the perspective from which the user can configure the visible columns, the rows per page and the
     * comparator of a table tab. The look and content for the match and standings table is almost identical in this
     * perspective. Only the match tab offers the date format selection and only the standings tab the auto set
     * checkbox.
     * 
     * @param viewer
     *            STANDINGS_COLUMNS or CONTEST_COLUMNS
     * @return a container with all gui elements to configure a match or standings table
     */
    private Container createConfigTab(int viewer) {
        JPanel configPanel = new JPanel();

        configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));

        // The standings tab uses the team comparator and the match tab uses the match comparator.
        int comparator = (viewer == STANDINGS_COLUMNS) ? TEAM_COMPARATORS : MATCH_COMPARATORS;

        //create list of available columns
        JPanel tmpPanel = new JPanel();
        tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.Y_AXIS));
        tmpPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("view_title")));
        JPanel columnPanel = new JPanel();
        JCheckBox[] columnsCheckBoxArray = columnsCheckBoxes.get(viewer);
        // Rows are (n + 1) / 3 with three columns. For example, 6 checkboxes give 2 rows and 8
        // give 3 rows. With 7 checkboxes the result is 2 rows, and because GridLayout favours a
        // nonzero row count it then uses 4 columns. With 0 or 1 checkbox the row count is 0, so
        // the 3 columns decide the layout.
        columnPanel.setLayout(new GridLayout((columnsCheckBoxArray.length + 1) / 3, 3, 3, 3));
        for (int i = 0; i < columnsCheckBoxArray.length; i++) {
            columnPanel.add(columnsCheckBoxArray[i]);
        }

        tmpPanel.add(columnPanel);

        columnPanel = new JPanel();
        columnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        columnPanel.add(new JLabel(StringConstants.get("rows_per_page_label")));
        // The columns viewer constant is used directly as the array index. This only works while
        // STANDINGS_COLUMNS equals STANDINGS_INDEX (0) and CONTEST_COLUMNS equals CONTEST_INDEX
        // (1). rebuild and flush address the same fields through those index constants.
        columnPanel.add(rowsPerPageTextfield[viewer]);
        tmpPanel.add(columnPanel);

        configPanel.add(tmpPanel);

        if (viewer == CONTEST_COLUMNS) {
            tmpPanel = new JPanel();
            tmpPanel.setLayout(new BorderLayout());
            tmpPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("date_format_title")));
            ComboBox combo = expandableComboBoxes.get(DATE_FORMATS);
            combo.setAlignmentX(Component.LEFT_ALIGNMENT);
            LabelButton button = expandButtons.get(DATE_FORMATS);

            columnPanel = new JPanel();
            columnPanel.setLayout(new BorderLayout(2, 0));
            columnPanel.add(combo, BorderLayout.CENTER);
            columnPanel.add(button, BorderLayout.EAST);

            tmpPanel.add(columnPanel, BorderLayout.NORTH);

            JScrollPane pane = new JScrollPane(explanationAreas.get(DATE_FORMATS));
            pane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
            tmpPanel.add(pane, BorderLayout.CENTER);
            configPanel.add(tmpPanel);
        }

        tmpPanel = new JPanel();
        tmpPanel.setLayout(new BorderLayout());
        tmpPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("comparator_title")));
        ComboBox combo = expandableComboBoxes.get(comparator);
        combo.setAlignmentX(Component.LEFT_ALIGNMENT);
        LabelButton button = expandButtons.get(comparator);

        columnPanel = new JPanel();
        columnPanel.setLayout(new BorderLayout(2, 0));
        columnPanel.add(combo, BorderLayout.CENTER);
        columnPanel.add(button, BorderLayout.EAST);

        if (viewer == STANDINGS_COLUMNS) {
            autoSetCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            columnPanel.add(autoSetCheckBox, BorderLayout.SOUTH);
        }
        tmpPanel.add(columnPanel, BorderLayout.NORTH);

        JScrollPane pane = new JScrollPane(explanationAreas.get(comparator));
        pane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        tmpPanel.add(pane, BorderLayout.CENTER);
        configPanel.add(tmpPanel);

        return configPanel;
    }

    /**
     * Creates a perspective from which the user can set preferences to be used accross matches, standings and tables -
     * not depending on the championship type.
     * 
     * @return a container holding a gui configuring the common preferences
     */
    private Container createCommonTab() {
        JPanel configPanel = new JPanel();
        configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));

        //common check boxes (toggle buttons)
        JPanel tmpPanel = new JPanel();
        tmpPanel.setLayout(new GridLayout(2, 1, 0, 3));
        tmpPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("common_label")));
        tmpPanel.add(contestClosedCheckBox);
        tmpPanel.add(neutralCheckBox);
        configPanel.add(tmpPanel);
        configPanel.add(Box.createVerticalStrut(5));

        //panel holding suffix selection combobox, buttons to add and delete suffixes and point values for win draw and lost        
        tmpPanel = new JPanel();
        tmpPanel.setLayout(new BorderLayout());
        tmpPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("suffix_points_title")));
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        //add combobox with suffix to topPanel
        topPanel.add(suffixComboBox, BorderLayout.CENTER);
        //create suffix add / delete button panel
        JPanel addDelPanel = new JPanel();
        // The add and delete buttons are 10 pixels lower than the combo box's preferred height;
        // for example, a 30 pixel combo box gives 20 pixel buttons.
        int h = suffixComboBox.getPreferredSize().height - 10;
        addButton.setPreferredSize(new Dimension(addButton.getPreferredSize().width, h));
        delButton.setPreferredSize(new Dimension(delButton.getPreferredSize().width, h));

        addDelPanel.add(addButton);
        addDelPanel.add(delButton);
        addDelPanel.setPreferredSize(new Dimension(addDelPanel.getPreferredSize().width, h));
        topPanel.add(addDelPanel, BorderLayout.EAST);
        tmpPanel.add(topPanel, BorderLayout.NORTH);

        //create panel holding the point value descriptions
        topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        topPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 5));
        rightPanel.add(new JLabel(StringConstants.get("win_points_label")));
        rightPanel.add(Box.createVerticalStrut(15));
        rightPanel.add(new JLabel(StringConstants.get("draw_points_label")));
        rightPanel.add(Box.createVerticalStrut(15));
        rightPanel.add(new JLabel(StringConstants.get("lost_points_label")));
        topPanel.add(rightPanel);
        rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        for (JTextField field : pointsField) {
            rightPanel.add(Box.createVerticalStrut(8));
            rightPanel.add(field);
        }
        topPanel.add(rightPanel);
        tmpPanel.add(topPanel, BorderLayout.CENTER);

        //add content to the common tab
        configPanel.add(tmpPanel);

        return configPanel;
    }

    /**
     * Fills content of <code>explanationTextArea</code> from string list <code>explanations</code>. 
     * <code>explanationTextArea</code> and <code>explanations</code> may NOT be <code>null</code>.
     * 
     * @param explanationTextArea
     *            the text area to display text in
     * @param explanations
     *            a collection of strings containing some explanatory text lines (each of them a single entry)
     */
    private void updateExplanation(LabelTextArea explanationTextArea, Collection<String> explanations) {
        StringBuffer buffer = new StringBuffer();
        for (String s : explanations) {
            buffer.append(s).append("\n");
        }
        // An empty explanation list shows a placeholder text. Otherwise trim removes the newline
        // added after the last line.
        explanationTextArea.setText((buffer.length() == 0) ? StringConstants.get("no_explanation_label") : buffer.toString().trim());
    }

    /**
     * According to the currently selected suffix the underlying JTextfields for win, draw and lost point values are
     * filled with values.
     */
    private void updatePointValues() {
        int[] values = pointValues.get(currentSuffixIndex);
        for (int i = 0; i < values.length; i++) {
            pointsField[i].setText(String.valueOf(values[i]));
        }
    }

    /**
     * Stores current content of point value fields in <code>pointValues</code> datastructure and according to
     * <code>currentSuffixIndex</code><br>
     * Any elements not being numeric will lead to a user warning message via <code>messenger</code> and the old value
     * is restored.
     */
    private void savePointValues() {
        // This array is the stored entry itself, so the parsed values change pointValues directly.
        int[] values = pointValues.get(currentSuffixIndex);
        for (int i = 0; i < pointsField.length; i++) {
            try {
                // A non-numeric entry leaves the stored value unchanged and puts it back into the
                // field. The remaining fields are still parsed and stored.
                values[i] = Integer.parseInt(pointsField[i].getText());
            } catch (Exception e) {
                //deactivate focus listener (the warning message would trigger it again)
                focusListener.isActive = false;
                messenger.processMessage(StringConstants.get("err_point_values_not_numeric"), Messenger.WARNING_MESSAGE);
                //restore old value (discarding the not correct input)
                pointsField[i].setText(String.valueOf(values[i]));
                //activate focus listener again
                focusListener.isActive = true;
            }
        }
    }

    /**
     * This method is called implicitly by the Listener registered for <code>suffixComboBox</code>.<br>
     * The check of the suffix's selection state is necessary because this method is called implicitly also for editing
     * activity, adding a new or deleting an other selection. In all those cases the index will be -1 or the value to be
     * displayed for this index hasn't changed.
     * <p>
     * This method <b>saves</b> the currently selected point values to <code>pointValues</code> and then displays the
     * point values for the newly selected suffix.
     */
    private void updateSuffix() {
        int newIndex = suffixComboBox.getSelectedIndex();
        //the default suffix (index 0) can neither be renamed nor deleted
        suffixComboBox.setEditable(newIndex != 0);
        delButton.setEnabled(newIndex != 0);

        // An index of -1 means the editable combo box holds typed text that matches no item, which
        // here means the user is renaming the current suffix.
        if (newIndex != -1) {
            // Saving before changing currentSuffixIndex stores the edits under the suffix that was
            // shown, not the newly selected one.
            savePointValues();

            currentSuffixIndex = newIndex;
            updatePointValues();
        } else {
            //check for different suffix names
            Object item = suffixComboBox.getSelectedItem();
            if (item == null) {
                return;
            }
            // A typed name equal to the default suffix's real name is refused. Any other name
            // replaces the item at currentSuffixIndex, so pointValues stays aligned by index.
            // Selecting the renamed item gives the combo box a valid index again.
            if (!item.equals(defaultSuffix)) {
                //remove suffix from combobox
                suffixComboBox.removeItemAt(currentSuffixIndex);
                //add it again with new name
                suffixComboBox.insertItemAt(item, currentSuffixIndex);
                //insert name
                suffixComboBox.setSelectedItem(item);
            } else {
                //switch back to old select index
                messenger.processMessage(StringConstants.get("err_no_such_suffix"), Messenger.WARNING_MESSAGE);
                // Going back to the previous index drops the typed name and shows the old entry
                // again.
                suffixComboBox.setSelectedIndex(currentSuffixIndex);
            }
        }
    }

    /**
     * Adds a new suffix (with point values 0, 0, 0) to the internal data structures and selects it.
     */
    private void addNewSuffix() {
        String name = "new";
        int i = 1;
        // The first unused name of the form "new" plus a counter is taken; if new1 and new2 exist,
        // the new suffix is named new3.
        while (suffixComboBox.getItemIndex(name + i) != -1) {
            i++;
        }
        suffixComboBox.addItem(name + i);
        // The point values must be added before the selection. Selecting triggers updateSuffix,
        // which reads pointValues at the new index and first saves the fields into the previously
        // shown suffix.
        pointValues.add(new int[] { 0, 0, 0 });
        suffixComboBox.setSelectedIndex(suffixComboBox.getItemCount() - 1);
    }

    /**
     * Removes the currently selected suffix from the internal data structures.
     */
    private void deleteCurrentSuffix() {
        int suffixIndex = suffixComboBox.getSelectedIndex();
        // The combo box entry and the pointValues entry at the same index are both removed, so
        // every remaining suffix keeps the point values that belong to it.
        suffixComboBox.removeItemAt(suffixIndex);
        pointValues.remove(suffixIndex);
        updatePointValues();
    }

    /**
     * Write back all settings to <code>configViewer</code>.
     * @throws IOException
     */
    private void flush() throws IOException {
        //save column settings
        for (Integer k : columnsCheckBoxes.keySet()) {
            // Checkbox i belongs to the i-th column in the viewer's iteration order, the same
            // pairing used in rebuild.
            int i = 0;
            for (String s : configViewer.getSelectableColumns(k)) {
                configViewer.setColumnSelected(k, s, columnsCheckBoxes.get(k)[i++].isSelected());
            }
        }

        for (Integer viewer : Arrays.asList(new Integer[] { DATE_FORMATS, TEAM_COMPARATORS, MATCH_COMPARATORS })) {
            configViewer.setSelectedItem(viewer, (String) expandableComboBoxes.get(viewer).getSelectedItem());
        }

        configViewer.setAutoPlaceSet(autoSetCheckBox.isSelected());
        configViewer.setPreferredNeutral(neutralCheckBox.isSelected());
        configViewer.setContestClosed(contestClosedCheckBox.isSelected());
        configViewer.setRowsPerPage(STANDINGS_ROWS_PER_PAGE, rowsPerPageTextfield[STANDINGS_INDEX].getText());
        configViewer.setRowsPerPage(CONTEST_ROWS_PER_PAGE, rowsPerPageTextfield[CONTEST_INDEX].getText());

        //keeps track of still available suffixes (so that deleted suffixes can be removed)
        List<String> oldSuffixes = new PoolList<String>(configViewer.getSelectableSuffixes());

        //write back all points fields and suffixes
        int size = suffixComboBox.getItemCount();
        for (int i = 0; i < size; i++) {
            //get current suffix name (must consider the default suffix name!)
            String suffixEntry = (i == 0) ? defaultSuffix : suffixComboBox.getItemAt(i).toString();
            configViewer.setSuffixValues(suffixEntry, pointValues.get(i));
            //suffix is still available, don't delete it from configuration
            oldSuffixes.remove(suffixEntry);
        }
        //delete all no longer available point value entries (suffixes not shown in combobox)
        //oldSuffixes holds names of deleted suffixes
        int removeSize = oldSuffixes.size();
        for (int i = 0; i < removeSize; i++) {
            // A null value removes the suffix from the configuration.
            configViewer.setSuffixValues(oldSuffixes.get(i).toString(), null);
        }
    }

    /**
     * Listens for item changes on the combo boxes in <code>expandableComboBoxes</code> and on
     * <code>suffixComboBox</code>.
     * 
     * @see ComboBox
     * @see #updateSuffix()
     */
    private class ComboBoxItemListener implements ItemListener {

        /**
         * The outer class clears this flag while it replaces combo box items programmatically.
         */
        private boolean isActive;

        protected ComboBoxItemListener() {
            isActive = true;
        }

        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED events are handled. DESELECTED events are ignored, so each change of
            // selection is handled once, and events are dropped while isActive is false.
            if (isActive && e.getStateChange() == ItemEvent.SELECTED) {
                Object source = e.getSource();
                //check for collection boxes
                for (Map.Entry<Integer, ComboBox> entry : expandableComboBoxes.entrySet()) {
                    // The expandable combo boxes are checked first, and the method returns on a
                    // match, so the suffix box is handled only when none of them was the source.
                    if (entry.getValue().equals(source)) {
                        updateExplanation(explanationAreas.get(entry.getKey()), configViewer.getExplanation(entry.getKey(), (String) entry.getValue().getSelectedItem()));
                        return;
                    }
                }
                //check for suffix box
                if (source == suffixComboBox) {
                    updateSuffix();
                }
            }
        }
    }

    /**
     * Handles click on one of the OK, APPLY, CLOSE buttons.
     * 
     * @see ConfirmationButtonPanel
     */
    private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {

        protected ConfirmationButtonActionListener(RebuildableComponent component) {
            super(component);
        }

        /**
         * Exceptions from flush, including an IOException from the viewer, are passed on to the
         * base class.
         */
        protected void performAction(JButton button) throws Exception {
            ChampionshipConfigurationComponent.this.flush();
        }
    }

    /**
     * Listens for actions on the add and del buttons located around <code>suffixComboBox</code>
     * 
     * @see #addNewSuffix()
     * @see #deleteCurrentSuffix()
     */
    private class SuffixButtonActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source == addButton) {
                addNewSuffix();
            } else if (source == delButton) {
                deleteCurrentSuffix();
            }
        }
    }

    /**
     * Listens for loosing focus in any of the <code>pointsField</code> fields for win, draw and lost point values.
     * 
     * @see #savePointValues()
     */
    private class PointFieldsFocusListener extends FocusAdapter {

        /**
         * savePointValues clears this flag while a warning is shown.
         */
        private boolean isActive;

        protected PointFieldsFocusListener() {
            isActive = true;
        }

        public void focusLost(FocusEvent e) {
            if (isActive) {
                savePointValues();
            }
        }
    }

    /**
     * Makes it possible to configure the championship manager. These are all configuration parameters for a single
     * championship. The following features are configurable:
     * <ul>
     * <li>The table columns to show</li>
     * <li>current suffixes available in the championship and for each suffix the point values to be awarded for
     * win,draw and lost</li>
     * <li>should the neutral flag be automatically set</li>
     * <li>row sizes per table page</li>
     * <li>shall the contest be played closed</li>
     * <li>the date format to use when editing contests</li>
     * <li>the comparator to determine the ranks of all teams participating in a championship</li>
     * <li>the comparator to determine the order of contests in the contest table</li>
     * <li>the set of suffixes available for a championship</li>
     * </ul>
     */
    public interface Viewer extends ComponentViewer {

        /**
         * Gets the current preferred suffixes for the edited championship
         * 
         * @return a List containing all predetermined suffices for the edited championship
         */
        public List<String> getSelectableSuffixes();

        /**
         * Gets the suffix values for win, draw and lost of a certain predetermined suffix
         * 
         * @param suffix
         *            the suffix to get the point values for
         * @return an array of integers: win, draw and lost (in this order)
         */
        public int[] getSuffixValues(String suffix);

        /**
         * Changes the win, draw and lost values for a certain suffix
         * 
         * @param suffix
         *            the suffix to change
         * @param values
         *            an array of integers: win, draw and lost (in this order), <code>null</code> to remove the suffix
         * @throws IOException
         */
        public void setSuffixValues(String suffix, int[] values) throws IOException;

        /**
         * Gets the selectable column labels of a specified table
         * 
         * @param viewer
         *            the target table type for which the columns shall be returned
         * @return an list of strings, each entry represents a column label
         */
        public Collection<String> getSelectableColumns(int viewer);

        /**
         * Returns a flag indicating if a given column shall be part of a specified table
         * 
         * @param viewer
         *            the table type to be checked for display of the asked column label
         * @param column
         *            the entry to be checked
         * @return true if column and table is combined
         */
        public boolean isColumnSelected(int viewer, String column);

        /**
         * Sets the selected state of a column from a specified table
         * 
         * @param viewer
         *            the table type for which the selection is valid
         * @param column
         *            the column to switch the selection state for
         * @param selected
         *            true if the column shall be displayed
         * @throws IOException
         */
        public void setColumnSelected(int viewer, String column, boolean selected) throws IOException;

        /**
         * Returns a set of strings to be displayed in a combo box for a certain table.
         * 
         * @param viewer
         *            the table for which the strings shall be taken from
         * @return a set of strings suitable to be displayed in a ComboBox
         */
        public Collection<String> getSelectableItems(int viewer);

        /**
         * Gets the currently selected item for a specified table in the editor.
         * 
         * @param viewer
         *            the table type
         * @return the selected entry as a string
         */
        public String getSelectedItem(int viewer);

        /**
         * Sets the configuration item for given editor and entry to <code>item</code>
         * 
         * @param viewer
         *            the interest range for the chosen item
         * @param item
         *            the item to be set for the specified range
         * @throws IOException
         */
        public void setSelectedItem(int viewer, String item) throws IOException;

        /**
         * Gets an explanation for a given item entry matching to a special editor
         * 
         * @param viewer
         *            the editor type
         * @param item
         *            the string entry whose description shall be returned
         * @return a collection of strings to be displayed to the user
         */
        public Collection<String> getExplanation(int viewer, String item);

        /**
         * Returns if the auto place set functionality is activated
         * 
         * @return true if the function shall be used
         */
        public boolean isAutoPlaceSet();

        /**
         * Switches the auto place set functionality
         * 
         * @param autoPlaceSet
         *            true to activate the function
         * @throws IOException
         */
        public void setAutoPlaceSet(boolean autoPlaceSet) throws IOException;

        /**
         * Returns if priority should be given to teams which can be placed on neutral field for auto set home/guest
         * functionality
         * 
         * @return true if high priority
         */
        public boolean isPreferredNeutral();

        /**
         * Sets if priority should be given to teams which can be placed on neutral field for auto set home/guest
         * functionality
         * 
         * @param preferredNeutral
         *            true if high priority
         * @throws IOException
         */
        public void setPreferredNeutral(boolean preferredNeutral) throws IOException;

        /**
         * Returns a flag indicating that contests are played in 'closed' mode.
         * 
         * @return true if in contest closed mode
         */
        public boolean isContestClosed();

        /**
         * Sets the flag for contests being 'closed'. For details see {@link #isContestClosed()}
         * 
         * @param contestClosed
         *            true if in contest closed mode
         * @throws IOException
         */
        public void setContestClosed(boolean contestClosed) throws IOException;

        /**
         * Returns the number of rows to be displayed per page for a given table type
         * 
         * @param viewer
         *            the table for which the question is valid
         * @return the number of rows per page
         */
        public String getRowsPerPage(int viewer);

        /**
         * Changes the number of rows to be displayed per page
         * 
         * @param viewer
         *            the table type to which the new row size is valid
         * @param size
         *            the new size
         * @throws IOException
         * @see #getRowsPerPage(int)
         */
        public void setRowsPerPage(int viewer, String size) throws IOException;

        /**
         * Returns a flag to decide if for a certain string to be displayed an editor is available.
         * 
         * @param viewer
         *            the string viewer
         * @return true if the item string is edittable
         */
        public boolean isBuilderEditable(int viewer);

        /**
         * Starts any type of editor for a given string entry
         * 
         * @param viewer
         *            the type of editor
         */
        public void editBuilder(int viewer);
    }
}
