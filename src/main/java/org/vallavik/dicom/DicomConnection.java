/*
 * Accepts one scanner connection on a socket and negotiates a DICOM association, checking the
 * request against the configured called title and calling titles. It then loops over incoming
 * commands until the peer releases or aborts, or until most kinds of error end the loop. Each
 * verification request is answered in place. Each image of an accepted store class is received,
 * either straight into memory or through a dump file in the cache. Its session and study
 * identifiers are then normalised, and it is written under cache_path/session/study with a name
 * that the StudyHolder chooses. The StudyHolder also skips instance UIDs it has already seen.
 * After a successful store, a zero-status response is sent before the next command is peeked.
 */
package org.vallavik.dicom;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.DimseUtil;
import com.garberex.dicom.network.Reject;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;
import com.garberex.dicom.network.ResponsePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import org.vallavik.util.StringUtilities;

/**
 * DicomConnection handles connections from a network scanner and
 * writes received images to the cache. One instance of
 * DicomConnection handles a single network connection.
 *
 * @see ConfigDicom
 */
public class DicomConnection {

	/** A <code>String</code> containing the called AE title
	 * of this node.
	 *
	 */
	private String called_title;

	/** A <code>String[]</code> containing the list of titles
	 * from which the images will be accept.
	 *
	 */
	private String[] calling_titles;

	/** A <code>DicomOutput</code> handles all output for the
	 * application.
	 *
	 */
	private DicomOutput output;

	/** A <code>StudyHolder</code> tracks each study that has
	 * been initiated or modified.
	 *
	 */
	private StudyHolder studies;

	/** A <code>String</code> containing the path to which image
	 * files should be written.
	 *
	 */
	private String cache_path;

	/** If true, debugging messages will be displayed.
	 *
	 */
	private boolean debug;

	/** If true, the received image will first be written to disk
	 * as a temp file, then moved to its final destination.
	 *
	 */
	private boolean dump = true;

	/**
	 * Reads every setting once, when the object is built. The calling titles string is split on
	 * spaces: "A  B" gives two entries, and an empty string gives an empty array. Each instance
	 * builds its own StudyHolder, so file counts and duplicate checks cover the images this object
	 * receives.
	 */
	public DicomConnection(DicomOutput output, ConfigDicom ini){

		called_title = ini.getCalledTitle();

		int i = 0;
		StringTokenizer tk = new StringTokenizer(ini.getCallingTitles()," ");
		// The array is sized from countTokens before any token is read, so the loop below fills it
		// exactly and never overruns.
		calling_titles = new String[tk.countTokens()];
		while (tk.hasMoreTokens()){
			calling_titles[i++] = tk.nextToken();
		}

		cache_path = ini.getCachePath();
		debug = ini.debug();

		dump = ini.networkDump();

		this.output = output;
		studies = new StudyHolder(ini,output);
	}

