/*
 * Holds one account record as a protobuf nano message and converts it to and from the protobuf
 * wire format. computeSerializedSize and writeTo walk the same five fields in field-number order.
 * Both skip any field still at its default (null, zero or empty string), so the two must keep
 * identical skip rules. mergeFrom reads tags until input ends and fills fields as they arrive, so
 * zero and absent look the same after a round trip.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Account2 extends MessageNano {
   public Identity header;
   public long accountId;
   public String name;
   public long balance;
   public int kind;

   public Account2() {
      this.clear();
   }

   public Account2 clear() {
      this.header = null;
      this.accountId = 0L;
      // name starts as empty rather than null because the size and write methods call equals on
      // it, which would throw on null.
      this.name = "";
      this.balance = 0L;
      this.kind = 0;
      // A cachedSize of -1 makes the base class recompute the size on the next request instead of
      // reusing a stale one.
      this.cachedSize = -1;
      return this;
   }

   @Override
   public int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if(this.header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
      }

      if(this.accountId != 0L) {
         size += CodedOutputByteBufferNano.computeUInt64Size(2, this.accountId);
      }

      if(!this.name.equals("")) {
         size += CodedOutputByteBufferNano.computeStringSize(3, this.name);
      }

      if(this.balance != 0L) {
         size += CodedOutputByteBufferNano.computeUInt64Size(4, this.balance);
      }

      if(this.kind != 0) {
         size += CodedOutputByteBufferNano.computeInt32Size(5, this.kind);
      }

      return size;
   }

   @Override
   public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if(this.header != null) {
         output.writeMessage(1, this.header);
      }

      if(this.accountId != 0L) {
         output.writeUInt64(2, this.accountId);
      }

      if(!this.name.equals("")) {
         output.writeString(3, this.name);
      }

      if(this.balance != 0L) {
         output.writeUInt64(4, this.balance);
      }

      if(this.kind != 0) {
         output.writeInt32(5, this.kind);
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
         // Tag 10 is field 1 with length-delimited wire type (1 << 3 | 2). An existing header is
         // merged into rather than replaced.
         case 10:
            if(this.header == null) {
               this.header = new Identity();
            }

            input.readMessage(this.header);
            break;
         case 16:
            this.accountId = input.readUInt64();
            break;
         case 26:
            this.name = input.readString();
            break;
         case 32:
            this.balance = input.readUInt64();
            break;
         case 40:
            // Only 0, 1 and 2 are kept. Any other value is read and dropped, so kind keeps what it
            // held before: a stored 1 stays 1 when 7 arrives.
            int value = input.readInt32();
            switch(value) {
            case 0:
            case 1:
            case 2:
               this.kind = value;
               break;
            default:
               break;
            }
            break;
         default:
            // Unrecognised tags are skipped, and the loop ends early only when the helper returns
            // false, as on an end-group tag.
            if(!WireFormatNano.parseUnknownField(input, tag)) {
               return this;
            }
         }
      }
   }
}
