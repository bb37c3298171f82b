/*
 * Holds the summary data for one taxonomy term, filled in through its setters, and turns it into
 * HTML fragments and file paths. toHtml joins getTermHtml (heading, image-viewer block and count
 * list) with listCoterms (co-term section), while getTopFiveAllCats builds a separate list from
 * the twelve top5 fields. getHtmlFilename, getImageFilename and getWorkspaceFilename all apply one
 * chain of replacements to term to get a file-name stem. The HTML and workspace paths also put the
 * folder from getDirectoryName, chosen by category_id, in front of that stem. term must be set
 * before any file-name method is called, or the replace chain throws a NullPointerException.
 */
package org.vallavik.taxonomy;

/*
 * contains summary data for a term
 *
 */
public class TermInfo {
	
	int term_id;
	/**
	 * Picks the output folder in getDirectoryName; only values 1 to 13 map to a named folder.
	 */
	int category_id;
	String category;
	String term;
	int paperCount;
	int expCount;
	int locCount;
	int subjTotal;
	/**
	 * Each top5 field is a ready-made text fragment placed into getTopFiveAllCats as given; null
	 * means that category's item is left out.
	 */
	String top5pc;
	String top5bd;
	String top5icd;
	String top5extvars;
	String top5stimmod;
    String top5stimcnt;
    String top5stimtyp;
    String top5stimlat;
    String top5respmod;
    String top5resptyp;
    String top5resplat;
    String top5instr;
	String definition;
	/**
	 * Each entry is copied as-is into its own list item by listCoterms; null or an empty array
	 * gives a placeholder item instead.
	 */
	String[] cotermsHtml;
	int min;
	int max;
	String summaryLink;
	String prevLink;
	String nextLink;
	String homeDirectory;
	
	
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
	public void setTop5pc(String top5pc) {
		this.top5pc = top5pc;
	}
	public String getTop5pc() {
		return top5pc;
	}
	public void setTop5bd(String top5bd) {
		this.top5bd = top5bd;
	}
	public String getTop5bd() {
		return top5bd;
	}
	public void setTop5icd(String top5icd) {
		this.top5icd = top5icd;
	}
	public String getTop5icd() {
		return top5icd;
	}
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	public String getDefinition() {
		return definition;
	}
	/**
	 * The result is the term page body: term heading and counts first, then the co-term section.
	 * getTopFiveAllCats output is not part of it.
	 */
	public String toHtml() {
		String html = getTermHtml();
		html = html + listCoterms();
		return html;
	}
	public String getTermHtml() {
		// String concatenation prints a null category or term as the text "null" rather than
		// failing.
		String html = "<h1>"+category+" - "+term+"</h1>\n";
		
		// This fixed 500x400 container for the viewer element is the same for every term; nothing
		// in it depends on the term's fields.
		html = html + "       <p/><!-- put a little space around the image viewer -->\n" +
	       "       <div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params\"></div></div>\n" +
	       "       <p/><!-- put a little space around the image viewer -->\n\n";
		
		html = html + "<h2>"+term+"</h2>\n";
		html = html+"<p>"+definition+"</p>\n";
		html = html + "<ul>\n";
		// The int counts default to 0 when their setters are never called, so the list always has
		// four items.
		html = html + "<li>"+subjTotal+" Subjects</li>\n";
		html = html + "<li>"+paperCount+" relevant publications</li>\n";
		html = html + "<li>"+expCount+" experimental contrasts</li>\n";
		html = html + "<li>"+locCount+" coordinates reported</li></ul>\n";
		return html;
	}

