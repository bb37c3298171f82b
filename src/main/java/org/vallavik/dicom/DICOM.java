package org.vallavik.dicom;

import java.io.File;
import java.util.StringTokenizer;

import org.vallavik.util.ByteConverter;

/** DICOM interface between individual DICOM items and image info from a 
	group of items.
*/


public class DICOM
{
	public static final int MAX_TAG_SIZE_DEFAULT = 128;
	public static final String TRANSFER_SYNTAX_ID_BASIC = "1.2.840.10008.1.2";
	public static final String TRANSFER_SYNTAX_ID_COMPRESSION = "1.2.840.10008.1.2.4";
	/**
	 * Each tag is {group, element}. Values above 0x7fff, such as 0xfffe, become negative shorts
	 * and stay negative when widened to long in getItem, so item groups must compare with the same
	 * sign.
	 */
	public static final short [] TAG_ROWS = {(short) 0x0028, (short) 0x0010};
	public static final short [] TAG_COLS = {(short) 0x0028, (short) 0x0011};
	public static final short [] TAG_ACQUISITION_MATRIX = {(short) 0x0018, (short) 0x1310};
	public static final short [] TAG_NUMBER_OF_FRAMES = {(short) 0x0028, (short) 0x0008};
	public static final short [] TAG_PIXEL_SPACING = {(short) 0x0028, (short) 0x0030};
	public static final short [] TAG_SLICE_THICKNESS = {(short) 0x0018, (short) 0x0050};
	public static final short [] TAG_SLICE_GAP = {(short) 0x0018, (short) 0x0088};
	public static final short [] TAG_TR = {(short) 0x0018, (short) 0x0080};
	public static final short [] TAG_TE = {(short) 0x0018, (short) 0x0081};
	public static final short [] TAG_BITS_ALLOCATED = {(short) 0x0028, (short) 0x0100};
	public static final short [] TAG_BITS_STORED = {(short) 0x0028, (short) 0x0101};
	public static final short [] TAG_PIXEL_REPRESENTATION = {(short) 0x0028, (short) 0x0103};
	public static final short [] TAG_HIGH_BIT = {(short) 0x0028, (short) 0x0102};
	public static final short [] TAG_DATA_SCALE_SLOPE = {(short) 0x0028, (short) 0x1053};
	public static final short [] TAG_DATA_SCALE_INTERCEPT = {(short) 0x0028, (short) 0x1052};
	public static final short [] TAG_DATA_SCALE_ELSCINT = {(short) 0x0207, (short) 0x101f};
	public static final short [] TAG_PIXEL_BANDWIDTH = {(short) 0x0018, (short) 0x0095};
	public static final short [] TAG_IMAGE_MIN = {(short) 0x0028, (short) 0x0106};
	public static final short [] TAG_IMAGE_MAX = {(short) 0x0028, (short) 0x0107};
	public static final short [] TAG_WINDOW_CENTER = {(short) 0x0028, (short) 0x1050};
	public static final short [] TAG_WINDOW_WIDTH = {(short) 0x0028, (short) 0x1051};
	public static final short [] TAG_PATIENT_NAME = {(short) 0x0010, (short) 0x0010};
	public static final short [] TAG_PATIENT_ID = {(short) 0x0010, (short) 0x0020};
	public static final short [] TAG_STUDY_DATE = {(short) 0x0008, (short) 0x0020};
	public static final short [] TAG_STUDY_TIME = {(short) 0x0008, (short) 0x0030};
	public static final short [] TAG_STUDY_DES = {(short) 0x0008, (short) 0x1030};
	public static final short [] TAG_IMAGE_TYPE = {(short) 0x0008, (short) 0x0008};
	public static final short [] TAG_IMAGE_COMMENTS = {(short) 0x0020, (short) 0x4000};
	public static final short [] TAG_TRANSFER_SYNTAX_ID = {(short) 0x0002, (short) 0x0010};
	public static final short [] TAG_FRAME_OF_REF_UID = {(short) 0x0020, (short) 0x0052};
	public static final short [] TAG_STUDY_UID = {(short) 0x0020, (short) 0x000d};
	public static final short [] TAG_SERIES_DESCRIPTION = {(short) 0x0008, (short) 0x103e};
	public static final short [] TAG_SERIES_INSTANCE_UID = {(short) 0x0020, (short) 0x000e};
	public static final short [] TAG_SERIES_NUMBER = {(short) 0x0020, (short) 0x0011};
	public static final short [] TAG_ECHO_NUMBER = {(short) 0x0018, (short) 0x0086};
	public static final short [] TAG_IMAGE_NUM = {(short) 0x0020, (short) 0x0013};
	public static final short [] TAG_SLICE_LOCATION = {(short) 0x0020, (short) 0x1041};
	public static final short [] TAG_IMAGE_ORIENTATION = {(short) 0x0020, (short) 0x0037};
	public static final short [] TAG_IMAGE_POSITION = {(short) 0x0020, (short) 0x0032};
	public static final short [] TAG_SUBLIST_ITEM = {(short) 0xfffe, (short) 0xe000};
	public static final short [] TAG_SUBLIST_ITEM_DELIM = {(short) 0xfffe, (short) 0xe00d};
	public static final short [] TAG_SUBLIST_SEQ_DELIM = {(short) 0xfffe, (short) 0xe0dd};
	public static final short [] TAG_PIXEL_DATA = {(short) 0x7fe0, (short) 0x0010};

