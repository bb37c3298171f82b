package org.vallavik.util;

import org.vallavik.gui.View;

/**
 * Base of the worker threads. A worker sets its progress (0 to 1) and a progress string, and
 * calls updateUI(), which tells its View with the worker's thread name. finish() is the hook
 * a view calls once the worker is done.
 */
public class ProgressThread extends Thread {
	/**
	 * stopPlease only sets this; a worker ends only where it tests stop.
	 */
	protected boolean stop = false;
	protected boolean debug = false;
	private View view = null;
	private String threadName = null;
	private String progressString = "";
	private double progress = 0;
	private boolean done = false;

	public void setView(View view) {
		this.view = view;
		}

	public void setThreadName(String name) {
		threadName = name;
		}

	public void setProgressString(String s) {
		progressString = s;
		}

	public String getProgressString() {
		return progressString;
		}

	public void setProgress(double progress) {
		this.progress = progress;
		}

	public double getProgress() {
		return progress;
		}

	public void setDone() {
		done = true;
		}

	public boolean isDone() {
		return done;
		}

	public void stopPlease() {
		stop = true;
		}

	/**
	 * Does nothing here; subclasses override it.
	 */
	public void finish() {
		}

	public void updateUI() {
		// Without a view nothing happens; a name set by setThreadName is used in place of the
		// Thread's own.
		if ( view != null ) view.update(threadName == null ? getName() : threadName);
		}
	}
