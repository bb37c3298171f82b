/*
 * Holds the vocabularies used to build paper searches: public String arrays of term values (a few
 * preset here, most filled in from outside), int count arrays that run alongside some of them, and
 * integer codes for search types and search operators. The constructor fills the years list.
 * addItemToArray merges one new term into a list chosen by name, and setPaperType decides which
 * list the "imaging" name reaches. The static toString walks a fixed selection of the lists to
 * build a readable summary. A version number and a local-changes flag are plain state kept for
 * callers.
 */
package org.vallavik.paperio;

import java.util.Calendar;
import java.util.TreeSet;

import org.vallavik.paper2.Paper;

public class SearchList {
    /**
     * Default version; getVersion returns it and the summary header prints it.
     */
    int version = 166;
    /**
     * Compared with Paper.PAPER_TYPE_ANAT and Paper.PAPER_TYPE_REST in addItemToArray to route
     * "imaging" items; only setPaperType changes it.
     */
    protected int paperType;
    /**
     * Changed only through setLocalChanges; addItemToArray leaves it as it is.
     */
    boolean localChanges = false;
    
	/**
	 * Search type codes. The stimulus, response, pharmacology and age-classification subtypes use
	 * 108–116, outside the operator range 100–107, so no type code equals an operator code.
	 */
	public static final int SEARCH_TYPE_AUTHOR = 10;	
	public static final int SEARCH_TYPE_BMAPID = 11;  
	public static final int SEARCH_TYPE_DATE = 12;
	public static final int SEARCH_TYPE_LAB = 13;
	public static final int SEARCH_TYPE_JOURNAL = 14;
	public static final int SEARCH_TYPE_KEYWORD = 15;
	public static final int SEARCH_TYPE_MEDLINE = 16; 

	public static final int SEARCH_TYPE_DIAGNOSIS = 20;
	public static final int SEARCH_TYPE_ICD = 21;
	public static final int SEARCH_TYPE_HAND = 22;
	public static final int SEARCH_TYPE_LANGUAGE = 23;
	public static final int SEARCH_TYPE_GENDER = 24;
	public static final int SEARCH_TYPE_TREATMENT = 25;
	public static final int SEARCH_TYPE_SUBJ_AGE = 26;
	public static final int SEARCH_TYPE_SUBJ_SIZE = 27;
	public static final int SEARCH_TYPE_SUBJ_ASSESSMENT = 28;
	public static final int SEARCH_TYPE_AGE_CLASSIFICATION = 116;
	
	public static final int SEARCH_TYPE_STIMULUS = 30;
	public static final int SEARCH_TYPE_STIMULUS_MOD = 109;
	public static final int SEARCH_TYPE_STIMULUS_TYP = 110;
	public static final int SEARCH_TYPE_STIMULUS_CNT = 111;
	public static final int SEARCH_TYPE_STIMULUS_LAT = 112;
	
	public static final int SEARCH_TYPE_RESPONSE = 31;
	public static final int SEARCH_TYPE_RESPONSE_MOD = 113;
	public static final int SEARCH_TYPE_RESPONSE_TYP = 114;
	public static final int SEARCH_TYPE_RESPONSE_LAT = 115;
	public static final int SEARCH_TYPE_INSTRUCTION = 32;
	public static final int SEARCH_TYPE_VARIABLE = 33;
	public static final int SEARCH_TYPE_SOFTWARE = 40;
	public static final int SEARCH_TYPE_FIELD = 41;
	public static final int SEARCH_TYPE_TEMPLATE = 42;
	public static final int SEARCH_TYPE_CONTEXT = 50;
	public static final int SEARCH_TYPE_PHARMACOLOGY = 108;
	public static final int SEARCH_TYPE_CONTRAST = 51;
	public static final int SEARCH_TYPE_IMAGE_MOD = 52;
	public static final int SEARCH_TYPE_BEHAVIOR = 53;
	public static final int SEARCH_TYPE_PARADIGM = 54;
	public static final int SEARCH_TYPE_ACTIVATION = 55;
	public static final int SEARCH_TYPE_CONTROL = 56;	
	public static final int SEARCH_TYPE_EXP_ASSESSMENT = 57;
	public static final int SEARCH_TYPE_CHANGE = 58;
	public static final int SEARCH_TYPE_ROI_ANALYSIS = 59;
	public static final int SEARCH_TYPE_LABEL = 60;
	public static final int SEARCH_TYPE_ROI = 61;
	public static final int SEARCH_TYPE_IMAGE = 62;
	public static final int SEARCH_TYPE_TEXTSEARCH = 63;
	
