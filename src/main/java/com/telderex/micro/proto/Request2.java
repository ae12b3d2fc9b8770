/*
 * Encodes a request as an Identity header, an int32 mode and an Extra message (fields 1 to 3) in
 * protobuf nano form. Null messages and a zero mode are left out on output, and
 * computeSerializedSize follows the same rules as writeTo. On parsing, mode keeps only the values
 * 0, 1 and 2. Nested messages merge into instances that are already present.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Request2 extends MessageNano {

    public Identity header;

    public int mode;

    public com.telderex.micro.proto.Extra extra;

    public Request2() {
        clear();
    }

    public Request2 clear() {
        header = null;
        mode = 0;
        extra = null;
        // Drops any cached size so that the next query reflects the cleared fields.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (mode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, mode);
        }
        if (extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, extra);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (mode != 0) {
            output.writeInt32(2, mode);
        }
        if (extra != null) {
            output.writeMessage(3, extra);
        }
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    dont: {
                        // Unknown fields are skipped; a false result means an end-group tag, which
                        // ends this message.
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break dont;
                        } else {
                            return this;
                        }
                    }
                    break;
                }
                case 10: {
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                }
                // Tag 16 is field 2 as a varint (2 << 3 | 0).
                case 16: {
                    int value = input.readInt32();
                    // A value of 3 or more, or a negative value, is ignored and mode keeps its
                    // previous value; since 0 is accepted, an explicit zero on the wire resets
                    // mode.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2: {
                            mode = value;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 26: {
                    if (extra == null) {
                        // Created only on the first occurrence, so a second field 3 merges into
                        // the same Extra.
                        extra = new com.telderex.micro.proto.Extra();
                    }
                    input.readMessage(extra);
                    break;
                }
            }
        }
    }
}
