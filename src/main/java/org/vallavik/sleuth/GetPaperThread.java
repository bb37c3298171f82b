package org.vallavik.sleuth;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.vallavik.gui.View;
import org.vallavik.local.LocalGetPaper;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.PaperRequestXML;
import org.vallavik.util.ProgressThread;
import org.w3c.dom.Document;

/**
 * Downloads papers by id on a background thread: one PaperRequestXML (login, id, database) per
 * paper to the get servlet, or from the local database. The paper documents, the errors and the
 * ids left undownloaded are read once the thread is done.
 */
public class GetPaperThread extends ProgressThread {

	public static String ERROR_USER_CANCEL = "Cancelled";
	private static String ERROR_CANNOT_CONNECT = "Unable to connect to VallaVik server";
	private static String ERROR_NO_PAPERS = "Unable to download the papers";

	private List<String> ids;
	private String url;
	private String user;
	private byte[] key;
	private String database;
	private boolean local = false;

	private ArrayList<Document> documents = new ArrayList<Document>();
	private ArrayList<String> errors = new ArrayList<String>();
	/**
	 * Replaced in initThread by a copy of ids, so removals leave the caller's list alone.
	 */
	private List<String> remaining = new Vector<String>();

	public GetPaperThread() {
		setThreadName("GetPaperThread");
		setProgressString("Downloading Papers...");
	}

	public void initThread(View view, List<String> ids, String url, String user, byte[] key, int dbType) {
		setView(view);
		this.ids = ids;
		this.url = url;
		this.user = user;
		this.key = key;
		database = getDatabaseName(dbType);
		remaining = new Vector<String>(ids);
	}

	public void initLocalThread(View view, List<String> ids, int dbType) {
		initThread(view, ids, null, null, null, dbType);
		local = true;
	}

	/** the database name a paper request carries */
	private static String getDatabaseName(int dbType) {
		// Any type other than these two, unknown values included, asks for "Functional".
		if (dbType == Paper.PAPER_TYPE_ANAT) return "VBM";
		if (dbType == Paper.PAPER_TYPE_REST) return "Resting";
		return "Functional";
	}

	public ArrayList<Document> getDocuments() { return documents; }
	public ArrayList<String> getErrors() { return errors; }
	public List<String> getRemaining() { return remaining; }

	public void run() {
		PaperRequestXML requestXML = new PaperRequestXML(null);
		int n = ids.size();
		for (int i = 0; i < n; i++) {
			// Stop is checked before each paper; papers already downloaded stay in documents.
			if (stop) {
				errors.add(ERROR_USER_CANCEL);
				break;
			}
			String id = ids.get(i);
			setProgressString("Downloading paper " + (i + 1) + " of " + n);
			// For example, the third of 10 papers shows 0.2; n is at least 1 inside the loop.
			setProgress((double) i / n);
			updateUI();

			Document request = requestXML.newDocument();
			requestXML.setLogin(request, user, key);
			// Each id must be a decimal integer string.
			requestXML.setRequest(request, Integer.parseInt(id), database);
			String text = requestXML.toString(request);
			Document paper;
			try {
				paper = local ? requestXML.parse(new LocalGetPaper(text).getPaper()) : download(text);
			} catch (FileNotFoundException e) {
				// the server has no such paper; it stays in the remaining list
				continue;
			} catch (Exception e) {
				if (debug) e.printStackTrace();
				errors.add(ERROR_CANNOT_CONNECT);
				break;
			}
			// A reply whose root element is not "paper" is skipped, and its id stays in remaining.
			if (paper == null || !"paper".equals(paper.getDocumentElement().getNodeName())) continue;
			documents.add(paper);
			remaining.remove(id);
		}
		// Added only when nothing came back and no other error was recorded; an empty id list adds
		// no error.
		if (errors.isEmpty() && documents.isEmpty() && !remaining.isEmpty()) errors.add(ERROR_NO_PAPERS);
		setProgress(1.0);
		// setDone comes before the last updateUI so the view sees the finished state.
		setDone();
		updateUI();
	}

	/** send one request to the get servlet and read the paper it answers */
	private Document download(String request) throws Exception {
		URLConnection con = SleuthLogin.getQuickServletConnection(url);
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		// writeUTF sends a two-byte length first, which limits a request to 65535 encoded bytes.
		out.writeUTF(request);
		out.flush();
		// The request is closed before the reply is read.
		out.close();
		BufferedInputStream in = new BufferedInputStream(con.getInputStream());
		try {
			return new PaperRequestXML(null).parse(in);
		} finally {
			in.close();
		}
	}
}
