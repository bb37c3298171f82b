package com.garberex.dicom.network;

import com.garberex.dicom.Debug;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.tool.PdvTool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * This class represents an association.
 * Most functionality is realized by methods that accept and return 
 * DicomObjects. The underlying streams are also used directly to
 * exchange the PDUs of the associate, release and abort phases.<br>
 * The basic functionality of the association allows for sending a 
 * command (<code>DicomObject</code>) and simultaneously an object containing
 * the data for that command. The data object is written in the transfer
 * syntax accepted for the presentation context negotiated during the
 * associate phase. The receiver of a command/object pair derives the same
 * transfer syntax from the presentation context id.<br>
 * The following properties of an association can be aquired during the
 * associate phase.
 * <UL>
 * <LI>Implementation version name</LI>
 * <LI>Implementation class UID</LI>
 * <LI>Presentation contexts</LI>
 * </UL>
 */
public class Association {
  
  // results of readPdvs()
  private static final int COMMAND_RECEIVED = 8;
  private static final int DATA_RECEIVED = 9;

  public static final int PDATA_PDU = 10;
  public static final int RELEASE_REQUEST = 11;
  public static final int ABORT = 12;
  public static final int RELEASE_RESPONSE = 13;
  public static final int ASSOCIATE_REQUEST = 14;
  public static final int ASSOCIATE_ACKNOWLEDGE = 15;
  public static final int ASSOCIATE_REJECT = 16;
  
  /**
   * These two fields are static, so the setters below change the values sent by every Association
   * in the process, not just this one.
   */
  static String implclassuid = "1.2.826.0.1.3680043.2.60.0.1";
  static String implversionname = "softlink_jdt116";


  private String remoteAeTitle;
  private String applicationContextName;
  private int maxPduSize;

  // streams to be used for input and output
  private InputStream input;
  private OutputStream output;
  // pushbackstream is a filtered copy of the inputstream
  // that supports a limited amount of pushback
  private PushbackInputStream pushbackInput;

  private Request request;
  private Acknowledge acknowledge;

  private ByteArrayOutputStream commandBuffer;
  private ByteArrayOutputStream dataBuffer;

  private AssociateRequestPdu associateRequestPdu;
  private AssociateAcknowledgePdu associateAcknowledgePdu;

  // presentation contexts reported by the acknowledge PDU
  private Vector acceptedContexts;

  private boolean commandComplete = false;
  private boolean dataComplete = false;

  private int     currentPresentationContextID;
  private boolean sequenceUndefLen = true;
  

  /**
   * The pushback stream wraps the same input, so all PDU reads must go through pushbackInput;
   * reading input directly would bypass any byte already pushed back by peek().
   */
  public Association(java.io.InputStream input, java.io.OutputStream output) {
    this.input = input;
    this.output = output;
    this.pushbackInput = 
                  new PushbackInputStream(input);
    commandBuffer = new ByteArrayOutputStream();
    dataBuffer = new ByteArrayOutputStream();
  }
  

  /**
   * Set the ImplementationVersionName.
   * This name will be sent to the
   * remote Application Entity by the <tt>sendAssociateRequest</tt>() method.
   * @param name The name of this implementation.
   */
  public void setImplementationVersionName(String name) {
    implversionname = name;
  }
  


  /**
   * Return the name of the implementation as set by method
   * <tt>setImplementationVersionName()</tt>
   * @return the name of implementation
   */
  public String getImplementationVersionName() {
    return implversionname;
  }



  /**
   * Set the implementationClassUID
   * @param name The implementationClassUID of this implementation.
   */
  public void setImplementationClassUID(String name) {
    implclassuid = name;
  }



  /**
   * Return the implementationClassUID of the implementation as set by method
   * <tt>setImplementationClassUID()</tt>
   * @return the implementationsclassuid
   */
  public String getImplementationClassUID() {
    return implclassuid;
  }

