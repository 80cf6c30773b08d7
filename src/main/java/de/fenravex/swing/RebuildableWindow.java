/*
 * Wraps either a JFrame or a JDialog around a RebuildableComponent and forwards frame-style calls
 * to whichever one was created, choosing the cast by isDialog. setAndShow rebuilds the component,
 * installs its content pane, fits size and position to the screen minus a reserved strip, and then
 * shows the window. A close request from the window system is not acted on directly; windowClosing
 * passes the listener to ActionListener.invokeLater, whose run calls close(), which disposes the
 * window and can end the JVM.
 */
package de.fenravex.swing;

import de.fenravex.util.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class RebuildableWindow {

	/**
	 * Pixels subtracted from the screen height when fitting windows. It is a public static, so
	 * changing it affects every instance.
	 */
	public static int MINIMIZE_HEIGHT = 35;

	private RebuildableComponent component = null;

	private Window window = null;

	/**
	 * Selects the cast in every wrapper method, so it must match the class of window.
	 */
	private boolean isDialog = false;

	private boolean exitSystem = false;

	private Component defaultFocusComponent = null;

	public RebuildableWindow(RebuildableComponent component) {
		window = new JFrame();
		isDialog = false;
		initialize(component);
	}

	/**
	 * @param component
	 * @param window the owner
	 * @param modal
	 */
	public RebuildableWindow(RebuildableComponent component, Window window,
			boolean modal) {

		// Only a Dialog or Frame owner is passed on; any other Window, or null, gives an ownerless
		// JDialog.
		if (window instanceof Dialog) {
			this.window = new JDialog((Dialog) window, modal);
		} else if (window instanceof Frame) {
			this.window = new JDialog((Frame) window, modal);
		} else {
			this.window = new JDialog();
		}
		isDialog = true;
		initialize(component);
	}

	/**
	 * @param component
	 */
	private void initialize(RebuildableComponent component) {
		this.component = component;
		// With DO_NOTHING_ON_CLOSE, closing goes only through WindowListenerImpl and close().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		window.addWindowListener(new WindowListenerImpl());
	}

	/**
	 * A failure to set the look and feel is logged and not thrown, so startup continues with the
	 * current one.
	 */
	public static void setLookAndFeel() {
		setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	}

	public static void setLookAndFeel(String lookAndFeelClass) {
		try {
			UIManager.setLookAndFeel(lookAndFeelClass);
		} catch (Exception ex) {
			Logger.getInstance().error(RebuildableWindow.class, ex.getMessage(),
					ex);
		}
	}

	/**
	 * Empty here, so the calls from rebuild and windowActivated have no effect unless a subclass
	 * overrides it.
	 */
	public void updateTitle() {
	}

	/**
	 * @param x
	 * @param y
	 */
	public void setAndShow(int x, int y) {
		// Negative sizes select the pack path in the int overload.
		setAndShow(x, y, -1, -1);
	}

	/**
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setAndShow(int x, int y, float width, float height) {
		// Width and height are factors of the content's preferred size. Example: preferred 400x300
		// with factors 1.5 and 1.0 gives 600x300.
		final Dimension size = component.getContentPane().getPreferredSize();
		setAndShow(x, y, (int) (width * size.getWidth()),
				(int) (height * size.getHeight()));
	}

	/**
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setAndShow(int x, int y, int width, int height) {
		// Rebuild comes first so the content pane and its preferred size reflect the current
		// content.
		rebuild();
		setContentPane(component.getContentPane());
		
		// If either dimension is negative, the preferred size is used for placement and the window
		// is packed.
		boolean doPack = width < 0 || height < 0;
		final Dimension size = doPack ? component.getContentPane().getPreferredSize()
				: new Dimension(width, height);
		Dimension screenSize = window.getToolkit().getScreenSize();
		screenSize.height -= MINIMIZE_HEIGHT;
		// If the window would pass the right or bottom edge, it is pulled back so that it ends at
		// the edge, but never below 0. Example: usable screen 1280x989 with size 500x400 and
		// x=1000, y=700 gives x=780, y=589. A 1500-wide window gets x=0.
		x = x + size.width <= screenSize.width ? x : Math.max(
				screenSize.width - size.width, 0);
		y = y + size.height <= screenSize.height ? y : Math.max(
				screenSize.height - size.height, 0);
		if (doPack) {
			window.pack();
		} else {
			// An explicit size is capped to the usable screen; the pack path is not capped.
			window.setSize(Math.min(size.width, screenSize.width), Math.min(
					size.height, screenSize.height));

		}
		window.setLocation(x, y);
		window.setVisible(true);
	}

	/**
	 * @return the contentPane
	 */
	public Container getContentPane() {
		return component.getContentPane();
	}

	/**
	 * @return the centerComponent
	 */
	protected RebuildableComponent getCenterComponent() {
		return component;
	}

	/**
	 * rebuilds the content and all childs
	 */
	public void rebuild() {
		component.rebuild();
		updateTitle();
	}

	/**
	 * @param exitSystem
	 *            the exitSystem to set
	 */
	public void setExitSystem(boolean exitSystem) {
		this.exitSystem = exitSystem;
	}

	/**
	 * @return the exitSystem
	 */
	public boolean isExitSystem() {
		return exitSystem;
	}

	/**
	 * @return the window
	 */
	public Window getWindow() {
		return window;
	}

	/******************************************************************************************************
	 * 
	 * JFrame wrapper
	 * 
	 *******************************************************************************************************/

	private void setContentPane(Container contentPane) {

		// Each wrapper below casts window according to isDialog.
		if (isDialog) {
			((JDialog) window).setContentPane(contentPane);
		} else {
			((JFrame) window).setContentPane(contentPane);
		}
	}

	/**
	 * @see javax.swing.JFrame#getAccessibleContext()
	 */
	public AccessibleContext getAccessibleContext() {

		if (isDialog) {
			return ((JDialog) window).getAccessibleContext();
		} else {
			return ((JFrame) window).getAccessibleContext();
		}
	}

	/**
	 * @see javax.swing.JFrame#getRootPane()
	 */
	public JRootPane getRootPane() {

		if (isDialog) {
			return ((JDialog) window).getRootPane();
		} else {
			return ((JFrame) window).getRootPane();
		}
	}

	/**
	 * @see javax.swing.JFrame#getGlassPane()
	 */
	public Component getGlassPane() {

		if (isDialog) {
			return ((JDialog) window).getGlassPane();
		} else {
			return ((JFrame) window).getGlassPane();
		}
	}

	/**
	 * @see javax.swing.JFrame#getLayeredPane()
	 */
	public JLayeredPane getLayeredPane() {

		if (isDialog) {
			return ((JDialog) window).getLayeredPane();
		} else {
			return ((JFrame) window).getLayeredPane();
		}
	}

	/**
	 * @see javax.swing.JFrame#getJMenuBar()
	 */
	public JMenuBar getJMenuBar() {

		if (isDialog) {
			return ((JDialog) window).getJMenuBar();
		} else {
			return ((JFrame) window).getJMenuBar();
		}
	}

	/**
	 * @param menubar
	 * @see javax.swing.JFrame#setJMenuBar(javax.swing.JMenuBar)
	 */
	public void setJMenuBar(JMenuBar menubar) {

		if (isDialog) {
			((JDialog) window).setJMenuBar(menubar);
		} else {
			((JFrame) window).setJMenuBar(menubar);
		}
	}

	/**
	 * @see javax.swing.JFrame#getDefaultCloseOperation()
	 */
	public int getDefaultCloseOperation() {

		if (isDialog) {
			return ((JDialog) window).getDefaultCloseOperation();
		} else {
			return ((JFrame) window).getDefaultCloseOperation();
		}
	}

	/**
	 * @param operation
	 * @see javax.swing.JFrame#setDefaultCloseOperation(int)
	 */
	public void setDefaultCloseOperation(int operation) {

		if (isDialog) {
			((JDialog) window).setDefaultCloseOperation(operation);
		} else {
			((JFrame) window).setDefaultCloseOperation(operation);
		}
	}

	/**
	 * @see javax.swing.JFrame#getState()
	 */
	public int getState() {

		// Dialogs report 0, the value of Frame.NORMAL.
		if (!isDialog) {
			return ((JFrame) window).getState();
		}
		return 0;
	}

	/**
	 * @param state
	 * @see javax.swing.JFrame#setState(int)
	 */
	public void setState(int state) {

		if (!isDialog) {
			((JFrame) window).setState(state);
		}
	}

	/**
	 * @see javax.swing.JFrame#getIconImage()
	 */
	public Image getIconImage() {

		// Dialogs have no icon here: null is returned and setIconImage ignores them.
		if (!isDialog) {
			return ((JFrame) window).getIconImage();
		}
		return null;
	}

	/**
	 * @param image
	 * @see javax.swing.JFrame#setIconImage(java.awt.Image)
	 */
	public void setIconImage(Image image) {

		if (!isDialog) {
			((JFrame) window).setIconImage(image);
		}
	}

	/**
	 * @see javax.swing.JFrame#getTitle()
	 */
	public String getTitle() {

		if (isDialog) {
			return ((JDialog) window).getTitle();
		} else {
			return ((JFrame) window).getTitle();
		}
	}

	/**
	 * @param title
	 * @see javax.swing.JFrame#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {

		if (isDialog) {
			((JDialog) window).setTitle(title);
		} else {
			((JFrame) window).setTitle(title);
		}
	}

	/**
	 * @see javax.swing.JFrame#isResizable()
	 */
	public boolean isResizable() {

		if (isDialog) {
			return ((JDialog) window).isResizable();
		} else {
			return ((JFrame) window).isResizable();
		}
	}

	/**
	 * @param resizable
	 * @see javax.swing.JFrame#setResizable(boolean)
	 */
	public void setResizable(boolean resizable) {

		if (isDialog) {
			((JDialog) window).setResizable(resizable);
		} else {
			((JFrame) window).setResizable(resizable);
		}
	}

	/**
	 * @see javax.swing.JDialog#isModal()
	 */
	public boolean isModal() {

		// Frames are never modal; setModal ignores them.
		if (isDialog) {
			return ((JDialog) window).isModal();
		}
		return false;
	}

	/**
	 * @param modal
	 * @see javax.swing.JDialog#setModal(boolean)
	 */
	public void setModal(boolean modal) {

		if (isDialog) {
			((JDialog) window).setModal(modal);
		}
	}

	/**
	 * @param component
	 */
	public void setDefaultFocusComponent(Component component) {
		defaultFocusComponent = component;
	}

	public Component getFocusComponent() {
		return defaultFocusComponent;
	}

	protected void resetFocus() {

		// Besides requesting focus, a synthetic FOCUS_GAINED is dispatched so the component's
		// focus listeners run during this call.
		if (defaultFocusComponent != null) {
			defaultFocusComponent.requestFocus();
			defaultFocusComponent.dispatchEvent(new FocusEvent(
					defaultFocusComponent, FocusEvent.FOCUS_GAINED));
		}
	}

	protected void close() {

		// Hide, then dispose. The JVM exits with status 0 only when exitSystem is set.
		window.setVisible(false);
		window.dispose();

		if (exitSystem) {
			System.exit(0);
		}
	}

	/**
	 * Also a Runnable so windowClosing can hand itself on, and run then performs the close.
	 */
	private class WindowListenerImpl extends WindowAdapter implements Runnable {

		/**
		 * 
		 * @see java.awt.event.WindowAdapter#windowActivated(java.awt.event.WindowEvent)
		 */
		public void windowActivated(WindowEvent e) {
			// Every activation repaints the window and refreshes the title.
			window.repaint();
			updateTitle();
		}

		/**
		 * 
		 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
		 */
		public void windowClosing(final WindowEvent e) {
			ActionListener.invokeLater(this);
		}

		/**
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			close();
		}
	}
}
