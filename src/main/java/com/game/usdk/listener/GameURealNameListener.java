/*
 * Empty type taken by queryAntiAddiction; it declares no callbacks at all.
 */
package com.game.usdk.listener;

public interface GameURealNameListener {
}
