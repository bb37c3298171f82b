package org.renvarel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;

/**
 * The label atlas: a NIfTI label image whose header extension lists the label names one per
 * line, so that voxel value N is named by line N. A name has five levels joined by "." ("," in a
 * probabilistic database), "*" standing for an empty level.
 */
public class Database {
    public boolean loaded = false;
    public String Error = null;
    public boolean ProbabilisticDatabase = false;
    /** Number of labels a short image can index. */
    public int short_size = 32768;

    private NiftiImage nii = null;
    private String[] labels = null;
    private String name = "renvarel.nii";

    public Database() {}

    /** Loads the named file, or else the atlas shipped beside this class under that name. */
    public void load(String name) {
        this.name = name;
        // Tries the file first, then a resource of that name, then the same name plus ".gz".
        NiftiImage image = NiftiImage.readNiftiImage(name);
        if (image == null) {
            InputStream in = Database.class.getResourceAsStream(name);
            if (in == null) in = Database.class.getResourceAsStream(name + ".gz");
            if (in != null) image = NiftiImage.readNiftiImage(new BufferedInputStream(in));
        }
        if (image == null) {
            loaded = false;
            Error = "unable to read " + name;
            return;
        }
        load(image);
    }

    public void load(NiftiImage image) {
        // Cleared first, so every failed load leaves the database unloaded.
        loaded = false;
        if (image == null || image.getExtensionString() == null) {
            Error = "no label list in the image extension";
            return;
        }
        if (image.getByteImage() == null && image.getShortImage() == null) {
            Error = "label image is not byte or short data";
            return;
        }
        if (image.getName() != null) name = image.getName();
        nii = image;
        // Line N names voxel value N. split drops trailing empty strings, so a final newline adds
        // no label.
        labels = image.getExtensionString().split("\n");
        Error = null;
        loaded = true;
    }

    /** All label names, in voxel-value order. */
    public String[] getLabels() {return labels;}

    private String getSeparator() {return ProbabilisticDatabase ? "," : ".";}

    /** The label at the mm coordinates, or null outside the atlas or for an unknown value. */
    public TDLabel findLabel(int x, int y, int z) {
        if (!loaded) return null;
        int index = nii.getIndex(x, y, z);
        if (index < 0) return null;
        // Fractional voxel values are truncated.
        int value = (int) nii.getVoxelFloatValue(index);
        if (value < 0 || value >= labels.length) return null;
        // Pattern.quote is needed because "." is a regex metacharacter. The -1 keeps trailing
        // empty levels, so "a.b.." yields four parts.
        return new TDLabel(labels[value].split(java.util.regex.Pattern.quote(getSeparator()), -1));
    }

    public TDLabel findLabel(Foci f) {
        // mm coordinates are rounded to the nearest integer.
        return findLabel(Math.round(f.x), Math.round(f.y), Math.round(f.z));
    }

    /** The nearest "Gray Matter" label within 5 mm. */
    public TDLabel nearestGray(int x, int y, int z) {
        return nearestGray(x, y, z, 5);
    }

    /**
     * The label of the nearest voxel whose tissue level (the fourth) is "Gray Matter", searched in
     * a cube of +-range mm; null when there is none. Of equally near voxels the first found (lowest
     * z, then y, then x) wins.
     */
    public TDLabel nearestGray(int x, int y, int z, int range) {
        TDLabel best = null;
        int bestDistance = Integer.MAX_VALUE;
        // Searches a cube, not a sphere: (2 * 5 + 1)^3 = 1331 lookups, with corners up to 5 *
        // sqrt(3), about 8.7 mm, away.
        for (int dz = -range; dz <= range; dz++)
            for (int dy = -range; dy <= range; dy++)
                for (int dx = -range; dx <= range; dx++) {
                    int d = dx * dx + dy * dy + dz * dz;
                    // Only strictly nearer voxels are looked up, so ties keep the first one found.
                    if (d >= bestDistance) continue;
                    TDLabel label = findLabel(x + dx, y + dy, z + dz);
                    // A name with fewer than four levels can never match.
                    if (label != null && label.Labels.length > 3 && "Gray Matter".equals(label.Labels[3])) {
                        best = label;
                        bestDistance = d;
                    }
                }
        return best;
    }

    /** Smallest mm coordinates of the atlas grid. */
    public Foci getMin() {
        float[] m = nii.getMinXYZ();
        return new Foci(m[0], m[1], m[2]);
    }

    /** Largest mm coordinates of the atlas grid. */
    public Foci getMax() {
        float[] m = nii.getMaxXYZ();
        return new Foci(m[0], m[1], m[2]);
    }

    /** Number of voxels along x, y and z. */
    public Foci getSize() {
        short[] dim = nii.getDimensions();
        // Index 0 of the NIfTI dim array holds the number of dimensions, so x, y and z are at 1 to
        // 3.
        return new Foci(dim[1], dim[2], dim[3]);
    }

    /** Prints the distinct names at one level (0 to 4), in label order. */
    public void printLevel(PrintStream out, int level) {
        for (String s : getLevelNames(level)) out.println(s);
    }

    private ArrayList<String> getLevelNames(int level) {
        ArrayList<String> names = new ArrayList<String>();
        // "*" always comes first, so empty levels map to 0.
        names.add("*");
        for (String label : labels) {
            String s = level(label, level);
            if (!names.contains(s)) names.add(s);
        }
        return names;
    }

