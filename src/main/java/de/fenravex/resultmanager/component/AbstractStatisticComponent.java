package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.ProgressBar;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Progressable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Pageable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component which is capable of displaying statistics.
 * @param <T> viewer which is used for displaying data
 */
public abstract class AbstractStatisticComponent<T extends AbstractStatisticComponent.Viewer> implements ConfirmableComponent {

    /**
     * Defines the viewer for the displayable statistic.
     */
    public static interface Viewer extends ComponentViewer {

        /**
         * Returns the number of selectable combo boxes.
         * @return number of selectable combo boxes
         */
        int getSelectablesCount();

        /**
         * Returns the items which can be selected in the specified <code>ComboBox</code>.
         * @param index of the combo box
         * @return available items which can be selected
         */
        List<String> getSelectableItems(int index);

        /**
         * Returns whether the statistic combo box is enabled.
         * @param index of statistic combo box
         * @return whether the combo box is enabled
         */
        boolean isSelectableEnabled(int index);

        /**
         * Returns the item selected in the specified <code>ComboBox</code>.
         * @param index of the combo box
         * @return selected item
         */
        String getSelectedItem(int index);

        /**
         * Sets the selected item in the specified <code>ComboBox</code>.
         * @param index of the combo box
         * @param item to be selected
         * @return whether the statistic has to be recalculated
         */
        boolean setSelectedItem(int index, String item);

        /**
         * Calculates the statistic.
         * @param progressable which can display the progress
         */
        void calculate(Progressable progressable) throws Exception;

        /**
         * Returns whether the print preview mode is enabled.
         * @return whether the print preview mode is enabled
         */
        boolean isPrintPreviewEnabled();

        /**
         * Activate the print preview mode.
         * @param pageable document which will be printed
         */
        void printPreview(Pageable pageable);

    }

    /**
     * Listens for the calculate button. It is also the Runnable that invokeLater queues after each
     * calculation to refresh the button state and the panels.
     */
    private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener implements Runnable {

        /**
         * Create an <code>ActionListener</code> for this component.
         * @param owner of the action listener
         */
        protected ConfirmationButtonActionListener(RebuildableComponent owner) {
            super(owner);
        }

        /**
         * Executes the specified button action.
         * @param button which fires the action
         */
        @Override
        protected void performAction(JButton button) throws Exception {
            // Buttons are matched by their text, so only the calculate button does anything here.
            // Cancel and close take no action in this method.
            if (button.getText().equals(ConfirmationButtonPanel.CALCULATE_BUTTON)) {
                try {
                    viewer.calculate(progressable);
                    // Cleared only when calculate returns normally. After an exception the forced
                    // flag stays set, so the calculate button stays enabled.
                    recalc = false;
                } finally {
                    // The progress bar is reset and run() is queued whether the calculation
                    // succeeds or throws.
                    progressable.setValue(progressable.getMinimum());
                    invokeLater(this);
                }
            }
        }

        @Override
        public void run() {
            // Passing false leaves the button enabled only while the forced flag is still set,
            // which is the case after a failed calculation.
            updateRecalc(false);
            // By default calculated() rebuilds the whole component.
            calculated();
        }

    }

    private T viewer;
    private JPanel contentPane;
    private ComboBox[] comboBoxes;
    private LabelButton printButton;
    private ProgressBar progressable;
    private JButton calculateButton;
    private ConfirmationButtonPanel buttonPanel;
    /**
     * Forced-recalculation flag. setRecalc sets it, and only a successful calculation clears it.
     */
    private boolean recalc;
    private Messenger messenger = DefaultMessenger.getInstance();

    /**
     * Creates a <code>AbstractStatisticComponent</code> with a specific viewer.
     *
     * @param viewer component.
     */
    public AbstractStatisticComponent(T viewer) {
        // The viewer must be assigned before initializeContent, because the number of combo boxes
        // is read from it.
        this.viewer = viewer;
        initializeContent();
    }

