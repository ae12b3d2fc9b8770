/*
 * Carries a session timeout reply: an Identity header, an Item2 result and a nested Timeout
 * message holding three unsigned 32-bit values. The outer message writes each nested message with
 * a length prefix, and Timeout.computeSerializedSize supplies that length, so the two classes'
 * size and write methods must stay in step. Parsing descends the same way: tag 26 hands the stream
 * to Timeout.mergeFrom, which reads until the nested length is used up.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Session timeout reply: result and the timeouts in force.
 */
public final class SessionTimeoutResponse extends MessageNano {
    public Identity header;
    public Item2 ret;
    public Timeout timeout;

    public SessionTimeoutResponse() {
        clear();
    }

    public SessionTimeoutResponse clear() {
        header = null;
        ret = null;
        // All three nested messages start null, so a freshly cleared reply serializes to nothing.
        timeout = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (ret != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, ret);
        }
        // A non-null Timeout is written even when all three values are zero; it then costs a tag
        // and a zero length byte, two bytes.
        if (timeout != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, timeout);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (ret != null) {
            output.writeMessage(2, ret);
        }
        if (timeout != null) {
            output.writeMessage(3, timeout);
        }
        super.writeTo(output);
    }

    @Override
    public SessionTimeoutResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                case 18:
                    if (ret == null) {
                        ret = new Item2();
                    }
                    input.readMessage(ret);
                    break;
                // Tag 26 is field 3, length-delimited. readMessage limits Timeout.mergeFrom to the
                // nested length, where readTag returns 0 and the nested loop ends.
                case 26:
                    if (timeout == null) {
                        timeout = new Timeout();
                    }
                    input.readMessage(timeout);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Heartbeat timeout, inactivity alert and inactivity timeout.
     */
    public static final class Timeout extends MessageNano {
        /**
         * These values are held in a signed int but sent as uint32, so a value above
         * Integer.MAX_VALUE appears negative here while still encoding as a five-byte varint.
         */
        public int heartbeatTimeout;
        public int inactiveAlert;
        public int inactiveTimeout;

        public Timeout() {
            clear();
        }

        public Timeout clear() {
            heartbeatTimeout = 0;
            inactiveAlert = 0;
            inactiveTimeout = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // uint32 encoding does not sign-extend, so unlike int32 a value with the high bit set
            // costs at most five varint bytes. A value of 30 costs two bytes with its tag, and 300
            // costs three.
            if (heartbeatTimeout != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(1, heartbeatTimeout);
            }
            if (inactiveAlert != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(2, inactiveAlert);
            }
            if (inactiveTimeout != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, inactiveTimeout);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (heartbeatTimeout != 0) {
                output.writeUInt32(1, heartbeatTimeout);
            }
            if (inactiveAlert != 0) {
                output.writeUInt32(2, inactiveAlert);
            }
            if (inactiveTimeout != 0) {
                output.writeUInt32(3, inactiveTimeout);
            }
            super.writeTo(output);
        }

        @Override
        public Timeout mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 8, 16 and 24 are fields 1 to 3 as varints. readUInt32 keeps the low 32
                    // bits, so the int's sign bit carries the top bit of the unsigned value.
                    case 8:
                        heartbeatTimeout = input.readUInt32();
                        break;
                    case 16:
                        inactiveAlert = input.readUInt32();
                        break;
                    case 24:
                        inactiveTimeout = input.readUInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
