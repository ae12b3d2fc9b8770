/*
 * Protobuf nano message with two int64 fields (1 and 2) and one string field (3). clear() sets the
 * proto defaults and marks the cached size stale. Fields at their default (0 or "") are left out
 * by both computeSerializedSize and writeTo, so a zero id is indistinguishable from an unset one.
 * mergeFrom overwrites each scalar it meets, so when a field appears twice the last value wins.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A virtual pad: its id, its device pad id and web address.
 */
public final class VPadInfo extends MessageNano {
    /**
     * Lazily built shared empty array, double-checked under the library lock; volatile publishes
     * it to other threads.
     */
    public static volatile VPadInfo[] _emptyArray;

    public long vPadId;
    public long dPadId;
    public String address;

    public static VPadInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new VPadInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public VPadInfo() {
        clear();
    }

    public VPadInfo clear() {
        vPadId = 0L;
        dPadId = 0L;
        address = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (vPadId != 0L) {
            // computeInt64Size counts tag plus varint, and a negative id always takes 10 bytes
            // because int64 is not zigzag-encoded.
            size += CodedOutputByteBufferNano.computeInt64Size(1, vPadId);
        }
        if (dPadId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, dPadId);
        }
        if (!address.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, address);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (vPadId != 0L) {
            output.writeInt64(1, vPadId);
        }
        if (dPadId != 0L) {
            output.writeInt64(2, dPadId);
        }
        if (!address.equals("")) {
            output.writeString(3, address);
        }
        super.writeTo(output);
    }

    @Override
    public VPadInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // 8 is field 1 as a varint, 16 is field 2 as a varint and 26 is field 3
                // length-delimited. Wire tags are the field number shifted left by 3, combined
                // with the wire type.
                case 8:
                    vPadId = input.readInt64();
                    break;
                case 16:
                    dPadId = input.readInt64();
                    break;
                case 26:
                    address = input.readString();
                    break;
                default:
                    // Unrecognised tags are skipped so the message still parses when the sender
                    // has extra fields; a false return ends parsing at an end-group tag.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
