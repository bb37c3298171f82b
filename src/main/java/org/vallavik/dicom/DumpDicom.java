package org.vallavik.dicom;

import com.garberex.dicom.DicomObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

//---------------------------------------
//Prints the DICOM attributes of each
//file, given a path and an array of
//file names.
//---------------------------------------
public class DumpDicom {
    private String       path;
    private String[] filenames;
    private PrintStream      out;

    public DumpDicom(String image_path, String[] images) {
        setArgs(image_path, images);
    }

    public void setArgs(String image_path, String[] images) {
    //    ---------------------------------------
    //    Check path names and slashes
    //    ---------------------------------------
        String path = image_path;
        // A trailing slash is forced because file names are joined directly onto path.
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

    //    ---------------------------------------
    //    Recreate input stream, and attempt to
    //    read from every file in the array
    //    ---------------------------------------
        for (int file=0; file < slices; file++) {
            DicomObject obj = new DicomObject();
            String image = path + filenames[file];
            try {
                // The input stream is never closed, so each dumped file keeps a descriptor open
                // until garbage collection runs.
                FileInputStream fileInput = new FileInputStream(image);
                obj.read(fileInput, false);
            } catch (Exception io) {
                io.printStackTrace();
                System.out.println(image + " was not recognized as a DICOM file.");
                continue;
            } catch (OutOfMemoryError mem) {
                System.out.println(image + " was not recognized as a DICOM file.");
                continue;
            }

    //    ---------------------------------------
    //    Print header info for each report
    //    ---------------------------------------
            out.println("DICOM file: " + filenames[file] + "\n");
            try {
                obj.dumpVRs(out);
            } catch (IOException io) {
                io.printStackTrace();
            }

            // Blank lines are printed to separate reports only when more than one file is dumped.
            if (slices > 1)
                out.println("\n\n");

    //    ---------------------------------------
    //    Remove DICOM_Object and maybe initiate
    //    garbage collection
    //    ---------------------------------------
            obj = null;
            System.gc();
        }
    }
}
