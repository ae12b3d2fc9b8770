/*
 * Describes one page of results in protobuf wire format: a header, a result message, offset and
 * limit, plus a repeated list of Record2 items. The size and write methods emit fields 1 to 5 in
 * order and drop defaults and null items. mergeFrom adds parsed items after any existing ones, so
 * without clear a reused instance keeps its old items ahead of the new ones.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageQuery extends MessageNano {
   public Identity header;
   public Item2 result;
   public int offset;
   public int limit;
   public Record2[] items;

   public PageQuery() {
      this.clear();
   }

   public PageQuery clear() {
      this.header = null;
      this.result = null;
      this.offset = 0;
      this.limit = 0;
      // Cleared items come from Record2.emptyArray(). The null checks below still allow a caller
      // to set items to null.
      this.items = Record2.emptyArray();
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

      // offset and limit use int32 encoding, so a negative value, which nothing here rejects,
      // costs ten bytes on the wire.
      if(this.offset != 0) {
         size += CodedOutputByteBufferNano.computeInt32Size(3, this.offset);
      }

      if(this.limit != 0) {
         size += CodedOutputByteBufferNano.computeInt32Size(4, this.limit);
      }

      if(this.items != null && this.items.length > 0) {
         for(int i = 0; i < this.items.length; ++i) {
            Record2 element = this.items[i];
            if(element != null) {
               // Null slots are skipped both here and in writeTo, which keeps the computed size
               // equal to the bytes written.
               size += CodedOutputByteBufferNano.computeMessageSize(5, element);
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

      if(this.offset != 0) {
         output.writeInt32(3, this.offset);
      }

      if(this.limit != 0) {
         output.writeInt32(4, this.limit);
      }

      if(this.items != null && this.items.length > 0) {
         for(int i = 0; i < this.items.length; ++i) {
            Record2 element = this.items[i];
            if(element != null) {
               output.writeMessage(5, element);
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
         case 24:
            this.offset = input.readInt32();
            break;
         case 32:
            this.limit = input.readInt32();
            break;
         case 42:
            // Counts back-to-back tag-42 records (field 5, length-delimited), starting with the
            // current one, without moving the read position.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
            int i = this.items == null?0:this.items.length;
            Record2[] newArray = new Record2[i + arrayLength];
            if(i != 0) {
               System.arraycopy(this.items, 0, newArray, 0, i);
            }

            // Example: with 1 existing item and 2 incoming, the new array has 3 slots. Slot 1 is
            // read here, followed by a readTag that consumes the second tag 42. Slot 2 is read
            // after the loop, so the outer loop reads whatever tag comes next.
            while(i < newArray.length - 1) {
               newArray[i] = new Record2();
               input.readMessage(newArray[i]);
               input.readTag();
               ++i;
            }

            newArray[i] = new Record2();
            input.readMessage(newArray[i]);
            this.items = newArray;
            break;
         default:
            if(!WireFormatNano.parseUnknownField(input, tag)) {
               return this;
            }
         }
      }
   }
}
