package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with an Identity, an unsigned 64-bit score and a RecordInfo on fields 1 to 3.
 */
public final class Session extends MessageNano {
    public Identity profile;
    public long score;
    public RecordInfo extra;

    public Session() {
        clear();
    }

    public Session clear() {
        profile = null;
        score = 0L;
        extra = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (profile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, profile);
        }
        // A zero score is left out; scores read back negative when the top bit is set, since
        // readUInt64 keeps all 64 bits.
        if (score != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, score);
        }
        if (extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, extra);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (profile != null) {
            output.writeMessage(1, profile);
        }
        if (score != 0L) {
            output.writeUInt64(2, score);
        }
        if (extra != null) {
            output.writeMessage(3, extra);
        }
        // Unknown fields follow the known ones, so they pass through a parse and rewrite
        // unchanged.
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
                case 16:
                    score = input.readUInt64();
                    break;
                // Tag 26 is field 3, length-delimited: (3 << 3) | 2; repeated occurrences merge
                // into one RecordInfo.
                case 26:
                    if (extra == null) {
                        extra = new RecordInfo();
                    }
                    input.readMessage(extra);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
