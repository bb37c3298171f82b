package org.vallavik.dicom;

import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Date;
import java.util.StringTokenizer;

import org.vallavik.archive.Volume;

public class DesBuilder {
	private DicomOutput output;
	private Volume storage;
	private boolean ready=false; 
	private String session, study;
	private boolean multistudy = false;
	private String date=null;
	private String path;
	private String[] filenames;
	private int slices;
	private int num_echo;
	private boolean create_des;
	private boolean debug;
	private boolean swapZ;
	private boolean server = false;

	public DesBuilder() {
		create_des = true;
		debug = false;
		date = new Date().toString();
	}

	public void setDate( String s ) {
		date = s;
	}

	public String guessDesFile(String path,String first,int count) {
		String desFile = null;
		String temp_image = first;
		StringTokenizer st=new StringTokenizer(temp_image,"_");
		// A name of exactly four "_" parts from more than one file is treated as scanner
		// generated, and session and study are taken from it as a side effect.
		if (st.countTokens()==4 && count > 1) {	//check to verify if image name is manufacturer generated
			String prefix,suffix;
			prefix=st.nextToken();
			session=st.nextToken();
			study=st.nextToken();
			suffix=st.nextToken();
			// Keeps the last 4 characters of a suffix that has at least 4.
			if (suffix.length() >= 4)
				suffix=suffix.substring(suffix.length()-4,suffix.length());
			desFile=prefix+"_"+session+"_"+study+"_000.des";
		} else {
			if (temp_image.length() >= 4) {
				char c = temp_image.charAt(temp_image.length()-4);
				// A 3-character extension is replaced with "des"; anything else gets ".des"
				// appended.
				if (c=='.')
					desFile = temp_image.substring(0,temp_image.length()-3)+"des";
				else 
					desFile = temp_image+".des";
			} else {
				desFile = temp_image+".des";
			}
		}
		return desFile;
	}

	public void init(String path, String[] names) {
		init(path, null, names);
	}

	public void init(String path, String desFile, String[] names) {
		output=new DicomOutput();
		if (!path.endsWith("/"))
			path += "/";
		this.path = path;
		// names must not be empty: the Volume is sized from it and names[0] is used to guess the
		// des name.
		storage = new Volume(names.length);
		filenames = names;
		slices = filenames.length;
		if (desFile==null)
			desFile = guessDesFile(path,names[0],names.length);
		storage.setFileName(path+desFile);
		ready = true;
	}

	public void serverInit(String path,String[] filenames,String ses,String stu, DicomOutput dicomOutput, boolean debug, boolean createDes) {
		// Session and study are set after init so they replace any values guessDesFile parsed from
		// the file name.
		init(path,filenames);
		session = ses;
		study = stu;
		output = dicomOutput;
		create_des = createDes;
		this.debug = debug;
		this.server = true;
	}