  /**
   * Sets the sequence length option that is used when commands are
   * written. The default is <code>true</code>.
   * @param undef If set to true, sequences in sent commands are written
   * with undefined length.
   */
  public void setSequenceUndefLen(boolean undef) {
    sequenceUndefLen = undef;
  }

  
  public boolean isSequenceUndefLen() {
    return sequenceUndefLen;
  }  


  /**
   * Receives a command from the lower end and returns it as 
   * <code>DicomObject</code>
   */
  public DicomObject receiveCommand() throws IOException, IllegalValueException, 
  		DicomException, UnknownUIDException {
  	byte [] received = receiveCommandAsByteArray();
  	if (received!=null) {
  		DicomObject command = new DicomObject();
			// Commands are always decoded with the transfer syntax constant 8193, whatever was
			// negotiated for the presentation context; only data sets use the negotiated syntax.
			command.read(new ByteArrayInputStream(received), 
			   	             8193, true);
			received = null;
			return command;
  	}
  	return null;
  }




  /**
   * Receives a command from the lower end and returns it as 
   * byte array to be further processed by the caller. The 
   * caller will have to derive the length of the byte array 
   * and will have to test for its being <code>null</code>.
   *
   * @return byte [] or <code>null</code>
   * @throws IOException
   * @throws IllegalValueException thrown in case of unexpectedly encountering
   * DICOM structure elements (PDUs) while reading a PDV
   */
  public byte [] receiveCommandAsByteArray() throws IOException, IllegalValueException
  {
    // A command may already be complete from an earlier readPdvs() call that returned for data, so
    // it is handed out without touching the stream.
    if (commandComplete) {
      byte [] temp = commandBuffer.toByteArray();
      commandBuffer.reset();
      commandComplete = false;
      return temp;
    }


    // readPdvs() may return DATA_RECEIVED; the data then stays buffered with dataComplete set and
    // this method returns null.
    int result = readPdvs();

    if (result == COMMAND_RECEIVED) {
      byte [] temp = commandBuffer.toByteArray();
      commandBuffer.reset();
      commandComplete = false;
      return temp;
    }
    return null;
  }
    


  /**
   * Receives data from the lower end and returns it as 
   * <code>DicomObject</code>.<br>
   * The transfer syntax used to interpret elements depends on the 
   * presentation context id accepted earlier in a negotiation on associate
   * level. If it cannot be derived, implicit little endian is used.
   *
   * @return DicomObject or <code>null</code>
   */
  public DicomObject receiveData()
                throws IOException, IllegalValueException, DicomException, UnknownUIDException {
		byte [] received = receiveDataAsByteArray();
    // Falls back to 8193 when no acknowledge is known or no context id matches; the id is the one
    // of the last PDV read, so it must be taken after receiveDataAsByteArray().
    int transferSyntaxConstant = 8193;
    int currentPresentationContextID = getCurrentPresentationContext();
    if (Debug.DEBUG > 0) Debug.printMessage("current presentation context: "+
      currentPresentationContextID);
    try {
      if (acknowledge!=null)
      for (int i=0; i<acknowledge.getPresentationContexts(); i++) {
        if (currentPresentationContextID == (int)acknowledge.getID(i)) {
          transferSyntaxConstant = acknowledge.getTransferSyntax(i).getConstant();
        }
      }
      if (Debug.DEBUG > 0) Debug.printMessage("current transfer syntax: "+
        TransferSyntax.getUIDEntry(transferSyntaxConstant).getName());
    } catch (Throwable t) {
      if (Debug.DEBUG>0) {
        t.printStackTrace();
        System.err.println("could not derive transfer syntax from current pc "+
          currentPresentationContextID +", trying with ImplicitLittleEndian");
      }
    }
  	if (received!=null) {
	    DicomObject dataset = new DicomObject();
  	  dataset.read(new ByteArrayInputStream(received), transferSyntaxConstant, true);
	    received = null;
	 		return dataset;
  	}
  	return null;
  }


