/*
 * Serializes a request of six fields: an Identity header, two int64 pad ids, two int32 values and
 * a boolean. Default values (null, zero, false) are never written, so mergeFrom on the receiving
 * side sees them as unset and keeps the same defaults that clear assigns. The size computation and
 * the writer test identical conditions in identical order, which keeps the length reported to an
 * enclosing message equal to the bytes produced.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Virtual pad request: header, pad ids, access mode, slot flag and the send-game switch.
 */
public final class RequestMessage extends MessageNano {
    public Identity header;
    public long vPadId;
    public long dPadId;
    public int accessMode;
    public int slotFlag;
    public boolean sendGame;

    public RequestMessage() {
        clear();
    }

    public RequestMessage clear() {
        header = null;
        vPadId = 0L;
        dPadId = 0L;
        accessMode = 0;
        slotFlag = 0;
        sendGame = false;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        // The pad ids are 64-bit. An id of 1 costs two bytes with its tag, while a negative id
        // costs eleven: the tag plus a ten-byte varint.
        if (vPadId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, vPadId);
        }
        if (dPadId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, dPadId);
        }
        if (accessMode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, accessMode);
        }
        if (slotFlag != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, slotFlag);
        }
        // Only true is sent, costing one tag byte and one value byte. False is the default and
        // adds nothing.
        if (sendGame) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, sendGame);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (vPadId != 0L) {
            output.writeInt64(2, vPadId);
        }
        if (dPadId != 0L) {
            output.writeInt64(3, dPadId);
        }
        if (accessMode != 0) {
            output.writeInt32(4, accessMode);
        }
        if (slotFlag != 0) {
            output.writeInt32(5, slotFlag);
        }
        if (sendGame) {
            output.writeBool(6, sendGame);
        }
        super.writeTo(output);
    }

    @Override
    public RequestMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                // Tags 16 and 24 carry the two pad ids as 64-bit varints. Tags 32 and 40 carry
                // fields 4 and 5 as int32.
                case 16:
                    vPadId = input.readInt64();
                    break;
                case 24:
                    dPadId = input.readInt64();
                    break;
                case 32:
                    accessMode = input.readInt32();
                    break;
                case 40:
                    slotFlag = input.readInt32();
                    break;
                // Tag 48 is field 6 as a varint, and readBool treats any nonzero value as true.
                case 48:
                    sendGame = input.readBool();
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
