/*
 * A command-line tool: for each path argument, it reads DICOM items with DicomIO, collects them in
 * a DICOM object, and writes that object's text form next to the input file. Failures are reported
 * for each file, and the loop moves on to the next argument.
 */
package org.vallavik.dicom;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class DicomDumper {

	public static void main(String[] args) {

		// Set once, before the loop, so every file is dumped in tab-delimited form.
		DicomItem.setTabDelimited(true);

		for(int ctr=0; ctr<args.length; ctr++) {
			File file=null;
			File outputFile=null;
			PrintWriter writer=null;
			try {
				file = new File(args[ctr]);
				DicomIO dicomIO = new DicomIO();
				DicomItem[] items = dicomIO.getDicomItems(file);

				DICOM dicom = new DICOM();
				dicom.addElements(items);

				String filename = file.getName();
				// The name is cut at its first dot, so "scan.v2.dcm" gives "scan_hdr.ex". A name
				// with no dot gets ".ex" appended, so "scan" gives "scan.ex".
				if (filename.indexOf(".") != -1) {
					outputFile = new File(file.getParent(), filename.substring(0, filename.indexOf(".")) + "_hdr.ex");
				} else {
					outputFile = new File(file.getParent(), filename + ".ex");
				}

				writer = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
				writer.print(dicom.toString());
			} catch(Exception ex) {
				System.err.println("This file could not be read: " + args[ctr]);
				System.err.println(ex.getMessage());
				ex.printStackTrace();
			} finally {
				try {
					writer.close();
				} catch (Exception e) {}
			}
		}
	}
}
