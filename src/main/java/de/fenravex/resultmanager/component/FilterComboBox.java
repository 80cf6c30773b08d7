package de.fenravex.resultmanager.component;

import de.fenravex.swing.CheckBox;
import de.fenravex.swing.ComboBox;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Replacer;
import de.fenravex.util.Stack;
import de.fenravex.util.StringTokenizer;
import de.fenravex.util.Strings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * The filter combobox is a filter dropdown with an editable filter mask and a check box per entry.
 */
class FilterComboBox extends ComboBox implements ItemListener, FocusListener, ActionListener, ListCellRenderer, Runnable {

	/**
	 * The labels for the filter mask, "choose all" and "choose none".
	 */
	private List<JLabel> filterLabels;


	private Pattern filter;


	/**
	 * This starts equal to the match-all pattern, so an initial all-checked, empty-mask state
	 * fires no change event.
	 */
	private String lastRegExp = "(.)*";


	/**
	 * Creates a new filter combobox.
	 */
	public FilterComboBox() {
		String[] filterTexts = new String[] { "", StringConstants.get("choose_all"), StringConstants.get("choose_none") };
		filterLabels = new PoolList<JLabel>(filterTexts.length);
		for (int i = 0; i < filterTexts.length; i++) {
			JLabel label = new JLabel() {
				// The labels render as empty text, so selecting one never puts the label's own
				// text into the editor.
				@Override
				public String toString() {
					return "";
				}
			};
			label.setText(filterTexts[i]);
			filterLabels.add(label);
			// Only the mask label is added here. "Choose all" and "choose none" are inserted by
			// rebuild, and only when there are boxes.
			if (i == 0) {
				addItem(label);
			}
		}
		setRenderer(this);
		addActionListener(this);
		addItemListener(this);
		setEditable(true);
		getEditor().getEditorComponent().addFocusListener(this);
	}


	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		return (JComponent) value;
	}


	/**
	 * Shows the arrow button only if there is more than the filter mask entry.
	 */
	@Override
	protected void paintComponent(Graphics graphics) {
		for (Component component : getComponents()) {
			if (component instanceof JButton) {
				component.setVisible(getItemCount() > 1);
				break;
			}
		}
		super.paintComponent(graphics);
	}


	/**
	 * Restores the filter mask text in the editor.
	 */
	public void run() {
		getEditor().setItem(filterLabels.get(0).getText());
	}


	public void actionPerformed(ActionEvent event) {
		// This is deferred so the mask text is restored after the selection has replaced the
		// editor content.
		SwingUtilities.invokeLater(this);
	}


	public void focusGained(FocusEvent event) {}


	public void focusLost(FocusEvent event) {
		if (getEditor().getItem() instanceof String) {
			itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_FIRST, this, ItemEvent.SELECTED));
		}
	}


	public void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			Object source = event.getItem();
			// This is reached when no entry is selected, meaning text was typed, or on the event
			// synthesized by focusLost.
			if (getSelectedIndex() == -1 || source == this) {
				String filterMask = (String) getEditor().getItem();
				filterLabels.get(0).setText(filterMask);
				boolean isMaskEmpty = Strings.isEmpty(filterMask);
				boolean changeCheckBoxes = true;
				// A mask edit overrides the boxes only in two cases. A new mask with every box
				// checked unchecks them all, and clearing the mask while none are checked checks
				// them all.
				for (Object item : getAllItems()) {
					if (item instanceof CheckBox && ((CheckBox) item).isSelected() == isMaskEmpty) {
						changeCheckBoxes = false;
						break;
					}
				}
				if (changeCheckBoxes) {
					source = filterLabels.get(isMaskEmpty
							? 1
							: 2);
				}
			}
			if (filterLabels.indexOf(source) >= 1) {
				boolean selectAll = source == filterLabels.get(1);
				for (Object item : getAllItems()) {
					if (item instanceof CheckBox) {
						((CheckBox) item).setSelected(selectAll);
					}
				}
			} else if (event.getItem() instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) event.getItem();
				checkBox.setSelected(checkBox.isSelected() ?
						false :
						true);
			}
			passivate();
			// Index 0 is reselected so the mask label stays the shown entry. This gives -1 when
			// the box is empty.
			setSelectedIndex(Math.min(0, getItemCount() - 1));
			activate();
			notifyListeners();
		}
	}


	/**
	 * Rebuilds the items with one check box per given name, reusing existing check boxes.
	 */
	public void rebuild(Collection<String> checkBoxNames) {
		if (checkBoxNames == null) {
			checkBoxNames = Collections.emptyList();
		}
		Map<String, CheckBox> checkBoxes = new HashMap<String, CheckBox>();
		Stack<CheckBox> checkBoxStack = new Stack<CheckBox>();
		List items = getAllItems();
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			Object item = iterator.next();
			iterator.remove();
			if (item instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) item;
				// Boxes whose names remain are reused with their checked state. The others are
				// recycled through the stack and reset to checked.
				if (checkBoxNames.contains(checkBox.getText())) {
					checkBoxes.put(checkBox.getText(), checkBox);
				} else {
					checkBoxStack.push(checkBox);
				}
			}
		}
		for (String checkBoxName : checkBoxNames) {
			CheckBox checkBox = checkBoxes.get(checkBoxName);
			if (checkBox == null) {
				checkBox = checkBoxStack.isEmpty() ?
						new CheckBox() :
						checkBoxStack.pop();
				checkBox.setText(checkBoxName);
				checkBox.setSelected(true);
				checkBox.setBorder(null);
				checkBox.setBackground(Color.white);
			}
			items.add(checkBox);
		}
		for (int i = 0; i < filterLabels.size(); i++) {
			if (!checkBoxNames.isEmpty() || i == 0) {
				items.add(i, filterLabels.get(i));
			}
		}
		// The box is reactivated only if this call made it passive, so an outer passive state is
		// kept.
		boolean wasPassive = !passivate();
		replaceItems(items, false);
		if (!wasPassive) {
			activate();
		}
		notifyListeners();
		run();
	}


	public String getFilterMasks() {
		return filterLabels.get(0).getText();
	}


	public void setFilterMasks(String filterMasks) {
		filterLabels.get(0).setText(filterMasks);
		notifyListeners();
		run();
	}


	/**
	 * Builds the filter pattern from the selected check boxes and the comma separated filter masks.
	 */
	public Pattern getFilter() {
		if (filter == null) {
			// The filter starts with a NUL alternative so that every later entry can be appended
			// with a leading '|'. With no checked box and no mask, the pattern matches only a NUL
			// character.
			StringBuilder regExp = new StringBuilder("\0");
			boolean hasUnselectedCheckBoxes = false;
			for (Object item : getAllItems()) {
				if (item instanceof CheckBox) {
					CheckBox checkBox = (CheckBox) item;
					hasUnselectedCheckBoxes |= !checkBox.isSelected();
					if (checkBox.isSelected()) {
						regExp.append('|').append(Replacer.ESCAPE_REGEXP.replace(checkBox.getText()));
					}
				}
			}
			// Each mask is escaped, then '*' becomes the wildcard "(.)*". Masks are split at
			// commas and trimmed, and each one becomes its own alternative.
			String filterMasks = Replacer.ESCAPE_REGEXP.replace(filterLabels.get(0).getText()).replaceAll("\\*", "(.)*");
			if (!Strings.isEmpty(filterMasks)) {
				for (String filterMask : new StringTokenizer(filterMasks, ",")) {
					regExp.append('|').append(filterMask.trim());
				}
			} else if (!hasUnselectedCheckBoxes) {
				// An empty mask with every box checked, or with no boxes at all, gives a match-all
				// pattern instead of an alternation.
				regExp = new StringBuilder("(.)*");
			}
			lastRegExp = regExp.toString();
			filter = Pattern.compile(lastRegExp);
		}
		return filter;
	}


	/**
	 * Rebuilds the filter and notifies the listeners if it has changed.
	 */
	private void notifyListeners() {
		filter = null;
		// The previous expression is read before getFilter overwrites lastRegExp. Listeners fire
		// only when the expression text actually changes.
		String regExpBefore = lastRegExp;
		if (regExpBefore == null || !getFilter().toString().equals(regExpBefore)) {
			Listener[] listeners = getListeners(Listener.class);
			if (listeners.length > 0) {
				Logger.getInstance().debug(this, "Update filter to " + lastRegExp);
				ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, filterLabels.get(0).getText());
				for (Listener listener : listeners) {
					listener.filterChanged(event);
				}
			}
		}
	}


	/**
	 * Adds the given listener to the list of registered filter changed listeners.
	 * @param listener the listener to add
	 */
	public void addFilterChangedListener(Listener listener) {
		listenerList.add(Listener.class, listener);
	}


	/**
	 * Removes the given listener from the list of registered filter changed listeners.
	 * @param listener the listener to remove
	 */
	public void removeFilterChangedListener(Listener listener) {
		listenerList.remove(Listener.class, listener);
	}


	/**
	 * Listeners on the filter combobox should implement this interface.
	 */
	public static interface Listener extends EventListener {
		/**
		 * This method is invoked if the filter has changed.
		 * @param event the event
		 */
		public void filterChanged(ActionEvent event);
	}

}
