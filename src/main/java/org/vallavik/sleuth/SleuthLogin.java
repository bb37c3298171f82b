/*
 * Connects the Sleuth client to its database server. It builds URL connections with preset
 * timeouts and runs a login handshake that posts a login XML document and reads back a key. That
 * key is kept with search and paper URLs in a LoginResult. negociateLogin fills userName and
 * loginResult, saveLoginData encrypts that result into prefs as one byte blob plus a letter-coded
 * string of part sizes, and loadLoginData reverses both to restore a login without contacting the
 * server. The server field chooses the host behind the login, search and papers URLs, and separate
 * helpers read database counts from statistics pages or peek at streams for debugging.
 */
package org.vallavik.sleuth;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Random;

import org.vallavik.login.EncryptionUtility;
import org.vallavik.login.LoginResult;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.LoginXML;
import org.vallavik.util.Base64;
import org.vallavik.util.ByteConverter;
import org.vallavik.util.FileIO;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;

/** handles the connection Sleuth has with the database server */
public class SleuthLogin {

    public static final String CONTENT_OCTET = "application/octet-stream";
	/**
	 * Static and written by each constructor call; until a SleuthLogin has been built it stays
	 * 0.0, so the static connection helpers skip setting any timeout.
	 */
	private static float jvm = 0.0f;
	private static int connectTimeout = 5000;
	private static int readTimeout_Little = 10000;
	/**
	 * 25 * 60 * 1000 = 1,500,000 ms, used only by getSlowServletConnection; quick connections wait
	 * 10,000 ms for reads, and all of them wait 5,000 ms to connect.
	 */
	private static int readTimeout_Big = 25 * 60 * 1000; // 25 min

    /**
     * Both base URLs can be replaced at launch with the vallavik.sleuth.stats.url and
     * vallavik.sleuth.apps.url system properties; the defaults apply otherwise.
     */
    private static final String STATS = System.getProperty("vallavik.sleuth.stats.url", "http://stats.neurodb.example");
    private static final String APPS = System.getProperty("vallavik.sleuth.apps.url", "https://apps.neurodb.example");
    private String statPageFunc = STATS + "/bmapStats.html";
    private String statPageVBM = STATS + "/vbmStats.html";
    private String statPageRest = STATS + "/restStats.html";
    /**
     * freq1 maps the digits 0 to 9 to letters in the saved size string, and freq2 supplies
     * separator letters; the two sets share no letter, so getNumber can treat any freq2 letter as
     * the end of a number.
     */
    private char[] freq1 = {'e', 't', 'a', 'o', 'n', 's', 'r', 'h', 'l', 'd'};
    private char[] freq2 = {'c', 'u', 'm', 'f', 'p', 'g', 'w', 'y', 'b', 'v', 'k', 'x', 'j', 'q', 'z'};

    private LoginXML loginXML;
    private LoginResult loginResult;
	/**
	 * Set by each failure path of getLoginKey and cleared after a successful login or load, so it
	 * describes the latest attempt.
	 */
	private String loginError = null;
    private String userName = null;
	private SleuthPrefs prefs;
    /**
     * While true, every step of the login exchange is logged to the console.
     */
    private boolean debug = true;
    /**
     * Chooses https or http for the default URLs built by getLoginURL, getSearchURL and
     * getPapersURL.
     */
    private boolean ssl = true;

    /**
     * Compared against SleuthFrame.ANGELA_DEV and SleuthFrame.TOMCAT_PROD by the URL getters; any
     * other value gets the default host.
     */
    int server = SleuthFrame.mwServer;

    /**
     * @return the server
     */
    public int getServer() {
        return server;
    }

    /**
     * @param server the server to set
     */
    public void setServer(int server) {
        this.server = server;
    }

