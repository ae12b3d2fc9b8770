/*
 * Protocol Buffers nano message for one record with nineteen fields: strings, 32- and 64-bit
 * integers and two repeated sub-message lists. writeTo and computeSerializedSize walk the fields
 * in field-number order and skip any field at its default (empty string, zero, null or empty
 * array). Both must apply the same skip tests, or a size prefix computed for this message will not
 * match its bytes. mergeFrom reads tags until the input ends, overwriting scalars and appending to
 * the repeated arrays. clear resets everything, and the constructor calls it so every string
 * starts non-null.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Callers assign the public fields directly, and no String field may be null, because writeTo and
 * computeSerializedSize call equals on each one.
 */
public final class RecordInfo extends MessageNano {
    public String name;
    public int version;
    /**
     * Wire field 3. mergeFrom stores only 0, 1 or 2 and keeps the previous value for anything
     * else, but writeTo sends whatever a caller assigns.
     */
    public int status;
    public long timestamp;
    public String title;
    public String description;
    public String url;
    public int priority;
    public String token;
    public String owner;
    public String creator;
    public String region;
    /**
     * Repeated field 13. Null slots are skipped on write, and parsing appends to the existing
     * array rather than replacing it.
     */
    public LabelledTimestampMessage[] items;
    public long totalBytes;
    /**
     * Wire field 15, filtered on parse to 0, 1 or 2 in the same way as status.
     */
    public int mode;
    public String path;
    public String hash;
    /**
     * Repeated field 18, handled exactly like items.
     */
    public Participant[] entries;
    public String flowSessionId;

    /**
     * clear must run here; otherwise the String fields would be null and writeTo would throw
     * NullPointerException at its first equals check.
     */
    public RecordInfo() {
        clear();
    }

