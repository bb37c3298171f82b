/*
 * Command-line tool that loads the experiment database in one reference space and finds the
 * experiments within each NIfTI image given. Flags are stripped from the argument list one at a
 * time, and every argument left is read as an image path. In normal mode, each image gets a
 * workspace file and a foci text file, named after the image without its extension. With -diff, it
 * intersects the experiments found in exactly two images and writes the result to both.work.
 */
package org.vallavik.aces;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.StringUtilities;

public class ImageSearch {
	
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("Usage ACES ImageSearch:");
			System.err.println("\t-tal or -mni: Choose reference space");
			System.err.println("\t-all: Whole database search.  Off by default (Normal Mapping and Activations only)");
			System.err.println("\t-diff: Compare experiments found in search.  Requires two images");
			System.err.println("\tNiftiImages...");
			return;
		}
		
		ArrayList<String> argList = new ArrayList<String>(args.length);
		for (String arg : args)
			argList.add(arg);
		
		// argIndex is reset to -1 after each removal. Without the reset, a later flag block that
		// finds nothing would remove an element a second time.
		int argIndex = -1;
	    AcesData voxelIO = new AcesData();

		// Set flag for Whole-DB search
		boolean wholeDB = false;
		for (String arg : argList) {
			if (arg.toLowerCase().equals("-all")) {
				wholeDB = true;
				// Only the first -all is removed. A second copy stays in the list and is later
				// treated as an image path.
				argIndex = argList.indexOf(arg);
				break;
			}
		}
		if (argIndex != -1) {
			argList.remove(argIndex);
			argIndex = -1;
		}
		
		// Set flag for MNI/Renvarel
		boolean mni = false;
		boolean tal = false;
		for (String arg : argList) {
			if (arg.toLowerCase().equals("-mni")) {
				mni = true;
				argIndex = argList.indexOf(arg);
				break;
			}
		}
		if (argIndex != -1) {
			argList.remove(argIndex);
			argIndex = -1;
		}

		for (String arg : argList) {
			// This is a prefix match, so "-renvarel" also selects Renvarel. -all, -mni and -diff
			// must match exactly.
			if (arg.toLowerCase().startsWith("-tal")) {
				tal = true;
				argIndex = argList.indexOf(arg);
				break;
			}
		}
		if (argIndex != -1) {
			argList.remove(argIndex);
			argIndex = -1;
		}
		// Renvarel is the default when neither space flag is given.
		if (!mni && !tal)
			tal = true;
		// This is reached only when -mni and an argument starting with -tal are both given,
		// because the default above sets tal only when mni is false. The exit status is 0.
		if (mni && tal) {
			System.err.println("Both -mni and -tal?  Are you serious?");
			System.exit(0);
		}
		
		// Require two images for diff option, shift them off arglist for the rest of the program
		boolean diff = false;
		for (String arg : argList) {
			if (arg.toLowerCase().equals("-diff")) {
				diff = true;
				argIndex = argList.indexOf(arg);
				break;
			}
		}
		if (argIndex != -1) {
			argList.remove(argIndex);
			argIndex = -1;
		}
		// The count is taken after every flag has been removed, so "-diff a.nii b.nii" passes with
		// a size of 2.
		if (diff && argList.size() != 2) {
			System.err.println("-diff requires exactly two images as arguments");
			System.exit(0);
		}
		
		if (argList.size() < 1) {
			System.out.println("ImageSearch requires at least one image as an argument");
			return;
		}

		// The database loads only after all argument checks pass, so usage errors end the program
		// before anything is read.
		voxelIO.load(tal, wholeDB);
		System.out.println("loaded " + voxelIO.getExperimentCount() + " experiments " + voxelIO.getVoxelCount() + " voxels");
		
		if (diff) {
			String name1 = argList.get(0);
			NiftiImage nii1 = NiftiImage.readNiftiImage(name1);
			if (nii1 == null) {
				System.err.println("unable to read " + name1);
				return;
			}
			AcesExp[] expArray = voxelIO.getExperimentsByImage(nii1);
			System.out.println("found " + expArray.length + " experiments within " + name1);

			String name2 = argList.get(1);
			NiftiImage nii2 = NiftiImage.readNiftiImage(name2);
			if (nii2 == null) {
				System.err.println("unable to read " + name2);
				return;
			}
			AcesExp[] expArray2 = voxelIO.getExperimentsByImage(nii2);
			System.out.println("found " + expArray2.length + " experiments within " + name2);
			
			ArrayList<AcesExp> both = new ArrayList<AcesExp>();
			for (int i = 0; i < expArray.length; i++) {
				for (int j = 0; j < expArray2.length; j++) {
					// Every pair of the two arrays is compared. An id that appears more than once
					// in either array yields one entry per matching pair.
					if (expArray[i].id() == expArray2[j].id()) {
						AcesExp e = new AcesExp(expArray[i].id());
						// Set the expCount to the lowest count in both cases
						while(e.count() < Math.min(expArray[i].count(), expArray2[j].count())) {
							e.increment();
						}
						both.add(e);
					}
				}
			}
			
			// Ascending by count through AcesExp.compareTo.
			Collections.sort(both);
			
			System.out.println("found " + both.size() + " in both images");
			
			Iterator<AcesExp> bit = both.iterator();
			while (bit.hasNext()) {
				AcesExp e = bit.next();
				// Ids above the experiment count are printed raw instead of being looked up. An id
				// equal to the count still goes to the lookup.
				if (e.id() > voxelIO.getExperimentCount()) {
					System.out.println("ExpID > expID.size(): " + e.count() + " " + e.id());
				} else {
					System.out.println("\t" + e.count() + "\t" + voxelIO.getExperimentInfo(e));
				}
			}
			
			// Write the set of experiments to workspace file
			String work = voxelIO.getWorkspace(both);
			StringUtilities.writeLines(new File("both.work"), work);
			System.out.println("saved workspace to file: both.work");
			
			return;
		}
		
		
		// Run the search
		Iterator<String> i = argList.iterator();
		while (i.hasNext()) {
			String arg = i.next();
			
			NiftiImage nii = NiftiImage.readNiftiImage(arg);
			// An unreadable image is skipped, and the remaining paths are still searched.
			if (nii == null) {
				System.err.println("unable to read " + arg);
				continue;
			}

			float volume = nii.getVoxelVolume();
			// A voxel volume above 1 only triggers a warning; the search still runs on that image.
			if (volume > 1f) {
				System.err.println("Warning: " + arg + " does not appear to be 1x1x1mm");
			}

			AcesExp[] expArray = voxelIO.getExperimentsByImage(nii);
			System.out.println("found " + expArray.length + " experiments within " + arg);

			// write out experiment list
			if (argList.size() == 1) {
				Iterator<AcesExp> eit = (Arrays.asList(expArray)).iterator();
				while (eit.hasNext()) {
					AcesExp e = eit.next();
					System.out.println("\t" + e.count() + "\t" + voxelIO.getExperimentInfo(e));
				}
			}
			
			// Replace suffix - we don't care what it was (nii, img, hdr, etc.)
			String prefix = NiftiImage.removeExtension(arg);
			
			// Write the set of experiments to workspace file
			String workName = prefix + ".work";
			File workFile = new File(workName);
			// Existing files are never overwritten. The two outputs are checked separately, so one
			// can be written while the other is skipped.
			if (workFile.exists()) {
				System.err.println(workName + " already exists. Not overwriting...");
			} else {
				String workText = voxelIO.getWorkspace(expArray);
				StringUtilities.writeLines(workFile, workText);
				System.out.println("saved workspace to file: " + workName);
			}
			
			// Write the foci of the experiments to a text file
			String fociName = prefix + ".txt";
			File fociFile = new File(fociName);
			if (fociFile.exists()) {
				System.err.println(fociName + " already exists. Not overwriting...");
			} else {
				String fociText = voxelIO.getFociText(expArray);
				StringUtilities.writeLines(fociFile, fociText);
				System.out.println("saved foci to file: " + fociName);
			}
		}
	}
}