	/**
	 * Operator codes that go with the type codes above.
	 */
	public static final int SEARCH_OP_EQUAL = 100;
	public static final int SEARCH_OP_NOT = 101;
	public static final int SEARCH_OP_EQUAL_NOT = 102;
	public static final int SEARCH_OP_DATE = 103;
	public static final int SEARCH_OP_MORE_LESS = 104;
	public static final int SEARCH_OP_MORE = 105;
	public static final int SEARCH_OP_LESS = 106;
	public static final int SEARCH_OP_INSIDE = 107;
	
	public String[] year_range;
	public String[] authors;
	public String[] ageRange;
	public String[] numberOfSubjectsRange;
	public String[] diseaseCode;
	public String[] renvarel;
	public String[] ageClassification;	
	
	public String[] journals;
	
	public String[] keywords;
	public String[] laboratory;
	
	public String[] stimulusModality;
	public String[] stimulusType;
	public String[] stimulusLaterality;
	public String[] stimulusContent;
	
	public String[] responseModality;
	public String[] responseType;
	public String[] responseLaterality;
	public String[] instruction;
	public String[] externalVariable;
	
	public String[] diagnosis;
	public String[] handedness;
	public String[] nativeLanguage;
	public String[] context;
	public String[] pharmacology;

	public String[] publicationType = 
	{	"Book Chapter",
		"Original Research Article, Peer Reviewed",
		"Original Research, Unpublished",
		"Published Abstract",
		"Review Article, Peer Reviewed" };
	
	public String[] paradigmClass;
	public String[] experimentDesign;
	public String[] behavioralDomain;
	
	public String[] aModality;
	public String[] fModality;

	public String[] country;
	public String[] measurementVariable;
	
	/**
	 * Fixed month abbreviations; the summary always lists all 12.
	 */
	public String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	public String[] years;
	/**
	 * First entry of years; the constructor counts up from here.
	 */
	private int yearStart = 1980;

	public String[] city;
	public String[] gender; 

	public String[] fModalitiesFMRI =
	{ "BOLD",
		"Diffusion fMRI",
		"fMRI-Other",
		"Mixed fMRI",
		"Perfusion fMRI" };
	
	public String[] functionalModalitiesPET =
	{ "CO-15",
		"FDG",
		"O-15 Water",
		"PET-Other" };
	
	public String[] functionalModalitiesSPEC =
	{ "HMPAO", 
		"I-123",
		"SPEC-Other",
		"Tec-99m" };
	
	public String[] functionalModalitiesEEG =
	{ "EEG-Other", 
		"public intracranial",
		"Scalp" };
	
	public String[] templateBrain; 
	public String[] origin;
    public String[] referenceSpace; 
	
	public String[] extrinsicVariables;
	public String[] snSoftware;
	public String[] snAffineType;
	public String[] snNonAffineType;
	public String[] siteType;
	public String[] statisticalAnalysisPackage;
	public String[] experienceDependentChange;
	public String[] anatomicalModalities;

	public String[] multiConditionContrast = 
	{ "Eigenvector-Based Analyses",
		"Task-Dependent Connectivity",
		"Task-Independent Connectivity" };

	public String[] univariateAnalysis =
	{ "Two Conditions Comparison - General Linear Model",
		"Two Conditions Comparison - Change Distribution Analysis, students t test",
		"Parametric Design - Covariance/correlation",
		"Factorial Design - ANOVA, General Linear Model" };

