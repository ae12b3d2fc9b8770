/*
 * Encodes a reply made of a header, one nested result message and a repeated list of Entry
 * amount/count pairs in protobuf wire format. The size and write loops skip null elements in
 * entries, so a null slot costs nothing and is gone after a round trip. mergeFrom appends to
 * entries instead of replacing them, so merging twice into the same object concatenates the lists.
 * clear resets entries to the shared zero-length array.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BatchReply extends MessageNano {
   public Identity header;
   public Item2 result;
   public Entry[] entries;

   public BatchReply() {
      this.clear();
   }

   public BatchReply clear() {
      this.header = null;
      this.result = null;
      // shared empty array, created lazily
      if(Entry.emptyArray == null) {
         // Double-checked locking on the library's shared lock, together with the volatile field,
         // makes concurrent first calls end up using a single array.
         synchronized(InternalNano.LAZY_INIT_LOCK) {
            if(Entry.emptyArray == null) {
               Entry.emptyArray = new Entry[0];
            }
         }
      }
      // Every cleared instance points at this one array, and its length of 0 makes the size and
      // write loops leave field 3 out.
      this.entries = Entry.emptyArray;
      this.cachedSize = -1;
      return this;
   }

   @Override
   public int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if(this.header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
      }

      if(this.result != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(2, this.result);
      }

      if(this.entries != null && this.entries.length > 0) {
         for(int i = 0; i < this.entries.length; ++i) {
            Entry element = this.entries[i];
            if(element != null) {
               // Each element becomes its own tag-3 length-delimited record, so three entries add
               // three tags and three length prefixes.
               size += CodedOutputByteBufferNano.computeMessageSize(3, element);
            }
         }
      }

      return size;
   }

   @Override
   public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if(this.header != null) {
         output.writeMessage(1, this.header);
      }

      if(this.result != null) {
         output.writeMessage(2, this.result);
      }

      if(this.entries != null && this.entries.length > 0) {
         for(int i = 0; i < this.entries.length; ++i) {
            Entry element = this.entries[i];
            if(element != null) {
               output.writeMessage(3, element);
            }
         }
      }

      super.writeTo(output);
   }

   @Override
   public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         switch(tag) {
         case 0:
            return this;
         case 10:
            if(this.header == null) {
               this.header = new Identity();
            }

            input.readMessage(this.header);
            break;
         case 18:
            if(this.result == null) {
               this.result = new Item2();
            }

            input.readMessage(this.result);
            break;
         case 26:
            // Counts how many tag-26 records follow back to back, starting with the one whose tag
            // was just read, and leaves the read position where it was.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
            int i = this.entries == null?0:this.entries.length;
            Entry[] newArray = new Entry[i + arrayLength];
            if(i != 0) {
               System.arraycopy(this.entries, 0, newArray, 0, i);
            }

            // Every element but the last is followed by a readTag that consumes the next tag 26.
            // The last one, read below, has no trailing readTag, so the outer loop sees the
            // following tag. Example: 2 stored entries and 3 incoming give a 5-slot array, with
            // slots 2 and 3 filled here and slot 4 after the loop.
            while(i < newArray.length - 1) {
               newArray[i] = new Entry();
               input.readMessage(newArray[i]);
               input.readTag();
               ++i;
            }

            newArray[i] = new Entry();
            input.readMessage(newArray[i]);
            this.entries = newArray;
            break;
         default:
            if(!WireFormatNano.parseUnknownField(input, tag)) {
               return this;
            }
         }
      }
   }

   /**
    * One amount/count pair inside a batch reply. emptyArray is the shared zero-length array that
    * BatchReply.clear assigns.
    */
   public static final class Entry extends MessageNano {
      public static volatile Entry[] emptyArray;
      public long amount;
      public int count;

      public Entry() {
         this.clear();
      }

      public BatchReply.Entry clear() {
         this.amount = 0L;
         this.count = 0;
         this.cachedSize = -1;
         return this;
      }

      @Override
      public int computeSerializedSize() {
         int size = super.computeSerializedSize();
         if(this.amount != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.amount);
         }

         if(this.count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.count);
         }

         return size;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
         if(this.amount != 0L) {
            output.writeUInt64(1, this.amount);
         }

         if(this.count != 0) {
            output.writeInt32(2, this.count);
         }

         super.writeTo(output);
      }

      @Override
      public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
         while(true) {
            int tag = input.readTag();
            switch(tag) {
            case 0:
               return this;
            case 8:
               this.amount = input.readUInt64();
               break;
            case 16:
               // count is taken as any int32 with no range check, and is written only when
               // non-zero.
               this.count = input.readInt32();
               break;
            default:
               if(!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
            }
         }
      }
   }
}
