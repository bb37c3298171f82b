package org.vallavik.archive;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import org.vallavik.util.ByteConverter;

/**
 *  Stores all the observable properties of a particular DES volume, including info from the header of the first file as
 *  well as individual slices.
 *
 */
public class Volume {
    /**
     * Slice slots may stay null until initSlice() fills them; sortByZ() drops the null ones and
     * disabled ones, and save() expects every index below dimZ to hold a slice.
     */
    private Slice[] slices = null;
    /**
     * Holds at most two echo headers: index 0 for echo 1 and index 1 for echo 2, as written by
     * save().
     */
    private MultiEcho[] headers;
    private String des_fname = null;
    private int dimX = 0;
    private int dimY = 0;
    private int dimZ = 0;
    private double[] row_vector = {1, 0, 0};
    private double[] col_vector = {0, 1, 0};
    private double[] slic_vector = {0, 0, 1};
    /**
     * Written unchanged as the ORIENTATION header value; setOrientation() replaces it without any
     * checks.
     */
    private String Orientation = "XYZ+--";
    /**
     * Starts at 0, so setMax() only records positive values until resetImageMax() is called, and
     * save() omits IMAGE_MAX and IMAGE_MIN while this stays 0.
     */
    private double ImageMax = 0;
    /**
     * Starts at 0, so setMin() only records negative values; a volume whose pixels are all
     * positive keeps a minimum of 0.
     */
    private double ImageMin = 0;
    private double XOFFSET = 0;
    private double YOFFSET = 0;
    private double ZOFFSET = 0;
    private String Patient_name = "";
    private String Patient_number = "";
    private String Scan_date = "";
    private String SPATIAL_UNITS = "mm";
    private ArrayList<String> extraLines = new ArrayList<String>();
    private int BITS_ALLOCATED;
    private int BITS_STORED;
    private int HIGH_BIT;
    /**
     * Defaults to signed; setMin() also sets this back to true whenever it sees a negative value.
     */
    private boolean SIGNED = true;


    /**
     *  Creates a volume with room for the given number of slices
     *
     */
    public Volume(int nSlices) {
        // dimZ is the slice count written to the header, and it must not be more than
        // slices.length or save() will index past the array.
        dimZ = nSlices;
        slices = new Slice[dimZ];
    }


    /**
     *  Creates a volume for the given DES file name and dimensions
     *
     */
    public Volume(String name, int x, int y, int z) {
        // Delegates so that the slice array is allocated with room for z slices before the other
        // fields are set.
        this(z);
        dimX = x;
        dimY = y;
        des_fname = name;
    }


    /**
     *  Sets the number of columns for this volume
     *
     * @param  count  The new columnCount value
     */
    public void setColumnCount(int count) {
        this.dimX = count;
    }


    /**
     *  Sets the rowCount attribute
     *
     * @param  count  The new rowCount value
     */
    public void setRowCount(int count) {
        this.dimY = count;
    }


    /**
     *  Sets the sliceCount attribute
     *
     * @param  count  The new sliceCount value
     */
    public void setSliceCount(int count) {
        // The array is only replaced when it grows, and growing drops every slice already stored.
        // Shrinking keeps the old, longer array, so slices.length can be greater than dimZ.
        if (count > dimZ) {
            slices = new Slice[count];
        }
        this.dimZ = count;
    }


    /**
     *  Sets the offset attribute of the Volume
     *
     * @param  x      The new offset value
     * @param  y      The new offset value
     * @param  z      The new offset value
     */
    public void setOffset(double x, double y, double z) {
        XOFFSET = x;
        YOFFSET = y;
        ZOFFSET = z;
    }


    /**
     *  Gets the imageSize attribute of the Volume object
     *
     * @return    The imageSize value
     */
    public int getImageSize() {
        // Bytes in one slice image, e.g. 256 x 256 at 16 bits allocated gives 131072. It stays 0
        // until setBits() is called, and the int product can overflow for very large slices.
        int image_size = dimX * dimY * BITS_ALLOCATED / 8;
        return image_size;
    }


    /**
     *  Gets the sliceSpacing attribute of the Volume object
     *
     * @return    The sliceSpacing value
     */
    public double[] getSliceSpacing() {
        // Each entry is the Z position of a slice, not the gap between neighbours; every slice
        // below dimZ must be non-null.
        double[] ss = new double[dimZ];
        for (int i = 0; i < dimZ; i++) {
            ss[i] = slices[i].Z;
        }
        return ss;
    }


