package org.vallavik.paperio;

import java.util.ArrayList;

import javax.swing.JFrame;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.Base64;
import org.vallavik.util.FociList;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
   Format of XML search specification

    <?xml version="1.0"?>
    <!DOCTYPE searchStatement SYSTEM "http://www.vallavik.org/DTDs/Search-1.3.dtd">

	<searchStatement>
		<searchItem>
		    <type>Stereotaxic</type>
		    <operator>between</operator>
		    <input>-10.1</input>
		    <input>-11.2</input>
		    <logic>OR</logic>
		</searchItem>
	<login>
	    <type>ssp</type>
	    <id>abc</id>
	    <pw>xyz</pw>
	</login>
 	<database>VallaVikWDistr_labels_12_20_05</database>
	</searchStatement>

 */

public class SearchXML extends LoginXML {
	
	/**
	 * Gates all console tracing in this class, including the full printSearchItem dump that
	 * getElements does for every search item.
	 */
	private boolean debug = true;
	
    /**
     * Creates an XML input file for paper search parameters
     */

    public SearchXML(JFrame frame) {
        // systemURL is built from systemLOCAL, so systemLOCAL has to be assigned first.
        super(frame);
        rootTag = "searchStatement";
        systemLOCAL = "Search-1.3.dtd";
        systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
    }

    /** 
     * For testing only
     */

