package org.vallavik.paperio;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.vallavik.paper2.Citation;
import org.vallavik.util.BasicXML;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a result.xml file and created appropriate ResultObjects
 */
public class ResultXML extends BasicXML {
	boolean debug = false; 
	
	int version;
	
	/**
	 * Main constructor for ResultXML
	 * 
	 * @param d - JFrame which started this application, possibly null
	**/
	public ResultXML(JFrame d) {
		super(d);
		rootTag = "result";
		systemLOCAL = "Result-1.2.dtd";
		systemURL = "http://www.paperdb.example/DTDs/" + systemLOCAL;
	}

	/**
	 * Builds one ResultObject from an experimentInfo element. Child elements may come in any
	 * order, and unknown ones are printed and skipped. Returns null only when the child list
	 * itself is null.
	 */
	private ResultObject parseExperiment(Node item) {
		ResultObject ro = new ResultObject();
		ro.init();
		
		ArrayList<String> contexts = new ArrayList<String>();
		ArrayList<String> paradigms = new ArrayList<String>();
		ArrayList<String> domains = new ArrayList<String>();
		
		NodeList list = item.getChildNodes();
		if (list == null) {
			System.out.println("ResultXML.parseExperiment(" + item.getNodeName() + ") - no kids");
			return null;
		}
		
		int length = list.getLength();
		String temp;
		for (int i = 0; i < length; i++) {
			Node node = list.item(i);
			// Whitespace text nodes between elements, like the indentation written by
			// addResultsFromSamePaper, are skipped, so formatting never affects what is read.
			if("#text".equals(node.getNodeName())) {
				continue;
			} else if("id".equals(node.getNodeName())){
				Node text = node.getFirstChild(); 
				temp = text.getNodeValue();
				try {
					ro.expID = Integer.parseInt(temp);
				} catch (Exception e) {
					// -1 marks an unreadable id. getExperimentInfo writes no id element for
					// negative ids, so a bad id is dropped when the result is written again.
					ro.expID = -1;
					e.printStackTrace();
				}
			} else if("name".equals(node.getNodeName())){
				Node text = node.getFirstChild(); 
				// Names are decoded with convertFromXML to pair with convertToXML in
				// getExperimentInfo; modality and the list fields are read raw.
				ro.name = text == null ? "" : StringUtilities.convertFromXML(text.getNodeValue());
			} else if("modality".equals(node.getNodeName())){
				Node text = node.getFirstChild(); 
				ro.modality = text == null ? "" : text.getNodeValue();
			} else if("subjectCount".equals(node.getNodeName())){
				Node text = node.getFirstChild(); 
				temp = text.getNodeValue();
				try {
					// When parsing fails, nSubjects keeps whatever init() gave it.
					ro.nSubjects = Integer.parseInt(temp);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if("locationCount".equals(node.getNodeName())){
				Node text = node.getFirstChild(); 
				temp = text.getNodeValue();
				try {
					ro.nLocations = Integer.parseInt(temp);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("searchHit".equals(node.getNodeName())) {
				// The element's presence alone means true and its content is ignored. The writer
				// emits an empty searchHit only when the flag is set.
				ro.searchHit = true;
			} else if ("context".equals(node.getNodeName())) {
				Node text = node.getFirstChild();
				if (text != null) {
					temp = text.getNodeValue();
					if (temp != null && !"".equals(temp)) {
						// Context and paradigmClass drop empty or null text values;
						// behavioralDomain below keeps any value from a present child.
						contexts.add(temp);
					}					
				}
			} else if ("paradigmClass".equals(node.getNodeName())) {
				Node text = node.getFirstChild();
				if (text != null) {
					temp = text.getNodeValue();
					if (temp != null && !"".equals(temp)) {
						paradigms.add(temp);
					}					
				}
			} else if ("behavioralDomain".equals(node.getNodeName())) {
				Node text = node.getFirstChild(); 
				if (text != null) {
					temp = text.getNodeValue();
					domains.add(temp);
				}
			} else {
				System.out.println("ResultItem: unknown type - " + node.getNodeName());
			}
		}
		// No entries of a kind gives a null array, not a zero-length one. getExperimentInfo writes
		// nothing for either case.
		if (contexts.size() > 0) {
			ro.context = new String[contexts.size()];
			for (int i = 0; i < contexts.size(); i++) {
				ro.context[i] = contexts.get(i);
			}
		} else {
			ro.context = null;
		}
		if (paradigms.size() > 0) {
			ro.paradigmClass = new String[paradigms.size()];
			for (int i = 0; i < paradigms.size(); i++) {
				ro.paradigmClass[i] = paradigms.get(i);
			}
		} else {
			ro.paradigmClass = null;
		}
		if (domains.size() > 0) {
			ro.behavioralDomain = new String[domains.size()];
			for (int i = 0; i < domains.size(); i++) {
				ro.behavioralDomain[i] = domains.get(i);
			}
		} else {
			ro.behavioralDomain = null;
		}
		return ro;
	}
	
	/**
	 * Flattens one resultInfo into a list of ResultObjects that share its citation and prose. A
	 * node that is not a resultInfo gives an empty list, never null.
	 */
	private ArrayList<ResultObject> parseResult(Node item) {
		ArrayList<ResultObject> list = new ArrayList<ResultObject>();
		
		String name = item.getNodeName();
		if(!"resultInfo".equals(name)) {
			System.out.println("ResultXML.parseResult(" + name + ") is not a resultInfo node");
			return list;
		}
		
		NodeList list2 = item.getChildNodes();
		if (list2 == null) {
			System.out.println("ResultXML.parseResult(" + name + ") has no kids");
			return list;
		}
		
		int length = list2.getLength();
		ResultObject ro = null;
		Citation citation = null;
		String prose = null;
		for (int i = 0; i < length; i++) {
			Node node = list2.item(i);
			if("#text".equals(node.getNodeName())) {
				continue;
			} else if("citation".equals(node.getNodeName())){
				citation = PaperXML.parseCitation(node);
			} else if("prose".equals(node.getNodeName())){
				prose = PaperXML.parseProseString(node);
			} else if("experimentInfo".equals(node.getNodeName())){
				// Citation and prose are picked up in document order, so an experimentInfo placed
				// before them gets the values seen so far, or null.
				ro = parseExperiment(node);
				ro.citation  = citation;
				ro.prose = prose;
				list.add(ro);
				ro = null;
			}
		}
		
		// Citation and prose are not returned separately; they exist only on each ResultObject.
		if ((citation != null || prose != null) && debug) {
			System.out.println("ResultXML.parseResult - not adding ciation & prose because they should already be there...");
		}
		return list;
	}
	
	
	/**
	 * Creates a Document representing the file and parses the actual Results from that Document
	 * using getResults(Document)
	 * 
	 * @param fileName - name of the file to open
	 * @return - an ArrayList of ResultObjects
	**/
	public ArrayList<ResultObject> getResults(String fileName) {
		Document document = parse(fileName);
		ArrayList<ResultObject> list = getResults(document);
		return list;
	}
	
	
	/**
	 * Takes a Document object and parses it to retrieve the ResultObjects detailed in the file
	 * result.xml is leveled: resultInfo -> (citation, prose , experimentInfo(any-many))
	 * 
	 * @param document - Document representing the result.xml file to parse
	 * @return - an ArrayList of ResultObjects
	**/
	public ArrayList<ResultObject> getResults(Document document) {
		// Children other than text and message all go to parseResult, which prints and ignores
		// anything that is not a resultInfo. Results from all resultInfo elements are concatenated
		// in document order.
		NodeList list = getRoot(document).getChildNodes();
		
		ArrayList<ResultObject> resultList = new ArrayList<ResultObject>();
		ArrayList<ResultObject> temp;
		
		for(int i = 0; i < list.getLength(); i++) { // for each resultInfo
			Node result = list.item(i);		
			if("#text".equals(result.getNodeName())) {
				continue;
			} else if("message".equals(result.getNodeName())){
				continue;
			}
			
			temp = parseResult(result);
			if (temp != null) {
				resultList.addAll(temp);
			}
		}
		return resultList;
	}
	
	
	/**
	 * Takes a Document object and looks for a 'message' element before the first resultInfo.
	 * If it exists, the value of its first child is returned, or "no message" if that can't be read.
	 * If it doesn't exist, null is returned.
	 * 
	 * @param document - Document representing the result.xml file to parse
	 * @return - the message, or null
	**/
	public String getMessage(Document document) {
		String returnable = null;
		// Only root children before the first resultInfo are searched, so a message placed after
		// it is never found.
		NodeList list = getRoot(document).getChildNodes();
		
		for(int i=0; i<list.getLength(); i++) { // for each resultInfo
			Node node = list.item(i);
			if ("message".equals(node.getNodeName())) { // if it has a message node, and it has a nodeValue, use that value
				try {
					// A message element with no child throws here, which yields "no message".
					returnable =  node.getFirstChild().getNodeValue();
				} catch (Exception e) {
					returnable = "no message";
				}
				if (debug)
					System.err.println("ResultXML.getMessage: " + returnable);
				break;
			} else if("resultInfo".equals(node.getNodeName())) { // no message node, break out
				if (debug)
					System.err.println("ResultXML.getMessage: hit results... no message then...");
				break;
			}
		}
		
		return returnable;
	}
	
	
	/**
	 * Simple method to print the ResultObjects from a Document object
	 * 
	 * @param document - Document object created by ResultXML.parse(String)
	**/
	@Override
	public void print(Document document) {
		ArrayList<ResultObject> list = getResults(document);
		for(int i = 0; i < list.size(); i++) {
			ResultObject ro = list.get(i);
			System.out.println(ro);
		}
	}
	
	
	/**
	 * Sets or adds a 'message' Node with a nodeValue of message in an existing result.xml Document
	 * If a 'message' node already exists, it's value is replaced.
	 * 
	 * @param document - Document object representing a result.xml file
	 * @param message - String to use as the new message
	**/
	public void setMessage(Document document, String message) {
		Node root = getRoot(document);
		Node check = null;
		// Same search window as getMessage, so both agree on which message element counts.
		NodeList list = getRoot(document).getChildNodes();
		
		for(int i=0; i<list.getLength(); i++) { // for each resultInfo
			Node node = list.item(i);			
			if ("message".equals(node.getNodeName())) { // if it has a message node, use that to replace the nodeValue
				check = node;
				break;
			} else if("resultInfo".equals(node.getNodeName())) { // no message node, break out
				break;
			}
		}
		
		// A message after the first resultInfo is not found, and another one is inserted at the
		// front.
		if (check == null) {
			// need to add the message node
			check = document.createElement("message");
			
			// add essential xml markup
			Node tempNode = root.getFirstChild();
			// The new message goes before every existing child, ahead of all resultInfo elements,
			// which is where getMessage looks.
			if (tempNode != null) {
				root.insertBefore(document.createTextNode(t), tempNode);
				root.insertBefore(check, tempNode);
				root.insertBefore(document.createTextNode(t), tempNode);
			} else {
				root.appendChild(document.createTextNode(t));
				root.appendChild(check);
				root.appendChild(document.createTextNode(t));
			}
		} else {
			//remove the message
			while (check.hasChildNodes()) {
				// All old children are removed so the new text replaces, not extends, the previous
				// message.
				check.removeChild(check.getFirstChild());
			}
		}
		
		// add the message
		check.appendChild(document.createTextNode(message));
	}
	
	
	/**
	 * Method to add a single result, given its fields, to an already existing Document object
	 * 
	 * @param document - Document object representing a result.xml file
	**/
	public void addResult(
			Document document, 
			Citation citation, 
			String prose, 
			int expID, 
			String name, 
			String modality, 
			int nSubjects, 
			int nLocations, 
			String[] context, 
			String[] paradigmClass, 
			String[] behavioralDomain, 
			boolean searchHit) {
		ResultObject ro = new ResultObject();
		ro.citation = citation;
		ro.prose = prose;
		ro.expID = expID;
		ro.name = name;
		ro.modality = modality;
		ro.nLocations = nLocations;
		ro.nSubjects = nSubjects;
		ro.context = context;
		ro.paradigmClass = paradigmClass;
		ro.behavioralDomain = behavioralDomain;
		ro.searchHit = searchHit;
		addResult(document, ro);
	}
	
	
	/**
	 * Method to add a ResultObject to an already existing Document object
	 * 
	 * @param document - Document object representing a result.xml file
	 * @param resultObject - ResultObject to add to the Document
	**/
	public void addResult(Document document, ResultObject resultObject) {
		// Wrapping the single object lets one code path write every resultInfo.
		ArrayList<ResultObject> oneResult = new ArrayList<ResultObject>(1);
		oneResult.add(resultObject);
		addResultsFromSamePaper(document, oneResult);
	}
		
	
	/**
	 * Method to add several ResultObjects from the same paper to an existing Document object
	 * 
	 * @param document - Document object representing a result.xml file
	 * @param ros - ResultObjects to add to the Document
	**/
	public void addResultsFromSamePaper(Document document, ArrayList<ResultObject> ros) {
		// Citation and prose come from the first object only; those on later objects are ignored.
		// An empty list throws here, before the document is touched.
		ResultObject ro = ros.get(0);
		Node root = getRoot(document);
		Element newResultInfo; // resultInfo
		Node newCitationNode; // citation
		Node newProseNode; // prose
		Node temp;
		
		// New results always go at the end of the root, so an existing leading message stays
		// before them.
		root.appendChild(document.createTextNode(t));
		newResultInfo = document.createElement("resultInfo");
		root.appendChild(newResultInfo);
		
		if (debug)
			System.err.println("addResult...");
		PaperXML p = new PaperXML();
		p.setVersion(version);
		newCitationNode = PaperXML.parseCitation(document, ro.citation);
		// Text nodes like this are layout only; the readers skip them.
		temp = document.createTextNode(n+t+t);
		newResultInfo.appendChild(temp);
		newResultInfo.appendChild(newCitationNode);
		
		if (debug)
			System.err.println("Citation Done...");
		newProseNode = PaperXML.parseProse(document, ro.prose);
		temp = document.createTextNode(n+t+t);
		newResultInfo.appendChild(temp);
		newResultInfo.appendChild(newProseNode);
		
		if (debug)
			System.err.println("Prose Description Done...");
		
		// Each object becomes one experimentInfo inside the same resultInfo, in list order.
		Element exp;
		for (int i=0; i<ros.size(); i++) {
			ro = ros.get(i);
			temp = document.createTextNode(n+t+t);
			newResultInfo.appendChild(temp);
			exp = getExperimentInfo(document, ro);
			newResultInfo.appendChild(exp);
		}
		
		temp = document.createTextNode(n+t);
		newResultInfo.appendChild(temp);
		
		temp = document.createTextNode(n);
		root.appendChild(temp);
	}
	
	/**
	 * Returns the experimentInfo fields as an Element, given a ResultObject
	 * 
	 * @param document - Document object representing a result.xml file
	 * @param ro - ResultObject to convert to an experimentInfo element
	**/
	private Element getExperimentInfo(Document document, ResultObject ro) {
		// Writes fields in a fixed order: id, name, modality, subjectCount, locationCount,
		// context, paradigmClass, behavioralDomain, searchHit. The reader accepts any order.
		Element exp = document.createElement("experimentInfo");
		
		if (debug)
			System.err.println("Starting Experiment Info...");
			
		// Negative ids, including the -1 set for an unreadable id, are left out.
		if (ro.expID > -1) {
			exp.appendChild(document.createTextNode(n+t+t+t));
			Element id = document.createElement("id");
			id.appendChild(document.createTextNode(""+ro.expID));
			exp.appendChild(id);
		}
		if (debug)
			System.err.println("Id Done...");
			
		exp.appendChild(document.createTextNode(n+t+t+t));
		Element name = document.createElement("name");
		name.appendChild(document.createTextNode(StringUtilities.convertToXML(ro.name)));
		exp.appendChild(name);
		if (debug)
			System.err.println("Name Done...");
			
		exp.appendChild(document.createTextNode(n+t+t+t));
		Element modality = document.createElement("modality");
		modality.appendChild(document.createTextNode(ro.modality));
		exp.appendChild(modality);
		if (debug)
			System.err.println("Modality Done...");
			
		exp.appendChild(document.createTextNode(n+t+t+t));
		Element subjects = document.createElement("subjectCount");
		subjects.appendChild(document.createTextNode(""+ro.nSubjects));
		exp.appendChild(subjects);
		if (debug)
			System.err.println("Subject Count Done...");
			
		exp.appendChild(document.createTextNode(n+t+t+t));
		Element locations = document.createElement("locationCount");
		locations.appendChild(document.createTextNode(""+ro.nLocations));
		exp.appendChild(locations);
		if (debug)
			System.err.println("Location Count Done...");
		
		// A null or zero-length array writes nothing, and reading that back gives null.
		if (ro.context != null && ro.context.length>0) {
			for (int i=0; i<ro.context.length; i++) {
				exp.appendChild(document.createTextNode(n+t+t+t));
				Element context = document.createElement("context");
				context.appendChild(document.createTextNode(ro.context[i]));
				exp.appendChild(context);
			}
		}
		if (debug)
			System.err.println("Context Done...");
			
		
		if (ro.paradigmClass != null && ro.paradigmClass.length>0) {
			for (int i=0; i<ro.paradigmClass.length; i++) {
				exp.appendChild(document.createTextNode(n+t+t+t));
				Element paradigm = document.createElement("paradigmClass");
				paradigm.appendChild(document.createTextNode(ro.paradigmClass[i]));
				exp.appendChild(paradigm);
			}
		}
		if (debug)
			System.err.println("Paradigm Class Done...");
			
		
		if (ro.behavioralDomain != null && ro.behavioralDomain.length>0) {
			for (int i=0; i<ro.behavioralDomain.length; i++) {
				exp.appendChild(document.createTextNode(n+t+t+t));
				Element behavior = document.createElement("behavioralDomain");
				behavior.appendChild(document.createTextNode(ro.behavioralDomain[i]));
				exp.appendChild(behavior);
			}
		}
		if (debug)
			System.err.println("Behavioral Domain Done...");
			
		if (ro.searchHit) {
			exp.appendChild(document.createTextNode(n+t+t+t));
			Element searchHit = document.createElement("searchHit");
			exp.appendChild(searchHit);
		}
		if (debug)
			System.err.println("Search Hit Done...");
		
		exp.appendChild(document.createTextNode(n+t+t));
		if (debug)
			System.err.println("After appendChild");
		
		return exp;
	}
	
	
	/**
	 * Writes one sample result with a citation, prose and one experiment to output.xml in the
	 * working directory.
	 */
	public static void main(String[] args) {
		ResultXML l = new ResultXML(null);
		l.version = 1;
		
		String title = "Paper's Title!";
		String journal = "Fancy Journal Name";
		String volume = "123";
		String pageFrom = "50";
		String pageTo = "55";
		String[] auth = {"Author, First", "Second, Dude", "Person-The, Third"};
		String[] keys = {"key-one", "keyword", "key-three"};
		String mon = "Jan";
		String year = "1996";
		String country = "USA! USA!";
		String city = "Example City";
		String[] labs = {"Example Lab"};
		String med = "medline number";
		
		String doi = "10.3389/fnhum.2016.00680";
		Citation c  = new Citation(title, journal, volume, pageFrom, pageTo, "", auth, keys, mon,
				year, country, city, labs, med, doi);
		c.paper_id = 12345;
		
		String prose = "This is a very wordy prose description with lots of prose and lots of description...";
		
		int expID = 1;
		String name = "This is an experiment";
		String modality = "PET";
		int nSub = 10;
		int nLoc = 20;
		String[] context = {"context"};
		String[] paradigm = {"paradigm"};
		String[] behavior = new String[0];
		
		Document d = l.newDocument();
		ResultObject ro = new ResultObject();
		ro.citation = c;
		ro.prose = prose;
		ro.expID = expID;
		ro.name = name;
		ro.modality = modality;
		ro.nLocations = nLoc;
		ro.nSubjects = nSub;
		ro.context = context;
		ro.paradigmClass = paradigm;
		ro.behavioralDomain = behavior;
		ro.searchHit = true;
		l.addResult(d, ro);		
		l.save(new File("output.xml"), d);
	}
	
	
	/**
	 * Returns the version that this class uses
	 * 
	 * @return  the version in use
	**/
	public int getVersion() {
		return version;
	}
	
	
	/**
	 * Sets the version that this class uses
	 * 
	 * @param v  the version to use
	**/
	public void setVersion(int v) {
		// Passed on to PaperXML whenever results are added; the field stays 0 until set.
		version = v;
	}
}
