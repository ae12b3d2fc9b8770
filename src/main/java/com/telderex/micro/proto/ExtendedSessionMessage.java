package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Two nested messages plus two uint64 times at fields 3 and 4. A time of 0 is treated as unset and
 * not written.
 */
public final class ExtendedSessionMessage extends MessageNano {
    public Identity info;
    public Item2 detail;
    public long startTime;
    public long endTime;

    public ExtendedSessionMessage() {
        clear();
    }

    public ExtendedSessionMessage clear() {
        info = null;
        detail = null;
        startTime = 0;
        endTime = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (info != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, info);
        }
        if (detail != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, detail);
        }
        // computeSerializedSize and writeTo must test the same conditions, or the size prefix will
        // not match the bytes written.
        if (startTime != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(3, startTime);
        }
        if (endTime != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(4, endTime);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (info != null) {
            output.writeMessage(1, info);
        }
        if (detail != null) {
            output.writeMessage(2, detail);
        }
        if (startTime != 0) {
            output.writeUInt64(3, startTime);
        }
        if (endTime != 0) {
            output.writeUInt64(4, endTime);
        }
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tags 10 and 18 carry the nested messages, which merge on repeat. Tags 24 and 32
            // carry the times, which keep the last value read.
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown fields are skipped. An end-group tag ends the parse with what has
                    // been read.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    if (info == null) {
                        info = new Identity();
                    }
                    input.readMessage(info);
                    break;
                }
                case 18: {
                    if (detail == null) {
                        detail = new Item2();
                    }
                    input.readMessage(detail);
                    break;
                }
                case 24: {
                    startTime = input.readUInt64();
                    break;
                }
                case 32: {
                    endTime = input.readUInt64();
                    break;
                }
            }
        }
    }
}