    @Override
    public void print(Document d) {
        // Whitespace text and login children are skipped silently by printSearchItem; any other
        // child that is not a searchItem is reported as unexpected.
        super.print(d);
        Node root = getRoot(d);
        NodeList items = root.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            printSearchItem(item);
        }
    }

    /**
     * Prints a search item to System.out
     */

    private void printSearchItem(Node item) {
        String nodeName = null;
        if (item != null) {
            nodeName = item.getNodeName();
        }
        if (!"searchItem".equals(nodeName)) {
            if (!"#text".equals(nodeName) && !"login".equals(nodeName)) {
                System.out.println("SearchXML.printSearchItem: unexpected item " + nodeName);
            }
            return;
        }
        String type = null;
        String operatr = null;
        String logic = null;
        String database = null;
        ArrayList<String> inputList = new ArrayList<String>();
        NodeList kids = item.getChildNodes();
        if (kids == null) {
            System.out.println("SearchXML.printSearchItem(" + item.getNodeName() + ") - no kids"); 
            return;
        }
        int size = kids.getLength();
        for (int i = 0; i < size; i++) {
            Node child = kids.item(i);
            if ("#text".equals(child.getNodeName()) || child.getFirstChild() == null) {
            } else if ("type".equals(child.getNodeName())) {
                Node text = child.getFirstChild();
                type = text.getNodeValue();
            } else if ("operator".equals(child.getNodeName())) {
                Node text = child.getFirstChild();
                operatr = text.getNodeValue();
            } else if ("input".equals(child.getNodeName())) {
                Node text = child.getFirstChild();
                String input = StringUtilities.convertFromXML(text.getNodeValue());
                inputList.add(input);
            } else if ("logic".equals(child.getNodeName())) {
                Node text = child.getFirstChild();
                logic = text.getNodeValue();
            } else if ("database".equals(child.getNodeName())) {
                Node text = child.getFirstChild();
                database = text.getNodeValue();
            } else {
                System.out.println("SearchItem: unknown type - " + child.getNodeName());
            }
        }

        // Fields the item did not contain print as "null".
        System.out.print(item.getNodeName() + ": " +
                    database + " " + type + " " + operatr + " ");

        for (int i = 0; i < inputList.size(); i++) 
            System.out.print(inputList.get(i) + " ");
        System.out.println(logic);
    }

    /**
     * Gets the database strings from the xml file. The correct database is required 
     * for the search to find the correct data
     */

    public String getDatabase(Document d) {
        // Returns the text of the first database element directly under the root, or null when
        // there is none.
        NodeList children = getRoot(d).getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if ("database".equals(children.item(i).getNodeName()))
                return children.item(i).getFirstChild().getNodeValue();
        }
        return null;
    }

    /**
     * Sets the database to be used for the paper search
     */

    public void setDatabase(Document d, String db) {
        Node dbNode = null;

        Node root = getRoot(d);
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if ("database".equals(children.item(i).getNodeName())) {
                dbNode = children.item(i);
                break;
            }
        }
        // With no database element yet, a new one is appended after all existing root children,
        // wrapped in the same t and n text nodes that addSearch uses.
        if (dbNode == null) {
            root.appendChild(d.createTextNode(t));
            dbNode = d.createElement("database");
            root.appendChild(dbNode);
            root.appendChild(d.createTextNode(n));
        }
        // Clearing every child first means the element ends up holding exactly one text node, so
        // repeated calls replace the database rather than adding to it.
        while (dbNode.hasChildNodes())
            dbNode.removeChild(dbNode.getFirstChild());
        dbNode.appendChild(d.createTextNode(db));
    }

    /**
     * Adds search XML to the paper search xml document.
     * @param d paper search xml document
     * @param type the category of search 
     * @param operator the search operator
     * @param inputList list of search criteria
     * @param logic logic used in the search, typically AND
     */

    public void addSearch(Document d, String type, String operator, 
                          ArrayList<String> inputList, String logic) {
        String[] inputs = inputList.toArray( new String[inputList.size()] );
        addSearch(d, type, operator, inputs, logic);
    }

    /**
     * Adds search XML to the paper search xml document.
     * @param d paper search xml document
     * @param type the category of search 
     * @param operator the search operator
     * @param inputs array of search criteria
     * @param logic logic used in the search, typically AND
     */

    public void addSearch(Document d, String type, String operator, 
                          String[] inputs, String logic) {
        // Each call appends a new searchItem after the existing root children, so items keep the
        // order they were added in. An empty inputs array gives an item with no input elements.
        Node root = getRoot(d);
        root.appendChild(d.createTextNode(t));
        Element item = d.createElement("searchItem");
        root.appendChild(item);
        item.appendChild(d.createTextNode(n + t + t));
        Element typeNode = d.createElement("type");
        typeNode.appendChild(d.createTextNode(type));
        item.appendChild(typeNode);
        item.appendChild(d.createTextNode(n + t + t));
        Element operatorNode = d.createElement("operator");
        operatorNode.appendChild(d.createTextNode(operator));
        item.appendChild(operatorNode);
        for (int i = 0; i < inputs.length; i++) {
            String input = inputs[i];

            item.appendChild(d.createTextNode(n + t + t));
            Element inputNode = d.createElement("input");
            // Inputs are escaped with convertToXML here and unescaped with convertFromXML when
            // read back in addNodeElements.
            inputNode.appendChild(d.createTextNode(StringUtilities.convertToXML(input)));
            item.appendChild(inputNode);
        }

        item.appendChild(d.createTextNode(n + t + t));
        Element logicNode = d.createElement("logic");
        logicNode.appendChild(d.createTextNode(logic));
        item.appendChild(logicNode);
        item.appendChild(d.createTextNode(n + t));
        root.appendChild(d.createTextNode(n));
    }

    /**
     * Adds search XML to the paper search xml document based on an image
     * @param d paper search xml document
     * @param nii the image used as the paper search criteria
     */

    public void addImageSearch(Document d, NiftiImage nii) {
        // An image search is a single input holding the whole image as Base64 text.
        String type = "Image";
        String operator = "=";
        String logic = "OR";
        String data = getImageString(nii);
        if (data == null) {
            System.err.println("SearchXML: image not encoded!");
            // If encoding failed, an empty input is still written, so the item is added anyway.
            data = "";
        }
        String[] input = new String[1];
        input[0] = data;
        addSearch(d, type, operator, input, logic);
    }

    /**
     * getElements - parses xml into a series of field/operator/criteria elements 
     * to be used by the SearchStatement object
     * @param d paper search xml document
     */

    public ArrayList<SearchElement> getElements(Document d) {
        // Returns null only when the root or its child list is missing. Otherwise the list may be
        // empty. Login, whitespace and the database element add nothing to it.
        Node root = getRoot(d);
        if (root == null) 
    		return null;
    	if (debug)
    		System.out.println("getElements - root: " + root.getNodeName());
        NodeList nodes = root.getChildNodes();
        if (nodes == null) 
        	return null;
    	if (debug)
    		System.out.println("getElements - has " + nodes.getLength() + " children");
        ArrayList<SearchElement> list = new ArrayList<SearchElement>();
        int size = nodes.getLength();
        for (int i = 0; i < size; i++) {
            Node child = nodes.item(i);
        	if (debug)
        		System.out.print("getElements - child #" + (i + 1));
        	if ("#text".equals(child.getNodeName())) {
        		if (debug)
        			System.out.println(" is text");
            } else if ("searchItem".equals(child.getNodeName())) {
        		if (debug)
        			System.out.println(" is a search item");
        		if (debug)
        			printSearchItem(child);
                // One search item can add several elements to the shared list, for example six for
                // an ROI.
                addNodeElements(child, list);
        		if (debug)
        			System.out.println("there are now " + list.size() + " items in the list");
            } else if ("login".equals(child.getNodeName())) {
        		if (debug)
        			System.out.println(" is login");
            } else {
        		if (debug)
        			System.out.println("is an unknown type");
        		if (debug)
        			System.out.println("SearchStatement.getElements: unknown type - " + child.getNodeName());
            }
        }
        return list;
    }

    /**
     * addNodeElements - gets search type, operator, logic and list of input criteria and adds
     * them to a single SearchElement. For queries with a geographic x_translated, y_translated, z_translated 
     * criteria search in the database one criteria per axis. But in the XML a single criteria is used, 
     * so the criteria has to be translated to multiple SearchElements in this method
     * @param item search item node
     * @param list list the resulting SearchElements are added to
     */

    public void addNodeElements(Node item, ArrayList<SearchElement> list) {
        String type = null;
        String operatr = null;
        String logic = null;
        ArrayList<String> inputList = new ArrayList<String>();
        
        NodeList nodes = item.getChildNodes();
        int size = 0;
        if (nodes != null)
            size = nodes.getLength();
        for (int i = 0; i < size; i++) {
            Node child = nodes.item(i);
            String name = child.getNodeName();
            if ("#text".equals(name)) {
                continue;
            }
            String value;
            // An element with no content has no first child, so the NullPointerException is caught
            // and that element is skipped.
            try {
                Node text = child.getFirstChild();
                value = text.getNodeValue();
            } catch (Exception e) {
                System.out.println("unable to read node \"" + name + "\"");
            	continue;
            }
            if ("type".equals(name)) {
                type = value;
            } else if ("operator".equals(name)) {
                operatr = value;
            } else if ("input".equals(name)) {
                inputList.add(StringUtilities.convertFromXML(value));
            } else if ("logic".equals(name)) {
                logic = value;
            } else {
                System.out.println("SearchItem.addNodeElements: unknown type - " + name);
            }
        }
        // The item must contain type and operator elements; otherwise this line or the type checks
        // throw NullPointerException. Any "!" in the operator sets the not flag, but only "!=" is
        // rewritten, so "!=" becomes "=" with isNot true.
        boolean not = (operatr.indexOf("!") != -1);
        if (operatr.equals("!=")) operatr = "=";
        // Needs at least two inputs. The first two are merged into one "month year" input placed
        // at the end, so ["May", "2005"] becomes ["May 2005"].
        if (type.startsWith("Date") ) {
            // create part of sql statement for date information
            String month = inputList.get(0);
            String year  = inputList.get(1);
            inputList.remove(month);
            inputList.remove(year);
            inputList.add(month + " " + year);
        }
        // The type is renamed to TD_LABEL before the Diagnosis, ICD Code and Behavioral checks, so
        // a label item never matches those. The operator keeps its surrounding spaces. A label
        // such as "Amygdala" is replaced by the pattern "%.Amygdala%".
        if (type.indexOf("Label") != -1) {
            type = "TD_LABEL";
            String label = inputList.get(0);
            operatr = " like ";
            if (label.startsWith("Left") ||
                label.startsWith("Right")) {
                inputList.remove(label);
                inputList.add(label + "%");
            } else {
                inputList.remove(label);
                inputList.add("%." + label + "%");
            }
        }

        // Only the first input is used and the operator is forced to "=". The not flag still comes
        // from the original operator. Returning here yields exactly one element.
        if (type.startsWith("Diagnosis") ) {
        	String d = inputList.get(0);
        	operatr = "=";
        	SearchElement elem = new SearchElement();
            elem.setField("Diagnosis");
            elem.setCriteria(d);
            elem.setOperatr(operatr);
            elem.setLogic(logic);
            elem.setIsNot(not);
            list.add(elem);
            return;
        }
        
        // Same handling as Diagnosis: the first input only, operator "=", and one element.
        if (type.startsWith("ICD Code") ) {
        	String d = inputList.get(0);
        	operatr = "=";
        	SearchElement elem = new SearchElement();
            elem.setField("ICD Code");
            elem.setCriteria(d);
            elem.setOperatr(operatr);
            elem.setLogic(logic);
            elem.setIsNot(not);
            list.add(elem);
            return;
        }

        // All inputs are joined into one criterion, each followed by "%". For example ["A", "B"]
        // gives "A%B%", which then becomes a single element in the loop below.
        if (type.startsWith("Behavioral") ) {
        	String bd = "";
        	System.err.println("inputList.size() = " + inputList.size());
        	for (int i=0; i < inputList.size(); i++) {
        		String b = inputList.get(i);
        		bd += b + "%";
        	}
        	System.err.println("bd = " + bd);
        	inputList = new ArrayList<String>();
        	inputList.add(bd);
        }

        if (debug) {
        	System.err.println("logic = " + logic);
        	System.err.println("not = " + not);
        }
        // Needs six inputs in the order min x, min y, min z, max x, max y, max z; fewer throws
        // IndexOutOfBoundsException. The bounds are strict. For example -10,-20,0,10,20,30 gives
        // X>-10 AND Y>-20 AND Z>0 AND X<10 AND Y<20, then Z<30 carrying the item's own logic,
        // which links the whole box to what follows.
        if (type.equals("ROI") || type.equals("Rectangular ROI")) {
            // each part of criteria is an inputs to xyz
            SearchElement elem = new SearchElement();
            elem.setField("X_TRANSLATED");
            elem.setCriteria(inputList.get(0));
            elem.setOperatr(">");
            elem.setLogic("AND");
            elem.setIsNot(not);
            list.add(elem);

            elem = new SearchElement();
            elem.setField("Y_TRANSLATED");
            elem.setCriteria(inputList.get(1));
            elem.setOperatr(">");
            elem.setLogic("AND");
            elem.setIsNot(not);
            list.add(elem);

            elem = new SearchElement();
            elem.setField("Z_TRANSLATED");
            elem.setCriteria(inputList.get(2));
            elem.setOperatr(">");
            elem.setLogic("AND");
            elem.setIsNot(not);
            list.add(elem);

            elem = new SearchElement();
            elem.setField("X_TRANSLATED");
            elem.setCriteria(inputList.get(3));
            elem.setOperatr("<");
            elem.setLogic("AND");
            elem.setIsNot(not);
            list.add(elem);
            
            elem = new SearchElement();
            elem.setField("Y_TRANSLATED");
            elem.setCriteria(inputList.get(4));
            elem.setOperatr("<");
            elem.setLogic("AND");
            elem.setIsNot(not);
            list.add(elem);

            elem = new SearchElement();
            elem.setField("Z_TRANSLATED");
            elem.setCriteria(inputList.get(5));
            elem.setOperatr("<");
            elem.setLogic(logic);
            elem.setIsNot(not);
            list.add(elem);
        } else {
        	// Every other type gives one element per input, all sharing the same field, operator,
        	// logic and not flag.
        	for (int i = 0; i < inputList.size(); i++) {
        		SearchElement elem = new SearchElement();
        		elem.setField(type);
        		elem.setCriteria(inputList.get(i));
        		elem.setOperatr(operatr);
        		elem.setLogic(logic);
        		elem.setIsNot(not);
        		list.add(elem);

        	}
        }
    }

 
    /**
     * Get Base64 encoded String from input image
     * @param nii image
     * @return string
     */

    public String getImageString(NiftiImage nii) {
        if (debug)
            System.out.println("SearchXML.getImageString");

        // Encode bytes to string in Base64 (encoding option 2)

        String encoded = null;
        // Only OutOfMemoryError is turned into a null return; other failures propagate to the
        // caller.
        try {
            byte[] bytes = nii.getNiftiBytes();
            if (debug)
                System.out.println("SearchXML.getImageString " + bytes.length + " bytes");

            encoded = Base64.encodeBytes(bytes, 2);
            if (debug) {
            	System.out.println("SearchXML.getImageString encoded into " + 
            			encoded.length() + " bytes");
            }
        } catch (OutOfMemoryError mem) {
            System.err.println("SearchXML.getImageString out of memory");
        	encoded = null;
        }
        return encoded;
    }

    /**
     * Get image from Base64 encoded String
     * @param data image encoded as a String 
     * @return nii nifti image
     */

    public NiftiImage getImage(String data) {
        if (debug)
            System.out.println("SearchXML.getImage decoding " + data.length() + " char String");

        // Read the bytes

        byte[] bytes = Base64.decode(data);
        if (debug)
            System.out.println("SearchXML.getImageString decoded into " + bytes.length + " image bytes");
        
        // Create a new image from the bytes

        NiftiImage nii = NiftiImage.readNiftiImage(bytes);
        if (debug)
            System.out.println("SearchXML.getImageString decoded into image");
        return nii;
    }

    /**
     * A null image yields an empty FociList of size 0 rather than null.
     */
    public FociList getVoxels(String data) {
        // Read the string into image

        NiftiImage nii = getImage(data);
        if (nii == null) {
            System.err.println("SearchXML.getVoxels got a null image");
            FociList list = new FociList();
            list.setSize(0);
            return list;
        } else if (debug) {
            System.out.println("SearchXML.getVoxels got valid image");
        }

        // Return the non-zero voxels

        return nii.getNonZeroVoxelList();
    }
}