	public void build() {
		if (!ready)
			return;
		if (slices==0)
			return;

		if (!create_des) {
			exit();
			return;
		}

		boolean first = true;
		boolean elscint = false;
		boolean siemens = false;
		String mosaic = null;
		DicomObject obj = new DicomObject();
		double[] spacing = new double[3];
		float[] or_cos = new float[6];
		double[] Zsps = new double[slices];
		boolean dualecho = false;
		int initial_slice = 0;
		long file_size = 0;
		double temp_scale = 1.0D;
		double max_scale  = 1.0D;
		double slice_thickness = 0.0D;
		float bytesAlloc=2;
		int file=0;
		for (file=0; file<slices; file++) {
    			storage.initSlice(file);
    			storage.setSliceName(file, filenames[file]);
			String image = path+filenames[file];
			DICOM dcm;
			try {
				File nfile = new File(image);
				file_size = nfile.length();
				DicomIO dicomIO = new DicomIO();
				DicomItem[] items = dicomIO.getDicomItems(nfile);
				dcm = new DICOM(items);
				FileInputStream fileInput = new FileInputStream(image);
				try {
					obj.read(fileInput, false);
				} finally {
					fileInput.close();
				}
				//unnamed or spectroscopy sequences from Siemens or Elscint get no des file
				String SequenceName = obj.getS(187);
				// A missing sequence name or a spectroscopy sequence stops des creation only for
				// Siemens or Elscint, and that ends the whole build at the next check.
				if (SequenceName == null || SequenceName.equals("Spectroscopy")) {
					String machine = obj.getS(84);
					if ("SIEMENS".equals(machine) || "Elscint".equals(machine))
						create_des = false;
				}
			} catch(Exception io) {
				output.println(image+" was not recognized as a DICOM file.");
				continue;
			} catch (OutOfMemoryError mem) {
				output.println(image+" was not recognized as a DICOM file.");
				continue;
			}

			if (!create_des) {
				exit();
				return;
			}

			try {
				if (first) {
					storage.clearExtraLines();
					storage.setRowCount(obj.getI(466));
					storage.setColumnCount(obj.getI(467));
					spacing[0] = 1;
					spacing[1] = 1;
					String t = obj.getS(470, 0);
					if (t != null)
						spacing[0] = Double.valueOf(t).doubleValue();
					t = obj.getS(470, 1);
					if (t != null)
						spacing[1] = Double.valueOf(t).doubleValue();
					storage.setColVector(spacing[0],0.0,0.0);
					storage.setRowVector(0.0,spacing[1],0.0);
					String thick = obj.getS(205);
					if (thick == null)
						thick = "0.0";
					slice_thickness = Double.valueOf(thick).doubleValue();
					spacing[2] = slice_thickness;
					storage.setSliceVector(0.0,0.0,spacing[2]);
					storage.setPatientName(obj.getS(147));
					storage.setPatientNumber(obj.getS(428));
					String scanDate = obj.getS(64);
					if (scanDate == null)
						storage.setScanDate(date);
					else
						storage.setScanDate(scanDate);
					String seriesDesc = obj.getS(97);
					if (seriesDesc != null)
						storage.addExtraLine("SERIES_DESCRIPTION=\""+seriesDesc+"\"");
					String seqName = obj.getS(187);
					if (seqName != null)
						storage.addExtraLine("SEQUENCE_NAME=\""+seqName+"\"");

					float[] cosines = new float[6];
					String cosLine = "";
					for (int i=0; i<6; i++) {
						try {
							String c = obj.getS(441, i);
							cosines[i] = Float.parseFloat(c);
						} catch (Throwable error) {
							cosines[i] = Float.NaN;
						}
						cosLine += cosines[i];
						if (i!=5)
							cosLine+=" ";
					}
					storage.addExtraLine("COSINES=\""+cosLine+"\"");

					int BStored = obj.getI(476);
					int BAlloc = obj.getI(475);
					bytesAlloc = BAlloc / 8;
					int BHigh = obj.getI(477);
					// A high bit of 11 is stored as 7.
					if (BHigh == 11) BHigh = 7;
					storage.setBits(BAlloc, BStored, BHigh);
					int sign = obj.getI(478);
					storage.setSigned( sign == 1);

					double rep = 0.0;
					double echo = 0.0;
					double band = 0.0;
					String temp = obj.getS(213);
					if(temp != null)
						rep = Double.valueOf(temp).doubleValue();
					temp = obj.getS(214);
					if(temp != null)
						echo = Double.valueOf(temp).doubleValue();
					temp = obj.getS(227);
					if(temp != null)
						band = Double.valueOf(temp).doubleValue();
					storage.setEcho1(rep, band, echo);

					String manufacturer = obj.getS(84);
					elscint = "Elscint".equals(manufacturer);
					siemens = "SIEMENS".equals(manufacturer);
					// Siemens slice positions run opposite to the others, so the third orientation
					// sign is inverted for them.
					swapZ = siemens;
					if (siemens && !elscint) {
						//we might need to process a mosaic image
						{
							boolean mosaicImage = false;
							String image_type = "";
							int j = 0;
							// The loop starts with an empty string so the first pass only fetches
							// value 0, and it stops when getS returns null past the last value.
							while (image_type != null) {
								if (image_type.startsWith("MOSAIC"))
									mosaicImage = true;
								image_type = obj.getS(58,j);
								j++;
							}

							if (mosaicImage) {
								try {
									mosaic = new String((byte[])obj.get_ge(0x0029,0x1020));
								} catch (Exception e){
									mosaic = null;
								}
							}
						}
					}


					first = false;
				}

				String min = obj.getS(479);
				if(min != null) {
					double value = Double.valueOf(min).doubleValue();
					storage.setMin(value);
				}
				String max = obj.getS(480);
				if(max != null) {
					double value = Double.valueOf(max).doubleValue();
					storage.setMax( value );
				}

				if (!server) {
					String tempstudy = obj.getS(428);
					// The study is reset on the first file so a value from an earlier run is not
					// compared.
					if(study == null || file == 0)
						study = tempstudy;
					else if(!study.equals(tempstudy) && !multistudy) {
						multistudy=true;
						output.println("Multiple studies detected");
						output.println("Previous images were: "+study);
						study = tempstudy;
					}
					if(multistudy)
						output.println(filenames[file]+" : "+study);
				}

				int image_size = storage.getImageSize();
				long off = -1;
				try {
					off = dcm.getImageOffset();
				} catch (Exception e){}
				// When the DICOM parser cannot give the pixel offset, pixel data is assumed to end
				// the file.
				if (off < 0)
					off = file_size-image_size;
				storage.setSliceOffset( file, off );

				String z = obj.getS(451);
				try {
					double d = Double.parseDouble(z);
					storage.setSlicePosition(file,0.0,0.0,d);
					Zsps[file] = d;
				} catch (Exception e) {
					// Without a DICOM slice location, a name with exactly two "_" parts is read as
					// a slice index times the slice thickness; e.g. "a_12.img" with thickness 3
					// gives 36.
					StringTokenizer st=new StringTokenizer(filenames[file],"_");
					if (st.countTokens()==2) {
						st.nextToken();
						z=st.nextToken();
						if (z.endsWith(".img"))
							z=z.substring(0,z.length()-4);
						try {
							Double D1=new Double(z);
							double d=D1.doubleValue()*spacing[2];
							storage.setSlicePosition(file,0.0,0.0,d);
							Zsps[file] = d;
						} catch(Exception io) {}
					} else { //even an approximate position is better than none
						// Otherwise the file's index times thickness is used.
						Double D1 = new Double(spacing[2]*file);
						storage.setSlicePosition( file, 0.0, 0.0, D1.doubleValue() );
						Zsps[file] = D1.doubleValue();
					}
				}

				double scale = 1.0D;
				double bandwidth = 0.0;
				try {
					temp_scale = bytestodouble((byte[])obj.get_ge(0x0207,0x101F));
					bandwidth = Double.valueOf(obj.getS(227)).doubleValue();
					// Scale is sqrt(bandwidth)/(10*factor); e.g. bandwidth 100 and factor 0.5 give
					// 10/5 = 2. Any parse failure or missing tag leaves scale at 1, and a
					// non-positive result is also forced to 1.
					scale = Math.sqrt(bandwidth)/(10.0D*temp_scale);
					if (scale <= 0)
						scale = 1.0D;
				} catch (Exception e){}
				storage.setSliceDataScale( file, scale );
				if ( scale > max_scale )
					max_scale = scale;

				num_echo = obj.getI(219);
				// Only the first file reporting between 2 and 99 echoes fills the second echo.
				if (!dualecho && num_echo > 1 && num_echo < 100)	{
					dualecho = true;
					double echo = 0.0;
					double rep = 0.0;
					String temp = obj.getS(213);
					if(temp != null)
						rep = Double.valueOf(temp).doubleValue();
					temp = obj.getS(214);
					if(temp != null)
						echo = Double.valueOf(temp).doubleValue();
					storage.setEcho2(rep, bandwidth, echo);
				}

				// Only the current initial slice and the one after it are checked, so a run of
				// survey or localizer images keeps pushing initial_slice forward one at a time.
				if (initial_slice == file || file == initial_slice+1) {
					String elscint_tag = obj.getS_ge(0x0207,0x1075);
					boolean surview = (elscint_tag != null && elscint_tag.startsWith("SURVIEW"));
					String image_type = obj.getS(58,2);
					boolean localizer = ( image_type != null && image_type.equals("LOCALIZER") );
					if (surview || localizer)
						initial_slice = file + 1;
					else {
						// Reached once, on the first real slice: all earlier survey slices are
						// disabled and the orientation cosines are taken from this slice, not from
						// the first file.
						if ( initial_slice == file ) {
							for (int k = 0; k < initial_slice; k++)
								storage.disableSlice(k);
							//set orientation based on the first non-survey slice
							for (int k=0; k<6; k++) {
								String t = obj.getS(441, k);
								if (t != null)
									or_cos[k] = Float.valueOf(t).floatValue();
							}
						}
					}
				}

				if (mosaic != null) {
					// Files starting with "r" are reorganised outputs of an earlier run and must
					// not be split again.
					if (filenames[file].startsWith("r"))
						continue;
					//produce mosaic
					first = true;

					int cols, rows, tCols, tRows;
					int groupSize;

					// Only the last ASCCONV block is parsed; positions below are relative to that
					// substring.
					int end = mosaic.lastIndexOf("### ASCCONV END ###");
					int start = mosaic.lastIndexOf("### ASCCONV BEGIN ###",end);
					mosaic = mosaic.substring(start,end);

					int groupSizeStart = mosaic.indexOf("sGroupArray.asGroup[0].nSize");
					groupSize = pluckInt(mosaic,groupSizeStart);

					int colStart = mosaic.indexOf("sKSpace.lBaseResolution");
					int rowStart = mosaic.indexOf("sKSpace.lPhaseEncodingLines");

					cols = pluckInt(mosaic,colStart);
					rows = pluckInt(mosaic,rowStart);

					tCols = obj.getI(467);
					tRows = obj.getI(466);

					// Rejects sizes that do not fit the mosaic: every tile must lie inside tCols x
					// tRows and there must be room for groupSize tiles. The long cast keeps the
					// product from overflowing.
					if (groupSize <= 0 || cols <= 0 || rows <= 0 || cols > tCols || rows > tRows
							|| groupSize > (long)(tCols / cols) * (tRows / rows))
						throw new IOException("Invalid mosaic dimensions in "+filenames[file]);

					storage.setSliceCount(groupSize);
					storage.setColumnCount(cols);
					storage.setRowCount(rows);

					int[] group = new int[0];
					double[] sag = new double[0], cor = new double[0], axi = new double[0];
					sag = new double[groupSize];
					cor = new double[groupSize];
					axi = new double[groupSize];
					group = new int[groupSize];

					int groupArrayStart = mosaic.indexOf("sGroupArray.anMember[1]");
					int groupArrayEnd = mosaic.indexOf("sGroupArray.lSize");
					String groupArray = mosaic.substring(groupArrayStart,groupArrayEnd);

					int sliceArrayStart = mosaic.indexOf("sSliceArray.asSlice");
					int sliceArrayEnd = mosaic.indexOf("sSliceArray.anAsc");
					String sliceArray = mosaic.substring(sliceArrayStart,sliceArrayEnd);

					String tag = "";

					boolean sagittal = true, coronal = true, axial = true;
					float thickness=0, phaseFOV=0, readoutFOV=0;
					for (int j=0; j<groupSize; j++) {

						group[j] = pluckInt(groupArray);
						groupArray = cutLine(groupArray);

						tag = "sSliceArray.asSlice["+j+"]";

						//no error checking on whether these position entries are present and valid
						sagittal = (getLine(sliceArray).indexOf(tag+".sPosition.dSag") != -1);
						if (sagittal) {
							sag[j] = pluckFloat(sliceArray);
							sliceArray = cutLine(sliceArray);
						} else sag[j] = 0;

						coronal = (getLine(sliceArray).indexOf(tag+".sPosition.dCor") != -1);
						if (coronal) {
							cor[j] = pluckFloat(sliceArray);
							sliceArray = cutLine(sliceArray);
						} else cor[j] = 0;

						axial = (getLine(sliceArray).indexOf(tag+".sPosition.dTra") != -1);
						if (axial) {
							axi[j] = pluckFloat(sliceArray);
							sliceArray = cutLine(sliceArray);
						} else axi[j] = 0;

						//this relies on the parent tag being included in each line
						while (sliceArray != null && !sliceArray.equals("")) {
							float f = pluckFloat(sliceArray);
							String s = getLine(sliceArray);
							if (s.indexOf(tag) == -1)
								break;
							if (s.indexOf("Normal") > -1) {
								sliceArray = cutLine(sliceArray);
								continue;
							}
							if (s.indexOf("dThickness") > -1) {
								thickness = f;
								sliceArray = cutLine(sliceArray);
								continue;
							}
							if (s.indexOf("dPhaseFOV") > -1) {
								phaseFOV = f;
								sliceArray = cutLine(sliceArray);
								continue;
							}
							if (s.indexOf("dReadoutFOV") > -1) {
								readoutFOV = f;
								sliceArray = cutLine(sliceArray);
								continue;
							}
							sliceArray = cutLine(sliceArray);
						}

					}

					double d = 0;

					d = readoutFOV/cols;
					storage.setColVector(d,0.0,0.0);

					d = phaseFOV/rows;
					storage.setRowVector(0.0,d,0.0);

					if (thickness > 0)
						d = thickness;
					else
						d = axi[1] - axi[0];
					storage.setSliceVector(0.0,0.0,d);
					storage.setOffset(sag[0], cor[0], axi[0]);

					String Orient = getOrientation(or_cos, (float)d, swapZ);
					storage.setOrientation(Orient);

					String s=filenames[file];

					// The reorganised image and its des file keep the name but with the first
					// character replaced by "r".
					String r_img = "r"+s.substring(1,s.length());
					String r_des = "r"+s.substring(1,s.length()-4)+".des";
					String p_img = s;

					File f = new File(path+r_img);
					if (f.exists())
						output.println("reorged file "+f.getAbsolutePath()+" already exists.");

					f = new File(path+p_img);
					if (!f.exists()) {
						output.println(f.getAbsolutePath()+"doesn't exist.  weird.");
						return;
					}

					int xNum = tCols / cols;
					int yNum = tRows / rows;
					int num_slices = xNum * yNum;
					// Each tile slice is assumed to take an equal share of the image bytes, so
					// offsets in the reorganised file are sliceSize*m.
					long sliceSize = image_size / num_slices;

					for (int m=0; m<groupSize; m++) {
						storage.initSlice(m);
						storage.setSlicePosition(m,sag[m],cor[m],axi[m]);
						storage.setSliceDataScale(m, 1.0);
    						storage.setSliceName(m, r_img);
    						storage.setSliceOffset(m, sliceSize*m);
					}

					p_img = path + p_img;
					r_img = path + r_img;
					r_des = path + r_des;
					storage.resetSliceVector();
					storage.setFileName(r_des);
					storage.save();
					// call the reorg
					boolean okay = reorgImages( p_img, r_img, xNum, yNum, groupSize, cols, rows, (int)bytesAlloc, file_size, image_size );
					if (!okay)
						output.println("Reorg is not okay");
				}
			} catch(Exception io) {
				if (debug) output.println("DesBuilder:   exception raised.\n");
				output.printStackTrace(io);
				output.addError(session+" / "+study+
					" - Error creating des file\n"+
					io.toString());
			}
			System.gc();
		}
		if (mosaic != null) {
			exit();
			return;
		}
		if (elscint)
			storage.resetImageMax( max_scale*4095.0D );

		storage.resetSliceVector();
		storage.sortByZ();
		elscintOrientation(spacing[2], storage.getSliceSpacing(), or_cos, initial_slice);
		storage.save();
		if (debug)
			output.print("DesBuilder:   des file created - "+session+"/"+study+"\n");
		exit();
	}

