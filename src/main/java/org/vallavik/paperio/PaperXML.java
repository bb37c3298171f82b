/*
 * Converts between the Paper object model and paper XML documents, in both directions. Reading
 * starts at getPaper, which hands the DOM root to parsePaper; that method dispatches each child
 * element by name to a section reader (citation, submitter, subject groups, conditions, sessions,
 * template, imaging, experiments and so on) and assembles a Paper. Writing starts at
 * getPaperDocument, which picks the DTD from the paper, creates a document and lets addPaper
 * append each section's writer output in a fixed order, with whitespace text nodes between them.
 * Each section has a Node overload that reads and a Document overload that writes. The static
 * paperType and version fields, together with the inherited systemLOCAL chosen by setDTD, are
 * shared by every instance and control sparse handling, field formats and optional elements, so
 * setDTD and setVersion must run before reading or writing.
 */
package org.vallavik.paperio;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Instructions;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.SpatialNormalization;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Submitter;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;
import org.vallavik.scribe.ICDCodeLookup;
import org.vallavik.util.BasicXML;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class to parse papers described in the Paper DTD.
 * 
 */
public class PaperXML extends BasicXML {
	
   /**
    * When true, parsePaper and parseCitation print each child element name and each section they
    * find to the console. Nothing in this class changes it.
    */
   private static boolean debug = false;
	
   /**
    * Static, so shared by every PaperXML instance. setDTD and setPaperType set it, each parsed
    * Experiment and Paper is stamped with it, and the experiment writer uses it to decide whether
    * activation and controlType are emitted.
    */
   private static int paperType;
   /**
    * Static DTD revision selector; the branches test for 0 and 1. It picks the DTD file in setDTD,
    * decides whether doi is written, and decides whether ages are read and written as integers (0)
    * or as decimals (other values).
    */
   private static int version;
      
   public PaperXML()
   {
      super(null);
   }

   public PaperXML(JFrame f) {
      super(f);
   }
   
   public int getVersion() {
	   return version;
   }

   public void setVersion(int version) {
	   // Although this is an instance method, it writes the static field, so the new version
	   // applies to every PaperXML object. It does not pick a new systemLOCAL; call setDTD
	   // afterwards if the DTD file should change too.
	   PaperXML.version = version;
   }

   public static int getPaperType(String type)
   {
      // Matching ignores case, and a null name becomes "", which matches no keyword and so yields
      // -1.
      String lower = (type==null ? "" : type.toLowerCase());
      
      // The tests run in order, so a name that matches several groups takes the first. For
      // example, "PaperFunctional-1.3.dtd" contains "functional" and maps to PAPER_TYPE_FUNC,
      // "PaperVBM-1.4.dtd" reaches the second test through "vbm", and "PaperResting-1.1.dtd"
      // reaches the third through "resting".
      if (lower.contains("functional") ||
          lower.contains("task") ||
          lower.contains("vallavik"))
      {
         return Paper.PAPER_TYPE_FUNC;
      }
      else if (lower.contains("vbm") ||
               lower.contains("structural") ||
               lower.contains("anatomical"))
      {
         return Paper.PAPER_TYPE_ANAT;
      }
      else if (lower.contains("resting") ||
               lower.contains("vbp"))
      {
         return Paper.PAPER_TYPE_REST;
      }
      else
      {
         // A name matching no keyword gives -1. No branch of setDTD(int, boolean) handles -1, so
         // the previous DTD file name stays in place.
         return -1;
      }
   }
   
   public void setPaperType(int pt)
   {
      // Only the static type changes. systemLOCAL, and therefore isSparse, isVBM and isResting,
      // stay as the last setDTD call left them.
      paperType = pt;
   }

