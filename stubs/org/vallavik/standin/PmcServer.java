package org.vallavik.standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the PMC id service (outside this project) that PMCWebservice asks for a paper's
 * DOI, on the JDK's HTTP server. It answers GET /pmc/idconv?pmid=N from a table it is given, a
 * text file of lines "pmid TAB doi": a JSON array with the record {"pmid","doi"} of N, or []
 * when the table lacks N.
 * Run: PmcServer <table file> [port]; point the loaders at it with -Dvallavik.pmc.host=localhost:port
 */
public class PmcServer {
	private final Map<String, String> dois = new HashMap<String, String>();
	private final HttpServer http;

	public PmcServer(File table, int port) throws IOException {
		for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length >= 2) dois.put(f[0].trim(), f[1].trim());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/pmc/idconv", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				PmcServer.this.handle(x);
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
			System.err.println("usage: PmcServer <table file> [port]");
			System.exit(1);
		}
		int port = new PmcServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8091).start();
		System.out.println("PMC stand-in on localhost:" + port + "; run the loaders with -Dvallavik.pmc.host=localhost:" + port);
	}

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange x) throws IOException {
		String pmid = null;
		String query = x.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&"))
			if (kv.startsWith("pmid=")) pmid = URLDecoder.decode(kv.substring(5), "UTF-8").trim();
		JSONArray records = new JSONArray();
		if (pmid != null && dois.containsKey(pmid)) {
			JSONObject r = new JSONObject();
			r.put("pmid", pmid);
			r.put("doi", dois.get(pmid));
			records.add(r);
		}
		byte[] body = records.toJSONString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().add("Content-Type", "application/json");
		x.sendResponseHeaders(200, body.length);
		x.getResponseBody().write(body);
		x.close();
	}
}
