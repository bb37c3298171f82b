/*
 * Converts between DOM documents whose root tag is "WebServiceResult" and WebServiceResult or
 * Citation objects, in both directions. On the read side, getWebServiceResult and
 * getWebServiceResults walk the root's children and hand each WebServiceResultInfo element to a
 * parser. That parser sends the citation child to parseCitation and the prose and synopsis
 * children to their helper parsers, and it gathers paradigm classes and behavioral domains itself.
 * On the write side, getWebServiceResultDocument builds a new document and addWebServiceResult
 * appends one info element, with whitespace text nodes placed between the elements. Free-text
 * fields go through StringUtilities.convertToHTML when written and convertFromHTML when read, and
 * getMessage and setMessage look for a message element only ahead of the first info element.
 */
package org.vallavik.paperio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.WebServiceResult;
import org.vallavik.util.BasicXML;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * BasicXML will work fine on it's own. Use of this class also 
 * allows methods for working with WebServiceResult objects.
 */
public class WebServiceXML extends BasicXML{

    /**
     * Starts as true, so by default every parse prints each child element name it meets.
     */
    private static boolean debug = true;

    /**
     * Behaves like the frame constructor given null, and also prints a notice on each call.
     */
    public WebServiceXML() {
        this(null); //same as constructing with a null frame
        System.out.println("WebServiceXML - stop using contructor with no parameters");
    }

    /**
     * Sets the inherited root tag and the two DTD system identifiers; the remote identifier is
     * built from the local file name, so changing systemLOCAL changes both.
     */
    public WebServiceXML(JFrame frame) {
        super(frame);
        rootTag = "WebServiceResult";

        systemLOCAL = "WebServiceResult-1.0.dtd";
        systemURL = "http://vallavik.example/DTDs/" + systemLOCAL;

    }

    /**
     * Returns only the value of the node's first child. It gives null for a null node and for an
     * element with no children, such as an empty element; if the text is held in several child
     * nodes, only the first piece comes back.
     */
    private static String getTextValue(Node n) {
        if (n == null) return null;
        Node textNode = n.getFirstChild();
        if (textNode == null) return null;
        return textNode.getNodeValue();
    }

    /**
     * Builds an element called name and appends it to parent. When indent is non-empty it is
     * appended first as its own text node, so the element follows that whitespace. A null text
     * gives an empty element, so a null field is still written as a tag.
     */
    private static void addTextNode(Document d, Node parent, String name, String text, String indent) {
        if (indent != null && indent.length() > 0) parent.appendChild(d.createTextNode(indent));
        Element textNode = d.createElement(name);
        if (text != null) textNode.appendChild(d.createTextNode(text));
        parent.appendChild(textNode);
    }

