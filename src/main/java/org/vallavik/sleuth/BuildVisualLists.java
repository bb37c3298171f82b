/*
 * Turns one SearchList into the menus and value lists a search screen offers, and maps menu labels
 * back to numeric search codes and query strings. The constructor decides whether the caller
 * counts as a local user and then fills the fields once through initArrays. A null list leaves all
 * fields null, which isEmpty reports. Some getters return arrays derived in initArrays or shared
 * with the list by reference, others read the SearchList directly, and the Scribe setters
 * overwrite only the fields. The static helpers getSearchType, getSearchNameForDB and
 * getSearchValue work on label strings alone and need no instance.
 */
package org.vallavik.sleuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

import org.vallavik.paper2.Paper;
import org.vallavik.paperio.SearchList;
import org.vallavik.util.VallaVikPrefs;
import org.vallavik.util.Sort;

public class BuildVisualLists 
{
	/**
	 * Decides whether searchType gains the extra "Inhouse" tab; the constructor sets it before
	 * initArrays reads it.
	 */
	private boolean localUser = true;
	
	/**
	 * The SearchList passed at construction. When it is null, getters that dereference it throw a
	 * NullPointerException, so callers check isEmpty first.
	 */
	private SearchList listData = null;
	
	/**
	 * Top-level tab names. Stays null when the list's paper type is not anatomical, resting or
	 * functional.
	 */
	private String[] searchType;
	
	private String[] citation;
	private String[] subject;
	private String[] condition;
	private String[] analysis;
	private String[] experiment;
	private String[] region;
	private String[] regionNoImage;
	private String[] contrast;
	
	private String[] years;
	private String[] age;
	private String[] nSubjects;
	
	private String[] stimModality;
	private String[] stimType;
	private String[] respModality;
	private String[] respType;
	private String[] pharm;
	
	private String[] talType;
	/**
	 * One row per talType entry, each holding the distinct label parts found at that level of the
	 * Renvarel labels.
	 */
	private String[][] talItems;
	private String[] behaviorType;
	/**
	 * One row per behaviorType entry. Each row starts with allSubtypes and noSubtypes, followed by
	 * the subtypes found for that type, in data order.
	 */
	private String[][] behaviorItems;
	
	private String[] journal;
	private String[] institution;
	private String[] city;
	private String[] country;
	private String[] keywords;
	private String[] authors;
	
	private String[] nativeLang;
	private String[] handedness;
	private String[] gender;
	private String[] diagnosis;
	private String[] treatmentStatus;
	private String[] externalAssessments;

	private String[] software;
	private String[] brainTemplate;
	private String[] transform;
	private String[] referenceSpace;
	private String[] imagingModality;
	private String[] mriFieldStrength;
	private String[] comparisons;

	private String[] context;
	private String[] pharmacology;

	/**
	 * The two subtype markers and the separator are used both when building behaviorItems and when
	 * getSearchValue turns a picked item back into a dotted query.
	 */
	public static String allSubtypes = "All Subtypes";
	public static String noSubtypes = "No Subtypes";
	public static String subtypeSep = " - ";
	
	/**
	 * Fixed category names that do not depend on the list data.
	 */
	public static String[] pharmCategoriesOnly = {
		"Adenosine Antagonist",
		"Adrenergic",
		"Antidepressant",
		"Antimetabolites",
		"Antipsychotics",
		"Cholinergic",
		"Cycloxygenase Inhibitor",
		"Dopaminergic",
		"Drug of Abuse",
		"GABAnergic",
		"Hormonal",
		"Immunosupressant",
		"Local and Gaseous Anesthetics",
		"Neuroleptics/Antiepileptics",
		"NMDA Antagonist",
		"Opiates",
		"Phosphodiesterase Inhibitor",
		"Substance P Inhibitors",
		"Vitamins"};

	/**
	 * If inhouse is true, the user is taken as local outright; otherwise the stored preference
	 * decides. All lists are then built from list, which may be null.
	 */
	public BuildVisualLists(SearchList list,boolean inhouse)
	{
		if(inhouse)
			localUser = inhouse;
		else
			localUser = VallaVikPrefs.isLocalUser();
		initArrays(list);
	}