	private void elscintOrientation(double spacing, double[] Z, float[] cosines, int first) {
		boolean round_down = true;
		boolean string_manip = false;
		double thinkness = spacing;
		int temp_echo = num_echo;
		if (temp_echo < 1)
			temp_echo = 1;

		// Slice spacing is taken between the first non-localizer slice and the next slice of the
		// same echo, since echoes of one location are interleaved; e.g. with 2 echoes
		// Z[first+2]-Z[first].
		if (Z.length > first+temp_echo) {
			double one = Z[first];
			double two = Z[first+temp_echo];
			spacing = two - one;
		}
		if (spacing == 0) spacing = thinkness; // if slices has the same position, bad!

		// The sign is kept for the orientation letter while the stored slice vector always uses
		// the magnitude.
		double possibly_negative_slice_vector = spacing;
		spacing = Math.abs(spacing);

		// Fewer than three slices skips rounding, leaving the raw difference.
		if (Z.length < 3)
			round_down = false;

		if (round_down) {
			// round the slice spacing to the precision of the slice positions
			boolean formatting_error = false;
			String slice_one="";
			String slice_two="";
			if ((first + 1) < Z.length) {
				slice_one = Math.abs(Z[first])+"";
				slice_two = Math.abs(Z[first+1])+"";
			}
			else formatting_error = true;

			int decimal_one=6;
			int decimal_two=6;
			StringTokenizer tk = new StringTokenizer(slice_one,".");
			if (tk.countTokens()==2) {
				tk.nextToken();
				decimal_one=tk.nextToken().length();
			}
			else
				formatting_error = true;
			tk = new StringTokenizer(slice_two,".");
			if (tk.countTokens()==2) {
				tk.nextToken();
				decimal_two=tk.nextToken().length();
			}
			else formatting_error = true;

			// Spacing is rounded to the larger decimal count of the first two positions; e.g. 12.5
			// and 15.0 give one place, so 2.4999 becomes 2.5.
			int decimal_places = Math.max(decimal_one,decimal_two);

			if (!string_manip) {
				int mult=1;
				for (int j=0; j<decimal_places; j++)
					mult *= 10;
				BigDecimal big_vec = new BigDecimal(spacing*mult);
				long round_to_long = big_vec.longValue();
				double temp = big_vec.doubleValue();
				// longValue truncates, so this adds the half-up step; values exactly .5 above stay
				// truncated.
				if (temp-0.5 > round_to_long)
					round_to_long++;
				double back_to_double = round_to_long;
				back_to_double /= (double)mult;

				spacing = back_to_double;
			}

			if (string_manip && !formatting_error) {

				tk = new StringTokenizer(spacing+"",".");
				if (tk.countTokens()==2) {
					String temp1=tk.nextToken();
					String temp2=tk.nextToken();
					decimal_places = Math.min(decimal_places,temp2.length());
					temp2 = temp2.substring(0,decimal_places);
					spacing = Double.parseDouble(temp1+"."+temp2);
				}
			}
		}

		String Orient = getOrientation(cosines, (float)possibly_negative_slice_vector, swapZ);
		storage.setOrientation(Orient);
		storage.setSliceVector(0.0,0.0,spacing);
	}

