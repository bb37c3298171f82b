/*
 * Runs a batch edit or report over saved paper files listed in a tab-delimited batch list. main
 * reads the list, either from a path given as the first argument or from a name typed on standard
 * input, and sets the shared static path to that list's directory. For each row it loads the named
 * paper into the static paper field, looks up the paper's database id by filename, and then does
 * one of three things: prints fields, rewrites one named variable from an old value to a new one,
 * or prints one of two tab-separated export layouts. openPaper must run before any branch reads
 * paper, because openPaper, savePaper and main all share paper and path. A paper is written back
 * through savePaper only in edit or openSave mode, and the private string helpers build the tab-
 * and comma-separated export columns.
 */
package org.vallavik.paperio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;

import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;
import org.vallavik.scribe.ICDCodeLookup;
import org.vallavik.util.StringUtilities;
import org.renvarel.TranslateToRenvarel88;

public class BatchEntModify {
	
	/**
	 * The paper for the current batch row. Each call to openPaper replaces it, and main's branches
	 * read and edit it in place before savePaper serializes it.
	 */
	static Paper paper;
	/**
	 * Directory of the batch list, without a trailing slash. main joins it with "/" and each row's
	 * filename both to open and to save papers.
	 */
	static String path;
	/**
	 * When true, main keeps only the filename and variable from each row, branches that check it
	 * print values instead of editing, and the save at the end of the loop is skipped.
	 */
	static boolean printOnly;
	/**
	 * Printed next to each file in the "info" report.
	 */
	static int hash;
	
	/**
	 * Reads every line of the given tab delimited batch file.
	 * @param f - the batch file
	 * @return the lines of the file, or null if it could not be read
	 */
	private static String[] getFileList(File f){
		
		// Stays null when f is not a regular file or when reading fails, so callers get null
		// rather than an empty array.
		String[] paperFiles = null; 
		
		if(f.isFile()){
			try{
				// Lines are kept as read, blank ones included, in file order. main tokenizes each
				// line later.
				BufferedReader in = new BufferedReader(new FileReader(f));
				ArrayList<String> al = new ArrayList<String>();
				String tmp = in.readLine(); 
				al.add(tmp);
				while(tmp != null){
					tmp = in.readLine();
					if(tmp != null){ al.add(tmp); }
				}
				in.close();
				// The one-element seed array is reused when the list holds exactly one line.
				// Otherwise toArray returns a new array sized to the list.
				paperFiles = al.toArray(new String[1]);
			}catch (FileNotFoundException e){
				// Both read failures are reported on standard output, and the method then falls
				// through to return the still-null paperFiles.
				System.out.println("The file, "+f.getName()+" could not be found.");
			} catch (IOException i){
				System.out.println("There was an IO Exception");
				i.printStackTrace();
			}
		}else{
			// A path naming a directory, or nothing that exists, gets this usage text instead of a
			// list.
			System.out.println("Please give the tab delimited file containing paper id's " +
					"and filenames.\n");
		}
		
		return paperFiles;
	}
	
	/**
	 * Asks the user for the batch file name and returns its lines.
	 * @return the lines of the batch file
	 */
	private static String[] getListOfEnts(){
		
		// Only one line is read from standard input, and it is taken as the batch-list filename.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		System.out.println("Type in the filename of the tab delimited file " +
				"for the batch modify.  Form should be <filename> " +
				"<variable to modify> <old value> <new value>.\n");
		
		String filename = null;
		
