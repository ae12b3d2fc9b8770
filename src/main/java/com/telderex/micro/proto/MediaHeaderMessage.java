/*
 * Protobuf-nano message with two nested messages as fields 1 and 2 and a signed 32-bit type as
 * field 3. Null messages and a zero type are omitted when writing; computeSerializedSize and
 * writeTo apply the same tests, so the length matches the bytes.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class MediaHeaderMessage extends MessageNano {
    public Identity header;
    public Item2 detail;
    public int type;

    public MediaHeaderMessage() {
        this.clear();
    }

    public MediaHeaderMessage clear() {
        this.header = null;
        this.detail = null;
        this.type = 0;
        // A cachedSize of -1 tells the base class the serialized size must be recomputed.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        }
        if (this.detail != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.detail);
        }
        if (this.type != 0) {
            // int32 encoding sign-extends negatives, so a type of -1 takes ten bytes while 1 takes
            // one.
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.type);
        }
        return size;
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) {
            output.writeMessage(1, this.header);
        }
        if (this.detail != null) {
            output.writeMessage(2, this.detail);
        }
        if (this.type != 0) {
            output.writeInt32(3, this.type);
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
                // Tag 10 is field 1 with wire type 2; the header is created only if absent, so
                // repeated occurrences merge into one instance.
                case 10: {
                    if (this.header == null) {
                        this.header = new Identity();
                    }
                    input.readMessage((MessageNano) this.header);
                    continue;
                }
                // Tag 18 is field 2, handled the same way for detail.
                case 18: {
                    if (this.detail == null) {
                        this.detail = new Item2();
                    }
                    input.readMessage((MessageNano) this.detail);
                    continue;
                }
                // Tag 24 is field 3 as a varint; a later occurrence replaces an earlier one.
                case 24: {
                    this.type = input.readInt32();
                    continue;
                }
                default: {
                    // Other tags are skipped; a false return ends the message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }
}
