/*
 * Holds a reply of an Identity header and an Item2 result as fields 1 and 2. writeTo emits them in
 * field-number order, and computeSerializedSize counts exactly the fields written, so nesting via
 * writeMessage gets a matching length. Parsing stops when readTag returns 0 at the end of input or
 * an end-group tag is met.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to command 4: the request header and its result code.
 */
public final class SessionRsp extends MessageNano {
    public Identity header;
    public Item2 result;

    public SessionRsp() {
        clear();
    }

    public SessionRsp clear() {
        header = null;
        // Both nested fields default to null, meaning absent on the wire. Either may still be null
        // after parsing a reply that omits it.
        result = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (result != null) {
            // A null result contributes nothing. A non-null but empty Item2 still costs two bytes:
            // the tag and a zero length.
            size += CodedOutputByteBufferNano.computeMessageSize(2, result);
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
        super.writeTo(output);
    }

    @Override
    public SessionRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                // Tag 18 is field 2 (2 << 3 | 2). An Item2 is created only the first time, so a
                // repeated field merges into it.
                case 18:
                    if (result == null) {
                        result = new Item2();
                    }
                    input.readMessage(result);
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
