/*
 * Saves a BasicXML workspace document whose DOCTYPE names a DTD on an unreachable host, then reads
 * it back several ways. The round trip must keep the system id and the accented text, parse from a
 * file path and from a string, and accept the file only under its own root tag.
 */
package org.vallavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BasicXMLTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private BasicXML xml() {
		BasicXML x = new BasicXML();
		x.rootTag = "workspace";
		x.systemLOCAL = "Workspace-1.1.dtd";
		// The .invalid top-level domain never resolves, so a parse that fetched the DTD from it
		// would fail.
		x.systemURL = "http://dtds.invalid/DTDs/" + x.systemLOCAL;
		return x;
	}

	/** The saved DOCTYPE names a remote DTD; reading it back must not need that host. */
	@Test
	public void saveAndReadBackWithRemoteDoctype() throws Exception {
		BasicXML x = xml();
		Document d = x.newDocument();
		Node root = x.getRoot(d);
		// A newline and tab before the element stand for the indentation a saved file has.
		root.appendChild(d.createTextNode(BasicXML.n + BasicXML.t));
		root.appendChild(d.createElement("paper")).appendChild(d.createTextNode("r\u00e9sum\u00e9"));
		File f = new File(tmp.getRoot(), "w.xml");
		x.save(f, d);

		Document back = x.parse(f.getPath());
		assertNotNull(back);
		assertEquals(x.systemURL, back.getDoctype().getSystemId());
		assertEquals("r\u00e9sum\u00e9", back.getElementsByTagName("paper").item(0).getTextContent());
		assertNotNull(x.parse(x.toString(back)));
		// checkInput must accept the file under workspace and return null for any other expected
		// root.
		assertNotNull(x.checkInput(f, "workspace"));
		assertNull(x.checkInput(f, "result"));
		// An unclosed root must give null rather than throw.
		assertNull(x.parse("<workspace>"));
	}
}
