package org.vallavik.aces;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.StringUtilities;

/**
 * The voxel-to-experiment data searched by ImageSearch, laid out like Cooccurence's: a directory
 * of "x,y,z.txt" files (1 mm coordinates in the file name), each listing the experiments with a
 * focus in that voxel as "paper exp" lines, and an optional list of experiment names (one
 * "paper exp" per line) that fixes their ids. Ids start at 1, in order of first appearance.
 * <p>
 * The data set is chosen by space and scope: aces_tal/ or aces_mni/ for the normal mapping
 * experiments, aces_tal_all/ or aces_mni_all/ for the whole database, with names in
 * &lt;dir&gt;_exp.txt, in the working directory.
 */
class AcesData {
	/**
	 * The list index is the experiment id.
	 */
	private ArrayList<String> expID = new ArrayList<String>();
	private AcesVoxel[] voxels = new AcesVoxel[0];
	private HashMap<String, AcesVoxel> byCoordinate = new HashMap<String, AcesVoxel>();

	AcesData() {
		expID.add(""); // id 0 is not an experiment
	}

	public void load(boolean tal, boolean wholeDB) {
		String name = "aces_" + (tal ? "tal" : "mni") + (wholeDB ? "_all" : "");
		File names = new File(name + "_exp.txt");
		// The names file is read first, so its order fixes ids 1 upward. Blank and repeated lines
		// are dropped.
		if (names.exists())
			for (String line : StringUtilities.readLines(names))
				if (line.trim().length() > 0 && !expID.contains(line.trim())) expID.add(line.trim());

		File dir = new File(name);
		File[] files = dir.listFiles();
		if (files == null) {
			System.err.println("AcesData: no voxel directory " + dir.getPath());
			return;
		}
		// Sorting makes the ids of experiments missing from the names file repeatable, given in
		// file-name order.
		Arrays.sort(files);
		ArrayList<AcesVoxel> list = new ArrayList<AcesVoxel>(files.length);
		for (File f : files) {
			String[] xyz = f.getName().replaceFirst("\\.txt$", "").split(",");
			if (!f.getName().endsWith(".txt") || xyz.length != 3) continue;
			AcesVoxel v = new AcesVoxel();
			try {
				// Coordinates are offset by 32768 and stored as char, so -32768..32767 fit; e.g.
				// -12 is stored as 32756.
				v.x = (char) (Integer.parseInt(xyz[0]) + 32768);
				v.y = (char) (Integer.parseInt(xyz[1]) + 32768);
				v.z = (char) (Integer.parseInt(xyz[2]) + 32768);
			} catch (NumberFormatException e) {
				System.err.println("AcesData: can not parse " + f.getName());
				continue;
			}
			ArrayList<Short> ids = new ArrayList<Short>();
			for (String line : StringUtilities.readLines(f)) {
				line = line.trim();
				if (line.length() == 0) continue;
				// Lines are non-empty here, so indexOf never returns 0. An unknown name gets the
				// next id.
				int id = expID.indexOf(line);
				if (id < 1) {
					id = expID.size();
					expID.add(line);
				}
				ids.add((short) id);
			}
			v.exp = new short[ids.size()];
			for (int i = 0; i < v.exp.length; i++) v.exp[i] = ids.get(i);
			list.add(v);
			// key() takes ints, so the chars widen to their offset numbers.
			byCoordinate.put(key(v.x, v.y, v.z), v);
		}
		voxels = list.toArray(voxels);
	}

	private static String key(int x, int y, int z) {return x + "," + y + "," + z;}

	private static int real(char c) {return c - 32768;}

	/**
	 * Id 0 is the placeholder, so it is not counted.
	 */
	public int getExperimentCount() {return expID.size() - 1;}

	public int getVoxelCount() {return voxels.length;}

	/**
	 * The experiments with foci in the non-zero voxels of the image, in id order; each counts the
	 * image values of the voxels it is found in.
	 */
	public AcesExp[] getExperimentsByImage(NiftiImage nii) {
		FociList list = nii.getNonZeroVoxelList();
		// Indexed by id, so the result comes out in id order.
		AcesExp[] found = new AcesExp[expID.size()];
		for (int i = 0; i < list.size(); i++) {
			Foci f = list.get(i);
			// Same +32768 offset as load, so the keys match.
			AcesVoxel v = byCoordinate.get(key(Math.round(f.x) + 32768, Math.round(f.y) + 32768, Math.round(f.z) + 32768));
			if (v == null) continue;
			for (short id : v.exp) {
				if (found[id] == null) found[id] = new AcesExp(id, 0f);
				// Every image voxel listing the experiment adds its value.
				found[id].increment(f.value);
			}
		}
		ArrayList<AcesExp> result = new ArrayList<AcesExp>();
		for (AcesExp e : found) if (e != null) result.add(e);
		return result.toArray(new AcesExp[result.size()]);
	}