    private String level(String label, int level) {
        String[] split = label.split(java.util.regex.Pattern.quote(getSeparator()), -1);
        // A missing or empty level becomes "*".
        return level < split.length && split[level].length() > 0 ? split[level] : "*";
    }

    private int getValue(int i) {return (int) nii.getVoxelFloatValue(i);}

    /**
     * Writes one byte mask image per label that has voxels, named after the label
     * (e.g. Left_Cerebrum.Frontal_Lobe.Precentral_Gyrus.Gray_Matter.Brodmann_area_4.nii).
     * @param compressed writes .nii.gz instead of .nii
     */
    public void createLabelImages(boolean compressed) {
        int n = nii.getVoxelCount();
        // Starts at 1, so value 0 gets no mask.
        for (int v = 1; v < labels.length; v++) {
            NiftiImage mask = new NiftiImage(nii);
            // NIfTI data type 2 is unsigned char.
            mask.setDataType((short) 2);
            byte[] image = mask.getByteImage();
            int count = 0;
            for (int i = 0; i < n; i++) {
                image[i] = (byte) (getValue(i) == v ? 1 : 0);
                // The mask bytes are 0 or 1, so this counts the voxels carrying value v.
                count += image[i];
            }
            if (count == 0) continue;
            mask.setExtension(null);
            mask.setMinMax(0, 1);
            mask.setIntent((short) 0, "");
            mask.setDescription(labels[v]);
            // Every character other than a letter, digit, ".", "," or "-" becomes "_", e.g.
            // spaces.
            String file = labels[v].replaceAll("[^A-Za-z0-9.,-]", "_") + (compressed ? ".nii.gz" : ".nii");
            mask.save(file);
            System.out.println(file + "\t" + count + " voxels");
        }
    }

    /**
     * Writes one label image per level (&lt;name&gt;_level1.nii ... _level5.nii) whose extension
     * lists the distinct names of that level, "*" first.
     * @param compressed writes .nii.gz instead of .nii
     */
    public void createLevelImages(boolean compressed) {
        String prefix = NiftiImage.removeExtension(new File(name).getName());
        int n = nii.getVoxelCount();
        for (int level = 0; level < 5; level++) {
            ArrayList<String> names = getLevelNames(level);
            short[] map = new short[labels.length];
            // Never -1, since getLevelNames added the level name of every label.
            for (int v = 0; v < labels.length; v++) map[v] = (short) names.indexOf(level(labels[v], level));
            short[] image = new short[n];
            for (int i = 0; i < n; i++) {
                int v = getValue(i);
                // Voxel values outside the label list map to 0, the "*" name.
                image[i] = v >= 0 && v < map.length ? map[v] : 0;
            }
            NiftiImage out = new NiftiImage(nii);
            out.setImage(image);
            out.setMinMax(0, names.size() - 1);
            // The trailing newline matches what load and combineLevelImages expect when splitting.
            out.setExtension(String.join("\n", names) + "\n");
            out.setDescription("level " + (level + 1) + " of " + prefix);
            String file = prefix + "_level" + (level + 1) + (compressed ? ".nii.gz" : ".nii");
            out.save(file);
            System.out.println(file + "\t" + names.size() + " names");
        }
    }

    /**
     * Joins level images (each a label image with its names in the extension) into one label
     * image whose names are the level names joined by ".". Label 0 is the all-empty name.
     */
    public static NiftiImage combineLevelImages(NiftiImage[] images) {
        int nLevels = images.length;
        String[][] names = new String[nLevels][];
        // Every image must have at least the voxel count of images[0].
        for (int l = 0; l < nLevels; l++) names[l] = images[l].getExtensionString().split("\n");
        int n = images[0].getVoxelCount();
        Map<String, Integer> combined = new LinkedHashMap<String, Integer>();
        String[] blank = new String[nLevels];
        java.util.Arrays.fill(blank, "*");
        // The all-"*" name is registered first so that it gets index 0.
        combined.put(String.join(".", blank), 0);
        short[] image = new short[n];
        String[] parts = new String[nLevels];
        for (int i = 0; i < n; i++) {
            for (int l = 0; l < nLevels; l++) {
                int v = (int) images[l].getVoxelFloatValue(i);
                // Values outside a level's name list read as "*".
                parts[l] = v >= 0 && v < names[l].length ? names[l][v] : "*";
            }
            // Levels are always joined by ".", whatever ProbabilisticDatabase says.
            String label = String.join(".", parts);
            Integer index = combined.get(label);
            if (index == null) {
                // New names take the next index in voxel order. LinkedHashMap keeps insertion
                // order, so line N of the extension names value N.
                index = combined.size();
                combined.put(label, index);
            }
            image[i] = (short) (int) index;
        }
        NiftiImage out = new NiftiImage(images[0]);
        out.setImage(image);
        out.setMinMax(0, combined.size() - 1);
        out.setExtension(String.join("\n", combined.keySet()) + "\n");
        out.setDescription("combined from " + nLevels + " levels");
        // 1002 is the NIfTI intent code for a label image.
        out.setIntent((short) 1002, "Renvarel");
        return out;
    }
}