	public static final int BYTE_TYPE_UNKNOWN = 0;
	public static final int BYTE_TYPE_BINARY = 1; //8-bit unsigned int
	public static final int BYTE_TYPE_INTEGER = 2; //signed 16-bit integer
	public static final int BYTE_TYPE_INTEGER_UNSIGNED = 3; //unsigned 16-bit integer
	public static final int BYTE_TYPE_FLOAT = 4; //32-bit single float
	public static final int BYTE_TYPE_COMPLEX = 5; //64-bit pair of 32-bit real and imaginary pixel values
	public static final int BYTE_TYPE_RGB = 6; //3-byte RGB triplet (up to 256 levels of intensity/color)

	private DicomItem[] elements;

	private boolean littleEndian;
	private boolean simpleToString;

	private int offset;
	private int[] multiImageOffsets;
	private int numSlices;
	private double sliceDistance;
	private String[] multiImageFilenames;
	private File imageFile;

	/**
	 * 0.8 is the cosine of about 36.9 degrees, so an axis is only named when the vector lies
	 * within that angle of it.
	 */
	private static final double obliquityThresholdCosineValue=.8;


	public DICOM() {
	}

	/** Accepts a set of DICOM items from an image file and creates a DICOM object out of them. */
	public DICOM(DicomItem[] someElements) {
		elements = someElements;
		// The long offset is cast to int. It is -1 when no pixel data item is found or the item
		// list is null.
		offset = (int) getPixelDataOffset();
	}

	/** Replaces the DICOM item list with a set of DICOM items from an image file. */
	public void addElements(DicomItem[] someElements) {
		// The pixel data offset is not recomputed here and keeps its old value until
		// setImageOffset is called.
		elements = someElements;
	}

	public void setLittleEndian(boolean bool) {
		littleEndian = bool;
	}

	public boolean isLittleEndian() {
		return littleEndian;
	}

	public void setImageOffset(int val) {
		offset = val;
	}

	public File getImageFile() {
		return imageFile;
	}

	/**
	 * Requires setImageFile to have been called with a non-null file.
	 */
	public String getImageFilename() {
		return imageFile.getName();
	}

	public void setImageFile(File aFile) {
		imageFile = aFile;
	}

	public int getImageOffset() {
		return offset;
	}

	/** Returns the frame height (rows) of a single <B>frame</B> (not slice). */
	public int getRows() {
		return ByteConverter.swapShort(getValue(TAG_ROWS[0], TAG_ROWS[1]), 0);
	}

	/** Returns the frame width (columns) of a <B>single</B> frame (not slice)*/
	public int getCols() {
		return ByteConverter.swapShort(getValue(TAG_COLS[0], TAG_COLS[1]), 0);
	}

	/** Returns the TR value of this image, or 0 if unknown. */
	public double getTR() {
		byte[] value = getValue(TAG_TR[0], TAG_TR[1]);
		if (value == null) return 0;
		String tr = new String(value);
		double trD = 0;
		try {
			// Parse failures are logged to standard error and give 0, so a result of 0 covers both
			// a missing and an unparsable value.
			trD = Double.parseDouble(tr.trim());
		} catch (Exception ex) {
			System.err.println("getTR(): " + ex.getMessage());
		}
		return trD;
	}

	public double getTE() {
		byte[] value = getValue(TAG_TE[0], TAG_TE[1]);
		if (value == null) return 0;
		String te = new String(value);
		double teD = 0;
		try {
			teD = Double.parseDouble(te.trim());
		} catch (Exception ex) {
			System.err.println("getTE(): " + ex.getMessage());
		}
		return teD;
	}

	/** Returns spacing between rows in mm, or 0 if unknown. */
	public double getRowSpacing() {
		byte[] value = getValue(TAG_PIXEL_SPACING[0], TAG_PIXEL_SPACING[1]);
		if (value == null) return 0;
		String pixelSpacing = new String(value);
		// The first value of the pair is the row spacing, so "0.9\0.8" gives 0.9.
		String rowSpacing = pixelSpacing.substring(0, pixelSpacing.indexOf("\\"));
		double rowSpacingD = 0;
		try {
			rowSpacingD = Double.parseDouble(rowSpacing.trim());
		} catch (Exception ex) {
			System.err.println("getRowSpacing(): " + ex.getMessage());
		}
		return rowSpacingD;
	}

	/** Returns spacing between columns in mm, or 0 if unknown. */
	public double getColSpacing() {
		byte [] value = getValue(TAG_PIXEL_SPACING[0], TAG_PIXEL_SPACING[1]);
		if (value == null) return 0;
		String pixelSpacing = new String(value);
		// The second value is the column spacing, 0.8 for "0.9\0.8". With no backslash, indexOf
		// gives -1, so the whole value is parsed.
		String colSpacing = pixelSpacing.substring(pixelSpacing.indexOf("\\") + 1);
		double colSpacingD = 0;
		try {
			colSpacingD = Double.parseDouble(colSpacing.trim());
		} catch (Exception ex) {
			System.err.println("getColSpacing(): " + ex.getMessage());
		}
		return colSpacingD;
	}

	public double getSliceDistance() {
		return sliceDistance;
	}

	public void setSliceDistance(double val) {
		sliceDistance = val;
	}

	/** Returns slice thickness in mm. */
	public double getSliceThickness() {
		byte[] value = getValue(TAG_SLICE_THICKNESS[0], TAG_SLICE_THICKNESS[1]);
		if (value == null) return 0;
		String sliceThickness = new String(value);
		double sliceThicknessD = 0;
		try {
			sliceThicknessD = Double.parseDouble(sliceThickness.trim());
		} catch (Exception ex) {
			System.err.println("getSliceThickness(): " + ex.getMessage());
		}
		return sliceThicknessD;
	}