    /**
     * Returns null for null or for any node not named WebServiceResultInfo. This lets
     * getWebServiceResult try every root child in turn and skip text and message siblings. Scalar
     * fields start as empty strings, and authors and keywords stay null unless a citation child
     * parses.
     */
    protected static WebServiceResult parseWebServiceResult(Node item) {

        if (item == null ||!"WebServiceResultInfo".equals(item.getNodeName())) return null;

        String bmapID = "", title = "", journal = "", volume = "", pageFrom = "", pageTo = "", month = "", year = "", country = "", city = "", institution = "",  medline = "";
        String[] authors = null, keywords = null;
        ArrayList<String> paradigmClasses = new ArrayList<String>();
        ArrayList<String> behavioralDomains = new ArrayList<String>();
        String prose = "", synopsis = "";

        // Returns null when the DOM reports no child list, rather than building an empty result.
        NodeList kids = item.getChildNodes();
        if (kids == null) {
            System.out.println("WebServiceXML.parseWebServiceResult("+item.getNodeName()+") - no kids");
            return null;
        }
        
        int size = kids.getLength();
        for (int i = 0; i < size; i++) {
            Node child = kids.item(i);
            String nodeName = child.getNodeName();
            // Text children are the whitespace or stray text between elements and carry no fields.
            if ("#text".equals(nodeName)) continue;
            if (debug) System.out.println("WebServiceXML.parseWebServiceResult - "+nodeName);

            // Copies every field from the parsed citation. If several citation elements appear,
            // the last one wins, and a citation that fails to parse leaves the earlier values in
            // place.
            if (      "citation".equals(nodeName)) {
                Citation c = parseCitation(child);
                if (c != null) {
                    // Stores paper_id as decimal text, which is turned back into an int when the
                    // result is built; -1 from parseCitation survives as "-1".
                    bmapID = Integer.valueOf(c.paper_id).toString();
                    title = c.title;
                    journal = c.journal;
                    volume = c.volume;
                    pageFrom = c.page_from;
                    pageTo = c.page_to;
                    month = c.Month;
                    year = c.Year;
                    country = c.Country;
                    city = c.City;
                    // parseCitation always builds a one-element Lab array, so index 0 is the
                    // institution it read, or the empty string when none was present.
                    institution = c.Lab[0];
                    medline = c.Medline_number;
                    authors = c.authors;
                    keywords = c.keywords;
                }
            } else if (      "behavioralDomain".equals(nodeName)) {
                // Behavioral domains collect in document order and, unlike citation keywords, are
                // not HTML-decoded; addWebServiceResult likewise writes them unencoded.
                String k = getTextValue(child);
                if (k != null) {
                    behavioralDomains.add(k);
                } else {
                    System.err.println("WebServiceXML.parseCitation: unable to parse keyword node");
                }
            } else if ("paradigmClass".equals(nodeName)) {
                // Paradigm classes follow the same rules as behavioral domains: document order,
                // with no entity decoding.
                String k = getTextValue(child);
                if (k != null) {
                    paradigmClasses.add(k);
                } else {
                    System.err.println("WebServiceXML.parseCitation: unable to parse keyword node");
                }
            } else if ("prose".equals(nodeName)) {
                // Can set prose to null when the prose element is empty, since parseProseString
                // returns null in that case.
                prose = parseProseString(child);
            } else if ("synopsis".equals(nodeName)) {
                synopsis = parseResultsSynopsis(child);
            } else {
                // Unknown elements are logged and ignored, so extra tags never fail the parse.
                System.out.println("WebServiceXML.parseCitation: unknown type - "+nodeName);
            }
        }

        // bmapID is converted back to an int here. With a parsed citation it holds a number, -1
        // included; without one it is empty and becomes -1.
        return new WebServiceResult(
                bmapID.length() == 0 ? -1 : Integer.valueOf(bmapID).intValue(),
                title,
                authors,
                journal,
                volume,
                pageFrom,
                pageTo,
                month,
                year,
                institution,
                city,
                country,
                keywords,
                medline,
                (String []) paradigmClasses.toArray(new String[paradigmClasses.size()]),
                (String []) behavioralDomains.toArray(new String[behavioralDomains.size()]),
                prose,
                synopsis);
    }