	/**
	 * Blocks for the whole life of the association and returns when it ends. The socket is closed
	 * on release, abort, rejection and unknown responses. Most mid-session failures close the two
	 * streams instead.
	 */
	public void listen(Socket s){
		if (debug){
			String m = "DicomConnection:   attempting to create an association";
			output.print(m+"\n");
		}

		Association as = null;
		InputStream socketIn;
		OutputStream socketOut;
		Request request;

		try {
			socketIn = s.getInputStream();
			socketOut = s.getOutputStream();
			as = new Association(socketIn,socketOut);
			request = null;
		} catch (IOException e) {
			output.addText("DicomConnection:   unable to form association");
			output.addText("IOException in DicomConnection\n"+e.toString());
			output.printStackTrace(e);
			return;
		}

		try {
			// The handshake must run in this order: the associate request is received here, before
			// any response can be prepared or sent.
			request = as.receiveAssociateRequest();
		} catch (IOException e) {
			output.addText("DicomConnection:   unable to receive request");
			output.addText("IOException:");
			output.printStackTrace(e);
			return;
		} catch (IllegalValueException e) {
			output.addText("DicomConnection:   unable to receive request");
			output.addText("IllegalValueException:");
			output.printStackTrace(e);
			return;
		} catch (UnknownUIDException e) {
			output.addText("DicomConnection:   unable to receive request");
			output.addText("UnknownUIDException:");
			output.printStackTrace(e);
			return;
		}

		// Debug output here goes to standard output, not to output. Any exception is swallowed, so
		// printing can never end the connection.
		if(debug){
			try {
				System.out.println("calling titles: ");
				for(int i = 0;i<calling_titles.length;i++){
					System.out.println("*"+calling_titles[i]+"*");
				}
				System.out.println("request:");
				System.out.println(request.toString());
			} catch(Exception e){
			}
		}

		Response response = null;
		try {
			// These ids are the ones the association is prepared to accept. Only some of them are
			// matched by UID string in the loop below. A class that is accepted here but not
			// matched there reaches the unknown-SOP-class abort.
			int[] abstractsyntaxes = {0x1001,0x1019,0x1063,0x101B,0x1017,0x1037,0x1021,0x1023,0x103E,0x1062,0x104C,0x1064};
			response = ResponsePolicy.prepareResponse(request,called_title,calling_titles,abstractsyntaxes,8193,false);
			as.sendAssociateResponse(response);
		} catch(Exception e){
			output.addText("DicomConnection:   unable to prepare response");
			output.addText("DicomConnection: \n"+e.toString());
			output.printStackTrace(e);
			return;
		}

		// A Reject ends the connection. Any response that is neither Reject nor Acknowledge is
		// also treated as a failure and closes the socket.
		if(response instanceof Reject){
			if (debug) output.print("DicomConnection:   association request rejected\n\n");
			try {s.close();} catch(IOException e){}
			return;
		}

		if(!(response instanceof Acknowledge)){
			if (debug) output.print("DicomConnection:   unknown association response\n\n");
			try {s.close();} catch(IOException e){}
			return;
		}

		if (debug) output.print("DicomConnection:   association request accepted\n");

		// The ids are turned into UID strings once, before the loop, so each command is classified
		// by comparing strings.
		int mriSOP = 0x1019;
		int spectSOP = 0x1063;
		int spectSOP2 = 0x101B;
		int ctSOP = 0x1017;
		int petSOP = 0x1037;
		int xraySOP = 0x1021;
		int pingNum = 0x1001;
		String mri;
		String spect;
		String spect2;
		String ct;
		String pet;
		String ping;
		String xray;
		// A failing step sets errors, and the check right after it reads the flag. Every check
		// that finds the flag true returns, so it is never true at the start of a loop pass.
		boolean errors = false;
		try {
			mri = UID.getUIDEntry(mriSOP).getValue();
			spect = UID.getUIDEntry(spectSOP).getValue();
			spect2 = UID.getUIDEntry(spectSOP2).getValue();
			ct = UID.getUIDEntry(ctSOP).getValue();
			pet = UID.getUIDEntry(petSOP).getValue();
			ping = UID.getUIDEntry(pingNum).getValue();
			xray = UID.getUIDEntry(xraySOP).getValue();
		} catch(IllegalValueException e) {
			output.addText("DicomConnection:   unable to get UID values");
			output.addText("DicomConnection: \n"+e.toString());
			return;
		}

		// Each pass handles one command. It peeks at the next message type, receives the command,
		// classifies its SOP class, and then either replies to a verification or receives and
		// stores one image.
		while (true) {
			try {
				int result = as.peek();
				String r= "";
				// 11: release request, 12: abort, 10: incoming data
				if (result == 11){
					r = "DicomConnection:   association released\n";
					if (debug) output.println(r);
					// The release request is received before the release response is sent, which
					// keeps the release handshake in order.
					as.receiveReleaseRequest();
					as.sendReleaseResponse();
					s.close();
					return;
				}
				if (result == 12){
					r = "DicomConnection:   association aborted by peer\n";
					if (debug) output.println(r);
					as.receiveAbort();
					s.close();
					return;
				}
				if (result != 10){
					r = "DicomConnection:   association closed - unknown result\n";
					if (debug) output.println(r);
					s.close();
					return;
				}
			} catch(Exception e){
				output.addText("DicomConnection: " + e.toString());
				errors = true;
			}
			if (errors){
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}

			String sopclass = null;
			String instanceuid = null;
			Integer messageid = null;

			try {
				DicomObject dcm = as.receiveCommand();
				// Only two command field values go on to be handled. Any other value aborts the
				// association with an unrecognized-PDU reason.
				int commandfield = dcm.getI(3);
				if(commandfield != 0x0030 && commandfield != 0x0001) {
					output.addText("unexpected command received: "+commandfield+", aborting");
					as.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.UNRECOGNIZED_PDU);
					s.close();
					return;
				}
				sopclass = dcm.getS(1);
				// If the value is not an Integer, the cast throws, and the failure is handled like
				// a failed receive. A null result is handled by the check below.
				messageid = (Integer)dcm.get(4);
				instanceuid = dcm.getS(13);
			} catch(Exception e) {
				output.addText("unable to receive SOPClass");
				output.addText("DicomConnection: "+e.toString());
				errors = true;
			}

			if (errors){
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}

			// Every reply carries the message id, so a command without one cannot be answered and
			// the association is aborted.
			if(messageid == null) {
				output.addText("DicomConnection: message ID missing from C-ECHO REQUEST, aborting");
				try {
					as.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
					s.close();
				} catch(IOException ex) {
					output.addText("DicomConnection: unable to send abort");
					output.addText("DicomConnection: "+ex.toString());
				}
				errors = true;
			}

			if (errors){
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}

			// CT and PET images are never stored. An error entry is added and the whole
			// association is aborted, not just this image.
			if (sopclass.equals(ct)) {
				String t = "CT image received.  CT archive not implimented";
				output.addError(t);
				if (debug) output.print("DicomConnection:   "+t+"\n");
				try {
					as.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
					s.close();
				} catch(Exception e) {
					output.addText("DicomConnection: unable to send abort");
					output.addText("DicomConnection: "+e.toString());
				}
				errors = true;
			}

			if (errors){
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}

			if (sopclass.equals(pet)) {
				String t = "PET image received.  PET archive not implimented";
				output.addError(t);
				if (debug) output.print("DicomConnection:   "+t+"\n");
				try {
					as.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
					s.close();
				} catch(Exception e) {
					output.addText("DicomConnection: unable to send abort");
					output.addText("DicomConnection: "+e.toString());
				}
				errors = true;
			}

			if (errors){
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}

			// Answers a verification with a response that carries the request's message id. The
			// continue skips storage and goes back to peek. A send failure closes the streams and
			// ends listen.
			if(sopclass.equals(ping)) {
				try {
					DicomObject d = new DicomObject();
					d.set(3, Integer.valueOf(0x8030));
					d.set(5, messageid);
					d.set(8, Integer.valueOf(0x0101));
					d.set(9, Integer.valueOf(0));
					as.send(pingNum, d, null);
					if (debug) output.print("DicomConnection:   Verification sent\n");
					continue;
				}catch(Exception e) {
					output.addText("DicomConnection: unable to return ping");
					output.addText("DicomConnection: "+e.toString());
					errors = true;
					if (errors){
						try { socketIn.close(); } catch(Exception e1){}
						try { socketOut.close(); } catch(Exception e1){}
						return;
					}
				}
			}


			// Only four store classes get past this point, so the class match used to pick sop
			// further down always succeeds.
			if (!sopclass.equals(mri) && !sopclass.equals(xray) &&
				!sopclass.equals(spect) && !sopclass.equals(spect2)){
				String t = "Unknown SOP Class - "+sopclass;
				output.addText("DicomConnection: "+t);
				output.addError(t);
				if (debug) output.print("DicomConnection:   "+t+"\n");
				try {
					as.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.UNEXPECTED_PDU);
					s.close();
				} catch(Exception e) {
					output.addText("DicomConnection: unable to send abort");
					output.addText("DicomConnection: "+e.toString());
				}
				errors = true;
			}

