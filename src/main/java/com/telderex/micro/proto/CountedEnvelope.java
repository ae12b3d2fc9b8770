/*
 * Wraps an Identity header, an Item2 body and an int32 count as fields 1, 2 and 3 of a protobuf
 * nano message. Only header, body and count are sized and written; a null message or a zero count
 * is skipped. result is filled by mergeFrom as a second reference to the parsed body and is never
 * serialized. clear resets all four fields to those defaults.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CountedEnvelope extends MessageNano {

    public Identity header;

    public Item2 body;
    /** The body as the reply parser names it; set when parsed. */
    public Item2 result;

    public int count;

    public CountedEnvelope() {
        clear();
    }

    public CountedEnvelope clear() {
        header = null;
        body = null;
        result = null;
        count = 0;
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
        if (count != 0) {
            // writeInt32 sign-extends a negative count, so a negative value takes ten varint bytes
            // here.
            size += CodedOutputByteBufferNano.computeInt32Size(3, count);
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
        if (count != 0) {
            output.writeInt32(3, count);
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
                default: {
                    dont: {
                        // parseUnknownField skips a field this message does not declare and
                        // returns true; false means an end-group tag was met, so parsing of this
                        // message stops there.
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break dont;
                        } else {
                            return this;
                        }
                    }
                    break;
                }
                case 10: {
                    // A repeated header field merges into the existing object instead of replacing
                    // it, following protobuf merge rules.
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                }
                case 18: {
                    if (body == null) {
                        body = new Item2();
                    }
                    input.readMessage(body);
                    // result shares the body instance, so a change through one name shows through
                    // the other; assigning body directly later does not update result.
                    result = body;
                    break;
                }
                case 24: {
                    count = input.readInt32();
                    break;
                }
            }
        }
    }
}
