/*
 * Opens one JDBC connection to one of several Oracle schemas, each picked by a connect string read
 * from a system property with a built-in default. Every connectTo method and openConnection go
 * through dbConnect. dbConnect registers the Oracle driver and connects, with or without the
 * Properties given to setProperties. It then records success in isConnected and any failure
 * message in error. The instance holds a single Connection field, and a later connect overwrites
 * it without closing the earlier one, so main calls closeConnection between its tests.
 */
package org.vallavik.paperio.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

public class DBConnection {

  /**
   * Each connect string is read once, when the instance is created, from a system property or else
   * the built-in default. masterURL and vallavikConnectString read the same key, so they start
   * with the same value.
   */
  private String masterURL = System.getProperty("vallavik.db.vallavik", "jdbc:oracle:thin:vallavik/<password>@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=prod-db.example)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=bmappdb.prod.example)))");
  private String vallavikConnectString = System.getProperty("vallavik.db.vallavik", "jdbc:oracle:thin:vallavik/<password>@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=prod-db.example)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=bmappdb.prod.example)))");
  private String bmapConnectString = System.getProperty("vallavik.db.bmap", "jdbc:oracle:thin:bmap/<password>@//prod-db.example:1521/bmappdb.prod.example");
  private String restingConnectString = System.getProperty("vallavik.db.resting", "jdbc:oracle:thin:resting/<password>@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=prod-db.example)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=bmappdb.prod.example)))");
  private String vbmConnectString = System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:vbm/<password>@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=prod-db.example)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=bmappdb.prod.example)))");
  /**
   * Reads the same property key as vbmConnectString, so both targets resolve to the same string.
   */
  private String vbmSchemaConnectString = System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:vbm/<password>@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=prod-db.example)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=bmappdb.prod.example)))");

  /**
   * The tacc, dev and new groups have one property key per schema, so each can be overridden on
   * its own.
   */
  private String taccBmapConnectString = System.getProperty("vallavik.db.tacc.bmap", "jdbc:oracle:thin:bmap/<password>@//remote-db.example:1521/bmappdb.remote.example");
  private String taccVbmConnectString = System.getProperty("vallavik.db.tacc.vbm", "jdbc:oracle:thin:vbm/<password>@//remote-db.example:1521/bmappdb.remote.example");
  private String taccVallavikConnectString = System.getProperty("vallavik.db.tacc.vallavik", "jdbc:oracle:thin:vallavik/<password>@//remote-db.example:1521/bmappdb.remote.example");
  private String taccRestingConnectString = System.getProperty("vallavik.db.tacc.resting", "jdbc:oracle:thin:resting/<password>@//remote-db.example:1521/bmappdb.remote.example");

  private String devBmapConnectString = System.getProperty("vallavik.db.dev.bmap", "jdbc:oracle:thin:bmap/<password>@//dev-db.example:1523/bmappdb.dev.example");
  private String devVbmConnectString = System.getProperty("vallavik.db.dev.vbm", "jdbc:oracle:thin:vbm/<password>@//dev-db.example:1523/bmappdb.dev.example");
  private String devVallavikConnectString = System.getProperty("vallavik.db.dev.vallavik", "jdbc:oracle:thin:vallavik/<password>@//dev-db.example:1523/bmappdb.dev.example");
  private String devRestingConnectString = System.getProperty("vallavik.db.dev.resting", "jdbc:oracle:thin:resting/<password>@//dev-db.example:1523/bmappdb.dev.example");
  
  private String newRestingConnectString = System.getProperty("vallavik.db.new.resting", "jdbc:oracle:thin:resting/<password>@//new-db.example:1521/bmappdb.new.example");
  
  /**
   * Holds the message of the last exception caught by dbConnect, closeConnection or dumpResultSet.
   * It is never reset, so it keeps the last failure even after a later success.
   */
  public String error = "";

  /**
   * Null until the first successful dbConnect. A failed attempt leaves it unchanged, and a
   * successful one replaces it.
   */
  private Connection c;
  /**
   * Set only by openConnection and the connectTo methods; a direct dbConnect call returns its
   * result without updating this flag.
   */
  public boolean isConnected;

  /**
   * When non-null, dbConnect hands these to getConnection together with the URL.
   */
  private Properties props = null;

  /**
   * Starts as masterURL and then holds whatever URL dbConnect last tried, whether or not the
   * attempt succeeded.
   */
  public String connectionString = "";

  public DBConnection(){
    connectionString = masterURL;
  }

   public Connection getConnection(){
     return c;
   }

   public String getConnectionString(){
     return connectionString;
   }

  public boolean openConnection(){

    // Falls back to the vallavik string only when the stored URL is empty.
    if (masterURL.equals("")){
      masterURL = vallavikConnectString;
    }
    connectionString = masterURL;
    isConnected = dbConnect(masterURL);
    return isConnected;
  }

  // hides the password part of a thin connect string before it is printed
  private static String redactPassword(String url){
    // Null passes through, so callers can log an unset URL without a check.
    if (url == null){
      return null;
    }
    return url.replaceFirst(":thin:([^/@]*)/[^@]*@", ":thin:$1/****@");
  }

  public boolean dbConnect(String dbURL) {

    System.err.println("Trying to connect to "+redactPassword(dbURL));
    // Recorded before the attempt so the failure log and getConnectionString both show the URL
    // that was tried.
    connectionString = dbURL;

    try {
      // A new driver instance is registered with DriverManager on every call.
      DriverManager.registerDriver (new OracleDriver());
      if(props != null){
      	c = DriverManager.getConnection(dbURL,props);
      }
      else{
      	c = DriverManager.getConnection(dbURL);
      }
      return true;
    } catch (Exception e) {
      error = e.getMessage();
      System.err.println("connectionString = "+redactPassword(connectionString));
      System.err.println("dbConnect Exception getMessage() = "+error);
      e.printStackTrace();
      return false;
    }
  }


  public boolean connectToVallaVik(){

    isConnected = dbConnect(vallavikConnectString);
    return isConnected;
  }
  
  public boolean connectToBMap(){
  	isConnected = dbConnect(bmapConnectString);
  	return isConnected;
  }

  public boolean connectToTaccBMap(){
    isConnected = dbConnect(taccBmapConnectString);
    return isConnected;
  }

  public boolean connectToTaccVbm(){
    isConnected = dbConnect(taccVbmConnectString);
    return isConnected;
  }

  public boolean connectToDevBMap(){
    isConnected = dbConnect(devBmapConnectString);
    return isConnected;
  }

  public boolean connectToDevVbm(){
    isConnected = dbConnect(devVbmConnectString);
    return isConnected;
  }

  public boolean connectToVBM(){
    isConnected = dbConnect(vbmConnectString);
    return isConnected;
  }
  
  public boolean connectToVBMSchema(){
    isConnected = dbConnect(vbmSchemaConnectString);
    return isConnected;
  }

  public boolean closeConnection(){
    // Returns false when no connection was ever made or when close fails. c keeps its reference
    // after closing.
    if (c == null){
      return false;
    }
    try{
      c.close();
      return true;
    } catch (SQLException e) {
      error = e.getMessage();
      return false;
    }
  }


  /**
   * Prints the column names, then every row as tab-separated values, reading until next returns
   * false, so the result set is consumed. Failures are printed and stored in error instead of
   * being thrown.
   */
  public void dumpResultSet(ResultSet r){
    try{
      ResultSetMetaData rsmd = r.getMetaData();
      for (int j=1; j<=rsmd.getColumnCount(); j++){
        // Names are printed back to back with no separator between them.
        System.out.print(rsmd.getColumnName(j));
      }
      System.out.print("\n");
      while (r.next()){
        for (int i=1; i<=rsmd.getColumnCount(); i++){
          // A SQL NULL column prints as the text null, since string concatenation of a null
          // reference gives that word.
          System.out.print(r.getString(i) + "\t");
        }
        System.out.print("\n");
      }
    }
    catch(Exception e){
      System.out.println("** Error getting MetaData or getting ResultSet data. **");
      e.printStackTrace();
      error = e.getMessage();
    }
  }

  /**
   * Takes effect only for connects made after this call, because dbConnect reads the field at
   * connect time.
   */
  public void setProperties(Properties prop){
  	this.props = prop;
  }

  public boolean connectToResting(){
    isConnected = dbConnect(restingConnectString);
    return isConnected;
  }

  public boolean connectToTaccResting(){
    isConnected = dbConnect(taccRestingConnectString);
    return isConnected;
  }

  public boolean connectToDevResting(){
    isConnected = dbConnect(devRestingConnectString);
    return isConnected;
  }
  
  public boolean connectToNewResting(){
    isConnected = dbConnect(newRestingConnectString);
    return isConnected;
  }
  
  /**
   * Connects in turn to the tacc resting, vbm and bmap targets, then the main resting, vbm and
   * bmap targets, all on one instance. The redacted URL and outcome go to stdout and the progress
   * labels to stderr.
   */
  public static void main(String [ ] args){

    // Switch to TRUE to test DB connections.
    boolean testAllConnections = true;
    
    DBConnection dbConn = new DBConnection();
    String userName = "";
    String password = "";

    if(testAllConnections){
	    try{  
	    	
	    	// ==== TACC ====
	    	System.err.println("==== TESTING TACC DB CONNECTIONS ====");
	    	System.err.println("RESTING/VBP....");
	    	boolean isConnected = dbConn.connectToTaccResting();
		
				if(isConnected == true){
		
					// The URL is redacted here too, because getConnectionString returns the full
					// string including the password.
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Connected to database!\n");
				}
				else{
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Cannot connect to database!\n");
				}
	      
				// Closing here matters because the next connect overwrites c.
				dbConn.closeConnection();
	    	
				System.err.println("VBM....");
				isConnected = dbConn.connectToTaccVbm();
	      
				if(isConnected == true){
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Connected to database!\n");
				}
				else{
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Cannot connect to database!\n");
				}
	      
				dbConn.closeConnection();
			
				System.err.println("BMAP/TASK....");
				isConnected = dbConn.connectToTaccBMap();
	      
				if(isConnected == true){
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Connected to database!\n");
				}
				else{
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Cannot connect to database!\n");
				}	      
	      
	      // ==== MAIN PROD ====
				System.err.println("==== TESTING MAIN PROD DB CONNECTIONS ====");
				System.err.println("RESTING/VBP....");
				isConnected = dbConn.connectToResting();
		
				if(isConnected == true){
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Connected to database!\n");
				}
				else{
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Cannot connect to database!\n");
				}
				
				dbConn.closeConnection();
				
				System.err.println("VBM....");
				isConnected = dbConn.connectToVBM();

				if(isConnected == true){

					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Connected to database!\n");
				}
				else{

					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Cannot connect to database!\n");
				}
				dbConn.closeConnection();
				
				System.err.println("BMAP/TASK....");
				isConnected = dbConn.connectToBMap();
		
				if(isConnected == true){
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Connected to database!\n");
				}
				else{
		
					System.out.println(redactPassword(dbConn.getConnectionString()));
					System.out.println("Cannot connect to database!\n");
				}
	      
				System.err.println("==== DONE! ====");
      }
      catch(Exception sqle){
	
      	// Connect failures are already caught inside dbConnect, so this handler only sees
      	// unexpected runtime exceptions.
      	System.out.println("** Error in getting Connection **\n");
      	sqle.printStackTrace();
      }
    }
  }
}