  /**
   * Receives data from the lower end and returns it as 
   * byte array to be further processed by the caller. The 
   * caller will have to derive the length of the byte array 
   * and will have to test for its being <code>null</code>.
   *
   * @return byte [] or <code>null</code>
   * @throws IOException
   * @throws IllegalValueException thrown in case of unexpectedly encountering
   * DICOM structure elements (PDUs) while reading a PDV
   */
  public byte [] receiveDataAsByteArray() throws IOException, IllegalValueException
  {
    // Mirrors receiveCommandAsByteArray(): a data set completed while waiting for a command is
    // returned here first, and a command completed now stays buffered for the next
    // receiveCommand().
    if (dataComplete) {
      byte [] temp = dataBuffer.toByteArray();
      dataBuffer.reset();
      dataComplete = false;
      return temp;
    }


    int result = readPdvs();

    if (result == DATA_RECEIVED) {
      byte [] temp = dataBuffer.toByteArray();
      dataBuffer.reset();
      dataComplete = false;
      return temp;
    }
    return null;
  }
    

  /**
   * Writes a Response (or its inheriting subclasses) back to the Association 
   * requester. If the supplied response is a <code>Reject</code> the associate
   * phase has been rejected.<br>
   * If the supplied response is an <code>Abort</code> the 
   * <code>Association</code> is aborted.<br>
   * If the supplied response is an <code>Acknowledge</code> the 
   * associate phase has been accepted. The method <code>receiveData()</code> 
   * can now be called to receive command/object pairs.<br>
   *
   * @param response Response the responsePDU to be sent
   * @throws IOException thrown in case of write error lower level
   * @throws IllegalValueException
   */
  public void sendAssociateResponse(Response response) 
  throws IOException, IllegalValueException
  {

    if (response instanceof Abort) {
      Abort abort = (Abort) response;
      new AbortPdu(abort.getSource(), abort.getReason()).write(output);
    } else {
      if (response instanceof Reject) {
        Reject reject = (Reject) response;
        new RejectPdu(
                reject.getResult(), reject.getSource(), reject.getReason()).write(output);
      } else {
        if (response instanceof Acknowledge) {
          // Only an Acknowledge is kept; the send and receive methods later look up presentation
          // contexts in it, so they need this call, or receiveAssociateResponse(), to have set it
          // first.
          acknowledge = (Acknowledge) response;
          associateAcknowledgePdu = new AssociateAcknowledgePdu(acknowledge);
          associateAcknowledgePdu.write(output);
          acceptedContexts = associateAcknowledgePdu.getAcceptedContexts();
        }
      }
    }
  }

  public void sendReleaseResponse() throws IOException, IllegalValueException {
    // Release response PDU: type 6, a reserved byte, length 4, then four reserved zero bytes, 10
    // bytes in all.
    DataOutputStream out = new DataOutputStream(output);
    output.write(6);
    output.write(0);
    out.writeInt(4);
    out.writeInt(0);
  }

  /**
   * Send a dataset message, consisting of a command (<tt>DicomObject</tt>)
   * and simultaneously an object containing the data for that command.
   * The presentation context is selected by the supplied abstract syntax
   * among the contexts of the request; the data object is written in the
   * transfer syntax accepted for that context.<br>
   *
   * @param abstractOrMetaSOPClass to select a presentation context
   * @param command DicomObject
   * @param data <tt>DicomObject</tt> the data or null
   * @exception IOException
   * @exception IllegalValueException if no accepted presentation context is found
   * @exception DicomException thrown by called routines
   */
  public void send(int abstractOrMetaSOPClass, DicomObject command, DicomObject data) 
  throws IOException, IllegalValueException, DicomException
  {

    // Stays -1 when the request has no context with this abstract syntax; it is then rejected
    // below.
    int selectedPresentationContext = -1;
    UIDEntry uidEntry = UID.getUIDEntry(abstractOrMetaSOPClass);

    // type 4: Meta SOP Class, type 1: SOP Class
    if (uidEntry.getType() == 4 || 
        uidEntry.getType() == 1)
    {
      search:
      for ( int i=0; i<request.getPresentationContexts(); i++ )
      {
        // When no matching context is accepted, the search runs to the end and the id of the last
        // matching requested context is kept; sendInPresentationContext() then rejects it with
        // "not an accepted presentation context".
        if ( request.getAbstractSyntax(i).getConstant() == abstractOrMetaSOPClass )
        {
          selectedPresentationContext = request.getID(i);
          for ( int j=0; j<acknowledge.getPresentationContexts(); j++ )
          {
            if ( acknowledge.getID(j) == selectedPresentationContext &&
                 acknowledge.getResult(j) == 0 ) break search;
          }
        }
      }
      if (selectedPresentationContext == -1)
      throw new IllegalValueException("no accepted presentation context with specified abstract syntax");
    }
    else
    {
      throw new IllegalValueException("first argument should be Meta SOP Class or SOP Class");
    }

    sendInPresentationContext(selectedPresentationContext, command, data);
  }