	private void exit() {
		if (debug)
			output.println("DesBuilder:   finished with "+session+"/"+study);
		System.gc();
	}

	private int pluckInt(String s) {
		return pluckInt(s,0);
	}
	private int pluckInt(String s, int start) {
		// Reads the text between "= " and the next newline, both searched from start; returns -1
		// when either is missing or not a number.
		try {
			int begin = s.indexOf("= ",start);
			// The newline search starts at start, not after "=", so the value must lie on the same
			// line as start.
			int end = s.indexOf("\n",start);
			String num = s.substring(begin+2,end);
			return (Integer.valueOf(num)).intValue();
		} catch (Exception e) {
			output.println("pluckInt: \n"+s);
			return -1;
		}
	}

	private float pluckFloat(String s) {
		String num="";
		int round, div = 10000;
		float temp;
		try {
			int begin = s.indexOf("= ");
			int end = s.indexOf("\n",begin);
			begin = s.lastIndexOf("= ",end);
			num = s.substring(begin+2,end);
		} catch (Exception e) {
			output.println("pluckFloat: \n"+e.getMessage()+"\n"+s);
			return Float.NaN;
		}
		try {
			temp = Float.valueOf(num).floatValue();
			// Rounds to 4 decimals; e.g. 1.234567 becomes 1.2346.
			round = Math.round(temp*div);
			return (float)(round)/div;
		} catch (Exception e) {
			output.println("pluckFloat: \n"+e.getMessage()+"\n"+num);
			return Float.NaN;
		}
	}

