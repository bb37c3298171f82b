/*
 * Generates a static set of HTML pages for a brain-map browser: four fixed index pages, plus one
 * page for each enabled row of the tacc_taxonomy table, each embedding a Papaya image viewer. The
 * constructor runs writeIndexFiles first and then writeAllTermIdsTacc, which reads each row and
 * hands its fields to writeTaccHtml. Every page starts with getHeader, which sets the viewer's
 * image, intensity range and starting coordinate in a script block. A body string and closing
 * markup follow. Term pages also call getPublications, which runs two more queries, and
 * getHtmlNameByTerm, which links paired VBM and VBP pages. All files go to relative paths, so they
 * land in the working directory and replace the output of any earlier run.
 */
package org.vallavik.taxonomy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;

public class CreateTaccTaxonomyPages {

	boolean useFriendlyFilenames = true; 
	boolean createDivided = true;  // separate task and disease back links in the navigation

	String homeDirectory = "";
	
	/**
	 * Builds the whole site as a side effect of construction. The index pages are written before
	 * the per-term pages, and each step opens its own database connections, so a failure in the
	 * term step leaves the index pages already on disk.
	 */
	public CreateTaccTaxonomyPages(String[] args) {
		writeIndexFiles();
		writeAllTermIdsTacc();

	}
	
	/**
	 * Writes the four entry pages from hard-coded figures rather than from the database. Three
	 * header/body pairs are built once and then reused: task.html gets the task pair,
	 * disease_vbm.html gets the VBM pair, and both index.html and disease_vbp.html get the VBP
	 * pair.
	 */
	private void writeIndexFiles() {
		String[] fnames = {"index.html", "task.html", "disease_vbm.html", "disease_vbp.html"}; 
		String defaultImage = "vbm_vbp_disease_merged_ALE.nii.gz";
		String vbmImage = "vbm_foci_disease_gray_only_ALE.nii.gz";
		String vbpImage = "vbp_foci_disease_gray_only_ALE.nii.gz";
		String taskImage = "task_all_normal_mapping_activations_merged_ALE.nii.gz";
		// Display range applied to the overlay image on every index page. getHeader puts it into
		// params as {"min": 0, "max": 1}.
		int min = 0, max = 1;
		// Starting crosshair position for each viewer, passed through to params["coordinate"]. The
		// VBM and VBP pages start at the same point.
		int taskx = -2, tasky = 6, taskz = 50;
		int vbmx = -22, vbmy = -4, vbmz = -14; 
		int vbpx = -22, vbpy = -4, vbpz = -14; 
		// Summary counts printed verbatim in each index page's database paragraph. They are not
		// read from any table, so they change only when this code is edited.
		int taskPubs = 4099, taskSubjs = 107340, taskExps = 20997, taskLocs = 161180;
		int vbmPubs = 1109, vbmSubjs = 80771, vbmExps = 3187, vbmLocs = 21925;
		int vbpPubs = 459, vbpSubjs = 34862, vbpExps = 1707, vbpLocs = 7245;
		boolean btn = false;
		
		String vbmHeader = getHeader(vbmImage, min, max, vbmx, vbmy, vbmz);
		String vbpHeader = getHeader(vbpImage, min, max, vbpx, vbpy, vbpz);
		String taskHeader = getHeader(taskImage, min, max, taskx, tasky, taskz);
		String vbmBody = getIndexBodyDisease(vbmPubs, vbmSubjs, vbmExps, vbmLocs, "vbm");
		String vbpBody = getIndexBodyDisease(vbpPubs, vbpSubjs, vbpExps, vbpLocs, "vbp");
		String taskBody = getIndexBodyTask(taskPubs, taskSubjs, taskExps, taskLocs);
		
		try {
			for (int i=0; i<fnames.length; i++) {
				File file = new File(fnames[i]);
				// createNewFile only returns false when the file already exists. The FileWriter
				// below truncates the file either way, so a rerun replaces the earlier content.
				file.createNewFile();
				if (file != null) {
					try {
						BufferedWriter out = new BufferedWriter(new FileWriter(file));
						
						// Only task.html passes this test. The other three names fall into the
						// else branch, which then picks between the VBM and VBP content.
						if (!fnames[i].contentEquals("index.html") && !fnames[i].contentEquals("disease_vbm.html")
								&& !fnames[i].contentEquals("disease_vbp.html")) {
							
							out.write(taskHeader);
							out.write(taskBody);
						
						} else {
							// index.html gets the VBP disease page
							if (fnames[i].contentEquals("disease_vbm.html")) {
							out.write(vbmHeader);
							out.write(vbmBody);
							} else {
								out.write(vbpHeader);
								out.write(vbpBody);
							}
						}
						
						// Both index body builders stop after </body>, so the closing html tag is
						// appended here instead of through getFooter.
						out.write("</html>");
						out.close();
					} catch (IOException e) {
						System.err.println("ERROR: creating " + fnames[i] + " - " + e.getMessage());
						// A failed write is reported and the loop goes on to the next file name,
						// so one unwritable page does not stop the rest.
						e.printStackTrace();
					}

				}
			}
		} catch (IOException e) {
			System.err.println("ERROR: creating index webpages - " + e.getMessage());
			e.printStackTrace();
		}

	}


	
	
