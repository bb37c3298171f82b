/*
 * Reads and writes workspace XML: a colour palette, box regions of interest, a database type,
 * imported papers with explicit coordinates, and database papers stored by ID with per-experiment
 * and per-location visibility flags. Opening parses the file, then loads the optional sections in
 * order: colours first, so region and paper colour names resolve against the frame's merged
 * palette. Imported papers are added directly, while ID papers are downloaded when absent and then
 * merged into the frame's copies. The name-mismatch flag and list collect problems across all
 * merges and are reported and cleared at the end of an open. Saving rebuilds the same structure
 * from frame state, writing each paper's most common colour and shape once and only differing
 * values per experiment.
 */
package org.vallavik.sleuth;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.vallavik.gui.MessageDialog;
import org.vallavik.paper2.Paper;
import org.vallavik.util.BasicXML;
import org.vallavik.util.Foci;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sets the root tag and DTD names in the constructor and otherwise relies on the parsing, document
 * creation and saving helpers of BasicXML.
 */
public class WorkspaceXML extends BasicXML {

	/**
	 * Frame that supplies the live palette, region cubes and loaded papers, and receives
	 * everything read from a workspace.
	 */
	private SleuthFrame    sleuth;
	/**
	 * Used for login state, downloading papers by ID, the saved paper list, the database
	 * preference and the deleted-paper check on IDs.
	 */
	private SleuthIO       io;

	/**
	 * Set by mergePaper when an experiment cannot be matched; openWorkspace shows a dialog and
	 * resets it together with missingNames.
	 */
	private boolean        nameMatchError;
	/**
	 * Entries shaped like "1234 Exp #1: name", one per experiment name that mergePaper could not
	 * find in the downloaded paper.
	 */
	private ArrayList<String> missingNames;

	// clamping limits for colors and coordinates read from a workspace
	private int colorMin = 0;
	/**
	 * Colour channels read from a file are clamped to colorMin..colorMax, so 300 becomes 255 and
	 * -4 becomes 0.
	 */
	private int colorMax = 255;
	/**
	 * Region bounds and imported coordinates are clamped into these per-axis ranges, e.g. an x of
	 * -100 becomes -85 and an x of 90 becomes 75.
	 */
	private int minX = -85;
	private int maxX = 75;
	private int minY = -115;
	private int maxY = 80;
	private int minZ = -50;
	private int maxZ = 95;

	/**
	 * Holds the root's base URI after a successful open, null after a failed open or failed
	 * document creation, and the target file's URI after a save.
	 */
	private String lastURI = null;    // is java.net.URI.toString()
	/**
	 * Recorded by the three-argument saveWorkspace; the five-argument writer takes its database
	 * type as a parameter instead.
	 */
	int dbType;
	
	/**
	 * Fixes the root element name to "workspace" and the DTD names used when checking and writing
	 * files; the lists start empty.
	 */
	public WorkspaceXML(SleuthFrame frame, SleuthIO io) {
		super( frame );
		rootTag = "workspace";
		
		systemLOCAL = "Workspace-1.1.dtd";
		systemURL = "http://schemas.example/DTDs/" + systemLOCAL;
		
		this.nameMatchError = false;
		this.missingNames = new ArrayList<String>();
		this.sleuth = frame;
		this.io = io;
	}

	/**
	 * Returns null until a workspace has been opened or saved, and again after a failed open.
	 */
	public String getURI() {
		return lastURI;
	}
	
	/**
	 * The palette starts empty so it holds only the colours listed in the file; each color child
	 * of the root is handed to addColor.
	 */
	private Colors getColors(Node root) {
		Colors c = new Colors();
		c.removeAllColors();

		int length = (root.getChildNodes()).getLength();
		Node child = root.getFirstChild();
		for (int i=0; i<length; i++) {
			if ("color".equals(child.getNodeName()))
				addColor(c, child);
			child = child.getNextSibling();
		}
		return c;
	}

	/**
	 * Consumes the color node: every branch removes the first child, so the loop ends once the
	 * node is empty and the node is left with no children.
	 */
	private void addColor(Colors palette, Node n) {
		Node child;
		Node text;
		String colorName = null;
		String red = null;
		String blue = null;
		String green = null;
		while (n.hasChildNodes()) {
			child = n.getFirstChild();
			if ("#text".equals(child.getNodeName())) {
				n.removeChild(child);
			} else if ("colorName".equals(child.getNodeName())) {
				text = child.getFirstChild();
				colorName = text.getNodeValue();
				n.removeChild(child);
			} else if ("r".equals(child.getNodeName())) {
				text = child.getFirstChild();
				red = text.getNodeValue();
				n.removeChild(child);
			} else if ("g".equals(child.getNodeName())) {
				text = child.getFirstChild();
				green = text.getNodeValue();
				n.removeChild(child);
			} else if ("b".equals(child.getNodeName())) {
				text = child.getFirstChild();
				blue = text.getNodeValue();
				n.removeChild(child);
			} else {
				n.removeChild(child);
			}
		}
		// A missing channel leaves its string null, and parseInt throws on null or non-numeric
		// text, so a colour with any unreadable channel is skipped entirely.
		int r = 0;
		int g = 0;
		int b = 0;
		try {
			r = Integer.parseInt(red);
			g = Integer.parseInt(green);
			b = Integer.parseInt(blue);
		} catch (Exception e) {
			return;
		}
		// Each channel is clamped on its own; a colorName left null by a missing element is still
		// passed to the palette.
		if (r<colorMin) r = colorMin;
		if (g<colorMin) g = colorMin;
		if (b<colorMin) b = colorMin;
		if (r>colorMax) r = colorMax;
		if (g>colorMax) g = colorMax;
		if (b>colorMax) b = colorMax;
		palette.addColor(r, g, b, colorName);
	}

	/**
	 * Regions are read only until the first simplePaper child, so roi elements placed after a
	 * paper are not picked up.
	 */
	private ArrayList<WorkspaceROI> getROIs(Node n) {
		ArrayList<WorkspaceROI> roiList = new ArrayList<WorkspaceROI>();
		NodeList list = n.getChildNodes();
		int length = list.getLength();
		for (int i=0; i<length; i++) {
			Node child = list.item(i);
			String name = child.getNodeName();
			if ("simplePaper".equals(name)) {
				break;   // done with ROIs
			} else if ("roi".equals(name)) {
				WorkspaceROI roi = getROI(child);
				roiList.add(roi);
			}
		}
		return roiList;
	}

