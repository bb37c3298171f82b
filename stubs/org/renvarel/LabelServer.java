package org.renvarel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for the label server ("daemon") that RenvarelUtility asks; the real one can't be had.
 * It answers from the shipped atlas (or the label image given as first argument), one request per
 * connection: a line "x y z dataset mode range" is answered with the label levels joined by ",".
 * mode 1 answers the nearest gray matter label within range mm; dataset is not used.
 * Usage: java org.renvarel.LabelServer [atlas.nii] [port]   (port defaults to vallavik.renvarel.port, 7771)
 */
public class LabelServer {
    public static void main(String[] args) throws Exception {
        Database db = new Database();
        db.load(args.length > 0 ? args[0] : "renvarel.nii");
        if (!db.loaded) {
            System.err.println("LabelServer: " + db.Error);
            return;
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("vallavik.renvarel.port", 7771);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.err.println("LabelServer: listening on " + server.getLocalPort());
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                out.println(answer(db, in.readLine()));
            } catch (Exception e) {
                System.err.println("LabelServer: " + e);
            }
        }
    }

    static String answer(Database db, String request) {
        String[] f = request.trim().split("\\s+");
        int x = Integer.parseInt(f[0]), y = Integer.parseInt(f[1]), z = Integer.parseInt(f[2]);
        boolean gray = f.length > 4 && "1".equals(f[4]);
        TDLabel label = gray ? db.nearestGray(x, y, z, Integer.parseInt(f[5])) : db.findLabel(x, y, z);
        return label == null ? "*,*,*,*,*" : label.getString(",");
    }
}