	/**
	 * Returns the body of the task index page. Its Task Activation radio button is pre-checked,
	 * and its links point to term pages whose file names have no database suffix. The page calls
	 * gotoPage, defined in getHeader, so it depends on that header preceding it. The papaya div
	 * reads the global params array that the header script declares.
	 */
	private String getIndexBodyTask(int numPubs, int numSubj, int numExps, int numLocs) {
		String html =   "\t\t\t\t<body>\n" + 
		"\t\t<div id=\"page\">\n" + 
		"\t\t\t<div class=\"flex-container\">\n"+
		"\t\t\t\t<div class=\"flex-item-left\" id=\"header\">\n"+
		"\t\t\t\t\t<input name=\"pageBtn\" id=\"func\" type=\"radio\" onclick=\"gotoPage('task.html')\" autocomplete=\"off\" checked>Task Activation</input>"+
		"  <input name=\"pageBtn\" id=\"anat\" type=\"radio\" onclick=\"gotoPage('disease_vbm.html')\" autocomplete=\"off\">Disease</input>\n" + 
		"\t            \t<table>\n" + 
		"\t            \t\t<tr><td><strong>Cognition & Emotion</strong></td><td><strong>Perception</strong></td></tr>\n" + "\t            \t\t<tr><td><a href=\"Attention.html\">Attention</td>"+
		"<td><a href=\"Hearing.html\">Hearing</a></td></tr>\n"+
		"\t            \t\t<tr><td><a href=\"Language.html\">Language</a></td><td><a href=\"Taste.html\">Taste</a></td></tr>\n" + 
		"\t            \t\t<tr><td><a href=\"Memory.html\">Memory</a></td><td><a href=\"Interoception.html\">Interoception</a></td></tr>\n" + 
		"\t            \t\t<tr><td><a href=\"Music.html\">Music</a></td><td><a href=\"Smell.html\">Smell</a></td></tr>\n" + 
		"\t            \t\t<tr><td><a href=\"Negative_Emotion.html\">Negative Emotion</a></td><td><a href=\"Touch.html\">Touch</a></td></tr>\n" + 
		"\t            \t\t<tr><td><a href=\"Positive_Emotion.html\">Positive Emotion</a></td><td><a href=\"Vision.html\">Vision</a></td></tr>\n" + 
		"\t            \t\t<tr><td><a href=\"Reasoning.html\">Reasoning</a></td><td></td></tr>\n" + 
		"\t            \t\t<tr><td><a href=\"Social.html\">Social</a></td><td></td></tr>\n" + 
		"\t            \t</table>\n"+
		"\t\t\t\t\t<h4>Task Database</h4>\n" + "\t                <p>" + numPubs + " publications, " + numSubj + 
		" subjects, " + numExps + " experimental contrasts, " + numLocs + " coordinates</p>\n" + 
		"\t\t\t\t</div>\n" + 
		"\t\t        <div class=\"flex-item-right\" id=\"content\">\n" + 
		"\t                <p/><!-- put a little space around the image viewer -->\n" + 
		"\t                <div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params\"></div></div>\n" +
		"\t                <p/><!-- put a little space around the image viewer -->\n" + 
		"\t            </div><!-- end of content -->\n" + 
		"\t\t\t</div><!-- end of flex -->\n" + 
		"\t        <div id=\"last\">\n" +  
		"\t\t\t\t<p><small>The <a href=\"https://vallavik.org/\">VallaVik</a> project is funded by the National Institutes of Health / National Institute of Mental Health award number\u00a0<a href=\"https://reporter.nih.gov/search/pdnEtI2EdkySGUaPR3VvXg/project-details/10378537\" target=\"_blank\">5R01MH074457-15</a>.</small></p>\n" + 
		"\t\t        <div id=\"cright\">\n" + 
		"\t\t\t\t\t<small>Copyright &copy; 2003<script> new Date().getFullYear()>2003&&document.write(\"-\"+new Date().getFullYear()); </script> Northfield Lab. All rights reserved.<small>\n"+
		"\t\t\t\t</div><!-- end of cright -->\n" + 
		"\t\t    </div><!-- end of last -->\n" + 
		"\t   </div><!-- end of page -->\n" + 
		"\t</body>;\n";
				
		return html;
	}
	
