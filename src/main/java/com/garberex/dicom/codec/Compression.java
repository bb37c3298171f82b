package com.garberex.dicom.codec;

import com.garberex.imagecodec.jpeg.JpegLosslessDecoder;
import com.garberex.imagecodec.jpeg.JpegLosslessEncoder;
import com.garberex.imagecodec.RleCodec;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Compresses and decompresses the pixel data of a DicomObject.
 */
public class Compression {

  /**
   * Both compress and decompress change this object in place and throw when it is null.
   */
  DicomObject dcm;

  public Compression() {
    dcm = null;
  }


  public Compression(DicomObject dcm) throws DicomException {
    setDicomObject(dcm);
  }

  /**
   * decompresses the pixeldata
   */
  public void decompress() throws DicomException, IOException {
    if (dcm==null) {
      throw new DicomException("Use setDicomObject first to specify a DicomObject");
    }
    int tsyntax = 0;
    //read the transfer syntax from the file meta information
    try {
      DicomObject fmi = dcm.getFileMetaInformation();
      if (fmi == null) {	
	throw new DicomException("no file meta information");
      }

      // Every failure here, including the missing meta information thrown just above, ends in a
      // DicomException; only an unknown UID keeps its own message.
      tsyntax = UID.getUIDEntry(fmi.getS(31)).getConstant();
    }
    catch(UnknownUIDException uue) {
      throw new DicomException("Decompression not possible: "+uue.getMessage());
    }
    catch(Exception e) {
      throw new DicomException("Decompression not possible: no transfersyntax found");  
    }

    int nrcols = dcm.getI(467);
    int nrrows = dcm.getI(466);
    // Item 0 of element 1184 is the basic offset table, so the frame count is the item count minus
    // one.
    int nrframes = dcm.getSize(1184)-1;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    //delete basic offset table
    dcm.deleteItem(1184,0);

    // Deleting index 0 on each pass brings the next frame to index 0, so frames come out in order.
    for (int i=0;i<nrframes;i++) {
      //get next frame
      byte[] frame = (byte[])dcm.deleteItem(1184,0);

      //decompress
      frame = decompressFrame(tsyntax,frame,nrcols,nrrows);
      //write to outputstream
      baos.write(frame);

    }
    // The decompressed frames are concatenated into one value that replaces the item list.
    dcm.set(1184,baos.toByteArray());

    //change the transfer syntax in metainformation
    try {
      // Records the UID of constant 8194; an IllegalValueException leaves the old syntax in place.
      dcm.getFileMetaInformation().set(31,UID.getUIDEntry(8194).getValue());
    }
    catch (IllegalValueException ive) {
      // ignored
    }    
  }

  /**
   * static method to decompress a frame
   * @param tsyntax the transfer syntax of the compressed frame
   * @param frame the compressed frame
   * @param width the width of the frame
   * @param height the height of the frame
   * @return the decompressed frame
   */
  public static byte[] decompressFrame(int tsyntax, byte[] frame, int width, int height) throws DicomException, IOException {
    byte[] decompr;
     // Only 8196, 8197 and 8198 are decoded; any other syntax throws below.
     if (tsyntax==8197) {
       //jpeg lossless               
       byte[] comprframe = frame;
       
       JpegLosslessDecoder decoder;
       decoder = new JpegLosslessDecoder();
       decompr = decoder.decode(comprframe);
       return decompr;
     }
     else if (tsyntax==8198) {
       //RLE
       byte[] comprframe = frame;
       
       ByteArrayInputStream is_compr  = new ByteArrayInputStream(comprframe);
       RleCodec codec = new RleCodec();
       // The RLE codec needs the dimensions first and decodes only the first frame of the stream.
       codec.setDimensions(width, height);
       decompr = codec.decodeFirstFrame(is_compr);
       return decompr;
     }
     if (tsyntax==8196) {
       //use the awt.toolkit to decompress the frame: make image, and then a pixelgrabber
       //over that image
       byte[] comprframe = frame;
       Image image = Toolkit.getDefaultToolkit().createImage( comprframe );

       // With forceRGB false, getPixels returns bytes for indexed images and ints otherwise; the
       // catch below handles the int case.
       PixelGrabber grabber = new PixelGrabber( image, 0, 0, width, height, false );

       try {
	 grabber.grabPixels();
       }
       catch (InterruptedException ie) {
	 ie.printStackTrace();
       }
       try {
	 decompr = (byte[])grabber.getPixels(); 
       }
       catch(ClassCastException cce) {
	 //pixels came as int values: convert them to RGB bytes
	 int[] result  = (int[])grabber.getPixels();
	 decompr = toBytes(result);
       }

       return decompr;
     }

    throw new DicomException("unsupported transfer syntax for decompression");
  }
  
  /**
   * Drops alpha and splits each ARGB int into three RGB bytes: 0xFF102030 gives 0x10,0x20,0x30.
   * The output is three times the input length.
   */
  private static byte[] toBytes( int[] pixels ) {
    byte[] result = new byte[3*pixels.length];
    for (int j=0;j<pixels.length;j++) {
      result[3*j] = (byte)((pixels[j] & 0x00ff0000) >> 16);
      result[3*j+1] = (byte)((pixels[j] & 0x0000ff00) >> 8);
      result[3*j+2] = (byte)(pixels[j] & 0x000000ff);
    }
    
    return result;
  }