    /**
     * Reads a citation element's children by name, so their order in the XML does not matter. A
     * field whose element is absent stays the empty string, while an element present but empty
     * yields null through getTextValue. Title, journal, institution, country, city, authors and
     * keywords are HTML-decoded; volume, pages, month, year, medline and bmapID are kept as read.
     */
    protected static Citation parseCitation(Node item) {

        if (item == null || !"citation".equals(item.getNodeName())) return null;

        String bmapID = "", title = "", journal = "", volume = "", pageFrom = "", pageTo = "", month = "", year = "", country = "", city = "", lab = "",  medline = "";
        ArrayList <String> authors = new ArrayList <String> ();
        ArrayList <String> keywords = new ArrayList <String> ();

        // As in the result parser, a missing child list gives null rather than a citation.
        NodeList kids = item.getChildNodes();
        if (kids == null) {
            System.out.println("WebServiceXML.parseCitation("+item.getNodeName()+") - no kids");
            return null;
        }

        int size = kids.getLength();
        for (int i = 0; i < size; i++) {
            Node child = kids.item(i);
            String nodeName = child.getNodeName();
            if ("#text".equals(nodeName)) continue;
            if (debug) System.out.println("WebServiceXML.parseCitation - "+nodeName);

            if (      "bmapID".equals(nodeName)) {
                // bmapID can become null here when the element is empty; the parseInt below then
                // throws and the catch sets paper_id to -1.
                bmapID = getTextValue(child);
            } else if ("title".equals(nodeName)) {
                title = getTextValue(child);
            } else if ("journal".equals(nodeName)) {
                journal = getTextValue(child);
            } else if ("volume".equals(nodeName)) {
                volume = getTextValue(child);
            } else if ("pageFrom".equals(nodeName)) {
                pageFrom = getTextValue(child);
            } else if ("pageTo".equals(nodeName)) {
                pageTo = getTextValue(child);
            } else if ("month".equals(nodeName)) {
                month = getTextValue(child);
            } else if ("year".equals(nodeName)) {
                year = getTextValue(child);
            } else if ("country".equals(nodeName)) {
                country = getTextValue(child);
            } else if ("city".equals(nodeName)) {
                city = getTextValue(child);
            } else if ("institution".equals(nodeName)) {
                // The institution element is stored as lab and later wrapped as the single entry
                // of the Citation's Lab array.
                lab = getTextValue(child);
            } else if ("medline".equals(nodeName)) {
                medline = getTextValue(child);
            } else if ("author".equals(nodeName)) {
                String author = getTextValue(child);
                // Empty author and keyword elements are dropped with a message, so both lists hold
                // only non-null strings when they are decoded below.
                if (author != null) {
                    authors.add(author);
                } else {
                    System.err.println("WebServiceXML.parseCitation: unable to parse author node");
                }
            } else if ("keyword".equals(nodeName)) {
                String k = getTextValue(child);
                if (k != null) {
                    keywords.add(k);
                } else {
                    System.err.println("WebServiceXML.parseCitation: unable to parse keyword node");
                }
            } else {
                System.out.println("WebServiceXML.parseCitation: unknown type - "+nodeName);
            }
        }

        // These null checks matter because an empty element sets the field to null, and only
        // non-null values are passed to the decoder.
        if (title != null) title = StringUtilities.convertFromHTML(title);
        if (journal != null) journal = StringUtilities.convertFromHTML(journal);
        if (lab != null) lab = StringUtilities.convertFromHTML(lab);
        if (country != null) country = StringUtilities.convertFromHTML(country);
        if (city != null) city = StringUtilities.convertFromHTML(city);
        for (int i = 0; i < authors.size(); i ++){
            String author = authors.get(i);
            author = StringUtilities.convertFromHTML(author);
            authors.set(i, author);
        }
        for (int i = 0; i < keywords.size(); i ++){
            String k = keywords.get(i);
            k = StringUtilities.convertFromHTML(k);
            keywords.set(i,k);
        }

        // Copies the decoded lists into arrays of exactly their size; an empty list gives a
        // zero-length array, not null.
        String auth[] = new String[authors.size()];
        for (int i = 0; i < authors.size(); i++){
            auth[i] = authors.get(i);
        }
        String keys[] = new String[keywords.size()];
        for (int i = 0; i < keywords.size(); i++){
            keys[i] = keywords.get(i);
        }
        // Wraps the single institution value in a one-element array; the writer reads back only
        // Lab[0].
        String labs[] = {lab};
        // Arguments follow the Citation constructor's order, not the XML order; the sixth is
        // always passed as the empty string here.
        Citation c = new Citation(
                title,
                journal,
                volume,
                pageFrom,
                pageTo,
                "",
                auth,
                keys,
                month,
                year,
                country,
                city,
                labs,
                medline);

        // a missing or non-numeric bmapID becomes -1
        try {
            c.paper_id = Integer.parseInt(bmapID);
        } catch (Exception e) {
            c.paper_id = -1;
        }

        return c;
    }