	private String cutLine(String s) {
		try {
			// With no newline indexOf gives -1, so the whole string is returned, not cut.
			return s.substring(s.indexOf("\n")+1,s.length());
		} catch (Exception e) {
			output.println(s);
			return null;
		}
	}

	private String getLine(String s) {
		try {
			// Throws and returns null when there is no newline.
			return s.substring(0,s.indexOf("\n"));
		} catch (Exception e) {
			output.println(s);
			return null;
		}
	}

	private RandomAccessFile open(String name, String access) {
		try {
			RandomAccessFile file = new RandomAccessFile(name,access);
			return file;
		} catch(IOException io) {
			return null;
		}
	}

	private void close(RandomAccessFile f) {
		try {
			f.close();
		} catch (IOException e) {}
	}

	private byte[] getBytes(RandomAccessFile file, long offset, int size) {
		byte[] bytes = new byte[size];
		int bytes_read = 0;
		try {
			file.seek(offset);
			bytes_read = file.read(bytes);
			if (bytes_read != size) {
				throw new IOException("End of file reached before expected");
			}
			return bytes;
		} catch(IOException io) {
			return null;
		}
	}

	private boolean writeBytes(RandomAccessFile file, long offset, byte[] bytes) {
		try {
			file.seek(offset);
			file.write(bytes);
			return true;
		} catch(IOException io) {
			return false;
		}
	}

