/*
 * Holds three unsigned 32-bit numbers, major, minor and patch, as fields 1, 2 and 3 of a protobuf
 * nano message. Each one is written as an unsigned varint only when it is non-zero.
 * computeSerializedSize sums the same fields, so its result matches the bytes writeTo produces.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Version extends MessageNano {

    public int major;

    public int minor;

    public int patch;

    public Version() {
        clear();
    }

    public Version clear() {
        major = 0;
        minor = 0;
        patch = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (major != 0) {
            // Sizes the value as unsigned, so a negative int counts as a five-byte varint rather
            // than the ten bytes an int32 would take.
            size += CodedOutputByteBufferNano.computeUInt32Size(1, major);
        }
        if (minor != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, minor);
        }
        if (patch != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(3, patch);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (major != 0) {
            output.writeUInt32(1, major);
        }
        if (minor != 0) {
            output.writeUInt32(2, minor);
        }
        if (patch != 0) {
            output.writeUInt32(3, patch);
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
                // Tags 8, 16 and 24 are fields 1, 2 and 3 with wire type 0. readUInt32 returns the
                // raw 32 bits, so values above Integer.MAX_VALUE come back negative.
                case 8: {
                    major = input.readUInt32();
                    break;
                }
                case 16: {
                    minor = input.readUInt32();
                    break;
                }
                case 24: {
                    patch = input.readUInt32();
                    break;
                }
                default: {
                    // Unknown fields are skipped; on an end-group tag parseUnknownField returns
                    // false and parsing stops.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
                }
            }
        }
    }
}