    /**
     * Delegates to the indented writer, using two copies of t as the base indent.
     */
    protected static org.w3c.dom.Node parseCitation(Document d, Citation c) {
        // default indent
        return parseCitation(d, c, t + t);
    }

    /**
     * Builds a citation element and returns it unattached, so the caller must append it where it
     * belongs. Each child is preceded by an n + indent + t text node, and a final n + indent node
     * comes before the end tag. Volume and pages are skipped when null; every other scalar field
     * is always written, as an empty element when it is null.
     */
    private static org.w3c.dom.Node parseCitation(Document d, Citation c, String indent) {
        org.w3c.dom.Node citation = d.createElement("citation");

        // Concatenating with "" writes the int as decimal text, so a paper_id of -1 is written as
        // "-1" and parseCitation reads it back unchanged.
        addTextNode(d, citation, "bmapID", c.paper_id + "",       n + indent + t);
        addTextNode(d, citation, "title", StringUtilities.convertToHTML(c.title), n + indent + t);
        // The null test sits in the loop condition, so a null authors array writes no author
        // elements instead of failing; keywords use the same form below.
        for (int i = 0; c.authors != null && i < c.authors.length; i++) {
            addTextNode(d, citation, "author", StringUtilities.convertToHTML(c.authors[i]), n + indent + t);
        }
        addTextNode(d, citation, "journal", StringUtilities.convertToHTML(c.journal), n + indent + t);
        if (c.volume != null) addTextNode(d, citation, "volume", c.volume, n + indent + t);
        if (c.page_from != null) addTextNode(d, citation, "pageFrom", c.page_from, n + indent + t);
        if (c.page_to != null) addTextNode(d, citation, "pageTo", c.page_to, n + indent + t);
        addTextNode(d, citation, "month", c.Month, n + indent + t);
        addTextNode(d, citation, "year", c.Year, n + indent + t);
        addTextNode(d, citation, "institution", StringUtilities.convertToHTML(c.Lab[0]), n + indent + t);
        addTextNode(d, citation, "city", StringUtilities.convertToHTML(c.City), n + indent + t);
        addTextNode(d, citation, "country", StringUtilities.convertToHTML(c.Country), n + indent + t);
        for (int i = 0; c.keywords != null && i < c.keywords.length; i++) {
            addTextNode(d, citation, "keyword", StringUtilities.convertToHTML(c.keywords[i]), n + indent + t);
        }
        addTextNode(d, citation, "medline", c.Medline_number, n + indent + t);
        // Closing whitespace before the citation's end tag, one level shallower than its children.
        citation.appendChild(d.createTextNode(n + indent));

        return citation;
    }
    
    /**
     * Returns the decoded text of a prose element. It returns null both for a node that is not
     * prose and for a prose element with no text, so callers cannot tell these two cases apart.
     */
    public static String parseProseString(Node item){
        
    	if (item != null && "prose".equals(item.getNodeName())) {
    		String prose = getTextValue(item);
    		if (prose != null) prose = StringUtilities.convertFromHTML(prose);
    		return prose;
    	}else{
    		return null;
    	}
    }
    
    /**
     * Builds an unattached prose element holding the HTML-encoded string, with no whitespace nodes
     * around it; the caller places it and adds any indentation.
     */
    public static org.w3c.dom.Node parseProse(Document d, String s){
      
      org.w3c.dom.Node prose = d.createElement("prose");
      prose.appendChild(d.createTextNode(StringUtilities.convertToHTML(s)));
      
      return prose;
    }
    
    /**
     * Same contract as parseProseString, applied to synopsis elements.
     */
    public static String parseResultsSynopsis(Node item){
        
    	if (item != null && "synopsis".equals(item.getNodeName())) {
    		String synopsis = getTextValue(item);
    		if (synopsis != null) synopsis = StringUtilities.convertFromHTML(synopsis);
    		return synopsis;
    	}else{
    		return null;
    	}
    }
    
