/*
 * Holds a summary reply of a header, a status and a repeated list of UserResource messages, and
 * converts it to and from the wire. The list is a plain array that clear sets to a shared empty
 * array, so an unset list reads as empty rather than null. Each element is written as its own
 * field-3 entry. Parsing grows the array by the run of consecutive field-3 entries it finds.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Resource summary reply: status and the users with their pads.
 */
public final class ResourceSummaryResponse extends MessageNano {
    public Identity header;
    public ResponseStatus status;
    public UserResource[] resources;

    public ResourceSummaryResponse() {
        clear();
    }

    public ResourceSummaryResponse clear() {
        header = null;
        status = null;
        // Uses the shared zero-length array from UserResource.emptyArray, so clearing allocates
        // nothing for the list.
        resources = UserResource.emptyArray();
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
        // Each non-null element adds a separate tag, length and body, and null entries are skipped
        // both here and in writeTo, so the size and the output agree. Three elements of ten bytes
        // each add 3 × (1 + 1 + 10) = 36 bytes.
        if (resources != null) {
            for (UserResource element : resources) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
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
        if (resources != null) {
            for (UserResource element : resources) {
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    public ResourceSummaryResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                    if (status == null) {
                        status = new ResponseStatus();
                    }
                    input.readMessage(status);
                    break;
                // Tag 26 is field 3. getRepeatedFieldArrayLength counts how many field-3 entries
                // follow back to back, including the one whose tag was just read, then rewinds.
                // This lets the array grow once by that count.
                case 26: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int i = resources == null ? 0 : resources.length;
                    UserResource[] newArray = new UserResource[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(resources, 0, newArray, 0, i);
                    }
                    // Every element but the last is followed by the next field-3 tag, which is
                    // read here to step past it. The last element is read after the loop without
                    // consuming a tag, so the outer loop reads whatever tag follows. With two
                    // existing elements and a run of 3, the new array has 5 slots and indexes 2, 3
                    // and 4 are filled.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new UserResource();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new UserResource();
                    input.readMessage(newArray[i]);
                    // Existing elements were copied to the front, so entries from a later run of
                    // field 3 append rather than replace.
                    resources = newArray;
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
