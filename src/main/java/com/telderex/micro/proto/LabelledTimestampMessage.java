/*
 * Protobuf-nano message carrying two unsigned 64-bit values, a string label and a signed 32-bit id
 * as fields 1 to 4. Zero values and the empty label are left off the wire, so they round-trip as
 * defaults.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LabelledTimestampMessage extends MessageNano
{
    public static volatile LabelledTimestampMessage[] _emptyArray;
    public long startMillis;
    public long endMillis;
    public String label;
    public int id;

    public LabelledTimestampMessage() {
        this.clear();
    }

    public LabelledTimestampMessage clear() {
        this.startMillis = 0L;
        this.endMillis = 0L;
        // The label starts as an empty string rather than null, which the equals checks in the
        // size and write methods rely on.
        this.label = "";
        this.id = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.startMillis != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.startMillis);
        }
        if (this.endMillis != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.endMillis);
        }
        if (!this.label.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.label);
        }
        // id is encoded as int32: a negative value is sign-extended and takes ten bytes on the
        // wire.
        if (this.id != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.id);
        }
        return size;
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.startMillis != 0L) {
            output.writeUInt64(1, this.startMillis);
        }
        if (this.endMillis != 0L) {
            output.writeUInt64(2, this.endMillis);
        }
        if (!this.label.equals("")) {
            output.writeString(3, this.label);
        }
        if (this.id != 0) {
            output.writeInt32(4, this.id);
        }
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        // A tag is the field number times eight plus the wire type: 8 and 16 are varint fields 1
        // and 2, 26 is field 3 length-delimited, and 32 is varint field 4. Recognized tags fall
        // through to the next pass of the loop.
        while (true) {
            final int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.startMillis = input.readUInt64();
            }
            else if (tag == 16) {
                this.endMillis = input.readUInt64();
            }
            else if (tag == 26) {
                this.label = input.readString();
            }
            else if (tag == 32) {
                this.id = input.readInt32();
            }
            else {
                // Unrecognized fields are skipped; a false return from parseUnknownField stops
                // parsing and keeps the fields read so far.
                if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
                continue;
            }
        }
    }
}
