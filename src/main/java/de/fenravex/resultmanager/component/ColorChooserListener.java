/*
 * Opens a modal color dialog for each action event and leaves it to subclasses which color it
 * starts from and where a confirmed color goes. The title is the localized prefix plus the event's
 * action command. The content is an inner panel holding a chooser above an OK, Reset and Close
 * row, wired through a ConfirmationButtonPanel listener. OK hands the selection to setColor and
 * closes, Reset reloads getResetColor into the chooser, and Close just closes.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.RebuildableComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

abstract class ColorChooserListener implements ActionListener {

    private RebuildableComponent ownerComponent;

    ColorChooserListener(RebuildableComponent ownerComponent) {
        this.ownerComponent = ownerComponent;
    }

    private static final String COLOR_FOR_TITLE = StringConstants.get("color_for_title");

    public final void actionPerformed(final ActionEvent event) {
        // The event source must be a JComponent or this cast fails; the dialog is owned by that
        // component's frame.
        Frame window = JOptionPane.getFrameForComponent((JComponent)event.getSource());
        final ColorChooserPanel chooserPanel = new ColorChooserPanel();
        // The third argument makes the dialog modal, so setVisible(true) at the end blocks until
        // it is closed.
        final JDialog dialog = new JDialog(window, COLOR_FOR_TITLE + " " + event.getActionCommand(), true);
        dialog.setResizable(false);
        dialog.setContentPane(chooserPanel);
        dialog.pack();
        chooserPanel.getButtonPanel().setButtonActionListener(
            new ConfirmationButtonPanel.ButtonActionListener(ownerComponent) {
                protected void performAction(JButton button) throws Exception {
                    String text = button.getText();
                    if (text.equals(ConfirmationButtonPanel.OK_BUTTON)) {
                        ColorChooserListener.this.setColor(event, chooserPanel.getChooserPanel().getSelectedColor());
                    } else if (text.equals(ConfirmationButtonPanel.RESET_BUTTON)) {
                        chooserPanel.getChooserPanel().setSelectedColor(ColorChooserListener.this.getResetColor(event));
                    }
                    // OK and Close close by posting WINDOW_CLOSING, which the window listener
                    // below turns into hide and dispose; Reset leaves the dialog open.
                    if (text.equals(ConfirmationButtonPanel.CLOSE_BUTTON) || text.equals(ConfirmationButtonPanel.OK_BUTTON)) {
                        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                    }
                }
        });
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        // Must happen before showing, because the modal setVisible call does not return until the
        // dialog closes.
        chooserPanel.getChooserPanel().setSelectedColor(getInitialColor(event));
        Point location = window.getLocationOnScreen();
        // Places the dialog 40 pixels right of and below the owner frame's top-left corner.
        dialog.setLocation(location.x + 40, location.y + 40);
        dialog.setVisible(true);
    }

    /**
     * Defaults to the starting color, so Reset drops changes made in the dialog; subclasses may
     * override.
     */
    protected Color getResetColor(ActionEvent event) {
        return getInitialColor(event);
    }

    protected abstract Color getInitialColor(ActionEvent event);

    protected abstract void setColor(ActionEvent event, Color color);

    private class ColorChooserPanel extends JPanel {

        private ColorChooserPanel() {
            initializeContent();
        }

        private void initializeContent() {
            setLayout(new BorderLayout());
            // Added first so it sits at index 0, which getChooserPanel relies on; the button panel
            // becomes index 1.
            add(new de.fenravex.swing.ColorChooserPanel(), BorderLayout.CENTER);
            ConfirmationButtonPanel buttonPanel = new ConfirmationButtonPanel();
            // All three buttons carry only the action flag, so every press runs performAction and
            // none triggers the listener's own closing.
            buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).setText(
                ConfirmationButtonPanel.OK_BUTTON);
            buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).setText(
                ConfirmationButtonPanel.RESET_BUTTON);
            buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).setText(
                ConfirmationButtonPanel.CLOSE_BUTTON);
            Buttons.equalizeWidths(buttonPanel.getButtons());
            add(buttonPanel, BorderLayout.SOUTH);
        }

        private de.fenravex.swing.ColorChooserPanel getChooserPanel() {
            return (de.fenravex.swing.ColorChooserPanel)getComponent(0);
        }

        private ConfirmationButtonPanel getButtonPanel() {
            return (ConfirmationButtonPanel)getComponent(1);
        }
    }
}
