package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with three optional sub-messages on fields 1 to 3; a null field is absent and is neither
 * sized nor written.
 */
public final class Envelope3 extends MessageNano {
    public Identity header;
    public Item2 item;
    public Version extra;

    public Envelope3() {
        clear();
    }

    public Envelope3 clear() {
        header = null;
        item = null;
        extra = null;
        // Setting -1 marks the cached size as stale, so the next size request recomputes it.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (item != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, item);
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
        if (item != null) {
            output.writeMessage(2, item);
        }
        if (extra != null) {
            output.writeMessage(3, extra);
        }
        // Unknown fields kept by the base class are written after the known ones.
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2 (length-delimited), computed as (1 << 3) | 2.
                case 10:
                    // A repeated field 1 merges into the existing Identity instead of replacing
                    // it.
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                case 18:
                    if (item == null) {
                        item = new Item2();
                    }
                    input.readMessage(item);
                    break;
                case 26:
                    if (extra == null) {
                        extra = new Version();
                    }
                    input.readMessage(extra);
                    break;
                default:
                    // An unknown tag is skipped; a false return (an end-group tag) stops parsing
                    // and returns this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
