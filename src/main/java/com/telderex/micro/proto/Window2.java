package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with an Identity and two unsigned 64-bit values, start and end; this code puts no
 * ordering between them.
 */
public final class Window2 extends MessageNano {
    public Identity profile;
    public long start;
    public long end;

    public Window2() {
        clear();
    }

    public Window2 clear() {
        profile = null;
        start = 0L;
        end = 0L;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (profile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, profile);
        }
        // Each zero bound is left out, so a start of 0 cannot be told apart from an unset start.
        if (start != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, start);
        }
        if (end != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(3, end);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (profile != null) {
            output.writeMessage(1, profile);
        }
        if (start != 0L) {
            output.writeUInt64(2, start);
        }
        if (end != 0L) {
            output.writeUInt64(3, end);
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
                // Tags 16 and 24 are fields 2 and 3 as varints; a later duplicate tag overwrites
                // the earlier value.
                case 16:
                    start = input.readUInt64();
                    break;
                case 24:
                    end = input.readUInt64();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}
