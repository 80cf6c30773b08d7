package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.ConfirmableComponent;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.ControllerComponent;
import de.fenravex.resultmanager.component.Icons;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.ToolBar;
import de.fenravex.resultmanager.elements.AbstractPersistableContainer;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.PersistenceAccess;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.viewer.AbstractToolBarViewer;
import de.fenravex.resultmanager.viewer.AbstractViewer;
import de.fenravex.resultmanager.viewer.Expander;
import de.fenravex.resultmanager.viewer.HelpViewer;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.RebuildableWindow;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The center part of each instance of this class is of class &lt;T&gt; and the surrounding
 * part is a delegate of the viewer that has been passed as an argument to the
 * constructor of a subclass.
 */
public abstract class AbstractController <T extends RebuildableComponent> extends RebuildableWindow implements Messenger {

	private static EventQueue eventQueue;

	private static List<AbstractController> controllers;

	private Dimension prefSize = new Dimension(-1, -1);

	protected AbstractViewer viewer;

	private ControllerComponent<T> component;

	// include the detail window count into the offset position for the next detail window
	private int detailWindowCount;

	static {

		// Queue and controller list must exist before HierarchyListener.init, since the
		// notifications it registers use both.
		eventQueue = new EventQueue();
		AbstractController.controllers = new PoolList<AbstractController>();
		HierarchyListener.init();
	}

	/**
	 * Class constructor
	 *
	 * @param viewer instance providing the center component
	 */
	protected AbstractController(AbstractToolBarViewer viewer) {

		super(new ControllerComponent<T>(viewer));
		this.init(viewer);
	}

	/**
	 * Class constructor
	 *
	 * @param viewer instance providing the center component
	 * @param hasStatusBar defines wheather the status bar needs to be present
	 */
	protected AbstractController(AbstractViewer viewer, boolean hasStatusBar) {

		super(new ControllerComponent<T>(hasStatusBar));
		this.init(viewer);
	}

	/**
	 * Class constructor
	 *
	 * @param viewer instance providing the center component
	 * @param owner the owner window
	 * @param modal defines wheather the window is modal
	 */
	@SuppressWarnings("unchecked")
	protected AbstractController(AbstractToolBarViewer viewer, RebuildableWindow owner, boolean modal) {

		super(new ControllerComponent<T>(viewer), owner.getWindow(), modal);
		this.init(viewer);
	}

	/**
	 * Class constructor
	 *
	 * @param viewer instance providing the center component
	 * @param owner the owner window
	 * @param modal defines wheather the window is modal
	 * @param hasStatusBar defines wheather the status bar needs to be present
	 */
	protected AbstractController(AbstractViewer viewer, RebuildableWindow owner, boolean modal, boolean hasStatusBar) {

		super(new ControllerComponent<T>(hasStatusBar), owner.getWindow(), modal);
		this.init(viewer);
	}

	/*
	 * This method is called, whenever the controller is just closing
	 * @see de.fenravex.swing.RebuildableWindow#close()
	 */
	@Override
	protected void close() {

		super.close();
		synchronized (controllers) {

			controllers.remove(this);
			for (AbstractController controller : controllers) {

				// Focus goes to the first remaining controller, in activation order, whose state
				// is not 1.
				if (controller.getState() != 1) {

					controller.getWindow().requestFocus();
					break;
				}
			}
		}
	}