	public int getBitsStored() {
		return ByteConverter.swapShort(getValue(TAG_BITS_STORED[0], TAG_BITS_STORED[1]), 0);
	}

	public int getBitsAllocated() {
		return ByteConverter.swapShort(getValue(TAG_BITS_ALLOCATED[0], TAG_BITS_ALLOCATED[1]), 0);
	}

	public int getHighBit() {
		return ByteConverter.swapShort(getValue(TAG_HIGH_BIT[0], TAG_HIGH_BIT[1]), 0);
	}

	public double getDataScaleElscint() {
		byte[] value = getValue(TAG_DATA_SCALE_ELSCINT[0], TAG_DATA_SCALE_ELSCINT[1]);
		if (value == null) return 0;
		return ByteConverter.getDouble2(value);
	}

		/** Parses the pixel bandwidth string and returns the double value, or 0 if unknown. */
	public double getPixelBandwidth() {
		byte[] value = getValue(TAG_PIXEL_BANDWIDTH[0], TAG_PIXEL_BANDWIDTH[1]);
		if (value == null) return 0;
		String pixelBandwidth = new String(value);
		double pixelBandwidthD = 0;
		try {
			pixelBandwidthD =  Double.parseDouble(pixelBandwidth.trim());
		} catch (Exception ex) {
			System.err.println("getPixelBandwidth():" + ex.getMessage());
		}
		return pixelBandwidthD;
	}

	public double getDataScaleSlope() {
		byte[] value = getValue(TAG_DATA_SCALE_SLOPE[0], TAG_DATA_SCALE_SLOPE[1]);
		// A missing or unparsable slope defaults to 1 rather than 0. With the intercept defaulting
		// to 0, applying slope and intercept leaves values unchanged when neither tag is present.
		if (value != null) {
			String slope = new String(value);
			double slopeD = 1;
			try {
				slopeD = Double.parseDouble(slope.trim());
			} catch (Exception ex) {
				System.err.println("getDataScaleSlope(): " + ex.getMessage());
			}
			return slopeD;
		} else {
			return 1;
		}
	}

	public double getDataScaleIntercept() {
		byte[] value = getValue(TAG_DATA_SCALE_INTERCEPT[0], TAG_DATA_SCALE_INTERCEPT[1]);
		if (value == null) return 0;
		String intercept = new String(value);
		double interceptD = 0;
		try {
			interceptD = Double.parseDouble(intercept.trim());
		} catch (Exception ex) {
			System.err.println("getDataScaleIntercept(): " + ex.getMessage());
		}
		return interceptD;
	}

	/**
	 * Returns a double representing the position of the slice in the direction requested
	 * or 0 if the direction is unknown.
	 * @param direction The direction to return (e.g., sagittal, coronal, axial) of a position of single slice in a volume
	 * relative to the fixed scanner coordinate system
	 * @return The position in mm (possibly negative) or 0 if the direction requested is unknown
	 */
	public double getImagePosition(String direction) {
		if(direction == null) return 0;
		// The direction is case-insensitive. Sagittal takes the first value, coronal the second
		// and axial the third. A missing tag makes new String(null) throw, and that, like fewer
		// than three numbers, returns 0 through the catch.
		direction=direction.toLowerCase();
		double value=0;
		byte [] valuePos = getValue(TAG_IMAGE_POSITION[0],TAG_IMAGE_POSITION[1]);
		try{
			String valuePosString = new String(valuePos);
			StringTokenizer valuePosTok = new StringTokenizer(valuePosString, "\\");
			double posX = Double.parseDouble(valuePosTok.nextToken());
			double posY = Double.parseDouble(valuePosTok.nextToken());
			double posZ = Double.parseDouble(valuePosTok.nextToken());
			if(direction.equals("sagittal")) {
				value=posX;
			} else if (direction.equals("coronal")) {
				value=posY;
			} else if (direction.equals("axial")) {
				value=posZ;
			} else {
				return 0;
			}
		}catch (Exception e) {
			return value;
		}
		return value;
	}


	public String getImageType() {
		byte[] value = getValue(TAG_IMAGE_TYPE[0], TAG_IMAGE_TYPE[1]);
		if (value == null) return null;
		return new String(value);
	}

	public boolean isMosaic() {
		String imageType = getImageType();
		// Case-insensitive substring test on the whole image type value.
		return imageType != null && imageType.toUpperCase().indexOf("MOSAIC") != -1;
	}

	public int getImageNumber() {
		byte[] value = getValue(TAG_IMAGE_NUM[0], TAG_IMAGE_NUM[1]);
		if (value == null) return 0;
		String imageNum = new String(value);
		int imageNumI = 0;
		try {
			imageNumI = Integer.parseInt(imageNum.trim());
		} catch (Exception ex) {
			System.err.println("getImageNumber(): " + ex.getMessage());
		}
		return imageNumI;
	}

	/** Returns 0.0 if unknown. */
	public double getSliceSpacing() {
		byte[] value = getValue(TAG_SLICE_GAP[0], TAG_SLICE_GAP[1]);
		if (value == null) return 0;
		String gap = new String(value);
		double gapD = 0;
		try {
			gapD = Double.parseDouble(gap.trim());
		} catch (Exception ex) {
			System.err.println("getSliceSpacing(): " + ex.getMessage());
		}
		return gapD;
	}

	public int getDataType() {
		byte[] value = getValue(TAG_PIXEL_REPRESENTATION[0], TAG_PIXEL_REPRESENTATION[1]);
		if (value == null) return 0;
		int dataType = ByteConverter.swapShort(value, 0);
		// Pixel representation 0 maps to unsigned and 1 to signed 16-bit. Any other value, or a
		// missing tag, gives 0, which is BYTE_TYPE_UNKNOWN.
		if (dataType == 0x0000) {
			return BYTE_TYPE_INTEGER_UNSIGNED;
		} else if (dataType == 0x0001) {
			return BYTE_TYPE_INTEGER;
		}
		return 0;
	}

