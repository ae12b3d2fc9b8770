/*
 * Declares no methods; it is the presenter type WeakNetObserver.setPresenter takes.
 */
package com.telderex.micro.play;

public interface WeakNetSink {
}
