/*
 * Relates a tab-separated table of experiment metadata, the dump, to a matrix of per-experiment
 * component weights whose rows come in the same order. getMetaData gathers the sorted distinct
 * values of one column, getWeights loads the matrix column by column, and getHeatMap sums each
 * value's weights per component and scales each row to unit length. analyzeColumn summarizes that
 * heat map, while generateHeatMap, permuteHeatMap and analyzeHeatMapDistribution rank it against
 * heat maps built from shuffled weights. Other routines rewrite or re-key the table, flag rank
 * lines, and gather or tally foci per value. Static file names and sizes act as shared settings,
 * and main sets dumpName before combining columns.
 */
package org.vallavik.other;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.vallavik.image.NiftiImage;
import org.vallavik.image.NiftiUtils;
import org.vallavik.meta.TextView;
import org.vallavik.meta.getFDR;
import org.vallavik.util.FociList;
import org.vallavik.util.StringUtilities;

/**
 * Holds only static state and static methods; each routine that uses the dump or the weights
 * reopens the file by name instead of caching its contents, so a change to dumpName in main takes
 * effect for everything called after it.
 */
public class AnalyzeComponent
{
  /**
   * Relative path of the tab-separated metadata dump; its first line is a header and each later
   * line starts with a paper ID and an experiment ID.
   */
  private static String dumpName = "bmap_8637.txt";
  /**
   * Relative path of the weights matrix: one row per experiment, holding the paper ID and
   * experiment ID followed by nComponents tab-separated weights, in the same row order as the
   * dump.
   */
  private static String matrixName = "weights.txt";
  /**
   * Number of weight columns after the two ID fields; it sizes every heat map row and sets the
   * expected field count of the weights file.
   */
  private static int nComponents = 20;
  /**
   * Row count used by the loops in shiftWeights and generateHeatMap; those loops assume each
   * weight column holds at least this many entries.
   */
  private static int nExperiments = 8637;
  /**
   * Rank margin for significance: analyzeHeatMapDistribution marks ranks below it or above
   * nPermutations minus it, and generateJobArray multiplies it into the permutation count.
   */
  private static int nTailVal = 3;
  /**
   * When true, getMetaData prints its value counts and its sorted value list; permutation runs
   * turn it off to keep stdout free of that listing.
   */
  private static boolean printValues = true;

  /**
   * Dispatches on the arguments. With combineColumns set, dumpName comes from the
   * vallavik.analyze.dump system property or the built-in default, and every argument is taken as
   * a column index to concatenate. The other branches select weight shifting, FDR flagging, foci
   * tallying, trimming, job-array and permutation generation, the one-hot matrix, or, when no flag
   * matches, per-column analysis.
   */
  public static void main(String[] args) throws Exception
  {
    boolean combineColumns = true;
    if(combineColumns)
    {
      dumpName = System.getProperty("vallavik.analyze.dump", "/Users/analyst/Desktop/bmap_sri_xls.txt");
      combineColumns(args);
    }
    else if ((args.length == 1) && (args[0].equals("-shift")))
    {
      shiftWeights(getWeights());
    }
    else if((args.length == 3) && (args[0].equals("-fdr")))
    {
      printFDR(args[1], args[2]);
    }
    else if((args.length >= 3) && (args[0].equals("-foci")))
    {
      tallyFoci(args);
    }
    else if((args.length == 1) && (args[0].equals("-trim")))
    {
      // Both checks run before trimming, so rows or field counts that disagree with the weights
      // are reported first; assertColumns ends the program on any field-count mismatch.
      assertRows();
      assertColumns();
      trimMetaData();
    }
    else if(args.length >= 1 && args[0].startsWith("-job"))
    {
      assertRows();
      assertColumns();
      try
      {
        // args[1] is the column and args[2] the value count; with a fourth argument, args[2] is
        // instead the total permutation count and args[3] the job count. A missing or non-numeric
        // argument is caught and only prints a stack trace.
        int column = Integer.parseInt(args[1]);
        int arg2 = Integer.parseInt(args[2]);
        if(args.length == 3)
          generateJobArray(column, arg2);
        else
        {
          int arg3 = Integer.parseInt(args[3]);
          generateJobArray(column, arg2, arg3);
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    else if ((args.length >= 1) && (args[0].startsWith("-perm")))
    {
      int column;
      try
      {
        // Missing or unparsable arguments fall back to column -1, zero permutations and start 0.
        column = Integer.parseInt(args[1]);
      }
      catch (Exception e)
      {
        column = -1;
      }
      int nPermutations;
      try
      {
        nPermutations = Integer.parseInt(args[2]);
      }
      catch (Exception e)
      {
        nPermutations = 0;
      }
      int start;
      try
      {
        start = Integer.parseInt(args[3]);
      }
      catch(Exception e)
      {
        start = 0;
      }

      // A positive count writes shuffled heat maps; otherwise args[2] is read as the directory of
      // earlier permutation files, so "-perm 4 maps 0" ranks column 4 against the files in maps.
      if (nPermutations > 0)
      {
        printValues = false;
        permuteHeatMap(column, nPermutations, start);
      }
      else
      {
        analyzeHeatMapDistribution(column, args[2], start);
      }
    }
    else if ((args.length >= 2) && args[0].startsWith("-matrix"))
    {
      assertRows();
      assertColumns();

      int column;
      try
      {
        column = Integer.parseInt(args[1]);
      }
      catch(Exception e)
      {
        column = -1;
      }
      printHugeMatrix(column);
    }
    else
    {
      int column;
      try
      {
        // Default form: args[0] is a column and args[1] a one-based component, e.g. "7 3" gives
        // column 7 and component index 2.
        column = Integer.parseInt(args[0]);
      }
      catch (Exception e)
      {
        column = -1;
      }

      int component;
      try
      {
        component = Integer.parseInt(args[1])-1;
        // human indices start at 1
      }
      catch (Exception e)
      {
        component = -1;
      }

      // A valid column takes precedence; a component alone analyzes every column, and if neither
      // parses nothing runs.
      if (column > -1)
        analyzeColumn(column, component);
      else if (component > -1)
        analyzeComponent(component);

    }
  }

  /**
   * Walks the dump's data lines and the weights file in step and stops at the first pair whose
   * paper ID or experiment ID differ, or whose line has fewer than two tab-separated fields,
   * printing the offending lines. It stops quietly when either file runs out first, so a
   * difference in length alone is not reported, and it only prints: it does not exit.
   */
  private static void assertRows() throws Exception
  {
    BufferedReader matrixIn = new BufferedReader(new FileReader(matrixName));
    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));

    int nLines = 0;

    String header = dumpIn.readLine();
    boolean noHeader = true; // cleared below if the first field is not an integer
    // A header whose first field parses as an integer looks like data rather than a header, e.g.
    // "1234\t1" leaves noHeader true and triggers the warning.
    try
    {
      String[] parts = header.split("\t");
      Integer.parseInt(parts[0]);
    }
    catch (Exception e)
    {
      // not an integer, so count as a header
      noHeader = false;
    }
    if (noHeader)
      System.err.println("Warning! " + dumpName + " does not appear to have a header");

    while (true)
    {
      String weightLine = matrixIn.readLine();
      if (weightLine == null)
        break;
      String dumpLine = dumpIn.readLine();
      if (dumpLine == null)
        break;
      nLines += 1;

      String[] weightParts = weightLine.split("\t");
      if (weightParts.length < 2)
      {
        System.err.println("Unexpected formatting in line #" + nLines + " of " + matrixName + ": *" + weightLine + "*");
        break;
      }
      String[] dumpParts = dumpLine.split("\t");
      if (dumpParts.length < 2)
      {
        System.err.println("Unexpected formatting in line #" + nLines + " of " + dumpName + ": *" + dumpLine + "*");
        break;
      }

      String weightPaperID = weightParts[0];
      String weightExperimentID = weightParts[1];
      String dumpPaperID = dumpParts[0];
      String dumpExperimentID = dumpParts[1];
      if (!weightPaperID.equals(dumpPaperID) || !weightExperimentID.equals(dumpExperimentID))
      {
        System.err.print("AnalyzeComponent.assertRows()\t\t");
        System.err.println("#" + nLines + ": IDs do not match");
        System.err.println(weightLine);
        System.err.println(dumpLine);
        break;
      }
    }

    matrixIn.close();
    dumpIn.close();
  }

  /**
   * Requires every dump data line to have as many tab-separated fields as the header, and every
   * weights line to have exactly nComponents+2. nErrs is shared by both passes, so the heading
   * prints once and at most 20 offending lines appear in all; any mismatch ends the JVM with
   * status 0 after both files are scanned. Because String.split drops trailing empty fields, a row
   * ending in empty cells counts as short.
   */
  private static void assertColumns() throws Exception
  {
    BufferedReader matrixIn = new BufferedReader(new FileReader(matrixName));
    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));

