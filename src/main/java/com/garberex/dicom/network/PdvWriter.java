/*
 * Output stream that collects message bytes and sends them as P-DATA-TF PDUs (type 4), each
 * carrying one PDV with a fixed presentation context id and message control header. Bytes collect
 * in buffer until it is full, and the next write sends it as a fragment. close sends whatever is
 * left with the last-fragment bit set, so close must be called once after the final write or the
 * tail of the message is never sent.
 */
package com.garberex.dicom.network;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class PdvWriter extends FilterOutputStream {
    /**
     * Values for bit 0 of the message control header: 1 marks command bytes, 0 marks data set
     * bytes.
     */
    public static final byte commandFlag = 1;
    public static final byte dataFlag = 0;
    private int maxPduLength;
    private DataOutputStream dataOut;
    private byte[] buffer;
    private int bufferCount;
    private byte messageControl;
    private int presentationContextId;

    public PdvWriter(OutputStream stream, int maxPduLength, int presentationContextId, byte messageControl) {
        super(stream);
        this.dataOut = new DataOutputStream(stream);
        if(maxPduLength == 0) {
            maxPduLength = 100000;
        } else {
            this.maxPduLength = maxPduLength;
        }

        this.messageControl = messageControl;
        this.presentationContextId = presentationContextId;
        // The six bytes left out are the PDV's four-byte length plus its context id and control
        // bytes, so a full fragment fills the maximum exactly: 16384 gives a 16378-byte buffer and
        // a PDU length of 16384. A zero maximum sizes the buffer from 100000 instead.
        this.buffer = new byte[maxPduLength - 6];
    }

    public synchronized void write(int b) throws IOException {
        // A full buffer is only sent when more bytes arrive, so the final bytes stay buffered for
        // close to send with the last-fragment bit.
        if(this.bufferCount >= this.buffer.length) {
            this.writeFragment();
        }

        this.buffer[this.bufferCount++] = (byte)b;
    }

    public synchronized void write(byte[] bytes) throws IOException {
        this.write(bytes, 0, bytes.length);
    }

    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        if(this.bufferCount >= this.buffer.length) {
            this.writeFragment();
        }

        int position;
        int remaining;
        if(length <= this.buffer.length - this.bufferCount) {
            System.arraycopy(bytes, offset, this.buffer, this.bufferCount, length);
            this.bufferCount += length;
        } else {
            // Take a 10-byte buffer holding 4 bytes and 25 new bytes: 6 fill the buffer and go
            // out, the next 10 go out as a whole fragment, and 9 stay buffered for later.
            System.arraycopy(bytes, offset, this.buffer, this.bufferCount, this.buffer.length - this.bufferCount);
            position = offset + (this.buffer.length - this.bufferCount);
            remaining = length - (this.buffer.length - this.bufferCount);
            this.bufferCount += this.buffer.length - this.bufferCount;
            this.writeFragment();
            int fullBuffers = remaining / this.buffer.length;

            for(int i = 0; i < fullBuffers; ++i) {
                System.arraycopy(bytes, position, this.buffer, 0, this.buffer.length);
                position += this.buffer.length;
                remaining -= this.buffer.length;
                this.bufferCount += this.buffer.length;
                this.writeFragment();
            }

            if(remaining > 0) {
                System.arraycopy(bytes, position, this.buffer, 0, remaining);
                this.bufferCount += remaining;
            }

        }
    }

    // sends the buffered bytes as a P-DATA-TF PDU holding a single PDV
    private void writeFragment() throws IOException {
        this.dataOut.writeByte(4);
        this.dataOut.writeByte(0);
        this.dataOut.writeInt(this.bufferCount + 6);
        this.dataOut.writeInt(this.bufferCount + 2);
        this.dataOut.writeByte(this.presentationContextId);
        this.dataOut.writeByte(this.messageControl);
        this.out.write(this.buffer, 0, this.bufferCount);
        this.bufferCount = 0;
    }

    // sends the remaining bytes with the last-fragment bit (2) set in the message control header
    public void close() throws IOException {
        if(this.bufferCount > 0) {
            this.dataOut.writeByte(4);
            this.dataOut.writeByte(0);
            this.dataOut.writeInt(this.bufferCount + 6);
            this.dataOut.writeInt(this.bufferCount + 2);
            this.dataOut.writeByte(this.presentationContextId);
            this.dataOut.writeByte(this.messageControl + 2);
            this.out.write(this.buffer, 0, this.bufferCount);
        } else {
            // With nothing buffered, an empty PDV still carries the last-fragment bit, for
            // instance when nothing was written or a long write ended exactly on a fragment
            // boundary.
            this.dataOut.writeByte(4);
            this.dataOut.writeByte(0);
            this.dataOut.writeInt(6);
            this.dataOut.writeInt(2);
            this.dataOut.writeByte(this.presentationContextId);
            this.dataOut.writeByte(this.messageControl + 2);
        }

    }
}
