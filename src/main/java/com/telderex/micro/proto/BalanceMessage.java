/*
 * Converts a two-field notice, an Identity header and a long time value, to and from the protobuf
 * nano wire format.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Balance notice (command 29): header and the remaining play time.
 */
public final class BalanceMessage extends MessageNano {
    public Identity header;
    /**
     * A value of 0 is left off the wire, so a notice with zero balance serializes as the header
     * alone.
     */
    public long balanceTime;

    public BalanceMessage() {
        clear();
    }

    public BalanceMessage clear() {
        header = null;
        balanceTime = 0L;
        // -1 tells the base class no size has been cached yet.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (balanceTime != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, balanceTime);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (balanceTime != 0L) {
            output.writeInt64(2, balanceTime);
        }
        super.writeTo(output);
    }

    @Override
    public BalanceMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1, length-delimited; tag 16 is field 2 as a varint; 0 ends the
                // input.
                case 10:
                    // The header is merged into an existing object, not replaced.
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                case 16:
                    balanceTime = input.readInt64();
                    break;
                default:
                    // Unknown fields are skipped without being kept; a false return ends the merge
                    // early.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