	/** The experiment's name, "paper exp". */
	public String getExperimentInfo(AcesExp e) {
		return expID.get(e.id());
	}

	public String getWorkspace(ArrayList<AcesExp> list) {
		return getWorkspace(list.toArray(new AcesExp[list.size()]));
	}

	/** A Sleuth workspace with the experiments grouped under their papers. */
	public String getWorkspace(AcesExp[] exps) {
		String tab = "   ";
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE workspace SYSTEM \"http://dtd.example/DTDs/Workspace-1.0.dtd\">\n");
		buff.append("<workspace>\n");
		buff.append(tab + "<color>\n" + tab + tab + "<colorName>Black</colorName>\n" + tab + tab + "<r>0</r>\n"
			+ tab + tab + "<g>0</g>\n" + tab + tab + "<b>0</b>\n" + tab + "</color>\n" + tab + "\n");
		String lastPaper = null;
		for (String[] name : sortedNames(exps)) {
			// The list is sorted by paper, so each paper's experiments sit together and get one
			// simplePaper element.
			if (!name[0].equals(lastPaper)) {
				if (lastPaper != null) buff.append(tab + "</simplePaper>\n");
				lastPaper = name[0];
				buff.append(tab + "<simplePaper>\n" + tab + tab + "<id>" + name[0] + "</id>\n" + tab + tab + "<colorName>Black</colorName>\n"
					+ tab + tab + "<shape>Small Square</shape>\n" + tab + tab + "<shown/>\n");
			}
			buff.append(tab + tab + "<simpleExperiment>\n" + tab + tab + tab + "<name>ExpID=" + name[1] + "</name>\n"
				+ tab + tab + tab + "<shown/>\n" + tab + tab + "</simpleExperiment>\n");
		}
		// No paper is opened for an empty list, so none is closed.
		if (lastPaper != null) buff.append(tab + "</simplePaper>\n");
		buff.append("</workspace>\n");
		return buff.toString();
	}

	/** Distinct "paper exp" names split in two, sorted by paper and experiment number. */
	private List<String[]> sortedNames(AcesExp[] exps) {
		ArrayList<String[]> names = new ArrayList<String[]>();
		ArrayList<Short> seen = new ArrayList<Short>();
		for (AcesExp e : exps) {
			String[] parts = getExperimentInfo(e).split("\\s+");
			// Repeated ids are left out. Names that do not split into exactly two parts are
			// reported and left out.
			if (seen.contains(e.id()) || parts.length != 2) {
				if (parts.length != 2) System.err.println("AcesData: confusing ID " + getExperimentInfo(e));
				continue;
			}
			seen.add(e.id());
			names.add(parts);
		}
		Collections.sort(names, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int c = compareNumbers(a[0], b[0]);
				return c != 0 ? c : compareNumbers(a[1], b[1]);
			}
		});
		return names;
	}

	private static int compareNumbers(String a, String b) {
		// Compared as numbers when both parse as long, otherwise as strings.
		try {return Long.compare(Long.parseLong(a), Long.parseLong(b));}
		catch (NumberFormatException e) {return a.compareTo(b);}
	}

	/**
	 * The foci of the experiments in the foci text format: per experiment a "// paper exp"
	 * comment and the coordinates of the voxels that list it.
	 */
	public String getFociText(AcesExp[] exps) {
		StringBuffer buff = new StringBuffer();
		for (AcesExp e : exps) {
			buff.append("// ").append(getExperimentInfo(e)).append("\n");
			for (AcesVoxel v : voxels)
				for (short id : v.exp)
					if (id == e.id()) {
						// real() undoes the 32768 offset.
						buff.append(real(v.x)).append("\t").append(real(v.y)).append("\t").append(real(v.z)).append("\n");
						// A voxel listing the experiment more than once is printed once.
						break;
					}
			buff.append("\n");
		}
		return buff.toString();
	}
}