	/**
	 * Walks the children of one roi element, keeping name, colorName and the six bound strings;
	 * other elements are ignored and name or colour stay unassigned when absent.
	 */
	private WorkspaceROI getROI(Node n) {
		WorkspaceROI roi = new WorkspaceROI();
		Node text;
		String xMin = null;
		String yMin = null;
		String zMin = null;
		String xMax = null;
		String yMax = null;
		String zMax = null;
		NodeList list = n.getChildNodes();
		int length = list.getLength();
		Node child;
		for (int i=0; i<length; i++) {
			child = list.item(i);
			if (!"#text".equals(child.getNodeName())) {
				if ("name".equals(child.getNodeName())) {
					text = child.getFirstChild();
					roi.name = text.getNodeValue();
				} else if ("colorName".equals(child.getNodeName())) {
					text = child.getFirstChild();
					roi.color = text.getNodeValue();
				} else if ("xMin".equals(child.getNodeName())) {
					text = child.getFirstChild();
					xMin = text.getNodeValue();
				} else if ("yMin".equals(child.getNodeName())) {
					text = child.getFirstChild();
					yMin = text.getNodeValue();
				} else if ("zMin".equals(child.getNodeName())) {
					text = child.getFirstChild();
					zMin = text.getNodeValue();
				} else if ("xMax".equals(child.getNodeName())) {
					text = child.getFirstChild();
					xMax = text.getNodeValue();
				} else if ("yMax".equals(child.getNodeName())) {
					text = child.getFirstChild();
					yMax = text.getNodeValue();
				} else if ("zMax".equals(child.getNodeName())) {
					text = child.getFirstChild();
					zMax = text.getNodeValue();
				}
			}
		}
		// Each bound is parsed separately so one bad value does not discard the others; an
		// unreadable bound becomes 0 and is reported.
		try {
			roi.minX = Integer.parseInt(xMin);
		} catch (Exception e) {
			System.out.println("WorkspaceXML - unable to parse ROI min X as Integer");
			roi.minX = 0;
		}
		try {
			roi.minY = Integer.parseInt(yMin);
		} catch (Exception e) {
			System.out.println("WorkspaceXML - unable to parse ROI min Y as Integer");
			roi.minY = 0;
		}
		try {
			roi.minZ = Integer.parseInt(zMin);
		} catch (Exception e) {
			System.out.println("WorkspaceXML - unable to parse ROI min Z as Integer");
			roi.minZ = 0;
		}
		try {
			roi.maxX = Integer.parseInt(xMax);
		} catch (Exception e) {
			System.out.println("WorkspaceXML - unable to parse ROI max X as Integer");
			roi.maxX = 0;
		}
		try {
			roi.maxY = Integer.parseInt(yMax);
		} catch (Exception e) {
			System.out.println("WorkspaceXML - unable to parse ROI max Y as Integer");
			roi.maxY = 0;
		}
		try {
			roi.maxZ = Integer.parseInt(zMax);
		} catch (Exception e) {
			System.out.println("WorkspaceXML - unable to parse ROI max Z as Integer");
			roi.maxZ = 0;
		}
		// Both min and max are clamped into the axis range, but not reordered, so xMin 80 and xMax
		// 90 both end up at 75.
		if (roi.minX<minX) roi.minX = minX;
		if (roi.maxX<minX) roi.maxX = minX;
		if (roi.minX>maxX) roi.minX = maxX;
		if (roi.maxX>maxX) roi.maxX = maxX;
		if (roi.minY<minY) roi.minY = minY;
		if (roi.maxY<minY) roi.maxY = minY;
		if (roi.minY>maxY) roi.minY = maxY;
		if (roi.maxY>maxY) roi.maxY = maxY;
		if (roi.minZ<minZ) roi.minZ = minZ;
		if (roi.maxZ<minZ) roi.maxZ = minZ;
		if (roi.minZ>maxZ) roi.minZ = maxZ;
		if (roi.maxZ>maxZ) roi.maxZ = maxZ;
		return roi;
	}

	/**
	 * Finds the first database child and returns the element name of its first non-text child,
	 * e.g. a database holding an empty vbm element gives "vbm"; null when there is no database
	 * element or it has no element inside.
	 */
	private String getDatabase(Node root) {
		int length = (root.getChildNodes()).getLength();
		Node child = root.getFirstChild();
		Node value;
		for (int i=0; i<length; i++) {
			if ("database".equals(child.getNodeName())) {
				value = child.getFirstChild();
				while (value!=null && "#text".equals(value.getNodeName()))
					value = value.getNextSibling();
				return (value==null) ? null : value.getNodeName();
			}
			child = child.getNextSibling();
		}
		return null;
	}
	
	/**
	 * Each of these type tests calls getDatabase again rather than sharing one result.
	 */
	public boolean isFunctional(Node root) {
		String database = getDatabase(root);
		return "functional".equals(database);
	}

	public boolean isVBM(Node root) {
		String database = getDatabase(root);
		return "vbm".equals(database);
	}

	/**
	 * The "resting" database element is the one this test reports.
	 */
	public boolean isVBP(Node root) {
		String database = getDatabase(root);
		return "resting".equals(database);
	}

	/**
	 * Collects every importedPaper child of the root, in document order.
	 */
	public ArrayList<LocalPaper> getImportedPapers(Node root) {
		ArrayList<LocalPaper> papers = new ArrayList<LocalPaper>();
		NodeList list = root.getChildNodes();
		for (int i=0; i<list.getLength(); i++) {
			Node child = list.item(i);
			if ("importedPaper".equals( child.getNodeName() )) {
				LocalPaper p = getImportedPaper(child);
				papers.add(p);
			}
		}
		return papers;
	}