	private boolean reorgImages(String filename, String temp,int xNum, int yNum,int groupSize, int cols,int rows, int bytesPerPixel, long file_size, long image_size) {
		RandomAccessFile source = open(filename,"r");
		RandomAccessFile dest = open(temp,"rw");
		int oneRow = cols*bytesPerPixel;
		long fullRow = xNum*oneRow;
		long current=0;
		// Pixel data is assumed to be the last image_size bytes of the file, so everything before
		// it counts as header.
		long header = file_size - image_size;
		for (int slice=0; slice<groupSize; slice++) {
			long xOff = slice%xNum * oneRow;
			// tiles are laid out row by row, xNum tiles per mosaic row
			long yOff = slice/xNum * fullRow*rows;
			for (int row=0; row<rows; row++) {
				// Tile (slice) sits at column slice%xNum and row slice/xNum of the mosaic; each
				// tile row is oneRow bytes inside a mosaic row of fullRow bytes. Example: cols=64,
				// 2 bytes, xNum=8 gives oneRow=128, fullRow=1024; slice 10, row 3 reads at header
				// + 1*1024*rows + 2*128 + 3*1024.
				long offset = header + yOff + xOff + row*fullRow;
				byte[] bytes = getBytes(source,offset,oneRow);
				boolean okay = writeBytes(dest,current,bytes);
				// bytes is null when getBytes hits end of file, so this line throws rather than
				// returning false in that case.
				current+=bytes.length;
				if (!okay)
					return false;
			}
		}
		close(source);
		close(dest);
		return true;
	}

