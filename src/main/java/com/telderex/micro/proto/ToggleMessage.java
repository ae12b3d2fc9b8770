/*
 * Protobuf-nano message with one nested message as field 1 and an int32 flag as field 2 that only
 * accepts 0 or 1 when parsed. Null or zero fields are not written, so a flag of 0 never appears on
 * the wire.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ToggleMessage extends MessageNano
{
    public Identity info;
    public int flag;

    public ToggleMessage() {
        this.clear();
    }

    public ToggleMessage clear() {
        this.info = null;
        this.flag = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.info != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.info);
        }
        // Only a non-zero flag adds size, matching the write below.
        if (this.flag != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.flag);
        }
        return size;
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.info != null) {
            output.writeMessage(1, this.info);
        }
        if (this.flag != 0) {
            output.writeInt32(2, this.flag);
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
                // Tag 10 is field 1 length-delimited; an existing info instance is reused, so
                // repeats merge into it.
                case 10: {
                    if (this.info == null) {
                        this.info = new Identity();
                    }
                    input.readMessage((MessageNano) this.info);
                    continue;
                }
                // Tag 16 is varint field 2. Values other than 0 and 1 are consumed but dropped,
                // leaving flag unchanged: reading 2 after an earlier 1 keeps 1.
                case 16: {
                    final int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1: {
                            this.flag = value;
                            continue;
                        }
                    }
                    continue;
                }
                default: {
                    // Other tags are skipped; a false return ends parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }
}
