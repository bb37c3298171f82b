/*
 * Runs a paper search on a progress thread. The criteria XML is written to a servlet connection as
 * one length-prefixed UTF string, and the reply is parsed into ResultObject entries. The reply may
 * start with a 4-byte hit count. Any failure is recorded as a message in the errors list instead
 * of being thrown. initThread must supply the view, URL and XML before start. run fills results
 * and errors. finish then prints the first error, or writes the results as a workspace named from
 * path. main is a command-line driver: it reads a criteria file and either queries a local
 * database or runs the remote search.
 */
package org.vallavik.sleuth;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.vallavik.gui.View;
import org.vallavik.local.LocalDatabaseQuery;
import org.vallavik.meta.TextView;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.PaperXML;
import org.vallavik.paperio.ResultObject;
import org.vallavik.paperio.ResultXML;
import org.vallavik.paperio.SearchXML;
import org.vallavik.util.ByteConverter;
import org.vallavik.util.ProgressThread;
import org.w3c.dom.Document;

public class GetSearchResult extends ProgressThread {

  /**
   * Servlet address given to initThread; run stops with an error when it is null or empty.
   */
  private String url=null;
  /**
   * Search criteria sent unchanged to the servlet by writeUTF.
   */
  private String xml=null;
  /**
   * Base name for the workspace written by finish; main replaces the default "." with the xml=
   * file name.
   */
  private String path=null;
  /**
   * Stays -1 unless main reads a database from the criteria; it is passed to saveWorkspace.
   */
  private int paperType=-1;
  /**
   * Messages collected by run and stopPlease; finish reports only the first one.
   */
  private ArrayList<String> errors;
  private ArrayList<ResultObject> results;
  private Document resultsDoc;
  private boolean debugSearch = false;
  private boolean debugResponse = false;
  private boolean debugPapers = false;

  /**
   * When set, main answers the search from LocalDatabaseQuery and saves to a workspace instead of
   * contacting the servlet.
   */
  private boolean tacc = false;

  // Error messages
  public static String ERROR_USER_CANCEL = "Cancelled";
  private String ERROR_CANNOT_CONNECT =
    "Unable to connect to VallaVik server";
  private String ERROR_INVALID_SERVER =
    "Invalid response from the VallaVik server";
  private String ERROR_UNRESPONSIVE_SERVER =
    "Search took too long to complete.\nTry making your criteria more specific.";

  /**
   * Starts with empty result and error lists, so the getters never return null.
   */
  public GetSearchResult() {
    setThreadName("GetSearchResult");
    setProgressString("Searching Papers...");
    errors = new ArrayList<String>();
    results = new ArrayList<ResultObject>();
    resultsDoc = null;
    path = ".";

  }


