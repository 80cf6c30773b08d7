package de.fenravex.resultmanager.component;

import de.fenravex.swing.ComboBox;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.TextField;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shared component to build a list of items. This class is not available outside package.
 */
class CreateListComponent extends JPanel implements RebuildableComponent {

	/**
	 * Text of add button used to add one selected item to list.
	 */
	public static final String ADD_BUTTON = "+";

	/**
	 * Text of add all button used to add all items in item combobox to list.
	 */
	public static final String ADD_ALL_BUTTON = "++";

	/**
	 * Text of del button used to remove single or multiple selected items from list.
	 */
	public static final String DEL_BUTTON = "-";

	/**
	 * Text of del all button used to remove all items from list.
	 */
	public static final String DEL_ALL_BUTTON = "--";

	private Viewer createListViewer;
	private JPanel itemComponentPanel;
	private ComboBox<String> itemComboBox;
	private TextField itemTextField;
	private JList list;
	/**
	 * When true, addListItem inserts each item before the first entry that compares greater, so
	 * the list stays in ascending order; when false, it appends.
	 */
	private boolean addSorted;
	private ListModel listModel;
	private JButton addButton;
	private JButton addAllButton;
	private JButton delButton;
	private JButton delAllButton;
	private ComboBoxItemListener itemListener;
	private Messenger messenger = DefaultMessenger.getInstance();

	/**
	 * Defaults to sorted insertion.
	 */
	public CreateListComponent(Viewer createListViewer) {
		this(createListViewer, true);
	}

	public CreateListComponent(Viewer createListViewer, boolean addSorted) {
		this.addSorted = addSorted;
		this.createListViewer = createListViewer;
		// The viewer is queried for initial items during construction, so it must be ready to
		// answer before this object exists.
		initializeContent();
	}

	/**
	 * Rebuilding drops list entries that the new viewer no longer accepts.
	 */
	public void setCreateListViewer(Viewer createListViewer) {
		this.createListViewer = createListViewer;
		rebuild();
	}

	public Viewer getCreateListViewer() {
		return createListViewer;
	}

