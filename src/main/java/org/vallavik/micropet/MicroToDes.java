/*
 * Converts a microPET text header into a ".des" file that describes each frame as a volume of
 * slices, with byte offsets into the raw image file. main derives the image and output names from
 * each header path. createDes then reads the header once, fills instance fields through readHeader
 * (shared geometry) and readVolume (per-frame scale, minimum and maximum), and has writeVolume
 * print them. Those fields are state shared between the calls, so initData must run before
 * readHeader, and readVolume resets its own fields for every frame.
 */
package org.vallavik.micropet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.vallavik.util.StringUtilities;

public class MicroToDes {

    public static void main(String[] args) {

        // With no arguments, a single built-in header name in the working directory is converted.
        if (args.length == 0) {
            args = new String[] { "microPET_29july05_v1.img.hdr" };

        }

        for (int i = 0; i < args.length; i++) {

            String header = args[i];
            File hdr = new File(header);
            String name = hdr.getName();

            // Drops the last four characters, the header suffix, so "scan.img.hdr" gives the image
            // name "scan.img"; a name shorter than four characters throws
            // StringIndexOutOfBoundsException.
            String image = name.substring(0, name.length() - 4);

            // getParent is null for a bare file name, and the output then goes to the working
            // directory; otherwise the separator is appended so the parts can be joined.
            String path = hdr.getParent();
            if (path == null) {
                path = "";
            } else {
                path += File.separator;
            }

            // Drops four more characters from the image name, so "data/scan.img.hdr" yields
            // "data/scan.des" beside the header.
            String des = path + image.substring(0, image.length() - 4) + ".des";

            // A new instance per header keeps one file's parsed fields from leaking into the next.
            MicroToDes mtd = new MicroToDes();
            mtd.createDes(header, image, des);
        }
    }

    /**
     * Writes the file named des from the header file header, with image recorded in every DATA
     * entry. Parse failures are only printed, so a file is still written with whatever values were
     * found.
     */
    public void createDes(String header, String image, String des) {
        File f = new File(header);
        String[] data = StringUtilities.readLines(f);

        // eol is set here, so this call must come before the first print below.
        initData();

        // The last "total_frames " line wins, and without one the header is treated as a single
        // frame; a non-numeric value throws NumberFormatException out of the method.
        int nVolumes = 1;
        for (int i = 0; i < data.length; i++) {
            final String tag = "total_frames ";
            if (data[i].startsWith(tag)) {
                nVolumes = Integer.parseInt(data[i].substring(tag.length()));
            }
        }

        PrintWriter stream = null;
        try {
            // If the output cannot be opened, the method returns before any parsing and writes no
            // volumes.
            stream = new PrintWriter(new FileOutputStream(des));
            stream.print("NEMA01" + eol);
            stream.print("TOTAL_VOLUMES=" + nVolumes + eol);
        } catch (Exception e) {
            System.out.println("Error creating file: " + des);
            e.printStackTrace();
            return;
        }

        // A repeated tag makes readHeader return false with only the fields read up to that point
        // set, but writing carries on.
        boolean okay = readHeader(data);
        if (!okay) {
            System.out.println("something broke at readHeader()");
        }

        // Frames are numbered from 0 in the header but volumes from 1 in the output, hence i and i
        // + 1.
        for (int i = 0; i < nVolumes; i++) {
            okay = readVolume(data, i);
            if (!okay) {
                System.out.println("something broke at readVolume(" + i + ")");
            }
            writeVolume(stream, i + 1, image);
        }

        try {
            stream.flush();
            stream.close();
        } catch (Exception e) {

            System.out.println("Error writing des file " + des);
            e.printStackTrace();
        }
    }

    /**
     * Header values; -1 (0 for the offsets, "" for date) marks a value not yet read, which
     * readHeader uses to detect a repeated tag.
     */
    private int x;
    private int y;
    private int z;
    private int type;
    private int ori;
    private float pixel;
    private float sliceDist;
    private float scale;
    private float xoff;
    private float yoff;
    private float zoff;
    private float min;
    private float max;

    /**
     * Factor from the header's centimetres to the millimetres written out.
     */
    private float convert;

    private String eol;
    private String date;
    private String units;

    /**
     * Resets every parsed field to its not-yet-read value, which readHeader depends on.
     */
    private void initData() {
        x = -1;
        y = -1;
        z = -1;
        type = -1;
        ori = -1;
        pixel = -1;
        sliceDist = -1;
        xoff = 0;
        yoff = 0;
        zoff = 0;

        date = "";

        scale = 0;
        min = Float.NaN;
        max = Float.NaN;

        eol = "\n";

        convert = 10f;// file is in cm
        units = "mm"; // des file in mm
    }

