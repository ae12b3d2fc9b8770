package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message pairing an optional Identity with an unsigned 64-bit amount; zero is treated as absent.
 */
public final class Wallet extends MessageNano {
    public Identity profile;
    public long amount;

    public Wallet() {
        clear();
    }

    public Wallet clear() {
        profile = null;
        amount = 0L;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (profile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, profile);
        }
        // Zero is the default and is never written, so a parsed zero and a missing field look the
        // same.
        if (amount != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, amount);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (profile != null) {
            output.writeMessage(1, profile);
        }
        if (amount != 0L) {
            output.writeUInt64(2, amount);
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
                case 10:
                    if (profile == null) {
                        profile = new Identity();
                    }
                    input.readMessage(profile);
                    break;
                // Tag 16 is field 2 as a varint: (2 << 3) | 0.
                case 16:
                    // A negative Java long stands for an unsigned value of 2^63 or more, because
                    // readUInt64 keeps the raw 64 bits.
                    amount = input.readUInt64();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