  /**
   * Send a dataset message in the supplied presentation context.
   * @see <tt>Association.send()</tt> for information on this 
   * functionality.<br>
   * @exception DicomException thrown by called routines
   * @exception IOException thrown in case of write error lower level
   * @exception IllegalValueException if the presentation context id supplied
   * is invalid
   */
  public void send(byte presentationContextID, DicomObject command, DicomObject data) 
  throws IOException, IllegalValueException, DicomException
  {
    sendInPresentationContext(presentationContextID, command, data);
  }
  

  public void sendInPresentationContext(byte presentationContextID, 
    DicomObject command, DicomObject data) 
      throws IOException, IllegalValueException, DicomException
  {
    sendInPresentationContext((int) presentationContextID, command, data);
  }

  public void sendInPresentationContext(int presentationContextID, 
                                        DicomObject command, DicomObject data) 
    throws IOException, IllegalValueException, DicomException
  {

    // When an id occurs more than once in the acknowledge, the last occurrence wins.
    int presentationContextIndex = -1;
    for ( int i=0; i<acknowledge.getPresentationContexts(); i++ )
    {
      if ( presentationContextID                 == 
           (int) acknowledge.getID(i) ) 
             presentationContextIndex = i;
    }
    if (presentationContextIndex == -1)
    throw new IllegalValueException(
          "presentation context with specified id not present in Acknowledge");
    if ( acknowledge.getResult(presentationContextIndex) != 0 )
    throw new IllegalValueException(
           "not an accepted presentation context");
    UIDEntry transferSyntax = acknowledge.getTransferSyntax(presentationContextIndex);
    if (transferSyntax==null) {
      System.out.println("NULL");
    }

    ByteArrayOutputStream rawData = new ByteArrayOutputStream();
    PdvTool p_pdv = new PdvTool();

    // control header 1: command, 0: data
    PdvWriter pdvOut = new PdvWriter(output, 
          maxPduSize,
          presentationContextID,
          (byte) 1);    
    
    // The command is written before the data set, since the receiver completes a command before
    // its data.
    command.write(pdvOut, false, 8193,
            sequenceUndefLen);    
    pdvOut.close();

    if (data != null) 
    {
      PdvWriter pdvOut1 = new PdvWriter(output, 
                maxPduSize,
                presentationContextID, 
                (byte) 0);    
      data.write(pdvOut1, false, transferSyntax.getConstant(), true);    
      pdvOut1.close();

    }
  }
    