    /**
     * Parses the shared geometry from lines before "end_of_header", skipping "#" lines. Each tag
     * is taken once: a second occurrence returns false and keeps the first value. Lengths are
     * multiplied by convert, so "pixel_size 0.05" becomes about 0.5 mm.
     */
    private boolean readHeader(String[] hdrData) {

        for (int i = 0; i < hdrData.length; i++) {
            final String line = hdrData[i];
            if (line.startsWith("#")) {
                continue;
            } else if (line.startsWith("end_of_header")) {
                return true;
            }

            String tag = "data_type ";
            if (line.startsWith(tag)) {
                if (type != -1) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                type = Integer.parseInt(data);
            }

            tag = "x_dimension ";
            if (line.startsWith(tag)) {
                if (x != -1) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                x = Integer.parseInt(data);
            }

            tag = "y_dimension ";
            if (line.startsWith(tag)) {
                if (y != -1) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                y = Integer.parseInt(data);
            }

            tag = "z_dimension ";
            if (line.startsWith(tag)) {
                if (z != -1) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                z = Integer.parseInt(data);
            }

            tag = "axial_plane_size ";
            if (line.startsWith(tag)) {
                if (sliceDist != -1) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                float cm = Float.parseFloat(data);
                sliceDist = cm * convert;
            }

            tag = "pixel_size ";
            if (line.startsWith(tag)) {
                if (pixel != -1) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                float cm = Float.parseFloat(data);
                pixel = cm * convert;
            }

            tag = "subject_orientation ";
            if (line.startsWith(tag)) {
                if (ori != -1) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                ori = Integer.parseInt(data);
            }

            // An offset of 0 counts as not yet read, so after a zero offset a repeated tag is
            // still accepted.
            tag = "x_offset ";
            if (line.startsWith(tag)) {
                if (xoff != 0) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                float cm = Float.parseFloat(data);
                xoff = cm * convert;
            }

            tag = "y_offset ";
            if (line.startsWith(tag)) {
                if (yoff != 0) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                float cm = Float.parseFloat(data);
                yoff = cm * convert;
            }

            tag = "z_offset ";
            if (line.startsWith(tag)) {
                if (zoff != 0) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                float cm = Float.parseFloat(data);
                zoff = cm * convert;
            }

            tag = "scan_time ";
            if (line.startsWith(tag)) {
                if (!date.equals("")) {
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                // The scan time is wrapped in double quotes because it is printed as is after
                // "SCANDATE=".
                date = "\"" + data + "\"";
            }

        }

        return true;
    }

    /**
     * Reads one frame's scale factor, minimum and maximum. The scan starts at the first line
     * beginning with "frame " plus the frame number and stops at "end_of_header"; if no such line
     * exists, it returns false.
     */
    private boolean readVolume(String[] hdrData, int frame) {

        // Reset so that values from the previous frame are never reused.
        scale = 0;
        min = Float.NaN;
        max = Float.NaN;

        int start = -1;
        for (int i = 0; i < hdrData.length; i++) {
            if (hdrData[i].startsWith("frame " + frame)) {
                start = i;
                break;
            }
        }

        if (start == -1) {
            System.err.println("unable to find frame #" + frame);
            return false;
        }

        for (int i = start; i < hdrData.length; i++) {
            final String line = hdrData[i];
            if (line.startsWith("#")) {
                continue;
            } else if (line.startsWith("end_of_header")) {
                return true;
            }

            String tag = "maximum ";
            // Only the first maximum after the frame line is taken; later ones are skipped because
            // max is no longer NaN.
            if (line.startsWith(tag) && Float.isNaN(max)) {
                if (!Float.isNaN(max)) {
                    System.err.println("duplicate max values");
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                max = Float.parseFloat(data);
            }

            tag = "minimum ";
            if (line.startsWith(tag) && Float.isNaN(min)) {
                if (!Float.isNaN(min)) {
                    System.err.println("duplicate min values");
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                min = Float.parseFloat(data);
            }

            // Unlike min and max, a second scale_factor before "end_of_header" returns false,
            // though scale keeps the first value.
            tag = "scale_factor ";
            if (line.startsWith(tag)) {
                if (scale != 0) {
                    System.err
                            .println("duplicate scale values " + scale + " " + line);
                    return false;
                }
                String data = line.substring(tag.length(), line.length());
                scale = Float.parseFloat(data);
            }
        }

        return true;
    }

    /**
     * Prints one $VOLUME block and one $SLICE entry per slice. A nonpositive pixel size becomes 1,
     * and a negative slice distance is made positive, so an unset -1 prints as 1.0. These changes
     * stay in the fields for later volumes.
     */
    private void writeVolume(PrintWriter stream, int volume, String imageName) {
        String orientation;

        if (pixel <= 0) {
            System.out.println("pixel size was negative");
            pixel = 1;
        }

        if (sliceDist < 0) {
            sliceDist *= -1;
        }

        // subject_orientation codes 1 to 4 map to fixed axis strings; any other value, including
        // an unset -1, gives "XZY???".
        if (ori == 1) {
            orientation = "XZY--+";
        } else if (ori == 2) {
            orientation = "XZY+--";
        } else if (ori == 3) {
            orientation = "XZY+++";
        } else if (ori == 4) {
            orientation = "XZY-+-";
        } else {
            orientation = "XZY???";
        }

        // A missing scale_factor (still 0) is reported and replaced with 1; any other value is kept.
        if (scale == 0) {
            System.out.println("Scale factor was " + scale);
            scale = 1;
        }

        stream.print("$VOLUME=" + volume + eol);
        stream.print("TOTAL_SCANS=" + z + eol);
        stream.print("PATIENT_NAME=\"\"" + eol);
        stream.print("PATIENT_NUMBER=\"\"" + eol);
        stream.print("SCANDATE=" + date + eol);
        stream.print("CREATED=" + "MicroTODES" + eol);
        stream.print("ROWS=" + y + eol);
        stream.print("COLUMNS=" + x + eol);
        stream.print("ROWVEC=" + pixel + ",0,0" + eol);
        stream.print("COLVEC=0," + pixel + ",0" + eol);
        stream.print("SLICEVEC=0,0," + sliceDist + eol);
        stream.print("ORIENTATION=" + orientation + eol);
        stream.print("XOFFSET=" + xoff + eol);
        stream.print("YOFFSET=" + yoff + eol);
        stream.print("ZOFFSET=" + zoff + eol);
        stream.print("SPATIAL_UNITS=" + units + eol);
        stream.print("IMAGE_MAX=" + max + eol);
        stream.print("IMAGE_MIN=" + min + eol);

        // data_type 1 is 8-bit unsigned, 2 and 6 are 16-bit signed, 3 and 7 are 32-bit signed, and
        // 4 and 5 are 32-bit IEEE float. Any other type prints no bit or representation lines and
        // leaves nBytes 0, so every DATA offset is 0.
        int nBytes = 0;
        if (type == 1) {
            nBytes = 1;
            stream.print("BITS_ALLOCATED=8" + eol);
            stream.print("BITS_STORED=8" + eol);

        } else if (type == 2 || type == 6) {
            nBytes = 2;
            stream.print("BITS_ALLOCATED=16" + eol);
            stream.print("BITS_STORED=16" + eol);
        } else if (type == 3 || type == 4 || type == 5 || type == 7) {
            nBytes = 4;
            stream.print("BITS_ALLOCATED=32" + eol);
            stream.print("BITS_STORED=32" + eol);
        }

        if (type == 1) {
            stream.print("HIGH_BIT=7" + eol);
        } else if (type == 3 || type == 4 || type == 5 || type == 7) {
            stream.print("HIGH_BIT=31" + eol);
        } else if (type == 2 || type == 6) {
            stream.print("HIGH_BIT=15" + eol);
        }

        if (type == 1) {
            stream.print("PIXEL_REPRESENTATION=UNSIGNED" + eol);
        } else if (type == 2 || type == 3 || type == 6 || type == 7) {
            stream.print("PIXEL_REPRESENTATION=SIGNED" + eol);
        } else if (type == 4 || type == 5) {
            stream.print("PIXEL_REPRESENTATION=IEEE_FLOAT" + eol);
        }
        // Bytes in one slice; for example, 128 x 128 of data_type 4 gives 65536.
        long size = x * y * nBytes;

        for (int i = 0; i < z; i++) {
            stream.print("$SLICE=" + (i + 1) + eol);
            // Slice positions step from 0 by the slice distance, e.g. 0.0, 0.8, 1.6 for 0.8 mm
            // slices.
            stream.print("IMAGE_POSITION=" + "0.0,0.0," + (i * sliceDist) + eol);

            // With 63 slices of 65536 bytes, volume 2 slice 1 gets offset (1 * 63 + 0) * 65536 =
            // 4128768.
            stream.print("DATA_SCALE=" + scale + eol);
            // The byte offset is relative to the start of the image file and continues past the
            // slices of earlier volumes, since frames are stored one after another.
            stream.print("DATA=\"" + imageName + "\"," + (((volume - 1) * (long) z + i) * size) + eol);
        }
    }

}
