package org.vallavik.archive;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.vallavik.dicom.DICOM;
import org.vallavik.dicom.DicomDictionary;
import org.vallavik.dicom.DicomIO;
import org.vallavik.dicom.DicomItem;

/** This NemaToDicom class converts a NEMA format (DES) file to DICOM
 * format. Pass the path to the DES file and optional paths to one existing
 * DICOM slice to this class as command-line parameters.
 *<BR><BR>pass the paths to the DICOM slices if you want the meta-data
 * from their headers translated into the new DICOM slices.
 * If DICOM slices are not included, the new slices will be created
 * with generic DICOM tags.
<PRE>e.g.:
java org.vallavik.archive.NemaToDicom test-examples/mri_s.des
java org.vallavik.archive.NemaToDicom test-examples/mri_s.des
                             test-examples/00002113.dcm
java org.vallavik.archive.NemaToDicom test-examples/mri_s.des
                             test-examples/00002113.dcm
                             test-examples/00002114.dcm
java org.vallavik.archive.NemaToDicom test-examples/mri_s.des
                             test-examples/00002113.dcm
                             0null 0null 0null 0null 0null
                             0null 0null 0null 0null 00002119.dcm
</PRE>
 */
public class NemaToDicom {

   public static void main(String[] args) {
      if (args.length == 0) {
          System.err.println("args: need path to NEMA file");
          return;
      }
      convertSlices(args);
   }

   /** loads the NEMA slices specified in the first array element
    * (args[0]) and converts them to DICOM format. If DICOM slices
    * are specified in elements 2-and-beyond, these DICOM files are
    * used as templates for the new DICOM slices.
    */
   public static void convertSlices(String[] args) {
      if (args == null || args.length < 1) {
         System.out.println("parameters: <path to des> <paths to DICOM slices>");
         return;
      }
      File des = new File(args[0]);
      byte[][] slices = loadNema(args[0]);
      if (slices == null)
         return;
      // With template slices the count must equal the NEMA slice count exactly, because slice i
      // takes its header from args[1+i].
      if ( args.length == 1) {
         System.out.print("No DICOM slices given - ");
         System.out.print("using generic header tags");
      } else if (args.length-1 != slices.length) {
         System.out.print(des.getName() + " has " + slices.length + " slices, ");
         System.out.println((args.length-1) + " DICOM slices given");
         return;
      }
      String baseName = des.getName();
      // Only names ending in "000.des" keep their prefix, e.g. "mri000.des" gives "mri"; any other
      // name gets the fixed prefix.
      if (baseName.endsWith("000.des"))
         baseName = baseName.substring(0, baseName.length()-7);
      else
         baseName = "dicom_generated_";
      for (int i=0; i < slices.length; i++) {
          DicomItem[] items;
          if (args.length > 1) {
              DicomIO io = new DicomIO();
              File slice = new File(args[1+i]);
              items = io.getDicomItems(slice, true);
              if (items == null)
                  items = getGenericDicomItems(i+1);
              System.out.println("saving slice " + (i+1)
                                 + " using header from " + slice.getName());
          } else {
              items = getGenericDicomItems(i+1);
              System.out.println("saving slice " + (i+1)
                                 + " using generic header");
          }
          for (int j=0; j < items.length; j++) {
              // Group-length items (element 0) are dropped because removing other items would make
              // their lengths stale.
              if (items[j].getElement() == 0) {
                  items[j] = null;
              } else if (items[j].equals(DICOM.TAG_IMAGE_MIN)) {
                  items[j] = null;
              } else if (items[j].equals(DICOM.TAG_IMAGE_MAX)) {
                  items[j] = null;
              } else if (items[j].equals(DICOM.TAG_WINDOW_CENTER)) {
                  items[j] = null;
              } else if (items[j].equals(DICOM.TAG_WINDOW_WIDTH)) {
                  items[j] = null;
              } else if (items[j].equals(new short[]{24, 130})) {
                  items[j] = null;
              } else if (items[j].equals(new short[]{41, 4401}))  {
                  items[j] = null;
              } else if (items[j].equals(DICOM.TAG_PIXEL_DATA)) {
                  items[j] = null;
              } else {
                  // These checks are not chained with else, so after one replacement the new item
                  // is tested against the remaining tags too.
                  if (items[j].equals(DICOM.TAG_SLICE_LOCATION))
                      items[j] = DICOM.getSliceLocation(i * 0.8);
                  if (items[j].equals(DICOM.TAG_IMAGE_POSITION))
                      items[j] = DICOM.getImagePosition(0.0,0.0,i*0.8);
                  if (items[j].equals(DICOM.TAG_IMAGE_ORIENTATION))
                      items[j] = DICOM.getImageOrientation("1\\0\\0\\0\\1\\0");
              }
          }
          // edit the file name to reflect the slice number
          String outName = baseName;
          // Slice numbers are zero-padded to three digits, e.g. slice 7 becomes "007.img"; from
          // 1000 on the width grows.
          if ((i+1) < 10) outName += "00" + (i+1) + ".img";
          else if ((i+1) < 100) outName += "0" + (i+1) + ".img";
          else outName += "" + (i+1) + ".img";
          try {
              // The stream is closed only on success; if the write throws, the file handle is left
              // open.
              FileOutputStream fos = new FileOutputStream(outName);
              DicomIO.writeDicomImage(items, slices[i], fos);
              fos.flush();
              fos.close();
          } catch (Exception e) {
              System.out.println("unable to save file");
              e.printStackTrace();
          }
      }
   }