    /**
     *  Sets the name of the DES file written by save()
     *
     * @param  s  the DES file name
     */
    public void setFileName(String s) {
        des_fname = s;
    }


    /**
     *  Sets the Siemens identifier
     *
     * @param  s  The new siemens value
     */
    public void setSiemens(String s) {
        addExtraLine("SIEMENS=" + s);
    }


    /**
     *  Adds a String to the extraLines array, which is a series of strings to write at the end of the .des header, just
     *  before the slice information.
     *
     * @param  s  The String to add
     */
    public void addExtraLine(String s) {
        extraLines.add(s);
    }


    /**
     *  Clears and resets the extraLines array that is used to store header info
     *
     */
    public void clearExtraLines() {
        extraLines.clear();
    }


    /**
     *  Sets the patientName attribute of the Volume object
     *
     * @param  name  The new patientName value
     */
    public void setPatientName(String name) {
        this.Patient_name = name;
    }


    /**
     *  Sets the patientNumber attribute of the Volume object
     *
     * @param  number  The new patientNumber value
     */
    public void setPatientNumber(String number) {
        this.Patient_number = number;
    }


    /**
     *  Sets the scanDate attribute of the Volume object
     *
     * @param  name  The new scanDate value
     */
    public void setScanDate(String name) {
        this.Scan_date = name;
    }


    /**
     *  Sets the orientation attribute of the Volume
     *
     * @param  o  The new orientation value
     */
    public void setOrientation(String o) {
        this.Orientation = o;
    }


    /**
     *  Sets the max value only if it is larger than the current one
     *
     * @param  m  The new max value
     */
    public void setMax(double m) {
        if (m > ImageMax) {
            ImageMax = m;
        }
    }


    /**
     *  Sets the new ImageMax value
     *
     * @param  m  The new ImageMax value
     */
    public void resetImageMax(double m) {
        ImageMax = m;
    }


    /**
     *  Sets the min value only if it is smaller than the current one. It may make an adjustment if byte-swapping is
     *  required.
     *
     * @param  m  The new min value
     */
    public void setMin(double m) {

        // When the value is too large for BITS_STORED, it is taken as a 16-bit value with its
        // bytes the wrong way round and is swapped. Other bit widths only log a message and leave
        // the value as it is.
        if (needsSwap(BITS_STORED, m)) {
            if (BITS_STORED != 16) {
                System.out.println("Volume.needsSwap with " + BITS_STORED + " bits");
            }
            else {
                // HIGH_BIT is lowered by 8 on each swap, so a second swap can only happen while it
                // is still above 8.
                if (HIGH_BIT > 8) {
                    System.out.println("Volume - swapping bytes");
                    byte[] bytes = ByteConverter.getBytes(m);
                    short swapped = ByteConverter.swapShort(bytes, 0);
                    m = swapped;
                    HIGH_BIT -= 8;
                }
            }
        }

        // A negative minimum forces the volume to signed even if setSigned(false) was called
        // earlier; the log message says "unsigned", but the flag is set to signed.
        if (m < 0 && !SIGNED) {
            SIGNED = true;
            System.out.println("Volume.setMin() - changing to unsigned");
        }

        // Only ever lowers the minimum, so the order of the calls does not matter.
        if (m < ImageMin) {
            ImageMin = m;
        }
    }


    /**
     *  Sets whether the pixel values are signed
     *
     * @param  b  true for signed pixel values
     */
    public void setSigned(boolean b) {
        SIGNED = b;
    }


    /**
     *  Used by the setMin() method to determine if bytes should be swapped.
     *
     * @param  nBits  The number of bits allocated to that value
     * @param  value  the number itself
     * @return        true if there may be an error and byte-swapping is required
     */
    public boolean needsSwap(int nBits, double value) {
        long maxValue = 0;
        try {
            // 2^nBits, e.g. 65536 for 16 bits. The value passes when it is at most that bound, so
            // a value of exactly 2^nBits is not flagged.
            maxValue = (long) Math.pow(2, nBits);
        } catch (Exception e) {
            System.out.println("Volume.checkSign(" + nBits + "," + value + ")");
            return false;
        }

        // Negative values are never flagged, whatever the bit count.
        if (value <= maxValue) {
            return false;
        }
        return true;
    }