	public String getTopFiveAllCats(){
		
		String html = "";
		// The heading is written as soon as any one of the twelve fields is non-null. If all are
		// null, the method returns an empty string.
		if (top5pc != null || 
				top5bd!=null || 
				top5icd!=null ||
				top5extvars!=null ||
				top5stimmod!=null ||
			    top5stimcnt!=null ||
			    top5stimtyp!=null ||
			    top5stimlat!=null ||
			    top5respmod!=null ||
			    top5resptyp!=null ||
			    top5resplat!=null ||
			    top5instr!=null
		)
			html = html + "<h2>Co-coded Terms</h2>\n";
		
		// The items follow in a fixed category order, each written only when its field is
		// non-null.
		if (top5pc != null){
			html = html + "<ul>\n";
			html = html + "    <li>Paradigm Classes: "+top5pc+"</li>";
		}
	    if (top5bd!=null)
	    	html = html + "  <li>Behavioral Domains: "+top5bd+"</li>";
	    if (top5icd!=null)
	    	html = html + " <li>ICD Codes: "+top5icd+"</li>\n";
	    if (top5extvars!=null)
	    	html = html + " <li>External Assessments: "+top5extvars+"</li>\n";
	    if (top5stimmod!=null)
	    	html = html + " <li>Stimulus Modalities: "+top5stimmod+"</li>\n";
	    if (top5stimcnt!=null)
	    	html = html + " <li>Stimulus Contents: "+top5stimcnt+"</li>\n";
	    if (top5stimtyp!=null)
	    	html = html + " <li>Stimulus Types: "+top5stimtyp+"</li>\n";
	    if (top5stimlat!=null)
	    	html = html + " <li>Stimulus Laterality: "+top5stimlat+"</li>\n";
	    if (top5respmod!=null)
	    	html = html + " <li>Response Modalities: "+top5respmod+"</li>\n";
	    if (top5resptyp!=null)
	    	html = html + " <li>Response Types: "+top5resptyp+"</li>\n";
	    if (top5resplat!=null)
	    	html = html + " <li>Response Laterality: "+top5resplat+"</li>\n";
	    if (top5instr!=null)
	    	html = html + " <li>Instructions: "+top5instr+"</li>\n</ul>\n";
		
		return html;
	}

	public String listCoterms(){
		String html = "";
		// Both branches write the same heading, so the co-term section always appears, even when
		// there are no co-terms.
		if (cotermsHtml != null && cotermsHtml.length > 0){
			html = html + "<h2>Co-coded Terms</h2>\n";
			html = html + "   <ul>\n";
			for (int i = 0; i < cotermsHtml.length; i++)
				html = html + "       <li>"+cotermsHtml[i]+"</li>\n";
			html = html + "   </ul>\n";
		}else{
			html = html + "<h2>Co-coded Terms</h2>\n";
			html = html + "<ul><li>No relevant co-terms.</li></ul>\n";
		}
		return html;
	}
	
	public String getHtmlFilename(){
	    // The ", All ..." and ", Unspecified" phrases are rewritten before spaces become
	    // underscores, because they contain spaces. For example, category_id 2 with term "Emotion,
	    // All Subdomains" gives "behaviors/Emotion.All.html". With category_id 1 and term
	    // "Go/No-Go (Visual)", "/" becomes "-", the space becomes "_" and the parentheses are
	    // dropped, giving "paradigms/Go-No-Go_Visual.html".
	    return getDirectoryName() + "/" +
	    		term.replace(", All Subdomains", ".All")
	    			.replace(", All Subtypes", ".All")
    				.replace(", Unspecified", ".Unspecified")
    				.replace("/", "-").replace(" ", "_").replace(", ", ".").replace(" - ", "").replace("(", "").replace(")", "") + 
	    		".html";
	}
	
	public String getImageFilename(){
	    // Uses the same stem as getHtmlFilename but has no folder prefix and ends in "_Z.nii.gz".
	    // For example, "Emotion, All Subdomains" gives "Emotion.All_Z.nii.gz".
	    return term.replace(", All Subdomains", ".All")
	    		.replace(", All Subtypes", ".All")
				.replace(", Unspecified", ".Unspecified")
				.replace("/", "-").replace(" ", "_").replace(", ", ".").replace(" - ", "").replace("(", "").replace(")", "") + 
   		"_Z.nii.gz";
	}
	
