/*
 * Launches the Scribe frame with the command-line arguments and a logger that also writes to
 * scribe.log in the working directory.
 */
package org.vallavik;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.vallavik.scribe.ScribeFrame;

public class Scribe {
	public static final String VERSION = "4.0a1";
	public static final String PCVERSION =  "4.0.0.0";
	
	private static final Logger LOGGER = Logger.getLogger(Scribe.class.getName());
	
	public static void main(String[] args) {
		try {
			FileHandler fileHandler = new FileHandler("scribe.log");
			LOGGER.addHandler(fileHandler);
			
			ScribeFrame frame = new ScribeFrame(args, LOGGER);
		} catch (Exception e) {
			// Any failure to open the log file or build the frame is logged and printed, and then
			// main returns.
			LOGGER.log(Level.SEVERE, "Exception occurs", e);
			e.printStackTrace();
		}
	}
}
