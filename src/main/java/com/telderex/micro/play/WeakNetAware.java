/*
 * An empty interface with no methods, so implementing it adds no behavior.
 */
package com.telderex.micro.play;

public interface WeakNetAware {
}