			if (errors){
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}

			DicomObject data = null;

			// The same file name in the cache root is reused for every image. Each copy must stay
			// in place until it is renamed onto the final image path further down.
			String dumpFile = cache_path+"/dump.dcm";

			// The received bytes are written to the dump file and then parsed back, so that header
			// fields can be read. Later the file itself is moved into place, so the stored image
			// is exactly these bytes.
			if(dump) {
				System.out.println("DicomConnection.dump - this is not longer supposed to be used!");
				byte[] dataArray = null;
				try {
					dataArray = as.receiveDataAsByteArray();
				} catch(Exception e) {
					String t = "DicomConnection:   unable to receive data";
					if (debug) output.print(t+"\n");
					output.addText(t);
					output.addText("DicomConnection: "+e.toString());
					errors = true;
				}

				if (errors){
					try { socketIn.close(); } catch(Exception e){}
					try { socketOut.close(); } catch(Exception e){}
					return;
				}

				try {
					FileOutputStream out = new FileOutputStream(dumpFile);
					out.write(dataArray);
					out.close();
				} catch(IOException e) {
					String t = "DicomConnection:   unable to save "+dumpFile;
					if (debug) output.print(t+"\n");
					output.addText(t);
					output.addText("DicomConnection: "+e.toString());
					errors = true;
				}

				if (errors){
					try { socketIn.close(); } catch(Exception e){}
					try { socketOut.close(); } catch(Exception e){}
					return;
				}

				try {
					FileInputStream fin = new FileInputStream(dumpFile);
					data = new DicomObject();
					data.read(fin,true);
					fin.close();
				} catch(Exception e){
					String t = "DicomConnection:   unable to read "+dumpFile;
					if (debug) output.print(t+"\n");
					output.addText(t);
					output.addText("DicomConnection: "+e.toString());
					errors = true;
				}

				if (errors){
					try { socketIn.close(); } catch(Exception e){}
					try { socketOut.close(); } catch(Exception e){}
					return;
				}

			} else {

				// Here the image is parsed straight from the association and later written with
				// data.write, so any edits made to data below appear in the stored file.
				try {
					data = as.receiveData();
				} catch(Exception e) {
					String t = "DicomConnection:   unable to receive data";
					if (debug) output.print(t+"\n");
					output.addText(t);
					output.addText("DicomConnection: "+e.toString());
					errors = true;
				}

				if (errors){
					try { socketIn.close(); } catch(Exception e){}
					try { socketOut.close(); } catch(Exception e){}
					return;
				}

			}