    /**
     *  Sets the bits attribute of the Volume
     *
     * @param  Allocated  The new bits value
     * @param  Stored     The new bits value
     * @param  High       The new bits value
     */
    public void setBits(int Allocated, int Stored, int High) {
        this.BITS_ALLOCATED = Allocated;
        this.BITS_STORED = Stored;
        this.HIGH_BIT = High;
    }


    /**
     *  Sets the rowVector attribute of the Volume
     *
     * @param  a  The new rowVector value
     * @param  b  The new rowVector value
     * @param  c  The new rowVector value
     */
    public void setRowVector(double a, double b, double c) {
        this.row_vector[0] = a;
        this.row_vector[1] = b;
        this.row_vector[2] = c;
    }


    /**
     *  Sets the columnVector attribute of the Volume
     *
     * @param  a  The new columnVector value
     * @param  b  The new columnVector value
     * @param  c  The new columnVector value
     */
    public void setColVector(double a, double b, double c) {
        this.col_vector[0] = a;
        this.col_vector[1] = b;
        this.col_vector[2] = c;
    }


    /**
     *  Sets the sliceVector attribute of the Volume
     *
     * @param  a  The new sliceVector value
     * @param  b  The new sliceVector value
     * @param  c  The new sliceVector value
     */
    public void setSliceVector(double a, double b, double c) {
        this.slic_vector[0] = a;
        this.slic_vector[1] = b;
        this.slic_vector[2] = c;
    }


    /**
     *  Recomputes the slice distance from the positions of the first two slices and stores it in the slice vector.
     *  Distances just off a whole number (.000 or .999) are rounded. This has to be done after setting all the slices,
     *  because the distances between them are not known till then. <p>
     *
     *  A change of more than 1% from the previous value is reported.
     *
     */
    public void resetSliceVector() {
        try {
            // Needs two slices to measure a distance; with fewer, the stored slice distance is
            // left unchanged.
            if (slices.length < 2) {
                return;
            }

            // Uses only the first two array slots, so sortByZ() should run first to make them the
            // two lowest Z positions. If either slot is null, the catch below keeps the old
            // distance.
            double xdiff = slices[1].X - slices[0].X;
            double ydiff = slices[1].Y - slices[0].Y;
            double zdiff = slices[1].Z - slices[0].Z;

            // calculate the slice distance
            float distance = (float) Math.sqrt(xdiff * xdiff + ydiff * ydiff + zdiff * zdiff);

            // Rounds through the float's text form, e.g. 2.0001 becomes "2.0001", which is cut to
            // 2, and 2.9995 becomes 3. Values such as 1.5 are kept as they are.
            String s = "" + distance;
            int index = s.indexOf(".000");
            if (index > 0) {
                s = s.substring(0, index);
                distance = Float.parseFloat(s);
            }

            // Checking for ".999" after the ".000" cut is harmless, because a cut string no longer
            // contains a dot.
            index = s.indexOf(".999");
            if (index > 0) {
                s = s.substring(0, index);
                distance = Float.parseFloat(s) + 1f;
            }

            // adjust the distance if it needs it
            if (distance != this.slic_vector[2]) {
                // If the old value is 0, this gives Infinity and the change is logged; the new
                // distance is stored in either case.
                float relative_diff = (float) Math.abs((distance - this.slic_vector[2]) / this.slic_vector[2]);
                if (relative_diff > .01f) {
                    System.err.println("DICOM Volume: changing slice distance from " + this.slic_vector[2] + " to " + distance);
                }
                this.slic_vector[2] = distance;
            }
        } catch (Exception e) {
            // keep the distance the way it originally was
            e.printStackTrace();
        }
    }