	String getOrientation(float[] dir_cos, float spacing, boolean swapZ) {
		int big_row=0, big_col=0;
		float biggest = 0.0F;
		StringBuffer orient = new StringBuffer(6);

		int i;
		// The largest row cosine picks the first axis and the largest column cosine the second;
		// the remaining axis follows.
		for (i=0; i<3; i++) {
			if (Math.abs(dir_cos[i])>biggest) {
				biggest=Math.abs(dir_cos[i]);
				big_row=i;
			}
		}
		biggest = 0.0F;
		for (; i<6; i++) {
			if (Math.abs(dir_cos[i])>biggest) {
				biggest=Math.abs(dir_cos[i]);
				big_col=i;
			}
		}

		switch (big_row) {
			case 0: // x axis
				orient.append("X");
				if (big_col==4) {
					orient.append("Y");
					orient.append("Z");
				} else {
					orient.append("Z");
					orient.append("Y");
				}
				break;
			case 1: // y axis
				orient.append("Y");
				if (big_col==3) {
					orient.append("X");
					orient.append("Z");
				} else {
					orient.append("Z");
					orient.append("X");
				}
				break;
			case 2: // z axis
				orient.append("Z");
				if (big_col==3) {
					orient.append("X");
					orient.append("Y");
				} else {
					orient.append("Y");
					orient.append("X");
				}
				break;
		}

		switch (big_row) {
			case 0: // x axis
				if (dir_cos[big_row] > 0)
					orient.append("-");
				else
					orient.append("+");
				if (big_col==4) {
					if (dir_cos[big_col] > 0)
						orient.append("-");
					else
						orient.append("+");
				} else {
					if (dir_cos[big_col] > 0)
						orient.append("+");
					else
						orient.append("-");
				}
				break;
			case 1: // y axis
				if (dir_cos[big_row] > 0)
					orient.append("-");
				else
					orient.append("+");
				if (big_col==3) {
					if (dir_cos[big_col] > 0)
						orient.append("-");
					else
						orient.append("+");
				} else {
					if (dir_cos[big_col] > 0)
						orient.append("+");
					else
						orient.append("-");
				}
				break;
			case 2: // z axis
				if (dir_cos[big_row] > 0)
					orient.append("+");
				else
					orient.append("-");
				if (dir_cos[big_col] > 0)
					orient.append("-");
				else
					orient.append("+");
				break;
		}

		// With zero spacing the slice direction sign defaults to "+".
		if(spacing == 0){
			orient.append("+");
			return new String(orient);
		}

		// The slice sign depends on which axis is third, and swapZ inverts it.
		if (swapZ) {
			switch (orient.charAt(2)) {
				case 'X':
					if (spacing > 0)
						orient.append("-");
					else
						orient.append("+");
					break;
				case 'Y':
				case 'Z':
					if (spacing > 0)
						orient.append("+");
					else
						orient.append("-");
					break;
			}
		} else {
			switch (orient.charAt(2)) {
				case 'X':
					if (spacing > 0)
						orient.append("+");
					else
						orient.append("-");
					break;
				case 'Y':
				case 'Z':
					if (spacing > 0)
						orient.append("-");
					else
						orient.append("+");
					break;
			}
		}
		return new String(orient);
	}

