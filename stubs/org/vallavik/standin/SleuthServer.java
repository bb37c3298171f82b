package org.vallavik.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.WebServiceResult;
import org.vallavik.paperio.LoginXML;
import org.vallavik.paperio.PaperRequestXML;
import org.vallavik.paperio.PaperXML;
import org.vallavik.paperio.ResultObject;
import org.vallavik.paperio.ResultXML;
import org.vallavik.paperio.SearchElement;
import org.vallavik.paperio.SearchXML;
import org.vallavik.paperio.WebServiceXML;
import org.vallavik.util.BasicXML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Sleuth search server (not part of this project), on the JDK's HTTP server.
 * It works on a folder of paper XML files as PaperXML writes them and answers what Sleuth asks:
 * - POST /sleuth3/login, /sleuth3/search, /sleuth3/get: a writeUTF body (Login, Search or
 *   PaperRequest XML). Login gives any name with a password a fresh random key, and an empty
 *   password a refusal; search evaluates the search on every paper of its database (PaperSearch)
 *   and answers the count of matching papers (4 bytes) and Result XML; get answers the paper file;
 * - GET /bmapStats.html, /vbmStats.html, /restStats.html: counts computed from the papers;
 * - GET /lists/searchList.txt, vbmSearchList.txt, restingSearchList.txt, searchListDev.txt: the
 *   version of lists/SearchList3.xml, VBMSearchList.xml, RStateSearchList.xml, BMapDevSearchList.xml;
 * - any other GET: the file of that path in the folder (lists/*.xml, lists/renvarel.nii,
 *   sleuth/version.txt, readme.html ...);
 * - POST /sleuthSparse/AnnotatorWebService: the annotator's SOAP 1.1 call searchBMap(arg0 = a
 *   paradigm class), answered with searchBMapResponse whose return is the WebServiceResult XML
 *   (WebServiceXML) of every task paper with an experiment of that paradigm class.
 * Run: SleuthServer <paper folder> [port]
 */
public class SleuthServer {
	private static final String[][] LISTS = {{"searchList.txt", "SearchList3.xml"},
			{"vbmSearchList.txt", "VBMSearchList.xml"}, {"restingSearchList.txt", "RStateSearchList.xml"},
			{"searchListDev.txt", "BMapDevSearchList.xml"}};
	private static final String[] STATS = {"/bmapStats.html", "/vbmStats.html", "/restStats.html"};

	private final File folder;
	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();

	public SleuthServer(File folder, int port) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				SleuthServer.this.handle(x);
			}
		});
	}

	/** Starts serving and returns the port. */
	public int start() {
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: SleuthServer <paper folder> [port]");
			System.exit(1);
		}
		int port = new SleuthServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
		String url = "http://localhost:" + port;
		System.out.println("Sleuth stand-in serving " + args[0] + " on " + url + "\nstart Sleuth with -Dvallavik.sleuth.apps.url="
				+ url + " -Dvallavik.sleuth.stats.url=" + url + " -Dvallavik.sleuth.coordsearch.url=" + url
				+ " -Dvallavik.sleuth.docs.url=" + url + " -Dvallavik.sleuth.probe.host=localhost:" + port);
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body;
		try {
			if (path.equals("/sleuth3/login"))
				body = login(readUTF(x));
			else if (path.equals("/sleuth3/search"))
				body = search(readUTF(x));
			else if (path.equals("/sleuth3/get"))
				body = get(readUTF(x));
			else if (path.equals("/sleuthSparse/AnnotatorWebService"))
				body = searchBMap(new BasicXML().parse(x.getRequestBody()));
			else
				body = page(path);
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
		}
		x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) x.getResponseBody().write(body);
		x.close();
	}

	private static String readUTF(HttpExchange x) throws IOException {
		return new DataInputStream(x.getRequestBody()).readUTF();
	}

	/** The papers of the folder, by file. */
	private Map<File, Paper> papers() {
		Map<File, Paper> papers = new LinkedHashMap<File, Paper>();
		File[] files = folder.listFiles();
		if (files == null) return papers;
		for (File f : files) {
			if (!f.getName().endsWith(".xml")) continue;
			PaperXML px = new PaperXML();
			Document d = px.parse(f);
			if (d == null || !"paper".equals(d.getDocumentElement().getNodeName())) continue;
			px.setDTD(d);
			papers.put(f, px.getPaper(d));
		}
		return papers;
	}

	private byte[] login(String xml) {
		LoginXML lx = new LoginXML(null);
		Document in = lx.parse(xml);
		String password = in == null ? null : lx.getPassword(in);
		Document out = lx.newDocument();
		if (password == null || password.isEmpty()) {
			lx.setLogin(out, "Invalid user name or password", (String) null);
		} else {
			byte[] key = new byte[16];
			random.nextBytes(key);
			lx.setLogin(out, lx.getLoginName(in), key);
		}
		return lx.toString(out).getBytes(StandardCharsets.UTF_8);
	}

	private byte[] search(String xml) throws IOException {
		SearchXML sx = new SearchXML(null);
		ResultXML rx = new ResultXML(null);
		Document result = rx.newDocument();
		Document d = sx.parse(xml);
		int count = 0;
		if (d == null) {
			rx.setMessage(result, "Unable to read the search");
		} else {
			int type = PaperXML.getPaperType(sx.getDatabase(d));
			ArrayList<SearchElement> elements = sx.getElements(d);
			for (Paper p : papers().values()) {
				if (p.paperType != type) continue;
				boolean[] hit = PaperSearch.hits(p, elements, type);
				ArrayList<ResultObject> ros = new ArrayList<ResultObject>();
				boolean any = false;
				for (int i = 0; i < hit.length; i++) {
					ros.add(result(p, p.experiments[i], hit[i]));
					any |= hit[i];
				}
				if (!any) continue;
				count++;
				rx.addResultsFromSamePaper(result, ros);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(count);
		out.write(rx.toString(result).getBytes(StandardCharsets.UTF_8));
		return bytes.toByteArray();
	}

	private static ResultObject result(Paper p, Experiment e, boolean hit) {
		ResultObject ro = new ResultObject();
		ro.init();
		ro.citation = new Citation(p);
		ro.prose = p.Prose_description;
		ro.expID = e.Experiment_ID;
		ro.name = e.Name;
		ro.modality = e.functional_modalities != null && e.functional_modalities.length > 0
				? e.functional_modalities[0].Modality : p.va != null ? p.va.getImagingModality() : null;
		if (ro.modality == null) ro.modality = "Unknown";
		for (Population g : PaperSearch.populations(p, e))
			ro.nSubjects += g.Total_Subjects;
		ro.nLocations = e.locations == null ? 0 : e.locations.length;
		ro.context = e.Contexts;
		ro.paradigmClass = e.experiment_class;
		if (e.Behavioral_domain != null) {
			ro.behavioralDomain = new String[e.Behavioral_domain.length];
			for (int i = 0; i < e.Behavioral_domain.length; i++)
				ro.behavioralDomain[i] = e.Behavioral_domain[i].effect;
		}
		ro.searchHit = hit;
		return ro;
	}

	private byte[] get(String xml) throws IOException {
		PaperRequestXML rq = new PaperRequestXML(null);
		Document d = rq.parse(xml);
		int id = rq.getID(d);
		int type = PaperXML.getPaperType(rq.getDatabase(d));
		for (Map.Entry<File, Paper> e : papers().entrySet())
			if (e.getValue().paper_id == id && e.getValue().paperType == type)
				return Files.readAllBytes(e.getKey().toPath());
		return null;
	}

	private byte[] searchBMap(Document soap) {
		String paradigmClass = soap.getElementsByTagName("arg0").item(0).getTextContent().trim();
		WebServiceXML wx = new WebServiceXML(null);
		Document result = wx.newDocument();
		for (Paper p : papers().values()) {
			if (p.paperType != Paper.PAPER_TYPE_FUNC) continue;
			boolean has = false;
			for (Experiment e : p.experiments)
				has |= e.experiment_class != null && Arrays.asList(e.experiment_class).contains(paradigmClass);
			if (!has) continue;
			Node info = wx.getRoot(wx.getWebServiceResultDocument(new WebServiceResult(p))).getLastChild();
			result.getDocumentElement().appendChild(result.importNode(info, true));
		}
		String xml = wx.toString(result).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<S:Body><ns2:searchBMapResponse xmlns:ns2=\"http://sleuth/\"><return>" + xml
				+ "</return></ns2:searchBMapResponse></S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] page(String path) throws IOException {
		for (int t = 0; t < STATS.length; t++)
			if (path.equals(STATS[t])) return stats(t + 1).getBytes(StandardCharsets.UTF_8);
		for (String[] list : LISTS)
			if (path.equals("/lists/" + list[0])) {
				Document d = new BasicXML().parse(new File(folder, "lists/" + list[1]));
				return d == null ? null : d.getElementsByTagName("version").item(0).getTextContent().trim()
						.getBytes(StandardCharsets.UTF_8);
			}
		File f = new File(folder, path);
		return path.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
	}

	/** The statistics page CreateStatsWebpage writes, for the papers of one type. */
	private String stats(int type) {
		int papers = 0, experiments = 0, locations = 0, subjects = 0;
		Set<String> classes = new TreeSet<String>();
		for (Paper p : papers().values()) {
			if (p.paperType != type) continue;
			papers++;
			Set<Population> groups = Collections.newSetFromMap(new IdentityHashMap<Population, Boolean>());
			for (Experiment e : p.experiments) {
				experiments++;
				locations += e.locations == null ? 0 : e.locations.length;
				if (e.experiment_class != null) Collections.addAll(classes, e.experiment_class);
				groups.addAll(PaperSearch.populations(p, e));
			}
			for (Population g : groups)
				subjects += g.Total_Subjects;
		}
		return "<html>\n<head>\n</head>\n<body>\n<ul>\n\t <li>Papers: " + papers + "</li>\n\t <li>Experiments: "
				+ experiments + "</li>\n"
				+ (type == Paper.PAPER_TYPE_FUNC ? "\t <li>Paradigm Classes: " + classes.size() + "</li>\n" : "")
				+ "\t <li>Subjects: " + subjects + "</li>\n\t <li>Locations: " + locations
				+ "</li>\n</ul>\n</body>\n</html>\n";
	}
}
