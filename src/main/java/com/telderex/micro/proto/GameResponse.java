/*
 * Models a reply built from an Identity header, six int32 values, a player code string and seven
 * optional embedded messages, five of whose types are nested here. Every type follows one pattern:
 * clear restores defaults and resets cachedSize, computeSerializedSize and writeTo emit only
 * non-default fields in ascending field order, and mergeFrom loops over tags until the input ends.
 * Embedded messages are written with a length prefix and parsed through readMessage, which calls
 * their own mergeFrom within that length. AllocInfo alone has repeated fields, read in batches of
 * consecutive records.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Game status reply (command 17): game status, allocation, queue, stream and input settings.
 */
public final class GameResponse extends MessageNano {
    /**
     * Optional members are null when absent. mergeFrom only overwrites what the input contains, so
     * an instance reused for a second reply must be cleared first, or fields missing from the new
     * bytes keep their old values.
     */
    public Identity header;
    public int status;
    public int gameStatus;
    public int type;
    public int inputTimeout;
    /**
     * Strings default to the empty string after clear; computeSerializedSize and writeTo call
     * equals on playerCode, so assigning null makes them throw a NullPointerException.
     */
    public String playerCode;
    /**
     * Fields 7 through 13 are embedded messages; each is written whenever its reference is
     * non-null, even if every field inside it is at its default.
     */
    public AllocInfo allocInfo;
    public QueueInfo queueInfo;
    public StreamConfig streamConfig;
    public CounterMessage inputConfig;
    public Item2 errorInfo;
    public GameConfig gameConfig;
    public StreamInfo streamInfo;
    /**
     * rank and total are fields 14 and 15, the last numbers whose tags fit in one byte; like every
     * int32 here, zero is not sent and reads back as zero.
     */
    public int rank;
    public int total;

    public GameResponse() {
        clear();
    }