	/**
	 * Counts for behavioralDomain, matched by index. When it is non-empty the summary reads
	 * count[i] for each printed behavior, so it needs at least as many entries as are printed (up
	 * to 40).
	 */
	public int behaviorCount[]; 
	public int paradigmCount[]; 

	public int authorCount[]; 
	public int journalCount[]; 
	public int keywordCount[]; 
	public int institutionCount[]; 
	public int cityCount[]; 
	public int countryCount[];
	public int diseaseCodeCount[];
	public int diagnosisCount[];
	public int handednessCount[];
	public int nativeLanguageCount[];
	public int genderCount[];
	public int stimulusModalityCount[];
	public int stimulusTypeCount[];
	public int stimulusContentCount[];
	public int stimulusLateralityCount[];
	public int responseModalityCount[];
	public int responseTypeCount[];
	public int responseLateralityCount[];
	public int instructionCount[];
	public int externalVariableCount[];
	public int contextCount[];
	public int pharmacologyCount[];
	public int imagingCount[];
	public int templateCount[];
	public int originCount[];
	
	public String treatment[];
	public String subjectExternalAssessments[];
	/**
	 * Preset list. addItemToArray("fieldStrength", …) re-sorts it by string order; adding "7.0 T"
	 * gives … "4.0 T", "7.0 T", "Other", because letters sort after digits.
	 */
	public String mriFieldStrength[] = {"1.0 T", "1.5 T", "2.0 T", "3.0 T", "4.0 T", "Other"};
	
	public String vbmSoftware[];
	public String observedChanges[];
	public String multipleComparisions[];
	public String experimentExternalAssessments[];

	public String[] software;
	public String[] transform;
	
	/**
	 * Builds years so it always runs through next year without manual updates.
	 */
	public SearchList()
	{
		// Years: calculate automatically up through next year
		Calendar cal = Calendar.getInstance();
		// For a current year Y, yearStop is Y+1 and nYears is Y+1−1980+1, so both ends are
		// included.
		int yearStop = cal.get(Calendar.YEAR) + 1;
		int nYears = ((yearStop-yearStart)+1);
		years = new String[ nYears];
		// i and y advance together, so years[i] is always yearStart+i and both bounds are reached
		// on the same step.
		for(int i=0, y = yearStart; i< nYears && y <= yearStop;
			 ++i, ++y)
			years[i] = y+"";
	}

	/**
	 * Creates a human-readable representation of the argument list
	 * 
	 * @param list
	 * @return
	 */
	public static String toString(SearchList list) 
	{
		// Only the lists named below are printed; others such as software, transform and
		// stimulusContent do not appear. A null list argument fails at the first getVersion call.
		String s;
		s = "SearchList Version #" + list.getVersion() + "\n\n";
		
		s += toString(list.authors, "Authors");
		s += toString(list.journals,"Journal");
		s += toString(list.keywords,"Keyword");
		s += toString(list.laboratory,"Institution");
		s += toString(list.city,"City");
		s += toString(list.country,"Country");
		s += toString(list.year_range, "Year Range");
		s += toString(list.months, "Months");

		s += toString(list.ageRange,"Age Range");
		s += toString(list.numberOfSubjectsRange,"# Subjects Range");
		s += toString(list.diseaseCode,"ICD Disease Code");
		s += toString(list.diagnosis,"Diagnosis");
		s += toString(list.handedness,"Handedness");
		s += toString(list.nativeLanguage,"Native Language");
		s += toString(list.gender,"Gender");
		
		s += toString(list.stimulusModality,"Stimulus Modality");
		s += toString(list.stimulusType,"Stimulus Type");

		s += toString(list.responseModality,"Response Modality");
		s += toString(list.responseType,"Response Type");
		s += toString(list.instruction,"Instruction");
		s += toString(list.externalVariable, "External Variable");

		s += toString(list.context,"Context");
		
		s += toString(list.paradigmClass,"Paradigms");
		// Null when there are no behavior counts, so behaviors are then printed without counts.
		int[] counts=getBehaviorCounts(list);
		s += toString(list.behavioralDomain, counts, "Behaviors");

		s += toString(list.fModality,"Imaging Modality");
		
        s += toString(list.templateBrain,"Template Brain");
        s += toString(list.origin,"Origin");
		s += toString(list.renvarel,"Renvarel Labels (drop these?)");
		return s;
	}
	/**
	 * Ignores its argument and returns this instance's authorCount.
	 */
	public int[] getAuthorCounts(SearchList list) {
		
		return authorCount;
		}
	
