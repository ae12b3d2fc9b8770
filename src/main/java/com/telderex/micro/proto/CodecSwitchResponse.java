/*
 * Sizes, writes and parses a four-field nano protobuf reply whose fields 1, 2 and 4 are
 * sub-messages and field 3 an int.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Codec switch reply: result, whether a change is needed and the codec to use.
 */
public final class CodecSwitchResponse extends MessageNano {
    public Identity header;
    public Item2 result;
    /**
     * Any nonzero value is written; 0 is omitted and reads back as 0, the same as absent.
     */
    public int needChange;
    public Extra codecInfo;

    public CodecSwitchResponse() {
        clear();
    }

    public CodecSwitchResponse clear() {
        header = null;
        result = null;
        needChange = 0;
        codecInfo = null;
        // -1 marks that no serialized size is cached.
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        // Fields are counted and written in ascending number order with identical null and zero
        // checks, so changing one method means changing the other.
        if (result != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, result);
        }
        if (needChange != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, needChange);
        }
        if (codecInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, codecInfo);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (result != null) {
            output.writeMessage(2, result);
        }
        if (needChange != 0) {
            output.writeInt32(3, needChange);
        }
        if (codecInfo != null) {
            output.writeMessage(4, codecInfo);
        }
        super.writeTo(output);
    }

    @Override
    public CodecSwitchResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Reads tags until 0; 10, 18 and 34 are fields 1, 2 and 4 as messages, 24 is field 3 as a
        // varint.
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
                case 18:
                    // Sub-messages are created on first appearance and merged into afterwards, so
                    // a repeated field does not replace earlier data.
                    if (result == null) {
                        result = new Item2();
                    }
                    input.readMessage(result);
                    break;
                case 24:
                    needChange = input.readInt32();
                    break;
                case 34:
                    // codecInfo is an Extra, created empty here and then filled from the stream.
                    if (codecInfo == null) {
                        codecInfo = new Extra();
                    }
                    input.readMessage(codecInfo);
                    break;
                default:
                    // Other tags are skipped and not kept; false ends reading early.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