	/**
	 * Registers this controller, creates the center component and installs help key,
	 * window listener, icon and menu bar
	 *
	 * @param viewer the viewer of this controller
	 */
	@SuppressWarnings("unchecked")
	private void init(AbstractViewer viewer) {

		synchronized (controllers) {

			controllers.add(this);
		}
		this.viewer = viewer;
		if (this instanceof Expander) {

			viewer.setExpander((Expander)this);
		}
		// This is the same ControllerComponent passed to the super constructor, so the cast holds.
		this.component = (ControllerComponent<T>)super.getCenterComponent();
		this.component.setMessenger(this);
		final T centerComponent = createCenterComponent();
		if (centerComponent instanceof ConfirmableComponent) {

			// A confirmable center component must offer at least one button, because the first one
			// becomes the default focus.
			setDefaultFocusComponent((Component)((ConfirmableComponent)centerComponent).getButtonPanel().getButtons().iterator().next());
		}
		this.component.setCenterComponent(centerComponent);
		// set the applications help to be applied for each matching detail window
		this.component.getContentPane().getActionMap().put(this, new AbstractAction() {
			@Override
            public final void actionPerformed(ActionEvent e) {

				try {
					new HelpController(new HelpViewer(), AbstractController.this).setAndShow();
				} catch (Throwable th) {
					processMessage(th);
				}
			}});
		this.component.getContentPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), this);
		Window window = getWindow();
		window.addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {

				resetFocus();
			}

			@Override
			public void windowActivated(WindowEvent e) {

				synchronized(controllers) {

					controllers.remove(AbstractController.this);
					// Moving the activated controller to index 0 keeps the list in
					// most-recently-activated order. setAndShow and close rely on that order.
					controllers.add( 0 , AbstractController.this);
				}
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void windowClosing(WindowEvent e) {

				// Closing the window while a button action is running interrupts it, but only if
				// the button is an action button and not a close button. The interruption is shown
				// through processMessage as "process aborted".
				if (centerComponent instanceof ConfirmableComponent) {

					ConfirmationButtonPanel buttonPanel = ((ConfirmableComponent)centerComponent).getButtonPanel();
					ConfirmationButtonPanel.ButtonActionListener buttonActionListener = buttonPanel.getButtonActionListener();
					ActionEvent evt = buttonActionListener.getCurrentEvent();
					if (evt != null) {

						JButton button = (JButton)evt.getSource();
						if (buttonPanel.hasCharacter(button, ConfirmationButtonPanel.ACTION_CHARACTER) && !buttonPanel.hasCharacter(button, ConfirmationButtonPanel.CLOSE_CHARACTER)) {

							buttonActionListener.interrupt();
						}
					}
				}
			}
		});
		// set the application icons
		if(window instanceof Frame) {

			((Frame)window).setIconImage(Icons.getImage("window_icon"));
		}
		ToolBar toolbar = this.component.getToolBar();
		// The toolbar exists only for controllers built from an AbstractToolBarViewer, so it may
		// be null here.
		if (toolbar != null) {

			this.setJMenuBar(toolbar.getMenuBar());
		}
	}

	/**
	 * Set the window's title of the implicitly defined viewer
	 */
	@Override
	public void updateTitle() {

		setTitle(this.viewer.getTitle().trim());
	}

	/**
	 * Each subclass has to implement this method to create the center component
	 *
	 * @return the center component
	 */
	protected abstract T createCenterComponent();

	protected ToolBar getToolBar() {

		return component.getToolBar();
	}

	@Override
	protected T getCenterComponent() {

		return component.getCenterComponent();
	}

	protected JComponent getStatusBar() {

		return component.getStatusBar();
	}

	protected void setStatusBar(JComponent statusBar) {

		component.setStatusBar(statusBar);
	}

	@Override
	public void processMessage(Throwable th) {

		// InterruptedException gets a fixed warning text. Other throwables show their message as
		// an error, and a null or empty message falls back to a generic text.
		if (th instanceof InterruptedException) {

			processMessage(StringConstants.get("process_aborted"), JOptionPane.WARNING_MESSAGE);
		}
		else {

			processMessage(Strings.preventNull(th.getMessage()), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void processMessage(String message, int messageType) {

		JOptionPane.showMessageDialog(
			getWindow(),
			Strings.isEmpty(message) ? StringConstants.get("unexpected_application_error") : message,
			StringConstants.get("attention"),
			messageType);
	}

	@Override
	public boolean processQuestionMessage(
		String message,
		int messageType) {

		// OK_OPTION equals YES_OPTION, so the result is true only for Yes. No and closing the
		// dialog both give false.
		return (JOptionPane.showConfirmDialog(
			getWindow(),
			message,
			StringConstants.get("question"),
			JOptionPane.YES_NO_OPTION,
			messageType)
				== JOptionPane.OK_OPTION);
	}

	/**
	 * rebuild the window
	 */
	@Override
	public void performRebuild() {

		rebuild();
	}

	/**
	 * close the window
	 */
	@Override
	public void performClosing() {

		// A WINDOW_CLOSING event is dispatched instead of closing directly, so window listeners,
		// including the interrupt check above, run as if the user closed the window.
		getWindow().dispatchEvent(new WindowEvent(getWindow(), WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Returns the preferred size of a window held by an instance of this class. By default, it
	 * will return a preferred size of -1/-1 to reflect, in the setAndShow() method, that the
	 * default Window implementation should be used. Subclasses need to override this method if
	 * they want another value to be used.
	 *
	 * @return a default preferred size
	 */
	protected Dimension getPreferredSize() {

		return this.prefSize;
	}

	/**
	 * set non-centralized and show the window
	 */
	public void setAndShow() {

		setAndShow(false);
	}

	/**
	 * set the window if not yet initialized and show it. Keep the size captured from this
	 * Component's or the internal Panel's preferred size. The location will depend on the
	 * centralized parameter and is then determined by the parent window location, size and
	 * this window's size. The calculated default window size is being overridden by calling
	 * getPreferredSize().
	 *
	 * @param centralized defines wheather the window is centralized or not
	 */
	public void setAndShow(boolean centralized) {

		Dimension preferredSize = getPreferredSize();
		// Any negative dimension, including the default -1/-1, falls back to the content pane's
		// preferred size.
		if (preferredSize.width < 0 || preferredSize.height < 0) {

			preferredSize = component.getContentPane().getPreferredSize();
		}
		// Windows are placed relative to the most recently activated registered window, not the
		// owner given to the constructor.
		Window owner = controllers.get(0).getWindow();
		Point ownerLoc = owner.getLocationOnScreen();
		if (centralized) {
			// calculate the location including the owner size
			ownerLoc.x += (owner.getWidth() - preferredSize.width) / 2;
			ownerLoc.y += (owner.getHeight() - preferredSize.height) / 2;
		}
		else {
			// calculate the location according to the owner location only
			this.detailWindowCount = ( this.detailWindowCount + 1 ) % 5;
			ownerLoc.x = ownerLoc.x + 40 + this.detailWindowCount * 20;
			ownerLoc.y = ownerLoc.y + 40 + this.detailWindowCount * 20;
		}
		setAndShow(ownerLoc.x, ownerLoc.y, preferredSize.width, preferredSize.height);
	}

	/**
	 * Resets all registered controllers
	 */
	protected final void reset() {

		// Every registered controller is reset while the list is locked.
		synchronized(controllers) {

			for (AbstractController controller : controllers) {

				Logger.getInstance().debug(this, "Resetting " + controller);
				controller.performReset();
			}
		}
	}

	/**
	 * By default a reset closes the window. Subclasses override this to keep it open.
	 */
	protected void performReset() {

		// by default the window is closed
		performClosing();
	}

	/**
	* Returns a string representation of this instance.
	*
	* @return a string representation of this instance
	*/
	@Override
	public String toString() {

		return this.getClass().getName() + ": '" + getTitle() + '\'';
	}

	protected enum Notify {added, removed, saved, modified}

	protected static void notifyHierarchyChange(Notify notify, Hierarchy hierarchy, Hierarchy parent) {

		// The key joins the hierarchy ID and the notification name with '$', and the map keeps
		// insertion order. A second event of the same kind for the same hierarchy before the queue
		// runs keeps its first position but replaces the stored pair.
		eventQueue.get().put(hierarchy.getID() + '$' + notify.toString(), new Hierarchy[] {hierarchy, parent});
	}

	protected enum Reaction {rebuild, close, none;}

	protected Reaction hierarchyAdded(Hierarchy hierarchy, @SuppressWarnings("unused") Hierarchy parent) {

		return isDescendant(viewer.get(), hierarchy) ? Reaction.rebuild : Reaction.none;
	}

	protected Reaction hierarchyRemoved(Hierarchy hierarchy, Hierarchy parent) {

		// A removed hierarchy closes the window that shows it. Windows whose hierarchy is an
		// ancestor of the removed one's parent are rebuilt.
		return viewer.get() == hierarchy ? Reaction.close : isDescendant(viewer.get(), parent) ? Reaction.rebuild : Reaction.none;
	}

	protected Reaction hierarchyModified(Hierarchy hierarchy, Hierarchy parent) {

		// A NONE/NONE pair makes every controller rebuild.
		return hierarchy == Hierarchy.NONE && parent == Hierarchy.NONE ? Reaction.rebuild : isDescendant(viewer.get(), hierarchy) ? Reaction.rebuild : Reaction.none;
	}

	protected Reaction hierarchySaved(@SuppressWarnings("unused") Hierarchy hierarchy, @SuppressWarnings("unused") Hierarchy parent) {

		// Saving causes no reaction unless a subclass overrides this.
		return Reaction.none;
	}

	protected boolean isDescendant(Hierarchy ancestor, Hierarchy descendant) {

		// Ancestry is decided by comparing IDs with equals, not by identity.
		return AbstractViewer.get(descendant, ancestor.getPosition(), false).getID().equals(ancestor.getID());
	}

	protected static Championship createChampionship(String title) {

		// Championships created here get the listener at once, because the member listener only
		// attaches it on save or load.
		Championship championship = new Championship(title);
		// let the controllers be notified about changes of the new championship
		championship.addDataChangedListener(HierarchyListener.championshipListener);
		return championship;
	}

	private static class EventQueue extends de.fenravex.util.ThreadLocal<Map<String, Hierarchy[]>> {

		@Override
		protected synchronized Map<String, Hierarchy[]> createValue() {

			Logger.getInstance().debug(this, "Creating new EventQueue");
			return new LinkedHashMap<String, Hierarchy[]>();
		}

		@Override
		public synchronized void run() {

			@SuppressWarnings("synthetic-access")
			Map<AbstractController, Reaction> reactions = new PoolMap<AbstractController, Reaction>();
			for (Map.Entry<String, Hierarchy[]> entry : get().entrySet()) {

				String key = entry.getKey();
				// The notification name is the text after the first '$' in the key written by
				// notifyHierarchyChange.
				Notify notification = Notify.valueOf(key.substring(key.indexOf('$') + 1));
				Logger.getInstance().debug(this, "Cascading " + notification + " to " + entry.getValue()[0].getName());
				synchronized (controllers) {

					for (AbstractController controller : new Pool<AbstractController>(controllers)) {

						Hierarchy[] pair = entry.getValue();
						Reaction reaction = Reaction.none;
						try {

							switch (notification) {

								case added :
									reaction = controller.hierarchyAdded(pair[0], pair[1]);
									break;
								case removed :
									reaction = controller.hierarchyRemoved(pair[0], pair[1]);
									break;
									case modified :
									reaction = controller.hierarchyModified(pair[0], pair[1]);
									break;
									case saved :
									reaction = controller.hierarchySaved(pair[0], pair[1]);
									break;
									default :
									break;
							}
						}
						catch (Exception x) {

							Logger.getInstance().error(this, "Error while cascading " + notification, x);
							controller.processMessage(x.getMessage(), JOptionPane.ERROR_MESSAGE);
						}
						if (reaction != Reaction.none) {

							reactions.put(controller, reaction);
						}
					}
				}
			}
			// The queue is removed after all entries are read and before any reaction runs.
			// Notifications raised by a rebuild or close therefore go into a freshly created
			// queue.
			remove();
			for (Map.Entry<AbstractController, Reaction> entry : reactions.entrySet()) {

				AbstractController controller = entry.getKey();
				try {

					switch (entry.getValue()) {

						case rebuild :
							controller.rebuild();
							break;
						case close :
							controller.performClosing();
							break;
						default :
							break;
					}
					Logger.getInstance().debug(this, "Performed reaction: " + entry);
				}
				catch (Exception x) {

					Logger.getInstance().error(this, "Error while performing reaction " + entry, x);
					controller.processMessage(x.getMessage(), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private static class HierarchyListener extends AbstractPersistableContainer.MemberListener implements DatabaseProcessor.RestoreListener {

		private static final ChampionshipListener championshipListener = new ChampionshipListener();

		public static void init() {

			HierarchyListener listener = new HierarchyListener();
			DatabaseProcessor.getInstance().addRestoreListener(listener);
			// Registers on the current SeasonContext container at startup. The restore listener
			// repeats this after each database restore.
			listener.restored(null);
		}

		@Override
		public void memberAdded(PersistenceAccess.Persistable member, AbstractPersistableContainer parent) {

			if (member instanceof Hierarchy) {

				notifyHierarchyChange(Notify.added, (Hierarchy)member, parent);
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void memberRemoved(PersistenceAccess.Persistable member, AbstractPersistableContainer parent) {

			// A removed championship loses the listener, so its later changes raise no
			// notifications.
			if (member instanceof Championship) {

				((Championship)member).removeDataChangedListener(championshipListener);
			}
			if (member instanceof Hierarchy) {

				notifyHierarchyChange(Notify.removed, (Hierarchy)member, parent);
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void memberSaved(PersistenceAccess.Persistable member, AbstractPersistableContainer parent) {

			if (member instanceof Championship) {

				((Championship)member).addDataChangedListener(championshipListener);
			}
			if (member instanceof Hierarchy) {

				notifyHierarchyChange(Notify.saved, (Hierarchy)member, parent);
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void memberLoaded(PersistenceAccess.Persistable member, AbstractPersistableContainer parent) {

			if (member instanceof Championship) {

				((Championship)member).addDataChangedListener(championshipListener);
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void restored(@SuppressWarnings("unused") File restore) {

			try {

				DatabaseProcessor.getInstance().get(SeasonContext.class).addListener(this);
			}
			catch (Exception x) {

				// A failure is only logged, so class initialisation still completes without
				// hierarchy notifications.
				Logger.getInstance().fatal(AbstractController.class, "Cannot get SeasonContext container", x);
			}
		}
	}

	private static class ChampionshipListener extends Championship.DataChangedListener {

		@SuppressWarnings("synthetic-access")
		@Override
		public void configChanged(Championship championship) {

			notifyHierarchyChange(Notify.modified, championship, championship.getSeason());
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void matchRemoved(Championship championship, Match removedMatch, @SuppressWarnings("unused") int index) {

			// The championship is passed as parent, so windows showing the match close and windows
			// above the championship rebuild.
			notifyHierarchyChange(Notify.removed, removedMatch, championship);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void matchInserted(Match insertedMatch) {

			Championship championship = (Championship)insertedMatch.getContest();
			// An inserted match is reported as a modification of its championship within its
			// season, not as an added match.
			notifyHierarchyChange(Notify.modified, championship, championship.getSeason());
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void matchUpdated(Match match, @SuppressWarnings("unused") int index, Match newMatch) {

			notifyHierarchyChange(Notify.modified, newMatch, (Championship)newMatch.getContest());
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void teamRenamed(Championship championship, @SuppressWarnings("unused") String oldName, @SuppressWarnings("unused") String newName) {

			notifyHierarchyChange(Notify.modified, championship, championship.getSeason());
		}
	}
}