	/**
	 * Each Scribe setter replaces the array held in its field. Getters that read that field, such
	 * as getCity, getPharmacology or getTransform, see the new array. Getters that read the
	 * SearchList directly, such as getJournals or getAuthors, do not.
	 */
	public void setJournalScribe(String[] j)
	{
		this.journal = j;
	}
	public void setInstitutionScribe(String[] i)
	{
		this.institution = i;
	}
	public void setCityScribe(String[] c)
	{
		this.city = c;
	}
	public void setCountryScribe(String[] c)
	{
		this.country = c;
	}
	public void setKeywordsScribe(String[] k)
	{
		this.keywords = k;
	}
	public void setAuthorsScribe(String[] a)
	{
		this.authors = a;
	}
	public void setNativeLangScribe(String[] l)
	{
		this.nativeLang = l;
	}
	public void setHandednessScribe(String[] h)
	{
		this.handedness = h;
	}
	public void setGenderScribe(String[] g)
	{
		this.gender = g;
	}
	public void setDiagnosisScribe(String[] d)
	{
		this.diagnosis = d;
	}
	public void setTreatmentStatusScribe(String[] t)
	{
		this.treatmentStatus = t;
	}
	public void setExternalAssessmentsScribe(String[] e)
	{
		this.externalAssessments = e;
	}
	public void setSoftwareScribe(String[] s)
	{
		this.software = s;
	}
	public void setBrainTemplateScribe(String[] b)
	{
		this.brainTemplate = b;
	}
	public void setTransformScribe(String[] t)
	{
		this.transform = t;
	}
	public void setReferenceSpaceScribe(String[] r)
	{
		this.referenceSpace = r;
	}
	public void setImaginModalityScribe(String[] i)
	{
		this.imagingModality = i;
	}
	public void setMriFieldStrengthScribe(String[] m)
	{
		this.mriFieldStrength = m;
	}
	public void setContextScribe(String[] c)
	{
		this.context = c;
	}
	public void setPharmacologyScribe(String[] p)
	{
		this.pharmacology = p;
	}
	
	/**
	 * The Scribe getters return the field arrays themselves, as filled by initArrays or replaced
	 * by a setter.
	 */
	public String[] getJournalScribe()
	{
		return this.journal;
	}
	public String[] getInstitutionScribe()
	{
		return this.institution;
	}
	public String[] getCityScribe()
	{
		return this.city;
	}
	public String[] getCountryScribe()
	{
		return this.country;
	}
	public String[] getKeywordsScribe()
	{
		return this.keywords;
	}
	public String[] getAuthorsScribe()
	{
		return this.authors;
	}
	public String[] getNativeLangScribe()
	{
		return this.nativeLang;
	}
	public String[] getHandednessScribe()
	{
		return this.handedness;
	}
	public String[] getGenderScribe()
	{
		return this.gender;
	}
	public String[] getDiagnosisScribe()
	{
		return this.diagnosis;
	}
	public String[] getTreatmentStatusScribe()
	{
		return this.treatmentStatus;
	}
	public String[] getExternalAssessmentsScribe()
	{
		return this.externalAssessments;
	}
	public String[] getSoftwareScribe()
	{
		return this.software;
	}
	public String[] getBrainTemplateScribe()
	{
		return this.brainTemplate;
	}
	public String[] getTransformScribe()
	{
		return this.transform;
	}
	public String[] getReferenceSpaceScribe()
	{
		return this.referenceSpace;
	}
	public String[] getImaginModalityScribe()
	{
		return this.imagingModality;
	}
	public String[] getMriFieldStrengthScribe()
	{
		return this.mriFieldStrength;
	}
	public String[] getContextScribe()
	{
		return this.context;
	}
	public String[] getPharmacologyScribe()
	{
		return this.pharmacology;
	}
	
