/*
 * Protobuf-nano message of two nested messages, info as field 1 and detail as field 2; either may
 * be null and is then omitted from the output.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class MediaHeaderMessageB extends MessageNano {
    public Identity info;
    public Item2 detail;

    public MediaHeaderMessageB() {
        this.clear();
    }

    public MediaHeaderMessageB clear() {
        this.info = null;
        this.detail = null;
        // A cachedSize of -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each present message adds its tag, a varint length prefix and its own size; the null
        // tests must stay in step with writeTo.
        if (this.info != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.info);
        }
        if (this.detail != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.detail);
        }
        return size;
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.info != null) {
            output.writeMessage(1, this.info);
        }
        if (this.detail != null) {
            output.writeMessage(2, this.detail);
        }
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Tag 10 is field 1 length-delimited; an existing info is reused, so a repeated
                // field merges into it instead of replacing it.
                case 10: {
                    if (this.info == null) {
                        this.info = new Identity();
                    }
                    input.readMessage((MessageNano) this.info);
                    continue;
                }
                // Tag 18 is field 2, merged into detail in the same way.
                case 18: {
                    if (this.detail == null) {
                        this.detail = new Item2();
                    }
                    input.readMessage((MessageNano) this.detail);
                    continue;
                }
                default: {
                    // Unlisted tags are skipped; parseUnknownField returning false (an end-group
                    // tag) stops parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }
}
