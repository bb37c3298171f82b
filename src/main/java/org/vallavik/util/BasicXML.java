package org.vallavik.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Base of the XML readers and writers (JAXP DOM). Subclasses set rootTag, the local DTD name
 * systemLOCAL and its public id systemURL. Saved documents name systemURL in their DOCTYPE.
 * When parsing, a DTD or schema named by a system id is read from a resource of that name beside
 * the subclass, or else taken as empty; it is never fetched.
 */
public class BasicXML {
	public static String n = "\n";
	public static String t = "\t";

	protected String rootTag = null;
	protected String systemLOCAL = null;
	protected String systemURL = null;
	protected JFrame frame = null;
	/**
	 * getClass() is the runtime subclass, so by default DTDs are looked up beside the subclass.
	 */
	protected Class<?> resourceBase = getClass();
	private String error = null;

	public BasicXML() {
		}

	public BasicXML(JFrame frame) {
		this.frame = frame;
		}

	/**
	 * Sets the frame for error messages and the class that resources are found beside.
	 */
	protected void init(JFrame frame, String xsdName, Class<?> resourceBase) {
		this.frame = frame;
		this.resourceBase = resourceBase;
		}

	private DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Validation is off, so the DTD is used only for entities and defaults and is never
		// checked against.
		f.setValidating(false);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				InputStream in = null;
				if ( systemId != null ) {
					// Only the last path segment is kept: "a/b/c.dtd" is looked up as "c.dtd".
					String name = systemId.substring(systemId.lastIndexOf('/') + 1);
					in = resourceBase.getResourceAsStream(name);
					}
				// An unknown DTD reads as empty, so the parser never opens the system id itself.
				InputSource s = new InputSource(in != null ? in : new ByteArrayInputStream(new byte[0]));
				s.setSystemId(systemId);
				return s;
				}
			});
		b.setErrorHandler(null);
		return b;
		}

	/** Returns null when the file can't be read or parsed; checkError then tells why. */
	public Document parse(File f) {
		try {
			// Cleared on each call so that checkError reports this call's failure, not an earlier
			// one.
			error = null;
			return builder().parse(f);
		} catch (Exception e) {
			error = "Unable to read " + f + ": " + e.getMessage();
			return null;
			}
		}

	public Document parse(InputStream in) {
		try {
			error = null;
			return builder().parse(in);
		} catch (Exception e) {
			error = "Unable to read XML: " + e.getMessage();
			return null;
			}
		}

	/** s is either XML text or a file name. */
	public Document parse(String s) {
		if ( s == null ) return null;
		// Leading whitespace before "<" still counts as XML text; anything else is taken as a
		// path.
		if ( s.trim().startsWith("<") ) {
			return parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
			}
		return parse(new File(s));
		}

	/** A new document with an empty root element rootTag (save and toString add the DOCTYPE). */
	public Document newDocument() {
		try {
			error = null;
			Document d = builder().newDocument();
			if ( rootTag != null ) d.appendChild(d.createElement(rootTag));
			return d;
		} catch (Exception e) {
			error = "Unable to create XML: " + e.getMessage();
			return null;
			}
		}

	/** The root element, created with rootTag if the document has none. */
	public Node getRoot(Document d) {
		if ( d == null ) return null;
		Element root = d.getDocumentElement();
		// A root is added only when the document has none and rootTag is set.
		if ( root == null && rootTag != null ) {
			root = d.createElement(rootTag);
			d.appendChild(root);
			}
		return root;
		}

	private void write(Document d, StreamResult out) throws Exception {
		Transformer tr = TransformerFactory.newInstance().newTransformer();
		tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// Only a system id goes into the DOCTYPE; no public id is written.
		if ( systemURL != null ) tr.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemURL);
		tr.transform(new DOMSource(d), out);
		}

	public void save(File f, Document d) {
		try {
			error = null;
			write(d, new StreamResult(f));
		} catch (Exception e) {
			error = "Unable to save " + f + ": " + e.getMessage();
			// save reports its own error; toString and the parse methods leave that to the caller.
			checkError(false);
			}
		}

	public String toString(Document d) {
		StringWriter s = new StringWriter();
		try {
			write(d, new StreamResult(s));
		} catch (Exception e) {
			error = "Unable to write XML: " + e.getMessage();
			return null;
			}
		return s.toString();
		}

	public void print(Document d) {
		System.out.println(toString(d));
		}

	/** Tells the user the last error, if any; reading says whether it came from reading or writing. */
	public void checkError(boolean reading) {
		// Falls back to a general message when no error was recorded.
		String msg = error != null ? error : (reading ? "Unable to read the file." : "Unable to write the file.");
		System.err.println(msg);
		if ( frame != null ) {
			JOptionPane.showMessageDialog(frame, msg, reading ? "Read Error" : "Write Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	/** Parses f and returns its root, or null if it can't be read or its root isn't rootName. */
	public Node checkInput(File f, String rootName) {
		Document d = parse(f);
		if ( d == null ) {
			checkError(true);
			return null;
			}
		Node root = getRoot(d);
		// The comparison is exact and case-sensitive, including any prefix.
		if ( !root.getNodeName().equals(rootName) ) {
			error = "Unable to read " + f + ": the root is " + root.getNodeName() + ", not " + rootName;
			checkError(true);
			return null;
			}
		return root;
		}
	}
