/*
 * Represents a queue-position reply with an optional Identity header (field 1), an optional Item2
 * body (field 2) and four int32 counters as fields 3 to 6, and converts it to and from the
 * protobuf nano format. Nested messages are written only when non-null and counters only when
 * non-zero. mergeFrom reads fields in any order, overwrites the counters and merges into nested
 * messages that already exist.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Queue rank reply: result, rank, queue length, wait time and the polling period.
 */
public final class LaunchRankResponse extends MessageNano {
    public Identity header;
    public Item2 body;
    /**
     * rank, total, waitTime and period decode as 0 when their field is absent, because a 0 value
     * is never written.
     */
    public int rank;
    public int total;
    public int waitTime;
    public int period;

    public LaunchRankResponse() {
        clear();
    }

    public LaunchRankResponse clear() {
        header = null;
        body = null;
        rank = 0;
        total = 0;
        waitTime = 0;
        period = 0;
        // A stale cache (-1) makes the runtime recompute the size after any field has been
        // changed.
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
        // A rank of 0 and a missing rank give the same bytes, so a reader cannot tell the two
        // apart.
        if (rank != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, rank);
        }
        if (total != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, total);
        }
        if (waitTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, waitTime);
        }
        // A negative period would be sign-extended and take 10 varint bytes plus the tag byte.
        if (period != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, period);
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
        if (rank != 0) {
            output.writeInt32(3, rank);
        }
        if (total != 0) {
            output.writeInt32(4, total);
        }
        if (waitTime != 0) {
            output.writeInt32(5, waitTime);
        }
        if (period != 0) {
            output.writeInt32(6, period);
        }
        // Called last, so anything the base class writes comes after the known fields, matching
        // the size pass, which starts from the base count.
        super.writeTo(output);
    }

    @Override
    public LaunchRankResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                // Tag 18 is field 2, length-delimited. A body that already exists is merged into
                // rather than replaced.
                case 18:
                    if (body == null) {
                        body = new Item2();
                    }
                    input.readMessage(body);
                    break;
                // Tags 24, 32, 40 and 48 are fields 3 to 6 as varints (field << 3 | 0). A repeated
                // field keeps its last value.
                case 24:
                    rank = input.readInt32();
                    break;
                case 32:
                    total = input.readInt32();
                    break;
                case 40:
                    waitTime = input.readInt32();
                    break;
                case 48:
                    period = input.readInt32();
                    break;
                default:
                    // Skips fields this class does not define, and stops at an end-group tag.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
