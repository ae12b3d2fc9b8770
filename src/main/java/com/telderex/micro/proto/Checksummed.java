/*
 * Encodes and decodes a protobuf nano message made of two fixed-width 32-bit numbers and a byte
 * payload. writeTo and computeSerializedSize use the same skip rules, so a zero number or a
 * zero-length payload is neither counted nor written, and a reader gets the default back.
 * mergeFrom accepts the fields in any order until the input ends. A later occurrence of a field
 * replaces the earlier value.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class Checksummed extends MessageNano {

    /**
     * Declared first, but carried as field 2 on the wire; seqNo is field 1, which is why writeTo
     * emits seqNo before ackNo.
     */
    public int ackNo;

    public int seqNo;

    public byte[] payload;

    public Checksummed() {
        clear();
    }

    public Checksummed clear() {
        ackNo = 0;
        seqNo = 0;
        payload = WireFormatNano.EMPTY_BYTES;
        // Marks the cached size as stale so that the next size query recomputes it for the cleared
        // values.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (seqNo != 0) {
            size += CodedOutputByteBufferNano.computeFixed32Size(1, seqNo);
        }
        if (ackNo != 0) {
            size += CodedOutputByteBufferNano.computeFixed32Size(2, ackNo);
        }
        if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(3, payload);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (seqNo != 0) {
            output.writeFixed32(1, seqNo);
        }
        if (ackNo != 0) {
            output.writeFixed32(2, ackNo);
        }
        if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(3, payload);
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
                // Tag 13 is field 1 with wire type 5 (1 << 3 | 5), a 4-byte little-endian fixed32;
                // tag 21 below is field 2 in the same form.
                case 13: {
                    seqNo = input.readFixed32();
                    break;
                }
                case 21: {
                    ackNo = input.readFixed32();
                    break;
                }
                // Tag 26 is field 3 as length-delimited (3 << 3 | 2); the bytes read here replace
                // any earlier payload.
                case 26: {
                    payload = input.readBytes();
                    break;
                }
                default: {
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