	private void initArrays(SearchList list)
	{
		// With a null list, listData and every array stay null, so isEmpty returns true and
		// getVersion returns 0.
		if(list == null)
			return;

		listData = list;

		// ANAT and REST get the same tabs, and FUNC shows "Conditions" in place of "Analysis".
		// Only a local user gets the trailing "Inhouse" tab.
		if(list.getPaperType() == Paper.PAPER_TYPE_ANAT && localUser)
			searchType = new String[] {"Citation","Subjects","Analysis","Experiments","Locations", "Inhouse"};
		else if(list.getPaperType() == Paper.PAPER_TYPE_ANAT && !localUser)
			searchType = new String [] {"Citation","Subjects","Analysis","Experiments","Locations"};
		else if(list.getPaperType() == Paper.PAPER_TYPE_REST && localUser)
			searchType = new String[] {"Citation","Subjects","Analysis","Experiments","Locations", "Inhouse"};
		else if(list.getPaperType() == Paper.PAPER_TYPE_REST && !localUser)
			searchType = new String [] {"Citation","Subjects","Analysis","Experiments","Locations"};
		else if(list.getPaperType() == Paper.PAPER_TYPE_FUNC && localUser)
			searchType = new String[] {"Citation","Subjects","Conditions","Experiments","Locations", "Inhouse"};
		else if(list.getPaperType() == Paper.PAPER_TYPE_FUNC && !localUser)
			searchType = new String [] {"Citation","Subjects","Conditions","Experiments","Locations"};

		citation = new String[] 
		{
				"Author",
				"Journal",
				"Keyword",
				"Institution",
				"Medline",
				"VallaVik ID",
				"Date Published"
		};
		// The citation labels are reordered in place by Sort.bubble before being handed out.
		Sort.bubble(citation);
		
		// Anatomical and resting papers list treatment status and external assessments; functional
		// papers list an external variable instead.
		if(list.getPaperType() == Paper.PAPER_TYPE_ANAT || list.getPaperType() == Paper.PAPER_TYPE_REST)
		{
			subject = new String[] 
			{
					"Diagnosis",
					"ICD Code",
					"Handedness",
					"Native Language",
					"Gender",
					"Treatment Status",
					"Size",
					"Age",
					"Age Classification",
					"External Assessments"
			};		
		}
		else
		{
			subject = new String[] 
			{
					"Diagnosis",
					"ICD Code",
					"Handedness",
					"Native Language",
					"Gender",
					"Size",
					"Age",
					"Age Classification",
					"External Variable"
			};		
		}
		
		condition = new String[] 
		{
				"Stimulus Modality",
				"Stimulus Type",
				"Stimulus Content",
				"Stimulus Laterality",
				"Overt Response Modality",
				"Overt Response Type",
				"Overt Response Laterality",
				"Instruction"
		};
		
		analysis = new String[] 
		{
				"Software",
				"MRI Field Strength",
				"Brain Template",
		};
		
		if(list.getPaperType() == Paper.PAPER_TYPE_ANAT || list.getPaperType() == Paper.PAPER_TYPE_REST)
		{
			// getSearchType relies on the trailing space in "External Assessments " to tell this
			// experiment option (57) from the subject option without the space (28), so the space
			// must not be trimmed.
			experiment = new String[] 
			{
					"Context", 
					"Pharmacology",
					"Contrast",
					"Imaging Modality",
					"External Assessments ",
					"Observed Changes",
			};
		}
		else
		{
			experiment = new String[] 
			{
					"Context",
					"Pharmacology",
					"Paradigm Class",
					"Contrast", 
					"Activation",
					"Control",
					"Behavioral Domain",
					"Imaging Modality"
			};
		}
		
		if(list.getPaperType() == Paper.PAPER_TYPE_ANAT || list.getPaperType() == Paper.PAPER_TYPE_REST)
		{
			contrast = new String[] {
				"Gray Matter",
				"White Matter",
				"CSI",
				"Unknown"
			};
		}
		else
		{
			contrast = new String[] 
			{ 
					"Stimulus Type", 
					"Stimulus Modality",
					"Response Type", 
					"Response Modality",
					"Instruction",
					"External Variable",
					"Subject Group",
					"Session",
					"Experience-Dependent Change"
			};
		}
		
		region = new String[] 
		{
				"TD Label",
				"Rectangular ROI",
				"Renvarel Image",
				"MNI Image",
		};
		// Same as region minus the two image-based choices; getRegionOptionsWithImage(false)
		// returns it.
		regionNoImage = new String[] {"TD Label","Rectangular ROI"};
		
		// Each entry names the matching row of talItems, so this order must follow the row order
		// built below.
		talType = new String[] 
		{
				"Hemisphere",
				"Lobe",
				"Gyrus",
				"Cell Type"
		};
		
		// Age bounds default to 0..100 when the list gives none.
		int start,stop;
		start = 0;
		stop = 100;
		try
		{
			// If either string fails to parse, the exception is logged and what was already
			// assigned stays. A valid lower bound with an invalid upper bound therefore gives the
			// parsed start and a stop of 100.
			start = Integer.parseInt(listData.ageRange[0]);
			stop = Integer.parseInt(listData.ageRange[1]);
		}
		catch(Exception e){System.out.println("BuildVisualLists age range="+Arrays.toString(listData.ageRange));}
		
		boolean debug = false;
		if(debug)
			System.out.println("Age: "+start+" "+stop);
		
		// Negative bounds fall back to the defaults.
		if(start < 0)
			start = 0;
		if(stop < 0)
			stop = 100;
		
		// One entry per whole year, inclusive at both ends. For example, an age range of "18" to
		// "65" gives 48 strings, "18" through "65".
		age = new String[stop-start+1];
		
		for(int i = start;i<stop+1;i++)
		{
			age[i-start] = ""+i;
		}
		
		// Subject counts default to 1..101, which gives 101 entries.
		start = 1;
		stop = 101;
		try
		{
			start = Integer.parseInt(listData.numberOfSubjectsRange[0]);
			stop = Integer.parseInt(listData.numberOfSubjectsRange[1]);
		}
		catch(Exception e){System.out.println("BuildVisualLists subject range="+Arrays.toString(listData.numberOfSubjectsRange));}
	
		if(debug)
			System.out.println("Subjects: "+start+" "+stop);
		nSubjects = new String[stop-start+1];
		for(int i = start;i<stop+1;i++)
		{
			nSubjects[i-start] = ""+i;
		}
		// Only the exact span 1..101, whether defaulted or parsed, relabels the last entry (index
		// 100, value "101") as "100+".
		if(start == 1 && stop == 101)
			nSubjects[100] = "100+";
		
		// Year bounds default to 1985..2010 and are expanded inclusively, like the ages.
		start = 1985;
		stop = 2010;
		try
		{
			start = Integer.parseInt(listData.year_range[0]);
			stop = Integer.parseInt(listData.year_range[1]);
		}
		catch(Exception e){System.out.println("BuildVisualLists year range="+Arrays.toString(listData.year_range));}
		
		if(debug)
			System.out.println("Years: "+start+" "+stop);
		years = new String[stop-start+1];
		
		for(int i = start;i<stop+1;i++)
		{
			years[i-start] = ""+i;
		}
		
		// one list of distinct label parts per level of the dotted Renvarel label
		ArrayList<ArrayList<String>> arrays = new ArrayList<ArrayList<String>>();
		for(int i = 0;i<5;i++)
			arrays.add(new ArrayList<String>());
		
		String[] split;
		
		int size = 0;
		if(listData.renvarel != null)
			size = listData.renvarel.length;
		
		for(int i = 0;i<size;i++)
		{
			try
			{
				// Splitting on a literal dot with limit 5 keeps any further dots inside the fifth
				// part. A label with fewer than five parts throws once j passes its last part. The
				// empty catch then drops it, after the earlier levels have already taken their
				// parts.
				split = listData.renvarel[i].split("\\.",5);
				for(int j = 0;j<5;j++)
				{
					if(!arrays.get(j).contains(split[j]))
						arrays.get(j).add(split[j]);
				}
			}catch(Exception e)	{};
		}

		// The "*" wildcard part is removed from every level so it never shows as a choice; each
		// level holds it at most once.
		for(int i = 0;i<5;i++)
			arrays.get(i).remove("*");

		// the fourth label level is skipped
		talItems = new String[4][];
		for(int i = 0;i<5;i++)
		{
			// Level index 3 is dropped and level 4 moves into row 3. For a label "A.B.C.D.E", rows
			// 0 to 3 receive A, B, C and E.
			int k = i;
			if(k==3)
				continue;
			if(k>3)
				k=k-1;
			talItems[k] = arrays.get(i).toArray(new String[arrays.get(i).size()]);
			Sort.bubble(talItems[k]);
		}
		
		behaviorType = new String[]{"Action","Cognition","Emotion","Interoception","Perception"};
		// Counted before sorting; sorting keeps the length, so the count stays valid as the row
		// count.
		int nBehaviorTypes =behaviorType.length;
		
		Sort.bubble(behaviorType);
		
		ArrayList<ArrayList<String>> behaviors = new ArrayList<ArrayList<String>>();
		for(int i = 0;i<nBehaviorTypes;i++)
		{
			ArrayList<String> behavior_list = new ArrayList<String>();
			// Every type list starts with the two markers, so indexes 0 and 1 of each
			// behaviorItems row are fixed.
			behavior_list.add(allSubtypes);
			behavior_list.add(noSubtypes);
			behaviors.add(behavior_list);
		}
		
		size = 0;
		if(listData.behavioralDomain != null)
			size = listData.behavioralDomain.length;

		for(int i=0; i<size; i++)
		{
			// Part 0 names the behavior type and the remaining parts form the subtype path.
			// Entries with only a type name add nothing.
			split = listData.behavioralDomain[i].split("\\.");
			String remainder;
			if(split.length >= 2) {
				remainder = "";
				for(int j=1; j<split.length; j++)
					remainder += split[j] + subtypeSep;	
				// The 3 removed here equals the length of subtypeSep and trims the final
				// separator. For example, "Cognition.Memory.Working" builds "Memory - Working - "
				// and ends as "Memory - Working".
				remainder = remainder.substring(0, remainder.length()-3);

				// The subtype goes to the list of the type whose name equals part 0 exactly. An
				// unknown type adds nothing, and repeats are not filtered.
				for(int j=0; j<nBehaviorTypes; j++)
					if(split[0].equals(behaviorType[j]))
						behaviors.get(j).add(remainder);
			}
		}
		
		behaviorItems = new String[nBehaviorTypes][];
		for(int i=0; i<nBehaviorTypes; i++)
			this.behaviorItems[i] = behaviors.get(i).toArray(new String[behaviors.get(i).size()]);

		size = 0;
		if(listData.stimulusModality != null)
			size = listData.stimulusModality.length;

		// Index 0 holds the catch-all entry and the data values follow, shifted by one; with no
		// data the array holds only that entry. stimType, respModality and respType below follow
		// the same pattern.
		stimModality = new String[size+1];
		stimModality[0] = "All Modalities";
		for(int i = 0;i<size;i++)
			stimModality[i+1] = listData.stimulusModality[i];
		
		size = 0;
		if(listData.stimulusType != null)
			size = listData.stimulusType.length;

		stimType = new String[size+1];
		stimType[0] = "All Types";
		for(int i = 0;i<size;i++)
			stimType[i+1] = listData.stimulusType[i];
		
		size = 0;
		if(listData.responseModality != null)
			size = listData.responseModality.length;

		respModality = new String[size+1];
		respModality[0] = "All Modalities";
		for(int i = 0;i<size;i++)
			respModality[i+1] = listData.responseModality[i];

		size = 0;
		if(listData.responseType != null)
			size = listData.responseType.length;

		respType = new String[size+1];
		respType[0] = "All Types";
		for(int i = 0;i<size;i++)
			respType[i+1] = listData.responseType[i];

		// When the list has no pharmacology names, pharm stays null.
		if(listData.pharmacology != null)
		{
			// The TreeSet sorts the names and drops repeats.
			TreeSet<String> p = new TreeSet<String>();
			String shortened = "";
			for(int i=0; i< listData.pharmacology.length; i++){
				// A name with a dot after its first character also adds its prefix up to the last
				// dot. So "X.Y" adds "X" as well, while "X.Y.Z" adds only "X.Y", one level up.
				if (listData.pharmacology[i].lastIndexOf(".") > 0){
					shortened = listData.pharmacology[i].substring(0, listData.pharmacology[i].lastIndexOf("."));
					p.add(shortened);
				}
				p.add(listData.pharmacology[i]);
			}
			this.pharm = p.toArray(new String[p.size()]);	
		}

		// These fields share the SearchList's arrays rather than holding copies, so a change to an
		// element shows through both. A Scribe setter replaces only the field.
		this.city = listData.city;
		this.country = listData.country;
		this.institution = listData.laboratory;
		this.comparisons = listData.multipleComparisions;
		this.pharmacology = listData.pharmacology;
		this.transform = listData.transform;
		this.referenceSpace = listData.referenceSpace;
		this.journal = listData.journals;
		this.keywords = listData.keywords;
		this.authors = listData.authors;
		this.nativeLang = listData.nativeLanguage;
		this.handedness = listData.handedness;
		this.gender = listData.gender;
		this.diagnosis = listData.diagnosis;
		this.treatmentStatus = listData.treatment;
		this.externalAssessments = listData.subjectExternalAssessments;
		this.software = listData.software;
		this.brainTemplate = listData.templateBrain;
		// Must run after listData is assigned, since getImagingModalities reads it.
		this.imagingModality = getImagingModalities();
		this.mriFieldStrength = listData.mriFieldStrength;
		this.context = listData.context;
	}
	
