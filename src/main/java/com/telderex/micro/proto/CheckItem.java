/*
 * Converts one check entry of three int fields and two strings to and from the protobuf nano wire
 * format, and provides a shared empty array for repeated fields of this type.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One resource check sent with the launch request: type, token and count; code and content carry the check result.
 */
public final class CheckItem extends MessageNano {
    /**
     * Created lazily by emptyArray and then shared by every caller.
     */
    public static volatile CheckItem[] _emptyArray;

    public int type;
    public String token;
    public int count;
    public int code;
    public String content;

    public static CheckItem[] emptyArray() {
        if (_emptyArray == null) {
            // Double-checked under the library's shared lazy-init lock; the volatile field ensures
            // other threads see the finished array.
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new CheckItem[0];
                }
            }
        }
        return _emptyArray;
    }

    public CheckItem() {
        clear();
    }

    public CheckItem clear() {
        type = 0;
        // Strings start non-null; the equals checks in computeSerializedSize and writeTo need
        // token and content to stay non-null.
        token = "";
        count = 0;
        code = 0;
        content = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Fields equal to their clear() defaults are left out, so they read back unchanged as
        // those defaults.
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, type);
        }
        if (!token.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, token);
        }
        if (count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, count);
        }
        if (code != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, code);
        }
        if (!content.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, content);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (type != 0) {
            output.writeInt32(1, type);
        }
        if (!token.equals("")) {
            output.writeString(2, token);
        }
        if (count != 0) {
            output.writeInt32(3, count);
        }
        if (code != 0) {
            output.writeInt32(4, code);
        }
        if (!content.equals("")) {
            output.writeString(5, content);
        }
        super.writeTo(output);
    }

    @Override
    public CheckItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tags combine field number and wire type: 8, 24 and 32 are fields 1, 3 and 4 as
            // varints; 18 and 42 are fields 2 and 5 as length-delimited strings.
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    type = input.readInt32();
                    break;
                case 18:
                    // A string field seen twice keeps the last value, unlike message fields, which
                    // merge.
                    token = input.readString();
                    break;
                case 24:
                    count = input.readInt32();
                    break;
                case 32:
                    code = input.readInt32();
                    break;
                case 42:
                    content = input.readString();
                    break;
                default:
                    // Unknown fields are skipped and dropped; a false return ends the merge on an
                    // end-group tag.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
