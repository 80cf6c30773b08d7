/*
 * Lays out a right-aligned row of buttons, each tagged with bit flags that decide what a press
 * does, and routes presses through one shared listener. The flags are ACTION (1), CLOSE (2) and
 * CANCEL (4) and may be ORed. A ButtonActionListener attached by setButtonActionListener calls
 * interrupt on close or cancel presses. It runs the subclass action under a wait cursor with
 * action buttons disabled and cancel buttons enabled, then asks the owner's messenger to close for
 * close-flagged buttons.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.ActionListener;
import de.fenravex.swing.CursorFactory;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Pool;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConfirmationButtonPanel extends JPanel {

    public static final int ACTION_CHARACTER = 0x01;
    public static final int CLOSE_CHARACTER = 0x01 << 1;
    public static final int CANCEL_CHARACTER = 0x01 << 2;
    /**
     * Padded with six spaces on each side, so text comparisons and getButton lookups must use this
     * constant, not the bare localized word.
     */
    public static final String OK_BUTTON = "      " + StringConstants.get("ok_button") + "      ";
    public static final String START_BUTTON = StringConstants.get("start_button");
    public static final String CANCEL_BUTTON = StringConstants.get("cancel_button");
    public static final String CLOSE_BUTTON = StringConstants.get("close_button");
    public static final String APPLY_BUTTON = StringConstants.get("apply_button");
    public static final String RESET_BUTTON = StringConstants.get("reset_button");
    public static final String CREATE_BUTTON = StringConstants.get("create_button");
    public static final String DELETE_BUTTON = StringConstants.get("delete_button");
    public static final String SAVE_BUTTON = StringConstants.get("save_button");
    public static final String SEARCH_BUTTON = StringConstants.get("search_button");
    public static final String CALCULATE_BUTTON = StringConstants.get("calculate_button");
    public static final String PRINT_BUTTON = StringConstants.get("print_button");

    /**
     * Flags per created button; insertion order keeps getButtons in creation order, and only keys
     * here are accepted as event sources.
     */
    private Map<JButton, Integer> actionButtons;
    
    private ButtonActionListener buttonActionListener;
    
    ConfirmationButtonPanel() {
        actionButtons = new LinkedHashMap<JButton, Integer>();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Glue added first pushes later buttons to the right; addComponent inserts at index 0,
        // left of the glue.
        add(Box.createHorizontalGlue());
    }
    
    void addComponent(JComponent component) {
        add(component, 0);
    }
    
    JButton createButton(int character) {
        JButton button = new JButton();
        // An already set listener is attached here, so buttons can be created before or after
        // setButtonActionListener.
        actionButtons.put(button, character);
        if(buttonActionListener != null)
            button.addActionListener(buttonActionListener);
        add(Box.createHorizontalStrut(5));
        add(button);
        return button;
    }
    
    void removeButton(JButton button) {
        actionButtons.remove(button);
        if(buttonActionListener != null)
            button.removeActionListener(buttonActionListener);
        remove(button);
    }

    public boolean hasCharacter(JButton button, int character) {
        if(!actionButtons.containsKey(button))
            return false;
        // True if any requested bit is set: flags 3 tested against CLOSE|CANCEL (6) give 3 & 6 =
        // 2, so true; unknown buttons give false.
        return (actionButtons.get(button) & character) != 0;
    }

    void setButtonActionListener(ButtonActionListener actionListener) {
        // A listener serves one panel at a time, so passing one still linked, even to this panel,
        // throws; the panel's previous listener is detached first.
        if(actionListener.buttonPanel != null)
            throw new IllegalStateException("The given ButtonActionListener is already used by another "
                + "ConfirmationButtonPanel.");
        removeButtonActionListener();
        for(JButton button: getButtons())
            button.addActionListener(actionListener);
        buttonActionListener = actionListener;
        buttonActionListener.buttonPanel = this;
    }

    public ButtonActionListener getButtonActionListener() {
        return buttonActionListener;
    }

    void removeButtonActionListener() {
        if(buttonActionListener != null) {
            for(JButton button: getButtons())
                 button.removeActionListener(buttonActionListener);
            buttonActionListener.buttonPanel = null;
            buttonActionListener = null;
        }
    }

    public Collection<JButton> getButtons() {
        // Read-only view of the buttons in creation order.
        return Collections.unmodifiableSet(actionButtons.keySet());
    }

    public Collection<JButton> getButtons(int character) {
        // Keeps only buttons sharing at least one bit with the given flags.
        Collection<JButton> buttons = new Pool<JButton>(actionButtons.keySet());
        for(Iterator<JButton> iterator = buttons.iterator(); iterator.hasNext();) {
            if(!hasCharacter(iterator.next(), character))
                iterator.remove();
        }
        return buttons;
    }

    public JButton getButton(String text) {
        // First button in creation order whose text is exactly equal, or null.
        for(JButton button: actionButtons.keySet()) {
            if(button.getText().equals(text))
                return button;
        }
        return null;
    }

    public static abstract class ButtonActionListener extends ActionListener {

        private ConfirmationButtonPanel buttonPanel;
        private RebuildableComponent owner;

        protected ButtonActionListener(RebuildableComponent owner) {
            this.owner = owner;
        }

        public final void actionPerformed(ActionEvent event) {
            if(!buttonPanel.actionButtons.containsKey(event.getSource()))
                throw new IllegalStateException("Unknown event source " + event.getSource());
            JButton button = (JButton)event.getSource();
            // Close or cancel flags call interrupt first; an action-flagged button then takes the
            // action path, a button with only the close flag closes the owner directly, and a
            // cancel-only button does nothing more.
            if(buttonPanel.hasCharacter(button, CLOSE_CHARACTER | CANCEL_CHARACTER))
                interrupt();
            if(buttonPanel.hasCharacter(button, ACTION_CHARACTER))
                super.actionPerformed(event);
            else if(buttonPanel.hasCharacter(button, CLOSE_CHARACTER))
                owner.getMessenger().performClosing();
        }

        protected final void performAction(ActionEvent event) throws Exception {
            JButton actionButton = (JButton)event.getSource();
            // While the action runs, action buttons are disabled and cancel buttons enabled, so no
            // action button can be pressed again until it ends.
            CursorFactory.setCursor(owner.getContentPane(), CursorFactory.WAIT_CURSOR);
            for(JButton button: buttonPanel.getButtons(ConfirmationButtonPanel.ACTION_CHARACTER)) {
                button.setEnabled(false);
            }
            for(JButton button: buttonPanel.getButtons(ConfirmationButtonPanel.CANCEL_CHARACTER)) {
                button.setEnabled(true);
            }
            try {
                performAction(actionButton);
            }
            finally {
                // Runs even when the action throws, restoring the cursor and both button groups.
                CursorFactory.setCursor(owner.getContentPane(), CursorFactory.DEFAULT_CURSOR);
                for(JButton button: buttonPanel.getButtons(ConfirmationButtonPanel.ACTION_CHARACTER)) {
                    button.setEnabled(true);
                }
                for(JButton button: buttonPanel.getButtons(ConfirmationButtonPanel.CANCEL_CHARACTER)) {
                    button.setEnabled(false);
                }
            }
            // Reached only if the action returned normally, so a failed OK leaves the owner open.
            if(buttonPanel.hasCharacter(actionButton, ConfirmationButtonPanel.CLOSE_CHARACTER))
                owner.getMessenger().performClosing();
        }

        protected void handleException(Throwable exception) {
            // Passes the throwable to the owner's messenger.
            owner.getMessenger().processMessage(exception);
        }

        protected abstract void performAction(JButton button) throws Exception;
    }
}
