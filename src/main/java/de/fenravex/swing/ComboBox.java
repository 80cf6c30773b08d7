package de.fenravex.swing;

import de.fenravex.swing.text.TextCompleter;
import de.fenravex.util.PoolList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A customized combo box which provides better support for concurrent model
 * manipulation.
 * <p>
 * As soon as you do heavy changes to the combo box's model you should consider
 * using <code>{@link #passivate()}</code> to suspend the combo box's UI
 * updates. They got restored after one submits <code>{@link #activate()}</code>.
 * 
 */
public class ComboBox<T> extends JComboBox {
	
	/**
	 * Holds the real listeners while passivated. passivate and activate swap it with listenerList.
	 */
	private EventListenerList passivatedListeners = new EventListenerList();

	private boolean isComparisonSupported = false;

	/**
	 * The same Vector the model was built on. addItems appends to it directly and relies on the
	 * model reading this same Vector.
	 */
	private Vector items;

	public ComboBox() {
		this(new Vector<T>());
	}

	public ComboBox(Object[] items) {
		// The array is copied into a new Vector, so later changes to the array do not reach the
		// combo box.
		this(new Vector<T>(Arrays.asList((T[])items)));
	}

	public ComboBox(Vector items) {
		super(new ComboBoxModel(items));
		this.items = items;
	}

	public void addItems(T[] collection) {
		addItems(Arrays.asList(collection));
	}

	public void addItems(Collection<T> collection) {
		if ((collection == null) || collection.isEmpty()) {
			return;
		}
		// The bulk path only works with this class's own model. After setModel with another model,
		// items are added one by one.
		if (dataModel instanceof ComboBoxModel) {
			// add items to model and notify listeners in one step
			for (Object o : collection) {
				items.addElement(o);
			}
			((ComboBoxModel) dataModel).fireIntervalAdded(
				dataModel,
				items.size() - collection.size(),
				items.size() - 1
			);
			// select the first element if none was selected so far
			if (items.size() == collection.size() && getSelectedItem() == null) {
				setSelectedIndex(0);
			}
		} else {
			// add items iteratively
			for (Object o : collection) {
				addItem((T)o);
			}
		}
	}

	public List<T> getAllItems() {
		int size = getItemCount();
		List<T> allItems = new PoolList<T>(size);
		for (int i = 0; i < size; i++) {
			allItems.add(getItemAt(i));
		}
		return allItems;
	}

	public T getItemAt(int index) {
		return (T)super.getItemAt(index);
	}

	public T getSelectedItem() {
		return (T)super.getSelectedItem();
	}

	/**
	 * Matches by equals. Returns -1 for null or for an item that is not present.
	 */
	public int getItemIndex(T item) {
		if (item != null) {
			int size = getItemCount();
			for (int i = 0; i < size; i++) {
				if (item.equals(getItemAt(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Removes all listeners, such as {@link ActionListener}s, ItemListeners and
	 * PopupMenuListeners, registered at this combo box. Use this method if
	 * you're about to manipulate the model and want to avoid UI side-effects.
	 * 
	 * @see #activate()
	 */
	public synchronized boolean passivate() {
		// Swaps only while the holding list is empty, so a second call returns false instead of
		// swapping the real listeners back in.
		if (passivatedListeners.getListenerCount() == 0) {
			EventListenerList tmp = passivatedListeners;
			passivatedListeners = listenerList;
			listenerList = tmp;
			return true;
		}
		return false;
	}

	/**
	 * Restores a previously suspended UI by registering again all listeners
	 * registered before a {@link #passivate()} call.
	 * 
	 * @see #passivate()
	 */
	public synchronized boolean activate() {
		// Returns false when nothing is held, for example when no listeners were registered at the
		// time of passivation.
		if (passivatedListeners.getListenerCount() != 0) {
			EventListenerList tmp = listenerList;
			listenerList = passivatedListeners;
			passivatedListeners = tmp;
			return true;
		}
		return false;
	}

	/**
	 * Replaces the existing items with the given collection. Selection stays
	 * untouched by default unless the given collection doesn't contain the
	 * currently selected item anymore.
	 * 
	 * @param items
	 *            the new collection of items
	 * @param reuseSelection
	 *            <code>true</code> to try to leave the selection untouched,
	 *            <code>false</code> to unselect
	 */
	public void replaceItems(T[] items, boolean reuseSelection) {
		// With false the target is null, which getItemIndex never finds, so nothing is selected
		// explicitly.
		replaceItems(items, reuseSelection ? getSelectedItem() : null);
	}

	/**
	 * Replaces the existing items with the given collection. Selection stays
	 * untouched by default unless the given collection doesn't contain the
	 * currently selected item anymore.
	 * 
	 * @param items
	 *            the new collection of items
	 * @param reuseSelection
	 *            <code>true</code> to try to leave the selection untouched,
	 *            <code>false</code> to unselect
	 */
	public void replaceItems(Collection<T> items, boolean reuseSelection) {
		replaceItems(items, reuseSelection ? getSelectedItem() : null);
	}

	/**
	 * Replaces the existing items with the given collection. Selection stays
	 * untouched by default unless the given collection doesn't contain the
	 * currently selected item anymore.
	 * 
	 * @param items
	 *            the new collection of items
	 * @param item
	 *            the item to select after the replacement
	 */
	public void replaceItems(T[] items, T item) {
		replaceItems(Arrays.asList(items), item);
	}

	/**
	 * Replaces the existing items with the given collection. Selection stays
	 * untouched by default unless the given collection doesn't contain the
	 * currently selected item anymore or you provide the index of the item to
	 * be selected after the replacement operation.
	 * 
	 * @param collection
	 *            the new collection of items
	 * @param item
	 *            the item to select after the replacement
	 */
	public void replaceItems(Collection<T> collection, T item) {
		// addItems may already select index 0 when the list was empty. The given item then
		// overrides that only if it is present.
		removeAllItems();
		addItems(collection);
		if (getItemIndex(item) != -1) {
			setSelectedItem(item);
		}
	}

	/**
	 * Returns the underlying text completer. Items may be used as content for
	 * auto-completion by calling {@link TextCompleter#setComparisons(Collection,
	 * int)}.
	 * 
	 * @return the text completer
	 * @see #setComparisonSupported(boolean)
	 */
	public TextCompleter getTextCompleter() {
		TextField editor = (TextField) getEditor().getEditorComponent();
		return editor.getTextCompleter();
	}

	/**
	 * Defines whether item changes get automatically reflected by this combo
	 * boxes {@link TextCompleter}. If set to <code>true</code> all items will
	 * be added to the completer as comparisons which will provide basic
	 * auto-completion. Default is <code>false</code>.
	 * 
	 * @param isComparisonSupported
	 *            <code>true</code> to add items as comparisons automatically
	 */
	public void setComparisonSupported(boolean isComparisonSupported) {
		this.isComparisonSupported = isComparisonSupported;
		if (isComparisonSupported) {
			updateComparisons();
		}
	}

	/**
	 * Returns whether the combo box's {@link TextCompleter} is automatically
	 * updated on item changes already.
	 * 
	 * @return <code>true</code> if comparisons automatically get updated on
	 *         item changes, <code>false</code> otherwise
	 * @see #setComparisonSupported(boolean)
	 */
	public boolean isComparisonSupported() {
		return isComparisonSupported;
	}

	public void intervalAdded(ListDataEvent e) {
		updateComparisons();
		super.intervalAdded(e);
	}

	public void intervalRemoved(ListDataEvent e) {
		updateComparisons();
		super.intervalRemoved(e);
	}

	public void contentsChanged(ListDataEvent e) {
		updateComparisons();
		super.contentsChanged(e);
	}

	private void updateComparisons() {
		if (!isComparisonSupported) {
			return;
		}
		// Items are compared by their string form. Duplicate strings collapse, and a null item
		// becomes "null".
		Collection<String> comparisons = new HashSet<String>();
		for (T item : getAllItems()) {
			comparisons.add(String.valueOf(item));
		}
		getTextCompleter().setComparisons(comparisons, 0);
	}

	public void setEditor(ComboBoxEditor anEditor) {
		// The argument is always replaced. Every combo box therefore gets a TextField editor,
		// which getTextCompleter casts to.
		anEditor = new ComboBoxEditorUIResource();
		anEditor.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The editor's action command becomes the selected item.
				setSelectedItem(e.getActionCommand());
			}

		});
		super.setEditor(anEditor);
	}

	private static class ComboBoxModel extends DefaultComboBoxModel {

		public ComboBoxModel(Vector items) {
			super(items);
		}

		/**
		 * Widened to public so addItems can fire one event for a whole batch.
		 */
		public void fireIntervalAdded(Object source, int index0, int index1) {
			super.fireIntervalAdded(source, index0, index1);
		}

	}

	public static class ComboBoxEditorUIResource extends BasicComboBoxEditor {

		public ComboBoxEditorUIResource() {
			this.editor = new TextField("", 9);
			this.editor.setBorder(null);
		}

	}

}
