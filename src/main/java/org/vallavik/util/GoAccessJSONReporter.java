/*
 * Reads JSON reports that list requested URLs with hit counts, one file per constructor call, and
 * prints a comma-separated line to standard error for each matching entry. The constructor reads
 * the whole file into a string, parses it, takes start_date and end_date from the general section,
 * and passes the requests and static_requests sections through getRequestsList. That method keeps
 * only entries whose URL contains one of a fixed set of substrings. main runs this over a fixed
 * list of file paths.
 */
package org.vallavik.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GoAccessJSONReporter {

	/**
	 * All work happens in the constructor and the object keeps no state. A report missing the
	 * general, requests or static_requests key makes a lookup on null throw NullPointerException,
	 * which is not caught here; only ParseException is printed.
	 */
	public GoAccessJSONReporter(String fname) 
	{
		final String j =  getJsonObject(fname);
		try {
			JSONParser parser = new JSONParser();
			Object o = parser.parse(j);

			JSONObject jo = (JSONObject)o;
			
			JSONObject jgeneral = (JSONObject)jo.get("general");
			String startDate = (String) jgeneral.get("start_date");
			String endDate = (String) jgeneral.get("end_date");

			JSONObject jrequests = (JSONObject)jo.get("requests");
			JSONObject jstatic = (JSONObject)jo.get("static_requests");
			ArrayList<String> r = getRequestsList(jrequests);
			ArrayList<String> s = getRequestsList(jstatic);
			
			outputListsToConsole(startDate, endDate,r,s);

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints the request list before the static list, each line prefixed by both dates, to
	 * System.err rather than System.out; an entry becomes a line such as
	 * START,END,/files/a.zip,42.
	 */
	private void outputListsToConsole(String startDate, String endDate, ArrayList<String> r, ArrayList<String> s) {
		for(int i=0; i < r.size(); i++)
			System.err.println(startDate + "," + endDate + "," + r.get(i));
		
		for(int i=0; i < s.size(); i++)
			System.err.println(startDate + "," + endDate + "," + s.get(i));
	}

	private void outputToConsole(String start, String end, String requestHits, String staticHits)
	{
		System.out.println(requestHits);
		System.out.println(staticHits);
		System.out.println("----------------------------------------------");

	}

	/**
	 * Applies the same URL filter as getRequestsList but joins the url,hits pairs into one
	 * newline-separated string.
	 */
	public String printRequests(JSONObject r)
	{
		JSONArray jdata = (JSONArray) r.get("data");
		String results = "";

		for(int i = 0; i < jdata.size(); i++)
		{
			final JSONObject da = (JSONObject) jdata.get(i);
			final JSONObject dhit = (JSONObject) da.get("hits");

			String url = (String) da.get("data");
			Long hits = (Long)dhit.get("count");
			if (url.contains("Scribe") || url.contains("Sleuth") || url.contains("GingerALE") || url.contains("mango_mac") || url.contains("mango_win") || url.contains("mango_unix") || url.contains("taxonomy") || url.toLowerCase().contains("videos") || url.contains("icns"))
			{
				results += url + "," + hits + "\n";
			}
		}
		return results;
	}
	
	/**
	 * Walks the section's data array, reading each entry's data field as the URL and hits.count as
	 * its hit count; a match is kept as url,count. Only the videos test ignores case, so an entry
	 * with URL /media/Videos/intro.mp4 and count 7 matches and yields /media/Videos/intro.mp4,7.
	 */
	public ArrayList<String> getRequestsList(JSONObject r)
	{
		ArrayList<String> ary = new ArrayList<>();
				
		JSONArray jdata = (JSONArray) r.get("data");
		String results = "";
		Long hits = Long.parseLong("0");
		JSONObject da = null;
		String url = "";
		for(int i = 0; i < jdata.size(); i++)
		{
			url = "";
			hits = Long.parseLong("0");
			da = null;
			da = (JSONObject) jdata.get(i);
			// Null elements in the data array are skipped instead of failing the whole section.
			if (da == null)
				continue;
			
			final JSONObject dhit = (JSONObject) da.get("hits");

			url = (String) da.get("data");
			hits = (Long)dhit.get("count");
			if (url.contains("Scribe") || url.contains("Sleuth") || url.contains("GingerALE") || url.contains("mango_mac") || url.contains("mango_win") || url.contains("mango_unix") || url.contains("taxonomy") || url.toLowerCase().contains("videos") || url.contains("icns"))
			{
				ary.add(url + "," + hits);
			}
			
		}
		return ary;
	}

	/**
	 * Parses straight from a File; every failure is printed and leaves the result null, so callers
	 * must check it.
	 */
	public JSONObject getJsonObject(File json)
	{
		JSONObject j = null;
		try {
			JSONParser parser = new JSONParser();

			Object o = parser.parse(new FileReader(json));

			j = (JSONObject) o;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return j;
	}

	/**
	 * Reads the file character by character with the platform default charset; a missing or
	 * unreadable file is printed and gives an empty string.
	 */
	public String getJsonObject(String f)
	{
		String jsonStr = "";
		try (FileReader reader = new FileReader(f))
		{
			StringBuilder sb = new StringBuilder();
			int character;

			while ((character = reader.read()) != -1)
			{
				sb.append((char) character);
			}

			jsonStr = sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}


	/**
	 * Each path creates a reporter only for its printed output; the constructed objects are
	 * discarded.
	 */
	public static void main(String[] args) {
		String[] fname = {"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_04.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_05.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_06.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_07.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_08.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_09.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_10.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_11.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2024_12.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_01.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_02.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_03.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_04.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_05.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_06.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_07.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_08.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_09.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2025_11.json",
							"/Users/jdoe/Projects/Grants/2026_RPPR_Progress_Report/goaccess_json_exports/goaccess-2026_01.json"};
		for(int i = 0; i < fname.length; i++)
		{
			new GoAccessJSONReporter(fname[i]);
		}
		
	}
}
