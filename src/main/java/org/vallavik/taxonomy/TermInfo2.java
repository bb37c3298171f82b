/*
 * Holds the display data for one taxonomy term across three coordinate databases, identified as 1,
 * 2 and 3, and turns it into an HTML page and a set of file names. Values arrive through setters,
 * and only the min and max setters change what they store. toHtml calls getTermHtml and then
 * listCoterms once per database, in functional, VBM, VBP order, and joins the results into one
 * page. The filename methods rewrite the term text with a chain of replace calls, add a directory
 * chosen by category_id, and add suffixes chosen by the database id, by isTaskOnly and, for foci
 * files, by the atlas id.
 */
package org.vallavik.taxonomy;

/**
 * The database and atlas ids are ordinary instance fields, so callers pass values read from an
 * instance; each method that takes a db or atlas compares it to these fields with ==.
 */
public class TermInfo2
{
    // The following identifiers are used to determine which
    // database information is being accessed.
    int FUNC_DB = 1;
    int VBM_DB = 2;
    int VBP_DB = 3;

    // The following identifiers are used to determine which
    // atlas information is being accessed.
    // The numbers they reference have nothing to do with the
    // values in the database.
    int ATLAS_TAL = 98;
    /**
     * getFociDocFilename tests only against ATLAS_TAL, so this value and any other non-TAL number
     * both produce the "_mni" suffix.
     */
    int ATLAS_MNI = 99;

    // Each term in the taxonomy will have information for all three
    // databases, which may not be the same.  Therefore, we need to 
    // indicate whether the codings for each term exist in all three
    // databases or not.
    boolean funcdb;
    boolean vbmdb;
    boolean vbpdb;
    
    int term_id;
    
    // It is important to know the category of the term.
    int category_id;
    /**
     * Used only as heading text in getTermHtml; the directory names and the task suffix are chosen
     * from category_id alone.
     */
    String category;
    /**
     * Source text for every generated file name; the filename methods call replace on it directly,
     * so it must be set first or they throw a NullPointerException.
     */
    String term;          // Term name
    
    // The number of publications that have activations related to this term.
    int funcPCnt;
    int vbmPCnt;
    int vbpPCnt;
    
    // The number of experiments that have activations related to this term.
    int funcECnt;
    int vbmECnt;
    int vbpECnt;
    
    // The number of activations related to this term.
    int funcLCnt;
    int vbmLCnt;
    int vbpLCnt;

    // The total number of subjects reported for all experiments that
    // report this term.
    int funcSTot;
    int vbmSTot;
    int vbpSTot;

    // The definition from the taxonomy glossary.
    String definition;

    // Top-five spreadsheets for Functional foci.
    String funcTopFivePC;
    String funcTopFiveBD;
    String funcTopFiveIcd;
    String funcTopFiveExt;
    String funcTopFiveSMod;
    String funcTopFiveSCnt;
    String funcTopFiveSTyp;
    String funcTopFiveSLat;
    String funcTopFiveRMod;
    String funcTopFiveRTyp;
    String funcTopFiveRLat;
    String funcTopFiveInst;
    String funcTopFiveCntx;
    
    // Top Icd-10 for VBM.
    String vbmTopFiveIcd;
    String vbmTopFiveExt;
    String vbmTopFiveCntx;

    // Top Icd-10 for VBP.
    String vbpTopFiveIcd;
    String vbpTopFiveExt;
    String vbpTopFiveCntx;

    // HTML list items for the co-coded terms.
    String[] funcCotermsHtml;
    String[] vbmCotermsHtml;
    String[] vbpCotermsHtml;
    
    // Coordinate information.
    float funcX;
    float funcY;
    float funcZ;
    float vbmX;
    float vbmY;
    float vbmZ;
    float vbpX;
    float vbpY;
    float vbpZ;
    
    // Min and Max activation levels.
    int funcMin;
    int vbmMin;
    int vbpMin;
    int funcMax;
    int vbmMax;
    int vbpMax;
    
    // Navigation information.
    String summaryLink;
    String prevLink;
    String nextLink;
    
    // Directory information.
    String homeDirectory;