  public static void main( String[] args) {

    GetSearchResult search = new GetSearchResult();
    TextView text = new TextView( search );
    text.setVerbose( true );

    String url = System.getProperty("vallavik.sleuth.search.url", "https://search.example/sleuth3/search");
    String xmlFile = "XML file";
    String lowerArg;
    for (String arg : args) {
        lowerArg = arg.toLowerCase();
        if (lowerArg.startsWith("url=")) {
            url = arg.substring("url=".length());
        } else if (lowerArg.startsWith("xml=")) {
            xmlFile = arg.substring("xml=".length());
            search.path = xmlFile;
        } else if (lowerArg.startsWith("tacc=") || lowerArg.equals("-tacc")) {
            search.tacc = true;
        } else if (lowerArg.startsWith("debug") || lowerArg.equals("-debug")) {
            search.debug = true;
            search.debugSearch = true;
            search.debugResponse = true;
        }
    }
    
    // xmlFile still holding its placeholder means no xml= argument was given, and local mode has
    // nothing to query.
    if (search.tacc && xmlFile.contentEquals("XML file")) {
        System.err.println("Usage: GetSearchResult tacc=true xml=<filename>\n"
                + "An xml file needs to be defined in order to use the tacc flag.");
        System.exit(1);
    }

    String xmlText = "";
    try {
      String line = "";
      FileReader fread = new FileReader( xmlFile );
      BufferedReader bread = new BufferedReader( fread );
      // Lines are joined without separators, so line breaks in the file are dropped from the XML
      // text.
      while( (line = bread.readLine()) != null )
        xmlText = xmlText + line;
      bread.close();
    }
    catch( FileNotFoundException fnfe ) {
      System.err.println( xmlFile + " is not found.  Please check your path!");
      return;
    }
    catch( IOException ioe ) {
      System.err.println( xmlFile + " has a problem.  Check stack trace.");
      ioe.printStackTrace();
      return;
    }

    try {
        SearchXML sxml = new SearchXML(null);
        Document xmlDoc = sxml.parse(xmlText);
        String db = sxml.getDatabase(xmlDoc);
        int dbType = PaperXML.getPaperType(db);
        System.err.println("database = " + db + " " + dbType);
        search.paperType = dbType;    
    }catch (Exception e){
        e.printStackTrace();
    }
    
    if (search.tacc) {
        try {
            LocalDatabaseQuery ldq = new LocalDatabaseQuery(xmlText);
            String resultXml = ldq.getResultXml();
            System.err.println("LocalDatabaseQuery.resultXml = " + resultXml);
            ResultXML rXml = new ResultXML(null);
            Document rd = rXml.parse(resultXml);
            search.results.addAll(rXml.getResults(rd));
            // Hit IDs are passed to GetPaperThread as strings, one per result, in result order.
            Vector<String> ids = new Vector<String>();
            ResultObject ro;
            for (int i=0; i < search.results.size(); i++) {
                ro = search.results.get(i);
                ids.add(""+ro.getBMapID());
                System.err.println("GetSearcResult.main - added id " + ro.getBMapID());
            }
            int dbType = ldq.getDbType();
            
            GetPaperThread getPapers = new GetPaperThread();
            getPapers.initLocalThread(null, ids, dbType);
            getPapers.start();
            
            ArrayList<Document> results = getPapers.getDocuments();
            System.err.println("GetSearcResult.main - getPapers.getDocuments() = " + results.size());
            ArrayList<String> errors = getPapers.getErrors();
            System.err.println("GetSearcResult.main - getPapers.getErrors() = " + errors);
            
            ArrayList<LocalPaper> localPapers = new ArrayList<LocalPaper>();
            LocalPaper localPaper;
            PaperXML paperXML = new PaperXML();
            Paper paper;
            // Each fetched document becomes a Paper, then a LocalPaper with its coordinates
            // translated before saving.
            for (Document d : results) {
                paperXML.setDTD(d);
                paper = paperXML.getPaper(d);
                localPaper = new LocalPaper(paper);
                localPaper.translateCoordinates();
                localPapers.add(localPaper);
            }
            
            System.err.println("GetSearchResult.main - localPapers.size() = " + localPapers.size());
            WorkspaceXML wxml = new WorkspaceXML(null, null);
            // The local workspace is always written to tmp.txt in the working directory.
            String path = new java.io.File(System.getProperty("user.dir"), "tmp.txt").getPath();
            wxml.saveWorkspace(path, localPapers, dbType);

        }catch (Exception e){
            e.printStackTrace();
        }
    } else {
        // The SSL setup is applied only for URLs that start with https.
        if( url.startsWith("https") )
            SleuthLogin.setSSLCertificate(search);

        search.initThread(text, url, xmlText );
        search.start();
    }
  }


  /**
   * Must be called before start; v receives every setProgress and updateUI from run.
   */
  public void initThread( View v, String url, String xml ) {
    setView( v );
    this.url = url;
    this.xml = xml;
  }


  /**
   * Recording the cancel message makes finish print "Error: Cancelled" rather than save partial
   * results.
   */
  public void stopPlease() {
    super.stopPlease();
    errors.add(ERROR_USER_CANCEL);
  }



  /**
   * Returns the live list that run appends to, not a copy.
   */
  public ArrayList<ResultObject> getResults() {
    return this.results;
  }


  public ArrayList<String> getErrors() {
    return this.errors;
  }


  /**
   * Any write or serialisation failure is silently ignored, which can leave no file or a partial
   * one.
   */
  private void saveResults( Document doc , String outPath) {
    try {
      System.out.println( "saving to " + outPath );
      FileOutputStream fos = new FileOutputStream( outPath );
      PrintStream ps = new PrintStream( fos );
      ResultXML resultXml = new ResultXML(null);
      ps.println( resultXml.toString( doc ) );
      ps.flush();
      fos.flush();
      ps.close();
      fos.close();
    }
    catch( Exception e ) {}
  }