    /**
     *  Sorts the slices by Z order number, so they appear in the DES file as would be expected. Null and disabled
     *  slices are removed as well.
     *
     */
    public void sortByZ() {
        if (slices == null) {
            return;
        }
        int size = slices.length;
        // Insertion sort over parallel vectors: z holds the keys and sorted holds the slices at
        // the same indexes.
        Vector<Double> z = new Vector<Double>(size);
        Vector<Slice> sorted = new Vector<Slice>(size);
        Slice s;

        //	put the slices into the new vectors in the correct order
        for (int i = 0; i < size; i++) {
            s = slices[i];
            if (s != null && !s.disabled) {
                Double d = s.Z;

                int result;
                int index = 0;

                // A slice goes before the first strictly larger Z and otherwise at the end, so
                // slices with equal Z keep their input order. With an empty list, index stays 0.
                for (int j = 0; j < z.size(); j++) {
                    Double current = z.elementAt(j);
                    result = d.compareTo(current);

                    if (result < 0) {
                        index = j;
                        break;
                    }

                    else if (j == z.size() - 1) {
                        index = z.size();
                        break;
                    }
                }
                z.insertElementAt(d, index);
                sorted.insertElementAt(s, index);
            }
        }

        int realsize = sorted.size();
        // After this, dimZ equals slices.length and every slot is non-null, which is what save()
        // needs.
        slices = new Slice[realsize];
        if (realsize != dimZ) {
            dimZ = realsize;
        }

        //	copy the contents of the sorted list back into the slices[] array
        for (int i = 0; i < realsize; i++) {
            slices[i] = sorted.elementAt(i);
        }
    }