	/**
	 * Returns 0 when no list was given, otherwise the list's own version.
	 */
	public int getVersion()
	{
		if(listData == null)
			return 0;
		return listData.getVersion();
	}

	public boolean isEmpty()
	{
		return listData == null;
	}
	
	public String[] getSearchTypes()
	{
		return searchType;
	}
	
	/**
	 * Turns a type and a picked item back into a dotted query string, undoing the subtype
	 * formatting of behaviorItems. A null or empty item yields the type alone. ("Cognition",
	 * "Memory - Working") gives "Cognition.Memory.Working", ("Cognition", allSubtypes) gives
	 * "Cognition.*", and ("Cognition", noSubtypes) gives "Cognition".
	 */
	public static String getSearchValue(String type, String item)
	{
		if(item==null || item.length()==0)
			return type;
		
		String value = type + "." + item;
		int index;
		// Replaces separators one at a time until none remain.
		while(value.indexOf(subtypeSep) != -1)
		{
			index = value.indexOf(subtypeSep);
			value = value.substring(0,index) + "." + value.substring(index + subtypeSep.length());
		}
		// The marker is the last dotted part, so cutting at the last dot removes it; allSubtypes
		// is then replaced by the ".*" wildcard.
		if(value.endsWith(allSubtypes) || value.endsWith(noSubtypes)){
			boolean alltypes = value.endsWith(allSubtypes);
			value = value.substring(0, value.lastIndexOf("."));
			if(alltypes)
				value += ".*";
		}
		System.err.println("getSearchValue "+value);
		return value;
	}
	