    /**
     * Writes a synopsis element the same way parseProse writes prose, unattached and encoded.
     */
    public static org.w3c.dom.Node parseResultsSynopsis(Document d, String s){
      
      org.w3c.dom.Node synopsis = d.createElement("synopsis");
      synopsis.appendChild(d.createTextNode(StringUtilities.convertToHTML(s)));
      
      return synopsis;
    }      

    /**
     * Translates (parses) a WebServiceResultInfo node into a WebServiceResult object and returns it.
     * @param item
     * @return WebServiceResult
     */
    private WebServiceResult parseWebServiceResultInfo(Node item) {

        // Reads the name at once, so the node must be non-null; getWebServiceResults passes only
        // items from the root's child list after skipping text and message nodes.
        String name = item.getNodeName();
        if (!"WebServiceResultInfo".equals(name)) {
            System.out.println("ResultXML.parseResult("+name+") is not a resultInfo node");
            return null;
        }
        NodeList kids = item.getChildNodes();

        if (kids == null) {
            System.out.println("ResultXML.parseResult("+name+") has no kids");
            return null;
        }
        int size = kids.getLength();

        if (debug) {
            if ("WebServiceResultInfo".equals(name)) {
                System.err.println("WebServiceXML.parsePaper - using Web Service DTD");
            } else {
                System.err.println("WebServiceXML.parsePaper - unexpected root node: "+name);
            }
        }

        String bmapID = "", title = "", journal = "", volume = "", pageFrom = "", pageTo = "", month = "", year = "", country = "", city = "", institution = "",  medline = "";
        String[] authors = null, keywords = null;
        ArrayList<String> paradigmClasses = new ArrayList<String>();
        ArrayList<String> behavioralDomains = new ArrayList<String>();
        String prose = "", synopsis = "";

        // Same field handling as the static parseWebServiceResult, except that unknown elements
        // are logged only when debug is on.
        for (int i = 0; i < size; i++) {
            Node child = kids.item(i);
            String nodeName = child.getNodeName();
            if ("#text".equals(nodeName)) continue;
            if (debug) System.out.println("WebServiceXML - "+nodeName);

            if (      "citation".equals(nodeName)) {
                Citation c = parseCitation(child);
                if (c != null) {
                    bmapID = Integer.valueOf(c.paper_id).toString();
                    title = c.title;
                    journal = c.journal;
                    volume = c.volume;
                    pageFrom = c.page_from;
                    pageTo = c.page_to;
                    month = c.Month;
                    year = c.Year;
                    country = c.Country;
                    city = c.City;
                    institution = c.Lab[0];
                    medline = c.Medline_number;
                    authors = c.authors;
                    keywords = c.keywords;
                }
            } else if (      "behavioralDomain".equals(nodeName)) {
                String k = getTextValue(child);
                if (k != null) {
                    behavioralDomains.add(k);
                } else {
                    System.err.println("WebServiceXML.parseCitation: unable to parse keyword node");
                }
            } else if ("paradigmClass".equals(nodeName)) {
                String k = getTextValue(child);
                if (k != null) {
                    paradigmClasses.add(k);
                } else {
                    System.err.println("WebServiceXML.parseCitation: unable to parse keyword node");
                }
            } else if ("prose".equals(nodeName)) {
                // On this path prose and synopsis are entity-decoded through the helper parsers,
                // as in the static path.
                prose = parseProseString(child);
            } else if ("synopsis".equals(nodeName)) {
                // An empty synopsis element makes synopsis null here, as in the static path.
                synopsis = parseResultsSynopsis(child);
            } else if (debug){
                System.out.println("WebServiceXML.parsePaper - unknown type "+nodeName);
            }
		}
        
        // bmapID is either still empty or was produced by Integer.toString, so the valueOf call
        // only sees decimal text, for example "42" becomes 42 and "" becomes -1.
        return new WebServiceResult(
                bmapID.length() == 0 ? -1 : Integer.valueOf(bmapID).intValue(),
                title,
                authors,
                journal,
                volume,
                pageFrom,
                pageTo,
                month,
                year,
                institution,
                city,
                country,
                keywords,
                medline,
                (String []) paradigmClasses.toArray(new String[paradigmClasses.size()]),
                (String []) behavioralDomains.toArray(new String[behavioralDomains.size()]),
                prose,
                synopsis);
    }