		try {
			filename = in.readLine();
			// Everything before the last "/" becomes path, later used to open and save every
			// listed paper; a name with no "/" uses the current directory.
			path = filename.lastIndexOf("/") >= 0 ? filename.substring(0, filename.lastIndexOf("/")) : ".";
		} catch (IOException ioE) {
			System.err.println("Unable to find batch file");
			ioE.printStackTrace();
			// Without a filename, no batch list is produced and main receives null.
			return null;
		}
		File file = new File(filename);
		// The reading is delegated to getFileList, so the same null-on-failure rule applies here.
		String[] list = BatchEntModify.getFileList(file);
		return list;
	}
	
	/**
	 * Replaces the shared paper with the one read from fname. main checks paper for null after
	 * this call before any branch touches it.
	 */
	private static void openPaper(String fname){
			paper = org.vallavik.paperio.PaperToHashtable.readPaperFromFile(fname);
	}
	
	/**
	 * Stamps the paper with the current local time, then serializes the hashtable built by
	 * PaperToHashtable to fname, overwriting that file.
	 */
	private static void savePaper(String fname){
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getDefault());
		// The stamp uses a 24-hour year-month-day time pattern in the default zone. It is set
		// before the empty-name check, so the in-memory paper is stamped even when nothing gets
		// written.
		paper.Last_edited_date = sdf.format(cal.getTime());
		
		String searchListVersion = "";
		// An empty filename skips the download and the write entirely.
		if (!fname.equals("")){
			try {
				// Files ending in .ent take their list version from searchList.txt, and all other
				// files from vbmSearchList.txt. The host comes from the vallavik.lists.host system
				// property, falling back to the default host.
				if(fname.endsWith(".ent")){
					searchListVersion = StringUtilities.readOnlineString("http://" + System.getProperty("vallavik.lists.host", "www.lists.example") + "/lists/searchList.txt");
				}else{
					searchListVersion = StringUtilities.readOnlineString("http://" + System.getProperty("vallavik.lists.host", "www.lists.example") + "/lists/vbmSearchList.txt");
				}
				
				// The downloaded text must parse as an integer. Otherwise Integer.valueOf throws
				// NumberFormatException, the catch below prints it, and the file is left as it
				// was, because no output stream has been opened yet.
				PaperToHashtable pHash = new PaperToHashtable(Integer.valueOf(searchListVersion).intValue());
				pHash.buildHashtable(paper);
				// Opening the FileOutputStream truncates any existing file at this point, before
				// writeObject runs.
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fname));
				out.writeObject(pHash.getHashtable());
				
				out.close();
			} catch (Exception e) {
				// Every failure here is printed and swallowed, whether it comes from the network,
				// number parsing or I/O. main then carries on with the next batch row.
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Doubles each single quote so the text can sit inside a single-quoted SQL literal. For
	 * example, it's becomes it''s. A null body yields an empty string.
	 */
	private static String fixSingleQuotes(String body) {
		
		StringBuffer buf = new StringBuffer();
		
		if ((body != null)) {
			char[] c = new char[body.length()];
			c = body.toCharArray();
			
			for (int i = 0; i < body.length(); i++) {
				if (c[i] == '\'') {
					buf.append('\'');  //insert a second ' if one exists in the text
					buf.append(c[i]);
				}
				else
					buf.append(c[i]);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Looks up the paper_id stored for filename fn, returning -1 when no row matches or the query
	 * fails. pt chooses the database: anatomical papers use the VBM connection, functional papers
	 * use the default connection, and any other type uses the resting connection.
	 */
	static int getBMapId(String fn, int pt){
		
		int result = -1;
		
		// The filename is spliced directly into the SQL text below, so its quotes are doubled
		// first to keep the literal closed.
		fn = fixSingleQuotes(fn);
		
		try{
			String sql = "select paper_id from filename_tbl where filename = '"+fn+"'";
			DBConnection d = new DBConnection();
			
			if(pt == Paper.PAPER_TYPE_ANAT)
				d.connectToVBM();
			else if(pt == Paper.PAPER_TYPE_FUNC)
				d.openConnection();
			else
				d.connectToResting();
				
			SQLEngine s = new SQLEngine(d.getConnection(),sql);
			s.doQuery();
			// Only the first matching row is read. Any further rows for the same filename are
			// ignored.
			if(s.nextResult()){
				result = s.getResultInt(1);
			}
			s.doClose();
			d.closeConnection();
		}catch(SQLException se){
			// On SQLException the error is printed and result stays -1.
			se.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Handles every row of the batch list in order: parse the row, load the paper, look up its id,
	 * run the branch chosen by the flags or the variable name, then save when in edit or openSave
	 * mode.
	 */
	public static void main (String[] args){
		// The first two flags select the per-population and per-location export layouts. openSave
		// turns each row into a plain load and resave of its last tab field.
		boolean michaela = false;
		boolean david = false;
		boolean openSave = false;
		
		String fname = "/Users/batchuser/Projects/VallaVik/papers/resting_rst/tmp.txt";
		String[] files = null;
		// Column titles for the per-population export. They are printed to standard error once,
		// before the loop, and match the order of the fields that loop builds.
		String header = "AUTHOR\tJOURNAL\tPAPER_ID\tEXP_ID\tEXP_NAME\tYEAR\tNAME\tDIAGNOSIS\tICD_CODE\tAGE_OF_ONSET\tTREATMENT_STATUS\t" +
						"TOTAL_SUBJECTS\tHANDEDNESS\tHANDEDNESS_RAIO\tMALES\tFEMALES\tSEX_MATCHED\tDURATION_OF_ILLNESS\t" +
						"MEDICATION\tMIN_AGE\tMEAN_AGE\tMAX_AGE\tAGE_MATCHED\tNUM_LOCS\tSUBJECT_DESCRIPTION\t"+
						"SOFTWARE\tTEMPLATE\tSMOOTHING\tSIGNIFICANCE";
		
		// A command-line argument names the batch list directly. Without one, the user is prompted
		// for it.
		if(args != null && args.length > 0){
			fname = args[0];
			// Everything before the last "/" becomes the base directory for opening and saving
			// papers; a name with no "/" uses the current directory.
			path = fname.lastIndexOf("/") >= 0 ? fname.substring(0, fname.lastIndexOf("/")) : ".";
			files = BatchEntModify.getFileList(new File(fname));
		}else{
			files = BatchEntModify.getListOfEnts();
		}
		String variable = "";
		String oldValue = "";
		String newValue = "";
		
		// printOnly is fixed true here. As a result, rows are parsed as filename and variable
		// only, branches that test printOnly print instead of editing, and the save check at the
		// end of each pass never succeeds.
		printOnly = true;
		new TreeSet<String>();
		new TreeSet<String>();
		new TreeSet<String>();
		new TreeSet<String>();
		
		if(michaela==true){
			System.err.println(header);
		}
		
		// files must be non-null here. Each element is one tab-separated row of the batch list.
		for(int i=0; i<files.length; i++){
			if(openSave){
				// In openSave mode only the last token of the row is kept as the filename,
				// whatever comes before it.
				StringTokenizer t = new StringTokenizer(files[i],"\t");
				while(t.hasMoreElements()){
					fname = t.nextToken();
				}
			}else if(printOnly){
				// Each pass of the loop consumes four tokens. In print mode only the first two of
				// each group are kept, so a row holding several groups keeps the values of its
				// last group.
				StringTokenizer t = new StringTokenizer(files[i],"\t");
				while(t.hasMoreElements()){
					fname = t.nextToken();
					variable = t.nextToken();
					t.nextToken();
					t.nextToken();
				}
			}else{
				// Edit mode keeps all four fields: filename, variable, old value, new value. For
				// example, "a.ent\tjournal\tOld Name\tNew Name" renames that journal in a.ent.
				StringTokenizer t = new StringTokenizer(files[i],"\t");
				while(t.hasMoreElements()){
					fname = t.nextToken();
					variable = t.nextToken();
					oldValue = t.nextToken();
					newValue = t.nextToken();
				}
			}
			
			// Row filenames are resolved against the batch list's directory, so they must be
			// relative to it.
			BatchEntModify.openPaper(path+"/"+fname);
			// The database lookup is skipped for a file that fails to load.
			int paper_id = paper != null ? BatchEntModify.getBMapId(fname, paper.paperType) : -1;
			
			// openSave rows skip every branch below and go straight to the save check.
			if(paper != null && !openSave){

				// Per-population export: one tab-separated line is printed to standard error for
				// each experiment and each population group it uses.
				if(michaela==true){
					int numLocs = 0;
					String author = "";
					String journal = "";
					String exName = "";
					String soft = "";
					String software = "";
					String template = "";
					String smoothing = "";
					String significance = "";

					// Only the first author is exported.
					author = paper.authors[0];
					journal = paper.journal;
					soft = paper.va.getVbmSoftware();
					String[] softs = paper.va.getSoftware();
					// Software names are joined with ", " and the trailing separator is cut, so
					// {"A","B"} gives "A, B". When there is no software array, the VBM software
					// string is used instead.
					if(softs != null){
						for(int sf=0; sf<softs.length; sf++){
							software += softs[sf]+", ";
						}
						if(software.length()>2 && software.indexOf(",")>0){
							software = software.substring(0,software.length()-2);
						}
					}else{
						software = soft;
					}
					template = paper.va.getBrainTemplate();
					smoothing = paper.va.getMriSmoothingKernal();
					
					for(int k=0; k<paper.experiments.length; k++){
						numLocs = 0;
						numLocs = paper.experiments[k].locations.length;
						// The threshold list is computed from all of the paper's experiments, not
						// just experiment k, so every line for one paper carries the same
						// significance column.
						significance = BatchEntModify.getSPIValueUnit(paper.experiments);
						exName = paper.experiments[k].Name;
						
						String pop_info = author+"\t"+journal+"\t";
						// Experiment ids in the output are 1-based positions in the paper's
						// experiments array.
						pop_info += paper_id+"\t"+(k+1)+"\t"+exName+"\t"+paper.Year+"\t";
						
						String sub_info = "";
						for(int j=0; j<paper.experiments[k].population_groups_used.length; j++){
							// getPopulationInfo yields an empty string when the group name matches
							// no population.
							sub_info = BatchEntModify.getPopulationInfo(paper.population, paper.experiments[k].population_groups_used[j]) +
									numLocs + "\t" +
									BatchEntModify.getPopulationDescriptionInfo(paper.population, paper.experiments[k].population_groups_used[j]) +"\t"+
									software +"\t"+
									template +"\t"+
									smoothing +"\t"+
									significance;
							System.err.println(pop_info+sub_info);
						}
					}
				}else if(david==true){
					// Per-location export: one line is printed to standard output for each
					// reported location. Each line is prefixed with paper id, experiment number,
					// citation, subject summary and contrast columns.
					String citation = "";
					int experiment_id = 0;
					String expName = "";
					String subject = "";
					String paradigmClass = "";
					String contrast = "";
					String observed_changes = "";
					String prefix = "";

					for(int d=0; d<BatchEntModify.paper.experiments.length; d++){
						prefix = ""; paradigmClass = ""; citation = ""; subject = ""; expName = "";
						contrast = ""; observed_changes = ""; 
						String locs = "";
						experiment_id = d+1;
						
						// The citation is the Medline number, title and first author, tab
						// separated.
						citation = BatchEntModify.paper.Medline_number+"\t"+BatchEntModify.paper.title+"\t"+BatchEntModify.paper.authors[0];
						
						subject = BatchEntModify.getDavidSubjectInfo(BatchEntModify.paper.experiments[d].population_groups_used, BatchEntModify.paper.population);
						
						expName = BatchEntModify.paper.experiments[d].Name;
						
						// Functional papers describe the contrast through its flag set and list
						// paradigm classes. Other paper types list tissue classes and observed
						// changes instead.
						if(BatchEntModify.paper.paperType == Paper.PAPER_TYPE_FUNC){
							contrast = BatchEntModify.getContrast(BatchEntModify.paper.experiments[d]);
							for(int e=0; e<BatchEntModify.paper.experiments[d].experiment_class.length; e++){
								paradigmClass += BatchEntModify.paper.experiments[d].experiment_class[e]+", ";
							}
							if(paradigmClass.endsWith(", ")){
								paradigmClass = paradigmClass.substring(0,paradigmClass.length()-2);
							}
							
							prefix = paper_id+"\t"+experiment_id+"\t"+citation+"\t"+subject+"\t"+expName+"\t"+contrast+"\t"+paradigmClass;
						}else{
							contrast = "";
							observed_changes = "";
							// Tissue names are added in a fixed order (gray, white, CSF, unknown)
							// and joined with ", ". For example, with gray and CSF set the result
							// is "Gray Matter, CSF".
							if(BatchEntModify.paper.experiments[d].vbm.getContrastGrayMatter()){
								contrast = contrast+"Gray Matter, ";
							}
							if(BatchEntModify.paper.experiments[d].vbm.getContrastWhiteMatter()){
								contrast = contrast+"White Matter, ";
							}
							if(BatchEntModify.paper.experiments[d].vbm.getContrastCsi()){
								contrast = contrast+"CSF, ";
							}
							if(BatchEntModify.paper.experiments[d].vbm.getContrastUnknown()){
								contrast = contrast+"Unknown, ";
							}
							if(contrast.endsWith(", ")){
								contrast = contrast.substring(0,contrast.length()-2);
							}
							
							observed_changes = BatchEntModify.paper.experiments[d].vbm.getObservedChanges();
							
							prefix = paper_id+"\t"+experiment_id+"\t"+citation+"\t"+subject+"\t"+expName+"\t"+contrast+"\t"+observed_changes;
					
						}
						
						for(int f=0; f<BatchEntModify.paper.experiments[d].locations.length; f++){
							String spiUnit = "";
							String spiValue = "";
							String extent = "";
							
							spiUnit = BatchEntModify.paper.experiments[d].locations[f].SPI_Unit;
							spiValue = BatchEntModify.paper.experiments[d].locations[f].SPI_p_Val;
							extent = BatchEntModify.paper.experiments[d].locations[f].Extend;
							
							// Coordinates are converted to Renvarel space from the paper's
							// analysis settings, so paper.va must be set for this export.
							TranslateToRenvarel88 t88 = new TranslateToRenvarel88(BatchEntModify.paper.va.getBrain(),
									BatchEntModify.paper.va.getVbmSoftware(),
									BatchEntModify.paper.va.getBrainTemplate(),
									BatchEntModify.paper.va.getTransform(),
									BatchEntModify.paper.va.getTemplateOrigin());
							// The first three entries of the converted coordinates become the x, y
							// and z columns, followed by value, unit and extent.
							float[] tmpTrans = t88.getTal(BatchEntModify.paper.experiments[d].locations[f].Coordinates);
							locs = tmpTrans[0]+"\t"+tmpTrans[1]+"\t"+tmpTrans[2]+"\t"+spiValue+"\t"+spiUnit+"\t"+extent;
							
							System.out.println(prefix+"\t"+locs);
						}
					}
				}else if(variable.equals("pmid")){
					// In print mode, filename, database id and Medline number are printed as
					// comma-separated text. In edit mode, an old value of the literal text "null"
					// replaces the number unconditionally; otherwise only an exact match is
					// replaced.
					if(printOnly){
						System.out.println(fname+","+paper_id+","+paper.Medline_number);
					}else if(oldValue.equals("null")){
						paper.Medline_number = newValue;
					}else if(paper.Medline_number.equals(oldValue)){
						paper.Medline_number = newValue;
					}
				}else if(variable.equals("journal")){
					// This branch, like several below, rewrites without testing printOnly, so the
					// in-memory paper changes even in print mode.
					if(paper.journal.equals(oldValue)){
						paper.journal = newValue;
					}
				}else if(variable.equals("diagnosis")){
					// Each population is handled separately. In edit mode, both the single
					// Diagnosis field and every entry of the diagnoses array are compared with the
					// old value.
					for(int j=0; j<paper.population.length; j++){
						if(printOnly){
							System.err.println("Old Diagnosis Variables ->");
							System.err.println(fname+"\t"+paper.population[j].Diagnosis);
							if(paper.population[j].concurrent!=null && paper.population[j].concurrent.equals("null")){
								System.err.println(fname+"\t"+paper.population[j].concurrent);
							}
							System.err.println("New Array ->");
							for(int i1=0; i1<paper.population[j].diagnoses.length; i1++){
								System.err.println(fname+"\t"+paper.population[j].diagnoses[i1]);
							}	
						}else{
							// removeNull is fixed false, so edit mode takes the replacement path.
							// The other path rebuilds diagnoses without nulls, sorted and
							// de-duplicated by the TreeSet.
							boolean removeNull = false;
							if(removeNull){
								TreeSet<String> dts = new TreeSet<String>();
								for(int d=0; d<paper.population[j].diagnoses.length; d++){
									if(paper.population[j].diagnoses[d]!=null){
										dts.add(paper.population[j].diagnoses[d]);
									}
								}
								paper.population[j].diagnoses = dts.toArray(new String[dts.size()]);
							}else{
								if(paper.population[j].Diagnosis.equals(oldValue)){
									paper.population[j].Diagnosis = newValue;
								}
								for(int d=0; d<paper.population[j].diagnoses.length; d++){
									if(paper.population[j].diagnoses[d].equals(oldValue)){
										paper.population[j].diagnoses[d] = newValue;
									}
								}
							}
						}
					}
				}else if(variable.equals("ageClass")){
					// Print mode lists each group's set age classes. Edit mode picks the group
					// whose Name equals the old value and replaces its age classes with the
					// comma-separated labels in the new value.
					for(int j=0; j<paper.population.length; j++){
						if(printOnly){
							System.err.println("Subject Group: "+paper.population[j].Name);
							boolean[] acb = paper.population[j].getAgeClassificationArray();
							for(int ac=0; ac<acb.length; ac++){
								if(acb[ac]){
									System.err.println(fname+" - "+Population.getAgeClassString(ac));
								}
							}
						}else{
							if(paper.population[j].Name.equals(oldValue)){
								System.err.println("Subject Group: "+oldValue);
								// Seven slots, indexed by the Population AGE_CLASS constants.
								// Unset slots stay false, so the new value replaces the old
								// classes rather than adding to them. Labels must match exactly:
								// "Child,Adult" sets two slots, but "Child, Adult" sets only
								// Child, because the second token starts with a space.
								boolean[] acb = new boolean[7];
								StringTokenizer t = new StringTokenizer(newValue,",");
								while(t.hasMoreTokens()){
									String tmp = t.nextToken();
									if(tmp.equals("Infant")){
										acb[Population.AGE_CLASS_INFANT.intValue()] = true;
									}else if(tmp.equals("Child")){
										acb[Population.AGE_CLASS_CHILD.intValue()] = true;
									}else if(tmp.equals("Pre-Adolescent")){
										acb[Population.AGE_CLASS_PREADOL.intValue()] = true;
									}else if(tmp.equals("Adolescent")){
										acb[Population.AGE_CLASS_ADOLESENT.intValue()] = true;
									}else if(tmp.equals("Emerging Adult")){
										acb[Population.AGE_CLASS_EARLY_ADULT.intValue()] = true;
									}else if(tmp.equals("Adult")){
										acb[Population.AGE_CLASS_ADULT.intValue()] = true;
									}else if(tmp.equals("Senior")){
										acb[Population.AGE_CLASS_SENIOR.intValue()] = true;
									}
								}
								paper.population[j].setAgeClassificationHashMap(acb);
							}
						}
					}
				}else if(variable.equals("subjectname")){
					// Renaming a group also rewrites every experiment's reference to it. This
					// keeps population_groups_used in step with population names.
					for(int j=0; j<paper.population.length; j++){
						if(paper.population[j].Name.equals(oldValue)){
							paper.population[j].Name = newValue;
						}
					}
					for(int j=0; j<paper.experiments.length; j++){
						for(int k=0; k<paper.experiments[j].population_groups_used.length; k++){
							if(paper.experiments[j].population_groups_used[k].equals(oldValue)){
								paper.experiments[j].population_groups_used[k] = newValue;
							}
						}
					}
				}else if(variable.equals("stimulusType")){
					for(int j=0; j<paper.tasks.length; j++){
						for(int k=0; k<paper.tasks[j].stimuly.length; k++){
							if(paper.tasks[j].stimuly[k].Stimulus_type.equals(oldValue)){
								paper.tasks[j].stimuly[k].Stimulus_type = newValue;
							}
						}
					}
				}else if(variable.equals("paradigmClass")){
					// After replacement the classes are rebuilt from a TreeSet, so they come back
					// sorted. A rename onto an existing class leaves a single copy of it.
					for(int j=0; j<paper.experiments.length; j++){
						TreeSet<String> pcs = new TreeSet<String>();
						for(int k=0; k<paper.experiments[j].experiment_class.length; k++){
							if(paper.experiments[j].experiment_class[k].equals(oldValue)){
								paper.experiments[j].experiment_class[k] = newValue;
							}
							pcs.add(paper.experiments[j].experiment_class[k]);
						}
						paper.experiments[j].experiment_class = pcs.toArray(new String[pcs.size()]);
					}
				}else if(variable.equals("behavioralDomain")){
					if(printOnly){
						// Print mode lists the behavioral domain effects of every experiment to
						// standard error, one per line.
						for(int j=0; j<paper.experiments.length; j++){
							for(int k=0; k<paper.experiments[j].Behavioral_domain.length; k++){
								System.err.println(paper.experiments[j].Behavioral_domain[k].effect);
							}
						}
					}else{
						for(int j=0; j<paper.experiments.length; j++){
							for(int k=0; k<paper.experiments[j].Behavioral_domain.length; k++){
								if(paper.experiments[j].Behavioral_domain[k].effect.equals(oldValue)){
									paper.experiments[j].Behavioral_domain[k].effect = newValue;
								}
							}
						}
					}
				}else if(variable.equals("observedChanges")){
					// Each experiment's VBM observed-changes text is replaced only on an exact
					// match.
					for(int j=0; j<paper.experiments.length; j++){
						if(paper.experiments[j].vbm.getObservedChanges().equals(oldValue)){
							paper.experiments[j].vbm.setObservedChanges(newValue);
						}
					}
				}else if(variable.equals("imaging")){
					// Every functional modality entry of every experiment is compared by its
					// Modality name.
					for(int j=0; j<paper.experiments.length; j++){
						for(int k=0; k<paper.experiments[j].functional_modalities.length; k++){
							if(paper.experiments[j].functional_modalities[k].Modality.equals(oldValue)){
								paper.experiments[j].functional_modalities[k].Modality = newValue;
							}
						}
					}
				}else if(variable.equals("context")){
					// Experiments without a Contexts array are reported by filename rather than
					// edited.
					for(int j=0; j<paper.experiments.length; j++){
						if(paper.experiments[j].Contexts!=null){
							for(int k=0; k<paper.experiments[j].Contexts.length; k++){
								if(paper.experiments[j].Contexts[k].equals(oldValue)){
									paper.experiments[j].Contexts[k] = newValue;
								}
							}
						}else{
							System.err.println(fname+"\t"+"Context is null!");
						}
					}
				}else if(variable.equals("software")){
					/* software */
					String[] tmp = new String[1];
					// The old-value column, not the new one, supplies the software name.
					// setSoftware replaces the whole software array with this single entry.
					tmp[0] = oldValue;
					
					if(paper.va==null){
						System.err.println("va object is null. This needs to be corrected by hand!");
					}else{
						System.err.println("Adding "+tmp[0]+" to "+fname);
						paper.va.setSoftware(tmp);
					}
				}else if(variable.equals("analysis")){
					String brain = "";
					String template = "";
					String[] software = null;
					String transform = "";
					String vbmsoftware = "";
					
					// Only print mode acts here. It reports which software fields are null, and
					// also checks the older s_n object when one is present.
					vbmsoftware = paper.va.getVbmSoftware();
					software = paper.va.getSoftware(); 
					template = paper.va.getBrainTemplate();
					transform = paper.va.getTransform();
					brain = paper.va.getBrain();
					
					if(printOnly){
						if(software == null)
							System.err.println(fname+" software array is null!");

						if(paper.s_n!=null){
							if(paper.s_n.software == null)
								System.err.println(fname+" software array is null!");
							if(paper.s_n.Software_used==null){
								System.err.println(fname+" Software_used is null!");
							}
						}
					}
				}else if(variable.equals("transform")){
					// The transform and, below, the reference space are replaced only on an exact
					// match of their current value.
					if(paper.va.getTransform().equals(oldValue)){
						paper.va.setTransform(newValue);
					}
				}else if(variable.equals("referenceSpace")){
					if(paper.va.getBrain().equals(oldValue)){
						paper.va.setBrain(newValue);
					}
				}else if(variable.equals("externalAssessments")){
					// For each population, the scored assessment list takes precedence; the plain
					// string list is used only when no scored entries exist. Afterwards the same
					// old-to-new replacement is applied to each experiment's VBM
					// externalAssessment array.
					for(int i1=0; i1<paper.population.length; i1++){
						String[] ea = paper.population[i1].getExternalAssessments();
						ExternalAssessmentWithScores[] eaws = paper.population[i1].getExternalAssessmentsScores();
						if(eaws!=null && eaws.length>0){
							ExternalAssessmentWithScores[] tmp = new ExternalAssessmentWithScores[eaws.length];
							System.err.println("ExternalAssessmentWithScores has "+eaws.length+" records.");
							
							for(int j=0; j<eaws.length; j++){
								String assessment = eaws[j].getAssessment();
								String score = eaws[j].getScore();
								
								if(printOnly){
									System.err.print(fname+"\t"+"subject"+"\t"+assessment);
									if(score!=null && !score.equals("")){ System.err.println(": "+score); }
									else{ System.err.println(""); }
								}else{
									// A matching entry gets the new assessment name. Its score is
									// written back unchanged when it is non-empty.
									if(assessment.equals(oldValue)){
										eaws[j].setAssessment(newValue);
										if(score!=null && !score.equals("")){
											eaws[j].setScore(score);
										}
									}else{
										eaws[j].setAssessment(assessment);
										if(score!=null && !score.equals("")){
											eaws[j].setScore(score);
										}
									}
								}
							}
							paper.population[i1].setExternalAssessmentsScores(eaws);
						}else if(ea!=null && ea.length>0){
							// tmp is filled position by position, keeping unmatched names as they
							// are, and then replaces the population's list.
							String[] tmp = new String[ea.length];
							System.err.println("external assessment has "+ea.length+" records.");
							
							for(int j=0; j<ea.length; j++){
								if(printOnly){
									System.err.println(fname+"\t"+"subject"+"\t"+ea[j]);
								}else{
									if(ea[j].equals(oldValue)){
										tmp[j] = newValue;
									}else{
										tmp[j] = ea[j];
									}
								}
							}
							paper.population[i1].setExternalAssessments(tmp);
						}
					}
					
					for(int i2=0; i2<paper.experiments.length; i2++){
						if(printOnly){
							if(paper.experiments[i2].vbm.externalAssessment!=null){
								for(int j=0; j<paper.experiments[i2].vbm.externalAssessment.length; j++){
									System.err.println(fname+"\t"+"experiment"+"\t"+paper.experiments[i2].vbm.externalAssessment[j]);
								}
							}
						}else{
							if(paper.experiments[i2].vbm.externalAssessment!=null){
								for(int j=0; j<paper.experiments[i2].vbm.externalAssessment.length; j++){
									if(paper.experiments[i2].vbm.externalAssessment[j].equals(oldValue)){
										paper.experiments[i2].vbm.externalAssessment[j] = newValue;
									}
								}
							}
						}
					}
				}else if(variable.equals("experimentEA")){
					// Applies the same per-experiment replacement as the second half of the
					// externalAssessments branch, without touching populations.
					for(int i2=0; i2<paper.experiments.length; i2++){
						if(printOnly){
							if(paper.experiments[i2].vbm.externalAssessment!=null){
								if(paper.experiments[i2].vbm.externalAssessment!=null){
									for(int j=0; j<paper.experiments[i2].vbm.externalAssessment.length; j++){
										System.err.println(fname+"\t"+"experiment"+"\t"+paper.experiments[i2].vbm.externalAssessment[j]);
									}
								}
							}
						}else{
							if(paper.experiments[i2].vbm.externalAssessment!=null){
								for(int j=0; j<paper.experiments[i2].vbm.externalAssessment.length; j++){
									if(paper.experiments[i2].vbm.externalAssessment[j].equals(oldValue)){
										paper.experiments[i2].vbm.externalAssessment[j] = newValue;
									}
								}
							}
						}
					}
				}else if(variable.equals("externalVariable")){
					// Null entries are skipped when editing, so only non-null variables equal to
					// the old value are replaced.
					for(int i1=0; i1<paper.tasks.length; i1++){
						if(paper.tasks[i1].External_variables!=null){
							for(int j=0; j<paper.tasks[i1].External_variables.length; j++){
								if(printOnly){
									System.err.println(fname+"\t"+paper.tasks[i1].External_variables[j]);
								}else{
									if(paper.tasks[i1].External_variables[j]!=null 
											&& paper.tasks[i1].External_variables[j].equals(oldValue)){
										paper.tasks[i1].External_variables[j] = newValue;
									}
								}
							}
						}
					}
				}else if(variable.equals("imagingAnalysis")){
					// Print only. It reports the analysis description, or the older spatial
					// normalization description when there is no analysis object, followed by each
					// imaging modality comment.
					if(printOnly){
						if(paper.va!=null){
							System.err.println("Analysis object description -> "+paper.va.getVbmDescription());
							
							for(int i1=0; i1<paper.experiments.length; i1++){
								for(int j=0; j<paper.experiments[i1].functional_modalities.length; j++){
									if(paper.experiments[i1].functional_modalities!=null && 
											!paper.experiments[i1].functional_modalities[j].Comments.equals("")){
										System.err.println("Experiment:Imaging Modality Comment -> "+paper.experiments[i1].functional_modalities[j].Comments);
									}else{
										System.err.println("Experiment:Imaging Modality Comment is NULL");
									}
								}
							}
						}else if(paper.s_n!=null){
							System.err.println("Old Spatial Normalizaiton Object description -> "+paper.s_n.Prose_description);
							for(int i1=0; i1<paper.experiments.length; i1++){
								for(int j=0; j<paper.experiments[i1].functional_modalities.length; j++){
									if(paper.experiments[i1].functional_modalities!=null && 
											!paper.experiments[i1].functional_modalities[j].Comments.equals("")){
										System.err.println("Experiment:Imaging Modality Comment -> "+paper.experiments[i1].functional_modalities[j].Comments);
									}else{
										System.err.println("Experiment:Imaging Modality Comment is NULL or blank.");
									}
								}
							}
						}else{
							System.err.println("There is NO analysis OR old template objects");
						}
					}
				}else if(variable.equals("pharmacology")){
					// drugEffects entries equal to the old value are replaced. Experiments with no
					// drug effects are skipped.
					for(int ex=0; ex<paper.experiments.length; ex++){
						if(((Experiment)paper.experiments[ex]).drugEffects!=null && 
								((Experiment)paper.experiments[ex]).drugEffects.length>0){
							for(int j=0; j<((Experiment)paper.experiments[ex]).drugEffects.length; j++){
								if(((Experiment)paper.experiments[ex]).drugEffects[j].equals(oldValue)){
									((Experiment)paper.experiments[ex]).drugEffects[j] = newValue;
								}
							}
						}
					}	
				}else if(variable.equals("info")){
					// Prints filename, last edit date, search list version and the hash field on
					// one tab-separated line.
					String editDate = paper.Last_edited_date;
					int version = paper.searchListVersion;
					
					System.err.println(fname+"\t"+editDate+"\t"+version+"\t"+hash);
				}else if(variable.equals("other_db_paper")){
					boolean val = false;
					// Only an exact "Y" sets the flag. Any other new value, including "y", clears
					// it.
					if(newValue.contentEquals("Y")){
						val = true;
					}else{
						val = false;
					}
					paper.hasOtherDBComponent = val;
				}else if(variable.equals("feedback_cmnt")){
					// The new value is appended to existing non-empty comments with no separator,
					// so "abc" plus "def" gives "abcdef". Null or empty comments are simply
					// replaced.
					if(paper.Comments!=null && !paper.Comments.equals("")){
						paper.Comments = paper.Comments+newValue;
					}else if(paper.Comments==null){
						paper.Comments = new String(newValue);
					}else{
						paper.Comments = newValue;
					}
				}
			}
			
			// Saving happens only in edit or openSave mode, never for print mode or either export,
			// and it overwrites the file that was opened.
			if(paper != null && !printOnly && !michaela && !david){
				String savePath = path;
				BatchEntModify.savePaper(savePath+"/"+fname);
			}
		}
	}
	
	/**
	 * Summarizes the population groups an experiment uses as eight tab-separated columns: names,
	 * diagnoses, ICD codes, minimum age, maximum age, mean age, gender and handedness. Each column
	 * is a comma-joined list in the order of exp_pop_used.
	 */
	private static String getDavidSubjectInfo(String[] exp_pop_used, Population[] population){
		String popInfo = "";
		String grpNames = "";
		String diagnoses = "";
		String icds = "";
		String mins = "";
		String maxes = "";
		String means = "";
		String genders = "";
		String handedness = "";
		
		ICDCodeLookup lookupICD = new ICDCodeLookup(false);
		
		for(int i=0; i<exp_pop_used.length; i++){
			for(int j=0; j<population.length; j++){
				// Names are matched exactly. A used name with no population contributes nothing,
				// and a name shared by two populations contributes both.
				if(exp_pop_used[i].equals(population[j].Name)){
					grpNames += population[j].Name+", ";
					mins += population[j].Age_From+", ";
					maxes += population[j].Age_To+", ";
					means += population[j].Mean_Age+", ";
					genders += population[j].Gender+", ";
					handedness += population[j].handin_type+", ";
					
					if(population[j].diagnoses!=null){
						for(int k=0; k<population[j].diagnoses.length; k++){
							diagnoses += population[j].diagnoses[k]+", ";
							// One ICD lookup result is added per diagnosis, so diagnoses and icds
							// line up position by position.
							icds += lookupICD.getCodes(population[j].diagnoses[k])+", ";
						}
					}
				}
			}
		}
		
		// Each list drops its trailing ", " only if something was added, so an empty list stays
		// empty.
		if(grpNames.endsWith(", ")){ grpNames = grpNames.substring(0,grpNames.length()-2); }
		if(mins.endsWith(", ")){ mins = mins.substring(0,mins.length()-2); }
		if(maxes.endsWith(", ")){ maxes = maxes.substring(0,maxes.length()-2); }
		if(means.endsWith(", ")){ means = means.substring(0,means.length()-2); }
		if(genders.endsWith(", ")){ genders = genders.substring(0,genders.length()-2); }
		if(handedness.endsWith(", ")){ handedness = handedness.substring(0,handedness.length()-2); }
		if(diagnoses.endsWith(", ")){ diagnoses = diagnoses.substring(0,diagnoses.length()-2); }
		if(icds.endsWith(", ")){ icds = icds.substring(0,icds.length()-2); }
		
		return grpNames+"\t"+diagnoses+"\t"+icds+"\t"+mins+"\t"+maxes+"\t"+means+"\t"+genders+"\t"+handedness;
	}
	
	/**
	 * Joins the names of the set contrast flags in a fixed order, then appends a tab and the
	 * flattened contrast description. For example, with group and session set the result is
	 * "GROUP, SESSION", a tab, then the description.
	 */
	private static String getContrast(Experiment exp){
		String c = "";
		if(exp.contrast.stimulusModality){ c = c+"STIMULUS MODALITY, "; }
		if(exp.contrast.stimulusType){ c = c+"STIMULUS TYPE, "; }
		if(exp.contrast.responseModality){ c = c+"RESPONSE MODALITY, "; }
		if(exp.contrast.responseType){ c = c+"RESPONSE TYPE, "; }
		if(exp.contrast.instruction){ c = c+"INSTRUCTION, "; }
		if(exp.contrast.externalVariable){ c = c+"EXTERNAL VARIABLE, "; }
		if(exp.contrast.experienceDependentChange){ c = c+"EXPERIENCE DEPENDENT CHANGE, "; }
		if(exp.contrast.group){ c = c+"GROUP, "; }
		if(exp.contrast.session){ c = c+"SESSION, "; }
		
		if(c.endsWith(", ")){ c = c.substring(0,c.length()-2); }
		
		c = c+"\t"+BatchEntModify.removeTabsAndCarriageReturns(exp.contrast.description);
		
		return c;
	}
	
	/**
	 * Collects the distinct non-empty VBM thresholds of all experiments. The TreeSet sorts them
	 * and drops duplicates, so {"p<0.05","p<0.001","p<0.05"} gives "p<0.001, p<0.05".
	 */
	private static String getSPIValueUnit(Experiment[] exps){
		String threshold = "";
		TreeSet<String> spi = new TreeSet<String>();
		for(int i=0; i<exps.length; i++){
			if(exps[i].vbm.getThreshold()!=null && 
					!exps[i].vbm.getThreshold().equals("")){
				spi.add(exps[i].vbm.getThreshold());
			}
		}
		Iterator<String> i = spi.iterator();
		while(i.hasNext()){
			threshold += i.next()+", ";
		}
		if(threshold.endsWith(", ")){
			threshold = threshold.substring(0,threshold.length()-2);
		}
		return threshold;
	}
	
	/**
	 * Returns eight analysis settings as one tab-separated line, in this order: VBM software,
	 * transform, template, brain, modality, field strength, resolution and smoothing kernel.
	 */
	private static String getAnalysisData(VBMAnalysis va){
		String a = "";
		
		a = a + va.getVbmSoftware() + "\t" +
				va.getTransform() + "\t" +
				va.getBrainTemplate() + "\t" +
				va.getBrain() + "\t" +
				va.getImagingModality() + "\t" +
				va.getMriFieldStrength() + "\t" +
				va.getMriResolution() + "\t" +
				va.getMriSmoothingKernal();
		
		return a;
	}
	
	/**
	 * Builds one bracketed entry per task: the quoted name, then parenthesised stimulus pairs,
	 * response pairs and instructions. For example, a task "T" with one stimulus of modality V and
	 * type W, and nothing else, gives ["T", (V, W)].
	 */
	private static String getConditionData(Task[] tasks){
		String c = "";

		for(int i=0; i<tasks.length; i++){
			c += "[\"" + tasks[i].task_name + "\"";
			if(tasks[i].stimuly!=null){
				c += ", (";
				for(int st=0; st<tasks[i].stimuly.length; st++){
					c+=tasks[i].stimuly[st].Stimulus_modality+", "+tasks[i].stimuly[st].Stimulus_type+"; ";
				}
				// With an empty stimulus array there is no trailing "; ", so ")" is appended
				// directly and "()" results. The response and instruction groups below follow the
				// same rule.
				if(c.endsWith("; ")){ c = c.substring(0,c.length()-2)+")"; }else{ c+=")"; }
			}
			if(tasks[i].response!=null){
				c+=", (";
				for(int rt=0; rt<tasks[i].response.length; rt++){
					c+=tasks[i].response[rt].effect+", "+tasks[i].response[rt].Responce_type+"; ";
				}
				if(c.endsWith("; ")){ c = c.substring(0,c.length()-2)+")"; }else{ c+=")"; }
			}
			if(c.endsWith(", ")){ c = c.substring(0,c.length()-2); }
			
			if(tasks[i].instractions!=null){
				c +=", (";
				for(int it=0; it<tasks[i].instractions.length; it++){
					c += tasks[i].instractions[it].Instruction+"; ";
				}
				if(c.endsWith("; ")){ c = c.substring(0,c.length()-2)+")"; }else{ c+=")"; }
			}
			
			// Each task entry ends with "], " and the final separator is cut after the loop.
			if(c.endsWith(", ")){ c = c.substring(0,c.length()-2)+")], "; }else{ c+="], "; }
		}
		
		if(c.endsWith(", ")){ c = c.substring(0,c.length()-2); }
		
		return c;
	}
	
	/**
	 * Builds one bracketed entry per population: the quoted name, a parenthesised diagnosis list,
	 * handedness, subject count and the flattened diagnosis description.
	 */
	private static String getSubjectData(Population[] pAry){
		String subjects = "";
		
		for(int i=0; i<pAry.length; i++){
			subjects +="[\"" + pAry[i].Name + "\", ";
			String d = "(";
			for(int j=0; j<pAry[i].diagnoses.length; j++){
				d += pAry[i].diagnoses[j]+", ";
			}
			if(d.endsWith(", ")){ d = d.substring(0,d.length()-2)+"), "; }
			subjects += d;
			subjects += pAry[i].handin_type+", ";
			subjects += pAry[i].Total_Subjects+", ";

			if(!pAry[i].Diagnosis_Desc.equals("")){
				subjects += removeTabsAndCarriageReturns(pAry[i].Diagnosis_Desc);
			}else{
				subjects += "], ";
			}
		}
		if(subjects.endsWith(", ")){ return subjects.substring(0,subjects.length()-2); }
		return subjects;
	}
	
	/**
	 * Returns paper id, title, comma-joined authors, journal and Medline number, tab separated.
	 */
	private static String getCitationData(Paper p){
		String citation = "";
		String authors = "";
		
		citation +=p.paper_id+"\t"+p.title+"\t";
		for(int i=0; i<p.authors.length; i++){
			authors += p.authors[i]+", ";
		}
		if(authors.endsWith(", ")){
			authors = authors.substring(0,authors.length()-2);
		}
		citation +=  authors+ "\t" + p.journal+"\t"+p.Medline_number;
		
		return citation;
	}
	
	/**
	 * Turns tabs and line feeds into spaces so free text cannot break a tab-separated row.
	 * Carriage-return characters are left as they are.
	 */
	private static String removeTabsAndCarriageReturns(String s){
		String tmp = s;
		tmp = tmp.replace("\t", " ");
		tmp = tmp.replace("\n", " ");
		return tmp;
	}
	
	/**
	 * Joins sa with ", " after a leading space, optionally wrapping each element in quotes
	 * preceded by a space. For example, {"a","b"} without quotes gives " a, b".
	 */
	private static String flattenString(String[] sa, boolean quotes){
		String s = " ";
		for(int i=0;i<sa.length; i++){
			if(quotes){ s += " \""; }
			s += sa[i];
			if(quotes){ s += "\""; }
			s+=", ";
		}
		if(s.endsWith(", ")){ s = s.substring(0,s.length()-2); }
		return s;
	}
	
	/**
	 * Uses the same flag order as getContrast but in title case and without the description. The
	 * result is empty when no flag is set.
	 */
	private static String getExperimentContrasts(Contrast contrast){
		String c = "";
		if(contrast.stimulusModality){ c = c+"Stimulus Modality, "; }
		if(contrast.stimulusType){ c = c+"Stimulus Type, "; }
		if(contrast.responseModality){ c = c+"Response Modality, "; }
		if(contrast.responseType){ c = c+"Response Type, "; }
		if(contrast.instruction){ c = c+"Instruction, "; }
		if(contrast.externalVariable){ c = c+"External Variable, "; }
		if(contrast.experienceDependentChange){ c = c+"Experience-Dependent Change, "; }
		if(contrast.group){ c = c+"Group, "; }
		if(contrast.session){ c = c+"Session, "; }
		
		if(c.endsWith(", ")){ return c.substring(0,c.length()-2); }
		return c;
	}
	
	/**
	 * Joins the effect of every behavioral domain with ", " and returns an empty string for an
	 * empty array.
	 */
	private static String getExperimentBehavioralDomains(Effect[] bds){
		String bd = "";
		for(int i=0; i<bds.length; i++){
			bd += bds[i].effect+", ";
		}
		if(bd.endsWith(", ")){ return bd.substring(0,bd.length()-2); }
		return bd;
	}
	
	/**
	 * Returns the columns for the first population whose Name equals name, or an empty string when
	 * none matches.
	 */
	private static String getPopulationInfo(Population[] p, String name){
		String value = "";
		for(int i=0; i<p.length; i++){
			if(p[i].Name.equals(name)){
				value = getPopulationInfo(p[i]);
				break;
			}
		}
		return value;
	}
	
	/**
	 * Returns the first matching population's diagnosis description, flattened, with null turned
	 * into an empty string.
	 */
	private static String getPopulationDescriptionInfo(Population[] p, String name){
		String value = "";
		for(int i=0; i<p.length; i++){
			if(p[i].Name.equals(name)){
				value = BatchEntModify.printValue(removeTabsAndCarriageReturns(p[i].Diagnosis_Desc));
				break;
			}
		}
		return value;
	}
	
	/**
	 * Builds the per-population export columns, from name through age matching, each followed by a
	 * tab; onset and ages of zero or less become empty columns. It may also fill in p.genderRatio,
	 * so it changes the population it reports on.
	 */
	private static String getPopulationInfo(Population p){
		String pop = p.Name+"\t";
		
		String diag = "";
		String icds = "";
		for(int i=0; i<p.diagnoses.length; i++){
			diag += BatchEntModify.printValue(p.diagnoses[i])+", ";
			// A fresh ICD lookup is made for each diagnosis, and its codes line up with the
			// diagnoses by position.
			ICDCodeLookup lookupICD = new ICDCodeLookup(false);
			icds += BatchEntModify.printValue(lookupICD.getCodes(p.diagnoses[i]))+", ";
		}
		if(diag.endsWith(", ")){
			diag = diag.substring(0,diag.length()-2);
		}
		if(icds.endsWith(", ")){
			icds = icds.substring(0,icds.length()-2);
		}
		pop+=diag+"\t"+icds;
		// Onset carries its own trailing tab, so the treatment status added below needs no leading
		// tab.
		if(p.ageOfOnset>0){
			pop+="\t"+p.ageOfOnset+"\t";
		}else{
			pop+="\t\t";
		}
		
		// A single-sex group with no ratio gets one derived from its subject count. For example,
		// "Males only" with 12 subjects becomes "12:0", and any other "only" value becomes "0:12".
		if(p.Gender.contains("only") && (p.genderRatio==null || p.genderRatio.equals("")) 
				&& p.Total_Subjects>0){
			if(p.Gender.equals("Males only")){
				p.genderRatio = p.Total_Subjects+":0";
			}else{
				p.genderRatio = "0:"+p.Total_Subjects;
			}
		}
		
		// parseRatio calls indexOf on the ratio, so the ratio must be non-null by this point.
		String genderRatio = parseRatio(p.genderRatio);
		pop+=BatchEntModify.printValue(p.treatmentStatus)+"\t";
		pop+=p.Total_Subjects+"\t";
		pop+=BatchEntModify.printValue(p.handin_type)+"\t";
		// The handedness ratio is written inside quotes, with a space after the opening quote.
		pop+="\" "+BatchEntModify.printValue(p.handednessRatio)+"\"\t";
		pop+=BatchEntModify.printValue(genderRatio)+"\t";
		pop+=BatchEntModify.printValue(p.sexMatchedControls)+"\t";
		if(pop.endsWith(", ")){
			pop = pop.substring(0,pop.length()-2);
		}
		pop+=BatchEntModify.printValue(p.durationOfIllness)+"\t";
		pop+=BatchEntModify.printValue(p.medication)+"\t";
		if(p.Age_From>0){
			pop+=p.Age_From+"\t";
		}else{
			pop+="\t";
		}
		if(p.Mean_Age>0){
			pop+=p.Mean_Age+"\t";
		}else{
			pop+="\t";
		}
		if(p.Age_To>0){
			pop+=p.Age_To+"\t";
		}else{
			pop+="\t";
		}
		pop+=BatchEntModify.printValue(p.ageMatchedControls)+"\t";
		
		return pop;
	}
	
	/**
	 * Splits a ratio such as 2:1 or 2/1 into two tab separated values.
	 * @param genderRatio the ratio to split
	 * @return the two values separated by a tab, or a single tab if the ratio cannot be parsed
	 */
	private static String parseRatio(String genderRatio){
		
		String delimiter = "";
		// The delimiter must appear after the first character, so a ratio that starts with ":" or
		// "/" counts as unparseable.
		if(genderRatio.indexOf(":")>0){
			delimiter = ":";
		}else if(genderRatio.indexOf("/")>0){
			delimiter = "/";
		}else{ return "\t"; }
		
		StringTokenizer t = new StringTokenizer(genderRatio,delimiter);
		ArrayList<String> toks = new ArrayList<String>();
		while(t.hasMoreTokens()){
			toks.add(t.nextToken().trim());
		}
		// Exactly two parts are required after trimming. For example, " 10 : 8 " gives "10", tab,
		// "8", while "10:8:2" gives a lone tab.
		if(toks.size()!=2){
			return "\t";
		}else{
			return toks.get(0)+"\t"+toks.get(1);
		}
	}
	
	/**
	 * Maps null to an empty string so missing fields print as empty columns rather than as the
	 * text "null".
	 */
	private static String printValue(String s){
		if(s==null){
			return "";
		}else{
			return s;
		}
	}
	
	/**
	 * Prints the set as one element named by label, with a searchData element holding a value for
	 * each entry in the set's sorted order. For example, label x with {"a"} prints an x element
	 * containing one value a.
	 */
	private static void printSearchListXML(String label, TreeSet<String> ts){
		String xml = "\t<"+label+">";
		Iterator<String> i = ts.iterator();
		while(i.hasNext()){
			xml += "\n\t\t<searchData>\n\t\t\t<value>"+i.next()+"</value>\n\t\t</searchData>";
		}
		xml += "\n\t</"+label+">\n";
		System.out.println(xml);
	}
}
