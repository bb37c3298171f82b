/*
 * Builds the DICOM slice files DicomObjectTest reads. make writes deterministic pixel bytes and a
 * dcmtk text dump, runs dump2dcm and then an optional conversion, all through run, which fails on
 * any nonzero exit. read loads a file into a DicomObject, and pixels gives tests the expected
 * pixel bytes.
 */
package com.garberex.dicom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Test input: 64x64 16-bit MR slices written by dcmtk's dump2dcm (explicit VR little endian),
 * converted with dcmconv, dcmcrle or dcmcjpeg where asked.
 */
public class MrSlices {

    /**
     * This is the row and column count; pixels and the (0028,0010) and (0028,0011) values in the
     * dump derive from it.
     */
    public static final int SIZE = 64;

    /** The pixel data of slice instance, little endian. */
    public static byte[] pixels(int instance) {
        byte[] b = new byte[SIZE * SIZE * 2];
        for (int i = 0; i < SIZE * SIZE; i++) {
            // Column i%SIZE and row i/SIZE are shifted by instance*100 and kept below 4096, the
            // 12-bit range declared in (0028,0101). For example, instance 2, row 1, column 3 gives
            // (21+13+200)%4096 = 234.
            int v = ((i % SIZE) * 7 + (i / SIZE) * 13 + instance * 100) % 4096;
            // The low byte comes first, so the pixel data is little endian.
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    /**
     * Writes dir/name, an MR slice of session (Referring Physician's Name) and series number,
     * then runs convert (e.g. "dcmconv +ti", "dcmcrle") on it when given.
     */
    public static File make(File dir, String name, String session, int series, int instance, String convert)
            throws IOException, InterruptedException {
        File raw = new File(dir, name + ".raw");
        FileOutputStream out = new FileOutputStream(raw);
        out.write(pixels(instance));
        out.close();
        File dump = new File(dir, name + ".dump");
        PrintWriter w = new PrintWriter(dump, "UTF-8");
        // The same UID fills (0002,0003) and (0008,0018) and differs per series and instance, for
        // example 1.2.3.4.3.1.
        String uid = "1.2.3.4." + series + "." + instance;
        w.println("(0002,0001) OB 00\\01");
        w.println("(0002,0002) UI =MRImageStorage");
        w.println("(0002,0003) UI [" + uid + "]");
        w.println("(0002,0010) UI =LittleEndianExplicit");
        w.println("(0008,0008) CS [ORIGINAL\\PRIMARY\\M\\ND]");
        w.println("(0008,0016) UI =MRImageStorage");
        w.println("(0008,0018) UI [" + uid + "]");
        w.println("(0008,0020) DA [20261201]");
        w.println("(0008,0060) CS [MR]");
        w.println("(0008,0070) LO [GE MEDICAL SYSTEMS]");
        w.println("(0008,0090) PN [" + session + "]");
        w.println("(0008,103e) LO [T1 axial]");
        w.println("(0010,0010) PN [Doe^Jane]");
        w.println("(0010,0020) LO [PAT42]");
        w.println("(0018,0024) SH [fse]");
        w.println("(0018,0050) DS [5.0]");
        w.println("(0018,0080) DS [500]");
        w.println("(0018,0081) DS [20]");
        w.println("(0018,0086) IS [1]");
        w.println("(0018,0095) DS [15.625]");
        w.println("(0020,0011) IS [" + series + "]");
        w.println("(0020,0012) IS [1]");
        w.println("(0020,0013) IS [" + instance + "]");
        w.println("(0020,0037) DS [1\\0\\0\\0\\1\\0]");
        w.println("(0020,1041) DS [" + (instance * 5) + ".0]");
        w.println("(0028,0002) US 1");
        w.println("(0028,0004) CS [MONOCHROME2]");
        w.println("(0028,0010) US " + SIZE);
        w.println("(0028,0011) US " + SIZE);
        w.println("(0028,0030) DS [3.75\\3.75]");
        w.println("(0028,0100) US 16");
        w.println("(0028,0101) US 12");
        w.println("(0028,0102) US 11");
        w.println("(0028,0103) US 0");
        // The = form makes dump2dcm load the value from the raw file written above, which is
        // deleted only after dump2dcm has run.
        w.println("(7fe0,0010) OW =" + raw.getPath());
        w.close();
        File dcm = new File(dir, name);
        run("dump2dcm", "--write-file", dump.getPath(), dcm.getPath());
        raw.delete();
        dump.delete();
        if (convert != null) {
            File tmp = new File(dir, name + ".tmp");
            // The converter is split on spaces and gets the input and output paths last, as in
            // dcmconv +ti e.dcm e.dcm.tmp; its output then takes over the original name.
            String[] c = convert.split(" ");
            String[] cmd = new String[c.length + 2];
            System.arraycopy(c, 0, cmd, 0, c.length);
            cmd[c.length] = dcm.getPath();
            cmd[c.length + 1] = tmp.getPath();
            run(cmd);
            dcm.delete();
            tmp.renameTo(dcm);
        }
        return dcm;
    }

    /** Runs a command, fails unless it exits 0; returns its output. */
    /** The DICOM object of a file. */
    public static DicomObject read(File f) throws Exception {
        DicomObject o = new DicomObject();
        FileInputStream in = new FileInputStream(f);
        o.read(in);
        in.close();
        return o;
    }

    public static String run(String... cmd) throws IOException, InterruptedException {
        // Standard error is merged into standard output, so the failure message carries all of the
        // tool's text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The output is drained before waitFor, so a tool that prints more than the pipe holds
        // cannot block waiting for a reader.
        for (int n; (n = p.getInputStream().read(buf)) > 0; )
            o.write(buf, 0, n);
        if (p.waitFor() != 0)
            throw new IOException(String.join(" ", cmd) + " failed: " + o);
        return o.toString();
    }
}
