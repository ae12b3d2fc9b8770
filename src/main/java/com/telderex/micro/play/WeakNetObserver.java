package com.telderex.micro.play;

/**
 * Empty interface; implementing it adds no behaviour.
 */
public interface WeakNetObserver {
}
