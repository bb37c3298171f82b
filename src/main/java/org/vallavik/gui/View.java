package org.vallavik.gui;

/**
 * A window that follows a worker thread; the thread calls update with its own name.
 */
public interface View {
	/**
	 * This is called from the worker thread, not from the Swing event thread.
	 */
	public void update(String threadName);
}
