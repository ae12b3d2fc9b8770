/*
 * Wraps a header and a result message as a protobuf nano message with fields 1 and 2, both
 * length-delimited. A null field is left out when sizing and writing. On reading, an existing
 * nested message is merged into instead of replaced. Parsing into a reused instance without clear
 * therefore keeps old nested values that the input does not overwrite.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Envelope2 extends MessageNano {
   public Identity header;
   public Item2 result;

   public Envelope2() {
      this.clear();
   }

   public Envelope2 clear() {
      this.header = null;
      this.result = null;
      this.cachedSize = -1;
      return this;
   }

   @Override
   public int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if(this.header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
      }

      // computeMessageSize asks the nested message for its size. That size becomes the length
      // prefix, so it must match what the nested writeTo emits.
      if(this.result != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(2, this.result);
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
         default:
            if(!WireFormatNano.parseUnknownField(input, tag)) {
               return this;
            }
         }
      }
   }
}
