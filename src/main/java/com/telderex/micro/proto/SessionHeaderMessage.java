/*
 * Protobuf-nano message of two nested messages, header as field 1 and result as field 2. Null
 * fields are omitted when writing and merged into existing instances when reading.
 */
package com.telderex.micro.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SessionHeaderMessage extends MessageNano {
	 public Identity header;
	 public Item2 result;
	  
	  public SessionHeaderMessage() {
	    clear();
	  }
	  
	  public SessionHeaderMessage clear() {
	    header = null;
	    result = null;
	    cachedSize = -1;
	    return this;
	  }
	  
	  @Override
	  public int computeSerializedSize() {
	    int size = super.computeSerializedSize();
	    // The null checks mirror writeTo, so the computed size equals the bytes written.
	    if (header != null) {
	      size += CodedOutputByteBufferNano.computeMessageSize(1, header);
	    }
	    if (result != null) {
	      size += CodedOutputByteBufferNano.computeMessageSize(2, result);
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
	    super.writeTo(output);
	  }
	  
	  @Override
	  public MessageNano mergeFrom(
	          CodedInputByteBufferNano input) throws IOException {
	    while (true) {
	    	int tag = input.readTag();
	      switch (tag) {
	        case 0:
	          return this;
	        // Default is listed first, but a switch matches by value, so it only receives tags
	        // other than 0, 10 and 18; break returns to the loop for the next tag.
	        default: {
	          if (!WireFormatNano.parseUnknownField(input, tag)) {
	            return this;
	          }
	          break;
	        }
	        // Tag 10 is field 1 length-delimited and tag 18 is field 2; each reuses any instance
	        // already set.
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
	      }
	    }
	  }

}
