package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Two optional nested messages, field 1 (Identity) and field 2 (Item2); a null field is omitted
 * from the output.
 */
public final class SessionHeaderMessage extends MessageNano {
	 public Identity info;
	 public Item2 detail;
	  
	  public SessionHeaderMessage() {
	    clear();
	  }
	  
	  public SessionHeaderMessage clear() {
	    info = null;
	    detail = null;
	    // A cachedSize of -1 marks the size as not yet computed, so it is recomputed after clear.
	    cachedSize = -1;
	    return this;
	  }
	  
	  @Override
	  public int computeSerializedSize() {
	    int size = super.computeSerializedSize();
	    if (info != null) {
	      size += CodedOutputByteBufferNano.computeMessageSize(1, info);
	    }
	    if (detail != null) {
	      size += CodedOutputByteBufferNano.computeMessageSize(2, detail);
	    }
	    return size;
	  }

	  @Override
	  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
	    if (info != null) {
	      output.writeMessage(1, info);
	    }
	    if (detail != null) {
	      output.writeMessage(2, detail);
	    }
	    super.writeTo(output);
	  }
	  
	  @Override
	  public MessageNano mergeFrom(
	          CodedInputByteBufferNano input) throws IOException {
	    // Tag 10 is field 1 and tag 18 is field 2, both length-delimited. A repeated field merges
	    // into the existing object instead of replacing it.
	    while (true) {
	    	int tag = input.readTag();
	      switch (tag) {
	        case 0:
	          return this;
	        default: {
	          // Unknown fields are skipped. An end-group tag stops parsing and returns the message
	          // built so far.
	          if (!WireFormatNano.parseUnknownField(input, tag)) {
	            return this;
	          }
	          break;
	        }
	        case 10: {
	          if (info == null) {
	            info = new Identity();
	          }
	          input.readMessage(info);
	          break;
	        }
	        case 18: {
	          if (detail == null) {
	            detail = new Item2();
	          }
	          input.readMessage(detail);
	          break;
	        }
	      }
	    }
	  }

}