	/** Returns brightness for the image, or 0 if unknown. */
	public double getWindowCenter() {
		byte[] value = getValue(TAG_WINDOW_CENTER[0], TAG_WINDOW_CENTER[1]);
		if (value == null) return 0;
		String center = new String(value);
		double centerD = 0;
		try {
			// Only the first of several backslash-separated values is used, so "40\400" gives 40.
			// An empty value makes nextToken throw, and 0 is returned.
			center = new StringTokenizer(center, "\\").nextToken();
			centerD = Double.parseDouble(center.trim());
		} catch (Exception ex) {
			System.err.println("getWindowCenter(): " + ex.getMessage());
		}
		return centerD;
	}

	/** Returns contrast for the image, or 0 if unknown. */
	public double getWindowWidth() {
		byte[] value = getValue(TAG_WINDOW_WIDTH[0], TAG_WINDOW_WIDTH[1]);
		if (value == null) return 0;
		String width = new String(value);
		double widthD = 0;
		try {
			width = new StringTokenizer(width, "\\").nextToken();
			widthD = Double.parseDouble(width.trim());
		} catch (Exception ex) {
			System.err.println("getWindowWidth(): " + ex.getMessage());
		}
		return widthD;
	}

	public String getFrameOfReferenceUID() {
		byte[] value = getValue(TAG_FRAME_OF_REF_UID[0], TAG_FRAME_OF_REF_UID[1]);
		if (value == null) return null;
		return new String(value);
	}

	/** Returns concatenation of dicom info that is likely to be unique to a particular scanning session
	 * if such tags are available. */
	public String getSessionID() {
		// Never null, and empty when there is no frame of reference UID.
		String idString = "";
		String ref = getFrameOfReferenceUID();
		if (ref != null) idString += ref;
		return idString;
	}

	public String getStudyUID() {
		byte[] value = getValue(TAG_STUDY_UID[0], TAG_STUDY_UID[1]);
		if (value == null) return null;
		return new String(value);
	}

	public String getSeriesDescription() {
		byte[] value = getValue(TAG_SERIES_DESCRIPTION[0], TAG_SERIES_DESCRIPTION[1]);
		if (value == null) return null;
		return new String(value);
	}

	public String getSeriesUID() {
		byte[] value = getValue(TAG_SERIES_INSTANCE_UID[0], TAG_SERIES_INSTANCE_UID[1]);
		if (value == null) return null;
		return new String(value);
	}

	public String getSeriesNumber() {
		byte[] value = getValue(TAG_SERIES_NUMBER[0], TAG_SERIES_NUMBER[1]);
		if (value == null) return null;
		return new String(value);
	}

	public String getEchoNumber() {
		byte[] value = getValue(TAG_ECHO_NUMBER[0], TAG_ECHO_NUMBER[1]);
		if (value == null) return null;
		return new String(value);
	}

	/** Returns concatenation of dicom info that is likely to be unique to a particular volume
	 * if such tags are available.
	 */
	public String getVolumeID() {
		String des = getSeriesDescription();
		String uid = getSeriesUID();
		String num = getSeriesNumber();
		String echo = getEchoNumber();
		// Parts are joined without separators and absent ones are skipped, so the result is empty,
		// never null, when no tag is present.
		String idString = "";
		if (des != null) idString += des;
		if (uid != null) idString += uid;
		if (num != null) idString += num;
		if (echo != null) idString += echo;
		return idString;
	}

	public String getTransferSyntaxID() {
		byte[] value = getValue(TAG_TRANSFER_SYNTAX_ID[0], TAG_TRANSFER_SYNTAX_ID[1]);
		if (value == null) return null;
		return new String(value);
	}

	public int getImageMin() {
		byte[] value = getValue(TAG_IMAGE_MIN[0], TAG_IMAGE_MIN[1]);
		if (value == null) return 0;
		return ByteConverter.swapShort(value, 0);
	}

	public int getImageMax() {
		byte[] value = getValue(TAG_IMAGE_MAX[0], TAG_IMAGE_MAX[1]);
		if (value == null) return 0;
		return ByteConverter.swapShort(value, 0);
	}

	/** Returns the number of frames, 1 if the value can't be parsed, or 0 if the tag is missing. */

	public int getNumberOfFrames() {
		byte[] value = getValue(TAG_NUMBER_OF_FRAMES[0], TAG_NUMBER_OF_FRAMES[1]);
		// 0 means the tag is missing, and 1 means its value did not parse.
		if(value==null) return 0;
		int temp = 1;
		try{
			temp = Integer.parseInt(new String(value).trim());
		} catch (Exception e) {

		}
		return temp;
	}

	public int getAcquisitionMatrix() {
		byte[] value = getValue(TAG_ACQUISITION_MATRIX[0], TAG_ACQUISITION_MATRIX[1]);
		if (value == null) return 0;
		return ByteConverter.swapShort(value, 0);
	}

	public double getSliceLocation() {
		byte[] value = getValue(TAG_SLICE_LOCATION[0], TAG_SLICE_LOCATION[1]);
		if (value == null) return 0;
		String sliceLoc = new String(value);
		double sliceLocD = 0;
		try {
			sliceLocD = Double.parseDouble(sliceLoc.trim());
		} catch (Exception ex) {
			System.err.println("getSliceLocation(): " + ex.getMessage());
		}
		return sliceLocD;
	}

