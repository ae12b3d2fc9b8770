/*
 * Decodes and encodes a message whose only recognised field is an Identity header at field 1,
 * using the protobuf nano runtime. Other fields in the input are skipped during mergeFrom and are
 * not kept. With a null header, this class writes nothing.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Notice of command 38; only its header is read.
 */
public final class MediaApplyRsp extends MessageNano {
    public Identity header;

    public MediaApplyRsp() {
        clear();
    }

    public MediaApplyRsp clear() {
        header = null;
        // Any size computed before the reset is discarded, so the next size query matches the new
        // state.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A null header adds nothing. Otherwise the size is tag byte, length varint and the
        // header's size.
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
    public MediaApplyRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1, length-delimited. The header is created on first sight and
                // merged into after that.
                case 10:
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                default:
                    // Every other field is consumed and discarded; only an end-group tag stops
                    // parsing here.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
