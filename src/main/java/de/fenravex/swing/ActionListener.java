package de.fenravex.swing;

import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Stack;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Abstract action listener for asynchron actoin event handling parallel to event dispatch threat.<br>
 * Class helps to split event listening and performing of heavy actions (e.g. computing). An action
 * will be performed in a thread currently free or instantiated new if necessary. A currently in
 * progress action can be checked with {@linkplain #isInAction()} and interrupted with
 * {@linkplain #interrupt()}.
 * <p><b>Note:</b> This class and it extensions use more or less heavy objects. Special care must
 * be taken: {@linkplain #shutdown()} should be called on shutdown so that no thread prevents
 * a complete shutdown of the application!</p>
 */
public abstract class ActionListener implements java.awt.event.ActionListener {

	/**
	 * Stack of currently waiting threads
	 */
	private static Stack<Thread> stack = new Stack<Thread>();
	
	/**
	 * Currently executing thread
	 */
	private Thread thread;
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		if (isInAction()) {
			Logger.getInstance().warn(this, "Currently in action, ignore event " + event);
			return;
		}
		thread = pop();
		synchronized(thread) {
			thread.listener = this;
			thread.event = event;
			thread.notifyAll();
		}
	}
	
	/**
	 * Perform the action triggered
	 * @param event action triggered
	 * @throws Exception if an exception occurs
	 */
	protected abstract void performAction(ActionEvent event) throws Exception;
	
	/**
	 * Handling of exception occured while execution
	 * @param throwable exceptio which was thrown
	 */
	protected abstract void handleException(Throwable throwable);
	
	/**
	 * Is action in progess?
	 * @return true if in progess
	 */
	public synchronized boolean isInAction() {
		return thread != null;
	}
	
	/**
	 * Get event of currently executing action
	 * @return action that is executing or null if non currently
	 */
	public synchronized ActionEvent getCurrentEvent() {
		return isInAction() ? thread.event : null;
	}
	
	/**
	 * Interrupt currently executing thread
	 */
	public synchronized void interrupt() {
		if (isInAction()) {
			synchronized(thread) {
				Logger.getInstance().warn(this, "Triggered to interrupt action");
				thread.interrupt();
			}
		}
	}
	
	/**
	 * Was thread interrupted?
	 * @return true if thread was interrupted
	 */
	public boolean isInterrupted() {
		return isInAction() && thread.isInterrupted();
	}
	
	/**
	 * Call after action finishes
	 */
	private synchronized void finished() {
		if (thread.event != null) {
			synchronized(thread.event) { 
				thread.event.notifyAll(); 
			}
			thread.event = null;
		}
		push(thread);
		thread = null;
	}
	
	/**
	 * Return current waiting thread
	 * @return thread waiting for execution
	 */
	private static synchronized Thread pop() {
		if (stack.isEmpty()) {
			Thread thread = new Thread();
			thread.start();
			return thread;
		}
		return stack.pop();
	}
	
	/**
	 * Push thread to stack again (indicator for waiting)
	 * @param thread current waiting thread
	 */
	private static synchronized void push(Thread thread) {
		stack.push(thread);
	}
	
	/**
	 * Shutdown all threads
	 */
	public static void shutdown() {
		Thread.THREAD_GROUP.interrupt();
	}
	
	/**
	 * Invoke now or (with close rights) after currently executing action finished 
	 * 
	 * @param runnable action performed
	 * @return true if action could be related to current thread
	 */
	public static boolean invokeLater(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(runnable);
			return true;
		}
		java.lang.Thread currentThread = java.lang.Thread.currentThread();
		if (!(currentThread instanceof Thread)) {
			return false;
		}
		List queue = ((Thread) currentThread).queue;
		if (!queue.isEmpty() && !(runnable instanceof de.fenravex.util.ThreadLocal)) {
			int i = 0;
			for (i = 0; i < queue.size() && !(queue.get(i) instanceof de.fenravex.util.ThreadLocal); ++i);
			queue.add(i, runnable);
			return true;
		}
		else {
			return queue.add(runnable);
		}
	}
	
	/**
	 * Listener for action calculation
	 */
	public static class Thread extends java.lang.Thread {
	
		/**
		 * Thread group
		 */
		public static final ThreadGroup THREAD_GROUP = new ThreadGroup(Thread.class.getName());
		
		/**
		 * Last instantiated name nuber
		 */
		private static int counter = 0;
		
		/**
		 * Currently executed listener
		 */
		private ActionListener listener = null;
		
		/**
		 * Currently executed event
		 */
		private ActionEvent event = null;
		
		/**
		 * Is thread interrupted
		 */
		private boolean isInterrupted = false;
		
		/**
		 * Queue of runnables that shall be executed in sequence
		 */
		private List<Runnable> queue = new PoolList<Runnable>();
		
		/**
		 * Instantiate new thread
		 */
		private Thread() {
			super(THREAD_GROUP, "Thread " + counter++);
			Logger.getInstance().debug(this, "Instanciating new " + getName());
		}
		
		/**
		 * @see java.lang.Thread#interrupt()
		 */
		public void interrupt() {
			isInterrupted = true;
			super.interrupt();
		}
		
		/**
		 * @see java.lang.Thread#isInterrupted()
		 */
		public boolean isInterrupted() {
			return isInterrupted || super.isInterrupted();
		}
		
		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			while (true) {
				synchronized(this) {
					if (listener == null) {
						try {
							wait();
						}
						catch (InterruptedException ex) {
							return;
						}
					}
				}
				try {
					Logger.getInstance().debug(this, "Performing action in " + getName());
					listener.performAction(event);
					// perform post performing actions
					while (!queue.isEmpty()) {
						synchronized(this) { 
							if (interrupted())
								break;
						}
						Runnable runnable = queue.remove(0);
						Logger.getInstance().debug(this, "Post performing action " + runnable);
						runnable.run();
					}
				}
				catch (Throwable ex) {
					Logger.getInstance().error(this, "Caught exception while execution", ex);
					isInterrupted = false;
					interrupted();
					try {
						listener.handleException(ex);
					}
					catch (Exception ex2) {
						Logger.getInstance().error(this, "Error while handling exception", ex2);
					}
				}
				finally {
					isInterrupted = false;
					interrupted();
					// the thread local values are released even after an exception or interruption
					queue.removeIf(runnable -> !(runnable instanceof de.fenravex.util.ThreadLocal));
					while (!queue.isEmpty()) {
						try {
							queue.remove(0).run();
						}
						catch (Throwable ex) {
							Logger.getInstance().error(this, "Error while releasing thread local values", ex);
						}
					}
					ActionListener listener = this.listener;
					this.listener = null;
					Logger.getInstance().debug(this, "Finished action in " + getName());
					listener.finished();
				}
			}
		}
		
	}
	
}