    /**
     * The plain accessors from here to the coterm accessors store and return their argument
     * unchanged.
     */
    public float getFuncX() {
		return funcX;
	}
	public void setFuncX(float funcX) {
		this.funcX = funcX;
	}
	public float getFuncY() {
		return funcY;
	}
	public void setFuncY(float funcY) {
		this.funcY = funcY;
	}
	public float getFuncZ() {
		return funcZ;
	}
	public void setFuncZ(float funcZ) {
		this.funcZ = funcZ;
	}
	public float getVbmX() {
		return vbmX;
	}
	public void setVbmX(float vbmX) {
		this.vbmX = vbmX;
	}
	public float getVbmY() {
		return vbmY;
	}
	public void setVbmY(float vbmY) {
		this.vbmY = vbmY;
	}
	public float getVbmZ() {
		return vbmZ;
	}
	public void setVbmZ(float vbmZ) {
		this.vbmZ = vbmZ;
	}
	public float getVbpX() {
		return vbpX;
	}
	public void setVbpX(float vbpX) {
		this.vbpX = vbpX;
	}
	public float getVbpY() {
		return vbpY;
	}
	public void setVbpY(float vbpY) {
		this.vbpY = vbpY;
	}
	public float getVbpZ() {
		return vbpZ;
	}
	public void setVbpZ(float vbpZ) {
		this.vbpZ = vbpZ;
	}
	public String getFuncTopFivePC() {
		return funcTopFivePC;
	}
	public void setFuncTopFivePC(String funcTopFivePC) {
		this.funcTopFivePC = funcTopFivePC;
	}
	public String getFuncTopFiveBD() {
		return funcTopFiveBD;
	}
	public void setFuncTopFiveBD(String funcTopFiveBD) {
		this.funcTopFiveBD = funcTopFiveBD;
	}
	public String getFuncTopFiveIcd() {
		return funcTopFiveIcd;
	}
	public void setFuncTopFiveIcd(String funcTopFiveIcd) {
		this.funcTopFiveIcd = funcTopFiveIcd;
	}
	public String getFuncTopFiveExt() {
		return funcTopFiveExt;
	}
	public void setFuncTopFiveExt(String funcTopFiveExt) {
		this.funcTopFiveExt = funcTopFiveExt;
	}
	public String getFuncTopFiveSMod() {
		return funcTopFiveSMod;
	}
	public void setFuncTopFiveSMod(String funcTopFiveSMod) {
		this.funcTopFiveSMod = funcTopFiveSMod;
	}
	public String getFuncTopFiveSCnt() {
		return funcTopFiveSCnt;
	}
	public void setFuncTopFiveSCnt(String funcTopFiveSCnt) {
		this.funcTopFiveSCnt = funcTopFiveSCnt;
	}
	public String getFuncTopFiveSTyp() {
		return funcTopFiveSTyp;
	}
	public void setFuncTopFiveSTyp(String funcTopFiveSTyp) {
		this.funcTopFiveSTyp = funcTopFiveSTyp;
	}
	public String getFuncTopFiveSLat() {
		return funcTopFiveSLat;
	}
	public void setFuncTopFiveSLat(String funcTopFiveSLat) {
		this.funcTopFiveSLat = funcTopFiveSLat;
	}
	public String getFuncTopFiveRMod() {
		return funcTopFiveRMod;
	}
	public void setFuncTopFiveRMod(String funcTopFiveRMod) {
		this.funcTopFiveRMod = funcTopFiveRMod;
	}
	public String getFuncTopFiveRTyp() {
		return funcTopFiveRTyp;
	}
	public void setFuncTopFiveRTyp(String funcTopFiveRTyp) {
		this.funcTopFiveRTyp = funcTopFiveRTyp;
	}
	public String getFuncTopFiveRLat() {
		return funcTopFiveRLat;
	}
	public void setFuncTopFiveRLat(String funcTopFiveRLat) {
		this.funcTopFiveRLat = funcTopFiveRLat;
	}
	public String getFuncTopFiveInst() {
		return funcTopFiveInst;
	}
	public void setFuncTopFiveInst(String funcTopFiveInst) {
		this.funcTopFiveInst = funcTopFiveInst;
	}
	public String getFuncTopFiveCntx() {
		return funcTopFiveCntx;
	}
	public void setFuncTopFiveCntx(String funcTopFiveCntx) {
		this.funcTopFiveCntx = funcTopFiveCntx;
	}
	public String getVbmTopFiveIcd() {
		return vbmTopFiveIcd;
	}
	public void setVbmTopFiveIcd(String vbmTopFiveIcd) {
		this.vbmTopFiveIcd = vbmTopFiveIcd;
	}
	public String getVbmTopFiveExt() {
		return vbmTopFiveExt;
	}
	public void setVbmTopFiveExt(String vbmTopFiveExt) {
		this.vbmTopFiveExt = vbmTopFiveExt;
	}
	public String getVbmTopFiveCntx() {
		return vbmTopFiveCntx;
	}
	public void setVbmTopFiveCntx(String vbmTopFiveCntx) {
		this.vbmTopFiveCntx = vbmTopFiveCntx;
	}
	public String getVbpTopFiveIcd() {
		return vbpTopFiveIcd;
	}
	public void setVbpTopFiveIcd(String vbpTopFiveIcd) {
		this.vbpTopFiveIcd = vbpTopFiveIcd;
	}
	public String getVbpTopFiveExt() {
		return vbpTopFiveExt;
	}
	public void setVbpTopFiveExt(String vbpTopFiveExt) {
		this.vbpTopFiveExt = vbpTopFiveExt;
	}
	public String getVbpTopFiveCntx() {
		return vbpTopFiveCntx;
	}
	public void setVbpTopFiveCntx(String vbpTopFiveCntx) {
		this.vbpTopFiveCntx = vbpTopFiveCntx;
	}
	public String getHomeDirectory() {
		return homeDirectory;
	}
	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}
	public String getSummaryLink() {
		return summaryLink;
	}
	public void setSummaryLink(String summaryLink) {
		this.summaryLink = summaryLink;
	}
	public String getPrevLink() {
		return prevLink;
	}
	public void setPrevLink(String prevLink) {
		this.prevLink = prevLink;
	}
	public String getNextLink() {
		return nextLink;
	}
	public void setNextLink(String nextLink) {
		this.nextLink = nextLink;
	}
	public void setTerm_id(int term_id) {
		this.term_id = term_id;
	}
	public int getTerm_id() {
		return term_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}
	public void setTerm(String term) {		
		this.term = term;
	}
	public String getTerm() {
		return term;
	}
	public void setDefinition(String definition) {		
		this.definition = definition;
	}
	public String getDefinition() {
		return definition;
	}
	public void setFuncPCnt(int paperCount) {		
		this.funcPCnt = paperCount;
	}
	public void setVbmPCnt(int paperCount) {		
		this.vbmPCnt = paperCount;
	}
	public void setVbpPCnt(int paperCount) {		
		this.vbpPCnt = paperCount;
	}
	public int getFuncPCnt() {		
		return funcPCnt;
	}
	public int getVbmPCnt() {		
		return vbmPCnt;
	}
	public int getVbpPCnt() {		
		return vbpPCnt;
	}
	public void setFuncECnt(int expCount) {		       
		this.funcECnt = expCount;
	}
	public void setVbmECnt(int expCount) {		       
		this.vbmECnt = expCount;
	}
	public void setVbpECnt(int expCount) {		       
		this.vbpECnt = expCount;
	}
	public int getFuncECnt() {		
		return funcECnt;
	}
	public int getVbmECnt() {		
		return vbmECnt;
	}
	public int getVbpECnt() {		
		return vbpECnt;
	}
	public void setFuncLCnt(int locCount) {		       
		this.funcLCnt = locCount;
	}
	public void setVbmLCnt(int locCount) {		       
		this.vbmLCnt = locCount;
	}
	public void setVbpLCnt(int locCount) {		       
		this.vbpLCnt = locCount;
	}
	public int getFuncLCnt() {		
		return funcLCnt;
	}
	public int getVbmLCnt() {		
		return vbmLCnt;
	}
	public int getVbpLCnt() {		
		return vbpLCnt;
	}
	public void setFuncSTot(int subjTotal) {
		this.funcSTot = subjTotal;
	}
	public void setVbmSTot(int subjTotal) {
		this.vbmSTot = subjTotal;
	}
	public void setVbpSTot(int subjTotal) {
		this.vbpSTot = subjTotal;
	}
	public int getFuncSTot() {
		return funcSTot;
	}
	public int getVbmSTot() {
		return vbmSTot;
	}
	public int getVbpSTot() {
		return vbpSTot;
	}
	/**
	 * The array is stored as given, not copied, so later changes the caller makes to it show up in
	 * the co-term list.
	 */
	public void setFuncCotermsHtml(String[] cotermsHtml) {		       
		this.funcCotermsHtml = cotermsHtml;
	}
	public void setVbmCotermsHtml(String[] cotermsHtml) {		       
		this.vbmCotermsHtml = cotermsHtml;
	}
	public void setVbpCotermsHtml(String[] cotermsHtml) {		       
		this.vbpCotermsHtml = cotermsHtml;
	}
	/**
	 * Returns the stored array itself, which may be null; listCoterms treats null the same as an
	 * empty array.
	 */
	public String[] getFuncCotermsHtml() {		
		return funcCotermsHtml;
	}
	public String[] getVbmCotermsHtml() {		
		return vbmCotermsHtml;
	}
	public String[] getVbpCotermsHtml() {		
		return vbpCotermsHtml;
	}
	/**
	 * Zero is treated as "not supplied" and replaced by 3, so setFuncMin(0) stores 3 while
	 * setFuncMin(7) stores 7; negative values are kept as they are.
	 */
	public void setFuncMin(int min) {
		if (min == 0)
		  this.funcMin = 3;
		else
		  this.funcMin = min;
	}
	public void setVbmMin(int min) {
		if (min == 0)
		    this.vbmMin = 3;
		else
		 this.vbmMin = min;
	}
	public void setVbpMin(int min) {
		if (min == 0)
		  this.vbpMin = 3;
		else
		  this.vbpMin  = min;
	}
	/**
	 * Returns 0 if setFuncMin was never called, because the default of 3 is applied only inside
	 * the setter.
	 */
	public int getFuncMin() {
		return funcMin;
	}
	public int getVbmMin() {
		return vbmMin;
	}
	public int getVbpMin() {
		return vbpMin;
	}
	/**
	 * Same rule as the min setters, but the default is 5: setFuncMax(0) stores 5, and any other
	 * value, including a negative one, is stored unchanged.
	 */
	public void setFuncMax(int max) {
		if (max == 0)
		  this.funcMax = 5;
		else
		  this.funcMax = max;
	}
	public void setVbmMax(int max) {
		if (max == 0)
		    this.vbmMax = 5;
		else
		 this.vbmMax = max;
	}
	public void setVbpMax(int max) {
		if (max == 0)
		  this.vbpMax = 5;
		else
		  this.vbpMax  = max;
	}
	public int getFuncMax() {
		return funcMax;
	}
	public int getVbmMax() {
		return vbmMax;
	}
	public int getVbpMax() {
		return vbpMax;
	}
	
	/**************************************************************************
	 * toHtml
	 * <p/>
	 * Generate HTML page for this term. 
	 * @return String - resulting HTML page.
	 *************************************************************************/
	public String toHtml()
	{
		// The page is built by string concatenation, one term section and one co-term section per
		// database, so the result holds three h1 headings and three viewer placeholders.
		String html = "";
					
		// Always print out the functional information.
		html += getTermHtml(FUNC_DB);
		
		// Co-terms follow their own database's section directly, which keeps each list under the
		// matching heading.
		html += listCoterms(FUNC_DB);

		// Always print out the VBM information.
		html += getTermHtml(VBM_DB);
		
		html += listCoterms(VBM_DB);

		// Always print out the VBP information.
		html += getTermHtml(VBP_DB);
		
		html += listCoterms(VBP_DB);
			
		return html;	
	}
	
	/**************************************************************************
	 * getTermHtml
	 * <p/>
	 * Generate the term text for this term. 
	 * @return String - resulting HTML page.
	 *************************************************************************/
	public String getTermHtml(int db)
	{
		// Heading, viewer block, name and definition are the same for every db; a null category,
		// term or definition is rendered as the text "null" by string concatenation.
		String html = "<h1>"+ category + " - " + term + "</h1>\n";
		
		// Add a Papaya placeholder.
		html += "       <p/><!-- put a little space around the image viewer -->\n";
		// A fixed-size div that page scripts can find by its class; it is repeated once for each
		// database section.
		html += "       <div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params\"></div></div>\n";
		html += "       <p/><!-- put a little space around the image viewer -->\n\n";
		
		html += "<h2>"+term+"</h2>\n";
		
		html += "<p>"+this.definition+"</p>\n";
							
		// Only db values 1, 2 and 3 add items below; any other value leaves this list with no
		// items.
		html += "<ul>\n";
		
		// Each of the four blocks below picks the counter for the requested database, so the items
		// always appear in the order subjects, publications, contrasts, coordinates.
		if (db == FUNC_DB) {
			html += "<li>"+this.funcSTot+" Subjects</li>\n";
		} else if (db == VBM_DB) {
			html += "<li>"+this.vbmSTot+" Subjects</li>\n";
		} else if (db == VBP_DB) {
			html += "<li>"+this.vbpSTot+" Subjects</li>\n";
		}
		
		if (db == FUNC_DB) {
			html += "<li>"+this.funcPCnt+" relevant publications</li>\n";
		} else if (db == VBM_DB) {
			html += "<li>"+this.vbmPCnt+" relevant publications</li>\n";
		} else if (db == VBP_DB) {
			html += "<li>"+this.vbpPCnt+" relevant publications</li>\n";
		} 
		
		if (db == FUNC_DB) {
			html += "<li>"+this.funcECnt+" experimental contrasts</li>\n";
		} else if (db == VBM_DB) {
			html += "<li>"+this.vbmECnt+" experimental contrasts</li>\n";
		} else if (db == VBP_DB) {
			html += "<li>"+this.vbpECnt+" experimental contrasts</li>\n";
		}	
						
		if (db == FUNC_DB) {
			// The list is closed inside this last item, so a new database branch has to emit the
			// closing tag too.
			html += "<li>"+this.funcLCnt+" coordinates reported</li></ul>\n";
		} else if (db == VBM_DB) {
			html += "<li>"+this.vbmLCnt+" coordinates reported</li></ul>\n";
		} else if (db == VBP_DB) {
			html += "<li>"+this.vbpLCnt+" coordinates reported</li></ul>\n";
		}
		
		return html;
	}

	/**************************************************************************
	 * isTaskOnly()
	 * <p/>
	 * Tells whether the term's category is used only in task-active
	 * contrasts; functional image names of other categories get a "_task"
	 * suffix.
	 *************************************************************************/
	boolean isTaskOnly()
	{
		//    1 Paradigm Class"
		//    2 Behavioral Domain"
		//    3 ICD-10-CM Chapters"
		//    4 External Assessment"
		//    5 Stimulus Modality"
		//    6 Stimulus Content Domain"
		//    7 Stimulus Type"
		//    8 Stimulus Laterality"
		//    9 Response Modality"
		//   10 Response Type"
		//   11 Response Laterality"
		//   12 Instruction Set"
		//   13 Context"
		
		switch (this.category_id) {
		// Categories 1, 2 and 5 through 12 return true; 3, 4 and 13 return false, and so does any
		// unknown id through the default branch.
		case 1:
		   return true;
		case 2:
			   return true;
		case 3:
			   return false;
		case 4:
			   return false;
		case 5:
			   return true;
		case 6:
			   return true;
		case 7:
			   return true;
		case 8:
			   return true;
		case 9:
			   return true;
		case 10:
			   return true;
		case 11:
			   return true;
		case 12:
			   return true;
		case 13:
			   return false;
	    // Reached for ids outside 1 to 13, including the default 0 of an unset category_id, so
	    // such terms get the "_task" suffix for the functional database.
	    default:
	    	   return false;
		}	
	}
	
	
	
	/**************************************************************************
	 * listCoterms
	 * <p/>
	 * List Co-Coded Terms. 
	 * @return String - list of terms. 
	 *************************************************************************/
	public String listCoterms(int db)
	{
		// Stays empty when db is not one of the three ids, so toHtml adds nothing for it.
		String html = "";
		

        if (db == FUNC_DB) {
        	 
            // A null array and a zero-length array both produce the same one-item placeholder list
            // under the heading.
            if ((this.funcCotermsHtml == null)||(this.funcCotermsHtml.length <=0)) {
            
            	  html += "<h2>Co-coded Terms</h2>\n";
            	  html += "<ul><li>No relevant co-terms.</li></ul>\n";
            
           } else {
            
        	  html += "<h2>Co-coded Terms</h2>\n";
        	  html += "   <ul>\n";
        	  for (int i=0 ; i < this.funcCotermsHtml.length ; i++) {
        	      // Entries are inserted as given, since they already hold HTML; a null entry
        	      // renders as the text "null".
        	      html += "       <li>" + this.funcCotermsHtml[i] + "</li>\n";
        	  }
        	  html += "   </ul>\n";
            
           }
        
        } else if (db == VBM_DB) {
        	 
            if ((this.vbmCotermsHtml == null)||(this.vbmCotermsHtml.length <=0)) {
            
            	  html += "<h2>Co-coded Terms</h2>\n";
            	  html += "<ul><li>No relevant co-terms.</li></ul>\n";
            
           } else {
            
        	  html += "<h2>Co-coded Terms</h2>\n";
        	  html += "   <ul>\n";
        	  for (int i=0 ; i < this.vbmCotermsHtml.length ; i++) {
        	      html += "       <li>" + this.vbmCotermsHtml[i] + "</li>\n";
        	  }
        	  html += "   </ul>\n";
            
           }
        	
        } else if (db == VBP_DB) {
        	 
            if ((this.vbpCotermsHtml == null)||(this.vbpCotermsHtml.length <=0)) {
            
          	  html += "<h2>Co-coded Terms</h2>\n";
        	  html += "<ul><li>No relevant co-terms.</li></ul>\n";
            
           } else {
            
        	  html += "<h2>Co-coded Terms</h2>\n";
        	  html += "   <ul>\n";
        	  for (int i=0 ; i < this.vbpCotermsHtml.length ; i++) {
        	      html += "       <li>" + this.vbpCotermsHtml[i] + "</li>\n";
        	  }
        	  html += "   </ul>\n";
            
           }
        	
       	}
    	
	   return html;
	}  //  end of listCoterms(int)
	
	
	/**************************************************************************
	 * getHtmlFilename
	 * <p/>
	 * Filename is term string with the non-alpha-numeric characters
	 * replaced. 
	 * @return String - the HTML filename for this page.
	 *************************************************************************/
	public String getHtmlFilename()
	{				
		// The order of the replace calls matters: " - " must be turned into "_" before single
		// spaces are, or it would become "_-_". For the term "Positive and Negative Syndrome Scale
		// (PANSS) - All Subscales" with category_id 0, the chain yields
		// "icd-vbm/Positive_and_Negative_Syndrome_Scale_PANSS_All_Subscales".
		String mod_term = this.getDirectoryName()+"/"+this.term.replace(", All Subdomains",".All").replace(", All Subtypes", ".All").replace(" - ", "_").replace(", Unspecified", ".Unspecified").replace("/", "-").replace(" ", "_").replace(", ", ".").replace("(", "").replace(")", "").replace("'", "");
		
		// The extension is added after the replacements, so its dot is never touched by the chain.
		mod_term += ".html";
		
		return mod_term;
	}
	
	
	/**************************************************************************
	 * getImageFilename
	 * <p/>
	 * Filename is term string with the non-alpha-numeric characters
	 * replaced. 
	 * @return String - the nifti image filename for this term.
	 *************************************************************************/
	public String getImageFilename(int db)
	{				
		String mod_term = "";
		
		// Unlike the HTML and workspace names, no directory is prefixed here, so the result is a
		// bare file name.
		mod_term = this.term.replace(", All Subdomains",".All").replace(", All Subtypes", ".All").replace(", Unspecified", ".Unspecified").replace("'", "").replace("/", "-").replace(" - ", "_").replace(" ", "_").replace(", ", ".").replace("(", "").replace(")", "");

	    // For the functional database the "_task" suffix is added only when isTaskOnly is false;
	    // for example a category 1 term "Reading" gives "Reading_Z.nii.gz", while a category 3
	    // term "Mood Disorders" gives "Mood_Disorders_task_Z.nii.gz". A db outside the three ids
	    // adds no suffix.
	    if ((db == FUNC_DB)&&(isTaskOnly() == false))
	    	mod_term += "_task";
	    else if (db == VBM_DB)
	    	mod_term += "_vbm";
	    else if (db == VBP_DB)
	    	mod_term += "_vbp";
		 
	    // Every image name ends this way; for VBM the category 3 example above becomes
	    // "Mood_Disorders_vbm_Z.nii.gz".
	    mod_term += "_Z.nii.gz";
		
		return mod_term;
	}
	
	/**************************************************************************
	 * getWorkspaceFilename
	 * <p/>
	 * Filename is term string with the non-alpha-numeric characters
	 * replaced. 
	 * @return String - the workspace filename for this term.
	 *************************************************************************/
	public String getWorkspaceFilename(int db, boolean compress)
	{				
		String mod_term = "";
		
		// Same rewriting as the other filename methods, with the category directory in front.
		mod_term = this.getDirectoryName()+"/"+this.term.replace(", All Subdomains",".All").replace(", All Subtypes", ".All").replace(", Unspecified", ".Unspecified").replace("/", "-").replace(" - ", "_").replace(" ", "_").replace(", ", ".").replace("'", "").replace("(", "").replace(")", "");

	    if ((db == FUNC_DB)&&(isTaskOnly() == false))
	    	mod_term += "_task";
	    else if (db == VBM_DB)
	    	mod_term += "_vbm";
	    else if (db == VBP_DB)
	    	mod_term += "_vbp";
		 
	    mod_term += ".work";
	    // The compress flag only appends ".gz"; for example category 2, term "Action", VBP
	    // database and compress true give "behaviors/Action_vbp.work.gz".
	    if (compress)
	      mod_term += ".gz";
		
		return mod_term;
	}
	
	/**************************************************************************
	 * getFociDocFilename
	 * <p/>
	 * Filename is term string with the non-alpha-numeric characters
	 * replaced. 
	 * @return String - the foci text filename for this term and atlas.
	 *************************************************************************/
	public String getFociDocFilename(int db, int atlas)
	{				
		String mod_term = "";
		
		// Uses the foci directory instead of the plain category directory, so the two kinds of
		// output are kept under different paths.
		mod_term = getFociDirectoryName()+"/"+this.term.replace(", All Subdomains",".All").replace(", All Subtypes", ".All").replace(", Unspecified", ".Unspecified").replace("/", "-").replace(" - ", "_").replace(" ", "_").replace(", ", ".").replace("'", "").replace("(", "").replace(")", "");

	    // The atlas suffix comes before the database suffix; for example category 13, term "Rest",
	    // functional database and ATLAS_MNI give "foci/context/Rest_mni_task.txt", since
	    // isTaskOnly is false for category 13.
	    if (atlas == this.ATLAS_TAL)
	    	mod_term += "_tal";
	    else
	    	mod_term += "_mni";	
		
	    // Same suffix rule as the image and workspace names, so files for one term and database
	    // share a common stem.
	    if ((db == FUNC_DB)&&(isTaskOnly() == false))
	    	mod_term += "_task";
	    else if (db == VBM_DB)
	    	mod_term += "_vbm";
	    else if (db == VBP_DB)
	    	mod_term += "_vbp";
		 
	    mod_term += ".txt";
		
		return mod_term;
	}
	
    // Using the category_id, get the directory name.
    public String getDirectoryName()
    {
				
		//    1 Paradigm Class"
		//    2 Behavioral Domain"
		//    3 ICD-10-CM Chapters"
		//    4 External Assessment"
		//    5 Stimulus Modality"
		//    6 Stimulus Content Domain"
		//    7 Stimulus Type"
		//    8 Stimulus Laterality"
		//    9 Response Modality"
		//   10 Response Type"
		//   11 Response Laterality"
		//   12 Instruction Set"
		//   13 Context"
		if (this.category_id == 1) {
			// Maps category ids 1 to 13 to fixed folder names; any other id, including the default
			// 0, falls through to "icd-vbm".
			return "paradigms";
		} else if (this.category_id == 2) {
		    return "behaviors";	
		} else if (this.category_id == 3) {
		    return "icd";	
		} else if (this.category_id == 4) {
		    return "external_assessment";	
		} else if (this.category_id == 5) {
		    return "stimulus_modality";	
		} else if (this.category_id == 6) {
		    return "stimulus_content";	
		} else if (this.category_id == 7) {
		    return "stimulus_type";	
		} else if (this.category_id == 8) {
		    return "stimulus_laterality";	
		} else if (this.category_id == 9) {
		    return "response_modality";	
		} else if (this.category_id == 10) {
		    return "response_type";	
		} else if (this.category_id == 11) {
		    return "response_laterality";	
		} else if (this.category_id == 12) {
		    return "instruction";	
		} else if (this.category_id == 13) {
		    return "context";	
		} else
	    	return "icd-vbm";
    }
    
    // Using the category_id, get the foci directory name.
    public String getFociDirectoryName()
    {
				
		//    1 Paradigm Class"
		//    2 Behavioral Domain"
		//    3 ICD-10-CM Chapters"
		//    4 External Assessment"
		//    5 Stimulus Modality"
		//    6 Stimulus Content Domain"
		//    7 Stimulus Type"
		//    8 Stimulus Laterality"
		//    9 Response Modality"
		//   10 Response Type"
		//   11 Response Laterality"
		//   12 Instruction Set"
		//   13 Context"
		if (this.category_id == 1) {
			// Mirrors getDirectoryName with a "foci/" prefix for ids 1 to 13; the fallback for
			// other ids is "icd-vbm" without that prefix.
			return "foci/paradigms";
		} else if (this.category_id == 2) {
		    return "foci/behaviors";	
		} else if (this.category_id == 3) {
		    return "foci/icd";	
		} else if (this.category_id == 4) {
		    return "foci/external_assessment";	
		} else if (this.category_id == 5) {
		    return "foci/stimulus_modality";	
		} else if (this.category_id == 6) {
		    return "foci/stimulus_content";	
		} else if (this.category_id == 7) {
		    return "foci/stimulus_type";	
		} else if (this.category_id == 8) {
		    return "foci/stimulus_laterality";	
		} else if (this.category_id == 9) {
		    return "foci/response_modality";	
		} else if (this.category_id == 10) {
		    return "foci/response_type";	
		} else if (this.category_id == 11) {
		    return "foci/response_laterality";	
		} else if (this.category_id == 12) {
		    return "foci/instruction";	
		} else if (this.category_id == 13) {
		    return "foci/context";	
		} else
	    	return "icd-vbm";
    }

	/**
	 * Prints the HTML file name for one sample term to standard error, which shows the effect of
	 * the replace chain without any other setup.
	 */
	public static void main(String[] args)
	{
        try {
			// category_id keeps its default of 0 here, so getDirectoryName returns the fallback
			// "icd-vbm".
			TermInfo2 info = new TermInfo2();
			
			info.setTerm("Positive and Negative Syndrome Scale (PANSS) - All Subscales");
			
			// Prints "icd-vbm/Positive_and_Negative_Syndrome_Scale_PANSS_All_Subscales.html"
			// according to the trace at getHtmlFilename.
			System.err.println(info.getHtmlFilename());
        } catch (Exception e) {
			e.printStackTrace();
        }
	}
}