	/**
	 * Maps a menu label to a numeric search code by substring tests in order. The first test that
	 * matches wins, so more specific texts must stay above more general ones. Returns -1 for null,
	 * or for a label no test matches after logging it.
	 */
	public static int getSearchType(String searchType)
	{
		if(searchType==null)
			return -1;
		
		if(searchType.indexOf("Author")!=-1)
			return 10;
		
		if(searchType.indexOf("Journal")!=-1)
			return 14;
		
		if(searchType.indexOf("Keyword")!=-1)
			return 15;
		
		if(searchType.indexOf("Institution")!=-1)
			return 13;
		
		if(searchType.indexOf("Medline")!=-1)
			return 16;

		if(searchType.indexOf("VallaVik ID")!=-1)
			return 11;

		if(searchType.indexOf("Date")!=-1)
			return 12;

		if(searchType.indexOf("Diagnosis")!=-1)
			return 20;

		if(searchType.indexOf("ICD")!=-1)
			return 21;

		if(searchType.indexOf("Hand")!=-1)
			return 22;

		if(searchType.indexOf("Language")!=-1)
			return 23;

		if(searchType.indexOf("Gender")!=-1)
			return 24;

		if(searchType.indexOf("Treatment")!=-1)
			return 25;

		if(searchType.indexOf("Size")!=-1)
			return 27;

		// "Age Class" is tested before "Age"; otherwise "Age Classification" would get 26.
		if(searchType.indexOf("Age Class")!=-1)
			return 116;

		if(searchType.indexOf("Age")!=-1)
			return 26;
		
		// subject "External Assessments" (no trailing space)
		if(searchType.endsWith("Assessments"))
			return 28;
		
		// The specific stimulus and response labels come before the bare "Stimulus" and "Response"
		// tests, and all of them before the bare "Modality" test. For example, "Overt Response
		// Modality" gives 113.
		if(searchType.indexOf("Stimulus Modality")!=-1)
			return 109;
		
		if(searchType.indexOf("Stimulus Type")!=-1)
			return 110;
		
		if(searchType.indexOf("Stimulus Content")!=-1)
			return 111;

		if(searchType.indexOf("Stimulus Laterality")!=-1)
			return 112;

		if(searchType.indexOf("Stimulus")!=-1)
			return 30;
		
		if(searchType.indexOf("Response Modality")!=-1)
			return 113;
		
		if(searchType.indexOf("Response Type")!=-1)
			return 114;
		
		if(searchType.indexOf("Response Laterality")!=-1)
			return 115;

		if(searchType.indexOf("Response")!=-1)
			return 31;
		
		if(searchType.indexOf("Instruct")!=-1)
			return 32;

		if(searchType.indexOf("Variable")!=-1)
			return 33;

		if(searchType.indexOf("Software")!=-1)
			return 40;
		
		if(searchType.indexOf("Template")!=-1)
			return 42;

		if(searchType.indexOf("Field Strength")!=-1)
			return 41;

		if(searchType.indexOf("Context")!=-1)
			return 50;
		
		if(searchType.indexOf("Pharmacology")!=-1)
			return 108;

		if(searchType.indexOf("Paradigm")!=-1)
			return 54;

		if(searchType.indexOf("Contrast")!=-1)
			return 51;

		if(searchType.indexOf("Activation")!=-1)
			return 55;

		if(searchType.indexOf("Control")!=-1)
			return 56;

		if(searchType.indexOf("Behavior")!=-1)
			return 53;

		// Reached by "Imaging Modality", because the stimulus and response modality labels matched
		// earlier.
		if(searchType.indexOf("Modality")!=-1)
			return 52;
		
		// The experiment label with the trailing space lands here, because the subject test above
		// needs the label to end in "Assessments" with no space.
		if(searchType.endsWith("Assessments "))
			return 57;
		
		if(searchType.indexOf("Change")!=-1)
			return 58;
		
		if(searchType.indexOf("ROI Analyses")!=-1)
			return 59;

		// "ROI Analyses" is caught above, so "Rectangular ROI" gives 61.
		if(searchType.indexOf("ROI")!=-1)
			return 61;

		if(searchType.indexOf("Label")!=-1)
			return 60;

		if(searchType.indexOf("Image")!=-1)
			return 62;

		if(searchType.indexOf("Text Search")!=-1)
			return 63;

		System.err.println("SearchOption.getSearchType("+searchType+") unknown type");
		
		return -1;
	}

