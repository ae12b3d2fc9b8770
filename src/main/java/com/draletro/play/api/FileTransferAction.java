/*
 * Host hook that receives each file transfer action as an ActionType plus an untyped data object.
 */
package com.draletro.play.api;

public interface FileTransferAction {
    /**
     * Returns true when the host handled the action itself, so the SDK skips its own handling.
     */
    boolean onAction(ActionType type, Object data);
}
