/*
 * Protobuf-nano message of three unsigned 32-bit fields numbered 1 to 3, serialized proto3-style:
 * a field holding 0 is left off the wire and reads back as 0.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CounterMessage extends MessageNano
{
    public int firstValue;
    public int secondValue;
    public int thirdValue;

    public CounterMessage() {
        this.clear();
    }

    public CounterMessage clear() {
        this.firstValue = 0;
        this.secondValue = 0;
        this.thirdValue = 0;
        // -1 marks the cached serialized size as stale, so it is recomputed after the fields
        // change.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each size term must use the same non-zero test as writeTo, or the precomputed length
        // would not match the bytes written.
        if (this.firstValue != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.firstValue);
        }
        if (this.secondValue != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.secondValue);
        }
        if (this.thirdValue != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(3, this.thirdValue);
        }
        return size;
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.firstValue != 0) {
            output.writeUInt32(1, this.firstValue);
        }
        if (this.secondValue != 0) {
            output.writeUInt32(2, this.secondValue);
        }
        if (this.thirdValue != 0) {
            output.writeUInt32(3, this.thirdValue);
        }
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                // Tag 0 means the input is exhausted.
                case 0: {
                    return this;
                }
                // A tag is the field number shifted left by three plus wire type 0 (varint): field
                // 1 gives 8, field 2 gives 16 and field 3 gives 24. A repeated field overwrites
                // the earlier value.
                case 8: {
                    this.firstValue = input.readUInt32();
                    continue;
                }
                case 16: {
                    this.secondValue = input.readUInt32();
                    continue;
                }
                case 24: {
                    this.thirdValue = input.readUInt32();
                    continue;
                }
                default: {
                    // Other tags are skipped; parseUnknownField returns false on an end-group tag,
                    // which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }
}
