/*
 * Reads each named file as a DICOM object and, for files that pass a set of checks, prints the
 * ASCCONV block of the header read with get_ge(0x0029, 0x1020) to standard output. A file is
 * skipped with a console note when it cannot be read, when the value from getS(84) is not SIEMENS,
 * when no value from getS(58, j) starts with MOSAIC, or when the header bytes cannot be read;
 * names beginning with r are skipped without any note. setArgs must supply the path and names
 * before dump does anything.
 */
package org.vallavik.dicom;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.FileInputStream;
import java.io.PrintStream;

public class DumpMosaic {
    private String         path;
    private String[] filenames;
    private PrintStream      out;

    /**
     * Leaves filenames null, so dump returns at once until setArgs is called.
     */
    public DumpMosaic() {
    }

    public DumpMosaic(String image_path, String[] images) {
        setArgs(image_path, images);
    }

    public void setArgs(String image_path, String[] images) {
    //    ---------------------------------------
    //    Check path names and slashes
    //    ---------------------------------------
        String path = image_path;
        // A trailing slash is added so path plus file name forms a child path, e.g. data and a.dcm
        // give data/a.dcm.
        if (!path.endsWith("/"))
            path = path + "/";

        this.path      = path;
        this.filenames = images;
        this.out       = System.out;
    }

    public void dump() {
    //    ---------------------------------------
    //    Make sure that file names exist
    //    ---------------------------------------
        if (filenames == null)
            return;

        int slices = filenames.length;
        if (slices == 0)
            return;

        for (int file=0; file < slices; file++) {
            String  mosaic = null;
            DicomObject obj = new DicomObject();
            String  image = path + filenames[file];

            boolean elscint;
            boolean siemens;

        //    ---------------------------------------
        //    Recreate input stream, and attempt to
        //    read from every file in the array
        //    ---------------------------------------
            try {
                FileInputStream fileInput = new FileInputStream(image);
                obj.read(fileInput, false);

                elscint = false;
                siemens = false;

            } catch (Exception io) {
                io.printStackTrace();
                System.out.println(image + " was not recognized as a DICOM file.");
                continue;

            } catch (OutOfMemoryError mem) {
                System.out.println(image + " was not recognized as a DICOM file.");
                continue;
            }

            try {
                String manufacturer = obj.getS(84);
                elscint = "Elscint".equals(manufacturer);
                siemens = "SIEMENS".equals(manufacturer);

            } catch (DicomException e) {
                System.out.println(image + " was not from a SIEMENS machine");
                continue;
            }

            boolean mosaicImage = false;
            if (siemens && !elscint) {
                String image_type = "";
                int j = 0;
                // image_type starts as an empty string so the loop body runs before any read; each
                // pass tests the previous value and then reads index j, stopping when getS throws
                // or returns null.
                while (image_type != null) {
                    if (image_type.startsWith("MOSAIC"))
                        mosaicImage = true;

                    try {
                        image_type = obj.getS(58,j);
                    } catch (DicomException e) {
                        image_type = null;
                    }

                    j++;
                }
            }

            if (!mosaicImage) {
                System.out.println(image + " was not a MOSAIC image");
                continue;
            }

            try {
                // new String turns the raw bytes into text with the platform default charset, and
                // any failure leaves mosaic null.
                mosaic = new String( (byte[]) (byte[]) obj.get_ge(0x0029,0x1020));
            } catch (Exception e) {
                mosaic = null;
            }

            if (mosaic == null) {
                System.out.println(image + ": unable to read MOSAIC header");
                continue;
            }

            try {
            //    ---------------------------------------
            //    Cut out the ASCCONV section of the
            //    MOSAIC header; files starting with
            //    "r" are skipped
            //    ---------------------------------------
                if (mosaic != null) {
                    // This continue moves to the next file without printing anything.
                    if (filenames[file].startsWith("r")) {
                        continue;
                    }
                    String mosaic1 = "### ASCCONV BEGIN ###";
                    String mosaic2 = "### ASCCONV END ###";
                    int start = mosaic.indexOf(mosaic1);
                    // end points just past the 19-character end marker, so both markers are kept;
                    // an end marker at index 500 gives end 519. If the begin marker is absent,
                    // start is -1, substring throws, and the catch leaves the whole header to be
                    // printed.
                    int end = mosaic.indexOf(mosaic2) + mosaic2.length();
                    mosaic = mosaic.substring(start,end);
                }
            } catch (Exception io) {
                io.printStackTrace();
            }

        //    ---------------------------------------
        //    Print header info for each report
        //    ---------------------------------------
            out.println("MOSAIC file: " + filenames[file] + "\n");
            out.println(mosaic);

            if (slices > 1)
                out.println("\n\n");

        //    ---------------------------------------
        //    Remove DICOM_Object and maybe initiate
        //    garbage collection
        //    ---------------------------------------
            obj = null;
            // The skip paths above continue before reaching this request for garbage collection.
            System.gc();
        }
    }
}