	public String getWorkspaceFilename(){
	    // Uses the same stem and folder as getHtmlFilename, ending in ".work.gz" instead of
	    // ".html". The replace chains in these three methods are separate copies, so a change to
	    // one only stays in step with the others if it is made in all three.
	    return getDirectoryName() + "/" +
	    		term.replace(", All Subdomains", ".All")
	    			.replace(", All Subtypes", ".All")
    				.replace(", Unspecified", ".Unspecified")
    				.replace("/", "-").replace(" ", "_").replace(", ", ".").replace(" - ", "").replace("(", "").replace(")", "") + 
	    		".work.gz";
	}

	public String getDirectoryName(){
		// Any category_id outside 1 to 13, including the default 0, returns an empty string. The
		// caller's path then starts with "/", for example "/Emotion.All.html".
		if (category_id == 1)
			return "paradigms";
		else if (category_id == 2)
			return "behaviors";
		else if (category_id == 3)
			return "icd";
		else if (category_id == 4)
			return "external_assessment";
		else if (category_id == 5)
			return "stimulus_modality";
		else if (category_id == 6)
			return "stimulus_content";
		else if (category_id == 7)
			return "stimulus_type";
		else if (category_id == 8)
			return "stimulus_laterality";
		else if (category_id == 9)
			return "response_modality";
		else if (category_id == 10)
			return "response_type";
		else if (category_id == 11)
			return "response_laterality";
		else if (category_id == 12)
			return "instruction";
		else if (category_id == 13)
			return "context";
		else		
			return "";              
	}

	public void setPaperCount(int paperCount) {
		this.paperCount = paperCount;
	}

	public int getPaperCount() {
		return paperCount;
	}

	public void setExpCount(int expCount) {
		this.expCount = expCount;
	}

	public int getExpCount() {
		return expCount;
	}

	public void setLocCount(int locCount) {
		this.locCount = locCount;
	}

	public int getLocCount() {
		return locCount;
	}

	public void setSubjTotal(int subjTotal) {
		this.subjTotal = subjTotal;
	}

	public int getSubjTotal() {
		return subjTotal;
	}

	public void setTop5extvars(String top5extvars) {
		this.top5extvars = top5extvars;
	}

	public String getTop5extvars() {
		return top5extvars;
	}

	
	public void setTop5stimmod(String top5stimmod) {
		this.top5stimmod = top5stimmod;
	}
	public String getTop5stimmod() {
		return top5stimmod;
	}
	public void setTop5stimcnt(String top5stimcnt) {
		this.top5stimcnt = top5stimcnt;
	}
	public String getTop5stimcnt() {
		return top5stimcnt;
	}
	public void setTop5stimtyp(String top5stimtyp) {
		this.top5stimtyp = top5stimtyp;
	}
	public String getTop5stimtyp() {
		return top5stimtyp;
	}
	public void setTop5stimlat(String top5stimlat) {
		this.top5stimlat = top5stimlat;
	}
	public String getTop5stimlat() {
		return top5stimlat;
	}
	public void setTop5respmod(String top5respmod) {
		this.top5respmod = top5respmod;
	}
	public String getTop5respmod() {
		return top5respmod;
	}
	public void setTop5resptyp(String top5resptyp) {
		this.top5resptyp = top5resptyp;
	}
	public String getTop5resptyp() {
		return top5resptyp;
	}
	public void setTop5resplat(String top5resplat) {
		this.top5resplat = top5resplat;
	}
	public String getTop5resplat() {
		return top5resplat;
	}
	public void setTop5instr(String top5instr) {
		this.top5instr = top5instr;
	}
	public String getTop5instr() {
		return top5instr;
	}
	public void setCotermsHtml(String[] cotermsHtml) {
		this.cotermsHtml = cotermsHtml;
	}
	public String[] getCotermsHtml() {
		return cotermsHtml;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public int getMin() {
		return min;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getMax() {
		return max;
	}
	
}