	/**
	 * Builds a paper in three passes: two over deep clones to size the paper and each experiment's
	 * location array, and a final pass that fills values while consuming the real node. The clones
	 * are needed because counting removes children.
	 */
	private LocalPaper getImportedPaper(Node paper) {
		Colors c = sleuth.getColors();
		LocationShapes s = new LocationShapes();
		int nExp = 0;
		// Counts importedExperiment children on a throwaway copy so the real node is kept for the
		// filling pass.
		Node copy = paper.cloneNode(true);
		while (copy.hasChildNodes()) {
			Node child = copy.getFirstChild();
			if ("importedExperiment".equals( child.getNodeName() ))
				nExp++;
			copy.removeChild( child );
		}
		System.out.println("WorkspaceXML.getImportedPaper: creating "+nExp+" experiments");
		LocalPaper lp = new LocalPaper(nExp);
		int iExp = 0;
		// A fresh clone is taken because the first pass emptied the previous one; experiment i
		// here gets the location count used when filling experiment i below.
		copy = paper.cloneNode(true);
		while (copy.hasChildNodes()) {
			Node exp = copy.getFirstChild();
			if ("importedExperiment".equals( exp.getNodeName() )) {
				int nLoc = 0;
				while (exp.hasChildNodes()) {
					Node loc = exp.getFirstChild();
					if ("importedLocation".equals( loc.getNodeName() ))
						nLoc++;
					exp.removeChild( loc );
				}
				lp.initLocations(iExp, nLoc);
				iExp++;
			}
			copy.removeChild( exp );
		}
		iExp = 0;
		// This pass removes children from the original node, so the importedPaper element is empty
		// afterwards.
		while (paper.hasChildNodes()) {
			Node child = paper.getFirstChild();
			if ("#text".equals( child.getNodeName() )) {
				paper.removeChild( child );
			} else if ("colorName".equals( child.getNodeName() )) {
				Node text = child.getFirstChild();
				String color = text.getNodeValue();
				// Colour names resolve against the frame's palette; an unknown name is reported
				// and leaves the paper's colour unchanged.
				int i = c.getIndex(color);
				if (i==-1)
					System.out.println("WorkspaceXML.getImportedPaper: (all) unknown color "+color);
				else
					lp.setColorAll(i);
				paper.removeChild( child );
			} else if ("shape".equals( child.getNodeName() )) {
				Node text = child.getFirstChild();
				String shape = text.getNodeValue();
				int i = s.getIndex(shape);
				lp.setShapeAll(i);
				paper.removeChild( child );
			} else if ("shown".equals( child.getNodeName() )) {
				lp.setActive(true);
				paper.removeChild( child );
			} else if ("importedExperiment".equals( child.getNodeName() )) {
				// Experiments start inactive and become active only if a shown element appears
				// inside them.
				lp.setActive(iExp, false);
				int iLoc = 0;
				while (child.hasChildNodes()) {
					Node n = child.getFirstChild();
					if ("#text".equals( n.getNodeName() )) {
						child.removeChild( n );
					} else if ("colorName".equals( n.getNodeName() )) {
						Node text = n.getFirstChild();
						String color = text.getNodeValue();
						int i = c.getIndex(color);
						if (i==-1)
							System.out.println("WorkspaceXML.getImportedPaper: (one) unknown color "+color);
						else
							lp.setColor(iExp, i);
						child.removeChild( n );
					} else if ("shape".equals( n.getNodeName() )) {
						Node text = n.getFirstChild();
						String shape = text.getNodeValue();
						int i = s.getIndex(shape);
						lp.setShape(iExp, i);
						child.removeChild( n );
					} else if ("shown".equals( n.getNodeName() )) {
						lp.setActive(iExp, true);
						child.removeChild( n );
					} else if ("importedLocation".equals( n.getNodeName() )) {
						// A missing coordinate keeps this value and is then clamped, so an absent
						// x, y or z ends at -85, -115 or -50 respectively.
						String x = "-200";
						String y = "-200";
						String z = "-200";
						while (n.hasChildNodes()) {
							Node m = n.getFirstChild();
							if ("#text".equals( m.getNodeName() )) {
								n.removeChild( m );
							} else if ("x".equals( m.getNodeName() )) {
								Node text = m.getFirstChild();
								x = text.getNodeValue();
								n.removeChild( m );
							} else if ("y".equals( m.getNodeName() )) {
								Node text = m.getFirstChild();
								y = text.getNodeValue();
								n.removeChild( m );
							} else if ("z".equals( m.getNodeName() )) {
								Node text = m.getFirstChild();
								z = text.getNodeValue();
								n.removeChild( m );
							} else if ("shown".equals( m.getNodeName() )) {
								lp.setActive(iExp,iLoc, true);
								n.removeChild( m );
							} else {
								System.out.println("WorkspaceXML ImportedLocation: unknown type - "+m.getNodeName());
								n.removeChild( m );
							}
						}
						float fx = Float.parseFloat(x);
						float fy = Float.parseFloat(y);
						float fz = Float.parseFloat(z);
						if (fx<minX) fx = minX;
						if (fx>maxX) fx = maxX;
						if (fy<minY) fy = minY;
						if (fy>maxY) fy = maxY;
						if (fz<minZ) fz = minZ;
						if (fz>maxZ) fz = maxZ;
						lp.setLocation(iExp, iLoc, fx, fy, fz);
						// The location index advances once per importedLocation, matching the
						// counts used in the second pass.
						iLoc++;
						child.removeChild( n );
					} else {
						System.out.println("WorkspaceXML ImportedExperiment: unknown type - "+n.getNodeName());
						child.removeChild( n );
					}
				}
				iExp++;
				paper.removeChild( child );
			} else {
				System.out.println("WorkspaceXML ImportedPaper: unknown type - "+child.getNodeName());
				paper.removeChild( child );
			}
		}
		return lp;
	}

	/**
	 * Copies the saved settings of a parsed paper onto the frame's paper with the same ID. Returns
	 * false when that paper is not loaded; openWorkspace downloads missing IDs before calling
	 * this.
	 */
	private boolean mergePaper(LocalPaper local, boolean ignoreActivity) {
		boolean debug = false;
		int id = local.getBMapID();
		LocalPaper work = sleuth.getPaperByID(id);
		if (work==null) {
			System.err.println("WorkspaceXML.merge: unable to find "+id);
			return false;
		}
		int expCount = local.getCount();
		int nExp = work.getCount();
		// With no experiments saved, the paper-level shown flag activates everything and the
		// values stored at index 0 become the colour and shape for all experiments.
		if (expCount==0) {
			if (local.isActive()) {
				work.setActiveAll(true);
			}
			work.setColorAll(local.getColor(0));
			work.setShapeAll(local.getShape(0));
		} else if (ignoreActivity) {
			work.setActiveAll(false);
		}
		if (debug) System.out.println("WorkspaceXML.merge( "+id+" )");
		for (int e=0; e<expCount; e++) {
			String name = local.getExperimentName(e);
			if (debug) {
				if (local.isActive(e))
					System.out.print(" X ");
				else
					System.out.print("   ");
				System.out.println(e + " " + name);
			}
			if (name!=null) {
				int expIndex;
				// An "ExpID=n" name picks experiment n counting from one, e.g. "ExpID=3" gives
				// index 2; anything outside 0..nExp-1 or unparsable flags an error and the
				// experiment is skipped.
				if (name.startsWith("ExpID=")) {
					String s = name.substring("ExpID=".length(), name.length());
					try {
						expIndex = Integer.parseInt(s)-1;
					} catch (Exception ex) { expIndex = -1; }
					if (expIndex<0 || expIndex>=nExp) {
						nameMatchError = true;
						System.err.println("WorkspaceXML.merge: ExpID="+s+" is invalid");
						continue;
					}
				} else {
					// Other names are matched against the downloaded paper; a miss is recorded for
					// the report and the experiment is skipped.
					expIndex = work.getExperimentIndex(name);
					if (expIndex<0) {
						nameMatchError = true;
						missingNames.add(id + " Exp #" + (e+1) + ": " + name);
						if (debug) System.err.println("WorkspaceXML.merge: unable to find "+name+" in "+id);
						continue;
					}
				}
				// Only experiments marked active in the file are copied; inactive ones leave the
				// frame's experiment as it was.
				if (local.isActive(e)) {
					work.setColor( local.getColor(e), expIndex );
					work.setShape( local.getShape(e), expIndex );
					work.setActive( expIndex, local.isActive(e) );
					int locCount = local.getCount(e);
					// No saved locations means all locations of the experiment are activated,
					// which is how the writer encodes a fully active experiment.
					if (locCount==0) {
						work.setActiveAll(expIndex, true);
					} else {
						if (ignoreActivity) {
							work.setActiveAll(expIndex, false);
						}
						// Location flags can only be switched on here; when activity is not
						// ignored, locations already active stay active.
						for (int l=0; l<locCount; l++) {
							if (local.isActive(e,l)) {
								work.setActive(expIndex, l, true);
							}
						}
					}
				}
			}

		}
		return true;
	}