	/**
	 * Returns null for both a null and a zero-length behaviorCount, so the summary treats "no
	 * counts" the same way in both cases.
	 */
	public static int[] getBehaviorCounts(SearchList list)
	{
		int[] counts=null;
		if ( list.behaviorCount!=null &&  list.behaviorCount.length>0)
			counts=list.behaviorCount;
		
		return counts;
	}
	public void setVersion(int v)
	{
		version = v;
	}

	public int getVersion()
	{
		return version;
	}
	
	public int getPaperType() {
		return paperType;
	}
	
	/**
	 * Prints the same text as the static summary, through the instance toString.
	 */
	public void print()
	{
		System.out.println(toString());
	}
	
	/**
	 * Creates a human-readable representation of the argument array
	 * @param array
	 * @param name
	 * @return
	 */
	private static String toString( String[] array, String name)
	{
		
		// Passes no counts, so entries are printed without parenthesized numbers.
		return toString(array,null,name);
	}

	/**
	 * Adds an item to the named term array, keeping it sorted and free of duplicates
	 * @param arrayName
	 * @param item
	 */
	public void addItemToArray(String arrayName, String item) {
		
		// Each branch copies the current list into this TreeSet, adds the item and writes a new
		// array back. The result is sorted in case-sensitive natural String order with duplicates
		// dropped, and any earlier order is lost. For example, keywords {"memory","attention"}
		// plus "memory" becomes {"attention","memory"}. The target list must already be non-null,
		// because .length is read on it first. A null item makes TreeSet throw. An unmatched
		// arrayName leaves every list unchanged.
		TreeSet<String> ts= new TreeSet<String>();
		if(arrayName.equals("authors")) {
			for(int i=0; i < authors.length; i++)
				ts.add(authors[i]);
			ts.add(item);
			authors=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("keywords")) {
			for(int i=0; i < keywords.length; i++)
				ts.add(keywords[i]);
			ts.add(item);
			keywords=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("journals")) {
			for(int i=0; i < journals.length; i++)
				ts.add(journals[i]);
			ts.add(item);
			journals=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("institution")) {
			// The key "institution" updates the laboratory list, which the summary prints as
			// "Institution".
			for(int i=0; i < laboratory.length; i++)
				ts.add(laboratory[i]);
			ts.add(item);
			laboratory=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("city")) {
			for(int i=0; i < city.length; i++)
				ts.add(city[i]);
			ts.add(item);
			city=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("country")) {
			for(int i=0; i < country.length; i++)
				ts.add(country[i]);
			ts.add(item);
			country=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("stimulusType")) {
			for(int i=0; i < stimulusType.length; i++)
				ts.add(stimulusType[i]);
			ts.add(item);
			stimulusType=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("stimulusContent")) {
		for(int i=0; i < stimulusContent.length; i++)
			ts.add(stimulusContent[i]);
			ts.add(item);
			stimulusContent=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("responseType")) {
			for(int i=0; i < responseType.length; i++)
				ts.add(responseType[i]);
			ts.add(item);
			responseType=ts.toArray(new String[ts.size()]);
		}
		
		else if(arrayName.equals("referenceSpace")) {
			for(int i=0; i < referenceSpace.length; i++)
				ts.add(referenceSpace[i]);
			ts.add(item);
			referenceSpace=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("software")) {
			for(int i=0; i < software.length; i++)
				ts.add(software[i]);
			ts.add(item);
			software=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("templateBrain")) {
			for(int i=0; i < templateBrain.length; i++)
				ts.add(templateBrain[i]);
			ts.add(item);
			templateBrain=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("transform")) {
			for(int i=0; i < transform.length; i++)
				ts.add(transform[i]);
			ts.add(item);
			transform=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("imaging")){
			// anatomical modes
			if(paperType==Paper.PAPER_TYPE_ANAT || paperType==Paper.PAPER_TYPE_REST){
				// With paperType equal to Paper.PAPER_TYPE_ANAT or PAPER_TYPE_REST, imaging terms
				// join anatomicalModalities, so setPaperType must be called before adding imaging
				// terms.
				for(int i=0; i < anatomicalModalities.length; i++)
					ts.add(anatomicalModalities[i]);
				ts.add(item);
				anatomicalModalities=ts.toArray(new String[ts.size()]);
			}
			// functional modes
			else {
				// Any other paper type sends the term to fModality.
				for(int i=0; i < fModality.length; i++)
					ts.add(fModality[i]);
				ts.add(item);
				fModality=ts.toArray(new String[ts.size()]);
			}
		}	
		else if(arrayName.equals("fieldStrength")) {
			// The key "fieldStrength" updates the preset mriFieldStrength list, which is then
			// sorted like the others.
			for(int i=0; i < mriFieldStrength.length; i++)
				ts.add(mriFieldStrength[i]);
			ts.add(item);
			mriFieldStrength=ts.toArray(new String[ts.size()]);
		}
		
		else if(arrayName.equals("instruction")) {
			for(int i=0; i < instruction.length; i++)
				ts.add(instruction[i]);
			ts.add(item);
			instruction=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("nativeLanguage")) {
			for(int i=0; i < nativeLanguage.length; i++)
				ts.add(nativeLanguage[i]);
			ts.add(item);
			nativeLanguage=ts.toArray(new String[ts.size()]);
		}
		else if(arrayName.equals("diagnosis")) {
			for(int i=0; i < diagnosis.length; i++)
				ts.add(diagnosis[i]);
			ts.add(item);
			diagnosis=ts.toArray(new String[ts.size()]);
		}
	}
	
