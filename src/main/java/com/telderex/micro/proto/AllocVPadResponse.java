/*
 * Carries the server's reply to a virtual pad allocation and converts it to and from the protobuf
 * nano wire format. computeSerializedSize and writeTo walk the fields in the same ascending
 * field-number order, and both leave out null messages and zero ids, so the two must be changed
 * together. mergeFrom reads tags until end of input, building nested GameInfo and the other
 * sub-messages on first sight and filling them in place, with GameInfo in turn collecting its
 * repeated vPads.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Virtual pad allocation reply.
 */
public final class AllocVPadResponse extends MessageNano {
    public Identity header;
    public ResponseStatus status;
    /**
     * A zero id is never written, so after a round trip an id of 0 cannot be told from one that
     * was never set.
     */
    public long vPadId;
    public long dPadId;
    public GameInfo gameInfo;
    public Item2 result;
    public RecordInfo recordInfo;

    public AllocVPadResponse() {
        clear();
    }

    public AllocVPadResponse clear() {
        header = null;
        status = null;
        vPadId = 0L;
        dPadId = 0L;
        gameInfo = null;
        result = null;
        recordInfo = null;
        // -1 marks that no serialized size is cached, so the next size request recomputes it.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (status != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, status);
        }
        if (vPadId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, vPadId);
        }
        if (dPadId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, dPadId);
        }
        if (gameInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, gameInfo);
        }
        if (result != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, result);
        }
        if (recordInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, recordInfo);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (status != null) {
            output.writeMessage(2, status);
        }
        if (vPadId != 0L) {
            output.writeInt64(3, vPadId);
        }
        if (dPadId != 0L) {
            output.writeInt64(4, dPadId);
        }
        if (gameInfo != null) {
            output.writeMessage(5, gameInfo);
        }
        if (result != null) {
            output.writeMessage(6, result);
        }
        if (recordInfo != null) {
            output.writeMessage(7, recordInfo);
        }
        super.writeTo(output);
    }

    @Override
    public AllocVPadResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Each tag is the field number shifted left three bits plus the wire type: 10 is field
            // 1 length-delimited, 24 is field 3 varint, 58 is field 7 length-delimited.
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 means the input is exhausted.
                case 0:
                    return this;
                case 10:
                    // An existing sub-message is reused, so a field that appears twice merges into
                    // one object instead of replacing it.
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                case 18:
                    if (status == null) {
                        status = new ResponseStatus();
                    }
                    input.readMessage(status);
                    break;
                case 24:
                    vPadId = input.readInt64();
                    break;
                case 32:
                    dPadId = input.readInt64();
                    break;
                case 42:
                    if (gameInfo == null) {
                        gameInfo = new GameInfo();
                    }
                    input.readMessage(gameInfo);
                    break;
                case 50:
                    if (result == null) {
                        result = new Item2();
                    }
                    input.readMessage(result);
                    break;
                case 58:
                    if (recordInfo == null) {
                        recordInfo = new RecordInfo();
                    }
                    input.readMessage(recordInfo);
                    break;
                default:
                    // Unrecognized fields are skipped, not kept, so re-serializing drops them; a
                    // false return ends the merge early on an end-group tag.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * The virtual pads of the game.
     */
    public static final class GameInfo extends MessageNano {
        /**
         * Never null after clear(), which installs the shared empty VPadInfo array.
         */
        public VPadInfo[] vPads;

        public GameInfo() {
            clear();
        }

        public GameInfo clear() {
            vPads = VPadInfo.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (vPads != null) {
                // Null entries are skipped both here and in writeTo, so the size always matches
                // what is written.
                for (VPadInfo element : vPads) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (vPads != null) {
                for (VPadInfo element : vPads) {
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        public GameInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Counts how many tag-10 entries follow back to back, starting with the
                        // one just read, without consuming them.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = vPads == null ? 0 : vPads.length;
                        // The new array appends to pads from earlier merges: with 2 already held
                        // and 3 incoming it has 5 slots, 0 and 1 copied, 2 to 4 read.
                        VPadInfo[] newArray = new VPadInfo[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(vPads, 0, newArray, 0, i);
                        }
                        // Every element but the last is followed by readTag to consume the
                        // repeated tag before the next entry; the last is read alone so the outer
                        // loop's readTag sees the next different field.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new VPadInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new VPadInfo();
                        input.readMessage(newArray[i]);
                        vPads = newArray;
                        break;
                    }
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
