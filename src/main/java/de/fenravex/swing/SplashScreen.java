/*
 * A borderless window that shows an icon in a raised bevel, centered on the screen. start shows it
 * and launches a thread that waits on this window's monitor until close() sets closed, and then
 * hides and disposes the window. A mouse press can optionally trigger close().
 */
package de.fenravex.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {

	private boolean closed;

	/**
	 * @param parent
	 * @param icon
	 * @param closeOnMouseClick
	 */
	public SplashScreen(Window parent, Icon icon, boolean closeOnMouseClick) {
		super(parent);

		final JLabel content = new JLabel(icon);
		content.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
		getContentPane().add(content, BorderLayout.CENTER);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit()
				.getScreenSize();
		Dimension contentSize = content.getPreferredSize();
		// Centering uses the label's preferred size. Example: screen 1920x1080 with a 400x300
		// label gives location (760, 390).
		setLocation(screenSize.width / 2 - contentSize.width / 2,
				screenSize.height / 2 - contentSize.height / 2);

		if (closeOnMouseClick) {
			addMouseListener(new MouseListener());
		}
	}

	public void start() {
		setVisible(true);
		new WaitRunner().start();
	}

	public synchronized void close() {
		// The flag is set under the lock, so a waiter that has not started waiting sees it and
		// skips wait. Calling close before start makes the thread dispose at once.
		closed = true;
		notify();
	}

	private class WaitRunner extends Thread {

		/**
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			synchronized (SplashScreen.this) {
				try {
					// The loop rechecks the flag after each wakeup, so a spurious wakeup does not
					// close the window.
					while (!closed) {
						SplashScreen.this.wait();
					}
				} catch (InterruptedException e) {
					// we have been interrupted
				}
			}
			// An interrupt also ends the wait and leads here, so the splash still closes.
			setVisible(false);
			dispose();
		}
	}

	private class MouseListener extends MouseAdapter {

		/**
		 * 
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			close();
		}
	}
}
