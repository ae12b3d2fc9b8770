package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Leaf message: an unsigned 64-bit serial and two strings on fields 1 to 3, and no sub-messages.
 */
public final class Identity extends MessageNano {
    public long serial;
    public String title;
    public String summary;
    /** The request id as replies name it: field 3 (summary) as parsed. */
    public String reqId;

    public Identity() {
        clear();
    }

    public Identity clear() {
        serial = 0L;
        // Strings default to empty rather than null; assigning null would make the size and write
        // steps throw.
        title = "";
        summary = "";
        reqId = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each field equal to its default (0 or "") is left out, so a default message serializes
        // to zero bytes.
        if (serial != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(1, serial);
        }
        if (!title.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, title);
        }
        if (!summary.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, summary);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (serial != 0L) {
            output.writeUInt64(1, serial);
        }
        if (!title.equals("")) {
            output.writeString(2, title);
        }
        if (!summary.equals("")) {
            output.writeString(3, summary);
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
                // Tag 8 is field 1 as a varint: (1 << 3) | 0.
                case 8:
                    serial = input.readUInt64();
                    break;
                case 18:
                    title = input.readString();
                    break;
                case 26:
                    summary = input.readString();
                    reqId = summary;
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