	public void setMultiImageOffsets(int[] val) {
		multiImageOffsets = val;
	}

	public int[] getMultiImageOffsets() {
		return multiImageOffsets;
	}

	public void setMultiImageFilenames(String[] val) {
		multiImageFilenames = val;
	}

	public boolean hasMultiImageFilenames() {
		return multiImageFilenames != null;
	}

	public void clearMultiImageFilenameState() {
		multiImageFilenames = null;
	}

	public String[] getMultiImageFilenames() {
		return multiImageFilenames;
	}

	/**
	 * Parses the DICOM image orientation attribute and returns a code
	 * describing the orientation of the image: the first three characters
	 * name the major axes (X, Y, Z) of the rows, the columns and the slices,
	 * the last three characters give their directions (+ or -).
	 * @return The orientation code, or null if it can't be determined
	 */
	public String getOrientation() {
		String orientation = null;
		byte [] valueOrient = getValue(TAG_IMAGE_ORIENTATION[0],TAG_IMAGE_ORIENTATION[1]);
		byte [] valuePos = getValue(TAG_IMAGE_POSITION[0],TAG_IMAGE_POSITION[1]);
		// Both tags must be present, or null is returned. Fewer than six orientation numbers makes
		// nextToken throw, and the catch below returns null.
		if((valueOrient==null) || (valuePos==null)) return null;
		try {
			String valueOrientString = new String(valueOrient);
			StringTokenizer valueOrientTok = new StringTokenizer(valueOrientString, "\\");
			double xA = Double.parseDouble(valueOrientTok.nextToken());
			double xB = Double.parseDouble(valueOrientTok.nextToken());
			double xC = Double.parseDouble(valueOrientTok.nextToken());
			double yA = Double.parseDouble(valueOrientTok.nextToken());
			double yB = Double.parseDouble(valueOrientTok.nextToken());
			double yC = Double.parseDouble(valueOrientTok.nextToken());
			float [] dir_cos = new float[6];
			dir_cos[0] = (float)xA;
			dir_cos[1] = (float)xB;
			dir_cos[2] = (float)xC;
			dir_cos[3] = (float)yA;
			dir_cos[4] = (float)yB;
			dir_cos[5] = (float)yC;
			// Any exception thrown while reading the spacing is also caught below and yields null.
			float spacing = (float)getRowSpacing();
			boolean swapZ = true;
			int i, big_row = 0, big_col = 0;
			float biggest=0;
			StringBuffer orient = new StringBuffer(6);
			// Strict > keeps the first of equal maxima. If every row cosine is 0, big_row stays 0
			// and the row is treated as X.
			for(i = 0; i < 3; i++) {
				if (Math.abs(dir_cos[i]) > biggest) {
					biggest = Math.abs(dir_cos[i]);
					big_row = i;
				}
			}
			biggest = 0;
			// The index i is left at 3 by the first loop, so this loop scans only the column
			// cosines. big_col ends as an index into dir_cos (3 to 5), which is what the big_col
			// == 3 and big_col == 4 tests below rely on.
			for (; i < 6; i++) {
				if (Math.abs(dir_cos[i]) > biggest) {
					biggest = Math.abs(dir_cos[i]);
					big_col = i;
				}
			}
			// The three letters name the axes of the rows, the columns and the remaining axis. For
			// row 1\0\0 and column 0\1\0, big_row is 0 and big_col is 4, giving "XYZ".
			switch (big_row) {
				case 0: orient.append("X");
				if (big_col == 4) {
					orient.append("Y");
					orient.append("Z");
				} else {
					orient.append("Z");
					orient.append("Y");
				}
				break;
				case 1: orient.append("Y");
				if (big_col == 3) {
					orient.append("X");
					orient.append("Z");
				} else {
					orient.append("Z");
					orient.append("X");
				}
				break;
				case 2: orient.append("Z");
				if (big_col == 3) {
					orient.append("X");
					orient.append("Y");
				} else {
					orient.append("Y");
					orient.append("X");
				}
			}

			// Continuing the example, dir_cos[0] = 1 and dir_cos[4] = 1 both append "-", so the
			// code so far is "XYZ--".
			switch (big_row) {
				case 0:
				if(dir_cos[big_row] > 0) orient.append("-");
				else orient.append("+");
				if (big_col == 4) {
					if (dir_cos[big_col] > 0) orient.append("-");
					else orient.append("+");
				} else {
					if (dir_cos[big_col] > 0) orient.append("+");
					else orient.append("-");
				}
				break;

				case 1:
				if (dir_cos[big_row] > 0) orient.append("-");
				else orient.append("+");
				if (big_col == 3) {
					if (dir_cos[big_col] > 0) orient.append("-");
					else orient.append("+");
				} else {
					if (dir_cos[big_col] > 0) orient.append("+");
					else orient.append("-");
				}
				break;

				case 2:
				if (dir_cos[big_row] > 0) orient.append("+");
				else orient.append("-");
				if (dir_cos[big_col] > 0) orient.append("-");
				else orient.append("+");
			}

			// The sign of the third axis comes from the row spacing, not from the position tag. A
			// missing spacing reads as 0 and ends the code with "+".
			if (spacing == 0) {
				orient.append("+");
				return new String(orient);
			}
			// With the example and a row spacing of 0.9, the third letter is Z, so "+" is appended
			// and the result is "XYZ--+".
			if (swapZ) {
				switch (orient.charAt(2)) {
					case 'X': if (spacing > 0) orient.append("-");
					else orient.append("+");
					break;

					case 'Y':
					case 'Z': if (spacing > 0) orient.append("+");
					else orient.append("-");
				}
			} else {
				switch (orient.charAt(2)) {
					case 'X': if (spacing > 0) orient.append("+");
					else orient.append("-");
					break;

					case 'Y':
					case 'Z':
					if (spacing > 0) orient.append("-");
					else orient.append("+");
				}
			}
			orientation = new String(orient);
		} catch (Exception ex) {
			System.err.println("getOrientation(): " + ex.getMessage());
			orientation = null;
		}
		return orientation;
	}

