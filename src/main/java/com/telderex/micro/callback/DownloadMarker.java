/*
 * Empty marker interface that declares no methods at all.
 */
package com.telderex.micro.callback;

public interface DownloadMarker {
}
