/*
 * Fetches the stored XML of one paper. getPaper reads the paper id and database name from a
 * request XML document, connects to the matching database and hands the connection to getXmlPaper,
 * which runs the lookup query.
 */
package org.vallavik.local;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.vallavik.paperio.PaperRequestXML;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;
import org.w3c.dom.Document;

public class LocalGetPaper {

	String requestXml;


    /**
     * The MIME type for the content response as HTML.
     */
    private static final String CONTENT_TYPE = "text/html; charset=ISO-8859-1";


	
	public LocalGetPaper(String rXml){
		requestXml = rXml;
	}
	
	public String getPaper(){
		
		DBConnection database = new DBConnection();
		boolean connected = false;
    	boolean debug = true;
    	boolean riidb = true;
    	
    	PaperRequestXML prxml = new PaperRequestXML(null);
    	Document doc = prxml.parse(requestXml);
    	int id = prxml.getID(doc);
    	String db = prxml.getDatabase(doc);
    	
    	// Only "VBM", "Resting" and "Functional" select a connection; any other name leaves
    	// connected false and ends in the exception below.
    	if (db.equals("VBM"))
    		connected = database.connectToTaccVbm();
    	else if (db.equals("Resting"))
    		connected = database.connectToTaccResting();
    	else if(db.equals("Functional"))
    		connected = database.connectToTaccBMap();
    	
    	if (!connected)
    		throw new IllegalStateException("can't connect to the " + db + " database");
    	return getXmlPaper(database.getConnection(), id);
    	
	}
	
	/**
	 * Returns the XML column of the last matching row. It returns an empty string when no row
	 * matches, or when reading the result fails, in which case the stack trace is printed.
	 */
	public String getXmlPaper(Connection c, int id){
    	String xml = "";
    	String sql = ("select xml from paper_xml_tbl "
					+ "where paper_id = " + id); 
    	SQLEngine sqle = new SQLEngine(c, sql);
    	sqle.doQuery();
    	ResultSet rs =  sqle.getResultSet();
    	try {
			while(rs.next()) {
				xml = rs.getString("XML");
			}
		} catch (SQLException e){
			e.printStackTrace();
		}
		// The query object is closed whether or not reading succeeded, since the exception is
		// caught above.
		sqle.doClose();
		return xml;
	}
}