	/**
	 * Creates a human-readable representation of a category / array,
	 * listing at most 40 entries, each followed by its count if counts are given
	 * @param array
	 * @param count
	 * @param name
	 * @return
	 */
	private static String toString(String[] array, int[] count, String name){
		// Null and zero-length arrays give distinct one-line markers. Otherwise the header shows
		// the full length and at most 40 entries follow. With 45 entries the header reads "(45)",
		// items 0–39 are listed comma-separated, then a newline and "..." end the list.
		String s, end = "\n\n";
		
		if( array == null)
			return name + " null" + end;
		
		if( array.length==0)
			return name + " empty" + end;

		s = name + " (" + array.length + ")\n";
		
		int i,max = 40;
		for( i=0; i<array.length; i++)
		{
			// The check comes before the append, so exactly 40 entries are printed and the 41st
			// only triggers the ellipsis.
			if(i==max)
			{
				s += "\n...";
				break;
			}
				
			if(i!=0)
				s += ", ";
			s += array[i];
			
			// Counts are matched to entries by index; a shorter count array throws once the index
			// passes its end.
			if(count!=null)
				s += " (" + count[i] +")" ;
			
		}
		
		return s+end;
	}
	@Override
	public String toString()
	{
		// Delegates to the static summary so both forms give the same text.
		return SearchList.toString(this);
	}
	
	public void setLocalChanges(boolean b)
	{
		this.localChanges = b;
	}
	
	public boolean hasLocalChanges()
	{
		return localChanges;
	}

	/**
	 * Set the paper type, so that we know which terms to expect.
	 * @param pt
	 */
	public void setPaperType (int pt) {
		// Affects only later addItemToArray("imaging", …) calls; lists already filled are not
		// moved.
		paperType = pt;
	}
	
}