	/**
	 * Replaces the display name with a fixed name for a few codes and returns other names
	 * unchanged. For 62, a label containing "MNI" is kept, so "MNI Image" stays while "Renvarel
	 * Image" becomes "Image".
	 */
	public static String getSearchNameForDB(String name, int type) {
		if (type == 57)
			name = "Experiment External Assessments";
		if (type == 28)
			name = "Subject External Assessments";
		if (type == 61)
			name = "ROI";
		if (type == 60)
			name = "Label";
		if (type == 62 && name.indexOf("MNI") == -1)
			name = "Image";
		return name;
	}

	/*
	 * get a list of citation options
	 */
	public String[] getCitationOptions()
	{
		return citation;
	}
	
	/**
	 * Reads the SearchList directly, so it throws if the object was built with a null list, and
	 * setAuthorsScribe does not change its result.
	 */
	public String[] getAuthors()
	{
		return listData.authors;
	}
	
	public String[] getJournals()
	{
		return listData.journals;
	}
	
	public String[] getKeywords()
	{
		return listData.keywords;
	}
	
	public String[] getLaboratories()
	{
		return listData.laboratory;
	}

	/**
	 * Builds the year list from the clock rather than from the data: 1985 through the year after
	 * the current one, inclusive. For a current year Y it holds Y - 1983 entries.
	 */
	public String[] getYears()
	{
		int minYear = 1985;
		Calendar maxYear = Calendar.getInstance();
		int max = maxYear.get(Calendar.YEAR) + 1;
		String[] years = new String[max - minYear + 1];
		for(int i = 0; i <= (max - minYear); i ++){
			int tmpYear = minYear + i;
			years[i] = new String("" + tmpYear);
		}

		return years;
	}
	
