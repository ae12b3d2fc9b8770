package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with an Identity, an Item2, a signed 32-bit count and an Extra detail on fields 1 to 4.
 */
public final class Order extends MessageNano {
    public Identity header;
    public Item2 item;
    /** The item as the reply parser names it; set when parsed. */
    public Item2 result;
    public int count;
    public Extra detail;

    public Order() {
        clear();
    }

    public Order clear() {
        header = null;
        item = null;
        result = null;
        count = 0;
        detail = null;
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
        // A negative count is still written; as int32 it is sign-extended and takes ten bytes on
        // the wire.
        if (count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, count);
        }
        if (detail != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, detail);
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
        if (count != 0) {
            output.writeInt32(3, count);
        }
        if (detail != null) {
            output.writeMessage(4, detail);
        }
        // Known fields go out in field-number order, then the unknown fields the base class kept.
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
                    result = item;
                    break;
                // Tag 24 is field 3 as a varint: (3 << 3) | 0.
                case 24:
                    count = input.readInt32();
                    break;
                // Tag 34 is field 4, length-delimited: (4 << 3) | 2.
                case 34:
                    if (detail == null) {
                        detail = new Extra();
                    }
                    input.readMessage(detail);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
