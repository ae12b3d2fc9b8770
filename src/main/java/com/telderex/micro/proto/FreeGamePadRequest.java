/*
 * Encodes a request made of an optional Identity header (field 1) and two int32 values, gamepadId
 * (field 2) and gamepadType (field 3). Size computation and writing follow the same field order
 * and the same skip rules: a null header and zero ints are left out. mergeFrom dispatches on the
 * raw tag, which packs field number and wire type together, and skips unknown fields without
 * storing them.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Gamepad request (command 35): header, gamepad id and type.
 */
public final class FreeGamePadRequest extends MessageNano {
    public Identity header;
    public int gamepadId;
    public int gamepadType;

    public FreeGamePadRequest() {
        clear();
    }

    public FreeGamePadRequest clear() {
        header = null;
        gamepadId = 0;
        gamepadType = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        // A gamepadId of 0 is not sent, so the receiving side cannot tell 0 from an unset id.
        if (gamepadId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, gamepadId);
        }
        if (gamepadType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, gamepadType);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (gamepadId != 0) {
            output.writeInt32(2, gamepadId);
        }
        if (gamepadType != 0) {
            output.writeInt32(3, gamepadType);
        }
        super.writeTo(output);
    }

    @Override
    public FreeGamePadRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the length-delimited form used
                // for embedded messages; tags 16 and 24 are fields 2 and 3 as varints.
                case 10:
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                case 16:
                    gamepadId = input.readInt32();
                    break;
                case 24:
                    gamepadType = input.readInt32();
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
