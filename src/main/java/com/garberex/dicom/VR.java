package com.garberex.dicom;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class VR extends TagValue {
	protected VR()
    {		group = 0;				// VR with empty tag
		element = 0;
		val = new Vector();
		vrType = 0;
		valueLength = 0;
		headerLength = 0;
		isEmpty = true;
    }


	protected VR(int i, int j, int k)
    {		group = i;
		element = j;
		vrType = k;
        isEmpty = true;
    }


	protected VR(int i, int j, int k, Object obj, int l)
    {		group = i;
		element = j;
		val = new Vector();
		vrType = k;
		val.addElement(obj);
		valueLength = l;
		isEmpty = false;
		headerLength = 8;
    }


	protected int lookupDictionary()
    {		return DDict.lookupDDict(group, element) ;
    }

    protected void writeHeader(DicomOutputStream dicomoutputstream)
        throws IOException, DicomException
    {
        if(Debug.DEBUG >= 5)
            Debug.printMessage("VR.writeVRHeader", group, element);
        int i = dicomoutputstream.getEncoding();
        boolean flag = dicomoutputstream.isUseUndefinedLength();
        byte abyte0[] = {0, 0};
        int j = valueLength;
        dicomoutputstream.writeShort(group);
        dicomoutputstream.writeShort(element);
        if(group == 2)
            i = 8194;
        if(isEmpty)
            j = 0;
        else
        if(vrType == 10 && flag)
            j = -1;
        if((vrType == 24 || vrType == 8 || vrType == 22) && val.size() > 1)
        {
            vrType = 8;
            j = -1;
        }
        if(i == 8193)
        {
            dicomoutputstream.writeInt(j);
        } else
        {
            if(vrType == 22)
                vrType = getUndefinedVrType(group, element, i);
            dicomoutputstream.writeString(DDict.getTypeName(vrType).substring(0, 2));
            switch(vrType)
            {
            case 0:
            case 8:
            case 10:
            case 22:
            case 24:
            case 27:
                dicomoutputstream.write(abyte0);
                dicomoutputstream.writeInt(j);
                break;

            default:
                dicomoutputstream.writeShort(j);
                break;
            }
        }
    }

    private void writeItems(ValueWriter valuewriter, DicomObject dicomobject)
        throws IOException, DicomException
    {
        for(Enumeration enumeration = dicomobject.enumerateVRs(false, valuewriter.getEncoding(), valuewriter.isUseUndefinedLength()); enumeration.hasMoreElements();)
        {
            VR vr = (VR)enumeration.nextElement();
            vr.writeHeader((DicomOutputStream)valuewriter);
            vr.writeData(valuewriter);
        }
    }

    private void writeSequence(ValueWriter valuewriter)
        throws DicomException, IOException
    {
        if(valuewriter.isUseUndefinedLength())
        {
            for(int i = 0; i < val.size(); i++)
            {
                DicomObject dicomobject = (DicomObject)val.elementAt(i);
                valuewriter.writeShort(65534);
                valuewriter.writeShort(57344);
                valuewriter.writeInt(-1);
                writeItems(valuewriter, dicomobject);
                valuewriter.writeShort(65534);
                valuewriter.writeShort(57357);
                valuewriter.writeInt(0);
            }

            valuewriter.writeShort(65534);
            valuewriter.writeShort(57565);
            valuewriter.writeInt(0);
        } else
        {
            for(int j = 0; j < val.size(); j++)
            {
                DicomObject dicomobject1 = (DicomObject)val.elementAt(j);
                valuewriter.writeShort(65534);
                valuewriter.writeShort(57344);
                valuewriter.writeInt(Lengths.objectLength(dicomobject1, valuewriter.getEncoding(), valuewriter.isUseUndefinedLength()) - 8);
                writeItems(valuewriter, dicomobject1);
            }

        }
    }

    private void writeFragments(ValueWriter valuewriter)
        throws IOException, DicomException
    {
        for(int i = 0; i < val.size(); i++)
        {
            byte abyte0[] = (byte[])val.elementAt(i);
            valuewriter.writeShort(65534);
            valuewriter.writeShort(57344);
            valuewriter.writeInt(abyte0.length);
            if(abyte0.length != 0)
                valuewriter.write(abyte0);
        }

        valuewriter.writeShort(65534);
        valuewriter.writeShort(57565);
        valuewriter.writeInt(0);
    }

    protected void writeData(ValueWriter valuewriter)
        throws IOException, DicomException
    {
        if(valueLength == 0 || isEmpty)
        {
            if(Debug.DEBUG >= 5)
                Debug.printMessage("VR.writeVRData <empty>", group, element);
        } else
        if(vrType == 10)
        {
            if(Debug.DEBUG >= 5)
                Debug.printMessage("VR.writeVRData <sequence>", group, element);
            writeSequence(valuewriter);
        } else
        if((vrType == 24 || vrType == 8 || vrType == 22) && val.size() > 1)
        {
            if(Debug.DEBUG >= 5)
                Debug.printMessage("VR.writeVRData <undefined length>", group, element);
            writeFragments(valuewriter);
        } else
        {
            if(Debug.DEBUG >= 5)
                Debug.printMessage("VR.writeVRData <normal>", group, element);
            valuewriter.writeValue(val, vrType);
        }
    }

    protected boolean readHeader(ElementSource elementsource)
        throws IOException, DicomException
    {
        int i = elementsource.getByteOrder();
        group = elementsource.readUnsignedShort();
        element = elementsource.readUnsignedShort();
        if(Debug.DEBUG >= 5)
            try
            {
                Debug.printMessage("VR.readVRHeader (ts: " + UID.getUIDEntry(elementsource.getByteOrder()).toString() + ")", group, element);
            }
            catch(IllegalValueException illegalvalueexception) { }
        if(group == 2)
            i = 8194;
        if(element == 0)
            vrType = 1;
        else
            vrType = DDict.getTypeCode(group, element);
        if(i == 8193)
        {
            valueLength = elementsource.readUnsignedInt();
            headerLength = 8;
        } else
        {
            String s = elementsource.readString(2);
            if(group != 65534 || element != 57357)
                vrType = DDict.getTypeCode(s);
            switch(vrType)
            {
            default:
                valueLength = elementsource.readUnsignedShort();
                headerLength = 8;
                break;

            case 0:
            case 8:
            case 10:
            case 24:
            case 27:
                elementsource.skipFully(2);
                valueLength = elementsource.readUnsignedInt();
                headerLength = 12;
                break;
            }
        }
        int j;
        if((j = DDict.getTypeFixed(vrType)) != 0 && valueLength % j != 0)
        {
            elementsource.skipFully(valueLength);
            System.err.println("Data element: (" + group + "," + element + "): " + DDict.getDescription(DDict.lookupDDict(group, element)) + " has an invalid length (" + valueLength + ")\n" + "    Skipping...");
            return false;
        } else
        {
            return true;
        }
    }

    private DicomObject readItem(DicomInputStream dicominputstream)
        throws IOException, DicomException
    {
        DicomObject dicomobject = new DicomObject();
        dicomobject.offset = dicominputstream.getPosition() - 4L;
        long l = dicominputstream.readUnsignedInt();
        if(l != -1L)
        {
            dicomobject.length = 0;
            for(long l1 = dicominputstream.getPosition() + l; dicominputstream.getPosition() != l1;)
            {
                VR vr = new VR();
                if(vr.readHeader(dicominputstream) && vr.readData(dicominputstream))
                {
                    dicomobject.length += vr.headerLength;
                    dicomobject.length += vr.valueLength;
                    dicomobject.push(vr);
                }
            }

        } else
        {
            boolean flag = false;
            for(dicomobject.length = 0; !flag;)
            {
                VR vr1 = new VR();
                if(vr1.readHeader(dicominputstream))
                {
                    if(vr1.group == 65534 && vr1.element == 57357)
                    {
                        flag = true;
                        continue;
                    }
                    if(vr1.readData(dicominputstream))
                    {
                        dicomobject.length += vr1.headerLength;
                        dicomobject.length += vr1.valueLength;
                        dicomobject.push(vr1);
                    }
                }
            }

        }
        dicomobject.length += 16;
        return dicomobject;
    }

    private Vector readSequence(DicomInputStream dicominputstream)
        throws DicomException, IOException
    {
        Vector vector = new Vector();
        if(valueLength != -1)
        {
            long l = dicominputstream.getPosition() + (long)valueLength;
            valueLength = 0;
            while(dicominputstream.getPosition() != l)
            {
                int i = dicominputstream.readUnsignedShort();
                int j = dicominputstream.readUnsignedShort();
                if(i == 65534 && j == 57344)
                {
                    DicomObject dicomobject = readItem(dicominputstream);
                    if(dicomobject != null)
                    {
                        valueLength += dicomobject.length;
                        vector.addElement(dicomobject);
                    }
                }
            }
        } else
        {
            boolean flag = false;
            for(valueLength = 0; !flag;)
            {
                int k = dicominputstream.readUnsignedShort();
                int l1 = dicominputstream.readUnsignedShort();
                if(k == 65534 && l1 == 57344)
                {
                    DicomObject dicomobject1 = readItem(dicominputstream);
                    if(dicomobject1 != null)
                    {
                        valueLength += dicomobject1.length;
                        vector.addElement(dicomobject1);
                    }
                } else
                if(k == 65534 && l1 == 57565)
                {
                    dicominputstream.skipFully(4);
                    flag = true;
                } else
                {
                    throw new DicomException("Unexpected tag read: (" + k + "," + l1 + ") at offset " + dicominputstream.getPosition());
                }
            }

        }
        valueLength += 8;
        return vector;
    }

    private Vector readUndefinedSequence(DicomInputStream dicominputstream)
        throws DicomException, IOException
    {
        Vector vector = new Vector();
        boolean flag = true;
        boolean flag1 = false;
        for(valueLength = 0; !flag1;)
        {
            int i = dicominputstream.readUnsignedShort();
            int j = dicominputstream.readUnsignedShort();
            if(i == 65534 && j == 57344)
            {
                if(flag)
                {
                    vrType = 10;
                    flag = false;
                }
                DicomObject dicomobject = readItem(dicominputstream);
                if(dicomobject != null)
                {
                    valueLength += dicomobject.length;
                    vector.addElement(dicomobject);
                }
            } else
            if(i == 65534 && j == 57565)
            {
                dicominputstream.skipFully(4);
                flag1 = true;
            } else
            {
                if(flag)
                    return readUndefinedValue(i, j, dicominputstream);
                throw new DicomException("Unexpected tag read: (" + i + "," + j + ") at offset " + dicominputstream.getPosition());
            }
        }

        valueLength += 8;
        return vector;
    }

    // Collects raw 16-bit words up to the sequence delimiter (FFFE,E0DD), kept in the stream's
    // byte order
    private Vector readUndefinedValue(int i, int j, DicomInputStream dicominputstream)
        throws DicomException, IOException
    {
        Vector vector = new Vector();
        valueLength = 0;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        boolean flag = dicominputstream.getByteOrder() != 8195;
        dataoutputstream.writeShort(flag ? Short.reverseBytes((short)i) : i);
        dataoutputstream.writeShort(flag ? Short.reverseBytes((short)j) : j);
        int k = dicominputstream.readUnsignedShort();
        int l = dicominputstream.readUnsignedShort();
        valueLength += 8;
        if(k == 65534 && l == 57565)
        {
            dicominputstream.skipFully(4);
            valueLength += 4;
            vector.addElement(bytearrayoutputstream.toByteArray());
            return vector;
        }
        dataoutputstream.writeShort(flag ? Short.reverseBytes((short)k) : k);
        while(true)
        {
            int j1 = l;
            l = dicominputstream.readUnsignedShort();
            valueLength += 2;
            if(j1 == 65534 && l == 57565)
            {
                dicominputstream.skipFully(4);
                valueLength += 4;
                vector.addElement(bytearrayoutputstream.toByteArray());
                return vector;
            }
            dataoutputstream.writeShort(flag ? Short.reverseBytes((short)j1) : j1);
        }
    }

    private Vector readFragments(DicomInputStream dicominputstream)
        throws DicomException, IOException
    {
        Vector vector = new Vector();
        valueLength = 0;
        do
        {
            int i = dicominputstream.readUnsignedShort();
            int j = dicominputstream.readUnsignedShort();
            valueLength += 4;
            if(i == 65534 && j == 57565)
                break;
            if(i != 65534 || j != 57344)
                throw new DicomException("Unexpected tag encountered: (" + i + "," + j + ").");
            int k = dicominputstream.readUnsignedInt();
            valueLength += 4;
            if(k < 0)
                throw new DicomException("Illegal fragment length: " + (k & 0xffffffffL) + " at offset " + dicominputstream.getPosition());
            byte abyte0[] = readFragmentData(dicominputstream, k);
            valueLength += k;
            vector.addElement(abyte0);
        } while(true);
        dicominputstream.skipFully(4);
        valueLength += 4;
        return vector;
    }

    private static byte[] readFragmentData(DicomInputStream dicominputstream, int k)
        throws IOException
    {
        int chunk = 65536;
        if(k <= chunk)
        {
            byte abyte0[] = new byte[k];
            dicominputstream.readFully(abyte0);
            return abyte0;
        }
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(chunk);
        byte abyte1[] = new byte[chunk];
        for(int remaining = k; remaining > 0;)
        {
            int n = Math.min(remaining, chunk);
            if(n != abyte1.length)
                abyte1 = new byte[n];
            dicominputstream.readFully(abyte1);
            bytearrayoutputstream.write(abyte1, 0, n);
            remaining -= n;
        }
        return bytearrayoutputstream.toByteArray();
    }

    protected boolean readData(DicomInputStream dicominputstream)
        throws IOException, DicomException
    {
        if(valueLength == 0)
        {
            if(Debug.DEBUG >= 5)
                Debug.printMessage("VR.readVRData <empty>", group, element);
            isEmpty = true;
            val = new Vector();
            return true;
        }
        isEmpty = false;
        if(vrType == 10)
        {
            if(Debug.DEBUG >= 5)
                Debug.printMessage("VR.readVRData <sequence>", group, element);
            val = readSequence(dicominputstream);
            if(val == null)
                return false;
        } else
        if(valueLength == -1)
            if(vrType == 0)
            {
                if(Debug.DEBUG >= 5)
                    Debug.printMessage("VR.readVRData <type unknown and undefined length>", group, element);
                val = readUndefinedSequence(dicominputstream);
                if(val == null)
                    return false;
            } else
            if(vrType == 8 || vrType == 24)
            {
                if(Debug.DEBUG >= 5)
                    Debug.printMessage("VR.readVRData <type OB or OW and undefined length>", group, element);
                val = readFragments(dicominputstream);
                if(val == null)
                    return false;
            } else
            {
                throw new DicomException("illegal type with undefined length: " + DDict.getTypeName(vrType));
            }
        else
        try
        {
            if(Debug.DEBUG >= 5)
                Debug.printMessage("VR.readVRData <normal>", group, element);
            val = dicominputstream.readValue(vrType, valueLength);
        }
        catch(Exception exception)
        {
            if(Debug.DEBUG >= 1)
            {
                System.out.println(exception);
                System.out.print("Encoding error in data of +(");
                System.out.print(ElementFormatter.toHexPadded(group, 4) + ",");
                System.out.print(ElementFormatter.toHexPadded(element, 4) + "), ");
                System.out.println("tag excluded from dataset");
            }
            return false;
        }
        return true;
    }

    private int getUndefinedVrType(int i, int j, int k)
    {
        switch(DDict.lookupDDict(i, j))
        {
        case 1184:
        case 1189:
        default:
            return 24;
        }
    }

    protected int valueLength;
    protected int headerLength;
    protected int vrType;
    protected boolean isEmpty;
}
