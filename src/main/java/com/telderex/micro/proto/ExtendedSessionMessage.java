/*
 * Protobuf-nano message with two nested messages (fields 1 and 2) and two unsigned 64-bit values
 * (fields 3 and 4). Null messages and zero values are omitted when writing, and parsing merges
 * into any nested instance already present.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ExtendedSessionMessage extends MessageNano {
    public Identity header;
    public Item2 result;
    public long startTime;
    public long endTime;

    public ExtendedSessionMessage() {
        clear();
    }

    public ExtendedSessionMessage clear() {
        header = null;
        result = null;
        startTime = 0;
        endTime = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A message field adds its tag, a length prefix and the nested size; the null checks match
        // writeTo, so the computed size agrees with the output.
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (result != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, result);
        }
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
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (result != null) {
            output.writeMessage(2, result);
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
            switch (tag) {
                case 0:
                    return this;
                // The default label sits first, but a Java switch dispatches by value, so it only
                // handles tags not listed below; break leaves the switch and the loop reads the
                // next tag.
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 is field 1 with wire type 2 (length-delimited); an existing header is
                // reused, so a second occurrence merges into it rather than replacing it.
                case 10: {
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                }
                case 18: {
                    if (result == null) {
                        result = new Item2();
                    }
                    input.readMessage(result);
                    break;
                }
                // Tags 24 and 32 are varint fields 3 and 4; the last occurrence wins.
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
