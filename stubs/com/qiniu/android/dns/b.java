// Stand-in: qiniu happy-dns resolver type (obfuscated name kept), used only as a parameter type by micro.dns.HostCache.
package com.qiniu.android.dns;

/**
 * Resolver handle passed to HostCache.selectHosts; nothing reads a member of it.
 */
public class b {
}
