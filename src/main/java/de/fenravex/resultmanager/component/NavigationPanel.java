package de.fenravex.resultmanager.component;

import de.fenravex.swing.ComboBox;
import de.fenravex.swing.LabelButton;
import de.fenravex.util.Pool;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Class combining controlling elements like buttons and a combo box in order
 * to give a navigation panel within a page.
 * <br>It has a button for jumping to the start page, a button for going one page backward,
 * a combo box, displaying and giving access to all pages, a button for going one page forward
 * and a button for jumping to the end page.
 * <br>The difference between using a combo box and a number field is the possibility to
 * use any appearance for the different pages instead of only using the number.
 */
class NavigationPanel extends JPanel {

	/**
	 * Listener interface for receiving events when a page of the navigation panel
	 * becomes the current page.
	 */
	interface PageListener {
		/**
		 * Sets the current page within an implementing class.
		 * @param currentPage
		 * 		The current page.
		 */
		void setCurrentPage(int currentPage);
	}

	private static final Icon[] NEXT_PAGE_ICON = {Icons.get("next"), Icons.get("next_passive")};
	private static final Icon[] PREV_PAGE_ICON = {Icons.get("prev"), Icons.get("prev_passive")};
	private static final Icon[] SKIP_TO_END_ICON = {Icons.get("skip_end"),
		Icons.get("skip_end_passive")};
	private static final Icon[] SKIP_TO_START_ICON = {Icons.get("skip_start"),
		Icons.get("skip_start_passive")};

	private static final String PAGE_COUNT = StringConstants.get("page_count");
	private static final String NEXT_BUTTON_TOOL_TIP =
		StringConstants.get("next_button_tool_tip");
	private static final String PREV_BUTTON_TOOL_TIP =
		StringConstants.get("prev_button_tool_tip");
	private static final String SKIP_TO_END_TOOL_TIP =
		StringConstants.get("skip_to_end_tool_tip");
	private static final String SKIP_TO_START_TOOL_TIP =
		StringConstants.get("skip_to_start_tool_tip");

	private ComboBox pageComboBox;
	private Collection<PageListener> pageListeners;

	private NavigationPanelActionListener listener;

	/**
	 * Standard constructor.
	 */
	public NavigationPanel() {

		initializeContent();
	}

	/**
	 * Initialize content of this panel.
	 */
	private void initializeContent() {

		listener = new NavigationPanelActionListener();

		LabelButton nextPageButton = new LabelButton(
			NEXT_PAGE_ICON[0],
			NEXT_PAGE_ICON[1]);
		nextPageButton.setToolTipText(NEXT_BUTTON_TOOL_TIP);
		// The action id is the page offset that actionPerformed adds to the selected index, so
		// this button moves one page forward.
		nextPageButton.setActionId(1);
		nextPageButton.addActionListener(listener);

		LabelButton skipToEndButton = new LabelButton(
			SKIP_TO_END_ICON[0],
			SKIP_TO_END_ICON[1]);
		skipToEndButton.setToolTipText(SKIP_TO_END_TOOL_TIP);
		// Integer.MAX_VALUE is added as a long and then clamped, so this button always lands on
		// the last page without int overflow.
		skipToEndButton.setActionId(Integer.MAX_VALUE);
		skipToEndButton.addActionListener(listener);

		LabelButton prevPageButton = new LabelButton(
			PREV_PAGE_ICON[0],
			PREV_PAGE_ICON[1]);
		prevPageButton.setToolTipText(PREV_BUTTON_TOOL_TIP);
		prevPageButton.setActionId(-1);
		prevPageButton.addActionListener(listener);

		LabelButton skipToStartButton = new LabelButton(
			SKIP_TO_START_ICON[0],
			SKIP_TO_START_ICON[1]);
		skipToStartButton.setToolTipText(SKIP_TO_START_TOOL_TIP);
		// Integer.MIN_VALUE is clamped to 0 the same way, so this button always lands on the first
		// page.
		skipToStartButton.setActionId(Integer.MIN_VALUE);
		skipToStartButton.addActionListener(listener);

		pageComboBox = new ComboBox();
		pageComboBox.addItemListener(listener);

		// setCurrentPage enables buttons by child index (0, 1, 3, 4), so this add order must stay
		// as it is.
		setLayout(new FlowLayout());
		add(skipToStartButton);
		add(prevPageButton);
		add(pageComboBox);
		add(nextPageButton);
		add(skipToEndButton);
	}

	/**
	 * Adds the <code>PageListener</code> to this instance.
	 * @param listener
	 * 		<code>PageListener</code> to be added.
	 */
	public void addPageListener(PageListener listener) {

		if (pageListeners == null) {
			// The listener collection is created on the first add, so removePageListener may only
			// be called after at least one addPageListener.
			pageListeners = new Pool<PageListener>();
		}

		pageListeners.add(listener);
	}