	public String[] getMonths()
	{
		return listData.months;
	}

	/*
	 * get a list of condition options
	 */
	public String[] getConditionOptions()
	{
		return condition;
	}
	
	public String[] getStimulusModality()
	{
		return listData.stimulusModality;
	}

	public String[] getStimulusType()
	{
		return listData.stimulusType;
	}
	
	public String[] getStimulusContent()
	{
		return listData.stimulusContent;
	}
	
	public String[] getResponseModality()
	{
		return listData.responseModality;
	}
	
	public String[] getResponseType()
	{
		return listData.responseType;
	}
	
	public String[] getInstruction()
	{
		return listData.instruction;
	}

	public String[] getExternalVariable()
	{
		return listData.externalVariable;
	}

	public String[] getResponseLaterality()
	{
		return listData.responseLaterality;
	}
	
	public String[] getStimulusLaterality()
	{
		return listData.stimulusLaterality;
	}	
	
	/*
	 * get a list of subject options
	 */
	public String[] getSubjectOptions()
	{
		return subject;
	}
	
	public String[] getHandedness()
	{
		return listData.handedness;
	}
	
	public String[] getLanguage()
	{
		return listData.nativeLanguage;
	}
	
	public String[] getDiagnosis()
	{
		return listData.diagnosis;
	}
	
	public String[] getICD()
	{
		return listData.diseaseCode;
	}
	
	public String[] getGender()
	{
		return listData.gender;
	}
	
	public String[] getAge()
	{
		return age;
	}
	
