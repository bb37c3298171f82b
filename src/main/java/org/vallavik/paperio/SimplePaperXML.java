/*
 * Reads a workspace XML document, given as a string or a file, into a vector of SearchHits, one
 * for each simplePaper element directly under the root. Each constructor sets the expected root
 * tag and DTD identifiers before opening, because checkInput compares against them. checkInput
 * parses the input and rejects a foreign DTD or a wrong root tag. getSimplePaper then walks the
 * root's children and hands each paper to getSearchHits, which empties that paper node as it reads
 * it.
 */
package org.vallavik.paperio;

import java.io.File;
import java.util.Vector;

import org.vallavik.gui.MessageDialog;
import org.vallavik.util.BasicXML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SimplePaperXML extends BasicXML {
    
    private Vector<SearchHits> pv = null;
    /**
     * Stays null until an input passes checkInput; after that it holds one entry per simplePaper
     * element, in document order.
     */
    public Vector<SearchHits> getPv() { return pv; }


    public SimplePaperXML(String xml) {
        super(null);
        rootTag = "workspace";
        systemLOCAL = "Workspace-1.1.dtd";
        systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
    	openWorkspace(xml);
    }

    public SimplePaperXML(File f) {
        super(null);
        rootTag = "workspace";
        systemLOCAL = "Workspace-1.1.dtd";
        systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
    	openFile(f);
    }

    public void openFile(File f) {
        if (f == null || !f.exists())
            return;
        String name = f.getName();
        System.err.println("openFile(" + name + ")");
        // Files whose names do not end in ".xml" are logged and then ignored, which leaves pv
        // unchanged.
        if (name.endsWith(".xml")) {
            openWorkspace(f);
        }
    }

    private void openWorkspace(String x) {
        Node root = checkInput(x, "workspace");
        if (root == null)
            return;
        pv = getSimplePaper(root);
        for (int i=0; i<pv.size(); i++) {
        	
        }

    }
    private void openWorkspace(File f) {
        Node root = checkInput(f, "workspace");
        if (root == null)
            return;
        pv = getSimplePaper(root);
        for (int i=0; i<pv.size(); i++) {
        	
        }
    }

    private Vector<SearchHits> getSimplePaper(Node root) {
    	    // get simplePapers vector from root node
    	    int length = root.getChildNodes().getLength();
    	    // Walks by sibling over a child count taken first; this tree is not changed here, so
    	    // the count and the sibling chain stay in step.
    	    Node child = root.getFirstChild();
    	    SearchHits shv = null;
    	    Vector<SearchHits> pv = new Vector<SearchHits>();
    		for (int i = 0; i < length; i++) {
    			if ("simplePaper".equals(child.getNodeName())) {
    				shv = getSearchHits(child);
    				pv.add(shv);
    			} 
    			child = child.getNextSibling();
    		} 
    		return pv;
    }

    private SearchHits getSearchHits(Node paper) {
	    SearchHits psh = null;
	    int id;
	    Vector<Integer> expV;

        id = 0;
        expV = new Vector<Integer>();
        
		// Each branch removes the first child, so the loop always advances and ends with the paper
		// node empty; the caller's DOM is changed by this read.
		while (paper.hasChildNodes()) {
		    Node child = paper.getFirstChild();
	    	
			if ("#text".equals(child.getNodeName())) {
	   			paper.removeChild(child);

			} else if ("id".equals(child.getNodeName())) {
				Node in = child.getFirstChild();
				// If there is no id element, id stays 0; a non-numeric value throws
				// NumberFormatException.
				id = Integer.valueOf(in.getNodeValue());
	   			paper.removeChild(child);

			} else if ("simpleExperiment".equals(child.getNodeName())) {

				while (child.hasChildNodes()) {
					Node n = child.getFirstChild();
					if ("#text".equals(n.getNodeName())) {
						child.removeChild(n);

					} else if ("name".equals(n.getNodeName())) {
						Node text = n.getFirstChild();
						String exp = text.getNodeValue();
						// Drops the first six characters of the name and parses the rest, so a
						// name whose characters from the seventh onward are "42" adds 42; a name
						// of six characters or fewer throws.
						expV.add(Integer.valueOf(Integer.valueOf(exp.substring(6))));
						child.removeChild(n);
						
					} else {
						child.removeChild(n);
					}
				}
				paper.removeChild(child);

			} else {
				paper.removeChild(child);
			}
		}
		psh = new SearchHits(id, expV);

	   return psh;
    }

    /**
     * A document without a DOCTYPE is accepted. One with a DOCTYPE passes if its system id equals
     * systemURL or starts with the vallavik.org host. The type argument only appears in the dialog
     * text.
     */
    protected Node checkInput(String xml, String type) {
    	Document in = parse(xml);
        if (in == null) {
            checkError(true);
            return null;
        }
        // Check DTD

        if (in.getDoctype() != null) {
            String sys  = in.getDoctype().getSystemId();
            // A DOCTYPE is accepted when its system id equals systemURL or has the vallavik.org
            // host prefix; any other id returns null.
            if (!sys.equals(systemURL) && 
                !sys.startsWith("http://www.vallavik.org")) {
                if (frame != null) {
                    MessageDialog m = new MessageDialog(frame);
                    m.setIconError();
                    m.setOneButton("Invalid DTD",
                           "Unable to read the " + type,
                           MessageDialog.OKAY,
                           true);
                }
                return null;
            }
        }

        Node root = getRoot(in);
        String rootName = root.getNodeName();
        // The root element must be named rootTag, which both constructors set to "workspace".
        if (!rootName.equals(rootTag)) {
            if (frame != null) {
                MessageDialog m = new MessageDialog(frame);
                m.setIconError();
                m.setOneButton("Invalid Root Type",
                       "Unable to read the " + type,
                       MessageDialog.OKAY,
                       true);
            }
            return null;
        }
        return root;
    }
}