	private double bytestodouble(byte [] bar) {
		int offset;
		byte[] buf = {(byte) 0, (byte) 0,(byte) 0,(byte) 0,(byte) 0,(byte) 0,(byte) 0,(byte) 0};

		// The 8 bytes are read as two 4-byte words with the word order swapped, then assembled
		// little-endian: input bytes 4..7 become the low word and 0..3 the high word. bar must
		// hold at least 8 bytes or this throws, which build() catches and keeps scale at 1.
		buf[7] = bar[3];
		buf[6] = bar[2];
		buf[5] = bar[1];
		buf[4] = bar[0];
		buf[3] = bar[7];
		buf[2] = bar[6];
		buf[1] = bar[5];
		buf[0] = bar[4];

		offset = 0;
		long val = ( (long) (buf[offset++] & 0xff))
		| ( (long) (buf[offset++] & 0xff) << 8)
		| ( (long) (buf[offset++] & 0xff) << 16)
		| ( (long) (buf[offset++] & 0xff) << 24)
		| ( (long) (buf[offset++] & 0xff) << 32)
		| ( (long) (buf[offset++] & 0xff) << 40)
		| ( (long) (buf[offset++] & 0xff) << 48)
		| ( (long) (buf[offset++] & 0xff) << 56);
		return Double.longBitsToDouble(val);
	}
}
