/*
 * Runs activation likelihood estimation behind a Swing window: foci text files or thresholded
 * images come in, each experiment becomes a modelled activation map on a brain mask, the maps are
 * united into an ALE image, and voxels are tested against a null distribution and thresholded into
 * NIfTI images and cluster reports. Frame events reach actionPerformed, then doAction, and long
 * jobs go through startStep onto a single worker thread. That thread checks for cancellation only
 * inside progress() and sends every frame update back through SwingUtilities.invokeLater. loadMask
 * must run before any job, because mask, inMask, maskVoxels and the kernel cache are shared by
 * every computation. runALE leaves its result in lastThreshold, lastFoci and lastDir for a later
 * Start Clusters.
 */
package org.vallavik.meta;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.renvarel.Database;
import org.renvarel.TranslateToRenvarel88;
import org.vallavik.gui.AppleMenuListener;
import org.vallavik.gui.MessageDialog;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.ExtensionFilter;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.MatrixTools;
import org.vallavik.util.MetaAnalysisTools;
import org.vallavik.util.MetaAnalysisTools.Kernel;
import org.vallavik.util.MetaAnalysisTools.MA;
import org.vallavik.util.StringUtilities;
import org.vallavik.util.Version;

/**
 * GingerALE: start and controller of the GingerFrame window. It holds the data, dispatches the
 * frame's actions and runs the activation likelihood estimation, its thresholds, the contrast
 * of two data sets and the cluster tables on a worker thread.
 */
public class GingerALE implements ActionListener, AppleMenuListener {
	/**
	 * Set from the command line by -rdna and -debug; debug echoes each action and each history
	 * line to the console.
	 */
	public static boolean showRDNA = false;
	public static boolean debug = false;
	/**
	 * Base address for version.txt, the read-me, the manual and the license; the host comes from
	 * the system property vallavik.ginger.host when it is set.
	 */
	public static String url = "http://" + System.getProperty("vallavik.ginger.host", "www.paperdb.example") + "/ale/";

	private GingerPrefs prefs;
	GingerFrame frame;
	/**
	 * Step codes as in getStepName: 2 means nothing can run, 3 means the inputs are ready, 8
	 * follows a completed ALE or contrast run, and 9 is forced whenever an experiment table is
	 * loaded.
	 */
	private int currentStep = 0;
	/**
	 * Contrast mode; it decides which inputs updateStep requires and which runner Start ALE
	 * launches.
	 */
	private boolean subtraction = false;
	/**
	 * True while loadSettings fills the frame, so saveSettings returns at once instead of writing
	 * half-set fields back into the preferences.
	 */
	private boolean loading = false;

	/**
	 * Float mask image; its grid (dimensions, voxel size) is the grid of every image this class
	 * builds.
	 */
	private NiftiImage mask;
	/**
	 * True where the mask value is above 0; its length is the voxel count of the mask grid, and
	 * every map array is sized to match it.
	 */
	private boolean[] inMask;
	/**
	 * In-mask voxel indices in ascending order; p arrays taken from the mask (pInMask) use the
	 * same order.
	 */
	private int[] maskVoxels;
	/**
	 * Loaded from renvarel.nii the first time clusters() runs, then reused.
	 */
	private Database db;

	private FociList foci;
	private File fociFile;
	/**
	 * Index 0 is data set 1, index 1 is data set 2 and index 2 is the pooled set; each image is a
	 * float thresholded ALE image.
	 */
	private NiftiImage[] sets = new NiftiImage[3];
	/**
	 * Foci read from the file whose path is stored in each image's extension.
	 */
	private FociList[] setFoci = new FociList[3];
	private File[] setFiles = new File[3];
	/**
	 * Integer matrix read from an experiment table; while it is non-null, updateStep forces step
	 * 9.
	 */
	private int[][] expTable;
	private File expFile;
	/**
	 * Written by runALE and read by Start Clusters.
	 */
	private NiftiImage lastThreshold;
	private FociList lastFoci;
	private File lastDir;

	/**
	 * Each Start action returns while this thread is alive, so at most one job runs at a time.
	 */
	Thread worker;
	/**
	 * Volatile because the event thread sets it and the worker reads it.
	 */
	private volatile boolean cancelled = false;
	private ArrayList<String> history = new ArrayList<String>();
	/**
	 * Kernels keyed by FWHM in mm; loadMask clears the map because a kernel depends on the mask's
	 * voxel size.
	 */
	private HashMap<Double, Kernel> kernels = new HashMap<Double, Kernel>();
	/**
	 * One generator shared by the foci relocations and the contrast shuffles.
	 */
	private Random random = new Random();

	/**
	 * Arguments other than -debug and -rdna are opened as files; at start-up the mode is single,
	 * so each file is opened as foci.
	 */
	public static void main(String[] args) {
		ArrayList<File> files = new ArrayList<File>();
		for(String a : args) {
			if(a.equals("-debug")) debug = true;
			else if(a.equals("-rdna")) showRDNA = true;
			else files.add(new File(a));
		}
		GingerALE ginger = new GingerALE();
		if(!files.isEmpty()) ginger.menuOpen(files.toArray(new File[0]));
	}

	/**
	 * Preferences must exist before the frame, which reads its defaults from them, and the mask is
	 * loaded before the step is set to 2 and the window is shown.
	 */
	public GingerALE() {
		prefs = new GingerPrefs();
		frame = new GingerFrame(this);
		frame.setDefaultValues(prefs);
		frame.setFdrVisible(prefs.showFDR());
		frame.setOutputPrefixes(prefs.getPrefix(), prefs);
		loadMask();
		currentStep = 2;
		frame.updateCurrentStep();
		frame.setVisible(true);
		// The update check runs on its own thread so the window does not wait on the network.
		if(prefs.getCheckForUpdates()) new Thread(new Runnable() {
			public void run() {frame.checkForUpdate(false);}
		}).start();
	}

