/*
 * Marker interface with no methods; CsvLogger implements it and FormatterConfig refers to it.
 */
package com.telderex.micro.log;

public interface LogSink {
}
