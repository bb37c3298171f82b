/*
 * Reads Renvarel label databases and NIfTI label images, and either reports on them or builds new
 * ones. main removes flag arguments from a copy of args, then runs at most one action: the first
 * flag set, in the order compare, combine, tally, voxels, split, levels. The arguments left over
 * are file names. Several public methods use fixed file names in the working directory.
 * createSortedImage and tallyImage count each voxel's dotted five-level label and sort the labels
 * by descending frequency. createShortImage builds a short-valued label image whose header
 * extension lists its labels, and printLabelTally and printCoordinateLabels read that extension
 * back to turn voxel values into label lines.
 */
package org.renvarel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;
import org.vallavik.util.StringUtilities;

/**
 * Command-line tools over Renvarel label images. A label is five levels joined by ".", and "*"
 * means no label at that level, so an unlabelled voxel reads "*.*.*.*.*".
 */
public class RenvarelImage {

    /**
     * With no arguments, main prints the usage and returns. Flags may appear anywhere among the
     * arguments. The later checks see only the non-flag arguments, in their original order, so
     * "a.nii -compare b.nii" compares a.nii with b.nii.
     */
    public static void main(String[] args) {
        RenvarelImage ti = new RenvarelImage();
        if (args.length == 0) {
            System.out.println("RenvarelImage Usage:");
            System.out.println("\t-tally: given a database image, print a list of labels and # voxels which match");
            System.out.println("\t-compare: compare two database images");
            System.out.println("\t-voxels: print a list of each coordinates and its label");
            System.out.println("\t-levels: create a database image for each label level");
            System.out.println("\t-split: create individual images for each unique label");
            System.out.println("\t-combine: create one combined database image from multiple levels");
            return;
        }

        // convert string array to array list, so items can be removed
        ArrayList<String> argList = new ArrayList<String>(args.length);
        // argList starts as a full copy of args. Flags are then removed from argList while args is
        // the array being looped over, so the loop never changes the collection it is walking.
        for (String s : args) {
            argList.add(s);
        }
        boolean printTally = false;
        boolean compareDBs = false;
        boolean voxels = false;
        boolean combine = false;
        boolean split = false;
        boolean levels = false;

        // find any flags in the argument list
        for (String s : args) {
            // ArrayList.remove(Object) drops only the first equal element. A flag given twice
            // therefore leaves one copy in argList, where it would be taken as a file name.
            if ("-tally".equals(s)) {
                printTally = true;
                argList.remove(s);
            }
            if ("-compare".equals(s)) {
                compareDBs = true;
                argList.remove(s);
            }
            if ("-voxels".equals(s)) {
                voxels = true;
                argList.remove(s);
            }
            if ("-levels".equals(s)) {
                levels = true;
                argList.remove(s);
            }
            if ("-split".equals(s)) {
                split = true;
                argList.remove(s);
            }
            if ("-combine".equals(s)) {
                combine = true;
                argList.remove(s);
            }
        }
        // nParam counts only the file names. Each action below checks it against the number of
        // names it needs.
        int nParam = argList.size();
        if (compareDBs) {
            if (nParam < 2) {
                System.out.println("RenvarelImage -compare: too few label image names");
                return;
            }
            // Extra names are reported but do not stop the run; only the first two are used.
            if (nParam > 2) {
                System.out.println("RenvarelImage -compare: unexpected extra parameters");
            }
            // daemon is passed as false, so only the two images are compared and no tu.run lookup
            // is made.
            ti.compareDatabases(argList.get(0), argList.get(1), false);
            return;
        }
        if (combine) {
            if (nParam < 2) {
                System.out.println("RenvarelImage -combine: too few label image names");
                return;
            }
            // Every remaining argument is read as one level image, in argument order, and the
            // images are merged by Database.combineLevelImages. The result is always saved as
            // combined.nii.gz in the working directory.
            NiftiImage[] images = new NiftiImage[nParam];

            for (int i = 0; i < nParam; i++) {
                images[i] = NiftiImage.readNiftiImage(argList.get(i));
            }
            NiftiImage combined = Database.combineLevelImages(images);
            combined.save("combined.nii.gz");
            return;
        }
        if (printTally) {
            if (nParam < 1) {
                System.out.println("RenvarelImage -tally: no label image name");
                return;
            }
            if (nParam > 1) {
                System.out.println("RenvarelImage -tally: unexpected extra parameters");
            }
            ti.printLabelTally(argList.get(0));
            return;
        }
        if (voxels) {
            if (nParam < 1) {
                System.out.println("RenvarelImage -voxels: no label image name");
                return;
            }
            if (nParam > 1) {
                System.out.println("RenvarelImage -voxels: unexpected extra parameters");
            }
            ti.printCoordinateLabels(argList.get(0));
            return;
        }
        if (split) {
            if (nParam < 1) {
                System.out.println("RenvarelImage -split: no label image name");
                return;
            }
            if (nParam > 1) {
                System.out.println("RenvarelImage -split: unexpected extra parameters");
            }

            // Database.load reports failure through the loaded field, not an exception, so the
            // field is checked before any images are created.
            Database d = new Database();
            d.load(argList.get(0));
            if (d.loaded) {
                d.createLabelImages(false);
            } else {
                System.err.println("RenvarelImage -split: unable to load database " + argList.get(0));
            }
            return;
        }
        // Loads the first remaining name and has the database write one image per label level.
        if (levels) {
            Database d = new Database();
            d.load(argList.get(0));
            if (d.loaded) {
                d.createLevelImages(false);
            } else {
                System.err.println("RenvarelImage -levels: unable to load database " + argList.get(0));
            }
            return;
        }
    }