	/**
	 * One LocationShapes is shared by all papers; papers that fail to parse are reported and left
	 * out.
	 */
	private ArrayList<LocalPaper> getPapers(Node n, Colors colors) {
		ArrayList<LocalPaper> papers = new ArrayList<LocalPaper>();
		LocationShapes shapes = new LocationShapes();
		NodeList list = n.getChildNodes();
		int length = list.getLength();
		for (int i=0; i<length; i++) {
			Node child = list.item(i);
			String name = child.getNodeName();
			if ("simplePaper".equals(name)) {
				LocalPaper p = getPaper(child, colors, shapes);
				if (p==null) {
					System.err.println("WorkspaceXML - unable to parse paper at item #"+i);
				} else {
					papers.add(p);
				}
			}
		}
		return papers;
	}

	/**
	 * First pass collects paper-level fields and counts simpleExperiment children; second pass
	 * fills each experiment. Returns null for a null node or an ID that does not parse.
	 */
	private LocalPaper getPaper(Node n, Colors colors, LocationShapes shapes) {
		LocalPaper p = null;
		if (n==null) return p;
		Node text;
		boolean shown = false;
		String id = null;
		String colorName = null;
		String shape = null;
		int expCount = 0;
		int i;
		NodeList list = n.getChildNodes();
		int length = list.getLength();
		Node child;
		String name;
		for (i=0; i<length; i++) {
			child = list.item(i);
			name = child.getNodeName();
			if (!"#text".equals(name)) {
				if ("id".equals(name)) {
					text = child.getFirstChild();
					id = text.getNodeValue();
				} else if ("colorName".equals(name)) {
					text = child.getFirstChild();
					colorName = text.getNodeValue();
				} else if ("shape".equals(name)) {
					text = child.getFirstChild();
					shape = text.getNodeValue();
				} else if ("shown".equals(name)) {
					shown = true;
				} else if ("simpleExperiment".equals(name)) {
					expCount++;
				} else {
					System.out.println("WorkspaceXML.getPaper: skipping "+name);
				}
			}
		}
		// The ID goes through the deleted-paper check before parsing, and the value that check
		// returns is the one used.
		id = io.checkDeletedPapers( id );
		int bmapID;
		try {
			bmapID = Integer.parseInt(id);
		} catch (Exception e) {
			System.out.println("WorkspaceXML.getPaper: unable to parse id "+id);
			return p;
		}
		p = new LocalPaper(bmapID, expCount);
		p.setColorAll( colors.getIndex(colorName) );
		p.setShapeAll( shapes.getIndex(shape) );
		// Without experiments the paper-level shown flag is kept; otherwise everything starts
		// inactive and shown elements inside experiments turn entries back on.
		if (expCount==0) {
			p.setActive( shown );
		} else {
			p.setActiveAll( false );
		}
		int expIndex;
		int lastExpIndex = -1;
		Node paperChild;
		for (i=0; i<length; i++) {
			paperChild = list.item(i);
			if ("simpleExperiment".equals(paperChild.getNodeName())) {
				// The index is reset per experiment and only assigned when its name element is
				// met, so experiments are numbered in the order of their name elements and the
				// writer puts name first.
				expIndex = -1;
				int j;
				Node expChild;
				String expNodeName;
				NodeList expList = paperChild.getChildNodes();
				int expLength = expList.getLength();
				for (j=0; j<expLength; j++) {
					expChild = expList.item(j);
					expNodeName = expChild.getNodeName();
					if (!"#text".equals(expNodeName)) {
						if ("name".equals(expNodeName)) {
							lastExpIndex++;
							expIndex = lastExpIndex;
							text = expChild.getFirstChild();
							String expName = text.getNodeValue();
							expName = StringUtilities.convertFromXML(expName);
							p.setExperimentName(expIndex, expName);
						} else if ("colorName".equals(expNodeName)) {
							text = expChild.getFirstChild();
							String expColorName = text.getNodeValue();
							p.setColor(colors.getIndex(expColorName), expIndex);
						} else if ("shape".equals(expNodeName)) {
							text = expChild.getFirstChild();
							String shapeName = text.getNodeValue();
							p.setShape(shapes.getIndex(shapeName), expIndex);
						} else if ("shown".equals(expNodeName)) {
							p.setActive(expIndex, true);
						} else if ("simpleLocation".equals(expNodeName)) {
							// Every simpleLocation child re-reads all locations of the experiment,
							// so each call re-initialises the experiment with the same flags.
							boolean[] active = readLocations(paperChild);
							p.initLocations(expIndex, active.length);
							for (int l=0; l<active.length; l++) {
								p.setActive(expIndex, l, active[l]);
							}

						} else {
							System.out.println("WorkspaceXML.getPaper: unexpected node "+expNodeName);
						}

					}
				}
			}
		}
		return p;
	}