	/**
	 * These codes also select output prefixes in the frame and name worker threads; any other code
	 * gives "Step n".
	 */
	public static String getStepName(int step) {
		switch(step) {
			case 2: return "Open Foci";
			case 3: return "ALE";
			case 4: return "P Values";
			case 6: return "Threshold";
			case 8: return "Clusters";
			case 9: return "RDNA";
			case 20: return "Z Scores";
			case 21: return "Peaks";
		}
		return "Step " + step;
	}

	public int getCurrentStep() {return currentStep;}

	/** The mode changes; the frame's shared input fields get the data of the new mode back. */
	public void setSubtraction(boolean b) {
		subtraction = b;
		// Leaving contrast mode puts the foci label back into the shared field; entering it
		// relabels each loaded data set.
		if(!b && foci != null) frame.setLabel(fociFile.getName(), describe(foci), true);
		for(int k=0; b && k<3; k++) if(sets[k] != null) label(k);
		updateStep();
	}

	private void updateStep() {
		// Contrast needs all three images; for example, sets 1 and 2 loaded without the pooled set
		// keeps the step at 2.
		boolean ready = subtraction ? (sets[0] != null && sets[1] != null && sets[2] != null) : foci != null;
		currentStep = ready ? 3 : 2;
		// An experiment table overrides the result of the check above.
		if(expTable != null) currentStep = 9;
	}

	/** Puts the stored settings of the current mode (single or contrast) into the frame. */
	public void loadSettings() {
		loading = true;
		frame.setClusterVolume(prefs.getClusterVolume());
		// Contrast mode keeps its own threshold value, method and permutation count; the cluster
		// volume is shared by both modes.
		if(subtraction) {
			frame.setThresholdValue(prefs.getContrastThresholdValue());
			frame.setContrastPermutations(prefs.getPermutations());
			frame.setThresholdMethod(prefs.getContrastThresholdMethod());
		}else {
			frame.setThresholdValue(prefs.getThresholdValue());
			frame.setThresholdPermutations(prefs.getThresholdPermutations());
			frame.setClusterFormingValue(prefs.getClusterFormingThresholdValue());
			frame.setClusterFormingMethod(prefs.getClusterFormingThresholdMethod());
			frame.setThresholdMethod(prefs.getThresholdMethod());
		}
		loading = false;
	}

	public void saveSettings() {
		// Skipped while loadSettings is filling the frame.
		if(loading) return;
		int method = frame.getThresholdMethod();
		if(subtraction) {
			// A method of 0 or less is not stored, so the previously saved method stays.
			if(method > 0) prefs.setContrastThresholdMethod(method);
			prefs.setContrastThresholdValue(frame.getThresholdValue());
			prefs.setPermutations(frame.getContrastPermutations());
		}else {
			if(method > 0) prefs.setThresholdMethod(method);
			prefs.setThresholdValue(frame.getThresholdValue());
			// Only a positive permutation count replaces the stored one.
			if(frame.getThresholdPermutations() > 0) prefs.setThresholdPermutations(frame.getThresholdPermutations());
			// Cluster-forming method and value are stored together, and only when a method is
			// chosen.
			if(frame.getClusterFormingMethod() > 0) {
				prefs.setClusterFormingThresholdMethod(frame.getClusterFormingMethod());
				prefs.setClusterFormingThresholdValue(frame.getClusterFormingValue());
			}
		}
		prefs.setClusterVolume(frame.getClusterVolume());
	}

	public Version getOnlineVersion() {
		// Gives null when the file cannot be read or is blank.
		String s = StringUtilities.readOnlineString(url + "version.txt");
		if(s == null || s.trim().isEmpty()) return null;
		return new Version(s);
	}

	public void cancel(int step) {
		// The running job stops at its next progress() call, which throws CancelledException.
		cancelled = true;
	}

	public void quit() {
		// Settings and window state are stored before the process exits.
		saveSettings();
		prefs.setWindowProperties(frame.getWindowProperties());
		prefs.setCheckForUpdates(frame.getCheckForUpdates());
		System.exit(0);
	}

	public void menuAbout() {doAction("Show About");}
	public void menuQuit() {quit();}
	public void menuPrefs() {doAction("Show Preferences");}
	public void menuPrint(File[] files) {printHeaders(files);}

