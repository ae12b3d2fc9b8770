/*
 * Holds a timestamp, an optional CounterMessage and a repeated list of unsigned 64-bit ids as a
 * protobuf nano message. On output each id is written as its own tagged varint. mergeFrom accepts
 * both that unpacked form and the packed length-delimited form, and appends either one to any ids
 * already present. computeSerializedSize mirrors writeTo exactly, so the two must change together.
 * The static cachedArray is shared with ItemList, which fills it lazily as its empty default.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Item extends MessageNano {

    /**
     * Marked volatile so that the lazily created empty array, published under a lock in
     * ItemList.clear, is seen in full by other threads.
     */
    public static volatile Item[] cachedArray;

    public long timestamp;

    public com.telderex.micro.proto.CounterMessage detail;

    public long[] ids;

    public Item() {
        clear();
    }

    public Item clear() {
        timestamp = 0L;
        detail = null;
        ids = WireFormatNano.EMPTY_LONG_ARRAY;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (timestamp != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(1, timestamp);
        }
        if (detail != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, detail);
        }
        if (this.ids != null && this.ids.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.ids.length; i++) {
                dataSize += CodedOutputByteBufferNano.computeUInt64SizeNoTag(this.ids[i]);
            }
            size += dataSize;
            // Each id carries its own tag 24 (field 3, varint), and that tag fits in one byte, so
            // each element adds one byte.
            size += 1 * this.ids.length;
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (timestamp != 0L) {
            output.writeUInt64(1, timestamp);
        }
        if (detail != null) {
            output.writeMessage(2, detail);
        }
        if (this.ids != null && this.ids.length > 0) {
            for (int i = 0; i < this.ids.length; i++) {
                output.writeUInt64(3, this.ids[i]);
            }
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
                case 8: {
                    timestamp = input.readUInt64();
                    break;
                }
                case 18: {
                    if (detail == null) {
                        detail = new com.telderex.micro.proto.CounterMessage();
                    }
                    input.readMessage(detail);
                    break;
                }
                case 24: {
                    // Counts this element plus the directly following ones with the same tag, then
                    // rewinds, so the whole run gets a single allocation.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                    int i = ids == null ? 0 : ids.length;
                    long[] newArray = new long[i + arrayLength];
                    // New ids go after the existing ones. For example, two existing ids and a run
                    // of three grow the array to five, and reading starts at index 2.
                    if (i != 0) {
                        System.arraycopy(ids, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readUInt64();
                        // Consumes the tag of the next element in the run; the counted length
                        // guarantees that this tag is 24.
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readUInt64();
                    ids = newArray;
                    break;
                }
                case 26: {
                    int length = input.readRawVarint32();
                    // Confines reads to the packed block; the returned outer limit is restored by
                    // popLimit afterwards.
                    int limit = input.pushLimit(length);
                    // Count the packed varints first, then rewind and read them.
                    int arrayLength = 0;
                    // Varints differ in width, so the element count is unknown until they are
                    // decoded. For example, four bytes that encode 1, 2 and 300 give three
                    // elements.
                    int startPos = input.getPosition();
                    while (input.getBytesUntilLimit() > 0) {
                        input.readUInt64();
                        arrayLength++;
                    }
                    input.rewindToPosition(startPos);
                    int i = ids == null ? 0 : ids.length;
                    long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(ids, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = input.readUInt64();
                    }
                    ids = newArray;
                    input.popLimit(limit);
                    break;
                }
                default: {
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
                }
            }
        }
    }
}