  /**
   * Send the supplied bytearray -without adding a header- as one or 
   * more PDV fragments with the supplied control header.
   * @param data byte [] the data to be sent
   * @param pos int offset of the first byte to send
   * @param length int number of bytes to send
   * @param presentationContextID byte the pc id
   * @param control byte the value of the control field of the PDV header;
   * the last fragment is sent with this value plus 2
   * @exception IOException thrown in case of write error lower level
   */
  private void sendPdvFragments(byte [] data, int pos, int length, 
    byte presentationContextID, byte control) throws IOException
  {

    // dataset may be too large to fit in a single PDV 
    // and must then be fragmented over multiple PDVs,
    // each sent in its own P-DATA-TF PDU
    byte lastByteHeader = (byte) (control + 2);

    int ofs = pos;
    int c = length;
    int maxPDVdataSize;
    BufferedOutputStream buf = new BufferedOutputStream(output,8192);
    DataOutputStream out = new DataOutputStream(buf);
    
    // A maxPduSize of 0 means no limit, so everything goes into a single PDV.
    if( maxPduSize != 0 )
      maxPDVdataSize = maxPduSize-6;
    else
      maxPDVdataSize = c;
      

    // Each full PDU carries maxPduSize-6 data bytes; for example, with maxPduSize 16384 and 40000
    // bytes, two PDUs of 16378 bytes are sent, then 7244 bytes with the last flag. The loop uses a
    // strict comparison, so the final PDV is never empty unless length is 0.
    while ( c > maxPDVdataSize )
    {
      out.writeByte(4);
      out.writeByte(0); 
      // PDU length counts the 4-byte item length plus the 2 bytes of id and header; the item
      // length counts those 2 bytes plus the data.
      out.writeInt( maxPduSize );
      out.writeInt( maxPduSize - 4 );
      out.writeByte(presentationContextID);
      out.writeByte(control); 
      out.write(data, ofs, maxPDVdataSize );  
      ofs = ofs + maxPDVdataSize;
      c = c - maxPDVdataSize;
    }

    out.writeByte(4);
    out.writeByte(0); 
    out.writeInt( c + 6 ); 
    out.writeInt( c + 2 ); 
    out.writeByte(presentationContextID);
    out.writeByte(lastByteHeader); 
    out.write(data, ofs, c);  

    // The last PDV is written even when c is 0, so a zero length still sends one empty final
    // fragment.
    buf.flush();
  }


  /**
   * Peeks at the PDU that will be received by reading one byte from 
   * the <code>InputStream</code> associated with this object; the 
   * read byte is then pushed back to the stream.
   * @throws IOException
   * @throws IllegalValueException value in stream is not a PDU type
   * @see java.io.PushbackInputStream
   * @return the PDU type constant
   */
  public int peek() throws IOException, IllegalValueException {
    // Reads and pushes back one byte, so a later read of the full PDU starts at its type byte.
    int pduTypeByte = pushbackInput.read();
    if (pduTypeByte == -1) throw new java.io.IOException("end of stream reached");
    pushbackInput.unread(pduTypeByte);

    if (pduTypeByte == 0x01)
    {
      return ASSOCIATE_REQUEST;
    }
    if (pduTypeByte == 0x02)
    {
      return ASSOCIATE_ACKNOWLEDGE;
    }
    if (pduTypeByte == 0x03)
    {
      return ASSOCIATE_REJECT;
    }
    if (pduTypeByte == 0x04)
    {
      return PDATA_PDU;
    }
    if (pduTypeByte == 0x05)
    {
      return RELEASE_REQUEST;
    }
    if (pduTypeByte == 0x06)
    {
      return RELEASE_RESPONSE;
    }
    if (pduTypeByte == 0x07)
    {
      return ABORT;
    }
    throw new IllegalValueException("Unexpected byte read: " + (int) pduTypeByte);
  }
	

