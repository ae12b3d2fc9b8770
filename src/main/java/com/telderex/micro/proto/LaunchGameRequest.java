/*
 * Builds and parses a request with twelve fields: a nested Identity header, 64-bit ids, three
 * strings, several 32-bit integers and a repeated list of CheckItem messages.
 * computeSerializedSize and writeTo both walk fields 1 to 12 in order and leave out any field
 * still at its default (0, the empty string, or null), so a field set to its default reads back
 * the same as one never set. mergeFrom loops over tags until the input ends and appends repeated
 * items to any already held.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Launch game request (command 7).
 */
public final class LaunchGameRequest extends MessageNano {
    public Identity header;
    public long gameId;
    /**
     * channel, extra and deviceInfo must stay non-null, since the size and write passes call
     * equals on them; clear() resets them to the empty string.
     */
    public String channel;
    public long userId;
    public int gameStatus;
    /**
     * clear() sets this to the shared empty array from CheckItem.emptyArray(), so after
     * construction the list is empty, not null.
     */
    public CheckItem[] checkItems;
    public String extra;
    public String deviceInfo;
    public int rangeStart;
    public int rangeEnd;
    public int gameMode;
    public int reconnect;

    public LaunchGameRequest() {
        clear();
    }

    public LaunchGameRequest clear() {
        header = null;
        // Each reset value matches the default that the size and write passes leave out, so a
        // cleared request serializes to no bytes of its own.
        gameId = 0L;
        channel = "";
        userId = 0L;
        gameStatus = 0;
        checkItems = CheckItem.emptyArray();
        extra = "";
        deviceInfo = "";
        rangeStart = 0;
        rangeEnd = 0;
        gameMode = 0;
        reconnect = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        // A value of 0 is not written. For gameId = 300, the varint is 2 bytes plus 1 tag byte, so
        // 3 bytes.
        if (gameId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, gameId);
        }
        // A string is counted as tag, varint length and UTF-8 bytes; "abc" costs 1 + 1 + 3 = 5
        // bytes.
        if (!channel.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, channel);
        }
        if (userId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, userId);
        }
        // computeInt32Size sign-extends negative values, so a negative gameStatus takes 10 varint
        // bytes plus the tag.
        if (gameStatus != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, gameStatus);
        }
        if (checkItems != null) {
            // Each non-null element is its own field-6 entry. Null elements are skipped, so the
            // count written can be smaller than the array length.
            for (CheckItem element : checkItems) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(6, element);
                }
            }
        }
        if (!extra.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, extra);
        }
        if (!deviceInfo.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(8, deviceInfo);
        }
        if (rangeStart != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(9, rangeStart);
        }
        if (rangeEnd != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, rangeEnd);
        }
        if (gameMode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(11, gameMode);
        }
        if (reconnect != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(12, reconnect);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        // The write order must match computeSerializedSize exactly, because that size may already
        // have been used as a length prefix.
        if (gameId != 0L) {
            output.writeInt64(2, gameId);
        }
        if (!channel.equals("")) {
            output.writeString(3, channel);
        }
        if (userId != 0L) {
            output.writeInt64(4, userId);
        }
        if (gameStatus != 0) {
            output.writeInt32(5, gameStatus);
        }
        if (checkItems != null) {
            for (CheckItem element : checkItems) {
                if (element != null) {
                    output.writeMessage(6, element);
                }
            }
        }
        if (!extra.equals("")) {
            output.writeString(7, extra);
        }
        if (!deviceInfo.equals("")) {
            output.writeString(8, deviceInfo);
        }
        if (rangeStart != 0) {
            output.writeInt32(9, rangeStart);
        }
        if (rangeEnd != 0) {
            output.writeInt32(10, rangeEnd);
        }
        if (gameMode != 0) {
            output.writeInt32(11, gameMode);
        }
        if (reconnect != 0) {
            output.writeInt32(12, reconnect);
        }
        super.writeTo(output);
    }

    @Override
    public LaunchGameRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                // Tag 16 is field 2 with wire type 0 (varint). Scalars simply overwrite, so the
                // last occurrence in the input wins.
                case 16:
                    gameId = input.readInt64();
                    break;
                case 26:
                    channel = input.readString();
                    break;
                case 32:
                    userId = input.readInt64();
                    break;
                case 40:
                    gameStatus = input.readInt32();
                    break;
                // Tag 50 is field 6, length-delimited. Repeated CheckItem entries are read as one
                // batch of consecutive tags.
                case 50: {
                    // Counts how many tag-50 entries follow in a row, starting with the one just
                    // read, then rewinds the input to that first entry.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                    // New items are appended after existing ones. If the array held 2 and 3
                    // entries follow, newArray has 5 slots and filling starts at index 2.
                    int i = checkItems == null ? 0 : checkItems.length;
                    CheckItem[] newArray = new CheckItem[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(checkItems, 0, newArray, 0, i);
                    }
                    // Every entry but the last is read and then readTag consumes the next tag-50
                    // header. In the example, indexes 2 and 3 are read this way.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new CheckItem();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // The last entry, index 4 in the example, is read without consuming a tag, so
                    // the outer loop's readTag picks up whatever field comes next.
                    newArray[i] = new CheckItem();
                    input.readMessage(newArray[i]);
                    checkItems = newArray;
                    break;
                }
                case 58:
                    extra = input.readString();
                    break;
                case 66:
                    deviceInfo = input.readString();
                    break;
                // Tags 72, 80, 88 and 96 are fields 9 to 12 as varints, each computed as field <<
                // 3.
                case 72:
                    rangeStart = input.readInt32();
                    break;
                case 80:
                    rangeEnd = input.readInt32();
                    break;
                case 88:
                    gameMode = input.readInt32();
                    break;
                case 96:
                    reconnect = input.readInt32();
                    break;
                default:
                    // Unknown fields are skipped, not stored, so they are lost if this request is
                    // serialized again.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
