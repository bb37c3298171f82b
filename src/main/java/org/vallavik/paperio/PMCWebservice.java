package org.vallavik.paperio;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Looks up a paper's DOI by its PubMed id at a PMC id service. The service answers
 * GET http://&lt;host&gt;/pmc/idconv?pmid=&lt;pmid&gt; with a JSON array of records
 * ({"pmid":..,"pmcid":..,"doi":..}), "[]" when it knows none. Its host is the setting
 * vallavik.pmc.host.
 */
public class PMCWebservice {
	/**
	 * Read once per instance; pmc.example when the property is unset.
	 */
	private final String host = System.getProperty("vallavik.pmc.host", "pmc.example");

	/** The service's JSON answer for pmid; "[]" when the service cannot be reached. */
	public String getJson(String pmid) {
		try {
			// The pmid is URL-encoded, so spaces or ampersands in it cannot change the query.
			URL url = new URL("http://" + host + "/pmc/idconv?pmid=" + URLEncoder.encode(pmid, "UTF-8"));
			try (InputStream in = url.openStream()) {
				StringBuilder sb = new StringBuilder();
				Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
				char[] buf = new char[4096];
				// Reads to the end of the stream; the whole answer is held in memory.
				for (int n; (n = r.read(buf)) > 0;) sb.append(buf, 0, n);
				return sb.toString().trim();
			}
		} catch (Exception e) {
			// Any failure gives [], which parseJsonString reads as no record and answers with
			// null.
			System.err.println("PMCWebservice: no answer for pmid " + pmid + " from " + host + ": " + e);
			return "[]";
		}
	}

	/** The DOI of the first record of a getJson answer, null when it has none. */
	public String parseJsonString(String json) {
		try {
			// An answer that is not a JSON array fails the cast and also gives null.
			JSONArray records = (JSONArray) new JSONParser().parse(json);
			if (records.isEmpty()) return null;
			Object doi = ((JSONObject) records.get(0)).get("doi");
			return doi == null ? null : doi.toString();
		} catch (Exception e) {
			System.err.println("PMCWebservice: unable to read " + json + ": " + e);
			return null;
		}
	}
}
