package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message pairing an optional Identity with a signed 32-bit count on field 2.
 */
public final class Badge extends MessageNano {
    public Identity profile;
    public int count;

    public Badge() {
        clear();
    }

    public Badge clear() {
        profile = null;
        count = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (profile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, profile);
        }
        // A zero count is left out, so a missing count and a zero count parse the same.
        if (count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, count);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (profile != null) {
            output.writeMessage(1, profile);
        }
        if (count != 0) {
            output.writeInt32(2, count);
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
                // A repeated field 1 merges into the existing Identity; a later scalar field in
                // the message replaces its earlier value.
                case 10:
                    if (profile == null) {
                        profile = new Identity();
                    }
                    input.readMessage(profile);
                    break;
                // Tag 16 is field 2 as a varint: (2 << 3) | 0.
                case 16:
                    count = input.readInt32();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