    /**
     * Initializes the content for this component.
     */
    private void initializeContent() {

        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        // Create the control panel.
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.setBorder(BorderFactory.createEtchedBorder());

        JPanel panel = new JPanel();
        // The number of combo boxes is fixed here. A viewer set later through setStatisticViewer
        // is only queried for these indices.
        comboBoxes = new ComboBox[viewer.getSelectablesCount()];
        for (int i = 0; i < comboBoxes.length; i++) {
            final int index = i;
            comboBoxes[i] = new ComboBox();
            comboBoxes[i].addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    // Item listeners fire for both deselection and selection. Only SELECTED is
                    // handled, so one change is processed once.
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        // This local shadows the field. The viewer's answer is combined with the
                        // forced flag in updateRecalc.
                        boolean recalc = AbstractStatisticComponent.this.viewer.setSelectedItem(index, (String) event.getItem());
                        updateRecalc(recalc);
                        // A new selection may change which of the other combo boxes are enabled.
                        updateSelectables();
                        rebuildStatisticPanel(index, recalc);
                    }
                }
            });
            panel.add(comboBoxes[i]);
        }
        controlPanel.add(panel, BorderLayout.WEST);

        JComponent ctrContrPanel = createControlPanel();
        if (ctrContrPanel != null) {
            controlPanel.add(ctrContrPanel, BorderLayout.CENTER);
        }

        // Add print button
        panel = new JPanel();
        printButton = new LabelButton(Icons.get("tool_print_preview"), Icons.get("tool_print_preview_passive"));
        printButton.setToolTipText(StringConstants.get("print_button"));
        printButton.blowBorder(2);
        // Stays hidden until rebuild shows it according to isPrintPreviewEnabled.
        printButton.setVisible(false);
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Checked again at click time, because the viewer may have changed since the last
                // rebuild.
                if (viewer.isPrintPreviewEnabled()) {
                    viewer.printPreview(getPageable());
                }
            }
        });
        panel.add(printButton);
        controlPanel.add(panel, BorderLayout.EAST);

        contentPane.add(controlPanel, BorderLayout.NORTH);

        // Create the statistic panel.
        contentPane.add(createStatisticPanel(), BorderLayout.CENTER);

        // Create the button panel and add all buttons.
        buttonPanel = new ConfirmationButtonPanel();

        progressable = new ProgressBar();
        buttonPanel.addComponent(progressable);

        // Create calculate button.
        calculateButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER);
        calculateButton.setText(ConfirmationButtonPanel.CALCULATE_BUTTON);
        // Must follow the creation of calculateButton, since updateRecalc enables it. The
        // component therefore starts with calculation enabled.
        setRecalc();

        // Create cancel button.
        JButton cancelButton = buttonPanel.createButton(ConfirmationButtonPanel.CANCEL_CHARACTER);
        cancelButton.setText(ConfirmationButtonPanel.CANCEL_BUTTON);
        // Nothing in this class enables the cancel button.
        cancelButton.setEnabled(false);

        // Create close button.
        buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
        // Done after all three buttons exist, so every button is included.
        Buttons.equalizeWidths(buttonPanel.getButtons());

        // Add listener.
        buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));

        contentPane.add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * Creates the content of the control panel.
     * @return content of the control panel
     */
    protected abstract JComponent createControlPanel();

    /**
     * Creates the content of the statistic panel.
     * @return content of the statistic panel
     */
    protected abstract JComponent createStatisticPanel();

    /**
     * Creates the object which can be send to a printer.
     * @return object which can be send to a printer; by default, no value
     * is returned
     */
    protected Pageable getPageable() {

        // Subclasses supporting print preview override this. The default passes null to
        // printPreview.
        return null;

    }

    /**
     * Sets the component viewer.
     *
     * @param viewer for this component.
     */
    public void setStatisticViewer(T viewer) {
        // Only the existing combo boxes are refilled; see the count fixed at construction.
        this.viewer = viewer;
        rebuild();
    }

    /**
     * Returns the component viewer.
     *
     * @return viewer of this component instance.
     */
    public T getStatisticViewer() {
        return viewer;
    }

    /**
     * Updates all visible components. If the viewer has changed before,
     * then the elements of this will be recreated.
     */
    @Override
    public final void rebuild() {
        int index = 0;
        for (ComboBox comboBox : comboBoxes) {
            // Items and selection are replaced between passivate and activate. Keep any change to
            // them inside that bracket.
            comboBox.passivate();
            comboBox.replaceItems(viewer.getSelectableItems(index), false);
            comboBox.setSelectedItem(viewer.getSelectedItem(index));
            // An empty combo box is given at least 120 px preferred width. For example 40 becomes
            // 120, while 150 stays 150.
            if (comboBox.getItemCount() == 0) {
                Dimension min = comboBox.getPreferredSize();
                min.width = Math.max(min.width, 120);
                comboBox.setPreferredSize(min);
            }
            comboBox.setEnabled(viewer.isSelectableEnabled(index));
            comboBox.activate();
            index++;
        }
        printButton.setVisible(viewer.isPrintPreviewEnabled());
        updateSelectables();
        rebuildStatisticPanel();
    }

    /**
     * Rebuilds the statistic panel.
     */
    protected abstract void rebuildStatisticPanel();

    /**
     * Rebuilds the specific statistic.
     * @param index of the specific statistic
     * @param recalc whether the statistic will be recalculated
     */
    protected abstract void rebuildStatisticPanel(int index, boolean recalc);

    /**
     * Force to recalculate the statistics independent from changed selections.
     */
    public void setRecalc() {
        // The field is set before the call, so the button is enabled regardless of the selections.
        this.recalc = true;
        updateRecalc(recalc);
    }

    /**
     * Updates the enable state of the components.
     */
    protected void updateSelectables() {
        for (int i = 0; i < comboBoxes.length; i++) {
            comboBoxes[i].setEnabled(viewer.isSelectableEnabled(i));
        }
    }

    /**
     * Indicates that the system is to be recalculated.
     * @param recalc whether the system has to be recalculated
     */
    protected void updateRecalc(boolean recalc) {
        // Enabled if recalculation is forced or the given change requires it. After a successful
        // calculation, updateRecalc(false) disables the button.
        calculateButton.setEnabled(this.recalc || recalc);
    }

    /**
     * Calculates the currently displayed statistic.
     */
    public void calculate() {
        // Does nothing while the button is disabled. Otherwise it acts like a click, passing an
        // event whose source is calculateButton.
        if (calculateButton.isEnabled()) {
            buttonPanel.getButtonActionListener().actionPerformed(new java.awt.event.ActionEvent(calculateButton, 0, calculateButton.getActionCommand()));
        }
    }

    /**
     * Rebuild all elements of this panel.
     */
    protected void calculated() {
        rebuild();
    }

    /**
     * Returns the buttons of the component, e.g. an 'OK' and 'Cancel' button.
     *
     * @return buttons of the component.
     */
    @Override
    public ConfirmationButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Returns the component.
     *
     * @return component.
     */
    @Override
    public JComponent getContentPane() {
        return contentPane;
    }

    /**
     * Returns the <code>Messenger</code> for controlling sent events.
     *
     * @return messenger of this <code>RebuildableComponent</code>.
     */
    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Sets the <code>Messenger</code> for controlling sent events.
     *
     * @param messenger for controlling sent events
     */
    @Override
    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

}