  /**
   * Prints one line per hit, such as "12_3 : (Smith, 2001) 10 subj, 5 loc". Non-hits are only
   * counted, in a closing total.
   */
  private void summarizeResults( ArrayList<ResultObject> results ) {
    int notHits = 0;
    for( ResultObject ro : results ) {
      if( !ro.isSearchHit() ) {
        notHits++;
        continue;
      }
      String out = "";
      out += ro.getBMapID() + "_" + ro.getExperimentID() + " : ";
      out += "(" + ro.getFirstAuthor() + ", " + ro.getYear() + ") ";
      out += ro.getSubjectCount() + " subj, " + ro.getLocationCount() + " loc";
      System.out.println( out );
    }
    System.out.println( "\n" + notHits + " experiments were not search hits" );
  }


  /**
   * Does nothing beyond printing when an error exists or no results arrived, so a cancelled or
   * failed run never writes a workspace.
   */
  public void finish() {
    Iterator iterator = errors.iterator();
    if( iterator.hasNext() ) {
      String error = (String)iterator.next();
      System.out.println( "Error: " + error );
      return;
    }

    if (debug || debugSearch || debugResponse || debugPapers) System.err.println("GetSearchResult.finish size = " + results.size());
    if( results.size() == 0 )
      return;

    // build the output filename as the workspace name
    String out = this.path;
    // The .nii.gz.xml test must come first: "scan.nii.gz.xml" becomes "scan.work", while the plain
    // .xml rule would give "scan.nii.gz.work". A name with neither suffix is used unchanged.
    if( out == null )
      out = "result.work";
    else if( out.endsWith(".nii.gz.xml") )
      out = out.substring( 0, out.length()-11 ) + ".work";
    else if( out.endsWith(".xml") )
      out = out.substring( 0, out.length()-4 ) + ".work";
    
    if (debug || debugSearch || debugResponse || debugPapers)
        System.err.println("GetSearchResult.finish - out file = " + out);

    ArrayList<LocalPaper> asPapers = LocalPaper.convertFromResults(results);

    WorkspaceXML wxml = new WorkspaceXML(null, null);
    wxml.saveWorkspace( out, asPapers, paperType );
    wxml.saveWorkspace(out, null, null, asPapers, paperType);

  }


