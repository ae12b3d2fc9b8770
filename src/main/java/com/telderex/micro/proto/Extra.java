/*
 * Carries two int32 fields, codec as field 1 and streamType as field 2, in the protobuf nano wire
 * format. computeSerializedSize and writeTo test and visit the fields in the same order, so the
 * reported size matches the bytes written, and mergeFrom reads tags until the input ends, keeping
 * only these two fields.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Codec and stream type of a codec switch or stream change.
 */
public final class Extra extends MessageNano {
    public int codec;
    public int streamType;

    public Extra() {
        clear();
    }

    public Extra clear() {
        codec = 0;
        streamType = 0;
        // Resetting cachedSize to -1 makes the next size query recompute instead of reusing a size
        // taken before clear.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Zero is never written, so a reader sees absent and zero alike; codec = 5 adds one tag
        // byte and one value byte, while a negative value takes ten value bytes.
        if (codec != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, codec);
        }
        if (streamType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, streamType);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (codec != 0) {
            output.writeInt32(1, codec);
        }
        if (streamType != 0) {
            output.writeInt32(2, streamType);
        }
        super.writeTo(output);
    }

    @Override
    public Extra mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    codec = input.readInt32();
                    break;
                case 16:
                    streamType = input.readInt32();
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