	/**
	 * Returns one flag per simpleLocation child, true when it contains a shown element, e.g. three
	 * locations with only the second shown give false, true, false. Returns null when the node is
	 * not a simpleExperiment.
	 */
	private boolean[] readLocations(Node n) {
		if (n!=null && "simpleExperiment".equals(n.getNodeName())) {
			Node expPart;
			NodeList expList;
			ArrayList<Boolean> flags = new ArrayList<Boolean>();
			NodeList list = n.getChildNodes();
			int length = list.getLength();
			for (int e=0; e<length; e++) {
				expPart = list.item(e);
				if ("simpleLocation".equals(expPart.getNodeName())) {
					boolean shown = false;
					expList = expPart.getChildNodes();
					for (int l=0; l<expList.getLength(); l++) {
						if ("shown".equals(expList.item(l).getNodeName())) {
							shown = true;
						}
					}
					flags.add( Boolean.valueOf(shown) );
				}
			}
			boolean[] active = new boolean[flags.size()];
			for (int i=0; i<active.length; i++) {
				active[i] = flags.get(i).booleanValue();
			}
			return active;
		}

		return null;
	}

	/**
	 * Loads colours, regions and papers together.
	 */
	public boolean openWorkspace(File f) {
		return openWorkspace(f, true, true, true);
	}
	
	public boolean openWorkspace(File f, boolean loadColors, boolean loadRoi,
			                          boolean loadPapers) {
		// A null root means the file could not be used; lastURI is cleared so getURI does not
		// report it.
		Node root = checkInput(f, "workspace");
		if (root==null) {
			lastURI = null;
			return false;
		}
		lastURI = root.getBaseURI();
		
		Colors c;
		if (loadColors) {
			c = getColors(root);
			sleuth.getColors().addColors( c );
		}
		// From here the frame's palette is used whether or not colours were loaded, so names from
		// the file resolve only if they were added now or already existed.
		c = sleuth.getColors();
		if (loadRoi) {
			ArrayList<WorkspaceROI> roiList = getROIs(root);
			for (WorkspaceROI roi : roiList) {
				// A region with exactly the same bounds as an existing one is skipped, so
				// reopening a workspace does not duplicate cubes.
				if (sleuth.roiExists(roi.minX, roi.minY, roi.minZ,roi.maxX, roi.maxY, roi.maxZ)) continue;

				Color color = c.getColorByName(roi.color);
				sleuth.newCube(roi.name, color, roi.color,
						roi.minX, roi.minY, roi.minZ,roi.maxX, roi.maxY, roi.maxZ);
			}
			// Region display is refreshed once after all cubes are created rather than per cube.
			if (roiList.size()>0)
				sleuth.updateROI();
		}
		if (loadPapers) {
			boolean func = isFunctional(root);
			boolean vbm = isVBM(root);
			boolean vbp = isVBP(root);
			if (!vbm && !func && !vbp) func = true;

			// The type stays -1 when the database element is missing or unrecognised, and that -1
			// is still passed to the frame.
			int pt = -1;
			if ("functional".equals(getDatabase(root))) {
				pt = Paper.PAPER_TYPE_FUNC;
				sleuth.setDatabaseType(pt);

			}
			else if ("vbm".equals(getDatabase(root))) {
				pt = Paper.PAPER_TYPE_ANAT;
				sleuth.setDatabaseType(pt);
			}
			else if ("resting".equals(getDatabase(root))) {
				pt = Paper.PAPER_TYPE_REST;
				sleuth.setDatabaseType(pt);
			}
			sleuth.setDatabaseType(pt);

			// Imported papers are added before the emptiness check below, so they remain in the
			// frame even when that check returns false.
			ArrayList<LocalPaper> imported = getImportedPapers(root);
			for (LocalPaper lp : imported) {
				sleuth.addImportedPaper(lp);
			}
			ArrayList<LocalPaper> papers = getPapers(root, c);
			int nPapers = papers.size();
			// Only ID papers count here; a workspace with imported papers but no ID papers still
			// shows this dialog and returns false.
			if (papers!=null && nPapers==0) {
				String title = "Empty Workspace";
				String message = "This workspace does not contain any papers.";
				MessageDialog m = new MessageDialog( frame );
				m.setIconInformation();
				m.setOneButton(title, message, MessageDialog.OKAY, true);
				return false;
			}
			// which need to be downloaded?
			List<String> undownloaded = new ArrayList<String>(nPapers);
			for (LocalPaper p : papers) {
				int id = p.getBMapID();
				LocalPaper test = sleuth.getPaperByID(id);
				if (test==null) {
					undownloaded.add("" + id);
				}
			}
			// Login is required even when nothing needs downloading; returning here skips merging,
			// and the count in the title can be 0.
			if (!io.isLoggedIn() ) {
				String title = "Unable to load " + undownloaded.size() + " papers";
				String message = "You must be logged in to load these papers";
				MessageDialog m = new MessageDialog(frame);
				m.setIconError();
				m.setOneButton(title, message, MessageDialog.OKAY, true);
				return false;
			}
			if (undownloaded.size()>0) {
				io.downloadIDs( undownloaded );
			}
			// Papers that were just downloaded have their activity reset before merging, while
			// papers already loaded keep their current selections and gain the saved ones.
			for (LocalPaper p : papers) {
				String id = "" + p.getBMapID();
				boolean justDownloaded = undownloaded.contains(id);
				mergePaper( p, justDownloaded );
			}
			if (nameMatchError) {
				MessageDialog m = new MessageDialog(frame);
				String title, message, textField;
				int nNames = missingNames.size();
				// Names are joined with line breaks and the trailing one is cut; the panel shows
				// at most 10 rows, so 14 names give 10 rows.
				if (nNames>0) {
					textField = "";
					for (String name : missingNames) {
						textField += name + "\n";
					}
					textField = textField.substring(0, textField.length()-1);
					int rows = Math.min(nNames, 10);

					title = "Please verify & re-save this workspace";
					message = "Experiment names in the database have been updated.\n";
					message += "The following experiments could not be found:";
					m.setModal( false );
					m.setDefaultCloseOperation(2);   // dispose on close
					m.setResizable( false );
					m.clearContent();
					m.addTextPanel(message, textField, rows);
					m.setTitle(title);
					m.setCentered();
					m.setVisible(true);
				} else {
					title = "Please verify & re-save this workspace";
					message = "Experiment names in the database have been updated.\n";
					message += "Please verify experiment selections and re-save the file.";
					m.setIconError();
					m.setOneButton(title, message, MessageDialog.OKAY, true);
				}
				// Resetting both here keeps problems from one open out of the next report.
				nameMatchError = false;
				missingNames.clear();
			}

			sleuth.rebuildWorkspace();

			sleuth.updatePlotLocations();
			if (nPapers>0) {
				sleuth.show(14);
			}
		}
		return true;
	}

