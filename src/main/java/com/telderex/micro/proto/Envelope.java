/*
 * Carries an Identity head as field 1 and an Item2 body as field 2 in a protobuf nano message.
 * Serialization looks only at head and body and skips whichever is null. mergeFrom parses those
 * two and also points header at head and result at body, so code that reads the reply by those
 * names sees the parsed objects. Neither alias is written back out.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Envelope extends MessageNano {

    public Identity head;

    public Item2 body;
    /** head and body as the reply parser names them; set when parsed. */
    public Identity header;
    public Item2 result;

    public Envelope() {
        clear();
    }

    public Envelope clear() {
        head = null;
        body = null;
        header = null;
        result = null;
        // Invalidates any size cached by an earlier computation so that it is recomputed for the
        // cleared state.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (head != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, head);
        }
        if (body != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, body);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (head != null) {
            output.writeMessage(1, head);
        }
        if (body != null) {
            output.writeMessage(2, body);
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
                        // Unknown fields are skipped; a false return signals an end-group tag and
                        // ends the parse here.
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break dont;
                        } else {
                            return this;
                        }
                    }
                    break;
                }
                case 10: {
                    if (head == null) {
                        head = new Identity();
                    }
                    input.readMessage(head);
                    // Only mergeFrom keeps header in step with head; assigning head directly
                    // leaves header at its old value, which clear sets to null.
                    header = head;
                    break;
                }
                case 18: {
                    if (body == null) {
                        body = new Item2();
                    }
                    input.readMessage(body);
                    result = body;
                    break;
                }
            }
        }
    }
}