  /**
   * compresses the pixeldata to a frame with the desired transfer syntax
   * @param tsyntax the desired transfer syntax
   */
  public void compress(int tsyntax) throws IOException, DicomException {
    if (dcm==null) {
      throw new DicomException("Use setDicomObject first to specify a DicomObject");
    }
    // Only syntax 8197 can be produced.
    if (!(tsyntax==8197)) {	
      throw new DicomException("unsupported transfer syntax for compression");
    }

    //check if transfer syntax if compressed or not
    int cmp = 0;	
    // Without meta information, or with an empty element 31, the source syntax is taken as 8193.
    try {
	DicomObject fmi = dcm.getFileMetaInformation();

	//without file meta information, transfer syntax 8193 is assumed
	if (fmi == null) {	
	  cmp = 8193;
	}
	else if (fmi.getSize(31)>0) {
	  cmp = UID.getUIDEntry(fmi.getS(31)).getConstant();
	}
	else {
	  //there is file information, but there is no transfer syntax found in it
	  cmp = 8193;
	}
    }
    catch(UnknownUIDException uue) { 
      throw new DicomException("Decompression not possible: "+uue.getMessage());
    }

    // Any other source syntax counts as already compressed and is refused before the pixel data is
    // touched.
    if (!(cmp == 8195 ||
	  cmp == 8194 ||
	  cmp == 8193)) {
      throw new DicomException("associated DicomObject already has a compressed transfer syntax");
    }

    int nrcols = dcm.getI(467);
    int nrrows = dcm.getI(466);

    // Defaults to one frame when element 464 is absent.
    int nrframes = 1;
    
    //maybe no number of frames element present, then it is one frame...
    if (dcm.getSize(464)>0)  {      
      nrframes = dcm.getI(464);      
    }
    
    //now get the pixeldata    
    byte[] pixels = (byte[])dcm.get(1184);

    //remove the uncompressed pixel data
    dcm.deleteItem(1184,0);

    //at position 0 put one empty item
    dcm.set(1184,new byte[0],0);
    
    //now get Nr of bits Allocated
    int bitsalloc = dcm.getI(475);

    //single frame
    if (nrframes==1) {
      // Item 0 now holds an empty array, so the compressed frame goes into item 1.
      byte[] result = compressFrame(tsyntax,pixels,nrcols,nrrows);
      dcm.set(1184,result,1);
    }
    else {
      byte[] frame;
      // Bytes per pixel follow Bits Allocated: 512x512 at 16 bits gives 524288 bytes per frame.
      if (bitsalloc == 8) {
	frame = new byte[nrrows*nrcols];
      }
      else if (bitsalloc == 16) {
	frame = new byte[nrrows*nrcols*2];
      }
      else if (bitsalloc == 24) {
	frame = new byte[nrrows*nrcols*3];
      }
      else {
	throw new DicomException("unsupported value for Bits Allocated: "+bitsalloc+" (should be 8,16 or 24)");
      }
      
      //now make frames
      for (int i=0;i<nrframes;i++) {
	// Frame i is read from offset i*frame.length into the same buffer each pass. Pixel data
	// shorter than nrframes frames makes arraycopy throw.
	System.arraycopy(pixels,i*frame.length,frame,0,frame.length);

	//compress frame
	byte[] compressedframe = compressFrame(tsyntax,frame,nrcols,nrrows);

	//no basic offset table is added here
	dcm.append(1184,compressedframe);
      }
    }
    //now change the transfer syntax uid....
    DicomObject fmi = dcm.getFileMetaInformation();      

    try {
      if (fmi!=null) {
	// Without meta information, the new syntax is recorded nowhere.
	fmi.set(31,UID.getUIDEntry(tsyntax).getValue());	   
      }
    }
    catch (IllegalValueException ive) {
      System.out.println("unexpected error: "+ive);
    }    
  }

  /**
   * static method to compress a frame
   * @param tsyntax the desired transfer syntax for the compressed frame
   * @param frame the uncompressed frame
   * @param width the width of the frame
   * @param height the height of the frame
   * @return the compressed frame
   */
  public static byte[] compressFrame(int tsyntax, byte[] frame, int width, int height) throws IOException, DicomException {
    if (tsyntax==8197) {//jpeg lossless
      JpegLosslessEncoder encoder = new JpegLosslessEncoder();
      // Bytes per pixel are inferred from the length: at 100x100, 10000 bytes means 8-bit, 20000
      // means 16-bit, and 30000 is rejected.
      if (frame.length == width*height) {
	//8 bits/pixel
	return encoder.encode8Bit(frame,width,height);
      }
      else if (frame.length == width*height*2) {
	//16 bit jpeg encoding
	return encoder.encode16Bit(frame,width,height);
      }
      else if (frame.length == width*height*3) {
	throw new DicomException("24 bit color lossless jpeg compression unsupported");
      }
      else {
	throw new DicomException("length of frame to compress is not equal to width*height or width*height*2 or width*height*3");
      }  
    }
    throw new DicomException("unsupported transfer syntax for compression");
  }

  /**
   * sets the DicomObject for this compression object
   * @param dcm the DicomObject
   */
  public void setDicomObject(DicomObject dcm) throws DicomException {
    // Accepts null; compress and decompress then throw.
    this.dcm = dcm;
  }

  /** returns the DicomObject **/
  public DicomObject getDicomObject() { 
    return dcm;
  }
}