			String session = null;
			String study = null;
			String altsession = null;
			String machine = null;
			String ssn = null;
			int nImage = -1;
			int nAcq = -1;

			// Each getter's DicomException is swallowed, so a missing header value just leaves
			// null, or -1 for the two counts.
			try { session = data.getS(0x00000058); } catch(DicomException e){}
			try { study = data.getS(0x000001ac); } catch(DicomException e){}
			try { machine = data.getS(0x00000054); } catch(DicomException e){}
			try { ssn = data.getS(0x00000094); } catch(DicomException e){}

			try { altsession = data.getS_ge(8,0x1050); } catch(DicomException e){}


			try { nImage = data.getI(0x000001ae); } catch (DicomException e){}
			try { nAcq = data.getI(0x000001ad); } catch (DicomException e){}

			// Session sources are tried in order: the header value, then ssn when isSSN rejects
			// it, then altsession. For example, a missing session and an ssn of "MR1234" that is
			// not taken as an SSN give the session "MR1234".
			if (session == null && ssn != null && ! StringUtilities.isSSN(ssn)){
				if (debug) output.print("DicomConnection:   setting session to "+ssn);
				session = ssn;
			}

			if (session == null && altsession != null){
				session = altsession;
			}

			// Raises the first two characters to upper case, so "ab123" becomes "AB123"; an empty
			// session is treated as missing.
			if (session != null && session.length() > 0){

				char first = session.charAt(0);
				if(Character.isLowerCase(first)) {
					String new_session = ""+Character.toUpperCase(first);
					new_session = new_session + session.substring(1,session.length());
					session = new_session;
				}

				// A one-character session falls back to ' ', which is not lower case, so
				// substring(2) is never reached. For example, "a" becomes "A".
				char second = session.length() > 1 ? session.charAt(1) : ' ';
				if(Character.isLowerCase(second)) {
					String new_session = ""+session.charAt(0);
					new_session += Character.toUpperCase(second);
					new_session += session.substring(2, session.length());
					session = new_session;

				}
			} else {
				// Every image with a missing or empty session goes into this one shared directory
				// name.
				session = "unnamed-session";
			}

			// Without the dump file, the normalised session is written back into data, so the
			// stored image agrees with its directory.
			if(!dump){
				try { data.set(0x00000058, session); } catch(DicomException e){}
			}

			// When ssn passes isSSN, it is blanked in data. The same test stopped it from being
			// used as the session above.
			if (ssn != null && StringUtilities.isSSN(ssn)){
				try {
					if (debug) output.print("DicomConnection:   clearing PatientID\n");
					data.set(0x00000094, "");
				} catch(DicomException e){}
			}

