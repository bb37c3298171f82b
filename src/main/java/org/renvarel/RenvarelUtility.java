package org.renvarel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the label server ("daemon"): sends one line "x y z dataset mode range" and reads one
 * line back, the label levels joined by ",". Host and port are the settings vallavik.renvarel.host
 * and vallavik.renvarel.port.
 */
public class RenvarelUtility {
    public static String NETWORK_ERROR = "network error";

    /**
     * Host and port come from system properties; the defaults are localhost and 7771.
     */
    private String host = System.getProperty("vallavik.renvarel.host", "localhost");
    private int port = Integer.getInteger("vallavik.renvarel.port", 7771);

    public RenvarelUtility() {}

    /** The label of a point in the default atlas (dataset 2). */
    public String point(int x, int y, int z) {
        // Mode 0 asks for a plain point lookup; the range of 50 is sent as well.
        return run(x, y, z, 2, 0, 50);
    }

    /**
     * Asks the server for the label at (x,y,z) mm. mode 1 asks for the nearest gray matter label.
     * Returns the levels joined by ",", or NETWORK_ERROR when the server cannot be reached.
     */
    public String run(int x, int y, int z, int dataset, int mode, int range) {
        try (Socket socket = new Socket()) {
            // Waits up to 5 seconds to connect and 10 seconds for the answer.
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(10000);
            // Autoflush makes println send the request at once.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out.println(x + " " + y + " " + z + " " + dataset + " " + mode + " " + range);
            String answer = in.readLine();
            // A server that closes without answering also yields NETWORK_ERROR.
            return answer == null ? NETWORK_ERROR : answer;
        } catch (Exception e) {
            // Every failure, timeouts included, gives the same string, so callers cannot tell
            // causes apart.
            return NETWORK_ERROR;
        }
    }
}