    String line = dumpIn.readLine();
    String[] split = line.split("\t");
    int nColumns = split.length;
    int nLines = 0;
    int nErrs = 0;
    while(true)
    {
      line = dumpIn.readLine();
      if(line == null)
        break;
      nLines += 1;
      split = line.split("\t");
      if(split.length != nColumns)
      {
        if(nErrs == 0)
          System.err.println("AnalyzeComponent.assertColumns:");
        if(nErrs < 20)
          System.out.println(nLines + " found " + split.length + " parts: " + line);
        nErrs++;
      }
    }
    dumpIn.close();

    nLines = 0;
    nColumns = nComponents + 2; // paper id + experiment id

    while(true)
    {
      line = matrixIn.readLine();
      if(line == null)
        break;
      nLines += 1;
      split = line.split("\t");
      if(split.length != nColumns)
      {
        if(nErrs == 0)
          System.err.println("AnalyzeComponent.assertColumns:");
        if(nErrs < 20)
          System.out.println(nLines + " found " + split.length + " parts: " + line);
        nErrs++;
      }
    }
    matrixIn.close();
    if(nErrs != 0)
      System.exit(0);
  }

  /**
   * Runs analyzeColumn for header columns 1 through length minus 2, reading only the header; a
   * six-field header gives columns 1 to 4.
   */
  public static void analyzeComponent(int component) throws Exception
  {
    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
    String line = dumpIn.readLine();
    dumpIn.close();

    String[] split = line.split("\t");
    int nColumns = split.length-1;
    // first column is a number, so start from 1

    for(int i=1; i<nColumns; i++)
      analyzeColumn(i, component);
  }

  /**
   * Splits one table cell into its values: surrounding double quotes are stripped and the rest is
   * split on comma-space, so "\"A, B\"" yields A and B while "A,B" stays one value. A quote at
   * only one end is reported with the line and column, and the cell is then processed with that
   * quote kept. An empty cell yields one empty value.
   */
  private static String[] parseField(String field, int line, int column)
  {
    String[] values = null;

    if (field.startsWith("\"") ^ field.endsWith("\""))
      System.err.println("Uneven quotation marks at " + line + " " + column + ": " + field);

    if(field.startsWith("\"") && field.endsWith("\""))
      field = field.substring(1,field.length()-1);
    if(field.indexOf(", ") == -1)
      values = new String[] { field };
    else
      values = field.split(", ");

    return values;
  }

  /**
   * Rewrites the dump to stdout with extra columns: every column whose header names one of the
   * known types is followed by a copy in which listed values become "Replaced". Template also gets
   * a pooled template column, and Behavioral Domain gets a trimmed hierarchy column and a trimmed
   * pharmacology column. The header row is built from the same per-column decisions as the data
   * rows.
   */
  private static void trimMetaData() throws Exception
  {
    String[] trimDiagn = { "5-HTT Long Variant", "Alexithymia", "Allodynia",
        "Amyotrophic Lateral Sclerosis (ALS)", "Anorexia Nervosa", "Anxiety",
        "Aphasia", "ApoE4 Genotype", "Blepharospasm",
        "Body Dysmorphic Disorder", "Cerebral Palsy",
        "Chronic Fatigue Syndrome", "Chronic Lower Back Pain",
        "Conduct Disorder", "Dementia", "Dyslexia", "Essential Blepharospasm",
        "Family History of Alcoholism", "Family History of Schizophrenia",
        "Fetal Alcohol Syndrome", "Fibromyalgia Syndrome",
        "Highly-Hypnotizable Normals", "Huntington's Disease",
        "Hypogeusia or Ageusia", "Hypothyroidism", "Lesions",
        "Meige's Syndrome", "Menstrually-Related Mood Disorder",
        "Mild Cognitive Impairment", "Multiple Sclerosis", "Narcolepsy",
        "Nonschizophrenia Psychosis", "Obesity", "Osteoarthritis",
        "Panic Disorder", "Pathological Gambling",
        "Primary Progressive Aphasia", "Probable Alzheimer's Disease",
        "Psychopathy", "Pure Autonomic Failure", "Rheumatoid Arthritis",
        "Sadomasochism", "Somatoform Pain Disorder", "Stroke", "Synesthesia",
        "Temporal Lobe Epilepsy", "Tourette's Syndrome", "Traumatic Brain Injury",
        "Traumatic Spinal Cord Injury", "Trichotillomania", "Unipolar Disorder",
        "Urinary Incontinence", "Vegetative State", "Writer's Cramp"
        };
    String[] trimStimType = { "Chord Sequences", "Fractals", "Eye Puffs",
        "Breathable Gas"
        };
    String[] trimRespMod = { "Shoulder", "Leg" };
    String[] trimRespType = { "Blink", "Micturate", "Breath-Hold", "Whistle",
        "Drink"
        };
    String[] trimExtVar = { "EEG", "ECG", "Grip Force", "Temperature",
        "Bladder Fluid Volume", "Electrodermal Response", "Skin Temperature",
        "Urine Toxicology", "Digital Manipulation", "Eye Movement"
        };
    String[] trimTemplate = { "Renvarel 1988 - SPM 4.0", "MNI - SPM98",
        "MNI - AFNI", "Renvarel 1993",
        "Brett - SPM97", "Brett - AFNI",
        "MNI - VoxBox"
        };
    // Checked in array order against the template text; the first entry it contains is printed as
    // the pooled template.
    String[] pooledTemplate = {
          "Brett",    // caught here and not elsewhere
          "MNI", "Renvarel", "Unknown"
          };
    String[] trimContext = { "Handedness Effects" };
    String[] trimImgMod = { "EEG" };
    String[] trimParadigm = { "Posner Task", "Word Stem Completion (Covert)",
        "Isometric Force", "Whistling",
        "Breath-Holding", "Video Games"
        };
    String[] trimBehaviorFlat = { "Interoception.Thermoregulation",
        "Interoception.Sleep", "Action", "Cognition.Memory"
        };
    String[] trimBehaviorHier = { "Interoception.Thermoregulation",
        "Interoception.Sleep"
        };
    // Set while reading the header so the row loop knows which columns get the extra template and
    // behavior fields; -1 means the header has no such column.
    int templateColumn = -1;
    int behaviorColumn = -1;

    // Applied to pharmacology values after their subclass suffixes are cut off, so these entries
    // name classes.
    String[] trimPharma = { "Pharmacology.Caffeine", "Pharmacology.Capsaicin",
        "Pharmacology.Cocaine", "Pharmacology.Ketamine",
        "Pharmacology.Non-Steroidal Anti-Inflammatory Drugs",
        "Pharmacology.Opioids",
    };

    String[][] trimArrays = null;
    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
    String line = dumpIn.readLine();
    String[] header = line.split("\t");

    // One replacement list per header column; columns of other types get an empty list and are
    // printed unchanged, without a trimmed copy.
    trimArrays = new String[header.length][];
    for(int h=0; h<header.length; h++)
    {
      String type = header[h];
      trimArrays[h] = new String[0];

      if(type.equals("Diagnosis"))
        trimArrays[h] = trimDiagn;
      else if(type.equals("Stimulus Type"))
        trimArrays[h] = trimStimType;
      else if(type.equals("Response Modality"))
        trimArrays[h] = trimRespMod;
      else if(type.equals("Response Type"))
        trimArrays[h] = trimRespType;
      else if(type.equals("External Variables"))
        trimArrays[h] = trimExtVar;
      else if(type.equals("Template"))
        trimArrays[h] = trimTemplate;
      else if(type.equals("Context"))
        trimArrays[h] = trimContext;
      else if(type.equals("Imaging Modality") || type.equals("Modality"))
        trimArrays[h] = trimImgMod;
      else if(type.equals("Paradigm") || type.equals("Paradigm Class"))
        trimArrays[h] = trimParadigm;
      else if(type.equals("Behavioral Domain"))
        trimArrays[h] = trimBehaviorFlat;

      // The stderr notice lists each header column that will not get a trimmed copy.
      if(trimArrays[h].length == 0)
        System.err.println("No trimmed values for " + type);
      else
        System.out.print("Orig " + type + "\t");
      System.out.print(type + "\t");

      if(type.equals("Template"))
      {
        System.out.print("Template Pooled\t");
        templateColumn = h;
      }

      // branch down
      if(type.equals("Behavioral Domain"))
      {
        System.out.print("Behavior Hierarchy\t");
        System.out.print("Pharmacology\t");
        behaviorColumn = h;
      }
    }
    System.out.println();

    int nLines = 0;
    while(true)
    {
      line = dumpIn.readLine();
      if(line == null)
        break;
      nLines += 1;
      String[] columns = line.split("\t");
      // Each cell is written unchanged before any derived fields, so derived fields sit right
      // after their source cell.
      for(int c=0; c<columns.length; c++)
      {
        System.out.print(columns[c]+"\t");

        // The row number counts data lines from 1, excluding the header, and is used only in quote
        // warnings.
        String[] values = parseField(columns[c], nLines, c);
        int nValues = values.length;

        String[] trim = trimArrays[c];
        if(trim.length == 0)
          continue;

        trimPrintHelper(values, trim);

        //branch down
        if (c == templateColumn)
        {
          // Only the first template is pooled when a cell holds several; if no pooled entry is
          // contained in it, no pooled field is written for that row.
          if(nValues != 1)
            System.err.println("Err: multiple templates");
          String template = values[0];
          for(int t=0; t<pooledTemplate.length; t++)
          {
            if(template.indexOf(pooledTemplate[t]) != -1)
            {
              System.out.print(pooledTemplate[t] + "\t");
              break;
            }
          }
        }

        // branch down
        if(c == behaviorColumn)
        {
          // Expands each dotted domain into all its prefixes, so "Cognition.Memory.Working"
          // contributes "Cognition, Cognition.Memory, Cognition.Memory.Working"; re-parsing the
          // joined string gives those as separate values, and a prefix shared by two domains
          // appears twice.
          String hierarchy = "";
          for(int v=0; v<nValues; v++)
          {
            String accumulative = "";
            String[] domains = values[v].split("\\.");
            for(int d=0; d<domains.length; d++)
            {
              if(accumulative.length() > 0)
                accumulative += ".";
              accumulative += domains[d];
              if(hierarchy.length() > 0)
                hierarchy += ", ";
              hierarchy += accumulative;
            }
          }

          String[] hierParsed = parseField(hierarchy, nLines, c);
          trimPrintHelper(hierParsed, trimBehaviorHier);
        }

        // branch down
        if(c == behaviorColumn)
        {
          // Only values starting with "Pharma" are kept; a cell with none prints None instead of a
          // trimmed list.
          ArrayList<String> pharmaList = new ArrayList<String>();
          for(int v=0; v<nValues; v++)
          {
            if(values[v].startsWith("Pharma"))
              pharmaList.add(values[v]);
          }
          if(pharmaList.size() == 0)
            System.out.print("None\t");
          else
          {
            for(int v=0; v<pharmaList.size(); v++)
            {
              String value = pharmaList.get(v);
              // Each known subclass suffix is cut at its dot, e.g. "Pharmacology.X.SSRIs" becomes
              // "Pharmacology.X", before matching against trimPharma.
              int indexOf = value.indexOf(".Methamphetamine"); // trim to pharma class
              if(indexOf != -1)
                value = value.substring(0, indexOf);
              indexOf = value.indexOf(".SNRIs");
              if(indexOf != -1)
                value = value.substring(0, indexOf);
              indexOf = value.indexOf(".SSRIs");
              if(indexOf != -1)
                value = value.substring(0, indexOf);
              pharmaList.set(v, value);
            }
            String[] pharma = new String[pharmaList.size()];
            pharma = pharmaList.toArray(pharma);
            trimPrintHelper(pharma, trimPharma);
          }
        }
      }
      System.out.println();
    }

    dumpIn.close();

  }

  /**
   * Prints one tab-terminated field: values equal to an entry of trim become "Replaced", then all
   * are joined with comma-space and quoted when more than one remains, e.g. Stroke and X under the
   * diagnosis list print as "Replaced, X" in quotes. An empty trim list prints the values
   * unchanged; the caller's array is never modified.
   */
  private static void trimPrintHelper(String[] original, String[] trim)
  {
    String[] values;

    if(trim.length == 0)
      values = original;
    else
    {
      values = new String[original.length];
      for(int v=0; v<values.length; v++)
      {
        values[v] = original[v];
        for(int t=0; t<trim.length; t++)
        {
          if(values[v].equals(trim[t]))
          {
            values[v] = "Replaced";
            break;
          }
        }
      }
    }

    String combined = "";
    for(int v=0; v<values.length; v++)
    {
      if(combined.length() > 0)
        combined += ", ";
      combined += values[v];
    }

    if(combined.indexOf(", ") != -1)
      combined = "\"" + combined + "\"";
    System.out.print(combined+"\t");
  }

  /**
   * Collects the distinct non-empty values of one dump column in first-seen order and counts each
   * occurrence in a parallel list; the column's type is the first value of its header cell. The
   * values are returned sorted, and that order fixes the row order of every heat map and one-hot
   * matrix built from them. Counts are printed before the sort, while their positions still match
   * the value list.
   */
  private static MetaData getMetaData(int column) throws Exception
  {
    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
    String line = dumpIn.readLine();
    String[] split = line.split("\t");
    String part = split[column];

    String[] values = parseField(part, 0, column);

    MetaData data = new MetaData();
    data.column = column;
    data.type = values[0];

    ArrayList<String> all = new ArrayList<String>(100);
    ArrayList<Integer> counts = new ArrayList<Integer>(100);

    int nLines = 0;
    while(true)
    {
      line = dumpIn.readLine();
      if(line == null)
        break;
      nLines += 1;

      split = line.split("\t");

      part = split[column];
      // Empty cells are skipped, so experiments without a value in this column add nothing.
      if(part.length() == 0)
        continue;

      values = parseField(part, nLines, column);

      for(int i=0; i<values.length; i++)
      {
        // Values compare by exact string equality, so any difference in case or spacing gives a
        // separate entry.
        if(!all.contains(values[i]))
        {
          all.add(values[i]);
          counts.add(1);
        }
        else
        {
          int index = all.indexOf(values[i]);
          int prevCount = counts.get(index).intValue();
          counts.set(index, prevCount+1);
        }
      }
    }

    dumpIn.close();

    int nValues = all.size();
    if(printValues)
    {
      System.out.println(data.type + ": " + nValues);
      for(int i=0; i<nValues; i++)
        System.out.println(all.get(i)+"\t"+ counts.get(i));
    }

    // sort list for consistency in text output
    Collections.sort(all);

    if(printValues)
    {
      System.out.println(data.type + ": " + nValues);
      for(int i=0; i<nValues; i++)
        System.out.print(all.get(i) + ", ");
      System.out.println("\n");
    }

    data.values = all;
    return data;
  }

  /**
   * Loads the weights file into nComponents+2 lists of raw strings: index 0 holds paper IDs, index
   * 1 experiment IDs, then one list per component, so weights[c+2].get(e) is component c of row e.
   * A row with the wrong field count is reported; extra fields are ignored, and a short row throws
   * when its missing fields are read.
   */
  private static ArrayList<String>[] getWeights() throws Exception
  {
    ArrayList<String>[] weights = new ArrayList[nComponents+2];
    for (int i=0; i<nComponents+2; i++)
      weights[i] = new ArrayList<String>(nExperiments);

    BufferedReader matrixIn = new BufferedReader(new FileReader(matrixName));
    while (true)
    {
      String line = matrixIn.readLine();
      if (line == null)
        break;
      String[] parts = line.split("\t");
      if (parts.length != nComponents+2)
        System.out.println(parts.length + " numbers, not " + (nComponents+2)); // +2 for paper and experiment IDs
      for(int i=0; i<nComponents+2; i++)
        weights[i].add(parts[i]);
    }
    matrixIn.close();
    return weights;
  }

  /**
   * Reports the range of all component weights, reads a shift from stdin, adds it to every weight
   * in place and prints the shifted matrix, IDs first, to stdout. Input that is not a float
   * prompts again with the unchanged range; the first valid value ends the loop. A range of -0.4
   * to 0.6 shifted by 0.4 is reported as 0 to 1.
   */
  private static void shiftWeights(ArrayList<String>[] weights) throws Exception
  {
    float min = Float.MAX_VALUE;
    float max = -Float.MAX_VALUE;
    // Columns 0 and 1 hold IDs, hence the +2 offset on every weight access.
    for(int c=0; c<nComponents; c++)
    {
      for(int e=0; e<nExperiments; e++)
      {
        String s = weights[c+2].get(e);
        float f = Float.parseFloat(s);
        if(min > f)
          min = f;
        if(max < f)
          max = f;
      }
    }

    while(true)
    {
      System.err.println("weights: "+min+" to "+max);
      System.err.print("Shift value: ");
      BufferedReader stdRead = new BufferedReader(new InputStreamReader(System.in));
      String input = stdRead.readLine();
      float shift;
      try
      {
        shift = Float.parseFloat(input);
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
      }
      catch (Exception e)
      {
        System.err.println("Invalid...\n");
        continue;
      }

      for(int c=0; c<nComponents; c++)
      {
        for(int e=0; e<nExperiments; e++)
        {
          String s = weights[c+2].get(e);
          float f = Float.parseFloat(s);
          f += shift;
          if(min > f)
            min = f;
          if(max < f)
            max = f;
          // Weights stay strings; the shifted float is stored back in its default text form.
          weights[c+2].set(e, f+"");
        }
      }

      System.err.println("shifted weights by "+shift+", min="+min+", max="+max);
      for(int e=0; e<nExperiments; e++)
      {
        for(int c=0; c<nComponents+2; c++)
          System.out.print(weights[c].get(e)+"\t");
        System.out.println();
      }
      break;
    }
  }

  /**
   * Sums, for each distinct value and component, the weights of every experiment whose cell lists
   * that value; an experiment listing two values adds its full weights to both rows. weightIndex
   * counts dump data lines, so dump row i reads weights row i, which relies on both files sharing
   * the same row order.
   */
  private static float[][] getHeatMap_raw(MetaData data, ArrayList<String>[] weights) throws Exception
  {
    int c,v;
    ArrayList<String> all = data.values;
    int nValues = all.size();
    float[][] VxC_heatmap = new float[nValues][nComponents];
    for(v=0; v<nValues; v++)
      for(c=0; c<nComponents; c++)
        VxC_heatmap[v][c] = 0;

    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
    String line = dumpIn.readLine();
    String[] split;
    String part;

    int nLines = 0;
    int weightIndex = 0;
    while(true)
    {
      line = dumpIn.readLine();
      if(line == null)
        break;
      nLines += 1;

      split = line.split("\t");

      part = split[data.column];
      if(part.length() == 0)
      {
        weightIndex += 1;
        continue;
      }

      String[] values = parseField(part, nLines, data.column);

      for(v=0; v<values.length; v++)
      {
        part = values[v];
        // The row index comes from the sorted list that getMetaData built from the same column
        // with the same parser.
        int valIndex = all.indexOf(part);

        for(c=0; c<nComponents; c++)
        {
          String s = weights[c+2].get(weightIndex);
          float f = Float.parseFloat(s);
          VxC_heatmap[valIndex][c] += f;
        }
      }

      // weightIndex advances once for every dump line, including lines with no value in this column.
      weightIndex += 1;
    }

    dumpIn.close();
    return VxC_heatmap;
  }

  /**
   * Scales each value's row of summed weights to unit Euclidean length, so a row whose only
   * nonzero entries are 3 and 4 becomes 0.6 and 0.8, while a row of all zeros divides zero by zero
   * and becomes NaN. Any exception while reading is swallowed and null is returned.
   */
  private static float[][] getHeatMap(MetaData data, ArrayList<String>[] weights)
  {
    try
    {
      float[][] heatmap = getHeatMap_raw(data, weights);
      double[] euclidian = getNormalization(heatmap);

      int nValues = data.values.size();
      for (int v=0; v<nValues; v++)
      {
        for (int c=0; c<nComponents; c++)
          heatmap[v][c] /= euclidian[v];
      }

      return heatmap;
    }
    catch (Exception e)
    {

    }
    return (float[][])null;
  }

  /**
   * Returns the Euclidean norm of each row over its first nComponents entries, accumulated in
   * double.
   */
  private static double[] getNormalization(float[][] heatmap)
  {
    int nValues = heatmap.length;
    double[] euclidian = new double[nValues];
    for(int v=0; v<nValues; v++)
    {
      double sum = 0.0;
      for(int c=0; c<nComponents; c++)
        sum += heatmap[v][c] * heatmap[v][c];
      euclidian[v] = Math.sqrt(sum);
    }
    return euclidian;
  }

  /**
   * Builds the normalized heat map for one column and prints it one line per value, then prints
   * per-component Max, Min and Desc summaries over all values. For a Behavioral Domain column,
   * each summary is repeated for the five top-level domains, matched by prefix. A failure while
   * loading prints a stack trace and returns without output.
   */
  public static void analyzeColumn(int column, int component) throws Exception
  {
    MetaData data;
    ArrayList<String>[] weights;
    float[][] heatmap;

    try
    {
      data = getMetaData(column);
      weights = getWeights();
      heatmap = getHeatMap(data, weights);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return;
    }

    boolean behavioral = data.type.indexOf("Behavioral Domain") != -1;

    //==== print normalized heat map  ================================

    ArrayList<String> all = data.values;
    int nValues = all.size();
    int v,c;
    System.out.println("\nNormalized Heat map for " + data.type + " " + nValues);
    for(v=0; v<nValues; v++)
    {
      System.out.print(all.get(v));
      for(c=0; c<nComponents; c++)
        System.out.print("\t" + heatmap[v][c]);
      System.out.println();
    }

    //==== analyze ======================================

    String analysisType = "Max";
    analyzeHelper(heatmap, data, null, analysisType);
    if(behavioral)
    {
      analyzeHelper(heatmap, data, "Action", analysisType);
      analyzeHelper(heatmap, data, "Cognition", analysisType);
      analyzeHelper(heatmap, data, "Emotion", analysisType);
      analyzeHelper(heatmap, data, "Interoception", analysisType);
      analyzeHelper(heatmap, data, "Perception", analysisType);
    }

    analysisType = "Min";
    analyzeHelper(heatmap, data, null, analysisType);
    if(behavioral)
    {
      analyzeHelper(heatmap, data, "Action", analysisType);
      analyzeHelper(heatmap, data, "Cognition", analysisType);
      analyzeHelper(heatmap, data, "Emotion", analysisType);
      analyzeHelper(heatmap, data, "Interoception", analysisType);
      analyzeHelper(heatmap, data, "Perception", analysisType);
    }

    analysisType = "Desc";
    analyzeHelper(heatmap, data, null, analysisType);
    if(behavioral)
    {
      analyzeHelper(heatmap, data, "Action", analysisType);
      analyzeHelper(heatmap, data, "Cognition", analysisType);
      analyzeHelper(heatmap, data, "Emotion", analysisType);
      analyzeHelper(heatmap, data, "Interoception", analysisType);
      analyzeHelper(heatmap, data, "Perception", analysisType);
    }

  }

  /**
   * Prints one labelled line with one number per component: the largest (Max), the smallest (Min)
   * or the mean of squares (Desc) of that component over the selected values. A non-null category
   * keeps values starting with it, e.g. "Cognition" keeps "Cognition.Memory". The start values of
   * 99 and -99 lie outside the range of unit-length rows, so the first selected entry replaces
   * them; if none is selected, the start value is printed, or 0/0 as NaN for Desc.
   */
  private static void analyzeHelper(float[][] heatmap, MetaData data, String category, String analysis)
  {
    boolean behavior = (category != null);
    if(behavior)
      System.out.print(analysis+"_" + category);
    else
      System.out.print(analysis+"_" + data.type);

    int nValues = data.values.size();
    for(int c=0; c<nComponents; c++)
    {
      double d;

      if(analysis.equals("Min"))
        d = 99;
      else if(analysis.equals("Max"))
        d = -99;
      else
        d = 0;

      String value;
      int count = 0;
      for(int v=0; v<nValues; v++)
      {
        if(behavior)
        {
          value = data.values.get(v);
          if(!value.startsWith(category))
            continue;
        }

        if(analysis.equals("Min"))
        {
          if(heatmap[v][c] < d)
            d = heatmap[v][c];
        }
        else if(analysis.equals("Max"))
        {
          if(heatmap[v][c] > d)
            d = heatmap[v][c];
        }
        else if(analysis.equals("Desc"))
        {
          d += heatmap[v][c]*heatmap[v][c];
          count++;
        }
      }
      // For selected entries 0.6 and 0.8, Desc prints (0.36 + 0.64) / 2 = 0.5.
      if(analysis.equals("Desc"))
      {
        Math.sqrt(d);
        d = d / count; // mean of the squared values
      }
      System.out.print("\t" + (float)d);
    }
    System.out.println();
  }

  /**
   * Counts how many dump rows share each combination of the given columns, using getConcatCols as
   * the key. The first pass gathers distinct keys in first-seen order; the second reopens the
   * dump, tallies them, and prints count and key per line. Both row filters are off, so every data
   * row counts; when enabled, they keep only rows whose column 2 is exactly Y or whose column 5 is
   * exactly Normal Mapping.
   */
  public static void countUniqueValues(String args[]) throws Exception
  {
    int[] columns = new int[args.length];
    for (int i=0; i<args.length; i++)
    {
      try
      {
        columns[i] = Integer.parseInt(args[i]);
      }
      catch (Exception e)
      {
        System.err.println("AnalyzeComponent.countUniqueValues: unable to parse column " + args[i]);
        return;
      }
    }

    ArrayList<String> unique = new ArrayList<String>(500);

    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
    String line = dumpIn.readLine();
    String[] header = line.split("\t");
    System.err.print("Finding unique values for columns: ");
    for (int c : columns)
      System.err.print(header[c] + " ");
    System.err.println();

    boolean activationsOnly = false;
    boolean normalMappingOnly = false;

    int nLines = 0;
    int counted = 0;

    while (true)
    {
      line = dumpIn.readLine();
      if (line == null)
        break;
      nLines += 1;

      String[] split = line.split("\t");

      if (activationsOnly)
      {
        int activationColumn = 2;
        String[] values = parseField(split[activationColumn], nLines, activationColumn);
        if (values.length != 1 || !values[0].equals("Y"))
          continue;
      }

      if (normalMappingOnly)
      {
        int contextColumn = 5;
        String[] values = parseField(split[contextColumn], nLines, contextColumn);
        if (values.length != 1 || !values[0].equals("Normal Mapping"))
          continue;
      }

      counted += 1;
      String concat = getConcatCols(line, columns);
      if (!unique.contains(concat))
        unique.add(concat);
    }

    System.err.println("Found " + unique.size() + " unique values in " + counted + " experiments in " + nLines + " lines");
    int[] counts = new int[unique.size()];
    Arrays.fill(counts, 0);

    // second pass to count and optionally filter
    dumpIn.close();
    dumpIn = new BufferedReader(new FileReader(dumpName));
    line = dumpIn.readLine();

    while (true)
    {
      line = dumpIn.readLine();
      if (line == null)
        break;

      String[] split = line.split("\t");

      if (activationsOnly)
      {
        int activationColumn = 2;
        String[] values = parseField(split[activationColumn], nLines, activationColumn);
        if (values.length != 1 || !values[0].equals("Y"))
          continue;
      }

      if (normalMappingOnly)
      {
        int contextColumn = 5;
        String[] values = parseField(split[contextColumn], nLines, contextColumn);
        if (values.length != 1 || !values[0].equals("Normal Mapping"))
          continue;
      }

      counted += 1;
      String concat = getConcatCols(line, columns);
      int index = unique.indexOf(concat);
      // Rows whose key was not seen in the first pass are reported and left out of the counts.
      if (index == -1)
      {
        System.err.println("New value? " + concat);
        continue;
      }

      counts[index] += 1;
    }

    for (int i=0; i<unique.size(); i++)
      System.out.println(counts[i] + "\t" + unique.get(i));
  }

  /**
   * Echoes the dump to stdout with one extra field, headed Combined, holding getConcatCols of the
   * chosen columns; the column names go to stderr. A non-numeric argument stops the method before
   * the file is opened, and with no arguments every row gets an empty combined field.
   */
  public static void combineColumns(String args[]) throws Exception
  {
    int[] columns = new int[args.length];
    for (int i=0; i<args.length; i++)
    {
      try
      {
        columns[i] = Integer.parseInt(args[i]);
      }
      catch (Exception e)
      {
        System.err.println("AnalyzeComponent.combineColumns: unable to parse column " + args[i]);
        return;
      }
    }

    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
    String line = dumpIn.readLine();
    String[] header = line.split("\t");
    System.err.print("Combining columns: ");
    for (int c : columns)
      System.err.print(header[c] + " ");
    System.err.println();
    System.out.println(line + "\tCombined");

    while (true)
    {
      line = dumpIn.readLine();
      if (line == null)
        break;
      String concat = getConcatCols(line, columns);
      System.out.println(line + "\t" + concat);
    }

    try { dumpIn.close(); } catch (Exception e) {}
  }

  /**
   * Builds a key from several cells: each cell's values are sorted and joined with commas, and the
   * cells are joined with semicolons, so cells "\"b, a\"" and "x" give "a,b;x". Sorting makes the
   * key independent of the order of values within a cell. A separator is added only after
   * non-empty text, so leading empty cells leave no trace: empty then "x" gives just "x".
   */
  private static String getConcatCols(String line, int[] columns)
  {
    String[] split = line.split("\t");
    ArrayList<String> list = new ArrayList<String>(columns.length);
    for (int c : columns)
    {
      String[] values = parseField(split[c], 0, c);
      ArrayList<String> valList = new ArrayList<String>();
      for (String s : values)
        valList.add(s);
      if (values.length > 1)
        Collections.sort(valList); // consistent ordering

      String combined = "";
      for (String s : valList)
      {
        if (!combined.equals(""))
          combined = combined + ",";
        combined = combined + s;
      }
      list.add(combined);
    }

    // build complex column
    String concat = "";
    for (String s : list)
    {
      if (!concat.equals(""))
        concat = concat + ";";
      concat = concat + s;
    }
    return concat;
  }

  /**
   * Writes a one-hot table: a header of ID and every distinct value of the column, then, for each
   * row with a non-empty cell, its paperID_experimentID followed by 1 or 0 per value. Rows with an
   * empty cell are left out, so the output has fewer rows than the dump whenever any are empty.
   */
  public static void printHugeMatrix(int column) throws Exception
  {
    MetaData data;
    try
    {
      data = getMetaData(column);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return;
    }

    System.out.print("ID\t");
    int nValues = data.values.size();
    for(int i=0; i<nValues; i++)
      System.out.print(data.values.get(i)+"\t");
    System.out.println();

    BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
    String line = dumpIn.readLine();

    int nLines = 0;
    while(true)
    {
      line = dumpIn.readLine();
      if(line == null)
        break;
      nLines += 1;

      String[] split = line.split("\t");
      String id = split[0] + "_" + split[1];
      String part;
      part = split[column];
      if(part.length() == 0)
        continue; // no value in this column

      String[] values = parseField(part, nLines, column);

      System.out.print(id+"\t");

      for(int i=0; i<nValues; i++)
      {
        String val = data.values.get(i);

        boolean found = false;
        for(int j=0; j<values.length; j++)
        {
          if(values[j].equals(val))
          {
            found = true;
            break;
          }
        }

        if(found)
          System.out.print("1\t");
        else
          System.out.print("0\t");
      }
      System.out.println();
    }

    dumpIn.close();
  }

  /**
   * Pools all component weights of all experiments, shuffles them, and deals them back column by
   * column, so each permutation keeps the overall set of weights but breaks their link to
   * experiments and components. The shuffle is written into weights itself, so consecutive
   * iterations start from the previous shuffle. The normalized heat map is then written, one
   * tab-separated row per value, to a file named from HeatFilter's prefix, the type without spaces
   * and the iteration, e.g. "Behavioral Domain" at iteration 7 gives prefix + BehavioralDomain_7 +
   * suffix.
   */
  private static String generateHeatMap(ArrayList<String>[] weights, MetaData data, int iteration)
      throws Exception
  {
    ArrayList<String> combined = new ArrayList<String>(nComponents * nExperiments);
    for (int c=0; c<nComponents; c++)
    {
      ArrayList<String> col = weights[c+2];
      combined.addAll(col);
    }
    Collections.shuffle(combined);
    for (int c=0; c<nComponents; c++)
    {
      ArrayList<String> col = weights[c+2];
      int index = 0;
      for (int e=0; e<nExperiments; e++)
      {
        // Taking from the front refills each column with the next nExperiments shuffled weights;
        // when each column holds nExperiments weights, the pooled list ends empty.
        String weight = combined.remove(0);
        col.set(index++, weight);
      }
    }
    float[][] heatmap = getHeatMap(data, weights);

    String typeSafe = data.type;
    while (typeSafe.indexOf(" ") != -1)
    {
      int indexOf = typeSafe.indexOf(" ");
      typeSafe = typeSafe.substring(0, indexOf) + typeSafe.substring(indexOf+1, typeSafe.length());
    }

    String fileName = HeatFilter.heatPrefix + typeSafe + "_" + iteration + HeatFilter.heatSuffix;
    PrintWriter heatFile = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));

    for (int i=0; i<heatmap.length; i++)
    {
      for (int j=0; j<heatmap[i].length; j++)
        heatFile.print(heatmap[i][j] + "\t");
      heatFile.println();
    }
    heatFile.flush();
    heatFile.close();

    return fileName;
  }

  /**
   * Loads metadata and weights once, then writes nPermutations shuffled heat maps numbered start
   * to start+nPermutations-1, printing each number as it finishes; the start offset gives separate
   * jobs distinct file names.
   */
  public static void permuteHeatMap(int column, int nPermutations, int start) throws Exception
  {
    MetaData data = getMetaData(column);
    ArrayList<String>[] weights = getWeights();
    for (int p=start; p<start+nPermutations; p++)
    {
      generateHeatMap(weights, data, p);
      System.out.println(p);
    }
  }

  /**
   * Derives the permutation total as nValues times nComponents × 20 × nTailVal × 2 and splits it
   * into jobs of 100 permutations; with the current fields that is 2400 per value, so 5 values
   * give 12000 permutations over 120 jobs. A zero value count makes the job count zero, and the
   * modulo then throws ArithmeticException.
   */
  public static void generateJobArray(int column, int nValues)
  {
    int bernuli = nComponents * 20/*perms per value*/ * nTailVal * 2 /*pos/neg*/;
    int nPermutations = nValues * bernuli;
    int nJobs = nPermutations / 100;
    if (nPermutations % nJobs != 0)
      System.err.println("generateJobArray: #permutations is not a multiple of #jobs!!  may skip steps!");

    System.err.println("Creating " + nPermutations + " across " + nJobs + " jobs");
    generateJobArray(column, nPermutations, nJobs);
  }

  /**
   * Prints one shell command per job with the column, the per-job count and the starting index;
   * integer division drops any remainder, so 1000 permutations over 3 jobs print starts 0, 333 and
   * 666 and cover 999.
   */
  public static void generateJobArray(int column, int nPermutations, int nJobs)
  {
    int permPer = nPermutations / nJobs;
    for (int p=0; p<nJobs; p++)
    {
      int start = permPer * p;
      System.out.println("/home/analyst/heatmap/java_heat.sh " + column + " " + permPer + " " + start);
    }

    System.err.println("Don't forget to chmod the job array");
  }

  /**
   * Ranks each cell of the real normalized heat map within the same cell across all permutation
   * files in the directory. For every value from start on, it reads that value's line from each
   * file, sorts each component's permuted values, and takes as the rank the number of permuted
   * values strictly below the real one. Ranks go to stdout, with details and a SIG! note for
   * either tail on stderr.
   */
  public static void analyzeHeatMapDistribution(int column, String path, int start)
      throws Exception
  {
    File mapsDir = new File(path);
    File[] maps = mapsDir.listFiles(new HeatFilter());
    int nPermutations = maps.length;

    MetaData data = getMetaData(column);

    ArrayList<String>[] weights = getWeights();
    float[][] original = getHeatMap(data, weights);

    int nValues = data.values.size();
    int[][] indeces = new int[nValues][nComponents];

    System.err.println("Computing "+data.type + ": " +nValues + " values x " + nComponents + " components x " + nPermutations + " permutations");

    System.out.println("heat map for " + data.type + " " + nValues);
    for(int v=0; v<nValues; v++)
    {
      System.out.print(data.values.get(v));
      for(int c=0; c<nComponents; c++)
        System.out.print("\t" + original[v][c]);
      System.out.println();
    }
    System.out.println();
    System.out.println("heat map distribution for " + data.type + " (0.."+(nPermutations ) +")");

    // Reused for every value: lines[p] holds the current line of map file p.
    String[] lines = new String[nPermutations];

    // outer loop over values, so a range of values can be rerun from 'start'
    for(int v=start; v < nValues; v++)
    {
      int nullLines = 0;
      for (int p=0; p<nPermutations; p++)
      {
        // Prints a dot every nPermutations/80 files, e.g. every second file for 160 files, or one
        // per file when there are fewer than 80.
        if ((nPermutations < 80) ||
            (p % (nPermutations / 80) == 0))
          System.err.print(".");

        // Each file is reopened and its first v lines skipped, so reading value v costs v+1 line
        // reads per file.
        BufferedReader reader = new BufferedReader(new FileReader(maps[p]));
        for (int l=0; l<v; l++)
          reader.readLine();
        lines[p] = reader.readLine();
        reader.close();
        reader = null;

        if (lines[p] == null)
          // unexpected end of file: this should be reached for every permutation, or not at all
          nullLines += 1;
      }
      System.err.println();

      if (nullLines == nPermutations)
        // done, finished reading lines
        break;

      // A partial set of short files stops the whole run after naming the files that ended early.
      if (nullLines > 0)
      {
        System.err.println("unexpected end of file @ line " + v);
        for (int p=0; p<nPermutations; p++)
          if (lines[p] == null)
            System.err.println(maps[p].getName());
          return;
      }

      ArrayList<Float>[] distribution = new ArrayList[nComponents];
      for (int c=0; c<nComponents; c++)
        distribution[c] = new ArrayList<Float>(nPermutations);

      for (int p=0; p<nPermutations; p++)
      {
        String[] split = lines[p].split("\t");
        // A line with the wrong field count is left out of this value's distributions.
        if (split.length != nComponents)
        {
          System.err.println("unexpected #tokens @ line " + v + " " + maps[p].getName() + ", skipping...");
          continue;
        }

        for (int c=0; c<nComponents; c++)
        {
          float f = Float.parseFloat(split[c]);
          distribution[c].add(f);
        }
      }

      System.out.print(data.values.get(v));

      for(int c=0; c < nComponents; c++)
      {
        Collections.sort(distribution[c]);

        float min = Collections.min(distribution[c]).floatValue();
        float max = Collections.max(distribution[c]).floatValue();
        // Starting at nPermutations means a real value above every permuted one gets the last
        // rank; with 100 files and nTailVal 3, ranks 0 to 2 and 98 to 100 are marked SIG!.
        indeces[v][c] = nPermutations;
        for(int p=0; p<nPermutations; p++)
        {
          float f = distribution[c].get(p);
          if(original[v][c] > f)
            continue;

          indeces[v][c] = p;
          break;
        }
        int index = indeces[v][c];

        System.err.print(data.values.get(v) + " " + (c+1) + " ");
        System.err.print(original[v][c] + " " + min + "-"+max + " " + index + "/" + nPermutations);
        if(index < nTailVal || index > (nPermutations - nTailVal))
          System.err.print(" SIG!");
        System.err.println();

        System.out.print("\t" + index);
      }
      System.out.println();
    }
  }

  /**
   * Reads a text file of rank lines, such as "... 97/100 SIG!", takes from each the first
   * whitespace token of the form integer/total, and turns it into a p value, so 97/100 becomes
   * 0.97. Lines starting with Replaced or lacking such a token are skipped, and a token that then
   * fails to parse leaves its p at 0. The p values and the q from args[1] are passed to a getFDR
   * instance shown through a TextView, which is then started.
   */
  public static void cliComponents(String[] args)
  {
    System.err.println("Warning: copied from getFDR, not integrated into AnalyzeComponent yet");
    System.err.println("Attemting to read " + args[0] + ", find FDR for q=" + args[1]);

    String[] lines = StringUtilities.readLines(new File(args[0]));
    ArrayList<String> floats = new ArrayList<String>(lines.length);
    for (int i=0; i<lines.length; i++)
    {
      try
      {
        if (lines[i].startsWith("Replaced"))
        {
          System.err.println("Skipping \"Replaced\" value...");
          continue;
        }
        String[] split = lines[i].split("\\s");

        int index = -1;
        for (int s=0; s<split.length; s++)
        {
          if (split[s].indexOf("/") != -1)
          {
            String part = split[s].substring(0, split[s].indexOf("/"));
            try
            {
              Integer.parseInt(part);
              index = s;
              break;
            }
            catch (Exception e) {}
          }
        }
        if (index == -1)
        {
          System.err.println("Unable to find fractional value on line " + i + ": " + lines[i]);
          continue;
        }

        floats.add(split[index]);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return;
      }
    }

    float[] p = new float[floats.size()];
    System.err.println("\nFound " + p.length + " P values (/20 = " + (p.length/20) + ")");

    for (int i=0; i<floats.size(); i++)
    {
      try
      {
        String fraction = floats.get(i);
        String[] split = fraction.split("/");
        if (split == null || split.length != 2)
        {
          System.err.println("bad split (" + split.length + " parts) on fraction " + i + ": " + fraction);
          continue;
        }

        float ordinate = Integer.parseInt(split[0]);
        float mantissa = Integer.parseInt(split[1]);
        p[i] = (ordinate / mantissa);
      }
      catch (Exception e)
      {
        System.err.println("Line " + i + ": " + e.getMessage() + " " + lines[i]);
      }
    }

    float q = Float.parseFloat(args[1]);

    getFDR fdr = new getFDR();

    TextView v = new TextView(fdr);
    fdr.initThread(v, q, p);
    fdr.start();
  }

  /**
   * Re-flags rank lines with a threshold: on each space-separated line a trailing SIG! is dropped,
   * the last token containing a slash is read as rank/total, and the line is reprinted with SIG!
   * when rank exceeds total minus threshold and with LOW! when rank is below threshold. With
   * threshold 3, "... 98/100 SIG!" prints SIG! again and "... 50/100" prints no flag; lines with
   * no slash are echoed unchanged.
   */
  public static void printFDR(String thresh, String file) throws Exception
  {
    int threshold = Integer.parseInt(thresh);
    BufferedReader fileIn = new BufferedReader(new FileReader(file));
    while (true)
    {
      String line = fileIn.readLine();
      if (line == null)
        break;

      String[] split = line.split(" ");
      int length = split.length;

      // Blanking rather than removing keeps the array length; blank tokens are skipped when the
      // line is reprinted.
      if (split[length-1].equals("SIG!"))
        split[length-1] = "";

      String fraction = "";
      for (int i=length-1; i>=0; i--)
      {
        if (split[i].indexOf("/") != -1)
        {
          fraction = split[i];
          break;
        }
      }
      if (fraction.equals(""))
      {
        System.out.println(line);
        continue;
      }

      String[] fractParts = fraction.split("/");
      int index = Integer.parseInt(fractParts[0]);
      int total = Integer.parseInt(fractParts[1]);

      for (int i=0; i<length; i++)
      {
        if (split[i].length() > 0)
          System.out.print(split[i] + " ");
      }
      if (index > (total - threshold))
        System.out.print("SIG!");
      if (index < threshold)
        System.out.print("LOW!");
      System.out.println();
    }

    fileIn.close();
  }

  // For each value of a column, write the foci of all experiments with that value to foci_<value>.txt
  public static void combineValueFoci(int column, String fociDir) throws Exception
  {
    // Output files already present are left untouched, so an interrupted run can be restarted.
    // Foci files are looked up as fociDir/paperID_experimentID.txt; missing ones are counted
    // across all values, the first ten are reported and skipped, and the eleventh closes and
    // deletes the current output file and exits with status 1.
    MetaData data = getMetaData(column);
    int nValues = data.values.size();
    ArrayList<String> fociNames = new ArrayList<String>(nValues);

    System.err.println("AnalyzeComponent.tallyValueImages: " + nValues + " " + data.type);
    int errors = 0;
    for (int v=0; v<nValues; v++)
    {
      String value = data.values.get(v);
      System.err.println("AnalyzeComponents.printFoci: " + v + " " + value);

      BufferedReader dumpIn = new BufferedReader(new FileReader(dumpName));
      // The header is read and discarded; each value rescans the whole dump, so the dump is read
      // once per distinct value.
      String line = dumpIn.readLine(); // header

      String name = "foci_" + value;
      fociNames.add(name);
      File outFile = new File(name + ".txt");
      if (outFile.exists())
      {
        continue;
      }

      PrintWriter valueOut = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));
      int nLines = 0;
      while (true)
      {
        line = dumpIn.readLine();
        if (line == null)
          break;

        nLines += 1;
        String[] split = line.split("\t");
        String part = split[column];
        if (part.length() == 0)
          continue; // no value in this column

        String[] values = parseField(part, nLines, column);

        // Matching is exact against the parsed values, so an experiment listing several values is
        // written to each of their files.
        boolean found = false;
        for (int i=0; i<values.length && !found; i++)
        {
          if (values[i].equals(value))
            found = true;
        }
        if (!found)
          continue;

        String path = fociDir + "/" + split[0] + "_" + split[1] + ".txt";
        File fociFile = new File(path);
        if (!fociFile.exists())
        {
          System.err.println("Foci: " + path + " does not exist");
          errors += 1;
          if (errors <= 10)
            continue;
          else
          {
            valueOut.close();
            outFile.delete();
            System.exit(1);
          }
        }
        FociList foci = new FociList();
        foci.read(fociFile);

        int nFoci = foci.size();
        // Each focus becomes one line of its tab-joined text.
        for (int f=0; f<nFoci; f++)
          valueOut.println(foci.getFoci(f).getString("\t"));

      }

      dumpIn.close();
      valueOut.flush();
      valueOut.close();
    }
  }

  // For files of foci (created by combineValueFoci or not)
  public static void tallyFoci(String[] names)
  {
    // For each named foci file, tallies its foci against the mask image into a new image saved as
    // the name plus .nii.gz; names that are not existing files are reported and skipped. The mask
    // is read once from a fixed relative path and shared by every tally, and main passes its whole
    // argument array, so the flag itself is checked as a name.
    System.err.println("tallyFoci");

    NiftiImage mask = NiftiImage.readNiftiImage("new_mask_bigger.nii"); // only look at voxels on the mask

    for (int i=0; i<names.length; i++)
    {
      File file = new File(names[i]);
      if (!file.exists())
      {
        System.err.println(names[i] + " does not exist");
        continue;
      }

      FociList foci = new FociList();
      foci.read(file);

      System.err.println(names[i] + " " + foci.size());
      // A null mask is only reported; the tally call still receives it.
      if (mask == null)
        System.err.println("mask null");
      NiftiImage tally = NiftiUtils.tallyImage(mask, foci);
      tally.save(names[i]+".nii.gz");
    }
  }
}
