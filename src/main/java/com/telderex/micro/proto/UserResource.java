/*
 * Protobuf nano message carrying one string (field 1) and a repeated int64 list (field 2). The
 * constructor runs clear() so every field starts at its proto default, and cachedSize is reset
 * with it. computeSerializedSize and writeTo must agree byte for byte: both skip an empty string
 * and emit each list element as its own tagged varint. mergeFrom reads the list in both the
 * unpacked and packed wire forms and appends to any values already held, so repeated merges
 * accumulate.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A user and the virtual pads held.
 */
public final class UserResource extends MessageNano {
    /**
     * Shared zero-length array, created once under the library's lazy-init lock with a double
     * check; volatile makes the finished array visible to threads that skip the lock.
     */
    public static volatile UserResource[] _emptyArray;

    public String uuid;
    public long[] vPads;

    public static UserResource[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserResource[0];
                }
            }
        }
        return _emptyArray;
    }

    public UserResource() {
        clear();
    }

    public UserResource clear() {
        // The empty string is the default, and an empty uuid is never written, so "" and an absent
        // field look the same after a round trip.
        uuid = "";
        vPads = WireFormatNano.EMPTY_LONG_ARRAY;
        // -1 means the serialized size has not been computed yet, so the next size query
        // recalculates instead of reusing a stale value.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!uuid.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, uuid);
        }
        if (vPads != null && vPads.length > 0) {
            int dataSize = 0;
            for (long element : vPads) {
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(element);
            }
            // Every element carries its own field-2 tag, so the tag size is added once per
            // element. For values 1, 2 and 300 the data is 1+1+2 = 4 bytes, plus 3 one-byte tags,
            // giving 7.
            size += dataSize + vPads.length * CodedOutputByteBufferNano.computeTagSize(2);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!uuid.equals("")) {
            output.writeString(1, uuid);
        }
        if (vPads != null) {
            for (long element : vPads) {
                output.writeInt64(2, element);
            }
        }
        super.writeTo(output);
    }

    @Override
    public UserResource mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // 10 is field 1 with the length-delimited wire type.
                case 10:
                    uuid = input.readString();
                    break;
                case 16: {
                    // The first tag is already consumed, and this counts how many consecutive
                    // tag-16 values follow from here. With 2 values held and a run of 3, the new
                    // array holds 5 and the old 2 are copied in. The loop reads indices 2 and 3,
                    // each followed by its trailing tag, and index 4 is read after the loop
                    // without one. The next readTag then sees the field that follows the run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    int i = vPads == null ? 0 : vPads.length;
                    long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(vPads, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readInt64();
                        input.readTag();
                    }
                    newArray[i] = input.readInt64();
                    vPads = newArray;
                    break;
                }
                case 18: {
                    // 18 is field 2 in packed form: a byte length, then bare varints. The limit
                    // confines reading to that length. A first pass counts the values and rewinds
                    // so the array can be sized exactly. The second pass fills it, and popLimit
                    // restores the outer bound.
                    int limit = input.pushLimit(input.readRawVarint32());
                    int startPos = input.getPosition();
                    int count = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        count++;
                    }
                    input.rewindToPosition(startPos);
                    int i = vPads == null ? 0 : vPads.length;
                    long[] newArray = new long[i + count];
                    if (i != 0) {
                        System.arraycopy(vPads, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = input.readInt64();
                    }
                    vPads = newArray;
                    input.popLimit(limit);
                    break;
                }
                default:
                    // Unknown fields are skipped so newer senders stay readable; false is returned
                    // on an end-group tag, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
