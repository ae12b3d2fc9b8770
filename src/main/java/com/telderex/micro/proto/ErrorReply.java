/*
 * Encodes an error reply made of a header, a numeric code and a text detail in protobuf wire
 * format. Code and detail are left out when 0 or empty, so a code of 0 with no detail serialises
 * to the header alone.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ErrorReply extends MessageNano {
   public Identity header;
   public int code;
   public String detail;

   public ErrorReply() {
      this.clear();
   }

   public ErrorReply clear() {
      this.header = null;
      this.code = 0;
      // detail must stay non-null because the size and write methods call equals on it.
      this.detail = "";
      this.cachedSize = -1;
      return this;
   }

   @Override
   public int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if(this.header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
      }

      if(this.code != 0) {
         // Codes 0 to 7, the only ones mergeFrom keeps, take one byte after the tag.
         size += CodedOutputByteBufferNano.computeInt32Size(2, this.code);
      }

      if(!this.detail.equals("")) {
         size += CodedOutputByteBufferNano.computeStringSize(3, this.detail);
      }

      return size;
   }

   @Override
   public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if(this.header != null) {
         output.writeMessage(1, this.header);
      }

      if(this.code != 0) {
         output.writeInt32(2, this.code);
      }

      if(!this.detail.equals("")) {
         output.writeString(3, this.detail);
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
         case 16:
            // Values outside 0 to 7 are consumed and ignored. For example, 9 leaves code
            // unchanged, which after clear is 0.
            int value = input.readInt32();
            switch(value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               this.code = value;
               break;
            default:
               break;
            }
            break;
         case 26:
            // Tag 26 is field 3, length-delimited, and readString decodes its bytes as UTF-8.
            this.detail = input.readString();
            break;
         default:
            if(!WireFormatNano.parseUnknownField(input, tag)) {
               return this;
            }
         }
      }
   }
}
