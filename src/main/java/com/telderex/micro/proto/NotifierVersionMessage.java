/*
 * Pairs an optional Identity header (field 1) with an optional Version message (field 2) and
 * converts the pair to and from the protobuf nano format. Both are length-delimited nested
 * messages, written only when non-null, in field order. mergeFrom creates each nested object on
 * first use and merges into it when the same field appears again.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Notifier version message (command 53): header and the client version.
 */
public final class NotifierVersionMessage extends MessageNano {
    public Identity header;
    public Version version;

    public NotifierVersionMessage() {
        clear();
    }

    public NotifierVersionMessage clear() {
        header = null;
        // A null version is left out on write, and decoding leaves it null when field 2 is
        // missing.
        version = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        // Adds tag, length varint and the nested version's size; a 4-byte version adds 1 + 1 + 4 =
        // 6 bytes.
        if (version != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, version);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (version != null) {
            output.writeMessage(2, version);
        }
        // Runs after the known fields so that the byte order matches the base-first count in
        // computeSerializedSize.
        super.writeTo(output);
    }

    @Override
    public NotifierVersionMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                // 18 is field 2 with wire type 2. Reusing an existing Version means a second field
                // 2 merges into the first.
                case 18:
                    if (version == null) {
                        version = new Version();
                    }
                    input.readMessage(version);
                    break;
                default:
                    // Unknown tags are skipped; an end-group tag stops parsing and returns this
                    // message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
