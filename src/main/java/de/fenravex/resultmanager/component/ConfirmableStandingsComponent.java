/*
 * Puts an OK, Apply and Close row under the inherited standings view and commits the viewer's
 * edits through it. The inherited content pane is wrapped with the buttons below it. OK and Apply
 * both call the viewer's commit, and OK and Close also close the owner. Apply and Close are shown
 * only while some column is editable, and every edited field triggers a page rebuild.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.RebuildableComponent;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfirmableStandingsComponent extends StandingsComponent implements ConfirmableComponent {

    private JPanel contentPane;
    private ConfirmationButtonPanel buttonPanel;
    private JButton applyButton;
    private JButton closeButton;

    public ConfirmableStandingsComponent(ConfirmableStandingsComponent.Viewer standingsViewer) {
        super(standingsViewer);
        initializeContent();
    }

    private void initializeContent() {
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(super.getContentPane(), BorderLayout.CENTER);
        buttonPanel = new ConfirmationButtonPanel();
        // OK combines the action and close flags (1 | 2 = 3), so it commits and then closes; Apply
        // only commits, and Close only closes.
        buttonPanel.createButton(
            ConfirmationButtonPanel.ACTION_CHARACTER | ConfirmationButtonPanel.CLOSE_CHARACTER).setText(
            ConfirmationButtonPanel.OK_BUTTON);
        applyButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER);
        applyButton.setText(ConfirmationButtonPanel.APPLY_BUTTON);
        closeButton = buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER);
        closeButton.setText(ConfirmationButtonPanel.CLOSE_BUTTON);
        Buttons.equalizeWidths(buttonPanel.getButtons());
        buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void prepareRebuild() {
        boolean isEditable = false;
        // Any editable column makes the result true; with no columns it stays false, hiding Apply
        // and Close while OK stays visible.
        for(AbstractDataComponent<StandingsComponent.Viewer>.Column column: getColumns()) {
            isEditable |= getDataViewer().isEditable(column.key);
        }
        applyButton.setVisible(isEditable);
        closeButton.setVisible(isEditable);
        super.prepareRebuild();
    }

    @Override
    protected int dataChanged(JTextField textfield, Point position) {
        int row = super.dataChanged(textfield, position);
        // The page is rebuilt after the inherited edit handling so the view shows the new value;
        // the row from super is returned unchanged.
        rebuildPage();
        return row;
    }

    public JComponent getContentPane() {
        return contentPane;
    }

    public ConfirmationButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    public static interface Viewer extends StandingsComponent.Viewer {
        /**
         * Called by both OK and Apply to store pending edits.
         */
        void commit();
    }

    private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {
        protected ConfirmationButtonActionListener(RebuildableComponent owner) {
            super(owner);
        }

        /**
         * The cast relies on the data viewer being the Viewer subtype passed to the constructor;
         * after committing, focus returns to the pressed button and a focus-gained event is sent
         * to it directly.
         */
        protected void performAction(JButton button) throws Exception {
            ((ConfirmableStandingsComponent.Viewer)ConfirmableStandingsComponent.this.getDataViewer()).commit();
            button.requestFocus();
            button.dispatchEvent(new FocusEvent(button, FocusEvent.FOCUS_GAINED));
        }
    }
}
