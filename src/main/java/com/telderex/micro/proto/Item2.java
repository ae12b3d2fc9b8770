package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Leaf message with two signed 32-bit values and a string on fields 1 to 3.
 */
public final class Item2 extends MessageNano {
    public int level;
    public String label;
    public int rank;
    /** Names the replies give field 1 (level) as parsed: result code, return code, ack number. */
    public int code;
    public int retCode;
    public int ackNo;
    /** Field 3 (rank) as parsed: the sub code of a result. */
    public int subCode;

    public Item2() {
        clear();
    }

    public Item2 clear() {
        level = 0;
        label = "";
        rank = 0;
        code = 0;
        retCode = 0;
        ackNo = 0;
        subCode = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A negative level or rank is still written, as a ten-byte sign-extended varint; zero is
        // left out.
        if (level != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, level);
        }
        if (!label.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, label);
        }
        if (rank != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, rank);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (level != 0) {
            output.writeInt32(1, level);
        }
        if (!label.equals("")) {
            output.writeString(2, label);
        }
        if (rank != 0) {
            output.writeInt32(3, rank);
        }
        // Size and write have to skip the same fields, or the cached size will not match the bytes
        // written.
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tags 8 and 24 are fields 1 and 3 as varints; tag 18 is field 2,
                // length-delimited.
                case 8:
                    level = input.readInt32();
                    code = retCode = ackNo = level;
                    break;
                case 18:
                    label = input.readString();
                    break;
                case 24:
                    rank = input.readInt32();
                    subCode = rank;
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