  /**
   * Read PDVs into command or data buffer until either a command or data set is
   * complete.
   * @throws IOException
   * @throws IllegalValueException supplied byte not a correct PDV header
   * @return COMMAND_RECEIVED or DATA_RECEIVED
   */
  private int readPdvs() throws IOException, IllegalValueException {

    DataInputStream in = new DataInputStream(pushbackInput);
    DataOutputStream out = new DataOutputStream(output);

    for (;;)
    {
      int pduType = pushbackInput.read();
      if (Debug.DEBUG>0) System.out.println("incoming PDU");
      if (Debug.DEBUG>0) System.out.println("PDU type: " + pduType);
      if (pduType != 0x04)
      {
        throw new IllegalValueException("first byte of PDATA-PDU not 0x04 but '" + pduType + "'");
      }
      // Reserved byte after the type.
      in.read(); // reserved
      int PDUlength = in.readInt();
      if (Debug.DEBUG>0) System.out.println("PDU length: " + PDUlength);

      // a single PDU may contain multiple PDVs 
      while (PDUlength > 0) 
      {
        int PDVlength = in.readInt();
        if (Debug.DEBUG>0) System.out.println("item length: " + PDVlength);

        // Each item needs at least the id and header bytes, and together with its 4-byte length
        // field it must fit in what remains of the PDU.
        if (PDVlength < 2 || PDVlength > PDUlength - 4)
        {
          throw new IllegalValueException("illegal length of PDV item: " + PDVlength);
        }
        // Subtracts this item with its 4-byte length field; the loop ends when the PDU is used up.
        PDUlength = PDUlength - PDVlength - 4;
        currentPresentationContextID = in.readUnsignedByte();
        if (Debug.DEBUG>0) System.out.println("presentation context id: " + currentPresentationContextID);
        byte header = in.readByte();
        if (Debug.DEBUG>0) System.out.println("header value: " + header);
        int dataLength = PDVlength - 2;
 
        // Header bit 0 selects command (1) or data (0); bit 1 marks the last fragment.
        if ( header == 0x00 )
        {
          readPdvData(in, dataBuffer, dataLength);
        }
        else
        if ( header == 0x01 )
        {
          readPdvData(in, commandBuffer, dataLength);
        }
        else
        if ( header == 0x02 ) 
        {
          readPdvData(in, dataBuffer, dataLength);
          dataComplete = true;
        }
        else
        if ( header == 0x03 ) 
        {
          readPdvData(in, commandBuffer, dataLength);
          commandComplete = true;
        }
        else 
        {
          throw new IllegalValueException("illegal value for header of PDV item");
        }
      }
      // Only checked after the whole PDU is consumed, so a PDU can complete both a command and
      // data; the data stays flagged for the next receiveData().
      if (commandComplete) return COMMAND_RECEIVED;
      if (dataComplete) return DATA_RECEIVED;
    }  
  }

  private static void readPdvData(DataInputStream in, ByteArrayOutputStream target,
    int length) throws IOException
  {
    // Copies in chunks of at most 8192 bytes, so a large declared length does not allocate one
    // buffer of that size up front.
    byte [] chunk = new byte[Math.min(length, 8192)];
    while (length > 0)
    {
      int n = Math.min(length, chunk.length);
      in.readFully(chunk, 0, n);
      target.write(chunk, 0, n);
      length = length - n;
    }
  }


  /**
   * @return The presentation context id of the last received command/object.
   */
  public int getCurrentPresentationContext() {
    return currentPresentationContextID;
  }



  /**
   * @return the abstract syntax requested for the presentation context id
   * of the last received command/object
   */
  public UIDEntry getCurrentAbstractSyntax() throws IllegalValueException {
    for ( int i=0; i<request.getPresentationContexts(); i++ )
    {
      if ( currentPresentationContextID ==
           request.getID(i) )
      {
        return request.getAbstractSyntax(i);
      }
    }
    throw new IllegalValueException(
      "no abstract syntax in request found for received presentation context id: " 
      + currentPresentationContextID);
  }


  /**
   * Receives the associate request sent by a client.
   * @exception java.io.IOException
   * @exception UnknownUIDException
   * @exception IllegalValueException 
   * @return the received Request
   */
  public Request receiveAssociateRequest() throws IOException, UnknownUIDException, IllegalValueException
  {
    associateRequestPdu = new AssociateRequestPdu();
    associateRequestPdu.read(pushbackInput);

    maxPduSize = associateRequestPdu.getRequest().getMaxPduSize();
    request = associateRequestPdu.getRequest();
    return request;
  }
  

