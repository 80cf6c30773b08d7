/*
 * Builds a Swing panel for choosing matches and delegates every data decision to a Viewer. On the
 * left, a tabbed pane holds four list editors for teams, rounds, championships and seasons, each
 * wired to the Viewer through an adapter that carries its key. The team tab also holds a
 * fill-attribute choice and the match-selection options kept in SelectModeGroup. The search button
 * passes the list contents and options to selectMatches, stores the returned count in the shared
 * matchCount field and rebuilds the view. The right-side paged table reads matchCount and match
 * data through ContestComponentAdapter, and its deletions update matchCount the same way.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.ActionListener;
import de.fenravex.swing.Buttons;
import de.fenravex.swing.CheckBox;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.ProgressBar;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.PoolList;
import de.fenravex.util.Progressable;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MatchSelectionComponent implements ConfirmableComponent {

	/**
	 * The order of these titles sets the tab order and the listComponents indexes, so it must
	 * match TEAM_KEY through SEASON_KEY.
	 */
	private static final List<String> OPTION_TITLES;
	/**
	 * Positions match NAME_ATTRIBUTE and NATIONALITY_ATTRIBUTE, because the radio listener sends
	 * the viewer the indexOf the clicked label.
	 */
	private static final List<String> TEAM_ATTRIBUTES;
	/**
	 * Positions match ONE_TEAM_MODE and TWO_TEAMS_MODE; getMode and update compare button action
	 * commands against these labels.
	 */
	private static final List<String> SELECT_MODES;
	
	static {
		OPTION_TITLES = Arrays.asList(new String[] {
			StringConstants.get("teams_title"), StringConstants.get("rounds_title"), 
			StringConstants.get("championships_title"), StringConstants.get("seasons_title")
		});
		TEAM_ATTRIBUTES = Arrays.asList(new String[] {
			StringConstants.get("team_name"), StringConstants.get("nationality_label")
		});
		SELECT_MODES = Arrays.asList(new String[] {
			StringConstants.get("msc_one_team_mode"), StringConstants.get("msc_two_teams_mode")
		});
	}
	
	/**
	 * These keys index listComponents and OPTION_TITLES and are also passed to the Viewer to say
	 * which list is meant.
	 */
	public static final int TEAM_KEY = 0;
	public static final int ROUND_KEY = 1;
	public static final int CHAMPIONSHIP_KEY = 2;
	public static final int SEASON_KEY = 3;
	public static final int ONE_TEAM_MODE = 0;
	public static final int TWO_TEAMS_MODE = 1;
	public static final int NAME_ATTRIBUTE = 0;
	public static final int NATIONALITY_ATTRIBUTE = 1;
	
	private JPanel contentPane;
	private CreateListComponent[] listComponents;	
	private ContestComponent contestComponent;
	private ConfirmationButtonPanel buttonPanel;
	private SelectModeGroup selectModeGroup;
	private JCheckBox modifyRoundsCheckBox;
	private LabelButton separateButton;
	/**
	 * Passed to selectMatches as the Progressable and reset to its minimum after every search,
	 * even a failed one.
	 */
	private ProgressBar progressable;	
	
	private Viewer matchSelectionViewer;
	/**
	 * Match count last reported by the viewer from selectMatches or deleteMatch; it sets the
	 * table's data count and gates the separate button.
	 */
	private int matchCount;
	
	/**
	 * The content is built at once, so the viewer must already answer getInitialListItems for the
	 * team key here.
	 */
	public MatchSelectionComponent(Viewer matchSelectionViewer) {
		this.matchSelectionViewer = matchSelectionViewer;
		initializeContent();
	}

	public void setMatchSelectionViewer(Viewer matchSelectionViewer) {
		this.matchSelectionViewer = matchSelectionViewer;
		rebuild();
	}
	
	public Viewer getMatchSelectionViewer() {
		return matchSelectionViewer;
	}

	public JComponent getContentPane() {
		return contentPane;
	}
	
	public int getCurrentContestPage() {
		return contestComponent.getCurrentPage();
	}
	
	public void setCurrentContestPage(int page) {
		contestComponent.setCurrentPage(page);
	}
	
	public ConfirmationButtonPanel getButtonPanel() {
		return buttonPanel;
	}	
	
	public ProgressBar getProgressBar() {
		return progressable;
	}
	
	private void initializeContent() {
		contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setDividerSize(3);
		contentPane.add(splitPane, BorderLayout.CENTER);
		
		JTabbedPane optionCards = new JTabbedPane();
		optionCards.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
		// One list component per title, each with an adapter holding its own index as key.
		listComponents = new CreateListComponent[OPTION_TITLES.size()];
		
		for (int i = 0; i < OPTION_TITLES.size(); i++) {
			listComponents[i] = new CreateListComponent(new CreateListComponentAdapter(i));
			listComponents[i].setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// Only the team tab gets the extra controls; the other tabs show their bare list
			// component.
			if (i == TEAM_KEY) {
				// team panel with filling choice and match selection options
				JPanel optionCard = new JPanel();
				optionCard.setLayout(new BorderLayout());
				
				JPanel teamPanel = new JPanel();
				teamPanel.setLayout(new BorderLayout());
				teamPanel.add(listComponents[0], BorderLayout.CENTER);
				JPanel panel = new JPanel();
				FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
				panel.setLayout(flowLayout);
				panel.add(new JLabel(StringConstants.get("msc_fill_selector")+" "));
				ButtonGroup teamAttrGroup = new ButtonGroup();
				// An item listener fires for both deselection and selection, so only SELECTED is
				// handled; the viewer gets one attribute change per switch, and the team list is
				// rebuilt to show entries by that attribute.
				ItemListener teamAttrListener = new ItemListener() {
					public void itemStateChanged(ItemEvent event) {
						if (event.getStateChange() == ItemEvent.SELECTED) {
							matchSelectionViewer.setTeamAttribute(TEAM_ATTRIBUTES.indexOf(((JRadioButton) event.getSource()).getActionCommand()));
							listComponents[0].rebuild();
						}
					}					
				};
				for (String teamAttr : TEAM_ATTRIBUTES) {
					JRadioButton teamAttrButton = new JRadioButton(teamAttr);
					teamAttrButton.setActionCommand(teamAttr);
					teamAttrButton.addItemListener(teamAttrListener);
					// The listener is added before this call, so selecting the first label already
					// tells the viewer NAME_ATTRIBUTE; listComponents[0] exists by then.
					teamAttrButton.setSelected(teamAttr.equals(TEAM_ATTRIBUTES.get(0)));
					teamAttrGroup.add(teamAttrButton);
					panel.add(teamAttrButton);					
				}
				teamPanel.add(panel, BorderLayout.SOUTH);
				optionCard.add(teamPanel, BorderLayout.CENTER);
				
				JPanel optionPanel = new JPanel();
				optionPanel.setLayout(new BoxLayout(optionPanel, BoxLayout.Y_AXIS));
				optionPanel.setBorder(BorderFactory.createTitledBorder(StringConstants.get("match_selection")));
				// Negative top and bottom insets pull the option rows closer together; this border
				// and flowLayout are shared by every row below.
				Border border = BorderFactory.createEmptyBorder(-5, 0, -5, 0);			
				selectModeGroup = new SelectModeGroup();
				// One row per mode radio button, in SELECT_MODES order.
				Enumeration<AbstractButton> it = selectModeGroup.getElements();
				while (it.hasMoreElements()) {
					panel = new JPanel();
					panel.setLayout(flowLayout);
					panel.setBorder(border);
					panel.add(it.nextElement());
					optionPanel.add(panel);
				}
				panel = new JPanel();
				panel.setLayout(flowLayout);
				panel.setBorder(border);
				// The strut indents the required-team row beneath the mode buttons.
				panel.add(Box.createHorizontalStrut(20));
				panel.add(selectModeGroup.teamReqCheckBox);
				selectModeGroup.teamReqComboBox.addItems(matchSelectionViewer.getInitialListItems(TEAM_KEY));
				// Placeholder entry so the combo box is never left without items when there are no
				// teams.
				String defaultOption = "                                        ";
				if (selectModeGroup.teamReqComboBox.getItemCount() == 0) {
					selectModeGroup.teamReqComboBox.addItem(defaultOption);
				}
				// Keeps the required-team combo box in step with the team list; additions,
				// removals and changes are all handled the same way.
				listComponents[0].addListDataListener(new ListDataListener() {
					public void intervalAdded(ListDataEvent event) {
						contentsChanged(event);						
					}
					public void intervalRemoved(ListDataEvent event) {
						contentsChanged(event);						
					}
					public void contentsChanged(ListDataEvent event) {
						// The placeholder goes into this new list when the team list has no items.
						List<String> items = new PoolList<String>(listComponents[TEAM_KEY].getListItems());
						if (items.isEmpty()) {
							items.add(defaultOption);
						}
						// update runs after the items are replaced so that check box and combo
						// enabling follow the new selection.
						selectModeGroup.teamReqComboBox.replaceItems(items, true);
						selectModeGroup.update();
					}					
				});				
				panel.add(selectModeGroup.teamReqComboBox);
				optionPanel.add(panel);
				panel = new JPanel();
				panel.setLayout(flowLayout);
				panel.setBorder(border);
				panel.add(selectModeGroup.diffNatCheckBox);
				optionPanel.add(panel);
				panel = new JPanel();
				panel.setLayout(flowLayout);
				panel.setBorder(border);
				panel.add(selectModeGroup.ignoreAliasCheckBox);
				optionPanel.add(panel);
				optionCard.add(optionPanel, BorderLayout.SOUTH);
				
				optionCards.add(OPTION_TITLES.get(0), optionCard);
			} else {
				optionCards.add(OPTION_TITLES.get(i), listComponents[i]);
			}
		}		
		splitPane.setLeftComponent(optionCards);
		
		JPanel contestPanel = new JPanel();
		contestPanel.setLayout(new BorderLayout());
		contestPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 3, 10));
		// The SelectionComponent subclass asks the messenger for a rebuild after its actions and
		// edits.
		contestComponent = new SelectionComponent(new ContestComponentAdapter());
		// The table is rebuilt whenever its area is resized.
		contestComponent.getContentPane().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				contestComponent.rebuild();
			}
		});
		contestPanel.add(contestComponent.getNavigationPanel(), BorderLayout.NORTH);
		contestPanel.add(contestComponent.getContentPane(), BorderLayout.CENTER);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		modifyRoundsCheckBox = new JCheckBox(StringConstants.get("msc_modify_rounds"));
		// Toggling sets the viewer's round-modification flag and redraws the table; rebuild shows
		// the box only when the viewer allows it.
		modifyRoundsCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				matchSelectionViewer.setModifyRounds(event.getStateChange() == ItemEvent.SELECTED);
				contestComponent.rebuild();
			}			
		});
		panel.add(modifyRoundsCheckBox, BorderLayout.WEST);
		separateButton = new LabelButton(Icons.get("tool_separate"));
		separateButton.setToolTipText(StringConstants.get("separate"));
		separateButton.blowBorder(2);
		separateButton.addActionListener(new SeparateButtonActionListener());
		// Hidden until rebuild finds matches and the viewer enables separation.
		separateButton.setVisible(false);
		panel.add(separateButton, BorderLayout.EAST);
		contestPanel.add(panel, BorderLayout.SOUTH);
		splitPane.setRightComponent(contestPanel);
			
		buttonPanel = new ConfirmationButtonPanel();
		progressable = new ProgressBar();
		buttonPanel.addComponent(progressable);
		// Search starts disabled; selectionChanged on the team list enables it once that list
		// holds an item.
		JButton searchButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER);
		searchButton.setText(ConfirmationButtonPanel.SEARCH_BUTTON);
		searchButton.setEnabled(false);
		JButton cancelButton = buttonPanel.createButton(ConfirmationButtonPanel.CANCEL_CHARACTER);
		cancelButton.setText(ConfirmationButtonPanel.CANCEL_BUTTON);
		cancelButton.setEnabled(false);
		buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
		// Widths are equalized only after all button texts are set.
		Buttons.equalizeWidths(buttonPanel.getButtons());
		buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Refreshes every list, then the table, then the visibility of the round check box and
	 * separate button from the current viewer and matchCount.
	 */
	public void rebuild() {
		for (CreateListComponent listComponent : listComponents) {
			listComponent.rebuild();
		}
		contestComponent.rebuild();
		modifyRoundsCheckBox.setVisible(matchSelectionViewer.isRoundsModificationSelectable());
		separateButton.setVisible(matchCount > 0 && matchSelectionViewer.isMatchSeparationEnabled());
	}
	
	/**
	 * Table and lists share one messenger; getMessenger reads it back from the table.
	 */
	public void setMessenger(Messenger messenger) {
		contestComponent.setMessenger(messenger);
		for (CreateListComponent listComponent : listComponents) {
			listComponent.setMessenger(messenger);
		}
	}

	public Messenger getMessenger() {
		return contestComponent.getMessenger();
	}
	
	/**
	 * key must be one of the *_KEY constants; any other value is outside listComponents and
	 * throws.
	 */
	public void selectAllItems(int key) {
		listComponents[key].selectAllItems();
	}
	
	public void deselectAllItems(int key) {
		listComponents[key].deselectAllItems();
	}
	
	private class SeparateButtonActionListener extends ActionListener {

		/**
		 * Separation runs only while the viewer still reports it enabled at click time.
		 */
		protected void performAction(ActionEvent event) {
			if (matchSelectionViewer.isMatchSeparationEnabled()) {
				matchSelectionViewer.separateMatches();
			}
		}

		/**
		 * Any failure is shown through the messenger as an error, using the exception's message.
		 */
		protected void handleException(Throwable exception) {
			getMessenger().processMessage(exception.getMessage(), Messenger.ERROR_MESSAGE);			
		}		
	}
	
	/**
	 * Feeds the table: row count comes from matchCount, and the cells, headers, flags, sorting and
	 * actions come from the viewer. Edits and header changes are not supported.
	 */
	private class ContestComponentAdapter implements ContestComponent.Viewer {
		
		/**
		 * Rows per page, set by update from the table height.
		 */
		private int rowCount;
		
		public int getDataCount() {
			return matchCount;
		}

		public boolean isEditable(int columnKey) {
			return false;
		}
		
		public String getData(int columnKey, int row) {
			return matchSelectionViewer.getMatchData(columnKey, row);
		}

		public String getHeader(int columnKey) {
			return matchSelectionViewer.getMatchHeader(columnKey);
		}
		
		public boolean isHeaderEditable() {
			return false;
		}

		public void setHeader(String oldHeader, String newHeader) {			
		}
		
		public boolean isColumnVisible(String header) {
			return true;
		}

		/**
		 * Only these column keys can be sorted.
		 */
		public boolean isSortable(int columnKey) {
			return columnKey == 2 || columnKey == 3 
				|| columnKey == 4 || columnKey == 6 
				|| columnKey == 7;	
		}

		/**
		 * Column 10 offers buttons only while separation is enabled; columns 1 and 8 always do.
		 */
		public boolean isButtonCapable(int columnKey) {
			if (columnKey == 10) {
				return matchSelectionViewer.isMatchSeparationEnabled();
			}
			return columnKey == 1 ||
				   columnKey == 8;
		}

		/**
		 * Edits have no effect; the index comes back unchanged.
		 */
		public int setMatchData(int index, String date, String round,
				String homeTeam, String awayTeam, String result) throws IOException {
			return index;
		}

		public boolean isMatchNeutral(int index) {
			return matchSelectionViewer.isMatchNeutral(index);
		}
		
		public boolean isMatchDetailed(int index) {
			return matchSelectionViewer.isMatchDetailed(index);
		}

		public boolean isMatchMarked(int index) {
			return false;
		}

		public Collection<String> getTeamComparisons() {
			return null;
		}
		
		/**
		 * The range is inclusive and order-free: from 5 to 3 gives min 3 and max 5, so three
		 * passes. Action 1 deletes index min each pass and stores the remaining count in
		 * matchCount; action 10 shows details for each row i.
		 */
		public void performAction(int actionKey, int from, int to) throws Exception {
			int min = Math.min(from, to);
			int max = Math.max(from, to);
			for (int i = min; i <= max; i++) {
				if (actionKey == 1) {
					// remaining matches move up, so the same index is deleted each time
					matchCount = matchSelectionViewer.deleteMatch(min);
				} else if (actionKey == 10) {
					matchSelectionViewer.showMatchDetails(i);
				}
			}
		}

		public void sort(int columnKey) {
			matchSelectionViewer.sortMatches(columnKey);			
		}

		public void unsort(int columnKey) {
			matchSelectionViewer.unsortMatches(columnKey);			
		}

		/**
		 * With rowCount 10, row 25 is on page 2, and getRow(2) returns 20 as that page's first
		 * row.
		 */
		public int getPage(int rowNumber) {
			return Math.max(0, rowNumber / rowCount);
		}

		public int getRow(int pageNumber) {
			return pageNumber * rowCount;
		}

		public int getRowCount(int pageNumber) {
			return rowCount;
		}

		public void update() {
			// 22 pixels are kept out of the usable height before counting rows.
			int totalHeight = contestComponent.getContentPane().getSize().height-22;
			int[] heights = ((GridBagLayout) contestComponent.getCenterComponent().getLayout()).getLayoutDimensions()[1];
			// The first row's height is used when the layout has more than one row; otherwise a
			// default of 18 applies.
			int height = heights.length > 1 ? heights[0] : 18;
			// For example, a 222-pixel pane leaves 200, and with 20-pixel rows that gives 10 rows
			// per page; a zero row height or a tiny pane still gives 1.
			rowCount = height == 0 ? 1 : Math.max(1, totalHeight / height);
		}
		
	}
	
	private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {

		protected ConfirmationButtonActionListener(RebuildableComponent owner) {
			super(owner);
		}

		/**
		 * Runs the search with the round, championship and season lists and the mode options; the
		 * viewer's returned total replaces matchCount. An unchanged total gives a warning instead
		 * of a rebuild, and exceptions pass on to the base listener after the finally block resets
		 * the progress bar.
		 */
		protected void performAction(JButton button) throws Exception {
			try {
				int prevMatchCount = matchCount;
				matchCount = matchSelectionViewer.selectMatches(listComponents[ROUND_KEY].getListItems(),
						listComponents[CHAMPIONSHIP_KEY].getListItems(), listComponents[SEASON_KEY].getListItems(), selectModeGroup.getMode(),
						selectModeGroup.getRequiredTeam(), selectModeGroup.isDifferentNationalities(), selectModeGroup.isIgnoreAlias(), progressable);
				if (prevMatchCount == matchCount) {
					getMessenger().processMessage(StringConstants.get("no_matches_added"), Messenger.WARNING_MESSAGE);
				} else {
					rebuild();
				}
			} finally {
				progressable.setValue(progressable.getMinimum());
			}
		}		
	}
	
	/**
	 * Routes one list component's queries and changes to the viewer, tagged with that list's key.
	 */
	private class CreateListComponentAdapter implements CreateListComponent.Viewer {
		
		private int key;
		
		public CreateListComponentAdapter(int key) {
			this.key = key;
		}

		public boolean isItemEditable() {
			return matchSelectionViewer.isItemEditable(key);
		}
		
		public boolean isItemValid(String item) {
			return matchSelectionViewer.isItemValid(item, key);
		}

		public boolean isItemSelectable() {
			return matchSelectionViewer.isItemSelectable(key);
		}
		
		public Collection<String> getSelectableItems() {
			return matchSelectionViewer.getSelectableItems(key);
		}

		public Collection<String> getInitialListItems() {
			return matchSelectionViewer.getInitialListItems(key);
		}
		
		/**
		 * For the team list, search is enabled only while the list is non-empty, and the mode
		 * controls are re-evaluated.
		 */
		public void selectionChanged(List<String> items, String item, boolean added) {
			matchSelectionViewer.selectionChanged(items, item, added, key);
			if (key == TEAM_KEY) {
				buttonPanel.getButton(ConfirmationButtonPanel.SEARCH_BUTTON).setEnabled(!items.isEmpty());
				selectModeGroup.update();
			}
		}
		
		public boolean isButtonVisible(String button) {
			return true;
		}
		
	}
	
	// RadioButton Mode: one-team / two-team
	private class SelectModeGroup extends ButtonGroup implements ItemListener {
		
		/**
		 * Enabled only in effective two-team mode when the combo box has a non-empty selection.
		 */
		private CheckBox teamReqCheckBox;
		/**
		 * Holds the team list items, or the blank placeholder; it is enabled only while
		 * teamReqCheckBox is enabled and checked.
		 */
		private ComboBox<String> teamReqComboBox;
		private CheckBox diffNatCheckBox;
		private CheckBox ignoreAliasCheckBox;
		
		/**
		 * The group listens to its own radio buttons and the required-team check box and
		 * recalculates enabling on any change. Two-team mode starts selected, and because the
		 * listener is attached first, update already runs here.
		 */
		public SelectModeGroup() {
			teamReqCheckBox = new CheckBox(StringConstants.get("msc_req_team"));
			teamReqCheckBox.addItemListener(this);
			teamReqComboBox = new ComboBox<String>();
			diffNatCheckBox = new CheckBox(StringConstants.get("msc_diff_nationality"));
			ignoreAliasCheckBox = new CheckBox(StringConstants.get("msc_ignore_alias"));
			for (String selectMode : SELECT_MODES) {
				JRadioButton selectModeButton = new JRadioButton(selectMode);
	    		add(selectModeButton);
	    		selectModeButton.setActionCommand(selectMode);
	    		selectModeButton.addItemListener(this);
	    		selectModeButton.setSelected(selectMode.equals(SELECT_MODES.get(TWO_TEAMS_MODE)));
	    	}			
		}

		public void itemStateChanged(ItemEvent event) {
			update();
		}
		
		/**
		 * Two-team mode counts only when that button is both selected and enabled. With a single
		 * team, for example, the two-team button is disabled, so ONE_TEAM_MODE is returned even if
		 * it stays selected.
		 */
		public int getMode() {
			ButtonModel selection = getSelection();
			return selection.getActionCommand().equals(SELECT_MODES.get(TWO_TEAMS_MODE)) &&
				   selection.isEnabled() ? TWO_TEAMS_MODE : ONE_TEAM_MODE;
		}
		
		/**
		 * Null unless the combo box is enabled, so no team is required unless the check box is on.
		 */
		public String getRequiredTeam() {
			return teamReqComboBox.isEnabled() ? teamReqComboBox.getSelectedItem() : null;
		}

		public boolean isDifferentNationalities() {
			return diffNatCheckBox.isSelected();
		}
		
		public boolean isIgnoreAlias() {
			return ignoreAliasCheckBox.isSelected();
		}

		/**
		 * Button i is enabled only when the team list holds more than i entries: with 0 teams both
		 * modes are off, with 1 only one-team mode is on, and with 2 or more both are on. The
		 * required-team controls then cascade from the effective mode.
		 */
		public void update() {
			for (int i = 0; i < buttons.size(); i++) {
				buttons.get(i).setEnabled(listComponents[TEAM_KEY].getListSize() > i);
			}
			ButtonModel selection = getSelection();
			boolean twoTeamMode = selection.isEnabled() && selection.getActionCommand().equals(SELECT_MODES.get(TWO_TEAMS_MODE));
			teamReqCheckBox.setEnabled(twoTeamMode && !Strings.isEmpty(teamReqComboBox.getSelectedItem()));
			teamReqComboBox.setEnabled(teamReqCheckBox.isEnabled() && teamReqCheckBox.isSelected());
		}
		
	}
	
	/**
	 * Table variant that asks the messenger for a rebuild after column-1 actions and after every
	 * cell edit.
	 */
	private class SelectionComponent extends ContestComponent  {

		public SelectionComponent(ContestComponent.Viewer contestViewer) {
			super(contestViewer);
		}

		protected void performAction(ActionEvent event, Point position) throws Exception {
			super.performAction(event, position);
			// Only actions on column 1 trigger the rebuild.
			if (position.x == 1) {
				getMessenger().performRebuild();
			}
		}
		
		protected int dataChanged(JTextField textfield, Point position) {
			// Base handling runs first; the rebuild follows, and the row it returned is passed
			// back unchanged.
			int row = super.dataChanged(textfield, position);
			getMessenger().performRebuild();
			return row;
		}

	}
	
	/**
	 * Contract the host supplies; every key argument is one of the *_KEY constants, and column
	 * keys are those used by the table adapter.
	 */
	public interface Viewer extends ComponentViewer {

		boolean isItemEditable(int key);
		boolean isItemValid(String item, int key);
		boolean isItemSelectable(int key);
		Collection<String> getSelectableItems(int key);
		Collection<String> getInitialListItems(int key);
		void selectionChanged(List<String> items, String item, boolean added, int key);		
		boolean isRoundsModificationSelectable();
		void setModifyRounds(boolean modify);
		void setTeamAttribute(int key);
		
		/**
		 * The result is stored as matchCount, and an unchanged value makes the search report that
		 * no matches were added.
		 */
		int selectMatches(Collection<String> rounds, Collection<String> championships, Collection<String> seasons,
				int mode, String requiredTeam, boolean differentNationalities, boolean ignoreAlias,
				Progressable progressable) throws Exception;
		String getMatchData(int columnKey, int row);
		String getMatchHeader(int columnKey);
		/**
		 * The returned value becomes the new matchCount after the deletion.
		 */
		int deleteMatch(int index) throws Exception;
		boolean isMatchNeutral(int index);
		boolean isMatchDetailed(int index);
		
		void showMatchDetails(int index);
		void sortMatches(int columnKey);
		void unsortMatches(int columnKey);
		boolean isMatchSeparationEnabled();
		void separateMatches();		
	}	

}