    /**
     * Walks every integer voxel inside the bounds of renvarel.nii and calls nearestGray with 5 as
     * its last argument. It prints each returned label whose dotted form starts with "*". The
     * current x is printed once per x step to show progress.
     */
    public void testNearestGrayTies() {
        Database d = new Database();
        d.load("renvarel.nii");
        Foci min = d.getMin();
        Foci max = d.getMax();
        for (int x = (int) min.x; x <= max.x; x++) {
            System.out.println("x = " + x);
            for (int y = (int) min.y; y <= max.y; y++) {
                for (int z = (int) min.z; z <= max.z; z++) {
                    TDLabel label = d.nearestGray(x, y, z, 5);
                    if (label != null) {
                        String s = label.getString(".");
                        if (s.startsWith("*")) {
                            System.out.println(s);
                        }
                    }
                }
            }
        }
    }

    public void createGrayImage() {
    }

    public void addCerebralGray() {
    }

    /**
     * Counts voxels per five-level label and sorts by descending count. Writes label names to
     * renvarel_sorted.txt and a formatted table to renvarel_tally.txt.
     */
    public void createSortedImage() {
        // Timing uses wall-clock milliseconds and reports whole seconds, so a load that takes
        // under one second prints 0.
        long start = System.currentTimeMillis();
        System.out.print("loading the TD database...");
        Database db = new Database();
        db.load("renvarel.nii");
        if (!db.loaded) {
            System.out.println("\nDatabase did not load - " + db.Error);
            return;
        }
        long diff = System.currentTimeMillis() - start;
        System.out.println(" loaded (" + (diff / 1000) + " sec)\n");

        // labels and count are parallel arrays: labels[i] is a dotted five-level label and
        // count[i] is the number of voxels carrying it. The lines of renvarel.txt and the new
        // labels found in the image must together fit within maxLabels entries.
        int length = 0;
        int maxLabels = 1920;
        String[] labels = new String[maxLabels];
        int[] count = new int[maxLabels];
        System.out.print("loading in labels...");
        try {
            // The lines of renvarel.txt seed the list, so known labels keep their order ahead of
            // labels first met in the image; blank lines are skipped. If reading the file fails,
            // the error is printed and counting goes on with whatever was loaded.
            String[] lines = StringUtilities.readLines(new File("renvarel.txt"));
            for (String line : lines) {
                if (line != null && line.length() > 0) {
                    labels[length++] = line;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        System.out.println("found " + (length + 1) + " labels\n");

        Foci min = db.getMin();
        Foci max = db.getMax();
        TDLabel lab = null;
        String sep = ".";
        String[] array = new String[5];
        String label = "";
        boolean found = false;

        int perSlice = 5;
        start = System.currentTimeMillis();
        System.out.println("count how often each label is used");
        System.out.print("slice ");
        // The loops run z outermost and x innermost over integer coordinates from the database
        // minimum to its maximum, both ends included. The lower bounds are cast to int. Progress
        // prints on every z that is a multiple of 5.
        for (int z = (int) min.z; z <= max.z; z++) {
            if (z % perSlice == 0) {
                System.out.print(z + "...");
            }

            for (int y = (int) min.y; y <= max.y; y++) {
                for (int x = (int) min.x; x <= max.x; x++) {
                    lab = db.findLabel(x, y, z);

                    // A voxel with no label becomes five "*" levels, so unlabelled space is
                    // counted under "*.*.*.*.*" like any other label. When a label exists, all
                    // five entries of its Labels array are read.
                    for (int i = 0; i < 5; i++) {
                        if (lab == null) {
                            array[i] = "*";
                        } else {
                            array[i] = lab.Labels[i];
                        }
                    }

                    // map any Cerebellum with missing gray matter label
                    if (array[0].indexOf("Cerebellum") >= 0 && array[3].equals("*")) {
                        array[3] = "Gray Matter";
                    }
                    // Builds the key with "." between levels and none after the last, so
                    // {"A","B","*","*","*"} gives "A.B.*.*.*".
                    label = "";
                    for (int i = 0; i < 5; i++) {
                        label += array[i];
                        if (i != 4) {
                            label += sep;
                        }
                    }
                    // Runs a linear search over the labels so far, and the first equal string gets
                    // the voxel. The cost grows with the number of labels times the number of
                    // voxels.
                    found = false;
                    for (int i = 0; i < length; i++) {
                        if (labels[i].equals(label)) {
                            count[i]++;
                            found = true;
                            break;
                        }
                    }
                    // A label seen for the first time is appended at index length, and its count
                    // goes from 0 to 1.
                    if (found == false) {
                        labels[length] = label;
                        count[length]++;
                        length++;
                    }
                }

            }

        }
        diff = System.currentTimeMillis() - start;
        System.out.println("\ntook " + (diff / 1000) + " seconds\n");
        start = System.currentTimeMillis();
        System.out.print("sorting labels...");

        // Sorts by selection. Each pass picks the largest remaining count and marks it used by
        // setting it to -1, so tally and sorted come out in descending order. On a tie the
        // earliest index wins, because only a strictly larger count replaces the current pick.
        boolean unusedLabels = false;
        int[] tally = new int[maxLabels];
        String[] sorted = new String[maxLabels];
        for (int i = 0; i < length; i++) {
            int biggest = -1;
            int index = -1;
            for (int j = 0; j < length; j++) {
                if (count[j] > biggest) {
                    index = j;
                    biggest = count[j];
                }
            }
            if (biggest < 0) {
                System.out.println("\nWarning: stopping at i=" + i);
                length = i;
                break;
            }
            // A best count of 0 means every label left is a seed line that matched no voxel. Such
            // a label is not marked, so later passes find it again, and those tally slots stay 0
            // with no sorted entry.
            if (biggest == 0) {
                unusedLabels = true;
            } else {
                tally[i] = biggest;
                sorted[i] = labels[index];
                count[index] = -1;
            }
        }
        if (unusedLabels == true) {
            System.out.println("\nfound unused labels:");
            for (int i = 0; i < length; i++) {
                if (tally[i] == 0) {
                    System.out.println("  " + labels[i]);
                }
            }
        }
        // create a sorted list with counts included
        labels = new String[length + 1];
        // labels is reused for the output table: entry 0 is the header and entry i+1 holds row i.
        labels[0] = "index  #voxels  label";
        for (int i = 0; i < length; i++) {
            String s = " ";
            // Pads the index with one leading space, plus one more for each of the thresholds 10,
            // 100 and 1000 it falls below. Index 7 gets four spaces and index 250 gets two, so the
            // column is five characters wide for indices up to 999.
            if (i < 10) {
                s += " ";
            }
            if (i < 100) {
                s += " ";
            }
            if (i < 1000) {
                s += " ";
            }
            s += i + "  ";

            // The voxel count is padded the same way against six thresholds, giving a
            // seven-character column for counts below ten million. For example, 4521 gets three
            // spaces and 5 gets six.
            if (tally[i] < 10) {
                s += " ";
            }
            if (tally[i] < 100) {
                s += " ";
            }
            if (tally[i] < 1000) {
                s += " ";
            }
            if (tally[i] < 10000) {
                s += " ";
            }
            if (tally[i] < 100000) {
                s += " ";
            }
            if (tally[i] < 1000000) {
                s += " ";
            }
            s += tally[i] + "  ";

            s += sorted[i];
            labels[i + 1] = s;
        }
        // renvarel_sorted.txt receives the bare labels in descending count order. tallyImage reads
        // this file back to seed its own order.
        StringUtilities.writeLines(new File("renvarel_sorted.txt"), sorted);
        StringUtilities.writeLines(new File("renvarel_tally.txt"), labels);
        diff = System.currentTimeMillis() - start;
        System.out.println("done (" + (diff / 1000) + " sec)\n");
    }

    public void findBounds() {
    }

    public void createByteImage() {
    }

    /**
     * Builds a short-valued label image over a fixed box. Each voxel's labels come from the input
     * database when findLabel returns one, and otherwise from tal.run. They are joined into one
     * string, and that string's index in a growing label list becomes the voxel value. The list is
     * written both to a text file and into the image's header extension, one label per line. The
     * input names, output names and options are fixed local settings.
     */
    public void createShortImage() {
        String inputImage = "SPMap_database.nii-no";
        String inputLabels = "SPMap_Labels_sorted.txt-no";
        String outputImage = "Renvarel_original.nii";
        String outputDescription = "Renvarel Label Data - Original Version";
        String outputLabels = "Renvarel_original_labels.txt";
        // dataset 1 selects "," as the separator, a one-entry "No data" blank, a probabilistic
        // database and a wider default box. Any other value uses "." and the five-level formats.
        int dataset = 2;
        boolean daemon = false;
        boolean cerebellarGray = false;
        boolean copyBounds = false;

        String sep;
        if (dataset == 1) {
            sep = ",";
        } else {
            sep = ".";
        }
        // blank is the label used when neither source gives one. It has one entry for dataset 1 or
        // when daemon is set, and otherwise five "*" levels to match the five-level format.
        String[] blank;
        if (dataset == 1) {
            blank = new String[]{"No data"};
        } else if (daemon == true) {
            blank = new String[]{"*"};
        } else {
            blank = new String[]{"*", "*", "*", "*", "*"};
        }
        RenvarelUtility tal = new RenvarelUtility();
        Database db = new Database();

        if (dataset == 1) {
            db.ProbabilisticDatabase = true;
        }

        // The label list starts with room for db.short_size entries, and every label index is
        // stored in the image through a (short) cast.
        int maxLabels = db.short_size;
        int nLabels = 0;
        String[] labels = new String[maxLabels];

        // this is the input image
        File labelImage = new File(inputImage);

        // A missing input file is not an error; load is simply never called.
        if (labelImage.exists()) {
            System.err.print("loading database: " + labelImage.getName() + "... ");
            long start = System.currentTimeMillis();
            db.load(labelImage.getAbsolutePath());
            if (!db.loaded) {
                System.err.println("\nDatabase did not load " + db.Error);
            } else {
                long diff = System.currentTimeMillis() - start;
                System.err.println(" loaded (" + (diff / 1000) + " sec)\n");
            }
        }
        File labelText = new File(inputLabels);
        if (labelText.exists()) {
            System.out.print("loading in labels: " + labelText.getName() + "... ");
            // When the label file exists, its lines fix the indices of known labels, and new
            // labels are appended after them. The lines are copied into an array with room for
            // at least short_size labels.
            String[] lines = StringUtilities.readLines(labelText);
            nLabels = lines.length;
            labels = Arrays.copyOf(lines, Math.max(maxLabels, nLabels));
            System.out.println("found " + nLabels + "\n");
        }
        Foci brainMin = null;
        Foci brainMax = null;
        Foci size = null;
        // The bounds are taken from the input database only when copyBounds is set and the
        // database loaded. Otherwise a fixed box is used for each dataset.
        if (db.loaded && copyBounds) {
            // copy bounds of the input image
            brainMin = db.getMin();
            brainMax = db.getMax();
            size = db.getSize();
        }
        if (brainMin == null || brainMax == null || size == null) {
            if (dataset == 1) {
                brainMin = new Foci(-76, -110, -75);
                brainMax = new Foci(76, 78, 87);
            } else {
                brainMin = new Foci(-70, -102, -42);
                brainMax = new Foci(70, 69, 67);
            }
            // Sizes count both ends of each range. For dataset 2, x from -70 to 70 gives 141
            // voxels, y from -102 to 69 gives 172, and z from -42 to 67 gives 110.
            size = new Foci();
            size.x = brainMax.x - brainMin.x + 1;
            size.y = brainMax.y - brainMin.y + 1;
            size.z = brainMax.z - brainMin.z + 1;
        }

        System.out.println("creating image " + brainMin.toString() + " to " + brainMax.toString());

        // nVoxels is the product of the three sizes: 141 × 172 × 110 = 2,667,720 for the dataset 2
        // box.
        int nVoxels = (int) (size.x * size.y * size.z);
        short[] image = new short[nVoxels];
        TDLabel label2;
        Foci f;
        String labelString;

        float voxelSize = 1.0f;
        NiftiImage nii = new NiftiImage();
        // Setting both offsets to brainMin ties the image's coordinate grid to the box. getVoxel
        // below turns each array index back into the x, y, z that is looked up for it.
        nii.setDimensions((int) size.x, (int) size.y, (int) size.z, voxelSize);
        nii.setRotationalOffset(brainMin.x, brainMin.y, brainMin.z);
        nii.setAffineOffset(brainMin.x, brainMin.y, brainMin.z);

        int perSlice = 1;
        long start = System.currentTimeMillis();

        for (int voxel = 0; voxel < image.length; voxel++) {
            f = nii.getVoxel(voxel);
            int x = (int) f.x;
            int y = (int) f.y;
            int z = (int) f.z;

            // With perSlice at 1, a progress line prints for every slice, at the voxel where x is
            // at its maximum and y at its minimum.
            if (z % perSlice == 0 && x == brainMax.x && y == brainMin.y) {
                System.err.println("slice: " + z);
            }
            String[] current;
            label2 = db.findLabel(x, y, z);
            if (label2 != null) {
                current = label2.Labels;
            } else {
                current = null;
            }
            // Only voxels the database does not label go to tal.run. A NETWORK_ERROR reply is
            // printed with its coordinates and then treated as no reply. The voxel then gets a
            // fresh copy of blank, so later edits to current never change blank itself.
            if (current == null) {
                String netString = tal.run(x, y, z, dataset, 1, 50);
                if (RenvarelUtility.NETWORK_ERROR.equals(netString)) {
                    System.err.println(netString + " at " + f.toString());
                    netString = null;
                }
                if (netString == null) {
                    current = (String[]) blank.clone();
                } else {
                    // A reply is split on "," into levels, so its number of levels follows the
                    // reply rather than the blank.
                    current = netString.split(",");
                }
            }

            // map any Cerebellum gray matter label
            if (cerebellarGray) {
                if (current[0].indexOf("Cerebellum") > 0 && current[3].equals("*")) {
                    current[3] = "Gray Matter";
                }
            }

            // Levels are joined with sep between them. A one-level dataset 1 blank stays just "No
            // data", and {"A","B","*","*","*"} with "." gives "A.B.*.*.*".
            labelString = "";
            for (int i = 0; i < current.length; i++) {
                if (i != 0) {
                    labelString += sep;
                }
                labelString += current[i];
            }
            // The voxel value is the index of the first equal label in the list. A new label is
            // appended at index nLabels and printed with its coordinates, so values are numbered
            // in order of first appearance after the seeded lines.
            image[voxel] = 0;
            boolean found = false;
            for (int i = 0; i < nLabels && found == false; i++) {
                if (labelString.equals(labels[i])) {
                    image[voxel] = (short) i;
                    found = true;
                }
            }
            if (found == false) {
                System.out.println("adding #" + nLabels + " " + labelString + " from " + f.toString());
                labels[nLabels] = labelString;
                image[voxel] = (short) nLabels;
                nLabels++;
            }
        }
        long diff = System.currentTimeMillis() - start;
        System.err.println("\ncreated in " + (diff / 1000) + " seconds\n");

        System.err.println("combining " + nLabels + " labels");

        // All labels are joined into one string with a newline after each. That string goes to the
        // text file as a single entry and into the image extension, where printLabelTally splits
        // it so that line i names value i.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(out, true);
        for (int i = 0; i < nLabels; i++) {
            writer.print(labels[i] + "\n");
        }
        writer.flush();
        String allLabels = out.toString();

        System.err.println("writing text file");
        StringUtilities.writeLines(new File(outputLabels), new String[]{allLabels});

        nii.setDataType((short) 4);
        nii.setImage(image);
        // The recorded maximum is nLabels, one above the largest index actually stored.
        nii.setMinMax(0, nLabels);
        nii.setExtension(allLabels);
        nii.setDescription(outputDescription);
        nii.setIntent((short) 1002, "Renvarel");
        nii.save(outputImage);

    }

    /**
     * Walks the bounds of the first image, or of the second when name1 is null, and builds each
     * voxel's five-level label from each source that was given, with a tu.run lookup added when
     * daemon is set. A voxel passes when any available pair of sources agrees. Certain cerebellum
     * mismatches between "Gray Matter" and "*" at the fourth level are only counted. Every other
     * voxel has its labels printed.
     */
    public void compareDatabases(String name1, String name2, boolean daemon) {
        boolean image = name1 != null;
        boolean image2 = name2 != null;
        // When name2 is exactly "renvarel_original.nii", voxel (x, y, z) of the first image is
        // compared with (-x, y, z) of the second.
        boolean flip = "renvarel_original.nii".equals(name2);
        if (flip) {
            System.out.println("flipping x coordinates of " + name2);
        }
        Database d1 = new Database();
        Database d2 = new Database();
        RenvarelUtility tu = null;
        if (image) {
            d1.load(name1);
        }
        if (image2) {
            d2.load(name2);
        }
        if (daemon) {
            tu = new RenvarelUtility();
        }

        Foci min;
        Foci max;
        if (image) {
            min = d1.getMin();
            max = d1.getMax();
        } else if (image2) {
            min = d2.getMin();
            max = d2.getMax();
        } else {
            min = null;
            max = null;
        }
        TDLabel lab1 = null;
        TDLabel lab2 = null;
        String sep = ".";
        String label1 = "";
        String label2 = "";
        String label3 = "";
        String[] array1 = new String[5];
        String[] array2 = new String[5];
        String[] array3 = new String[5];

        String netString = null;
        int nCerebellarGray = 0;
        for (int z = (int) min.z; z <= max.z; z++) {
            if (daemon) {
                System.out.println("slice " + z + "...");
            } else {
                if (z % 5 == 0) {
                    System.out.println("slice " + z + "...");
                }
            }
            for (int y = (int) min.y; y <= max.y; y++) {
                for (int x = (int) min.x; x <= max.x; x++) {

                    if (image) {
                        lab1 = d1.findLabel(x, y, z);
                    }
                    if (image2) {
                        if (flip) {
                            lab2 = d2.findLabel(-1 * x, y, z);
                        } else {
                            lab2 = d2.findLabel(x, y, z);
                        }
                    }
                    if (daemon) {
                        // array3 is rebuilt for each voxel as five "*" levels and then filled from
                        // the comma-separated reply. At most five tokens are used and missing ones
                        // stay "*", so "A,B" gives "A.B.*.*.*".
                        array3 = new String[]{"*", "*", "*", "*", "*"};
                        netString = tu.run(x, y, z, 2, 0, 50);
                        StringTokenizer st = new StringTokenizer(netString, ",");
                        for (int i = 0; st.hasMoreTokens() && i < 5; i++) {
                            array3[i] = st.nextToken();
                        }
                    }

                    // Labels shorter than five levels are padded with "*", so every built string
                    // has exactly five levels.
                    for (int i = 0; i < 5; i++) {
                        if (image) {
                            if (lab1 != null && lab1.Labels.length > i) {
                                array1[i] = lab1.Labels[i];
                            } else {
                                array1[i] = "*";
                            }
                        }

                        if (image2) {
                            if (lab2 != null && lab2.Labels.length > i) {
                                array2[i] = lab2.Labels[i];
                            } else {
                                array2[i] = "*";
                            }
                        }
                    }
                    if (image) {
                        label1 = array1[0] + sep + array1[1] + sep + array1[2] + sep + array1[3] + sep + array1[4];
                    }
                    if (image2) {
                        label2 = array2[0] + sep + array2[1] + sep + array2[2] + sep + array2[3] + sep + array2[4];
                    }
                    if (daemon) {
                        label3 = array3[0] + sep + array3[1] + sep + array3[2] + sep + array3[3] + sep + array3[4];
                    }

                    // With two images and no daemon this is a plain equality test; with all three
                    // sources, any one matching pair is enough.
                    if ((image && image2 && label1.equals(label2)) || (image && daemon && label1.equals(label3))
                            || (image2 && daemon && label2.equals(label3))) {
                        // labels match, nothing to report
                    } else if (array2[3].equals("*") && array1[3].equals("Gray Matter") && array2[0].indexOf("Cerebellum") > 0) {
                        nCerebellarGray++;
                    } else if (array1[3].equals("*") && array2[3].equals("Gray Matter") && array2[0].indexOf("Cerebellum") > 0) {
                        nCerebellarGray++;
                    } else {
                        // Both image lines use the same "image:" prefix, with name1's label
                        // printed first and name2's second.
                        System.out.println();
                        System.out.println("Found a difference at " + x + "," + y + "," + z + ":");
                        if (image) {
                            System.out.println("image:  " + label1);
                        }
                        if (image2) {
                            System.out.println("image:  " + label2);
                        }
                        if (daemon) {
                            System.out.println("daemon: " + label3);
                        }
                        System.out.println();
                    }
                }
            }
        }
        if (nCerebellarGray > 0) {
            System.out.println("\n" + nCerebellarGray + " labels with \"Gray Matter\" vs without ignored in Cerebellum");
        }
        System.out.println("\ndone");
    }

    /**
     * Prints the five label levels of renvarel.nii, numbered 1 to 5 for display while printLevel
     * receives 0 to 4.
     */
    public void printLevels() {
        Database db = new Database();
        db.load("renvarel.nii");

        for (int i = 0; i < 5; i++) {
            System.out.println("level " + (i + 1));
            db.printLevel(System.out, i);
            System.out.println();
        }
    }

    /**
     * Counts voxels for each value of a label image whose header extension has one label per line,
     * so line i names value i. Short data is used when present, and byte data otherwise. Values
     * below 0 or not below the label count are printed with their array index instead of being
     * counted.
     */
    public void printLabelTally(String name) {
        NiftiImage nii = NiftiImage.readNiftiImage(name);
        String s = nii.getExtensionString();
        // String.split drops trailing empty strings, so a final newline after the last label adds
        // no extra label.
        String[] lines = s.split("\n");
        int nLabels = lines.length;
        int[] tally = new int[nLabels];
        for (int i = 0; i < nLabels; i++) {
            tally[i] = 0;
        }
        byte[] imageB = nii.getByteImage();
        short[] imageS = nii.getShortImage();
        int nVoxels = 0;
        if (imageB != null) {
            nVoxels = imageB.length;
        }
        if (imageS != null) {
            nVoxels = imageS.length;
        }

        for (int i = 0; i < nVoxels; i++) {
            short val = -1;
            if (imageB != null) {
                // Casting a byte to short keeps its sign, so stored bytes above 127 read as
                // negative values and are reported rather than counted.
                val = (short) imageB[i];
            }
            if (imageS != null) {
                val = imageS[i];
            }

            if (val >= 0 && val < nLabels) {
                tally[val]++;
            } else {
                System.out.println("value @ " + i + " is " + val);
            }
        }
        // Prints one tab-separated line per label: the value, the label text and the voxel count.
        for (int i = 0; i < nLabels; i++) {
            System.out.println(i + "\t" + lines[i] + "\t" + tally[i]);
        }
    }

    /**
     * Decodes values the same way as printLabelTally, but prints each voxel's coordinates from
     * getVoxel and its label line instead of counting.
     */
    public void printCoordinateLabels(String name) {
        NiftiImage nii = NiftiImage.readNiftiImage(name);
        String s = nii.getExtensionString();
        String[] lines = s.split("\n");
        int nLabels = lines.length;

        byte[] imageB = nii.getByteImage();
        short[] imageS = nii.getShortImage();
        int nVoxels = 0;
        if (imageB != null) {
            nVoxels = imageB.length;
        }
        if (imageS != null) {
            nVoxels = imageS.length;
        }

        for (int i = 0; i < nVoxels; i++) {
            short val = -1;
            if (imageB != null) {
                val = (short) imageB[i];
            }
            if (imageS != null) {
                val = imageS[i];
            }

            if (val >= 0 && val < nLabels) {
                Foci f = nii.getVoxel(i);
                System.out.println(f.x + "\t" + f.y + "\t" + f.z + "\t" + lines[val]);
            } else {
                System.out.println("value @ " + i + " is " + val);
            }
        }
    }

    /**
     * Counts labels in networkTDImage.nii the same way as createSortedImage, starting from the
     * order in renvarel_sorted.txt, and writes network_sorted.txt.
     */
    public void tallyImage() {
        // With prependTally false, network_sorted.txt holds bare labels; set to true, it prefixes
        // each label with its count and a tab.
        boolean prependTally = false;
        Database db = new Database();
        db.load("networkTDImage.nii");
        Foci min = db.getMin();
        Foci max = db.getMax();

        int length = 0;
        int maxSize = 1280;
        String[] labels = new String[maxSize];
        int[] count = new int[maxSize];
        System.out.print("loading in labels...");
        try {
            String[] lines = StringUtilities.readLines(new File("renvarel_sorted.txt"));
            // When the seed file is longer than the default capacity, both arrays are sized to its
            // line count plus 1280, leaving room for new labels. Unlike createSortedImage, blank
            // lines are kept as labels.
            if (lines.length > labels.length) {
                labels = new String[lines.length + maxSize];
                count = new int[labels.length];
            }
            for (int i = 0; i < lines.length; i++) {
                labels[i] = lines[i];
                // length ends as the number of lines read, so a read failure leaves it at 0 and
                // counting starts from an empty list.
                length = i + 1;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        System.out.println("found " + length + "\n");

        TDLabel lab = null;
        String sep = ".";
        String[] array = new String[5];
        String label;
        boolean found;

        System.out.print("slice ");
        for (int z = (int) min.z; z <= max.z; z++) {
            // Progress also prints the first slice, which need not be a multiple of 5.
            if ((z % 5 == 0) || (z == (int) min.z)) {
                System.out.print(z + "...");
            }
            for (int y = (int) min.y; y <= max.y; y++) {
                for (int x = (int) min.x; x <= max.x; x++) {
                    lab = db.findLabel(x, y, z);
                    for (int i = 0; i < 5; i++) {
                        if (lab == null) {
                            array[i] = "*";
                        } else {
                            array[i] = lab.Labels[i];
                        }
                    }
                    label = "";
                    for (int i = 0; i < 5; i++) {
                        label += array[i];
                        if (i != 4) {
                            label += sep;
                        }
                    }
                    found = false;
                    for (int i = 0; i < length; i++) {
                        if (labels[i].equals(label)) {
                            count[i]++;
                            found = true;
                            break;
                        }
                    }
                    if (found == false) {
                        // Full arrays double in size, so any number of new labels fits.
                        // labels.length is never 0 here, so doubling always adds room.
                        if (length == labels.length) {
                            labels = Arrays.copyOf(labels, length * 2);
                            count = Arrays.copyOf(count, length * 2);
                        }
                        labels[length] = label;
                        count[length]++;
                        length++;
                    }
                }
            }
        }
        System.out.println("\n");

        // sort the labels by frequency
        System.out.println("sorting labels");
        // tally and sorted are sized to the final length. This is the same selection sort as in
        // createSortedImage, but it stops at the first pass whose best count is 0 or less. Seed
        // labels with no voxels are left out, and the slots after the stop stay null in sorted and
        // 0 in tally.
        int[] tally = new int[length];
        String[] sorted = new String[length];
        for (int i = 0; i < length; i++) {
            int biggest = -1;
            int index = -1;
            for (int j = 0; j < length; j++) {
                if (count[j] > biggest) {
                    index = j;
                    biggest = count[j];
                }
            }
            if (biggest <= 0) {
                System.out.println("stopping at i=" + i);
                break;
            }
            tally[i] = biggest;
            if (prependTally) {
                sorted[i] = biggest + "\t" + labels[index];
            } else {
                sorted[i] = labels[index];
            }
            // Setting the count to -1 removes the label from later passes, because each pass
            // starts from biggest = -1 and needs a strictly larger count.
            count[index] = -1;
        }
        StringUtilities.writeLines(new File("network_sorted.txt"), sorted);
        for (int i = 0; i < length; i++) {
            System.out.println(tally[i] + "\t" + sorted[i]);
        }
    }
}
