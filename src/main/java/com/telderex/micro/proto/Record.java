/*
 * Packs an Identity header, an Item2 body, an unsigned 64-bit sequence, an int32 kind, a
 * RecordInfo meta and a text string as fields 1 through 6 of a protobuf nano message. Each of
 * these fields is left out of both the size and the output when it holds its default (null, zero
 * or the empty string). mergeFrom also points result at the parsed body. For kind it accepts only
 * a fixed set of numbers, so an unlisted value read from the wire is discarded rather than stored.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Record extends MessageNano {

    public Identity header;

    public Item2 body;
    /** The body as the reply parser names it; set when parsed. */
    public Item2 result;

    public long sequence;

    public int kind;

    public RecordInfo meta;

    public String text;

    public Record() {
        clear();
    }

    public Record clear() {
        header = null;
        body = null;
        result = null;
        sequence = 0L;
        kind = 0;
        meta = null;
        // text starts as the empty string rather than null, because the size and write paths call
        // equals on it.
        text = "";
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
        if (sequence != 0L) {
            // computeUInt64Size treats the long as unsigned, so a negative sequence costs the full
            // ten varint bytes.
            size += CodedOutputByteBufferNano.computeUInt64Size(3, sequence);
        }
        if (kind != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, kind);
        }
        if (meta != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, meta);
        }
        if (!this.text.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.text);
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
        if (sequence != 0L) {
            output.writeUInt64(3, sequence);
        }
        if (kind != 0) {
            output.writeInt32(4, kind);
        }
        if (meta != null) {
            output.writeMessage(5, meta);
        }
        if (!this.text.equals("")) {
            output.writeString(6, this.text);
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
                        // Skips fields this message does not declare; a false return marks an
                        // end-group tag and stops parsing.
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break dont;
                        } else {
                            return this;
                        }
                    }
                    break;
                }
                case 10: {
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
                    // result aliases body, so after parsing both names refer to the same Item2.
                    result = body;
                    break;
                }
                case 24: {
                    sequence = input.readUInt64();
                    break;
                }
                case 32: {
                    int value = input.readInt32();
                    // Only 0 to 7, 9, 11, 12, 13 and 17 are kept. For example, a wire value of 8
                    // is read and dropped, leaving kind at whatever it held before, and it is not
                    // kept as an unknown field.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                        case 17: {
                            kind = value;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 42: {
                    if (meta == null) {
                        meta = new RecordInfo();
                    }
                    input.readMessage(meta);
                    break;
                }
                case 50: {
                    // A later text field replaces the earlier one rather than being joined to it.
                    text = input.readString();
                    break;
                }
            }
        }
    }
}