	/**
	 * Builds a palette holding only colours used by region cubes and by paper experiments. Names
	 * come first from the new palette so each colour is added once, then from the source palette,
	 * and otherwise become "Unknown (12,34,56)" for red 12, green 34, blue 56.
	 */
	public Colors trimColors(Colors col, ArrayList<Cube> roi, ArrayList<LocalPaper> papers) {
		int i, j;
		int nCubes = 0;
		int nPapers = 0;
		if (roi!=null) nCubes = roi.size();
		if (papers!=null) nPapers = papers.size();
		// The copy is emptied straight away, so it starts with no colours.
		Colors pal = new Colors( col );
		pal.removeAllColors();
		Cube c;
		String name;
		Color color;
		for (i=0; i<nCubes; i++) {
			c = roi.get(i);
			color = c.getColor();
			name = pal.getNameByColor( color );
			if (name==null) {
				name = col.getNameByColor( color );
				if (name==null) {
					name = "Unknown ("+color.getRed()+","+color.getGreen()+","+color.getBlue()+")";
				}
				pal.addColor( color, name );
			}
		}
		LocalPaper p;
		int nExp;
		for (i=0; i<nPapers; i++) {
			p = papers.get(i);
			nExp = p.getCount();
			for (j=0; j<nExp; j++) {
				// Experiment colours are indices into the source palette; a paper with no
				// experiments adds nothing.
				color = col.getColor( p.getColor(j) );
				name = pal.getNameByColor(color);
				if (name==null) {
					name = col.getNameByColor( color );
					if (name==null) {
						name = "Unknown ("+color.getRed()+","+color.getGreen()+","+color.getBlue()+")";
					}
					pal.addColor( color, name );
				}
			}
		}
		return pal;
	}

	public void saveWorkspace(String path) {
		saveWorkspace( path, true );
	}

	/**
	 * Gathers regions and colours from the frame, papers and database preference from io, and by
	 * default writes only the colours in use.
	 */
	public void saveWorkspace(String path, boolean trimColors) {
		Colors     palette = sleuth.getColors();
		ArrayList<Cube>       roi = sleuth.getCubeList();
		ArrayList<LocalPaper> papers = io.getPapers();
		int dbType = io.getDatabasePref();

		// save only the colors used (the default is to trim)
		if (trimColors) {
			palette = trimColors( palette, roi, papers );
		}
		saveWorkspace( path, palette, roi, papers, dbType );
	}
	
	/**
	 * Writes papers only: with no palette or regions, the colour and region sections are left out.
	 */
	public void saveWorkspace(String path, ArrayList<LocalPaper> p, int dbType) {
		this.dbType = dbType;
		
		saveWorkspace( path, null, null, p, dbType );
	}

