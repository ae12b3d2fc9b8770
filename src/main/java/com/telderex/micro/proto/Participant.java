/*
 * Holds two string fields, ipv4Address (field 1) and ipv6Address (field 2), and converts them to
 * and from the protobuf nano format. An empty string is treated as absent: it is not written, and
 * it decodes back as the empty string. A shared, lazily created zero-length array is provided for
 * holders of repeated Participant fields.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * An address of the allocated resource.
 */
public final class Participant extends MessageNano {
    /**
     * Filled once by emptyArray(); volatile makes the array published under the lock visible to
     * threads that read it without locking.
     */
    public static volatile Participant[] _emptyArray;

    public String ipv4Address;
    public String ipv6Address;

    /**
     * Double-checked: the unlocked null test avoids taking the lock on later calls, and the second
     * test inside the lock stops two racing threads from both allocating. Every caller gets the
     * same zero-length array.
     */
    public static Participant[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Participant[0];
                }
            }
        }
        return _emptyArray;
    }

    public Participant() {
        clear();
    }

    public Participant clear() {
        // Both strings must stay non-null, since the size and write passes call equals on them;
        // clear() puts them back to empty.
        ipv4Address = "";
        ipv6Address = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!ipv4Address.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, ipv4Address);
        }
        if (!ipv6Address.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, ipv6Address);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Writes field 1 before field 2, the same order the size pass uses, and skips empty
        // strings.
        if (!ipv4Address.equals("")) {
            output.writeString(1, ipv4Address);
        }
        if (!ipv6Address.equals("")) {
            output.writeString(2, ipv6Address);
        }
        super.writeTo(output);
    }

    @Override
    public Participant mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1, length-delimited. A later occurrence overwrites the earlier
                // address.
                case 10:
                    ipv4Address = input.readString();
                    break;
                case 18:
                    ipv6Address = input.readString();
                    break;
                default:
                    // Unknown fields are skipped without being stored. An end-group tag returns
                    // the message at once.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
