/*
 * Encodes a status of two int32 codes and a message string, the nested status used by several
 * reply types here. Zero codes and an empty message are not written. computeSerializedSize and
 * writeTo follow the same order and tests, so sizes match the output. mergeFrom assigns each field
 * as it is read, so a later occurrence of a field overwrites an earlier one.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Status of a virtual pad reply: code, error code and message.
 */
public final class ResponseStatus extends MessageNano {
    public int code;
    public int errorCode;
    public String message;

    public ResponseStatus() {
        clear();
    }

    public ResponseStatus clear() {
        code = 0;
        errorCode = 0;
        // message starts as the empty string because the size and write methods call
        // message.equals without a null check.
        message = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (code != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, code);
        }
        // A status with both codes 0 and no message serializes to zero bytes. An errorCode of 7
        // alone costs two.
        if (errorCode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, errorCode);
        }
        if (!message.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, message);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (code != 0) {
            output.writeInt32(1, code);
        }
        if (errorCode != 0) {
            output.writeInt32(2, errorCode);
        }
        if (!message.equals("")) {
            output.writeString(3, message);
        }
        super.writeTo(output);
    }

    @Override
    public ResponseStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tags 8 and 16 are fields 1 and 2 as varints. Tag 26 is field 3,
                // length-delimited.
                case 8:
                    code = input.readInt32();
                    break;
                case 16:
                    errorCode = input.readInt32();
                    break;
                case 26:
                    message = input.readString();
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