   /** returns the image data for a NEMA format file. (path
    * is the path to the des header file)
    * @return null if unsuccessful reading NEMA slice data
    */
   public static byte[][] loadNema(String path) {
       byte[][] sliceData = null;
       File des = new File(path);
       BufferedReader reader = null;
       // first check the NEMA01 header tag (first line should be NEMA01)
       try {
           reader = new BufferedReader(new FileReader(des));
           if (! "NEMA01".equals(reader.readLine())) {
               System.out.println(path + " doesn't look like a NEMA header");
               reader.close();
               return sliceData;
           }
       } catch (Exception e) {
           e.printStackTrace();
           try {
               reader.close();
           } catch (Exception sca) {
           }
           return sliceData;
       }
       int slices = 0;   // number of slices to expect
       int row = 0;      // number of rows to expect
       int col = 0;      // number of columns to expect
       int bits = 0;     // number of bits per voxel
       try {
           while (slices == 0 || row == 0 || col == 0 || bits == 0) {
               String line = reader.readLine();
               // Stops as soon as all four header values are non-zero, so the next line is left
               // unread for the second loop to see.
               if (line == null)
                   break;
               if (line.startsWith("TOTAL_SCANS"))
                   slices = Integer.parseInt(line.substring(line.indexOf('=')+1));
               if (line.startsWith("ROWS"))
                   row = Integer.parseInt(line.substring(line.indexOf('=')+1));
               if (line.startsWith("COLUMNS"))
                   col = Integer.parseInt(line.substring(line.indexOf('=')+1));
               if (line.startsWith("BITS_STORED"))
                   bits = Integer.parseInt(line.substring(line.indexOf('=')+1));
           }
       } catch (Exception e) {
           e.printStackTrace();
           try {
               reader.close();
           } catch (Exception sca) {
           }
           return sliceData;
       }
       // Bytes per voxel rounds bits up to whole bytes, so 12 bits stored gives 2 bytes;
       // for example 320 rows by 224 columns at 16 bits is 143360 bytes per slice.
       int bytesPerSlice = row * col * ((bits+7)/8);
       System.out.println(row + " rows, " + col + " columns, " + ((bits+7)/8) + " bytes per voxel");
       System.out.println(slices + " slices at " + bytesPerSlice + " bytes per slice");
       // Every slice buffer is allocated up front; slices with no DATA line stay all zero and are
       // still written out.
       sliceData = new byte[slices][bytesPerSlice];
       // now walk through the lines in the des header file looking for slice info
       try {
           int currentSlice = -1;
           while (true) {
               String line = reader.readLine();
               if (line == null)
                   break;
               if (line.startsWith("$SLICE"))
                   currentSlice = Integer.parseInt(line.substring(line.indexOf('=')+1));
               if (! line.startsWith("DATA"))
                   continue;
               // $SLICE numbers are 1-based; a DATA line before any $SLICE, or with a number
               // outside 1..slices, is reported and skipped.
               if (currentSlice < 1 || currentSlice > slices) {
                   System.out.println("found data for slice #" + currentSlice + " of " + slices);
                   continue;
               }
               int equals = line.indexOf('=');
               int comma = line.lastIndexOf(',');
               // The file name runs from the first '=' to the last ',' so a name containing commas
               // still parses; the quotes are stripped next.
               String name = line.substring(equals+1, comma);
               int offset = Integer.parseInt(line.substring(comma+1));
               if (name.indexOf('"') > -1)
                   name = name.substring(name.indexOf('"')+1, name.lastIndexOf('"'));
               // Data file names are resolved against the directory holding the des file, not the
               // working directory.
               File f = new File(des.getParent(), name);
               if (! f.exists()) {
                   System.out.println(f.getName() + " does not exist");
                   // A missing data file ends the scan, so all later slices stay zero-filled.
                   break;
               }
               DataInputStream dis = new DataInputStream(new FileInputStream(f));
               // skipBytes may skip fewer than offset bytes without failing, while readFully
               // throws if the file is shorter than one slice.
               dis.skipBytes(offset);
               dis.readFully(sliceData[currentSlice-1]);
               dis.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       try {
           reader.close();
       } catch (Exception sca) {
       }
       // time to deal with byte-order, baby
       boolean swap = true;
       // The swap is unconditional and steps two bytes at a time, so it reverses every 16-bit
       // voxel; with an odd bytesPerSlice (8-bit data on an odd pixel count) j+1 runs past the end
       // and throws.
       if (swap) {
           System.out.println("swapping voxel bytes...");
           for (int i=0; i < sliceData.length; i++) {
               for (int j=0; j < sliceData[i].length; j+=2) {
                   byte temp = sliceData[i][j];
                   sliceData[i][j] = sliceData[i][j+1];
                   sliceData[i][j+1] = temp;
               }
           }
       } // should be swapping bytes
       return sliceData;
   }

   /** returns an array of DICOM items like you might find
    * in a typical CT DICOM header.
    * @param slice 1-based slice or image number
    */
   private static DicomItem[] getGenericDicomItems(int slice) {
       // origin at image pixel 0,0
       String orientation = "1\\0\\0\\0\\1\\0";
       int highBit = 15;
       float thick = 0.8f;
       // The array size must match the nineteen assignments below; adding an item without
       // enlarging it throws.
       DicomItem[] elements = new DicomItem[19];
       int e = 0;
       elements[e++] = DICOM.getImageNumber(slice);
       elements[e++] = DICOM.getSliceLocation(slice*thick);
       elements[e++] = DICOM.getImagePosition(0.0,0.0,slice*thick);
       elements[e++] = DICOM.getImageOrientation(orientation);
       elements[e++] = DICOM.getFrameOfReferenceUID("Frame of References UID");
       elements[e++] = DICOM.getStudyUID("Study UID");
       elements[e++] = DICOM.getStudyDescription("Study Description");
       elements[e++] = DICOM.getSeriesDescription("Series Description");
       elements[e++] = DICOM.getPatientName("Patient Name");
       // Rows, columns, range and bit depth are fixed values, not read from the NEMA header, so
       // they only fit data of that shape.
       elements[e++] = DICOM.getRows((short) 320);
       elements[e++] = DICOM.getCols((short) 224);
       elements[e++] = DICOM.getImageMin((short) 0);
       elements[e++] = DICOM.getImageMax((short) 8335);
       elements[e++] = DICOM.getSliceThickness(thick);
       elements[e++] = DICOM.getPixelSpacing(thick,thick);
       elements[e++] = DICOM.getBitsAllocated((short)16);
       elements[e++] = DICOM.getBitsStored((short) 16);
       elements[e++] = DICOM.getHighBit((short) highBit);
       elements[e++] = DICOM.getPixelRepresentation(true);
       // Items are sorted because they are built in arbitrary order and the writer receives them
       // as given.
       DICOM.sortItems(elements);
       return elements;
   }

   /** compares the DICOM tags for a series of slices and prints
    * out the tags where different slices have different content
    * (params: the paths to a series of DICOM slices)
    */
   public static void debugDicomTags(String[] args) {
       int nFiles = args.length;
       File[] files = new File[nFiles];
       for (int i=0; i < nFiles; i++)
           files[i] = new File(args[i]);
       DicomItem[][] manyItems = new DicomItem[nFiles][];
       for (int i=0; i < nFiles; i++) {
           DicomIO io = new DicomIO();
           manyItems[i] = io.getDicomItems(files[i], true);
       }
       int size = -1;
       for (int i=0; i < nFiles; i++) {
           if (manyItems[i] == null)
               continue;
           int nItems = manyItems[i].length;
           // The first readable file sets the reference tag count; files that failed to load are
           // skipped throughout.
           if (size < 0)
               size = nItems;
           else if (size != nItems)
               System.out.println(files[i].getName() + " " + size);
       }
       System.out.println("all files have " + size + " tags");
       // Tags are compared by position, so an inserted or missing tag in one file shifts
       // everything after it and is reported as inconsistent.
       for (int tag=0; tag < size; tag++) {
           boolean same = true;
           int group = -1;
           int element = -1;
           String last = null;
           String hex = null;
           String description = null;
           for (int i=0; i < nFiles; i++) {
               if (manyItems[i] == null)
                   continue;
               if (manyItems[i].length <= tag) {
                   System.out.println("file " + i + " tag " + tag +
                                      " size " + manyItems[i].length);
                   continue;
               }
               DicomItem di = manyItems[i][tag];
               if (hex == null) {
                   group = di.getGroup();
                   element = di.getElement();
                   hex = di.getHexTag();
                   description = DicomDictionary.getDescription(group, element);
               } else if (! hex.equals(di.getHexTag())) {
                   System.out.println("inconsistant tags at " + tag);
                   break;
               }
               String current = di.getValueAsString();
               // A value is printed only when it differs from the preceding file's value, so a
               // series with one distinct value prints nothing for that tag.
               if (! current.equals(last)) {
                   if (last != null) {
                       System.out.println(hex + "  " + description + "\t" + last);
                       same = false;
                   }
                   last = current;
               }
           }
       }
   }
}