			// For Bruker machines the study number is integer-divided by 65536. For example,
			// "327681" becomes "5". A study that is not numeric, or is null, makes parseInt throw,
			// so study stays unchanged.
			if (machine != null && machine.startsWith("Bruker")){
				try {
					int studyNum = Integer.parseInt(study);
					studyNum /= 65536;
					output.println("DicomConnection: changing Bruker study from "+study+" to "+studyNum);
					study = ""+studyNum;
				} catch(Exception e){
					output.print("DicomConnection: unable to change Bruker study number");
				}
			} else {
				output.println("DicomConnection: machine name *"+machine+"*");
			}

			// A missing study ends the connection without an abort or a response. Otherwise the
			// study is left-padded with zeros to five characters: "42" becomes "00042", and longer
			// ids are kept as they are.
			if (study == null){
				String t = session+" - Study ID missing from image";
				output.addError(t);
				if (debug) output.print(t+"\n");
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}
			while (study.length() <5 ) study = "0" + study;

			File f = new File(cache_path);

			// mkdirs does not throw on failure, so existence is checked again afterwards, and a
			// cache root that still does not exist ends the connection.
			if( ! f.exists()) {
				f.mkdirs();
				if(! f.exists()) {
					String err = "Cache path does not exist (check NFS mount)";
					output.addError(err, f.getAbsolutePath());
					errors = true;
				}
				if (errors){
					try { socketIn.close(); } catch(Exception e){}
					try { socketOut.close(); } catch(Exception e){}
					return;
				}
			}

			String dirError = " - Couldn't create directory in cache";

			f = new File(cache_path+"/"+session+"/"+study);
			// Session and study come from the image header, so a value such as "../x" could
			// resolve outside cache_path. Containment is checked on canonical paths before any
			// study directory is created.
			if (!isWithin(new File(cache_path), f)) {
				String err = session+" / "+study+" - Path is outside the cache";
				output.addError(err, f.getAbsolutePath());
				if (debug) output.print(err+"\n");
				errors = true;
			}
			if (errors){
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}
			String full_path = f.getAbsolutePath();
			// A failure here is only reported. It is the later write into the missing directory
			// that fails and ends the connection.
			if( ! f.exists()) {
				f.mkdirs();
				if(! f.exists()) {
					output.addError(session+" / "+study+dirError, full_path);
					if (debug) output.print(session+" / "+study+dirError+"\n");
				}
			}

			String filename = "";

			// image count is tracked by StudyHolder
			int count = studies.getFileCount(session,study);
			// A negative count means this StudyHolder does not know the study. It is registered
			// with its path, and counting starts at zero, so the first image gets count 1.
			if(count<0){
				studies.addStudy(session,study,full_path);
				count=0;
			}
			count++;

			String prefix;
			// For SIEMENS images, the running count is replaced by a header number. A mosaic that
			// is neither MEAN nor TTEST uses nAcq; everything else uses nImage. Either can be -1
			// when the tag was missing.
			if ("SIEMENS".equals(machine)){

				// this is needed since MOSAIC files need to
				// be accounted for only one time
				boolean mosaic = false;
				boolean ttest = false;
				boolean mean = false;

				String image_type = "";
				int j = 0;
				// The loop starts with an empty string, so the first pass matches nothing. Each
				// later pass tests the value at index j-1 and reads the next one, and the loop
				// stops when getS throws.
				while(image_type != null) {
					if (image_type.indexOf("MOSAIC")>-1) mosaic = true;
					if (image_type.indexOf("TTEST")>-1) ttest = true;
					if (image_type.indexOf("MEAN")>-1) mean = true;
					try {
						image_type = data.getS(0x0000003a,j);
					}catch (DicomException e){
						image_type = null;
					}
					j++;
				}
				if (mosaic && !mean && !ttest) count = nAcq;
				else count = nImage;
				prefix = "s";
			} else {
				prefix = "p";
			}