	/**
	 * Writes colours, regions, the database element, imported papers and then ID papers, in the
	 * order the readers expect: getROIs stops at the first simplePaper, so regions must come
	 * before papers.
	 */
	public void saveWorkspace(String path,
			                      Colors pal,
			                      ArrayList<Cube> roi,
			                      ArrayList<LocalPaper> papers, int dbType) {
		Document doc = newDocument();
		// Without a document nothing is written; the error is reported through checkError and
		// lastURI is cleared.
		if (doc==null) {
			checkError(false);
			lastURI = null;
			return;
		}
		int i;
		int nCubes = 0;
		int nPapers = 0;
		if (roi!=null) nCubes = roi.size();
		if (papers!=null) nPapers = papers.size();
		System.err.println("WorkspaceXML.saveWorkspace - nPapers = "+nPapers);
		// Paper colours are indices into the frame's palette, so names for experiments are taken
		// from it rather than from the possibly trimmed pal.
		Colors original = null;
		if (sleuth!=null) {
			original = sleuth.getColors();
		}
		LocationShapes sh = new LocationShapes();
		Node work = getRoot(doc);
		if (pal!=null) {
			int nColors = pal.getSize();
			for (i=0; i<nColors; i++) {
				// Text nodes built from n and t are placed between elements; the readers skip
				// #text children, so they do not affect loading.
				work.appendChild( doc.createTextNode(n+t) );
				Element color = doc.createElement("color");
				work.appendChild( color );
				color.appendChild(doc.createTextNode(n+t+t));
				Element colorName = doc.createElement("colorName");
				colorName.appendChild( doc.createTextNode(pal.getName(i)) );
				color.appendChild(colorName);
				color.appendChild(doc.createTextNode(n+t+t));
				Color c = pal.getColor(i);
				Element r = doc.createElement("r");
				r.appendChild(doc.createTextNode(c.getRed()+""));
				color.appendChild(r);
				color.appendChild(doc.createTextNode(n+t+t));
				Element g = doc.createElement("g");
				g.appendChild(doc.createTextNode(c.getGreen()+""));
				color.appendChild(g);
				color.appendChild(doc.createTextNode(n+t+t));
				Element b = doc.createElement("b");
				b.appendChild(doc.createTextNode(c.getBlue()+""));
				color.appendChild(b);
				color.appendChild(doc.createTextNode(n+t));
			}
			if (nColors>0) work.appendChild( doc.createTextNode(n) );
		}
		Cube c;
		int[] min;
		int[] max;
		String name;
		String color;
		for (i=0; i<nCubes; i++) {
			work.appendChild( doc.createTextNode(n+t) );
			Element roiNode = doc.createElement("roi");
			work.appendChild(roiNode);
			c = roi.get(i);
			min = c.getMinPoint();
			max = c.getMaxPoint();
			name = c.getName();
			// The region colour name comes from the palette being written, falling back to the
			// name stored on the cube when that palette has no entry for its colour.
			color = pal.getNameByColor( c.getColor() );
			if (color==null) color = c.getColorName();
			roiNode.appendChild( doc.createTextNode(n+t+t) );
			Element roiName = doc.createElement("name");
			roiName.appendChild( doc.createTextNode(name) );
			roiNode.appendChild(roiName);
			roiNode.appendChild(doc.createTextNode(n+t+t));
			Element colorName = doc.createElement("colorName");
			colorName.appendChild(doc.createTextNode(color));
			roiNode.appendChild(colorName);
			roiNode.appendChild(doc.createTextNode(n+t+t));
			// Bounds are written as xMin, xMax, yMin and so on; getROI matches by element name, so
			// this order does not matter on reading.
			Element xmin = doc.createElement("xMin");
			xmin.appendChild(doc.createTextNode(min[0]+""));
			roiNode.appendChild(xmin);
			roiNode.appendChild(doc.createTextNode(n+t+t));
			Element xmax = doc.createElement("xMax");
			xmax.appendChild(doc.createTextNode(max[0]+""));
			roiNode.appendChild(xmax);
			roiNode.appendChild(doc.createTextNode(n+t+t));
			Element ymin = doc.createElement("yMin");
			ymin.appendChild(doc.createTextNode(min[1]+""));
			roiNode.appendChild(ymin);
			roiNode.appendChild(doc.createTextNode(n+t+t));
			Element ymax = doc.createElement("yMax");
			ymax.appendChild(doc.createTextNode(max[1]+""));
			roiNode.appendChild(ymax);
			roiNode.appendChild(doc.createTextNode(n+t+t));
			Element zmin = doc.createElement("zMin");
			zmin.appendChild(doc.createTextNode(min[2]+""));
			roiNode.appendChild(zmin);
			roiNode.appendChild(doc.createTextNode(n+t+t));
			Element zmax = doc.createElement("zMax");
			zmax.appendChild(doc.createTextNode(max[2]+""));
			roiNode.appendChild(zmax);
			roiNode.appendChild(doc.createTextNode(n+t));
		}
		if (nCubes>0) work.appendChild( doc.createTextNode(n) );
		work.appendChild( doc.createTextNode(n+t) );
		Element database = doc.createElement("database");

		work.appendChild( database );
		// A mismatch with the frame's current type is only reported; the given dbType is what gets
		// written.
		if (sleuth != null && dbType != sleuth.getDatabaseType()) {
			String warning = "WARNING: WorkspaceXML saving paper type ";
			warning += "that doesn't match UI " + dbType + " " + sleuth.getDatabaseType();
			System.err.println(warning);
		}
		database.appendChild(doc.createTextNode(n+t+t));
		if (dbType == Paper.PAPER_TYPE_ANAT) {
			database.appendChild( doc.createElement("vbm"));
		} else if (dbType == Paper.PAPER_TYPE_REST) {
			database.appendChild( doc.createElement("resting"));
		} else if (dbType == Paper.PAPER_TYPE_FUNC){
			database.appendChild( doc.createElement("functional"));
		} else {
			System.err.println("ERROR: WorkspaceXML cannot determine database type.");
		}
		database.appendChild(doc.createTextNode(n+t));

		work.appendChild( doc.createTextNode(n) );

		int j, nExp, nLoc;
		Node paper, exp, loc;
		LocalPaper p;
		int nImported = 0;
		for (i=0; i<nPapers; i++) {
			p = papers.get(i);
			// Imported papers are those with ID 0 that are included; each experiment's colour and
			// shape names are tallied to choose the paper-level defaults.
			if (p.getBMapID()==0 && p.isIncluded()) {
				nImported++;
				work.appendChild( doc.createTextNode(n+t) );
				paper = doc.createElement("importedPaper");
				work.appendChild( paper );
				ArrayList<String> colorList = new ArrayList<String>();
				ArrayList<Integer> colorTally = new ArrayList<Integer>();
				ArrayList<String> shapeList = new ArrayList<String>();
				ArrayList<Integer> shapeTally = new ArrayList<Integer>();
				String s;
				int index;
				for (j=0; j<p.getCount(); j++) {
					index = 0;
					s = "";
					if (original!=null) {
						s = original.getName( p.getColor(j) );
						index = colorList.indexOf( s );
					}
					if (index>=0) {
						Integer tally = colorTally.get(index);
						colorTally.set(index, tally.intValue()+1);
					} else {
						colorList.add( s );
						colorTally.add( Integer.valueOf(1) );
					}
					if (original!=null) {
						s = sh.getNames( p.getShape(j) );
						index = shapeList.indexOf( s );
					}
					if (index>=0) {
						Integer tally = shapeTally.get(index);
						shapeTally.set(index, tally.intValue()+1);
					} else {
						shapeList.add( s );
						shapeTally.add( Integer.valueOf(1) );
					}
				}
				// default color will be written only once
				String defaultColor = (pal!=null) ? pal.getName(0) : original.getName(0);
				int current;
				int maxTally = 0;
				// The most frequent name wins and ties go to the first seen because of the strict
				// comparison; e.g. colours Red, Red, Blue make Red the paper colour and only the
				// third experiment writes Blue.
				for (j=0; j<colorList.size(); j++) {
					current = colorTally.get(j).intValue();
					if (current>maxTally) {
						defaultColor = colorList.get(j);
						maxTally = current;
					}
				}

				paper.appendChild( doc.createTextNode(n+t+t) );
				Element col = doc.createElement("colorName");
				col.appendChild( doc.createTextNode(defaultColor) );
				paper.appendChild( col );
				// default shape will be written only once
				String defaultShape = sh.getNames(0);
				maxTally = 0;
				for (j=0; j<shapeList.size(); j++) {
					current = shapeTally.get(j).intValue();
					if (current>maxTally) {
						defaultShape = shapeList.get(j);
						maxTally = current;
					}
				}

				paper.appendChild( doc.createTextNode(n+t+t) );
				Element shape = doc.createElement("shape");
				shape.appendChild( doc.createTextNode(defaultShape) );
				paper.appendChild( shape );

				if (p.isActive()) {
					paper.appendChild( doc.createTextNode(n+t+t) );
					paper.appendChild( doc.createElement("shown") );
				}
				nExp = p.getCount();
				for (j=0; j<nExp; j++) {
					paper.appendChild( doc.createTextNode(n+t+t) );
					exp = doc.createElement("importedExperiment");
					paper.appendChild( exp );
					String thisColor = original.getName( p.getColor(j) );
					if (!defaultColor.equals( thisColor )) {
						exp.appendChild( doc.createTextNode(n+t+t+t) );
						col = doc.createElement("colorName");
						col.appendChild( doc.createTextNode(thisColor) );
						exp.appendChild( col );
					}
					String thisShape = sh.getNames( p.getShape(j) );
					if (!defaultShape.equals(thisShape)) {
						exp.appendChild( doc.createTextNode(n+t+t+t) );
						shape = doc.createElement("shape");
						shape.appendChild( doc.createTextNode(thisShape) );
						exp.appendChild( shape );
					}
					// An experiment is marked shown only when it is both active and included.
					if (p.isActive(j) && p.isIncluded(j)) {
						exp.appendChild( doc.createTextNode(n+t+t+t) );
						exp.appendChild( doc.createElement("shown") );
					}
					Foci f;
					nLoc = p.getCount(j);
					// Every imported location is written with its coordinates and a shown element
					// when active, matching the fields getImportedPaper reads.
					for (int k=0; k<nLoc; k++) {
						f = p.getFoci(j,k);
						exp.appendChild( doc.createTextNode(n+t+t+t) );
						loc = doc.createElement("importedLocation");
						exp.appendChild( loc );

						loc.appendChild( doc.createTextNode(n+t+t+t+t) );
						Element x = doc.createElement("x");
						x.appendChild( doc.createTextNode(""+f.x) );
						loc.appendChild( x );

						loc.appendChild( doc.createTextNode(n+t+t+t+t) );
						Element y = doc.createElement("y");
						y.appendChild( doc.createTextNode(""+f.y) );
						loc.appendChild( y );

						loc.appendChild( doc.createTextNode(n+t+t+t+t) );
						Element z = doc.createElement("z");
						z.appendChild( doc.createTextNode(""+f.z) );
						loc.appendChild( z );

						if (p.isActive(j,k)) {
							loc.appendChild( doc.createTextNode(n+t+t+t+t) );
							loc.appendChild( doc.createElement("shown") );
						}
						loc.appendChild( doc.createTextNode(n+t+t+t) );
					}
					exp.appendChild( doc.createTextNode(n+t+t) );
				}
				paper.appendChild( doc.createTextNode(n+t) );
			}
		}
		if (nImported>0) work.appendChild( doc.createTextNode(n) );
		int nSimple = 0;
		for (i=0; i<nPapers; i++) {
			p = papers.get(i);
			// ID papers are those with a non-zero ID that are included; "Black" is the paper
			// colour when there are no experiments or no frame palette.
			if (p.getBMapID()!=0 && p.isIncluded()) {
				nSimple++;
				work.appendChild( doc.createTextNode(n+t) );
				paper = doc.createElement("simplePaper");
				work.appendChild( paper );
				paper.appendChild( doc.createTextNode(n+t+t) );
				Element bmapid = doc.createElement("id");
				bmapid.appendChild( doc.createTextNode(p.getBMapID()+"") );
				paper.appendChild( bmapid );
				ArrayList<String> colorList = new ArrayList<String>();
				ArrayList<Integer> colorTally = new ArrayList<Integer>();
				ArrayList<String> shapeList = new ArrayList<String>();
				ArrayList<Integer> shapeTally = new ArrayList<Integer>();
				String s;
				int index;
				String defaultColor = "Black";
				for (j=0; j<p.getCount(); j++) {
					s = defaultColor;
					if (original!=null) {
						s = original.getName( p.getColor(j) );
					}
					index = colorList.indexOf( s );
					if (index>=0) {
						Integer tally = colorTally.get(index);
						colorTally.set(index, tally.intValue()+1);
					} else {
						colorList.add( s );
						colorTally.add( Integer.valueOf(1) );
					}
					s = sh.getNames( p.getShape(j) );
					index = shapeList.indexOf( s );
					if (index>=0) {
						Integer tally = shapeTally.get(index);
						shapeTally.set(index, tally.intValue()+1);
					} else {
						shapeList.add( s );
						shapeTally.add( Integer.valueOf(1) );
					}
				}
				// default color will be written only once
				String mostCommon = defaultColor;
				int current;
				int maxTally = 0;
				for (j=0; j<colorList.size(); j++) {
					current = colorTally.get(j).intValue();
					if (current>maxTally) {
						mostCommon = colorList.get(j);
						maxTally = current;
					}
				}

				paper.appendChild( doc.createTextNode(n+t+t) );
				Element col = doc.createElement("colorName");
				col.appendChild( doc.createTextNode(mostCommon) );
				paper.appendChild( col );
				// default shape will be written only once
				String defaultShape = sh.getNames(0);
				maxTally = 0;
				for (j=0; j<shapeList.size(); j++) {
					current = shapeTally.get(j).intValue();
					if (current>maxTally) {
						defaultShape = shapeList.get(j);
						maxTally = current;
					}
				}

				paper.appendChild( doc.createTextNode(n+t+t) );
				Element shape = doc.createElement("shape");
				shape.appendChild( doc.createTextNode(defaultShape) );
				paper.appendChild( shape );

				if (p.isActive()) {
					paper.appendChild( doc.createTextNode(n+t+t) );
					paper.appendChild( doc.createElement("shown") );
				}
				nExp = p.getCount();
				for (j=0; j<nExp; j++) {
					paper.appendChild( doc.createTextNode(n+t+t) );
					exp = doc.createElement("simpleExperiment");
					paper.appendChild( exp );

					exp.appendChild( doc.createTextNode(n+t+t+t) );
					Element e = doc.createElement("name");
					// Experiment names are converted for XML here and converted back by getPaper
					// when reading.
					e.appendChild( doc.createTextNode(StringUtilities.convertToXML(p.getExperimentName(j))));
					exp.appendChild( e );

					if (original!=null) {
						// The comparison is against mostCommon, the paper-level colorName. Every
						// experiment whose color differs from it therefore writes its own
						// colorName.
						if (!mostCommon.equals( original.getName( p.getColor(j) ))) {
							exp.appendChild( doc.createTextNode(n+t+t+t) );
							col = doc.createElement("colorName");
							col.appendChild( doc.createTextNode(original.getName( p.getColor(j) ) ));
							exp.appendChild( col );
						}
					}
					if (!defaultShape.equals( sh.getNames( p.getShape(j) )) ) {
						exp.appendChild( doc.createTextNode(n+t+t+t) );
						shape = doc.createElement("shape");
						shape.appendChild( doc.createTextNode(sh.getNames( p.getShape(j) ) ) );
						exp.appendChild( shape );
					}
					if ((p.isActive(j)) && (p.isIncluded(j))) {
						exp.appendChild( doc.createTextNode(n+t+t+t) );
						exp.appendChild( doc.createElement("shown") );
					}
					nLoc = p.getCount(j);
					// When every location is active (including when there are none), no
					// simpleLocation elements are written; mergePaper then sees zero locations and
					// activates them all.
					if (nLoc == p.getActiveCount(j)) {
						exp.appendChild( doc.createTextNode(n+t+t) );
					} else {
						// Otherwise every location is written in order, and only position links a
						// saved flag to a location when reading back.
						for (int k=0; k<nLoc; k++) {
							exp.appendChild( doc.createTextNode(n+t+t+t) );
							loc = doc.createElement("simpleLocation");
							exp.appendChild( loc );

							if (p.isActive(j,k)) {
								loc.appendChild( doc.createTextNode(n+t+t+t+t) );
								loc.appendChild( doc.createElement("shown") );
							}
							loc.appendChild( doc.createTextNode(n+t+t+t) );
						}
						exp.appendChild( doc.createTextNode(n+t+t) );
					}

				}
				paper.appendChild( doc.createTextNode(n+t) );
			}
		}
		if (nSimple>0) work.appendChild( doc.createTextNode(n) );


		// Normalising merges adjacent text nodes before the document is saved.
		getRoot(doc).normalize();
		File f = new File(path);
		try {
			// lastURI is set before saving, so it names the target file even if writing then
			// fails.
			lastURI = f.toURI().toString();
		} catch (Throwable throwable ) {
		}
		save(f, doc);
	}

}