    /**
     * Translates a Document into a WebServiceResult object.
     */
    public WebServiceResult getWebServiceResult(Document d) {
        // Returns null for a null document; otherwise it returns the first root child that parses
        // as a result.
        if (d == null) return null;
        // Only the first WebServiceResultInfo is returned, so in a document with three results the
        // other two are ignored; use getWebServiceResults to get all of them.
        NodeList kids = getRoot(d).getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            WebServiceResult r = parseWebServiceResult(kids.item(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Translates a WebServiceResult object into a Document and returns the Document.
     */
    public Document getWebServiceResultDocument(WebServiceResult wsr) {
        // Returns null for a null result; otherwise it takes a fresh document from the inherited
        // newDocument and fills it with exactly one info element.
        if (wsr == null) return null;
        Document d = newDocument();
        addWebServiceResult(d, wsr);
        return d;
    }


    /**
     * Writes the citation fields straight from the WebServiceResult's own fields, in the same
     * element order as parseCitation(Document, Citation). Paradigm classes and behavioral domains
     * come next, then prose and synopsis. Text fields that the reader decodes are encoded here, so
     * a save and reload returns the same strings.
     */
    private void addWebServiceResult(Document d, WebServiceResult wsr) {

        Node root = getRoot(d);
        // Whitespace goes onto the root before the item; the item itself is appended last, after
        // all of its contents are built.
        root.appendChild(d.createTextNode(t));
        Element item = d.createElement("WebServiceResultInfo");
        item.appendChild(d.createTextNode(n + t));

        org.w3c.dom.Node citation = d.createElement("citation");

        // paper_id is written as decimal text; -1 stands for no id, and the reader maps it back to
        // -1.
        addTextNode(d, citation, "bmapID", wsr.paper_id + "",		  n + t + t);
        addTextNode(d, citation, "title", StringUtilities.convertToHTML(wsr.title), n + t + t);
        for (int i = 0; wsr.authors != null && i < wsr.authors.length; i ++) {
        	addTextNode(d, citation, "author", StringUtilities.convertToHTML(wsr.authors[i]), n + t + t);
        }
        addTextNode(d, citation, "journal", StringUtilities.convertToHTML(wsr.journal), n + t + t);
        // Volume and the two page fields are left out when null, while month, year, medline and
        // the encoded text fields always produce an element.
        if (wsr.volume != null) addTextNode(d, citation, "volume", wsr.volume, n + t + t);
        if (wsr.pageFrom != null) addTextNode(d, citation, "pageFrom", wsr.pageFrom, n + t + t);
        if (wsr.pageTo != null) addTextNode(d, citation, "pageTo", wsr.pageTo, n + t + t);
        addTextNode(d, citation, "month", wsr.month, n + t + t);
        addTextNode(d, citation, "year", wsr.year, n + t + t);
        addTextNode(d, citation, "institution", StringUtilities.convertToHTML(wsr.institution), n + t + t);
        addTextNode(d, citation, "city", StringUtilities.convertToHTML(wsr.city), n + t + t);
        addTextNode(d, citation, "country", StringUtilities.convertToHTML(wsr.country), n + t + t);
        for (int i = 0; wsr.keywords != null && i < wsr.keywords.length; i ++) {
            addTextNode(d, citation, "keyword", StringUtilities.convertToHTML(wsr.keywords[i]), n + t + t);
        }
        addTextNode(d, citation, "medline", wsr.medline, n + t + t);
        citation.appendChild(d.createTextNode(n + t));
        // The citation is attached only after all of its children and its closing whitespace are
        // in place, so it sits as the first element inside the info element.
        item.appendChild(citation);
        // Classes and domains are written as plain text, matching the reader, which does not
        // decode them.
        for (int i = 0; wsr.paradigmClasses != null && i < wsr.paradigmClasses.length; i++) {
            addTextNode(d, item, "paradigmClass", wsr.paradigmClasses[i], n + t);
        }
        for (int i = 0; wsr.behavioralDomains != null && i < wsr.behavioralDomains.length; i++) {
            addTextNode(d, item, "behavioralDomain", wsr.behavioralDomains[i], n + t);
        }
        item.appendChild(d.createTextNode(n + t));
        // Prose is encoded on write and decoded by parseProseString on read; synopsis below
        // follows the same rule.
        org.w3c.dom.Node prose = d.createElement("prose");
        prose.appendChild(d.createTextNode(StringUtilities.convertToHTML(wsr.prose)));
        item.appendChild(prose);
        item.appendChild(d.createTextNode(n + t));
        org.w3c.dom.Node synopsis = d.createElement("synopsis");
        synopsis.appendChild(d.createTextNode(StringUtilities.convertToHTML(wsr.synopsis)));
        item.appendChild(synopsis);
        // The whitespace before the item is appended after the earlier t node, so the root holds
        // t, then n, then the info element.
        root.appendChild(d.createTextNode(n));
        root.appendChild(item);
    }
    
    /**
     * Returns a list of all of the WebServiceResult objects parsed out of
     * the root's child elements in the given Document, skipping text and message nodes.
     */
    public ArrayList<WebServiceResult> getWebServiceResults(Document d) {
        // Unlike getWebServiceResult, this does not check d for null. Other non-info elements
        // reach parseWebServiceResultInfo, which logs and returns null for them, so they are left
        // out; a document with no results gives an empty list.
        NodeList nodeList = getRoot(d).getChildNodes();
        ArrayList<WebServiceResult> resultList = new ArrayList<WebServiceResult>();
        WebServiceResult temp = null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node resultNode = nodeList.item(i);
            if ("#text".equals(resultNode.getNodeName()) ||
                    "message".equals(resultNode.getNodeName()))
                continue;
            temp = parseWebServiceResultInfo(resultNode);
            if (temp != null) resultList.add(temp);
        }
        return resultList;
    }

    // message node
    public String getMessage(Document d) {
        // Scans the root's children in order and stops at the first message or the first info
        // element. A message placed after the results is not found, and in that case null is
        // returned.
        String message = null;
        NodeList nodeList = getRoot(d).getChildNodes();
        Node child;
        int i;
        for (i = 0; i < nodeList.getLength(); i++) {
            child = nodeList.item(i);
            if ("message".equals(child.getNodeName())) {
                // Takes the first child's value as the whole message, the same way getTextValue
                // reads fields.
                message = child.getFirstChild().getNodeValue();
                if (debug) System.err.println("ResultXML.getMessage: "+message);
                break;
            } else if ("WebServiceResultInfo".equals(child.getNodeName())) {
                if (debug) System.err.println("ResultXML.getMessage: hit results... no message then...");
                break;
            }
        }
        return message;
    }
    public void setMessage(Document d, String message) {
        // Looks for a message element with the same scan as getMessage. If it finds one it clears
        // and reuses it; otherwise it creates one at the very start of the root. Repeated calls
        // therefore replace the text rather than add more messages ahead of the results.
        Node root = getRoot(d);
        Node messageNode = null;
        NodeList nodeList;
        Node child, first;
        nodeList = getRoot(d).getChildNodes();
        int i;
        for (i = 0; i < nodeList.getLength(); i++) {
            child = nodeList.item(i);
            if ("message".equals(child.getNodeName())) {
                messageNode = child;
                break;
            } else if ("WebServiceResultInfo".equals(child.getNodeName())) {
                break;
            }

        }
        // All three inserts use the same reference node, so the root ends up with a t node, the
        // message, another t node, then its former first child.
        if (messageNode == null) {
            messageNode = d.createElement("message");
            first = root.getFirstChild();
            if (first != null) {
                root.insertBefore(d.createTextNode(t), first);
                root.insertBefore(messageNode, first);
                root.insertBefore(d.createTextNode(t), first);
            } else {
                root.appendChild(d.createTextNode(t));
                root.appendChild(messageNode);
                root.appendChild(d.createTextNode(t));
            }
        } else {
            while (messageNode.hasChildNodes()) messageNode.removeChild(messageNode.getFirstChild());
        }
        // The message text is stored as given, without the HTML encoding used for citation fields.
        messageNode.appendChild(d.createTextNode(message));
    }

    /**
     * Runs hand tests chosen by the three flags; as set, only test3 runs. test1 parses a local
     * file and prints each result, test2 saves the document for a WebServiceResult to a file, and
     * test3 sends a SOAP request and prints the reply.
     */
    public static void main(String[] args) {
        boolean test1 = false;
        boolean test2 = false;
        boolean test3 = true;
        
        if (test1){

	        String infile = "/Users/user/Desktop/Work/VallaVik Tracker/ws_result.xml";
	        
	        File xFile = new File(infile);
	        WebServiceXML wsx = new WebServiceXML();
	        
	        Document doc = wsx.parse(xFile);
	        
	        // An empty list means no info element parsed, which is reported below.
	        ArrayList<WebServiceResult> wsa = wsx.getWebServiceResults(doc);
	        
	        for (int i = 0; i < wsa.size(); i ++){
	        	WebServiceResult tmp = wsa.get(i);
	            System.err.println(tmp.toString());
	        }
	        if (wsa.size() == 0)
	        	System.err.println("Got nothing back!  :(");
        }

        
        if (test2) {
        	String outfile = "/Users/user/Desktop/Work/VallaVik Tracker/8110283.xml";
        	File ofile = new File(outfile);
        	WebServiceResult wsr = new WebServiceResult();
        	WebServiceResult wsr2 = wsr.getResultObject();
        	
        	WebServiceXML wsx = new WebServiceXML();
        	
        	// This document is replaced on the next line by one from getWebServiceResultDocument,
        	// which builds its own.
        	Document doc = wsx.newDocument();
        	
        	doc = wsx.getWebServiceResultDocument(wsr2);
        	
        	wsx.save(ofile, doc);
        	
        }
        
        if (test3){
   			// The host comes from the vallavik.annotator.host system property and falls back to a
   			// fixed default when the property is unset.
   			String wsURL = "http://" + System.getProperty("vallavik.annotator.host", "apps.example") + "/sleuthSparse/AnnotatorWebService";
   			String pc = "Breath-Holding";
   			

        	// A SOAP 1.1 envelope calling searchBMap with pc as its single arg0 argument.
        	String soapXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        			+ "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:nsl=\"http://sleuth/\"><env:Header /><env:Body>"
        			+ "<nsl:searchBMap><arg0>"+pc+"</arg0></nsl:searchBMap></env:Body></env:Envelope>";
        	
        	 try {

		      URL url = new URL(wsURL);
		      URLConnection conn = url.openConnection();
		      conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		      // The SOAPAction header is set to the endpoint address itself.
		      conn.setRequestProperty("SOAPAction", wsURL);
		      // This must be called before getOutputStream; otherwise the connection does not
		      // allow a request body to be written.
		      conn.setDoOutput(true);
		      
		      OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		      wr.write(soapXml);
		      // Flushing pushes the envelope through the writer's buffer to the connection before
		      // the response is read.
		      wr.flush();
		      
		      WebServiceXML wsxml = new WebServiceXML();
		      // getInputStream completes the request and returns the reply body, which the
		      // inherited parse turns into a Document.
		      Document doc = wsxml.parse(conn.getInputStream());

		      // Dumps the parsed reply through the inherited print; no WebServiceResult objects
		      // are extracted in this test.
		      wsxml.print(doc);

        	 } catch (MalformedURLException e) {
		         e.printStackTrace();
		      } catch (IOException e) {
		         e.printStackTrace();
		      }
        	
        	
        }
    }
}