	/** constructor */
    public SleuthLogin(SleuthPrefs prefs) {
		this.prefs = prefs;
        loginXML = new LoginXML(null);
		// The version is read from its first three characters. For example, "1.8.0_292" gives 1.8
		// and "17.0.2" gives "17." which is 17.0. A shorter property, such as "17", is read
		// whole.
		String s = System.getProperty("java.version");
		jvm = Float.parseFloat(s.substring(0, Math.min(3, s.length())));
    }

    public void setPaths() {
        System.err.println("SleuthLogin.setPaths - no longer changes paths");
    }

	/**
	 * Returns false on any IOException while connecting, but a host name that makes a malformed
	 * URI throws URISyntaxException to the caller; a port of -1 leaves the port out of the URL.
	 */
	public boolean checkHttp(String hostName, int port, int timeout) throws URISyntaxException {
		try {
			URL url = new URI("http://" + hostName + (port==-1?"":(":" + port))).toURL();
			URLConnection connection = url.openConnection();
			if (jvm >= 1.5) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}
			connection.setDoOutput(true);
			// Asking for the output stream forces the connection to open, which is the actual
			// reachability test; nothing is written to it.
			connection.getOutputStream();
		} catch (IOException e) {
			System.out.println("unable to connect to http://" + hostName
					+ ":" + port);
			return false;
		}
		return true;
	}

	/**
	 * Prints the response body of the given URL to standard output one byte at a time, sending a
	 * Basic Proxy-Authorization header built from a fixed string; any exception is printed and
	 * swallowed.
	 */
	public static void dump(String URLName){
            try {
                URL u = new URI(URLName).toURL();
                HttpURLConnection con = (HttpURLConnection) u.openConnection();
                byte [] b = "mydomain\\MYUSER:MYPASSWORD".getBytes();
                String pw = Base64.encodeBytes(b);
                con.setRequestProperty("Proxy-Authorization", "Basic " + pw);
                DataInputStream di = null;
                di = new DataInputStream(con.getInputStream());
                b = new byte[1];
                while (-1!=di.read(b,0,1))
                        System.out.print(new String(b));
            }catch (Exception e){ e.printStackTrace();}
	}

	/**
	 * Wraps the stream and peeks with the default size of 10,000 bytes; returns null only if an
	 * exception escapes the wrapper.
	 */
	public static String debugStream(InputStream stream){
		try{
			BufferedInputStream in = new BufferedInputStream(stream);
			return debugStream(in);
		}
		catch(Exception e){ e.printStackTrace(); }
		return null;
	}

	// default peek size
	public static String debugStream(BufferedInputStream stream){
		int bytePeekSize = 10000;
		return debugStream(stream, bytePeekSize);
	}

	/**
	 * Marks the stream with peekSize as the read limit, reads up to peekSize bytes one at a time
	 * through ByteConverter.getChar, then resets so the caller can read the same bytes again. For
	 * example, a 30-byte stream with peekSize 10000 yields 30 characters and is rewound to its
	 * start.
	 */
	public static String debugStream(BufferedInputStream stream, int peekSize){
		try{
           stream.mark(peekSize);
		}
		catch(Exception e){ e.printStackTrace(); }
		 
		StringBuffer sb = new StringBuffer();
		byte[] b = new byte[1];
		int i = 0;
		while(i < peekSize){
			// Counting before the read keeps the total at or below peekSize, the mark's read
			// limit, so the later reset still works.
			i++;
			try{
				int count = stream.read(b);
				if(count > 0) sb.append(ByteConverter.getChar(b[0]));
				else break;
			}
			catch(IOException e){ e.printStackTrace(); break; }
		}
		try{
        	stream.reset();
		}
		catch(IOException e){ e.printStackTrace(); }

		return sb.toString();
	}

    public void setSSLCertificate(){
        setSSLCertificate(this);
    }

    /**
     * Copies a bundled certificate store, opened through FileIO.openStream relative to obj, into a
     * temporary file removed when the JVM exits, then points the JVM-wide trust store properties
     * at it. If the copy fails, cert is null and the properties are left alone. The default SSL
     * context reads these properties when it is first built, so this has to run before the first
     * HTTPS connection.
     */
    public static void setSSLCertificate(Object obj){
        String certName = "apps_rii_uthscsa_edu.p12";
        String passphrase = "CHANGE_ME";
    	System.setProperty("jsse.enableSNIExtension", "true");
        BufferedInputStream buffered = FileIO.openStream(obj, certName);
        File cert;
        try{
            cert = File.createTempFile("SleuthSSL-",".cer");
            cert.deleteOnExit();
            FileOutputStream out = new FileOutputStream(cert);
            int size = 1024;
            byte[] bytes = new byte[size];
            int read;
            // Copies in 1024-byte chunks until read returns -1; a read of 0 writes nothing and the
            // loop continues.
            do{
                read = buffered.read(bytes);
                if (read > 0) out.write(bytes, 0, read);
            }
            while(read != -1);
            out.close();
        }
        catch(Exception e){
            e.printStackTrace();
            cert = null;
        }
        if(cert != null){
            System.setProperty("javax.net.ssl.trustStore",cert.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword",passphrase);
        }
    }

    public static URLConnection getSlowServletConnection(String http)
		throws IOException, URISyntaxException {
		return getServletConnection(http, CONTENT_OCTET, readTimeout_Big);
	}

    public static URLConnection getQuickServletConnection(String http)
		throws IOException, URISyntaxException {
		return getServletConnection(http, CONTENT_OCTET, readTimeout_Little);
	}

    public static HttpURLConnection getQuickHttpServletConnection(String http)
		throws IOException, URISyntaxException {
		return getHttpServletConnection(http, CONTENT_OCTET, readTimeout_Little);
	}

    /**
     * Sets no request method; for HTTP URLs, enabling output and writing a body makes the request
     * a POST. The caller writes the request body first and then reads the reply.
     */
    private static URLConnection getServletConnection(String http, String content, int readTimeout)
		throws IOException, URISyntaxException {
		URL url = new URI(http).toURL();
        URLConnection con = url.openConnection();
        con.setRequestProperty("content-type", content);
		if (jvm>=1.5f) {
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
		}
        con.setDoInput(true);
        con.setDoOutput(true);
        return con;
    }
    /**
     * Unlike getServletConnection it fixes POST and turns off redirect following, so a redirect
     * reply reaches the caller as a 3xx status instead of being followed.
     */
    private static HttpURLConnection getHttpServletConnection(String http, String content, int readTimeout)
		throws IOException, URISyntaxException {
		URL url = new URI(http).toURL();
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestProperty("content-type", content);
		con.setRequestMethod("POST");
		con.setInstanceFollowRedirects(false);
		if (jvm>=1.5f) {
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
		}
        con.setDoInput(true);
        con.setDoOutput(true);
        return con;
    }

    /**
     * Chooses the statistics page from the paper type; an unknown type is reported and yields all
     * zeros.
     */
    public int[] getDatabaseStatistics(int paperType) {

        // returns {papers, paradigm classes, experiments, locations, subjects}
        int[] stats = new int[5];
        Arrays.fill(stats, 0);

        String url;

        if (paperType == Paper.PAPER_TYPE_ANAT) {
            url = statPageVBM;
        } else if (paperType == Paper.PAPER_TYPE_FUNC) {
            url = statPageFunc;
        } else if(paperType == Paper.PAPER_TYPE_REST){
            url = statPageRest;
        } else {
            System.err.println("SleuthLogin.getDatabaseStatistics - unrecognized paper type " + paperType);
            return stats;
        }

        // readOnlineString gets 20 as its second argument.
        String[] s = StringUtilities.readOnlineString(url, 20);

        // Each line that holds both ": " and "</li>" supplies the number between the last ": " and
        // the last "</li>", and the label in the line chooses the slot. For example, "<li>Papers:
        // 1234</li>" puts 1234 in stats[0]. indexOf > 0 ignores a label at the very start of a
        // line, and a non-numeric value throws NumberFormatException out of this method.
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null) {
                int start = s[i].lastIndexOf(": ");
                int stop = s[i].lastIndexOf("</li>");
                if (start != -1 && stop != -1) {
                    String temp = s[i].substring(start+2, stop);
                    int count = Integer.parseInt(temp);
                    if (s[i].indexOf("Papers") > 0)
                        stats[0] = count;
                    if (s[i].indexOf("Paradigm Classes") > 0)
                        stats[1] = count;
                    if (s[i].indexOf("Experiments") > 0)
                        stats[2] = count;
                    if (s[i].indexOf("Locations") > 0)
                        stats[3] = count;
                    if (s[i].indexOf("Subjects") > 0)
                        stats[4] = count;
                 }
            }
        }
        return stats;
    }

	// handshake
	public void negociateLogin(String user_name, String password){
		// A null key means the handshake failed and loginError already says why; clearing userName
		// and loginResult leaves the client logged out.
		byte[] key = getLoginKey(user_name, password);
		if (key == null) {
			userName = null;
			loginResult = null;
			return;
		}
		// userName must be set before saveLoginData, which builds its encryption key from the user
		// name.
		userName = user_name;
		loginError = null;
		if (loginResult == null){
			loginResult = new LoginResult();
		}
		loginResult.setKey(key);
		loginResult.setSearchURL(getSearchURL());
		loginResult.setGetURL(getPapersURL());
		saveLoginData();
		// The login name is stored only when the user chose to save it, but the login date is
		// recorded on every successful login.
		if (prefs.getSaveLogin()) {
			prefs.setLoginName(user_name);
		}
		prefs.setLoginDate(System.currentTimeMillis());
	}

	// handshake
    private byte[] getLoginKey(String user_name, String password) {
        String loginServlet;

        if(server == SleuthFrame.ANGELA_DEV)
        {
            loginServlet = "http://localhost:8080/sleuth3/login";
        }
        else{
            loginServlet= getLoginURL();
        }

        if(this.debug){
            System.err.println("loginServlet url -> " + loginServlet);
        }
		HttpURLConnection connection;
		try {
			connection = getQuickHttpServletConnection(loginServlet);
		} catch (Exception e) {
			loginError = "could not connect to server";
			System.out.println("ServletIO.negociate: opening connection");
            if(this.debug){
                System.err.println("ServletIO.negociate: opening connection" + ":" + e.getMessage());
            }
            e.printStackTrace();
			return null;
		}

        Document login = loginXML.newDocument();
        loginXML.setLogin(login, user_name, password);
        if(this.debug){
            System.err.println("---- sending login for user " + user_name + " to the login servlet ----");
            System.err.println("----------------------------------------------------");
        }
        DataOutputStream dataOut;
		try {
			if (this.debug) {
				System.err
						.println("---- before getting DataOutputStream ----");
			}
			dataOut = new DataOutputStream(connection.getOutputStream());
			if (this.debug) {
				System.err
						.println("---- after getting DataOutputStream ----");
				System.err
						.println("---- before sending login XML ----");
			}
            // writeUTF sends a two-byte length followed by modified UTF-8, so the servlet has to
            // read it the same way; text over 65,535 encoded bytes throws and is reported as a
            // send failure.
            dataOut.writeUTF(loginXML.toString(login));
			if (this.debug) {
				System.err
						.println("---- after sending login XML ----");
				System.err
						.println("---- before DataOutputStream flush and close ----");
			}
            dataOut.flush();
            // The body is complete once the stream is closed; asking for the input stream below
            // then sends the request and waits for the reply, within the quick 10-second read
            // timeout.
            dataOut.close();
			if (this.debug) {
				System.err
						.println("---- after DataOutputStream flush and close ----");
			}
         } catch (Exception e) {
             loginError = "could not send login to server";
             if(this.debug){
                 System.err.println(
					 "getLoginKey sending login info:" + e.getMessage());
				 System.out.println(
					 "ServletIO.negociate: sending login info stacktrace:");
                 e.printStackTrace();
				 System.out.println(
					"---------------------------------------------------"
				 );
             }
             return null;
         }
         Document response;
		 try {
			 System.err.println(
					 "---- before getting response from login servlet ----"
			 );
			 response = loginXML.parse(connection.getInputStream());
		 } catch (Exception e) {
			 System.out.println("ServletIO.negociate: receiving login response");
             e.printStackTrace();
			 response = null;
		 }
		 if (response == null) {
			loginError = "invalid response from server";
			return null;
		}
		String name = loginXML.getLoginName(response);
		byte[] key = loginXML.getLoginKey(response);
		// A missing or empty key marks a refused login, and the reply's login-name field then
		// holds the server's error text; if that is missing too, a generic message is used.
		if (key==null || key.length==0) {
			if (name == null) {
				loginError = "mysterious error on server";
			} else {
				loginError = name;
			}
			return null;
		}
		return key;
    }

	public void saveLoginData(){
		if (loginResult == null) return;
		if (prefs.getSavePassword()) {
			saveLoginData(loginResult);
		}
	}

 	/**
 	 * Encrypts four parts separately with a key built from userName: the common prefix of the two
 	 * URLs, the login key, the rest of the search URL and the rest of the papers URL. The blob and
 	 * the size string both list them in that order.
 	 */
 	private void saveLoginData(LoginResult r){
		byte[] prefKey = (userName + "PREF_KEY_PLACEHOLDER").getBytes();
        String searchPath = r.getSearchURL();
		String papersPath = r.getGetURL();

		String same = "";
		// Builds the longest common prefix of the two URLs, so it is stored once. For example,
		// ".../sleuth3/search" and ".../sleuth3/get" share everything up to "/sleuth3/", which
		// leaves "search" and "get".
		for(int i = 0; i < papersPath.length() && i < searchPath.length(); i++){
			if(papersPath.charAt(i) == searchPath.charAt(i)) same = same + papersPath.charAt(i);
			else break;
		}
		// same is a prefix of both paths, so this is safe
		searchPath = searchPath.substring(same.length(), searchPath.length());
		papersPath = papersPath.substring(same.length(), papersPath.length());

		EncryptionUtility eu = new EncryptionUtility();

		byte[] enKey = eu.encrypt(r.getKey(), prefKey);
		byte[] enSame = eu.encrypt(same.getBytes(), prefKey);
		byte[] enSearch = eu.encrypt(searchPath.getBytes(), prefKey);
		byte[] enPapers = eu.encrypt(papersPath.getBytes(), prefKey);
		int nKey = enKey.length,
			nSame = enSame.length,
			nSearch = enSearch.length,
			nPapers = enPapers.length;
		int total = nKey + nSame + nSearch + nPapers;
		int off = 0;
		byte[] big = new byte[total];
		for(int i = 0; i < nSame; i++){
			big[off + i] = enSame[i];
		}
		off += nSame;
		for(int i = 0; i < nKey; i++){
			big[off + i] = enKey[i];
		}
		off += nKey;
        for(int i = 0; i < nSearch; i++){
			big[off + i] = enSearch[i];
		}
        off += nSearch;
		for(int i = 0; i < nPapers; i++){
			big[off + i] = enPapers[i];
		}
		off += nPapers;
		prefs.setLoginData(big);
		// sizes are written as digit letters, each followed by a separator letter
		String sKey = "";
		while(nKey > 0){
			int i = nKey%10;
			nKey -= i;
			nKey = nKey/10;
			sKey = getLetter(i) + sKey;
		}
		sKey = sKey + getLetter(-40);
        String sSame = "";
        while(nSame > 0){
            int i = nSame%10;
            nSame -= i;
            nSame = nSame/10;
            sSame = getLetter(i) + sSame;
        }
		sSame = sSame + getLetter(-30);
        String sSearch = "";
        while(nSearch > 0){
            int i = nSearch%10;
            nSearch -= i;
            nSearch = nSearch/10;
            sSearch = getLetter(i) + sSearch;
        }
		sSearch = sSearch + getLetter(-20);
		String sPapers = "";
		while(nPapers > 0){
			int i = nPapers%10;
			nPapers -= i;
			nPapers = nPapers/10;
			sPapers = getLetter(i) + sPapers;
		}
		sPapers = sPapers+getLetter(-10);
		// Concatenates the sizes in blob order: same, key, search, papers.
		prefs.setLoginKey((sSame + sKey + sSearch + sPapers));
	}

	/**
	 * Restores loginResult from prefs without contacting the server. Any missing, unparsable or
	 * inconsistent data returns early with loginResult null, though userName keeps the stored
	 * name.
	 */
	public void loadLoginData(){
		loginResult = null;
		userName = prefs.getLoginName();
		if (userName == null || userName.equals("")) return;
		String key = prefs.getLoginKey();
		byte[] all = prefs.getLoginData();
		if (key==null || all==null) return;
		int index;
		int[] sizes = new int[4];
		try{
			String temp = "";
			index = 0;
			// Each freq1 letter adds a digit and any other character closes the current number, so
			// "an" plus a separator reads as 24. More than four numbers overflow sizes and are
			// caught, so the method returns without logging in.
			for(int i = 0; i < key.length(); i++){
				int j = getNumber(key.charAt(i));
				if(j < 0){
					sizes[index++] = Integer.parseInt(temp);
					temp = "";
				}
				else temp = temp + j;
			}
		}
		catch(Exception e){ return; }
		int total = 0;
		for(int i = 0; i < 4; i++) total += sizes[i];
		// The four sizes must add up exactly to the blob length before it is split, or nothing is
		// restored.
		if(total != all.length) return;
		byte[] enSame = new byte[sizes[0]];
		byte[] enKey = new byte[sizes[1]];
        byte[] enSearch = new byte[sizes[2]];
		byte[] enPapers = new byte[sizes[3]];
		int off = 0;
		for(int i = 0; i < sizes[0]; i++){
			enSame[i] = all[off + i];
		}
		off = off + sizes[0];
		for(int i = 0; i < sizes[1]; i++){
			enKey[i] = all[off + i];
		}
		off = off + sizes[1];
		for(int i = 0; i < sizes[2]; i++){
			enSearch[i] = all[off + i];
		}
		off = off + sizes[2];
		for(int i = 0; i < sizes[3]; i++){
			enPapers[i] = all[off + i];
		}
		off = off + sizes[3];
		// The decryption key must be built from the same user name and suffix as in saveLoginData
		// to recover the saved bytes.
		byte[] prefKey = (userName + "PREF_KEY_PLACEHOLDER").getBytes();
		EncryptionUtility eu = new EncryptionUtility();
		byte[] deKey = eu.decrypt(enKey, prefKey);
		byte[] deSame = eu.decrypt(enSame, prefKey);
		byte[] deSearch = eu.decrypt(enSearch, prefKey);
		byte[] dePaper = eu.decrypt(enPapers, prefKey);
		// The shared prefix is put back in front of each URL remainder to rebuild the full search
		// and papers URLs.
		String sameURL = new String(deSame);
		String searchURL = sameURL + new String(deSearch);
		String papersURL = sameURL + new String(dePaper);
		loginResult = new LoginResult();
		loginResult.setKey(deKey);
		loginResult.setSearchURL(searchURL);
		loginResult.setGetURL(papersURL);
		loginError = null;
	}

	/**
	 * Maps 0 to 9 to their freq1 letters; any other value picks one of the 15 freq2 letters using
	 * a Random seeded with the current time plus i. Which separator comes out does not matter to
	 * getNumber.
	 */
	private char getLetter(int i){
		if(i >= 0 && i <= 9) return freq1[i];
		else{
			Random r = new Random(System.currentTimeMillis() + i);
			int j = r.nextInt(15);
			return freq2[j];
		}
	}

	private int getNumber(char c){
		// Returns -1 for any character outside freq1, which loadLoginData reads as a separator.
		for(int i = 0; i < 10; i++) if(freq1[i] == c) return i;
		return -1;
	}

	public boolean isLoggedIn(){
		// True after a successful negociateLogin or loadLoginData, and false again after logout or
		// a failed attempt.
		return loginResult != null;
	}

    public String getUserName() {
        return userName;
    }

	public void logout(){
		userName = null;
		loginResult = null;
		prefs.clearPassword();
	}

	public String getLoginError() {
		return loginError;
	}

	public byte[] getLoginKey(){
		try {
			// When not logged in, loginResult is null and the resulting exception is turned into a
			// null return.
			return loginResult.getKey();
		} catch(Exception e) {
			return null;
		}
	}

    /**
     * Builds the default login URL from ssl, then returns a local URL or the APPS-based URL for
     * the two recognised servers; any other server value gets the default.
     */
    private String getLoginURL(){
        String url;
        if(ssl)
            url = "https://";
        else
            url = "http://";
        url = url + "apps.neurodb.example";
        url = url + "/sleuth3/login";
        if(this.debug){
            System.out.println("SleuthLogin.getLoginURL: " + url);
        }

        if (server == SleuthFrame.ANGELA_DEV) {
            return("http://localhost:8080/sleuth3/login");
        }
        else if (server == SleuthFrame.TOMCAT_PROD) {
            return(APPS + "/sleuth3/login");
        }
        System.err.println("getLoginURL = " + url);
        return url;
    }
    /**
     * Chooses the search endpoint by the same server rules as getLoginURL; negociateLogin stores
     * it in the LoginResult.
     */
    public String getSearchURL(){
        String url = "";
        System.err.println("SleuthLogin.getSearchURL: server = " + server);
        if (server == SleuthFrame.ANGELA_DEV){
            url = "http://localhost:8080/sleuth3/search";
            System.out.println("SleuthLogin.getSearchURL: using Dana's mac");
            System.out.println("URL = " + url);
            return(url);
        }
        else if (server == SleuthFrame.TOMCAT_PROD) {
            url = APPS + "/sleuth3/search";
            System.out.println("SleuthLogin.getSearchURL: using new Tomcat Prod Server");
            System.out.println("URL = " + url);
            return(url);
        }
        else{
            if(ssl)
                url = "https://";
            else
                url = "http://";
            url = url + "apps.neurodb.example";
            url = url + "/sleuth3/search";
            if(this.debug){
                System.out.println("SleuthLogin.getSearchURL: " + url);
            }
            System.err.println("getLoginURL = " + url);
            return url;
        }
    }
    /**
     * Chooses the paper-fetch endpoint by the same server rules; it is stored as the LoginResult's
     * get URL.
     */
    public String getPapersURL(){
        if (server == SleuthFrame.ANGELA_DEV){
            System.out.println("SleuthLogin.getPaperURL: using Dana's mac & BMap");
            return("http://localhost:8080/sleuth3/get");
        }
        else if (server == SleuthFrame.TOMCAT_PROD) {
                System.out.println("SleuthLogin.getPaperURL: using new Tomcat Prod Server");
                return(APPS + "/sleuth3/get");
        }
        else{
            String url;
            if(ssl)
                url = "https://";
            else
                url = "http://";
            url = url + "apps.neurodb.example";
            url = url + "/sleuth3/get";
            if(this.debug){
                System.out.println("SleuthLogin.getPaperURL: " + url);
            }
            System.err.println("getLoginURL = " + url);
            return url;
        }
    }
}
