/*
 * Plain data with public fields; an unset retCode stays 0, which reads as success.
 */
package com.draletro.player.network.http;

/**
 * The LS server's reply to a command: retCode 0 is success, codeDesc says why not.
 */
public class ResponseEntity {
    public int retCode;
    public String codeDesc;
}