	/**
	 * @param x A double represeting the x coordinate of the direction cosine
	 * @param y A double represeting the y coordinate of the direction cosine
	 * @param z A double represeting the z coordinate of the direction cosine
	 *@return A String representation of the major anatomic axis for the given direction cosine.
	 */
	public final String getMajorAxisFromPatientRelativeDirectionCosine(double x,
		double y, double z) {
		String axis=null;
		//For Right-to-Left:
		String orientationX = x < 0 ? "R" : "L";
		//For Anterior-to-Posterior:
		String orientationY = y < 0 ? "A" : "P";
		//For Foot-to-Head:
		String orientationZ = z < 0 ? "F" : "H";

		double absX=Math.abs(x);
		double absY=Math.abs(y);
		double absZ=Math.abs(z);
		// The axis should definitely be the maximum direction cosine as well as
		// exceeding the obliquityThresholdCosineValue...perhaps.
		if (absX > obliquityThresholdCosineValue && absX > absY && absX > absZ) {
			axis = orientationX;
		} else if (absY > obliquityThresholdCosineValue && absY > absX && absY >
			absZ) {
			axis = orientationY;
		} else if (absZ > obliquityThresholdCosineValue && absZ > absX && absZ >
			absY) {
			axis = orientationZ;
		}
		return axis;
	}

	/**
	 * A label of the Image Orientation (Patient) of the
	 * curent DICOM image based on the vectors of its Image Orientation (Patient)
	 * of its Image Orientation (Patient).
	 * @return A String label that is either AXIAL, CORONAL, SAGITTAL, or OBLIQUE,
	 * UNKNOWN if there is no orientation tag, or null otherwise
	 */
	public final String makeImageOrientationLabelFromImageOrientationPatient()
	{
		byte [] valueOrient = getValue(TAG_IMAGE_ORIENTATION[0],TAG_IMAGE_ORIENTATION[1]);
		String label=null;
		// A missing tag gives "UNKNOWN", while a tag with fewer than six numbers gives null
		// through the catch.
		if(valueOrient==null) return "UNKNOWN";
		try {
			String valueOrientString = new String(valueOrient);
			StringTokenizer valueOrientTok = new StringTokenizer(valueOrientString, "\\");
			double rowX = Double.parseDouble(valueOrientTok.nextToken());
			double rowY = Double.parseDouble(valueOrientTok.nextToken());
			double rowZ = Double.parseDouble(valueOrientTok.nextToken());
			double colX = Double.parseDouble(valueOrientTok.nextToken());
			double colY = Double.parseDouble(valueOrientTok.nextToken());
			double colZ = Double.parseDouble(valueOrientTok.nextToken());
			/*
			the label should only be SAGITTAL, CORONAL, or AXIAL if the row and col direction
			directions are definitely one of the axes. Check for what sags, cors, or axis
			should definitely be for row & col combos and then return corresponding names.
			If it all falls through then the value will remain null.
			*/
			String rowAxis=getMajorAxisFromPatientRelativeDirectionCosine(rowX,rowY,rowZ);
			String colAxis=getMajorAxisFromPatientRelativeDirectionCosine(colX,colY,colZ);
			// A null axis means the row or column vector lies more than about 36.9 degrees off
			// every axis. Row and column on the same axis family match no branch and leave label
			// null, as does a parse failure.
			if (rowAxis==null || colAxis==null) {
				label="OBLIQUE";
			} else if ((rowAxis.equals("R")||rowAxis.equals("L")) &&
				(colAxis.equals("A")||colAxis.equals("P"))) {
				label = "AXIAL";
			} else if ((colAxis.equals("R")||colAxis.equals("L")) &&
				(rowAxis.equals("A")||rowAxis.equals("P"))) {
				label = "AXIAL";
			} else if ((rowAxis.equals("R")||rowAxis.equals("L")) &&
				(colAxis.equals("H")||colAxis.equals("F"))) {
				label = "CORONAL";
			} else if ((colAxis.equals("R")||colAxis.equals("L")) &&
				(rowAxis.equals("H")||rowAxis.equals("F"))) {
				label = "CORONAL";
			} else if ((rowAxis.equals("A")||rowAxis.equals("P")) &&
				(colAxis.equals("H")||colAxis.equals("F"))) {
				label = "SAGITTAL";
			} else if ((colAxis.equals("A")||colAxis.equals("P")) &&
				(rowAxis.equals("H")||rowAxis.equals("F"))) {
				label = "SAGITTAL";
			}
		} catch (Exception ex) {
			System.err.println("makeImageOrientationLabelFromImageOrientationPatient(): " + ex.getMessage());
		}
		return label;
	}

	public String getPatientName() {
		byte [] value = getValue(TAG_PATIENT_NAME[0],TAG_PATIENT_NAME[1]);
		if(value == null) return null;
		return new String(value);
	}

	public String getPatientID() {
		byte [] value = getValue(TAG_PATIENT_ID[0],TAG_PATIENT_ID[1]);
		if(value == null) return null;
		return new String(value);
	}

	public String getStudyDescription() {
		byte [] value = getValue(TAG_STUDY_DES[0],TAG_STUDY_DES[1]);
		if(value == null) return null;
		return new String(value);
	}