	/**
	 * Returns the body of a disease index page. The Disease radio button is pre-checked, and it
	 * always targets disease_vbm.html whichever variant is being built. The VBM/VBP switch is
	 * placed between the left-hand table and the viewer, so the two disease pages differ only in
	 * which link carries the pressed style.
	 */
	private String getIndexBodyDisease(int numPubs, int numSubj, int numExps, int numLocs, String db) {
		String html = "";
		html +=   "\t\t\t\t<body>\n" + 
		"\t\t<div id=\"page\">\n" + 
		"\t\t\t<div class=\"flex-container\">\n"+
		"\t\t\t\t<div class=\"flex-item-left\" id=\"header\">\n"+
		"        <input name=\"pageBtn\" id=\"func\" type=\"radio\" onclick=\"gotoPage('task.html')\" autocomplete=\"off\">Task Activation</input>"+
		"  <input name=\"pageBtn\" id=\"anat\" type=\"radio\" onclick=\"gotoPage('disease_vbm.html')\" autocomplete=\"off\" checked>Disease</input>\n" + 
		"        <table>\n" + 
		"        \t<tr><td><strong>Behavioral Disorders</strong></td><td><strong>Neurologic Disorders</strong></td><td><strong>Developmental Disorders</strong></td></tr>\n" + 
		"        \t<tr><td><a href=\"Bipolar_vbm.html\">Bipolar</a></td><td><a href=\"Dementia_vbm.html\">Alzheimer's</a></td><td><a href=\"ADHD_vbm.html\">Attention Deficit/Hyperactivity Disorder</a></td></tr>\n" + 
		"        \t<tr><td><a href=\"Depression_vbm.html\">Depression</a></td><td><a href=\"Chronic_Pain_vbm.html\">Chronic Pain</a></td><td><a href=\"Autism_vbm.html\">Autism Spectrum Disorders</a></td></tr>\n" + 
		"        \t<tr><td><a href=\"Personality_vbm.html\">Personality Disorders</a></td><td><a href=\"Degenerative_vbm.html\">Degeneration</a></td><td><a href=\"Developmental_vbm.html\">Neurodevelopmental Disorders</a></td></tr>\n" + 
		"        \t<tr><td><a href=\"PTSD_vbm.html\">Post-Traumatic Stress Disorder</a></td><td><a href=\"Epilepsy_vbm.html\">Epilepsy</a></td><td></td></tr>\n" + 
		"        \t<tr><td><a href=\"Schizophrenia_vbm.html\">Schizophrenia</a></td><td><a href=\"Multiple_Sclerosis_vbm.html\">Multiple Sclerosis</a></td><td></td></tr>\n" + 
		"        \t<tr><td></td><td><a href=\"Movement_vbm.html\">Other Movement Disorders</a></td><td></td></tr>\n" + 
		"        \t<tr><td></td><td><a href=\"Parkinsons_vbm.html\">Parkinson's</a></td><td></td></tr>\n" + 
		"        </table>\n"+
		"\t\t<h4>Disease Database</h4>\n" + "\t                <p>" + numPubs + " publications, " + numSubj + 
		" subjects, " + numExps + " experimental contrasts, " + numLocs + " coordinates</p>\n" + 
		"\t\t\t\t</div>\n" + 
		"\t\t        <div class=\"flex-item-right\" id=\"content\">\n";
		// Exactly "vbm" marks the VBM link as pressed. Any other value, including "vbp", marks the
		// VBP link.
		if (db.contentEquals("vbm")) {
			html += "\t\t\t\t<p><a class=\"button-press\" href=\"disease_vbm.html\">VBM</a> | <a class=\"button\" href=\"disease_vbp.html\">VBP</a></p>";
		} else {
			html += "\t\t\t\t<p><a class=\"button\" href=\"disease_vbm.html\">VBM</a> | <a class=\"button-press\" href=\"disease_vbp.html\">VBP</a></p>";
		}
		html += "\t                <p/><!-- put a little space around the image viewer -->\n" + 
		"\t                <div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params\"></div></div>\n" +
		"\t                <p/><!-- put a little space around the image viewer -->\n" + 
		"\t            </div><!-- end of content -->\n" + 
		"\t\t\t</div><!-- end of flex -->\n" + 
		"\t        <div id=\"last\">\n" +  
		"\t\t\t\t<p><small>The <a href=\"https://vallavik.org/\">VallaVik</a> project is funded by the National Institutes of Health / National Institute of Mental Health award number\u00a0<a href=\"https://reporter.nih.gov/search/pdnEtI2EdkySGUaPR3VvXg/project-details/10378537\" target=\"_blank\">5R01MH074457-15</a>.</small></p>\n" + 
		"\t\t        <div id=\"cright\">\n" + 
		"\t\t\t\t\t<small>Copyright &copy; 2003<script> new Date().getFullYear()>2003&&document.write(\"-\"+new Date().getFullYear()); </script> Northfield Lab. All rights reserved.<small>\n"+
		"\t\t\t\t</div><!-- end of cright -->\n" +  
		"\t\t    </div><!-- end of last -->\n" + 
		"\t   </div><!-- end of page -->\n" + 
		"\t</body>;\n";
		
	
		
		return html;
	}
	
	
	/**
	 * Writes one term page for each row of tacc_taxonomy whose disable column is null. Each row
	 * supplies all the fields that writeTaccHtml needs, including the output file name, so the
	 * table alone decides which pages exist and where they go.
	 */
	private void writeAllTermIdsTacc(){
		String term = "";
		String definition = "";
		// These starting values are replaced on every row before use. They only matter as
		// declarations, since no page is written when the query returns no rows.
		int npaper = -1, nsubj = -1, nexp = -1, nloc = -1;
		String fnImage = "";
		String fnWork = "";
		String fnHtml = "";
		int min = -1, max = -1, x = 0, y = -22, z = 6;
		String database = "";
		String sqlStr = "select * from tacc_taxonomy where disable is null";
	
	
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sqlStr);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while (rs.next()) {
				term = rs.getString("TERM");
				definition = rs.getString("DEFINITION");
				npaper = rs.getInt("NUM_PAPER");
				nsubj = rs.getInt("NUM_SUBJ");
				nexp = rs.getInt("NUM_EXP");
				nloc = rs.getInt("NUM_LOC");
				fnImage = rs.getString("IMAGE_FNAME");
				fnWork = rs.getString("WORK_FNAME");
				fnHtml = rs.getString("HTML_FNAME");
				min = rs.getInt("ALE_MIN");
				max = rs.getInt("ALE_MAX");
				x = rs.getInt("START_X");
				y = rs.getInt("START_Y");
				z = rs.getInt("START_Z");
				database = rs.getString("DATABASE");
				
				// Pages are written while the result set is still open. Each call opens further
				// connections through getPublications, so a large table holds this cursor open for
				// the whole run.
				writeTaccHtml(term, definition, npaper, nsubj, nexp, nloc, fnHtml, fnImage, fnWork, min, max, x, y, z, database);
				
				
			}
			rs.close();
			sqle.doClose();	
	    } catch (SQLException sqle1) {
    		sqle1.printStackTrace();
	    } // end catch	
		
	}
	private Integer[] getAllTermIdsTacc() {
		String sqlStr = "select id from tax_definitions where disable is null and num_papers > 1 and category in (1,2,4,13)";
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		ArrayList<Integer> ary = new ArrayList<Integer>();
		Integer[] qidArray = null;
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sqlStr);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while (rs.next()) {
				ary.add(rs.getInt("ID"));
			}
			rs.close();
			sqle.doClose();	
	    } catch (SQLException sqle1) {
    		sqle1.printStackTrace();
	    } // end catch
		qidArray = ary.toArray(new Integer[ary.size()]);
	    return qidArray;

	}
	
	private Integer[] getTaccTermIds() {
		String sqlStr = "select id from TACC_TAXONOMY";
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		ArrayList<Integer> ary = new ArrayList<Integer>();
		Integer[] qidArray = null;
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sqlStr);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while (rs.next()) {
				ary.add(rs.getInt("ID"));
			}
			rs.close();
			sqle.doClose();	
	    } catch (SQLException sqle1) {
    		sqle1.printStackTrace();
	    } // end catch
		qidArray = ary.toArray(new Integer[ary.size()]);
	    return qidArray;

	}
	
	private void writeTaccHtml(String term, String definition, int npaper, int nsubj, int nexp, int nloc, 
			String fnHtml, String fnImage, String fnWork, int min, int max, int x, int y, int z,
			String db) {
		try {
			File file = new File(fnHtml);
			file.createNewFile();
			if (file != null) {
				try {
					BufferedWriter out = new BufferedWriter(new FileWriter(file));

					out.write(getHeader(fnImage, min, max, x, y, z));
					
					out.write(getBody(term, definition, npaper, nsubj, nexp, nloc, fnImage, fnWork, db));

					out.write("\t\t\t\t\t"+copyright());
					
					out.write(getFooter());
					out.close();
				} catch (IOException e) {
					System.err.println("ERROR: " + term + " - " + e.getMessage());
					e.printStackTrace();
				}

			}
		} catch (IOException e) {
			System.err.println("ERROR: " + term + " - " + e.getMessage());
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Builds the open-ended body of a term page. It contains the navigation and dropdown list, the
	 * term heading and definition, summary counts, a publication block, an optional VBM/VBP switch
	 * and the viewer container. It stops inside the "last" division for the caller to finish. The
	 * db value does two jobs: "functional" selects the task label and every other value the
	 * disease label, while "vbm" alone selects which switch link looks pressed.
	 */
	private String getBody(String term, String definition, int npaper, int nsubj, int nexp, int nloc,
			String fnImage, String fnWork, String db) {
		String dbs = "", backLinks = "";
		boolean btn = false;
		String html = "";
		// With createDivided on, the navigation gets separate links back to the task and disease
		// index pages. With it off, there is a single link to index.html.
		if (createDivided) {
			backLinks = "\t\t\t<a href=\"task.html\">Back to task activation</a>  \t\t<a href=\"disease_vbm.html\">Back to disease</a>\n";
			
		} else {
			backLinks = "\t\t\t<a href=\"index.html\">Back to index</a>\n";
		}
		if (db.contentEquals("functional")) {
			dbs = "Task Activation Database";
		}else {
			dbs = "Disease Database";
		}
		
		String sixtabs = "\t\t\t\t\t\t";
		// terms that have both a VBM and a VBP page
		if (term.contentEquals("Chronic Pain") || term.startsWith("Alzheimer") || term.contentEquals("Depression")
				|| term.startsWith("Parkinson") || term.contentEquals("Schizophrenia")
				|| term.startsWith("Dementia")) {
			btn = true;
		}
		// The dropdown anchors are filtered on the client by filterFunction in getHeader, which
		// looks for "myDropdown" and "myInput". Those element ids must stay in step with the
		// header script.
		html += "<body>\n" + 
				"\t<div id=\"page\">\n" + 
				"\t\t<div id=\"header\"></div>\n" +
				"\t\t<div class=\"flex-container\">\n" +
				"\t\t\t<div class=\"flex-item-left\" id=\"nav\">\n" + backLinks + 
				"\t\t\t\t<button onclick=\"myFunction()\" class=\"btn default\">Taxonomy List</button>\n" +
				"\t\t\t\t<div id=\"myDropdown\" class=\"dropdown-content\">\n" + 
				"\t\t\t\t\t<input type=\"text\" placeholder=\"Search..\" id=\"myInput\" onkeyup=\"filterFunction()\" />\n" + 
				sixtabs + "<a href=\"Degenerative_vbm.html\">\tDegeneration</a>\n" +
				sixtabs + "<a href=\"Dementia_vbm.html\">Alzheimer's</a>\n" +
				sixtabs + "<a href=\"Attention.html\">Attention</a>\n" +
				sixtabs + "<a href=\"ADHD_vbm.html\">Attention Deficit/Hyperactivity Disorder</a>\n" +
				sixtabs + "<a href=\"Autism_vbm.html\">Autism Spectrum Disorders</a>\n" +
				sixtabs + "<a href=\"Bipolar_vbm.html\">Bipolar Disorder</a>\n" +
				sixtabs + "<a href=\"Chronic_Pain_vbm.html\">Chronic Pain</a>\n" + 
				sixtabs + "<a href=\"Depression_vbm.html\">Depression</a>\n" +
				sixtabs + "<a href=\"Epilepsy_vbm.html\">Epilepsy</a>\n" +
				sixtabs + "<a href=\"Hearing.html\">Hearing</a>\n" +
				sixtabs + "<a href=\"Interoception.html\">Interoception</a>\n" + 
				sixtabs + "<a href=\"Language.html\">Language</a>\n" +
				sixtabs + "<a href=\"Memory.html\">Memory</a>\n" +
				sixtabs + "<a href=\"Movement_vbm.html\">Movement Disorders</a>\n" +
				sixtabs + "<a href=\"Multiple_Sclerosis_vbm.html\">Multiple Sclerosis</a>\n" +
				sixtabs + "<a href=\"Music.html\">Music</a>\n" +
				sixtabs + "<a href=\"Negative_Emotion.html\">Negative Emotion</a>\n" + 
				sixtabs + "<a href=\"Neurodevelopment_vbm.html\">Neurodevelopmental Disorders</a>\n" +
				sixtabs + "<a href=\"Parkinsons_vbm.html\">Parkinson's</a>\n" +
				sixtabs + "<a href=\"Personality_vbm.html\">Personality Disorders</a>\n" +
				sixtabs + "<a href=\"Positive_Emotion.html\">Positive Emotion</a>\n" +
				sixtabs + "<a href=\"PTSD_vbm.html\">Post-Traumatic Stress Disorder</a>\n" +
				sixtabs + "<a href=\"Reasoning.html\">Reasoning</a>\n" +
				sixtabs + "<a href=\"Schizophrenia_vbm.html\">Schizophrenia</a>\n" +
				sixtabs + "<a href=\"Smell.html\">Smell</a>\n" +
				sixtabs + "<a href=\"Social.html\">Social</a>\n" +
				sixtabs + "<a href=\"Taste.html\">Taste</a>\n" +
				sixtabs + "<a href=\"Touch.html\">Touch</a>\n" +
				sixtabs + "<a href=\"Vision.html\">Vision</a>\n" + 
				"\t\t\t\t\t</div>\n" +
				"\t\t\t\t\t<h3>"+term+"</h3>\n\n";
		
		html += "\t\t\t\t\t<p>"+definition+"</p>\n\n";
		html += "\t\t\t\t\t<ul>\n" + 
				sixtabs + "<li>" + dbs + "</li>\n" + 
				sixtabs + "<li>" + npaper + " relevant publications</li>\n" + 
				sixtabs + "<li>" + nsubj + " subjects</li>\n" +
				sixtabs + "<li>" + nexp + " experimental contrasts</li>\n" + 
				sixtabs + "<li>" + nloc + " coordinates reported</li>\n" + 
				"\t\t\t\t\t</ul>\n" +
				"\t\t\t\t\t"+ getPublications(term)+
				"\n\t\t\t\t</div>\n\n" + 
				"\t\t\t\t<div class=\"flex-item-right\" id=\"content\">\n";
				// Both link targets are derived from the term rather than read from the table. For
				// example, "Depression" gives Depression_vbm.html and Depression_vbp.html, and db
				// decides which link is styled as pressed.
				if (btn) {
					String hvbm = getHtmlNameByTerm(term, "vbm");
					String hvbp = getHtmlNameByTerm(term, "vbp");
					if (db.contentEquals("vbm")){
						html += "<p><a class=\"button-press\" href=\"" + hvbm + "\">VBM</a> | <a class=\"button\" href=\"" + hvbp + "\">VBP</a></p>";
					} else {
						html += "<p><a class=\"button\" href=\"" + hvbm + "\">VBM</a> | <a class=\"button-press\" href=\"" + hvbp + "\">VBP</a></p>";
					}
							
				}
				html += "\t\t\t\t\t<p/><!-- put a little space around the image viewer -->\n" + 
				"\t\t\t\t\t<div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params\"></div></div>\n" + 
				"\t\t\t\t\t<p/><!-- put a little space around the image viewer -->\n\n" +
				"\t\t\t\t</div><!-- end of content -->\n" + 
				"\t\t\t</div> <!-- end of flex-->\n" + 
				"\t\t\t<div id=\"last\">\n\n"+
				"\t\t\t\t<p><small>The <a href=\"https://vallavik.org/\">VallaVik</a> project is funded by the National Institutes of Health / National Institute of Mental Health award number\u00a0<a href=\"https://reporter.nih.gov/search/pdnEtI2EdkySGUaPR3VvXg/project-details/10378537\" target=\"_blank\">5R01MH074457-15</a>.</small></p>\n";

		return html;
	}
		
	/**
	 * Maps a term to its paired page name by prefix, checked in order. Examples: "Alzheimer's"
	 * with db "vbp" gives "Dementia_vbp.html", and "Chronic Pain" with "vbm" gives
	 * "Chronic_Pain_vbm.html". Any term matching none of the five prefixes gets an empty string.
	 */
	private String getHtmlNameByTerm(String t, String db) {
		if (t.startsWith("Alzheim")) {
			return "Dementia_" + db + ".html";
		} else if( t.startsWith("Chronic")) {
			return "Chronic_Pain" + "_" + db + ".html";
		} else if (t.startsWith("Depress")) {
			return "Depression" + "_" + db + ".html";
		} else if (t.startsWith("Parkinson")) {
			return "Parkinsons" + "_" + db + ".html";
		} else if(t.startsWith("Schizo")) {
			return "Schizophrenia" + "_" + db + ".html";
		} else {
			return "";
		}
	}


		/**
		 * Returns an HTML block with a citation, its links and related workspace links for a term.
		 * It does this with two queries on separate connections. The first finds publication
		 * records joined to their links through the term's id in tacc_taxonomy. The second finds
		 * workspaces for the record id that the first query saw last.
		 */
		private String getPublications(String term) {
			// escape single quotes for the SQL literal
			if (term.contains("'")) {
				term = term.replace("'", "''");
			}
			String sql = "select tr.id, tr.citation, tp.link_text, tp.href_url from tax_publication_record tr"
					+ " join tax_pubs_link tp on tp.tax_publication_record_id = tr.id where tr.term_id "
					+ "in (select id from tacc_taxonomy where term = '"+term+"')";
			
			
			
			String citation = "";
			String link = "";
			int taxPubRid = -1;
			
			DBConnection dbc = new DBConnection();
			dbc.connectToBMap();
			SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
			try {
				sqle.doQuery();
				ResultSet rs = sqle.getResultSet();
				// For each row, the ID and citation overwrite the earlier values while the anchors
				// are appended. With two joined link rows for one record, the result is one
				// citation followed by two links.
				while (rs.next()) {
					taxPubRid = rs.getInt("ID");
					
					citation = rs.getString("CITATION");
					link += "<a href=\"" + rs.getString("HREF_URL")+"\">";
					link += rs.getString("LINK_TEXT") + "</a> ";
				}
				rs.close();
				sqle.doClose();	
		    } catch (SQLException sqle1) {
	    		sqle1.printStackTrace();
		    } // end catch
			
			String workspaces = "";
			// taxPubRid is still -1 here when the first query returned no rows. The second query
			// then runs against id -1, and its result is thrown away by the check below.
			String wsql = "select tw.workspace_link_text, tw.workspace_fname from tax_pubs_workspace tw "
					+ "where tw.tax_publication_record_id = " + taxPubRid;
			DBConnection dbc2 = new DBConnection();
			dbc2.connectToBMap();
			SQLEngine sqle2 = new SQLEngine(dbc2.getConnection(), wsql);
			try {
				sqle2.doQuery();
				ResultSet rs = sqle2.getResultSet();
				while (rs.next()) {
					workspaces += "<li><a href=\"" + rs.getString("WORKSPACE_FNAME") + "\">";
					workspaces += rs.getString("WORKSPACE_LINK_TEXT") + "</a></li>";
				}
				rs.close();
				sqle2.doClose();	
		    } catch (SQLException sqle1) {
	    		sqle1.printStackTrace();
		    } // end catch
			
			// -1 is the marker that no publication row was read. In that case the page gets no
			// Publication heading at all, rather than an empty one.
			if (taxPubRid == -1) {
				return "";
			} else {
				return "<h5>Publication</h5>\n<p>"+citation + " " + link + "<ul>" + workspaces+"</ul></p>";
			}
			
		}

	public String copyright() {
		return "<div id=\"cright\">Copyright &copy; 2003<script> new Date().getFullYear()>2003&&document.write(\"-\"+new Date().getFullYear()); </script> Northfield Lab. All rights reserved.</div>\n";
	}

	/**
	 * Looks up the term text for a tax_definitions id among enabled rows. When several rows match,
	 * the last one read wins. It returns an empty string when no row matches or the query fails.
	 */
	public String lookupTerm(int i) {
		String found = "";
		String sql = "select term from tax_definitions where id = " + i + " and disable is null ";
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while (rs.next()) {
				found = rs.getString("TERM");
			}
			rs.close();
			sqle.doClose();	
	    } catch (SQLException sqle1) {
    		sqle1.printStackTrace();
	    } // end catch
	    return(found);
	}


	/**
	 * Builds the document start and head shared by every page. The viewer loads a fixed template
	 * brain plus imageName as an overlay. min and max set the overlay's display range, and x, y, z
	 * give the first world-space coordinate. The head also defines myFunction and filterFunction
	 * for the dropdown and gotoPage for the index radio buttons. The overlay's range is keyed by
	 * imageName, so the file name must match in both params entries.
	 */
	private String getHeader(String imageName, int min, int max, int x, int y, int z) {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n"+
		"<head>\n" + 
		"   <title>VallaVik Portal</title>\n" + 
		"   <meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" />\n" + 
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"./papaya/papaya.css\" />\n" + 
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"./searchbox.css\" />\n" + 
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"./site.fonts.css\" />\n" + 
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"./outline_button.css\" />\n"+
		"   <link rel=\"stylesheet\" type=\"text/css\" href=\"./button_link_style.css\" />\n" +
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"./tacc_style.css\" />\n" +
		"\t<script type=\"text/javascript\" src=\"./papaya/papaya.js\"></script>\n" + 
		"\t<script type=\"text/javascript\">\n" + 
		"\t\tvar params = [];\n" + 
		"       params[\"images\"] = [\"./papaya/colin_tlrc_2x2x2.nii.gz\", \""+imageName+"\"];\n" + 
		"       params[\""+imageName+"\"] = {\"min\": " + min +", \"max\": " + max+"};\n" + 
		"       params[\"worldSpace\"] = \"true\";\n" + 
		"       params[\"expandable\"] = \"true\";\n" + 
		"       params[\"atlas\"] = \"Renvarel (Nearest Grey Matter)\";\n" + 
		"       params[\"noNewFiles\"] = \"true\";\n" + 
		"       params[\"coordinate\"] = ["+x+", "+y+", "+z+"];\n" + 
		"\t</script>\n"+
		"   <script>\n" + 
		"\t    \tfunction myFunction() {\n" + 
		"\t    \t  document.getElementById(\"myDropdown\").classList.toggle(\"show\");\n" + 
		"\t    \t}\n" + 
		"\t    \tfunction filterFunction() {\n" + 
		"\t    \t  var input, filter, ul, li, a, i;\n" + 
		"\t    \t  input = document.getElementById(\"myInput\");\n" + 
		"\t    \t  filter = input.value.toUpperCase();\n" + 
		"\t    \t  div = document.getElementById(\"myDropdown\");\n" + 
		"\t    \t  a = div.getElementsByTagName(\"a\");\n" + 
		"\t    \t  for (i = 0; i < a.length; i++) {\n" + 
		"\t    \t\ttxtValue = a[i].textContent || a[i].innerText;\n" + 
		"\t    \t\tif (txtValue.toUpperCase().indexOf(filter) > -1) {\n" + 
		"\t    \t\t  a[i].style.display = \"\"\n" + 
		"\t    \t\t} else {\n" + 
		"\t    \t\t  a[i].style.display = \"none\";\n" + 
		"\t    \t\t}\n" + 
		"\t    \t  }\n" + 
		"\t    \t}\n" + 
		"\t</script>\n" + 
		"\t<script>\n" + 
		"\t     function gotoPage(url) {\n" + 
		"\t          window.location = url; //if you want to redirect\n" + 
		"\t     }\n" + 
		"\t</script>\n"+
		"</head>\n";
	}
	
	
	private String getFooter() {
		return "\t\t</div>\n" + 
				"\t</div><!-- end of page -->\n" + 
				"\t</body>\n" + 
				"</html>\n";
	}
	
	/**
	 * Constructing the object does all the work. Any exception that escapes the generation steps
	 * is printed here instead of ending the program with an uncaught error.
	 */
	public static void main(String[] args) {
		try {
			new CreateTaccTaxonomyPages(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
