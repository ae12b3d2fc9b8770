/*
 * A pass-through extension. It accepts any name and protocol, leaves frames unchanged on encode
 * and decode, and rejects any frame with a reserved bit set. It holds no state, so copy returns a
 * fresh instance, reset does nothing, and all instances compare equal.
 */
package com.telderex.micro.extension;

import com.telderex.micro.error.ExtensionException;
import com.telderex.micro.framing.DataFrame;
import com.telderex.micro.framing.Frame;

/**
 * The Class NoExtension.
 */
public class NoExtension implements Extension {

	@Override
	public boolean acceptExtensionName(String name) {
		return true;
	}

	@Override
	public boolean acceptProtocol(String name) {
		return true;
	}

	@Override
	public void encodeFrame(Frame inputFrame) {
	}

	@Override
	public void decodeFrame(Frame inputFrame) {
	}

	@Override
	public void validateFrame(Frame frame) throws ExtensionException {
		// Assumes every frame passed in is a DataFrame.
		DataFrame dataFrame=(DataFrame) frame;
		// With no extension in use, WebSocket requires all three reserved bits to be clear, so any
		// set bit fails validation.
		if (dataFrame.rsv1 || dataFrame.rsv2 || dataFrame.rsv3) {
			throw new ExtensionException("bad rsv RSV1: " + dataFrame.rsv1 + " RSV2: "
					+ dataFrame.rsv2 + " RSV3: " + dataFrame.rsv3);
		}
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public Extension copy() {
		return new NoExtension();
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// An exact class match keeps subclasses from comparing equal to a plain NoExtension.
		if (NoExtension.class != o.getClass())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The hash depends only on the class, which matches equals treating all instances as
		// equal.
		return NoExtension.class.hashCode();
	}

	@Override
	public String toString() {
		return NoExtension.class.getSimpleName();
	}


}
