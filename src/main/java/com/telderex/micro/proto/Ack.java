/*
 * Carries a header and a sequence number as a protobuf nano message. Size, write and merge all use
 * the same field 1 and field 2 layout. A sequence of 0 is never written, so it reads back the same
 * as an absent one.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Ack extends MessageNano {
   public Identity header;
   public long sequence;

   public Ack() {
      this.clear();
   }

   public Ack clear() {
      this.header = null;
      this.sequence = 0L;
      this.cachedSize = -1;
      return this;
   }

   @Override
   public int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if(this.header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
      }

      // As a uint64 varint, a small sequence such as 5 takes one byte after its one-byte tag,
      // adding two bytes in total.
      if(this.sequence != 0L) {
         size += CodedOutputByteBufferNano.computeUInt64Size(2, this.sequence);
      }

      return size;
   }

   @Override
   public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if(this.header != null) {
         output.writeMessage(1, this.header);
      }

      if(this.sequence != 0L) {
         output.writeUInt64(2, this.sequence);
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
         // Tag 16 is field 2 as a varint (2 << 3 | 0).
         case 16:
            this.sequence = input.readUInt64();
            break;
         default:
            if(!WireFormatNano.parseUnknownField(input, tag)) {
               return this;
            }
         }
      }
   }
}
