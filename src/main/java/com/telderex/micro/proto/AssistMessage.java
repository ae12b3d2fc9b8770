/*
 * Serializes an assist notice holding a header, a subject id, a repeated list of user ids and a
 * type, accepting the id list in both packed and unpacked form on input but always writing it
 * unpacked.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Assist notice: the subject user, the users it concerns and the notice type.
 */
public final class AssistMessage extends MessageNano {
    public Identity header;
    /**
     * Zero is omitted on write, so it reads back the same as unset.
     */
    public long subjectId;
    public long[] userIds;
    public int type;

    public AssistMessage() {
        clear();
    }

    public AssistMessage clear() {
        header = null;
        subjectId = 0L;
        // Starts as the shared empty long array, so the id list is empty rather than null after
        // clear().
        userIds = WireFormatNano.EMPTY_LONG_ARRAY;
        type = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (subjectId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, subjectId);
        }
        // Each id is written with its own tag, so the size is the varint bytes of every id plus
        // one tag per id: three ids below 128 give 3 + 3 = 6 bytes.
        if (userIds != null && userIds.length > 0) {
            int dataSize = 0;
            for (long element : userIds) {
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(element);
            }
            size += dataSize + userIds.length * CodedOutputByteBufferNano.computeTagSize(3);
        }
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, type);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (subjectId != 0L) {
            output.writeInt64(2, subjectId);
        }
        if (userIds != null) {
            for (long element : userIds) {
                // Written unpacked under tag 24 per element, matching the per-tag count in
                // computeSerializedSize.
                output.writeInt64(3, element);
            }
        }
        if (type != 0) {
            output.writeInt32(4, type);
        }
        super.writeTo(output);
    }

    @Override
    public AssistMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                case 16:
                    subjectId = input.readInt64();
                    break;
                case 24: {
                    // Counts the run of consecutive tag-24 ids starting at the one whose tag was
                    // just read; each but the last is followed by readTag so the outer loop
                    // resumes at the next different tag.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                    int i = userIds == null ? 0 : userIds.length;
                    long[] newArray = new long[i + arrayLength];
                    // Ids from earlier merges are kept in front of the new ones.
                    if (i != 0) {
                        System.arraycopy(userIds, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readInt64();
                        input.readTag();
                    }
                    newArray[i] = input.readInt64();
                    userIds = newArray;
                    break;
                }
                case 26: {
                    // Packed form: a length prefix bounds the block, the varints in it are
                    // counted, then the stream rewinds to read them into a sized array; 4 bytes
                    // holding ids 1, 2 and 300 count as 3 ids.
                    int limit = input.pushLimit(input.readRawVarint32());
                    int startPos = input.getPosition();
                    int count = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        count++;
                    }
                    input.rewindToPosition(startPos);
                    int i = userIds == null ? 0 : userIds.length;
                    long[] newArray = new long[i + count];
                    if (i != 0) {
                        System.arraycopy(userIds, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = input.readInt64();
                    }
                    userIds = newArray;
                    // Restores the outer limit so reading continues past the packed block.
                    input.popLimit(limit);
                    break;
                }
                case 32:
                    type = input.readInt32();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