	private void initializeContent() {
		setLayout(new BorderLayout());

		// list panel
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());
		itemComboBox = new ComboBox<String>();
		itemListener = new ComboBoxItemListener();
		itemComboBox.addItemListener(itemListener);
		itemComboBox.setComparisonSupported(true);
		itemTextField = new TextField();
		// itemComponent will be added in rebuild
		itemComponentPanel = new JPanel();
		itemComponentPanel.setLayout(new GridLayout(1, 1));
		itemComponentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		listPanel.add(itemComponentPanel, BorderLayout.NORTH);
		listModel = new ListModel();
		list = new JList(listModel);
		// Uses a label's default background so the list blends into the surrounding panel.
		list.setBackground(new JLabel().getBackground());
		list.setCellRenderer(new ListRenderer());
		ListSelectionListenerImpl selectionListener = new ListSelectionListenerImpl();
		list.addListSelectionListener(selectionListener);
		list.addMouseListener(selectionListener);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);
		listPanel.add(scrollPane, BorderLayout.CENTER);
		add(listPanel, BorderLayout.CENTER);
		// Duplicates in the initial items are skipped. The combo box is filled only once, after
		// this loop, so none of these items are offered again.
		for (String item : createListViewer.getInitialListItems()) {
			if (listModel.indexOf(item) == -1) {
				// Each initial item is still reported to the viewer via selectionChanged. If that
				// throws, the item is dropped and the default messenger shows the error.
				addListItem(item, false);
			}
		}

		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		addButton = new JButton(ADD_BUTTON);
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		addAllButton = new JButton(ADD_ALL_BUTTON);
		buttonPanel.add(addAllButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		delButton = new JButton(DEL_BUTTON);
		buttonPanel.add(delButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		delAllButton = new JButton(DEL_ALL_BUTTON);
		buttonPanel.add(delAllButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		// The widest label ("++") sets the width for all four buttons; the height follows the
		// combo box, 10 pixels shorter.
		Dimension pref = new Dimension(addAllButton.getPreferredSize().width, itemComboBox.getPreferredSize().height - 10);
		addButton.setPreferredSize(pref);
		addAllButton.setPreferredSize(pref);
		delButton.setPreferredSize(pref);
		delAllButton.setPreferredSize(pref);
		add(buttonPanel, BorderLayout.EAST);
		ActionListener actionListener = new ButtonActionListener();
		addButton.addActionListener(actionListener);
		addAllButton.addActionListener(actionListener);
		delButton.addActionListener(actionListener);
		delAllButton.addActionListener(actionListener);

		// limit all buttons to the maximum size of the add all button
		int preferredHeight = 15;
		// BoxLayout never grows a component past its maximum size, so this cap keeps the buttons
		// from stretching vertically.
		addAllButton.setMaximumSize(new Dimension(addAllButton.getPreferredSize().width, preferredHeight));
		addButton.setMaximumSize(addAllButton.getMaximumSize());
		delButton.setMaximumSize(addAllButton.getMaximumSize());
		delAllButton.setMaximumSize(addAllButton.getMaximumSize());

		// Must run after the initial items are added so that they are excluded from the combo box.
		updateItemComboBox();
	}

	/**
	 * Rebuilds component. Updates item component and buttons depending on callbacks.
	 */
	public void rebuild() {
		// check if some items are not valid anymore
		for (int i = 0; i < listModel.size();) {
			String item = listModel.getElementAt(i);
			if (!createListViewer.isItemValid(item)) {
				// This removes straight from the model, so selectionChanged is not called for
				// entries dropped here.
				listModel.remove(i);
			} else {
				i++;
			}
		}

		// item
		itemComponentPanel.removeAll();
		if (createListViewer.isItemSelectable()) {
			itemComponentPanel.add(itemComboBox);
			// updateItemComboBox also updates the buttons, so only the text field branch calls
			// updateButtons itself.
			updateItemComboBox();
		} else {
			itemComponentPanel.add(itemTextField);
			itemTextField.setEnabled(createListViewer.isItemEditable());
			itemTextField.setAutoSelect(true);
			updateButtons();
		}
		// buttons
		for (JButton button : new JButton[] { addButton, addAllButton, delButton, delAllButton }) {
			boolean isVisible = createListViewer.isButtonVisible(button.getText());
			// Add-all is shown only in combo box mode, since a text field has no item set to add
			// from.
			button.setVisible(isVisible && (button != addAllButton || createListViewer.isItemSelectable()));
			Component[] buttonPanelComps = button.getParent().getComponents();
			// Assumes initializeContent put a strut directly after every button. That strut is
			// found as the next child of the panel.
			Component strut = buttonPanelComps[Arrays.asList(buttonPanelComps).indexOf(button) + 1];
			strut.setVisible(isVisible);
		}
	}

	/**
	 * Updates availability of buttons.
	 */
	private void updateButtons() {
		delButton.setEnabled(!list.isSelectionEmpty());
		delAllButton.setEnabled(!listModel.isEmpty());
		// Follows the combo box's enabled state, which updateItemComboBox sets to whether any
		// unused item is left.
		addButton.setEnabled(itemComboBox.isEnabled());
		addAllButton.setEnabled(itemComboBox.getItemCount() > 0);
	}

	public JComponent getContentPane() {
		return this;
	}

	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	/**
	 * Selects all available items. If items are editable, the first item is skipped.
	 */
	public void selectAllItems() {
		if (!createListViewer.isItemSelectable()) {
			return;
		}
		// The combo box already excludes list entries, so no duplicate check is done here.
		List<String> items = itemComboBox.getAllItems();
		for (int i = 0; i < items.size(); i++) {
			// skip blank on list
			if (!createListViewer.isItemEditable() || i > 0) {
				// The combo box is refreshed only with the last item. With an editable combo
				// holding only the blank entry, nothing is added and no refresh happens.
				addListItem(items.get(i), i == items.size() - 1);
			}
		}
		updateButtons();
	}

	/**
	 * Deselect all selected items.
	 */
	public void deselectAllItems() {
		// Removal happens on the model while this loop iterates a separate Pool built from it. An
		// empty list removes nothing and skips the combo box refresh.
		for (Iterator<String> it = new Pool<String>(listModel).iterator(); it.hasNext(); ) {
			String item = it.next();
			removeListItem(item, !it.hasNext());
		}
	}

	/**
	 * Returns all list items. The returned list is the list model itself; it is possible to change
	 * it, but items should be added or removed via {@link #addListItem(String, boolean)} and
	 * {@link #removeListItem(String, boolean)}.
	 * 
	 * @return list items.
	 */
	public List<String> getListItems() {
		// Through the returned list, the overridden add, set, remove(int) and clear still notify
		// data listeners. They skip selectionChanged and the combo box refresh.
		return listModel;
	}

	/**
	 * Returns `list`'s size.
	 * 
	 * @return `list`'s size.
	 */
	public int getListSize() {
		return listModel.size();
	}

	/**
	 * Adds data listener to list.
	 * 
	 * @param listener
	 *            data listener to add.
	 */
	public void addListDataListener(ListDataListener listener) {
		listModel.addListDataListener(listener);
	}

	/**
	 * Removes data listener from list.
	 * 
	 * @param listener
	 *            data listener to remove.
	 */
	public void removeListDataListener(ListDataListener listener) {
		listModel.removeListDataListener(listener);
	}

	public void setAddSorted(boolean addSorted) {
		this.addSorted = addSorted;
	}

	public boolean isAddSorted() {
		return addSorted;
	}

	/**
	 * Adds item to list component.
	 * 
	 * @param item
	 *            string to add.
	 * @param updateItemComboBox
	 *            if true, item combobox is updated
	 */
	public void addListItem(String item, boolean updateItemComboBox) {
		int index;
		if (!addSorted) {
			index = listModel.size();
		} else {
			// Linear scan for the first greater entry. Equal items therefore go after existing
			// ones. Example: ["a", "c"] plus "b" gives index 1.
			for (index = 0; index < listModel.size(); index++) {
				if (listModel.get(index).compareTo(item) > 0) {
					break;
				}
			}
		}
		// The item is inserted before the callback, so the viewer sees the list including it.
		listModel.add(index, item);
		try {
			createListViewer.selectionChanged(listModel, item, true);
		} catch (RuntimeException ex) {
			Logger.getInstance().error(this, ex.getMessage(), ex);
			listModel.remove(item);
			messenger.processMessage(ex);
		}
		// update item combo box if necessary (do not update when select all items is
		// true)
		if (updateItemComboBox) {
			updateItemComboBox();
		}
	}

	/**
	 * Removes item from list component.
	 * 
	 * @param item
	 *            item which sould be removed from list.
	 * @param updateItemComboBox
	 *            if true, item combobox is updated
	 */
	public void removeListItem(String item, boolean updateItemComboBox) {
		// Removed before the callback, so the viewer sees the list without it. Exceptions from
		// selectionChanged are not caught and propagate with the item already gone.
		listModel.remove(item);
		createListViewer.selectionChanged(listModel, item, false);

		// update item combo box if necessary (do not update when select all
		// items in combobox is true)
		if (updateItemComboBox) {
			updateItemComboBox();
		} else {
			// Keeps the delete buttons current even when the combo box refresh is deferred to a
			// later call.
			updateButtons();
		}
	}

	/**
	 * This method will be called when an item in list is double clicked.
	 * 
	 * @param index
	 *            index of selected item.
	 */
	protected void onDoubleClick(int index) {
	}

	/**
	 * Puts all unused items into item combo box.
	 */
	private void updateItemComboBox() {
		if (!createListViewer.isItemSelectable()) {
			return;
		}
		// replaceItems fires selection events. Muting the listener keeps them from re-running the
		// editability logic.
		itemListener.isActive = false;
		// The returned collection is pruned through its iterator, so the viewer must return a
		// collection that supports remove and that it can afford to have changed.
		Collection<String> items = createListViewer.getSelectableItems();
		for (Iterator<String> itemsIt = items.iterator(); itemsIt.hasNext(); ) {
			if (listModel.indexOf(itemsIt.next()) != -1) {
				itemsIt.remove();
			}
		}
		itemComboBox.replaceItems(items, true);
		itemListener.isActive = true;
		// Only the first entry may be typed into, and only when the viewer allows editing.
		itemComboBox.setEditable(createListViewer.isItemEditable() && itemComboBox.getSelectedIndex() == 0);
		// An empty combo box is disabled, which also disables the add button through
		// updateButtons.
		itemComboBox.setEnabled(itemComboBox.getItemCount() > 0);
		updateButtons();
	}

	/**
	 * Disables itemeditable if an item is selected.
	 */
	private class ComboBoxItemListener implements ItemListener {

		/**
		 * Events are ignored while inactive, e.g. while items are replaced in updateItemComboBox.
		 */
		private boolean isActive = true;

		public void itemStateChanged(ItemEvent event) {
			// Deselection events are ignored, as are events caused by this listener's own
			// reordering.
			if (!isActive || event.getStateChange() != ItemEvent.SELECTED) {
				return;
			}

			int selectedIndex = itemComboBox.getSelectedIndex();
			// Index -1 means typed text that matches no entry. It replaces entry 0 so the first
			// slot always holds the user's own value.
			if (selectedIndex == -1) {
				// replace item at first position with own previously edited
				// one
				Object item = itemComboBox.getSelectedItem();
				isActive = false;
				itemComboBox.removeItemAt(0);
				itemComboBox.insertItemAt(item, 0);
				itemComboBox.setSelectedItem(item);
				isActive = true;
			}
			// disable change if item is selected from list but write in editfield is disabled
			itemComboBox.setEditable(createListViewer.isItemEditable() && selectedIndex <= 0);
		}
	}

	/**
	 * This class is used to add selected item to list, add all items to list, remove selected
	 * items from list and remove all items from list.
	 */
	private class ButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == addAllButton) {
				selectAllItems();
			} else if (event.getSource() == delAllButton) {
				deselectAllItems();
			} else if (event.getSource() == addButton) {
				// The source of the new item depends on the mode. Validity is checked before
				// duplicates, so an invalid duplicate reports only the invalid-item error.
				String item = createListViewer.isItemSelectable() ? itemComboBox.getSelectedItem() : itemTextField.getText();
				if (!createListViewer.isItemValid(item)) {
					messenger.processMessage(StringConstants.get("err_invalid_item"), Messenger.ERROR_MESSAGE);
				} else if (listModel.indexOf(item) != -1) {
					messenger.processMessage(StringConstants.get("err_item_already_selected", item), Messenger.ERROR_MESSAGE);
				} else {
					addListItem(item, true);
				}
			} else { // delButton
				// Items are collected before removing anything because each removal shifts the
				// selected indices.
				int[] selectedIndices = list.getSelectedIndices();
				String[] selectedItems = new String[selectedIndices.length];
				for (int i = 0; i < selectedIndices.length; i++) {
					selectedItems[i] = listModel.get(selectedIndices[i]);
				}
				for (int i = 0; i < selectedItems.length; i++) {
					// Only the last removal refreshes the combo box.
					removeListItem(selectedItems[i], i == selectedItems.length - 1);
				}
			}
		}
	}

	/**
	 * List model for the created list. This model extends pool list and uses methods of it to
	 * manipulate elements. Every method that is called will also call the corresponding method of
	 * super class.
	 */
	private static class ListModel extends PoolList<String> implements javax.swing.ListModel {

		private Collection dataListeners = new PoolList<ListDataListener>();

		/*
		 * Overrides super.add for custom purposes. Calls fireDataChanged to notify data change in
		 * listeners.
		 */
		@Override
		public boolean add(String object) {
			boolean added = super.add(object);
			// After appending, the new element sits at size() - 1.
			int index = size() - 1;
			fireDataChanged(ListDataEvent.INTERVAL_ADDED, index, index);
			return added;
		}

		/*
		 * Overrides super.add for custom purposes. Calls fireDataChanged to notify data change in
		 * listeners.
		 */
		@Override
		public void add(int index, String object) {
			super.add(index, object);
			fireDataChanged(ListDataEvent.INTERVAL_ADDED, index, index);
		}

		/*
		 * Overrides super.set for custom purposes. Calls fireDataChanged to notify data change in
		 * listeners.
		 */
		@Override
		public String set(int index, String element) {
			String object = super.set(index, element);
			fireDataChanged(ListDataEvent.CONTENTS_CHANGED, index, index);
			return object;
		}

		/*
		 * Overrides super.remove for custom purposes. Calls fireDataChanged to notify data change
		 * in listeners.
		 */
		@Override
		public String remove(int index) {
			String object = super.remove(index);
			fireDataChanged(ListDataEvent.INTERVAL_REMOVED, index, index);
			return object;
		}

		/*
		 * Overrides super.clear for custom purposes. Calls fireDataChanged to notify data change
		 * in listeners.
		 */
		@Override
		public void clear() {
			// An empty list returns early, avoiding an INTERVAL_REMOVED event for the range 0 to
			// -1.
			if (isEmpty()) {
				return;
			}
			// The size is captured before clearing so one event can cover the whole former range.
			int size = size();
			super.clear();
			fireDataChanged(ListDataEvent.INTERVAL_REMOVED, 0, size - 1);
		}

		public String getElementAt(int index) {
			String element = get(index);
			// Display only: empty entries show the blank-item label, while get still returns the
			// stored value.
			return Strings.isEmpty(element) ? StringConstants.get("blank_item") : element;
		}

		public int getSize() {
			return size();
		}

		public void addListDataListener(ListDataListener listener) {
			dataListeners.add(listener);
		}

		public void removeListDataListener(ListDataListener listener) {
			dataListeners.remove(listener);
		}

		/**
		 * Notifies all data listeners that data has changed. This method will be called whenever
		 * data has changed.
		 * 
		 * @param type
		 *            one of ListDataEvent.CONTENTS_CHANGED, .INTERVAL_ADDED or .INTERVAL_REMOVED.
		 * @see javax.swing.event.ListDataEvent for further information
		 */
		private void fireDataChanged(int type, int firstIndex, int secondIndex) {
			ListDataEvent event = new ListDataEvent(this, type, firstIndex, secondIndex);
			for (Iterator listeners = dataListeners.iterator(); listeners.hasNext(); ) {
				ListDataListener listener = (ListDataListener) listeners.next();
				// Event types other than the three handled cases notify no listener.
				switch (type) {
				case ListDataEvent.CONTENTS_CHANGED:
					listener.contentsChanged(event);
					break;
				case ListDataEvent.INTERVAL_ADDED:
					listener.intervalAdded(event);
					break;
				case ListDataEvent.INTERVAL_REMOVED:
					listener.intervalRemoved(event);
					break;
				}
			}
		}
	}

	/**
	 * Renderer for the list.
	 */
	private class ListRenderer extends DefaultListCellRenderer {

		/**
		 * Overrides method and removes border from component.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			JComponent component = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			// Drops the border DefaultListCellRenderer sets, including its focus border, so cells
			// sit flush.
			component.setBorder(null);
			return component;
		}
	}

	/**
	 * Event listener for component. This class is used for mouse events and processes mouse
	 * double click. Additionally it processes valueChanged events from list.
	 */
	private class ListSelectionListenerImpl extends MouseAdapter implements ListSelectionListener {

		public void mousePressed(MouseEvent event) {
			// checks for double clicks in list
			if (event.getClickCount() == 2) {
				// locationToIndex returns the closest row, so double-clicking empty space below
				// the last row reports the last item. It gives -1 only for an empty list.
				int index = list.locationToIndex(event.getPoint());
				if (index != -1) {
					onDoubleClick(index);
				}
			}
		}

		public void valueChanged(ListSelectionEvent event) {
			updateButtons();
		}
	}

	/**
	 * Interface to control list creation. Methods in this class allow to manipulate selectable
	 * items and selected items. Additionally it controls visibility of buttons and whether items
	 * are selected via combobox or entered in a text field.
	 */
	public static interface Viewer extends ComponentViewer {

		/**
		 * Specifies which buttons shall be visible. Possible buttons for arguments are specified
		 * as constants.
		 * 
		 * @param button
		 *            one of {@link CreateListComponent#ADD_BUTTON},
		 *            {@link CreateListComponent#ADD_ALL_BUTTON},
		 *            {@link CreateListComponent#DEL_BUTTON} or
		 *            {@link CreateListComponent#DEL_ALL_BUTTON}.
		 * @return true if provided button should be visible.
		 */
		boolean isButtonVisible(String button);

		/**
		 * Specifies if the item can be edited by the user.
		 * 
		 * @return true if the item is editable.
		 */
		boolean isItemEditable();

		/**
		 * Specifies if chosen item is valid. If an invalid item should be added to list, error
		 * message is shown.
		 * 
		 * @param item
		 *            which should be checked.
		 * @return true if provided item is valid.
		 */
		boolean isItemValid(String item);

		/**
		 * Specifies if items are selected via combobox or via text field.
		 * 
		 * @return true if items are selected via combobox, false if text field should be used.
		 */
		boolean isItemSelectable();

		/**
		 * Specifies which items should be available in item combo box. Note that selectable items
		 * are used only if {@link #isItemSelectable()} returns true.
		 * 
		 * @return items which should be selectable by item combo box.
		 */
		Collection<String> getSelectableItems();

		/**
		 * Specifies initial list items.
		 * 
		 * @return initial list items which should be included.
		 */
		Collection<String> getInitialListItems();

		/**
		 * Specifies if user selected or removed an item from list. This method should update list
		 * and selectable items if necessary.
		 * 
		 * @param list
		 *            current list model.
		 * @param item
		 *            selected item.
		 * @param isSelected
		 *            flag if item was added to (true) or removed from (false) list.
		 */
		void selectionChanged(List<String> list, String item, boolean isSelected);
	}
}
