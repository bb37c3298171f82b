/*
 * Converts search lists to and from XML. Reading opens a bundled resource, parses it into a DOM
 * Document, and getObject walks the root's child elements by name, filling SearchList arrays
 * through the getSearchValues, getSearchCounts and getSearchRange helpers. Writing goes the other
 * way: getDocument builds a fresh Document, and its field order and the paper-type branches decide
 * which elements appear and in what order. Each group holds searchData entries, each a value plus
 * an optional count, and each range holds a start and a stop. The constructor sets the schema,
 * root tag and DTD settings used by the inherited parse, newDocument and getRoot calls.
 */
package org.vallavik.paperio;

import java.io.InputStream;

import javax.swing.JFrame;

import org.vallavik.paper2.Paper;
import org.vallavik.util.BasicXML;
import org.vallavik.util.FileIO;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchListXML extends BasicXML{

	boolean devdb = true;
	/**
	 * Calls init with the frame, the schema file name and this class, then sets the root tag and
	 * DTD names. systemURL is built by appending systemLOCAL, so changing the local DTD name also
	 * changes the remote one.
	 */
	public SearchListXML(JFrame f) {
		super();
		
		init(f,
				"SearchList-1.7.xsd",
				getClass() );
		rootTag = "searchList";

		systemLOCAL = "SearchList-1.7.dtd";
		
		systemURL = "http://www.dtds.example/DTDs/" + systemLOCAL;
	}
	
	/**
	 * getObject always leaves paperType as FUNC, so this setter is what stamps the type. The null
	 * check covers readResource failing.
	 */
	public SearchList readResourceFunc() {
		SearchList sl = readResource("SearchListsFunc.xml");
		if (sl != null) {
			sl.setPaperType(Paper.PAPER_TYPE_FUNC);
		}
		return sl;
	}
	
	/**
	 * The setter after parsing overrides the FUNC type that getObject assigns, marking this list
	 * as ANAT.
	 */
	public SearchList readResourceVBM() {
		SearchList sl = readResource("SearchListsVBM.xml");
		if (sl != null) {
			sl.setPaperType(Paper.PAPER_TYPE_ANAT);
		}
		return sl;
	}
	
	/**
	 * Same pattern as the VBM reader, but the list is stamped as REST.
	 */
	public SearchList readResourceResting() {
		SearchList sl = readResource("SearchListsResting.xml");
		if (sl != null) {
			sl.setPaperType(Paper.PAPER_TYPE_REST);
		}
		return sl;
	}

	/**
	 * Any exception from opening, parsing or converting is swallowed, so a missing or malformed
	 * resource only shows up as a null result that callers must check.
	 */
	public SearchList readResource(String resource) {
		try {
			InputStream inFromResources = FileIO.openStream(this, resource);

			Document d = parse(inFromResources);

			SearchList thebiglist = getObject(d);

			return thebiglist;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The order of the calls below is the element order in the output. Groups added without a
	 * counts array get no count elements. The paper type gates several groups: ANAT and REST add
	 * treatment, assessments, field strength, VBM software and the anatomical block, and FUNC adds
	 * the stimulus and response block.
	 */
	public Document getDocument(SearchList searchList) {
		Document d = newDocument();
		
		Node root = getRoot(d);
		
		// Text nodes of t and n are put between elements only for layout. They carry no data, and
		// getObject skips them as #text.
		root.appendChild(d.createTextNode(t));
		
		Element version = d.createElement("version");
		version.appendChild(d.createTextNode(""+searchList.getVersion()));
		root.appendChild(version);

		
		root.appendChild(d.createTextNode(n));
		
		addGroup(d,root, "author", searchList.authors, searchList.authorCount);
		
		addGroup(d,root, "journal", searchList.journals, searchList.journalCount);
		
		addGroup(d,root, "keyword", searchList.keywords, searchList.keywordCount);
		
		addGroup(d,root, "institution", searchList.laboratory, searchList.institutionCount);
		
		addGroup(d,root, "city", searchList.city, searchList.cityCount);

		addGroup(d,root, "country", searchList.country, searchList.countryCount);
		
		// The year range is held as two strings. addRange turns them into ints, and any end it
		// cannot parse is written as -1.
		addRange(d,root, "yearRange", searchList.year_range);

		addGroup(d,root, "diseaseCode", searchList.diseaseCode, searchList.diseaseCodeCount);
		
		addGroup(d,root, "diagnosis", searchList.diagnosis, searchList.diagnosisCount);		
		
		if (searchList.paperType == Paper.PAPER_TYPE_ANAT || searchList.paperType == Paper.PAPER_TYPE_REST) {
			addGroup(d,root, "treatment", searchList.treatment);		
		}
		
		addGroup(d,root, "handedness", searchList.handedness, searchList.handednessCount);		
		
		addGroup(d,root, "nativeLanguage", searchList.nativeLanguage, searchList.nativeLanguageCount);
		
		addGroup(d,root, "gender", searchList.gender, searchList.genderCount);

		addRange(d,root,"ageRange", searchList.ageRange);
		
		addRange(d,root,"subjectRange", searchList.numberOfSubjectsRange);
		
		if (searchList.paperType == Paper.PAPER_TYPE_ANAT || searchList.paperType == Paper.PAPER_TYPE_REST) {
			addGroup(d,root, "externalAssessments", searchList.subjectExternalAssessments);		
		}
		
		addGroup(d,root, "ageClassification", searchList.ageClassification);	
		
		addGroup(d,root, "software", searchList.software);	
		
		addGroup(d,root, "origin", searchList.origin);	
		
		addGroup(d,root, "templateBrain", searchList.templateBrain);
	
		addGroup(d,root, "transform", searchList.transform);
		
		addGroup(d,root, "referenceSpace", searchList.referenceSpace);
		
		if (searchList.paperType == Paper.PAPER_TYPE_ANAT || searchList.paperType == Paper.PAPER_TYPE_REST) {
			addGroup(d,root, "mriFieldStrength", searchList.mriFieldStrength);	
			addGroup(d,root, "vbmSoftware", searchList.vbmSoftware);	
		}		
		
		// Only FUNC writes the stimulus, response, instruction and external-variable groups. A
		// list of any other type keeps these arrays but does not serialize them.
		if (searchList.paperType == Paper.PAPER_TYPE_FUNC ) {			
			addGroup(d,root, "stimulusModality", searchList.stimulusModality, searchList.stimulusModalityCount);		
		
			addGroup(d,root, "stimulusType", searchList.stimulusType, searchList.stimulusTypeCount);
			
			addGroup(d,root, "stimulusContent", searchList.stimulusContent, searchList.stimulusContentCount);
			
			addGroup(d,root, "stimulusLaterality", searchList.stimulusLaterality, searchList.stimulusLateralityCount);
			
			addGroup(d,root, "responseModality", searchList.responseModality, searchList.responseModalityCount);
			
			addGroup(d,root, "responseType", searchList.responseType, searchList.responseTypeCount);
	
			addGroup(d,root, "responseLaterality", searchList.responseLaterality, searchList.responseLateralityCount);
			
			addGroup(d,root, "instruction", searchList.instruction, searchList.instructionCount);
			
			addGroup(d,root, "externalVariable", searchList.externalVariable, searchList.externalVariableCount);	
		}
		
		addGroup(d,root, "context", searchList.context, searchList.contextCount);	
		
		// The else branch covers FUNC and any other type value. Both branches write an
		// imagingModality tag, and getObject reads that tag back into both fModality and
		// anatomicalModalities.
		if (searchList.paperType == Paper.PAPER_TYPE_ANAT || searchList.paperType == Paper.PAPER_TYPE_REST) {
			addGroup(d,root, "imagingModality", searchList.anatomicalModalities);
			addGroup(d,root, "observedChanges", searchList.observedChanges);
			addGroup(d,root, "multipleComparisions", searchList.multipleComparisions);
			addGroup(d,root, "experimentExternalAssessments", searchList.experimentExternalAssessments);
			addGroup(d,root, "pharmacology", searchList.pharmacology);
		} else {		
			addGroup(d,root, "imagingModality", searchList.fModality, searchList.imagingCount);
			addGroup(d,root, "paradigmClass", searchList.paradigmClass, searchList.paradigmCount);
			addGroup(d,root, "behavioralDomain", searchList.behavioralDomain, searchList.behaviorCount);
			addGroup(d,root, "pharmacology", searchList.pharmacology, searchList.pharmacologyCount);
		}
		
		return d;

	}
	
	
	/**
	 * Each end is parsed on its own. A null or short array, a null element or non-numeric text
	 * leaves that end at -1 and prints a message. For example, {"1990", null} writes start 1990
	 * and stop -1.
	 */
	private void addRange(Document d, Node root, String tag, String[] values) {
		int start = -1;
		int stop = -1;
		
		try {
			start = Integer.parseInt(values[0]);
		} catch (Exception e) {
			System.out.println("SearchListXML.addRange - unable to parse "+tag+" start");
		}
		
		try {
			stop = Integer.parseInt(values[1]);
		} catch (Exception e) {
			System.out.println("SearchListXML.addRange - unable to parse "+tag+" stop");
		}
		
		
		addRange(d, root, tag, start, stop);
	}
	
	/**
	 * Writes the tag element with a start child and a stop child, the same two names that
	 * getSearchRange looks for when reading.
	 */
	private void addRange(Document d, Node root, String tag, int start, int stop) {
		root.appendChild(d.createTextNode(t));

		Node range = d.createElement(tag);
		root.appendChild(range);

		Element min = d.createElement("start");
		min.appendChild(d.createTextNode("" + start));
		range.appendChild(d.createTextNode(n+t+t));
		range.appendChild(min);

		Element max = d.createElement("stop");
		max.appendChild(d.createTextNode("" + stop));
		range.appendChild(d.createTextNode(n+t+t));
		range.appendChild(max);

		range.appendChild(d.createTextNode(n+t));

		root.appendChild(d.createTextNode(n));		
	}
	

	
	/**
	 * Passing null counts gives every entry a count of -1, so addTag writes no count elements for
	 * this group.
	 */
	private void addGroup(Document d, Node root, String tag, String[] values) {
		addGroup(d, root, tag, values, null);
	}

	/**
	 * The group element is always written, even when values is null or empty. Counts are matched
	 * to values by index. If counts is shorter than values, the extra entries throw inside the
	 * try, print a trace and keep -1, so they get no count element.
	 */
	private void addGroup(Document d, Node root, String tag, String[] values,
			int[] counts) {

		root.appendChild(d.createTextNode(t));

		Node group = d.createElement(tag);
		root.appendChild(group);
		
		int nValues = 0;
		
		if(values!=null) nValues = values.length; 
			
		// The layout text nodes go inside only when there are entries, so an empty group is
		// written as an element with no children.
		if(nValues>0)
			group.appendChild(d.createTextNode(n));

		for (int i = 0; i < nValues; i++) {
			int count = -1;
			try {
				if (counts != null)
					count = counts[i];
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tag argument is passed as null, because addTag always names the entry element
			// searchData.
			addTag(d, group, null, values[i], count);
		}		
		
		if(nValues>0)
			group.appendChild(d.createTextNode(t));
		
		root.appendChild(d.createTextNode(n));
	}

	// adds something that looks like
	// <searchData>
	//   <value>sadf</value>
	//   <count>412</count>
	// </searchData>
	private void addTag(Document d, Node g, String tag, String value, int count) {
		Element e = d.createElement("searchData");
		
		g.appendChild(d.createTextNode(t+t));
		g.appendChild(e);
		
		Element v = d.createElement("value");
		
		// The value goes through convertToXML before it becomes text, and parseSearchData applies
		// convertFromXML on read. The two calls must stay paired, or values will not round-trip.
		String webSafe = StringUtilities.convertToXML(value);
		
		v.appendChild(d.createTextNode(webSafe));
		e.appendChild(d.createTextNode(n+t+t+t));
		e.appendChild(v);
		
		// A negative count means no count is written. That is why callers use -1 for entries whose
		// count is unknown.
		if (count >= 0) {
			Element c = d.createElement("count");
			c.appendChild(d.createTextNode(""+count));
			e.appendChild(d.createTextNode(n+t+t+t));
			e.appendChild(c);
		}
		
		e.appendChild(d.createTextNode(n+t+t));
		
		g.appendChild(d.createTextNode(n));		
	}

	/**
	 * Only direct children of the root are examined, and text nodes are skipped by their #text
	 * name. Every if below is tested on its own, so one element can set several fields, and a
	 * repeated element overwrites the earlier one. Unknown names are ignored. Counts are read back
	 * only for paradigmClass and behavioralDomain.
	 */
	public SearchList getObject(Document d) {
		SearchList sl = new SearchList();

		Node root = getRoot(d);

		NodeList nodes = root.getChildNodes();
		int size = nodes.getLength();

		for (int i = 0; i < size; i++) {
			Node n = nodes.item(i);
			String name = n.getNodeName();

			if (!"#text".equals(name)) {

				if ("version".equals(name)) {
					try {
						// If the version text is missing or not an int, the exception is ignored
						// and the version stays at whatever SearchList sets by default.
						int version = Integer.parseInt(n.getFirstChild().getNodeValue());
						sl.setVersion(version);
					} catch (Exception e) {
					}					
				}
				
				if ("author".equals(name)) {
					sl.authors = getSearchValues(n);
				}

				if ("journal".equals(name)) {
					sl.journals = getSearchValues(n);
				}

				if ("keyword".equals(name)) {
					sl.keywords = getSearchValues(n);
				}

				if ("institution".equals(name)) {
					sl.laboratory = getSearchValues(n);
				}

				if ("city".equals(name)) {
					sl.city = getSearchValues(n);
				}

				if ("country".equals(name)) {
					sl.country = getSearchValues(n);
				}

				// Ranges are stored as the raw start and stop strings. Numbers are not checked
				// here, only when the list is written out again.
				if ("yearRange".equals(name)) {
					sl.year_range = getSearchRange(n);
				}

				if ("ageRange".equals(name)) {
					sl.ageRange = getSearchRange(n);
				}
				
				if ("ageClassification".equals(name)) {
					sl.ageClassification = getSearchValues(n);
				}

				if ("subjectRange".equals(name)) {
					sl.numberOfSubjectsRange = getSearchRange(n);
				}

				if ("diseaseCode".equals(name)) {
					sl.diseaseCode = getSearchValues(n);
				}

				if ("diagnosis".equals(name)) {
					sl.diagnosis = getSearchValues(n);
				}
								
				if ("treatment".equals(name)) {
					sl.treatment = getSearchValues(n);
				}
				
				if ("handedness".equals(name)) {
					sl.handedness = getSearchValues(n);
				}

				if ("nativeLanguage".equals(name)) {
					sl.nativeLanguage = getSearchValues(n);
				}

				if ("gender".equals(name)) {
					sl.gender = getSearchValues(n);
				}
				
				// two different tags map to the same field
				if ("externalAssessments".equals(name)) {
					sl.subjectExternalAssessments = getSearchValues(n);
				}
				
				if("subjectExternalAssessments".equals(name)) {
					sl.subjectExternalAssessments = getSearchValues(n);
				}

				if("vbmSoftware".equals(name)) {
					sl.vbmSoftware = getSearchValues(n);
				}
				
				if ("stimulusModality".equals(name)) {
					sl.stimulusModality = getSearchValues(n);
				}

				if ("stimulusType".equals(name)) {
					sl.stimulusType = getSearchValues(n);
				}

				if ("stimulusContent".equals(name)) {
					sl.stimulusContent = getSearchValues(n);
				}

				
				if ("stimulusLaterality".equals(name)) {
					sl.stimulusLaterality = getSearchValues(n);
				}

				if ("responseModality".equals(name)) {
					sl.responseModality = getSearchValues(n);
				}

				if ("responseType".equals(name)) {
					sl.responseType = getSearchValues(n);
				}
				
				if ("responseLaterality".equals(name)) {
					sl.responseLaterality = getSearchValues(n);
				}

				if ("instruction".equals(name)) {
					sl.instruction = getSearchValues(n);
				}

				if ("externalVariable".equals(name)) {
					sl.externalVariable = getSearchValues(n);
				}
				
				if ("context".equals(name)) {
					sl.context = getSearchValues(n);
				}
				
				if ("pharmacology".equals(name)) {
					sl.pharmacology = getSearchValues(n);
				}
				
				if ("paradigmClass".equals(name)) {
					sl.paradigmClass = getSearchValues(n);
				}
				
				// The same paradigmClass element is read a second time for its counts, so
				// paradigmCount lines up index for index with paradigmClass.
				if ("paradigmClass".equals(name)) {
					sl.paradigmCount = getSearchCounts(n);
				}

				if ("behavioralDomain".equals(name)) {
					sl.behavioralDomain = getSearchValues(n);
				}
				
				if ("behavioralDomain".equals(name)) {
					sl.behaviorCount = getSearchCounts(n);
				}
				// imagingModality fills fModality here and anatomicalModalities further down, so
				// both fields end up holding the same values.
				if ("imagingModality".equals(name)) {
					sl.fModality = getSearchValues(n);
				}
				
				if ("software".equals(name)) {
					sl.software = getSearchValues(n);
				}

				if ("transform".equals(name)) {
					sl.transform = getSearchValues(n);
				}

				if ("referenceSpace".equals(name)) {
					sl.referenceSpace = getSearchValues(n);
				}
				
				if("templateBrain".equals(name)) {
					sl.templateBrain = getSearchValues(n);
				}
				
				if("origin".equals(name)) {
					sl.origin = getSearchValues(n);
				}
				
				if ("mriFieldStrength".equals(name)) {
					sl.mriFieldStrength = getSearchValues(n);
				}

				if ("context".equals(name)) {
					sl.context = getSearchValues(n);
				}

				if ("imagingModality".equals(name)) {
					sl.anatomicalModalities = getSearchValues(n);
				}

				if ("observedChanges".equals(name)) {
					sl.observedChanges = getSearchValues(n);
				}

				if ("multipleComparisions".equals(name)) {
					sl.multipleComparisions = getSearchValues(n);
				}
				if("experimentExternalAssessments".equals(name)) {
					sl.experimentExternalAssessments = getSearchValues(n);
				}
			}
		}
		
		{  // determine paper type; report to stderr when it is ambiguous
		// isVBM is set when any of four anatomical-only lists is non-empty, and isFunctional when
		// any of eight functional lists is non-empty. Both flags are only used for the stderr
		// report below.
		boolean isVBM = false;
		boolean isFunctional = false;
		
		// tags may be present but empty, so only non-empty lists count
		if (sl.observedChanges != null && (sl.observedChanges.length) > 0 ) {
			isVBM = true;
		}
			
		if (sl.multipleComparisions != null && sl.multipleComparisions.length > 0) {
			isVBM = true;
		}
		
		if (sl.subjectExternalAssessments != null && sl.subjectExternalAssessments.length > 0) {
			isVBM = true;
		}
		
		if (sl.experimentExternalAssessments != null && sl.experimentExternalAssessments.length > 0) {
			isVBM = true;
		}
				
		if (sl.behavioralDomain != null && sl.behavioralDomain.length > 0) {
			isFunctional = true;
		}
	
		if (sl.paradigmClass != null && sl.paradigmClass.length > 0) {
			isFunctional = true;
		}
		
		if (sl.stimulusType != null && sl.stimulusType.length > 0) {
			isFunctional = true;
		}

		if (sl.stimulusModality != null && sl.stimulusModality.length > 0) {
			isFunctional = true;
		}

		if (sl.responseType != null && sl.responseType.length > 0) {
			isFunctional = true;
		}

		if (sl.responseModality != null && sl.responseModality.length > 0) {
			isFunctional = true;
		}

		if (sl.instruction != null && sl.instruction.length > 0) {
			isFunctional = true;
		}
				
		if (sl.externalVariable != null && sl.externalVariable.length > 0) {
			isFunctional = true;
		}
		
		// The report fires whenever the two flags are equal, meaning both or neither kind of list
		// is non-empty. For example, a list holding only authors and journals also prints it.
		if (isVBM == isFunctional) {
			System.err.println("SearchListXML.getObject: appears to be both VBM and Functional");
			System.err.println("--- VBM ---");
			// Each length is printed only for non-null arrays. The empty catch keeps a reporting
			// failure from stopping the parse.
			try {
				if (sl.observedChanges != null) {
					System.err.println(sl.observedChanges.length + " observed changes");
				}
				if (sl.multipleComparisions != null) {
					System.err.println(sl.multipleComparisions.length + " multiple comparisons");
				}
				if (sl.subjectExternalAssessments != null) {
					System.err.println(sl.subjectExternalAssessments.length + " subj assessments");
				}
				if (sl.experimentExternalAssessments != null) {
					System.err.println(sl.experimentExternalAssessments.length + " exp assessments");
				}
			} catch (Exception e) {
				
			}
			
			System.err.println("--- Functional ---");
			try {
				if (sl.behavioralDomain != null) {
					System.err.println(sl.behavioralDomain.length + " behaviors");
				}
				if (sl.paradigmClass != null) {
					System.err.println(sl.paradigmClass.length + " paradigms");
				}
				if (sl.stimulusType != null) {
					System.err.println(sl.stimulusType.length + " stimuli");
				}
				if (sl.stimulusModality != null) {
					System.err.println(sl.stimulusModality.length + " stim mod");
				}
				if (sl.stimulusContent != null) {
					System.err.println(sl.stimulusContent.length + " stim cont");
				}
				if (sl.stimulusLaterality != null) {
					System.err.println(sl.stimulusLaterality.length + " stim lat");
				}
				if (sl.responseType != null) {
					System.err.println(sl.responseType.length + " responses");
				}
				if (sl.responseModality != null) {
					System.err.println(sl.responseModality.length + " resp mod");
				}
				if (sl.responseLaterality != null) {
					System.err.println(sl.responseLaterality.length + " stim lat");
				}
				if (sl.instruction != null) {
					System.err.println(sl.instruction.length + " instruction");
				}
				if (sl.externalVariable != null) {
					System.err.println(sl.externalVariable.length + " ext var");
				}
			} catch (Exception e) {
				
			}
		}		
		
		// This assignment runs whatever the flags say, so every parsed list starts as FUNC. The
		// VBM and Resting readers overwrite it afterwards.
		sl.paperType = Paper.PAPER_TYPE_FUNC;
		
		}  // end determine paper type

		return sl;
	}

	/**
	 * Returns a two-element array: index 0 from the start element and index 1 from the stop
	 * element. A missing child leaves that slot null, which addRange later writes as -1. An empty
	 * start or stop element has no first child, so the getNodeValue call throws.
	 */
	private String[] getSearchRange(Node n) {
		NodeList nodes = n.getChildNodes();
		int size = nodes.getLength();
		String[] range = new String[2];

		for (int i = 0; i < size; i++) {
			Node item = nodes.item(i);
			String name = item.getNodeName();

			if (!"#text".equals(name)) {

				if ("start".equals(name)) {
					range[0] = item.getFirstChild().getNodeValue();
				}

				if ("stop".equals(name)) {
					range[1] = item.getFirstChild().getNodeValue();
				}

			}
		}

		return range;
	}

	/**
	 * Returns the first matching child: the text of count when returnCount is set, otherwise the
	 * XML-decoded text of value. An empty value element gives "", and a missing target gives null.
	 * Other element names are only printed.
	 */
	private String parseSearchData(Node n, boolean returnCount) {
		NodeList nodes = n.getChildNodes();
		int size = nodes.getLength();

		for (int i = 0; i < size; i++) {
			Node item = nodes.item(i);
			String name = item.getNodeName();
			
			if (!"#text".equals(name)) {

				if ("count".equals(name)) {
					if (returnCount)
						return item.getFirstChild().getNodeValue();
				} else if ("value".equals(name)) {
					if (!returnCount) {
						Node child = item.getFirstChild();
						String result = child == null ? "" : StringUtilities.convertFromXML(child.getNodeValue());
						return result;
					}
				} else {
					System.out.println("SearchListXML.parseSearchData: unknown type - "+name);
				}
			}

		}
		
		return null;
	}

	private String getValue(Node n) {
		return parseSearchData(n, false);
	}

	/**
	 * A missing or non-numeric count, such as a searchData with only a value, becomes -1. That is
	 * the same marker addTag uses to omit the count.
	 */
	private int getCount(Node n) {
		String value = parseSearchData(n, true);
		
		int result = -1;
		
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			
		}

		return result;
	}

	/**
	 * Counts only direct searchData children. This size is used to allocate the arrays that
	 * getSearchValues and getSearchCounts then fill.
	 */
	private int length(Node n) {
		int result = 0;

		NodeList list = n.getChildNodes();
		int size = list.getLength();

		for (int i = 0; i < size; i++) {
			if ("searchData".equals(list.item(i).getNodeName()))
				result++;
		}

		return result;
	}

	/**
	 * The first pass sizes the array and the second fills it, using the same name test. The index
	 * therefore never goes past the length, and an element with no entries gives a zero-length
	 * array rather than null.
	 */
	private String[] getSearchValues(Node n) {
		int length = length(n);

		String[] values = new String[length];

		int index = 0;

		NodeList list = n.getChildNodes();
		int size = list.getLength();

		for (int i = 0; i < size; i++) {
			Node item = list.item(i);

			if ("searchData".equals(item.getNodeName()))
				values[index++] = getValue(item);
		}

		return values;
	}

	/**
	 * Works like getSearchValues, but keeps each entry's parsed count, so position i matches value
	 * i of the same group.
	 */
	private int[] getSearchCounts(Node n) {
		int length = length(n);

		int[] counts = new int[length];

		int index = 0;

		NodeList list = n.getChildNodes();
		int size = list.getLength();

		for (int i = 0; i < size; i++) {
			Node item = list.item(i);

			if ("searchData".equals(item.getNodeName()))
				counts[index++] = getCount(item);
		}

		return counts;
	}
}
