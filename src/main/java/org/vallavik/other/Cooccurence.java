/*
 * Maps voxel coordinates to the experiments reported at them and answers lookups both ways. load
 * first reads an experiment-name list, whose line order fixes the numeric ids. It then reads
 * either a compact binary voxel file or, if that is absent, a directory of per-voxel text files
 * that it converts and caches in binary form, and it can reorder voxels from a coordinate list.
 * Voxels live in one array that is scanned linearly; coordinates are kept offset by 128 in char
 * fields, and experiment ids are shorts that index expID. main loads the data and turns each NIfTI
 * image argument into an XML workspace listing the experiments found at the image's nonzero
 * voxels.
 */
package org.vallavik.other;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;

public class Cooccurence {

  /**
   * Count of filled entries at the front of voxels; after a text read the array can be longer,
   * with unused slots at the end.
   */
  private int nVoxels = 0;
  private int nExp = 0;
  private CooccurenceVoxel[] voxels;
  /**
   * Experiment names indexed by id; slot 0 holds an empty placeholder so real ids start at 1 and 0
   * can serve as the separator in the binary file.
   */
  private ArrayList<String> expID;

  private final int TOTAL_EXP_EXPECTED = 10000;

  /**
   * Relative paths, so these files are looked up in the working directory.
   */
  private String expListName = "mniVoxels_sept13_exp.txt";
  private String voxelListName = "mniVoxels_sept13_foci.txt";

  private String voxelDirName = "mniVoxels_sept13/";
  private String voxelDataName = "mniVoxels_sept13.img";

  /**
   * Loads the data and, for each argument that reads as a NIfTI image, writes a workspace file
   * named after the image with a .work extension.
   */
  public static void main(String[] args) {

    // create a voxel io
    Cooccurence voxelIO = new Cooccurence();
    // load the co-occurrence matrix
    boolean loaded = voxelIO.load();
    if(!loaded) return;

    boolean workspaceOnly = true;
    for(String s : args) {
      NiftiImage nii = NiftiImage.readNiftiImage(s);
      if(nii!=null) {
        File out = new File(NiftiImage.removeExtension(s) + ".work");
        voxelIO.saveWorkspace(nii, out);
      }
    }
    if(workspaceOnly) return;

    // no arguments: print all voxels
    if(args.length==0) {
      voxelIO.printVoxels();
      return;
    }

    boolean indexOfVoxels = true;
    if(args.length==1) {
      int index;
      try {
        index = Integer.parseInt(args[0]);
      } catch(Exception e) {
        if(indexOfVoxels) System.err.println("unable to parse voxel index");
        else System.err.println("unable to parse experiment ID");
        return;
      }

      if(indexOfVoxels) {
        CooccurenceVoxel v = voxelIO.getVoxel(index);
        System.out.print("\nVoxel #"+index+": \t");
        voxelIO.printVoxel(v);
        System.out.println();
      } else {
        CooccurenceVoxel[] voxels = voxelIO.getVoxelsByExpID((short)index);
        System.out.println("\nExp # "+index+" has "+voxels.length+" voxels:");
        for(CooccurenceVoxel v : voxels) voxelIO.printVoxel(v);

        System.out.println();
      }
    }

    if(args.length==2) {
      // treat these arguments as paper # and experiment number
      int paper, exp;
      try {
        paper = Integer.parseInt(args[0]);
        exp = Integer.parseInt(args[1]);
      } catch(Exception e) {
        System.err.println("unable to parse experiment ID");
        return;
      }
      String name = paper+" "+exp;
      short id = voxelIO.getExperimentByName(name);
      if(id < 1) {
        System.err.println("unable to find experiment "+name);
        return;
      }
      CooccurenceVoxel[] voxels = voxelIO.getVoxelsByExpID(id);
      System.out.print("\n"+name);
      if(!indexOfVoxels) System.out.print(", Exp #"+id+",");
      System.out.println(" has "+voxels.length+" voxels:");

      for(CooccurenceVoxel v : voxels) {
        voxelIO.printVoxel(v);
      }

      System.out.println();
    }

    if(args.length==3) {
      // treat these coordinate arguments as a voxel co-ordinate
      short x,y,z;
      try {
        x = Short.parseShort(args[0]);
        y = Short.parseShort(args[1]);
        z = Short.parseShort(args[2]);
      } catch(Exception e) {
        String c = args[0]+" "+args[1]+" "+args[2];
        System.err.println("unable to parse coordinate "+c);
        return;
      }

      short[] ids = voxelIO.getExpIdsAtVoxel(x,y,z);
      System.out.println("\n("+x+","+y+","+z+") has "+ids.length+" experiments:");
      voxelIO.printExperimentsByIds(ids);
      System.out.println();
    }
  }