	public String[] getAgeClassification()
	{
		return listData.ageClassification;
	}
	
	/**
	 * Returned as Object[] but holds the nSubjects strings.
	 */
	public Object[] getSubjects()
	{
		return nSubjects;
	}
	
	/**
	 * Falls back to four fixed treatment labels when the list has none or an empty array.
	 */
	public String[] getTreatment()
	{
		String[] treatments = {"Medicated","Mixed","Unknown","Unmedicated"};
		if(listData.treatment == null || listData.treatment.length <= 0)
			return treatments;
		return listData.treatment;
	}
	
	public String[] getExternalAssessmentsSubj()
	{
		return listData.subjectExternalAssessments;
	}
	
	/*
	 * get a list of analysis options
	 */
	public String[] getAnalysisOptions()
	{
		return analysis;
	}
	
	public String[] getTemplate()
	{
		return listData.templateBrain;
	}
	
	public String[] getOrigin()
	{
		return listData.origin;
	}

	public String[] getSoftware()
	{
		return listData.software;
	}
	
	public String[] getFieldStrength()
	{
		return listData.mriFieldStrength;
	}
	
	/*
	 * get a list of experiment options
	 */
	public String[] getExperimentOptions()
	{
		return experiment;
	}
	
	public String[] getPharm()
	{
		// this has the sub-classes
		return pharm;
	}
	
	public String[] getContext()
	{
		return listData.context;
	}

	public String[] getParadigmClass()
	{
		return listData.paradigmClass;
	}
	
	public String[] getContrast()
	{
		return contrast;
	}

	public String[] getDesign()
	{
		return listData.experimentDesign;
	}

	public String[] getExternalAssessmentsExp()
	{
		return listData.experimentExternalAssessments;
	}

	public String[] getObservedChanges()
	{
		return listData.observedChanges;
	}

	/**
	 * This and the next two getters each return a new fixed two-entry array on every call.
	 */
	public String[] getRoiAnalyses()
	{
		String [] roiAnalyses = {"True", "False"};
		return roiAnalyses;
	}

	public String[] getActivation()
	{
		String [] activation = {"Activations Only", "Deactivations Only"};
		return activation;
	}

	public String[] getControl()
	{
		String [] control = {"High Level", "Low Level"};
		return control;
	}
	
	public String[] getBehavioralDomain()
	{
		return listData.behavioralDomain;
	}

	public String[] getBehaviorType()
	{
		return behaviorType;
	}
	
	public String[][] getBehaviorItems()
	{
		return behaviorItems;
	}

	
	public String[] getAnatomicalModalities(){
		return listData.aModality;
	}

	public String[] getFunctionalModalities(){
		return listData.fModality;
	}

	/**
	 * Anatomical and resting papers take anatomicalModalities; all other types take fModality.
	 */
	public String[] getImagingModalities(){
		if(listData.getPaperType() == Paper.PAPER_TYPE_ANAT || listData.getPaperType() == Paper.PAPER_TYPE_REST)
			return listData.anatomicalModalities;
		return listData.fModality;
	}
	
	public String[] getRegionOptions()
	{
		return getRegionOptionsWithImage(true);
	}
	
	/**
	 * True gives all four region choices; false gives only the two that need no image.
	 */
	public String[] getRegionOptionsWithImage(boolean withImage)
	{
		if(withImage)
			return region;
		return regionNoImage;
	}
	
	public String[] getRenvarelLabels()
	{
		return listData.renvarel;
	}
	
	/**
	 * Row i of getRenvarelItems holds the values for entry i here.
	 */
	public String[] getRenvarelTypes()
	{
		return talType;
	}
	
	public String[][] getRenvarelItems()
	{
		return talItems;
	}

	/**
	 * Reads the field, so it reflects setPharmacologyScribe. getPharm instead returns the derived
	 * list with parent categories added.
	 */
	public String[] getPharmacology(){
		return this.pharmacology;
	}

	public String[] getCity(){
		return this.city;
	}

	public String[] getCountry(){
		return this.country;
	}

	public String[] getInstitution(){
		return this.institution;
	}

	/**
	 * Its single entry, "Text Search", maps to code 63 in getSearchType.
	 */
	public String[] getInhouseOptions(){
		return new String[] {"Text Search"};
	}
	
	public String[] getTransform(){
		return this.transform;
	}
	
	public String[] getReferenceSpace(){
		return this.referenceSpace;
	}

	public String[] getComparisons(){
		return this.comparisons;
	}

}