	/**
	 * Removes the <code>PageListener</code> from this instance.
	 * @param listener
	 * 		<code>PageListener</code> to be removed.
	 */
	public void removePageListener(PageListener listener) {

		pageListeners.remove(listener);
	}

	/**
	 * Sets/Updates the maximum page, i.e. the length of the pages.
	 * <br>This method synchronizes the new maximum page with the
	 * current page.
	 * @param maximumPage
	 * 		The new maximum page. No check on negative values!
	 */
	public void setMaximumPage(int maximumPage) {

		// The highest index is item count minus one, and the items are rebuilt only when it
		// changes. For example, maximumPage 4 gives five items formatted with ("1","5") to
		// ("5","5"). maximumPage -1 gives an empty list, and anything lower throws
		// NegativeArraySizeException.
		if (maximumPage != pageComboBox.getItemCount() - 1) {
			// Read before the items are replaced, so it refers to the old list.
			int selectedIndex = pageComboBox.getSelectedIndex();

			pageComboBox.passivate();

			String[] items = new String[maximumPage + 1];

			for (int i = 0; i < items.length; i++) {
				items[i] = MessageFormat.format(
					PAGE_COUNT, String.valueOf(i + 1), String.valueOf(items.length));
			}

			pageComboBox.replaceItems(items, false);
			pageComboBox.activate();

			// if last selected page within length of pages, don't change page
			if (selectedIndex > maximumPage) {
				// Wraps an out-of-range selection by maximumPage, giving a page from 0 to
				// maximumPage - 1. For example, selection 7 with new maximum 4 gives 3. A maximum
				// of 0 is special-cased to avoid division by zero.
				setCurrentPage(maximumPage == 0 ? 0 : selectedIndex % maximumPage);
			}
		}
	}

	/**
	 * Returns the current page.
	 * @return
	 * 		The current page.
	 */
	public int getCurrentPage() {

		return pageComboBox.getSelectedIndex();
	}

	/**
	 * Sets the current page, notifies the page listeners and updates
	 * the enabled state of the buttons.
	 * @param currentPage
	 * 		The current page.
	 */
	public void setCurrentPage(int currentPage) {

		// Selecting an index fires itemStateChanged, which would call this method again. The flag
		// suppresses that re-entry. Listeners get the page even when it is outside the list and so
		// is not selected.
		listener.isActive = false;

		if (pageListeners != null) {
			for (PageListener listener : pageListeners) {
				listener.setCurrentPage(currentPage);
			}
		}

		if (0 <= currentPage && currentPage < pageComboBox.getItemCount()) {
			pageComboBox.setSelectedIndex(currentPage);
		}

		listener.isActive = true;

		// Start and back are enabled for pages 1 to last, forward and end for pages 0 to last-1.
		// With five pages, page 0 disables start/back and page 4 disables forward/end. A single
		// page or an empty list disables all four.
		getComponent(0).setEnabled(
			currentPage > 0 && currentPage <= pageComboBox.getItemCount() - 1);
		getComponent(1).setEnabled(getComponent(0).isEnabled());
		getComponent(3).setEnabled(
			currentPage >= 0 && currentPage < pageComboBox.getItemCount() - 1);
		getComponent(4).setEnabled(getComponent(3).isEnabled());
	}

	/**
	 * Common listener for every button in this panel as well as the
	 * combo box.
	 * <br>If a button was pressed, then the action id in relation to
	 * the current page determines the new current page.
	 * <br>If the combo box selection changed, then the
	 * selected item determines the new current page.
	 */
	private class NavigationPanelActionListener
	implements ActionListener, ItemListener {

		private boolean isActive = true;

		/**
		 * @see ActionListener#actionPerformed(ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {

			if (!isActive) {
				return;
			}

			// Widened to long so that adding the MAX_VALUE or MIN_VALUE ids cannot overflow.
			long nextPage = (long)pageComboBox.getSelectedIndex() + event.getID();

			// With an empty combo box the upper bound is -1, so the result is -1. Listeners
			// receive -1, the selection stays unchanged and all buttons are disabled.
			setCurrentPage(
				(int)Math.min(Math.max(0, nextPage), pageComboBox.getItemCount() - 1));
		}

		/**
		 * @see ItemListener#itemStateChanged(ItemEvent)
		 */
		public void itemStateChanged(ItemEvent event) {

			// Only SELECTED counts, so the DESELECTED event for the old item does not trigger a
			// second page change.
			if (isActive && event.getStateChange() == ItemEvent.SELECTED) {
				setCurrentPage(pageComboBox.getItemIndex(event.getItem()));
			}
		}
	}
}
