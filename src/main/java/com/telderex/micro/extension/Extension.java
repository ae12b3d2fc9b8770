package com.telderex.micro.extension;

import com.telderex.micro.error.ExtensionException;
import com.telderex.micro.framing.Frame;

/**
 * An Extension is an additional feature to a WebSocket protocol implementation.
 * The methods of this achieve all the work.
 * 
 */
public interface Extension {

	/**
	 * Determines if the given extension name is accepted by this extension.
	 * 
	 * @param name
	 *            the extension name
	 * @return returns whether this extension accepts the name
	 */
	public abstract boolean acceptExtensionName(String name);

	/**
	 * Determines if the given protocol is usable by this extension implementing
	 * it.
	 * 
	 * @param protocol
	 *            the String representation of the protocol
	 * @return returns true if this protocol can be used with this extension
	 */
	public abstract boolean acceptProtocol(String protocol);

	/**
	 * Encodes inputFrame
	 * 
	 * @param inputFrame
	 *            the frame which needs to be modified
	 */
	public abstract void encodeFrame(Frame inputFrame);

	/**
	 * Decodes inputFrame
	 * 
	 * @param inputFrame
	 *            the frame which needs to be modified
	 */
	public abstract void decodeFrame(Frame inputFrame);

	/**
	 * Checks if the frame matches the rules of this implementation.
	 * 
	 * @param frame
	 *            the frame to check
	 * @throws ExtensionException
	 *             this exception indicates a problem
	 */
	public abstract void validateFrame(Frame frame) throws ExtensionException;

	/**
	 * Return the identifier of this extension.
	 * 
	 * @return Returns the identifier of this extension
	 */
	public abstract String getName();

	/**
	 * Creates a copy of this extension.
	 * 
	 * @return Returns a copy of this Extension.
	 */
	public abstract Extension copy();

	/**
	 * Resets any internal states of the extension.
	 */
	public abstract void reset();

	/**
	 * @return Returns the string representation of this extension.
	 **/
	@Override
	public abstract String toString();

}