	public String getStudyDate() {
		byte [] value = getValue(TAG_STUDY_DATE[0],TAG_STUDY_DATE[1]);
		if(value == null) return null;
		return new String(value);
	}

	public String getStudyTime() {
		byte [] value = getValue(TAG_STUDY_TIME[0],TAG_STUDY_TIME[1]);
		if(value == null) return null;
		return new String(value);
	}

	/** Creates a string with as much identifying dicom information as possible. */
	public String getAllDescriptiveData() {
		String string = "";
		byte [] value = getValue(TAG_PATIENT_NAME[0],TAG_PATIENT_NAME[1]);
		if(value != null) string += new String(value);
		value = getValue(TAG_PATIENT_ID[0],TAG_PATIENT_ID[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_STUDY_DATE[0],TAG_STUDY_DATE[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_STUDY_TIME[0],TAG_STUDY_TIME[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_STUDY_DES[0],TAG_STUDY_DES[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_SERIES_DESCRIPTION[0],TAG_SERIES_DESCRIPTION[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_STUDY_DES[0],TAG_STUDY_DES[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_IMAGE_COMMENTS[0],TAG_IMAGE_COMMENTS[1]);
		if(value != null) string += " " + new String(value);
		return string;
	}

	/** Creates a string that is local to the individual and scanning session. */
	public String getImageID() {
		String string = "";
		byte [] value = getValue(TAG_PATIENT_NAME[0],TAG_PATIENT_NAME[1]);
		if(value != null) string += new String(value);
		value = getValue(TAG_PATIENT_ID[0],TAG_PATIENT_ID[1]);
		if(value != null) string += " " + new String(value);
		return string;
	}

	/** Creates a string that is local to the individual and scanning session. */
	public String getImageTime() {
		String string = "";
		byte [] value = getValue(TAG_STUDY_DATE[0],TAG_STUDY_DATE[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_STUDY_TIME[0],TAG_STUDY_TIME[1]);
		if(value != null) string += " " + new String(value);
		return string;
	}

	/** Creates a string with as much information as possible that can describe
	  * contents of an image. No scanning session-dependant info allowed! This string
	  * should apply to any image from same contrast type.
	  */
	public String getImageDescription() {
		String string = "";
		byte [] value = getValue(TAG_STUDY_DES[0],TAG_STUDY_DES[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_SERIES_DESCRIPTION[0],TAG_SERIES_DESCRIPTION[1]);
		if(value != null) string += " " + new String(value);
		value = getValue(TAG_IMAGE_COMMENTS[0],TAG_IMAGE_COMMENTS[1]);
		if(value != null) string += " " + new String(value);
		return string;
	}

	public long getPixelDataOffset() {
		DicomItem item = getItem(TAG_PIXEL_DATA, elements);
		if (item == null) return -1;
		return item.getTagDataOffset();
	}

	/** Traverses a list of DICOM items until it finds the desired DICOM item that has matches the tag x-y value,
	 * or null if the tag can't be found. */
	public static DicomItem getItem(short[] tag, DicomItem[] someItems) {
		// Any exception, such as a null or one-element tag array or a null entry in the list,
		// comes back as null here, while the long overload lets it propagate.
		try {
			return getItem(tag [0], tag [1], someItems);
		} catch (Exception e) {
			return null;
		}
	}

	/** Traverses a list of DICOM items until it finds the desired DICOM item that has matches the tag x-y value,
	 * or null if the tag can't be found. */
	public static DicomItem getItem(long group, long elem, DicomItem[] someItems) {
		DicomItem item = null;
		if (someItems != null) {
			// Depth-first search: a sublist is searched completely before later items, and the
			// loop stops at the first match. A nested item can therefore shadow a top-level item
			// with the same tag, and sublist containers themselves are never compared with the
			// tag.
			for (int ctr = 0; (ctr < someItems.length) && (item == null); ctr++) {
				if (someItems[ctr].isSublist()) {
					item = getItem(group, elem, someItems[ctr].getSublist());
				} else {
					long currentGroup = someItems[ctr].getGroup();
					long currentElem = someItems[ctr].getElement();
					if ((currentGroup == group) && (currentElem == elem)) {
						item = someItems[ctr];
					}
				}
			}
		}
		return item;
	}

	/** Traverses a list of DICOM items until it finds the desired DICOM item that has matches the tag value. */
	public DicomItem getItem(short[] tag) {
		return getItem(tag, elements);
	}

	/** Finds the value of the item containing the tag being searched for or null if not found. */
	private byte[] getValue(long group, long elem) {
		return getValue(group, elem, elements);
	}

	/** Finds the value of the item containing the tag being searched for or null if not found. */
	private static byte[] getValue(long group, long elem, DicomItem[] someItems) {
		byte[] returnVal = null;
		DicomItem item = getItem(group, elem, someItems);
		if (item != null) {
			returnVal = item.getValue();
		}
		return returnVal;
	}

	public void setSlicesInVolume(int val) {
		numSlices = val;
	}

	public int getSlicesInVolume() {
		return numSlices;
	}

	public void setSimpleToString(boolean bool) {
		simpleToString = bool;
	}

	@Override
	public String toString() {
		String string = null;
		// The simple form returns null when there is no series description, and the full form
		// returns null when no items are set. Items whose toString is null are skipped.
		if (simpleToString) {
			string = getSeriesDescription();
		} else if (elements != null) {
			string = "";
			if (imageFile != null)
			{
				string += "Filename: " + imageFile.getName() + "\n";;
			}
			for (int ctr = 0; ctr < elements.length; ctr++) {
				String currentString = elements[ctr].toString();
				if (currentString != null) {
					string += currentString + "\n";
				}
			}
		}
		return string;
	}

	private static DicomItem getDicomItem(short[] tag, short val) {
		// The readers decode these values with swapShort at offset 0, so the byte order written
		// here has to match what swapShort expects.
		byte[] bytes = ByteConverter.getBytes(val);
		bytes = ByteConverter.swap(bytes);
		return new DicomItem(tag[0], tag[1], null, bytes);
	}

	private static DicomItem getDicomItem(short[] tag, String val) {
		// Values are padded to an even byte length with a space, so "1.5" becomes "1.5 ". Getters
		// that return the raw string see the pad. A null value throws. getBytes here and new
		// String in the readers both use the platform default charset.
		if ((val.length() %2) == 1) {
			val += " ";
		}
		return new DicomItem(tag[0], tag[1], null, val.getBytes());
	}

	public static DicomItem getRows(short rows) {
		return getDicomItem(TAG_ROWS, rows);
	}

	public static DicomItem getCols(short cols) {
		return getDicomItem(TAG_COLS, cols);
	}

	public static DicomItem getBitsAllocated(short bits) {
		return getDicomItem(TAG_BITS_ALLOCATED, bits);
	}

	public static DicomItem getBitsStored(short bits) {
		return getDicomItem(TAG_BITS_STORED, bits);
	}

	public static DicomItem getHighBit(short bits) {
		return getDicomItem(TAG_HIGH_BIT, bits);
	}

	public static DicomItem getImageMin(short min) {
		return getDicomItem(TAG_IMAGE_MIN, min);
	}

	public static DicomItem getImageMax(short max) {
		return getDicomItem(TAG_IMAGE_MAX, max);
	}

	/** Returns tag (0028,0103) for representation of the byte data that needs to be concerted to a Pixel Value.
	  * 0000 = unsigned integer
		* 0001 = signed integer
	  */
	public static DicomItem getPixelRepresentation(boolean signed) {
		// 1 marks signed and 0 unsigned, the values getDataType decodes.
		short representation;
		if (signed) {
			representation = 1;
		} else {
			representation = 0;
		}
		return getDicomItem(TAG_PIXEL_REPRESENTATION, representation);
	}

	/** Returns tag (0018,0050) for the thickness of slices in mm. */
	public static DicomItem getSliceThickness(double thickness) {
		// Uses Double's string form, so 2.0 is written as "2.0" and very small or large values use
		// exponent form, such as 1.0E-4.
		return getDicomItem(TAG_SLICE_THICKNESS, thickness + "");
	}

	/** Returns tag (0028,0030) for the row and column spacing in mm. */
	public static DicomItem getPixelSpacing(double row, double col) {
		// Row first, then column, the order getRowSpacing and getColSpacing read back. 0.9 and 0.8
		// give "0.9\0.8", 7 characters, padded to 8.
		return getDicomItem(TAG_PIXEL_SPACING, row + "\\" + col);
	}

	/** Returns tag (0020,0013) for the slice number relative to other
	  * slices in the set of slices for the volume. */
	public static DicomItem getImageNumber(int num) {
		return getDicomItem(TAG_IMAGE_NUM, num + "");
	}

	/** Returns tag (0020,1041) for the location of this slice. */
	public static DicomItem getSliceLocation(double location) {
		return getDicomItem(TAG_SLICE_LOCATION, location + "");
	}

	/** Returns tag (0020,0032) for the image position of this slice. */
	public static DicomItem getImagePosition(double x, double y, double z) {
		// Written as x\y\z, the order getImagePosition maps to sagittal, coronal and axial.
		return getDicomItem(TAG_IMAGE_POSITION, x + "\\" + y + "\\" + z);
	}

	/** Returns tag (0020,0037) for the image orientation of this slice. */
	public static DicomItem getImageOrientation(String orientation) {
		return getDicomItem(TAG_IMAGE_ORIENTATION, orientation);
	}

	/** Returns tag (0020,0052) FrameOfReference - UID Tag defined by DICOM. */
	public static DicomItem getFrameOfReferenceUID(String uid) {
		return getDicomItem(TAG_FRAME_OF_REF_UID, uid);
	}

	/** Returns tag (0020,000d) StudyUID Tag defined by DICOM. */
	public static DicomItem getStudyUID(String uid) {
		return getDicomItem(TAG_STUDY_UID, uid);
	}

	/** Returns tag (0010,0010) Patient Name. */
	public static DicomItem getPatientName(String name) {
		return getDicomItem(TAG_PATIENT_NAME, name);
	}

	/** Returns tag (0008,1030) Study Description. */
	public static DicomItem getStudyDescription(String description) {
		return getDicomItem(TAG_STUDY_DES, description);
	}

	/** Returns tag (0008,103e) Series Description. */
	public static DicomItem getSeriesDescription(String description) {
		return getDicomItem(TAG_SERIES_DESCRIPTION, description);
	}


	public void sortItems() {
		sortItems(elements);
	}

	public static void sortItems(DicomItem[] items) {
		int n = items.length;
		// Arrays of length 0 or 1 pass through unchanged, and a null array throws.
		for (int i = 1; i < n; i++) {
			for (int j = n-1; j >= i; j--) {
				// In-place bubble sort. A swap happens only when compareTo returns exactly 1, so
				// equal items keep their order and any other positive result leaves the pair as it
				// is. Sublists are not sorted.
				if (items[j-1].compareTo(items[j]) == 1) {
					DicomItem temp = items[j-1];
					items[j-1] = items[j];
					items[j] = temp;
				}
			}
		}
	}
	
	
	
}
