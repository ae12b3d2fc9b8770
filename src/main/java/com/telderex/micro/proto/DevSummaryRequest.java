/*
 * Serializes and parses a nano protobuf message whose only field is an Identity header under field
 * number 1.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Device summary request (command 45): the header alone.
 */
public final class DevSummaryRequest extends MessageNano {
    public Identity header;

    public DevSummaryRequest() {
        clear();
    }

    public DevSummaryRequest clear() {
        header = null;
        // -1 marks the cached serialized size as unset.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A null header gives size 0 and an empty write, so the message serializes to no bytes at
        // all.
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        super.writeTo(output);
    }

    @Override
    public DevSummaryRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1, length-delimited; an existing header is merged into, not
                // replaced.
                case 10:
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                default:
                    // Any other field is skipped and discarded, and a false return stops the loop
                    // early.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
