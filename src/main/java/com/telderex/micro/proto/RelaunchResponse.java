/*
 * Carries a relaunch reply of six fields: three nested messages (an Identity header, an Item2 body
 * and a GameResponse.AllocInfo), a 64-bit sequence, an int32 kind and a string. Each field is left
 * off the wire when it holds its default: null, zero or the empty string. computeSerializedSize
 * mirrors writeTo field by field, so the length prefix a parent writes matches the bytes.
 * mergeFrom fills the fields from a stream and skips unknown tags.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Relaunch reply: result, the allocation and the player code text.
 */
public final class RelaunchResponse extends MessageNano {
    public Identity header;
    public Item2 body;
    public long sequence;
    public int kind;
    public GameResponse.AllocInfo meta;
    public String text;

    public RelaunchResponse() {
        clear();
    }

    public RelaunchResponse clear() {
        header = null;
        body = null;
        sequence = 0L;
        kind = 0;
        meta = null;
        // The string starts empty rather than null because the size and write methods call
        // text.equals without a null guard, so text must stay non-null.
        text = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (body != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, body);
        }
        // sequence is written as int64. A value such as 1000 takes a tag byte and a two-byte
        // varint, three bytes in all.
        if (sequence != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, sequence);
        }
        if (kind != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, kind);
        }
        if (meta != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, meta);
        }
        // An empty string is the default and is left out. A nonempty one costs the tag, a varint
        // length and its UTF-8 bytes, so "ab" takes 1 + 1 + 2 = 4 bytes.
        if (!text.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, text);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (body != null) {
            output.writeMessage(2, body);
        }
        if (sequence != 0L) {
            output.writeInt64(3, sequence);
        }
        if (kind != 0) {
            output.writeInt32(4, kind);
        }
        if (meta != null) {
            output.writeMessage(5, meta);
        }
        if (!text.equals("")) {
            output.writeString(6, text);
        }
        super.writeTo(output);
    }

    @Override
    public RelaunchResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                    if (body == null) {
                        body = new Item2();
                    }
                    input.readMessage(body);
                    break;
                // Tag 24 is field 3, a varint read as a 64-bit value. Tag 32 is field 4, read as
                // int32.
                case 24:
                    sequence = input.readInt64();
                    break;
                case 32:
                    kind = input.readInt32();
                    break;
                case 42:
                    if (meta == null) {
                        meta = new GameResponse.AllocInfo();
                    }
                    input.readMessage(meta);
                    break;
                // Tag 50 is field 6 (6 << 3 | 2). The string replaces any earlier value rather
                // than appending to it.
                case 50:
                    text = input.readString();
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
