package org.vallavik.paperio;

import javax.swing.JFrame;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
   Request for one paper, sent to the get servlet like the search (writeUTF of the text):

    <!DOCTYPE paperRequest SYSTEM "http://www.vallavik.org/DTDs/PaperRequest-1.0.dtd">
    <paperRequest>
        <login><name>user</name><password>Base64 key</password></login>
        <id>30001</id>
        <database>Functional|VBM|Resting</database>
    </paperRequest>

   The answer is the paper's XML as PaperXML writes it, its DOCTYPE naming the paper type.
 */
public class PaperRequestXML extends LoginXML {

	public PaperRequestXML(JFrame frame) {
		super(frame);
		rootTag = "paperRequest";
		systemLOCAL = "PaperRequest-1.0.dtd";
		systemURL = "http://www.vallavik.org/DTDs/" + systemLOCAL;
	}

	/** Sets the id and database of the request (login goes in with setLogin). */
	public void setRequest(Document d, int id, String database) {
		// Each call appends new elements; after two calls, getText finds the first id.
		setText(d, "id", "" + id);
		setText(d, "database", database);
	}

	/** The requested paper id, or -1 if there is none. */
	public int getID(Document d) {
		try {
			// Whitespace around the number is allowed; a missing, empty or non-numeric id gives
			// -1.
			return Integer.parseInt(getText(d, "id").trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public String getDatabase(Document d) {
		return getText(d, "database");
	}

	private String getText(Document d, String tag) {
		// Only direct children of the root are searched.
		NodeList children = getRoot(d).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only the first child node's value is read, so an element with no text gives null.
			if (tag.equals(child.getNodeName()))
				return child.getFirstChild() == null ? null : child.getFirstChild().getNodeValue();
		}
		return null;
	}

	private void setText(Document d, String tag, String value) {
		Node root = getRoot(d);
		root.appendChild(d.createTextNode(t));
		Element e = d.createElement(tag);
		e.appendChild(d.createTextNode(value));
		root.appendChild(e);
		root.appendChild(d.createTextNode(n));
	}
}