    /**
     * clear drops the references to nested messages instead of clearing them, so objects a caller
     * already holds keep their contents and are no longer part of this reply.
     */
    public GameResponse clear() {
        header = null;
        status = 0;
        gameStatus = 0;
        type = 0;
        inputTimeout = 0;
        playerCode = "";
        allocInfo = null;
        queueInfo = null;
        streamConfig = null;
        inputConfig = null;
        errorInfo = null;
        gameConfig = null;
        streamInfo = null;
        rank = 0;
        total = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        // The base size comes first; for a plain MessageNano it is zero, since no unknown fields
        // are kept, and each non-default field then adds its tag bytes plus payload.
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (status != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, status);
        }
        if (gameStatus != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, gameStatus);
        }
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, type);
        }
        if (inputTimeout != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, inputTimeout);
        }
        // An empty playerCode counts as unset and is omitted; "AB" adds 4 bytes: tag 50, a length
        // byte of 2, and two UTF-8 bytes.
        if (!playerCode.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, playerCode);
        }
        if (allocInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, allocInfo);
        }
        if (queueInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, queueInfo);
        }
        if (streamConfig != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, streamConfig);
        }
        // inputConfig and errorInfo are sized by their own types, CounterMessage and Item2,
        // through computeMessageSize, which adds the tag and a length varint to that size.
        if (inputConfig != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, inputConfig);
        }
        if (errorInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, errorInfo);
        }
        if (gameConfig != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(12, gameConfig);
        }
        if (streamInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, streamInfo);
        }
        if (rank != 0) {
            // rank = 100 adds 2 bytes, a one-byte tag and a one-byte varint; 200 adds 3, since
            // values from 128 up need a second varint byte, and a negative rank costs 11.
            size += CodedOutputByteBufferNano.computeInt32Size(14, rank);
        }
        if (total != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(15, total);
        }
        return size;
    }

    /**
     * writeTo must test and order fields exactly as computeSerializedSize does, because an
     * enclosing message writes this one's length prefix from that computed size before these
     * bytes.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (status != 0) {
            output.writeInt32(2, status);
        }
        if (gameStatus != 0) {
            output.writeInt32(3, gameStatus);
        }
        if (type != 0) {
            output.writeInt32(4, type);
        }
        if (inputTimeout != 0) {
            output.writeInt32(5, inputTimeout);
        }
        if (!playerCode.equals("")) {
            output.writeString(6, playerCode);
        }
        // Embedded messages are written only when non-null; writeMessage emits the tag, the nested
        // size as a varint, then the nested message's own writeTo.
        if (allocInfo != null) {
            output.writeMessage(7, allocInfo);
        }
        if (queueInfo != null) {
            output.writeMessage(8, queueInfo);
        }
        if (streamConfig != null) {
            output.writeMessage(9, streamConfig);
        }
        if (inputConfig != null) {
            output.writeMessage(10, inputConfig);
        }
        if (errorInfo != null) {
            output.writeMessage(11, errorInfo);
        }
        if (gameConfig != null) {
            output.writeMessage(12, gameConfig);
        }
        if (streamInfo != null) {
            output.writeMessage(13, streamInfo);
        }
        if (rank != 0) {
            output.writeInt32(14, rank);
        }
        if (total != 0) {
            output.writeInt32(15, total);
        }
        // The base writeTo adds nothing for a plain MessageNano, so fields skipped during parsing
        // are not written back.
        super.writeTo(output);
    }

    @Override
    public GameResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // readTag returns 0 once the input, or the current embedded message's length limit, is
        // used up, which ends the loop normally.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Each tag is the field number shifted left by three, ORed with the wire type: 10
                // is field 1 length-delimited, 16 is field 2 varint, 106 is field 13
                // length-delimited.
                case 10:
                    // An existing header is kept and the new bytes merge into it, so two field-1
                    // records combine rather than the second replacing the first.
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                case 16:
                    status = input.readInt32();
                    break;
                case 24:
                    gameStatus = input.readInt32();
                    break;
                case 32:
                    type = input.readInt32();
                    break;
                case 40:
                    inputTimeout = input.readInt32();
                    break;
                case 50:
                    // Scalars and strings are replaced outright, so when such a field repeats, the
                    // last record wins.
                    playerCode = input.readString();
                    break;
                case 58:
                    if (allocInfo == null) {
                        allocInfo = new AllocInfo();
                    }
                    input.readMessage(allocInfo);
                    break;
                case 66:
                    if (queueInfo == null) {
                        queueInfo = new QueueInfo();
                    }
                    input.readMessage(queueInfo);
                    break;
                case 74:
                    if (streamConfig == null) {
                        streamConfig = new StreamConfig();
                    }
                    input.readMessage(streamConfig);
                    break;
                case 82:
                    if (inputConfig == null) {
                        inputConfig = new CounterMessage();
                    }
                    input.readMessage(inputConfig);
                    break;
                case 90:
                    if (errorInfo == null) {
                        errorInfo = new Item2();
                    }
                    input.readMessage(errorInfo);
                    break;
                case 98:
                    if (gameConfig == null) {
                        gameConfig = new GameConfig();
                    }
                    input.readMessage(gameConfig);
                    break;
                case 106:
                    if (streamInfo == null) {
                        streamInfo = new StreamInfo();
                    }
                    input.readMessage(streamInfo);
                    break;
                case 112:
                    rank = input.readInt32();
                    break;
                case 120:
                    total = input.readInt32();
                    break;
                default:
                    // parseUnknownField skips the data of a tag this type does not know, without
                    // storing it; a false result, as for an end-group tag, stops parsing and
                    // returns what was read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Resource allocated for the game: its address entries, region, instance and flow session.
     */
    public static final class AllocInfo extends MessageNano {
        /**
         * AllocInfo holds fourteen strings and ints plus two repeated embedded messages, entries
         * as field 8 and addresses as field 9; its numbering runs to 16, so flowSessionId alone
         * needs a two-byte tag.
         */
        public String name;
        public String url;
        public int version;
        public int status;
        public String title;
        public String description;
        public int mode;
        /**
         * clear takes entries from Participant.emptyArray() and gives addresses a new zero-length
         * array; serialization also accepts null for either array and skips null elements.
         */
        public Participant[] entries;
        public LabelledTimestampMessage[] addresses;
        public String instanceId;
        public String instanceName;
        public String queueTip;
        public String extraInfo;
        public String regionName;
        public String regionId;
        public String flowSessionId;

        public AllocInfo() {
            clear();
        }

        /**
         * After clear every string is empty, every int zero and both arrays empty, so a freshly
         * cleared AllocInfo serializes to zero bytes.
         */
        public AllocInfo clear() {
            name = "";
            url = "";
            version = 0;
            status = 0;
            title = "";
            description = "";
            mode = 0;
            entries = Participant.emptyArray();
            addresses = new LabelledTimestampMessage[0];
            instanceId = "";
            instanceName = "";
            queueTip = "";
            extraInfo = "";
            regionName = "";
            regionId = "";
            flowSessionId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Empty strings count as unset; name = "abc" adds 5 bytes: tag 10, a length of 3 and
            // three bytes.
            if (!name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, url);
            }
            if (version != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, version);
            }
            if (status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, status);
            }
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, title);
            }
            if (!description.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, description);
            }
            if (mode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, mode);
            }
            // Each present entry adds a one-byte tag, a length varint and the Participant's own
            // size; two entries of 5 bytes each add 2 × (1 + 1 + 5) = 14.
            if (entries != null) {
                for (Participant element : entries) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(8, element);
                    }
                }
            }
            // addresses follows the same rule as entries under tag 74; a null array, null elements
            // and an empty array all contribute nothing.
            if (addresses != null) {
                for (LabelledTimestampMessage element : addresses) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(9, element);
                    }
                }
            }
            if (!instanceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, instanceId);
            }
            if (!instanceName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, instanceName);
            }
            if (!queueTip.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, queueTip);
            }
            if (!extraInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, extraInfo);
            }
            if (!regionName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, regionName);
            }
            if (!regionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, regionId);
            }
            // Tag 130 for field 16 needs two varint bytes, so flowSessionId = "x" adds 4 bytes:
            // two for the tag, one for the length and one for the character.
            if (!flowSessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, flowSessionId);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!name.equals("")) {
                output.writeString(1, name);
            }
            if (!url.equals("")) {
                output.writeString(2, url);
            }
            if (version != 0) {
                output.writeInt32(3, version);
            }
            if (status != 0) {
                output.writeInt32(4, status);
            }
            if (!title.equals("")) {
                output.writeString(5, title);
            }
            if (!description.equals("")) {
                output.writeString(6, description);
            }
            if (mode != 0) {
                output.writeInt32(7, mode);
            }
            // Elements go out in array order, each as its own field-8 record; null elements are
            // skipped exactly as in the size computation, so the two stay equal.
            if (entries != null) {
                for (Participant element : entries) {
                    if (element != null) {
                        output.writeMessage(8, element);
                    }
                }
            }
            if (addresses != null) {
                for (LabelledTimestampMessage element : addresses) {
                    if (element != null) {
                        output.writeMessage(9, element);
                    }
                }
            }
            if (!instanceId.equals("")) {
                output.writeString(10, instanceId);
            }
            if (!instanceName.equals("")) {
                output.writeString(11, instanceName);
            }
            if (!queueTip.equals("")) {
                output.writeString(12, queueTip);
            }
            if (!extraInfo.equals("")) {
                output.writeString(13, extraInfo);
            }
            if (!regionName.equals("")) {
                output.writeString(14, regionName);
            }
            if (!regionId.equals("")) {
                output.writeString(15, regionId);
            }
            if (!flowSessionId.equals("")) {
                output.writeString(16, flowSessionId);
            }
            super.writeTo(output);
        }

        @Override
        public AllocInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Strings and ints overwrite on each record, while the two repeated fields append to
            // what is already stored.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        name = input.readString();
                        break;
                    case 18:
                        url = input.readString();
                        break;
                    case 24:
                        version = input.readInt32();
                        break;
                    case 32:
                        status = input.readInt32();
                        break;
                    case 42:
                        title = input.readString();
                        break;
                    case 50:
                        description = input.readString();
                        break;
                    case 56:
                        mode = input.readInt32();
                        break;
                    case 66: {
                        // getRepeatedFieldArrayLength counts how many consecutive records carry
                        // tag 66, counting the one just read, then returns the input to the first
                        // record's payload.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                        // New elements go after any already held, so field-8 records split by
                        // other fields, or an AllocInfo merged twice, still gather every entry.
                        int i = entries == null ? 0 : entries.length;
                        Participant[] newArray = new Participant[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(entries, 0, newArray, 0, i);
                        }
                        // Each element but the last is followed by the next tag-66 record's tag,
                        // which readTag consumes so the next readMessage starts on a payload; the
                        // tag after the last element is left for the outer loop. With 2 existing
                        // entries and 3 records, newArray has 5 slots: 0 and 1 are copied, 2 and 3
                        // are read here, 4 below.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Participant();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last element is read without a following readTag; when the count is
                        // 1 the loop body never runs and only this read happens.
                        newArray[i] = new Participant();
                        input.readMessage(newArray[i]);
                        // entries is replaced only after every read succeeds, so an IOException
                        // midway leaves the previous array in place.
                        entries = newArray;
                        break;
                    }
                    case 74: {
                        // Same batched append as for entries, using tag 74 (field 9,
                        // length-delimited) and LabelledTimestampMessage elements.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                        int i = addresses == null ? 0 : addresses.length;
                        LabelledTimestampMessage[] newArray = new LabelledTimestampMessage[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(addresses, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new LabelledTimestampMessage();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new LabelledTimestampMessage();
                        input.readMessage(newArray[i]);
                        addresses = newArray;
                        break;
                    }
                    case 82:
                        instanceId = input.readString();
                        break;
                    case 90:
                        instanceName = input.readString();
                        break;
                    case 98:
                        queueTip = input.readString();
                        break;
                    case 106:
                        extraInfo = input.readString();
                        break;
                    case 114:
                        regionName = input.readString();
                        break;
                    case 122:
                        regionId = input.readString();
                        break;
                    // readTag returns the whole varint, so the two-byte tag 130 matches this case
                    // like any one-byte tag.
                    case 130:
                        flowSessionId = input.readString();
                        break;
                    default:
                        // Unknown fields inside AllocInfo are skipped the same way and not kept.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Queue position details.
     */
    public static final class QueueInfo extends MessageNano {
        public int waitTime;

        public QueueInfo() {
            clear();
        }

        public QueueInfo clear() {
            waitTime = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A zero waitTime is omitted, so a QueueInfo with waitTime 0 has size 0, yet
            // GameResponse still writes field 8 for it as a tag and a zero length, 2 bytes,
            // because presence there depends on the reference being non-null.
            if (waitTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, waitTime);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (waitTime != 0) {
                output.writeInt32(1, waitTime);
            }
            super.writeTo(output);
        }

        @Override
        public QueueInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Parsing stops at the end of the embedded message's length, since readMessage
                // limits the input before calling this mergeFrom.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        waitTime = input.readInt32();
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

    /**
     * Stream settings chosen by the server.
     */
    public static final class StreamConfig extends MessageNano {
        /**
         * StreamConfig carries four int32 varints, fields 1 to 4; none is checked against a range
         * when read.
         */
        public int streamType;
        public int streamOption;
        public int codecType;
        public int fps;

        public StreamConfig() {
            clear();
        }

        public StreamConfig clear() {
            streamType = 0;
            streamOption = 0;
            codecType = 0;
            fps = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // streamType = 1, codecType = 2 and fps = 30 give 6 bytes, a tag and a value byte
            // each, with streamOption left out at zero.
            if (streamType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, streamType);
            }
            if (streamOption != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, streamOption);
            }
            if (codecType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, codecType);
            }
            if (fps != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, fps);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (streamType != 0) {
                output.writeInt32(1, streamType);
            }
            if (streamOption != 0) {
                output.writeInt32(2, streamOption);
            }
            if (codecType != 0) {
                output.writeInt32(3, codecType);
            }
            if (fps != 0) {
                output.writeInt32(4, fps);
            }
            super.writeTo(output);
        }

        @Override
        public StreamConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        streamType = input.readInt32();
                        break;
                    case 16:
                        streamOption = input.readInt32();
                        break;
                    case 24:
                        codecType = input.readInt32();
                        break;
                    case 32:
                        fps = input.readInt32();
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

    /**
     * Game configuration id, version, flags and extra data.
     */
    public static final class GameConfig extends MessageNano {
        /**
         * GameConfig holds three int32 values and one string, fields 1 to 4; configFlags is stored
         * and sent as a plain int, with no bits decoded here.
         */
        public int configId;
        public int configVersion;
        public int configFlags;
        public String configExtra;

        public GameConfig() {
            clear();
        }

        public GameConfig clear() {
            configId = 0;
            configVersion = 0;
            configFlags = 0;
            configExtra = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (configId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, configId);
            }
            if (configVersion != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, configVersion);
            }
            if (configFlags != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, configFlags);
            }
            // configExtra must not be null; the empty string is its unset value and is not
            // written.
            if (!configExtra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, configExtra);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (configId != 0) {
                output.writeInt32(1, configId);
            }
            if (configVersion != 0) {
                output.writeInt32(2, configVersion);
            }
            if (configFlags != 0) {
                output.writeInt32(3, configFlags);
            }
            if (!configExtra.equals("")) {
                output.writeString(4, configExtra);
            }
            super.writeTo(output);
        }

        @Override
        public GameConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        configId = input.readInt32();
                        break;
                    case 16:
                        configVersion = input.readInt32();
                        break;
                    case 24:
                        configFlags = input.readInt32();
                        break;
                    // Tag 34 is field 4 with length-delimited wire type, 4 << 3 | 2.
                    case 34:
                        configExtra = input.readString();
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

    /**
     * Stream protocol and render type.
     */
    public static final class StreamInfo extends MessageNano {
        /**
         * StreamInfo is a type apart from StreamConfig; a GameResponse can carry both, as fields
         * 13 and 9, each with its own streamType.
         */
        public int streamType;
        public int renderType;

        public StreamInfo() {
            clear();
        }

        public StreamInfo clear() {
            streamType = 0;
            renderType = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // With streamType and renderType both zero a StreamInfo adds nothing itself, while
            // GameResponse still spends 2 bytes on field 13 if the reference is set.
            if (streamType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, streamType);
            }
            if (renderType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, renderType);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (streamType != 0) {
                output.writeInt32(1, streamType);
            }
            if (renderType != 0) {
                output.writeInt32(2, renderType);
            }
            super.writeTo(output);
        }

        @Override
        public StreamInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        streamType = input.readInt32();
                        break;
                    case 16:
                        // renderType is stored as read; any int32, including negative values, is
                        // accepted.
                        renderType = input.readInt32();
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
}
