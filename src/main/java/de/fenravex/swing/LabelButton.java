/*
 * A label that behaves like a push button by swapping among three borders: an empty one when idle,
 * a raised bevel when active and a lowered bevel when pressed. Mouse events and a keyboard
 * accelerator both lead to fireActionPerformed, which notifies the ActionListeners kept in this
 * class's own list. showCurrentState derives the border from the locked, enabled and always-active
 * flags and the hover flag in mouseListener. isActivated and isPressed read the state back by
 * comparing border identity, so the installed border must be one of the three field objects.
 */
package de.fenravex.swing;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

public class LabelButton extends Label {

	/**
	 * Idle border; blowBorder replaces this and the other two borders with padded compounds.
	 */
	private Border deactiveBorder = javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1);

	private Border activeBorder = BorderFactory.createSmallRaisedBevelBorder();

	private Border pressBorder = BorderFactory.createSmallLoweredBevelBorder();

	/**
	 * Kept in a field because showCurrentState reads its hover flag.
	 */
	private MouseListenerImpl mouseListener = new MouseListenerImpl();

	private boolean isAlwaysActive = false;

	private boolean isLocked = false;

	private EventListenerList actionListeners = new EventListenerList();

	/**
	 * When null, fired events use the label's current text as their command.
	 */
	private String actionCommand = null;

	/**
	 * Passed as the id of every ActionEvent this button fires.
	 */
	private int actionId = 1;

	/**
	 * Remembered so setAccelerator can unbind the previous keystroke.
	 */
	private KeyStroke accelerator = null;

	public LabelButton() {
		super();
		initialize();
	}

	/**
	 * @param icon
	 */
	public LabelButton(Icon icon) {
		super(icon);
		initialize();
	}

	/**
	 * @param enabledIcon
	 * @param disabledIcon
	 */
	public LabelButton(Icon enabledIcon, Icon disabledIcon) {
		// The enabled icon goes to the label constructor, and the disabled icon is set afterwards.
		super(enabledIcon);
		setDisabledIcon(disabledIcon);
		initialize();
	}

	/**
	 * @param text
	 */
	public LabelButton(String text) {
		super(text);
		initialize();
	}

	/**
	 * Runs when the accelerator is pressed and builds the same event as a mouse click, taking
	 * modifiers from the key event.
	 */
	private class MyAction extends AbstractAction {

		public final void actionPerformed(ActionEvent e) {
			fireActionPerformed(new ActionEvent(LabelButton.this,
					actionId, actionCommand == null ? getText()
							: actionCommand, e.getModifiers()));
		}
	}

	private void initialize() {
		deactivate();
		// The key is this button, which matches the value setAccelerator puts in the input map, so
		// the chain is keystroke to button to MyAction.
		getActionMap().put(this, new MyAction());
		addMouseListener(mouseListener);
	}

	/**
	 * @param i
	 */
	public void blowBorder(int i) {
		// Each call wraps the previous borders again, with the old border outside and the padding
		// inside. Example: blowBorder(3) makes the idle border 1 + 3 = 4 pixels per side, and a
		// second blowBorder(2) makes it 6. The closing deactivate is needed because the installed
		// border is no longer one of the fields, so it resets to idle even if the button was
		// pressed or locked.
		final Border blowBorder = javax.swing.BorderFactory.createEmptyBorder(i, i, i,
				i);
		deactiveBorder = javax.swing.BorderFactory.createCompoundBorder(deactiveBorder,
				blowBorder);
		activeBorder = javax.swing.BorderFactory
				.createCompoundBorder(activeBorder, blowBorder);
		pressBorder = javax.swing.BorderFactory.createCompoundBorder(pressBorder,
				blowBorder);
		deactivate();
	}

	/**
	 * @param actionListener
	 */
	public void addActionListener(java.awt.event.ActionListener actionListener) {
		actionListeners.add(java.awt.event.ActionListener.class, actionListener);
	}

	/**
	 * @param actionListener
	 */
	public void removeActionListener(java.awt.event.ActionListener actionListener) {
		actionListeners.remove(java.awt.event.ActionListener.class, actionListener);
	}

	/**
	 *@param listenerType 
	 *@see java.awt.Component#getListeners(java.lang.Class)
	 *
	 */
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		// ActionListeners are not in the component's own listener list, so they are served from
		// actionListeners.
		if (listenerType == java.awt.event.ActionListener.class) {
			return actionListeners.getListeners(listenerType);
		}
		return super.getListeners(listenerType);
	}

	/**
	 * @param accelerator 
	 */
	public void setAccelerator(KeyStroke accelerator) {

		// The old binding is removed first; otherwise the previous key would keep firing.
		// WHEN_IN_FOCUSED_WINDOW lets the key work while any component in the window has focus.
		if (this.accelerator != null) {
			getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(this.accelerator);
		}

		this.accelerator = accelerator;

		if (this.accelerator != null) {
			getInputMap(WHEN_IN_FOCUSED_WINDOW)
					.put(this.accelerator, this);
		}
	}

	public KeyStroke getAccelerator() {
		return accelerator;
	}

	public void removeAccelerator() {
		setAccelerator(null);
	}

	/**
	 * @param actionEvent
	 */
	public final void fireActionPerformed(ActionEvent actionEvent) {

		// A disabled button drops the event, including direct calls.
		if (isEnabled()) {
			final Component focusOwner = KeyboardFocusManager
					.getCurrentKeyboardFocusManager().getFocusOwner();

			if (focusOwner != null) {
				// A synthetic FOCUS_LOST goes to the current focus owner, so its focus-lost
				// handling runs before the listeners see the action.
				focusOwner.dispatchEvent(new FocusEvent(focusOwner,
						FocusEvent.FOCUS_LOST));
			}

			// getListeners returns a new array, so listeners added or removed during the loop do
			// not change this round.
			final java.awt.event.ActionListener[] listeners = actionListeners
					.getListeners(java.awt.event.ActionListener.class);
			for (java.awt.event.ActionListener listener : listeners) {
				listener.actionPerformed(actionEvent);
			}
		}
	}

	/**
	 * @param actionCommand
	 */
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public String getActionCommand() {
		return this.actionCommand;
	}

	/**
	 * @param actionId the actionId to set
	 */
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	/**
	 * @return the actionId
	 */
	public int getActionId() {
		return actionId;
	}

	public void activate() {
		setBorder(activeBorder);
	}

	public void deactivate() {
		setBorder(deactiveBorder);
	}
	
	public boolean isActivated() {
		// Identity check: any border set from outside this class makes this false.
		return getBorder() == activeBorder;
	}

	/**
	 * @param alwaysActive
	 */
	public void setAlwaysActive(boolean alwaysActive) {
		this.isAlwaysActive = alwaysActive;
		showCurrentState();
	}

	public boolean isAlwaysActive() {
		return isAlwaysActive;
	}

	public void press() {
		setBorder(pressBorder);
	}

	public boolean isPressed() {
		return getBorder() == pressBorder;
	}

	/**
	 * @param isLocked
	 */
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
		showCurrentState();
	}

	public boolean isLocked() {
		return isLocked;
	}

	/**
	 *@param isEnabled 
	 *@see java.awt.Component#setEnabled(boolean)
	 *
	 */
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		showCurrentState();
	}

	public void showCurrentState() {
		// Locked and enabled gives the pressed border. Unlocked, enabled, and either always active
		// or hovered gives the raised border. Every disabled case falls to idle, so a locked but
		// disabled button looks flat.
		if (isLocked && isEnabled()) {
			press();
		} else if (!isLocked
				&& isEnabled()
				&& (isAlwaysActive || mouseListener.isOnButton)) {
			activate();
		} else {
			deactivate();
		}
	}

	private class MouseListenerImpl extends MouseAdapter {

		boolean isOnButton = false;

		/**
		 *@param e 
		 *@see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
		 *
		 */
		public synchronized void mouseEntered(MouseEvent e) {
			isOnButton = true;
			showCurrentState();
		}

		/**
		 *@param e 
		 *@see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
		 *
		 */
		public synchronized void mouseExited(MouseEvent e) {
			isOnButton = false;
			showCurrentState();
		}

		/**
		 *@param e 
		 *@see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 *
		 */
		public synchronized void mousePressed(MouseEvent e) {
			// Only the left button of an enabled button shows the lowered border. No event is
			// fired yet.
			if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
				press();
			}
		}

		/**
		 *@param e 
		 *@see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 *
		 */
		public synchronized void mouseReleased(MouseEvent e) {
			// Requiring the pressed border means dragging out before release does not fire,
			// because mouseExited has already replaced that border. A locked and enabled button
			// already has the pressed border, so any left release on it fires.
			if (SwingUtilities.isLeftMouseButton(e) && isEnabled()
					&& isPressed()) {
				deactivate();
				fireActionPerformed(new ActionEvent(LabelButton.this, actionId,
						actionCommand == null ? getText() : actionCommand, e
								.getModifiers()));
			}
			// Restores the correct border after firing, for example raised if the pointer is still
			// over the button.
			showCurrentState();
		}
	}
}
