/*
 * A message with no declared fields: it serializes to nothing beyond what the base class adds, and
 * parsing consumes and discards every field until the input ends. emptyArray gives out one shared
 * zero-length array, created lazily on first request, for callers that need a typed empty array.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Item of a page query; no field of it is read.
 */
public final class Record2 extends MessageNano {
    public static volatile Record2[] _emptyArray;


    /**
     * Double-checked locking: the volatile field lets readers skip the lock once it is set. The
     * second null check under InternalNano.LAZY_INIT_LOCK keeps two racing threads from each
     * creating an array, so every caller gets the same instance.
     */
    public static Record2[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Record2[0];
                }
            }
        }
        return _emptyArray;
    }

    public Record2() {
        clear();
    }

    public Record2 clear() {
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        super.writeTo(output);
    }

    @Override
    public Record2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    // Every nonzero tag lands here, so its field is skipped. A false result means
                    // an end-group tag was met, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
