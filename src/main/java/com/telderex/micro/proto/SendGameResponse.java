/*
 * Wraps a reply of an Identity header and a ResponseStatus, both optional nested messages. Each is
 * counted and written only when non-null, with size and write in the same field order. Parsing
 * creates each nested object on first sight and merges later copies into it, until readTag reports
 * the end of input with 0.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Send game reply.
 */
public final class SendGameResponse extends MessageNano {
    public Identity header;
    public ResponseStatus status;

    public SendGameResponse() {
        clear();
    }

    public SendGameResponse clear() {
        header = null;
        status = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A nested message costs a tag byte, a varint length and its own serialized size, so a
        // 20-byte header adds 22.
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (status != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, status);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (status != null) {
            output.writeMessage(2, status);
        }
        super.writeTo(output);
    }

    @Override
    public SendGameResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                    // If a second field-2 entry arrives, its fields merge into the same
                    // ResponseStatus: the fields it sets are overwritten and the rest keep their
                    // earlier values.
                    if (status == null) {
                        status = new ResponseStatus();
                    }
                    input.readMessage(status);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        // parseUnknownField skips fields not listed above and returns false only
                        // on an end-group tag, which ends this message.
                        return this;
                    }
                    break;
            }
        }
    }
}
