/*
 * Listens on the configured TCP port and hands accepted sockets, one after another on this thread,
 * to a single shared DicomConnection, so the next connection is accepted only after listen
 * returns. main starts one server thread per configuration file named on the command line, or
 * ./dicom.ini when none is given.
 */
package org.vallavik.dicom;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class DicomServer extends Thread {

    private ServerSocket    serversocket;
    private DicomConnection connection;

//    ---------------------------------------
//    The DicomOutput object provides the
//    output/logging methods.  The info set
//    contains configuration variables.
//    ---------------------------------------
    public DicomServer( DicomOutput out, ConfigDicom inf ) {
        connection = new DicomConnection(out,inf);

        try {
            // If the port cannot be bound, the error goes to every log sink and the whole JVM
            // exits, which also stops servers started for earlier configuration files.
            serversocket = new ServerSocket(inf.getPort());
        } catch( IOException io ) {
            out.addMesg(io.toString());
            out.addText(io.toString());
            out.println(io.toString());
            System.exit(-1);
        }
    }

    @Override
    public void run() {
        while(true) {
            Socket socket;

            try {
                socket = serversocket.accept();
            } catch( IOException e ) {
                e.printStackTrace();
                return;
            }

            try{
                // Exceptions from listen are caught so one failed connection does not end the
                // accept loop.
                connection.listen(socket);
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the socket makes the blocked accept throw, which ends run.
     */
    public void stopNow() {
        try {
           serversocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        if (args.length == 0)
            args = new String[] { "./dicom.ini" };

        for (int i=0, endi=args.length; i<endi; i++) {
            ConfigDicom config = new ConfigDicom(args[i]);
            System.out.println(config.getResult());

            if (config.success()) {                 // was config initialized correctly
                DicomOutput output = new DicomOutput();
                output.init(config);

                DicomServer server = new DicomServer(output, config);
                server.start();
            }
        }
    }
}