  /**
   * The names file is read first so that voxel text files reuse its ids instead of adding new
   * ones. The binary file is preferred; without it the text directory is parsed and the binary
   * file written so later runs can take the binary path. After sorting, the binary file is
   * rewritten to keep the new order. Success needs more than one voxel and more than one
   * experiment, so binary data without a names file returns false because nExp stays 0.
   */
  public boolean load() {

    // try to load the experiments file if specified
    File expFile = new File(expListName);
    if(expFile.exists()) readExperimentNames(expFile);

    // try to load the byte file, or if that doesn't exist
    // then read the text directory and create the byte file
    File dataFile = new File(voxelDataName);
    if(dataFile.exists()) readVoxelsFromBytes(dataFile);
    else {
      File dir = new File(voxelDirName);
      readVoxelsFromText(dir);
      // read the voxels from the text directory, then write the bytes
      writeVoxelBytes(dataFile);
    }

    File voxelOrder = new File(voxelListName);
    if(voxelOrder.exists()) {
      System.out.println("Sorting voxels according to "+voxelOrder.getName());
      sortVoxels(voxelOrder);
      writeVoxelBytes(dataFile);
    }

    // return true if voxels and experiments are loaded, else return false
    return (nVoxels > 1) && (nExp > 1);
  }

  private boolean isExperimentsLoaded() {
    return expID != null;
  }

  /**
   * Creates the list on first use with the empty slot 0, so the first name added gets id 1 and the
   * nth gets id n; duplicates are not checked and would get a second id.
   */
  private short addExperimentName(String s) {
    if(expID==null) {
      expID = new ArrayList<String>(TOTAL_EXP_EXPECTED);
      expID.add("");
      nExp = 0;
    }
    expID.add(s);
    // ids start at 1, matching the index in expID; 0 is the separator
    return (short) ++nExp;
  }

  /**
   * indexOf gives -1 for an unknown name, which the cast keeps as -1; with no list loaded the
   * thrown exception is caught and 0 is returned, so callers treat any result below 1 as not
   * found.
   */
  private short getExperimentByName(String s) {
    try {
      return (short) expID.indexOf(s);
    } catch(Exception e) {
      System.err.println("getExperimentByName: unable to find "+s);
    }
    return 0;
  }

  /**
   * Each line becomes the next id, so when the list starts empty the line number, counting from 1,
   * is the id. A file that cannot be opened leaves the list as it was.
   */
  private void readExperimentNames(File exp) {
    long time = System.currentTimeMillis();
    BufferedReader expReader;
    String line;

    try {
      expReader = new BufferedReader(new FileReader(exp));
      line = expReader.readLine();
    } catch(Exception e) {
      System.err.println("readVoxel: can not open experiments");
      expReader = null;
      line = null;
    }

    while(line!=null) {
      addExperimentName(line);
      try {
        line = expReader.readLine();
      } catch(Exception e) {
        line = null;
      }
    }

    try {
      if(expReader != null) expReader.close();
    } catch(Exception e) {
      System.err.println("readVoxel: can not close experiments");
    }

    long diff = System.currentTimeMillis()-time;
    System.out.println("Loaded "+nExp+" experiment names from "+exp.getName()+" in "+diff+" ms");
  }

  /**
   * Prints one name per id in the given order; ids outside the list are reported on standard
   * error.
   */
  private void printExperimentsByIds(short[] ids) {
    if(expID==null) {
      System.err.println("printExperiments: null experiments");
      return;
    }

    for(short s : ids) {
      if(s > 0 && s <= expID.size()) System.out.println(expID.get(s));
      else System.err.println("printExperiments: no such experiment "+s);
    }
  }

  /**
   * Builds the workspace XML by hand. Each name must be a paper and an experiment separated by one
   * space, as in 12 3, or it is skipped. A simplePaper element is opened whenever the paper
   * differs from the previous id's paper and is closed before the next one opens. A paper is
   * therefore grouped into one element only when its ids come next to each other in the input.
   * Returns null when no names are loaded.
   */
  private String getWorkspaceFromExperimentIds(short[] ids) {
    if(expID==null) return null;
    StringBuffer buff = new StringBuffer();
    String tab = "   ";
    buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<!DOCTYPE workspace SYSTEM \"http://dtd.example/DTDs/Workspace-1.0.dtd\">\n");
    buff.append("<workspace>\n");
    buff.append(tab+"<color>\n");
    buff.append(tab+tab+"<colorName>Black</colorName>\n");
    buff.append(tab+tab+"<r>0</r>\n");
    buff.append(tab+tab+"<g>0</g>\n");
    buff.append(tab+tab+"<b>0</b>\n");
    buff.append(tab+"</color>\n");
    buff.append(tab+"\n");

