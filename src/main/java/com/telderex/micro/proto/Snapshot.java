/*
 * Encodes a snapshot record as protobuf fields 1 to 7: a header, status, start and end times, user
 * id, type and control id. All three methods use the same field numbers and encodings. Each scalar
 * is skipped at zero, so zero and absent cannot be told apart after parsing. Only status is
 * range-checked when read.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Snapshot extends MessageNano {
   public Identity header;
   public int status;
   /**
    * startTime and endTime use uint64 while userId and controlId use int64. Both are written as
    * plain varints and differ only in declared signedness.
    */
   public long startTime;
   public long endTime;
   public long userId;
   public int type;
   public long controlId;

   public Snapshot() {
      this.clear();
   }

   public Snapshot clear() {
      this.header = null;
      this.status = 0;
      this.startTime = 0L;
      this.endTime = 0L;
      this.userId = 0L;
      this.type = 0;
      this.controlId = 0L;
      this.cachedSize = -1;
      return this;
   }

   @Override
   public int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if(this.header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
      }

      if(this.status != 0) {
         size += CodedOutputByteBufferNano.computeInt32Size(2, this.status);
      }

      if(this.startTime != 0L) {
         size += CodedOutputByteBufferNano.computeUInt64Size(3, this.startTime);
      }

      if(this.endTime != 0L) {
         size += CodedOutputByteBufferNano.computeUInt64Size(4, this.endTime);
      }

      if(this.userId != 0L) {
         // computeInt64Size gives ten bytes for a negative id, the longest varint, while small
         // positive ids take one.
         size += CodedOutputByteBufferNano.computeInt64Size(5, this.userId);
      }

      if(this.type != 0) {
         size += CodedOutputByteBufferNano.computeInt32Size(6, this.type);
      }

      if(this.controlId != 0L) {
         size += CodedOutputByteBufferNano.computeInt64Size(7, this.controlId);
      }

      return size;
   }

   @Override
   public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if(this.header != null) {
         output.writeMessage(1, this.header);
      }

      if(this.status != 0) {
         output.writeInt32(2, this.status);
      }

      if(this.startTime != 0L) {
         output.writeUInt64(3, this.startTime);
      }

      if(this.endTime != 0L) {
         output.writeUInt64(4, this.endTime);
      }

      if(this.userId != 0L) {
         output.writeInt64(5, this.userId);
      }

      if(this.type != 0) {
         output.writeInt32(6, this.type);
      }

      if(this.controlId != 0L) {
         output.writeInt64(7, this.controlId);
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
            int value = input.readInt32();
            // Only 0 to 6 are stored. For example, 8 is read and dropped, leaving status as it
            // was.
            switch(value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
               this.status = value;
               break;
            default:
               break;
            }
            break;
         case 24:
            this.startTime = input.readUInt64();
            break;
         case 32:
            this.endTime = input.readUInt64();
            break;
         case 40:
            this.userId = input.readInt64();
            break;
         case 48:
            // Unlike status, type has no range check, so any int32 read here is kept.
            this.type = input.readInt32();
            break;
         case 56:
            this.controlId = input.readInt64();
            break;
         default:
            // Unknown fields are skipped without being stored, so they are not written back out by
            // writeTo.
            if(!WireFormatNano.parseUnknownField(input, tag)) {
               return this;
            }
         }
      }
   }
}