  /**
   * Progress goes 0, 1/3, 2/3, then 1. Every early exit records an error and calls setDone and
   * updateUI, so the view always sees the thread end.
   */
  public void run() {
    if( stop )
      return;

    if( url == null || url.equals("") ) {
      if( url == null )
        errors.add( "Null Search URL" );
      else
        errors.add( "Empty Search URL" );
      setDone(); updateUI();
      return;
    }

    // Connect to the servlet
    setProgressString("Connecting to servlet...");
    setProgress(0.0);
    updateUI();
     if (debug) System.out.println( "Sleuth Search: Before connection" );
    URLConnection servletConnection;
    OutputStream out;
    try {
      // The output stream is opened here, so connection failures are reported before any criteria
      // are written.
      servletConnection = SleuthLogin.getSlowServletConnection( url );
      out = servletConnection.getOutputStream();
    }
    catch( IOException | URISyntaxException e ) {
      // A failure with a message records two entries, and finish prints only the specific one.
      String message = e.getMessage();
      if( message != null )
        errors.add( message );
      if( message == null || debug )
        e.printStackTrace();
      errors.add( ERROR_CANNOT_CONNECT );
      setDone(); updateUI();
      return;
    }
    if (debug) System.out.println( "Sleuth Search: After connection" );

    // Write search criteria to the servlet
    setProgressString("Searching database...");
    setProgress(1.0f/3.0f);
    updateUI();
    if (debug) System.out.println( "Sleuth Search: Before writing" );
    BufferedInputStream bin;
    try {
      if( debugSearch )
        System.err.println( xml );
      // writeUTF adds a two-byte length and rejects encodings over 65535 bytes with
      // UTFDataFormatException.
      DataOutputStream dout = new DataOutputStream( out );
      dout.writeUTF( xml );
      dout.flush();
      // Closing the output finishes the request body before the response is requested.
      dout.close();
      bin = null;
    }
    catch( UTFDataFormatException utf ) {
      String message = utf.getMessage();
      if( message != null ) {
        if( message.indexOf( "string too long" ) > -1 )
          errors.add( "Search is too large to send to server.\n" +
                          "Please read the Sleuth manual for more information." );
        else
          errors.add( message );
      }
      else
        utf.printStackTrace();
      setDone(); updateUI();
      return;
    }
    catch( IOException e ) {
      String message = e.getMessage();
      if( message == null || debug )
        e.printStackTrace();
      errors.add( ERROR_CANNOT_CONNECT );
      setDone(); updateUI();
      return;
    }


    // Read the servlet's response into a buffered stream
    try {
      bin = new BufferedInputStream( servletConnection.getInputStream() );
    }
    catch( SocketTimeoutException e ) {
      errors.add( ERROR_UNRESPONSIVE_SERVER );
      setDone(); updateUI();
      return;
    }
    catch( Exception e ) {
      e.printStackTrace();
      errors.add( ERROR_INVALID_SERVER );
      setDone(); updateUI();
      return;
    }
    int papers;
    try {
      // mark(4) keeps the first four bytes replayable in case they are XML rather than a count.
      // ByteConverter.getInt decodes them from offset 0.
      int nBytes = 4;
      bin.mark(nBytes);
      byte[] bytes = new byte[nBytes];
      bin.read(bytes);
      papers = ByteConverter.getInt(bytes,0);
    }
    catch( IOException e ) {
      e.printStackTrace();
      // An unreadable prefix is handled like a missing count.
      papers = -1;
    }

    // This particular value is not taken as a hit count but handled like a missing one.
    if( papers == 1010792557 )
      papers = -1;

    // With no count, reset rewinds so the XML parser sees the stream from its first byte. With a
    // count, those four bytes stay consumed.
    if( papers == -1 ) {
      try {
        papers = -1;
        bin.reset();
      }
      catch( IOException e ) {
        e.printStackTrace();
      }
    }
    else {
      if( debug )
        System.out.println( "Sleuth Search: found " + papers + " search hits" );
    }
    if( debugResponse ) {
      System.out.println( SleuthLogin.debugStream( bin ) );
      System.out.println( "... truncated result ..." );
    }

    // For example, 1 gives "Downloading 1 search hit...", 3 gives "Downloading 3 search hits...",
    // and -1 gives "Downloading -1 search hit...".
    String downloadingUI = "Downloading " + papers + " search hit";
    if( papers > 1 )
      downloadingUI += "s";
    downloadingUI += "...";
    setProgressString( downloadingUI );
    setProgress(2.0f/3.0f);
    updateUI();

    if (debug) System.out.println( "Sleuth Search: Before reading" );

    try {
        ResultXML resultXml = new ResultXML(null);
        // A null document counts as a bad server reply. A message in a parsed reply is recorded as
        // an error, and no results are added.
        resultsDoc = resultXml.parse( bin );
        if( resultsDoc == null ) {
        errors.add( ERROR_INVALID_SERVER );
        }
        else {
        if( debugPapers ) resultXml.print( resultsDoc );
        String error = resultXml.getMessage( resultsDoc );
        if( error != null )
            errors.add( error );
        else
            results.addAll( resultXml.getResults(resultsDoc) );
        }
        bin.close();
    }
    catch( java.io.EOFException e ) {
        errors.add( "EOFException" );
        if (debug) e.printStackTrace();
        setDone(); updateUI();
        return;
    }
    catch( Exception e ) {
        String message = e.getMessage();
        if( message == null || debug )
        e.printStackTrace();
        if( message == null )
        errors.add( ERROR_CANNOT_CONNECT );
        else
        errors.add( message );
        setDone(); updateUI();
        return;
    }
    catch( OutOfMemoryError  oom ) {
        errors.add( "Out of memory" );
        oom.printStackTrace();
        setDone(); updateUI();
        return;
    }
    if (debug) System.out.println( "Sleuth Search: After reading" );

    // Reached only when parsing succeeded, even if the reply carried a server error message.
    setProgress(1.0);
    setDone();
    setProgressString( "Search completed" );
    updateUI();

  }



} // end of GetSearchResult class
