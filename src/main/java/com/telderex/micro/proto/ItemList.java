/*
 * Serializes an Identity header, an Item2 result and a repeated list of Item messages as fields 1,
 * 2 and 3 of a protobuf nano message. clear installs one shared zero-length Item array as the
 * empty default. That array is created once under the nano library's lazy-init lock, so cleared
 * lists share it instead of allocating. Parsing appends each run of field 3 elements by copying
 * the current items into a larger new array, so the old array is never changed in place.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ItemList extends MessageNano {
    public Item[] items;

    public Identity header;

    public Item2 result;

    public ItemList() {
        clear();
    }

    public ItemList clear() {
        header = null;
        result = null;
        // Double-checked locking: the unlocked test keeps the common path free of the lock, and
        // the second test inside the lock stops two threads from each creating an array. Because
        // Item.cachedArray is volatile, the published array is visible to other threads.
        if (Item.cachedArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (Item.cachedArray == null) {
                    Item.cachedArray = new Item[0];
                }
            }
        }
        items = Item.cachedArray;
        cachedSize = -1;
        return this;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (result != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, result);
        }
        // Null entries in items are skipped both here and in writeTo, so the computed size matches
        // what is written.
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                Item element = this.items[i];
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
        if (result != null) {
            output.writeMessage(2, result);
        }
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                Item element = this.items[i];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    dont: {
                        // Unknown fields are skipped; a false result signals an end-group tag and
                        // ends this message.
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break dont;
                        } else {
                            return this;
                        }
                    }
                    break;
                }
                case 10: {
                    if (header == null) {
                        header = new Identity();
                    }
                    input.readMessage(header);
                    break;
                }
                case 18: {
                    if (result == null) {
                        result = new Item2();
                    }
                    input.readMessage(result);
                    break;
                }
                case 26: {
                    // Sizes the run of consecutive tag 26 elements in one step. For example, three
                    // Item entries in a row arriving on an empty list give a three-slot array.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int i = items == null ? 0 : items.length;
                    Item[] newArray = new Item[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(items, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Item();
                        input.readMessage(newArray[i]);
                        // Reads the tag that introduces the next Item in the same run;
                        // getRepeatedFieldArrayLength already confirmed that it is 26.
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new Item();
                    input.readMessage(newArray[i]);
                    items = newArray;
                    break;
                }
            }
        }
    }
}
