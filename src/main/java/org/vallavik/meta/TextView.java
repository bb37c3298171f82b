package org.vallavik.meta;

import org.vallavik.gui.View;
import org.vallavik.util.ProgressThread;

/**
 * Console view of a worker thread for command-line runs: prints the progress when verbose and
 * calls the worker's finish() once it reports done.
 */
public class TextView implements View {
	private ProgressThread source;
	private boolean verbose = false;
	/**
	 * The finished flag, together with synchronized, makes finish() run once even if updates keep
	 * arriving.
	 */
	private boolean finished = false;
	private int lastPercent = -1;

	public TextView(ProgressThread source) {
		this.source = source;
	}

	public void setVerbose(boolean b) {
		verbose = b;
	}

	public synchronized void update(String threadName) {
		if(finished) return;
		if(source.isDone()) {
			finished = true;
			source.finish();
			if(verbose) System.out.println(threadName + " done.");
			return;
		}
		// Progress runs from 0 to 1. A line is printed only when the whole percent changes, with
		// "%" replaced, for example by "37%".
		int percent = (int)Math.round(100 * source.getProgress());
		if(verbose && percent != lastPercent) {
			lastPercent = percent;
			String s = source.getProgressString();
			if(s == null) s = threadName + ": %";
			System.out.println(s.replace("%", percent + "%"));
		}
	}
}