    /**
     *  When all of the volume parameters have been set, this will write out the information to a file.
     *
     */
    public void save() {

        try {

            // des_fname must be set first; a null name throws NullPointerException, which the
            // IOException catch below does not handle.
            PrintWriter stream = new PrintWriter(new FileOutputStream(des_fname));

            // put in the header information

            stream.print("NEMA01\n");
            stream.print("TOTAL_VOLUMES=1\n");
            stream.print("$VOLUME=1\n");
            stream.print("TOTAL_SCANS=" + dimZ + "\n");
            stream.print("CREATED=DICOMTODES\n");
            stream.print("PATIENT_NAME=\"" + Patient_name + "\"\n");
            stream.print("PATIENT_NUMBER=\"" + Patient_number + "\"\n");
            stream.print("SCANDATE=\"" + Scan_date + "\"\n");

            //	add the multiecho vector info
            if (headers != null && headers.length > 0 && headers[0] != null) {
                // The REPETITION_TIME1, PIXEL_BANDWIDTH1 and ECHO1_TIME lines are only written
                // when setEcho1() or setEcho2() has created headers[0]. If setEcho2() was called
                // without setEcho1(), headers[0] is null and these lines are skipped.
                stream.print("REPETITION_TIME1=" + headers[0].getRepTime() + "\n");
                stream.print("PIXEL_BANDWIDTH1=" + headers[0].getBandWidth() + "\n");
                stream.print("ECHO1_TIME=" + headers[0].getEchoTime() + "\n");
            }
            if (headers != null && headers.length > 1) {
                stream.print("REPETITION_TIME2=" + headers[1].getRepTime() + "\n");
                stream.print("PIXEL_BANDWIDTH2=" + headers[1].getBandWidth() + "\n");
                stream.print("ECHO2_TIME=" + headers[1].getEchoTime() + "\n");
            }

            stream.print("ROWS=" + dimY + "\n");
            stream.print("COLUMNS=" + dimX + "\n");
            // ROWVEC is written from col_vector and COLVEC from row_vector; the swap is part of
            // the written format, so a reader would see them the other way round if it were
            // changed.
            stream.print("ROWVEC=" + col_vector[0] + "," + col_vector[1] + "," + col_vector[2] + "\n");
            stream.print("COLVEC=" + row_vector[0] + "," + row_vector[1] + "," + row_vector[2] + "\n");
            stream.print("SLICEVEC=" + slic_vector[0] + "," + slic_vector[1] + "," + slic_vector[2] + "\n");
            stream.print("XOFFSET=" + XOFFSET + "\n");
            stream.print("YOFFSET=" + YOFFSET + "\n");
            stream.print("ZOFFSET=" + ZOFFSET + "\n");
            stream.print("SPATIAL_UNITS=" + SPATIAL_UNITS + "\n");
            stream.print("BITS_ALLOCATED=" + BITS_ALLOCATED + "\n");
            stream.print("BITS_STORED=" + BITS_STORED + "\n");
            stream.print("HIGH_BIT=" + HIGH_BIT + "\n");

            if (SIGNED) {
                stream.print("PIXEL_REPRESENTATION=SIGNED\n");
            }
            else {
                stream.print("PIXEL_REPRESENTATION=UNSIGNED\n");
            }

            stream.print("PADDING=0\n");
            stream.print("ORIENTATION=" + Orientation + "\n");

            // adds the image max and min values.

            if (ImageMax != 0) {
                stream.print("IMAGE_MAX=" + ImageMax + "\n");
                stream.print("IMAGE_MIN=" + ImageMin + "\n");
            }

            // puts in the extraLines set aside for things like the Siemens info.

            for (int i = 0; i < this.extraLines.size(); i++) {
                stream.print(extraLines.get(i) + "\n");
            }

            // Slice Information

            if (dimZ == 0) {
                stream.print("// no slices to print\n");
            }
            // $SLICE numbers start at 1. Every slot up to dimZ must be filled, so sortByZ() should
            // run first if any slices were left null or disabled.
            for (int i = 0; i < dimZ; i++) {
                stream.print("$SLICE=" + (i + 1) + "\n");
                // DATA_SCALE is only written when the scale differs from 1, so readers must treat
                // a missing line as 1.
                if (slices[i].data_scale != 1) {
                    stream.print("DATA_SCALE=" + slices[i].data_scale + "\n");
                }
                stream.print("IMAGE_POSITION=" + slices[i].X + "," + slices[i].Y + "," + slices[i].Z + "\n");
                stream.print("DATA=\"" + slices[i].filename + "\"," + slices[i].offset + "\n");
            }

            // Not reached if a print throws, in which case the stream is left open; PrintWriter
            // itself only reports errors through checkError().
            stream.flush();
            stream.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     *  This sets the first echo vector: repetition, bandwidth, echo time.
     *
     */
    public void setEcho1(double RepetitionTime, double BandWidth, double EchoTime) {
        // Creates the array only when there is none; an existing second echo is kept.
        if (headers == null || headers.length < 1) {
            headers = new MultiEcho[1];
        }
        headers[0] = new MultiEcho(RepetitionTime, BandWidth, EchoTime);
    }


    /**
     *  Sets the second echo vector (with the memory allocation shift, if necessary)
     *
     * @param  RepetitionTime  The new echo2 value
     * @param  BandWidth       The new echo2 value
     * @param  EchoTime        The new echo2 value
     */
    public void setEcho2(double RepetitionTime, double BandWidth, double EchoTime) {
        // If there is no array yet, room for both echoes is made at once, and headers[0] stays
        // null until setEcho1() is called.
        if (headers == null || headers.length < 1) {
            headers = new MultiEcho[2];
        }

        //	shift the memory allocation if needed
        if (headers.length < 2) {
            MultiEcho temp = headers[0];
            headers = new MultiEcho[2];
            headers[0] = temp;
        }

        headers[1] = new MultiEcho(RepetitionTime, BandWidth, EchoTime);
    }


    /**
     *  Initializes one slice in the Volume
     *
     * @param  i  the index at which to make the slice
     */
    public void initSlice(int i) {
        // Must be called before the other setSlice* methods for index i, because they all
        // dereference slots[i].
        slices[i] = new Slice();
    }


    /**
     *  Sets the file name (and path) associated with one slice
     *
     * @param  i     the index of the slice to assign the name to
     * @param  name  the name to give the slice file
     */
    public void setSliceName(int i, String name) {
        slices[i].filename = name;
    }


    /**
     *  Sets the file offset of one slice
     *
     * @param  i    which slice
     * @param  off  the offset to associate
     */
    public void setSliceOffset(int i, long off) {
        slices[i].offset = off;
    }


    /**
     *  Sets XYZ offset for one slice
     *
     * @param  i  which slice
     * @param  x  the new X offset
     * @param  y  the new Y offset
     * @param  z  the new Z offset
     */
    public void setSlicePosition(int i, double x, double y, double z) {
        slices[i].setXYZ(x, y, z);
    }


    /**
     *  Sets the dataScale value of one slice
     *
     * @param  i        which slice
     * @param  scale    the new data scale value
     */
    public void setSliceDataScale(int i, double scale) {
        slices[i].setDataScale(scale);
    }


    /**
     *  Used if a slice is not readable and has to be ignored
     *
     * @param  i           the index of the slice to ignore
     */
    public void disableSlice(int i) {
        // The slice stays in the array until sortByZ() removes it; save() does not skip disabled
        // slices by itself.
        slices[i].disabled = true;
    }
}
