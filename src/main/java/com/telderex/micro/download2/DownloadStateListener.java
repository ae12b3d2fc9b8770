/*
 * Empty interface with no methods declared.
 */
package com.telderex.micro.download2;

public interface DownloadStateListener {
}
