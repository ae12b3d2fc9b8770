package com.telderex.micro.resolver;

/**
 * One resolved address of a host.
 */
public class DnsRecord {
}