  /**
   * Receives the associate response sent by a server.
   * @throws IOException
   * @throws UnknownUIDException
   * @throws IllegalValueException
   * @return the received Acknowledge, Reject or Abort
   */
  public Response receiveAssociateResponse()
      throws IOException, UnknownUIDException, IllegalValueException {

    // Peeked without a check for -1; the type byte is pushed back, so each PDU reader sees it
    // again.
    int inbyte = pushbackInput.read();
    pushbackInput.unread(inbyte);
    if ( inbyte == 0x02 )
    {
      associateAcknowledgePdu = new AssociateAcknowledgePdu();
      associateAcknowledgePdu.read(pushbackInput); 
      maxPduSize = associateAcknowledgePdu.getAcknowledge().getMaxPduSize();
      acceptedContexts = associateAcknowledgePdu.getAcceptedContexts();
      acknowledge = associateAcknowledgePdu.getAcknowledge();
      return associateAcknowledgePdu.getAcknowledge();
    } 
    else
    if ( inbyte == 0x03 )
    {
      RejectPdu rejectPdu = new RejectPdu();
      rejectPdu.read(pushbackInput); return rejectPdu.toReject();
    }
    else
    if ( inbyte == 0x07 ) 
    {
      AbortPdu abortPdu = new AbortPdu();
      abortPdu.read(pushbackInput);
      return abortPdu.toAbort();
    }
    else
    {
      throw new IllegalValueException("first byte of PDATA-PDU not 0x04 but '" + inbyte + "'");
    }
  }




  /**
   * Sends an associate request to the server.
   * <br> The ImplementationVersionName and ImplementationClassUID of the
   * request are set to the values of this class.
   * @param request Request containing the associate
   * @throws IOException
   * @throws IllegalValueException
   * @see Request
   */
  public void sendAssociateRequest(Request request) throws IOException, IllegalValueException {
    this.request = request;
    // Overwrites these fields on the caller's Request with the values currently held in the static
    // fields.
    this.request.setImplementationClassUID(implclassuid);
    this.request.setImplementationVersionName(implversionname);
   
    
    associateRequestPdu = new AssociateRequestPdu(this.request);
    // The PDU is built in memory first and handed to the stream in one write.
    ByteArrayOutputStream bar = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bar);
    associateRequestPdu.write(out);
    output.write(bar.toByteArray());
  }
  

  public void sendReleaseRequest() throws IOException, IllegalValueException {
    DataOutputStream out = new DataOutputStream(output);
    // Release request PDU: type 5, a reserved byte, length 4, then four reserved zero bytes.
    output.write(5);
    output.write(0);
    out.writeInt(4);
    out.writeInt(0);
  }

  public void receiveReleaseRequest() throws IOException, IllegalValueException {
    DataInputStream in = new DataInputStream(pushbackInput);
    // Consumes the whole 10-byte PDU; the length and reserved values are read but not checked.
    int b = pushbackInput.read();
    if ( b != 0x05 )
    throw new IllegalValueException("wrong first byte for expected Release Request: " + b);
    byte reserved = (byte) pushbackInput.read();
    int length = in.readInt();
    b = in.readInt();
	
  }

  public void receiveReleaseResponse() throws IOException, IllegalValueException {
    DataInputStream in = new DataInputStream(pushbackInput);
    int b = pushbackInput.read();
    if ( b != 0x06 )
    throw new IllegalValueException("wrong first byte for expected Release Response: " + b);
    byte reserved = (byte) pushbackInput.read();
    int length = in.readInt();
    b = in.readInt();
  }

  public void sendAbort(int source, int reason) throws IOException {
    new AbortPdu(source, reason).write(output);
  }

  public Abort receiveAbort() throws IllegalValueException, java.io.IOException {
    AbortPdu abortPdu = new AbortPdu();
    abortPdu.read(pushbackInput);
    return abortPdu.toAbort();
  }
}
