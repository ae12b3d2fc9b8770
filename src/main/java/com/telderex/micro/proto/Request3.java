package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with an Identity, an Item2, an unsigned 64-bit total and a nested Detail on fields 1 to
 * 4.
 */
public final class Request3 extends MessageNano {
    public Identity header;
    public Item2 result;
    public long total;
    public Detail detail;

    public Request3() {
        clear();
    }

    public Request3 clear() {
        header = null;
        result = null;
        total = 0L;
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
        if (result != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, result);
        }
        // A zero total is left out, and a parsed message without field 3 reads back as zero.
        if (total != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(3, total);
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
        if (result != null) {
            output.writeMessage(2, result);
        }
        if (total != 0L) {
            output.writeUInt64(3, total);
        }
        if (detail != null) {
            output.writeMessage(4, detail);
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
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                case 18:
                    if (result == null) {
                        result = new Item2();
                    }
                    input.readMessage(result);
                    break;
                // Tag 24 is field 3 as a varint; the bits are kept as-is, so totals of 2^63 or
                // more read back negative.
                case 24:
                    total = input.readUInt64();
                    break;
                // Tag 34 is field 4, length-delimited; repeated occurrences merge into one Detail.
                case 34:
                    if (detail == null) {
                        detail = new Detail();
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

    /**
     * Nested message holding two strings on fields 2 and 3; field number 1 is not read, so a field
     * 1 is kept as unknown.
     */
    public static final class Detail extends MessageNano {
        public String label;
        public String description;

        public Detail() {
            clear();
        }

        public Detail clear() {
            // Strings start as empty rather than null, so the equals checks below never meet a
            // null unless a caller assigns one.
            label = "";
            description = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // An empty string is not written; an empty value and a missing value parse to the same
            // state.
            if (!label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, label);
            }
            if (!description.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, description);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!label.equals("")) {
                output.writeString(2, label);
            }
            if (!description.equals("")) {
                output.writeString(3, description);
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
                    // Tag 18 is field 2 and tag 26 field 3, both length-delimited; a repeat
                    // replaces the earlier string.
                    case 18:
                        label = input.readString();
                        break;
                    case 26:
                        description = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }
}