    /**
     * Emits each non-default field as a tag plus its value. Unsigned writers are used for version,
     * priority, timestamp and totalBytes, and signed int32 for status and mode. Example: with name
     * "" and version 0, fields 1 and 2 contribute no bytes.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.name.equals("")) {
            output.writeString(1, this.name);
        }
        if (this.version != 0) {
            output.writeUInt32(2, this.version);
        }
        if (this.status != 0) {
            output.writeInt32(3, this.status);
        }
        if (this.timestamp != 0) {
            output.writeUInt64(4, this.timestamp);
        }
        if (!this.title.equals("")) {
            output.writeString(5, this.title);
        }
        if (!this.description.equals("")) {
            output.writeString(6, this.description);
        }
        if (!this.url.equals("")) {
            output.writeString(7, this.url);
        }
        if (this.priority != 0) {
            output.writeUInt32(8, this.priority);
        }
        if (!this.token.equals("")) {
            output.writeString(9, this.token);
        }
        if (!this.owner.equals("")) {
            output.writeString(10, this.owner);
        }
        if (!this.creator.equals("")) {
            output.writeString(11, this.creator);
        }
        if (!this.region.equals("")) {
            output.writeString(12, this.region);
        }
        // Each non-null element becomes its own length-delimited field 13 record, so an array of
        // three with one null yields two records.
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                LabelledTimestampMessage element = this.items[i];
                if (element != null) {
                    output.writeMessage(13, element);
                }
            }
        }
        if (this.totalBytes != 0) {
            output.writeUInt64(14, this.totalBytes);
        }
        if (this.mode != 0) {
            output.writeInt32(15, this.mode);
        }
        if (!this.path.equals("")) {
            output.writeString(16, this.path);
        }
        if (!this.hash.equals("")) {
            output.writeString(17, this.hash);
        }
        if (this.entries != null && this.entries.length > 0) {
            for (int i = 0; i < this.entries.length; i++) {
                Participant element = this.entries[i];
                if (element != null) {
                    output.writeMessage(18, element);
                }
            }
        }
        if (!this.flowSessionId.equals("")) {
            output.writeString(19, this.flowSessionId);
        }
        // Runs after this message's own fields, so anything the base class writes comes last.
        super.writeTo(output);
    }

    /**
     * Returns the byte count that writeTo will produce, starting from the base class's share.
     * Every condition here mirrors writeTo, and getSerializedSize caches the result in cachedSize.
     */
    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.name.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if (this.version != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.version);
        }
        if (this.status != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.status);
        }
        if (this.timestamp != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(4, this.timestamp);
        }
        if (!this.title.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.title);
        }
        if (!this.description.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.description);
        }
        if (!this.url.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.url);
        }
        if (this.priority != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(8, this.priority);
        }
        if (!this.token.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.token);
        }
        if (!this.owner.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.owner);
        }
        if (!this.creator.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.creator);
        }
        if (!this.region.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(12, this.region);
        }
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                LabelledTimestampMessage element = this.items[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(13, element);
                }
            }
        }
        if (this.totalBytes != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(14, this.totalBytes);
        }
        if (this.mode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(15, this.mode);
        }
        if (!this.path.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(16, this.path);
        }
        if (!this.hash.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(17, this.hash);
        }
        if (this.entries != null && this.entries.length > 0) {
            for (int i = 0; i < this.entries.length; i++) {
                Participant element = this.entries[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(18, element);
                }
            }
        }
        if (!this.flowSessionId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(19, this.flowSessionId);
        }
        return size;
    }

    /**
     * Each tag is the field number shifted left three bits OR'd with the wire type, so one case
     * selects both the field and its encoding. The same instance is returned, so calls can be
     * chained.
     */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int tag;
        do {
            tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at end of input, which ends parsing normally.
                case 0:
                    return this;
                // 10 = (1 << 3) | 2, which is field 1 as a length-delimited string.
                case 10:
                    this.name = input.readString();
                    continue;
                case 16:
                    this.version = input.readUInt32();
                    continue;
                // An out-of-range value is still read, which keeps the stream aligned, but status
                // is left unchanged.
                case 24: {
                    int token = input.readInt32();
                    if (token == 0 || token == 1 || token == 2) {
                        this.status = token;
                    }
                    continue;
                }
                case 32:
                    this.timestamp = input.readUInt64();
                    continue;
                case 42:
                    this.title = input.readString();
                    continue;
                case 50:
                    this.description = input.readString();
                    continue;
                case 58:
                    this.url = input.readString();
                    continue;
                case 64:
                    this.priority = input.readUInt32();
                    continue;
                case 74:
                    this.token = input.readString();
                    continue;
                case 82:
                    this.owner = input.readString();
                    continue;
                case 90:
                    this.creator = input.readString();
                    continue;
                case 98:
                    this.region = input.readString();
                    continue;
                // 106 = (13 << 3) | 2. Example: if items already holds 2 and the next 3 tags are
                // all 106, the new array has 5 slots, the old 2 are copied over and 3 messages are
                // parsed.
                case 106: {
                    // Counts the consecutive field 13 records that start here, including this one,
                    // then rewinds so the first record is still unread.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
                    int oldCount = this.items == null ? 0 : items.length;
                    LabelledTimestampMessage[] newArray = new LabelledTimestampMessage[oldCount + arrayLength];
                    if (oldCount != 0) {
                        System.arraycopy ( items, 0, newArray, 0, oldCount);
                    }
                    // Each element except the last is followed by readTag to consume the next 106
                    // tag. The last element is read separately below, because the outer loop's
                    // readTag takes the tag after it.
                    for (int i = oldCount; i < newArray.length - 1; i++) {
                        newArray[i] = new LabelledTimestampMessage();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[newArray.length - 1] = new LabelledTimestampMessage();
                    input.readMessage(newArray[newArray.length - 1]);
                    this.items = newArray;
                    continue;
                }
                case 112:
                    this.totalBytes = input.readUInt64();
                    continue;
                // 120 = (15 << 3) | 0, and mode gets the same 0–2 filter as status.
                case 120: {
                    int mode = input.readInt32();
                    if (mode == 0 || mode == 1 || mode == 2) {
                        this.mode = mode;
                    }
                    continue;
                }
                // 130 = (16 << 3) | 2. Field numbers above 15 give tags over 127, which take two
                // varint bytes on the wire.
                case 130:
                    this.path = input.readString();
                    continue;
                case 138:
                    this.hash = input.readString();
                    continue;
                case 146: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 146);
                    int oldCount = this.entries == null ? 0 : entries.length;
                    Participant[] newArray = new Participant[oldCount + arrayLength];
                    if (oldCount != 0) {
                        System.arraycopy ( entries, 0, newArray, 0, oldCount);
                    }
                    for (int i = oldCount; i < newArray.length - 1; i++) {
                        newArray[i] = new Participant();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[newArray.length - 1] = new Participant();
                    input.readMessage(newArray[newArray.length - 1]);
                    this.entries = newArray;
                    continue;
                }
                case 154:
                    this.flowSessionId = input.readString();
                    continue;
                // Unknown fields are skipped and not kept. parseUnknownField returns false on an
                // end-group tag, which ends this message.
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        } while (true);
    }

    /**
     * Resets every field to its default and returns this. The arrays get a shared zero-length
     * instance rather than null.
     */
    public RecordInfo clear() {
        this.name = "";
        this.version = 0;
        this.status = 0;
        this.timestamp = 0;
        this.title = "";
        this.description = "";
        this.url = "";
        this.priority = 0;
        this.token = "";
        this.owner = "";
        this.creator = "";
        this.region = "";
        // Lazy creation under the library's global lock, re-checked inside the lock, so concurrent
        // first calls create the array only once.
        if (LabelledTimestampMessage._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (LabelledTimestampMessage._emptyArray == null) {
                    LabelledTimestampMessage._emptyArray = new LabelledTimestampMessage[0];
                }
            }
        }
        this.items = LabelledTimestampMessage._emptyArray;
        this.totalBytes = 0;
        this.mode = 0;
        this.path = "";
        this.hash = "";
        if (Participant._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (Participant._emptyArray == null) {
                    Participant._emptyArray = new Participant[0];
                }
            }
        }
        this.entries = Participant._emptyArray;
        this.flowSessionId = "";
        // -1 marks the size as unknown, so the next getSerializedSize recomputes it.
        this.cachedSize = -1;
        return this;
    }
}
