/*
 * Shows a dialog panel for picking where to save something: up to three editable combo boxes
 * (history, season, championship) whose lists, current values and validity all come from the
 * Viewer. Picking an entry writes it to the viewer and calls rebuild, which refills every box from
 * the viewer so dependent lists can change. rebuild compares the current selections with a
 * snapshot taken at construction to drive the "remain original" checkbox. OK copies the boxes into
 * the viewer, checks each value, may ask before overwriting, and then calls performSave.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.CheckBox;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.PoolList;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SaveAsComponent extends JPanel implements RebuildableComponent {

    /**
     * Index i in this array is also the viewer index and the itemCombobox slot, so 0 is history, 1
     * season and 2 championship.
     */
    public static final String[] TITLES = { StringConstants.get("history"), StringConstants.get("season"),
            StringConstants.get("championship") };

    /**
     * Slots for indices the viewer reports as not selectable stay null, so the three getters below
     * can return null.
     */
    private ComboBox[] itemCombobox;
    /**
     * Snapshot of the viewer's selections at construction; rebuild compares against it to tell
     * whether the target still equals the original.
     */
    private String[] initialValues;
    /**
     * Stays null unless at least one box exists and the viewer is persisted; every later use
     * checks for null first.
     */
    private CheckBox remainOriginal;
    
    private ConfirmationButtonPanel buttonPanel;

    private Viewer saveAsViewer;

    private Messenger messenger = DefaultMessenger.getInstance();
    
    public SaveAsComponent(Viewer saveAsViewer) {
        this.saveAsViewer = saveAsViewer;
        initializeContent();
    }

    public void setSaveAsViewer(Viewer saveAsViewer) {
        this.saveAsViewer = saveAsViewer;
        rebuild();
    }

    public Viewer getSaveAsViewer() {
        return saveAsViewer;
    }

    private void initializeContent() {
        setLayout(new BorderLayout());
        
        JPanel comboboxPanel = new JPanel();
        
        List<JPanel> subPanels = new PoolList<>();

        itemCombobox = new ComboBox[TITLES.length];
        initialValues = new String[itemCombobox.length];
        
        for (int i = 0; i < itemCombobox.length; i++) {
            // The value is recorded for every index, including ones without a box, because rebuild
            // compares all of them with equals and so expects none to be null.
            initialValues[i] = saveAsViewer.getSelectedItem(i);
            if (saveAsViewer.isSelectable(i)) {
                final int index = i;
                itemCombobox[i] = new ComboBox<>();
                itemCombobox[i].setEnabled(true);
                itemCombobox[i].setEditable(true);
                itemCombobox[i].addItemListener(new ItemListener() {

                   @Override
                    public void itemStateChanged(ItemEvent event) {
                        if (event.getStateChange() == ItemEvent.SELECTED) {
                            // The typed or chosen text goes to the viewer first, so the rebuild
                            // that follows refills every box from the new selection.
                            saveAsViewer.setSelectedItem(index, (String)itemCombobox[index].getSelectedItem());
                            rebuild();
                        }
                    } 
                });
                JPanel subPanel = new JPanel();
                subPanel.setLayout(new BorderLayout());
                subPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(TITLES[i]),
                        BorderFactory.createEmptyBorder(0, 10, 10, 10)));
                subPanel.add(itemCombobox[i], BorderLayout.NORTH);
                subPanels.add(subPanel);
            }
        }
        
        // The checkbox only makes sense when something already exists to keep, so it needs a
        // persisted source and a panel to sit in; it goes into the last visible panel, below that
        // panel's box.
        if (!subPanels.isEmpty() && saveAsViewer.isPersisted()) {
            JPanel lastPanel = subPanels.get(subPanels.size() - 1);
            remainOriginal = new CheckBox(StringConstants.get("remain_original"));
            lastPanel.add(remainOriginal, BorderLayout.CENTER);
        }
        
        comboboxPanel.setLayout(new BoxLayout(comboboxPanel, BoxLayout.Y_AXIS));

        for (JPanel subPanel: subPanels) {
            comboboxPanel.add(subPanel);
        }
        add(comboboxPanel, BorderLayout.CENTER);

        buttonPanel = new ConfirmationButtonPanel();
        // OK carries both the action and close flags, so it runs performAction and also closes;
        // Cancel below only closes.
        buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER | ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.OK_BUTTON);
        buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CANCEL_BUTTON);
        Buttons.equalizeWidths(buttonPanel.getButtons());
        buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Refills the comboboxes from the viewer and updates the remain-original checkbox.
     */
    @Override
    public void rebuild() {
        // Boxes are refilled in index order, and each refill is bracketed by passivate/activate so
        // that these programmatic changes are not handled as user selections.
        for (int i = 0; i < itemCombobox.length; i++) {
            ComboBox comboBox = itemCombobox[i];
            if (comboBox != null) {
                List<String> selectableItems = new PoolList<>(saveAsViewer.getSelectableItems(i));
                String selectedItem = saveAsViewer.getSelectedItem(i);
                boolean selectedItemExists = false;
                comboBox.passivate();
                comboBox.removeAllItems();
                // Sorting copies into a new list first, so the viewer's own collection is not
                // reordered.
                Collections.sort(selectableItems);
                for (String item: selectableItems) {
                    comboBox.addItem(item);
                    selectedItemExists = selectedItemExists || selectedItem.equals(item);
                }
                // A selection that is not in the list still has to be shown: it becomes the only
                // entry of an empty box or is put at the top. Example: items B, A with selection C
                // become A, B after sorting, and then C, A, B.
                if (!selectedItemExists && (itemCombobox[i].getItemCount() == 0)) {
                    comboBox.addItem(selectedItem);
                }
                else if (!selectedItemExists) {
                    comboBox.insertItemAt(selectedItem, 0);
                }
                else if (comboBox.getItemCount() == 0) {
                    comboBox.addItem("");
                }
                comboBox.setSelectedItem(selectedItem);
                comboBox.activate();
            }
        }
        
        if (remainOriginal != null) {
            boolean isOriginal = true;
            // The loop stops at the first index whose current selection differs from the snapshot.
            for (int i = 0; i < initialValues.length && isOriginal; i++) {
                isOriginal = isOriginal && initialValues[i].equals(saveAsViewer.getSelectedItem(i));
            }
            // When nothing differs the checkbox is disabled and forced on; once the target differs
            // it is enabled, and a tick already set stays on until the user clears it.
            remainOriginal.setEnabled(!isOriginal);
            remainOriginal.setSelected(remainOriginal.isSelected() || isOriginal); 
        }
    }

    @Override
    public JComponent getContentPane() {
        return this;
    }

    /**
     * Sets the messenger.
     *  
     * @param messenger
     */
    @Override
    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Gets the messenger.
     *  
     * @return
     */
    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Gets the databaseComboBox.
     *  
     * @return the databaseComboBox.
     */
    public ComboBox getDatabaseComboBox() {
        return itemCombobox[0];
    }

    /**
     * Gets the seasonComboBox.
     *  
     * @return the seasonComboBox.
     */
    public ComboBox getSeasonComboBox() {
        return itemCombobox[1];
    }

    /**
     * Gets the championshipComboBox.
     *  
     * @return the championshipComboBox.
     */
    public ComboBox getChampionshipComboBox() {
        return itemCombobox[2];
    }

    /**
     * The viewer owns the data behind each index: what is selectable, the list, the current value,
     * validation and the save itself.
     */
    public static interface Viewer extends ComponentViewer {

        boolean isSelectable(int index);

        Collection<String> getSelectableItems(int index);

        String getSelectedItem(int index);

        void setSelectedItem(int index, String item);

        boolean isPersisted();

        boolean isOverwrite();

        void checkItemValid(int index, String item);

        void performSave(boolean removeOriginal) throws IOException;
    }

    private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {
        
        protected ConfirmationButtonActionListener(RebuildableComponent owner) {
            super(owner);
        }
            
        @Override
        protected void performAction(JButton button) throws Exception {
            // After the loop this holds the highest index that has a box, so the overwrite
            // question names the deepest visible level.
            int index = 0;
            for (int i = 0; i < itemCombobox.length; i++) {
                if (itemCombobox[i] != null) {
                    index = i;
                    String item = (String)itemCombobox[i].getSelectedItem();
                    saveAsViewer.setSelectedItem(i, item);
                    // Each value is stored and then checked before the next index, so the viewer
                    // has the whole target before the overwrite check and the save.
                    saveAsViewer.checkItemValid(i, item);
                }
            }
            if (saveAsViewer.isOverwrite() && !messenger.processQuestionMessage(StringConstants.get("mssg_overwrite", TITLES[index]), 
                    Messenger.WARNING_MESSAGE)) {
                // Declining the overwrite question aborts the save by throwing this type, which
                // handleException below passes over silently.
                throw new UnsupportedOperationException(""); // hint for the handleException method not to show any message
            }
            // removeOriginal is true when there is no checkbox or it is unticked. Example: ticked
            // means performSave(false), so the original is kept.
            saveAsViewer.performSave(remainOriginal == null || !remainOriginal.isSelected());
        }

        /**
         * For this specific managed exception, we don't want to show any message.
         * For all other Exceptions, we call the default handling.
         */
        @Override
        protected void handleException(Throwable ex) {
            if (!(ex instanceof UnsupportedOperationException)) {
                super.handleException(ex);
            }
        }
    }
}
