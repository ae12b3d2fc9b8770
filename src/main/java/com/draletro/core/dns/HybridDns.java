/*
 * Wraps okhttp's system resolver and only reorders its result. The set of addresses is unchanged,
 * and an unknown host still throws UnknownHostException.
 */
package com.draletro.core.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * okhttp's resolver for the union requests: the system resolver, IPv4 addresses first.
 */
public class HybridDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> all = Dns.SYSTEM.lookup(hostname);
        List<InetAddress> ordered = new ArrayList<>(all.size());
        for (InetAddress address : all) {
            // A stable split by address length: [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a, v6b].
            if (address.getAddress().length == 4) ordered.add(address);
        }
        for (InetAddress address : all) {
            if (address.getAddress().length != 4) ordered.add(address);
        }
        return ordered;
    }
}
