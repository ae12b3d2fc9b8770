/*
 * Encodes an update request of an Identity header and two strings as fields 1 to 3, and decodes it
 * back. Empty strings are the defaults and are left off the wire, so an empty string and an absent
 * field read back the same. computeSerializedSize and writeTo check the same conditions in field
 * order, which keeps the precomputed size equal to the bytes written.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Decode info update (command 61): header, the stream info JSON and the device info JSON.
 */
public final class UpdateDecodeInfoRequest extends MessageNano {
    public Identity header;
    public String decodeInfo;
    public String deviceInfo;

    public UpdateDecodeInfoRequest() {
        clear();
    }

    public UpdateDecodeInfoRequest clear() {
        header = null;
        // Both strings start empty, not null, because the size and write methods call equals on
        // them without a null guard, so they must stay non-null.
        decodeInfo = "";
        deviceInfo = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        // A string field costs a tag byte, a varint of its UTF-8 byte length, and the bytes. A
        // 200-byte string takes 1 + 2 + 200 = 203 bytes, since lengths over 127 need two varint
        // bytes.
        if (!decodeInfo.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, decodeInfo);
        }
        if (!deviceInfo.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, deviceInfo);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (!decodeInfo.equals("")) {
            output.writeString(2, decodeInfo);
        }
        if (!deviceInfo.equals("")) {
            output.writeString(3, deviceInfo);
        }
        super.writeTo(output);
    }

    @Override
    public UpdateDecodeInfoRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                // Tags 18 and 26 are fields 2 and 3, both length-delimited, and each read replaces
                // the previous string.
                case 18:
                    decodeInfo = input.readString();
                    break;
                case 26:
                    deviceInfo = input.readString();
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