	public void setDTD(Document d)
   {
		String systemId;
      try
		{
			// Under the DOM API, getDoctype returns null for a document without a DOCTYPE. Such a
			// document throws here; the exception is caught and printed, and the type and DTD
			// settings keep their previous values.
			systemId = d.getDoctype().getSystemId();
         setDTD(systemId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
   }
   
   /** Set the systemId based on the document name. */
   public void setDTD(String type)
   {
	   try {
		   // paperType is assigned before the sparse test. A null type therefore still resets it
		   // to -1 before type.indexOf throws and the stack trace is printed.
		   paperType = getPaperType(type);
		   // The sparse flag is a case-sensitive search for "Sparse" anywhere in the system
		   // identifier, as in "PaperSparse-1.0.dtd"; "papersparse" would not match.
		   boolean sparse = (type.indexOf("Sparse") > -1);
		   setDTD(paperType, sparse);
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }
   
   /** Insures that the current rooTag corresponds with the current paper type.
    * 
    * @param sparse
    * @param paperType
    */
   public void setDTD(boolean sparse, int paperType) {
	   // Does the same as setDTD(int, boolean) with the arguments in the other order. The resting,
	   // VBM and sparse shortcuts below go through this form.
	   setDTD(paperType, sparse);
   }
      
   /** Insures that the current rooTag corresponds with the current paper type.
    * 
    * @param paperType
    * @param sparse
    */
   public void setDTD(int paperType, boolean sparse)
   {
         // This is a static write, so it changes the type seen by every instance and by later
         // readers and writers.
         PaperXML.paperType = paperType;
         // Every paper DTD uses the root tag "paper". Only setLocationDTD sets a different root,
         // so this line also undoes a previous getLocationDocument.
         rootTag = "paper";
           
         if (paperType==Paper.PAPER_TYPE_ANAT) {
        	 // Anatomical papers have a file only for versions 0 and 1. Any other version leaves
        	 // systemLOCAL at its previous value.
        	 if (version==0)
        		 systemLOCAL = "PaperVBM-1.1.dtd";
        	 else if (version==1)
        		 systemLOCAL = "PaperVBM-1.4.dtd";
         } else if (paperType==Paper.PAPER_TYPE_FUNC && sparse) {
        	 // Sparse applies only to functional papers and has a single DTD file whatever the
        	 // version. A sparse flag combined with another type is ignored by these branches.
        	 systemLOCAL = "PaperSparse-1.0.dtd";
         } else if (paperType==Paper.PAPER_TYPE_FUNC && !sparse) {
        	 if (version==0)
        		 systemLOCAL = "PaperFunctional-1.2.dtd";
        	 else if (version==1)
        		 systemLOCAL = "PaperFunctional-1.3.dtd";
         } else if (paperType==Paper.PAPER_TYPE_REST) {
        	 // Resting papers map every nonzero version to the newer file. The anatomical and
        	 // non-sparse functional branches recognise only versions 0 and 1.
        	 if (version==0)
        		 systemLOCAL = "PaperResting-1.0.dtd";
        	 else
        		 systemLOCAL = "PaperResting-1.1.dtd";
         }
         // systemURL is rebuilt from systemLOCAL even when no branch matched, so in that case it
         // follows the previous file name.
         systemURL = "http://www.dtd-host.example/DTDs/" + systemLOCAL;
   }
   
   /** Insures a valid DTD is set for parsing locations. */
   public void setLocationDTD()
   {
         // The location document is rooted at "remove" instead of "paper". Because systemLOCAL no
         // longer names a paper DTD, isSparse, isVBM and isResting all return false until setDTD
         // runs again.
         rootTag = "remove";
         systemLOCAL = "Locations-1.0.dtd";
         systemURL = "http://www.dtd-host.example/DTDs/" + systemLOCAL;
   }
   
   public void setResting()
   {
      // The resting and VBM shortcuts pass sparse as false, because only the functional branch of
      // setDTD has a sparse DTD file.
      setDTD(false, Paper.PAPER_TYPE_REST);
   }

   public void setVBM()
   {
      setDTD(false, Paper.PAPER_TYPE_ANAT);
   }
   
   public void setSparse()
   {
      setDTD(true, Paper.PAPER_TYPE_FUNC);
   }
   
   private boolean isResting()
   {
      // The mode checks read the chosen DTD file name rather than paperType, so they reflect the
      // last setDTD or setLocationDTD call. For example, "PaperResting-1.1.dtd" contains "Rest".
      return (systemLOCAL.indexOf("Rest") != -1);
   }
   
   private boolean isVBM()
   {
      return (systemLOCAL.indexOf("VBM") != -1);
   }
   
   private boolean isSparse()
   {
      // isSparse drives the sparse handling in parseCondition (both directions), in
      // parseExperiment (both directions) and in parsePaper's sparse flag.
      return (systemLOCAL.indexOf("Sparse") != -1);
   }
   
   private static String getChildValue(Node parent, String childName)
   {
      // Only direct children are searched, and the first child with exactly this name wins; later
      // duplicates are ignored. A null parent or name returns null.
      if (parent == null || childName == null) return null;
      
      NodeList children = parent.getChildNodes();
      if (children == null) return null;
      int nKids = children.getLength();
      for (int i = 0; i < nKids; i++)
      {
         Node child = children.item(i);
         String nodeName = child.getNodeName();
         if (childName.equals(nodeName))
         {
            // The text comes from getTextValue, so an element that exists but is empty yields
            // null, the same result as a missing element.
            return getTextValue(child);
         }
      }
      
      return null;
   }
   
   private static String getTextValue(Node n)
   {
      if (n == null) return null;
      
      // Only the first child's value is taken. Text split across several child nodes contributes
      // only its first part. An element whose first child is another element returns null, because
      // DOM element nodes have a null node value.
      Node textNode = n.getFirstChild();
      if (textNode == null) return null;
      
      return textNode.getNodeValue();
   }
   
//******************************** Citation start *************************************//
   private static void addEmptyNode(Document d, Node parent, String name, String indent){
	   // Passing null text produces an element with no content. The writers use this for flag
	   // elements such as isAuthor.
	   addTextNode(d, parent, name, null, indent);
   }
   
   private static void addTextNode(Document d, Node parent, String name, String text, String indent)
   {
      // The indent text node is appended before the element so that the whitespace precedes the
      // new tag. A null or empty indent adds nothing.
      if (indent!=null && indent.length()>0)
    	  parent.appendChild(d.createTextNode(indent));
      Element textNode = d.createElement(name);
      // With null text the element gets no child. Callers that pass fields which may be null, such
      // as month, year or medline, therefore emit empty elements rather than skipping them.
      if (text!=null)
    	  textNode.appendChild(d.createTextNode(text));
      parent.appendChild(textNode);
   }
   
   protected static Citation parseCitation(Node item)
   {
	  // Returns null for a null node or for any element not named "citation", so callers may pass
	  // any child without checking its name first.
	  if (item != null && "citation".equals(item.getNodeName()))
	  {
		  // Fields start as "" so that missing elements read as empty. An element that is present
		  // but empty sets its field to null through getTextValue, which is why the conversions
		  // below check for null.
		  String bmapID = "";
	      String title = "";
	      String journal = "";
	      String volume = "";
	      String pageFrom = "";
	      String pageTo = "";
	      String month = "";
	      String year = "";
	      String country = "";
	      String city = "";
	      String lab = "";
	      String medline = "";
	      String doi = "";
	      ArrayList<String> authors = new ArrayList<String>();
	      ArrayList<String> keywords = new ArrayList<String>();
	      
	      NodeList kids = item.getChildNodes();
	      if (kids == null)
	      {
	         System.out.println("PaperXML.parseCitation("+item.getNodeName()+") - no kids");
	         return null;
	      }
	      
	      int size = kids.getLength();
	      for (int i = 0; i < size; i++)
	      {
	         Node child = kids.item(i);
	         String nodeName = child.getNodeName();
	         
	         // only deal with childNodes that are XML elements
	         if (!("#text".equals(nodeName)))
	         {
	            if (debug) System.out.println("PaperXML.parseCitation - "+nodeName);
	            if ("bmapID".equals(nodeName))
	               bmapID = getTextValue(child);
	            else if ("title".equals(nodeName))
	               title = getTextValue(child);
	            else if ("journal".equals(nodeName))
	               journal = getTextValue(child);
	            else if ("volume".equals(nodeName))
	               volume = getTextValue(child);
	            else if ("pageFrom".equals(nodeName))
	               pageFrom = getTextValue(child);
	            else if ("pageTo".equals(nodeName))
	               pageTo = getTextValue(child);
	            else if ("month".equals(nodeName))
	               month = getTextValue(child);
	            else if ("year".equals(nodeName))
	               year = getTextValue(child);
	            else if ("country".equals(nodeName))
	               country = getTextValue(child);
	            else if ("city".equals(nodeName))
	               city = getTextValue(child);
	            else if ("institution".equals(nodeName))
	               lab = getTextValue(child);
	            else if ("medline".equals(nodeName))
	               medline = getTextValue(child);
	            else if ("doi".equals(nodeName))
	                doi = getTextValue(child);
	            else if ("author".equals(nodeName)) {
	               // Repeated author elements accumulate in document order. An empty author
	               // element is reported and dropped, so no null ever enters the list.
	               String a = getTextValue(child);
	               if (a!=null)
	            	   authors.add(a);
	               else
	                  System.err.println("PaperXML.parseCitation: unable to parse author node");
	            } else if ("keyword".equals(nodeName)) {
	               String k = getTextValue(child);
	               if (k!=null)
	            	   keywords.add(k);
	               else
	                  System.err.println("PaperXML.parseCitation: unable to parse keyword node");
	            } else {
	               System.out.println("PaperXML.parseCitation: unknown type - "+nodeName);
	            }
	         } // end of if clause
	      } // end of for loop
	      
	      // Now convert from XML if necessary
	      if (title!=null) title = StringUtilities.convertFromXML(title);
	      // Only title, journal, institution, country and city are unescaped here. Volume, pages,
	      // month, year, medline and doi reach the Citation exactly as read, which may be null.
	      if (journal!=null) journal = StringUtilities.convertFromXML(journal);
	      if (lab!=null) lab = StringUtilities.convertFromXML(lab);
	      if (country!=null) country = StringUtilities.convertFromXML(country);
	      if (city!=null) city = StringUtilities.convertFromXML(city);
	      
	      // Authors and keywords are unescaped in place before being copied into the String arrays
	      // the Citation constructor takes.
	      for (int i = 0; i < authors.size(); i++) {
	    	  String a = authors.get(i);
	    	  a = StringUtilities.convertFromXML(a);
	    	  authors.set(i, a);
	      }
	      for (int i = 0; i < keywords.size(); i++) {
	    	  String k = keywords.get(i);
	    	  k = StringUtilities.convertFromXML(k);
	    	  keywords.set(i, k);
	      }
	      
	      String[] auth = new String[authors.size()];
	      for (int i = 0; i < authors.size(); i++)
	         auth[i] = authors.get(i);
	      
	      String[] keys = new String[keywords.size()];
	      for (int i = 0; i < keywords.size(); i++)
	         keys[i] = keywords.get(i);
	      
	      // The single institution becomes a one-element Lab array. The writer reads back only
	      // Lab[0].
	      String[] labs = {lab};
	      
	      Citation c = new Citation(title,journal,volume,pageFrom,pageTo,"",auth,keys,
	    		  									 month,year,country,city,labs,medline,doi);
	      // bmapID becomes paper_id. A missing value (""), an empty element (null) or non-numeric
	      // text all make parseInt throw; the exception is caught and paper_id becomes -1. For
	      // example, "<bmapID>1203</bmapID>" gives 1203.
	      try {
	          c.paper_id = Integer.parseInt(bmapID);
	       } catch (Exception e) {
	          c.paper_id = -1;
	       }
	      
	      return c;
	   } // end of if item wrong
	  return null;
   }
   
   protected static org.w3c.dom.Node parseCitation(org.w3c.dom.Document d, Citation c)
   {
	   // Writes the citation with indent t+t, one t deeper than parseCitationPaper, which addPaper
	   // uses for the citation directly under the root.
	   return parseCitation(d, c, (t+t));
   }
   
   private static org.w3c.dom.Node parseCitationPaper(org.w3c.dom.Document d, Citation c)
   {
	   return parseCitation(d, c, t);
   }
   
   private static org.w3c.dom.Node parseCitation(org.w3c.dom.Document d, Citation c, String indent)
   {
      org.w3c.dom.Node citation = d.createElement("citation");
      // Each child is preceded by n+indent+t, and the element ends with an n+indent text node, so
      // children sit one t further in than the closing tag. paper_id is written as decimal text,
      // so a citation read without a bmapID writes back "-1".
      addTextNode(d, citation, "bmapID", ""+c.paper_id, n+indent+t);
      addTextNode(d, citation, "title", StringUtilities.convertToXML(c.title), n+indent+t);
      for (int i = 0; (c.authors!=null && i < c.authors.length); i++) {
    	  String a = StringUtilities.convertToXML(c.authors[i]);
    	  if (a.indexOf("\\u")!=-1 || a.indexOf("&#")!=-1) {
    		  System.out.println("Escape character for XML: "+a);
    	  }
    	  addTextNode(d, citation, "author", StringUtilities.convertToXML(c.authors[i]), n+indent+t);
      }
      addTextNode(d, citation, "journal", StringUtilities.convertToXML(c.journal), n+indent+t);
      // Volume and the two page fields are omitted when null. Month, year, institution, city,
      // country and medline are written even when null, as empty elements.
      if (c.volume!=null)
    	  addTextNode(d, citation, "volume", c.volume, n+indent+t);
      if (c.page_from!=null)
    	  addTextNode(d, citation, "pageFrom", c.page_from, n+indent+t);
      if (c.page_to!=null)
    	  addTextNode(d, citation, "pageTo", c.page_to, n+indent+t);
      addTextNode(d, citation, "month", c.Month, n+indent+t);
      addTextNode(d, citation, "year", c.Year, n+indent+t);
      // Lab must be non-null with at least one entry, since Lab[0] is read without a check. Only
      // that first institution is written.
      addTextNode(d, citation, "institution", StringUtilities.convertToXML(c.Lab[0]), n+indent+t);
      addTextNode(d, citation, "city", StringUtilities.convertToXML(c.City), n+indent+t);
      addTextNode(d, citation, "country", StringUtilities.convertToXML(c.Country), n+indent+t);
      for (int i = 0; (c.keywords!=null && i < c.keywords.length); i++) {
    	  addTextNode(d, citation, "keyword", StringUtilities.convertToXML(c.keywords[i]), n+indent+t);
      }
      addTextNode(d, citation, "medline", c.Medline_number, n+indent+t);
      // doi exists only in the version 1 format, and an empty doi is omitted. Writing with version
      // 0 therefore drops a doi that was read under version 1.
      if (version==1 && c.doi!=null && c.doi.contentEquals("")==false)
    	  addTextNode(d, citation, "doi", c.doi, n+indent+t);
      citation.appendChild(d.createTextNode(n+indent));
      return citation;
   }
   
//******************************** submitter start *************************************//
   public static Submitter parseSubmitter(Node item)
   {
	   // Returns null for a null node or a non-submitter element.
	   if (item!=null && "submitter".equals(item.getNodeName())) {
         // As in parseCitation, an empty child element turns its field into null; the
         // normalisation after the loop deals with some of these.
         String name = "";
         String email = "";
         String phone = "";
         String address = "";
	 	 String type = "";
	 	 boolean isAuthor = false;
	 	 
	 	 NodeList kids = item.getChildNodes();
         if (kids == null)
         {
            System.out.println("PaperXML.parseSubmitter("+item.getNodeName()+") - no kids");
            return null;
         }
         
         int size = kids.getLength();
         for (int i = 0; i < size; i++)
         {
            Node child = kids.item(i);
            String nodeName = child.getNodeName();
            
            // only deal with childNodes that are XML elements
            if (!("#text".equals(nodeName))) {
               if ("coderName".equals(nodeName))
                  name = getTextValue(child);
               else if ("coderEmail".equals(nodeName))
                  email = getTextValue(child);
               else if ("coderPhone".equals(nodeName))
            	  phone = getTextValue(child);
               else if ("coderAddress".equals(nodeName))
            	  address = getTextValue(child);
               else if ("coderType".equals(nodeName))
            	  type = getTextValue(child);
               else if ("isAuthor".equals(nodeName))
            	  isAuthor = true;
               else 
            	  System.out.println("PaperXML.parseSubmitter: unknown type - "+nodeName);
            } // end of if clause
         } // end of for loop
         
         // Now convert from XML if necessary
         if (name!=null) name = StringUtilities.convertFromXML(name);
         // Only name and address are unescaped. Phone, address and email are then normalised from
         // null to "", while name and type may remain null.
         if (address!=null) address = StringUtilities.convertFromXML(address);
         if (phone==null) phone = "";
         if (address==null) address = "";
         if (email==null) email = "";
         
         Submitter s = new Submitter();
         s.isAuthor = isAuthor;
         s.Coder_Name = name;
         s.Coder_Email = email;
         s.Coder_Phone = phone;
         s.Coder_Address = address;
         s.coderType = type;
         
         return s;
	   } // end of if item null or wrong
	   return null;
   }
   
   public static org.w3c.dom.Node parseSubmitter(org.w3c.dom.Document d, Submitter s)
   {
	  // Children are written after n+t+t, and the element is closed with n+t to line up with the
	  // other sections under the root.
	  String indent = t+t;
      org.w3c.dom.Node submitter = d.createElement("submitter");
      // The name is written even when null, as an empty element. The other fields are omitted when
      // null, and isAuthor is written as an empty element only when true, which mirrors how the
      // reader interprets it.
      addTextNode(d, submitter, "coderName", StringUtilities.convertToXML(s.Coder_Name), n+indent);
      if (s.Coder_Email!=null) addTextNode(d, submitter, "coderEmail", s.Coder_Email, n+indent);
      if (s.Coder_Phone!=null) addTextNode(d, submitter, "coderPhone", s.Coder_Phone, n+indent);
      if (s.Coder_Address!=null) addTextNode(d, submitter, "coderAddress", StringUtilities.convertToXML(s.Coder_Address), n+indent);
      if (s.coderType!=null) addTextNode(d, submitter, "coderType", s.coderType, n+indent);
      if (s.isAuthor) addEmptyNode(d, submitter, "isAuthor", n+indent);
      submitter.appendChild(d.createTextNode(n+t));
      return submitter;
   }

//******************************** prose start *************************************//
   public static String parseProseString(Node item)
   {
      if (item!=null && "prose".equals(item.getNodeName())){
    	  // Only the first child's text is read, so an empty prose element returns null rather
    	  // than "".
    	  String prose = getTextValue(item);
    	  if (prose!=null) {
    		  prose = StringUtilities.convertFromXML(prose);
    	  }
    	  return prose;
      }
      return null;
   }
   
   
   public static org.w3c.dom.Node parseProse(org.w3c.dom.Document d, String s)
   {
      org.w3c.dom.Node prose = d.createElement("prose");
      // No indentation nodes are added inside the element, because any whitespace text node there
      // would become the content that getTextValue reads back.
      prose.appendChild(d.createTextNode(StringUtilities.convertToXML(s)));
      return prose;
   }
   
//******************************** abstract start *************************************//
   public static String parseAbstract(Node item)
   {
      if (item!=null && "abstract".equals(item.getNodeName())) {
    	  // Works like parseProseString: returns null for an empty abstract, otherwise the
    	  // unescaped text.
    	  String abs = getTextValue(item);
    	  if (abs!=null) abs = StringUtilities.convertFromXML(abs);
    	  return abs;
      }
      return null;
   }
   
   
   public static org.w3c.dom.Node parseAbstract(org.w3c.dom.Document d, String s)
   {
      org.w3c.dom.Node abs = d.createElement("abstract");
      // The text is escaped with convertToXML, the inverse of the convertFromXML call in the
      // reader, and carries no indentation nodes.
      abs.appendChild(d.createTextNode(StringUtilities.convertToXML(s)));
      return abs;
   }
//**************************** end abstract *******************************************//

//******************************** results synopsis start ********************************//
   public static String parseResultsSynopsis(Node item)
   {
      // The synopsis element holds the text that parsePaper stores as abstractBody for functional
      // papers.
      if (item!=null && "synopsis".equals(item.getNodeName())){
    	  String synopsis = getTextValue(item);
    	  if (synopsis!=null) synopsis = StringUtilities.convertFromXML(synopsis);
    	  return synopsis;
      }
      return null;
   }
   
   public static org.w3c.dom.Node parseResultsSynopsis(org.w3c.dom.Document d, String s)
   {
      org.w3c.dom.Node synopsis = d.createElement("synopsis");
      synopsis.appendChild(d.createTextNode(StringUtilities.convertToXML(s)));
      return synopsis;
   }

   /**
    * Returns null unless the node is a subjectGroup element.
    */
   private static Population parseSubject(Node item)
   {
      if (item!=null && "subjectGroup".equals(item.getNodeName())) {
         String id = "";
         String name = "";
	 	 String diagnosis = "";
	 	 // Diagnoses and ICD codes are collected as lists. After the loop the first entry of each
	 	 // also becomes the single Diagnosis or IDC value.
	 	 ArrayList<String> diagnoses = new ArrayList<String>();
	 	 String icdCode = "";
	 	 ArrayList<String> icds = new ArrayList<String>();
	 	 String ageOfOnset = "";
    	 String durationOfIllness = "";
    	 String treatmentStatus = "";
    	 String medication = "";
	 	 String totalSubjects = "";
	 	 String nativeLanguage = "";
	 	 String handedness = "";
	 	 String handednessRatio = "";
	 	 String gender = "";
	 	 String genderRatio = "";
	 	 String minAge = "";
	 	 String maxAge = "";
	 	 String meanAge = "";
	 	 String externalDescription = "";
	 	 ArrayList<String> ageClass = new ArrayList<String>();
	 	 String sexMatchedControls = "";
	 	 String ageMatchedControls = "";
	 	 String description = "";
	 	 ArrayList<String> externalVariable = new ArrayList<String>();
	 	 ArrayList<ExternalAssessmentWithScores> externalAssessmentScores = new ArrayList<ExternalAssessmentWithScores>();
	 	 
	 	 NodeList kids = item.getChildNodes();
         if (kids == null)
         {
            System.out.println("PaperXML.parseSubject("+item.getNodeName()+") - no kids");
            return null;
         }
         
         int size = kids.getLength();
         for (int i = 0; i < size; i++) {
            Node child = kids.item(i);
            String nodeName = child.getNodeName();
            
            // only deal with childNodes that are XML elements
            if (!("#text".equals(nodeName))) {
               if ("id".equals(nodeName))
                  id = getTextValue(child);
               else if ("name".equals(nodeName))
                  name = getTextValue(child);
               else if ("diagnosis".equals(nodeName)){
                  diagnosis = getTextValue(child);
                  // Every diagnosis element is unescaped and collected in document order. Empty
                  // ones return null and are skipped.
                  if (diagnosis!=null) diagnoses.add(StringUtilities.convertFromXML(diagnosis));
               }
               else if ("icdCode".equals(nodeName)){
                   icdCode = getTextValue(child);
                   if (icdCode!=null) icds.add(StringUtilities.convertFromXML(icdCode));
                }
               else if ("ageOfOnset".equals(nodeName)){
            	   ageOfOnset = getTextValue(child);
            	   // "0.0" is treated as unset, matching the version 1 writer, which emits an
            	   // empty ageOfOnset for zero. An empty element, which yields null, also becomes
            	   // "".
            	   if (ageOfOnset==null || ageOfOnset.contentEquals("0.0"))
            		   ageOfOnset = "";
                }
               else if ("durationOfIllness".equals(nodeName))
            	   durationOfIllness = getTextValue(child);
               else if ("treatmentStatus".equals(nodeName))
            	   treatmentStatus = getTextValue(child);
               else if ("medication".equals(nodeName))
            	   medication = getTextValue(child);
               else if ("totalSubjects".equals(nodeName))
                  totalSubjects = getTextValue(child);
               else if ("nativeLanguage".equals(nodeName))
            	  nativeLanguage = getTextValue(child);
               else if ("handedness".equals(nodeName))
            	  handedness = getTextValue(child);
               else if ("handednessRatio".equals(nodeName))
            	  handednessRatio = getTextValue(child);
               else if ("gender".equals(nodeName))
            	  gender = getTextValue(child);
               else if ("genderRatio".equals(nodeName))
            	  genderRatio = getTextValue(child);
               else if ("minAge".equals(nodeName))
                  minAge = getTextValue(child);
               else if ("maxAge".equals(nodeName))
                  maxAge = getTextValue(child);
               else if ("meanAge".equals(nodeName)){
                  meanAge = getTextValue(child);
                  // Mean age uses the same rule: "0.0" or an empty element becomes "", so the
                  // Population default is kept.
                  if (meanAge==null || meanAge.contentEquals("0.0"))
                	  meanAge = "";
               }
               else if ("ageClassification".equals(nodeName)) {
            	  // Age-classification labels are unescaped here and mapped to boolean flags after
            	  // the loop.
            	  String agec = getTextValue(child);
            	  ageClass.add(StringUtilities.convertFromXML(agec));
               }
               else if ("sexMatchedControls".equals(nodeName))
            	  sexMatchedControls = getTextValue(child);
               else if ("ageMatchedControls".equals(nodeName))
            	  ageMatchedControls = getTextValue(child);
               else if ("description".equals(nodeName))
              	  description = getTextValue(child);
               else if ("assessmentDescription".equals(nodeName))
            	  externalDescription = getTextValue(child);
               else if ("externalAssessment".equals(nodeName)) {
                   String var = getTextValue(child);
                   if (var!=null) externalVariable.add(StringUtilities.convertFromXML(var));
                } else if ("externalAssessmentScore".equals(nodeName)) {
               	   // Each externalAssessmentScore element is read through its direct children
               	   // assessment and score. Only the assessment name is unescaped; the score stays
               	   // as read.
               	   ExternalAssessmentWithScores eas = new ExternalAssessmentWithScores();
               	   eas.setAssessment(StringUtilities.convertFromXML(getChildValue(child, "assessment")));
               	   eas.setScore(getChildValue(child, "score"));
               	   externalAssessmentScores.add(eas);
                } else 
            	  System.out.println("PaperXML.parseSubject: unknown type - "+nodeName);
            } // end of if clause
         } // end of for loop
         
         // Now convert from XML if necessary
         if (name!=null) name = StringUtilities.convertFromXML(name);
         // Name, description and assessment description are unescaped after the loop, once their
         // final values are known.
         if (description!=null) description = StringUtilities.convertFromXML(description);
         if (externalDescription!=null) externalDescription = StringUtilities.convertFromXML(externalDescription);
         
         Population s = new Population();
         // id, totalSubjects, minAge and maxAge must be integer text when present. For example,
         // "18" sets Age_From to 18, while "18.5" makes Integer.valueOf throw out of this method.
         // When the element is absent the value stays "" and the Population default is kept.
         if (id.length()>0) s.ID = Integer.valueOf(id);
         if (totalSubjects.length()>0) s.Total_Subjects = Integer.valueOf(totalSubjects);
         if (minAge.length()>0) s.Age_From = Integer.valueOf(minAge);
         if (maxAge.length()>0) s.Age_To = Integer.valueOf(maxAge);
         // Version 0 stores ages as integers and reads the age of onset only when a mean age is
         // present. For example, meanAge "34" with ageOfOnset "20" sets both, while an empty
         // meanAge leaves both unset.
         if (version==0) {
        	 if (meanAge.length()>0) {
		         if (meanAge!=null && meanAge.length()>0) s.Mean_Age = Integer.valueOf(meanAge);
		         if (ageOfOnset!=null && ageOfOnset.length()>0) s.ageOfOnset = Integer.valueOf(ageOfOnset);
        	 }
         } else {
             // Later versions parse decimals, so "34.5" gives a Mean_Age of 34.5. The parsed mean
             // age is also printed to standard error.
             if (meanAge!=null && meanAge.length()>0 && !meanAge.contentEquals("")) {
             	System.err.println("s.Mean_Age = "+Float.parseFloat(meanAge));
                 s.Mean_Age = Float.parseFloat(meanAge);
             }
             if (ageOfOnset!=null && ageOfOnset.length()>0 && !ageOfOnset.contentEquals("")) {
                 s.ageOfOnset = Float.parseFloat(ageOfOnset);
             }
         }
         s.Name = name;
         s.diagnoses = diagnoses.toArray(new String[diagnoses.size()]);
         // The first diagnosis becomes Diagnosis. With no diagnosis elements the array is empty
         // and Diagnosis keeps its default.
         if (s.diagnoses!=null && s.diagnoses.length>0) s.Diagnosis = s.diagnoses[0];
         s.Diagnosis_Desc = description;
         s.icdGeneralCode = icds.toArray(new String[icds.size()]);
         // The first ICD code becomes IDC under the same rule as Diagnosis.
         if (s.icdGeneralCode!=null && s.icdGeneralCode.length>0) s.IDC = s.icdGeneralCode[0];
         s.Gender = gender;
         s.Native_Lang = nativeLanguage;
         s.handin_type = handedness;
         s.durationOfIllness = durationOfIllness;
         s.treatmentStatus = treatmentStatus;
         s.medication = medication;
         s.handednessRatio = handednessRatio;
         s.genderRatio = genderRatio;
         s.sexMatchedControls = sexMatchedControls;
         s.ageMatchedControls = ageMatchedControls;
         // Plain assessment names and scored assessments are stored separately. The writer emits
         // the plain names only when no scored assessment exists.
         s.setExternalAssessments(externalVariable.toArray(new String[externalVariable.size()]));
         s.setExternalAssessmentsScores(externalAssessmentScores.toArray(
        		 							new ExternalAssessmentWithScores[externalAssessmentScores.size()]));
         s.externalAssessmentsDescription = externalDescription;
         
         // The seven flags are indexed by the Population.AGE_CLASS_* constants. Labels must match
         // exactly, case included, and any other label sets nothing. Without any ageClassification
         // element the setter is never called.
         if (ageClass!=null && ageClass.size()>0) {
        	 boolean[] ac = new boolean[7];
        	 Iterator<String> i = ageClass.iterator();
        	 while (i.hasNext()) {
        		 String tmp = i.next();
                 switch(tmp){
                 case "Infant":
                	 ac[Population.AGE_CLASS_INFANT] = true;
                	 break;
                 case "Child":
                	 ac[Population.AGE_CLASS_CHILD] = true;
                	 break;
                 case "Pre-Adolescent":
                	 ac[Population.AGE_CLASS_PREADOL] = true;
                	 break;
                 case "Adolescent":
                	 ac[Population.AGE_CLASS_ADOLESENT] = true;
                	 break;
                 case "Early Adult":
                	 ac[Population.AGE_CLASS_EARLY_ADULT] = true;
                	 break;
                 case "Adult":
                	 ac[Population.AGE_CLASS_ADULT] = true;
                	 break;
                 case "Senior":
                	 ac[Population.AGE_CLASS_SENIOR] = true;
                	 break;
                 }
        	 }
        	 s.setAgeClassificationHashMap(ac);
         }
         
         return s;
      } // end of if item null or wrong
      return null;
   }
   
   private static org.w3c.dom.Node parseSubject(org.w3c.dom.Document d, Population p)
   {
	  // Children are written after n+t+t, and the element is closed with n+t.
	  String indent = t+t;
	  org.w3c.dom.Node subject = d.createElement("subjectGroup");
      addTextNode(d, subject, "id", ""+p.ID, n+indent);
      addTextNode(d, subject, "name", StringUtilities.convertToXML(p.Name), n+indent);
      // All diagnoses are written when the array has entries; otherwise the single Diagnosis is
      // written, as an empty element when it is null. Diagnoses are written without escaping,
      // unlike the name.
      if (p.diagnoses!=null && p.diagnoses.length>0) {
    	  for (int i = 0; i < p.diagnoses.length; i++)
    		  addTextNode(d, subject, "diagnosis", p.diagnoses[i], n+indent);
      } else {
    	  addTextNode(d, subject, "diagnosis", p.Diagnosis, n+indent);
      }
      // ICD output has three tiers. First comes the stored code array, skipping entries that start
      // with "Unknown". If that array is empty, a non-empty IDC is used. Failing both, codes are
      // looked up from the diagnosis text through ICDCodeLookup.
      if (p.icdGeneralCode!=null && p.icdGeneralCode.length>0) {
    	  for (int i = 0; i < p.icdGeneralCode.length; i++)
    		  if (!p.icdGeneralCode[i].startsWith("Unknown"))
    			  addTextNode(d, subject, "icdCode", p.icdGeneralCode[i], n+indent);
      } else if (p.IDC!=null && !p.IDC.equals("")) {
    	  addTextNode(d, subject, "icdCode", p.IDC, n+indent);
      } else if ((p.diagnoses!=null && p.diagnoses.length>0) || 
    	  	 (p.Diagnosis!=null && !p.Diagnosis.equals(""))) {
    	  ICDCodeLookup ilkup = new ICDCodeLookup(false);
    	  // The else below pairs with this if, because the for loop is its whole body. The single
    	  // Diagnosis is therefore looked up only when the diagnoses array is null or empty, and
    	  // "Normals" is never looked up in either branch.
    	  if (p.diagnoses!=null && p.diagnoses.length>0)
    		  for (int i = 0; i < p.diagnoses.length; i++){
    			  if (!p.diagnoses[i].equals("Normals")) {
    				  String tmp = ilkup.getCodes(p.diagnoses[i]);
    				  addTextNode(d, subject, "icdCode", tmp, n+indent);
    			  }
    		  }
    	  else
    		  if (p.Diagnosis!=null && !p.Diagnosis.equals("") && 
    			  	 !p.Diagnosis.equals("Normals")) {
				  String tmp = ilkup.getCodes(p.Diagnosis);
				  addTextNode(d, subject, "icdCode", tmp, n+indent);
    		  }
      }
      // The age-of-onset format depends on version. Above 0, zero is written as an empty element
      // and any other value as a double, so 12.5 gives "12.5". Version 0 omits the element unless
      // the value is positive and truncates it to an integer, so 12.7 gives "12".
      if (version>0) {
    	  if (p.ageOfOnset==0)
    		  addTextNode(d, subject, "ageOfOnset", "", n+indent);
    	  else
    		  addTextNode(d, subject, "ageOfOnset", ""+(double)p.ageOfOnset, n+indent);
      } else
    	  if (p.ageOfOnset>0)
    		  addTextNode(d, subject, "ageOfOnset", ""+Double.valueOf(p.ageOfOnset).intValue(), n+indent);
      // durationOfIllness is omitted when null or empty. Treatment status, medication, language,
      // handedness and gender are written even when null, as empty elements.
      if (p.durationOfIllness!=null && !p.durationOfIllness.equals(""))
    	  addTextNode(d, subject, "durationOfIllness", p.durationOfIllness, n+indent);
      addTextNode(d, subject, "treatmentStatus", p.treatmentStatus, n+indent);
      addTextNode(d, subject, "medication", p.medication, n+indent);
	  addTextNode(d, subject, "totalSubjects", Integer.toString(p.Total_Subjects), n+indent);
      addTextNode(d, subject, "nativeLanguage", p.Native_Lang, n+indent);
      addTextNode(d, subject, "handedness", p.handin_type, n+indent);
      if (p.handednessRatio!=null && !p.handednessRatio.equals(""))
    	  addTextNode(d, subject, "handednessRatio", p.handednessRatio, n+indent);
      addTextNode(d, subject, "gender", p.Gender, n+indent);
      if (p.genderRatio!=null && !p.genderRatio.equals(""))
    	  addTextNode(d, subject, "genderRatio", p.genderRatio, n+indent);
      // Ages are written through string concatenation, so the min and max ages appear in whatever
      // numeric form their fields hold.
      addTextNode(d, subject, "minAge", ""+p.Age_From, n+indent);
      addTextNode(d, subject, "maxAge", ""+p.Age_To, n+indent);
      // The mean age is always written. Zero gives an empty element. Otherwise it is a double
      // under version>0 (34.5 gives "34.5") and a truncated integer under version 0 (34.5 gives
      // "34"), which the version 0 reader then parses with Integer.valueOf.
      if (version>0) {
    	  if (p.Mean_Age==0){
    		  addTextNode(d, subject, "meanAge", "", n+indent);
    	  } else{
    		  addTextNode(d, subject, "meanAge", ""+(double)p.Mean_Age, n+indent);
    	  }
      } else {
    	  if (p.Mean_Age==0){
    		  addTextNode(d, subject, "meanAge", "", n+indent);
    	  } else{
    		  addTextNode(d, subject, "meanAge", ""+Double.valueOf(p.Mean_Age).intValue(), n+indent);
    	  }
      }
      // Flags are written in index order. The case numbers 0 to 6 must stay in line with the
      // Population.AGE_CLASS_* indices the reader uses, so that each label round-trips to the same
      // flag.
      boolean[] ac = p.getAgeClassificationArray();
      for (int i = 0; i < ac.length; i++) {
    	  if (ac[i]) {
              switch(i){
              case 0:
            	  addTextNode(d, subject, "ageClassification", "Infant", n+indent);
            	  break;
              case 1:
            	  addTextNode(d, subject, "ageClassification", "Child", n+indent);
            	  break;
              case 2:
            	  addTextNode(d, subject, "ageClassification", "Pre-Adolescent", n+indent);
            	  break;
              case 3:
            	  addTextNode(d, subject, "ageClassification", "Adolescent", n+indent);
            	  break;
              case 4:
            	  addTextNode(d, subject, "ageClassification", "Early Adult", n+indent);
            	  break;
              case 5:
            	  addTextNode(d, subject, "ageClassification", "Adult", n+indent);
            	  break;
              case 6:
            	  addTextNode(d, subject, "ageClassification", "Senior", n+indent);
            	  break;
              }    		 
    	  }
      }

      addTextNode(d, subject, "sexMatchedControls", p.sexMatchedControls, n+indent);
      addTextNode(d, subject, "ageMatchedControls", p.ageMatchedControls, n+indent);
      if (p.Diagnosis_Desc!=null && !"".equals(p.Diagnosis_Desc))
    	  addTextNode(d, subject, "description", StringUtilities.convertToXML(p.Diagnosis_Desc), n+indent);
      // Scored assessments take precedence: when any exist, plain externalAssessment names are not
      // written. assessmentDescription is written only after one of the two lists produced output.
      String[] ea = p.getExternalAssessments();
      ExternalAssessmentWithScores[] eaws = p.getExternalAssessmentsScores(); 
      if (eaws!=null && eaws.length>0) {
    	  for (int i = 0; i < eaws.length; i++) {
    		  // Score elements are appended directly, with no indent text node before them.
    		  org.w3c.dom.Node eas = parseExternalAssessmentScore(d, eaws[i]);
    		  subject.appendChild(eas);
    	  }
    	  if (p.externalAssessmentsDescription!=null && !"".equals(p.externalAssessmentsDescription))
    		  addTextNode(d, subject, "assessmentDescription", 
    				  StringUtilities.convertToXML(p.externalAssessmentsDescription), n+indent);
      } else 
          if (ea!=null && ea.length>0) {
        	  for (int i = 0; (ea!=null && i < ea.length); i++)
        		  addTextNode(d, subject, "externalAssessment", StringUtilities.convertToXML(ea[i]), n+indent);
        	  if (p.externalAssessmentsDescription!=null && !"".equals(p.externalAssessmentsDescription))
        		  addTextNode(d, subject, "assessmentDescription", 
        				  StringUtilities.convertToXML(p.externalAssessmentsDescription), n+indent);
          }
      subject.appendChild(d.createTextNode(n+t));
      return subject;
   }
   
   private static org.w3c.dom.Node parseExternalAssessmentScore(org.w3c.dom.Document d, ExternalAssessmentWithScores ea)
   {
	  // Children are written after n+t+t+t because the element sits inside a subjectGroup. Unlike
	  // the section writers, it gets no closing whitespace node.
	  String indent = t+t+t;
      org.w3c.dom.Node externalAssessmentScore = d.createElement("externalAssessmentScore");
      if (ea.getAssessment()!=null)
    	  addTextNode(d, externalAssessmentScore, "assessment", StringUtilities.convertToXML(ea.getAssessment()), n+indent);
      if (ea.getScore()!=null)
    	  addTextNode(d, externalAssessmentScore, "score", StringUtilities.convertToXML(ea.getScore()), n+indent);
      return externalAssessmentScore;
   }

   public Task parseCondition(Node item)
   {
	   // This is an instance method because its sparse handling depends on the current DTD. It
	   // returns null unless the node is a condition element.
	   if (item!=null && "condition".equals(item.getNodeName())) {
		   ArrayList<Stimulus> stimuli = new ArrayList<Stimulus>();
	       ArrayList<Effect> responsi = new ArrayList<Effect>();
	 	   ArrayList<Instructions> instructi = new ArrayList<Instructions>();
	 	   ArrayList<String> variabli = new ArrayList<String>();
	 	   String name = "";
	       String description = "";
	       String externalDescription = "";
	 	   
	 	   NodeList kids = item.getChildNodes();
		   if (kids == null) {
			   System.out.println("PaperXML.parseCondition("+item.getNodeName()+") - no kids");
			   return null;
	       }
	       
	       int size = kids.getLength();
	       for (int i = 0; i < size; i++) {
	           Node child = kids.item(i);
	           String nodeName = child.getNodeName();
	           
	           // only deal with childNodes that are XML elements
	           if (!("#text".equals(nodeName))) {
	              if ("name".equals(nodeName))
	                 name = getTextValue(child);
	              else if ("stimulus".equals(nodeName)) {
	            	 // Each stimulus is built from its direct children. Missing children leave
	            	 // fields null, and only the description is unescaped below.
	            	 Stimulus stim = new Stimulus();
	            	 stim.Stimulus_modality = getChildValue(child, "modality");
	            	 stim.stimulusContent = getChildValue(child, "content");
	            	 stim.Stimulus_type = getChildValue(child, "type");
	            	 stim.stimulusLaterality = getChildValue(child, "laterality");
	            	 stim.Stimulus_descr = getChildValue(child, "description");
	            	 stimuli.add(stim);
	              } else if ("response".equals(nodeName)) {
	            	 Effect resp = new Effect();
	            	 // The response's modality child is stored in Effect.effect; parseResponse
	            	 // writes that field back under the same element name.
	            	 resp.effect = getChildValue(child, "modality");
	            	 resp.Responce_type = getChildValue(child, "type");
	            	 resp.responseLaterality = getChildValue(child, "laterality");
	            	 resp.description = getChildValue(child, "description");
	            	 responsi.add(resp);
	              } else if ("instructions".equals(nodeName)) {
	            	 Instructions inst = new Instructions();
	            	 inst.Instruction = getChildValue(child, "instruction");
	            	 inst.Instruction_descr = getChildValue(child, "description");
                     instructi.add(inst);
	              } else if ("description".equals(nodeName))
	             	  description = getTextValue(child);
	              else 
	             	  System.out.println("PaperXML.parseSession: unknown type - "+nodeName);
	            } // end of if clause
	         } // end of for loop
	         
	         // Now convert from XML if necessary
	         if (name!=null) name = StringUtilities.convertFromXML(name);
	         // Null descriptions are normalised to "" so that the writers, which skip empty
	         // descriptions, omit them.
	         for (Stimulus s : stimuli){
	        	 if (s.Stimulus_descr!=null)
	        		 s.Stimulus_descr = StringUtilities.convertFromXML(s.Stimulus_descr);
	        	 else
	        		 s.Stimulus_descr = "";
	         }
	         for (Effect e : responsi){
	        	 if (e.description!=null)
	        		 e.description = StringUtilities.convertFromXML(e.description);
	        	 else
	        		 e.description = "";
	         }
	         for (Instructions i : instructi){
	        	 if (i.Instruction_descr!=null)
	        		 i.Instruction_descr = StringUtilities.convertFromXML(i.Instruction_descr);
	        	 else
	        		 i.Instruction_descr = "";
	         }
	         for (int i = 0; i < variabli.size(); i++) {
	        	 variabli.set(i, StringUtilities.convertFromXML(variabli.get(i)));
	         }
	         if (description!=null) description = StringUtilities.convertFromXML(description);
	         if (externalDescription!=null) externalDescription = StringUtilities.convertFromXML(externalDescription);
	         
	         Task c = new Task();
	         c.task_name = name;
	         // In sparse mode only the task name survives. The description and the stimulus,
	         // response, instruction and variable arrays are set to null even if the document
	         // contained them.
	         if (isSparse()) {
	        	 c.Description= null;
	             c.External_description = null;
	             c.External_variables = null;
	             c.stimuly = null;
	             c.response = null;
	             c.instractions = null; 
	         } else {
		         // In non-sparse mode each array is set even when empty, so the writer's null
		         // checks pass and simply write nothing.
		         c.Description= description;
		         c.External_description = externalDescription;
		         c.External_variables = variabli.toArray(new String[variabli.size()]);
		         c.stimuly = stimuli.toArray(new Stimulus[stimuli.size()]);
		         c.response = responsi.toArray(new Effect[responsi.size()]);
		         c.instractions = instructi.toArray(new Instructions[instructi.size()]);
	         }
	         return c;
	   }
	   return null;
   }
   
   public org.w3c.dom.Node parseCondition(org.w3c.dom.Document d, Task c)
   {
	  // Children are written after n+t+t, and the condition is closed with n+t.
	  String indent = t+t;
      org.w3c.dom.Node condition = d.createElement("condition");
      if (c.task_name!=null)
    	  addTextNode(d, condition, "name", StringUtilities.convertToXML(c.task_name), n+indent);
      // Sparse output stops after the name, mirroring the reader, but still appends the closing
      // whitespace node.
      if (isSparse()) {
    	  condition.appendChild(d.createTextNode(n+t));
    	  return condition;
      }
      // Each stimulus, response and instructions element gets an indent node before it, and a
      // closing indent node is appended inside it here, because the helper writers add none.
      for (int i = 0; (c.stimuly!=null && i < c.stimuly.length); i++) {
    	  condition.appendChild(d.createTextNode(n+indent));
		  org.w3c.dom.Node stimulus = parseStimulus(d, c.stimuly[i]);
		  stimulus.appendChild(d.createTextNode(n+indent));
		  condition.appendChild(stimulus);
      }
      for (int i = 0; (c.response!=null && i < c.response.length); i++) {
    	  condition.appendChild(d.createTextNode(n+indent));
		  org.w3c.dom.Node response = parseResponse(d, c.response[i]);
		  response.appendChild(d.createTextNode(n+indent));
		  condition.appendChild(response);
      }
      for (int i = 0; (c.instractions!=null && i < c.instractions.length); i++) {
    	  condition.appendChild(d.createTextNode(n+indent));
		  org.w3c.dom.Node instructions = parseInstruction(d, c.instractions[i]);
		  instructions.appendChild(d.createTextNode(n+indent));
		  condition.appendChild(instructions);
      }
      // The description comes last and is omitted when null or empty.
      if (c.Description!=null && !"".equals(c.Description))
    	  addTextNode(d, condition, "description", StringUtilities.convertToXML(c.Description), n+indent);
      condition.appendChild(d.createTextNode(n+t));
      return condition;
   }
   
   private static org.w3c.dom.Node parseStimulus(org.w3c.dom.Document d, Stimulus st)
   {
	  String indent = t+t+t;
      org.w3c.dom.Node stimulus = d.createElement("stimulus");
      // Null fields are omitted. Only the description is escaped; modality, content, type and
      // laterality are written raw. The description is also omitted when "", the value the reader
      // gives to missing descriptions.
      if (st.Stimulus_modality!=null)
    	  addTextNode(d, stimulus, "modality", st.Stimulus_modality, n+indent);
      if (st.stimulusContent!=null)
    	  addTextNode(d, stimulus, "content", st.stimulusContent, n+indent);
      if (st.Stimulus_type!=null)
    	  addTextNode(d, stimulus, "type", st.Stimulus_type, n+indent);
      if (st.stimulusLaterality!=null)
    	  addTextNode(d, stimulus, "laterality", st.stimulusLaterality, n+indent);
      if (st.Stimulus_descr!=null && !"".equals(st.Stimulus_descr))
    	  addTextNode(d, stimulus, "description", StringUtilities.convertToXML(st.Stimulus_descr), n+indent);
      return stimulus;
   }
   
   private static org.w3c.dom.Node parseResponse(org.w3c.dom.Document d, Effect res)
   {
	  String indent = t+t+t;
	  org.w3c.dom.Node response = d.createElement("response");
      // Effect.effect is written as "modality", mirroring parseCondition, which reads modality
      // into that field.
      if (res.effect!=null)
    	  addTextNode(d, response, "modality", res.effect, n+indent);
      if (res.Responce_type!=null)
    	  addTextNode(d, response, "type", res.Responce_type, n+indent);
      if (res.responseLaterality!=null)
    	  addTextNode(d, response, "laterality", res.responseLaterality, n+indent);
      if (res.description!=null && !"".equals(res.description))
    	  addTextNode(d, response, "description", StringUtilities.convertToXML(res.description), n+indent);
      return response;
   }
   
   private static org.w3c.dom.Node parseInstruction(org.w3c.dom.Document d, Instructions in)
   {
	  String indent = t+t+t;
	  org.w3c.dom.Node instruction = d.createElement("instructions");
      // Instruction text is written raw, and the description is escaped and omitted when empty.
      if (in.Instruction!=null)
    	  addTextNode(d, instruction, "instruction", in.Instruction, n+indent);
      if (in.Instruction_descr!=null && !"".equals(in.Instruction_descr))
    	  addTextNode(d, instruction, "description", StringUtilities.convertToXML(in.Instruction_descr), n+indent);
      return instruction;
   }
   
   public static Sessions parseSession(Node item)
   {
      if (item!=null && "session".equals(item.getNodeName())) {
    	 // id is required: Integer.valueOf throws NumberFormatException on a missing id (null) or
    	 // on non-integer text, while "3" gives ID 3.
    	 String id = getChildValue(item, "id");
	     String name = getChildValue(item, "name");
	     String description = getChildValue(item, "description");
	     
	     // Now convert from XML if necessary
         if (name!=null) name = StringUtilities.convertFromXML(name);
         if (description!=null) description = StringUtilities.convertFromXML(description);
         
    	 Sessions s = new Sessions();
     	 s.ID = Integer.valueOf(id);
     	 s.Name = name;
     	 // The description element is stored in the Note field.
     	 s.Note = description;
     	 
     	 return s;
      } // end of if item wrong
      return null;
   }
   
   public static org.w3c.dom.Node parseSession(org.w3c.dom.Document d, Sessions s)
   {
	  String indent = t+t;
      org.w3c.dom.Node session = d.createElement("session");
      addTextNode(d, session, "id", ""+s.ID, n+indent);
      addTextNode(d, session, "name", StringUtilities.convertToXML(s.Name), n+indent);
      // The Note is omitted when null or empty. The name is written even when null, as an empty
      // element.
      if (s.Note!=null && !s.Note.equals(""))
    	  addTextNode(d, session, "description", StringUtilities.convertToXML(s.Note), n+indent);
      session.appendChild(d.createTextNode(n+t));
      return session;
   }
   
   
   
   public static SpatialNormalization parseBrainTemplate(Node item)
   {
      if (item!=null && "template".equals(item.getNodeName())) {
	 	 // Only the first brainTemplate child is read. It is wrapped as a one-element Brain_Used
	 	 // array, so a missing template gives an array holding null.
	 	 String brainTemplate = getChildValue(item, "brainTemplate");
	 	 String origin = getChildValue(item, "origin");
	 	 String description = getChildValue(item, "description");
	     
	     // Now convert from XML if necessary
         if (description!=null) description = StringUtilities.convertFromXML(description);
         else
        	 description = "";
         
    	 SpatialNormalization sn = new SpatialNormalization();
    	 sn.Brain_Used = new String[] {brainTemplate};
    	 sn.TheOrigin = origin;
    	 sn.Prose_description = description;
    	 
     	 return sn;
      } // end of if item wrong
      return null;
   }
   
   
   public static org.w3c.dom.Node parseBrainTemplate(org.w3c.dom.Document d, SpatialNormalization sa)
   {
	  String indent = t+t;
      org.w3c.dom.Node sn = d.createElement("template");
      String brain;
      // A null or empty Brain_Used array makes this read throw. The exception is caught, a message
      // is logged, and an empty brainTemplate element is written instead.
      try {
    	  brain = sa.Brain_Used[0];
      } catch (Exception e) {
    	  System.err.println("PaperXML.parseBrainTemplate: unknown brain template");
    	  brain = "";
      }
      addTextNode(d, sn, "brainTemplate", brain, n+indent);
      // Origin and description are omitted when null or empty, and only the description is
      // escaped.
      if (sa.TheOrigin!=null && !sa.TheOrigin.equals(""))
    	  addTextNode(d, sn, "origin", sa.TheOrigin, n+indent);
      if (sa.Prose_description!=null && !sa.Prose_description.equals("")){
    	  String desc = StringUtilities.convertToXML(sa.Prose_description);
    	  addTextNode(d, sn, "description", desc, n+indent);
      }
      sn.appendChild(d.createTextNode(n+t));
      return sn;
   }
   
   
   
   
   
   /**
    * Every software element goes into the software array; the first is also the vbmSoftware. The
    * "imaging" child is a nested element of the same name as its parent, holding the modality.
    */
   public static VBMAnalysis parseVbmAnalysis(Node item)
   {
      if (item!=null && "imaging".equals(item.getNodeName())) {
    	  ArrayList<String> software = new ArrayList<String>();
    	  // vbmSoftware is the first software child's text. If that element is empty the value is
    	  // null here, while the loop below leaves empty entries out of the array.
    	  String vbmSoftware = getChildValue(item, "software");
    	  NodeList kids = item.getChildNodes();
    	  // The loop collects every software child with non-empty text in document order. For
    	  // example, elements "X" and "Y" give the array {"X","Y"}, with "X" also becoming
    	  // vbmSoftware.
    	  for (int i = 0; i < kids.getLength(); i++) {
    		  // getTextValue is called on every child, whitespace included. Text nodes have no
    		  // children, so this returns null for them before the name test discards them.
    		  String sw = getTextValue(kids.item(i));
    		  if ("software".equals(kids.item(i).getNodeName()) && sw!=null && !sw.equals(""))
    			  software.add(sw);
    	  }
	 	 String brainTemplate = getChildValue(item, "brainTemplate");
	 	 String referenceSpace = getChildValue(item, "referenceSpace");
	 	 String transform = getChildValue(item, "transform");
	 	 String templateOrigin = getChildValue(item, "origin");
	 	 String mriFieldStrength = getChildValue(item, "mriFieldStrength");
	 	 String resolution = getChildValue(item, "resolution");
	 	 String smoothingKernel = getChildValue(item, "smoothingKernel");
	 	 String optimized = getChildValue(item, "optimized");
	 	 String description = getChildValue(item, "description");
	 	 // getChildValue searches only direct children, so this finds the nested imaging element
	 	 // that holds the modality, not the outer element itself.
	 	 String modality = getChildValue(item, "imaging");
	     
	     // Now convert from XML if necessary
         if (description!=null) description = StringUtilities.convertFromXML(description);
         else description = "";
         
         VBMAnalysis v = new VBMAnalysis();
         v.setSoftware(software.toArray(new String[software.size()]));
         v.setVbmSoftware(vbmSoftware);
         v.setBrainTemplate(brainTemplate);
         // The referenceSpace element is stored through setBrain, and the writer reads it back
         // with getBrain.
         v.setBrain(referenceSpace);
         v.setTransform(transform);
         v.setTemplateOrigin(templateOrigin);
         v.setMriFieldStrength(mriFieldStrength);
         v.setMriResolution(resolution);
         v.setMriSmoothingKernal(smoothingKernel);
         v.setOptimized(optimized);
         v.setVbmDescription(description);
         v.setImagingModality(modality);
         
     	 return v;
      } // end of if item wrong
      return null;
   }
   
   /**
    * Writes every software entry. brainTemplate,
    * referenceSpace, transform and mriFieldStrength are always emitted; the rest are emitted only
    * when non-empty.
    */
   public static org.w3c.dom.Node parseVbmAnalysis(org.w3c.dom.Document d, VBMAnalysis v)
   {
	  String indent = t+t;
      org.w3c.dom.Node vbm = d.createElement("imaging");
      String[] s = v.getSoftware();
      if (s!=null){
    	  for (int i = 0; i < s.length; i++)
    		  addTextNode(d, vbm, "software", s[i], n+indent);
      }
      // A null value here produces an empty element, because addTextNode skips the text but still
      // adds the tag.
      addTextNode(d, vbm, "brainTemplate", v.getBrainTemplate(), n+indent);
      addTextNode(d, vbm, "referenceSpace", v.getBrain(), n+indent);
      addTextNode(d, vbm, "transform", v.getTransform(), n+indent);
      String origin = v.getTemplateOrigin();
      if (origin!=null && !origin.equals(""))
    	  addTextNode(d, vbm, "origin", origin, n+indent);
      addTextNode(d, vbm, "mriFieldStrength", v.getMriFieldStrength(), n+indent);
      String res = v.getMriResolution();
      if (res!=null && !res.equals(""))
    	  addTextNode(d, vbm, "resolution", res, n+indent);
      String kernal = v.getMriSmoothingKernal();
      if (kernal!=null && !kernal.equals(""))
    	  addTextNode(d, vbm, "smoothingKernel", kernal, n+indent);
      // The modality is written as a nested imaging element inside this imaging element, which is
      // where parseVbmAnalysis reads it from.
      String modality = v.getImagingModality();
      if (modality!=null && !modality.equals(""))
    	  addTextNode(d, vbm, "imaging",modality, n+indent);
      String desc = v.getVbmDescription();
      if (desc!=null && !desc.equals("")){
    	  // Only the description is escaped on the way out, matching the single unescape in the
    	  // reader.
    	  desc = StringUtilities.convertToXML(desc);
    	  addTextNode(d, vbm, "description", desc, n+indent);
      }
      vbm.appendChild(d.createTextNode(n+t));
      return vbm;
   }
   
   /**
    * Fields start as "" but become null when their element is present and empty.
    */
   public static ExperimentVBMAnalysis parseExpVbmAnalysis(Node item)
   {
      if (item!=null && "experimentanalysis".equals(item.getNodeName())) {
    	  String description = "";
    	  String threshold = "";
    	  String extent = "";
    	  String thresholding = "";
    	  String corrected = "";
    	  String observedChanges = "";
    	  String optimized = "";
    	  String coordinates = "";

		  NodeList kids = item.getChildNodes();
		  // Unlike the other readers, this returns null without printing a message.
		  if (kids == null) {
			  return null;
	      }
	       
	      int size = kids.getLength();
	      for (int i = 0; i < size; i++) {
	           Node child = kids.item(i);
	           String nodeName = child.getNodeName();
	           // only deal with childNodes that are XML elements
	           if (!("#text".equals(nodeName))) {
		           // The description is unescaped as it is read. The other values are stored as
		           // read, so an empty element makes them null.
		           if ("description".equals(nodeName))
		        	  description = StringUtilities.convertFromXML(getTextValue(child));
		           else if ("threshold".equals(nodeName))
		        	  threshold = getTextValue(child);
		           else if ("extent".equals(nodeName))
		        	  extent = getTextValue(child);
		           else if ("thresholding".equals(nodeName))
		        	  thresholding = getTextValue(child);
		           else if ("corrected".equals(nodeName))
		        	  corrected = getTextValue(child);
		           else if ("observedChanges".equals(nodeName))
		        	  observedChanges = getTextValue(child);
		           else if ("optimized".equals(nodeName))
		        	  optimized = getTextValue(child);
		           else if ("coordinates".equals(nodeName))
		        	  coordinates = getTextValue(child);
	               else 
	            	  System.out.println("PaperXML.parseExpVbmAnalysis: unknown type - "+nodeName);
	           }
	      }
	      
	      // All eight values go through the ExperimentVBMAnalysis setters; parseExperiment later
	      // adds the contrast flags.
	      ExperimentVBMAnalysis e = new ExperimentVBMAnalysis();
	      e.setExternalDescription(description);
	      e.setThreshold(threshold);
	      e.setExtent(extent);
	      e.setThresholding(thresholding);
	      e.setCorrectedForMultipleComparisons(corrected);
	      e.setObservedChanges(observedChanges);
	      e.setOptimized(optimized);
	      e.setCoordinates(coordinates);
     	  return e;
      }
      return null;
   }
   
   public static org.w3c.dom.Node parseExpVbmAnalysis(org.w3c.dom.Document d, ExperimentVBMAnalysis e)
   {
	  // Children are written after n+t+t+t and the element is closed with n+t+t, one level deeper
	  // than the section writers, because it sits inside an experiment.
	  String indent = t+t+t;
      org.w3c.dom.Node exp = d.createElement("experimentanalysis");
      String vbm = e.getExternalDescription();
      // Description, threshold and extent are omitted when empty. Thresholding, corrected,
      // observedChanges, optimized and coordinates are written even when null, as empty elements.
      if (vbm!=null && !vbm.equals(""))
    	  addTextNode(d, exp, "description", StringUtilities.convertToXML(e.getExternalDescription()), n+indent);
      vbm = e.getThreshold();
      if (vbm!=null && !vbm.equals("")){
    	  addTextNode(d, exp, "threshold", e.getThreshold(), n+indent);
      }
      vbm = e.getExtent();
      if (vbm!=null && !vbm.equals("")){
    	  addTextNode(d, exp, "extent", e.getExtent(), n+indent);
      }
      addTextNode(d, exp, "thresholding", e.getThresholding(), n+indent);
      addTextNode(d, exp, "corrected", e.getCorrectedForMultipleComparisons(), n+indent);
      addTextNode(d, exp, "observedChanges", e.getObservedChanges(), n+indent);
      addTextNode(d, exp, "optimized", e.getOptimized(), n+indent);
      addTextNode(d, exp, "coordinates", e.getCoordinates(), n+indent);
      exp.appendChild(d.createTextNode(n+t+t));
      return exp;
   }
   
   public static org.w3c.dom.Node parseLocation(org.w3c.dom.Document d, Locations l)
   {
	  // Like the analysis block, a location sits inside an experiment, so its children use t+t+t
	  // and it closes with n+t+t.
	  String indent = t+t+t;
      org.w3c.dom.Node loc = d.createElement("locations");
      addTextNode(d, loc, "id", ""+l.Location_ID, n+indent);
      // Coordinates must have at least three entries. Floats are written through concatenation, so
      // -42.0f gives "-42.0".
      addTextNode(d, loc, "x", ""+l.Coordinates[0], n+indent);
      addTextNode(d, loc, "y", ""+l.Coordinates[1], n+indent);
      addTextNode(d, loc, "z", ""+l.Coordinates[2], n+indent);
      // spiValue, spiUnit and extent are omitted when null or empty, which matches the reader's
      // conversion of missing values to "".
      if (l.Publ_SPI_Val!=null && !l.Publ_SPI_Val.equals(""))
    	  addTextNode(d, loc, "spiValue", ""+l.Publ_SPI_Val, n+indent);
      if (l.SPI_Unit!=null && !l.SPI_Unit.equals(""))
    	  addTextNode(d, loc, "spiUnit", ""+l.SPI_Unit, n+indent);
      if (l.Extend!=null && !l.Extend.equals(""))
    	  addTextNode(d, loc, "extent", ""+l.Extend, n+indent);
      loc.appendChild(d.createTextNode(n+t+t));
      return loc;
   }
   
   public static Locations parseLocation(Node item)
   {
      if (item!=null && "locations".equals(item.getNodeName())) {
         String id = getChildValue(item, "id");
     	 String x = getChildValue(item, "x");
     	 String y = getChildValue(item, "y");
     	 String z = getChildValue(item, "z");
     	 String spiValue = getChildValue(item, "spiValue");
     	 String spiUnit = getChildValue(item, "spiUnit");
     	 String extent = getChildValue(item, "extent");
     	 
     	 // Missing optional values become "", and the writer omits "" values.
     	 if (spiValue == null)
     	    spiValue = "";
     	 if (spiUnit == null)
    	    spiUnit = "";
     	 if (extent == null)
    	    extent = "";
     	 
     	 Locations l = new Locations();
     	 l.Coordinates = new float[3];
     	 l.Publ_SPI_Val = spiValue;
     	 l.SPI_Unit = spiUnit;
     	 l.Extend = extent;
     	 
     	 // An id of "" gives 0. Any other value goes to Integer.parseInt unguarded, so non-integer
     	 // text throws out of this method.
     	 if (id.equals(""))
     		l.Location_ID = 0;
     	 else
     		l.Location_ID = Integer.parseInt(id);
     	 
		 // Each coordinate falls back to 0 on its own when its text is missing (null) or
		 // non-numeric, after a message is logged. For example, x "12.5" gives 12.5f and x "abc"
		 // gives 0.
		 try {
		     l.Coordinates[0] = Float.parseFloat(x);
		 } catch (Exception e) {
		     System.err.println("PaperXML.parseLocation: unable to parse location.x "+x);
		     l.Coordinates[0] = 0;
		 }
		 try {
		     l.Coordinates[1] = Float.parseFloat(y);
		 } catch (Exception e) {
		     System.err.println("PaperXML.parseLocation: unable to parse location.y "+y);
		     l.Coordinates[1] = 0;
		 }
		 try {
		     l.Coordinates[2] = Float.parseFloat(z);
		 } catch (Exception e) {
		     System.err.println("PaperXML.parseLocation: unable to parse location.z "+z);
		     l.Coordinates[2] = 0;
		 }
     	 
     	 return l;
      } // end of if item wrong
      return null;
   }
   
   public Experiment parseExperiment(Node item)
   {
      // This is an instance method because it reads isSparse. It returns null unless the node is
      // an experiment element.
      if (item!=null && "experiment".equals(item.getNodeName())) {
    	 String id = "";
    	 String name = "";
 	 	 ArrayList<String> contexts = new ArrayList<String>();
 	 	 ArrayList<String> pharms = new ArrayList<String>();
 	 	 String contrastDescription = "";
 	 	 String activation = "";
 	 	 String control = "";
	 	 ArrayList<String> contrasts = new ArrayList<String>();
	 	 ArrayList<String> subjectGroups = new ArrayList<String>();
	 	 ArrayList<String> sessions = new ArrayList<String>();
	 	 ArrayList<String> conditions = new ArrayList<String>();
	 	 ArrayList<String> paradigms = new ArrayList<String>();
	 	 ArrayList<String> behaviors = new ArrayList<String>();
	 	 // vbm stays null unless an experimentanalysis child is present; its presence changes how
	 	 // contrast names are interpreted below.
	 	 ExperimentVBMAnalysis vbm = null;
	 	 ArrayList<Locations> locations = new ArrayList<Locations>();
	 	 ArrayList<String> extAssessAry = new ArrayList<String>();
	 	 
	 	 NodeList kids = item.getChildNodes();
		 if (kids == null) {
			 System.out.println("PaperXML.parseExperiment("+item.getNodeName()+") - no kids");
			 return null;
	     }
	       
	     int size = kids.getLength();
	     for (int i = 0; i < size; i++) {
	           Node child = kids.item(i);
	           String nodeName = child.getNodeName();
	           
	           // only deal with childNodes that are XML elements
	           if (!("#text".equals(nodeName))) {
	           // Despite the uneven indentation, this is one flat else-if chain, so each element
	           // name matches exactly one branch.
	           if ("id".equals(nodeName))
	               id = getTextValue(child);
	        		else if ("name".equals(nodeName))
				name = getTextValue(child);
		    else 
			if ("context".equals(nodeName)){
			    String context = getTextValue(child);
			    if (context!=null) contexts.add(context);
			} else
			if ("pharmacology".equals(nodeName)){
			    String pharm = getTextValue(child);
			    if (pharm!=null) pharms.add(pharm);
			} else
            if ("subjectGroupName".equals(nodeName)) {
                String subject = getTextValue(child);
                if (subject!=null) subjectGroups.add(subject);
	       } else
	       if ("externalAssessment".equals(nodeName)) {
	            String assessment = getTextValue(child);
	            if (assessment!=null){
	            	extAssessAry.add(StringUtilities.convertFromXML(assessment));
	            }
	       } else
	       if ("activation".equals(nodeName))
	            activation = getTextValue(child);
	       else
	       if ("controlType".equals(nodeName))
	            control = getTextValue(child);
	       else
	       if ("conditions".equals(nodeName)) {
	            String conditionName = getTextValue(child);
	            if (conditionName!=null) conditions.add(conditionName);
	       } else if ("sessions".equals(nodeName)) {
	            String sessionName = getTextValue(child);
	            if (sessionName!=null) sessions.add(sessionName);
	       } else
		       if ("contrast".equals(nodeName)) {
		            String contrast = getTextValue(child);
		            if (contrast!=null) contrasts.add(contrast);
		       } else
		  	   if ("contrastDescription".equals(nodeName))
		  		   contrastDescription = getTextValue(child);
		  	   else
			  	   if ("paradigmClass".equals(nodeName)) {
			  		   String paradigm = getTextValue(child);
			           if (paradigm!=null) paradigms.add(paradigm);
			  	   } else
				  	   if ("behavioralDomain".equals(nodeName)) {
				  		   String behavior = getTextValue(child);
				           if (behavior!=null) behaviors.add(behavior);
				  	   } else
				  		   if ("experimentanalysis".equals(nodeName))
				  			   vbm = parseExpVbmAnalysis(child);
				  		   else
					  		   if ("locations".equals(nodeName)) {
					  			   // Each locations child becomes one Locations object, added in
					  			   // document order.
					  			   Locations l = parseLocation(child);
					  			   if (l!=null) locations.add(l);
					  		   } else
		         System.out.println("PaperXML.parseExperiment: unknown type - "+nodeName);
	         } // end of if clause
	      } // end of for loop
	         
	         // Now convert from XML if necessary
	     if (name!=null) name = StringUtilities.convertFromXML(name);
	     // Only the name, contrast description, external assessments and, below, condition names
	     // are unescaped. Contexts, pharmacology, subject-group, session, contrast, paradigm and
	     // domain names stay as read.
	     if (contrastDescription!=null) contrastDescription = StringUtilities.convertFromXML(contrastDescription);
	     
	     Experiment e = new Experiment();
	     // The id must be integer text. A missing id leaves "", and Integer.valueOf then throws
	     // NumberFormatException out of this method.
	     e.Experiment_ID = Integer.valueOf(id);
	     e.Name = name;
	     e.vbm = vbm;
	     // "yes" and "no" set activations. Any other non-empty value is logged and the field keeps
	     // the Experiment default, and an absent element, which leaves "", changes nothing.
	     if ("yes".equals(activation))
	    	 e.activations = true;
	     else if ("no".equals(activation))
	    	 e.activations = false;
	     else if (activation.length()>0)
	    	 System.err.println("PaperXML.parseExperiment: unexpected option for activations - "+activation);
	     // "low" sets lowLevelControl to true and "high" sets it to false; the writer maps the
	     // flag back to these two words.
	     if ("high".equals(control))
		     e.lowLevelControl = false;
		 else if ("low".equals(control))
			 e.lowLevelControl = true;
		 else if (control.length()>0)
			 System.err.println("PaperXML.parseExperiment: unexpected option for control - /"+control+"/");
	     // With an analysis present, contrast names are tissue flags on vbm (CSI, grayMatter,
	     // whiteMatter, unknown) and no Contrast object is created. Otherwise they set Contrast
	     // fields. Names outside the chosen set are ignored, so "grayMatter" in an experiment
	     // without analysis sets nothing.
	     if (e.vbm!=null) {
			 // All four tissue flags are cleared first, so only the names listed in the document
			 // end up true.
			 e.vbm.setContrastCsi(false);
		     e.vbm.setContrastGrayMatter(false);
		     e.vbm.setContrastWhiteMatter(false);
		     e.vbm.setContrastUnknown(false);
		     for (String contrastName : contrasts) {
		    	 if ("CSI".equals(contrastName))
		    		 e.vbm.setContrastCsi(true);
		    	 if ("grayMatter".equals(contrastName))
		    		 e.vbm.setContrastGrayMatter(true);
		    	 if ("whiteMatter".equals(contrastName))
		    		 e.vbm.setContrastWhiteMatter(true);
		    	 if ("unknown".equals(contrastName))
		    		 e.vbm.setContrastUnknown(true);
		     }
	     } else {
	    	 // Every Contrast flag starts false and is set only by a matching contrast name;
	    	 // repeated names have no further effect.
	    	 Contrast c = new Contrast();
		     c.stimulusModality = false;
		     c.stimulusType = false;
		     c.responseModality = false;
		     c.responseType = false;
		     c.instruction = false;
		     c.externalVariable = false;
		     c.experienceDependentChange = false;
		     c.group = false;
		     c.session = false;
		     for (String contrastName : contrasts) {
		    	 if ("stimulusModality".equals(contrastName))
		    		 c.stimulusModality = true;
		    	 if ("stimulusType".equals(contrastName))
		    		 c.stimulusType = true;
		    	 if ("responseModality".equals(contrastName))
		    		 c.responseModality = true;
		    	 if ("responseType".equals(contrastName))
		    		 c.responseType = true;
		    	 if ("instruction".equals(contrastName))
		    		 c.instruction = true;
		    	 if ("externalVariable".equals(contrastName))
		    		 c.externalVariable = true;
		    	 if ("experienceDependentChange".equals(contrastName))
		    		 c.experienceDependentChange = true;
		    	 if ("group".equals(contrastName))
		    		 c.group = true;
		    	 if ("session".equals(contrastName))
		    		 c.session = true;
		     }
		     c.description = contrastDescription;
		     e.contrast = c;
	     }
	     e.Contexts = contexts.toArray(new String[contexts.size()]);
	     e.drugEffects = pharms.toArray(new String[pharms.size()]);
	     e.population_groups_used = subjectGroups.toArray(new String[subjectGroups.size()]);
	     e.Sessions = sessions.toArray(new String[sessions.size()]);
	     e.externalAssessmentsUsed = extAssessAry.toArray(new String[extAssessAry.size()]);
	     e.conditions = conditions.toArray(new String[conditions.size()]);
	     // Condition names are unescaped after conversion to an array, so they match the unescaped
	     // task names parseCondition produces.
	     for (int i = 0; i < e.conditions.length; i++)
	    	 e.conditions[i] = StringUtilities.convertFromXML(e.conditions[i]);
	     e.experiment_class = paradigms.toArray(new String[paradigms.size()]);
	     e.locations = locations.toArray(new Locations[locations.size()]);
	     // Each behavioral domain name is wrapped in an Effect, whose effect field holds the name.
	     e.Behavioral_domain = new Effect[behaviors.size()];
	     for (int i = 0; i < e.Behavioral_domain.length; i++) {
	    	 e.Behavioral_domain[i] = new Effect();
	    	 e.Behavioral_domain[i].effect = behaviors.get(i);
	     }
	     // The domain array becomes null when no domain was read and also in sparse mode, so the
	     // writer omits domains in both cases.
	     if (behaviors.size()==0)
	    	 e.Behavioral_domain = null;
	     if (isSparse())
	    	 e.Behavioral_domain = null;
	     // The experiment is stamped with the static paperType as it stands now, so setDTD must
	     // have been called for this document beforehand.
	     e.setPaperType(paperType);
	     
	     return e;
      } // end of if item wrong
      return null;
   }
   
   public org.w3c.dom.Node parseExperiment(org.w3c.dom.Document d, Experiment e, String imagingModality)
   {
		 String indent = t+t;
		 // isSparse is read once from the current DTD state, which getPaperDocument sets from the
		 // paper before writing.
		 boolean sparse = isSparse();
         org.w3c.dom.Node exp = d.createElement("experiment");
         addTextNode(d, exp, "id", ""+e.Experiment_ID, n+indent);
         addTextNode(d, exp, "name", StringUtilities.convertToXML(e.Name), n+indent);
         // Contexts, pharmacology and subject-group names are written raw. Only the name, external
         // assessments and condition names are escaped, mirroring the reader.
         for (int i = 0; (e.Contexts!=null && i < e.Contexts.length); i++) {
        	 addTextNode(d, exp, "context", e.Contexts[i], n+indent);
         }
         for (int i = 0; (e.drugEffects!=null && i < e.drugEffects.length); i++) {
        	 addTextNode(d, exp, "pharmacology", e.drugEffects[i], n+indent);
         }
         for (int i = 0; (e.population_groups_used!=null && i < e.population_groups_used.length); i++) {
        	 addTextNode(d, exp, "subjectGroupName", e.population_groups_used[i], n+indent);
         }
         for (int i = 0; (e.externalAssessmentsUsed!=null && i < e.externalAssessmentsUsed.length); i++) {
        	 addTextNode(d, exp, "externalAssessment", StringUtilities.convertToXML(e.externalAssessmentsUsed[i]), n+indent);
         }
	     // activation and controlType are written only when the static paperType is functional. A
	     // true lowLevelControl is written as "low".
	     if (paperType==Paper.PAPER_TYPE_FUNC) {
	    	 if (e.activations)
	        	 addTextNode(d, exp, "activation", "yes", n+indent);
	         else
	        	 addTextNode(d, exp, "activation", "no", n+indent);
	    	 if (e.lowLevelControl)
	        	 addTextNode(d, exp, "controlType", "low", n+indent);
	         else
	        	 addTextNode(d, exp, "controlType", "high", n+indent);
	     }
         for (int i = 0; (e.conditions!=null && i < e.conditions.length); i++) {
        	 addTextNode(d, exp, "conditions", StringUtilities.convertToXML(e.conditions[i]), n+indent);
         }
         for (int i = 0; (e.Sessions!=null && i < e.Sessions.length); i++) {
        	 addTextNode(d, exp, "sessions", e.Sessions[i], n+indent);
         }
         // When a Contrast exists its flags are written and the VBM tissue flags are not. Tissue
         // flags are written only for experiments without a Contrast, which is what the reader
         // produces for experiments with an analysis.
         if (e.contrast!=null) {
        	 if (e.contrast.stimulusModality)
            	 addTextNode(d, exp, "contrast", "stimulusModality", n+indent);
             if (e.contrast.stimulusType)
            	 addTextNode(d, exp, "contrast", "stimulusType", n+indent);
             if (e.contrast.responseModality)
            	 addTextNode(d, exp, "contrast", "responseModality", n+indent);
             if (e.contrast.responseType)
            	 addTextNode(d, exp, "contrast", "responseType", n+indent);
             if (e.contrast.instruction)
            	 addTextNode(d, exp, "contrast", "instruction", n+indent);
             if (e.contrast.externalVariable)
            	 addTextNode(d, exp, "contrast", "externalVariable", n+indent);
             if (e.contrast.experienceDependentChange)
            	 addTextNode(d, exp, "contrast", "experienceDependentChange", n+indent);
             if (e.contrast.group)
            	 addTextNode(d, exp, "contrast", "group", n+indent);
             if (e.contrast.session)
            	 addTextNode(d, exp, "contrast", "session", n+indent);
             // Newlines are replaced with ";" before escaping, so "A vs B\nC" is written as "A vs
             // B;C"; the reader does not turn them back.
             if (e.contrast.description!=null && !e.contrast.description.equals("")) {
            	 addTextNode(d, exp, "contrastDescription", 
            			 		StringUtilities.convertToXML(e.contrast.description.replace('\n', ';')), n+indent);
             }
         } else if (e.vbm!=null) {
        	 if (e.vbm.getContrastCsi())
            	 addTextNode(d, exp, "contrast", "CSI", n+indent);
             if (e.vbm.getContrastGrayMatter())
            	 addTextNode(d, exp, "contrast", "grayMatter", n+indent);
             if (e.vbm.getContrastWhiteMatter())
            	 addTextNode(d, exp, "contrast", "whiteMatter", n+indent);
             if (e.vbm.getContrastUnknown())
            	 addTextNode(d, exp, "contrast", "unknown", n+indent);
         }
         for (int i = 0; (e.experiment_class!=null && i < e.experiment_class.length); i++) {
        	 addTextNode(d, exp, "paradigmClass", e.experiment_class[i], n+indent);
         }
         // Behavioral domains are skipped in sparse mode even when the array holds entries.
         for (int i = 0; (!sparse && e.Behavioral_domain!=null && i < e.Behavioral_domain.length); i++) {
        	 addTextNode(d, exp, "behavioralDomain", e.Behavioral_domain[i].effect, n+indent);
         }
         // The analysis block follows the paradigm classes and domains and comes before the
         // locations, each preceded by an indent node.
         if (e.vbm!=null) {
        	 exp.appendChild(d.createTextNode(n+indent));
        	 exp.appendChild(parseExpVbmAnalysis(d, e.vbm));
         }
         for (int i = 0; (e.locations!=null && i < e.locations.length); i++) {
        	 exp.appendChild(d.createTextNode(n+indent));
        	 exp.appendChild(parseLocation(d, e.locations[i]));
         }
		 exp.appendChild(d.createTextNode(n+t));
		 return exp;
   }
   
   
   

   /*********************************************************************/
   /********** Paper Operations *************/

   private Paper parsePaper(Node item)
   {
	   // A null node gives null before any DTD state is consulted.
	   if (item==null) return null;
      String name = item.getNodeName();
      // The root name affects only debug output. Old, intermediate and newest root names are all
      // parsed in the same way.
      if (debug) {
         if ("Paper".equals(name) || "vbmPaper".equals(name)) {
            System.err.println("PaperXML.parsePaper - using old DTD");
         } else if ("PaperVBM".equals(name) || "PaperFunctional".equals(name)) {
            System.err.println("PaperXML.parsePaper - using intermediate DTD");
         } else if ("paper".equals(name)) {
            System.err.println("PaperXML.parsePaper - using newest DTD");
         } else {
            System.err.println("PaperXML.parsePaper - unexpected root node: "+name);
         }
      }
      
      Citation c = null;
      Submitter s = null;
      String abs = null;
      String prose = null;
      String synopsis = null;
      SpatialNormalization sn = null;
      VBMAnalysis vbma = null;
      ArrayList<Population> pops = new ArrayList<Population>();
      ArrayList<Task> conditions = new ArrayList<Task>();
      ArrayList<Sessions> sessions = new ArrayList<Sessions>();
      ArrayList<Experiment> exps = new ArrayList<Experiment>();
      
      NodeList kids = item.getChildNodes();
      if (kids == null)
      {
         System.out.println("PaperXML.parsePaper: " + name + " has no kids");
         return null;
      }
      
      int size = kids.getLength();
      for (int i = 0; i < size; i++)
      {
         Node child = kids.item(i);
         String nodeName = child.getNodeName();
         
         // only deal with childNodes that are XML elements
         if (!("#text".equals(nodeName)))
         {
            if (debug) System.out.println("PaperXML - "+nodeName);
            // Single-valued sections (citation, submitter, prose, abstract, template, imaging,
            // synopsis) keep their last occurrence. Subject groups, conditions, sessions and
            // experiments accumulate in document order, and null results are skipped.
            if ("citation".equals(nodeName)) {
               if (debug) System.err.println("citation found");
               c = parseCitation(child);
            } else if ("submitter".equals(nodeName)) {
               if (debug) System.err.println("submitter found");
               s = parseSubmitter(child);
            } else if ("prose".equals(nodeName)) {
               if (debug) System.err.println("prose found");
               prose = parseProseString(child);
            } else if ("abstract".equals(nodeName)) {
               if (debug) System.err.println("abstract found");
               abs = parseAbstract(child);
            } else if ("subjectGroup".equals(nodeName)) {
               if (debug) System.err.println("subjectGroup found");
               Population pop = parseSubject(child);
               if (pop != null) pops.add(pop);
            } else if ("condition".equals(nodeName)) {
               if (debug) System.err.println("condition found");
               // parseCondition and parseExperiment consult isSparse and paperType, so setDTD must
               // have been called for this document before getPaper.
               Task condition = parseCondition(child);
               if (condition != null) conditions.add(condition);
            } else if ("session".equals(nodeName)) {
               if (debug) System.err.println("session found");
               Sessions sess = parseSession(child);
               if (sess != null) sessions.add(sess);
            } else if ("template".equals(nodeName)) {
                sn = parseBrainTemplate(child);
            } else if ("imaging".equals(nodeName)) {
               if (debug) System.err.println("imaging found");
               vbma = parseVbmAnalysis(child);
            } else if ("experiment".equals(nodeName)) {
               if (debug) System.err.println("experiment found");
               Experiment exp = parseExperiment(child);
               if (exp != null) exps.add(exp);
            } else if ("synopsis".equals(nodeName)) {
                synopsis = parseResultsSynopsis(child);
            } else {
                // Unknown elements are ignored unless debug is on, and the message then shows the
                // root name rather than the child's name.
                if (debug) System.out.println("PaperXML.parsePaper - unknown type " + name);
            } 
         } // end of if clause
      } // end of for loop
      
      Paper p = new Paper();
      // Citation fields are copied onto the paper. Without a citation those fields keep the Paper
      // defaults and a message is printed.
      if (c!=null) {
	      p.title = c.title;
	      p.Lab = c.Lab;
	      p.Year = c.Year;
	      p.City = c.City;
	      p.Country = c.Country;
	      p.Month = c.Month;
	      p.Medline_number = c.Medline_number;
	      p.volume = c.volume;
	      p.page_from = c.page_from;
	      p.page_to = c.page_to;
	      p.authors = c.authors;
	      p.keywords = c.keywords;
	      p.journal = c.journal;
	      p.paper_id = c.paper_id;
	      p.doi = c.doi;
      } else {
    	  System.err.println("citation is null!!!");
      }
      p.submiter = s;
      p.va = vbma;
      p.s_n = sn;
      p.population = pops.toArray(new Population[pops.size()]);
      // tasks becomes null when there are no conditions, whereas population, sessions and
      // experiments become empty arrays.
      if (conditions.size()==0)
    	  p.tasks = null;
      else
    	  p.tasks = conditions.toArray(new Task[conditions.size()]);
      p.sessions = sessions.toArray(new Sessions[sessions.size()]);
      p.experiments = exps.toArray(new Experiment[exps.size()]);
      // For functional papers abstractBody comes from the synopsis element, and the abstract
      // element's text is dropped. Other paper types take abstractBody from the abstract element.
      if (p.whatPaperType()==Paper.PAPER_TYPE_FUNC){
    	  p.Prose_description = prose;
    	  p.abstractBody = synopsis;
      } else
    	  p.abstractBody = abs;
      p.Comments = "";
      // sparse and paperType come from the parser's current DTD state, not from the document's
      // content.
      p.sparse = isSparse();
      p.paperType = paperType;
      
      return p;
   }
   
   public Paper getPaper(Document d)
   {
      if (d == null) return null;
      // The DTD state must already match this document, because the parse consults isSparse and
      // paperType.
      return parsePaper(getRoot(d));
   }
   
   public Document getPaperDocument(Paper p)
   {
      if (p == null) return null;
      // setDTD runs before newDocument and addPaper because the writers consult isSparse and
      // paperType, and it resets the root tag to "paper". The chosen DTD remains in effect for
      // later calls.
      setDTD(p.sparse, p.paperType);
      Document d = newDocument();
      addPaper(d, p);
      return d;
   }
   
   public Document getLocationDocument(Experiment e)
   {
      if (e == null) return null;
      
      // This switches the shared state to the location DTD, which stays in effect until setDTD is
      // called again. e.locations must be non-null.
      setLocationDTD();
      Document d = newDocument();
      Node root = getRoot(d);
      // Locations are appended directly under the root, with no whitespace nodes between them.
      for (int i = 0; i < e.locations.length; i++)
    	  root.appendChild(parseLocation(d, e.locations[i]));
      
      return d;
   }
   
   private void addPaper(Document d, Paper p)
   {
      Node root = getRoot(d);
      // Sections are appended in a fixed order: citation, submitter, abstract (plus prose for
      // functional papers), subject groups, conditions, sessions, template, imaging, experiments
      // and, for functional papers, synopsis. Each is preceded by a whitespace text node.
      root.appendChild(d.createTextNode(t));
      // The citation is rebuilt from the paper's own fields and written with the shallower indent
      // used directly under the root.
      root.appendChild(parseCitationPaper(d, new Citation(p)));
      root.appendChild(d.createTextNode(n+t));
      // p.submiter must be non-null, since parseSubmitter reads its fields without a null check.
      root.appendChild(parseSubmitter(d, p.submiter));
      root.appendChild(d.createTextNode(n+t));
      // An abstract is written for every paper type; functional papers also get a prose element,
      // with no whitespace node before it.
      if (p.whatPaperType()==Paper.PAPER_TYPE_FUNC){
    	  Node abstractNode = parseAbstract(d, p.abstractBody);
    	  root.appendChild(abstractNode);
    	  Node proseNode = parseProse(d, p.Prose_description);
    	  root.appendChild(proseNode);
      } else {
    	  Node abstractNode = parseAbstract(d, p.abstractBody);
    	  root.appendChild(abstractNode);
      }
      // The population and experiments arrays must be non-null, unlike tasks and sessions, which
      // are checked.
      for (int i = 0; i < p.population.length; i++) {
    	  root.appendChild(d.createTextNode(n+t));
    	  root.appendChild(parseSubject(d, p.population[i]));
      }
      for (int i = 0; (p.tasks!=null && i < p.tasks.length); i++) {
    	  root.appendChild(d.createTextNode(n+t));
    	  root.appendChild(parseCondition(d, p.tasks[i]));
      }
      for (int i = 0; (p.sessions!=null && i < p.sessions.length); i++) {
    	  root.appendChild(d.createTextNode(n+t));
    	  root.appendChild(parseSession(d, p.sessions[i]));
      }
      if (p.s_n!=null) {
    	  root.appendChild(d.createTextNode(n+t));
    	  root.appendChild(parseBrainTemplate(d, p.s_n));
      }
      if (p.va!=null){
    	  root.appendChild(d.createTextNode(n+t));
    	  root.appendChild(parseVbmAnalysis(d, p.va));
      }
      for (int i = 0; i < p.experiments.length; i++) {
    	  root.appendChild(d.createTextNode(n+t));
    	  // The experiment writer also receives the imaging modality when an imaging block exists,
    	  // and null otherwise.
    	  root.appendChild(parseExperiment(d, p.experiments[i], p.va!=null ? p.va.getImagingModality() : null));
      }
      // For functional papers abstractBody is also written as the synopsis, the element parsePaper
      // reads abstractBody from, so the value survives a write followed by a read. This test uses
      // p.paperType, while the abstract branch above uses whatPaperType.
      if (p.paperType==Paper.PAPER_TYPE_FUNC && 
    		(p.abstractBody!=null && !"".equals(p.abstractBody))){
    	  root.appendChild(d.createTextNode(n+t));
    	  root.appendChild(parseResultsSynopsis(d, p.abstractBody));
      }
      // A final whitespace node comes before the root's closing tag.
      root.appendChild(d.createTextNode(n));
   }
   
}