    String lastPaper = null;
    String lastExp = null;

    for(short s : ids) {
      if(s > 0 && s <= expID.size()) {
        String name = expID.get(s);
        String[] parts = name.split(" ");
        if(parts.length != 2) {
          System.err.println("getWorkspaceFromExperimentIds: confusing ID "+name);
          continue;
        }
        String paper = parts[0];
        String exp = parts[1];
        if(!paper.equals(lastPaper)) {
          if(lastPaper != null) buff.append(tab+"</simplePaper>\n");
          lastPaper = paper;
          lastExp = null;
          buff.append(tab+"<simplePaper>\n"+
                     tab+tab+"<id>"+paper+"</id>\n"+
                     tab+tab+"<colorName>Black</colorName>\n"+
                     tab+tab+"<shape>Small Square</shape>\n"+
                     tab+tab+"<shown/>\n");
        }
        if(lastExp != exp) {
          lastExp = exp;
          buff.append(tab+tab+"<simpleExperiment>\n"+
                     tab+tab+tab+"<name>ExpID="+exp+"</name>\n"+
                     tab+tab+tab+"<shown/>\n"+
                     tab+tab+"</simpleExperiment>\n");
        }
      } else System.err.println("getWorkspaceFromExperimentIds: no such experiment "+s);
    }
    if(lastPaper != null) buff.append(tab+"</simplePaper>\n");
    buff.append("</workspace>\n");
    return buff.toString();
  }

  /**
   * Shifts a signed coordinate into 1..255 by adding 128 and clamping: -20 becomes 108 and 127
   * becomes 255, while -128 and anything lower become 1 and anything above 127 becomes 255.
   */
  private char getByteValue(int i) {
    // move from -128, 127 to 1, 255
    int b = i+128;
    if(b<=0) b = 1;
    if(b > 255) b = 255;
    return (char)b;
  }

  /**
   * Inverse of getByteValue: 108 gives -20 and 255 gives 127. A negative input is reported and has
   * 256 added first, so -1 is read as 255 and gives 127.
   */
  private int getRealValue(int b) {
    // move from 1, 255 to -128, 127
    int val = b;
    if(val<=0 || val>255) {
      System.err.println("getRealValue: unexpected value "+val);
      if(val<0) val+=256;
    }
    val -= 128;
    return val;
  }

  private CooccurenceVoxel newVoxel(int x, int y, int z) {
    CooccurenceVoxel v = new CooccurenceVoxel();
    v.x = getByteValue(x);
    v.y = getByteValue(y);
    v.z = getByteValue(z);
    return v;
  }

  /**
   * Foci coordinates are rounded to the nearest integer before the byte shift, so 3.6 and 4.4 both
   * land on voxel 4.
   */
  private CooccurenceVoxel newVoxel(Foci f) {
    CooccurenceVoxel v = new CooccurenceVoxel();
    v.x = getByteValue(Math.round(f.x));
    v.y = getByteValue(Math.round(f.y));
    v.z = getByteValue(Math.round(f.z));
    return v;
  }

  private void printVoxel(CooccurenceVoxel v) {
    int x = getRealValue(v.x);
    int y = getRealValue(v.y);
    int z = getRealValue(v.z);
    System.out.println(x+"\t"+y+"\t"+z);
  }

  private void printVoxels() {
    if(voxels == null) return;
    for(CooccurenceVoxel v : voxels) {
      printVoxel(v);
    }
  }

  /**
   * Rebuilds the voxel array in the order of a list of tab-separated x, y, z lines. A badly formed
   * line stops the method with the array unchanged. Unknown coordinates are reported and skipped,
   * and the new order is applied only when the number of matched lines equals nVoxels. The new
   * array holds copies made by getVoxel.
   */
  private void sortVoxels(File voxelFile) {
    BufferedReader reader;
    String line;

    try {
      reader = new BufferedReader(new FileReader(voxelFile));
      line = reader.readLine();
    } catch(Exception e) {
      System.err.println("readVoxel: can not open "+voxelFile.getName());
      reader = null;
      line = null;
    }

    ArrayList<CooccurenceVoxel> voxelList = new ArrayList<CooccurenceVoxel>(nVoxels);

    while(line!=null) {
      String[] split = line.split("\t");
      if(split.length != 3) {
        System.out.println("sortVoxel: can not split "+line);
        return;
      }

      short x,y,z;
      try {
        x = Short.parseShort(split[0]);
        y = Short.parseShort(split[1]);
        z = Short.parseShort(split[2]);
      } catch(Exception e) {
        System.out.println("sortVoxel: can not parse "+line);
        return;
      }

      CooccurenceVoxel v = newVoxel(x, y, z);
      int i = getVoxelIndex(v);
      if(i>=0) voxelList.add(getVoxel(i));
      else System.out.println("sortVoxel: unknown coordinate "+x+" "+y+" "+z);

      try {
        line = reader.readLine();
      } catch(Exception e) {
        line = null;
      }
    }

    if(voxelList.size() != nVoxels) {
      System.out.println("sortVoxel: "+nVoxels+" != "+voxelList.size());
      return;
    }

    voxels = voxelList.toArray(voxels);
  }

  /**
   * Reads every .txt file in the directory as one voxel. The array is sized for all files, but
   * only voxels that read successfully are packed at the front and counted in nVoxels; a null
   * result leaves its slot to be overwritten by the next file.
   */
  private void readVoxelsFromText(File dir) {

    File[] voxelFiles = dir.listFiles();
    int nFiles = voxelFiles.length;
    System.out.println("Found "+nFiles+" voxel files");
    voxels = new CooccurenceVoxel[nFiles];

    if(!isExperimentsLoaded()) System.err.println("readVoxelsFromText: experiment names are not loaded yet");

    nVoxels = 0;
    for(int f = 0; f < nFiles; f++) {
      if(f%1000==999) System.out.println("Reading "+(f+1));
      if(voxelFiles[f].getName().endsWith(".txt")) {
        voxels[nVoxels] = readVoxel(voxelFiles[f]);
        if(voxels[nVoxels]!=null) nVoxels++;
      }
    }
  }

  /**
   * Parses the coordinate from the file name, so -12,30,4.txt gives (-12, 30, 4), and reads one
   * experiment name per line. Names not yet known are added, so new ids extend the list. Values
   * outside -128..127 are only reported and are then clamped by getByteValue.
   */
  private CooccurenceVoxel readVoxel(File f) {
    // Initial capacity of the temporary id buffer; it grows when a voxel file has more experiment
    // lines.
    final int INITIAL_EXP_IN_VOX = 20;

    String name = f.getName();
    if(!name.endsWith(".txt")) return null;
    name = name.substring(0, name.length()-4);
    String[] split = name.split(",");
    if(split.length != 3) {
      System.out.println("readVoxel: can not split "+name);
      return null;
    }

    short x,y,z;
    try {
      x = Short.parseShort(split[0]);
      y = Short.parseShort(split[1]);
      z = Short.parseShort(split[2]);
    } catch(Exception e) {
      System.out.println("readVoxel: can not parse "+name);
      return null;
    }

    if(x < -128 || x > 127) System.out.println("readVoxel: "+name+" "+split[0]+" outside byte");
    if(y < -128 || y > 127) System.out.println("readVoxel: "+name+" "+split[1]+" outside byte");
    if(z < -128 || z > 127) System.out.println("readVoxel: "+name+" "+split[2]+" outside byte");

    BufferedReader reader;
    try {
      reader = new BufferedReader(new FileReader(f));
    } catch(Exception e) {
      System.err.println("readVoxel: can not open "+name);
      reader = null;
    }

    short[] tempS = new short[INITIAL_EXP_IN_VOX];
    int nLines = 0;

    while(reader!=null) {
      String line;
      try {
        line = reader.readLine();
      } catch(Exception e) {
        line = null;
      }
      if(line==null) break;

      // try to get the id for that experiment
      if(nLines == tempS.length) tempS = Arrays.copyOf(tempS, nLines*2);
      tempS[nLines] = getExperimentByName(line);

      // if couldn't find this experiment, then add its name
      if(tempS[nLines] < 1) tempS[nLines] = addExperimentName(line);

      nLines++;
    }

    try {
      if(reader!=null) reader.close();
    } catch(Exception e) {
      System.err.println("readVoxel: can not close "+name);
    }

    CooccurenceVoxel v = new CooccurenceVoxel();
    v.x = getByteValue(x);
    v.y = getByteValue(y);
    v.z = getByteValue(z);
    v.exp = new short[nLines];
    System.arraycopy(tempS, 0, v.exp, 0, nLines);
    return v;
  }

  /**
   * Binary layout per voxel: three bytes x, y, z in their stored 1..255 form, then each id as a
   * big-endian short, then a zero short. A voxel with ids 5 and 9 takes 3 + 2 + 2 + 2 = 9 bytes.
   * Writing stops at the first voxel that fails.
   */
  private void writeVoxelBytes(File f) {
    DataOutputStream out;
    try {
      out = new DataOutputStream(new FileOutputStream(f));
    } catch(Exception e) {
      e.printStackTrace();
      return;
    }

    for(int v = 0; v < nVoxels; v++) {
      try {
        if(voxels[v].exp.length==0) System.err.println("writeVoxelBytes: voxel "+v+" has no experiments");
        // write the voxel coordinates
        int i = voxels[v].x;
        out.writeByte(i);
        i = voxels[v].y;
        out.writeByte(i);
        i = voxels[v].z;
        out.writeByte(i);
        // write experiment id's followed by zero separator
        for(int e = 0; e < voxels[v].exp.length; e++) {
          out.writeShort(voxels[v].exp[e]);
        }
        // write a 0 short to separate
        out.writeShort(0);
      } catch(Exception e) {
        System.err.println("writeVoxelBytes: "+e.getMessage());
        break;
      }
    }
    try {
      out.flush();
      out.close();
    } catch(Exception e) {}
  }

  /**
   * Reads the whole file into memory, then makes two passes. The first counts voxels by skipping
   * three coordinate bytes and then stepping two bytes at a time until a zero pair. The second
   * decodes each voxel through a DataInputStream, while byteIndex tracks the same position in the
   * byte array. Zero pairs serve as separators because ids given out by addExperimentName start at
   * 1.
   */
  private void readVoxelsFromBytes(File f) {
    long time = System.currentTimeMillis();
    // the whole file is read into memory at once
    int fileSize = (int)f.length();
    byte[] bytes = new byte[fileSize];
    try {
      DataInputStream fin = new DataInputStream(new FileInputStream(f));
      fin.read(bytes, 0, fileSize);
      fin.close();
    } catch(Exception e) {
      System.err.println("readBytes: unable to read!");
      e.printStackTrace();
    }

    // sweep through to count number of voxels
    nVoxels = 0;
    int byteIndex = 0;
    while(byteIndex < fileSize) {
      byteIndex += 3;
      boolean zero = false;
      while(byteIndex < fileSize && !zero) {
        zero = bytes[byteIndex] == 0 && bytes[byteIndex+1] == 0;
        byteIndex += 2;
      }
      nVoxels++;
    }

    long diff = System.currentTimeMillis()-time;
    System.out.println("Loaded "+nVoxels+" voxels from "+f.getName()+" in "+diff+" ms");

    voxels = new CooccurenceVoxel[nVoxels];

    DataInputStream in;
    try {
      in = new DataInputStream(new ByteArrayInputStream(bytes));
      byteIndex = 0;
    } catch(Exception e) {
      System.err.println("unable to open byte array");
      return;
    }

    for(int v = 0; v < nVoxels; v++) {
      voxels[v] = new CooccurenceVoxel();
      try {
        int b = in.readByte();
        // readByte is signed, so adding 256 restores the stored values from 128 to 255.
        if(b<0) b += 256;
        voxels[v].x = (char) b;
        b = in.readByte();
        if(b<0) b += 256;
        voxels[v].y = (char) b;
        b = in.readByte();
        if(b<0) b += 256;
        voxels[v].z = (char) b;
        byteIndex += 3;
      } catch(Exception e) {
        e.printStackTrace();
        System.err.println("unable to read coordinate around "+byteIndex);
        break;
      }

      // read ahead to count exp
      int count = 0;
      while(byteIndex+1 < bytes.length) {
        boolean sep = bytes[byteIndex] == 0 && bytes[byteIndex+1] == 0;
        byteIndex += 2;
        if(sep) break;
        else count++;
      }

      if(count < 1) System.err.println("readVoxelBytes: voxel "+v+" has no experiments");

      voxels[v].exp = new short[count];

      try {
        for(int e = 0; e < count; e++) {
          voxels[v].exp[e] = in.readShort();
        }
        // When byteIndex has reached the end no voxel follows, so the separator is not read; this
        // also covers a final voxel that lacks one.
        if(byteIndex!=fileSize) {
          // read past zero separator
          in.readShort();
        }
      } catch(Exception e) {
        System.err.println("unable to read exp bytes around "+byteIndex);
        System.err.println("file size "+fileSize);
        System.err.println("voxel "+v+" of "+nVoxels);
        break;
      }
    }
  }

  /**
   * Linear search comparing the stored, already shifted coordinates, so the argument must be built
   * with newVoxel or the same shift; -1 means absent.
   */
  private int getVoxelIndex(CooccurenceVoxel aVoxel) {
    for(int index = 0; index < nVoxels && index < voxels.length; index++) {
      CooccurenceVoxel v = voxels[index];
      if(v.x == aVoxel.x && v.y == aVoxel.y && v.z == aVoxel.z) return index;
    }
    return -1;
  }

  /**
   * Returns a copy with its own id array, so callers cannot change the stored voxel.
   */
  private CooccurenceVoxel getVoxel(int index) {
      CooccurenceVoxel v = voxels[index];
      CooccurenceVoxel copy = new CooccurenceVoxel();
      copy.x = v.x;
      copy.y = v.y;
      copy.z = v.z;
      copy.exp = new short[v.exp.length];
      System.arraycopy(v.exp, 0, copy.exp, 0, v.exp.length);
      return copy;
  }

  /**
   * An unknown coordinate gives an empty array rather than null.
   */
  private short[] getExpsAtVoxel(CooccurenceVoxel aVoxel) {
    int index = getVoxelIndex(aVoxel);
    if(index < 0) return new short[0];
    CooccurenceVoxel v = voxels[index];
    short experiments[] = new short[v.exp.length];
    System.arraycopy(v.exp, 0, experiments, 0, v.exp.length);
    return experiments;
  }

  /**
   * Get an array of Voxels for a single experiment
   * @param id The ID of the experiment
   * @return An array of voxels that have that experiment
   */
  public CooccurenceVoxel[] getVoxelsByExpID(short id) {

    return getVoxelsByExpIds(new short[]{id});
  }
  /**
   * Get an array of Voxels for a set of experiments
   * @param ids The ID's of the experiments
   * @return An array of voxels that have any of those experiment
   */
  public CooccurenceVoxel[] getVoxelsByExpIds(short[] ids) {
    int expected = ids.length * 8;
    ArrayList<CooccurenceVoxel> voxelList = new ArrayList<CooccurenceVoxel>(expected);

    for(int index = 0; index < nVoxels; index++) {
      for(short e : voxels[index].exp) {
        for(short id : ids) {
          if(id == e) voxelList.add(getVoxel(index));
        }
      }
    }

    CooccurenceVoxel array[] = new CooccurenceVoxel[voxelList.size()];
    return voxelList.toArray(array);
  }

  /**
   * Get an array of experiment ID's which intersect at
   * the co-ordinates given here.
   */
  public short[] getExpIdsAtVoxel(int x, int y, int z) {
    return getExpsAtVoxel(newVoxel(x,y,z));
  }

  /**
   * Collects the ids found at each nonzero image voxel, keeping each id once, and returns them in
   * ascending order.
   */
  public short[] getExpIdsInImage(NiftiImage nii) {
    long milli = System.currentTimeMillis();
    FociList list = nii.getNonZeroVoxelList();
    ArrayList<Short> expIDs = new ArrayList<Short>(list.size());
    for(int i = 0; i < list.size(); i++) {
      CooccurenceVoxel c = newVoxel(list.get(i));
      short[] exp = getExpsAtVoxel(c);
      for(int s = 0; s < exp.length; s++) {
        Short id = exp[s];
        if(!expIDs.contains(id)) expIDs.add(id);
      }
    }
    Collections.sort(expIDs);
    long diff = System.currentTimeMillis() - milli;
    System.out.println("Searched "+list.size()+" voxels, found "+expIDs.size()+" exp in "+diff+" ms");
    short[] array = new short[expIDs.size()];
    for(int s = 0; s < array.length; s++) array[s] = expIDs.get(s).shortValue();
    return array;
  }

  /**
   * The XML goes to workFile; write errors are printed rather than thrown.
   */
  public void saveWorkspace(NiftiImage nii, File workFile) {
    // given a nifti image, try to save it as a workspace
    short[] ids = getExpIdsInImage(nii);
    String work = getWorkspaceFromExperimentIds(ids);
    try {
      FileWriter out = new FileWriter(workFile);
      out.write(work);
      out.flush();
      out.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