	/** Files handed to the program: foci in single mode, the data set images in contrast mode. */
	public void menuOpen(File[] files) {
		for(int i=0; i<files.length; i++) {
			// Files go in order to sets 1 and 2, and every file after that to the pooled slot;
			// four files land in indexes 0, 1, 2, 2, so the last one stays.
			if(subtraction) openDataSet(Math.min(i, 2), files[i]);
			else openFoci(files[i]);
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The component's name comes first, then the action command; a menu item with no name
		// falls back to its text.
		String action = (source instanceof java.awt.Component) ? ((java.awt.Component)source).getName() : e.getActionCommand();
		if(action == null && source instanceof JMenuItem) action = ((JMenuItem)source).getText();
		doAction(action);
	}

	public void doAction(String action) {
		if(debug) System.out.println("GingerALE.doAction(" + action + ")");
		// A null action, from a source with no name, command or text, is ignored.
		if(action == null) return;
		switch(action) {
			case "Open Foci":
				File f = choose("Open Foci", new ExtensionFilter(".txt", "Foci text files"), false);
				if(f != null) openFoci(f);
				break;
			case "Clear Foci":
				foci = null;
				fociFile = null;
				sets = new NiftiImage[3];
				setFoci = new FociList[3];
				frame.clearInputLabels();
				updateStep();
				frame.updateCurrentStep();
				break;
			case "Open Data Set 1":
			case "Open Data Set 2":
			case "Open Pooled Data Sets":
				// Names ending in 1 map to slot 0, names ending in 2 to slot 1, and the pooled
				// entry to slot 2.
				int k = action.endsWith("1") ? 0 : action.endsWith("2") ? 1 : 2;
				File image = choose(action, new ExtensionFilter(".nii", "Thresholded ALE images"), false);
				if(image != null) openDataSet(k, image);
				break;
			case "Merge Foci": mergeFoci(); break;
			case "Start ALE":
				// Needs step 3 or above; step 8 or 9 also passes.
				if(currentStep < 3 || (worker != null && worker.isAlive())) return;
				if(subtraction) startStep(3, new Runnable() {
					public void run() {runContrast();}
				});
				else startStep(3, new Runnable() {
					public void run() {runALE();}
				});
				break;
			case "Start Clusters":
				if(lastThreshold == null || (worker != null && worker.isAlive())) return;
				startStep(8, new Runnable() {
					public void run() {
						// The thresholded image serves as both cluster source and value image; no
						// p or Z image is reported.
						clusters(lastThreshold, lastThreshold, null, null, lastFoci, frame.getClusterVolume(),
								new File(lastDir, frame.getOutputPrefix(8)));
					}
				});
				break;
			case "Start RDNA":
				if(expTable == null || (worker != null && worker.isAlive())) return;
				startStep(9, new Runnable() {
					public void run() {runRDNA();}
				});
				break;
			case "Open expTable":
				File t = choose("Open Experiment Table", new ExtensionFilter(".txt", "Experiment tables"), false);
				if(t == null) break;
				// The table's parent folder and root name later decide where runRDNA writes.
				expTable = MatrixTools.getIntegerMatrix(StringUtilities.scanLines(t));
				expFile = t;
				frame.setRdnaPrefix(MetaAnalysisTools.getDataRootName(t.getName()) + "_rdna");
				updateStep();
				frame.updateCurrentStep();
				break;
			case "Print Headers":
				File h = choose("Print Image Headers", new ExtensionFilter(".nii", "NIfTI images"), false);
				if(h != null) printHeaders(new File[]{h});
				break;
			case "Foci Image":
				File out = choose("Export Foci Image", new ExtensionFilter(".nii", "NIfTI images"), true);
				// The file chooser appears before the foci are checked; with no foci, nothing is
				// written.
				if(out == null || foci == null) break;
				getFociImage fi = new getFociImage();
				fi.initThread(null, foci, mask);
				fi.setOutput(new File(NiftiImage.appendExtension(out.getPath())));
				// Runs under step code 3, so a successful export moves the step to 8 in the same
				// cases as an ALE run.
				startStep(3, new Runnable() {
					public void run() {fi.run();}
				});
				break;
			case "Convert": convertFoci(); break;
			case "Show Preferences":
				prefs.showDialog(frame);
				// The mask may have changed in the dialog; reloading also clears the kernel cache.
				loadMask();
				frame.setFdrVisible(prefs.showFDR());
				frame.setPrefixesVisible(prefs);
				frame.setDefaultValues(prefs);
				break;
			case "Show About": frame.showAbout(); break;
			case "Show ReadMe": browse(url + "readme.txt"); break;
			case "Show Manual": browse(url + "manual.pdf"); break;
			case "Show License": browse(url + "license.html"); break;
			case "Check For Updates":
				prefs.setCheckForUpdates(frame.getCheckForUpdates());
				// A manual check reports even when no newer version exists; that is the true
				// passed here, unlike the start-up call.
				if(frame.getCheckForUpdates()) new Thread(new Runnable() {
					public void run() {frame.checkForUpdate(true);}
				}).start();
				break;
			case "Save Data History":
				File s = choose("Save Data History", new ExtensionFilter(".txt", "Text files"), true);
				if(s != null) StringUtilities.writeLines(s, history.toArray(new String[0]));
				break;
			case "Quit": quit(); break;
			default:
				System.out.println("GingerALE - unknown action: " + action);
		}
	}

	// ---------------------------------------------------------------- input

	private void loadMask() {
		// The mask name is chosen from the voxel count tied to the preferred prefix.
		String name = GingerPrefs.getMaskName(GingerPrefs.getMaskVoxels(prefs.getMaskPrefix()));
		NiftiImage m = NiftiImage.readNiftiResource(name);
		if(m == null) {
			// On failure the previous mask stays; at start-up it stays null.
			message("Mask", "Unable to load the mask " + name, true);
			return;
		}
		// NIfTI data type 16 is 32-bit float; getFloatImage below needs that type.
		if(m.getDataType() != 16) m.convertToFloatImage();
		mask = m;
		kernels.clear();
		float[] v = mask.getFloatImage();
		inMask = new boolean[v.length];
		int n = 0;
		// Two passes, a count and then a fill, so maskVoxels has the exact size and ascending
		// order.
		for(int i=0; i<v.length; i++) if(v[i] > 0) { inMask[i] = true; n++; }
		maskVoxels = new int[n];
		n = 0;
		for(int i=0; i<v.length; i++) if(inMask[i]) maskVoxels[n++] = i;
		// The coordinate system and the mask description shown are chosen from the in-mask voxel
		// count.
		frame.setCoordinateSystem(GingerPrefs.getCoordinateSystem(n));
		frame.setMaskInfo(prefs.getMaskSize(n));
	}

	void openFoci(File f) {
		FociList list = new FociList();
		list.read(f);
		// A bare file name has no parent, so "." is stored.
		prefs.setCurrentDir(f.getParent() == null ? "." : f.getParent());
		if(list.getReadErrors() != null) message("Foci", "Lines of " + f.getName() + " not read:\n" + list.getReadErrors(), true);
		// A file with no experiments clears the current foci, which sends the step back to 2.
		if(list.getCount() == 0) {
			foci = null;
			fociFile = null;
			frame.setLabel(f.getName(), "No experiments in the file", false);
			message("Foci", f.getName() + " holds no experiment.", true);
		}else {
			foci = list;
			fociFile = f.getAbsoluteFile();
			frame.setLabel(f.getName(), describe(list), true);
			if(!list.hasAllSubjectData()) message("Foci", "Some experiments have no // Subjects= line; they count as 1 subject.", false);
		}
		updateStep();
		frame.updateCurrentStep();
	}

	private String describe(FociList list) {
		int subjects = 0;
		// Sums the per-experiment subject counts, as shown in the input label.
		for(int g=0; g<list.getCount(); g++) subjects += list.getSubjectsByExperiment(g);
		return list.size() + " foci, " + list.getCount() + " experiments, " + subjects + " subjects";
	}

	/** A thresholded ALE image whose extension names the foci file it was made from. */
	void openDataSet(int k, File f) {
		// Accepted only when the header extension holds the path of a foci file that exists, as
		// runALE writes it.
		NiftiImage image = NiftiImage.readNiftiImage(f);
		String path = image == null ? null : image.getExtensionString();
		File fociPath = path == null ? null : new File(path.trim());
		if(image == null || fociPath == null || !fociPath.exists()) {
			message("Data Set", f.getName() + " is not a thresholded ALE image made by GingerALE from a foci file.", true);
			return;
		}
		// Converted so runContrast can read it with getFloatImage.
		if(image.getDataType() != 16) image.convertToFloatImage();
		FociList list = new FociList();
		// The foci are read from the path in the extension, not from a file the user chose.
		list.read(fociPath);
		sets[k] = image;
		setFoci[k] = list;
		setFiles[k] = f.getAbsoluteFile();
		label(k);
		updateStep();
		frame.updateCurrentStep();
	}

	private void label(int k) {
		String name = setFiles[k].getName(), label = describe(setFoci[k]);
		if(k == 0) frame.setLabel1(name, label, true);
		else if(k == 1) frame.setLabel2(name, label, true);
		else frame.setLabelPooled(name, label, true);
	}

	private void mergeFoci() {
		// Only sets 1 and 2 are merged; the pooled set is not needed.
		if(setFoci[0] == null || setFoci[1] == null) {
			message("Merge Foci", "Open data sets 1 and 2 first.", true);
			return;
		}
		File out = choose("Save Merged Foci", new ExtensionFilter(".txt", "Foci text files"), true);
		if(out == null) return;
		FociList merged = merge(setFoci[0], setFoci[1]);
		// The reference space written follows the preferences.
		if(!prefs.isRenvarel()) merged.setReferenceMNI(); else merged.setReferenceRenvarel();
		merged.write(out);
		history("merged " + setFoci[0].getCount() + "+" + setFoci[1].getCount() + " experiments into " + out);
	}

	/**
	 * Experiments of a come first, then those of b; with a holding 3 and b holding 2, merged
	 * experiment 4 is b's experiment 1.
	 */
	static FociList merge(FociList a, FociList b) {
		int n = a.getCount() + b.getCount();
		String[] comments = new String[n];
		int[] subjects = new int[n];
		Foci[][] groups = new Foci[n][];
		for(int g=0; g<n; g++) {
			FociList l = g < a.getCount() ? a : b;
			int i = g < a.getCount() ? g : g - a.getCount();
			comments[g] = l.getComment(i);
			subjects[g] = l.getSubjectsByExperiment(i);
			groups[g] = l.getFociGroup(i);
		}
		FociList merged = new FociList();
		merged.initData(comments, subjects, groups);
		return merged;
	}

	private void convertFoci() {
		File f = choose("Convert Foci", new ExtensionFilter(".txt", "Foci text files"), false);
		if(f == null) return;
		MessageDialog d = new MessageDialog(frame);
		d.setTwoButton("Convert Foci", "Convert the coordinates of " + f.getName(), "MNI to Renvarel", "Renvarel to MNI", true);
		// A negative choice means the dialog closed with no button; button 0 is MNI to Renvarel.
		if(d.chosen < 0) return;
		boolean mni2tal = d.chosen == 0;
		File out = convertFoci(f, mni2tal);
		message("Convert Foci", "Saved " + out.getName(), false);
	}

	static File convertFoci(File f, boolean mni2tal) {
		FociList list = new FociList();
		list.read(f);
		TranslateToRenvarel88.convert(list, TranslateToRenvarel88.TRANSFORM_POOLED, mni2tal);
		if(mni2tal) list.setReferenceRenvarel(); else list.setReferenceMNI();
		// The output sits beside the input, named by its root name plus a direction suffix.
		File out = new File(f.getParentFile(), MetaAnalysisTools.getDataRootName(f.getName()) + (mni2tal ? "_mni2tal.txt" : "_tal2mni.txt"));
		list.write(out);
		return out;
	}

	private void printHeaders(File[] files) {
		// Headers are gathered in memory, then printed to the console and shown in a non-modal
		// scrolling dialog.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes);
		for(File f : files) {
			NiftiImage n = NiftiImage.readNiftiImage(f);
			out.println(f.getName());
			if(n == null) out.println("  not a NIfTI image");
			else n.out(out);
			out.println();
		}
		out.flush();
		System.out.print(bytes);
		MessageDialog d = new MessageDialog(frame);
		d.setTitle("Image Headers");
		d.setScrollText("Image headers", bytes.toString(), 20);
		d.setModal(false);
		d.setCentered();
		d.setVisible(true);
	}

	// ---------------------------------------------------------------- running steps

	private void startStep(int step, Runnable job) {
		// Cleared before the new thread starts, so a cancel from an earlier run does not stop this
		// one.
		cancelled = false;
		frame.startProcessingStep(step);
		worker = new Thread(new Runnable() {
			public void run() {
				boolean completed = false;
				try {
					job.run();
					// A job counts as completed only if it returned and no cancel arrived during
					// it.
					completed = !cancelled;
				}catch(CancelledException c) {
				}catch(Throwable t) {
					// Any other failure is printed and reported; the step still ends, marked as
					// not completed.
					t.printStackTrace();
					message("GingerALE", "The run stopped: " + t, true);
				}
				boolean ok = completed;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// On the event thread: a completed step 3 moves to step 8 only when a
						// threshold exists or contrast mode is on.
						if(ok && step == 3 && (lastThreshold != null || subtraction)) currentStep = 8;
						frame.stopProcessingStep(step, ok);
					}
				});
			}
		}, "GingerALE " + getStepName(step));
		worker.start();
	}

	/**
	 * Unwinds the job from inside progress(); startStep catches it without a message.
	 */
	private static class CancelledException extends RuntimeException {}

	private void progress(String s, double fraction) {
		// The only cancellation point, so a loop that never calls progress() cannot be
		// interrupted.
		if(cancelled) throw new CancelledException();
		// Frame updates go to the event thread because this runs on the worker.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.setProgressString(s);
				frame.setProgress(fraction);
			}
		});
	}

	private Kernel kernel(int subjects) {
		// FWHM comes from the preferences or from the subject count; an extra width combines in
		// quadrature, so 10 and 5 give sqrt(125), about 11.18 mm.
		double fwhm = prefs.userChosenFWHM() ? prefs.getFWHM() : MetaAnalysisTools.getFWHM(subjects);
		if(prefs.allowFWHMAdditional()) fwhm = Math.sqrt(fwhm*fwhm + prefs.getFWHMAdditional()*prefs.getFWHMAdditional());
		// The cache key is the exact double, so only identical widths share a kernel.
		Kernel k = kernels.get(fwhm);
		if(k == null) {
			k = MetaAnalysisTools.getKernel(fwhm, mask.getVoxelSize());
			kernels.put(fwhm, k);
		}
		return k;
	}

	/** Voxel indices of an experiment's foci that lie inside the image. */
	private int[] voxels(FociList list, int g) {
		// Foci whose index falls outside the grid are dropped, and the array is trimmed: 5 foci
		// with one outside give 4 indices. Foci outside the mask but on the grid are kept.
		int[] v = new int[list.getCount(g)];
		int n = 0;
		for(int i=0; i<v.length; i++) {
			int index = mask.getIndex(list.getFoci(g, i));
			if(index >= 0 && index < inMask.length) v[n++] = index;
		}
		return Arrays.copyOf(v, n);
	}

	private MA[] getMAMaps(FociList list, String what) {
		short[] d = mask.getDimensions();
		// One scratch buffer is lent to every getMA call of this run.
		float[] scratch = new float[inMask.length];
		MA[] maps = new MA[list.getCount()];
		for(int g=0; g<maps.length; g++) {
			maps[g] = MetaAnalysisTools.getMA(voxels(list, g), kernel(list.getSubjectsByExperiment(g)), d[1], d[2], d[3], inMask, scratch);
			// One progress call per experiment, so a run can be cancelled between experiments.
			progress(what + " " + (g+1) + "/" + maps.length, (g+1.0)/maps.length);
		}
		return maps;
	}

	private NiftiImage image(float[] data, String description) {
		NiftiImage n = new NiftiImage(mask);
		n.setImage(data);
		// The range starts at 0, so it always includes 0; data from 0.1 to 0.3 is stored as 0 to
		// 0.3.
		float min = 0, max = 0;
		for(float v : data) { if(v < min) min = v; if(v > max) max = v; }
		n.setMinMax(min, max);
		// NIfTI's descrip field is 80 bytes, so the text is cut to 79 characters.
		n.setDescription(description.length() > 79 ? description.substring(0, 79) : description);
		return n;
	}

	private void save(NiftiImage n, File dir, String prefix, boolean wanted) {
		// Skipped when the preference for this output is off; only written files go into the
		// history.
		if(!wanted) return;
		File f = new File(dir, prefix + ".nii");
		n.save(f.getPath());
		history("  wrote " + f);
	}

	/** Single data set: ALE, P and Z images, the threshold chosen in the frame, then the clusters. */
	private void runALE() {
		// The elapsed seconds up to the p values go into the p image's description.
		long start = System.currentTimeMillis();
		// A local reference, so opening new foci during the run does not change what is analysed.
		FociList list = foci;
		File dir = fociFile.getParentFile();
		String root = MetaAnalysisTools.getDataRootName(fociFile.getName());
		history(new Date() + "  ALE of " + fociFile + " (" + describe(list) + "), mask " + prefs.getMaskPrefix());
		MA[] maps = getMAMaps(list, "Modelled activation");
		float[] ale = new float[inMask.length];
		for(MA m : maps) MetaAnalysisTools.union(ale, m);
		String aleDescrip = "ALE!" + root + "!" + list.getCount() + "exp!" + list.size() + "foci";

		progress("P Values", 0);
		// The tail of the null histogram of all maps over the mask turns each ALE value into a p
		// value; voxels outside the mask keep p and Z at 0.
		double[] tail = MetaAnalysisTools.getTail(MetaAnalysisTools.getNullHistogram(maps, maskVoxels.length));
		float[] p = new float[ale.length], z = new float[ale.length];
		float[] pInMask = new float[maskVoxels.length];
		for(int j=0; j<maskVoxels.length; j++) {
			int i = maskVoxels[j];
			p[i] = (float)MetaAnalysisTools.getP(tail, ale[i]);
			z[i] = MetaAnalysisTools.getZ(p[i]);
			// Filled in maskVoxels order, which FDR in pCut needs.
			pInMask[j] = p[i];
		}
		int seconds = (int)((System.currentTimeMillis() - start)/1000);
		NiftiImage aleImage = image(ale, aleDescrip);
		NiftiImage pImage = image(p, MetaAnalysisTools.getPValDescription(aleDescrip, 0, seconds));
		NiftiImage zImage = image(z, aleDescrip + " Z");
		save(aleImage, dir, frame.getOutputPrefix(3), prefs.saveALE());
		save(pImage, dir, frame.getOutputPrefix(4), prefs.savePValues());
		save(zImage, dir, frame.getOutputPrefix(20), prefs.saveZScores());

		int method = frame.getThresholdMethod();
		float value = frame.getThresholdValue();
		int minVolume = frame.getClusterVolume();
		boolean[] keep = new boolean[ale.length];
		String how;
		// Method codes, as in the how text: 1 uncorrected, 2 FDR pN, 3 FDR pID, 4 cluster-level
		// FWE, 5 voxel-level FWE.
		if(method == 5 || method == 4) {
			int perms = frame.getThresholdPermutations();
			float cut = 0;
			// A cluster-forming p cut is needed only for method 4; method 5 compares ALE values
			// directly.
			if(method == 4) cut = pCut(frame.getClusterFormingMethod(), frame.getClusterFormingValue(), pInMask);
			float[] nullMax = permute(list, perms, tail, cut, method == 4);
			if(method == 5) {
				float critical = MetaAnalysisTools.getCritical(nullMax, value);
				for(int i : maskVoxels) keep[i] = ale[i] > critical;
				how = "voxel-level FWE " + value + " (" + perms + " permutations): ALE > " + critical;
			}else {
				float critical = MetaAnalysisTools.getCritical(nullMax, value);
				// Voxels below the cut form clusters; a voxel stays only if its cluster's volume
				// exceeds the critical volume. For example, a critical volume of 800 mm^3 with 8
				// mm^3 voxels needs more than 100 voxels.
				for(int i : maskVoxels) keep[i] = p[i] < cut;
				short[] d = mask.getDimensions();
				int[] label = getClustersOnly.label(keep, d[1], d[2], d[3]);
				int[] size = getClustersOnly.sizes(label);
				for(int i : maskVoxels) keep[i] = keep[i] && size[label[i]] * mask.getVoxelVolume() > critical;
				// Clusters are already filtered by volume, so clusters() below gets no further
				// minimum.
				minVolume = 0;
				how = "cluster-level FWE " + value + " (" + perms + " permutations), cluster-forming p < " + cut + ": volume > " + critical + " mm^3";
			}
		}else {
			float cut = pCut(method, value, pInMask);
			for(int i : maskVoxels) keep[i] = p[i] < cut;
			how = (method == 1 ? "uncorrected p < " : method == 2 ? "FDR pN " + value + ": p < " : "FDR pID " + value + ": p < ") + cut;
		}
		history("  threshold " + how);
		float[] thr = new float[ale.length];
		// Kept voxels keep their ALE value; all others are 0.
		for(int i=0; i<ale.length; i++) if(keep[i]) thr[i] = ale[i];
		NiftiImage thresholded = image(thr, aleDescrip + "!" + MetaAnalysisTools.getThreshName(method, value));
		// The foci path in the extension is what openDataSet later reads to link this image to its
		// foci.
		thresholded.setExtension(fociFile.getPath());
		save(thresholded, dir, frame.getOutputPrefix(6), prefs.saveThreshold());

		// Stored for Start Clusters, which uses the current cluster volume and output prefix.
		lastThreshold = thresholded;
		lastFoci = list;
		lastDir = dir;
		clusters(thresholded, thresholded, pImage, zImage, list, minVolume, new File(dir, frame.getOutputPrefix(8)));
		progress("Done", 1);
	}

	/**
	 * The p value below which voxels pass: the uncorrected value itself, or the FDR threshold of
	 * the in-mask p values (just above it, since FDR keeps p equal to the threshold).
	 */
	private static float pCut(int method, float value, float[] pInMask) {
		// FDR threshold t is passed strictly below, so the cut is the next float above t and p
		// equal to t passes; a t of 0 gives a cut of 0, and nothing passes.
		if(method == 2 || method == 3) {
			getFDR fdr = new getFDR();
			fdr.initThread(null, value, pInMask);
			fdr.run();
			float t = method == 2 ? fdr.getPN() : fdr.getPID();
			return t > 0 ? Math.nextUp(t) : 0;
		}
		// Method 1, and any other code, uses the frame value itself as the cut.
		return value;
	}

	/**
	 * Null distribution by random relocation: each permutation places every experiment's foci at
	 * random mask voxels. Gives the maximum ALE of each permutation, or (clusters) the volume of
	 * the largest cluster of voxels with p below cut.
	 */
	private float[] permute(FociList list, int perms, double[] tail, float cut, boolean clusters) {
		// ale, scratch and in are reused across permutations; after each one only the touched
		// voxels are reset, not the whole arrays.
		short[] d = mask.getDimensions();
		float[] scratch = new float[inMask.length];
		float[] ale = new float[inMask.length];
		boolean[] in = clusters ? new boolean[inMask.length] : null;
		float[] result = new float[perms];
		for(int n=0; n<perms; n++) {
			ArrayList<int[]> touched = new ArrayList<int[]>();
			for(int g=0; g<list.getCount(); g++) {
				// Each experiment keeps its foci count but gets random in-mask voxels.
				int[] v = MetaAnalysisTools.randomVoxels(list.getCount(g), maskVoxels, random);
				MA m = MetaAnalysisTools.getMA(v, kernel(list.getSubjectsByExperiment(g)), d[1], d[2], d[3], inMask, scratch);
				MetaAnalysisTools.union(ale, m);
				touched.add(m.index);
			}
			float max = 0;
			// Untouched voxels are 0 in ale, so scanning only the touched indices finds the true
			// maximum.
			for(int[] t : touched) for(int i : t) {
				if(ale[i] > max) max = ale[i];
				if(clusters) in[i] = MetaAnalysisTools.getP(tail, ale[i]) < cut;
			}
			if(clusters) {
				int[] size = getClustersOnly.sizes(getClustersOnly.label(in, d[1], d[2], d[3]));
				int biggest = 0;
				for(int s : size) biggest = Math.max(biggest, s);
				// Largest cluster in mm^3: 150 voxels of 8 mm^3 give 1200.
				result[n] = (float)(biggest * mask.getVoxelVolume());
				// Resets the cluster flags so the next permutation starts empty.
				for(int[] t : touched) for(int i : t) in[i] = false;
			}else result[n] = max;
			for(int[] t : touched) for(int i : t) ale[i] = 0;
			progress("Permutation " + (n+1) + "/" + perms, (n+1.0)/perms);
		}
		return result;
	}

	/** Clusters of a thresholded image, with the cluster image, text report and table. */
	private void clusters(NiftiImage thresholded, NiftiImage values, NiftiImage pImage, NiftiImage zImage,
			FociList list, int minVolume, File prefix) {
		progress("Clusters", 0);
		getClustersOnly clust = new getClustersOnly();
		clust.initThread(null, thresholded, minVolume);
		clust.run();
		NiftiImage clusterImage = clust.getClustersImage();
		// Created and loaded on the first call only.
		if(db == null) {
			db = new Database();
			db.load("renvarel.nii");
		}
		getClustersStats stats = new getClustersStats();
		// Built from the thresholded clusters, the value image and the optional p and Z images; p
		// and Z may be null.
		stats.initThread(null, list, values, pImage, zImage, clusterImage, db);
		stats.setGrayOnly(prefs.getGrayLabels());
		stats.setMNI(!prefs.isRenvarel());
		stats.run();
		String path = prefix.getPath();
		// Each output depends on its own preference and shares the path with .nii, .txt or .xls
		// added.
		if(prefs.saveClusters()) clusterImage.save(path + ".nii");
		if(prefs.saveSummary()) StringUtilities.writeLines(new File(path + ".txt"), stats.getResult());
		if(prefs.saveExcel()) StringUtilities.writeLines(new File(path + ".xls"), stats.getTabbedResult());
		history("  " + clust.getClusterCount() + " clusters >= " + minVolume + " mm^3 in " + path);
	}

	/**
	 * Contrast of data sets 1 and 2: the ALE difference, compared with the differences of random
	 * splits of the pooled experiments into groups of the same sizes, inside each set's
	 * thresholded ALE; the conjunction is the voxel-wise minimum of the two thresholded images.
	 */
	private void runContrast() {
		// All contrast outputs go beside data set 1.
		File dir = setFiles[0].getParentFile();
		int perms = frame.getContrastPermutations();
		history(new Date() + "  contrast of " + setFiles[0] + " and " + setFiles[1] + " (pooled " + setFiles[2] + "), " + perms + " permutations");
		float[] ale1 = new float[inMask.length], ale2 = new float[inMask.length];
		for(MA m : getMAMaps(setFoci[0], "Data set 1")) MetaAnalysisTools.union(ale1, m);
		for(MA m : getMAMaps(setFoci[1], "Data set 2")) MetaAnalysisTools.union(ale2, m);
		MA[] pool = getMAMaps(setFoci[2], "Pooled data");
		// The thresholded images of sets 1 and 2 decide which voxels each direction tests.
		float[] t1 = sets[0].getFloatImage(), t2 = sets[1].getFloatImage();
		float[] diff = new float[ale1.length];
		for(int i=0; i<diff.length; i++) diff[i] = ale1[i] - ale2[i];

		int[] count12 = new int[diff.length], count21 = new int[diff.length];
		// Group 1 gets as many experiments as data set 1, capped at the pool size; group 2 takes
		// the rest.
		int n1 = Math.min(setFoci[0].getCount(), pool.length);
		ArrayList<Integer> order = new ArrayList<Integer>();
		for(int g=0; g<pool.length; g++) order.add(g);
		float[] a = new float[diff.length], b = new float[diff.length];
		for(int n=0; n<perms; n++) {
			Collections.shuffle(order, random);
			Arrays.fill(a, 0);
			Arrays.fill(b, 0);
			// After each shuffle the first n1 pooled maps go to a and the rest to b, keeping both
			// group sizes fixed.
			for(int g=0; g<pool.length; g++) MetaAnalysisTools.union(g < n1 ? a : b, pool[order.get(g)]);
			for(int i : maskVoxels) {
				float dn = a[i] - b[i];
				// Counts random differences at least as large as the observed one in each
				// direction, and only inside that direction's thresholded set.
				if(t1[i] > 0 && dn >= diff[i]) count12[i]++;
				if(t2[i] > 0 && dn <= diff[i]) count21[i]++;
			}
			progress("Permutation " + (n+1) + "/" + perms, (n+1.0)/perms);
		}
		String descrip = "ALE contrast!" + perms + " perms";
		contrastOutputs(diff, count12, t1, perms, dir, false, descrip);
		float[] minus = new float[diff.length];
		for(int i=0; i<diff.length; i++) minus[i] = -diff[i];
		// The set 2 > set 1 direction uses the negated difference with its own counts and set 2's
		// image.
		contrastOutputs(minus, count21, t2, perms, dir, true, descrip);

		float[] conj = new float[diff.length];
		// Conjunction is the voxel-wise minimum, so it is 0 wherever either thresholded image is
		// 0.
		for(int i=0; i<conj.length; i++) conj[i] = Math.min(t1[i], t2[i]);
		NiftiImage conjImage = image(conj, "ALE conjunction");
		save(conjImage, dir, frame.getConjunctionPrefix(3), true);
		clusters(conjImage, conjImage, null, null, setFoci[2], frame.getClusterVolume(), new File(dir, frame.getConjunctionPrefix(8)));
		progress("Done", 1);
	}

	private void contrastOutputs(float[] diff, int[] count, float[] inSet, int perms, File dir, boolean second, String descrip) {
		float[] p = new float[diff.length], z = new float[diff.length];
		ArrayList<Float> tested = new ArrayList<Float>();
		for(int i : maskVoxels) {
			if(inSet[i] <= 0) continue;
			// p is count over permutations, with at least one count: 0 of 10000 gives 0.0001
			// rather than 0.
			p[i] = Math.max(count[i], 1) / (float)perms;
			z[i] = MetaAnalysisTools.getZ(p[i]);
			tested.add(p[i]);
		}
		float[] pTested = new float[tested.size()];
		for(int j=0; j<pTested.length; j++) pTested[j] = tested.get(j);
		int method = frame.getThresholdMethod();
		// The cut is computed only over the p values of voxels inside this set.
		float cut = pCut(method, frame.getThresholdValue(), pTested);
		float[] thr = new float[diff.length];
		// A voxel passes if it is in the set, below the cut and has a positive difference; the
		// thresholded image holds Z, not ALE.
		for(int i : maskVoxels) if(inSet[i] > 0 && p[i] < cut && diff[i] > 0) thr[i] = z[i];
		NiftiImage zImage = image(z, descrip + " Z");
		NiftiImage pImage = image(p, descrip + " P");
		save(image(diff, descrip), dir, second ? frame.getOutputPrefix2(3) : frame.getOutputPrefix(3), prefs.saveALE());
		save(pImage, dir, second ? frame.getOutputPrefix2(4) : frame.getOutputPrefix(4), prefs.savePValues());
		save(zImage, dir, second ? frame.getOutputPrefix2(20) : frame.getOutputPrefix(20), prefs.saveZScores());
		NiftiImage thresholded = image(thr, descrip + " p<" + cut);
		save(thresholded, dir, second ? frame.getOutputPrefix2(6) : frame.getOutputPrefix(6), prefs.saveThreshold());
		clusters(thresholded, thresholded, pImage, null, setFoci[second ? 1 : 0], frame.getClusterVolume(),
				new File(dir, second ? frame.getOutputPrefix2(8) : frame.getOutputPrefix(8)));
	}

	/** Replicator dynamics network analysis of the experiment table: cliques and their subnets. */
	private void runRDNA() {
		// Co-occurrence counts come from the experiment table; remaining is a copy that loses each
		// found subnet's frequency.
		getCoOccurrence co = new getCoOccurrence();
		co.init(expTable);
		co.run();
		int[][] coOccurrence = co.getMatrix();
		int[][] remaining = MatrixTools.copy(coOccurrence);
		ArrayList<String> text = new ArrayList<String>();
		text.add("experiment table " + expFile);
		// Runs until no clique is found, or the subnet is null or has no positive frequency.
		for(int tally=1; ; tally++) {
			getClique clique = new getClique();
			clique.init(remaining, frame.getCliqueThreshold());
			clique.run();
			float[][] c = clique.getResult();
			if(c == null) break;
			text.add("clique " + tally + ": average co-occurrence " + clique.getAverage());
			for(float[] row : c) text.add("[ " + row[0] + " ]");
			getSubnets subnets = new getSubnets();
			subnets.init(remaining, c, frame.getSubnetThreshold());
			subnets.run();
			int[][] subnet = subnets.getSubnet();
			float freq = subnets.getFrequency();
			if(subnet == null || freq <= 0) break;
			text.add("subnet " + tally + ": frequency " + freq);
			text.addAll(Arrays.asList(MatrixTools.toString(subnet)));
			// remaining is int, so the compound subtraction truncates: 5 minus 1.5 gives 3.
			for(int i=0; i<remaining.length; i++)
				for(int j=0; j<remaining[0].length; j++)
					if(subnet[i][j] != 0) remaining[i][j] -= freq;
			// Reports a fixed fraction and lets the loop be cancelled between subnets.
			progress("Subnet " + tally, 0.5);
		}
		// The report goes beside the experiment table.
		File out = new File(expFile.getParentFile(), frame.getOutputPrefix(9) + ".txt");
		StringUtilities.writeLines(out, text.toArray(new String[0]));
		history(new Date() + "  RDNA of " + expFile + " in " + out);
		progress("Done", 1);
	}

	// ---------------------------------------------------------------- helpers

	private File choose(String title, ExtensionFilter filter, boolean save) {
		// Opens in the remembered folder; a cancelled dialog gives null, and a chosen file's
		// folder is remembered.
		JFileChooser chooser = new JFileChooser(prefs.getCurrentDir());
		chooser.setDialogTitle(title);
		chooser.setFileFilter(filter);
		int result = save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
		if(result != JFileChooser.APPROVE_OPTION) return null;
		File f = chooser.getSelectedFile();
		if(f.getParent() != null) prefs.setCurrentDir(f.getParent());
		return f;
	}

	/**
	 * Console output plus a dialog queued on the event thread, so worker code may call this.
	 */
	private void message(String title, String text, boolean error) {
		System.out.println(title + ": " + text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MessageDialog d = new MessageDialog(frame);
				if(error) d.setIconError(); else d.setIconInformation();
				d.setOneButton(title, text, MessageDialog.OKAY, false);
			}
		});
	}

	private void browse(String address) {
		try {
			Desktop.getDesktop().browse(new URI(address));
		}catch(Throwable t) {
			message("GingerALE", "Please open " + address, false);
		}
	}

	private void history(String line) {
		// Lines are kept in memory until Save Data History writes them.
		history.add(line);
		if(debug) System.out.println(line);
	}
}