			// When checkFile returns false, the image is treated as a duplicate. Nothing is
			// written, but the store is still acknowledged below.
			if(studies.checkFile(session,study,instanceuid)){

				filename = studies.getFileName(session,study,prefix,count,instanceuid);

				// handling Bruker networks
				// if machine is bruker, and an SSN exists, add the SSN to the name
				// "s_4_2_1.ima" -> "s_<ssn>_4_2_1.ima"
				if(machine != null && machine.startsWith("Bruker") && ssn!=null){
					// Only names that begin with the prefix and an underscore are rewritten.
					// StudyHolder is told about the new name, so its record matches the file on
					// disk.
					if (filename.startsWith(prefix+"_")){
						String nameWithID = prefix+"_"+ssn+"_"+filename.substring(prefix.length()+1);
						studies.changeFileName(session,study,filename,nameWithID);
						if (debug) output.print("DicomConnection: Bruker filename using "+ssn+"_"+session+" -> "+nameWithID);
						filename = nameWithID;
					}
				}

				filename = full_path+"/"+filename;

				// The file name comes from StudyHolder and may include the ssn, so it is checked
				// again against the study directory before anything is written.
				if (!isWithin(f, new File(filename))) {
					String t = session+" / "+study + " - ";
					t += "Image path is outside the study directory: "+filename;
					output.addError(t);
					if (debug) output.print(t+"\n");
					try { socketIn.close(); } catch(Exception e){}
					try { socketOut.close(); } catch(Exception e){}
					return;
				}

				if(dump){
					File temp = new File(dumpFile);
					File image = new File(filename);
					// renameTo reports failure by returning false rather than by throwing, so the
					// result has to be checked.
					boolean moved = temp.renameTo(image);
					if( ! moved){
						String t = session+" / "+study + " - ";
						t += "Unable to move temp file to "+filename;
						output.addError(t);
						if (debug) output.print(t+"\n");
						errors = true;
					}
				} else {

					FileOutputStream fout = null;
					try {
						fout = new FileOutputStream(filename);
						data.write(fout, true);
					} catch(Exception e) {
						output.printStackTrace(e);
						String t = session+" / "+study + " - ";
						t += "Unable to write image: "+filename;
						output.addError(t);
						if (debug) output.print(t+"\n");
						errors = true;
					}
					// The stream is closed in its own step, so it is released even after a failed
					// write.
					try {
						if(fout!=null) fout.close();
					} catch (Exception e) {
						output.printStackTrace(e);
					}
				}
				if (debug) {
					String t = "DicomConnection:   slice received - ";
					t += session+"/"+study+"/"+count+"\n";
					output.print(t);
				}
			} else {
				if (debug) {
					String t = "DicomConnection:   duplicate slice omitted - ";
					t += session+"/"+study+"/"+count+"\n";
					output.print(t);
				}
			}

			// A move or write failure aborts the association with a reason, unlike the earlier
			// paths that only close the streams.
			if (errors){
				try { as.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED); } catch(Exception e){}
				try { socketIn.close(); } catch(Exception e){}
				try { socketOut.close(); } catch(Exception e){}
				return;
			}

			// Turns the matched UID string back into its id for the response. The filter above
			// guarantees one of the four matches, so sop is never left at -1.
			int sop = -1;
			if(sopclass.equals(mri)) sop = mriSOP;
			if(sopclass.equals(spect)) sop = spectSOP;
			if(sopclass.equals(spect2)) sop = spectSOP2;
			if(sopclass.equals(xray)) sop = xraySOP;

			try {
				DicomObject responsedcm = new DicomObject();
				// A status of zero reports success, also when the image was a duplicate; a failed
				// write aborts the association above.
				responsedcm = DimseUtil.createStoreResponse(messageid, sop, sopclass, 0);
				if (debug) output.print("DicomConnection:   sending response\n");
				as.send(sop, responsedcm, null);
			} catch (Exception e) {
				String t = "DicomConnection:   Unable to send response";
				if (debug) output.print(t+"\n");
				output.printStackTrace(e);
				output.addText(t);
				output.addText("DicomConnection: "+e.toString());
			}

			// The image reference is dropped before the next pass, and a garbage collection is
			// requested.
			data = null;
			System.gc();
		}
	}

	/**
	 * Walks up from the canonical form of target, checking each parent, and returns true when it
	 * reaches the canonical base. For example, base /cache and target /cache/S1/00042 give true,
	 * while /cache/../etc resolves to /etc and gives false. An IOException gives false.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			File b = base.getCanonicalFile();
			for (File p = target.getCanonicalFile(); p != null; p = p.getParentFile()) {
				if (p.equals(b)) return true;
			}
		} catch (IOException e) {
		}
		return false;
	}
}
